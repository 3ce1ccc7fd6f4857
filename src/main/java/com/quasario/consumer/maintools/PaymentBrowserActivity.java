/*
 * Opens a WebView that POSTs a form-encoded body to the uri extra, then follows the payment pages
 * inside the app. The body joins the consumer's id, device token id and country index from
 * CommonUtil with the purchase details from the intent extras.
 */
package com.quasario.consumer.maintools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import timber.log.Timber;

/**
 * The online payment page for a purchase: posts the cart (extras programid, programtype,
 * quantity, programprice, outletID) with the consumer's identity to the uri extra and shows the
 * payment provider's pages.
 */
public class PaymentBrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Intent intent = getIntent();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
        // The title comes from extra pagetitle, spelled in lower case.
        mTxtActivityTitle.setText(intent.getStringExtra("pagetitle"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        WebView mWebViewforurl = findViewById(R.id.webViewforurl);
        // JavaScript is switched on so script-driven pages run. The plain WebViewClient keeps link
        // navigation inside this WebView instead of handing it to another app.
        mWebViewforurl.getSettings().setJavaScriptEnabled(true);
        mWebViewforurl.setWebViewClient(new WebViewClient());

        // String extras pass through encode, so a missing one is sent as an empty value, and
        // quantity defaults to 1; programid "A&1", for example, is sent as program_id=A%261.
        String postData = "consumer_id=" + CommonUtil.CONSUMER_ID
                + "&device_token_id=" + CommonUtil.DEVICE_TOKEN_ID
                + "&country_index=" + CommonUtil.COUNTRY_INDEX
                + "&program_id=" + encode(intent.getStringExtra("programid"))
                + "&program_type=" + encode(intent.getStringExtra("programtype"))
                + "&quantity=" + intent.getIntExtra("quantity", 1)
                + "&program_price=" + encode(intent.getStringExtra("programprice"))
                + "&outlet_id=" + encode(intent.getStringExtra("outletID"));
        // postUrl sends these bytes as the POST body; they are UTF-8, the same charset encode
        // used.
        mWebViewforurl.postUrl(intent.getStringExtra("uri"), postData.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Null becomes an empty string before encoding; on UnsupportedEncodingException the error is
     * logged and the value is sent empty.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e.getMessage());
            return "";
        }
    }
}
