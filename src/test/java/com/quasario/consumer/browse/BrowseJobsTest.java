/*
 * Covers finding and adding programs: the home tab's card and voucher pages, keyword search,
 * merchant screens reached from a scanned code, program details, the cart and the distance line
 * based on location. Each test signs up a fresh consumer first, then builds each next screen from
 * the intent the previous one started. listOf settles a paged list by scrolling until the
 * fragment's paginator reports no more items, and row finds a bound row by program name. Program
 * 301 is handled as a free card and 306 as a paid one.
 */
package com.quasario.consumer.browse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.R;
import com.quasario.consumer.Replacement;
import com.quasario.consumer.add.merchant.MerchantActivity;
import com.quasario.consumer.add.search.BrowseCardFragment;
import com.quasario.consumer.add.search.BrowseProgramDetailsActivity;
import com.quasario.consumer.add.search.SearchActivity;
import com.quasario.consumer.maintools.PaymentBrowserActivity;
import com.quasario.consumer.sample.SampleActivity;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.wallettab.WalletFragment;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.quasario.consumer.Replacement.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * getLatestDialog assumes MainActivity shows a dialog during setup; without one the dismiss
     * throws.
     */
    @Before
    public void signUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().dismiss();
        Replacement.signUp("Uma Rao", "65,90000040");
    }

    /**
     * Runs the tasks queued on the main looper, such as fragment commits, layout after a scroll
     * and the handlers behind dialog buttons.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The list of the fragment, scrolled to its end until all its pages are in. */
    private static RecyclerView listOf(Fragment fragment, int expected) {
        // The card list is used if the fragment has one, otherwise the voucher list, so the helper
        // serves both kinds of page; the fragment's view must already exist.
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerLayoutBrowseCard) != null
                ? fragment.getView().findViewById(R.id.recyclerLayoutBrowseCard)
                : fragment.getView().findViewById(R.id.recyclerLayoutBrowseVoucher);
        // The fragment's private adapter and paginator are read through reflection.
        RecyclerView.Adapter<?> programs = ReflectionHelpers.getField(fragment, "adapter");
        Object paginate = ReflectionHelpers.getField(fragment, "paginate");
        // Until the empty page that ends the list has come back, a pull to refresh would race it.
        waitUntil(() -> {
            // Scrolling to the last row on each poll is what asks the paginator for the next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Both the fragment's adapter and the list's adapter must hold exactly the expected
            // number of rows and the paginator must report no more items; with expected 4, a list
            // that has 4 rows but is still waiting for its final empty page keeps the wait going.
            return programs.getItemCount() == expected && list.getAdapter().getItemCount() == expected
                    && (boolean) ReflectionHelpers.getField(paginate, "noMoreItems");
        });
        return list;
    }

    /**
     * Each position is scrolled to and the looper idled so that its holder gets bound. A position
     * with no holder yet is skipped. Titles must match the name exactly, and if no row matches an
     * AssertionError names the missing one.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.txtProgramName);
            if (title != null && name.contentEquals(title.getText())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * button1 is the dialog's positive button; idling afterwards lets its handler run.
     */
    private static void accept() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    @Test
    public void homeListsPagesQuasarioItAddsToTheWalletAndPurchaseIsNotPaid() {
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        ((BottomNavigationViewEx) activity.findViewById(R.id.bb_view)).setSelectedItemId(R.id.nav_home);
        idle();
        // The home fragment's child pages: the first is expected to settle at 4 cards, the second
        // at 2 vouchers.
        List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout)
                .getChildFragmentManager().getFragments();
        RecyclerView cards = listOf(pages.get(0), 4);
        listOf(pages.get(1), 2);
        // The pull listener is taken from the SwipeRefreshLayout's private field and called
        // directly instead of by a gesture. The list must then settle at 4 rows again.
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                pages.get(0).getView().findViewById(R.id.swipeContainerBrowseCard), "mListener");
        pull.onRefresh();
        listOf(pages.get(0), 4);

        // The paid card shows a purchase button: purchase, confirm, check out and confirm lead to
        // the payment browser with the purchase URL and program id 306.
        View paid = row(cards, "Style VIP Membership");
        assertEquals(View.VISIBLE, paid.findViewById(R.id.buttonPurchase).getVisibility());
        paid.findViewById(R.id.buttonPurchase).performClick();
        accept();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        BrowseCartActivity cartActivity = Robolectric.buildActivity(BrowseCartActivity.class, cart).setup().get();
        cartActivity.findViewById(R.id.buttonCheckOut).performClick();
        accept();
        Intent payment = shadowOf(cartActivity).getNextStartedActivity();
        assertEquals(PaymentBrowserActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(ConsumerUrl.PURCHASEPROGRAM_URL, payment.getStringExtra("uri"));
        assertEquals("306", payment.getStringExtra("programid"));
        Robolectric.buildActivity(PaymentBrowserActivity.class, payment).setup();
        // The payment page is opened but no payment completes, so program 306 is not stored.
        assertTrue(CommonUtil.Database_GetProgram("306").isEmpty());

        // The free card shows Quasario It: confirming switches the tabs to the wallet, with
        // program 301 stored once and a single wallet card.
        View free = row(cards, "Kopi Rewards");
        assertEquals(View.VISIBLE, free.findViewById(R.id.buttonQuasarioIt).getVisibility());
        free.findViewById(R.id.buttonQuasarioIt).performClick();
        accept();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof WalletFragment);
        assertEquals(1, CommonUtil.Database_GetProgram("301").size());
        assertEquals(1, CommonUtil.WALLETCARDLIST.size());
    }

    /** The details screen of the free card 301, once its details have come in. */
    private static BrowseProgramDetailsActivity detailsOfKopiRewards() {
        // The extras describe program 301 in the same form the list passes to this screen; the
        // helper returns only after the merchant name has loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseProgramDetailsActivity.class)
                .putExtra("programID", "301").putExtra("merchantID", "101").putExtra("welcome_birthday_ids", "0")
                .putExtra("programType", 1).putExtra("programName", "Kopi Rewards").putExtra("originalPrice", "0")
                .putExtra("currentPrice", "0").putExtra("currency", "SGD").putExtra("outletID", "201")
                .putExtra("merchantName", "Kopi House").putExtra("programImageURL", "").putExtra("countryIndex", "191");
        BrowseProgramDetailsActivity details = Robolectric.buildActivity(BrowseProgramDetailsActivity.class, intent).setup().get();
        waitUntil(() -> "Kopi House".contentEquals(((TextView) details.findViewById(R.id.txtMerchantName)).getText()));
        return details;
    }

    @Test
    public void quasarioItOfflineSavesNothingAndKeepsOfferingIt() {
        BrowseProgramDetailsActivity details = detailsOfKopiRewards();
        // Going offline before the click means the confirmed add fails, so the screen keeps
        // offering it and nothing is stored.
        Replacement.goOffline();
        details.findViewById(R.id.buttonQuasarioIt).performClick();
        accept();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutQuasarioItActive).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.buttonPoketed).getVisibility());
        assertTrue(CommonUtil.Database_GetProgram("301").isEmpty());
    }

    @Test
    public void detailsShowTheProgramPoketedWhenHeldAndTheirSectionsReopen() {
        // Program 301 is added for this consumer before the details open, so they show it as
        // pocketed.
        Replacement.add("301", 1);
        BrowseProgramDetailsActivity details = detailsOfKopiRewards();
        assertTrue(((TextView) details.findViewById(R.id.txtBenefits)).getText().toString().contains("Earn a point"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.buttonPoketed).getVisibility());
        // The participating-outlets list holds 2 outlets.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.layoutParticipatingOutletContent)).getAdapter().getItemCount());

        View benefits = details.findViewById(R.id.txtBenefits);
        assertTrue(benefits.isShown());
        // A first click on More hides the benefits while the button stays visible; a second click
        // shows them again.
        details.findViewById(R.id.buttonBenefitsMore).performClick();
        assertFalse(benefits.isShown());
        assertTrue(details.findViewById(R.id.buttonBenefitsMore).isShown());
        details.findViewById(R.id.buttonBenefitsMore).performClick();
        assertTrue(benefits.isShown());
        assertTrue(details.findViewById(R.id.txtWebsite).isShown());
        // The website row is shown and the rate-and-review button is not.
        assertFalse(details.findViewById(R.id.buttonRateReview).isShown());
    }

    @Test
    public void searchFiltersByKeywordAndShowsComingSoonWithoutResults() {
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        SearchView search = activity.findViewById(R.id.search_view);
        // Submitting the query starts SearchActivity with the keyword extra, and the test builds
        // it from that intent.
        search.setQuery("kopi", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("kopi", intent.getStringExtra("extra_key_word"));
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        List<Fragment> pages = results.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof BrowseCardFragment);
        // For this keyword the card page and the voucher page each settle at one result.
        listOf(pages.get(0), 1);
        listOf(pages.get(1), 1);

        // A keyword with no matches shows the coming-soon layout on the card page.
        SearchActivity none = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("extra_key_word", "zzz")).setup().get();
        Fragment cards = none.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> cards.getView().findViewById(R.id.layoutComingSoonCard).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDeviceWithWifiAndNoMobileRadioIsOnline() {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No mobile network info and a connected Wi-Fi network still count as online: the search
        // loads its one result.
        shadowOf(network).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED));
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("extra_key_word", "kopi")).setup().get();
        listOf(results.getSupportFragmentManager().getFragments().get(0), 1);
    }

    @Test
    public void scanningAMerchantsQrListsItsPrograms() {
        // Granting the camera lets the scan button start the scan activity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        activity.findViewById(R.id.fl_scan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(".add.scan.ScanActivity", scan.getComponent().getShortClassName());
        // The scan result carries the merchant link under extract_data, and the tabs open
        // MerchantActivity for it.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("extract_data", "https://quasario.example/merchant?id=101"));
        Intent merchant = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantActivity.class.getName(), merchant.getComponent().getClassName());

        MerchantActivity screen = Robolectric.buildActivity(MerchantActivity.class, merchant).setup().get();
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        listOf(pages.get(0), 1);
        // The screen title comes from the loaded merchant.
        assertEquals("Kopi House", ((TextView) screen.findViewById(R.id.txtActivityTitle)).getText().toString());

        // An unknown merchant id shows the coming-soon layout, and the screen stays open.
        MerchantActivity unknown = Robolectric.buildActivity(MerchantActivity.class,
                new Intent().putExtra("url_merchant", "https://quasario.example/merchant?id=999")).setup().get();
        Fragment cards = unknown.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> cards.getView().findViewById(R.id.layoutComingSoonCard).getVisibility() == View.VISIBLE);
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void cartCountsVouchersUpToTenAndTotalsTheirPrice() {
        // Program type 3 is shown with a quantity selector.
        BrowseCartActivity cart = Robolectric.buildActivity(BrowseCartActivity.class, new Intent()
                .putExtra("programID", "304").putExtra("programType", 3).putExtra("programName", "10 Dollars Off")
                .putExtra("merchantName", "Green Grocer").putExtra("originalPrice", "5.00").putExtra("currentPrice", "5.00")
                .putExtra("currency", "SGD").putExtra("outletID", "203").putExtra("programImageURL", "none")).setup().get();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.layoutQuantity).getVisibility());
        // Twelve clicks on plus stop at 10, and the total is 10 times 5.00, shown as "SGD 50.0".
        for (int i = 0; i < 12; i++) {
            cart.findViewById(R.id.spinnerButtonPlus).performClick();
        }
        assertEquals("10", ((TextView) cart.findViewById(R.id.spinnerQuantity)).getText().toString());
        assertEquals("SGD 50.0", ((TextView) cart.findViewById(R.id.txtTotalPrice)).getText().toString());

        // Program type 1 has no quantity selector, so checkout always sends a quantity of 1.
        BrowseCartActivity card = Robolectric.buildActivity(BrowseCartActivity.class, new Intent()
                .putExtra("programID", "306").putExtra("programType", 1).putExtra("programName", "Style VIP Membership")
                .putExtra("merchantName", "Style Studio").putExtra("originalPrice", "25.00").putExtra("currentPrice", "25.00")
                .putExtra("currency", "SGD").putExtra("outletID", "204").putExtra("programImageURL", "none")).setup().get();
        assertFalse(card.findViewById(R.id.spinnerButtonPlus).isShown());
        assertFalse(card.findViewById(R.id.spinnerButtonMinus).isShown());
        shadowOf(card).getNextStartedActivity(); // the phone permission request
        // Checking out, confirming and idling let the payment intent be started.
        card.findViewById(R.id.buttonCheckOut).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent payment = shadowOf(card).getNextStartedActivity();
        assertEquals(1, payment.getIntExtra("quantity", 0));
        assertEquals("rm", payment.getStringExtra("programtype"));
    }

    @Test
    public void locationGivesTheDistanceAndItsAbsenceAsksForPermission() {
        android.location.LocationManager locations = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers are enabled, and CommonUtil's stored coordinates are zeroed so that no
        // earlier fix is reused.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        CommonUtil.locallatitude = 0;
        CommonUtil.locallongitude = 0;

        SearchActivity denied = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("extra_key_word", "kopi")).setup().get();
        RecyclerView list = listOf(denied.getSupportFragmentManager().getFragments().get(0), 1);
        // Without location permission the search screen asks for a location permission, and the
        // distance text has no distance, only a leading space and the outlet name.
        assertTrue(shadowOf(denied).getLastRequestedPermission().requestedPermissions[0].contains("LOCATION"));
        assertEquals(" Kopi House Orchard", ((TextView) row(list, "Kopi Rewards").findViewById(R.id.txtDistance)).getText().toString());

        // With fine location granted and a last known network fix, a new search shows a distance
        // in km and names a different outlet of the same merchant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(1.2999);
        here.setLongitude(103.8554);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, here);
        SearchActivity located = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("extra_key_word", "kopi")).setup().get();
        RecyclerView near = listOf(located.getSupportFragmentManager().getFragments().get(0), 1);
        assertEquals("0.0 km Kopi House Bugis", ((TextView) row(near, "Kopi Rewards").findViewById(R.id.txtDistance)).getText().toString());
    }
}
