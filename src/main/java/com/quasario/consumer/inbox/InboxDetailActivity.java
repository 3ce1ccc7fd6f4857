/*
 * Shows one inbox message in detail. onCreate inflates the layout, sets up the toolbar and binds
 * the views, hiding the optional sections. It then reads the intent extras and runs
 * InboxDetailsAsyncTask against the inbox details URL. On success, applyContentData fills the
 * views from the returned Inbox. galleryUrls, currentGalleryImage and canClickArrow are shared by
 * loadGalleyUrls, applyGallery and the two arrow listeners. If the intent or its extras are
 * missing, the activity finishes without any request.
 */
package com.quasario.consumer.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.object.Inbox;
import com.quasario.consumer.utilities.task.InboxDetailsAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class InboxDetailActivity extends AppCompatActivity {
	private TextView mTxtActivityTitle;
	private WebView mWebcontent;

	private TextView mTxtDate;
	private TextView mTxtMessageContent;
	private TextView mTxtVoucherStatus;
	private TextView mTxtParticipantDesc;
	private TextView mLabelParticipate;
	private LinearLayout mLayoutParticipation;
	private LinearLayout mLayoutParticipationButton;
	private Button mButtonNo, mButtonYes;
	private ImageView mLayoutGallery;
	private ImageButton mButtonLeftArrow;
	private ImageButton mButtonRightArrow;
	private LinearLayout llVoucherContainer;
	private TextView tvVoucherName;
	private RoundedImageView ivVoucher;
	/**
	 * Index into galleryUrls of the image on screen; only applyGallery sets it, and the arrow
	 * listeners read it to wrap around.
	 */
	private int currentGalleryImage;
	/**
	 * Set to true once at least one non-empty gallery URL is loaded; until then the arrow
	 * listeners do nothing.
	 */
	private boolean canClickArrow = false;
	/**
	 * Holds only the gallery URLs that passed the empty check in loadGalleyUrls, so indexes here
	 * can differ from the server list.
	 */
	private List<String> galleryUrls = new ArrayList<>();

	private String merchantname;
	private String merchantid;
	private String messageid;
	private String messageDate;
	/**
	 * Taken from the intent, not the response; the value 2 makes applyContentData show the
	 * participation section.
	 */
	private int messageType;
	private int messageSubType;

	private int countryindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_inbox_detail);

		setupToolbar();

		// This also starts the request, so it must come after setupToolbar: applyContentData
		// writes to mTxtActivityTitle, which setupToolbar binds.
		initializeLayout();
	}

	private void setupToolbar() {
		// should not null
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		mTxtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
		mTxtActivityTitle.setText("");

		setSupportActionBar(toolbar);
		// should not null
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The toolbar's up arrow acts like the system back button.
		toolbar.setNavigationOnClickListener(view -> onBackPressed());
	}

	private void initializeLayout(){
		mTxtDate = (TextView) findViewById(R.id.txtDate);

		mWebcontent = findViewById(R.id.webcontent);
		mWebcontent.getSettings().setJavaScriptEnabled(true);
		mWebcontent.getSettings().setBuiltInZoomControls(true);
		mWebcontent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Links tapped in the page load in this same WebView; returning true tells the WebView the
		// URL is handled here.
		mWebcontent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		mTxtMessageContent = (TextView) findViewById(R.id.txtMessageContent);
		// The message text, participation, gallery and arrows stay hidden until applyContentData
		// decides what the response supports.
		mTxtMessageContent.setVisibility(View.GONE);

		mTxtVoucherStatus = (TextView) findViewById(R.id.txtVoucherStatus);

		mLayoutParticipation = (LinearLayout) findViewById(R.id.layoutParticipation);

		mTxtParticipantDesc = (TextView) findViewById(R.id.txtParticipantDesc);

		mLabelParticipate = (TextView) findViewById(R.id.labelParticipate);

		mLayoutParticipationButton = (LinearLayout) findViewById(R.id.layoutParticipationButton);
		mButtonNo = (Button) findViewById(R.id.buttonNo);
		mButtonYes = (Button) findViewById(R.id.buttonYes);
		mLayoutParticipationButton.setVisibility(View.GONE);
		mLayoutParticipation.setVisibility(View.GONE);

		mLayoutGallery = (ImageView) findViewById(R.id.layoutGallery);
		mLayoutGallery.setVisibility(View.GONE);
		mButtonLeftArrow = (ImageButton) findViewById(R.id.buttonLeftArrow);
		mButtonRightArrow = (ImageButton) findViewById(R.id.buttonRightArrow);
		mButtonLeftArrow.setVisibility(View.GONE);
		mButtonRightArrow.setVisibility(View.GONE);

		llVoucherContainer = findViewById(R.id.ll_voucher_container);
		tvVoucherName = findViewById(R.id.tv_voucher_name);
		ivVoucher = findViewById(R.id.iv_voucher);


		prepareAsyncTask();

	}

	private void prepareAsyncTask() {
		// should not null
		Intent intent = getIntent();

		// Without an intent or extras there is nothing to request, so finish() closes the screen.
		if(intent != null){
			if(getIntent().getExtras() != null){
				merchantname = intent.getStringExtra("merchantname");
				// If no country index is passed, CommonUtil.COUNTRY_INDEX is used.
				countryindex = intent.getIntExtra("countryindex", CommonUtil.COUNTRY_INDEX);
				merchantid = intent.getStringExtra("merchantid");
				messageid = intent.getStringExtra("messageid");
				// Missing extras fall back to messageType 1 and subtype 1.
				messageType = intent.getIntExtra("messageType", 1);
				messageSubType = intent.getIntExtra("messageSubType", 1);
                messageDate = intent.getStringExtra("messageDate");

                // onError only logs, so on failure the screen keeps its empty title and hidden
                // sections.
                InboxDetailsAsyncTask taskDetails = new InboxDetailsAsyncTask(countryindex, merchantid, messageid, messageType,
                    messageSubType, messageDate, new InboxDetailsAsyncTask.Callback() {
					@Override
					public void onSuccess(Inbox inboxDetails) {
						applyContentData(inboxDetails);
					}

					@Override
					public void onError(String message) {
						Timber.e(message);
					}
				});
				String urlDetails = ConsumerUrl.INBOXLISTDETAILS_URL;
				// The details URL goes to the task as its execute parameter.
				taskDetails.execute(urlDetails);
			}
			else{
				finish();
			}
		}
		else{
			finish();
		}
	}

	private void applyContentData(Inbox inboxDetails) {
		// The title comes from the merchantname extra, not from the response.
		mTxtActivityTitle.setText(merchantname);
		mTxtDate.setText(inboxDetails.getMessageSendDate());

		// A usable HTML URL wins: the page loads in the WebView and the plain description is
		// hidden; otherwise the description text is shown instead.
		if (!StringUtil.checkEmptyNullNone(inboxDetails.getHtmlURL())) {
			mWebcontent.setVisibility(View.VISIBLE);
			mWebcontent.loadUrl(inboxDetails.getHtmlURL());
			mTxtMessageContent.setVisibility(View.GONE);
		} else {
			mWebcontent.setVisibility(View.GONE);
			mTxtMessageContent.setVisibility(View.VISIBLE);
			mTxtMessageContent.setText(inboxDetails.getMessageDescription());
		}

		if (!StringUtil.checkEmptyNullNone(inboxDetails.getVoucherStatusMessage())) {
			mTxtVoucherStatus.setText(inboxDetails.getVoucherStatusMessage());
			mTxtVoucherStatus.setVisibility(View.VISIBLE);
		} else {
			mTxtVoucherStatus.setVisibility(View.GONE);
		}

		// Only message type 2 shows the participation text and the Yes/No buttons; every other
		// type hides both.
		if (messageType == 2) {
			mLayoutParticipation.setVisibility(View.VISIBLE);
			mLayoutParticipationButton.setVisibility(View.VISIBLE);
		} else {
			mLayoutParticipation.setVisibility(View.GONE);
			mLayoutParticipationButton.setVisibility(View.GONE);

		}

		loadGalleyUrls(inboxDetails.getMessageImages());

		// Moves back with wrap-around, e.g. with 3 images, index 0 goes to index 2.
		mButtonLeftArrow.setOnClickListener(v -> {
            if (canClickArrow) {
                if (currentGalleryImage == 0) {
                    applyGallery(galleryUrls.size() - 1);
                } else {
                    applyGallery(currentGalleryImage - 1);
                }
            }
        });

		// Moves forward with wrap-around, e.g. with 3 images, index 2 goes back to 0.
		mButtonRightArrow.setOnClickListener(v -> {
            if (canClickArrow) {
                if (currentGalleryImage == galleryUrls.size() - 1) {
                    applyGallery(0);
                } else {
                    applyGallery(currentGalleryImage + 1);
                }
            }
        });

		// The voucher card shows only when both the title and the image URL are present; fit()
		// scales the image to the size of ivVoucher.
		if (StringUtil.checkEmptyNullNone(inboxDetails.getVoucherTitle()) ||
				StringUtil.checkEmptyNullNone(inboxDetails.getVoucherUrl())) {
			llVoucherContainer.setVisibility(View.GONE);
		} else {
			llVoucherContainer.setVisibility(View.VISIBLE);
			tvVoucherName.setText(inboxDetails.getVoucherTitle());
			Picasso.with(this).load(inboxDetails.getVoucherUrl()).fit().into(ivVoucher);
		}
	}

	/**
	 * The parameter has the same name as the field, so this.galleryUrls is the filtered copy. For
	 * example, [a, "", b] keeps a and b, so there are two URLs and both arrows show.
	 */
	private void loadGalleyUrls(List<String> galleryUrls) {
		this.galleryUrls.clear();
		for (String galleryUrl : galleryUrls) {
			if (!StringUtil.checkEmptyNullNone(galleryUrl)) this.galleryUrls.add(galleryUrl);
		}
		if (this.galleryUrls.size() > 1) {
			mButtonLeftArrow.setVisibility(View.VISIBLE);
			mButtonRightArrow.setVisibility(View.VISIBLE);
		} else {
			mButtonLeftArrow.setVisibility(View.GONE);
			mButtonRightArrow.setVisibility(View.GONE);
		}
		if (!this.galleryUrls.isEmpty()) {
			canClickArrow = true;
			mLayoutGallery.setVisibility(View.VISIBLE);
		}
		// Called even when the list is empty, so that case falls through to the placeholder image
		// in applyGallery.
		applyGallery(0);
	}

	/**
	 * Records the position before loading, so the arrow listeners work from the new index. Callers
	 * pass positions inside 0..size-1.
	 */
	private void applyGallery(int position) {
		currentGalleryImage = position;
		if (!galleryUrls.isEmpty()) {
			String programUrl = galleryUrls.get(position);
			Picasso.with(this).load(programUrl).into(mLayoutGallery);
		} else {
			// With no URLs the placeholder drawable is set, though mLayoutGallery stays hidden
			// unless an earlier load made it visible.
			mLayoutGallery.setImageResource(R.drawable.img_placeholder_programimg);
		}
	}

}
