/*
 * Lets the user enter receipt details for the program in CommonUtil.SELECTEDPROGRAM (outlet, date,
 * receipt number and total) and submits them through ReceiptSubmitAsyncTask. onCreate reads the
 * uploadMode extra and builds the layout, filling the outlet spinner from the program's outlet
 * list and setting the date to today. The date field opens a DatePicker overlay inside the layout,
 * whose OK button writes the chosen date back as dd-MM-yyyy. Submitting waits for the task's
 * result, shows the server's message in a dialog and closes the activity once that dialog is
 * dismissed; closing or pressing back first asks for confirmation.
 */
package com.quasario.consumer.wallettab;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.util.MyDateUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.LayoutManagement;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.object.ParticipatingOutlet;
import com.quasario.consumer.utilities.task.ReceiptSubmitAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class WalletReceiptConfirmActivity extends AppCompatActivity {

    private String TAG = WalletReceiptConfirmActivity.class.getSimpleName();
    private int EnableThisLog = 1;
    private Context context;
    private ImageView mButtonClose;
    private TextView mLabelDesc, mTxtReceiptDate, mTxtReceiptNo, mTxtTotal;
    private Spinner mSpinnerOutlet;
    private Button mButtonSubmit, mButtonDatePickerOK, mButtonDatePickerCancel;
    private RelativeLayout mLayoutDatePicker, mLayoutProgressBar;
    private DatePicker mDatePickerDOB;
    private View mViewBlackBlock;
    /**
     * Used both to parse the shown date into the picker and to format the picked date, so the date
     * text must stay in dd-MM-yyyy for showDatePicker to preselect it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Shared scratch value for showDatePicker and setSelectedDate; it holds the last parsed or
     * picked date.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Parallel lists filled in the same order by addOutletSpinner, so one spinner position indexes
     * both the matching name and the matching ID.
     */
    ArrayList<String> outletNameList = new ArrayList<>();
    ArrayList<String> outletIDList = new ArrayList<>();
    /**
     * Read from the uploadMode Intent extra, 0 when absent, and passed unchanged to
     * ReceiptSubmitAsyncTask.
     */
    int uploadMode;
    /**
     * True while a submission runs or its result dialog is open, so further taps on Submit do not
     * start a second task.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walletreceiptconfirm);

        context = getApplicationContext();
        uploadMode = getIntent().getIntExtra("uploadMode", 0);

        initializeLayout();
    }

    //Function that define and initialize all the items that are used in the layout
    private void initializeLayout() {

        mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        mLabelDesc = (TextView) findViewById(R.id.labelDesc);
        mSpinnerOutlet = (Spinner) findViewById(R.id.spinnerOutlet);
        mTxtReceiptDate = (TextView) findViewById(R.id.txtReceiptDate);
        mTxtReceiptNo = (TextView) findViewById(R.id.txtReceiptNo);
        mTxtTotal = (TextView) findViewById(R.id.txtTotal);
        mButtonSubmit = (Button) findViewById(R.id.buttonSubmit);

        mLayoutDatePicker = (RelativeLayout) findViewById(R.id.layoutDatePicker);
        mDatePickerDOB = (DatePicker) findViewById(R.id.datePickerDOB);
        mButtonDatePickerOK = (Button) findViewById(R.id.buttonDatePickerOK);
        mButtonDatePickerCancel = (Button) findViewById(R.id.buttonDatePickerCancel);
        mViewBlackBlock = (View) findViewById(R.id.viewBlackBlock);
        mLayoutProgressBar = (RelativeLayout) findViewById(R.id.progressbarLoading);


        mLayoutProgressBar.setVisibility(View.GONE);

        addOutletSpinner();

        mLayoutDatePicker.setVisibility(View.GONE);

        mButtonClose.setOnClickListener(v -> cancelSubmit());

        mButtonSubmit.setOnClickListener(v -> {
            // The overlay is shown on every tap, even while a submission is running;
            // submitReceiptTask hides it again on its no-network, no-selection and result paths.
            mLayoutProgressBar.setVisibility(View.VISIBLE);
            if (!isLoading) {
                submitReceiptTask();
            }
        });

        mButtonDatePickerOK.setOnClickListener(this::setSelectedDate);

        mButtonDatePickerCancel.setOnClickListener(this::hideDatePicker);

        mTxtReceiptDate.setOnClickListener(this::showDatePicker);

        mViewBlackBlock.setOnClickListener(this::hideDatePicker);

        // Starts from the current date given by MyDateUtil, so the picker has a value to preselect
        // the first time it opens.
        mTxtReceiptDate.setText(MyDateUtil.getCurrentDateFormat());
    }

    private void showDatePicker(View v) {

        CommonUtil.hideKeyBoard(context, v);
        mLayoutDatePicker.setVisibility(View.VISIBLE);
        // Preselects the picker with the date currently shown; if that text does not parse as
        // dd-MM-yyyy, the stack trace is printed and the picker keeps its previous date.
        if (!mTxtReceiptDate.getText().equals(""))
            try {
                Date convertedDate = dateFormat.parse(mTxtReceiptDate.getText().toString().trim());
                calendar.setTime(convertedDate);
                mDatePickerDOB.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
    }

    private void setSelectedDate(View v) {
        int year = mDatePickerDOB.getYear();
        int month = mDatePickerDOB.getMonth();
        int day = mDatePickerDOB.getDayOfMonth();
        // DatePicker and Calendar both count months from 0, so the month passes through without
        // adjustment.
        calendar.set(year, month, day);
        mTxtReceiptDate.setText(dateFormat.format(calendar.getTime()));

        hideDatePicker(v);
    }

    private void hideDatePicker(View v) {
        CommonUtil.hideKeyBoard(context, v);
        mLayoutDatePicker.setVisibility(View.GONE);
    }

    private void addOutletSpinner() {

        ArrayList<ParticipatingOutlet> outletlist = CommonUtil.SELECTEDPROGRAM.getOutletList();

        // An empty outlet list leaves the spinner with no selection, which submitReceiptTask
        // handles as a negative position.
        for (int i = 0; i < outletlist.size(); i++) {
            outletNameList.add(outletlist.get(i).getOutletName());
            outletIDList.add(outletlist.get(i).getOutletID());
        }

        ArrayAdapter<String> outletAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, outletNameList);
        outletAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        mSpinnerOutlet.setAdapter(outletAdapter);
    }

    private void submitReceiptTask() {

        // Set before the network check; the no-network and no-selection exits below reset it and
        // hide the progress overlay.
        isLoading = true;

        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            //Submit Receipt Task
            String countryIndex = CommonUtil.SELECTEDPROGRAM.getCountryIndex();
            String merchantID = CommonUtil.SELECTEDPROGRAM.getMerchantID();
            String programID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            int selectedPosition = mSpinnerOutlet.getSelectedItemPosition();
            // A negative position means nothing is selected, for example when the program has no
            // outlets, and the submission is then dropped without a message.
            if (selectedPosition < 0) {
                isLoading = false;
                mLayoutProgressBar.setVisibility(View.GONE);
                return;
            }
            String outletName = outletNameList.get(selectedPosition);
            String outletID = outletIDList.get(selectedPosition);
            String receiptNo = mTxtReceiptNo.getText().toString();
            String amount = mTxtTotal.getText().toString();
            String receiptDate = mTxtReceiptDate.getText().toString();

            ReceiptSubmitAsyncTask task = new ReceiptSubmitAsyncTask(uploadMode, countryIndex, merchantID, programID, outletID, receiptNo, amount, receiptDate);
            task.execute(ConsumerUrl.SRORECEIPTUPLOAD_URL);

            try {
                // get() waits for the task to finish and returns its raw status string; null leads
                // to the server error dialog below.
                String mStatus = task.get();

                if (mStatus != null) {
                    // The parsed result holds the success flag at index 0, accepted as 1 or true,
                    // and the message shown to the user at index 2.
                    ArrayList<String> tmpResult = task.getTaskResult(mStatus);
                    mLayoutProgressBar.setVisibility(View.GONE);

                    if (tmpResult.get(0).equals("1") || tmpResult.get(0).equals("true")) {

                        String message = tmpResult.get(2);
                        String positivebutton = "OK";
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        alertbuilder.setMessage(message)
                                .setPositiveButton(positivebutton, (dialog, which) -> dialog.dismiss());
                        AlertDialog alert = alertbuilder.create();
                        alert.show();
                        // isLoading is cleared and the activity closed only when the dialog is
                        // dismissed, so Submit stays blocked while the message is on screen.
                        alert.setOnDismissListener(dialog -> {
                            isLoading = false;
                            WalletReceiptConfirmActivity.this.finish();
                        });
                    } else {
                        String message = tmpResult.get(2);
                        String positivebutton = "OK";
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        alertbuilder.setMessage(message)
                                .setPositiveButton(positivebutton, (dialog, which) -> dialog.dismiss());
                        AlertDialog alert = alertbuilder.create();
                        alert.show();
                        // A rejected submission also closes the activity after its message, so the
                        // user has to reopen the screen to try again.
                        alert.setOnDismissListener(dialog -> {
                            WalletReceiptConfirmActivity.this.finish();
                            isLoading = false;
                        });
                    }
                } else {
                    isLoading = false;
                    mLayoutProgressBar.setVisibility(View.GONE);
                    // A null status shows the generic server error text, and the form stays open
                    // for another attempt.
                    CommonUtil.AlertDialogOneButton(this, LayoutManagement.SERVER_ERROR, "OK");
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            // Without a connection nothing is sent and no message is shown; the form stays as it
            // was.
            isLoading = false;
            mLayoutProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only Yes finishes the activity; No just closes the dialog and keeps the entered data.
     */
    private void cancelSubmit() {
        String message = "Are you sure you want to cancel the submission?";
        String positivebutton = "Yes";
        String negativebutton = "No";
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setMessage(message)
                .setPositiveButton(positivebutton, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton(negativebutton, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertbuilder.create();
        alert.show();
    }

    /**
     * Sends back presses through the same confirmation as the close button, so back never leaves
     * the screen without asking.
     */
    @Override
    public void onBackPressed() {
        cancelSubmit();
    }
}
