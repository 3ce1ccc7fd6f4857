/*
 * Feeds a RecyclerView from a list of Rewards: onCreateViewHolder inflates one item_rewards_browse
 * row per holder, and onBindViewHolder copies the points, description and expiry of the entry at
 * each position into that holder's three text views.
 */
package com.quasario.consumer.utilities.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasario.consumer.R;
import com.quasario.consumer.utilities.object.Rewards;

import java.util.List;

public class RewardsArrayAdapter extends RecyclerView.Adapter<RewardsArrayAdapter.RewardsArrayHolder>{

    /**
     * Held by reference, not copied, so edits to the caller's list show up here; it must be
     * non-null, as getItemCount calls size on it.
     */
    private final List<Rewards> rewards;

    public RewardsArrayAdapter(List<Rewards> rewards) {
        this.rewards = rewards;
    }

    @Override
    public RewardsArrayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RewardsArrayHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rewards_browse, parent, false));
    }

    @Override
    public void onBindViewHolder(RewardsArrayHolder holder, int position) {
        Rewards rewards = this.rewards.get(position);
        // Null entries are skipped, so a recycled row keeps whatever text it last showed.
        if (rewards != null) {
            holder.bind(rewards);
        }
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    static class RewardsArrayHolder extends RecyclerView.ViewHolder {

        private TextView mTxtPoints;
        private TextView mTxtRewardsName;
        private TextView mTxtExpiry;

        RewardsArrayHolder(View itemView) {
            super(itemView);
            // Views are looked up once here and reused on every bind.
            mTxtPoints = (TextView) itemView.findViewById(R.id.txtPoints);
            mTxtRewardsName = (TextView) itemView.findViewById(R.id.txtRewardsName);
            mTxtExpiry = (TextView) itemView.findViewById(R.id.txtExpiry);
        }

        void bind(Rewards rewards) {
            mTxtPoints.setText(rewards.getRewardsPoint());
            mTxtRewardsName.setText(rewards.getRewardsDesc());
            mTxtExpiry.setText(rewards.getRewardsExpiry());
        }
    }
}
