/*
 * Lets a signed-in user change their password. A tap on submit checks three text fields in order,
 * and the old and new passwords go to ChangePasswordAsyncTask only when all three are filled and
 * the new and confirm values match. A progress dialog the user cannot cancel stays up during the
 * request and is dismissed in both callbacks. On a success status the new password is kept in
 * CommonUtil.CONSUMER_Password, the stored CONSUMER_Password preference is removed, and the
 * server's message is shown in a dialog whose OK closes the screen.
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

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.util.DialogUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.ChangePasswordAsyncTask;

import java.util.List;

public class ChangePasswordActivity extends AppCompatActivity {
    private EditText mTxtOldPassword;
    private EditText mTxtNewPassword;
    private EditText mTxtConfirmPassword;
    private Button mButtonSubmit;

    /**
     * Kept as a field so the task callbacks can dismiss the dialog that showProgressDialog
     * created; each call to showProgressDialog replaces it with a new one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow acts like the system back button and closes this screen.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initViews() {
        mTxtOldPassword = findViewById(R.id.txtOldPassword);
        mTxtNewPassword = findViewById(R.id.txtNewPassword);
        mTxtConfirmPassword = findViewById(R.id.txtConfirmPassword);
        mButtonSubmit = findViewById(R.id.buttonSubmit);
        mButtonSubmit.setOnClickListener(v -> changePassword(v));
    }

    /**
     * Checks run in the order old, new, confirm, then match, and the first one that fails shows
     * its own alert and stops. For example, an empty old field reports only that, even if the
     * others are empty too. Values are trimmed, so a field holding only spaces counts as empty and
     * " abc " equals "abc".
     */
    private void changePassword(View v) {
        CommonUtil.hideKeyBoard(this, v);
        String OldPassword = mTxtOldPassword.getText().toString().trim();
        if (OldPassword.isEmpty() || !(OldPassword.length() > 0)) {
            DialogUtil.showAlertWithOk(this, "Password", getString(R.string.change_password_enter_old));
        } else {

            String NewPassword = mTxtNewPassword.getText().toString().trim();
            if (NewPassword.isEmpty() || !(NewPassword.length() > 0)) {
                DialogUtil.showAlertWithOk(this, "Password", getString(R.string.change_password_enter_new));
            } else {

                String ConfirmPassword = mTxtConfirmPassword.getText().toString().trim();
                if (ConfirmPassword.isEmpty() || !(ConfirmPassword.length() > 0)) {
                    DialogUtil.showAlertWithOk(this, "Password", getString(R.string.change_password_enter_new_once));
                } else {

                    if (!NewPassword.equals(ConfirmPassword)) {
                        DialogUtil.showAlertWithOk(this, "Password", getString(R.string.change_password_enter_mismatch));
                    } else {
                        // ConfirmPassword equals NewPassword at this point, so passing it sends
                        // the new password.
                        setPassword(OldPassword, ConfirmPassword);
                    }
                }
            }
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void setPassword(String OldPassword, String NewPassword) {
        // When offline no task starts and no progress dialog appears, only the no-connection
        // alert.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            showProgressDialog();
            ChangePasswordAsyncTask taskCard = new ChangePasswordAsyncTask(OldPassword, NewPassword, new ChangePasswordAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> results) {
                    cancelProgressDialog();
                    // results holds the server status at index 0 and the message to show at index
                    // 1; a status of "true" or "1", in any letter case, counts as success.
                    if (results.get(0).equalsIgnoreCase("true") || results.get(0).equalsIgnoreCase("1")) {
                        CommonUtil.CONSUMER_Password = NewPassword;
                        // The in-memory password is updated while any copy saved in preferences is
                        // dropped.
                        getSharedPreferences("QuasarioSharedPreferences", MODE_PRIVATE).edit()
                                .remove("CONSUMER_Password").apply();
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(ChangePasswordActivity.this);
                        // Finishing only from the OK button keeps the screen open until the user
                        // has dismissed the server message.
                        alertbuilder.setMessage(results.get(1)).setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        });
                        AlertDialog alert = alertbuilder.create();
                        alert.show();
                    } else {
                        DialogUtil.showAlertWithOk(ChangePasswordActivity.this, getString(R.string.app_name), results.get(1));
                    }
                }

                @Override
                public void onError(String error) {
                    cancelProgressDialog();
                    DialogUtil.showAlertWithOk(ChangePasswordActivity.this, getString(R.string.error), error);
                }
            });
            taskCard.execute(ConsumerUrl.CHANGEPASSWORD_URL);
        } else {
            DialogUtil.showAlertWithOk(this, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }
}
