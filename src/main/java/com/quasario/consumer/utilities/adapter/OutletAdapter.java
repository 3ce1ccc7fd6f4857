/*
 * Shows a fixed list of participating outlets in a RecyclerView. onBindViewHolder passes each
 * non-null outlet to OutletHolder.bind. bind writes the name, address, operating hours and phone
 * number into the row's four text views. The list is only read here and has no methods for
 * updating it.
 */
package com.quasario.consumer.utilities.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasario.consumer.R;
import com.quasario.consumer.utilities.object.ParticipatingOutlet;

import java.util.List;

public class OutletAdapter extends RecyclerView.Adapter<OutletAdapter.OutletHolder> {

    private final List<ParticipatingOutlet> outlets;

    public OutletAdapter(List<ParticipatingOutlet> outlets){
        this.outlets = outlets;
    }

    @Override
    public OutletHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                                  .inflate(R.layout.item_outlet, viewGroup, false);

        return new OutletHolder(view);
    }

    @Override
    public void onBindViewHolder(OutletHolder outletHolder, int i) {
        ParticipatingOutlet outlet = outlets.get(i);

        // Null entries are left unbound.
        if(outlet != null)
            outletHolder.bind(outlet);
    }

    @Override
    public int getItemCount() {
        return outlets.size();
    }

    static class OutletHolder extends RecyclerView.ViewHolder{

        private TextView mTxtOutletName, mTxtOutletAddress, mTxtOperatingHours, mTxtOutletPhone;

        OutletHolder(View itemView) {
            super(itemView);
            mTxtOutletName = itemView.findViewById(R.id.txtOutletName);
            mTxtOutletAddress = itemView.findViewById(R.id.txtOutletAddress);
            mTxtOperatingHours = itemView.findViewById(R.id.txtOperatingHours);
            mTxtOutletPhone = itemView.findViewById(R.id.txtOutletPhone);
        }

        void bind(ParticipatingOutlet outlet) {
            mTxtOutletName.setText(outlet.getOutletName());
            // With building "Tower A" and address "1 Main St", this shows "Tower A" and "1 Main
            // St" on two lines.
            mTxtOutletAddress.setText(outlet.getOutletBuiding() + "\n" + outlet.getOutletAddress());

            // A building value of "none" means there is no building, so the text set just above is
            // replaced by the address alone.
            if (outlet.getOutletBuiding().equals("none")) {
                mTxtOutletAddress.setText(outlet.getOutletAddress());
            }

            // Operating hours arrive as HTML and are parsed, so markup such as line breaks shows
            // as formatting and not as literal tags.
            mTxtOperatingHours.setText(Html.fromHtml(outlet.getOutletOpHours()));
            mTxtOutletPhone.setText(outlet.getOutletContact());
        }
    }
}
