/*
 * Fragment that shows the shared CommonUtil.WALLETVOUCHERLIST in a two-column grid and shows an
 * empty-state group when the list has no items. It loads once when its view is created, then
 * reloads only when CommonUtil.REFRESHWALLETVOUCHER is set, which is checked on resume and each
 * time the fragment's menu becomes visible; the flag is cleared after each reload.
 */
package com.quasario.consumer.wallettab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.decoration.GridSpacingItemDecoration;
import com.quasario.consumer.util.MyDateUtil;
import com.quasario.consumer.utilities.object.Program;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class WalletVoucherFragment extends Fragment {

    private WalletProgramRecycleAdapter adapter;
    private Group group;
    private RecyclerView mRecyclerView;

    public static WalletVoucherFragment newInstance() {
        return new WalletVoucherFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wallet_voucher, container, false);
        Context context = root.getContext();

        group = root.findViewById(R.id.group3);
        mRecyclerView = root.findViewById(R.id.recyclerView);
        // The decoration's spanCount must match this manager's two columns, or the spacing is
        // computed for the wrong column count.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        int spanCount = 2; // 2 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        boolean includeEdge = true;
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0));

        List<Program> mDataList = new ArrayList<>();
        // Stays null if today's date cannot be parsed, and the adapter receives null.
        Date todaydate = null;
        try {
            todaydate = MyDateUtil.getTodayDate();
        } catch (ParseException ex) {
            Timber.e(ex.getMessage());
        }
        adapter = new WalletProgramRecycleAdapter(context, mDataList, todaydate);
        mRecyclerView.setAdapter(adapter);

        // The first load happens regardless of the refresh flag.
        load();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshVoucher();
    }

    /**
     * Request code matched in onActivityResult, which only logs a successful result.
     */
    private static final int RC_VOUCHER = 350;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RC_VOUCHER && resultCode == Activity.RESULT_OK) {
            Timber.d("onActivityResult called");
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Also called when the fragment becomes visible as a page, so vouchers changed elsewhere
        // are reloaded without a resume.
        if (menuVisible) {
            refreshVoucher();
        }
    }

    private void load() {
        // setMenuVisibility can run before onCreateView; the adapter is null then, so the group
        // view, which is also unset, is not touched.
        if (adapter != null) {
            List<Program> programs = getPrograms();
            if (programs.isEmpty()) {
                group.setVisibility(View.VISIBLE);
            } else {
                group.setVisibility(View.GONE);
            }
            adapter.addData(programs);
        }
    }

    private ArrayList<Program> getPrograms() {
        // Returns the shared global list object itself.
        return CommonUtil.WALLETVOUCHERLIST;
    }

    /**
     * Public, so other code can also trigger the flag-gated reload.
     */
    public void refreshVoucher() {
        if (CommonUtil.REFRESHWALLETVOUCHER) {
            load();
            CommonUtil.REFRESHWALLETVOUCHER = false;
        }
    }

}
