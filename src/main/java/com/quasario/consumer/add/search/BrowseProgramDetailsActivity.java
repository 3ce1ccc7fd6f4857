/*
 * Loads one program's details over the network and fills a screen of collapsible sections from
 * them. onCreate reads the intent extras, sets up the toolbar, binds the views and registers the
 * listeners, and starts the load only when a connection is available. On success the task callback
 * stores browseProgramDetails and applyContentData runs the section loaders, wires the arrow and
 * link listeners, applies the price rules, chooses between the Quasario It controls and the
 * Poketed button, and calls expandLayoutOption last to set each section's starting state. The
 * accept dialogs either send a QuasarioItAction or pass the intent values on to
 * BrowseCartActivity, and both paths finish this activity on success.
 */
package com.quasario.consumer.add.search;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.RateReviewActivity;
import com.quasario.consumer.browse.BrowseCartActivity;
import com.quasario.consumer.browse.QuasarioItAction;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.adapter.OutletAdapter;
import com.quasario.consumer.utilities.adapter.ReviewArrayAdapter;
import com.quasario.consumer.utilities.adapter.RewardsArrayAdapter;
import com.quasario.consumer.utilities.object.BrowseProgram;
import com.quasario.consumer.utilities.object.Merchant;
import com.quasario.consumer.utilities.object.ParticipatingOutlet;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.utilities.object.Review;
import com.quasario.consumer.utilities.object.Rewards;
import com.quasario.consumer.utilities.task.BrowseMerchantDetailsAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one program. It loads the program over the network, fills the collapsible
 * sections, and lets the user save it (Quasario It) or go on to purchase it. Every section is filled
 * from browseProgramDetails, which stays null until the load succeeds.
 */
public class BrowseProgramDetailsActivity extends AppCompatActivity {

    /**
     * Replaced by loadRewards with the loaded program's list and handed to a new
     * RewardsArrayAdapter; until then it is an empty list no adapter uses.
     */
    public ArrayList<Rewards> rewardsList = new ArrayList<>();
    /**
     * Replaced by loadOutlet with the loaded program's outlet list, which then backs
     * participatingOutletAdapter.
     */
    public ArrayList<ParticipatingOutlet> participatingOutletList = new ArrayList<>();
    /**
     * Backs reviewAdapter; applyContentData appends to this list rather than replacing it.
     */
    public ArrayList<Review> reviewList = new ArrayList<>();
    private RewardsArrayAdapter rewardsAdapter;
    private OutletAdapter participatingOutletAdapter;
    private ReviewArrayAdapter reviewAdapter;
    private RelativeLayout layoutContent;
    private ProgressBar progressBar;
    /**
     * A new dialog is created on each showProgressDialog call, and the field stays null until the
     * first Quasario It request, which is why cancelProgressDialog checks it.
     */
    private ProgressDialog progressDialog;

    private LinearLayout mLayoutProgramInfo;
    private LinearLayout mLayoutBenefits;
    private LinearLayout mLayoutRewards;
    private LinearLayout mLayoutTerms;
    private LinearLayout mLayoutMerchantInfo;
    private LinearLayout mLayoutParticipatingOutlet;
    private LinearLayout mLayoutReview;

    /**
     * Read from the intent, defaulting to 1; the accept dialog uses it to pick the wallet tab flag
     * and the Poketed swap, while the banner corner and the saved-program lookup use the loaded
     * program's type instead.
     */
    private int programType;
    /**
     * All filled from intent extras; countryIndex is parsed to an int only when
     * StringUtil.checkEmptyNullNone accepts it, and the prices are rewritten from "free" to "0" by
     * applyContentData before being forwarded to the cart.
     */
    private String programID,
            countryIndex,
            programRewardsID,
            programName,
            outletID,
            originalPrice,
            currentPrice,
            currency,
            merchantID,
            merchantName1,
            programImageURL1;

    /**
     * True means a section is open: content visible, label "less", icon ic_less. These starting
     * values are overwritten by expandLayoutOption once the load succeeds.
     */
    private boolean benefitsMoreStatus = true,
            rewardsMoreStatus = false,
            termsMoreStatus = false,
            merchantInfoMoreStatus = false,
            participatingOutletMoreStatus = false,
            reviewsMoreStatus = false;

    private RelativeLayout mLayoutQuasarioItActive;
    private Button mButtonQuasarioIt;
    private Button mButtonPoketed;
    private Button mButtonPurchase;
    private RoundedImageView mImgProgram;
    private ImageButton mButtonLeftArrow;
    private ImageButton mButtonRightArrow;
    private TextView mTxtProgramName;
    private LinearLayout mLayoutProgramInfoContent;
    private TextView mLabelExpiry;
    private TextView mTxtExpiry;
    private RelativeLayout mButtonBenefitsMore;
    private TextView mLabelBenefitsMore;
    private ImageView mImgBenefitsMore;
    private LinearLayout mLayoutBenefitsContent;
    private TextView mTxtBenefits;
    private RelativeLayout mButtonRewardsMore;
    private TextView mLabelRewardsMore;
    private ImageView mImgRewardsMore;
    private RecyclerView mLayoutRewardsContent;
    private RelativeLayout mButtonTermsMore;
    private TextView mLabelTermsMore;
    private ImageView mImgTermsMore;
    private LinearLayout mLayoutTermsContent;
    private TextView mTxtTerms;
    private RelativeLayout mButtonMerchantInfoMore;
    private TextView mLabelMerchantInfoMore;
    private ImageView mImgMerchantInfoMore;
    private LinearLayout mLayoutMerchantInfoContent;
    private ImageView mImgMerchantLogo;
    private TextView mTxtMerchantName;
    private TextView mTxtMerchantCategory;
    private RatingBar mRatingBarMerchantInfo;
    private ImageView mImgMerchantGallery;
    private ImageButton mButtonGalleryLeftArrow;
    private ImageButton mButtonGalleryRightArrow;
    private TextView mTxtMerchantInfo;
    private TextView mLabelCustomerService;
    private TextView mTxtCustomerService;
    private TextView mLabelWebsite;
    private TextView mTxtWebsite;
    private RelativeLayout mButtonParticipatingOutletMore;
    private TextView mLabelParticipatingOutletMore;
    private ImageView mImgParticipatingOutletMore;
    private RecyclerView mLayoutParticipatingOutletContent;
    private RelativeLayout mButtonReviewsMore;
    private TextView mLabelReviewsMore;
    private ImageView mImgReviewsMore;
    private LinearLayout mLayoutReviewsContent;
    private Button mButtonRateReview;
    private ListView mListViewReviews;
    private TextView mTxtActivityTitle;

    /**
     * Assigned only in the success callback; every loader, applyBanner, expandLayoutOption and
     * both accept dialogs read from it.
     */
    private BrowseProgram browseProgramDetails = null;
    private TextView mTxtOriginalPrice;
    private TextView mTxtPrice;
    /**
     * Index into bannerUrls of the banner on screen, set only through applyBanner so the arrow
     * handlers can step from it.
     */
    private int currentProgramImagePosition = 0;
    /**
     * Index into galleryUrls of the gallery image on screen, set only through applyGallery.
     */
    private int currentGalleryImagePosition = 0;
    private Context context;
    /**
     * One flag gates all four arrow buttons; it becomes true when either the banner list or the
     * gallery list gets an entry and is never set back to false.
     */
    private boolean canClickArrow = false;
    /**
     * Holds only the banner URLs that passed the empty check, so arrow positions index this
     * filtered list and not the program's raw list.
     */
    private List<String> bannerUrls = new ArrayList<>();
    /**
     * Same role as bannerUrls for the merchant gallery; loadGalleyUrls refills it in place.
     */
    private List<String> galleryUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the intent extras must be read before initializeLayout, because
        // initializeLayout may start getProgram, which sends those fields, and the toolbar step
        // binds mTxtActivityTitle, which loadTitle writes later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_program_detail);
        context = getApplicationContext();
        getIncomingIntent();
        generateActionToolbar();
        initializeLayout();
    }

    /**
     * Uses the layout's toolbar as the action bar with an up arrow, and routes the navigation
     * click to onBackPressed so it behaves like the back key.
     */
    private void generateActionToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked because the screen title is shown in
        // mTxtActivityTitle, which loadTitle fills with the merchant name.
        toolbar.setTitle("");
        mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Binds every view, starts the network load when online, and registers the accept dialogs and
     * the six section toggles. It has to run after setContentView, because findViewById searches
     * that layout, and after getIncomingIntent.
     */
    private void initializeLayout() {
        layoutContent = findViewById(R.id.layoutContent);
        progressBar = findViewById(R.id.progress_bar);
        mLayoutProgramInfo = findViewById(R.id.layoutProgramInfo);
        mLayoutBenefits = findViewById(R.id.layoutBenefits);
        mLayoutRewards = findViewById(R.id.layoutRewards);
        mLayoutTerms = findViewById(R.id.layoutTerms);
        mLayoutMerchantInfo = findViewById(R.id.layoutMerchantInfo);
        mLayoutParticipatingOutlet = findViewById(R.id.layoutParticipatingOutlet);
        mLayoutReview = findViewById(R.id.layoutReviews);

        mLayoutQuasarioItActive = findViewById(R.id.layoutQuasarioItActive);
        mButtonQuasarioIt = findViewById(R.id.buttonQuasarioIt);
        mButtonPoketed = findViewById(R.id.buttonPoketed);
        mButtonPurchase = findViewById(R.id.buttonPurchase);
        mTxtPrice = findViewById(R.id.txtPrice);
        mTxtOriginalPrice = findViewById(R.id.txtOriginalPrice);
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the view's existing paint flags and only adds the
        // strike-through.
        mTxtOriginalPrice.setPaintFlags(mTxtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        mImgProgram = findViewById(R.id.imgProgram);
        mButtonLeftArrow = findViewById(R.id.buttonLeftArrow);
        mButtonRightArrow = findViewById(R.id.buttonRightArrow);
        mTxtProgramName = findViewById(R.id.txtProgramName);

        mLayoutProgramInfoContent = findViewById(R.id.layoutProgramInfoContent);
        mLabelExpiry = findViewById(R.id.labelExpiry);
        mTxtExpiry = findViewById(R.id.txtExpiry);

        mButtonBenefitsMore = findViewById(R.id.buttonBenefitsMore);
        mLabelBenefitsMore = findViewById(R.id.labelBenefitsMore);
        mImgBenefitsMore = findViewById(R.id.imgBenefitsMore);
        mLayoutBenefitsContent = findViewById(R.id.layoutBenefitsContent);
        mTxtBenefits = findViewById(R.id.txtBenefits);

        mButtonRewardsMore = findViewById(R.id.buttonRewardsMore);
        mLabelRewardsMore = findViewById(R.id.labelRewardsMore);
        mImgRewardsMore = findViewById(R.id.imgRewardsMore);
        mLayoutRewardsContent = findViewById(R.id.layoutRewardsContent);
        // A RecyclerView shows no items without a layout manager; LinearLayoutManager lays the
        // rewards out in a vertical list.
        mLayoutRewardsContent.setLayoutManager(new LinearLayoutManager(this));

        mButtonTermsMore = findViewById(R.id.buttonTermsMore);
        mLabelTermsMore = findViewById(R.id.labelTermsMore);
        mImgTermsMore = findViewById(R.id.imgTermsMore);
        mLayoutTermsContent = findViewById(R.id.layoutTermsContent);
        mTxtTerms = findViewById(R.id.txtTerms);

        mButtonMerchantInfoMore = findViewById(R.id.buttonMerchantInfoMore);
        mLabelMerchantInfoMore = findViewById(R.id.labelMerchantInfoMore);
        mImgMerchantInfoMore = findViewById(R.id.imgMerchantInfoMore);
        mLayoutMerchantInfoContent = findViewById(R.id.layoutMerchantInfoContent);
        mImgMerchantLogo = findViewById(R.id.imgMerchantLogo);
        mTxtMerchantName = findViewById(R.id.txtMerchantName);
        mTxtMerchantCategory = findViewById(R.id.txtMerchantCategory);
        mRatingBarMerchantInfo = findViewById(R.id.ratingBarMerchantInfo);
        // Hidden from the start, and nothing else in this class makes it visible again.
        mRatingBarMerchantInfo.setVisibility(View.GONE);
        mImgMerchantGallery = findViewById(R.id.imgMerchantGallery);
        mButtonGalleryLeftArrow = findViewById(R.id.buttonGalleryLeftArrow);
        mButtonGalleryRightArrow = findViewById(R.id.buttonGalleryRightArrow);
        mTxtMerchantInfo = findViewById(R.id.txtMerchantInfo);
        mLabelCustomerService = findViewById(R.id.labelCustomerService);
        mTxtCustomerService = findViewById(R.id.txtCustomerService);
        mLabelWebsite = findViewById(R.id.labelWebsite);
        mTxtWebsite = findViewById(R.id.txtWebsite);

        mButtonParticipatingOutletMore = findViewById(R.id.buttonParticipatingOutletMore);
        mLabelParticipatingOutletMore = findViewById(R.id.labelParticipatingOutletMore);
        mImgParticipatingOutletMore = findViewById(R.id.imgParticipatingOutletMore);
        mLayoutParticipatingOutletContent = findViewById(R.id.layoutParticipatingOutletContent);
        // Outlets get the same vertical LinearLayoutManager as the rewards list.
        mLayoutParticipatingOutletContent.setLayoutManager(new LinearLayoutManager(this));

        mButtonReviewsMore = findViewById(R.id.buttonReviewsMore);
        mLabelReviewsMore = findViewById(R.id.labelReviewsMore);
        mImgReviewsMore = findViewById(R.id.imgReviewsMore);
        mLayoutReviewsContent = findViewById(R.id.layoutReviewsContent);
        mButtonRateReview = findViewById(R.id.buttonRateReview);
        mButtonRateReview.setOnClickListener(v -> navigateToRateReview());

        mListViewReviews = findViewById(R.id.listViewReviews);

        // Offline, no request is made: the spinner stops, layoutContent is not made visible here,
        // and an indefinite snackbar stays on screen until dismissed.
        if (ConnectionUtil.isInternetConnected(BrowseProgramDetailsActivity.this)) {
            getProgram();
        } else {
            progressBar.setVisibility(View.GONE);
            Snackbar.make(layoutContent, R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE).show();
        }

        // The dialog names the loaded merchant. On accept, type 3 sets SHOWWALLETTABMAIN to 2 and
        // every other type sets it to 1; type 1 also shows Poketed at once, and
        // showQuasarioItActive restores the controls if the request fails or is never sent.
        mButtonQuasarioIt.setOnClickListener(v -> {
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(BrowseProgramDetailsActivity.this);
            alertbuilder.setMessage(getString(R.string.accept_message,
                            browseProgramDetails.getMerchantDetails().getMerchantName()))
                    .setPositiveButton(R.string.accept, (dialog, which) -> {
                        dialog.dismiss();
                        if (programType == 3) {
                            CommonUtil.SHOWWALLETTABMAIN = 2;
                        } else {
                            if (programType == 1) {
                                mLayoutQuasarioItActive.setVisibility(View.GONE);
                                mButtonPoketed.setVisibility(View.VISIBLE);
                            }
                            CommonUtil.SHOWWALLETTABMAIN = 1;
                        }
                        // The request is only sent when countryIndex holds a value. Otherwise the
                        // dialog closes with the tab flag already changed and the Quasario It
                        // controls shown again.
                        if (!StringUtil.checkEmptyNullNone(countryIndex)) {
                            // Integer.parseInt throws NumberFormatException here when countryIndex
                            // holds non-numeric text.
                            clickQuasarioIt(Integer.parseInt(countryIndex), programID, programType, outletID);
                        } else {
                            showQuasarioItActive();
                        }
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            AlertDialog alert = alertbuilder.create();
            alert.show();
        });

        // Forwards the values that came in with the intent, not the loaded program's, except that
        // a "free" price has already been rewritten to "0" once applyContentData has run.
        mButtonPurchase.setOnClickListener(v -> {
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(BrowseProgramDetailsActivity.this);
            alertbuilder.setMessage(getString(R.string.accept_message,
                            browseProgramDetails.getMerchantDetails().getMerchantName()))
                    .setPositiveButton(R.string.accept, (dialog, which) -> {
                        dialog.dismiss();
                        navigateToPurchasePage(programID, merchantID, programRewardsID,
                                programType, programName, originalPrice, currentPrice, outletID, merchantName1,
                                currency, programImageURL1);
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            AlertDialog alert = alertbuilder.create();
            alert.show();
        });

        // Each of the six toggles follows one pattern: flip the section's flag, then set its
        // label, its icon and its content visibility to match. expandLayoutOption applies the same
        // mapping once the data has loaded.
        mButtonBenefitsMore.setOnClickListener(v -> {
            if (benefitsMoreStatus) {
                benefitsMoreStatus = false;
                mLabelBenefitsMore.setText(getString(R.string.more));
                mImgBenefitsMore.setImageResource(R.drawable.ic_more);
                mLayoutBenefitsContent.setVisibility(View.GONE);
            } else {
                benefitsMoreStatus = true;
                mLabelBenefitsMore.setText(getString(R.string.less));
                mImgBenefitsMore.setImageResource(R.drawable.ic_less);
                mLayoutBenefitsContent.setVisibility(View.VISIBLE);
            }
        });

        // The rewards toggle shows or hides the RecyclerView itself; when loadRewards found zero
        // rewards the outer rewards section is already gone.
        mButtonRewardsMore.setOnClickListener(v -> {
            if (rewardsMoreStatus) {
                rewardsMoreStatus = false;
                mLabelRewardsMore.setText(getString(R.string.more));
                mImgRewardsMore.setImageResource(R.drawable.ic_more);
                mLayoutRewardsContent.setVisibility(View.GONE);
            } else {
                rewardsMoreStatus = true;
                mLabelRewardsMore.setText(getString(R.string.less));
                mImgRewardsMore.setImageResource(R.drawable.ic_less);
                mLayoutRewardsContent.setVisibility(View.VISIBLE);
            }
        });

        mButtonTermsMore.setOnClickListener(v -> {
            if (termsMoreStatus) {
                termsMoreStatus = false;
                mLabelTermsMore.setText(getString(R.string.more));
                mImgTermsMore.setImageResource(R.drawable.ic_more);
                mLayoutTermsContent.setVisibility(View.GONE);
            } else {
                termsMoreStatus = true;
                mLabelTermsMore.setText(getString(R.string.less));
                mImgTermsMore.setImageResource(R.drawable.ic_less);
                mLayoutTermsContent.setVisibility(View.VISIBLE);
            }
        });

        mButtonMerchantInfoMore.setOnClickListener(v -> {
            if (merchantInfoMoreStatus) {
                merchantInfoMoreStatus = false;
                mLabelMerchantInfoMore.setText(getString(R.string.more));
                mImgMerchantInfoMore.setImageResource(R.drawable.ic_more);
                mLayoutMerchantInfoContent.setVisibility(View.GONE);
            } else {
                merchantInfoMoreStatus = true;
                mLabelMerchantInfoMore.setText(getString(R.string.less));
                mImgMerchantInfoMore.setImageResource(R.drawable.ic_less);
                mLayoutMerchantInfoContent.setVisibility(View.VISIBLE);
            }
        });

        mButtonParticipatingOutletMore.setOnClickListener(v -> {
            if (participatingOutletMoreStatus) {
                participatingOutletMoreStatus = false;
                mLabelParticipatingOutletMore.setText(getString(R.string.more));
                mImgParticipatingOutletMore.setImageResource(R.drawable.ic_more);
                mLayoutParticipatingOutletContent.setVisibility(View.GONE);
            } else {
                participatingOutletMoreStatus = true;
                mLabelParticipatingOutletMore.setText(getString(R.string.less));
                mImgParticipatingOutletMore.setImageResource(R.drawable.ic_less);
                mLayoutParticipatingOutletContent.setVisibility(View.VISIBLE);
            }
        });

        // Besides toggling, opening the reviews section resizes the list so that every row is
        // shown.
        mButtonReviewsMore.setOnClickListener(v -> {
            if (reviewsMoreStatus) {
                reviewsMoreStatus = false;
                mLabelReviewsMore.setText(getString(R.string.more));
                mImgReviewsMore.setImageResource(R.drawable.ic_more);
                mLayoutReviewsContent.setVisibility(View.GONE);
            } else {
                reviewsMoreStatus = true;
                mLabelReviewsMore.setText(getString(R.string.less));
                mImgReviewsMore.setImageResource(R.drawable.ic_less);
                mLayoutReviewsContent.setVisibility(View.VISIBLE);

                // Builds every row fresh with getView, measures it with measure(0, 0), meaning
                // unspecified width and height so each row reports its natural size, and sums the
                // heights. Rows of 120, 80 and 100 px give a list height of 300 px, so the
                // ListView shows all rows without scrolling on its own.
                int reviewHeight = 0;
                for (int i = 0; i < reviewAdapter.getCount(); i++) {
                    View mView = reviewAdapter.getView(i, null, mListViewReviews);
                    if (mView != null) {
                        mView.measure(0, 0);
                        reviewHeight = reviewHeight + mView.getMeasuredHeight();
                    }
                }
                ViewGroup.LayoutParams reviewlp = mListViewReviews.getLayoutParams();
                reviewlp.height = reviewHeight;
                mListViewReviews.setLayoutParams(reviewlp);
            }
        });

    }

    /**
     * Without an intent or extras the activity calls finish(); otherwise each field takes its
     * extra, missing string extras stay null, and programType defaults to 1.
     */
    private void getIncomingIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (getIntent().getExtras() != null) {
                programID = intent.getStringExtra("programID");
                merchantID = intent.getStringExtra("merchantID");
                // The "welcome_birthday_ids" extra is stored as programRewardsID and sent under
                // the same key again in navigateToPurchasePage.
                programRewardsID = intent.getStringExtra("welcome_birthday_ids");
                programType = intent.getIntExtra("programType", 1);
                programName = intent.getStringExtra("programName");
                originalPrice = intent.getStringExtra("originalPrice");
                currentPrice = intent.getStringExtra("currentPrice");
                currency = intent.getStringExtra("currency");
                outletID = intent.getStringExtra("outletID");
                programImageURL1 = intent.getStringExtra("programImageURL");
                merchantName1 = intent.getStringExtra("merchantName");
                countryIndex = intent.getStringExtra("countryIndex");
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * countryCode stays 0 when countryIndex is empty, null or "none" by
     * StringUtil.checkEmptyNullNone. The task receives the intent values, and its callback either
     * shows the content and fills it or hides the spinner and toasts the error text.
     */
    private void getProgram() {
        int countryCode = 0;
        if (!StringUtil.checkEmptyNullNone(countryIndex)) {
            countryCode = Integer.parseInt(countryIndex);
        }
        BrowseMerchantDetailsAsyncTask taskDetails = new BrowseMerchantDetailsAsyncTask(countryCode, programID, merchantID,
                programRewardsID, programType, programName, originalPrice,
                currentPrice, currency, new BrowseMerchantDetailsAsyncTask.Callback() {
            @Override
            public void onSuccess(BrowseProgram browseProgram) {
                progressBar.setVisibility(View.GONE);
                layoutContent.setVisibility(View.VISIBLE);
                // The field must be set before applyContentData, because every loader, the accept
                // dialogs and expandLayoutOption read the program from here.
                browseProgramDetails = browseProgram;

                applyContentData();
            }

            @Override
            public void onError(String error) {
                // On error only the spinner is hidden; layoutContent is made visible only in
                // onSuccess.
                progressBar.setVisibility(View.GONE);
                showShortToast(error);
            }
        });
        // The details URL is the task's only execute argument; everything else went in through the
        // constructor.
        taskDetails.execute(ConsumerUrl.BROWSEDETAILS_URL);
    }

    /**
     * Keeps the program URLs that pass the empty check, shows both arrows only when two or more
     * remain, and shows the first image. Input of "a", "" and "b" leaves bannerUrls holding "a"
     * and "b", shows both arrows, and loads "a".
     */
    private void loadProgramUrls(List<String> programUrls) {
        bannerUrls.clear();
        for (String programUrl : programUrls) {
            if (!StringUtil.checkEmptyNullNone(programUrl)) {
                bannerUrls.add(programUrl);
            }
        }

        if (bannerUrls.size() > 1) {
            mButtonLeftArrow.setVisibility(View.VISIBLE);
            mButtonRightArrow.setVisibility(View.VISIBLE);
        } else {
            mButtonLeftArrow.setVisibility(View.GONE);
            mButtonRightArrow.setVisibility(View.GONE);
        }

        // A single image still sets the flag even though the arrows stay hidden.
        if (!bannerUrls.isEmpty()) {
            canClickArrow = true;
        }

        // Position 0 is in range for a non-empty list; for an empty list applyBanner shows the
        // placeholder and never indexes the list.
        applyBanner(0);
    }

    /**
     * Callers pass 0 or an index already wrapped into range by the arrow handlers. Voucher
     * programs (type 3 on the loaded program) get their own corner radius, and an empty list shows
     * the placeholder image.
     */
    private void applyBanner(int position) {
        currentProgramImagePosition = position;

        if (!bannerUrls.isEmpty()) {
            if (browseProgramDetails.getProgramType() == 3) {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
            } else {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius);
            }
            String programUrl = bannerUrls.get(position);
            // fit() makes Picasso wait for the view's measured size and scale the image to those
            // bounds.
            Picasso.with(context).load(programUrl)
                    .fit().into(mImgProgram);
        } else {
            mImgProgram.setImageResource(R.drawable.img_placeholder_programimg);
        }
    }

    /**
     * Same filtering, arrow and flag rules as loadProgramUrls, applied to the merchant gallery.
     * loadMerchantInfo calls it only for a non-null, non-empty gallery list; otherwise galleryUrls
     * stays empty and the gallery arrows keep their layout visibility.
     */
    private void loadGalleyUrls(List<String> galleryUrls) {
        this.galleryUrls.clear();
        for (String galleryUrl : galleryUrls) {
            if (!StringUtil.checkEmptyNullNone(galleryUrl)) {
                this.galleryUrls.add(galleryUrl);
            }
        }

        if (this.galleryUrls.size() > 1) {
            mButtonGalleryLeftArrow.setVisibility(View.VISIBLE);
            mButtonGalleryRightArrow.setVisibility(View.VISIBLE);
        } else {
            mButtonGalleryLeftArrow.setVisibility(View.GONE);
            mButtonGalleryRightArrow.setVisibility(View.GONE);
        }

        if (!this.galleryUrls.isEmpty()) {
            canClickArrow = true;
        }

        applyGallery(0);
    }

    /**
     * Sets the shared position and loads the URL without fit(), so Picasso does not resize the
     * image to the view; an empty list shows the placeholder.
     */
    private void applyGallery(int position) {
        currentGalleryImagePosition = position;

        if (!galleryUrls.isEmpty()) {
            String programUrl = galleryUrls.get(position);
            Picasso.with(context).load(programUrl)
                    .into(mImgMerchantGallery);
        } else {
            mImgMerchantGallery.setImageResource(R.drawable.img_placeholder_programimg);
        }
    }

    /**
     * Each merchant field is written only when StringUtil.checkEmptyNullNone accepts it; otherwise
     * the view keeps whatever text the layout gave it. Email and website also hide their label and
     * value when empty, so their click listeners act only on text that is shown.
     */
    private void loadMerchantInfo(BrowseProgram browseProgram) {
        if (browseProgram != null) {
            Merchant merchant = browseProgram.getMerchantDetails();
            if (merchant != null) {
                if (!StringUtil.checkEmptyNullNone(merchant.getMerchantLogoURL())) {
                    Picasso.with(context).load(merchant.getMerchantLogoURL())
                            .into(mImgMerchantLogo);

                }

                if (!StringUtil.checkEmptyNullNone(merchant.getMerchantName())) {
                    mTxtMerchantName.setText(merchant.getMerchantName());
                }

                if (!StringUtil.checkEmptyNullNone(merchant.getMerchantSubCategory())) {
                    mTxtMerchantCategory.setText(merchant.getMerchantSubCategory());
                }

                if (merchant.getMerchantGalleryURLs() != null && !merchant.getMerchantGalleryURLs().isEmpty()) {
                    loadGalleyUrls(merchant.getMerchantGalleryURLs());
                }

                if (!StringUtil.checkEmptyNullNone(merchant.getMerchantInfo())) {
                    mTxtMerchantInfo.setText(merchant.getMerchantInfo());
                }

                if (!StringUtil.checkEmptyNullNone(merchant.getMerchantEmail())) {
                    mLabelCustomerService.setVisibility(View.VISIBLE);
                    mTxtCustomerService.setVisibility(View.VISIBLE);
                    mTxtCustomerService.setText(merchant.getMerchantEmail());
                } else {
                    mLabelCustomerService.setVisibility(View.GONE);
                    mTxtCustomerService.setVisibility(View.GONE);
                }

                if (!StringUtil.checkEmptyNullNone(merchant.getMerchantWebsite())) {
                    mLabelWebsite.setVisibility(View.VISIBLE);
                    mTxtWebsite.setVisibility(View.VISIBLE);
                    mTxtWebsite.setText(merchant.getMerchantWebsite());
                } else {
                    mLabelWebsite.setVisibility(View.GONE);
                    mTxtWebsite.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Name and expiry are set only when present; a missing value leaves the layout's text in
     * place.
     */
    private void loadProgramInfo(BrowseProgram browseProgram) {
        if (browseProgram != null) {
            if (!StringUtil.checkEmptyNullNone(browseProgram.getProgramName())) {
                mTxtProgramName.setText(browseProgram.getProgramName());
            }

            if (!StringUtil.checkEmptyNullNone(browseProgram.getExpiryDetails())) {
                mTxtExpiry.setText(browseProgram.getExpiryDetails());
            }
        }
    }

    /**
     * Benefits arrive as HTML, and Html.fromHtml turns their tags into styled spans for the
     * TextView.
     */
    private void loadBenefit(BrowseProgram browseProgram) {
        if (browseProgram != null) {
            if (!StringUtil.checkEmptyNullNone(browseProgram.getBenefits())) {
                mTxtBenefits.setText(Html.fromHtml(browseProgram.getBenefits()));
            }
        }
    }

    /**
     * Puts the loaded merchant's name in the toolbar title view, because the toolbar's own title
     * was blanked in generateActionToolbar.
     */
    private void loadTitle(BrowseProgram browseProgram) {
        if (browseProgram != null) {
            if (!StringUtil.checkEmptyNullNone(browseProgram.getMerchantDetails().getMerchantName())) {
                mTxtActivityTitle.setText(browseProgram.getMerchantDetails().getMerchantName());
            }
        }
    }

    /**
     * Terms are HTML too and are rendered through Html.fromHtml like the benefits.
     */
    private void loadTerms(BrowseProgram browseProgram) {
        if (browseProgram != null) {
            if (!StringUtil.checkEmptyNullNone(browseProgram.getTnc())) {
                mTxtTerms.setText(Html.fromHtml(browseProgram.getTnc()));
            }
        }
    }

    /**
     * Replaces both the list and the adapter with the loaded rewards, then hides the whole rewards
     * section when the adapter reports zero items, so an empty reward list shows no header at all.
     */
    private void loadRewards(BrowseProgram browseProgram) {
        if (browseProgram != null) {
            rewardsList = browseProgram.getRewardsList();
            rewardsAdapter = new RewardsArrayAdapter(rewardsList);
            mLayoutRewardsContent.setAdapter(rewardsAdapter);
        }

        if (rewardsAdapter.getItemCount() == 0) {
            mLayoutRewards.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps in the loaded outlets and a new adapter; unlike rewards, an empty outlet list does not
     * hide its section.
     */
    private void loadOutlet(BrowseProgram browseProgram) {
        if (browseProgram != null) {
            participatingOutletList = browseProgram.getOutletList();
            participatingOutletAdapter = new OutletAdapter(participatingOutletList);
            mLayoutParticipatingOutletContent.setAdapter(participatingOutletAdapter);
        }
    }

    /**
     * Runs once for each successful load. The loaders run first, then the listeners, the price
     * rules and the saved-state check; expandLayoutOption comes last because it reads
     * reviewAdapter and the merchant gallery list set up before it.
     */
    private void applyContentData() {
        loadTitle(browseProgramDetails);
        loadProgramUrls(browseProgramDetails.getProgramImageURLs());
        loadProgramInfo(browseProgramDetails);
        loadBenefit(browseProgramDetails);
        loadRewards(browseProgramDetails);
        loadTerms(browseProgramDetails);
        loadMerchantInfo(browseProgramDetails);
        loadOutlet(browseProgramDetails);

        // Six Review objects made with the default constructor fill the list that reviewAdapter
        // shows.
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());

        reviewAdapter = new ReviewArrayAdapter(BrowseProgramDetailsActivity.this, R.id.layoutReviewsContent, reviewList);
        mListViewReviews.setAdapter(reviewAdapter);

        // Both listeners read the view's text when clicked, so they act on whatever
        // loadMerchantInfo wrote there.
        mTxtCustomerService.setOnClickListener(v -> emailMerchant(mTxtCustomerService.getText().toString()));
        mTxtWebsite.setOnClickListener(v -> openMerchantWebsite(mTxtWebsite.getText().toString()));

        // Left wraps around: with three banners, position 0 goes to 2, and otherwise the position
        // steps back by one.
        mButtonLeftArrow.setOnClickListener(v -> {
            if (canClickArrow) {
                if (currentProgramImagePosition == 0) {
                    applyBanner(bannerUrls.size() - 1);
                } else {
                    applyBanner(currentProgramImagePosition - 1);
                }
            }
        });

        // Right wraps the other way: with three banners, position 2 goes to 0.
        mButtonRightArrow.setOnClickListener(v -> {
            if (canClickArrow) {
                if (currentProgramImagePosition == bannerUrls.size() - 1) {
                    applyBanner(0);
                } else {
                    applyBanner(currentProgramImagePosition + 1);
                }
            }
        });

        // The gallery arrows use the same wrap-around over galleryUrls, gated by the same shared
        // canClickArrow flag as the banner arrows.
        mButtonGalleryLeftArrow.setOnClickListener(v -> {
            if (canClickArrow) {
                if (currentGalleryImagePosition == 0) {
                    applyGallery(galleryUrls.size() - 1);
                } else {
                    applyGallery(currentGalleryImagePosition - 1);
                }
            }
        });

        mButtonGalleryRightArrow.setOnClickListener(v -> {
            if (canClickArrow) {
                if (currentGalleryImagePosition == galleryUrls.size() - 1) {
                    applyGallery(0);
                } else {
                    applyGallery(currentGalleryImagePosition + 1);
                }
            }
        });

        // "free" in any letter case becomes "0", so the checks below compare only against "0"; the
        // rewritten values are also what the purchase page receives.
        if (currentPrice.equalsIgnoreCase("free")) {
            currentPrice = "0";
        }

        if (originalPrice.equalsIgnoreCase("free")) {
            originalPrice = "0";
        }

        // Price display rules. With current "12", original "15" and currency "USD", the purchase
        // button reads "USD 12" and the struck-through text reads " USD 15 ". With current "0",
        // the text reads "Free" and Quasario It replaces the purchase button. An empty or "none"
        // current price leaves all price views as the layout set them.
        if (!currentPrice.equals("") && !currentPrice.equalsIgnoreCase("none")) {
            String tempCurrentPrice;
            if (!currentPrice.equalsIgnoreCase("0")) {
                tempCurrentPrice = currentPrice;
                mTxtPrice.setVisibility(View.VISIBLE);
                // In the paid branch mTxtPrice shows the original price with strike-through, while
                // mTxtOriginalPrice is hidden.
                mTxtPrice.setText(" " + currency + " " + originalPrice + " ");
                mTxtPrice.setPaintFlags(mTxtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mButtonQuasarioIt.setVisibility(View.GONE);
                mButtonPurchase.setVisibility(View.VISIBLE);
                mButtonPurchase.setText(currency + " " + currentPrice);
                mTxtOriginalPrice.setVisibility(View.GONE);
                // The struck price is hidden when the original is "0" or matches the current price
                // as a string; current "12" with original "12" hides it, but "12" and "12.00"
                // count as different.
                if (originalPrice.equalsIgnoreCase("0")) {
                    mTxtPrice.setVisibility(View.GONE);
                } else {
                    mTxtPrice.setVisibility(View.VISIBLE);
                    if (originalPrice.equals(tempCurrentPrice)) {
                        mTxtPrice.setVisibility(View.GONE);
                    } else {
                        mTxtPrice.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                tempCurrentPrice = currentPrice;
                mTxtPrice.setVisibility(View.VISIBLE);
                // The free branch labels the price "Free", shows Quasario It in place of purchase,
                // and uses mTxtOriginalPrice for the struck original price.
                mTxtPrice.setText("Free");
                mButtonQuasarioIt.setVisibility(View.VISIBLE);
                mButtonPurchase.setVisibility(View.GONE);
                if (originalPrice.equalsIgnoreCase("0")) {
                    // A zero original price shows no struck price beside "Free".
                    mTxtOriginalPrice.setVisibility(View.GONE);
                } else {
                    mTxtOriginalPrice.setVisibility(View.VISIBLE);
                    mTxtOriginalPrice.setText(" " + currency + " " + originalPrice + " ");
                    if (originalPrice.equals(tempCurrentPrice)) {
                        mTxtOriginalPrice.setVisibility(View.GONE);
                    } else {
                        mTxtOriginalPrice.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Show the poketed state for programs already saved by this consumer
        if (browseProgramDetails.getProgramType() == 1) {
            // Looks up a locally stored Program row for this consumer and program. CONSUMER_ID is
            // turned into a String with + "" because the query arguments are strings. No match
            // shows the Quasario It controls, and any match shows the Poketed button instead.
            List<Program> programs = Program.findWithQuery(Program.class,
                    "Select * from Program where consumer_id = ? AND program_id = ?",
                    CommonUtil.CONSUMER_ID + "", browseProgramDetails.getProgramID());
            if (programs.isEmpty()) {
                mLayoutQuasarioItActive.setVisibility(View.VISIBLE);
                mButtonPoketed.setVisibility(View.GONE);
            } else {
                mLayoutQuasarioItActive.setVisibility(View.GONE);
                mButtonPoketed.setVisibility(View.VISIBLE);
            }
        } else {
            // Programs not of type 1 skip the local lookup and always show the Quasario It
            // controls.
            mLayoutQuasarioItActive.setVisibility(View.VISIBLE);
            mButtonPoketed.setVisibility(View.GONE);
        }

        // Called last so the section states are set after all content and adapters are in place.
        expandLayoutOption();
    }

    /**
     * Sets the fixed starting state of every section: the "more"/"less" labels are made INVISIBLE,
     * so they keep their space but are not drawn. Benefits, terms and merchant info open, while
     * rewards, outlets and reviews stay closed, using the same mapping as the toggle handlers.
     */
    private void expandLayoutOption() {
        mLabelBenefitsMore.setVisibility(View.INVISIBLE);
        mLabelRewardsMore.setVisibility(View.INVISIBLE);
        mLabelTermsMore.setVisibility(View.INVISIBLE);
        mLabelMerchantInfoMore.setVisibility(View.INVISIBLE);
        mLabelParticipatingOutletMore.setVisibility(View.INVISIBLE);
        mLabelReviewsMore.setVisibility(View.INVISIBLE);

        benefitsMoreStatus = true;
        rewardsMoreStatus = false;
        termsMoreStatus = true;
        merchantInfoMoreStatus = true;
        participatingOutletMoreStatus = false;
        reviewsMoreStatus = false;

        // With the flags just set, benefits, terms and merchant info take the open branch and the
        // other three the closed one.
        if (!benefitsMoreStatus) {
            mLabelBenefitsMore.setText(getString(R.string.more));
            mImgBenefitsMore.setImageResource(R.drawable.ic_more);
            mLayoutBenefitsContent.setVisibility(View.GONE);
        } else {
            mLabelBenefitsMore.setText(getString(R.string.less));
            mImgBenefitsMore.setImageResource(R.drawable.ic_less);
            mLayoutBenefitsContent.setVisibility(View.VISIBLE);
        }

        if (!rewardsMoreStatus) {
            mLabelRewardsMore.setText(getString(R.string.more));
            mImgRewardsMore.setImageResource(R.drawable.ic_more);
            mLayoutRewardsContent.setVisibility(View.GONE);
        } else {
            mLabelRewardsMore.setText(getString(R.string.less));
            mImgRewardsMore.setImageResource(R.drawable.ic_less);
            mLayoutRewardsContent.setVisibility(View.VISIBLE);
        }

        if (!termsMoreStatus) {
            mLabelTermsMore.setText(getString(R.string.more));
            mImgTermsMore.setImageResource(R.drawable.ic_more);
            mLayoutTermsContent.setVisibility(View.GONE);
        } else {
            mLabelTermsMore.setText(getString(R.string.less));
            mImgTermsMore.setImageResource(R.drawable.ic_less);
            mLayoutTermsContent.setVisibility(View.VISIBLE);
        }

        if (!merchantInfoMoreStatus) {
            mLabelMerchantInfoMore.setText(getString(R.string.more));
            mImgMerchantInfoMore.setImageResource(R.drawable.ic_more);
            mLayoutMerchantInfoContent.setVisibility(View.GONE);
        } else {
            mLabelMerchantInfoMore.setText(getString(R.string.less));
            mImgMerchantInfoMore.setImageResource(R.drawable.ic_less);
            mLayoutMerchantInfoContent.setVisibility(View.VISIBLE);
            // Hides the gallery image when the merchant's raw gallery list is null, empty, or has
            // an empty first entry; a list of "" then "b" hides it even though galleryUrls holds
            // "b".
            List<String> merchantGalleryURLs = browseProgramDetails.getMerchantDetails().getMerchantGalleryURLs();
            if (merchantGalleryURLs == null || merchantGalleryURLs.isEmpty()
                    || StringUtil.checkEmptyNullNone(merchantGalleryURLs.get(0))) {
                mImgMerchantGallery.setVisibility(View.GONE);
            }
        }

        if (!participatingOutletMoreStatus) {
            mLabelParticipatingOutletMore.setText(getString(R.string.more));
            mImgParticipatingOutletMore.setImageResource(R.drawable.ic_more);
            mLayoutParticipatingOutletContent.setVisibility(View.GONE);
        } else {
            mLabelParticipatingOutletMore.setText(getString(R.string.less));
            mImgParticipatingOutletMore.setImageResource(R.drawable.ic_less);
            mLayoutParticipatingOutletContent.setVisibility(View.VISIBLE);
        }

        if (!reviewsMoreStatus) {
            mLabelReviewsMore.setText(getString(R.string.more));
            mImgReviewsMore.setImageResource(R.drawable.ic_more);
            mLayoutReviewsContent.setVisibility(View.GONE);
        } else {
            mLabelReviewsMore.setText(getString(R.string.less));
            mImgReviewsMore.setImageResource(R.drawable.ic_less);
            mLayoutReviewsContent.setVisibility(View.VISIBLE);

            // Same row-height summing as the reviews toggle, sizing the ListView to show every
            // row.
            int reviewHeight = 0;
            for (int i = 0; i < reviewAdapter.getCount(); i++) {
                View mView = reviewAdapter.getView(i, null, mListViewReviews);
                if (mView != null) {
                    mView.measure(0, 0);
                    reviewHeight = reviewHeight + mView.getMeasuredHeight();
                }
            }
            ViewGroup.LayoutParams reviewlp = mListViewReviews.getLayoutParams();
            reviewlp.height = reviewHeight;
            mListViewReviews.setLayoutParams(reviewlp);
        }

        // Hide the reviews section
        mLayoutReview.setVisibility(View.GONE);
    }

    /**
     * ACTION_SEND with type message/rfc822 and the address in EXTRA_EMAIL asks for mail apps in a
     * chooser; when no app can take it, ActivityNotFoundException is caught and a toast is shown
     * instead.
     */
    private void emailMerchant(String merchantemail) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{merchantemail});
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(BrowseProgramDetailsActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void openMerchantWebsite(String websitelink) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        String finalwebsitelink;
        if (websitelink.contains("http")) {
            finalwebsitelink = websitelink;
        } else {
            finalwebsitelink = "http://" + websitelink;
        }
        intent.setData(Uri.parse(finalwebsitelink));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(BrowseProgramDetailsActivity.this, "There is no browser installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the rate-and-review screen with no extras.
     */
    private void navigateToRateReview() {
        Intent intent = new Intent(context, RateReviewActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a blocking progress dialog, then sends the request; every callback closes the dialog
     * first. Success sets RESULT_OK and finishes, a message opens a prompt that finishes on
     * dismissal, and an error restores the Quasario It controls and toasts the error text.
     */
    private void clickQuasarioIt(int countryIndex, String programId, int programType, String outletID) {
        if(ConnectionUtil.isInternetConnected(this)) {
            showProgressDialog();
            new QuasarioItAction(
                    5, countryIndex, 1, programId, programType,
                    outletID, 16, "0", false, new QuasarioItAction.Callback() {

                @Override
                public void onSuccess() {
                    cancelProgressDialog();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onShowMessage(String message) {
                    cancelProgressDialog();
                    showPromptDialog(message);
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    showQuasarioItActive();
                    showShortToast(error);
                }
            });
        } else {
            // Offline, nothing is sent, the Quasario It controls are shown again and a toast is
            // shown.
            showQuasarioItActive();
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    /**
     * Puts the screen back in the not-saved state: Quasario It controls visible, Poketed button
     * hidden.
     */
    private void showQuasarioItActive() {
        mLayoutQuasarioItActive.setVisibility(View.VISIBLE);
        mButtonPoketed.setVisibility(View.GONE);
    }

    /**
     * Sends the values under the same extra keys that getIncomingIntent reads, except
     * countryIndex, which is not forwarded. The activity finishes after starting the cart, so
     * going back from the cart skips this screen.
     */
    protected void navigateToPurchasePage(String programID,
                                          String merchantID,
                                          String welcomebirthdayids,
                                          int programType,
                                          String programName,
                                          String originalPrice,
                                          String currentPrice,
                                          String outletID,
                                          String merchantName,
                                          String currency,
                                          String programImageURL) {
        Intent intent = new Intent(this, BrowseCartActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("welcome_birthday_ids", welcomebirthdayids);
        intent.putExtra("programType", programType);
        intent.putExtra("programName", programName);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("originalPrice", originalPrice);
        intent.putExtra("currentPrice", currentPrice);
        intent.putExtra("currency", currency);
        intent.putExtra("outletID", outletID);
        intent.putExtra("programImageURL", programImageURL);
        startActivity(intent);
        finish();
    }

    /**
     * Any dismissal, through OK or otherwise, ends the activity through the dismiss listener, so
     * the message is the last thing this screen shows.
     */
    private void showPromptDialog(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        alertBuilder.setOnDismissListener(dialogInterface -> finish());

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable, so the user cannot close it; only cancelProgressDialog, called from each
     * QuasarioItAction callback, dismisses it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The null check covers the case where no dialog was ever created.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
