/*
 * Shows expired vouchers as a vertical list through WalletExpiredRecycleAdapter. onCreateView
 * inflates the layout, hides the progress bar and calls setupRecyclerView. That method fills
 * programVoucherList with default-constructed Program objects and sets a new adapter. No network
 * or shared data is read, so the rows depend only on this fragment.
 */
package com.quasario.consumer.wallettab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quasario.consumer.R;
import com.quasario.consumer.utilities.adapter.WalletExpiredRecycleAdapter;
import com.quasario.consumer.utilities.object.Program;

import java.util.ArrayList;

public class WalletExpiredVoucherFragment extends Fragment {

    //Constant
    private String TAG = WalletExpiredVoucherFragment.class.getSimpleName();
    private int EnableThisLog = 0;

    //Content / Object / ActionLink
    private View rootView;
    private Context context;
    private LinearLayout mLayoutContent;
    private ProgressBar mProgressBarVoucher;
    private RecyclerView mRecyclerViewVoucher;

    //Data / Variable
    private WalletExpiredRecycleAdapter adapterVoucher;
    /**
     * Lives as long as the fragment instance, across view recreation; setupRecyclerView clears it
     * first so the row count stays at four.
     */
    private ArrayList<Program> programVoucherList = new ArrayList<Program>();


    public static WalletExpiredVoucherFragment newInstance() {
        WalletExpiredVoucherFragment walletExpiredVoucherFragment = new WalletExpiredVoucherFragment();
        return walletExpiredVoucherFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_walletexpiredvoucher, container, false);
        
        //Content / Object / ActionLink
        context = rootView.getContext();
        mRecyclerViewVoucher = (RecyclerView) rootView.findViewById(R.id.recyclerLayoutWalletVoucher);
        mRecyclerViewVoucher.setLayoutManager(new LinearLayoutManager(getActivity()));
        mProgressBarVoucher = (ProgressBar) rootView.findViewById(R.id.progressbarWalletVoucher);
        // Hidden at once because the list is filled synchronously.
        mProgressBarVoucher.setVisibility(View.GONE);

        setupRecyclerView();

        return rootView;
    }

    /**
     * Refills the existing field with four new Program entries, so the adapter shows four rows on
     * every view creation. Rows come only from this list.
     */
    private void setupRecyclerView(){

        programVoucherList.clear();

        programVoucherList.add(new Program());
        programVoucherList.add(new Program());
        programVoucherList.add(new Program());
        programVoucherList.add(new Program());

        adapterVoucher = new WalletExpiredRecycleAdapter(context, programVoucherList);
        // A fresh adapter is attached on each view creation, sharing the same list object as the
        // field.
        mRecyclerViewVoucher.setAdapter(adapterVoucher);
    }

}
