/*
 * Lists receipt-history entries in a RecyclerView and opens a detail screen when one is tapped.
 * onBindViewHolder fills each row with the selected program's merchant name and the receipt's
 * outlet, date and number. The receipt's numeric status decides which of three status layouts
 * shows and whether a points line appears. The row also stores a status label and receipt id on
 * its holder, and a tap passes both to WalletReceiptHistoryActivity through
 * navigateToHistoryDetails. clear and addAll change the backing list and refresh the whole view.
 */
package com.quasario.consumer.utilities.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.utilities.object.ReceiptHistory;
import com.quasario.consumer.wallettab.WalletReceiptHistoryActivity;

import java.util.ArrayList;

public class ReceiptHistoryArrayAdapter extends RecyclerView.Adapter<ReceiptHistoryArrayAdapter.ViewHolder> {

    /**
     * The empty list made here is replaced in the constructor by the caller's list, so clear and
     * addAll change that list object.
     */
    private ArrayList<ReceiptHistory> receiptList = new ArrayList<>();

    private Context context;

    public ReceiptHistoryArrayAdapter(Context context, ArrayList<ReceiptHistory> receiptHistories) {
        this.context = context;
        this.receiptList = receiptHistories;
    }

    @Override
    public int getItemCount() {
        return this.receiptList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                                  .inflate(R.layout.listrow_receipthistory, viewGroup, false);


        return new ViewHolder(view);
    }

    /**
     * Call clear before addAll to replace the contents rather than extend them.
     */
    public void clear() {
        receiptList.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<ReceiptHistory> receiptList) {
        this.receiptList.addAll(receiptList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReceiptHistory item = receiptList.get(position);

        // The merchant name comes from the global CommonUtil.SELECTEDPROGRAM and is the same on
        // every row, so that program must be set before the list is bound.
        holder.mTxtMerchantName.setText(CommonUtil.SELECTEDPROGRAM.getMerchantName());
        holder.mTxtOutletName.setText(item.getOutletName());
        holder.mTxtReceiptDate.setText(item.getReceiptDate());
        holder.mTxtReceiptNo.setText(item.getReceiptNo());

        // Status 1 means processing, 2 successful and 3 declined. Each branch sets all three
        // status layouts, so a recycled row does not show two statuses at once.
        int processstatus = item.getStatus();

        if (processstatus == 1) {
            //	Processing
            holder.mLayoutProcessing.setVisibility(View.VISIBLE);
            holder.mLayoutSuccessful.setVisibility(View.GONE);
            holder.mLayoutDeclined.setVisibility(View.GONE);
            holder.receiptStatus = "Processing";
            holder.mTxtPoints.setVisibility(View.GONE);
        } else if (processstatus == 2) {
            //    Successful
            holder.mLayoutProcessing.setVisibility(View.GONE);
            holder.mLayoutSuccessful.setVisibility(View.VISIBLE);
            holder.mLayoutDeclined.setVisibility(View.GONE);
            holder.receiptStatus = "Successful";
            holder.mTxtPoints.setVisibility(View.VISIBLE);
            // A receipt worth 50 points shows as "+ 50 POINTS".
            holder.mTxtPoints.setText("+ " + item.getPoint() + " POINTS");
        } else if (processstatus == 3) {
            //	Declined
            holder.mLayoutProcessing.setVisibility(View.GONE);
            holder.mLayoutSuccessful.setVisibility(View.GONE);
            holder.mLayoutDeclined.setVisibility(View.VISIBLE);
            holder.receiptStatus = "Declined";
            holder.mTxtPoints.setVisibility(View.GONE);
        }

        // The receipt id is stored on the holder so that the click handler can read it.
        holder.receiptID = item.getReceiptID();

        ViewHolder finalHolder = holder;
        // The handler reads the holder's fields when the tap happens, so it reports the receipt
        // last bound to that holder.
        holder.mLayoutHistoryField.setOnClickListener(v -> navigateToHistoryDetails(finalHolder.receiptStatus, holder.receiptID));
    }

    private void navigateToHistoryDetails(String receiptStatus, String receiptID) {
        Intent wRedIntent = new Intent(context, WalletReceiptHistoryActivity.class);
        wRedIntent.putExtra("receiptstatus", receiptStatus);
        wRedIntent.putExtra("receiptID", receiptID);
        // Starting an activity from a Context that may not be an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        wRedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(wRedIntent);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps this label until a bind sets one of the three recognised statuses.
         */
        private String receiptStatus = "Processing";
        private String receiptID;

        private LinearLayout mLayoutHistoryField;
        private TextView mTxtMerchantName;
        private TextView mTxtOutletName;
        private LinearLayout mLayoutProcessing;
        private TextView mLabelProcessing;
        private LinearLayout mLayoutSuccessful;
        private TextView mLabelSuccessful;
        private LinearLayout mLayoutDeclined;
        private TextView mLabelDeclined;

        private TextView mLabelReceiptDate;
        private TextView mTxtReceiptDate;
        private TextView mLabelReceiptNo;
        private TextView mTxtReceiptNo;
        private TextView mTxtPoints;

        ViewHolder(View convertView) {
            super(convertView);

            mLayoutHistoryField = (LinearLayout) convertView.findViewById(R.id.layoutHistoryField);
            mTxtMerchantName = (TextView) convertView.findViewById(R.id.txtMerchantName);
            mTxtOutletName = (TextView) convertView.findViewById(R.id.txtOutletName);
            mLayoutProcessing = (LinearLayout) convertView.findViewById(R.id.layoutProcessing);
            mLabelProcessing = (TextView) convertView.findViewById(R.id.labelProcessing);
            mLayoutSuccessful = (LinearLayout) convertView.findViewById(R.id.layoutSuccessful);
            mLabelSuccessful = (TextView) convertView.findViewById(R.id.labelSuccessful);
            mLayoutDeclined = (LinearLayout) convertView.findViewById(R.id.layoutDeclined);
            mLabelDeclined = (TextView) convertView.findViewById(R.id.labelDeclined);

            mLabelReceiptDate = (TextView) convertView.findViewById(R.id.labelReceiptDate);
            mTxtReceiptDate = (TextView) convertView.findViewById(R.id.txtReceiptDate);
            mLabelReceiptNo = (TextView) convertView.findViewById(R.id.labelReceiptNo);
            mTxtReceiptNo = (TextView) convertView.findViewById(R.id.txtReceiptNo);
            mTxtPoints = (TextView) convertView.findViewById(R.id.txtPoints);
        }
    }
}
