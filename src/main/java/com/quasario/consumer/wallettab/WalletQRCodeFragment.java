/*
 * Shows the wallet program held in CommonUtil.SELECTEDPROGRAM as a card with its QR code, then
 * fills in live points, visits or balance from the server based on the program's type and
 * category. onCreateView binds every view, starts QR generation and applies the program's static
 * data, which ends in refreshData. refreshData runs again on each local NOTIFICATION_RECEIVED
 * broadcast while the fragment is resumed, and whenever a refresh icon is tapped. Type-3 programs
 * get a manual redemption dialog; a successful server reply leads to deleting the program on the
 * server and locally, then tells the host through QrCodeListener. The refresh icons also process
 * pending notifications, sending each message type to a transaction screen, a plain alert, or an
 * alert whose dismissal finishes the activity, syncs, opens the store page or signs out.
 */
package com.quasario.consumer.wallettab;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.common.base.Splitter;
import com.google.zxing.BarcodeFormat;
import com.makeramen.roundedimageview.RoundedImageView;
import com.quasario.consumer.AutoSyncActivity;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.NotificationManager;
import com.quasario.consumer.R;
import com.quasario.consumer.maintools.ImageUtilities;
import com.quasario.consumer.maintools.QRCodeEncoder;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.DeleteProgramAsyncTask;
import com.quasario.consumer.utilities.task.LogoutAsyncTask;
import com.quasario.consumer.utilities.task.MemberCardPointsVisitsAsyncTask;
import com.quasario.consumer.utilities.task.RedeemVoucherAsyncTask;
import com.quasario.consumer.utilities.task.StoredCardBalanceAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class WalletQRCodeFragment extends Fragment {

    /**
     * Width and height in pixels of the square QR bitmap built in generateQRImage; one bitmap of
     * this size feeds both the small and the zoomed image views.
     */
    private static final int SHARE_BARCODE_DIMENSION = 300;
    private static final int NON_HANNSLEY_FLAG = 0;
    private static final int HANNSLEY_FLAG = 1;

    /**
     * Taken from the inflated root view in onCreateView and reused later for Picasso loads, the
     * redeem dialogs and the shared preferences written on sign-out, so it stays null until
     * onCreateView has run.
     */
    private Context context;
    /**
     * Normal card layout; it and mLayoutContentZoomed are shown one at a time, switched by the
     * zoom in and zoom out icons.
     */
    private LinearLayout mLayoutContent;
    private ImageView mImgSmallLogo;
    /**
     * Small QR image in the normal layout; mImgQRImage is the zoomed copy and gets the same
     * bitmap.
     */
    private ImageView mImgQRImageSmall;
    private ImageView mImgRefresh;
    private ImageView mImgZoomIn;
    private ImageView mImgRefreshZoomed;
    private ImageView mImgZoomOut;
    private ImageView mImgQRImage;
    private LinearLayout mLayoutContentZoomed;
    private Button mButtonManualRedemption;
    private Button mButtonManualRedemptionZoomed;
    private TextView mTxtCardTitle;
    private TextView mLabelDescScanReceipt;
    private TextView mLabelDescScanReceiptZoomed;
    private LinearLayout mLayoutPoints;
    private TextView mTxtPoints;
    private TextView mLabelPoints;
    private FrameLayout mLayoutBalance;
    /**
     * tvPoint and tvSerialNo belong to the balance panel and are only filled by getBalance, not by
     * the points path.
     */
    private TextView tvPoint;
    private TextView tvSerialNo;
    private TextView mTxtBalance;
    private TextView mLabelPointsExpiry;
    private RelativeLayout mLayoutVoucherNo;
    private TextView mTxtVoucherNo;
    private TextView mTxtVoucherExpiry;
    private TextView mTxtSerialNo;
    private TextView mTxtExpire;
    private TextView mTxtProgramName;
    private TextView mTxtProgramExpire;
    private TextView mTxtProgramCustomerName;
    private RoundedImageView mImgProgram;
    private ProgressBar progressBar;

    /**
     * Refreshes the card whenever the app broadcasts NOTIFICATION_RECEIVED locally. It is
     * registered in onResume and unregistered in onPause, so it only fires while the fragment is
     * in the foreground. Those two calls must stay paired, or later resumes would register it
     * again.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d( "on receive broadcast receiver called");
            refreshData();
        }
    };

    /**
     * Host activity callback, set only when the attached context implements QrCodeListener and
     * cleared on detach, so every use must check for null.
     */
    private QrCodeListener qrCodeListener;

    /**
     * Takes no arguments; everything the fragment shows comes from the shared
     * CommonUtil.SELECTEDPROGRAM, which must be set before the view is created.
     */
    public static WalletQRCodeFragment newInstance() {
        WalletQRCodeFragment fragment = new WalletQRCodeFragment();
        return fragment;
    }

    /**
     * Implemented by the host activity to learn that the selected program was deleted after a
     * successful redemption, so it can leave or rebuild this screen.
     */
    public interface QrCodeListener {
        void onSuccessDeleteProgram();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is still allowed; delete success then
        // updates the local database but notifies nobody.
        if (context instanceof QrCodeListener) {
            qrCodeListener = (QrCodeListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_qrcode, container, false);
        // The view's context is stored here because later helpers and async callbacks use this
        // field rather than asking the fragment each time.
        context = rootView.getContext();
        // All view lookups and the first data load happen here, so the fields are only usable
        // after onCreateView has returned.
        initializeLayout(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("on resume called");

        // The action string must match the one used by the sender of the notification broadcast,
        // or refreshData is never triggered.
        IntentFilter intentFilter = new IntentFilter("com.quasario.consumer.NOTIFICATION_RECEIVED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        Timber.d( "on pause called");
        // Unregistering before super.onPause mirrors the registration in onResume, so no refresh
        // reaches views while the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a finishing delete callback from calling into an activity
        // the fragment has already left.
        qrCodeListener = null;
    }

    /**
     * Binds every view field, hides the zoomed layout, card title and small logo until
     * applyContentData decides otherwise, then wires the click handlers. The QR task and
     * applyContentData run only after all fields are bound, because both write into these views.
     */
    private void initializeLayout(View rootView) {
        progressBar = rootView.findViewById(R.id.progress_bar);
        mLayoutContent = rootView.findViewById(R.id.layoutContent);
        mImgProgram = rootView.findViewById(R.id.imgProgram);
        mTxtProgramCustomerName = rootView.findViewById(R.id.txtProgramCustomerName);
        mTxtProgramExpire = rootView.findViewById(R.id.txtProgramExpire);
        mLayoutPoints = rootView.findViewById(R.id.layoutPoints);
        mTxtPoints = rootView.findViewById(R.id.txtPoints);
        mLabelPoints = rootView.findViewById(R.id.labelPoints);
        mLayoutBalance = rootView.findViewById(R.id.layoutBalance);
        mTxtBalance = rootView.findViewById(R.id.txtBalance);
        tvPoint = rootView.findViewById(R.id.tv_point);
        tvSerialNo = rootView.findViewById(R.id.tv_serial_no);
        mLabelPointsExpiry = rootView.findViewById(R.id.labelPointsExpiry);
        mLayoutVoucherNo = rootView.findViewById(R.id.layoutVoucherNo);
        mTxtVoucherNo = rootView.findViewById(R.id.txtVoucherNo);
        mTxtVoucherExpiry = rootView.findViewById(R.id.txtVoucherExpiry);
        mLabelDescScanReceipt = rootView.findViewById(R.id.labelDescScanReceipt);
        mImgQRImageSmall = rootView.findViewById(R.id.imgQRImageSmall);
        mImgZoomIn = rootView.findViewById(R.id.imgZoomIn);
        mImgRefresh = rootView.findViewById(R.id.imgRefresh);
        mButtonManualRedemption = rootView.findViewById(R.id.buttonManualRedemption);
        mLayoutContentZoomed = rootView.findViewById(R.id.layoutContentZoomed);
        mTxtProgramName = rootView.findViewById(R.id.txtProgramName);
        mTxtExpire = rootView.findViewById(R.id.txtExpire);
        mTxtSerialNo = rootView.findViewById(R.id.txtSerialNo);
        mLabelDescScanReceiptZoomed = rootView.findViewById(R.id.labelDescScanReceiptZoomed);
        mImgZoomOut = rootView.findViewById(R.id.imgZoomOut);
        mImgRefreshZoomed = rootView.findViewById(R.id.imgRefreshZoomed);
        mButtonManualRedemptionZoomed = rootView.findViewById(R.id.buttonManualRedemptionZoomed);
        mImgQRImage = rootView.findViewById(R.id.imgQRImage);
        // Starts in the normal layout; the zoom icons switch between the two.
        mLayoutContentZoomed.setVisibility(View.GONE);
        mTxtCardTitle = rootView.findViewById(R.id.txtCardTitle);
        mTxtCardTitle.setVisibility(View.GONE);
        mImgSmallLogo = rootView.findViewById(R.id.imgSmallLogo);
        mImgSmallLogo.setVisibility(View.GONE);

        // Started before applyContentData, so the QR bitmap may arrive while or after the text is
        // filled in; the two do not depend on each other.
        generateQRImage();
        applyContentData();

        mImgZoomIn.setOnClickListener(v -> {
            mLayoutContent.setVisibility(View.GONE);
            mLayoutContentZoomed.setVisibility(View.VISIBLE);
        });

        // Each refresh icon reloads the live figures and also processes pending notifications, so
        // one tap can show an alert or open another screen.
        mImgRefresh.setOnClickListener(v -> {
            refreshData();
            callPNS();
        });

        // Both redemption buttons open the same dialog, but applyContentData shows them only for
        // type-3 programs.
        mButtonManualRedemption.setOnClickListener(v -> clickRedeem());

        mImgZoomOut.setOnClickListener(v -> {
            mLayoutContent.setVisibility(View.VISIBLE);
            mLayoutContentZoomed.setVisibility(View.GONE);
        });

        mImgRefreshZoomed.setOnClickListener(v -> {
            refreshData();
            callPNS();
        });

        mButtonManualRedemptionZoomed.setOnClickListener(v -> clickRedeem());
    }

    /**
     * Copies the selected program's static fields into the views, switches between the voucher
     * layout for type 3 and the member-card layout for every other type, then calls refreshData to
     * load the live figures. Any of the flag getters returning null would throw here, because they
     * are trimmed without a check.
     */
    private void applyContentData() {
        // Banner image is loaded only for a non-empty URL; voucher-type programs use a different
        // corner radius dimension for it.
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 3) {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
            } else {
                mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius);
            }
            Picasso.with(context).load(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL()).fit().into(mImgProgram);
        }

        // Customer name comes from the signed-in consumer, not from the program.
        mTxtProgramCustomerName.setText(CommonUtil.CONSUMER_Name);


        // An empty expiry leaves the three expiry texts as they are in the layout.
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate())) {
            // Only the last four characters are compared. For example, an expiry string ending in
            // "2099" is shown with the lifetime text, while any other ending shows the raw date
            // string in all three expiry views.
            if (CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()
                    .substring(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length() - 4).equalsIgnoreCase("2099")) {
                mTxtExpire.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
                mTxtProgramExpire.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
                mTxtVoucherExpiry.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
            } else {
                mTxtExpire.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
                mTxtProgramExpire.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
                mTxtVoucherExpiry.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
            }
        }

        // With no text color set, the channels stay 0 and the text is drawn black (rgb 0,0,0).
        int red = 0;
        int green = 0;
        int blue = 0;

        String textColor = CommonUtil.SELECTEDPROGRAM.getProgramTextColor();
        Timber.d("text color: %s", textColor);

        if (textColor != null && !textColor.isEmpty()) {
            // Only the first three entries of the parsed list are read, as red, green and blue in
            // that order.
            List<Integer> colorCodes = ImageUtilities.getRGBValues(textColor);
            red = colorCodes.get(0);
            green = colorCodes.get(1);
            blue = colorCodes.get(2);
        }

        mTxtProgramCustomerName.setTextColor(Color.rgb(red, green, blue));
        mTxtProgramExpire.setTextColor(Color.rgb(red, green, blue));
        mTxtProgramName.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());

        // Shows the stored points string at once; for points categories getPoints later replaces
        // it with the server value.
        mTxtPoints.setText(CommonUtil.SELECTEDPROGRAM.getProgramPoints());

        // The logo image is loaded whenever a URL exists, but it becomes visible only when the
        // display flag is "1" after trimming, compared case-insensitively.
        if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL())) {
            Picasso.with(context).load(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL()).into(mImgSmallLogo);
            if (CommonUtil.SELECTEDPROGRAM.getDisplayLogoFlag().trim().equalsIgnoreCase("1")) {
                mImgSmallLogo.setVisibility(View.VISIBLE);
            }
        }

        // The title overlay uses the same program text color as the name and expiry.
        if (CommonUtil.SELECTEDPROGRAM.getDisplayTitleFlag().trim().equalsIgnoreCase("1")) {
            mTxtCardTitle.setVisibility(View.VISIBLE);
            mTxtCardTitle.setTextColor(Color.rgb(red, green, blue));
            mTxtCardTitle.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());
        }

        // The voucher number uses at most the first three characters of the program ID, then a
        // dash and the serial. For example, ID "ABCDE" with serial "42" gives "No. ABC-42"; an ID
        // of three or fewer characters is used whole.
        String progID = CommonUtil.SELECTEDPROGRAM.getProgramID();
        if (progID.length() > 3) {
            progID = progID.substring(0, 3);
        }
        mTxtVoucherNo.setText("No. " + progID + "-" + CommonUtil.SELECTEDPROGRAM.getSerialNumber());
        // Type 3 shows the voucher number, serial and redemption buttons and hides customer name
        // and expiry.
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 3) {

            mButtonManualRedemption.setVisibility(View.VISIBLE);
            mButtonManualRedemptionZoomed.setVisibility(View.VISIBLE);

            mTxtSerialNo.setVisibility(View.VISIBLE);
            mTxtSerialNo.setText("No. " + CommonUtil.SELECTEDPROGRAM.getSerialNumber());
            mLabelDescScanReceipt.setText("Scan code to redeem this voucher");
            mLabelDescScanReceiptZoomed.setText("Scan code to redeem this voucher");

            mLayoutVoucherNo.setVisibility(View.VISIBLE);
            mTxtProgramCustomerName.setVisibility(View.GONE);
            mTxtProgramExpire.setVisibility(View.GONE);

        } else {

            mButtonManualRedemption.setVisibility(View.GONE);
            mButtonManualRedemptionZoomed.setVisibility(View.GONE);

            mTxtSerialNo.setVisibility(View.GONE);
            mTxtProgramCustomerName.setVisibility(View.VISIBLE);
            mTxtProgramExpire.setVisibility(View.VISIBLE);

            // Only type 1 gets the purchase-reward instruction; other non-voucher types keep
            // whatever the layout holds.
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() == 1) {
                mLabelDescScanReceipt.setText("Scan your code on merchants' device to receive your rewards for your purchase");
                mLabelDescScanReceiptZoomed.setText("Scan your code on merchants' device to receive your rewards for your purchase");
            }

            mLayoutVoucherNo.setVisibility(View.GONE);
        }

        // Always ends by loading the live figures, so the first refresh of the screen happens
        // here.
        refreshData();
    }

    /**
     * Builds the QR code for the selected program in the background task. The success callback
     * gets an Intent, has QRCodeEncoder extract the text to encode, and draws it as a gray 300x300
     * QR bitmap into both image views. Any exception in that step, or an error from the task, is
     * only logged, which leaves the views without a new image.
     */
    private void generateQRImage() {
        QrGenerationTask task = new QrGenerationTask(new QrGenerationTask.Callback() {
            @Override
            public void onSuccess(Intent intent) {
                try {
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(getActivity(), intent);
                    String contents = qrCodeEncoder.getContents();

                    Bitmap bitmap = QRCodeEncoder.CreateQRImageBitmap(contents, BarcodeFormat.QR_CODE, SHARE_BARCODE_DIMENSION, SHARE_BARCODE_DIMENSION, Color.GRAY);
                    // A null bitmap leaves both image views unchanged.
                    if (bitmap != null) {
                        mImgQRImageSmall.setImageBitmap(bitmap);
                        mImgQRImage.setImageBitmap(bitmap);
                    }

                } catch (Exception e) {
                    Timber.e(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                Timber.e(error);
            }
        });
        task.execute(CommonUtil.SELECTEDPROGRAM);
    }

    /**
     * Asks for a redemption code and optional remarks in a dialog. The dialog is closed first,
     * then a non-blank code is sent to redeemVoucher with the selected program's identifiers. A
     * code that is blank after trimming only shows an alert, with no server call.
     */
    private void clickRedeem() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.dialog_redeem, null);
        final EditText mTxtRedeemCode = promptView.findViewById(R.id.txtRedeemptionCode);
        final EditText mTxtRemarks = promptView.findViewById(R.id.txtRemarks);
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context);
        alertbuilder.setView(promptView)
                .setMessage("Enter redemption code")
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (!mTxtRedeemCode.getText().toString().trim().isEmpty()) {
                        String redemptionCode = mTxtRedeemCode.getText().toString().trim();
                        String remarks = mTxtRemarks.getText().toString().trim();
                        redeemVoucher(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                                CommonUtil.SELECTEDPROGRAM.getProgramID(),
                                CommonUtil.SELECTEDPROGRAM.getSerialNumber(),
                                redemptionCode, remarks,
                                CommonUtil.SELECTEDPROGRAM.getMerchantID());
                    } else {
                        showAlert("Redeem code cannot be empty");
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        AlertDialog alert = alertbuilder.create();
        alert.show();
    }

    /**
     * Sends the redemption to the server when online, or shows the no-connection alert otherwise.
     * The callback reads results[0] as the status and results[1] as the message, so a success
     * reply must hold at least two entries.
     */
    private void redeemVoucher(String countryIndex, String programID, String serialNo, String redemptionCode, String remarks, String merchantID) {
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            RedeemVoucherAsyncTask taskCard = new RedeemVoucherAsyncTask(countryIndex, programID, serialNo, redemptionCode, remarks,
                    merchantID, new RedeemVoucherAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> results) {
                    // Either "true" or "1", in any letter case, counts as a successful redemption;
                    // every other value shows results[1] as the failure message.
                    if (results.get(0).equalsIgnoreCase("true") || results.get(0).equalsIgnoreCase("1")) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                        alertBuilder.setMessage(results.get(1))
                                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                        AlertDialog alert = alertBuilder.create();
                        alert.show();

                        // a redeemed voucher is removed from the wallet once the message is closed
                        alert.setOnDismissListener(dialog -> deleteProgram());
                    } else {
                        showAlert(results.get(1));
                    }
                }

                @Override
                public void onError(String error) {
                    showAlert(error);
                }
            });
            taskCard.execute(ConsumerUrl.REDEEMVOUCHER_URL);
        } else {
            showAlert(getString(R.string.no_internet_connection));
        }
    }

    /**
     * Removes the selected program on the server and, only after the server answers "true", from
     * the local database before telling the host. Offline it does nothing at all, with no message.
     */
    private void deleteProgram() {
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            // Integer.parseInt throws NumberFormatException if the stored country index is not a
            // plain decimal integer.
            int countryIndex = Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex());
            String programID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            String memberIDorSerialNo;
            // Non-voucher programs are identified by member ID and vouchers (type 3) by serial
            // number in the delete request.
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
                memberIDorSerialNo = CommonUtil.SELECTEDPROGRAM.getMemberID();
            } else {
                memberIDorSerialNo = CommonUtil.SELECTEDPROGRAM.getSerialNumber();
            }
            String expireDate = CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate();
            int reasonFlag = 3;

            DeleteProgramAsyncTask taskCard = new DeleteProgramAsyncTask(countryIndex, programID, memberIDorSerialNo,
                    expireDate, reasonFlag, new DeleteProgramAsyncTask.Callback() {
                @Override
                public void onSuccess(String result) {
                    // Any reply other than "true" (case-insensitive) leaves the local record and
                    // the host untouched.
                    if (result.equalsIgnoreCase("true")) {
                        // The local delete always passes type, program ID and serial number,
                        // whichever identifier was sent to the server.
                        CommonUtil.Database_DeleteProgram(CommonUtil.SELECTEDPROGRAM.getProgramType(), CommonUtil.SELECTEDPROGRAM.getProgramID(),
                                CommonUtil.SELECTEDPROGRAM.getSerialNumber());
                        if (qrCodeListener != null) {
                            qrCodeListener.onSuccessDeleteProgram();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e(error);
                }
            });
            taskCard.execute(ConsumerUrl.DELETEPROGRAM_URL);
        }
    }

    /**
     * Has NotificationManager process pending notifications and routes each one by its type
     * string. "mpt" is parsed into transaction details and opens MemberTransactionActivity. The
     * listed message types show a plain alert, while vvr, walletsync, walletsyncnew, force_update
     * and forcelogout show an alert that acts when dismissed. Any other type is only logged.
     */
    private void callPNS() {
        NotificationManager notification = new NotificationManager(new NotificationManager.Callback() {
            @Override
            public void onSuccess(String type, String message) {
                Timber.d("type: %s, message: %s", type, message);

                if (type.equals("mpt")) {
                    // An "mpt" message is a comma-separated list read by position, 0 through 11:
                    // program ID, program name, reward points, extra points, merchant ID, merchant
                    // name, member ID, queue, transaction ID, feedback points, country index and
                    // outlet ID. For example "P1,Cafe,10,2,M1,Shop,MB1,1,T9,0,5,O1" gives
                    // rewardPoints 10.0, extraPoints 2.0, queue 1 and feedbackPoints 0.0. Splitter
                    // does not trim the parts, and the numeric fields throw NumberFormatException
                    // if they are not numbers.
                    List<String> strings = Splitter.on(",").splitToList(message);
                    if (strings!= null && strings.size() > 0) {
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
                        gotoMemberTransaction(programId, programName, rewardPoints, extraPoints, merchantId,
                                merchantName, memberId, queue, transactionid, feedbackPoints, countryIndex, outletId);
                    }

                } else if (type.equals("rm") || type.equals("rv") || type.equals("rs") || type.equals("bundle") || type.equals("gv")
                        || type.equals("rgv") || type.equals("rgvstripes") || type.equals("bundle_paid_programs") || type.equals("bundlevoucher")
                        || type.equals("sct") || type.equals("package") || type.equals("punch") || type.equals("program_date_update")) {
                    showAlert(message);

                } else if (type.equals("vvr") || type.equals("walletsync") || type.equals("walletsyncnew") || type.equals("force_update") || type.equals("forcelogout")) {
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

    /**
     * Chooses how to fetch live figures from the program type and category. Voucher programs only
     * show the voucher number block, category 5 fetches a stored balance, the listed points
     * categories fetch points or visits, and every other category just hides the panels.
     */
    private void refreshData() {
        Timber.d("refresh data called");
        // Across these branches, the spinner is hidden either here directly, in the offline path
        // of the fetch methods, or in the task callbacks.
        progressBar.setVisibility(View.VISIBLE);

        // Type 3 never calls the server here; the voucher block is made visible directly.
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
            int programCategory = CommonUtil.SELECTEDPROGRAM.getProgramCategory();
            Timber.d("program cat: %d", programCategory);

            // Each branch calls hideViews first, so earlier panels and the expiry label stay
            // hidden until a callback shows the right one.
            if (programCategory == 5) {
                hideViews();
                getBalance();
            } else if (programCategory == 6 || programCategory == 7 || programCategory == 10
                    || programCategory == 15 || programCategory == 16 || programCategory == 11 || programCategory == 12) {
                hideViews();
                getPoints();
            } else if (programCategory == 4) {
                hideViews();
                progressBar.setVisibility(View.GONE);
            } else {
                hideViews();
                progressBar.setVisibility(View.GONE);
            }

        } else {
            progressBar.setVisibility(View.GONE);
            mLayoutBalance.setVisibility(View.GONE);
            mLayoutPoints.setVisibility(View.GONE);
            mLayoutVoucherNo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the balance, points and voucher panels and the points expiry label; the fetch
     * callbacks reveal only the panel they fill.
     */
    private void hideViews() {
        mLayoutBalance.setVisibility(View.GONE);
        mLayoutPoints.setVisibility(View.GONE);
        mLayoutVoucherNo.setVisibility(View.GONE);
        mLabelPointsExpiry.setVisibility(View.GONE);
    }

    private void showShortToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches points or visits for the selected member card when online, or stops the spinner and
     * shows a short no-connection toast otherwise. The reply is read by position: [0] status, [2]
     * points as "value;code", [3] visit count, [7] expiry flag.
     */
    private void getPoints() {
        if (!ConnectionUtil.isInternetConnected(getActivity())) {
            progressBar.setVisibility(View.GONE);
            showShortToast(getString(R.string.no_internet_connection));
        } else {
            MemberCardPointsVisitsAsyncTask taskPoints = new MemberCardPointsVisitsAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getMerchantID(), CommonUtil.SELECTEDPROGRAM.getMemberID(),
                    new MemberCardPointsVisitsAsyncTask.Callback() {
                        @Override
                        public void onSuccess(List<String> results) {
                            // The points panel and spinner are updated even for a failed status,
                            // so the panel then keeps the points text set earlier.
                            mLayoutPoints.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            if (results.size() > 0 && results.get(0).equalsIgnoreCase("true")) {
                                // Categories 11 and 12 show results[3] as a visit count, such as
                                // "4 Visits", and hide the points label.
                                if (CommonUtil.SELECTEDPROGRAM.getProgramCategory() == 11 || CommonUtil.SELECTEDPROGRAM.getProgramCategory() == 12) {
                                    String visit = results.get(3);
                                    Timber.d("no of visits: %s", visit);

                                    mLayoutPoints.setVisibility(View.VISIBLE);
                                    mTxtPoints.setText(visit + " Visits");
                                    mLabelPoints.setVisibility(View.GONE);

                                } else {
                                    // results[2] is split on ";". For "120;6" the text shows 120
                                    // and the points label stays visible; a second part of 15 or
                                    // 16 hides the label. The reply must contain a ";" or indexing
                                    // [1] throws.
                                    String[] splitPoints = results.get(2).split(";");
                                    Timber.d("points: 0 -> %s, 1 -> %s", splitPoints[0], splitPoints[1]);

                                    if (splitPoints[1].equalsIgnoreCase("15") || splitPoints[1].equalsIgnoreCase("16")) {
                                        mTxtPoints.setText(splitPoints[0]);
                                        mLabelPoints.setVisibility(View.GONE);
                                    } else {
                                        mTxtPoints.setText(splitPoints[0]);
                                        mLabelPoints.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Stores the unsplit results[2], including its ";" part, into the
                                // shared program so other screens see the latest value.
                                CommonUtil.SELECTEDPROGRAM.setProgramPoints(results.get(2));

                                // The points expiry label shows only when results[7] is exactly
                                // "1".
                                if (results.get(7).equals("1")) {
                                    mLabelPointsExpiry.setVisibility(View.VISIBLE);
                                } else {
                                    mLabelPointsExpiry.setVisibility(View.GONE);
                                }
                            }
                        }

                        // On error the spinner stops but the points panel stays hidden from
                        // hideViews.
                        @Override
                        public void onError(String error) {
                            Timber.e(error);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            taskPoints.execute(ConsumerUrl.MEMBERCARDPOINTS_URL);
        }
    }

    /**
     * Fetches the stored balance when online, or stops the spinner and shows the no-connection
     * toast. The reply is read as [0] status, [2] balance and [3] points.
     */
    private void getBalance() {
        if (!ConnectionUtil.isInternetConnected(getActivity())) {
            progressBar.setVisibility(View.GONE);
            showShortToast(getString(R.string.no_internet_connection));
        } else {
            StoredCardBalanceAsyncTask taskBalance = new StoredCardBalanceAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                    CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getMerchantID(), CommonUtil.SELECTEDPROGRAM.getMemberID(),
                    new StoredCardBalanceAsyncTask.Callback() {
                        @Override
                        public void onSuccess(List<String> results) {
                            mLayoutBalance.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            if (results.size() > 0 && results.get(0).equalsIgnoreCase("true")) {
                                String balance = results.get(2);
                                mTxtBalance.setText("Balance: " + balance);

                                // A serial number of "0" means none is shown; any other value is
                                // displayed as "No. " followed by the serial.
                                if (!CommonUtil.SELECTEDPROGRAM.getSerialNumber().equalsIgnoreCase("0")) {
                                    tvSerialNo.setText("No. " + CommonUtil.SELECTEDPROGRAM.getSerialNumber());
                                    tvSerialNo.setVisibility(View.VISIBLE);
                                } else {
                                    tvSerialNo.setVisibility(View.GONE);
                                }

                                String points = results.get(3);
                                tvPoint.setText("Points: " + points);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Timber.e(error);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            taskBalance.execute(ConsumerUrl.STOREDCARDBALANCE_URL);
        }
    }

    /**
     * Opens MemberTransactionActivity with every transaction detail as an intent extra under the
     * keys below, so those key names must match what that activity reads.
     */
    private void gotoMemberTransaction(String programID, String programName, Double rewardPoints, Double fbExtraPoints,
                                       String merchantID, String merchantName, String memberID,
                                       int queue, String transactionID, Double feedbackPoints, String countryIndex, String outletID) {

        // A null transaction ID is sent as "0" and a null feedbackPoints as -1.0, so the extras
        // are never null.
        if (transactionID == null) {
            transactionID = "0";
        }

        if (feedbackPoints == null) {
            feedbackPoints = -1.0;
        }

        Intent intent = new Intent(getActivity(), MemberTransactionActivity.class);
        intent.putExtra("programID", programID);
        intent.putExtra("programName", programName);
        intent.putExtra("rewardPoints", rewardPoints);
        intent.putExtra("fbExtraPoints", fbExtraPoints);
        intent.putExtra("merchantID", merchantID);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("memberID", memberID);
        intent.putExtra("queue", queue);
        intent.putExtra("transactionID", transactionID);
        intent.putExtra("feedbackPoints", feedbackPoints);
        intent.putExtra("countryIndex", countryIndex);
        intent.putExtra("outletID", outletID);

        startActivity(intent);
    }

    /**
     * Opens AutoSyncActivity with CLEAR_TOP and NEW_TASK, so an existing instance of it in the
     * task is brought forward and the activities above it are cleared.
     */
    private void gotoSync() {
        Intent intent = new Intent(getActivity(), AutoSyncActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the app's store page with an ACTION_VIEW intent; if no installed app can handle it,
     * the ActivityNotFoundException is only logged.
     */
    private void gotoPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.quasario.consumer"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Signs out only while NetworkChecker reports a connection; offline the call does nothing.
     * After a server reply whose first entry is "1", it ends any Facebook session, resets the
     * consumer and device globals in CommonUtil, writes the matching signed-out values to shared
     * preferences, and restarts at MainActivity.
     */
    private void signOut() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            LogoutAsyncTask taskCard = new LogoutAsyncTask(new LogoutAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> result) {
                    if (result.get(0).equals("1")) {
                        // The Facebook session is closed only when the consumer signed in through
                        // Facebook; the flag itself is reset to false for every sign-out.
                        if (CommonUtil.LOGINBYFACEBOOK) {
                            LoginManager.getInstance().logOut();
                        }

                        CommonUtil.LOGINBYFACEBOOK = false;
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

                        // The preferences file name and key names must match those read at
                        // startup, or the consumer would still appear signed in.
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
                        // apply writes the preferences in the background, so MainActivity may
                        // start before the write has reached disk.
                        editor.apply();

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // CLEAR_TASK with NEW_TASK starts MainActivity in a cleared task, so back
                        // does not return to the signed-out wallet.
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

    /**
     * Builds from getActivity rather than the stored context, so it needs the fragment to still be
     * attached when an async callback calls it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Shows the message and runs the action for its type once the dialog is dismissed, whether by
     * OK or by any other dismissal. vvr finishes the host activity, the two walletsync types open
     * sync, force_update opens the store page and forcelogout signs out; any other type just
     * closes.
     */
    private void showAlertWithDismiss(final String type, String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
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
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
}
