/*
 * Shows a gift-sent confirmation: an animated image plays for 3.5 seconds, then a panel replaces
 * it, naming the recipient and showing the selected program's image. The recipient is read from
 * the "sendto" intent extra in onCreate before the layout is built, and the OK button closes the
 * screen.
 */
package com.quasario.consumer.wallettab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.util.StringUtil;
import com.squareup.picasso.Picasso;

public class WalletSendReceiveGiftActivity extends AppCompatActivity {

  private Context context;
  private ImageView mImageViewAnimation, mImgProgram;
  private LinearLayout mLayoutSendGift;
  private TextView mTxtSendTo;
  private Button mButtonOK;

  private String sendTo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_walletsendreceivegift);

    // The application context kept here is used only for the Glide load.
    context = getApplicationContext();

    generateActionToolbar();

    Intent startIntent = getIntent();
    // sendTo stays null when the activity starts without extras.
    if (startIntent != null && getIntent().getExtras() != null) {
      sendTo = startIntent.getStringExtra("sendto");
    }

    initializeLayout();
  }

  private void generateActionToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
  }

  private void initializeLayout() {

    mImageViewAnimation = (ImageView) findViewById(R.id.imageViewAnimation);
    mLayoutSendGift = (LinearLayout) findViewById(R.id.layoutSendGift);

    // The animation starts visible and the send panel hidden; the delayed post swaps them after
    // 3500 ms.
    mImageViewAnimation.setVisibility(View.VISIBLE);
    mLayoutSendGift.setVisibility(View.GONE);

    // If the animated drawable fails to load, the placeholder drawable is shown instead.
    Glide.with(context).load(R.drawable.animation_giftsend).placeholder(R.drawable.animation_giftsend).error(R.drawable.animation_giftsendplaceholder).fitCenter().into(mImageViewAnimation);
    mImageViewAnimation.postDelayed(() -> {
      mImageViewAnimation.setVisibility(View.GONE);
      mLayoutSendGift.setVisibility(View.VISIBLE);
    }, 3500);

    mTxtSendTo = (TextView) findViewById(R.id.txtSendTo);
    mImgProgram = (ImageView) findViewById(R.id.imgProgram);
    mButtonOK = (Button) findViewById(R.id.buttonOK);

    mTxtSendTo.setText(getString(R.string.send_voucher_to, sendTo));
    // The program image loads only when its URL passes StringUtil.checkEmptyNullNone; otherwise
    // the image view keeps its layout default.
    if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
      Picasso.with(WalletSendReceiveGiftActivity.this).load(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL()).into(mImgProgram);
    }
    mButtonOK.setOnClickListener(v -> finish());
  }
}
