/*
 * Feeds a RecyclerView of browse programs held in one list that addAll appends to and update
 * replaces, each change followed by notifyDataSetChanged. onCreateViewHolder inflates a row whose
 * ViewHolder sets default visibilities and the strikethrough on the original price once.
 * onBindViewHolder then has bind set the banner, texts, owned state and pricing for each item, and
 * wires the two buttons. Clicks on the row, the Quasario It button and the purchase button all go
 * to one optional ClickListener. showPoketed and showPoketit let that listener flip a row's owned
 * state without rebinding it.
 */
package com.quasario.consumer.browse;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.utilities.object.BrowseProgram;
import com.quasario.consumer.utilities.object.Program;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Adapter used in browse page population.
 */
public class BrowseProgramAdapter extends RecyclerView.Adapter<BrowseProgramAdapter.ViewHolder> {

    /**
     * The caller's list object itself is stored, so addAll and update also change the list the
     * caller passed in.
     */
    private ArrayList<BrowseProgram> merchantList;
    /**
     * May be null; every click handler checks it first, so clicks do nothing until
     * setOnClickListener is called.
     */
    private ClickListener clickListener;
    private Context context;

    public BrowseProgramAdapter (Context context, ArrayList<BrowseProgram> merchantList) {
        this.context = context;
        this.merchantList = merchantList;
    }

    /**
     * Appends without clearing, so repeated calls accumulate; notifyDataSetChanged rebinds every
     * row, not only the new range.
     */
    public void addAll (List<BrowseProgram> programs) {
        merchantList.addAll(programs);
        Timber.d("total: %d", merchantList.size());
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the same list object rather than swapping in a new one, so the caller's
     * reference stays in step.
     */
    public void update (List<BrowseProgram> programs) {
        merchantList.clear();
        merchantList.addAll(programs);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount () {
        return this.merchantList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder (ViewHolder holder, final int position) {
        // The button listeners capture this position and item; when the row is recycled for
        // another item, the next bind replaces both listeners.
        final BrowseProgram browseProgram = merchantList.get(position);
        holder.bind(browseProgram);

        // The holder is handed over so the listener can later call showPoketed or showPoketit on
        // this same row.
        holder.mButtonQuasarioIt.setOnClickListener(view -> {
            if(clickListener != null)
                clickListener.onQuasarioButtonClick(position, browseProgram, holder);
        });

        holder.mButtonPurchase.setOnClickListener(view -> {
            if(clickListener != null)
                clickListener.onPurchaseButtonClick(position, browseProgram);
        });
    }

    public void setOnClickListener (ClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImgVoucherBanner, mImgBanner;
        private TextView mTxtProgramName, mTxtProgramBundle, mTxtDistance,
                mTxtPrice, mTxtOriginalPrice;
        private Button mButtonPoketed, mButtonQuasarioIt, mButtonPurchase;
        private RelativeLayout mLayoutQuasarioItActive;

        /**
         * Defaults set here once per inflated view: the original price is struck through, Poketed
         * and purchase are hidden, and the Quasario It area is shown; bind overrides most of these
         * per item.
         */
        ViewHolder (View itemView) {
            super(itemView);
            mImgVoucherBanner = (ImageView) itemView.findViewById(R.id.imgVoucherBanner);
            mImgBanner = (ImageView) itemView.findViewById(R.id.imgBanner);
            mTxtProgramName = (TextView) itemView.findViewById(R.id.txtProgramName);
            mTxtProgramBundle = (TextView) itemView.findViewById(R.id.txtProgramBundle);
            mTxtDistance = (TextView) itemView.findViewById(R.id.txtDistance);
            mTxtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
            mTxtOriginalPrice = (TextView) itemView.findViewById(R.id.txtOriginalPrice);
            // OR keeps the view's existing paint flags and only adds strikethrough.
            mTxtOriginalPrice.setPaintFlags(mTxtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mButtonPoketed = (Button) itemView.findViewById(R.id.buttonPoketed);
            mButtonPoketed.setVisibility(View.GONE);
            mButtonQuasarioIt = (Button) itemView.findViewById(R.id.buttonQuasarioIt);
            mButtonQuasarioIt.setVisibility(View.VISIBLE);
            mButtonPurchase = (Button) itemView.findViewById(R.id.buttonPurchase);
            mButtonPurchase.setVisibility(View.GONE);
            mLayoutQuasarioItActive = (RelativeLayout) itemView.findViewById(R.id.layoutQuasarioItActive);
            mLayoutQuasarioItActive.setVisibility(View.VISIBLE);

            // Unlike the button listeners, the row click reads getAdapterPosition when the tap
            // happens and looks the item up in merchantList then.
            itemView.setOnClickListener(view -> {
                if(clickListener != null)
                    clickListener.onItemClick(getAdapterPosition(), merchantList.get(getAdapterPosition()));
            });
        }

        /**
         * This is where the merchant information gets bound (assigned) to the UI components.
         * @param browseProgram
         */
        private void bind(BrowseProgram browseProgram) {

            Timber.d("banner url: %s", browseProgram.getBannerImageURL());
            // Picasso is skipped for an empty URL, and mImgBanner is not cleared in that case.
            if (!browseProgram.getBannerImageURL().isEmpty()) {
                Picasso.with(itemView.getContext())
                        .load(browseProgram.getBannerImageURL())
                        .into(mImgBanner);
            }

            // Type 3 shows the voucher banner; every other type hides it, which also resets a
            // recycled row.
            if (browseProgram.getProgramType() == 3) {
                mImgVoucherBanner.setVisibility(View.VISIBLE);
            } else {
                mImgVoucherBanner.setVisibility(View.GONE);
            }

            mTxtProgramName.setText(browseProgram.getProgramName());

            // Rewards text that is blank after trimming or equals "none" in any case hides the
            // bundle line, e.g. " None " is hidden, while other text is shown as given, untrimmed.
            if (browseProgram.getProgramRewards().trim().isEmpty() ||
                    browseProgram.getProgramRewards().trim().equalsIgnoreCase("none")) {
                mTxtProgramBundle.setVisibility(View.GONE);
            } else {
                mTxtProgramBundle.setVisibility(View.VISIBLE);
                mTxtProgramBundle.setText(browseProgram.getProgramRewards());
            }

            // Joined with one space, e.g. distance "850" and outlet "Mall" show as "850 Mall".
            mTxtDistance.setText(browseProgram.getDistance() + " " + browseProgram.getOutletName());

            // Only type 1 looks up the local Program table, once per bind; a matching row shows
            // Poketed instead of Quasario It.
            if (browseProgram.getProgramType() == 1) {
                // Matches on both consumer_id and program_id; the consumer ID is turned into a
                // string by prefixing an empty string.
                List<Program> programList = Program.findWithQuery(Program.class,
                        "Select * from Program where consumer_id = ? AND program_id = ?"
                        , "" + CommonUtil.CONSUMER_ID, browseProgram.getProgramID());

                if (programList.isEmpty()) {
                    mLayoutQuasarioItActive.setVisibility(View.VISIBLE);
                    mButtonPoketed.setVisibility(View.GONE);
                } else {
                    mLayoutQuasarioItActive.setVisibility(View.GONE);
                    mButtonPoketed.setVisibility(View.VISIBLE);
                }
            } else {
                mLayoutQuasarioItActive.setVisibility(View.VISIBLE);
                mButtonPoketed.setVisibility(View.GONE);
            }

            //Display price
            if (browseProgram.getOriginalPrice().equalsIgnoreCase("free"))
                browseProgram.setOriginalPrice("0");

            // Together with the check above, "free" in any case is written back to the item as
            // "0", so the model keeps the change and the checks below only compare against "0".
            if (browseProgram.getCurrentPrice().equalsIgnoreCase("free"))
                browseProgram.setCurrentPrice("0");

            String original_price = browseProgram.getOriginalPrice();
            String tempCurrentPrice = "";

            // A current price that is empty, "none" or "0" counts as free: the label reads Free,
            // Quasario It is shown and purchase is hidden; any other value takes the paid branch.
            if (browseProgram.getCurrentPrice().equals("") || browseProgram.getCurrentPrice().equalsIgnoreCase("none") || browseProgram.getCurrentPrice().equalsIgnoreCase("0")) {
                tempCurrentPrice = browseProgram.getCurrentPrice();
                mTxtPrice.setVisibility(View.VISIBLE);
                mTxtPrice.setText("Free");
                // Copies the name's paint flags, which this class never strikes through, to clear
                // any strikethrough a recycled paid row left on mTxtPrice.
                mTxtPrice.setPaintFlags(mTxtProgramName.getPaintFlags());

                mButtonQuasarioIt.setVisibility(View.VISIBLE);
                mButtonPurchase.setVisibility(View.GONE);

                if (browseProgram.getOriginalPrice().equalsIgnoreCase("0")) {
                    mTxtOriginalPrice.setVisibility(View.GONE);
                } else {
                    mTxtOriginalPrice.setVisibility(View.VISIBLE);
                    mTxtOriginalPrice.setText(browseProgram.getCurrency() + " " + browseProgram.getOriginalPrice());

                    // Original "0" was handled above, so equality here only happens when both
                    // prices are the same empty or "none" string; e.g. current "none" with
                    // original "12" shows the struck "12" after the currency, while both "none"
                    // hide it.
                    if (!browseProgram.getOriginalPrice().equals(tempCurrentPrice))
                        mTxtOriginalPrice.setVisibility(View.VISIBLE);
                    else
                        mTxtOriginalPrice.setVisibility(View.GONE);
                }
            } else {
                tempCurrentPrice = browseProgram.getCurrentPrice();
                mTxtPrice.setVisibility(View.VISIBLE);
                // In the paid branch mTxtPrice shows the original price struck through, and the
                // current price moves onto the purchase button.
                mTxtPrice.setText(browseProgram.getCurrency() + " " + original_price);
                mTxtPrice.setPaintFlags(mTxtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                mButtonQuasarioIt.setVisibility(View.GONE);
                mButtonPurchase.setVisibility(View.VISIBLE);
                // Example: currency "USD", original "20", current "15" gives a struck "USD 20"
                // above a "USD 15" purchase button; an original of "15" or "0" hides the struck
                // label.
                mButtonPurchase.setText(browseProgram.getCurrency() + " " + browseProgram.getCurrentPrice());

                //original price is 0, dont display the original price
                if (original_price.equalsIgnoreCase("0")) {
                    mTxtPrice.setVisibility(View.GONE);
                } else {
                    mTxtPrice.setVisibility(View.VISIBLE);

                    if (browseProgram.getOriginalPrice().equals(tempCurrentPrice))  //hide when original price equals current price
                        mTxtPrice.setVisibility(View.GONE);
                    else
                        mTxtPrice.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * These functions set the state of the Quasario It/Poketed button depending
     * on whether the user has already added the program or not.
     *
     */
    public void showPoketed(ViewHolder browseHolder) {

        // Changes only this holder's views, not merchantList or the database, so the next bind
        // recomputes the state from the Program table for type 1 and resets it for other types.
        browseHolder.mLayoutQuasarioItActive.setVisibility(View.GONE);
        browseHolder.mButtonPoketed.setVisibility(View.VISIBLE);
    }

    public void showPoketit(ViewHolder browseHolder) {

        browseHolder.mLayoutQuasarioItActive.setVisibility(View.VISIBLE);
        browseHolder.mButtonPoketed.setVisibility(View.GONE);
    }

    /**
     * Click callbacks for list items and their buttons.
     */

    public interface ClickListener {
        /**
         * Row clicks pass getAdapterPosition at tap time; the button callbacks pass the position
         * captured at bind.
         */
        void onItemClick(int position, BrowseProgram browseProgram);
        /**
         * The holder lets the implementation call showPoketed or showPoketit on the tapped row
         * once the join finishes.
         */
        void onQuasarioButtonClick(int position, BrowseProgram browseProgram, ViewHolder browseHolder);
        void onPurchaseButtonClick(int position, BrowseProgram browseProgram);
    }
}
