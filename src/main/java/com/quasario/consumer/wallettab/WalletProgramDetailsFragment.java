/*
 * Shows the details screen for the program held in CommonUtil.SELECTEDPROGRAM. onCreateView
 * inflates the layout and calls initializeLayout, which finds the views and wires five collapsible
 * sections, then calls applyContentData to fill in text, colors, images and the outlet and review
 * lists. Each section keeps its expanded state in a boolean flag, and its click listener flips
 * that flag along with the label, arrow icon and content visibility. The reviews listener relies
 * on applyContentData having already created reviewAdapter. Taps on the website, the customer
 * service text and the rate button leave the fragment through intents.
 */
package com.quasario.consumer.wallettab;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.RateReviewActivity;
import com.quasario.consumer.maintools.ImageUtilities;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.adapter.OutletAdapter;
import com.quasario.consumer.utilities.adapter.ReviewArrayAdapter;
import com.quasario.consumer.utilities.object.ParticipatingOutlet;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.utilities.object.Review;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 클래스명: 프로그램 내용확인 화면 메뉴
 */
public class WalletProgramDetailsFragment extends Fragment {

    /**
     * Holds the list passed to the outlet adapter. applyContentData reassigns it to the selected
     * program's outlet list, so the initial empty list is replaced whenever the view is built.
     */
    public ArrayList<ParticipatingOutlet> participatingOutletList = new ArrayList<>();
    /**
     * Backs the review adapter. applyContentData clears it before adding entries, so recreating
     * the view does not pile up reviews from earlier passes.
     */
    public ArrayList<Review> reviewList = new ArrayList<>();
    /**
     * Taken from the inflated root view in onCreateView. It is used for toasts, Picasso loads, the
     * review adapter and the rate-review intent.
     */
    private Context context;
    /**
     * A true flag means the section is expanded and its label reads "less". Benefits starts
     * expanded, so the first tap on it collapses the section, while the other sections expand on
     * their first tap.
     */
    private boolean benefitsMoreStatus = true;
    private boolean termsMoreStatus = false;
    private boolean merchantInfoMoreStatus = false;
    private boolean participatingOutletMoreStatus = false;
    private boolean reviewsMoreStatus = false;
    private View rootView;

    /**
     * No argument bundle is set. All displayed data comes from the static
     * CommonUtil.SELECTEDPROGRAM, which must be non-null before the view is created.
     */
    public static WalletProgramDetailsFragment newInstance() {
        return new WalletProgramDetailsFragment();
    }

    //Layout component
    private ImageView mImgMerchantInfoMore;
    private TextView mLabelMerchantInfoMore;
    private ImageView mImgParticipatingOutletMore;
    private TextView mLabelParticipatingOutletMore;
    private ImageView mImgReviewsMore;
    private TextView mLabelReviewsMore;
    private Button mButtonRateReview;

    private RelativeLayout mButtonBenefitsMore;
    private TextView mLabelBenefitsMore;
    private ImageView mImgBenefitsMore;
    private LinearLayout mLayoutBenefitsContent;
    private RelativeLayout mButtonTermsMore;
    private TextView mLabelTermsMore;
    private ImageView mImgTermsMore;
    private LinearLayout mLayoutTermsContent;
    private RelativeLayout mButtonMerchantInfoMore;
    private RelativeLayout mButtonParticipatingOutletMore;
    private LinearLayout mLayoutMerchantInfoContent;
    private RecyclerView mLayoutParticipatingOutletContent;
    private RelativeLayout mButtonReviewsMore;
    private LinearLayout mLayoutReviewsContent;

    private RoundedImageView mImgProgram;
    private TextView mTxtProgramName;
    private LinearLayout mLayoutProgramInfoContent;
    private TextView mLabelExpiry;
    private TextView mTxtExpiry;
    private TextView mTxtBenefits;
    private TextView mTxtTerms;

    private ImageView mImgMerchantLogo;
    private TextView mTxtMerchantName;
    private TextView mTxtMerchantCategory;
    private RatingBar mRatingBarMerchantInfo;
    private ImageView mImgMerchantGallery;
    private TextView mTxtMerchantInfo;
    private TextView mLabelCustomerService;
    private TextView mTxtCustomerService;
    private TextView mLabelWebsite;
    private TextView mTxtWebsite;
    private OutletAdapter participatingOutletAdapter;
    private ListView mListViewReviews;
    private ReviewArrayAdapter reviewAdapter;

    private LinearLayout mLayoutMerchantInfo;
    private LinearLayout mLayoutReview;
    private TextView mTxtProgramCustomerName;
    private TextView mTxtProgramExpire;

    /**
     * Both start hidden in initializeLayout. applyContentData makes them visible only when the
     * program's display flags allow it.
     */
    protected TextView mTxtCardTitle;
    protected ImageView mImgSmallLogo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_wallet_program_detail, container, false);
        context = rootView.getContext();
        // Must follow the rootView assignment, because every findViewById in initializeLayout goes
        // through rootView.
        initializeLayout();
        return rootView;
    }

    /**
     * Resets all section flags, so each recreation of the view starts from the default collapse
     * states. It then binds views, attaches listeners and ends by filling content. Steps that
     * depend on views must come after the views are found.
     */
    private void initializeLayout() {
        benefitsMoreStatus = true;
        termsMoreStatus = false;
        merchantInfoMoreStatus = false;
        participatingOutletMoreStatus = false;
        reviewsMoreStatus = false;

        mLayoutMerchantInfo = (LinearLayout) rootView.findViewById(R.id.layoutMerchantInfo);
        mLayoutReview = (LinearLayout) rootView.findViewById(R.id.layoutReviews);

        mImgProgram = (RoundedImageView) rootView.findViewById(R.id.imgProgram);
        mTxtProgramName = (TextView) rootView.findViewById(R.id.txtProgramName);
        mLayoutProgramInfoContent = (LinearLayout) rootView.findViewById(R.id.layoutProgramInfoContent);
        mLabelExpiry = (TextView) rootView.findViewById(R.id.labelExpiry);
        mTxtExpiry = (TextView) rootView.findViewById(R.id.txtExpiry);
        mButtonBenefitsMore = (RelativeLayout) rootView.findViewById(R.id.buttonBenefitsMore);
        mLabelBenefitsMore = (TextView) rootView.findViewById(R.id.labelBenefitsMore);
        mImgBenefitsMore = (ImageView) rootView.findViewById(R.id.imgBenefitsMore);
        mLayoutBenefitsContent = (LinearLayout) rootView.findViewById(R.id.layoutBenefitsContent);
        mTxtBenefits = (TextView) rootView.findViewById(R.id.txtBenefits);


        // Each of the five section listeners follows the same pattern: it checks the current flag,
        // inverts it, then sets the label text, the arrow drawable and the content visibility to
        // match the new state.
        mButtonBenefitsMore.setOnClickListener(v -> {
            if (benefitsMoreStatus) {
                benefitsMoreStatus = false;
                mLabelBenefitsMore.setText(getString(R.string.more));
                mImgBenefitsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutBenefitsContent.setVisibility(View.GONE);
            } else {
                benefitsMoreStatus = true;
                mLabelBenefitsMore.setText(getString(R.string.less));
                mImgBenefitsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutBenefitsContent.setVisibility(View.VISIBLE);
            }

        });

        mButtonTermsMore = (RelativeLayout) rootView.findViewById(R.id.buttonTermsMore);
        mLabelTermsMore = (TextView) rootView.findViewById(R.id.labelTermsMore);
        mImgTermsMore = (ImageView) rootView.findViewById(R.id.imgTermsMore);
        mLayoutTermsContent = (LinearLayout) rootView.findViewById(R.id.layoutTermsContent);

        mButtonTermsMore.setOnClickListener(v -> {
            if (termsMoreStatus) {
                termsMoreStatus = false;
                mLabelTermsMore.setText(getString(R.string.more));
                mImgTermsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutTermsContent.setVisibility(View.GONE);
            } else {
                termsMoreStatus = true;
                mLabelTermsMore.setText(getString(R.string.less));
                mImgTermsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutTermsContent.setVisibility(View.VISIBLE);
            }

        });

        mTxtTerms = (TextView) rootView.findViewById(R.id.txtTerms);

        mButtonMerchantInfoMore = (RelativeLayout) rootView.findViewById(R.id.buttonMerchantInfoMore);
        mLabelMerchantInfoMore = (TextView) rootView.findViewById(R.id.labelMerchantInfoMore);
        mImgMerchantInfoMore = (ImageView) rootView.findViewById(R.id.imgMerchantInfoMore);
        mLayoutMerchantInfoContent = (LinearLayout) rootView.findViewById(R.id.layoutMerchantInfoContent);

        mButtonMerchantInfoMore.setOnClickListener(v -> {
            if (merchantInfoMoreStatus) {
                merchantInfoMoreStatus = false;
                mLabelMerchantInfoMore.setText(getString(R.string.more));
                mImgMerchantInfoMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutMerchantInfoContent.setVisibility(View.GONE);
            } else {
                merchantInfoMoreStatus = true;
                mLabelMerchantInfoMore.setText(getString(R.string.less));
                mImgMerchantInfoMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutMerchantInfoContent.setVisibility(View.VISIBLE);
            }

        });

        mImgMerchantLogo = (ImageView) rootView.findViewById(R.id.imgMerchantLogo);
        mTxtMerchantName = (TextView) rootView.findViewById(R.id.txtMerchantName);
        mTxtMerchantCategory = (TextView) rootView.findViewById(R.id.txtMerchantCategory);
        mRatingBarMerchantInfo = (RatingBar) rootView.findViewById(R.id.ratingBarMerchantInfo);
        mImgMerchantGallery = (ImageView) rootView.findViewById(R.id.imgMerchantGallery);
        mTxtMerchantInfo = (TextView) rootView.findViewById(R.id.txtMerchantInfo);
        mLabelCustomerService = (TextView) rootView.findViewById(R.id.labelCustomerService);
        mTxtCustomerService = (TextView) rootView.findViewById(R.id.txtCustomerService);
        mLabelWebsite = (TextView) rootView.findViewById(R.id.labelWebsite);
        mTxtWebsite = (TextView) rootView.findViewById(R.id.txtWebsite);

        mButtonParticipatingOutletMore = (RelativeLayout) rootView.findViewById(R.id.buttonParticipatingOutletMore);
        mLabelParticipatingOutletMore = (TextView) rootView.findViewById(R.id.labelParticipatingOutletMore);
        mImgParticipatingOutletMore = (ImageView) rootView.findViewById(R.id.imgParticipatingOutletMore);
        mLayoutParticipatingOutletContent = (RecyclerView) rootView.findViewById(R.id.layoutParticipatingOutletContent);
        // A RecyclerView shows no items without a layout manager. LinearLayoutManager defaults to
        // a vertical list.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mLayoutParticipatingOutletContent.setLayoutManager(layoutManager);

        mButtonParticipatingOutletMore.setOnClickListener(v -> {
            if (participatingOutletMoreStatus) {
                participatingOutletMoreStatus = false;
                mLabelParticipatingOutletMore.setText(getString(R.string.more));
                mImgParticipatingOutletMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutParticipatingOutletContent.setVisibility(View.GONE);
            } else {
                participatingOutletMoreStatus = true;
                mLabelParticipatingOutletMore.setText(getString(R.string.less));
                mImgParticipatingOutletMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutParticipatingOutletContent.setVisibility(View.VISIBLE);
            }

        });

        mButtonReviewsMore = (RelativeLayout) rootView.findViewById(R.id.buttonReviewsMore);
        mLabelReviewsMore = (TextView) rootView.findViewById(R.id.labelReviewsMore);
        mImgReviewsMore = (ImageView) rootView.findViewById(R.id.imgReviewsMore);
        mLayoutReviewsContent = (LinearLayout) rootView.findViewById(R.id.layoutReviewsContent);

        mButtonReviewsMore.setOnClickListener(v -> {
            if (reviewsMoreStatus) {
                reviewsMoreStatus = false;
                mLabelReviewsMore.setText(getString(R.string.more));
                mImgReviewsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_more));
                mLayoutReviewsContent.setVisibility(View.GONE);
            } else {
                reviewsMoreStatus = true;
                mLabelReviewsMore.setText(getString(R.string.less));
                mImgReviewsMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_less));
                mLayoutReviewsContent.setVisibility(View.VISIBLE);

                // Size the list to fit all review rows
                int reviewHeight = 0;
                // Inflates each row through the adapter and adds up the row heights. The ListView
                // can then be sized to show every review at once instead of scrolling inside its
                // own bounds.
                for (int i = 0; i < reviewAdapter.getCount(); i++) {
                    View mView = reviewAdapter.getView(i, null, mListViewReviews);
                    if (mView != null) {
                        // Passing 0 for both specs means UNSPECIFIED with size 0, so each row
                        // reports its natural height and is not limited by the parent.
                        mView.measure(0, 0);
                        reviewHeight += mView.getMeasuredHeight();
                    }
                }
                ViewGroup.LayoutParams reviewlp = mListViewReviews.getLayoutParams();

                // For example, six rows measuring 120 px each give a list height of 720 px. The
                // height is recomputed on every expand, so rows added later are included.
                reviewlp.height = reviewHeight;

                mListViewReviews.setLayoutParams(reviewlp);
            }

        });

        mButtonRateReview = (Button) rootView.findViewById(R.id.buttonRateReview);
        // Opens the rate-review screen. The button is not tied to the reviews section's collapse
        // state.
        mButtonRateReview.setOnClickListener(v -> navigateToRateReview());

        // Found after the reviews listener is attached but before applyContentData. The listener
        // reads the field at tap time, and applyContentData needs it set in order to attach the
        // adapter.
        mListViewReviews = (ListView) rootView.findViewById(R.id.listViewReviews);

        mTxtProgramCustomerName = (TextView) rootView.findViewById(R.id.txtProgramCustomerName);
        mTxtProgramExpire = (TextView) rootView.findViewById(R.id.txtProgramExpire);
        mTxtCardTitle = (TextView) rootView.findViewById(R.id.txtCardTitle);
        // Hidden up front so that applyContentData only has to make these visible when the
        // program's flags ask for it.
        mTxtCardTitle.setVisibility(View.GONE);
        mImgSmallLogo = (ImageView) rootView.findViewById(R.id.imgSmallLogo);
        mImgSmallLogo.setVisibility(View.GONE);
        // Runs only after every view field above has been assigned, since it writes into nearly
        // all of them.
        applyContentData();
        // Applied after applyContentData. The click listener that applyContentData sets on
        // mTxtCustomerService stays attached, but the view is not shown.
        mLabelCustomerService.setVisibility(View.GONE);
        mTxtCustomerService.setVisibility(View.GONE);
    }

    private void applyContentData() {
        // The selected program is read once into a local variable. Later lines reach the same
        // object through CommonUtil.SELECTEDPROGRAM directly.
        Program program = CommonUtil.SELECTEDPROGRAM;

        mTxtProgramCustomerName.setText(CommonUtil.CONSUMER_Name);
        mTxtProgramName.setText(program.getProgramTitle());
        // An expiry year of 2099 means the program never expires
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate())) {
            // Compares only the last four characters of the expiry string. If the expiry is empty,
            // null or "none", both expiry texts keep whatever they held from the layout.
            if (CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().substring(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length() - 4).equalsIgnoreCase("2099")) {
                mTxtExpiry.setText(getString(R.string.lifetime));
                mTxtProgramExpire.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
            } else {
                // Any other ending shows the raw expiry string as is, both on its own and inside
                // the expiry_message format.
                mTxtExpiry.setText(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate());
                mTxtProgramExpire.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
            }
        }

        // Default components of 0 give opaque black text when the program has no text color.
        int rdtx = 0;
        int grntx = 0;
        int blutx = 0;
        String textColor = CommonUtil.SELECTEDPROGRAM.getProgramTextColor();
        if (textColor != null && !textColor.isEmpty()) {
            // The first three entries of the parsed list are taken as red, green and blue, in that
            // order.
            List<Integer> colorCodes = ImageUtilities.getRGBValues(textColor);
            rdtx = colorCodes.get(0);
            grntx = colorCodes.get(1);
            blutx = colorCodes.get(2);
        }

        mTxtProgramCustomerName.setTextColor(Color.rgb(rdtx,
                grntx,
                blutx));
        mTxtProgramExpire.setTextColor(Color.rgb(rdtx,
                grntx,
                blutx));

        // Programs of type 3 hide the customer name and expiry lines. The card title check below
        // also excludes them.
        if(CommonUtil.SELECTEDPROGRAM.getProgramType() == 3) {
            mTxtProgramCustomerName.setVisibility(View.GONE);
            mTxtProgramExpire.setVisibility(View.GONE);
        }

        //Merchant logo
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL())) {
            // The small logo is loaded only when the display-logo flag equals "1", ignoring case.
            // When the URL is empty, the logo keeps the hidden state set in initializeLayout.
            if (CommonUtil.SELECTEDPROGRAM.getDisplayLogoFlag().equalsIgnoreCase("1")) {
                mImgSmallLogo.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL()).into(mImgSmallLogo);
            } else {
                mImgSmallLogo.setVisibility(View.GONE);
            }
        }

        //Display Card Title
        if (CommonUtil.SELECTEDPROGRAM.getDisplayTitleFlag().trim().equalsIgnoreCase("1") && CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
            // Reached only when the trimmed display-title flag is "1" and the type is not 3. The
            // title then uses the same color as the customer name and expiry text.
            mTxtCardTitle.setVisibility(View.VISIBLE);
            mTxtCardTitle.setTextColor(Color.rgb(rdtx, grntx, blutx));
            mTxtCardTitle.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());
        }

        // Html.fromHtml turns the HTML markup in the benefits and terms text into styled spans
        // instead of showing raw tags.
        mTxtBenefits.setText(Html.fromHtml(program.getBenefits()));
        mTxtTerms.setText(Html.fromHtml(program.getTnc()));
        // The adapter receives this same list reference, so the RecyclerView shows the program's
        // outlets.
        participatingOutletList = program.getOutletList();
        participatingOutletAdapter = new OutletAdapter(participatingOutletList);
        mLayoutParticipatingOutletContent.setAdapter(participatingOutletAdapter);

        //Dummy data
        // review list
        reviewList.clear();
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        reviewList.add(new Review());
        // Created here, before any tap is possible. The reviews toggle calls
        // reviewAdapter.getCount and getView when it resizes the list.
        reviewAdapter = new ReviewArrayAdapter(context, R.id.layoutReviewsContent, reviewList);
        mListViewReviews.setAdapter(reviewAdapter);


        // Matches the content visibility to the flags set in initializeLayout. Because both flags
        // start false, both sections open collapsed and their first tap expands them.
        if (!participatingOutletMoreStatus) {
            mLayoutParticipatingOutletContent.setVisibility(View.GONE);
        } else {
            mLayoutParticipatingOutletContent.setVisibility(View.VISIBLE);
        }

        if (!reviewsMoreStatus) {
            mLayoutReviewsContent.setVisibility(View.GONE);
        } else {
            mLayoutReviewsContent.setVisibility(View.VISIBLE);
        }

        // The text is read when the tap happens, not when the listener is attached, so it uses
        // whatever the view shows at that moment.
        mTxtCustomerService.setOnClickListener(v -> emailMerchant(mTxtCustomerService.getText().toString()));

        // The website text is likewise read at tap time and passed to openMerchantWebsite.
        mTxtWebsite.setOnClickListener(v -> openMerchantWebsite(mTxtWebsite.getText().toString()));
        // image display

        if (!StringUtil.checkEmptyNullNone(program.getProgramBackgroundImgURL())) {
            // Type 3 programs get a different corner radius dimension for the banner image. All
            // other types share banner_corner_radius.
            if(program.getProgramType() == 3) {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
            } else {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius);
            }
            // fit() scales the image to the ImageView's bounds, which makes Picasso wait until the
            // view has been measured.
            Picasso.with(context).load(program.getProgramBackgroundImgURL()).fit().into(mImgProgram);
        }

        // Both whole containers are hidden after filling, so the merchant info and review
        // sections, along with their toggles, do not appear on screen.
        mLayoutMerchantInfo.setVisibility(View.GONE);
        mLayoutReview.setVisibility(View.GONE);
    }

    /**
     * Builds a send intent addressed to the one given address and lets the user pick a mail app
     * from a chooser.
     */
    private void emailMerchant(String merchantemail) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 is the MIME type for an email message. It narrows the chooser toward apps
        // that handle mail.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{merchantemail});

        try {
            // If no activity can handle the intent, the ActivityNotFoundException is caught and a
            // toast is shown instead of crashing.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the merchant website through an ACTION_VIEW intent and falls back to a toast when no
     * activity can open it.
     */
    private void openMerchantWebsite(String websitelink) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        String finalwebsitelink;
        if (websitelink.contains("http")) {
            finalwebsitelink = websitelink;
        } else {
            finalwebsitelink = "http://" + websitelink;
        }

        webIntent.setData(Uri.parse(finalwebsitelink));

        try {
            startActivity(webIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no browser installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void navigateToRateReview() {
        Intent intent = new Intent(context, RateReviewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added to the intent before the fragment starts the rate-review
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
