/*
 * Shows the stored-card balance and spending for CommonUtil.SELECTEDPROGRAM, plus a list of
 * rewards that can be redeemed. The view is built in initializeLayout, and applyContentData then
 * requests the balance through StoredCardBalanceAsyncTask; onResume requests it again. The
 * callback fills the text views from a positional result list and hands the point balance and the
 * program's rewards to RewardAdapter. Tapping a reward asks for confirmation, after which redeem
 * runs QuasarioItAction. A successful redemption is reported to the hosting activity through
 * BalanceListener, which is held only between onAttach and onDetach.
 */
package com.quasario.consumer.wallettab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.browse.QuasarioItAction;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.DialogUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.adapter.RewardAdapter;
import com.quasario.consumer.utilities.object.Rewards;
import com.quasario.consumer.utilities.task.StoredCardBalanceAsyncTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WalletBalanceFragment extends Fragment {

    /**
     * Set only when the host activity implements BalanceListener; otherwise it stays null and
     * success notifications are dropped.
     */
    private BalanceListener balanceListener;

    private RecyclerView mLayoutBalanceRewardsContent;
    private TextView mTxtLastUpdated;
    private TextView mTxtExpire;
    private TextView mTxtBalance;
    private TextView mTxtSpending;
    private TextView mTxtAccumulatedSpending;
    private LinearLayout mLayoutCriteria;
    private TextView mTxtCriteria;
    private ProgressBar progressBar;
    private LinearLayout llWrapper;

    public ArrayList<Rewards> rewardsList;
    private RewardAdapter rewardsAdapter;
    /**
     * Point balance taken from result index 3; it is 0 until a successful fetch and is passed to
     * the adapter with the rewards.
     */
    private double points = 0;

    public static WalletBalanceFragment newInstance() {
        return new WalletBalanceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof WalletBalanceFragment.BalanceListener) {
            balanceListener = (WalletBalanceFragment.BalanceListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_balance, container, false);
        initializeLayout(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-fetches each time the fragment resumes so the balance is current after returning; on
        // first display initializeLayout has already started a request too, so two are sent.
        applyContentData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach do not reach the old activity.
        balanceListener = null;
    }

    private void initializeLayout(View rootView) {
        progressBar = rootView.findViewById(R.id.progress_bar);
        llWrapper = rootView.findViewById(R.id.ll_wrapper);
        mLayoutBalanceRewardsContent = rootView.findViewById(R.id.layoutBalanceRewardsContent);
        mLayoutBalanceRewardsContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTxtLastUpdated = rootView.findViewById(R.id.txtLastUpdated);
        mTxtExpire = rootView.findViewById(R.id.txtExpire);
        mTxtBalance = rootView.findViewById(R.id.txtBalance);
        mTxtSpending = rootView.findViewById(R.id.txtSpending);
        mTxtAccumulatedSpending = rootView.findViewById(R.id.txtAccumulatedSpending);
        mLayoutCriteria = rootView.findViewById(R.id.layoutCriteria);
        mTxtCriteria = rootView.findViewById(R.id.txtCriteria);
        rewardsList = new ArrayList<>();
        // The adapter starts with an empty list and the current points (0 on first creation);
        // updateData replaces both later.
        rewardsAdapter = new RewardAdapter(rewardsList, points);
        mLayoutBalanceRewardsContent.setAdapter(rewardsAdapter);
        applyContentData();
        // Null rewards are ignored, so only a real item opens the confirmation dialog.
        rewardsAdapter.setItemClickListener(rewards -> {
            if (rewards != null) {
                showAlert(rewards);
            }
        });
    }


    private void applyContentData() {
        // Programs of type 3 get no balance request, and the views keep their layout state.
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
            getStoreCardBalance();
        }
    }

    private void showAlert(Rewards rewards){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(R.string.sure_redeem,rewards.getRewardsPoint()))
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    // Both the country code and the points are checked with
                    // StringUtil.checkEmptyAndNone. They are then parsed with Integer.parseInt and
                    // Double.parseDouble, so they must hold numeric text. The reward's program
                    // tier ID is passed as programID.
                    if (!StringUtil.checkEmptyAndNone(rewards.getTierCountryCode()) && !StringUtil.checkEmptyAndNone(rewards.getRewardsPoint())) {
                        redeem(Integer.parseInt(rewards.getTierCountryCode()), rewards.getProgramTierID(), rewards.getTierID(), CommonUtil.SELECTEDPROGRAM.getMemberID(), Double.parseDouble(rewards.getRewardsPoint()));
                    } else {
                        // Shown when either required reward field fails the check; nothing is
                        // sent.
                        Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * QuasarioItAction takes positional arguments; only countryindex, programID, tierID and memberID
     * vary per reward.
     */
    private void redeem(int countryindex, String programID, String tierID, String memberID, double rewardsPointNeeded) {
        // Apart from the four per-reward values, every argument is a fixed literal. The result
        // arrives only through the callback below.
        new QuasarioItAction(3, countryindex, 1, programID, 3, "", 13,
                tierID, memberID, "0", "0", "0", false, new QuasarioItAction.Callback() {
            @Override
            public void onSuccess() {
                // Null when the host does not implement BalanceListener or the fragment has
                // detached.
                if (balanceListener != null) {
                    balanceListener.onRedeemSuccess();
                }
            }

            @Override
            public void onShowMessage(String message) {
                // isAdded guards against the callback arriving after the fragment is removed, when
                // getActivity would have no activity to show the toast on.
                if (isAdded()) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String error) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void getStoreCardBalance() {
        // Offline, the progress bar is hidden and no request or message follows.
        if (!ConnectionUtil.isInternetConnected(getActivity())) {
            progressBar.setVisibility(View.GONE);
        } else {
            StoredCardBalanceAsyncTask taskCard = new StoredCardBalanceAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    CommonUtil.SELECTEDPROGRAM.getProgramID(),
                    CommonUtil.SELECTEDPROGRAM.getMerchantID(),
                    CommonUtil.SELECTEDPROGRAM.getMemberID(), new StoredCardBalanceAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> results) {
                    progressBar.setVisibility(View.GONE);
                    llWrapper.setVisibility(View.VISIBLE);
                    // Results are positional: 0 status, 1 a prefix shared by three amounts, 2
                    // balance, 3 points, 4 spending, 5 accumulated spending, 6 last-updated text.
                    // For example, a prefix "A" with a balance of "50" displays as "A 50". A
                    // status other than "true" leaves the text views unchanged.
                    if (results.size() > 0 && results.get(0).equalsIgnoreCase("true")) {
                        mTxtBalance.setText(results.get(1) + " " + results.get(2));
                        mTxtSpending.setText(results.get(1) + " " + results.get(4));
                        mTxtAccumulatedSpending.setText(results.get(1) + " " + results.get(5));
                        // Only the last four characters of the expiry date are compared; a date
                        // ending in "2099" is shown as "Lifetime".
                        if (CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().substring(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length() - 4).equalsIgnoreCase("2099")) {
                            mTxtExpire.setText("Lifetime");
                        } else {
                            mTxtExpire.setText(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate());
                        }
                        mTxtLastUpdated.setText("Last Updated on " + results.get(6));
                        // A requirement of "none" (trimmed, any case) hides the criteria row; any
                        // other text is shown as is.
                        if (!CommonUtil.SELECTEDPROGRAM.getUpgradeRequirement().trim().equalsIgnoreCase("none")) {
                            mLayoutCriteria.setVisibility(View.VISIBLE);
                            mTxtCriteria.setText(CommonUtil.SELECTEDPROGRAM.getUpgradeRequirement());
                        } else {
                            mLayoutCriteria.setVisibility(View.GONE);
                        }
                        if (!StringUtil.checkEmptyAndNone(results.get(3)))
                            points = Double.parseDouble(results.get(3));
                        Timber.d("Rewards adapter: %s", CommonUtil.SELECTEDPROGRAM.getRewardsList().toString());
                        if (!CommonUtil.SELECTEDPROGRAM.getRewardsList().isEmpty()) {
                            // Only a non-empty rewards list is passed on; an empty one leaves the
                            // adapter's earlier rows in place.
                            rewardsAdapter.updateData(CommonUtil.SELECTEDPROGRAM.getRewardsList(), points);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    progressBar.setVisibility(View.GONE);
                    // isAdded is checked before getString and the dialog, which both need an
                    // attached activity.
                    if (isAdded()) {
                        DialogUtil.showAlertWithOk(getActivity(), getString(R.string.error), error);
                    }
                }
            });

            // Starts the request without waiting; all view updates happen in the callback above.
            taskCard.execute(ConsumerUrl.STOREDCARDBALANCE_URL);
        }
    }

    /**
     * Implemented by the host activity so it can react after a reward is redeemed successfully.
     */
    public interface BalanceListener {
        void onRedeemSuccess();
    }
}
