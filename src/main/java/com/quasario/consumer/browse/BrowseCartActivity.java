/*
 * Shows a checkout summary for one program passed in through the launching Intent, then hands the
 * purchase off to PaymentBrowserActivity. onCreate sets up the toolbar, and initializeLayout binds
 * the views and listeners. initializeLayout then calls prepareAsyncTask, which reads the extras
 * and calls applyContentData to fill the screen. The quantity stepper and applyContentData both go
 * through calculatePrice, which keeps the totalPrice field in step with quantity and currentPrice.
 * Check-out asks for confirmation in a dialog, then openBrowser starts the payment screen and
 * closes this one.
 */
package com.quasario.consumer.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.maintools.PaymentBrowserActivity;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.BrowseMerchantImageAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class BrowseCartActivity extends AppCompatActivity {
    // DebugTAG
    private String TAG = BrowseCartActivity.class.getSimpleName();
    private int EnableThisLog = 1;
    //Context
    private Context context;
    // Intent
    private int programType;
    private String merchantID, merchantName, programID, programRewardsID,
            programName, originalPrice,
            currentPrice, currency, outletID, programImageURL;
    // Layout
    private TextView mTxtMerchantName, mTxtProgramName, mTxtItemPrice, mTxtSubtotal, mTxtTotalPrice;
    private EditText mSpinnerQuantity;
    private ImageView mImgProgramPicture, mSpinnerButtonMinus, mSpinnerButtonPlus;
    private Button mButtonCheckOut;
    private LinearLayout mLayoutContent, mLayoutQuantity, mLayoutSubtotal, mLayoutTotalPrice, mLayoutPayment;
    private ArrayList<String> spinnerNumber = new ArrayList<String>();
    /**
     * quantity is the count that both the stepper and checkout use; changeSpinnerValue keeps it
     * between 1 and maxQuantity inclusive.
     */
    private int quantity = 1, maxQuantity = 10;
    /**
     * Last computed price. It stays 0.0 until calculatePrice sees a numeric currentPrice, and it
     * keeps its old value when the price is empty or "free".
     */
    private double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsecart);
        context = getApplicationContext();
        generateActionToolbar();
        initializeLayout();
    }

    private void generateActionToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Starts BrowseMerchantImageAsyncTask and then waits on get() for the Bitmap, so the caller's
     * thread is held until the download ends. Returns null when NetworkChecker reports no
     * connection, or when the wait is interrupted or the task throws.
     */
    public Bitmap loadImage(String programBackgroundImgURL) {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            BrowseMerchantImageAsyncTask taskImageDownload = new BrowseMerchantImageAsyncTask();
            taskImageDownload.execute(programBackgroundImgURL);
            try {
                return taskImageDownload.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void initializeLayout() {
        //Initialize Layout
        // text
        mTxtMerchantName = (TextView) findViewById(R.id.txtMerchantName);
        // images
        mImgProgramPicture = (ImageView) findViewById(R.id.imgProgramPicture);
        mTxtProgramName = (TextView) findViewById(R.id.txtProgramName);
        mTxtItemPrice = (TextView) findViewById(R.id.txtItemPrice);
        mTxtSubtotal = (TextView) findViewById(R.id.txtSubtotal);
        mTxtTotalPrice = (TextView) findViewById(R.id.txtTotalPrice);
        mButtonCheckOut = (Button) findViewById(R.id.buttonCheckOut);
        mLayoutQuantity = (LinearLayout) findViewById(R.id.layoutQuantity);
        mLayoutSubtotal = (LinearLayout) findViewById(R.id.layoutSubtotal);
        mLayoutTotalPrice = (LinearLayout) findViewById(R.id.layoutTotalPrice);
        mLayoutPayment = (LinearLayout) findViewById(R.id.layoutPayment);
        mSpinnerQuantity = (EditText) findViewById(R.id.spinnerQuantity);
        mSpinnerButtonMinus = (ImageView) findViewById(R.id.spinnerButtonMinus);
        mSpinnerButtonPlus = (ImageView) findViewById(R.id.spinnerButtonPlus);
        mSpinnerQuantity.setEnabled(false);
        // Both stepper buttons only propose a new value; changeSpinnerValue decides whether to
        // accept it.
        mSpinnerButtonMinus.setOnClickListener(v -> changeSpinnerValue(quantity - 1));
        mSpinnerButtonPlus.setOnClickListener(v -> changeSpinnerValue(quantity + 1));
        // The lambda reads the fields when tapped, not when registered, so it sees the values that
        // prepareAsyncTask loads below.
        mButtonCheckOut.setOnClickListener(v -> purchaseProgramAction(programName, merchantName, currentPrice, programID, programType, quantity));
        //first call
        prepareAsyncTask();
    }

    /**
     * Values outside 1..maxQuantity are ignored: at quantity 10, plus proposes 11, which is
     * rejected, and quantity stays 10. The price is recalculated either way, so a rejected step
     * leaves the totals as they were.
     */
    private void changeSpinnerValue(int quantityvalue) {
        if (quantityvalue >= 1 && quantityvalue <= maxQuantity) {
            mSpinnerQuantity.setText("" + quantityvalue);
            quantity = quantityvalue;
        }
        calculatePrice();
    }

    /*
    Prepare to Check onCreate Data
     */
    private void prepareAsyncTask() {
        // Reads every purchase detail from the extras, then fills the screen. With no Intent or no
        // extras the activity closes at once, so applyContentData never runs without data.
        Intent intent = getIntent();
        if (!(intent == null)) {
            if (!(getIntent().getExtras() == null)) {
                //Get Value From Intent
                programID = intent.getStringExtra("programID");
                merchantID = intent.getStringExtra("merchantID");
                merchantName = intent.getStringExtra("merchantName");
                programRewardsID = intent.getStringExtra("welcome_birthday_ids");
                // A missing programType falls back to 1, which purchaseProgramAction maps to "rm".
                programType = intent.getIntExtra("programType", 1); //rm = 1, rs = 2, rv = 3
                programName = intent.getStringExtra("programName");
                originalPrice = intent.getStringExtra("originalPrice");
                currentPrice = intent.getStringExtra("currentPrice");
                currency = intent.getStringExtra("currency");
                outletID = intent.getStringExtra("outletID");
                programImageURL = intent.getStringExtra("programImageURL");
                applyContentData();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Fills the labels, computes the first total with quantity 1, and loads the program picture.
     * The value "none" in programImageURL means no picture, so the Picasso request is skipped; any
     * other value is trimmed before loading.
     */
    private void applyContentData() {
        mTxtMerchantName.setText(merchantName);
        mTxtProgramName.setText(programName);
        mTxtItemPrice.setText(currency + " " + currentPrice);
        calculatePrice();
        if (!programImageURL.trim().equals("none")) {
            Picasso.with(this)
                    .load(programImageURL.trim())
                    .error(R.drawable.img_placeholder_programimg)
                    .placeholder(R.drawable.img_placeholder_programimg)
                    .into(mImgProgramPicture);
        }
        // Only type 3 shows the quantity stepper. Other types keep quantity at 1, so their total
        // equals one item price.
        if (programType == 3) {
            mLayoutQuantity.setVisibility(View.VISIBLE);
        } else {
            mLayoutQuantity.setVisibility(View.GONE);
        }
    }

    /**
     * Multiplies quantity by currentPrice parsed as a double: with currentPrice "12.50" and
     * quantity 3, totalPrice becomes 37.5, and both labels show the currency, a space, then
     * "37.5". An empty price or "free" in any case skips the parse, and the labels show the
     * previous totalPrice, which is 0.0 at first.
     */
    private void calculatePrice() {
        if (!currentPrice.isEmpty() && !currentPrice.equalsIgnoreCase("free")) {
            double tempCurrentPrice = Double.parseDouble(currentPrice);
            totalPrice = quantity * tempCurrentPrice;
        }
        mTxtSubtotal.setText(currency + " " + totalPrice);
        mTxtTotalPrice.setText(currency + " " + totalPrice);
    }

    /**
     * Start Purchase Method
     */

    private void purchaseProgramAction(String programName, String merchantName, String currentPrice,
                                       String programid, int programtypetemp, int quantity) {
        // The dialog text uses the currency and totalPrice fields, while the unit price parameter
        // is what gets sent on to the payment screen.
        String message = "Are you sure you want to purchase " + programName + " from " + merchantName + " with " + currency + " " + totalPrice + " ?";
        String positivebutton = "Accept";
        String negativebutton = "Cancel";
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setMessage(message)
                .setPositiveButton(positivebutton, (dialog, id) -> {
                            dialog.dismiss();
                            // Maps the numeric type to the code the payment screen receives: 1 to
                            // "rm", 2 to "rs", 3 to "rv". Any other value leaves it empty.
                            String programtype = "";
                            if (programtypetemp == 1) {
                                programtype = "rm";
                            }
                            if (programtypetemp == 2) {
                                programtype = "rs";
                            }
                            if (programtypetemp == 3) {
                                programtype = "rv";
                            }
                            // Sends the unit price and the chosen quantity separately, not the
                            // computed total.
                            openBrowser(ConsumerUrl.PURCHASEPROGRAM_URL, getString(R.string.confirm_purchase_title), programid, programtype, quantity, currentPrice, outletID);

                        }
                )
                .setNegativeButton(negativebutton, (dialog, id) -> dialog.dismiss());
        final AlertDialog alert = alertbuilder.create();
        alert.show();
    }

    /**
     * Bundles the target URL, title and order details as extras for PaymentBrowserActivity. It
     * then finishes this activity, so going back from payment does not return to the cart.
     */
    private void openBrowser(String uri, String pagetitle, String programid, String programtype, int quantity, String programprice, String outletID) {
        Intent intent = new Intent(this, PaymentBrowserActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("pagetitle", pagetitle);
        intent.putExtra("programid", programid);
        intent.putExtra("programtype", programtype);
        intent.putExtra("quantity", quantity);
        intent.putExtra("programprice", programprice);
        intent.putExtra("outletID", outletID);
        startActivity(intent);
        finish();
    }



}
