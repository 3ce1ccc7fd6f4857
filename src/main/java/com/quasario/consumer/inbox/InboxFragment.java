package com.quasario.consumer.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.R;
import com.quasario.consumer.add.CustomLoading;
import com.quasario.consumer.browse.QuasarioItAction;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.adapter.InboxAdapter;
import com.quasario.consumer.utilities.object.Inbox;
import com.quasario.consumer.utilities.task.InboxTask;

import java.util.ArrayList;
import java.util.List;

import ru.alexbykov.nopaginate.paginate.Paginate;
import ru.alexbykov.nopaginate.paginate.PaginateBuilder;

import timber.log.Timber;

    /**
     * Paged inbox list with pull-to-refresh. Results arrive through the InboxTask.InboxListener
     * callbacks below.
     */
    public class InboxFragment extends Fragment implements InboxTask.InboxListener {
        private TextView tvNoMessage;
        private RecyclerView mRecyclerView;
        private SwipeRefreshLayout mSwipeContainer;

        private Paginate paginate;
        private InboxAdapter adapter;
        private List<Inbox> inboxList;
        private InboxListener inboxListener;

        /**
         * This is the next 1-based page to request. It advances only after a non-empty page
         * arrives.
         */
        private int pageNo = 1;

        public static InboxFragment newInstance() {
            return new InboxFragment();
		}

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Unread counts are reported only when the host context implements InboxListener.
            if (context instanceof InboxListener) {
                inboxListener = (InboxListener) context;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);

            tvNoMessage = (TextView) rootView.findViewById(R.id.tv_no_message);
            mSwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainerInbox);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerLayoutInbox);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(
                    new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            inboxList = new ArrayList<>();
            adapter = new InboxAdapter(inboxList);
            mRecyclerView.setAdapter(adapter);

            mSwipeContainer.setRefreshing(false);
            tvNoMessage.setVisibility(View.GONE);

            setupPagination();

            mSwipeContainer.setOnRefreshListener(this::refresh);
            // The count is decremented on every tap, whatever the item's read status, before the
            // detail screen opens.
            adapter.setItemClickListener(inbox -> {
                if (inbox != null) {
                    Timber.d("inbox count: %d", CommonUtil.inboxCount);
                    decrementMessageCount();
                    // go to inbox details page
                    gotoInboxDetail(inbox.getCountryIndex(), inbox.getMerchantID(), inbox.getMerchantName(),
                            inbox.getMessageId(), inbox.getMessageType(),
                            inbox.getMessageSubType(), inbox.getMessageSendDate(), inbox.getReadStatus());
                }
            });
            return rootView;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            inboxListener = null;
        }

        /**
         * Online, resets to page 1 and empties the list before fetching, so the first page is not
         * appended to old items. Offline, the shown items stay.
         */
        private void refresh() {
            if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
                // will load from page 1
                pageNo = 1;
                inboxList.clear();
                adapter.notifyDataSetChanged();
                paginate.setNoMoreItems(false);
                paginate.showLoading(true);
            }
            getMessage(pageNo);
        }

        private void setupPagination() {
            paginate = new PaginateBuilder()
                    .with(mRecyclerView)
                    .setOnLoadMoreListener(() -> getMessage(pageNo))
                    .setCustomLoadingItem(new CustomLoading())
                    .build();
        }

        private void gotoInboxDetail(int finalCountryIndex, String finalMerchantID, String merchantName,
                                     String finalMessageid, int finalMessageType,
                                     int messageSubType, String messageDate, boolean readStatus) {
            Intent intent = new Intent(getActivity(), InboxDetailActivity.class);
            intent.putExtra("countryindex", finalCountryIndex);
            intent.putExtra("merchantid", finalMerchantID);
            intent.putExtra("merchantname", merchantName);
            intent.putExtra("messageid", finalMessageid);
            intent.putExtra("messageType", finalMessageType);
            intent.putExtra("messageSubType", messageSubType);
            intent.putExtra("messageDate", messageDate);
            intent.putExtra("readStatus", readStatus);
            startActivity(intent);
        }

        private void getMessage(int page) {
            Timber.d("inbox page no: %d", page);

            // When offline, no request is made; the refresh spinner, the loading row and the empty
            // text are cleared, and paging stops until a refresh.
            if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
                tvNoMessage.setVisibility(View.GONE);
                mSwipeContainer.setRefreshing(false);
                paginate.showLoading(false);
                paginate.setNoMoreItems(true);
            } else {
                InboxTask taskInbox = new InboxTask(CommonUtil.COUNTRY_INDEX, page, this);
                String urlInbox = ConsumerUrl.INBOXLIST_URL;
                taskInbox.execute(urlInbox);
            }
        }

        /**
         * At zero nothing happens, so the count never goes negative here. The listener receives
         * the new value before the shared count is updated.
         */
        private void decrementMessageCount() {
            if (CommonUtil.inboxCount > 0) {
                int newCount = CommonUtil.inboxCount - 1;
                // notify the unread count listener
                if (inboxListener != null)
                    inboxListener.unreadMessageCount(newCount);
                CommonUtil.inboxCount = newCount;
            }
        }

        /**
         * Listener for InboxTask
         * */

        @Override
        public void onSuccess(List<Inbox> list) {
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);

            // An empty page ends pagination. The empty text shows only when page 1 itself is
            // empty. For example, if pages 1 and 2 are full and page 3 is empty, the loaded items
            // stay and the text stays hidden.
            if (!list.isEmpty()) {
                pageNo++;
                // notify the unread count listener
                if (inboxListener != null)
                    inboxListener.unreadMessageCount(CommonUtil.inboxCount);
                adapter.addAll(list);

                tvNoMessage.setVisibility(View.GONE);

                // Only the first item's mail vouchers are checked. A first entry of "none" counts
                // as no vouchers.
                if ((list.get(0).getMailVouchers() != null && !list.get(0).getMailVouchers().isEmpty()) && !list.get(0).getMailVouchers().get(0).equals("none")) {
                    new QuasarioItAction(list.get(0).getMailVouchers());
                }
            } else {
                paginate.setNoMoreItems(true);
                if (pageNo == 1) {
                    tvNoMessage.setVisibility(View.VISIBLE);
                }

                Timber.d("no more items called");
            }
        }

        /**
         * pageNo is unchanged here, so the next load-more retries the same page.
         */
        @Override
        public void onFailure(String reason) {
            Timber.d("on error: %s", reason);
            tvNoMessage.setVisibility(View.GONE);
            mSwipeContainer.setRefreshing(false);
            paginate.showLoading(false);
        }

        /**
         * Implemented by the host to receive the unread count after each change.
         */
        public interface InboxListener {
            void unreadMessageCount(int count);
        }
    }
