/*
 * Adapts a list of Review objects to list rows built from the listrow_reviews layout. Each call to
 * getView reuses the recycled view when one is given. Otherwise it inflates a new row, looks up
 * the row's text views, rating bar and layouts once, and caches them in a ViewHolder stored as the
 * view's tag. The row view is then returned.
 */
package com.quasario.consumer.utilities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasario.consumer.R;
import com.quasario.consumer.utilities.object.Review;

import java.util.List;

public class ReviewArrayAdapter extends ArrayAdapter<Review>{

/**
 * Used only to get the LayoutInflater system service in getView.
 */
Context context;

public ReviewArrayAdapter(Context context, int resourceId, List<Review> items) {
	super(context, resourceId, items);
	this.context = context;
}
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched by position from the list given to the superclass constructor.
        Review item = getItem(position);
    		
    			ViewHolder viewHolder;
    			LayoutInflater mInflater = (LayoutInflater)
    	                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			
    			// The findViewById lookups run only for a newly inflated row; reused rows take
    			// their child views from the tag, which saves repeated searches while scrolling.
    			if (convertView == null) {
    				convertView = mInflater.inflate(R.layout.listrow_reviews, null);

    				viewHolder = new ViewHolder();

                viewHolder.mTxtCustomerName = (TextView) convertView.findViewById(R.id.txtCustomerName);
                viewHolder.mRatingBarMerchantInfo = (RatingBar) convertView.findViewById(R.id.ratingBarMerchantInfo);
                viewHolder.mLayoutConsumerReview = (RelativeLayout) convertView.findViewById(R.id.layoutConsumerReview);
                viewHolder.mTxtReviews = (TextView) convertView.findViewById(R.id.txtReviews);
                viewHolder.mLayoutMerchantReplyMain = (RelativeLayout) convertView.findViewById(R.id.layoutMerchantReplyMain);
                viewHolder.mLabelMerchantReply = (TextView) convertView.findViewById(R.id.labelMerchantReply);
                viewHolder.mLayoutMerchantReply = (RelativeLayout) convertView.findViewById(R.id.layoutMerchantReply);
                viewHolder.mTxtMerchantReply = (TextView) convertView.findViewById(R.id.txtMerchantReply);

                    // The tag links this row to its holder, so a later getView with this view as
                    // convertView finds the same children.
                    convertView.setTag(viewHolder);
    			} else {
    				viewHolder = (ViewHolder) convertView.getTag();
    			}

    			return convertView;
    	
    }

    /**
     * Holds one row's child views so that they are looked up once for each inflated row.
     */
    private class ViewHolder {
        TextView mTxtCustomerName;
        RatingBar mRatingBarMerchantInfo;
        RelativeLayout mLayoutConsumerReview;
        TextView mTxtReviews;
        RelativeLayout mLayoutMerchantReplyMain;
        TextView mLabelMerchantReply;
        RelativeLayout mLayoutMerchantReply;
        TextView mTxtMerchantReply;
    }
    
}
