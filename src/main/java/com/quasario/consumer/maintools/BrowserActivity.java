package com.quasario.consumer.maintools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.utilities.ConsumerUrl;

import java.nio.charset.Charset;

/**
 * This class is responsible for Showing the WebPage in webview and Handling its related events
 */
public class BrowserActivity extends AppCompatActivity {

    private String pageTitle;
    private String uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        //Getting the data passed to the BrowserActivity in intent from uri.
        Intent intent = getIntent();

        //Validate both intent and its Extras
        if (intent != null && getIntent().getExtras() != null)
        {
            //Getting the Bundle Extras from Intent called uri and pageTitle
            uri = intent.getStringExtra("uri");
            // Both fields stay null when the Intent has no extras; initializeLayout compares
            // the uri null-safely.
            pageTitle = intent.getStringExtra("pageTitle");
        }
        // Must follow setContentView, which supplies the views looked up in these methods.
        setupToolbar();
        initializeLayout();
    }

    /**
     * This function is used to set the toolbar styles and respective click listener
     */

    private void setupToolbar() {

        //Retrieving the Page Title Text to Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is shown in the separate TextView, so the toolbar's own title is blanked.
        toolbar.setTitle("");
        TextView mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
        mTxtActivityTitle.setText(pageTitle);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * This function is used to initialise layout of webview when new uri is passed
     */
    private void initializeLayout() {

        //Initializing WebView with its ID and all settings applied to it
        WebView mWebViewforurl = findViewById(R.id.webViewforurl);
        mWebViewforurl.getSettings().setJavaScriptEnabled(true);
        mWebViewforurl.getSettings().setBuiltInZoomControls(true);
        mWebViewforurl.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Sets a WebViewClient so that links open inside this webview
        mWebViewforurl.setWebViewClient(new WebViewClient()
        {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });

        //Checking the uri to open in webview is same as CMAHistoryLogCmd then the
        //the postData should be passed to it as POST not GET.
        if(ConsumerUrl.HISTORYLOG_URL.equals(uri)) {

            //Setting up all the data to be passed to this POST Request.
            String url = "consumer_id="+CommonUtil.CONSUMER_ID;
            // The history page is fetched by POST with a form body of key=value pairs joined by &;
            // every other uri is a plain GET.
            url =url+"&country_index="+CommonUtil.COUNTRY_INDEX;
            url=url+"&action_type="+1;
            url=url+"&device_token_id="+CommonUtil.DEVICE_TOKEN_ID;
            url=url+"&timezone="+CommonUtil.TIME_ZONE;
            url=url+"&device_type="+2;
            url=url+"&software_version="+String.valueOf(CommonUtil.APP_VERSION).trim();

            // postUrl takes raw bytes, so the body is encoded as UTF-8 here.
            byte[] postData = url.getBytes(Charset.forName("UTF-8"));
            //Executing the POST request
            mWebViewforurl.postUrl(uri, postData);
        }

        //If postdata not required to be called, simply call webview to load the uri with GET.
        else {
            //Loading the Url
            mWebViewforurl.loadUrl(uri);
        }
    }
}
