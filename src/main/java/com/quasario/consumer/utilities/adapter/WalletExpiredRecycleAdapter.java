/*
 * Renders a list of Program entries as rows inflated from listrow_wallletexpired, one per list
 * element. The ViewHolder looks up the row's views once and hides the serial-number view;
 * onBindViewHolder then writes a status label and decides whether that view is shown. The item
 * count comes straight from the list size.
 */
package com.quasario.consumer.utilities.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasario.consumer.R;
import com.quasario.consumer.utilities.object.Program;

import java.util.ArrayList;

public class WalletExpiredRecycleAdapter extends RecyclerView.Adapter<WalletExpiredRecycleAdapter.ViewHolder> {

    private String TAG = WalletExpiredRecycleAdapter.class.getSimpleName();
    private int EnableThisLog = 1;

    private Context context;
    private ArrayList<Program> programList = new ArrayList<Program>();

    /**
     * Keeps the caller's list reference, replacing the empty list made at the field, so a null
     * argument would fail in getItemCount.
     */
    public WalletExpiredRecycleAdapter(Context pContext, ArrayList<Program> pProgramList) {
        context = pContext;
        programList = pProgramList;
    }

    @Override
    public int getItemCount() {
        return programList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_wallletexpired, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Get the current Program object
        final Program program = programList.get(position);

        // Get information
        int expiredStatus = 1;
        int programType = 3;

        // The status code picks the label: 1 writes "Deleted" into the expired-description view,
        // while 2 and 3 write "Expired" or "Used" into the serial-number view, and any other value
        // writes nothing. With the values set just above, each row takes the first branch.
        if (expiredStatus == 1)
        {
            holder.mTxtExpiredDesc.setText("Deleted");
        }
        else if (expiredStatus == 2)
        {
            holder.mTxtSerialNo.setText("Expired");
        }
        else if (expiredStatus == 3)
        {
            holder.mTxtSerialNo.setText("Used");
        }

        // Visibility is set on both branches, so a recycled holder never keeps a stale state; type
        // 3 shows the serial number, and any other type removes it from the layout.
        if (programType == 3) {
            holder.mTxtSerialNo.setVisibility(View.VISIBLE);
        }
        else {
            holder.mTxtSerialNo.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private String TAG = ViewHolder.class.getSimpleName();
        private int EnableThisLog = 1;

        protected LinearLayout mLayoutExpiredMain;
        protected ImageView mImgMerchantLogo;
        protected RelativeLayout mLayoutExpire;
        protected TextView mTxtExpiredDesc, mTxtDate, mTxtProgramName, mTxtSerialNo;

        public ViewHolder(View view) {
            super(view);
            // Set up Holder View Objects
            mLayoutExpiredMain = (LinearLayout) view.findViewById(R.id.layoutExpiredMain);
            mImgMerchantLogo = (ImageView) view.findViewById(R.id.imgMerchantLogo);
            mLayoutExpire = (RelativeLayout) view.findViewById(R.id.layoutExpire);
            mTxtExpiredDesc = (TextView) view.findViewById(R.id.txtExpiredDesc);
            mTxtDate = (TextView) view.findViewById(R.id.txtDate);
            mTxtProgramName = (TextView) view.findViewById(R.id.txtProgramName);
            mTxtSerialNo = (TextView) view.findViewById(R.id.txtSerialNo);

            // Starts hidden so the row lays out without a serial number until binding decides
            // otherwise.
            mTxtSerialNo.setVisibility(View.GONE);
        }
    }
}
