package com.quasario.consumer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * Rate and review screen for the selected program (CommonUtil.SELECTEDPROGRAM, when one is
 * selected). The app has no command that sends a review, so nothing is sent.
 */
public class RateReviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_review);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        if (CommonUtil.SELECTEDPROGRAM != null) {
            TextView mTxtProgramName = findViewById(R.id.txtProgramName);
            mTxtProgramName.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());
            TextView mTxtMerchantName = findViewById(R.id.txtMerchantName);
            mTxtMerchantName.setText(CommonUtil.SELECTEDPROGRAM.getMerchantName());
        }
    }
}
