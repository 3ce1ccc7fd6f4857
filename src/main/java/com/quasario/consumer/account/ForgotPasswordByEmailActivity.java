/*
 * Sends a password reset request for an entered email address. A tap on submit trims and checks
 * the email, checks connectivity, then runs ForgotPasswordAsyncTask against FORGOTPASSWORD_URL
 * behind a progress dialog the user cannot cancel. The callbacks read the status from results[0]
 * and the message from results[1]. On success the message is shown and OK closes the screen, while
 * a failure status or an error shows its text and keeps the screen open.
 */
package com.quasario.consumer.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.DialogUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.task.ForgotPasswordAsyncTask;

import java.util.List;

public class ForgotPasswordByEmailActivity extends AppCompatActivity {
    private EditText mTxtEmail;
    private Button mButtonSubmit;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword_byemail);

        setupToolbar();
        initializeLayout();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void initializeLayout() {
        mTxtEmail = findViewById(R.id.txtEmail);
        mButtonSubmit = findViewById(R.id.buttonSubmit);
        // The method reference passes the tapped button as v, which retrievePassword uses to hide
        // the keyboard.
        mButtonSubmit.setOnClickListener(this::retrievePassword);
    }

    /**
     * retrievePassword Method
     * Event trigger when button is pressed
     *
     * @param v View value
     */
    public void retrievePassword(View v) {
        CommonUtil.hideKeyBoard(this, v);
        String consumerEmail = mTxtEmail.getText().toString().trim();
        // A blank or all-space email shows an alert and sends nothing; the address format is not
        // checked here.
        if (consumerEmail.isEmpty() || !(consumerEmail.length() > 0)) {
            DialogUtil.showAlertWithOk(this, "Password", getString(R.string.login_enter_email));
        } else {
            if (ConnectionUtil.isInternetConnected(this)) {
                getPassword(consumerEmail);
            } else {
                // Being offline is reported with a short Toast rather than a dialog, and no
                // progress dialog is shown.
                Toast.makeText(ForgotPasswordByEmailActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each call builds a new dialog and replaces the field. The user cannot cancel it, so it stays
     * until a callback dismisses it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void getPassword(String consumerEmail) {
        showProgressDialog();
        ForgotPasswordAsyncTask taskCard = new ForgotPasswordAsyncTask(consumerEmail, new ForgotPasswordAsyncTask.Callback() {
            @Override
            public void onSuccess(List<String> results) {
                // If the activity was destroyed while the request ran, the callback returns before
                // touching any dialog, since dialogs cannot be shown on a destroyed activity.
                if (isDestroyed()) return;
                cancelProgressDialog();
                // "true" or "1" in any letter case counts as success; for example, "TRUE" passes,
                // while "0" goes to the else branch and shows results[1].
                if (results.get(0).equalsIgnoreCase("true") || results.get(0).equalsIgnoreCase("1")) {
                    AlertDialog.Builder alertbuilder = new AlertDialog.Builder(ForgotPasswordByEmailActivity.this);
                    alertbuilder.setMessage(results.get(1)).setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
                    AlertDialog alert = alertbuilder.create();
                    alert.show();
                } else {
                    DialogUtil.showAlertWithOk(ForgotPasswordByEmailActivity.this, getString(R.string.app_name), results.get(1));
                }
            }

            @Override
            public void onError(String error) {
                if (isDestroyed()) return;
                cancelProgressDialog();
                DialogUtil.showAlertWithOk(ForgotPasswordByEmailActivity.this, getString(R.string.error), error);
            }
        });
        taskCard.execute(ConsumerUrl.FORGOTPASSWORD_URL);
    }
}
