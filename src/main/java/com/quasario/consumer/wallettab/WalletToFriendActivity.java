/*
 * Screen where the user enters a friend's phone code, number and message and sends the currently
 * selected wallet program (CommonUtil.SELECTEDPROGRAM) to them as a gift. Pressing Send validates
 * the fields, then either routes an unverified user to VerifyMobileNoActivity with
 * CommonUtil.DOSENDGIFTACTION set, so that onResume sends once the verified flag is 1, or shows a
 * bottom sheet that sends with or without first opening the SMS app. sendGift posts the request
 * through SendGiftAsyncTask and, on success, marks the program's voucher stripe in the database
 * and in the shared in-memory list, then opens WalletSendReceiveGiftActivity and finishes. The
 * phone code field is filled from the consumer's own number, from the country picker through
 * CommonUtil flags read in onResume, or left as typed.
 */
package com.quasario.consumer.wallettab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.account.VerifyMobileNoActivity;
import com.quasario.consumer.maintools.CountryActivity;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.task.SendGiftAsyncTask;

import java.util.List;

import timber.log.Timber;

public class WalletToFriendActivity extends AppCompatActivity {
    private Context context;
    private EditText mTxtMyPhoneCode, mTxtMyPhone, mEditTextGiftMessage;
    private LinearLayout mButtonAddressBook;
    private EditText mTxtFriendPhoneCode, mTxtFriendPhone;
    private Button mButtonCancel, mButtonSend, mButtonVerify;
    private RelativeLayout mLayoutContent;
    /**
     * Which panel is showing; back and up finish the activity only when this is 1, otherwise they
     * restore the send-to panel.
     */
    private int layoutContent = 1;
    private LinearLayout mLayoutContentSendTo, mLayoutContentVerifyNumber;
    private TextView mLabelAddressBook, mLabelSendTo, mLabelSendGiftDesc, mLabelVerifyDesc;
    /**
     * Request code for the contact picker; onActivityResult matches it as the literal case 1.
     */
    private final int PICK_CONTACT =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallettofriend);
        this.context = getApplicationContext();
        generateActionToolbar();
        initializeLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes a gift that was deferred for mobile verification: verifyNumber sets
        // DOSENDGIFTACTION before launching verification, and it is cleared only in sendGift's
        // success callback, so a user still unverified sends nothing.
        if (CommonUtil.DOSENDGIFTACTION) {
            if (CommonUtil.CONSUMER_MobileVerifiedFlag==1) {
                sendGift();
            }
        }
        // The country picker started from the phone code field is read back here; the flag is
        // cleared so a later resume does not overwrite a code the user has since edited.
        if (CommonUtil.REFRESHPHONECODE) {
            mTxtFriendPhoneCode.setText(CommonUtil.SELECTEDCOUNTRYCODE);
            CommonUtil.REFRESHPHONECODE = false;
        }
    }

    private void generateActionToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Same panel handling as onBackPressed, after which the item is still passed to the
            // superclass.
            if (layoutContent==1) {
                finish();
            } else {
                layoutContent=1;
                mLayoutContentSendTo.setVisibility(View.VISIBLE);
                mLayoutContentVerifyNumber.setVisibility(View.GONE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (layoutContent==1) {
            finish();
        } else {
            layoutContent=1;
            mLayoutContentSendTo.setVisibility(View.VISIBLE);
            mLayoutContentVerifyNumber.setVisibility(View.GONE);
        }
    }

    private void initializeLayout() {
        mLayoutContentSendTo = findViewById(R.id.layoutContentSendTo);
        mLabelSendGiftDesc = findViewById(R.id.labelSendGiftDesc);
        mLabelSendTo = findViewById(R.id.labelSendTo);
        mTxtFriendPhoneCode = findViewById(R.id.txtFriendPhoneCode);
        // CountryListType 1 is passed to CountryActivity; the chosen code arrives through
        // CommonUtil in onResume, not through an activity result.
        mTxtFriendPhoneCode.setOnClickListener(v -> {
            Intent i = new Intent(WalletToFriendActivity.this, CountryActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("CountryListType", 1);
            startActivity(i);
        });
        mTxtFriendPhone = findViewById(R.id.txtFriendPhone);
        mButtonAddressBook = findViewById(R.id.buttonAddressBook);
        mButtonAddressBook.setOnClickListener(v -> {
            openAddressBook();
        });
        mLabelAddressBook = findViewById(R.id.labelAddressBook);
        mEditTextGiftMessage = findViewById(R.id.editTextGiftMessage);
        mButtonCancel = findViewById(R.id.buttonCancel);
        mButtonSend = findViewById(R.id.buttonSend);
        mButtonCancel.setOnClickListener(v -> {
            finish();

        });
        mButtonSend.setOnClickListener(v -> {
            verifyNumber(v);
        });
        mLayoutContentVerifyNumber = findViewById(R.id.layoutContentVerifyNumber);
        mLabelVerifyDesc = findViewById(R.id.labelVerifyDesc);
        mTxtMyPhoneCode = findViewById(R.id.txtMyPhoneCode);
        mTxtMyPhone = findViewById(R.id.txtMyPhone);
        mButtonVerify = findViewById(R.id.buttonVerify);
        mLayoutContentVerifyNumber.setVisibility(View.GONE);
        // prefill the friend's phone code with the consumer's own country code
        if (!CommonUtil.CONSUMER_MobileNo.equals("none")) {
            // CONSUMER_MobileNo is split on a comma first, then a space, and the part before the
            // separator becomes the code, e.g. "65,91234567" or "65 91234567" gives "+65"; a
            // number with neither separator leaves the field empty.
            if (CommonUtil.CONSUMER_MobileNo.contains(",")) {
                String[] phoneDetails = CommonUtil.CONSUMER_MobileNo.split(",");
                mTxtFriendPhoneCode.setText("+" + phoneDetails[0]);
            } else if (CommonUtil.CONSUMER_MobileNo.contains(" ")){
                String[] phoneDetails = CommonUtil.CONSUMER_MobileNo.split(" ");
                mTxtFriendPhoneCode.setText("+" + phoneDetails[0]);
            }
        }
    }

    /**
     * Checks the phone code, number and message in that order and shows an alert for the first
     * empty one, so only one problem is reported per press.
     */
    private void verifyNumber(View v) {
        CommonUtil.hideKeyBoard(this, v);
        String phoneCode = mTxtFriendPhoneCode.getText().toString().trim();
        if (!phoneCode.isEmpty() && phoneCode.length() > 0) {
            String phoneNo = mTxtFriendPhone.getText().toString().trim();
            if (!phoneNo.isEmpty() && phoneNo.length() > 0) {
                String giftMessage = mEditTextGiftMessage.getText().toString().trim();
                if (!giftMessage.isEmpty() && giftMessage.length() > 0) {
                    // Built in the same "code,number" form as the stored consumer number, e.g.
                    // "+65" and "91234567" give "+65,91234567", which matches a CONSUMER_MobileNo
                    // of "65,91234567" once the "+" is added.
                    String myReceiverPhoneNumber = phoneCode + "," + phoneNo;
                    if (myReceiverPhoneNumber.equals("+" + CommonUtil.CONSUMER_MobileNo)) {
                        showAlert("Please do not enter your own number");
                    } else {
                        // A flag of 0 defers sending until verification completes; any other value
                        // goes straight to the send options.
                        if (CommonUtil.CONSUMER_MobileVerifiedFlag==0) {
                            CommonUtil.DOSENDGIFTACTION = true;
                            Intent intent = new Intent(WalletToFriendActivity.this, VerifyMobileNoActivity.class);
                            intent.putExtra("verifycomefrom", "WalletToFriendActivity");
                            startActivity(intent);
                        } else {
                            showShareBottomDialog();
                        }
                    }

                } else {
                    showAlert("Message must not be empty");
                }
            } else {
                showAlert("Mobile number must not be empty");
            }
        } else {
            showAlert("Phone Code must not be empty");
        }
    }

    /**
     * Asks the contacts app for a phone entry; the picked row is read in onActivityResult under
     * PICK_CONTACT.
     */
    private void openAddressBook() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (1) :
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                    // Only the first row's number is used; the finally block closes the cursor
                    // even if reading it throws.
                    Cursor c = getContentResolver().query(contactData, projection,null, null, null);
                    String phonenumberfromcontacts;
                    try {
                        c.moveToFirst();
                        int phonecolumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        phonenumberfromcontacts = c.getString(phonecolumn);
                    } finally {
                        c.close();
                    }
                    String phoneno = phonenumberfromcontacts;
                    // Any exception from cleaning the number, such as a number shorter than the
                    // current code, is swallowed and leaves the number field unchanged.
                    try {
                        if (phoneno.contains(" ")) {
                            phoneno = phoneno.replaceAll(" ","");
                        }
                        phoneno = checkAndReturnMobileNumber(phoneno);
                        mTxtFriendPhone.setText(phoneno);
                    } catch (Exception ex) {
                    }

                }
                break;
        }
    }

    /**
     * Removes spaces and the characters - ( ) . * # / + ; , from both the number and the code
     * field, then drops the code digits if the number starts with them. For example, code "+65"
     * and contact "+65 9123-4567" give "6591234567", then "91234567"; with "91234567" the prefix
     * "91" differs from "65", so it is returned whole. An empty code matches an empty prefix and
     * removes nothing.
     */
    private String checkAndReturnMobileNumber(String mobileno) {
        String revisedmobileno = mobileno;
        String tempphonecode = mTxtFriendPhoneCode.getText().toString().trim();
        if (revisedmobileno.contains(" ")) {
            revisedmobileno = revisedmobileno.replaceAll(" ","");
        }
        mTxtFriendPhoneCode.setText(mTxtFriendPhoneCode.getText().toString().trim());
        tempphonecode = tempphonecode.replaceAll("[\\s\\-()\\.\\*\\#\\/+\\;,]", "");
        revisedmobileno = revisedmobileno.replaceAll("[\\s\\-()\\.\\*\\#\\/+\\;,]", "");
        // Throws when the cleaned number is shorter than the cleaned code; the caller catches
        // this.
        if (revisedmobileno.substring(0,tempphonecode.length()).equals(tempphonecode)) {
            // phone code is included. remove the phonecode.
            revisedmobileno = revisedmobileno.substring(tempphonecode.length());
        }
        return revisedmobileno;
    }

    /**
     * Both options dismiss the sheet first; the SMS option opens the SMS app and calls sendGift at
     * once, without waiting for the message to be sent.
     */
    private void showShareBottomDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_dialog_gift_to_friend,null);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

        TextView withSms = sheetView.findViewById(R.id.tv_sms);
        withSms.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            shareSMSFunction();
            sendGift();
        });

        TextView withOutSms = sheetView.findViewById(R.id.tv_with_out_sms);
        withOutSms.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            sendGift();
        });
    }

    /**
     * Opens the SMS composer with the gift text formatted with the app name and no recipient; if
     * no app handles the intent a toast is shown instead.
     */
    private void shareSMSFunction() {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("sms_body",  getString(R.string.sms_gift_voucher, getString(R.string.app_name)));
            startActivity(smsIntent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "There are no SMS clients installed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when there is no connection. The request takes the sender details from
     * CommonUtil and the program fields from SELECTEDPROGRAM, whose country index must parse as an
     * int.
     */
    private void sendGift() {
        if (ConnectionUtil.isInternetConnected(this)) {
            int mMerchantIndex = Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex());
            String mProgramID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            String mSenderPhoneNo = CommonUtil.CONSUMER_MobileNo;
            String mSenderName = CommonUtil.CONSUMER_Name;
            String mSerialNumber = CommonUtil.SELECTEDPROGRAM.getSerialNumber();
            int mProgramType = CommonUtil.SELECTEDPROGRAM.getProgramType();
            String mProgramExpiryDate = CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate();
            String mSenderMessage = mEditTextGiftMessage.getText().toString();
            String phoneCode = mTxtFriendPhoneCode.getText().toString().trim();
            // A leading "+" is removed so the receiver goes out as "65,91234567"; the code must be
            // non-empty here or substring throws.
            if (phoneCode.substring(0,1).equals("+")) {
                phoneCode = phoneCode.substring(1);
            }
            String mReceiverPhoneNo = phoneCode + "," + mTxtFriendPhone.getText().toString().trim();
            SendGiftAsyncTask taskCard = new SendGiftAsyncTask(mMerchantIndex, 66, mSenderPhoneNo,mProgramID,mSerialNumber,mReceiverPhoneNo,mProgramType,mProgramExpiryDate,mSenderMessage,mSenderName, new SendGiftAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> results) {
                    // results.get(0) of "true" or "1" means success; otherwise results.get(1) is
                    // shown as the server's message.
                    if (results.get(0).equalsIgnoreCase("true") || results.get(0).equalsIgnoreCase("1")) {
                        CommonUtil.Database_UpdateVoucherStripes(CommonUtil.SELECTEDPROGRAM.getProgramID(),CommonUtil.SELECTEDPROGRAM.getSerialNumber());
                        // Program type 3 lives in WALLETVOUCHERLIST and every other type in
                        // WALLETCARDLIST, both indexed by SELECTEDPROGRAMINDEX.
                        if (CommonUtil.SELECTEDPROGRAM.getProgramType()!= 3) {
                            CommonUtil.WALLETCARDLIST.get(CommonUtil.SELECTEDPROGRAMINDEX).setVoucherStripe(true);
                        } else {
                            CommonUtil.WALLETVOUCHERLIST.get(CommonUtil.SELECTEDPROGRAMINDEX).setVoucherStripe(true);
                        }
                        CommonUtil.CLOSEWALLETDETAILS = true;
                        // Cleared so onResume does not send the same gift again.
                        CommonUtil.DOSENDGIFTACTION = false;
                        sendGiftActionTriggerAnimation();
                    } else {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(WalletToFriendActivity.this);
                        alertbuilder.setMessage(results.get(1)).setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());
                        AlertDialog alert = alertbuilder.create();
                        alert.show();
                    }
                }
                @Override
                public void onError(String error) {
                    // Errors are only logged, and the user sees no message.
                    Timber.e(error);
                }
            });
            String url = ConsumerUrl.GIFTPROGRAM_URL;
            taskCard.execute(url);
        }
    }

    private void showAlert(String s) {
        final AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this)
                .setMessage(s)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());
        AlertDialog alert = alertbuilder.create();
        alert.show();
    }

    /**
     * Builds the display form with a space rather than a comma, e.g. "+65 91234567", for the
     * confirmation screen. FLAG_ACTIVITY_FORWARD_RESULT passes any pending result target to that
     * screen, and this activity finishes so back does not return here.
     */
    private void sendGiftActionTriggerAnimation() {
        String phoneCode = mTxtFriendPhoneCode.getText().toString().trim();
        if (phoneCode.substring(0,1).equals("+")) {
            phoneCode = phoneCode.substring(1);
        }
        String mReceiverPhoneNo = "+" + phoneCode + " " + mTxtFriendPhone.getText().toString().trim();
        Intent i = new Intent(WalletToFriendActivity.this, WalletSendReceiveGiftActivity.class);
        i.putExtra("sendto",mReceiverPhoneNo);
        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(i);
        finish();
    }


}
