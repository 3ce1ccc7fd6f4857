/*
 * Shows the selected program's member balance and reward list, and lets the user redeem a reward.
 * Views are bound once in onCreateView. On each resume a background task fetches the member's
 * points, and its callback fills the labels and hands the matching reward list to the
 * RewardAdapter. Tapping a reward opens a confirm dialog whose confirm button starts a redeem
 * action, and a successful redeem reaches the host activity through RewardListener. Every program
 * detail is read from the shared CommonUtil.SELECTEDPROGRAM, which is dereferenced without a null
 * check, so it must be set before this fragment is shown.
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
import com.quasario.consumer.utilities.task.MemberCardPointsVisitsAsyncTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WalletRewardsFragment extends Fragment {

  private ProgressBar progressBar;
  private LinearLayout llWrapper, mLayoutCriteria;
  private RecyclerView mLayoutRewardsContent;
  private TextView mTxtLastUpdated, mTxtExpire, mYourPoints, mTxtPoints, mLabelPoints, mLabelPointsExpiry, mTxtCriteria;

  public static WalletRewardsFragment newInstance() {
    return new WalletRewardsFragment();
  }

  /**
   * Set only when the host context implements RewardListener and cleared in onDetach, so each use
   * checks for null first.
   */
  private RewardListener rewardListener;
  /**
   * Backing list given to the adapter at creation; later data reaches the adapter through
   * updateData with other lists, not through this one.
   */
  private ArrayList<Rewards> rewardsList;
  private RewardAdapter rewardsAdapter;
  /**
   * Point balance passed to the adapter with the rewards; it stays 0 until a fetch finds non-empty
   * program points, and keeps its last value across later fetches.
   */
  private double points = 0;

  public WalletRewardsFragment() {
    // Required empty public constructor
  }

  /**
   * Implemented by the host activity to hear about a completed redemption.
   */
  public interface RewardListener {
    void onRedeemSuccess();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement the interface still works; a redemption success then has no
    // receiver.
    if(context instanceof RewardListener){
      rewardListener = (RewardListener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_wallet_rewards, container, false);
    initViews(rootView);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    applyContentData();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    rewardListener = null;
  }

  private void initViews(View view) {

    progressBar = view.findViewById(R.id.progress_bar);
    llWrapper = view.findViewById(R.id.ll_wrapper);
    mLayoutRewardsContent = view.findViewById(R.id.layoutRewardsContent);
    mLayoutRewardsContent.setLayoutManager(new LinearLayoutManager(getActivity()));
    mTxtLastUpdated = view.findViewById(R.id.txtLastUpdated);
    mTxtExpire = view.findViewById(R.id.txtExpire);
    mYourPoints = view.findViewById(R.id.labelYourPoints);
    mTxtPoints = view.findViewById(R.id.txtPoints);
    mLabelPoints = view.findViewById(R.id.labelPoints);
    mLabelPointsExpiry = view.findViewById(R.id.labelPointsExpiry);
    mLayoutCriteria = view.findViewById(R.id.layoutCriteria);
    mTxtCriteria = view.findViewById(R.id.txtCriteria);

    // The adapter starts empty with the current points and is filled once the points fetch
    // returns.
    rewardsList= new ArrayList<>();
    rewardsAdapter = new RewardAdapter(rewardsList, points);
    mLayoutRewardsContent.setAdapter(rewardsAdapter);

    // Starts a fetch right away; onResume calls applyContentData again, so each return to the
    // fragment refreshes the data.
    applyContentData();

    // Null rewards from the adapter are ignored; any other tap asks for confirmation before
    // redeeming.
    rewardsAdapter.setItemClickListener(rewards -> {
      if (rewards != null) {
        showAlert(rewards);
      }
    });

  }

  private void applyContentData() {
    // Programs of type 3 get no points fetch, so their views keep their layout defaults and the
    // progress bar is not hidden here.
    if(CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
      getMemberCardPoints();
    }
  }

  private void showAlert(final Rewards rewards) {
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
    alertBuilder.setMessage(getString(R.string.sure_redeem, rewards.getRewardsPoint()))
        .setPositiveButton(R.string.confirm, (dialog, which) -> {
          dialog.dismiss();
          // The tier country code and the reward points are parsed as numbers below, so both are
          // screened first; if either fails the check, the user only sees a generic toast.
          if(!StringUtil.checkEmptyAndNone(rewards.getTierCountryCode()) && !StringUtil.checkEmptyAndNone(rewards.getRewardsPoint())) {
            redeem(Integer.parseInt(rewards.getTierCountryCode()), rewards.getProgramTierID(),
                rewards.getTierID(), CommonUtil.SELECTEDPROGRAM.getMemberID(), Double.parseDouble(rewards.getRewardsPoint()));
          } else {
            Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_SHORT).show();
          }
        })
        .setNegativeButton(R.string.cancel, (dialog, which) -> {
          dialog.dismiss();
        });
    AlertDialog alert = alertBuilder.create();
    alert.show();
  }

  private void redeem(int countryindex, String programID, String tierID,
      String memberID, double rewardsPointNeeded) {
    // Results come back through the callback. Success notifies the host listener, while messages
    // and errors appear as toasts only while the fragment is still attached, since the toasts need
    // getActivity.
    new QuasarioItAction(3, countryindex, 1,
        programID, 3, "",
        13, tierID, memberID, "0",
        "0", "0", false,
        new QuasarioItAction.Callback() {
          @Override
          public void onSuccess() {
            if(rewardListener != null) {
              rewardListener.onRedeemSuccess();
            }
          }

          @Override
          public void onShowMessage(String msg) {
            if (isAdded()) {
              Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
          }

          @Override
          public void onError(String msg) {
            if (isAdded()) {
              Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  private void getMemberCardPoints() {
    // With no connection the spinner is hidden and nothing else changes, so the wrapper layout
    // keeps its initial visibility.
    if (!ConnectionUtil.isInternetConnected(getActivity())) {
      progressBar.setVisibility(View.GONE);
    } else {
      // The task is keyed by the selected program's country index, program, merchant and member
      // IDs, and runs against MEMBERCARDPOINTS_URL.
      MemberCardPointsVisitsAsyncTask taskCard = new MemberCardPointsVisitsAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
          CommonUtil.SELECTEDPROGRAM.getProgramID(),
          CommonUtil.SELECTEDPROGRAM.getMerchantID(),
          CommonUtil.SELECTEDPROGRAM.getMemberID(),
          new MemberCardPointsVisitsAsyncTask.Callback() {
            @Override
            public void onSuccess(List<String> datas) {
              progressBar.setVisibility(View.GONE);
              llWrapper.setVisibility(View.VISIBLE);

              // The reply is a list of strings read by position: index 0 is the status, 2 the
              // points text, 6 the last-updated text and 7 the voucher flag. An empty list, or a
              // status other than "true", leaves the labels untouched.
              if (datas.size() > 0) {
                String status = datas.get(0);

                if (status.equalsIgnoreCase("true")) {
                  String pointsMessage = datas.get(2);
                  // The points text has the form value;type. For example, "120;1" gives value
                  // "120" and type "1", which falls to the plain points branch.
                  String[] splitPoints = pointsMessage.split(";");

                  String punch = null;

                  Timber.d("points: 0 -> %s, 1 -> %s", splitPoints[0], splitPoints[1]);

                  // Type "16" shows the value as a package balance and hides the points label.
                  if(splitPoints[1].equalsIgnoreCase("16")) {
                    mYourPoints.setText("Package Balance:");
                    mTxtPoints.setText(splitPoints[0]);
                    mLabelPoints.setVisibility(View.GONE);
                  } else if(splitPoints[1].equalsIgnoreCase("15")) {
                    mYourPoints.setText("Number of Punch Received:");
                    // Type "15" expects two space-separated halves around a slash. For "Punch 3/10
                    // total", the part before the slash gives "3" as the received count shown, and
                    // the part after gives "10", kept as the punch total for the reward entry
                    // below.
                    String[] punchSplit = splitPoints[0].split("/");
                    String[] numPunchSplit = punchSplit[0].split(" ");
                    String[] numTotalPunchSplit = punchSplit[1].split(" ");
                    punch = numTotalPunchSplit[0];
                    mTxtPoints.setText(numPunchSplit[1]);
                    mLabelPoints.setVisibility(View.GONE);
                  } else {
                    mYourPoints.setText("Your Points:");
                    mTxtPoints.setText(splitPoints[0]);
                    mLabelPoints.setVisibility(View.VISIBLE);
                  }

                  // The last four characters of the expiry date are compared with "2099"; a match
                  // shows "Lifetime", and any other date is shown as is.
                  if (CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().substring(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length() - 4).equalsIgnoreCase("2099")) {
                    mTxtExpire.setText("Lifetime");
                  } else {
                    mTxtExpire.setText(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate());
                  }
                  mTxtLastUpdated.setText("Last Updated on " + datas.get(6));

                  String upgradeReq = CommonUtil.SELECTEDPROGRAM.getUpgradeRequirement();
                  // The criteria block is shown unless the trimmed upgrade requirement equals
                  // "none", ignoring case.
                  if (!upgradeReq.trim().equalsIgnoreCase("none")) {
                    mLayoutCriteria.setVisibility(View.VISIBLE);
                    mTxtCriteria.setText(upgradeReq);
                  } else {
                    mLayoutCriteria.setVisibility(View.GONE);
                  }

                  //show - hide the layout
                  String isAbleVoucherPointsWith = datas.get(7);
                  // Only an exact "1" shows the points-expiry label.
                  if (isAbleVoucherPointsWith.equals("1")) {
                    mLabelPointsExpiry.setVisibility(View.VISIBLE);
                  } else {
                    mLabelPointsExpiry.setVisibility(View.GONE);
                  }

                  if(splitPoints[1].equalsIgnoreCase("15")) {
                    // Punch cards get a single built reward whose point cost is the punch total;
                    // if no total was parsed, the entry keeps its default fields.
                    List<Rewards> rewards = new ArrayList<>();
                    Rewards obj = new Rewards();
                    if(punch != null) {
                      obj.setRewardsPoint(punch);
                      obj.setRewardsDesc("Punch Point reward voucher");
                    }
                    rewards.add(obj);
                    rewardsAdapter.updateData(rewards, -11);
                  } else if(splitPoints[1].equalsIgnoreCase("16")) {
                    Timber.d("Its a package card");
                  } else {
                    Timber.d("program points: %s", CommonUtil.SELECTEDPROGRAM.getProgramPoints());
                    // The first segment of the program points string, before any semicolon,
                    // becomes the balance given to the adapter with the program's own reward list.
                    if(!StringUtil.checkEmptyAndNone(CommonUtil.SELECTEDPROGRAM.getProgramPoints())) {
                      String[] newPoints = CommonUtil.SELECTEDPROGRAM.getProgramPoints().split(";");
                      points = Double.parseDouble(newPoints[0]);
                    }
                    rewardsAdapter.updateData(CommonUtil.SELECTEDPROGRAM.getRewardsList(), points);
                  }

                }

              }
            }

            @Override
            public void onError(String errMsg) {
              // The spinner is hidden even when the fragment is detached, but the error dialog is
              // shown only with an attached activity.
              progressBar.setVisibility(View.GONE);
              if (isAdded()) {
                DialogUtil.showAlertWithOk(getActivity(), getString(R.string.error), errMsg);
              }
            }
          });
      taskCard.execute(ConsumerUrl.MEMBERCARDPOINTS_URL);
    }
  }

}
