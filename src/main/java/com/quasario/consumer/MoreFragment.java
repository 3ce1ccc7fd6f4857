/*
 * Builds the More tab as one ListView whose rows are the R.array.more_entries strings, and maps a
 * tapped row's position to a screen. Positions 0 to 2 open the account and country screens, and 3
 * to 7 open BrowserActivity with a page address and title. Every later position signs out through
 * the host activity. Adding, removing or reordering array entries shifts every case in the switch,
 * so the array and the switch must change together.
 */
package com.quasario.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quasario.consumer.account.ChangePasswordActivity;
import com.quasario.consumer.account.VerifyMobileNoActivity;
import com.quasario.consumer.maintools.BrowserActivity;
import com.quasario.consumer.maintools.CountryActivity;
import com.quasario.consumer.sample.SampleActivity;
import com.quasario.consumer.utilities.ConsumerUrl;

/**
 * The More tab: account settings, the app's country, the information pages, the activity history
 * and sign-out (the tab screen's), in the order of R.array.more_entries.
 */
public class MoreFragment extends Fragment {

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be the ListView itself; attachToRoot is false so the fragment
        // manager, not this call, adds it to the container.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_more, container, false);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.more_entries)));
        listView.setOnItemClickListener((parent, view, position, id) -> onEntry(position));
        return listView;
    }

    private void onEntry(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), VerifyMobileNoActivity.class)
                        .putExtra("verifycomefrom", "MoreFragment"));
                break;
            case 1:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case 2:
                // CountryListType 2 is not 1, so CountryActivity lists the countries the app
                // serves rather than every phone code.
                startActivity(new Intent(getActivity(), CountryActivity.class).putExtra("CountryListType", 2));
                break;
            case 3:
                openBrowser(ConsumerUrl.AboutUsURL, R.string.about_us);
                break;
            case 4:
                openBrowser(ConsumerUrl.UserGuideURL, R.string.user_guide);
                break;
            case 5:
                openBrowser(ConsumerUrl.PrivacyURL, R.string.privacy_policy);
                break;
            case 6:
                openBrowser(ConsumerUrl.TermsAndConditionURL, R.string.terms_and_conditions);
                break;
            case 7:
                openBrowser(ConsumerUrl.HISTORYLOG_URL, R.string.activity_history);
                break;
            // Every position from 8 up lands here; the cast needs the host activity to be a
            // SampleActivity, or it throws ClassCastException.
            default:
                ((SampleActivity) getActivity()).signOut();
                break;
        }
    }

    /**
     * The title is resolved from a string resource here and sent as extra pageTitle, with the
     * address as extra uri.
     */
    private void openBrowser(String uri, int titleRes) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("pageTitle", getString(titleRes));
        startActivity(intent);
    }
}
