/*
 * Shows the wallet's program cards in a two-column grid, using the shared list
 * CommonUtil.WALLETCARDLIST. An empty-state group is shown when that list is empty. The list loads
 * once when the view is created. After that it reloads only when CommonUtil.REFRESHWALLETCARD is
 * set and the fragment resumes or becomes visible. refreshCard clears the flag after reloading, so
 * one request leads to one reload.
 */
package com.quasario.consumer.wallettab;

import android.content.Context;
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

public class WalletCardFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private WalletProgramRecycleAdapter adapter;
    private Group group;

    public static WalletCardFragment newInstance() {
        return new WalletCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_card, container, false);

        Context context = rootView.getContext();

        group = rootView.findViewById(R.id.group3);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        // The decoration is given 2 columns to match the grid's span, so spacing lines up with the
        // two-card rows.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true, 0));

        List<Program> programs = new ArrayList<>();
        // If MyDateUtil.getTodayDate throws, the error is logged and the adapter receives a null
        // date.
        Date todayDate = null;
        try {
            todayDate = MyDateUtil.getTodayDate();
        } catch (ParseException e) {
            Timber.e(e.getMessage());
        }
        adapter = new WalletProgramRecycleAdapter(context, programs, todayDate);
        mRecyclerView.setAdapter(adapter);
        load();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCard();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // This can be called before onCreateView; load then does nothing because adapter is still
        // null.
        if (menuVisible) {
            refreshCard();
        }
    }

    public void refreshCard() {
        if (CommonUtil.REFRESHWALLETCARD) {
            load();
            CommonUtil.REFRESHWALLETCARD = false;
        }
    }

    private void load() {
        if (adapter != null) {
            List<Program> programs = getPrograms();
            // The empty-state group is visible only for an empty list; otherwise it is hidden.
            if (programs.isEmpty()) {
                group.setVisibility(View.VISIBLE);
            } else {
                group.setVisibility(View.GONE);
            }
            // The shared list object itself is handed to addData, not a copy.
            adapter.addData(programs);
        }
    }

    private ArrayList<Program> getPrograms() {
        // Returns the static list itself, so any changes to it elsewhere show up on the next load.
        return CommonUtil.WALLETCARDLIST;
    }
}
