/*
 * Exercises the My ID screen, MyQrCodeActivity, against the server that Replacement provides.
 * Before each test a consumer signs up, and the test then drives the screen by clicks and by
 * activity results delivered by hand. Screens that the app starts are built from the intents it
 * captured. Async results are awaited with waitUntil, which polls views, dialog text or CommonUtil
 * static fields; those fields carry the signed-in consumer's state from one screen to the next.
 * The QR check decodes the rendered bitmap with ZXing and compares the start of its text.
 */
package com.quasario.consumer.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.R;
import com.quasario.consumer.Replacement;
import com.quasario.consumer.account.ProfileActivity;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.quasario.consumer.Replacement.dialogMessage;
import static com.quasario.consumer.Replacement.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyIdTest {

    /**
     * getLatestDialog assumes MainActivity shows a dialog during setup; with none it returns null
     * and the dismiss throws.
     */
    @Before
    public void signUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().dismiss();
        // The phone is given as country code and number separated by a comma; the screen later
        // shows it as a plus sign, the code, a space and the number.
        Replacement.signUp("Vi Ho", "65,90000050");
    }

    /**
     * The view is cast, so the id must belong to a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The image view must hold a BitmapDrawable. Its ARGB pixels are copied row by row with a
     * stride equal to the width, so a 300 by 300 image fills 90000 ints. They are then binarised
     * and read as a QR code; QRCodeReader throws if no code is found.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void myIdShowsTheProfileAndPersonalQrAndEditsTheProfile() throws Exception {
        ActivityController<MyQrCodeActivity> controller = Robolectric.buildActivity(MyQrCodeActivity.class).setup();
        MyQrCodeActivity activity = controller.get();
        assertEquals("Vi Ho", text(activity, R.id.txtName));
        assertEquals("+65 90000050", text(activity, R.id.txtPhone));
        assertEquals(View.GONE, activity.findViewById(R.id.imgPhoneVerified).getVisibility());
        ImageView qr = activity.findViewById(R.id.imgQRImage);
        // The QR image is set asynchronously, so the decode waits until a drawable is present.
        waitUntil(() -> qr.getDrawable() != null);
        // The id is written in lowercase hex, so a consumer id of 26 appears as "1a".
        String id = Integer.toHexString(CommonUtil.CONSUMER_ID);
        // The decoded text is also the failure message, so a mismatch shows what was actually
        // encoded.
        assertTrue(decode(qr), decode(qr).startsWith("Quasario" + id + "Q2X"));

        activity.findViewById(R.id.imgZoomIn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutContentZoomed).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutContent).getVisibility());
        activity.findViewById(R.id.imgZoomOut).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutContent).getVisibility());

        // A message is queued for this consumer; the refresh click fetches it and shows its text
        // in a dialog.
        Replacement.push(CommonUtil.CONSUMER_ID, "1stepcard:type:sct;", "Double points today!");
        activity.findViewById(R.id.imgRefresh).performClick();
        waitUntil(() -> "Double points today!".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.buttonEditProfile).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("MyIdFragment", edit.getStringExtra("profilecomefrom"));
        // Robolectric does not launch started activities, so the profile screen is built from the
        // captured intent.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, edit).setup().get();
        // Waiting until the loaded name appears keeps that load from landing after the edit below.
        waitUntil(() -> "Vi Ho".equals(text(profile, R.id.txtName)));
        ((TextView) profile.findViewById(R.id.txtName)).setText("Vi Ho Tan");
        profile.findViewById(R.id.buttonSubmit).performClick();
        waitUntil(() -> "Your profile was saved.".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // Pausing and resuming makes the screen show the saved name, which it did not do before
        // this step.
        controller.pause().resume();
        assertEquals("Vi Ho Tan", text(activity, R.id.txtName));

        Replacement.goOffline();
        activity.findViewById(R.id.layoutContent).performClick();
        // Offline, tapping the content shows the lock image over the QR code.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgQRLock).getVisibility());
    }

    @Test
    public void aPickedPhotoIsCroppedUploadedAndShown() throws Exception {
        // Granting both permissions up front lets the picture click go straight to the chooser
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyQrCodeActivity activity = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
        activity.findViewById(R.id.imgProfilePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_gallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();

        // A real 64 by 64 JPEG is written to the cache directory so that the crop screen can load
        // it from a file URI.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning the picked file as the chooser's result makes the screen start the crop
        // activity.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Done is pressed only after the crop library has set up its crop view.
        waitUntil(() -> org.robolectric.util.ReflectionHelpers.getField(cropScreen, "cropView") != null);
        cropScreen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        waitUntil(cropScreen::isFinishing);
        // The crop screen's own result code and intent are passed back to the screen that started
        // it.
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        assertEquals("Your profile picture was updated.", dialogMessage());
        // The uploaded URL lies under the server's profile-image path and is also written to
        // shared preferences.
        assertTrue(CommonUtil.CONSUMER_ProfPicURL.startsWith(Replacement.server() + "/images/profile-"));
        assertEquals(CommonUtil.CONSUMER_ProfPicURL, RuntimeEnvironment.getApplication()
                .getSharedPreferences("QuasarioSharedPreferences", 0).getString("CONSUMER_ProfPicURL", ""));
        ShadowDialog.getLatestDialog().dismiss();

        String saved = CommonUtil.CONSUMER_ProfPicURL;
        // With CONSUMER_ID set to 1, the same crop result produces the failure dialog and leaves
        // the stored URL unchanged.
        CommonUtil.CONSUMER_ID = 1;
        android.support.v4.app.Fragment myId = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The fragment in the frame layout is called directly with the crop request code, reusing
        // the earlier crop result.
        myId.onActivityResult(com.soundcloud.android.crop.Crop.REQUEST_CROP, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        assertEquals("The picture could not be saved.", dialogMessage());
        assertEquals(saved, CommonUtil.CONSUMER_ProfPicURL);
        ShadowDialog.getLatestDialog().dismiss();

        Replacement.goOffline();
        myId.onActivityResult(com.soundcloud.android.crop.Crop.REQUEST_CROP, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        // Offline, the crop result leads to no dialog message at all.
        assertEquals(null, dialogMessage());
    }

    @Test
    public void closingMyIdFetchesWhatTheMerchantRecorded() {
        // Closing My ID means delivering its result to the tabs activity, which then fetches and
        // shows the message queued beforehand.
        com.quasario.consumer.sample.SampleActivity tabs = Robolectric.buildActivity(
                com.quasario.consumer.sample.SampleActivity.class).setup().get();
        tabs.findViewById(R.id.fl_my_qr_code).performClick();
        Intent myId = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MyQrCodeActivity.class.getName(), myId.getComponent().getClassName());
        Replacement.push(CommonUtil.CONSUMER_ID, "1stepcard:type:sct;", "Thanks for visiting!");
        shadowOf(tabs).receiveResult(myId, Activity.RESULT_OK, null);
        waitUntil(() -> "Thanks for visiting!".equals(dialogMessage()));
    }
}
