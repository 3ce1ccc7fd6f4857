/*
 * Exercises the wallet's receipt pages for a card added through Replacement. A photo is taken with
 * the camera or picked from the gallery, then confirmed with a receipt number and total. It shows
 * as processing in the history, then as successful or declined after the ReviewReceiptsCmd
 * command, with a detail page for the image, the credited points or a reason, and a mistake
 * report. Activity results are delivered by hand through the shadow, and history rows are bound
 * directly from the RecyclerView's adapter.
 */
package com.quasario.consumer.wallettab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.R;
import com.quasario.consumer.Replacement;
import com.quasario.consumer.utilities.object.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.quasario.consumer.Replacement.dialogMessage;
import static com.quasario.consumer.Replacement.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiptJobsTest {

    @Before
    public void signUp() {
        // Signs in a new consumer as the other tests do, and grants camera and storage permissions
        // up front so those permission checks pass before any receipt button is clicked.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().dismiss();
        Replacement.signUp("Xu Yan", "65,90000070");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void writePhoto(OutputStream out) throws Exception {
        // A light grey 40 by 60 JPEG at quality 90 serves as the receipt photo. try-with-resources
        // closes the caller's stream, so the image is fully written before a result is delivered.
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFEEEEEE);
        try (OutputStream stream = out) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }

    private static void submit(WalletContentDetailsActivity details, View receipts, String number, String total) throws Exception {
        // Gallery path: the gallery intent is taken off the started list and the photo is written
        // to the cache under the receipt number. R-1 gives receiptR-1.jpg, and its file Uri comes
        // back as the result data. The confirm form is then expected in mode 2.
        receipts.findViewById(R.id.buttonChooseGallery).performClick();
        Intent gallery = shadowOf(details).getNextStartedActivity();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt" + number + ".jpg");
        writePhoto(new FileOutputStream(picked));
        shadowOf(details).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        confirm(details, 2, number, total);
    }

    private static void confirm(WalletContentDetailsActivity details, int uploadMode, String number, String total) {
        // In these tests mode 1 is the camera path and mode 2 the gallery path. The intent extra
        // and the form's private uploadMode field, read by reflection, must agree.
        Intent confirm = shadowOf(details).getNextStartedActivity();
        assertEquals(uploadMode, confirm.getIntExtra("uploadMode", 0));
        WalletReceiptConfirmActivity form = Robolectric.buildActivity(WalletReceiptConfirmActivity.class, confirm).setup().get();
        assertEquals(uploadMode, (int) ReflectionHelpers.getField(form, "uploadMode"));
        ((EditText) form.findViewById(R.id.txtReceiptNo)).setText(number);
        ((EditText) form.findViewById(R.id.txtTotal)).setText(total);
        // After the thank-you dialog is dismissed, idling the main looper lets the form finish.
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Thank you! Your receipt is being processed.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(true, form.isFinishing());
    }

    private static void review() {
        // After this command the history rows change from processing to successful or declined.
        Replacement.command("ReviewReceiptsCmd", "");
    }

    private static View historyRow(View receipts, int position) {
        RecyclerView list = receipts.findViewById(R.id.recyclerLayoutHistory);
        // Waits until the adapter holds the row, then binds a fresh holder instead of reading
        // laid-out children. Each call therefore reflects the adapter's current data, which the
        // polling on the history relies on.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void aCameraPhotoIsWrittenThroughTheFileProviderAndSubmitted() throws Exception {
        Program card = Replacement.add("301", 1);
        WalletContentDetailsActivity details = WalletJobsTest.open(card).get();
        View receipts = WalletJobsTest.page(details, R.id.layoutTabButtonReceipt, WalletReceiptFragment.class);
        // As on a phone, the public Pictures folder lies in external storage; each test has its own.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The camera intent must carry a content Uri and a write grant in its flags.
        receipts.findViewById(R.id.buttonTakePhoto).performClick();
        Intent camera = shadowOf(details).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The FileProvider is created from the provider info resolved for the Uri's authority, so
        // the content resolver can open that Uri for writing as the camera would.
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication()
                .getPackageManager().resolveContentProvider(output.getAuthority(), PackageManager.GET_META_DATA));
        writePhoto(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output));
        // The result needs no data because the photo already sits at the EXTRA_OUTPUT Uri.
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, new Intent());
        confirm(details, 1, "R-3", "12");
    }

    @Test
    public void submittedReceiptsAreProcessedAndTheirStatusShown() throws Exception {
        Program card = Replacement.add("301", 1);
        WalletContentDetailsActivity details = WalletJobsTest.open(card).get();
        View receipts = WalletJobsTest.page(details, R.id.layoutTabButtonReceipt, WalletReceiptFragment.class);
        // R-1 is sent with total 25 and R-2 with total 5000. After the command, the first row is
        // successful and the second declined.
        submit(details, receipts, "R-1", "25");
        submit(details, receipts, "R-2", "5000");

        // Before the command, the first row still shows as processing.
        receipts.findViewById(R.id.buttonTabReceiptHistory).performClick();
        assertEquals(View.VISIBLE, historyRow(receipts, 0).findViewById(R.id.layoutProcessing).getVisibility());

        review();
        // Switching to the scan tab and back shows the history again so it can reflect the
        // command; the wait covers data that arrives later.
        receipts.findViewById(R.id.buttonTabScanReceipt).performClick();
        receipts.findViewById(R.id.buttonTabReceiptHistory).performClick();
        waitUntil(() -> historyRow(receipts, 0).findViewById(R.id.layoutSuccessful).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, historyRow(receipts, 1).findViewById(R.id.layoutDeclined).getVisibility());

        historyRow(receipts, 0).findViewById(R.id.layoutHistoryField).performClick();
        WalletReceiptHistoryActivity successful = Robolectric.buildActivity(WalletReceiptHistoryActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The successful page credits 25 points, the total sent for R-1, and fills in the merchant
        // name and the card title.
        waitUntil(() -> "25".contentEquals(((TextView) successful.findViewById(R.id.txtPointsCredited)).getText()));
        assertEquals("Kopi House", ((TextView) successful.findViewById(R.id.txtMerchantName)).getText().toString());
        assertEquals("Kopi Rewards", ((TextView) successful.findViewById(R.id.txtCreditedToCardTitle)).getText().toString());
        assertTrue(successful.findViewById(R.id.buttonReportMistake).isShown());
        // Viewing the receipt shows the image and hides the points. The declined page below has a
        // view button but no mistake report.
        successful.findViewById(R.id.buttonViewReceipt2).performClick();
        assertTrue(successful.findViewById(R.id.imgReceipt).isShown());
        assertFalse(successful.findViewById(R.id.txtPointsCredited).isShown());

        historyRow(receipts, 1).findViewById(R.id.layoutHistoryField).performClick();
        WalletReceiptHistoryActivity declined = Robolectric.buildActivity(WalletReceiptHistoryActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        waitUntil(() -> "The amount does not match the receipt.".contentEquals(((TextView) declined.findViewById(R.id.txtReason)).getText()));
        assertTrue(declined.findViewById(R.id.buttonViewReceipt).isShown());
        assertFalse(declined.findViewById(R.id.buttonReportMistake).isShown());

        // Going back from the image lets the mistake report open. Its confirmation names R-1,
        // which ties row 0 to that receipt.
        successful.findViewById(R.id.buttonBackViewReceipt).performClick();
        successful.findViewById(R.id.buttonReportMistake).performClick();
        assertTrue(successful.findViewById(R.id.editTextReportMistake).isShown());
        ((EditText) successful.findViewById(R.id.editTextReportMistake)).setText("The points should be 30");
        successful.findViewById(R.id.buttonReport).performClick();
        waitUntil(() -> "Thank you. We will look into receipt R-1.".equals(dialogMessage()));

        // Offline, a history page opened with only a Declined status extra still shows the receipt
        // image when the view button is clicked.
        Replacement.goOffline();
        WalletReceiptHistoryActivity offline = Robolectric.buildActivity(WalletReceiptHistoryActivity.class,
                new Intent().putExtra("receiptstatus", "Declined")).setup().get();
        offline.findViewById(R.id.buttonViewReceipt).performClick();
        assertTrue(offline.findViewById(R.id.imgReceipt).isShown());
    }
}
