/*
 * Shows expired cards as a vertical list through WalletExpiredRecycleAdapter. onCreateView
 * inflates the layout, hides the progress bar and calls setupRecyclerView. That method fills
 * programCardList with default-constructed Program objects and attaches a new adapter. No network
 * or shared state is read, so the rows depend only on this fragment.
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

public class WalletExpiredCardFragment extends Fragment {

    //Constant
    private String TAG = WalletExpiredCardFragment.class.getSimpleName();
    private int EnableThisLog = 0;

    //Content / Object / ActionLink
    private View rootView;
    private Context context;
    private LinearLayout mLayoutContent;
    private ProgressBar mProgressBarCard;
    private RecyclerView mRecyclerViewCard;

    //Data / Variable
    private WalletExpiredRecycleAdapter adapterCard;
    /**
     * Created once per fragment instance and kept when the view is recreated; clearing it in
     * setupRecyclerView keeps the count at ten instead of adding ten more each time.
     */
    private ArrayList<Program> programCardList = new ArrayList<Program>();


    public static WalletExpiredCardFragment newInstance() {
        WalletExpiredCardFragment walletExpiredCardFragment = new WalletExpiredCardFragment();
        return walletExpiredCardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_walletexpiredcard, container, false);
        
        //Content / Object / ActionLink
        context = rootView.getContext();
        mRecyclerViewCard = (RecyclerView) rootView.findViewById(R.id.recyclerLayoutWalletCard);
        mRecyclerViewCard.setLayoutManager(new LinearLayoutManager(getActivity()));
        mProgressBarCard = (ProgressBar) rootView.findViewById(R.id.progressbarWalletCard);
        // Hidden at once because the list is filled synchronously and there is nothing to wait
        // for.
        mProgressBarCard.setVisibility(View.GONE);

        setupRecyclerView();

        return rootView;
    }

    /**
     * Replaces the field's contents with ten new Program entries, so the adapter shows ten rows
     * each time the view is created. Rows come only from this list.
     */
    private void setupRecyclerView(){

        programCardList.clear();

        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());
        programCardList.add(new Program());

        // A new adapter is built on each view creation, and it holds the same list object as this
        // field.
        adapterCard = new WalletExpiredRecycleAdapter(context, programCardList);
        mRecyclerViewCard.setAdapter(adapterCard);
    }

}
