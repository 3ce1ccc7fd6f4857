/*
 * Reconciles the signed-in consumer's local wallet with the server's list, then opens
 * SampleActivity. On create it greets the user by name. When the network is up, it asks
 * AutoSyncTask for seven parallel id lists; without a network it goes straight on. The server
 * entries become AutoSyncObjects and are matched against CommonUtil.WALLETLIST. Local programs
 * with no match are deleted, and each server entry with no match is fetched and stored.
 * progressCount and progressMax are shared across these steps and decide when the activity moves
 * on.
 */
package com.quasario.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.quasario.consumer.sample.SampleActivity;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.object.AutoSyncObject;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.utilities.task.AutoSyncTask;
import com.quasario.consumer.utilities.task.AutosyncAsyncTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AutoSyncActivity extends AppCompatActivity {
    /**
     * Server entries built in onSuccess. checkWithLocalAndDelete sets their walletStatus and
     * getProgramsFromServer reads it, so those two calls must keep that order.
     */
    private List<AutoSyncObject> autosyncarraylist;
    /**
     * Counts calls to setProgressBarValue; navigation fires only when it equals progressMax.
     */
    private int progressCount;
    /**
     * Number of server entries, taken from the size of the first id list.
     */
    private int progressMax;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autosync);
        autosyncarraylist = new ArrayList<>();
        initializeLayout();
    }

    private void initializeLayout() {
        // Runs before the welcome label reads CommonUtil.CONSUMER_Name and before the sync reads
        // CommonUtil.WALLETLIST.
        CommonUtil.getDataFromDB();
        TextView mLabelWelcome = findViewById(R.id.labelWelcome);
        mLabelWelcome.setText(getString(R.string.welcome_user, CommonUtil.CONSUMER_Name));
        // Reset before the sync starts, because setProgressBarValue compares it against
        // progressMax.
        progressCount = 0;
        startAutoSync();
    }

    private void startAutoSync() {
        // Offline: the sync is skipped entirely and the consumer screen opens with the wallet as
        // it is.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            gotoConsumerTab();
            return;
        }
        final String autosyncURL = ConsumerUrl.AUTOSYNC_URL;
        AutoSyncTask task = new AutoSyncTask(new AutoSyncTask.SyncListener() {
            @Override
            public void onSuccess(List<List<String>> listId) {
                // The seven lists are read by position, from 0 (program id) to 6 (program type),
                // and indexed up to the size of list 0, so every other list must be at least that
                // long. If list 0 is empty nothing further happens and this screen stays open.
                if (!listId.get(0).isEmpty()) {
                    // One progress step per server entry; for example, 3 entries give progressMax
                    // 3.
                    progressMax = listId.get(0).size();
                    List<String> programID = listId.get(0);
                    List<String> merchantID = listId.get(1);
                    List<String> voucherNo = listId.get(2);
                    List<String> giftVoucherStripes = listId.get(3);
                    List<String> databaseID = listId.get(4);
                    List<String> countryIndex = listId.get(5);
                    List<String> programType = listId.get(6);
                    for (int i = 0; i < programID.size(); i++) {
                        autosyncarraylist.add(new AutoSyncObject(programID.get(i), merchantID.get(i), voucherNo.get(i),
                                giftVoucherStripes.get(i), databaseID.get(i), countryIndex.get(i), programType.get(i)));
                    }
                    // checkWithLocalAndDelete must run first: it sets walletStatus, which
                    // getProgramsFromServer uses to choose the entries to download.
                    if (!autosyncarraylist.isEmpty()) {
                        checkWithLocalAndDelete();
                        getProgramsFromServer();
                    }
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(AutoSyncActivity.this, error, Toast.LENGTH_SHORT).show();
                Timber.e(error);
            }
        });
        task.execute(autosyncURL);
    }

    /**
     * For each server entry, looks for a wallet program with the same serial (the voucher number),
     * program id and country index. A hit marks both sides: availablestatus 1 on the Program and
     * walletStatus 1 on the entry. Local programs left unmarked are then deleted.
     */
    private void checkWithLocalAndDelete() {
        for (AutoSyncObject autoSyncObject : autosyncarraylist) {
            String programId = autoSyncObject.getProgram_id();
            String voucherNo = autoSyncObject.getVoucher_no();
            String countryIndex = autoSyncObject.getCountry_index();
            String programType = autoSyncObject.getProgram_type();
            boolean isFound;
            // Default is "not in the wallet", so getProgramsFromServer will fetch the entry.
            autoSyncObject.setWalletStatus(0);
            int walletType;
            // A server country index of "0" is compared as "191". Only this local copy changes;
            // the entry itself keeps "0".
            if (countryIndex.equals("0")) {
                countryIndex = "191";
            }
            // "rm" maps to 1, "rs" and "rv" map to 2, anything else maps to 0. Only types 1 and 2
            // are compared below, so an entry of any other type never matches and is always
            // fetched.
            if (programType.equalsIgnoreCase("rm")) {
                walletType = 1;
            } else if (programType.equalsIgnoreCase("rs") || programType.equalsIgnoreCase("rv")) {
                walletType = 2;
            } else
                walletType = 0;
            if (!CommonUtil.WALLETLIST.isEmpty()) {
                isFound = false;
                for (Program program : CommonUtil.WALLETLIST) {
                    if (walletType == 1 || walletType == 2) {
                        String serialNo = program.getSerialNumber();
                        // All three fields must be equal. For example, serial "A1", program "5"
                        // and country "191" match only a wallet program with exactly those values.
                        if (voucherNo.equals(serialNo) && program.getProgramID().equals(programId) && program.getCountryIndex().equals(countryIndex))
                            isFound = true;
                    }
                    // The first match ends the scan, so later wallet programs with the same values
                    // are not marked by this entry.
                    if (isFound) {
                        program.setAvailablestatus(1);
                        autoSyncObject.setWalletStatus(1);
                        break;
                    }
                }
            }
        }
        deleteProgramFromLocal();
    }

    /**
     * Deletes from the local database each wallet program whose available status is still 0, using
     * its type, id and serial, then reloads CommonUtil so the in-memory lists reflect the
     * deletions.
     */
    private void deleteProgramFromLocal() {
        List<Program> programs = CommonUtil.WALLETLIST;
        if (!programs.isEmpty()) {
            for (Program program : programs) {
                if (program.getAvailablestatus() == 0) {
                    String programId = program.getProgramID();
                    String serialNumber = program.getSerialNumber();
                    int programType = program.getProgramType();
                    CommonUtil.Database_DeleteProgram(programType, programId, serialNumber);
                }
            }
        }
        CommonUtil.getDataFromDB();
    }

    /**
     * Works in two passes. In the first, each entry with walletStatus 0 gets its own
     * AutosyncAsyncTask and is waited on, so downloads run one after another. A parsed program is
     * stored, flagged not new, added to the voucher list for "rv" or the card list otherwise, and
     * counts one progress step. In the second pass, every entry is flagged not new, "rv" entries
     * get their stripes updated, and each entry counts one more step.
     */
    private void getProgramsFromServer() {
        String aprogram_id;
        String amerchant_id;
        String avoucher_no;
        String agiftvoucher_stripes;
        String adatabase_id;
        String acountry_index;
        String aprogram_type;
        int awallet_status;
        for (AutoSyncObject autoSyncObject : autosyncarraylist) {
            aprogram_id = autoSyncObject.getProgram_id();
            amerchant_id = autoSyncObject.getMerchant_id();
            avoucher_no = autoSyncObject.getVoucher_no();
            agiftvoucher_stripes = autoSyncObject.getGiftvoucher_stripes();
            adatabase_id = autoSyncObject.getDatabase_id();
            acountry_index = autoSyncObject.getCountry_index();
            aprogram_type = autoSyncObject.getProgram_type();
            awallet_status = autoSyncObject.getWalletStatus();
            if (awallet_status == 0) {
                Program program;
                AutosyncAsyncTask task = new AutosyncAsyncTask(88, aprogram_type, aprogram_id, amerchant_id, avoucher_no, adatabase_id, acountry_index);
                String autosyncURL = ConsumerUrl.AUTOSYNC_URL;
                task.execute(autosyncURL);
                try {
                    // get() blocks until the task finishes. A null result or a null parsed program
                    // skips the entry without a progress step.
                    String result = task.get();
                    if (result != null) {
                        program = task.getAutosyncResult88(result);
                        boolean isExist = false;
                        if (program != null)
                            if (!isExist) {                                           //not exists
                                CommonUtil.Database_AddProgram(program);                //add to local database
                                CommonUtil.Database_UpdateNewFlag(aprogram_id, false);
                                if (aprogram_type.equals("rv")) {
                                    CommonUtil.WALLETVOUCHERLIST.add(program);
                                } else {
                                    CommonUtil.WALLETCARDLIST.add(program);
                                }
                                setProgressBarValue();
                            }
                    }
                } catch (Exception e) {
                    // A failure in get or parsing is logged, and the loop continues with the next
                    // entry.
                    Timber.e("getProgramsFromServer: %s", e.getMessage());
                }
            }
        }
        for (AutoSyncObject autoSyncObject : autosyncarraylist) {
            String programId = autoSyncObject.getProgram_id();
            String serialNo = autoSyncObject.getVoucher_no();
            String giftVoucherStripes = autoSyncObject.getGiftvoucher_stripes();
            String programType = autoSyncObject.getProgram_type();
            CommonUtil.Database_UpdateNewFlag(programId, false);
            if (programType.equalsIgnoreCase("rv")) {
                CommonUtil.Database_UpdateVoucherStripes(programId, serialNo, giftVoucherStripes);
            }
            // Worked count: with 3 entries of which 1 was downloaded, the first pass leaves
            // progressCount at 1. This pass reaches 3 on its second entry, so navigation starts
            // there while the loop still updates the third entry.
            setProgressBarValue();
        }
        CommonUtil.getDataFromDB();
    }

    private void setProgressBarValue() {
        progressCount++;
        // The first pass adds at most one step per entry and the second pass adds one per entry,
        // so the count hits progressMax exactly once. If every entry was downloaded, that happens
        // during the first pass.
        if (progressCount == progressMax) {
            CommonUtil.getDataFromDB();
            gotoConsumerTab();
        }
    }

    private void gotoConsumerTab() {
        Intent intent = new Intent(AutoSyncActivity.this, SampleActivity.class);
        // Clears the task so that Back does not return to this sync screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
