/*
 * Checks the wallet tab and the program details screen under Robolectric, each test starting from
 * a fresh sign-up with the wallet sort set to Newest. Programs are added through Replacement and
 * spends are booked with spend(). open() puts the stored copy of a program in
 * CommonUtil.SELECTEDPROGRAM and builds WalletContentDetailsActivity, and page() switches that
 * screen's bottom tab and returns the page fragment's view. With these, the tests cover the QR,
 * rewards, balance and details pages of cards, a punch card, a stored value card and a voucher,
 * along with sharing, redeeming and deleting. TransactionAndGiftTest reuses spend() and page().
 */
package com.quasario.consumer.wallettab;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.R;
import com.quasario.consumer.Replacement;
import com.quasario.consumer.sample.SampleActivity;
import com.quasario.consumer.utilities.object.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.quasario.consumer.Replacement.dialogMessage;
import static com.quasario.consumer.Replacement.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Before
    public void signUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().dismiss();
        Replacement.signUp("Wen Li", "65,90000060");
        // A static field is not reset between tests by this class, so without this line the Brand
        // Z-A order set in a test below could carry over into other tests.
        CommonUtil.SelectedWallet_SortBy = "Newest";
    }

    private static void idle() {
        // Runs the tasks queued on the main looper. This commits fragment transactions and lays
        // out lists changed by a click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The merchant's counter records a spend for this card. */
    static void spend(Program card, double amount, double topUp) {
        // The amount is a double, so 60 goes out as amount=60.0, and every spend is booked at
        // outlet 201. A top_up of 50 with a spend of 10 leaves a stored value card at SGD 40.00,
        // as a test below checks.
        Replacement.command("RecordTransactionCmd", "member_id=" + card.getMemberID() + "&amount=" + amount
                + "&top_up=" + topUp + "&outlet_id=201");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the details screen of a program as a tap on its wallet row does. */
    static ActivityController<WalletContentDetailsActivity> open(Program program) {
        // getDataFromDB runs first. Then the stored copy of the program is selected instead of the
        // passed object, so the screen gets the values in the database; get(0) throws if the
        // program is not stored. setup() runs create through resume, so the screen is built with
        // that selection.
        CommonUtil.getDataFromDB();
        CommonUtil.SELECTEDPROGRAM = CommonUtil.Database_GetProgram(program.getProgramID()).get(0);
        return Robolectric.buildActivity(WalletContentDetailsActivity.class).setup();
    }

    @Test
    public void walletListsTheProgramsSortsThemAndOpensARow() {
        Replacement.add("301", 1);
        Replacement.add("303", 2);
        Replacement.add("305", 1);
        Replacement.add("302", 3);
        ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class).setup();
        SampleActivity tabs = controller.get();
        ((BottomNavigationViewEx) tabs.findViewById(R.id.bb_view)).setSelectedItemId(R.id.nav_wallet);
        // The tab switch posts a fragment transaction; idling commits it, so the wallet fragment
        // and its child pages exist.
        idle();
        Fragment wallet = tabs.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        RecyclerView cards = null;
        RecyclerView vouchers = null;
        // Child pages are told apart by type: WalletCardFragment holds the cards and any other
        // child is taken as the voucher list. If no page is found, a list stays null and the
        // asserts below throw.
        for (Fragment page : wallet.getChildFragmentManager().getFragments()) {
            if (page instanceof WalletCardFragment) {
                cards = page.getView().findViewById(R.id.recyclerView);
            } else {
                vouchers = page.getView().findViewById(R.id.recyclerView);
            }
        }
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals(1, vouchers.getAdapter().getItemCount());

        wallet.getView().findViewById(R.id.buttonSort).performClick();
        Intent sort = shadowOf(tabs).getNextStartedActivity();
        assertEquals("WalletFragmentSort", sort.getStringExtra("filtercomefrom"));
        WalletFilterActivity filter = Robolectric.buildActivity(WalletFilterActivity.class, sort).setup().get();
        ((RadioButton) filter.findViewById(R.id.radioSortByBrandZA)).setChecked(true);
        // Apply saves the choice in shared preferences, reorders CommonUtil.WALLETCARDLIST and
        // finishes the filter. With Brand Z-A, Style Studio comes first and Green Grocer third of
        // the three cards.
        filter.findViewById(R.id.buttonApply).performClick();
        assertTrue(filter.isFinishing());
        assertEquals("Brand Z-A", RuntimeEnvironment.getApplication()
                .getSharedPreferences("QuasarioSharedPreferences", 0).getString("SelectedWallet_SortBy", ""));
        assertEquals("Style Studio", CommonUtil.WALLETCARDLIST.get(0).getMerchantName());
        assertEquals("Green Grocer", CommonUtil.WALLETCARDLIST.get(2).getMerchantName());

        controller.pause().resume();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // is scrolled to the top and the looper is idled first.
        cards.scrollToPosition(0);
        idle();
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WalletContentDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("305", CommonUtil.SELECTEDPROGRAM.getProgramID());
    }

    @Test
    public void qrPageShowsTheCardsQrWithLivePointsAndBottomBarFitsTheProgram() throws Exception {
        // Program 301 shows one point per unit spent: 60 spent shows 60 points, as 40 gave 40 in
        // TransactionAndGiftTest.
        Program card = Replacement.add("301", 1);
        spend(card, 60, 0);
        WalletContentDetailsActivity details = open(card).get();
        // This card's bottom bar shows Receipt and Rewards but neither Balance, which the stored
        // value card has, nor To Friend, which the voucher has.
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutTabButtonReceipt).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutTabButtonRewards).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layoutTabButtonBalance).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layoutTabButtonToFriend).getVisibility());

        View qr = page(details, R.id.layoutTabButtonQRCode, WalletQRCodeFragment.class);
        waitUntil(() -> "60".equals(text(qr, R.id.txtPoints)));
        qr.findViewById(R.id.imgZoomIn).performClick();
        assertEquals(View.VISIBLE, qr.findViewById(R.id.layoutContentZoomed).getVisibility());
        assertEquals(View.GONE, qr.findViewById(R.id.layoutContent).getVisibility());
        qr.findViewById(R.id.imgZoomOut).performClick();
        assertEquals(View.VISIBLE, qr.findViewById(R.id.layoutContent).getVisibility());
    }

    @Test
    public void voucherIsRedeemedWithTheMerchantsCodeOnly() {
        Program voucher = Replacement.add("302", 3);
        WalletContentDetailsActivity details = open(voucher).get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutTabButtonToFriend).getVisibility());
        // Manual redemption asks for the merchant's code in a dialog, and android.R.id.button1 is
        // its positive button. The wrong code 0000 is refused and the voucher stays in the
        // database.
        details.findViewById(R.id.buttonManualRedemption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtRedeemptionCode);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtRedeemptionCode)).setText("0000");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> "The redemption code is wrong.".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, CommonUtil.Database_GetProgram("302").size());

        details.findViewById(R.id.buttonManualRedemption).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtRedeemptionCode)).setText("4321");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> "Free Latte was redeemed. Enjoy!".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // After the right code, 4321, the screen finishes and the voucher is gone from the
        // database.
        waitUntil(details::isFinishing);
        assertEquals(0, CommonUtil.Database_GetProgram("302").size());
    }

    /** Selects a page with its bottom button and returns the view of that page's fragment. */
    static View page(WalletContentDetailsActivity details, int tabId, Class<? extends Fragment> type) {
        details.findViewById(tabId).performClick();
        idle();
        // Only the activity's top-level fragments are searched, and the first fragment of the
        // given type is returned.
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static RecyclerView.ViewHolder rewardRow(View root, int position) {
        RecyclerView rewards = root.findViewById(R.id.layoutRewardsContent);
        // The rewards list fills after the page appears, so the wait lasts until the list holds
        // row position.
        waitUntil(() -> rewards.getAdapter().getItemCount() > position);
        RecyclerView.Adapter adapter = rewards.getAdapter();
        // Creates and binds a fresh holder rather than reading a laid-out row, so the row need not
        // be on screen. Each call gives a new holder, so the click on row 0 below goes to a holder
        // bound after the check above, not to the one that was checked.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rewards, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void rewardTierIsRedeemedWhenThePointsReachItsCost() throws Exception {
        // Program 301 starts at 60 points here. Redeeming the first tier leaves 10, so that tier
        // costs 50, and it puts program 307 in the database; the second tier stays locked at 60
        // points.
        Program card = Replacement.add("301", 1);
        spend(card, 60, 0);
        WalletContentDetailsActivity details = open(card).get();
        View root = page(details, R.id.layoutTabButtonRewards, WalletRewardsFragment.class);
        waitUntil(() -> "60".equals(text(root, R.id.txtPoints)));
        assertEquals(View.VISIBLE, rewardRow(root, 0).itemView.findViewById(R.id.buttonRedeem).getVisibility());
        assertEquals(View.VISIBLE, rewardRow(root, 1).itemView.findViewById(R.id.imgRedeemLock).getVisibility());
        assertEquals(View.GONE, rewardRow(root, 1).itemView.findViewById(R.id.buttonRedeem).getVisibility());

        rewardRow(root, 0).itemView.findViewById(R.id.buttonRedeem).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(details::isFinishing);
        assertEquals(1, CommonUtil.Database_GetProgram("307").size());

        View points = page(open(card).get(), R.id.layoutTabButtonRewards, WalletRewardsFragment.class);
        waitUntil(() -> "10".equals(text(points, R.id.txtPoints)));
    }

    @Test
    public void punchCardAndStoredValueCardShowTheirCounts() throws Exception {
        // For punch card 305, a spend of 30 shows a count of 1.
        Program punch = Replacement.add("305", 1);
        spend(punch, 30, 0);
        View punches = page(open(punch).get(), R.id.layoutTabButtonRewards, WalletRewardsFragment.class);
        waitUntil(() -> "1".equals(text(punches, R.id.txtPoints)));

        Program stored = Replacement.add("303", 2);
        // A top-up of 50 and a spend of 10 leave a balance of 50 − 10 = 40.00, and the spending
        // shown is the 10.
        spend(stored, 10, 50);
        WalletContentDetailsActivity details = open(stored).get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutTabButtonBalance).getVisibility());
        View balance = page(details, R.id.layoutTabButtonBalance, WalletBalanceFragment.class);
        waitUntil(() -> "SGD 40.00".equals(text(balance, R.id.txtBalance)));
        assertEquals("SGD 10.00", text(balance, R.id.txtSpending));
    }

    @Test
    public void detailsShareAndDelete() {
        Program card = Replacement.add("301", 1);
        WalletContentDetailsActivity details = open(card).get();
        View root = page(details, R.id.layoutTabButtonDetails, WalletProgramDetailsFragment.class);
        assertTrue(text(root, R.id.txtTerms).contains("Points expire after 12 months."));
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.layoutParticipatingOutletContent)).getAdapter().getItemCount());
        View terms = root.findViewById(R.id.txtTerms), termsMore = root.findViewById(R.id.buttonTermsMore);
        // The terms start in whatever state the layout gives them. Each click on buttonTermsMore
        // flips whether they are shown while the button stays shown, so two clicks restore the
        // start.
        boolean open = terms.isShown();
        termsMore.performClick();
        assertEquals(!open, terms.isShown());
        assertTrue(termsMore.isShown());
        termsMore.performClick();
        assertEquals(open, terms.isShown());
        assertFalse(root.findViewById(R.id.txtWebsite).isShown());
        assertFalse(root.findViewById(R.id.buttonRateReview).isShown());

        // Share opens a dialog; its Messages entry starts an intent of the mms-sms type.
        details.findViewById(R.id.layoutTabButtonShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutShareMessages).performClick();
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        details.findViewById(R.id.layoutTabButtonShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutShareEmail).performClick();
        // Email goes through a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT. Its attachment is an image served as a content URI through the app's
        // FileProvider.
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.quasario.consumer.fileprovider/shared_images/image.png",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The deletion is confirmed in the dialog. Afterwards the program is gone locally, and a
        // full sync run as the same consumer does not bring it back.
        details.findViewById(R.id.layoutTabButtonDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(details::isFinishing);
        assertEquals(0, CommonUtil.Database_GetProgram("301").size());
        com.quasario.consumer.AutoSyncActivity sync = Robolectric.buildActivity(com.quasario.consumer.AutoSyncActivity.class).setup().get();
        waitUntil(() -> ".sample.SampleActivity".equals(Replacement.nextStarted(sync)));
        assertEquals(0, CommonUtil.Database_GetProgram("301").size());
    }
}
