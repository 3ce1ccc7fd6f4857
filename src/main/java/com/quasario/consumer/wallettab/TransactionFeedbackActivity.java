/*
 * Collects a one-to-four rating and an optional comment for a single transaction, then sends them
 * to the feedback endpoint. onCreate reads the transaction identifiers from the launching intent,
 * and initializeLayout then wires the views using the merchant name and points. selectIcon records
 * the chosen rating in ratingID and moves the activated state between the four icons.
 * submitFeedback runs TransactionFeedbackAsyncTask and waits for its answer before showing a
 * dialog. On success, dismissing that dialog clears CommonUtil.TransactionFeedbackButtonEnable and
 * finishes the activity.
 */
package com.quasario.consumer.wallettab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.LayoutManagement;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.TransactionFeedbackAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class TransactionFeedbackActivity extends AppCompatActivity {

    //Content / Object / ActionLink
    private Context context;
    private TextView mTxtActivityTitle;
    private TextView mLabelGetPoints;
    private ImageView mButtonPoor;
    private ImageView mButtonAverage;
    private ImageView mButtonGood;
    private ImageView mButtonExcellent;
    private TextView mLabelFeedback;
    private Button mButtonCancel;
    private Button mButtonSubmit;
    private EditText mEditTextFeedback;

    //Data / Variable
    private int ratingID = 0;
    /**
     * Remembers which icon is currently activated, so selectIcon can deactivate exactly that one;
     * 0 means none has been picked yet.
     */
    private int previousRatingID = 0;
    private String countryIndex;
    private String programID, programName, merchantName;
    private String memberID;
    private String transactionID;
    /**
     * Points offered for giving feedback, read from the "feedbackPoints" extra; it is also sent to
     * the server as text.
     */
    private Double feedbackPoints;
    private String outletID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactionfeedback);

        context = getApplicationContext();
        // Must run before initializeLayout, which writes merchantName into mTxtActivityTitle; that
        // view is looked up here.
        generateActionToolbar();

        Intent intent = getIntent();
        // Extras are read only when the intent carries a bundle; otherwise every string field
        // stays null and is passed to the task as null.
        if(intent!=null && getIntent().getExtras()!=null){
            countryIndex = intent.getStringExtra("countryIndex");
            programID = intent.getStringExtra("programID");
            programName = intent.getStringExtra("programName");
            merchantName = intent.getStringExtra("merchantName");
            memberID = intent.getStringExtra("memberID");
            transactionID = intent.getStringExtra("transactionID");
            // A missing key yields 0, which keeps the points label hidden.
            feedbackPoints = intent.getDoubleExtra("feedbackPoints", 0);
            outletID = intent.getStringExtra("outletID");
        }

        // Runs after the extras are read because it uses feedbackPoints and merchantName.
        initializeLayout();
    }

    //Toolbar
    private void generateActionToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The built-in title is blanked so only the custom mTxtActivityTitle view shows text;
        // initializeLayout later fills it with the merchant name.
        toolbar.setTitle("");
        mTxtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        mTxtActivityTitle.setText("");
        setSupportActionBar(toolbar);
    }

    //Layout
    private void initializeLayout(){

        //Content / Object / ActionLink
        mLabelGetPoints = (TextView) findViewById(R.id.labelGetPoints);
        mButtonPoor = (ImageView) findViewById(R.id.buttonPoor);
        mButtonAverage = (ImageView) findViewById(R.id.buttonAverage);
        mButtonGood = (ImageView) findViewById(R.id.buttonGood);
        mButtonExcellent = (ImageView) findViewById(R.id.buttonExcellent);
        mLabelFeedback = (TextView) findViewById(R.id.labelFeedback);
        mButtonCancel = (Button) findViewById(R.id.buttonCancel);
        mButtonSubmit = (Button) findViewById(R.id.buttonSubmit);
        mEditTextFeedback = (EditText) findViewById(R.id.editTextFeedback);

        //Label Points
        if(feedbackPoints < 0){
            // Zero and negative values both hide the label; only a positive value shows it, e.g.
            // 5.0 becomes "(get 5.0 points)" because Double concatenation keeps the decimal.
            mLabelGetPoints.setVisibility(View.GONE);
        }else if(feedbackPoints == 0){
            mLabelGetPoints.setVisibility(View.GONE);
        }else if(feedbackPoints > 0){
            mLabelGetPoints.setVisibility(View.VISIBLE);
            mLabelGetPoints.setText("(get "+feedbackPoints+" points)");
        }

        mTxtActivityTitle.setText(merchantName);

        // Cancel closes the screen without sending anything.
        mButtonCancel.setOnClickListener(v -> finish());

        //Submit Feedback
        mButtonSubmit.setOnClickListener(v -> submitFeedback());

        //Select Icon
        mButtonPoor.setOnClickListener(view -> selectIcon(1));
        // Each icon passes a fixed id: Poor 1, Average 2, Good 3, Excellent 4; that id becomes
        // ratingID.
        mButtonAverage.setOnClickListener(view -> selectIcon(2));
        mButtonGood.setOnClickListener(view -> selectIcon(3));
        mButtonExcellent.setOnClickListener(view -> selectIcon(4));
    }

    //Select Icon
    private void selectIcon(int selectID){

        ratingID = selectID;
        //If previously selected, reset it.
        if(previousRatingID==1){
            // On the first pick previousRatingID is 0, so no branch matches and nothing is
            // deactivated.
            mButtonPoor.setActivated(false);
        }else if(previousRatingID==2){
            mButtonAverage.setActivated(false);
        }else if(previousRatingID==3){
            mButtonGood.setActivated(false);
        }else if(previousRatingID==4){
            mButtonExcellent.setActivated(false);
        }

        //Select Icon
        if(selectID==1){
            // Tapping the already selected icon deactivates and then reactivates it, so a rating
            // cannot be cleared once chosen.
            mButtonPoor.setActivated(true);
        }else if(selectID==2){
            mButtonAverage.setActivated(true);
        }else if(selectID==3){
            mButtonGood.setActivated(true);
        }else if(selectID==4){
            mButtonExcellent.setActivated(true);
        }

        previousRatingID = selectID;
    }

    //Submit Feedback to Server
    private void submitFeedback(){
        // Without a network connection the tap does nothing and shows no message.
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)){
            if(ratingID!=0) {
                // An empty comment is allowed; only a rating is required.
                final String feedbackComment = mEditTextFeedback.getText().toString();

                //Call TransactionFeedback Server
                TransactionFeedbackAsyncTask task = new TransactionFeedbackAsyncTask(
                        countryIndex, programID, memberID, transactionID, ""+feedbackPoints, ratingID, feedbackComment, outletID
                );
                // feedbackPoints goes to the task as text, so 5.0 is sent as "5.0". task.get()
                // below blocks until the request finishes and returns its raw string.
                task.execute(ConsumerUrl.TRANSACTIONFEEDBACK_URL);
                try {
                    String result = task.get();
                    if (result!=null) {
                        // Index 0 of the parsed list is the status, and index 1 is the message
                        // shown in both outcomes. Status "1" or "true" in any case counts as
                        // success.
                        ArrayList<String> taskResult = task.getTaskResult(result);
                        if ( (taskResult.get(0).equals("1")) || (taskResult.get(0).equalsIgnoreCase("true")) ) {
                            String message = taskResult.get(1);
                            String positivebutton = "OK";
                            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                            alertbuilder.setMessage(message)
                                    .setPositiveButton(positivebutton, (dialog, which) -> dialog.dismiss());
                            AlertDialog alert = alertbuilder.create();
                            alert.show();
                            // The listener is attached after show(); dismissing through the OK
                            // button fires it, which clears the shared flag and then closes the
                            // screen.
                            alert.setOnDismissListener((DialogInterface dialog) -> {
                                CommonUtil.TransactionFeedbackButtonEnable = false;
                                //Finish Activity
                                finish();
                            });
                        }else{
                            String message = taskResult.get(1);
                            CommonUtil.AlertDialogOneButton(this, message, getString(R.string.text_ok));
                        }
                    }else{
                        // A null response shows the generic server error instead of a parsed
                        // message.
                        CommonUtil.AlertDialogOneButton(this, LayoutManagement.SERVER_ERROR, "OK");
                    }

                } catch (InterruptedException e) {
                    // An interrupted or failed task is only logged; the user sees no dialog.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }else{
                // Shown while ratingID is still 0, i.e. no icon has been tapped.
                String message = "Please rate us first.";
                CommonUtil.AlertDialogOneButton(this, message, getString(R.string.text_ok));
            }
        }
    }
}
