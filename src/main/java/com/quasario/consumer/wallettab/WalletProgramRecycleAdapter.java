/*
 * Binds a list of Program records to wallet rows in a RecyclerView. onCreateViewHolder inflates
 * row_wallet and the ViewHolder caches its child views, then onBindViewHolder fills each row from
 * the Program at that position: title and its colour, expiry text, badges, a days-left warning and
 * two Picasso images. Tapping a row that has no voucher stripe stores the program and its position
 * in CommonUtil static fields, clears its new flag in the database and in the matching global
 * wallet list, then opens WalletContentDetailsActivity. addData replaces the list contents in
 * place and forces a full rebind.
 */
package com.quasario.consumer.wallettab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.object.Program;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import timber.log.Timber;

public class WalletProgramRecycleAdapter extends RecyclerView.Adapter<WalletProgramRecycleAdapter.ViewHolder> {

    /**
     * The list reference passed in is kept rather than copied, so addData's clear and addAll also
     * change the caller's list.
     */
    private List<Program> programList;
    private Context context;
    /**
     * Fixed when the adapter is built, so every row counts its days left from the same base date.
     */
    private Date todayDate;

    public WalletProgramRecycleAdapter(Context context, List<Program> programList,Date todayDate) {
        this.context = context;
        this.programList = programList;
        this.todayDate = todayDate;
    }

    @Override
    public int getItemCount() {
        return programList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Timber.d("called");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_wallet, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Views are recycled, so each branch below sets visibility both ways; otherwise a row
        // would keep state from the program it showed before.
        final Program program = programList.get(position);
        holder.mTxtProgramName.setText(program.getProgramTitle());
        holder.mTxtPoints.setText(program.getProgramPoints() + " points");
        holder.mTxtPoints.setVisibility(View.GONE);

        // Only a flag of exactly "1", after trimming and ignoring case, shows the coloured card
        // title; any other value hides it.
        if (program.getDisplayTitleFlag().trim().equalsIgnoreCase("1")) {
            // Text colour is stored as "...R:<r>G:<g>B:<b>"
            Integer reds = 0, greens = 0, blues = 0;
            String tempString1 = program.getProgramTextColor();
            // For "R:10G:20B:30", splitting on ":" gives ["R","10G","20B","30"], so index 3 is the
            // blue value 30; a non-numeric piece makes Integer.valueOf throw
            // NumberFormatException.
            String argb[] = tempString1.split(":");
            blues = Integer.valueOf(argb[3]);
            // Splitting on "R:" gives ["", "10G:20B:30"], and splitting that on "G:" leaves "10"
            // first, which becomes red.
            String tempRed[] = tempString1.split("R:");
            String tempRed1[] = tempRed[1].split("G:");
            reds = Integer.valueOf(tempRed1[0]);
            // Splitting on "G:" gives ["R:10","20B:30"], and splitting the second part on "B:"
            // leaves "20" as green.
            argb = tempString1.split("G:");
            String tempBlue1[] = argb[1].split("B:");
            greens = Integer.valueOf(tempBlue1[0]);

            holder.mTxtCardTitle.setVisibility(View.VISIBLE);
            holder.mTxtCardTitle.setTextColor(Color.rgb(reds, greens, blues));
            holder.mTxtCardTitle.setText(program.getProgramTitle());
        } else {
            holder.mTxtCardTitle.setVisibility(View.GONE);
        }



        Timber.d("program expiry date: %s",program.getProgramExpiryDate());
        if(!StringUtil.checkEmptyNullNone(program.getProgramExpiryDate()))
        {
            // An expiry year of 2099 marks a lifetime program
            String ExpiryPlaceholder = program.getProgramExpiryDate();
            // Only the last four characters are compared, so "31-12-2099" shows the lifetime text
            // while "31-12-2030" shows the date itself; a value shorter than four characters makes
            // substring throw.
            if (ExpiryPlaceholder.substring(ExpiryPlaceholder.length() - 4).equalsIgnoreCase("2099"))
            {
                holder.mTxtExpire.setText(context.getString(R.string.expiry_message, context.getString(R.string.lifetime)));

            }else {
                holder.mTxtExpire.setText(context.getString(R.string.expiry_message, program.getProgramExpiryDate()));
            }
        } else {
            holder.mTxtExpire.setText("");
        }


        // Type 3 is treated as a voucher here, for the corner radius and for the logo style
        // further down.
        int Voucher = program.getProgramType();
        if (Voucher == 3) {
            holder.mImgNewsVoucher.setVisibility(View.VISIBLE);
        } else {
            holder.mImgNewsVoucher.setVisibility(View.GONE);
        }

        boolean badgeFlag = program.getNewFlag();
        if (badgeFlag) {
            holder.mLayoutBadgeNew.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutBadgeNew.setVisibility(View.GONE);
        }

        boolean paidFlagCheck = program.getPaidFlag();
        if (paidFlagCheck) {
            holder.mLayoutBadgePaid.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutBadgePaid.setVisibility(View.GONE);
        }

        program.getNewsVoucherFlag();
        boolean vouchertest2=program.getVoucherStripe();

        if(vouchertest2)
            holder.mImgVoucherStripe.setVisibility(View.VISIBLE);
        else
            holder.mImgVoucherStripe.setVisibility(View.GONE);


        if(!StringUtil.checkEmptyNullNone(program.getProgramExpiryDate())){
            // The same dd-MM-yyyy pattern is expected for the date that is shown as text above.
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date expiryDate = null;
            try {
                expiryDate = dateFormat.parse(program.getProgramExpiryDate());
            } catch (ParseException e) {
                Timber.e(e.getMessage());
            }

            long difference = CommonUtil.getDateDifference(todayDate, expiryDate);
            // Any difference of 30 or less shows the warning, zero and negative values included;
            // for example 12 shows "12 days left".
            if(difference <= 30){
                holder.mLayoutExpire.setVisibility(View.VISIBLE);
                holder.mTxtDayLeft.setText(difference + " days left");
            }else{
                holder.mLayoutExpire.setVisibility(View.GONE);
            }
        } else {
            holder.mLayoutExpire.setVisibility(View.GONE);
        }


        boolean newsVoucherFlag = false;// false to turn the news voucher off entirely
        if (newsVoucherFlag) {
            holder.mImgNewsVoucher.setVisibility(View.VISIBLE);
        } else {
            holder.mImgNewsVoucher.setVisibility(View.GONE);
        }


        Timber.d("wallet banner url: %s",program.getProgramBackgroundImgURL());

        if(!StringUtil.checkEmptyNullNone(program.getProgramBackgroundImgURL()))
        {
            // Vouchers get their own banner corner radius, and it is set before the Picasso load
            // so the loaded image is drawn with it.
            if(Voucher != 3) {
                holder.mImgProgramPicture.setCornerRadiusDimen(R.dimen.thumb_nail_banner_corner_radius);
            }
            else {
                holder.mImgProgramPicture.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
            }


            // fit() scales the image to the view's measured size, so the view must have a size
            // from its layout.
            Picasso.with(context)
                    .load(program.getProgramBackgroundImgURL())
                    .fit()
                    .into(holder.mImgProgramPicture);


        } else {
            // Cancelling stops an earlier load for a recycled view from arriving later and showing
            // another program's banner.
            Picasso.with(context).cancelRequest(holder.mImgProgramPicture);
            holder.mImgProgramPicture.setImageDrawable(null);
        }

        if (!StringUtil.checkEmptyNullNone(program.getMerchantLogoURL())) {
            if(Voucher != 3) {
                // Non-voucher logos are rounded with radius 25 and no margin, while voucher logos
                // load unchanged.
                Picasso.with(context).load(program.getMerchantLogoURL()).transform(new RoundedCornersTransformation(25,0)).into(holder.mImgSmallLogo);
            } else {
                Picasso.with(context).load(program.getMerchantLogoURL()).into(holder.mImgSmallLogo);
            }
            // The logo still loads when the display flag is not "1"; the view is only hidden.
            if(program.getDisplayLogoFlag().trim().equalsIgnoreCase("1")) {
                holder.mImgSmallLogo.setVisibility(View.VISIBLE);
            } else{
                holder.mImgSmallLogo.setVisibility(View.GONE);
            }
        } else {
            // Same reason as for the banner: cancel any pending load, clear the old image and hide
            // the view.
            Picasso.with(context).cancelRequest(holder.mImgSmallLogo);
            holder.mImgSmallLogo.setImageDrawable(null);
            holder.mImgSmallLogo.setVisibility(View.GONE);
        }

        // Programs shown with a voucher stripe are not clickable
        holder.itemView.setOnClickListener(view -> {
            // The stripe is read when the row is tapped, not when it is bound, so a later change
            // on this same Program object is taken into account.
            boolean voucherCheck = program.getVoucherStripe();
            if(!voucherCheck)
                navigateToWalletDetails(program,position);
        });

    }

    /**
     * Replaces the contents in place and calls notifyDataSetChanged, which rebinds every visible
     * row.
     */
    public void addData(List<Program> programs){
        programList.clear();
        programList.addAll(programs);
        notifyDataSetChanged();
    }


    /**
     * The position is also used as an index into the global card or voucher list, so that list
     * must be in the same order as programList.
     */
    private void navigateToWalletDetails(Program program,int position) {
        //Save this program as currentProgram
        CommonUtil.SELECTEDPROGRAM = program;
        CommonUtil.SELECTEDPROGRAMINDEX = position;

        // Clear the new flag of the stored program
        if(program.getProgramType() != 1) {
            // Types other than 1 are matched by consumer, program ID and serial number; type 1 is
            // matched by consumer and program ID only, and only the first match is updated.
            List<Program> pgrams = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", "" + CommonUtil.CONSUMER_ID, program.getProgramID(), program.getSerialNumber());
            if (!pgrams.isEmpty()) {
                pgrams.get(0).setNewFlag(false);
                pgrams.get(0).save();
            }
        } else {
            List<Program> pgrams = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", "" + CommonUtil.CONSUMER_ID, program.getProgramID());
            if (!pgrams.isEmpty()) {
                pgrams.get(0).setNewFlag(false);
                pgrams.get(0).save();
            }
        }

        // Clear the new badge in the wallet list and flag it for refresh
        if(program.getProgramType()!=3)
        {
            // The in-memory copy is changed too, and the refresh flag is set so the wallet screen
            // can pick up the cleared badge; type 3 goes to the voucher list, every other type to
            // the card list.
            CommonUtil.WALLETCARDLIST.get(position).setNewFlag(false);
            CommonUtil.REFRESHWALLETCARD = true;
        } else {
            CommonUtil.WALLETVOUCHERLIST.get(position).setNewFlag(false);
            CommonUtil.REFRESHWALLETVOUCHER = true;
        }

        // The intent carries no extras, so the details screen gets the selection only from the
        // static fields set above.
        Intent intent = new Intent(context, WalletContentDetailsActivity.class);
        context.startActivity(intent);

    }


    /**
     * Looks up every child view once per inflated row, so binding does no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView mImgProgramPicture;
        private RelativeLayout mImgVoucherStripe;
        private TextView mTxtProgramName;
        private TextView mTxtPoints;
        private TextView mTxtExpire;
        private RelativeLayout mLayoutExpire;
        private TextView mTxtDayLeft;
        private RelativeLayout mLayoutWalletBadge;
        private RelativeLayout mLayoutBadgeNew;
        private TextView mTxtBadge;
        private RelativeLayout mLayoutBadgePaid;
        private TextView mTxtBadgePaid;
        private ImageView mImgNewsVoucher;
        private TextView mTxtCardTitle;
        private ImageView mImgSmallLogo;

        /**
         * Expiry layout, badges and news-voucher image start hidden, and the badge container
         * starts visible; onBindViewHolder then sets each of these per row.
         */
        ViewHolder(View itemView) {
            super(itemView);

            mImgProgramPicture = (RoundedImageView) itemView.findViewById(R.id.imgProgramPicture);
            mImgVoucherStripe = (RelativeLayout) itemView.findViewById(R.id.imgVoucherStripes);
            mTxtProgramName = (TextView) itemView.findViewById(R.id.txtProgramName);
            mTxtPoints = (TextView) itemView.findViewById(R.id.txtPoints);

            mTxtExpire = (TextView) itemView.findViewById(R.id.txtExpire);
            mLayoutExpire = (RelativeLayout) itemView.findViewById(R.id.layoutExpire);
            mTxtDayLeft = (TextView) itemView.findViewById(R.id.txtDayLeft);
            mLayoutExpire.setVisibility(View.GONE);

            mLayoutWalletBadge = (RelativeLayout) itemView.findViewById(R.id.layoutWalletBadge);
            mLayoutBadgeNew = (RelativeLayout) itemView.findViewById(R.id.layoutBadgeNew);
            mTxtBadge = (TextView) itemView.findViewById(R.id.txtBadge);
            mLayoutBadgePaid = (RelativeLayout) itemView.findViewById(R.id.layoutBadgePaid);
            mTxtBadgePaid = (TextView) itemView.findViewById(R.id.txtBadgePaid);
            mLayoutBadgeNew.setVisibility(View.GONE);
            mLayoutBadgePaid.setVisibility(View.GONE);
            mLayoutWalletBadge.setVisibility(View.VISIBLE);

            mImgNewsVoucher = (ImageView) itemView.findViewById(R.id.imgNewsVoucher);
            mImgNewsVoucher.setVisibility(View.GONE);
            mTxtCardTitle = (TextView) itemView.findViewById(R.id.txtCardTitle);
            mImgSmallLogo = (ImageView) itemView.findViewById(R.id.imgSmallLogo);

        }
    }
}
