/*
 * Shows inbox messages in a RecyclerView and reports taps to a listener that the caller registers.
 * onBindViewHolder hands each non-null Inbox to ViewHolder.bind. bind sets the merchant name,
 * title, date, unread badge, optional valid-until text, logo and subtype icons. A tap on a row
 * marks an unread message as read and redraws that row before the listener's onClick runs. New
 * messages are appended through addAll, which refreshes the whole list.
 */
package com.quasario.consumer.utilities.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasario.consumer.R;
import com.quasario.consumer.utilities.object.Inbox;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    /**
     * Held by reference, so addAll grows the same list object the caller passed in.
     */
    private List<Inbox> inboxList;
    /**
     * Stays null until setItemClickListener is called, and taps are ignored while it is null.
     */
    private ItemClickListener itemClickListener;

    public InboxAdapter(List<Inbox> inboxList) {
        this.inboxList = inboxList;
    }

    @Override
    public int getItemCount() {
        return this.inboxList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_inbox, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Appends rather than replaces; to show a fresh set, the caller must supply the list without
     * the old entries.
     */
    public void addAll(List<Inbox> inbox) {

        inboxList.addAll(inbox);
        Timber.d("inbox list size: %d", inboxList.size());

        notifyDataSetChanged();

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final Inbox inbox = this.inboxList.get(position);

        // A null entry is not bound, and its click handler below does nothing.
        if (inbox != null) {
            viewHolder.bind(inbox);
        }

        // The listener captures this row's Inbox and position at bind time, and each new bind
        // replaces it.
        viewHolder.itemView.setOnClickListener(view -> {
            if (itemClickListener!=null && inbox!=null) {

                //mark as read if not
                if (!inbox.getReadStatus()) {
                    inbox.setReadStatus(true);
                    notifyItemChanged(position);
                }

                itemClickListener.onClick(inbox);
            }
        });
    }

    public interface ItemClickListener {

        void onClick(Inbox inbox);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImgMerchantLogo;
        private LinearLayout mLayoutUnread;
        private TextView mLabelUnread;
        private TextView mTxtMerchantName;
        private TextView mTxtMessageContent;
        private TextView mTxtValidtill;

        private ImageView mImgIconNewsVoucher;
        private ImageView mImgIconEvent;
        private TextView mTxtDate;

        private TextView mTxtMessageCount;

        public ViewHolder(View itemView) {
            super(itemView);

            mImgMerchantLogo = itemView.findViewById(R.id.imgMerchantLogo);
            mLayoutUnread = itemView.findViewById(R.id.layoutUnread);
            mLabelUnread = itemView.findViewById(R.id.labelUnread);
            // Hidden until bind decides from the message's read status.
            mLayoutUnread.setVisibility(View.GONE);
            mTxtMerchantName = itemView.findViewById(R.id.txtMerchantName);
            mTxtMessageContent = itemView.findViewById(R.id.txtMessageContent);
            mTxtValidtill = itemView.findViewById(R.id.txtValidtill);
            mImgIconNewsVoucher = itemView.findViewById(R.id.imgIconNewsVoucher);
            mImgIconEvent = itemView.findViewById(R.id.imgIconEvent);
            mTxtDate = itemView.findViewById(R.id.txtDate);

        }

        void bind(Inbox inbox) {

            mTxtMerchantName.setText(inbox.getMerchantName());
            mTxtMessageContent.setText(inbox.getMessageTitle());
            mTxtDate.setText(inbox.getMessageSendDate());

            if (!inbox.getReadStatus()) {
                mLayoutUnread.setVisibility(View.VISIBLE);
            } else {
                mLayoutUnread.setVisibility(View.GONE);
            }

            // The string "none" marks a missing expiry date; trim() lets it match even when padded
            // with spaces. Any other value is formatted into the valid_until string resource.
            if (!inbox.getValidUntil().trim().equals("none")) {
                mTxtValidtill.setVisibility(View.VISIBLE);
                mTxtValidtill.setText(itemView.getContext().getString(R.string.valid_until, inbox.getValidUntil()));
            } else {
                mTxtValidtill.setVisibility(View.GONE);
            }

            //IMAGE
            if (!inbox.getMerchantLogoURL().trim().equals("none")) {
                Picasso.with(itemView.getContext()).load(inbox.getMerchantLogoURL())
                        .into(mImgMerchantLogo);
            } else {
                mImgMerchantLogo.setImageDrawable(itemView.getContext().getResources()
                        .getDrawable(R.drawable.img_placeholder_merchantlogo));
            }

            // Subtypes 2 and 4 show the event icon and 3 shows the news/voucher icon. Any other
            // subtype hides both, so a recycled row never keeps a stale icon.
            if (inbox.getMessageSubType() == 2) {
                mImgIconNewsVoucher.setVisibility(View.GONE);
                mImgIconEvent.setVisibility(View.VISIBLE);
            } else if (inbox.getMessageSubType() == 3) {
                mImgIconNewsVoucher.setVisibility(View.VISIBLE);
                mImgIconEvent.setVisibility(View.GONE);
            } else if (inbox.getMessageSubType() == 4) {
                mImgIconNewsVoucher.setVisibility(View.GONE);
                mImgIconEvent.setVisibility(View.VISIBLE);
            } else {
                mImgIconNewsVoucher.setVisibility(View.GONE);
                mImgIconEvent.setVisibility(View.GONE);
            }
        }
    }
}
