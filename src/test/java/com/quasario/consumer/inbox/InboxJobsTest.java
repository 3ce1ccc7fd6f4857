/*
 * Tests the inbox tab against the server. Messages are loaded into the list, vouchers sent with
 * messages are stored locally only once, and CommonUtil.inboxCount, the unread count, drops when a
 * message is opened. Also covered are pulling to refresh while offline and the empty state. inbox
 * switches the tab and returns the fragment then in the frame layout. row builds and binds a
 * holder straight from the adapter, so a row can be checked without laying out the list.
 */
package com.quasario.consumer.inbox;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.MainActivity;
import com.quasario.consumer.R;
import com.quasario.consumer.Replacement;
import com.quasario.consumer.sample.SampleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quasario.consumer.Replacement.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    @Before
    public void signUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().dismiss();
        Replacement.signUp("Ana Lim", "65,90000100");
    }

    /**
     * The tab change only takes effect after the main looper runs the fragment transaction.
     */
    private static Fragment inbox(SampleActivity tabs) {
        ((BottomNavigationViewEx) tabs.findViewById(R.id.bb_view)).setSelectedItemId(R.id.nav_inbox);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return tabs.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * A holder of the position's view type is created and bound directly; it is not attached to
     * the list, but any click listener set while binding still fires.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void inboxListsMessagesAddsMailVouchersOnceAndReadingOneLowersTheCount() {
        SampleActivity tabs = Robolectric.buildActivity(SampleActivity.class).setup().get();
        Fragment inbox = inbox(tabs);
        RecyclerView list = inbox.getView().findViewById(R.id.recyclerLayoutInbox);
        RecyclerView.Adapter<?> messages = org.robolectric.util.ReflectionHelpers.getField(inbox, "adapter");
        // Waits both for the 3 messages and for program 308 to have been stored exactly once.
        waitUntil(() -> messages.getItemCount() == 3 && CommonUtil.Database_GetProgram("308").size() == 1);
        // A count of 3 means all three messages start unread.
        assertEquals(3, CommonUtil.inboxCount);
        assertEquals("A gift for you", ((TextView) row(list, 0).findViewById(R.id.txtMessageContent)).getText().toString());

        // Clicking the second row lowers the count to 2 and opens the detail screen, whose web
        // view loads that message's page from the server.
        row(list, 1).performClick();
        assertEquals(2, CommonUtil.inboxCount);
        Intent open = shadowOf(tabs).getNextStartedActivity();
        InboxDetailActivity detail = Robolectric.buildActivity(InboxDetailActivity.class, open).setup().get();
        WebView page = detail.findViewById(R.id.webcontent);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(Replacement.server() + "/main/newapi/message-501", shadowOf(page).getLastLoadedUrl());

        // A fresh tabs activity reloads the same 3 messages. The count stays 2, so the read state
        // persists, and program 308 is still stored only once.
        Fragment again = inbox(Robolectric.buildActivity(SampleActivity.class).setup().get());
        RecyclerView.Adapter<?> reloaded = org.robolectric.util.ReflectionHelpers.getField(again, "adapter");
        waitUntil(() -> reloaded.getItemCount() == 3);
        assertEquals(2, CommonUtil.inboxCount);
        assertEquals(1, CommonUtil.Database_GetProgram("308").size());
    }

    @Test
    public void offlineAPullKeepsTheRowsAndNoListShowsALoadingRow() {
        SampleActivity tabs = Robolectric.buildActivity(SampleActivity.class).setup().get();
        Fragment inbox = inbox(tabs);
        RecyclerView list = inbox.getView().findViewById(R.id.recyclerLayoutInbox);
        RecyclerView.Adapter<?> messages = org.robolectric.util.ReflectionHelpers.getField(inbox, "adapter");
        // Both the fragment's adapter and the list's adapter must show the 3 rows before going
        // offline.
        waitUntil(() -> messages.getItemCount() == 3 && list.getAdapter().getItemCount() == 3);
        Replacement.goOffline();
        SwipeRefreshLayout swipe = inbox.getView().findViewById(R.id.swipeContainerInbox);
        SwipeRefreshLayout.OnRefreshListener refresh = org.robolectric.util.ReflectionHelpers.getField(swipe, "mListener");
        // The refresh is called directly; measuring and laying out the list at 480 by 1600 makes
        // it create child views for its rows.
        refresh.onRefresh();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The offline refresh ends without an indicator and keeps the 3 rows, with no extra row
        // added to the adapter or to the laid-out children.
        assertEquals(false, swipe.isRefreshing());
        assertEquals(3, messages.getItemCount());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());

        list.getChildAt(1).performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        // The second laid-out row opens message 501, the same one as the second row when online.
        assertEquals("501", open.getStringExtra("messageid"));

        Fragment openedOffline = inbox(Robolectric.buildActivity(SampleActivity.class).setup().get());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A list first opened offline holds zero rows.
        assertEquals(0, ((RecyclerView) openedOffline.getView().findViewById(R.id.recyclerLayoutInbox)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyInboxSaysSo() {
        // With CONSUMER_ID 1 the inbox loads no messages and shows the no-message text.
        CommonUtil.CONSUMER_ID = 1;
        Fragment inbox = inbox(Robolectric.buildActivity(SampleActivity.class).setup().get());
        waitUntil(() -> inbox.getView().findViewById(R.id.tv_no_message).getVisibility() == View.VISIBLE);
    }
}
