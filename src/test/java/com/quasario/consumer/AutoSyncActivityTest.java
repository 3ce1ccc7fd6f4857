/*
 * Robolectric tests of AutoSyncActivity after a sign-up made through the Replacement helpers. Each
 * test checks which screen AutoSyncActivity starts next and what the wallet holds afterwards.
 */
package com.quasario.consumer;

import android.widget.Toast;

import com.quasario.consumer.utilities.object.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.quasario.consumer.Replacement.nextStarted;
import static com.quasario.consumer.Replacement.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AutoSyncActivityTest {

    /**
     * Runs before every test: MainActivity is set up first, then a consumer is signed up with a
     * name and the value "65,90000010".
     */
    @Before
    public void signUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Replacement.signUp("Sam Lim", "65,90000010");
    }

    private static AutoSyncActivity sync() {
        return Robolectric.buildActivity(AutoSyncActivity.class).setup().get();
    }

    @Test
    public void emptyWalletGoesToTheTabs() {
        AutoSyncActivity activity = sync();
        waitUntil(() -> nextStarted(activity) != null);
        assertEquals(".sample.SampleActivity", nextStarted(activity));
        assertEquals(0, CommonUtil.WALLETLIST.size());
    }

    @Test
    public void freshInstallFetchesTheWalletAndDropsWhatTheServerNoLongerLists() {
        // Two programs are added, then the local copy is altered: the voucher row is deleted and
        // the card's serial number is set to "0". getDataFromDB then reloads the in-memory wallet
        // from the database.
        Program card = Replacement.add("301", 1);
        String serial = card.getSerialNumber();
        Program voucher = Replacement.add("302", 3);
        voucher.delete();
        card.setSerialNumber("0");
        card.save();
        CommonUtil.getDataFromDB();

        AutoSyncActivity activity = sync();
        waitUntil(() -> nextStarted(activity) != null);
        assertEquals(".sample.SampleActivity", nextStarted(activity));
        // After the sync, the card has its earlier serial number again, the voucher row exists
        // again, and WALLETLIST holds both.
        List<Program> cards = CommonUtil.Database_GetProgram("301");
        assertEquals(1, cards.size());
        assertEquals(serial, cards.get(0).getSerialNumber());
        assertEquals(1, CommonUtil.Database_GetProgram("302").size());
        assertEquals(2, CommonUtil.WALLETLIST.size());
    }

    @Test
    public void offlineOpensTheTabsAndAFailedSyncStays() {
        // With CONSUMER_ID set to 1, the sync is expected to show the error toast and start no
        // screen.
        CommonUtil.CONSUMER_ID = 1;
        AutoSyncActivity failed = sync();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong...", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(failed));

        Replacement.goOffline();
        // Offline, the next screen is already started when setup returns, so no wait is needed.
        AutoSyncActivity offline = sync();
        assertEquals(".sample.SampleActivity", nextStarted(offline));
    }
}
