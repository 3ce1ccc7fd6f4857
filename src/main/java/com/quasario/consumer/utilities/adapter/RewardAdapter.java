/*
 * Lists rewards in a RecyclerView and shows each one as redeemable or locked by comparing the
 * user's points with its cost. onBindViewHolder passes each non-null reward, along with the shared
 * points value, to RewardHolder.bind, which sets the lock and button visibility and the labels.
 * Tapping Redeem hides the button, shows the lock and reports the reward to the registered
 * ItemClickListener. updateData replaces the rewards and points together and then redraws every
 * row.
 */
package com.quasario.consumer.utilities.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasario.consumer.R;
import com.quasario.consumer.utilities.object.Rewards;

import java.util.List;

import timber.log.Timber;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardHolder> {

    /**
     * Held by reference and refilled in place by updateData, so the list passed to the constructor
     * must allow clear and addAll.
     */
    private final List<Rewards> rewards;
    /**
     * One balance shared by every row; it changes only through updateData.
     */
    private double points;
    private ItemClickListener itemClickListener;

    public RewardAdapter(List<Rewards> rewards, double points) {
        this.rewards = rewards;
        this.points = points;

    }

    @Override
    public RewardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                                  .inflate(R.layout.item_rewards, viewGroup, false);

        return new RewardHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardHolder rewardHolder, int i) {
        Rewards reward = rewards.get(i);

        if (reward != null) {
            rewardHolder.bind(reward, points);
        }

        // The button switches to the locked look as soon as it is tapped, before the listener
        // runs, so a second tap on the same row cannot reach the button.
        rewardHolder.mButtonRedeem.setOnClickListener(view -> {
            rewardHolder.mButtonRedeem.setVisibility(View.GONE);
            rewardHolder.mImgRedeemLock.setVisibility(View.VISIBLE);
            itemClickListener.onRedeemClick(reward);
        });
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Points are updated before notifyDataSetChanged, so every rebound row compares costs against
     * the new balance.
     */
    public void updateData(List<Rewards> rewards, double points) {
        this.points = points;
        this.rewards.clear();
        this.rewards.addAll(rewards);
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onRedeemClick(Rewards rewards);
    }

    static class RewardHolder extends RecyclerView.ViewHolder {

        private ImageView ivGift, mImgRedeemLock;
        private Button mButtonRedeem;
        private TextView mTxtPoints;
        private TextView mTxtRewardsName;
        private TextView mLabelPoints;

        RewardHolder(View itemView) {
            super(itemView);

            ivGift = itemView.findViewById(R.id.imgGift);
            mImgRedeemLock = itemView.findViewById(R.id.imgRedeemLock);
            mButtonRedeem = itemView.findViewById(R.id.buttonRedeem);
            mTxtPoints = itemView.findViewById(R.id.txtPoints);
            mTxtRewardsName = itemView.findViewById(R.id.txtRewardsName);
            mLabelPoints = itemView.findViewById(R.id.labelPoints);

        }

        void bind(Rewards reward, double point) {
            ivGift.setVisibility(View.GONE);

            Timber.d("reward points: %s", reward.getRewardsPoint());
            // The cost is kept as text and parsed here, and Double.parseDouble throws
            // NumberFormatException on non-numeric text. With 120 points and a cost of "100", 120
            // >= 100, so the Redeem button shows; with 80 points the lock shows.
            if (point >= Double.parseDouble(reward.getRewardsPoint())) {
                mImgRedeemLock.setVisibility(View.GONE);
                mButtonRedeem.setVisibility(View.VISIBLE);
            } else {
                mImgRedeemLock.setVisibility(View.VISIBLE);
                mButtonRedeem.setVisibility(View.GONE);
            }

            // A points value of exactly -11 switches the label to "Punch"; any other value shows
            // "Points".
            if (point == -11) {
                mLabelPoints.setText("Punch");
            } else {
                mLabelPoints.setText("Points");
            }

            mTxtPoints.setText(reward.getRewardsPoint());
            mTxtRewardsName.setText(reward.getRewardsDesc());

        }
    }
}
