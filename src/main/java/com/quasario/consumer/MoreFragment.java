package com.quasario.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.quasario.consumer.account.ChangePasswordActivity;
import com.quasario.consumer.account.VerifyMobileNoActivity;
import com.quasario.consumer.maintools.BrowserActivity;
import com.quasario.consumer.maintools.CountryActivity;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.LogoutAsyncTask;

import java.util.List;

import timber.log.Timber;

import static android.content.Context.MODE_PRIVATE;

/**
 * The More tab: account settings, the app's country, the information pages, the activity history
 * and sign-out, in the order of R.array.more_entries.
 */
public class MoreFragment extends Fragment {

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
            default:
                signOut();
                break;
        }
    }

    private void openBrowser(String uri, int titleRes) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("pageTitle", getString(titleRes));
        startActivity(intent);
    }

    /**
     * Signs out on the server; only its answer "1" clears the session and returns to MainActivity.
     */
    private void signOut() {
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            return;
        }
        new LogoutAsyncTask(new LogoutAsyncTask.Callback() {
            @Override
            public void onSuccess(List<String> result) {
                if (!result.get(0).equals("1") || getActivity() == null) {
                    return;
                }
                if (CommonUtil.LOGINBYFACEBOOK) {
                    LoginManager.getInstance().logOut();
                }
                CommonUtil.LOGINBYFACEBOOK = false;
                CommonUtil.CONSUMER_ID = 0;
                CommonUtil.CONSUMER_Email = "";
                CommonUtil.CONSUMER_Password = "";
                CommonUtil.CONSUMER_Name = "";
                CommonUtil.CONSUMER_Gender = "";
                CommonUtil.CONSUMER_MobileNo = "";
                CommonUtil.CONSUMER_MobileVerifiedFlag = 0;
                CommonUtil.CONSUMER_ProfPicURL = "";
                CommonUtil.WALLETPROGRAMAVAILABILITY = 0;
                CommonUtil.DEVICE_TOKEN_ID = 0;
                CommonUtil.DEVICE_TOKEN = "";
                CommonUtil.inboxCount = 0;
                SharedPreferences.Editor editor = getActivity()
                        .getSharedPreferences(CommonUtil.SHARED_PREFERENCES, MODE_PRIVATE).edit();
                editor.putBoolean("LoginStatus", false);
                editor.putBoolean("LOGINBYFACEBOOK", false);
                editor.putInt("CONSUMER_ID", 0);
                editor.putString("CONSUMER_Name", "");
                editor.putString("CONSUMER_Gender", "");
                editor.putString("CONSUMER_MobileNo", "");
                editor.putInt("CONSUMER_MobileVerifiedFlag", 0);
                editor.putString("CONSUMER_ProfPicURL", "");
                editor.putInt("DEVICE_TOKEN_ID", 0);
                editor.putString("DEVICE_TOKEN", "");
                editor.apply();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                Timber.e(error);
            }
        }).execute(ConsumerUrl.LOGOUT_URL);
    }
}
