/*
 * Collects a name, email and password for a new account and hands them to ProfileActivity; no
 * network call happens here. Only the email is validated, for emptiness and format, before the
 * three trimmed values are passed as intent extras and this activity finishes. The info icons show
 * tooltips with hint strings, and the Facebook row opens FacebookSignInActivity on top of this
 * screen.
 */
package com.quasario.consumer.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.util.DialogUtil;
import com.tooltip.Tooltip;

public class SignUpActivity extends AppCompatActivity {

    private EditText mTxtName;
    private EditText mTxtEmail;
    private EditText mTxtPassword;
    private ImageView mIconNameInfo;
    private ImageView mIconEmailInfo;
    private ImageView mIconPasswordInfo;
    private Button mButtonSubmitByEmail;
    private LinearLayout mButtonFacebookLoginByEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    private void initViews() {
        mIconNameInfo = (ImageView) findViewById(R.id.iconNameInfo);
        mTxtName = (EditText) findViewById(R.id.txtName);
        mIconEmailInfo = (ImageView) findViewById(R.id.iconEmailInfo);
        mTxtEmail = (EditText) findViewById(R.id.txtEmail);
        mIconPasswordInfo = (ImageView) findViewById(R.id.iconPasswordInfo);
        mTxtPassword = (EditText) findViewById(R.id.txtPassword);
        mButtonSubmitByEmail = (Button) findViewById(R.id.buttonSubmitByEmail);
        mButtonFacebookLoginByEmail = (LinearLayout) findViewById(R.id.buttonFacebookLoginByEmail);

        // Each icon anchors its tooltip to itself, so the tip appears next to the field it
        // explains.
        mIconNameInfo.setOnClickListener(v -> {
            showToolTip(v,getString(R.string.tip_name));
        });

        mIconEmailInfo.setOnClickListener(v -> {
            showToolTip(v,getString(R.string.tip_email));
        });

        mIconPasswordInfo.setOnClickListener(v -> {
            showToolTip(v,getString(R.string.tip_password));
        });

        mButtonSubmitByEmail.setOnClickListener(v -> {
            CommonUtil.hideKeyBoard(this, v);
            // Only the email is checked here; an empty name or password still reaches gotoProfile.
            String emailId = mTxtEmail.getText().toString().trim();
            if (emailId.isEmpty() || emailId.length() == 0) {
                // Errors are reported one at a time: an empty email gets the enter-email message,
                // and the format check runs only on input that is not empty.
                DialogUtil.showAlertWithOk(SignUpActivity.this, "Sign up", getString(R.string.login_enter_email));
            } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailId).matches()) {
                DialogUtil.showAlertWithOk(SignUpActivity.this, "Sign up", getString(R.string.login_valid_email));
            } else {
                gotoProfile();
            }
        });

        mButtonFacebookLoginByEmail.setOnClickListener(v -> {
            // This activity is not finished here, so pressing back on the Facebook screen returns
            // to this form with its fields intact.
            Intent intent = new Intent(SignUpActivity.this, FacebookSignInActivity.class);
            startActivity(intent);
        });
    }

    private void gotoProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        // The profilecomefrom value SignUpActivity lets ProfileActivity tell this flow apart from
        // the IncompleteForm flow started by SignInActivity.
        intent.putExtra("profilecomefrom", "SignUpActivity");

        // sending data to next activity
        intent.putExtra("name", mTxtName.getText().toString().trim());
        intent.putExtra("email", mTxtEmail.getText().toString().trim());
        intent.putExtra("password", mTxtPassword.getText().toString().trim());
        startActivity(intent);
        // finish removes the sign-up form from the back stack, so pressing back on the profile
        // screen does not return here.
        finish();
    }

    private void showToolTip(View anchorView, String tip) {
        // A new tooltip is built on each tap. It is cancelable so the user can dismiss it, and its
        // text size and corner radius are given as dimension resource ids.
        new Tooltip.Builder(anchorView)
                .setText(tip)
                .setTextColor(Color.WHITE)
                .setTextSize(R.dimen.tip_text_size)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.cornFlowerBlue))
                .setCancelable(true)
                .setCornerRadius(R.dimen.tip_corner)
                .show();
    }
}
