/*
 * Drives the wallet's transaction and gifting screens under Robolectric, each test starting from a
 * launched MainActivity with its first dialog closed. One test books a spend, opens the
 * transaction screen that the push handler starts, and credits a Facebook share and a rating. The
 * other two send voucher 302 from WalletToFriendActivity, once to a member who then syncs and once
 * to an unknown number. Steps pass state through CommonUtil's static fields and the local
 * database, so the order of calls in each test matters.
 */
package com.quasario.consumer.wallettab;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.share.Sharer;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.R;
import com.quasario.consumer.Replacement;
import com.quasario.consumer.account.VerifyMobileNoActivity;
import com.quasario.consumer.sample.SampleActivity;
import com.quasario.consumer.utilities.object.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import static com.quasario.consumer.Replacement.dialogMessage;
import static com.quasario.consumer.Replacement.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionAndGiftTest {

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Later checks read dialog text through dialogMessage(), so the dialog the launch shows is
        // closed first. If the launch shows none, getLatestDialog() returns null and this line
        // throws.
        ShadowDialog.getLatestDialog().dismiss();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.quasario.consumer.FacebookInitProvider");
    }

    /** Facebook can't be had: finds the share callback the screen registered, to feed it the app's answer. */
    @SuppressWarnings("unchecked")
    private static FacebookCallback<Sharer.Result> shareCallback(Object activity) throws Exception {
        // CallbackManager offers no getter, so reflection reads its private map of registered
        // callbacks, keyed by Integer request codes.
        Map<Integer, Object> callbacks = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "callbackManager"), "callbacks");
        Deque<Object> queue = new ArrayDeque<>(callbacks.values());
        // Breadth-first search, because the screen's own callback can sit inside another callback
        // that wraps it. The counter caps at 50 the objects taken from the queue, not the nesting
        // depth, so a cycle of references cannot loop forever.
        for (int depth = 0; depth < 50 && !queue.isEmpty(); depth++) {
            Object next = queue.poll();
            // An anonymous class is named after its enclosing class, as in
            // MemberTransactionActivity$1, so this picks the screen's callback over a wrapper of
            // another class.
            if (next instanceof FacebookCallback && next.getClass().getName().contains("MemberTransactionActivity")) {
                return (FacebookCallback<Sharer.Result>) next;
            }
            for (Field field : next.getClass().getDeclaredFields()) {
                // Javac keeps the captured variables of a local or anonymous class in synthetic
                // fields named val$..., so only those are followed. ArrayDeque rejects null, hence
                // the null check.
                if (field.getName().startsWith("val$")) {
                    field.setAccessible(true);
                    if (field.get(next) != null) {
                        queue.add(field.get(next));
                    }
                }
            }
        }
        throw new AssertionError("no share callback");
    }

    @Test
    public void transactionPointsShareAndFeedbackAreCreditedOnce() throws Exception {
        // Points from three sources add up on card 301: 40 for the 40.0 spend, 5 for the share and
        // 3 for the rating, giving the 48 waited for at the end.
        Replacement.signUp("Yin Ma", "65,90000080");
        Program card = Replacement.add("301", 1);
        CommonUtil.SELECTEDPROGRAM = card;
        SampleActivity tabs = Robolectric.buildActivity(SampleActivity.class).setup().get();
        WalletJobsTest.spend(card, 40, 0);
        tabs.onSuccessPns();
        waitUntil(() -> Replacement.nextStarted(tabs) != null);
        MemberTransactionActivity transaction = Robolectric.buildActivity(MemberTransactionActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        // spend() sends the amount as a double, hence "40.0" in the text.
        assertEquals("You have received 40.0 points from Kopi House",
                ((TextView) transaction.findViewById(R.id.labelDesc)).getText().toString());
        assertTrue(CommonUtil.CALLPNS);

        transaction.findViewById(R.id.buttonFacebook).performClick();
        shareCallback(transaction).onSuccess(new Sharer.Result("post"));
        assertEquals("Thanks for sharing! 5 points were added.", dialogMessage());
        assertEquals(View.VISIBLE, transaction.findViewById(R.id.buttonFacebookFalse).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // A submit before a rating is chosen is refused, and so is a second submit after a
        // successful one, so the 3 points are credited once per visit.
        transaction.findViewById(R.id.buttonGotIt).performClick();
        Intent feedback = shadowOf(transaction).getNextStartedActivity();
        TransactionFeedbackActivity rate = Robolectric.buildActivity(TransactionFeedbackActivity.class, feedback).setup().get();
        rate.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please rate us first.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        rate.findViewById(R.id.buttonGood).performClick();
        ((EditText) rate.findViewById(R.id.editTextFeedback)).setText("Friendly staff");
        rate.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Thank you for your feedback! 3 points were added.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        rate.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("You already gave feedback for this visit.", dialogMessage());

        // Takes program 301 afresh from the database, so the details screen shows the stored total
        // rather than the values in the object add() returned.
        CommonUtil.SELECTEDPROGRAM = CommonUtil.Database_GetProgram("301").get(0);
        WalletContentDetailsActivity details = Robolectric.buildActivity(WalletContentDetailsActivity.class).setup().get();
        View qr = WalletJobsTest.page(details, R.id.layoutTabButtonQRCode, WalletQRCodeFragment.class);
        // getText() returns a CharSequence, hence contentEquals; the wait allows for a page that
        // fills in its points after it appears.
        waitUntil(() -> "48".contentEquals(((TextView) qr.findViewById(R.id.txtPoints)).getText()));
    }

    @Test
    public void voucherSentToAFriendReachesTheFriendAtTheNextSync() {
        // The friend signs up first so their consumer id and device token can be kept. The
        // sender's sign-up then replaces both in CommonUtil, and they are restored before the sync
        // below.
        Replacement.signUp("Zoe Friend", "65,90000091");
        int friend = CommonUtil.CONSUMER_ID;
        int friendToken = CommonUtil.DEVICE_TOKEN_ID;
        Replacement.signUp("Ann Sender", "65,90000090");
        Program voucher = Replacement.add("302", 3);
        CommonUtil.SELECTEDPROGRAM = voucher;
        WalletContentDetailsActivity details = Robolectric.buildActivity(WalletContentDetailsActivity.class).setup().get();
        details.findViewById(R.id.layoutTabButtonToFriend).performClick();
        waitUntil(() -> Replacement.nextStarted(details) != null);
        org.robolectric.android.controller.ActivityController<WalletToFriendActivity> controller =
                Robolectric.buildActivity(WalletToFriendActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        WalletToFriendActivity gift = controller.get();
        ((EditText) gift.findViewById(R.id.txtFriendPhone)).setText("90000091");
        gift.findViewById(R.id.buttonSend).performClick();
        assertEquals("Message must not be empty", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) gift.findViewById(R.id.editTextGiftMessage)).setText("Enjoy!");

        gift.findViewById(R.id.buttonSend).performClick();
        // The sender's number is not yet verified here, so the send starts VerifyMobileNoActivity
        // and names the screen it came from in verifycomefrom.
        Intent verify = shadowOf(gift).getNextStartedActivity();
        assertEquals(VerifyMobileNoActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("WalletToFriendActivity", verify.getStringExtra("verifycomefrom"));
        // Marking the number verified and then pausing and resuming the screen plays the part of
        // returning from the verify screen; the resumed screen goes on with the send.
        CommonUtil.CONSUMER_MobileVerifiedFlag = 1;
        controller.pause().resume();

        waitUntil(() -> Replacement.nextStarted(gift) != null);
        assertEquals(".wallettab.WalletSendReceiveGiftActivity", Replacement.nextStarted(gift));
        shadowOf(gift).getNextStartedActivity();
        assertTrue(CommonUtil.Database_GetProgram("302").get(0).getVoucherStripe());
        assertEquals(false, CommonUtil.DOSENDGIFTACTION);

        // Acting as the friend again, a sync is run. Once it moves on to SampleActivity, the
        // friend's database holds exactly one program 302.
        CommonUtil.CONSUMER_ID = friend;
        CommonUtil.DEVICE_TOKEN_ID = friendToken;
        com.quasario.consumer.AutoSyncActivity sync = Robolectric.buildActivity(com.quasario.consumer.AutoSyncActivity.class).setup().get();
        waitUntil(() -> ".sample.SampleActivity".equals(Replacement.nextStarted(sync)));
        assertEquals(1, CommonUtil.Database_GetProgram("302").size());
    }

    @Test
    public void aVerifiedSenderConfirmsOnceAndAnUnknownNumberIsRefused() {
        // This sender is verified before sending, so no verify screen is expected. A number that
        // no member uses is refused, and the voucher's stripe stays unset.
        Replacement.signUp("Bea Tan", "65,90000092");
        CommonUtil.CONSUMER_MobileVerifiedFlag = 1;
        CommonUtil.SELECTEDPROGRAM = Replacement.add("302", 3);
        org.robolectric.android.controller.ActivityController<WalletToFriendActivity> controller =
                Robolectric.buildActivity(WalletToFriendActivity.class).setup();
        WalletToFriendActivity gift = controller.get();
        ((EditText) gift.findViewById(R.id.txtFriendPhone)).setText("99999999");
        ((EditText) gift.findViewById(R.id.editTextGiftMessage)).setText("For you");
        gift.findViewById(R.id.buttonSend).performClick();
        assertEquals(false, CommonUtil.DOSENDGIFTACTION);
        // Clicks tv_with_out_sms in the dialog the send opened; the refusal arrives later, hence
        // the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_with_out_sms).performClick();
        waitUntil(() -> "No member uses +65 99999999 yet.".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // Resuming must not repeat the send: no dialog message follows and the voucher's stripe is
        // still false.
        controller.pause().resume();
        Replacement.waitUntil(() -> true);
        assertEquals(null, dialogMessage());
        assertEquals(false, CommonUtil.Database_GetProgram("302").get(0).getVoucherStripe());
    }
}
