/*
 * Shows the signed-in consumer's ID screen: profile details from the shared CommonUtil fields, a
 * QR code built from the consumer and device-token IDs, and a refresh action that fetches a
 * pending notification and reacts to its type. The QR payload is assembled by checkNewCRC and
 * appendQRImagewithOtherDetails, which pack IDs into bytes, checksum them with checkData and join
 * hex strings with fixed letters; GenerateQrTask renders it off the main thread. Tapping the
 * profile picture runs a flow that checks permissions, captures or picks an image, crops it and
 * uploads it. Each step hands off through onActivityResult and onRequestPermissionsResult, with
 * the fileUri and uploadMode fields carrying state between them. Results of the upload and logout
 * are written back into CommonUtil statics and SharedPreferences.
 */
package com.quasario.consumer.add;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.common.base.Splitter;
import com.google.zxing.BarcodeFormat;
import com.quasario.consumer.AutoSyncActivity;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.NotificationManager;
import com.quasario.consumer.R;
import com.quasario.consumer.account.ProfileActivity;
import com.quasario.consumer.maintools.QRCodeEncoder;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.LayoutManagement;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.LogoutAsyncTask;
import com.quasario.consumer.utilities.task.UpdateProfilePictureAsyncTask;
import com.quasario.consumer.wallettab.MemberTransactionActivity;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Fragment hosting the ID card; it keeps normal and zoomed layouts and shows a lock overlay on
 * both QR images while the network is down.
 */
public class MyIdFragment extends Fragment {
    /**
     * Width and height in pixels of the rendered QR bitmap.
     */
    private static final int SHARE_BARCODE_DIMENSION = 500;
    private static final String TAG = "MyIdFragment";
    /**
     * Static name of the most recent image file: set when a capture or crop destination file is
     * created, and again from the cropped result path.
     */
    public static String filename = "";
    private View rootView;
    private LinearLayout mLayoutContent;
    private ImageView mImgQRLock, mImgQRLockSmall;
    private ImageView mImgProfilePicture;
    private LinearLayout mButtonEditProfile;
    private TextView mTxtName;
    private TextView mTxtEmail;
    private TextView mTxtPhone;
    private ImageView mImgPhoneVerified;
    private TextView mLabelDescScanReceipt;
    private ImageView mImgQRImageSmall;
    private ImageView mImgZoomIn;
    private ImageView mImgRefresh;
    private LinearLayout mLayoutContentZoomed;
    private ImageView mImgZoomOut;
    private ImageView mImgRefreshZoomed;
    private ImageView mImgQRImage;
    private Context context;
    /**
     * Request codes used to route onActivityResult; Crop.REQUEST_CROP is handled alongside them.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    private static final int REQUEST_STORAGE = 2;
    /**
     * Only this media type makes getOutputMediaFile create a file name; any other value yields
     * null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 3000;
    /**
     * File Uri of the last camera output; it must outlive startActivityForResult because the
     * REQUEST_CAMERA result carries no data and this value becomes the crop source.
     */
    private Uri fileUri;
    /**
     * 1 = take photo, 2 = choose from gallery; it is stored before the permission check so
     * onRequestPermissionsResult can resume the same action, and it is passed to the upload task.
     */
    private int uploadMode;
    /**
     * Empty public constructor so the framework can recreate the fragment by reflection.
     */
    public MyIdFragment() {
    }

    public static MyIdFragment newInstance() {
        return new MyIdFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my_id, container, false);
        // This context is kept for Picasso, intents and SharedPreferences in later callbacks.
        context = rootView.getContext();
        // initializeLayout needs rootView to be set, so it must run after inflation.
        initializeLayout();

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // REFRESH_MYID is a shared static flag, set for example after a successful picture upload;
        // it is cleared before reapplying so each request refreshes the labels only once.
        if (CommonUtil.REFRESH_MYID) {
            CommonUtil.REFRESH_MYID = false; // reset
            applyContentData(); // refresh layout value
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, whatever its request code, first regenerates the QR code and
        // re-evaluates the lock overlays.
        generateQRImage();

        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote into the file behind fileUri, so that file Uri, not the intent
                // data, becomes the crop source.
                beginCrop(fileUri);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "User cancelled capture image", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                // For a gallery pick, the chosen content Uri arrives in the result intent and is
                // cropped directly.
                beginCrop(data.getData());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "User cancelled select photo", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Handled like the camera result: cropping starts from the previously stored
                // fileUri.
                beginCrop(fileUri);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "User cancelled select photo", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful crop is the last step before upload; a cancelled crop is ignored
                // silently.
                handleSelectedImage(data);
            }
        }
    }
    /**
     * Builds the QR text: a fixed prefix, then consumer ID, device type 2 and device-token ID in
     * hex separated by the letters Q, X and K, then a 4-digit CRC over their 16-bit values, then
     * the tail from appendQRImagewithOtherDetails.
     */
    private String checkNewCRC() {
        String crc_msg, random_alphabet1, random_alphabet2, random_alphabet3, devicetokenid, consumerid, devicetype;
        byte test[] = new byte[6];
        // Only the low 16 bits of each ID enter the checksum, big-endian. Example: CONSUMER_ID 300
        // = 0x012C gives num1 = 0x01 and num2 = 0x2C.
        int num1 = CommonUtil.CONSUMER_ID >> 8;
        num1 = num1 & 0xFF;
        int num2 = CommonUtil.CONSUMER_ID & 0xFF;
        // The constant 2 is the device type; it is packed the same way as the IDs, giving the
        // bytes 0x00 and 0x02.
        int num3 = Integer.valueOf(2) >> 8;
        num3 = num3 & 0xFF;
        int num4 = Integer.valueOf(2) & 0xFF;
        int num5 = CommonUtil.DEVICE_TOKEN_ID >> 8;
        num5 = num5 & 0xFF;
        int num6 = CommonUtil.DEVICE_TOKEN_ID & 0xFF;
        test[0] = (byte) num1;
        test[1] = (byte) num2;
        test[2] = (byte) num3;
        test[3] = (byte) num4;
        test[4] = (byte) num5;
        test[5] = (byte) num6;
        // The six bytes are consumer ID, device type and device-token ID, each as high byte then
        // low byte.
        crc_msg = checkData(test);
        // Unlike the checksum bytes, these hex strings use the full int and are not padded. For
        // example, 300 gives "12c", 2 gives "2" and a token ID of 5 gives "5".
        consumerid = converttoHex(CommonUtil.CONSUMER_ID);
        devicetype = converttoHex(2);
        devicetokenid = converttoHex(CommonUtil.DEVICE_TOKEN_ID);
        char a = CommonUtil.getRandomNumberBetweenAndToCharacter();
        char b = CommonUtil.getRandomNumberBetweenAndToCharacter();
        char c = CommonUtil.getRandomNumberBetweenAndToCharacter();
        String.valueOf(a).toUpperCase();
        String.valueOf(b).toUpperCase();
        String.valueOf(c).toUpperCase();
        // The separators are fixed uppercase letters, so the payload layout is the same on every
        // call.
        random_alphabet1 = String.valueOf("q").toUpperCase();
        random_alphabet2 = String.valueOf("x").toUpperCase();
        random_alphabet3 = String.valueOf("k").toUpperCase();
        // For Appending to CRC
        crc_msg = checkLengthForChecksum(crc_msg);
        // Example with consumer 300 and token 5: prefix + "12c" + "Q" + "2" + "X" + "5" + "K" +
        // four CRC digits + the appended tail.
        return ("Quasario" + consumerid + random_alphabet1 + devicetype + random_alphabet2 + devicetokenid + random_alphabet3 + crc_msg + appendQRImagewithOtherDetails());
    }
    /**
     * Builds the QR tail: QR version, language-pack ID and app ID (all 1) separated by T, R, V and
     * Y, then a 4-digit CRC over the consumer ID and those three values packed as 16-bit
     * big-endian pairs.
     */
    private String appendQRImagewithOtherDetails() {
        byte test[] = new byte[8];
        String crc_msgforappend, qrversion, languagepackid, appid;
        String random_alphabet1, random_alphabet2, random_alphabet3, random_alphabet4;
        int num1 = CommonUtil.CONSUMER_ID >> 8;
        num1 = num1 & 0xFF;
        int num2 = CommonUtil.CONSUMER_ID & 0xFF;
        int num3 = Integer.valueOf(1) >> 8;
        num3 = num3 & 0xFF;
        int num4 = Integer.valueOf(1) & 0xFF;
        int num5 = Integer.valueOf(1) >> 8;
        num5 = num5 & 0xFF;
        int num6 = Integer.valueOf(1) & 0xFF;
        int num7 = Integer.valueOf(1) >> 8;
        num7 = num7 & 0xFF;
        int num8 = Integer.valueOf(1) & 0xFF;
        test[0] = (byte) num1;
        test[1] = (byte) num2;
        test[2] = (byte) num3;
        test[3] = (byte) num4;
        test[4] = (byte) num5;
        test[5] = (byte) num6;
        test[6] = (byte) num7;
        test[7] = (byte) num8;
        // The eight bytes are consumer ID high and low, then 0x00 and 0x01 three times for the
        // version, language pack and app ID.
        crc_msgforappend = checkData(test);
        qrversion = converttoHex(1);
        languagepackid = converttoHex(1);
        appid = converttoHex(1);
        // Only the app ID is padded to an even length, so "1" becomes "01" while the version and
        // language pack stay "1".
        appid = CheckLengthIsEven(appid);
        char a = CommonUtil.getRandomNumberBetweenAndToCharacter();
        char b = CommonUtil.getRandomNumberBetweenAndToCharacter();
        char c = CommonUtil.getRandomNumberBetweenAndToCharacter();
        String.valueOf(a).toUpperCase();
        String.valueOf(b).toUpperCase();
        String.valueOf(c).toUpperCase();
        String.valueOf(c).toUpperCase();
        random_alphabet1 = String.valueOf("t").toUpperCase();
        random_alphabet2 = String.valueOf("r").toUpperCase();
        random_alphabet3 = String.valueOf("v").toUpperCase();
        random_alphabet4 = String.valueOf("y").toUpperCase();
        // For Appending to CRC
        crc_msgforappend = checkLengthForChecksum(crc_msgforappend);
        // With all values at 1, the result is "T1R1V01Y" followed by the four checksum digits.
        return (random_alphabet1 + qrversion + random_alphabet2
                + languagepackid + random_alphabet3 + appid
                + random_alphabet4 + crc_msgforappend);
    }
    /**
     * Left-pads a hex checksum with zeros to exactly 4 characters, e.g. "a5f" becomes "0a5f" and
     * "" becomes "0000". Input longer than 4 is returned unchanged, but checkData never produces
     * more than 4 digits because it masks to 16 bits.
     */
    private String checkLengthForChecksum(String crcstring) {
        String valuetoreturn;
        valuetoreturn = String.valueOf(crcstring);
        int definedcrclength = 4;
        int length = crcstring.length();
        switch (length) {
            case 0:
                valuetoreturn = "0000" + crcstring;
                break;
            case 1:
                valuetoreturn = "000" + crcstring;
                break;
            case 2:
                valuetoreturn = "00" + crcstring;
                break;
            case 3:
                valuetoreturn = "0" + crcstring;
                break;
            case 4:
                valuetoreturn = String.valueOf(crcstring);
                break;
        }
        if (length == definedcrclength) {
            valuetoreturn = String.valueOf(crcstring);
        }

        return valuetoreturn;
    }
    /**
     * Prefixes a single "0" when the length is odd, e.g. "1" becomes "01" and "abc" becomes
     * "0abc"; even-length strings, including empty, come back unchanged.
     */
    private String CheckLengthIsEven(String checkLengthOFString) {
        String valuetoreturn = String.valueOf(checkLengthOFString);
        if (CheckEvenNumberOrNot(checkLengthOFString.length())) {
            valuetoreturn = String.valueOf(checkLengthOFString);
        } else {
            valuetoreturn = "0" + checkLengthOFString;
        }
        return valuetoreturn;
    }
    /**
     * Integer.toHexString yields lowercase digits with no leading zeros, and a negative input
     * gives its 8-digit two's-complement form.
     */
    private static String converttoHex(int n) {
        String ans = Integer.toHexString(n);
        return ans;
    }
    private boolean CheckEvenNumberOrNot(int checkthisnumber) {
        boolean returnvaluesbool;
        if (checkthisnumber % 2 == 0) {
            returnvaluesbool = true;
        } else {
            returnvaluesbool = false;
        }
        return returnvaluesbool;
    }
    /**
     * A CRC-16 with polynomial 0x1021 and initial value 0xFFFF, feeding each byte most-significant
     * bit first with no final XOR. It returns lowercase hex without padding, so callers run the
     * result through checkLengthForChecksum.
     */
    private String checkData(byte[] test) {
        int crc = 0xFFFF; // initial value
        int polynomial = 0x1021; // 0001 0000 0010 0001 (0, 5, 12)
        for (byte b : test) {
            for (int i = 0; i < 8; i++) {
                // The shift binds tighter than the mask, so this reads bit 7-i. Sign extension of
                // negative bytes cannot leak in, because only the lowest bit is kept after
                // shifting by at most 7.
                boolean bit = ((b >> (7 - i) & 1) == 1);
                // Bit 15 is read before the shift; bits above 16 that accumulate in the int never
                // reach bit 15, so masking is left until the end.
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                // The polynomial is applied when the outgoing top bit differs from the incoming
                // data bit.
                if (c15 ^ bit)
                    crc ^= polynomial;
            }
        }
        // Dropping everything above 16 bits gives the final value in 0..0xFFFF, at most four hex
        // digits.
        crc &= 0xffff;
        // Leading zeros vanish here, e.g. 0x0a5f becomes "a5f"; this is why the callers pad.
        return Integer.toHexString(crc);
    }
    /**
     * All views must be looked up before generateQRImage and applyContentData run, because both
     * write to these fields.
     */
    private void initializeLayout() {
        // initialize
        mLayoutContent = (LinearLayout) rootView.findViewById(R.id.layoutContent);
        // Tapping the card re-checks connectivity and toggles both lock overlays without
        // regenerating the QR code.
        mLayoutContent.setOnClickListener(v -> {
            // check network
            if(!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
                // show
                mImgQRLock.setVisibility(View.VISIBLE);
                mImgQRLockSmall.setVisibility(View.VISIBLE);
            } else {
                // hide
                mImgQRLock.setVisibility(View.GONE);
                mImgQRLockSmall.setVisibility(View.GONE);
            }
        });
        mImgProfilePicture = (ImageView) rootView.findViewById(R.id.imgProfilePicture);
        mButtonEditProfile = (LinearLayout)rootView.findViewById(R.id.buttonEditProfile);
        mTxtName = (TextView)rootView.findViewById(R.id.txtName);
        mTxtEmail = (TextView)rootView.findViewById(R.id.txtEmail);
        mTxtPhone = (TextView)rootView.findViewById(R.id.txtPhone);
        mImgPhoneVerified = (ImageView)rootView.findViewById(R.id.imgPhoneVerified);
        mLabelDescScanReceipt = (TextView)rootView.findViewById(R.id.labelDescScanReceipt);
        mImgQRImageSmall = (ImageView)rootView.findViewById(R.id.imgQRImageSmall);
        mImgQRLockSmall = (ImageView) rootView.findViewById(R.id.imgQRLockSmall);
        mImgZoomIn = (ImageView)rootView.findViewById(R.id.imgZoomIn);
        mImgRefresh = (ImageView)rootView.findViewById(R.id.imgRefresh);
        mLayoutContentZoomed = (LinearLayout)rootView.findViewById(R.id.layoutContentZoomed);
        mImgZoomOut = (ImageView)rootView.findViewById(R.id.imgZoomOut);
        mImgRefreshZoomed = (ImageView)rootView.findViewById(R.id.imgRefreshZoomed);
        mImgQRImage = (ImageView) rootView.findViewById(R.id.imgQRImage);
        mImgQRLock = (ImageView) rootView.findViewById(R.id.imgQRLock);
        // The zoomed layout starts hidden; the zoom buttons swap visibility between the two
        // layouts.
        mLayoutContentZoomed.setVisibility(View.GONE);
        // gen qr image
        generateQRImage();
        // apply data user to view
        applyContentData();
        // event
        mImgZoomIn.setOnClickListener(v -> {
            // normal mode
            mLayoutContent.setVisibility(View.GONE);
            // zoom mode
            mLayoutContentZoomed.setVisibility(View.VISIBLE);
        });
        // The refresh buttons in both layouts trigger the same notification fetch.
        mImgRefresh.setOnClickListener(v -> {
            // call pns
            callPNS();
        });
        mImgZoomOut.setOnClickListener(v -> {
            // normal mode
            mLayoutContent.setVisibility(View.VISIBLE);
            // zoom mode
            mLayoutContentZoomed.setVisibility(View.GONE);
        });
        mImgRefreshZoomed.setOnClickListener(v -> {
            // call pns
            callPNS();
        });
        mButtonEditProfile.setOnClickListener(v -> {
            // go to membership form
            navigateToMembershipForm();
        });
        // Entry point of the picture-change flow: bottom sheet, then permissions, then capture or
        // pick, then crop, then upload.
        mImgProfilePicture.setOnClickListener(v -> {
            // show bottom dialog camera or gallery
            showBottomDialog();
        });
    }
    /**
     * Fetches a notification through NotificationManager and routes it by type: "mpt" opens the
     * member-transaction screen, a set of informational types shows a plain alert, and a set of
     * action types shows an alert that acts when dismissed. Unknown types are only logged.
     */
    private void callPNS() {
        NotificationManager notification = new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);
                if (type.equals("mpt")) {
                    // An "mpt" message is a comma-separated list expected to hold twelve fields in
                    // a fixed order. A non-numeric points or queue field makes the parse calls
                    // throw NumberFormatException out of onSuccess.
                    List<String> strings = Splitter.on(",").splitToList(message);
                    if (strings != null) {
                        // Only emptiness is checked, so fewer than twelve fields make get() throw
                        // IndexOutOfBoundsException.
                        if (strings.size() > 0) {
                            String programId = strings.get(0);
                            String programName = strings.get(1);
                            Double rewardPoints = Double.parseDouble(strings.get(2));
                            Double extraPoints = Double.parseDouble(strings.get(3));
                            String merchantId = strings.get(4);
                            String merchantName = strings.get(5);
                            String memberId = strings.get(6);
                            int queue = Integer.parseInt(strings.get(7));
                            String transactionid = strings.get(8);
                            Double feedbackPoints = Double.parseDouble(strings.get(9));
                            String countryIndex = strings.get(10);
                            String outletId = strings.get(11);
                            gotoMemberTransaction(programId,programName,rewardPoints,extraPoints,merchantId,merchantName,memberId,queue,transactionid,feedbackPoints,countryIndex,outletId);
                        }
                    }
                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs")
                        || type.equals("bundle") || type.equals("gv") || type.equals("rgv")
                        || type.equals("rgvstripes") || type.equals("bundle_paid_programs")
                        || type.equals("bundlevoucher") || type.equals("sct") || type.equals("package")
                        || type.equals("punch")
                        || type.equals("program_date_update")) {
                    // These types are purely informational, so the alert has no follow-up action.
                    showAlert(message);
                } else if (type.equals("vvr") || type.equals("walletsync") || type.equals("walletsyncnew")
                        || type.equals("force_update") || type.equals("forcelogout")) {
                    // These types need an action after the user closes the alert; the type string
                    // selects it in showAlertWithDismiss.
                    showAlertWithDismiss(type, message);
                }
            }

            @Override
            public void onError(String error) {
                Timber.e(error);
            }
        });
        notification.process();
    }
    private void navigateToMembershipForm() {
        // The extra tells ProfileActivity which screen opened it.
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("profilecomefrom","MyIdFragment");
        startActivity(intent);
    }
    /**
     * Copies the consumer's cached profile statics into the views; onResume calls it again when
     * REFRESH_MYID is set.
     */
    private void applyContentData() {
        mTxtName.setText(CommonUtil.CONSUMER_Name);
        mTxtEmail.setText(CommonUtil.CONSUMER_Email);
        // Commas in the stored number become spaces and a plus sign is prepended, e.g.
        // "60,123456789" is shown as "+60 123456789".
        mTxtPhone.setText("+" + CommonUtil.CONSUMER_MobileNo.replace(",", " "));
        // display image profile
        if (!CommonUtil.CONSUMER_ProfPicURL.equals("")) {
            if (!CommonUtil.CONSUMER_ProfPicURL.equals("none")) {
                Picasso.with(context).load(CommonUtil.CONSUMER_ProfPicURL).into(mImgProfilePicture);
            } else {
                if (CommonUtil.CONSUMER_Gender.equalsIgnoreCase("female")) {
                    mImgProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.img_profilefemaleplaceholder));
                } else {
                    mImgProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.img_profileplaceholder));
                }
            }
        } else {
            if (CommonUtil.CONSUMER_Gender.equalsIgnoreCase("female")) {
                mImgProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.img_profilefemaleplaceholder));
            } else {
                mImgProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.img_profileplaceholder));
            }
        }
        // check mobile is verified
        if (CommonUtil.CONSUMER_MobileVerifiedFlag == 0) {
            // hide
            mImgPhoneVerified.setVisibility(View.GONE);
        } else {
            // show
            mImgPhoneVerified.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The lock overlays reflect connectivity at this moment. The QR task runs regardless, so the
     * code is still drawn underneath the overlay when offline.
     */
    private void generateQRImage(){
        // check network
        if(!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            // show
            mImgQRLock.setVisibility(View.VISIBLE);
            mImgQRLockSmall.setVisibility(View.VISIBLE);
        } else {
            // hide
            mImgQRLock.setVisibility(View.GONE);
            mImgQRLockSmall.setVisibility(View.GONE);
        }
        // Each call creates a new task instance, because an AsyncTask can be executed only once.
        new GenerateQrTask().execute();
    }
    private void  showBottomDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.layout_camera, null);

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

        FrameLayout takePhoto = sheetView.findViewById(R.id.fl_camera);
        takePhoto.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            // uploadMode is stored before prepareTakePhoto so the permission callback can resume
            // the right action.
            uploadMode = 1;
            prepareTakePhoto();
        });

        FrameLayout gallery = sheetView.findViewById(R.id.fl_gallery);
        gallery.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            uploadMode = 2;
            prepareTakePhoto();
        });
    }
    /**
     * Requires both CAMERA and WRITE_EXTERNAL_STORAGE even for the gallery path; when either is
     * missing it requests both under REQUEST_CAMERA_PERMISSION, and the action resumes in
     * onRequestPermissionsResult.
     */
    private void prepareTakePhoto() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // 1 = take photo, 2 = choose from gallery
            if (uploadMode == 1) {
                profPicTakePhoto();
            } else if (uploadMode == 2) {
                profPicChoosePhoto();
            }
        } else {
            // The rationale check looks only at the camera permission; the storage rationale is
            // considered only after a denial in onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                Snackbar.make(mLayoutContent, R.string.permission_camera_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.text_ok, view ->
                                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CAMERA_PERMISSION)).show();
            } else {
                // Camera permission has not been granted yet. Request it directly.
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CAMERA_PERMISSION);
            }
        }
    }
    /**
     * Creates a timestamped file under the public Pictures directory. The camera receives a
     * FileProvider content Uri for it with write permission granted, while fileUri keeps the plain
     * file Uri for the later crop step.
     */
    private void profPicTakePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                "com.quasario.consumer.fileprovider", new File(fileUri.getPath())));
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePhotoIntent, REQUEST_CAMERA);
    }
    private void profPicChoosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The chooser title is shown to the user; the picked Uri comes back under SELECT_FILE.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }
    // Creating file uri to store image
    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }
    /**
     * returning image file
     */
    private static File getOutputMediaFile(int type) {
        // External sdcard location
        File file = null;
        // Files go into a subfolder of the shared public Pictures directory, which is created on
        // first use; null is returned if it cannot be created.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Quasario");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            file = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            // This also overwrites the static filename as a side effect of creating a path.
            filename = "IMG_" + timeStamp + ".jpg";
        }
        return file;
    }
    private void beginCrop(Uri source) {
        // The crop writes to a fresh timestamped file, leaving the source image as it is.
        Uri destination = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // Starting from the fragment routes the crop result to this fragment's onActivityResult
        // with Crop.REQUEST_CROP.
        Crop.of(source, destination).start(getActivity(), this);
    }
    private void handleSelectedImage(Intent result) {
        fileUri = Crop.getOutput(result);
        if (fileUri != null) {
            // The name is everything after the last slash of the cropped file's path.
            filename = fileUri.getPath().substring(fileUri.getPath().lastIndexOf("/") + 1);
            // The cropped file is handed over through the shared CommonUtil field before the
            // upload task is created.
            CommonUtil.PROFILEPICFILE_TOUPLOAD = new File(fileUri.getPath());
            uploadImageTask(uploadMode);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // allGranted stays false for an empty result array, which happens when the request is
            // interrupted. Example: [GRANTED, DENIED] breaks at the second entry with false.
            boolean allGranted = false;
            for(int grantResult : grantResults){
                if (grantResult == PackageManager.PERMISSION_GRANTED){
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                if (uploadMode == 1)
                    profPicTakePhoto();
                else if (uploadMode == 2)
                    profPicChoosePhoto();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)||
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // A Snackbar offers to ask again when either permission may still be
                    // requested; if neither can, only a Toast is shown.
                    Snackbar.make(mLayoutContent, "Enable all permissions to take and upload photo",
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.text_ok, view ->
                                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_CAMERA_PERMISSION)).show();
                } else {
                    Toast.makeText(getActivity(), "Please enable permissions to take and upload photo" , Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Uploads the cropped picture only when online. get() blocks the calling thread until the task
     * finishes, and exceptions from the task or from parsing are logged rather than shown.
     */
    private void uploadImageTask(int uploadMode) {
        // 0. check network
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            UpdateProfilePictureAsyncTask uploadPhotoTask = new UpdateProfilePictureAsyncTask(uploadMode);
            uploadPhotoTask.execute(ConsumerUrl.UPLOADPROFILEPHOTO_URL);
            try {
                String taskResult = uploadPhotoTask.get();
                if (taskResult != null) {
                    // The parsed list is read as status at index 0 ("1" or "true" means success),
                    // new picture URL at 1 and message at 2.
                    ArrayList<String> resultList = uploadPhotoTask.getTaskResult(taskResult);
                    // process
                    if (resultList.get(0).equals("1") || resultList.get(0).equals("true")) {
                        // refresh layout
                        CommonUtil.REFRESH_MYID = true;
                        // set img_user data
                        CommonUtil.CONSUMER_ProfPicURL = resultList.get(1);
                        // save into shared preferences
                        SharedPreferences sharedPreferences = getActivity()
                                .getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The URL is persisted under the same preferences file and key that
                        // signOut clears.
                        editor.putString("CONSUMER_ProfPicURL", CommonUtil.CONSUMER_ProfPicURL);
                        editor.apply();
                        // success
                        String message = resultList.get(2);
                        CommonUtil.showAlertOkay(getActivity(), getString(R.string.app_name), message);
                    } else {
                        // error api
                        // show error message
                        String message = resultList.get(2);
                        CommonUtil.showAlertOkay(getActivity(), getString(R.string.app_name), message);
                    }
                } else {
                    // server error
                    // show error message
                    CommonUtil.AlertDialogOneButton(getActivity(), LayoutManagement.SERVER_ERROR, "OK");
                }
            } catch (Exception ex) {
                Timber.e("uploadImageTask: %s", ex.getMessage());
            }
        }
    }
    private void gotoMemberTransaction(String programID, String programName, Double rewardPoints, Double fbExtraPoints, String merchantID
            , String merchantName, String memberID, int queue,
                                       String transactionID, Double feedbackPoints, String countryIndex, String outletID) {
        // Missing values default to "0" for the transaction ID and -1.0 for feedback points before
        // they go into the intent extras.
        if (transactionID == null) {
            transactionID = "0";
        }
        if (feedbackPoints == null) {
            feedbackPoints = -1.0;
        }

        Intent reissueIntent = new Intent(getActivity(), MemberTransactionActivity.class);
        reissueIntent.putExtra("programID",programID);
        reissueIntent.putExtra("programName", programName);
        reissueIntent.putExtra("rewardPoints", rewardPoints);
        reissueIntent.putExtra("fbExtraPoints", fbExtraPoints);
        reissueIntent.putExtra("merchantID", merchantID);
        reissueIntent.putExtra("merchantName", merchantName);
        reissueIntent.putExtra("memberID", memberID);
        reissueIntent.putExtra("queue", queue);
        reissueIntent.putExtra("transactionID", transactionID);
        reissueIntent.putExtra("feedbackPoints", feedbackPoints);
        reissueIntent.putExtra("countryIndex", countryIndex);
        reissueIntent.putExtra("outletID", outletID);
        startActivity(reissueIntent);
    }
    private void gotoSync() {
        Intent intent = new Intent(getActivity(), AutoSyncActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the current back stack, so the sync screen
        // becomes the only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    /**
     * Opens the app's store listing; if no activity can handle the view intent, the exception is
     * only logged.
     */
    private void gotoPlayStore() {
        String url = "https://play.google.com/store/apps/details?id=com.quasario.consumer";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Timber.e(anfe.getMessage());
        }
    }
    /**
     * Logs out on the server when online. Only a "1" status in the first result field clears the
     * session statics and the stored preferences, then restarts the task at MainActivity.
     */
    private void signOut() {
        // 0. check network
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            LogoutAsyncTask taskCard = new LogoutAsyncTask(new LogoutAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> result) {
                    if (result.get(0).equals("1")) {

                        // sign out facebook if exists and reset
                        if (CommonUtil.LOGINBYFACEBOOK)
                            LoginManager.getInstance().logOut();

                        CommonUtil.LOGINBYFACEBOOK = false;
                        // sign out consumer
                        CommonUtil.CONSUMER_ID = 0;
                        CommonUtil.CONSUMER_Email = "";
                        CommonUtil.CONSUMER_Password = "";
                        CommonUtil.CONSUMER_Name = "";
                        CommonUtil.CONSUMER_Gender = "";
                        CommonUtil.CONSUMER_MobileNo = "";
                        CommonUtil.CONSUMER_MobileVerifiedFlag = 0;
                        CommonUtil.CONSUMER_ProfPicURL = "";
                        CommonUtil.WALLETPROGRAMAVAILABILITY = 0;
                        CommonUtil.DEVICE_TOKEN_ID = 0;
                        CommonUtil.DEVICE_TOKEN = "";
                        CommonUtil.inboxCount = 0;

                        SharedPreferences sharedPreferences = context.getSharedPreferences("QuasarioSharedPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("LoginStatus", false);
                        editor.putBoolean("LOGINBYFACEBOOK", false);
                        editor.putInt("CONSUMER_ID", 0);
                        editor.putString("CONSUMER_Name", "");
                        editor.putString("CONSUMER_Gender", "");
                        editor.putString("CONSUMER_MobileNo", "");
                        editor.putInt("CONSUMER_MobileVerifiedFlag", 0);
                        editor.putString("CONSUMER_ProfPicURL", "");
                        editor.putInt("DEVICE_TOKEN_ID", 0);
                        editor.putString("DEVICE_TOKEN", "");
                        editor.apply();
                        // go to login flow
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // The back stack is cleared so the user cannot navigate back into the
                        // signed-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }
            });
            taskCard.execute(ConsumerUrl.LOGOUT_URL);
        }
    }
    private void showAlert(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity()).
                setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
    /**
     * The action runs in the dismiss listener, so it fires whether the alert closes through OK,
     * the back key or a tap outside: "vvr" finishes the host activity, the two wallet-sync types
     * restart at sync, "force_update" opens the store and "forcelogout" signs out.
     */
    private void showAlertWithDismiss(String type, String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity()).
                setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                });
        alertBuilder.setOnDismissListener(dialogInterface -> {
            switch (type) {
                case "vvr":
                    getActivity().finish();
                    break;
                case "walletsync":
                case "walletsyncnew":
                    gotoSync();
                    break;
                case "force_update":
                    gotoPlayStore();
                    break;
                case "forcelogout":
                    signOut();
                    break;
                default:
                    break;
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class GenerateQrTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap toReturn = null;
            // encoded string
            String result = checkNewCRC();
            if (result != null) {
                // The intent only carries the payload, as text, in QR format; it is passed to
                // QRCodeEncoder, whose getContents() result is what gets rendered.
                Intent encodeIntent = new Intent("com.google.zxing.client.android.ENCODE");
                encodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                encodeIntent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
                encodeIntent.putExtra("ENCODE_DATA", result);
                encodeIntent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());

                try {
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(getActivity(), encodeIntent);
                    String contents = qrCodeEncoder.getContents();
                    toReturn = QRCodeEncoder.encodeAsBitmap(contents, BarcodeFormat.QR_CODE, SHARE_BARCODE_DIMENSION, SHARE_BARCODE_DIMENSION);
                } catch (Exception ex) {
                    Timber.e(ex.getMessage());
                }
            }
            return toReturn;
        }

        @Override
        protected void onPostExecute(Bitmap data) {
            // The small and the zoomed views always get the same bitmap, so both modes show
            // identical codes.
            if (data != null) {
                mImgQRImageSmall.setImageBitmap(data);
                mImgQRImage.setImageBitmap(data);
            }
        }
    }
}
