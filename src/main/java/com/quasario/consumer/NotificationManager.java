/*
 * Fetches pending push-notification commands from the server and applies each one locally,
 * reporting outcomes through a Callback. process() checks connectivity, then runs a PushTask whose
 * result list carries message formats, notification ids and prompt texts at indexes 1 to 3, each
 * split into a parallel list. getProgram parses one format into a key/value map and dispatches on
 * its "1stepcard:type" value to database changes, a program download through QuasarioItAction, or
 * a direct callback. After most handled commands, updatePnsStatus sends a second PushTask that
 * marks that notification id with status "1". The messageFormats field carries each fetch's
 * formats into the bundle handlers.
 */
package com.quasario.consumer;

import com.google.common.base.Joiner;
import com.quasario.consumer.browse.QuasarioItAction;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.util.ConstantUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.utilities.task.PushTask;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class NotificationManager {

    /**
     * May be null; every use is null-checked, and for several types the server status update also
     * runs only when a callback is set.
     */
    private final Callback callback;
    /**
     * Replaced on each successful fetch; the bundle handlers iterate over the whole list, not just
     * the format being dispatched.
     */
    private List<String> messageFormats;

    /**
     * onSuccess gets the notification type plus either the prompt message or, for "mpt", a
     * comma-joined transaction record.
     */
    public interface Callback {
        void onSuccess(String type, String message);
        void onError(String error);
    }

    public NotificationManager(Callback callback) {
        this.callback = callback;
    }

    /**
     * Offline, this returns after logging and the caller gets no callback at all.
     */
    public void process() {
        if(!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            Timber.d("No internet");
            return;
        }

        Timber.d("process called");
        int countryIndex = CommonUtil.COUNTRY_INDEX;

        // Fetch request: unlike the status update in updatePnsStatus, it passes no notification
        // id, only the country index.
        PushTask taskDetails = new PushTask(0, countryIndex, new PushTask.Callback() {
            @Override
            public void onSuccess(List<String> results) {
                Timber.d("on success called");
                // A non-empty result must hold at least four entries, since indexes 1, 2 and 3 are
                // read; index 0 is not used here.
                if (!results.isEmpty()) {
                    messageFormats = StringUtil.splitPnsDetail(results.get(1));
                    List<String> pnsId = StringUtil.splitPnsDetail(results.get(2));
                    List<String> promptMessage = StringUtil.splitPnsDetail(results.get(3));

                    // A first id of "none" or "Invalid", in any case, skips the whole batch;
                    // individual empty or "none" ids are skipped inside the loop.
                    if ((pnsId != null && pnsId.size() > 0) &&
                            (!(pnsId.get(0).equalsIgnoreCase("none")) && !(pnsId.get(0).equalsIgnoreCase("Invalid")))){
                        Timber.d("pns id size: %d", pnsId.size());
                        // The three lists are parallel: entry i of each belongs to the same
                        // notification, so messageFormats and promptMessage must be at least as
                        // long as pnsId.
                        for (int i = 0; i < pnsId.size(); i++) {
                            if(!StringUtil.checkEmptyAndNone(pnsId.get(i))) {
                                getProgram(messageFormats.get(i), pnsId.get(i), promptMessage.get(i));
                            }
                        }
                    }
                }
            }

            // Fetch failures go to the caller; nothing is marked on the server.
            @Override public void onError(String error) {
                Timber.d("on error called"); Timber.e(error);
                if(callback!=null) callback.onError(error);
            }
        });
        taskDetails.execute(ConsumerUrl.PPNSCOMMAND_URL);
    }

    private void getProgram(String messages, String pnsID, String promptMessage) {
        Timber.d("getProgram called");
        Timber.d("message: %s, pns id: %s, prompt message: %s", messages, pnsID, promptMessage);

        Timber.d("message format: %s", messages);
        // Split prompt message to correct format
        String message = promptMessage.replace("<br>", "\r\n");
        // Remove , symbol
        messages = messages.replace(",", "");

        // Only a non-empty format is parsed; an empty one is logged and the notification is left
        // untouched and unmarked.
        if ((!(messages.equals(""))
                && !(messages.equalsIgnoreCase(null))
                && !(messages.length() == 0))) {
            // Every key read below, such as "pi", "ol", "country_index" and "1stepcard:type",
            // comes from this map.
            Map<String, String> myMap = StringUtil.getSplitMap(messages);

            if (myMap.isEmpty()) {
                Timber.d("My map is empty");
            } else {
                Timber.d("map: %s", myMap.toString());

                // The branches below are separate if statements on distinct literals, so at most
                // one runs; an unrecognised type does nothing and is not marked.
                String proType = myMap.get("1stepcard:type");
                Timber.d("pro type: %s", proType);
                // Defaults to 0 when the format carries no "country_index"; this value is used for
                // downloads and the status update.
                int actionCountry = 0;
                if (myMap.containsKey("country_index")) {
                    String actionCountryStr = myMap.get("country_index");
                    actionCountry = ConditionalCheckUtils.ParseAsInteger(actionCountryStr);
                }

                // Check purchase member card
                if (proType.equals("rm")) {
                    // Member card, downloaded as program type 1.
                    getMemberCard(myMap, actionCountry, pnsID, proType, message);
                }

                // Check bundle programs
                if (proType.equals("bundle")) {
                    // Passes the whole messageFormats list, not myMap, so every format in the
                    // fetched batch is handled as a bundle entry.
                    getBundle(messageFormats, proType, message);
                }

                // Check bundle paid programs
                if (proType.equals("bundle_paid_programs")) {
                    // Same batch-wide handling as the bundle case, but each entry goes through the
                    // paid download.
                    getBundlePaid(messageFormats, proType, message);
                }

                // Check purchase store card
                if (proType.equals("rs")) {
                    getStoreCard(myMap, actionCountry, pnsID, proType, message);
                }

                // Check purchase voucher
                if (proType.equals("rv")) {
                    getVoucher(myMap, actionCountry, pnsID, proType, message);
                }

                // Check bundle voucher
                if (proType.equals("bundlevoucher")) {
                    getBundle(messageFormats, proType, message);
                }

                // Check purchase gift voucher
                if (proType.equals("gv")) {
                    getGiftVoucher(myMap, actionCountry, pnsID, proType, message);
                }

                // Check remove gift voucher
                if (proType.equals("rgv") || proType.equals("vvr")) {
                    // "rgv" and "vvr" share one handler: a local delete, then an immediate report.
                    removeGiftVoucher(myMap);
                    // Here the status update is nested in the callback check, so without a
                    // callback the notification is never marked.
                    if(callback!=null){
                        callback.onSuccess(proType,message);
                        updatePnsStatus(actionCountry, pnsID, proType);
                    }
                }

                // Check remove gift voucher stripes
                if (proType.equals("rgvstripes")) {
                    removeGiftVoucherStripe(myMap);
                    if(callback!=null){
                        callback.onSuccess(proType,message);
                        updatePnsStatus(actionCountry, pnsID, proType);
                    }
                }

                // Check update program
                if (proType.equals("program_date_update")) {
                    updateProgram(myMap);
                    if(callback!=null){
                        callback.onSuccess(proType,message);
                        updatePnsStatus(actionCountry, pnsID, proType);
                    }
                }

                // Check member transaction
                if (proType.equals("mpt")) {
                    // Reporting and marking happen inside memberTransaction, and only when the
                    // program exists locally.
                    memberTransaction(myMap, actionCountry, pnsID, proType);
                }

                // Check log event only
                if (proType.equals("logeventonly")) {
                    // No local change and no callback: only the server mark, which here runs
                    // whether or not a callback is set.
                    Timber.d("log event");
                    updatePnsStatus(actionCountry, pnsID, proType);
                }

                // Check package and other pass-through notifications
                if (proType.equals("package") || proType.equals("punch")
                        || proType.equals("sct")|| proType.equals("walletsyncnew") || proType.equals("walletsync")
                        || proType.equals("force_update") || proType.equals("forcelogout")) {

                    // Pass-through types need no local work; the caller acts on the type and
                    // message.
                    if(callback!=null){
                        callback.onSuccess(proType,message);
                        updatePnsStatus(actionCountry, pnsID, proType);
                    }
                }
            }
        } else {
            Timber.d("Pns format is empty");
        }
    }

    /**
     * Reads "pi", "country_index" and "timestamp"; the reload comes after the date update so it
     * reads the new value.
     */
    private void updateProgram(Map<String, String> myMap) {
        // Take value from map
        String proID = myMap.get("pi");
        String proCountry = myMap.get("country_index");
        String proTimeStamp = myMap.get("timestamp");

        // Update program date (check version)
        CommonUtil.Database_UpdateDateProgram(proID, proCountry, proTimeStamp);

        // Refresh program list
        CommonUtil.getDataFromDB();
    }

    /**
     * Member cards use program type 1; an optional "card1_hide_pid" names another type-1 program
     * to remove first.
     */
    private void getMemberCard(Map<String, String> myMap, int actionCountry, String pnsID, String type, String message) {
        // Declare local parameter type
        int memberCard = 1;

        final String proId = myMap.get("pi");
        final String outletId = myMap.get("ol");

        // Check hide PID
        if (myMap.containsKey("card1_hide_pid")
                && (!(myMap.get("card1_hide_pid") == null)
                && !(myMap.get("card1_hide_pid").equals("")))) {
            // Hide PID is not empty
            final String hidePid = myMap.get("card1_hide_pid");
            // Delete existing program
            CommonUtil.Database_DeleteProgram(memberCard, hidePid, "");
        }

        // The delete above runs before this download, so the hidden program is gone before the new
        // card is added.
        downloadTestProgram(actionCountry, proId, memberCard, outletId, pnsID, type, message);
    }

    /**
     * Store cards use program type 2 and need only "pi" and "ol".
     */
    private void getStoreCard(Map<String, String> myMap, int actionCountry, String pnsID, String type, String message) {
        // Declare local parameter type
        int storeCard = 2;

        final String proId = myMap.get("pi");
        final String outletId = myMap.get("ol");

        downloadTestProgram(actionCountry, proId, storeCard, outletId, pnsID, type, message);
    }

    /**
     * Vouchers use program type 3, the same type removeGiftVoucher deletes with.
     */
    private void getVoucher(Map<String, String> myMap, int actionCountry, String pnsID, String type, String message) {
        // Declare local parameter type
        int voucher = 3;

        final String proId = myMap.get("pi");
        final String outletId = myMap.get("ol");

        downloadTestProgram(actionCountry, proId, voucher, outletId, pnsID, type, message);
    }

    /**
     * Gift vouchers use program type 4; the receiver name is taken from the prompt text.
     */
    private void getGiftVoucher(Map<String, String> myMap, int actionCountry, String pnsID, String type, String message) {
        // Declare local parameter type
        int giftVoucher = 4;
        final String proId = myMap.get("pi");
        final String outletId = myMap.get("ol");

        String first_name = "";
        String last_name = "";
        try {
            // Takes the first space-separated word before the first comma: "Ann Lee, sent you a
            // gift" gives first_name "Ann"; last_name stays empty.
            String[] receiverDetail = message.split(",");
            String[] firstLastName = receiverDetail[0].split(" ");
            first_name = firstLastName[0];
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }

        downloadGiftProgram(actionCountry, proId, giftVoucher, outletId, pnsID, first_name, last_name, type, message);
    }

    /**
     * Deletes by program type 3, "pi" and "serial"; unlike the stripe removal, no reload follows.
     */
    private void removeGiftVoucher(Map<String, String> myMap) {
        // Declare local parameter type
        int giftVoucher = 3;

        final String proId = myMap.get("pi");
        final String serial = myMap.get("serial");

        CommonUtil.Database_DeleteProgram(giftVoucher, proId, serial);
    }

    /**
     * Updates the voucher stripes for "pi" and "serial", then reloads program data so the change
     * is read back.
     */
    private void removeGiftVoucherStripe(Map<String, String> myMap) {
        final String proId = myMap.get("pi");
        final String serial = myMap.get("serial");

        CommonUtil.Database_UpdateVoucherStripes(proId, serial);

        CommonUtil.getDataFromDB();
    }

    /**
     * The type and message passed to the callback are those of the bundle notification, not of
     * each entry. A voucher bundle's entries are vouchers.
     */
    private void getBundle(List<String> pnsDetail, String type, String message) {
        // Each entry supplies its own "pi", "ol", "pns_id" and "country_index"; a success marks
        // the entry's pns_id, not the parent's.
        if(pnsDetail!=null && pnsDetail.size()>0) {
            for (String detail: pnsDetail) {
                if ((!(detail.equals("")) && !(detail.equalsIgnoreCase(null))) && !(detail.length() == 0)) {
                    Map<String, String> programDetail = StringUtil.getSplitMap(detail);
                    String proType = programDetail.get("1stepcard:type");
                    final String proId = programDetail.get("pi");
                    final String outletId = programDetail.get("ol");
                    final String pnsId = programDetail.get("pns_id");

                    // The entry's own country index is used, not the one parsed for the parent
                    // notification.
                    int actionCountry = ConditionalCheckUtils.ParseAsInteger(programDetail.get("country_index"));
                    // Outside voucher bundles, the entry's "1stepcard:type" string is mapped to a
                    // numeric program type.
                    int actionType = type.equals("bundlevoucher") ? ConstantUtil.VOUCHER_TYPE : StringUtil.getProgramType(proType);

                    downloadTestProgram(actionCountry, proId, actionType, outletId, pnsId, type, message);
                }
            }
        }
    }

    /**
     * Same per-entry parsing as getBundle, but every entry uses its own type and goes through the
     * paid download.
     */
    private void getBundlePaid(List<String> pnsDetail, String type, String message) {
        if(pnsDetail!=null && pnsDetail.size()>0) {
            for (String detail: pnsDetail) {
                if ((!(detail.equals("")) && !(detail.equalsIgnoreCase(null))) && !(detail.length() == 0)) {
                    Map<String, String> programDetail = StringUtil.getSplitMap(detail);
                    String proType = programDetail.get("1stepcard:type");
                    final String proId = programDetail.get("pi");
                    final String outletId = programDetail.get("ol");
                    final String pnsId = programDetail.get("pns_id");

                    int actionCountry = ConditionalCheckUtils.ParseAsInteger(programDetail.get("country_index"));
                    int actionType = StringUtil.getProgramType(proType);

                    downloadPaidProgram(actionCountry, proId, actionType, outletId, pnsId, type, message);
                }
            }
        }
    }

    /**
     * Builds a comma-joined transaction record from the map and local program data, reported only
     * if the program is stored locally.
     */
    private void memberTransaction(Map<String, String> myMap, int actionCountry, String pnsID, String type) {
        // Take value from map
        String proID = myMap.get("pi");
        String outletID = myMap.get("ol");
        String timeStamp = myMap.get("timestamp");
        Double rewardPointGain = 0d;
        String countryIndex = myMap.get("country_index");

        Double fbPoints = 0d;
        Double summaryPoints = 0d;
        String merchantID = "";
        String merchantName = "";
        String memberID = "";
        String programTitle = "";
        Double amountSpendForLifetime = -1d;
        //get amount spend for lifetime
        try {
            // Double.parseDouble throws NullPointerException on a missing key, hence both catches;
            // -1 marks an absent or unparseable value.
            amountSpendForLifetime = Double.parseDouble(myMap.get("amount_spend_for_lifetime_rnew"));
        } catch (NumberFormatException | NullPointerException e) {
            amountSpendForLifetime = -1d;
        }

        //get fb points
        try {
            fbPoints = Double.parseDouble(myMap.get("fb_points"));
        } catch (NumberFormatException | NullPointerException e) {
            fbPoints = 0d;
        }

        //get queue
        int queue = 0;
        try {
            // Integer.parseInt throws NumberFormatException on null too, so a missing or bad
            // "queue" leaves 0.
            queue = Integer.parseInt(myMap.get("queue"));
        } catch (NumberFormatException e) {
        }
        //get transaction id
        String transactionID = "0";
        try {
            transactionID = myMap.get("transaction_id");
        } catch (NumberFormatException e) {
        }

        //feedback points
        Double feedbackPoints = -1d;
        try {
            // Like lifetime spend, -1 stands for missing or unparseable feedback points.
            feedbackPoints = Double.parseDouble(myMap.get("feedback_points"));
        } catch (NumberFormatException | NullPointerException e) {
            feedbackPoints = -1d;
        }

        Timber.d("Feedback points: %s", feedbackPoints.toString());

        // Take program details
        List<Program> pDetail = CommonUtil.Database_GetProgram(proID);

        // Title, merchant and member fields come from the first stored row; with no rows they stay
        // empty strings.
        if (pDetail.size() > 0) {
            programTitle = pDetail.get(0).getProgramTitle();
            merchantID = pDetail.get(0).getMerchantID();
            merchantName = pDetail.get(0).getMerchantName();
            memberID = pDetail.get(0).getMemberID();
        }

        boolean IsExist = CommonUtil.Database_CheckProgramExist(proID);
        // If the program is not stored, nothing is reported and the notification stays unmarked.
        if (IsExist) {
            // Field order is what the callback receives, e.g.
            // "P1,Title,120.0,5.0,M1,Shop,U1,0,T9,-1.0,2,O3"; Doubles print with a decimal point.
            String data = Joiner.on(",").join(
                    proID, programTitle, amountSpendForLifetime, fbPoints, merchantID, merchantName, memberID, queue, transactionID, feedbackPoints, countryIndex, outletID);

            if(callback!=null) callback.onSuccess(type,data);
            updatePnsStatus(actionCountry, pnsID, type);
        }
    }

    /**
     * No method is called on the created action here; results arrive only through its callback.
     */
    private void downloadTestProgram(final int countryID, String programID, final int actionType,
                                     final String outletID,  final String pnsID, final String type, final String message) {
        Timber.d("download program called");
        QuasarioItAction action;
        // These arguments match downloadPaidProgram and downloadGiftProgram except the boolean,
        // which is true only for paid downloads.
        action = new QuasarioItAction(2, countryID,
                2, programID, actionType, outletID,
                10, "0", pnsID,false, new QuasarioItAction.Callback() {
            // Reports the type and message passed in, which for bundles are the parent's, then
            // marks the given pns id.
            @Override public void onSuccess() {
                if(callback!=null) {
                    callback.onSuccess(type, message);
                    updatePnsStatus(countryID, pnsID, type);
                }
            }

            // Intermediate messages from the action are ignored.
            @Override public void onShowMessage(String msg) {

            }

            // Errors reach the caller but the notification is not marked, unlike a success.
            @Override public void onError(String msg) {
                if(callback!=null) {
                    callback.onError(msg);
                }
            }
        });
    }

    /**
     * Identical to downloadTestProgram except the boolean argument to QuasarioItAction is true.
     */
    private void downloadPaidProgram(final int countryID, String programID, final int actionType,
                                     final String outletID,  final String pnsID, final String type, final String message) {
        Timber.d("download program called");
        QuasarioItAction action;
        action = new QuasarioItAction(2, countryID,
                2, programID, actionType, outletID,
                10, "0", pnsID,true, new QuasarioItAction.Callback() {
            @Override public void onSuccess() {
                if(callback!=null) {
                    callback.onSuccess(type, message);
                    updatePnsStatus(countryID, pnsID, type);
                }
            }

            @Override public void onShowMessage(String msg) {

            }

            @Override public void onError(String msg) {
                if(callback!=null) {
                    callback.onError(msg);
                }
            }
        });
    }

    /**
     * Same action call and result handling as downloadTestProgram.
     */
    private void downloadGiftProgram(final int countryID, String programID, final int actionType,
                                     final String outletID,  final String pnsID,
                                     String receiverfirstname, String receiverlastname,
                                     final String type, final String message) {
        QuasarioItAction action;
        action = new QuasarioItAction(2, countryID,
                2, programID, actionType, outletID,
                10, "0", pnsID,false, new QuasarioItAction.Callback() {
            @Override public void onSuccess() {
                if(callback!=null) {
                    callback.onSuccess(type, message);
                    updatePnsStatus(countryID, pnsID, type);
                }
            }

            @Override public void onShowMessage(String msg) {

            }

            @Override public void onError(String msg) {
                if(callback!=null) {
                    callback.onError(msg);
                }
            }
        });
    }

    /**
     * Marks one notification id on the server with status "1"; offline, the mark is skipped and
     * nothing retries it.
     */
    private void updatePnsStatus(final int actionCounty, final String pns_id, final String pnsType){

        if(!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            Timber.d("No internet");
            return;
        }

        PushTask taskDetails;

        // Both outcomes are only logged, so a failed mark is never reported to the caller.
        taskDetails = new PushTask(1, actionCounty, pns_id, "1", pnsType, new PushTask.Callback() {
            @Override
            public void onSuccess(List<String> results) { Timber.d("Pns status updated...");}

            @Override
            public void onError(String error) { Timber.d("Pns status update error... %s", error);}
        });

        taskDetails.execute(ConsumerUrl.PPNSCOMMAND_URL);
    }
}
