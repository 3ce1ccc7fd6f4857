/*
 * Drives SampleActivity under Robolectric, with Replacement supplying the sign-up, the queued
 * commands and the wait helpers. It covers tab switching and the inbox badge, push commands that
 * change the wallet and are acknowledged, the order in which queued commands are handled, and the
 * More tab's pages and sign-out. A push takes two steps: the command is queued for the consumer,
 * then PushListenerService is started so the app fetches it. The tests then wait for the dialog,
 * activity start or database change the push causes. CommonUtil state is static and is read and
 * written by all of these steps.
 */
package com.quasario.consumer.sample;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.MoreFragment;
import com.quasario.consumer.PushListenerService;
import com.quasario.consumer.R;
import com.quasario.consumer.Replacement;
import com.quasario.consumer.add.AddFragment;
import com.quasario.consumer.browse.BrowseFragment;
import com.quasario.consumer.inbox.InboxFragment;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.wallettab.WalletFragment;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import q.rorbin.badgeview.QBadgeView;

import static com.quasario.consumer.Replacement.dialogMessage;
import static com.quasario.consumer.Replacement.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {
    /**
     * Kept from sign-up because forcelogout resets CommonUtil.CONSUMER_ID to 0, while later checks
     * of the command queue still need the signed-up id.
     */
    private int consumerId;

    @Before
    public void signUp() {
        // MainActivity is started and its first dialog dismissed before signing up, so each test
        // begins signed in as the consumer Replacement.signUp creates.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().dismiss();
        Replacement.signUp("Tan Wei", "65,90000020");
        consumerId = CommonUtil.CONSUMER_ID;
    }

    private static Fragment current(SampleActivity activity) {
        // The tab screen shown is whatever fragment currently sits in R.id.frameLayout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static void tab(SampleActivity activity, int id) {
        ((BottomNavigationViewEx) activity.findViewById(R.id.bb_view)).setSelectedItemId(id);
        // Idling the main looper lets the queued fragment change run, so current and title read
        // the newly chosen tab.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(SampleActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void bottomBarSwitchesTheTabsAndTheInboxBadgeShowsTheUnreadCount() {
        // Set before the activity is built, so the badge on the fourth bar item, index 3, shows 3
        // from the start.
        CommonUtil.inboxCount = 3;
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        // Add is the tab shown when the activity opens.
        assertTrue(current(activity) instanceof AddFragment);
        assertEquals("Add", title(activity));
        BottomNavigationViewEx bar = activity.findViewById(R.id.bb_view);
        QBadgeView badge = findBadge(bar.getBottomNavigationItemView(3));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getContentDescription());

        tab(activity, R.id.nav_wallet);
        assertTrue(current(activity) instanceof WalletFragment);
        assertEquals("Wallet", title(activity));
        tab(activity, R.id.nav_home);
        assertTrue(current(activity) instanceof BrowseFragment);
        assertEquals("Home", title(activity));
        tab(activity, R.id.nav_more);
        assertTrue(current(activity) instanceof MoreFragment);
        tab(activity, R.id.nav_inbox);
        assertTrue(current(activity) instanceof InboxFragment);
        assertEquals("Inbox", title(activity));
        // The badge is polled rather than asserted once, so any refresh started by opening the
        // inbox can finish first; it must still read 3 afterwards.
        waitUntil(() -> "3".equals(badge.getContentDescription()));
    }

    private static QBadgeView findBadge(android.view.ViewGroup target) {
        // Only direct children of the item view are searched; with no badge among them the test
        // fails with an AssertionError.
        for (int i = 0; i < target.getChildCount(); i++) {
            if (target.getChildAt(i) instanceof QBadgeView) {
                return (QBadgeView) target.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    /** A push arrives: the listener broadcasts, and the tab screen fetches and handles the command. */
    private void push(String details, String prompt) {
        Replacement.push(consumerId, details, prompt);
        // The action is the one push messages arrive with. A later test starts the service without
        // the from extra and still expects a command to be handled.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "quasario");
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushCommandsChangeTheWalletAndAreAcknowledged() {
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();

        // rm adds program 301, shows the prompt as a dialog and switches to the wallet tab; the
        // queue reaching 0 shows the command was acknowledged.
        push("pi:301;ol:201;country_index:191;1stepcard:type:rm;", "Kopi Rewards was added.");
        waitUntil(() -> "Kopi Rewards was added.".equals(dialogMessage()));
        assertEquals(1, CommonUtil.Database_GetProgram("301").size());
        assertTrue(current(activity) instanceof WalletFragment);
        waitUntil(() -> Replacement.pendingCommands(consumerId) == 0);
        ShadowDialog.getLatestDialog().dismiss();

        // Voucher 302 is added directly so that its serial can go into the next commands.
        Program voucher = Replacement.add("302", 3);
        push("pi:302;serial:" + voucher.getSerialNumber() + ";country_index:191;1stepcard:type:rgvstripes;", "Sent.");
        waitUntil(() -> "Sent.".equals(dialogMessage()));
        // rgvstripes must set the stripe flag on that voucher. The next two pushes set 301's
        // expiry date from the timestamp entry, then remove 302 with rgv.
        assertTrue(CommonUtil.Database_GetProgram("302").get(0).getVoucherStripe());
        ShadowDialog.getLatestDialog().dismiss();

        push("pi:301;country_index:191;timestamp:31-01-2030;1stepcard:type:program_date_update;", "New date.");
        waitUntil(() -> "New date.".equals(dialogMessage()));
        assertEquals("31-01-2030", CommonUtil.Database_GetProgram("301").get(0).getProgramExpiryDate());
        ShadowDialog.getLatestDialog().dismiss();

        push("pi:302;serial:" + voucher.getSerialNumber() + ";country_index:191;1stepcard:type:rgv;", "Removed.");
        waitUntil(() -> "Removed.".equals(dialogMessage()));
        assertEquals(0, CommonUtil.Database_GetProgram("302").size());
        ShadowDialog.getLatestDialog().dismiss();

        push("pi:301;ol:201;country_index:191;amount_spend_for_lifetime_rnew:12;fb_points:5;feedback_points:3;"
                + "queue:1;transaction_id:77;1stepcard:type:mpt;", "Points.");
        // mpt is checked through the activity it starts. MemberTransactionActivity gets
        // rewardPoints from amount_spend_for_lifetime_rnew, so 12 gives 12.0, and it gets
        // transactionID from transaction_id.
        waitUntil(() -> Replacement.nextStarted(activity) != null);
        Intent transaction = shadowOf(activity).getNextStartedActivity();
        assertEquals(".wallettab.MemberTransactionActivity", transaction.getComponent().getShortClassName());
        assertEquals(12d, transaction.getDoubleExtra("rewardPoints", 0), 0);
        assertEquals("77", transaction.getStringExtra("transactionID"));

        // logeventonly is checked only by its acknowledgment, which is the queue emptying.
        push("1stepcard:type:logeventonly;", "Logged.");
        waitUntil(() -> Replacement.pendingCommands(consumerId) == 0);

        push("1stepcard:type:walletsync;", "Your wallet changed.");
        waitUntil(() -> "Your wallet changed.".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(() -> Replacement.nextStarted(activity) != null);
        assertEquals(".AutoSyncActivity", Replacement.nextStarted(activity));
        // Taking the AutoSyncActivity intent off the started list here lets the wait below see
        // only what forcelogout starts.
        shadowOf(activity).getNextStartedActivity();

        push("1stepcard:type:forcelogout;", "Signed in elsewhere.");
        waitUntil(() -> "Signed in elsewhere.".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(() -> Replacement.nextStarted(activity) != null);
        assertEquals(".MainActivity", Replacement.nextStarted(activity));
        // forcelogout returns to MainActivity and clears CONSUMER_ID, which is why the queue is
        // checked with the saved id.
        assertEquals(0, CommonUtil.CONSUMER_ID);
        assertEquals(0, Replacement.pendingCommands(consumerId));
    }

    @Test
    public void eachPushHandlesTheOldestCommandAndABundleAddsItsPrograms() {
        // The rv command is queued without starting the service. The bundle push then queues a
        // second command and starts the service once.
        Robolectric.buildActivity(SampleActivity.class).setup();
        Replacement.push(consumerId, "pi:302;ol:201;country_index:191;1stepcard:type:rv;", "Latte added.");
        push("pi:301;ol:201;country_index:191;1stepcard:type:bundle;*pi:305;ol:204;country_index:191;1stepcard:type:bundle;*",
                "Bundle added.");
        // One start handles only the oldest command: the rv prompt is shown, one command stays
        // queued, and 301 from the bundle is not yet stored.
        waitUntil(() -> "Latte added.".equals(dialogMessage()));
        waitUntil(() -> Replacement.pendingCommands(consumerId) == 1);
        assertEquals(0, CommonUtil.Database_GetProgram("301").size());
        ShadowDialog.getLatestDialog().dismiss();

        // This start, without the from extra, handles the remaining bundle command, whose two
        // star-ended parts add 301 and 305.
        Robolectric.buildService(PushListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE"))
                .create().startCommand(0, 1);
        waitUntil(() -> Replacement.pendingCommands(consumerId) == 0 && CommonUtil.Database_GetProgram("305").size() == 1);
        assertEquals(1, CommonUtil.Database_GetProgram("301").size());
        assertEquals(1, CommonUtil.Database_GetProgram("302").size());

        push("pi:307;ol:201;country_index:191;1stepcard:type:bundlevoucher;*pi:309;ol:201;country_index:191;1stepcard:type:bundlevoucher;*",
                "Vouchers added.");
        waitUntil(() -> Replacement.pendingCommands(consumerId) == 0 && CommonUtil.Database_GetProgram("309").size() == 1);
        CommonUtil.getDataFromDB();
        // getDataFromDB refills WALLETVOUCHERLIST, and the ids are sorted so list order does not
        // matter. 302 from rv counts as a voucher along with both bundlevoucher programs.
        assertEquals(Arrays.asList("302", "307", "309"), CommonUtil.WALLETVOUCHERLIST.stream()
                .map(Program::getProgramID).sorted().collect(Collectors.toList()));
    }

    @Test
    public void nothingPendingChangesNothing() {
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        Robolectric.buildService(PushListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE"))
                .create().startCommand(0, 1);
        // The condition holds at once, so nothing is waited for before checking that neither a
        // dialog nor an activity start resulted from the empty queue.
        Replacement.waitUntil(() -> true);
        assertNull(dialogMessage());
        assertNull(Replacement.nextStarted(activity));
    }

    @Test
    public void moreTabOpensTheSettingsPagesAndSignsOut() {
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        tab(activity, R.id.nav_more);
        ListView list = (ListView) current(activity).getView();
        // Rows 0 to 7 in order: verify mobile, change password, country, then five browser pages
        // that differ only in their extras.
        String[] expected = {".account.VerifyMobileNoActivity", ".account.ChangePasswordActivity",
                ".maintools.CountryActivity", ".maintools.BrowserActivity", ".maintools.BrowserActivity",
                ".maintools.BrowserActivity", ".maintools.BrowserActivity", ".maintools.BrowserActivity"};
        Intent[] started = new Intent[expected.length];
        for (int i = 0; i < expected.length; i++) {
            // The position also serves as the row id, and each click's intent is taken off the
            // started list before the next click.
            list.performItemClick(list.getChildAt(i), i, i);
            started[i] = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i], started[i].getComponent().getShortClassName());
        }
        // Spot checks of the extras: where verify was opened from, the about-us and history-log
        // addresses, and the terms page title.
        assertEquals("MoreFragment", started[0].getStringExtra("verifycomefrom"));
        assertEquals(com.quasario.consumer.utilities.ConsumerUrl.AboutUsURL, started[3].getStringExtra("uri"));
        assertEquals("Terms and conditions", started[6].getStringExtra("pageTitle"));
        assertEquals(com.quasario.consumer.utilities.ConsumerUrl.HISTORYLOG_URL, started[7].getStringExtra("uri"));

        // CountryActivity is built from the intent that row 2 sent. Its list has 11 rows, and row
        // 4 sets the name Malaysia and the index 124.
        com.quasario.consumer.maintools.CountryActivity countries = Robolectric.buildActivity(
                com.quasario.consumer.maintools.CountryActivity.class, started[2]).setup().get();
        ListView rows = countries.findViewById(R.id.listViewCountry);
        assertEquals(11, rows.getAdapter().getCount());
        rows.getAdapter().getView(4, null, rows).performClick();
        assertEquals("Malaysia", CommonUtil.COUNTRY_NAME);
        assertEquals(124, CommonUtil.COUNTRY_INDEX);
        // The static index is put back to 191, the country_index the push commands in this class
        // carry.
        CommonUtil.COUNTRY_INDEX = 191;

        int signedIn = CommonUtil.CONSUMER_ID;
        // With the id replaced by 1, clicking row 8 starts nothing. With the signed-up id back,
        // the same row opens MainActivity and resets the id to 0.
        CommonUtil.CONSUMER_ID = 1;
        list.performItemClick(list.getChildAt(8), 8, 8);
        Replacement.waitUntil(() -> true);
        assertNull(Replacement.nextStarted(activity));
        CommonUtil.CONSUMER_ID = signedIn;
        list.performItemClick(list.getChildAt(8), 8, 8);
        waitUntil(() -> Replacement.nextStarted(activity) != null);
        assertEquals(".MainActivity", Replacement.nextStarted(activity));
        assertEquals(0, CommonUtil.CONSUMER_ID);
    }
}
