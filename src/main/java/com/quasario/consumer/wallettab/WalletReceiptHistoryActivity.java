/*
 * Shows the details of one submitted receipt for the selected program and lets the user report a
 * mistake or view the receipt image. onCreate finds the views, picks the successful, declined or
 * processing panel from the "receiptstatus" extra and maps that status to an action code, then
 * fetchRetrieveData sends that code to the server. Text fields are filled from a positional list
 * whose layout depends on that code. One screen holds three overlays: the main layout, the
 * report-mistake form and the receipt image. Buttons switch between them by toggling visibility.
 * The image buttons read imageURL, which only a completed fetch sets.
 */
package com.quasario.consumer.wallettab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.LayoutManagement;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.ReceiptHistoryAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WalletReceiptHistoryActivity extends AppCompatActivity {

    /**
     * Log tag for both network methods.
     */
    private String TAG = WalletReceiptHistoryActivity.class.getSimpleName();
    private int EnableThisLog = 1;

    private RelativeLayout mLayoutMain;
    private ImageView mButtonClose;
    private TextView mLabelReceiptSubmitted, mTxtReceiptSubmitted, mLabelMerchant, mTxtMerchantName, mTxtOutletName;
    private TextView mLabelReceiptDate, mTxtReceiptDate, mLabelReceiptNo, mTxtReceiptNo;
    private LinearLayout mButtonBack;
    private TextView mLabelStatus, mLabelTransactionDetails, mLabelPointsAmount, mTxtPointsAmount, mLabelPointsCredited;
    private TextView mTxtPointsCredited, mLabelCreditedDateTime, mTxtCreditedDateTime, mLabelCreditedToCardTitle;
    private TextView mTxtCreditedToCardTitle, mLabelDeclined, mTxtStatusDate, mLabelReason, mTxtReason;
    private TextView mLabelProcessing, mLabelDescProcessing, mLabelSuccessful;
    private Button mButtonReportMistake, mButtonViewReceipt;
    private LinearLayout mLayoutSuccessful, mLayoutDeclined, mLayoutProcessing, mLayoutStatusSuccessful;
    private LinearLayout mLayoutStatusRejection;

    // For Report Mistake
    private RelativeLayout mLayoutMainReportMistake;
    private ImageView mButtonReportMistakeClose;
    private TextView mLabelBack, mLabelReportMistake, mLabelReportMistakeDesc;
    private EditText mEditTextReportMistake;
    private Button mButtonReport, mButtonViewReceipt2;

    // For View Receipt
    private RelativeLayout mLayoutMainViewReceipt;
    private ImageView mButtonViewReceiptClose, mImgReceipt;
    private LinearLayout mButtonBackViewReceipt;
    private TextView mLabelBackViewReceipt;

    /**
     * Receipt image address, set only by the declined and successful branches of
     * fetchRetrieveData. Both view-receipt handlers read it, so for a processing receipt it stays
     * null.
     */
    private String imageURL;
    /**
     * receiptid is sent with both the status request and the mistake report.
     */
    private String receiptstatus, receiptid;
    /**
     * Application context, used for Picasso and for hiding the keyboard. The dialogs are given the
     * activity itself instead.
     */
    private Context context;
    /**
     * 2 = declined, 3 = processing, 4 = successful. It selects both the request sent and the index
     * layout used to read the reply. It stays 0 when the intent has no extras.
     */
    private int actionID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initializeLayout, since every findViewById there
        // depends on it.
        setContentView(R.layout.activity_walletreceipthistory);
        context = this.getApplicationContext();

        // Must run before the status branch, because the showAs methods use the views it finds. It
        // also hides every status panel, so with no extras no panel shows at all.
        initializeLayout();
        final Intent intent = getIntent();
        if (intent != null) {
            if (getIntent().getExtras() != null) {
                receiptstatus = intent.getStringExtra("receiptstatus");
                receiptid = intent.getStringExtra("receiptID");
                // The match ignores case, so "successful" also selects action 4. A null or
                // unrecognised status falls back to processing with action 3.
                if (receiptstatus != null) {
                    if (receiptstatus.equalsIgnoreCase("Successful")) {
                        actionID = 4;
                        showAsSuccessful();
                    } else if (receiptstatus.equalsIgnoreCase("Declined")) {
                        actionID = 2;
                        showAsDeclined();
                    } else if (receiptstatus.equalsIgnoreCase("Processing")) {
                        actionID = 3;
                        showAsProcessing();
                    } else {
                        actionID = 3;
                        showAsProcessing();
                    }
                } else {
                    actionID = 3;
                    showAsProcessing();
                }
            }
        }
        // Runs even without extras, in which case actionID is 0 and receiptid is null. No reply
        // branch matches 0, so the fields keep their layout defaults.
        fetchRetrieveData();
    }

    /**
     * Finds every view, fills the merchant name and card title from CommonUtil.SELECTEDPROGRAM,
     * hides all status panels and overlays, and wires the navigation. SELECTEDPROGRAM has to be
     * set before this activity opens, or these calls throw.
     */
    private void initializeLayout() {
        mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        // The close icon leaves the screen entirely.
        mButtonClose.setOnClickListener(v -> finish());

        mLabelReceiptSubmitted = (TextView) findViewById(R.id.labelReceiptSubmitted);
        mTxtReceiptSubmitted = (TextView) findViewById(R.id.txtReceiptSubmitted);

        mLabelMerchant = (TextView) findViewById(R.id.labelMerchant);
        mTxtMerchantName = (TextView) findViewById(R.id.txtMerchantName);
        // The merchant name comes from the shared program, not from the server reply. Only the
        // outlet name is per receipt.
        mTxtMerchantName.setText(CommonUtil.SELECTEDPROGRAM.getMerchantName());
        mTxtOutletName = (TextView) findViewById(R.id.txtOutletName);

        mLabelReceiptDate = (TextView) findViewById(R.id.labelReceiptDate);
        mTxtReceiptDate = (TextView) findViewById(R.id.txtReceiptDate);

        mLabelReceiptNo = (TextView) findViewById(R.id.labelReceiptNo);
        mTxtReceiptNo = (TextView) findViewById(R.id.txtReceiptNo);

        mLabelStatus = (TextView) findViewById(R.id.labelStatus);

        mLayoutSuccessful = (LinearLayout) findViewById(R.id.layoutSuccessful);
        mLabelSuccessful = (TextView) findViewById(R.id.labelSuccessful);
        mLayoutSuccessful.setVisibility(View.GONE);

        mLayoutDeclined = (LinearLayout) findViewById(R.id.layoutDeclined);
        mLabelDeclined = (TextView) findViewById(R.id.labelDeclined);
        mLayoutDeclined.setVisibility(View.GONE);

        mLayoutProcessing = (LinearLayout) findViewById(R.id.layoutProcessing);
        mLabelProcessing = (TextView) findViewById(R.id.labelProcessing);
        mLayoutProcessing.setVisibility(View.GONE);

        mTxtStatusDate = (TextView) findViewById(R.id.txtStatusDate);

        mLayoutStatusSuccessful = (LinearLayout) findViewById(R.id.layoutStatusSuccessful);
        mLabelTransactionDetails = (TextView) findViewById(R.id.labelTransactionDetails);

        mLabelPointsAmount = (TextView) findViewById(R.id.labelPointsAmount);
        mTxtPointsAmount = (TextView) findViewById(R.id.txtPointsAmount);

        mLabelPointsCredited = (TextView) findViewById(R.id.labelPointsCredited);
        mTxtPointsCredited = (TextView) findViewById(R.id.txtPointsCredited);

        mLabelCreditedDateTime = (TextView) findViewById(R.id.labelCreditedDateTime);
        mTxtCreditedDateTime = (TextView) findViewById(R.id.txtCreditedDateTime);

        mLabelCreditedToCardTitle = (TextView) findViewById(R.id.labelCreditedToCardTitle);
        mTxtCreditedToCardTitle = (TextView) findViewById(R.id.txtCreditedToCardTitle);
        mTxtCreditedToCardTitle.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());

        mButtonReportMistake = (Button) findViewById(R.id.buttonReportMistake);
        mButtonViewReceipt2 = (Button) findViewById(R.id.buttonViewReceipt2);

        // For Report Mistake
        mLayoutMainReportMistake = (RelativeLayout) findViewById(R.id.layoutMainReportMistake);
        mButtonReportMistakeClose = (ImageView) findViewById(R.id.buttonReportMistakeClose);
        mButtonBack = (LinearLayout) findViewById(R.id.buttonBack);
        mLabelBack = (TextView) findViewById(R.id.labelBack);
        mLabelReportMistake = (TextView) findViewById(R.id.labelReportMistake);
        mLabelReportMistakeDesc = (TextView) findViewById(R.id.labelReportMistakeDesc);
        mEditTextReportMistake = (EditText) findViewById(R.id.editTextReportMistake);
        mButtonReport = (Button) findViewById(R.id.buttonReport);

        // The report form starts hidden. Opening it swaps it in for the main layout.
        mLayoutMainReportMistake.setVisibility(View.GONE);
        mButtonReportMistake.setOnClickListener(view -> {
            mLayoutMainReportMistake.setVisibility(View.VISIBLE);
            mLayoutMain.setVisibility(View.GONE);
        });
        // Closing the report form finishes the whole activity rather than returning to the main
        // layout.
        mButtonReportMistakeClose.setOnClickListener(view -> finish());
        // Restores the main layout and hides the keyboard before sending. The text field is not
        // cleared, so reopening the form shows what was typed before.
        mButtonReport.setOnClickListener(view -> {
            mLayoutMainReportMistake.setVisibility(View.GONE);
            mLayoutMain.setVisibility(View.VISIBLE);
            CommonUtil.hideKeyBoard(context, view);
            fetchReportMistakeData();
        });
        // Returns to the main layout without sending anything.
        mButtonBack.setOnClickListener(view -> {
            mLayoutMainReportMistake.setVisibility(View.GONE);
            mLayoutMain.setVisibility(View.VISIBLE);
        });

        mLayoutStatusSuccessful.setVisibility(View.GONE);

        mLayoutStatusRejection = (LinearLayout) findViewById(R.id.layoutStatusRejection);

        mLabelReason = (TextView) findViewById(R.id.labelReason);
        mTxtReason = (TextView) findViewById(R.id.txtReason);

        mButtonViewReceipt = (Button) findViewById(R.id.buttonViewReceipt);
        mLayoutStatusRejection.setVisibility(View.GONE);

        mLabelDescProcessing = (TextView) findViewById(R.id.labelDescProcessing);
        mLabelDescProcessing.setVisibility(View.GONE);

        mLayoutMainViewReceipt = (RelativeLayout) findViewById(R.id.layoutMainViewReceipt);
        mButtonViewReceiptClose = (ImageView) findViewById(R.id.buttonViewReceiptClose);
        mButtonBackViewReceipt = (LinearLayout) findViewById(R.id.buttonBackViewReceipt);
        mLabelBackViewReceipt = (TextView) findViewById(R.id.labelBackViewReceipt);
        mImgReceipt = (ImageView) findViewById(R.id.imgReceipt);

        mLayoutMainViewReceipt.setVisibility(View.GONE);

        // Trims the address, scales the image to 1200 by 800 and then rotates it 90 degrees.
        mButtonViewReceipt.setOnClickListener(view -> {
            mLayoutMainViewReceipt.setVisibility(View.VISIBLE);
            mLayoutMain.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(imageURL == null ? null : imageURL.trim()).resize(1200, 800).rotate(90).into(mImgReceipt);
        });

        // Same behaviour as the handler above but for the second button. Keep the two in step if
        // image loading changes.
        mButtonViewReceipt2.setOnClickListener(view -> {
            mLayoutMainViewReceipt.setVisibility(View.VISIBLE);
            mLayoutMain.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(imageURL == null ? null : imageURL.trim()).resize(1200, 800).rotate(90).into(mImgReceipt);
        });

        // As with the report form, close finishes the activity while the back control only returns
        // to the main layout.
        mButtonViewReceiptClose.setOnClickListener(view -> finish());
        mButtonBackViewReceipt.setOnClickListener(view -> {
            mLayoutMainViewReceipt.setVisibility(View.GONE);
            mLayoutMain.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Each of the three showAs methods sets the same six views. Whichever runs last therefore
     * fully defines which status header and detail block are visible.
     */
    private void showAsSuccessful() {
        mLayoutSuccessful.setVisibility(View.VISIBLE);
        mLayoutDeclined.setVisibility(View.GONE);
        mLayoutProcessing.setVisibility(View.GONE);
        mLayoutStatusSuccessful.setVisibility(View.VISIBLE);
        mLayoutStatusRejection.setVisibility(View.GONE);
        mLabelDescProcessing.setVisibility(View.GONE);
    }

    private void showAsDeclined() {
        mLayoutSuccessful.setVisibility(View.GONE);
        mLayoutDeclined.setVisibility(View.VISIBLE);
        mLayoutProcessing.setVisibility(View.GONE);
        mLayoutStatusSuccessful.setVisibility(View.GONE);
        mLayoutStatusRejection.setVisibility(View.VISIBLE);
        mLabelDescProcessing.setVisibility(View.GONE);
    }

    /**
     * Only the processing state shows the descriptive label.
     */
    private void showAsProcessing() {
        mLayoutSuccessful.setVisibility(View.GONE);
        mLayoutDeclined.setVisibility(View.GONE);
        mLayoutProcessing.setVisibility(View.VISIBLE);
        mLayoutStatusSuccessful.setVisibility(View.GONE);
        mLayoutStatusRejection.setVisibility(View.GONE);
        mLabelDescProcessing.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing, without any message, when there is no network. Otherwise it builds the task
     * from the program's country, merchant, program and member ids plus receiptid and the current
     * actionID. execute followed by get() waits on the calling thread until the reply arrives. A
     * null reply shows the server-error dialog.
     */
    private void fetchRetrieveData() {

        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            ReceiptHistoryAsyncTask taskReceiptDetails = new ReceiptHistoryAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    actionID, CommonUtil.SELECTEDPROGRAM.getMerchantID(), CommonUtil.SELECTEDPROGRAM.getProgramID(),
                    CommonUtil.SELECTEDPROGRAM.getMemberID(), receiptid);

            taskReceiptDetails.execute(ConsumerUrl.SRORECEIPTHISTORY_URL);

            try {
                String result = taskReceiptDetails.get();
                if (result != null) {
                    final ArrayList<String> tempArrayList = taskReceiptDetails.getReceiptHistoryStatus(result);
                    // The size check only rules out an empty list. A declined reply needs 7
                    // entries, a processing reply 5 and a successful reply 9. A shorter list
                    // throws on indexing, is caught below, and leaves the fields set so far in
                    // place.
                    if (tempArrayList.size() > 0) {
                        if (actionID == 2) {
                            mTxtReceiptSubmitted.setText(tempArrayList.get(0));
                            mTxtOutletName.setText(tempArrayList.get(1));
                            mTxtStatusDate.setText(tempArrayList.get(2));
                            mTxtReceiptDate.setText(tempArrayList.get(3));
                            mTxtReceiptNo.setText(tempArrayList.get(4));
                            mTxtReason.setText(tempArrayList.get(5));
                            imageURL = tempArrayList.get(6);
                        } else if (actionID == 3){
                            mTxtReceiptSubmitted.setText(tempArrayList.get(0));
                            mTxtOutletName.setText(tempArrayList.get(1));
                            // The processing reply has no status date, so every later index is one
                            // lower than in the declined layout. For example, the receipt date is
                            // at 2 instead of 3.
                            mTxtStatusDate.setVisibility(View.GONE);
                            mTxtReceiptDate.setText(tempArrayList.get(2));
                            mTxtReceiptNo.setText(tempArrayList.get(3));
                            // The reason is filled even though the rejection block stays hidden
                            // for processing. No image address is read here.
                            mTxtReason.setText(tempArrayList.get(4));
                        } else if (actionID == 4){
                            mTxtReceiptSubmitted.setText(tempArrayList.get(0));
                            mTxtOutletName.setText(tempArrayList.get(1));
                            mTxtStatusDate.setText(tempArrayList.get(2));
                            mTxtReceiptDate.setText(tempArrayList.get(3));
                            mTxtReceiptNo.setText(tempArrayList.get(4));
                            mTxtPointsAmount.setText(tempArrayList.get(5));
                            mTxtPointsCredited.setText(tempArrayList.get(6));
                            mTxtCreditedDateTime.setText(tempArrayList.get(7));
                            // In the successful layout the image address is the last entry, index
                            // 8, after the three points fields at 5 to 7.
                            imageURL = tempArrayList.get(8);
                        }
                    }
                } else {
                    CommonUtil.AlertDialogOneButton(this, LayoutManagement.SERVER_ERROR, "OK");
                }
            } catch (Exception e) {
                // Any failure from get() or from indexing the reply is only logged. The screen
                // keeps whatever was already shown.
                Log.e(TAG, "fetchReportMistakeData: " + e.getMessage());
            }
        }
    }

    /**
     * Sends the typed text as a report using action 5 and the seven-argument task constructor. It
     * then shows the server's reply in a one-button dialog.
     */
    private void fetchReportMistakeData() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            final int reportactionID = 5;
            // Sent as typed, including when empty. No length or content check happens before the
            // request.
            final String reportContents = mEditTextReportMistake.getText().toString();

            ReceiptHistoryAsyncTask taskReceiptDetails = new ReceiptHistoryAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    reportactionID, CommonUtil.SELECTEDPROGRAM.getMerchantID(), CommonUtil.SELECTEDPROGRAM.getProgramID(),
                    CommonUtil.SELECTEDPROGRAM.getMemberID(), receiptid, reportContents);

            taskReceiptDetails.execute(ConsumerUrl.SRORECEIPTHISTORY_URL);

            try {
                String result = taskReceiptDetails.get();
                if (result != null) {
                    final ArrayList<String> tempArrayList = taskReceiptDetails.getReceiptHistoryStatus(result);
                    if (tempArrayList.size() > 0) {
                        // Index 1 holds the message to show and index 0 is not read. A one-entry
                        // reply throws here, lands in the catch, and no dialog appears.
                        String message = tempArrayList.get(1);
                        CommonUtil.AlertDialogOneButton(this, message, getString(R.string.text_ok));
                    }
                }
                else {
                    // A null reply gets the same server-error dialog as the status fetch.
                    CommonUtil.AlertDialogOneButton(this, LayoutManagement.SERVER_ERROR, "OK");
                }
            } catch (Exception e) {
                Log.e(TAG, "fetchReportMistakeData: " + e.getMessage());
            }
        }
    }
}
