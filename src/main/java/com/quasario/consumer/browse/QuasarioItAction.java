/*
 * Joins a program through the server as soon as an instance is built: each constructor stores its
 * arguments and immediately starts a DownloadProgramTask against POKETIT_URL, except the list
 * constructor, which parses bundle strings directly. On success the returned Program is written to
 * the local database and appended to the card or voucher wallet list in CommonUtil, with
 * SHOWWALLETTAB set to that tab. Bundle strings in a result fan out into new QuasarioItAction
 * instances with a null callback, so bundled joins report nothing back. Without a network
 * connection nothing is sent and no callback fires.
 */
package com.quasario.consumer.browse;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.utilities.task.DownloadProgramTask;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class QuasarioItAction {

    /**
     * Read only by processBundle: 4 gives bundled joins join method 15, any other value gives 10.
     */
    private int poketitfrom;
    private int countryIndex;
    private int upgradeCard;
    /**
     * These "0" defaults hold only where a constructor leaves the field unset, e.g. memberID and
     * bundleID outside the first constructor, and pnsID in the third; tierID is then null.
     */
    private String programID = "0";
    private int programType;
    private String outletID = "0";
    private int joinMethod;
    private String tierID;
    private String memberID = "0";
    private String bundleID = "0";
    private String pnsID = "0";
    private String downloadID;
    private boolean paidFlag;
    /**
     * May be null; every use in the request callbacks checks it, and bundle-spawned instances
     * always pass null.
     */
    private Callback callback;

    /**
     * The only constructor that takes tier, member and bundle IDs, and the only one that calls
     * downloadProgramRewards.
     */
    public QuasarioItAction (int poketitfrom, int countryindex, int upgradeCard, String program_id, int programtype, String outletID,
                          int joinmethod, String tierID, String member_id, String bundle_id, String pns_id,
                          String downloadID, boolean paidFlag, Callback callback) {

        this.poketitfrom = poketitfrom;
        this.countryIndex = countryindex;
        this.upgradeCard = upgradeCard;
        this.programID = program_id;
        this.programType = programtype;
        this.outletID = outletID;
        this.joinMethod = joinmethod;
        this.tierID = tierID;
        this.memberID = member_id;
        this.bundleID = bundle_id;
        this.pnsID = pns_id;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        this.callback = callback;

        //call server
        downloadProgramRewards();
    }

    /**
     * processBundle uses this form; it differs from the next constructor only by taking a pns ID.
     */
    public QuasarioItAction (int poketitfrom, int countryindex, int upgradeCard, String program_id, int programtype, String outletID,
                          int joinMethod, String downloadID, String pnsID, boolean paidFlag, Callback callback) {

        this.poketitfrom = poketitfrom;
        this.countryIndex = countryindex;
        this.upgradeCard = upgradeCard;
        this.programID = program_id;
        this.programType = programtype;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        this.pnsID = pnsID;
        this.callback = callback;

        //call server
        downloadProgram();
    }

    /**
     * pnsID keeps its "0" default here.
     */
    public QuasarioItAction (int poketitfrom, int countryIndex, int upgradeCard, String programID, int programType,
                          String outletID, int joinMethod, String downloadID, boolean paidFlag, Callback callback) {
        this.poketitfrom = poketitfrom;
        this.countryIndex = countryIndex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        this.callback = callback;

        downloadProgram();
    }

    // handle program or bundle received through e-mail.
    public QuasarioItAction (List<String> bundleFormat) {
        downloadBundle(bundleFormat);
    }

    /**
     * The result is handled only inside the task callback; offline, the request is skipped with
     * just a log line, so the caller never hears back.
     */
    private void downloadProgram() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            final DownloadProgramTask taskDetails = new DownloadProgramTask(this.countryIndex, this.upgradeCard, this.programID, this.programType,
                    this.outletID, this.joinMethod, this.downloadID, this.pnsID, this.paidFlag, new DownloadProgramTask.Callback() {
                @Override
                public void onSuccess (Program result) {
                    if (result != null) {
                        // Type 4 is folded into 3 so the program lands in the voucher list; the
                        // field itself changes, so later reads see 3 as well.
                        if (programType == 4) programType = 3;

                        // The flag is fixed at false, so this path stores the result in the
                        // database and wallet each time it succeeds, with no existence lookup.
                        boolean checkprogramexist = false;
                        if (!checkprogramexist) {
                            CommonUtil.Database_AddProgram(result);
                            if (programType != 3) {
                                // add program into the card wallet tab
                                CommonUtil.WALLETCARDLIST.add(result);
                                CommonUtil.SHOWWALLETTAB = 0; // initializing wallet tab
                            } else {
                                // add program into the voucher wallet tab
                                CommonUtil.WALLETVOUCHERLIST.add(result);
                                CommonUtil.SHOWWALLETTAB = 1; // initializing wallet tab
                            }
                        }
                        //process bundle

                        if (result.getBundleFormat() != null && result.getBundleFormat().size() > 0)
                            downloadBundle(result.getBundleFormat());

                        // A prompt of "none" reports success and any other text goes to
                        // onShowMessage, so exactly one callback fires for a non-null result and
                        // none for a null one.
                        if (result.getPromptMessage().equals("none")) {
                            if (callback != null) callback.onSuccess();
                        } else {
                            if (callback != null) callback.onShowMessage(result.getPromptMessage());
                        }
                    }
                }

                @Override
                public void onError (String error) {
                    Timber.d("Error: %s", error);

                    if (callback != null) callback.onError(error);
                }
            });
            taskDetails.execute(new String[]{ConsumerUrl.POKETIT_URL});
        } else {
            Timber.d("no internet");
        }
    }

    /**
     * Same flow as downloadProgram, but sends tier, member and bundle IDs, checks for a stored
     * copy before adding, and always reports onSuccess, ignoring any prompt message.
     */
    private void downloadProgramRewards() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            final DownloadProgramTask taskDetails = new DownloadProgramTask(this.countryIndex, this.upgradeCard, this.programID, this.programType,
                    this.outletID, this.joinMethod, this.tierID, this.memberID, this.bundleID, this.pnsID,
                    this.downloadID, this.paidFlag, new DownloadProgramTask.Callback() {
                @Override
                public void onSuccess (Program result) {
                    if (result != null) {
                        if (programType == 4) programType = 3;

                        // For type 1 only the program ID is passed to the lookup; other types also
                        // pass the result's serial number.
                        boolean checkProgramExist;
                        if (programType == 1) //program_type =='1' is card which is single-instances.
                            checkProgramExist = CommonUtil.Database_CheckProgramExist(programID);
                        else
                            checkProgramExist = CommonUtil.Database_CheckProgramExist(programID, result.getSerialNumber());

                        if (!checkProgramExist) {
                            CommonUtil.Database_AddProgram(result);

                            if (programType != 3) {
                                // add program into the card wallet tab
                                CommonUtil.WALLETCARDLIST.add(result);
                                CommonUtil.SHOWWALLETTAB = 0; //initializing wallet tab
                            } else {
                                // add program into the voucher wallet tab
                                CommonUtil.WALLETVOUCHERLIST.add(result);
                                CommonUtil.SHOWWALLETTAB = 1; // initializing wallet tab
                            }
                        }

                        //process Bundle
                        if (result.getBundleFormat() != null) {
                            if (result.getBundleFormat().size() > 0)
                                downloadBundle(result.getBundleFormat());
                        }
                        // Fires whether or not the program was already stored, and after any
                        // bundle joins have been started.
                        if (callback != null) callback.onSuccess();
                    }
                }

                @Override
                public void onError (String error) {
                    Timber.d("Error: %s", error);

                    if (callback != null) callback.onError(error);
                }
            });
            taskDetails.execute(new String[]{ConsumerUrl.POKETIT_URL});
        } else {
            Timber.d("no internet");
        }
    }

    private void downloadProgramBundle() {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            final DownloadProgramTask taskDetails = new DownloadProgramTask(this.countryIndex, this.upgradeCard, this.programID, this.programType,
                    this.outletID, this.joinMethod, this.downloadID, this.pnsID, this.paidFlag, new DownloadProgramTask.Callback() {
                @Override
                public void onSuccess (Program result) {
                    if (result != null) {
                        if (programType == 4) programType = 3;

                        boolean checkProgramExist;
                        if (programType == 1) //program_type =='1' is card which is single-instances.
                            checkProgramExist = CommonUtil.Database_CheckProgramExist(programID);
                        else
                            checkProgramExist = CommonUtil.Database_CheckProgramExist(programID, result.getSerialNumber());

                        if (!checkProgramExist) {
                            CommonUtil.Database_AddProgram(result);

                            if (programType != 3) {
                                // add program into the card wallet tab
                                CommonUtil.WALLETCARDLIST.add(result);
                                CommonUtil.SHOWWALLETTAB = 0; //initializing wallet tab
                            } else {
                                // add program into the voucher wallet tab
                                CommonUtil.WALLETVOUCHERLIST.add(result);
                                CommonUtil.SHOWWALLETTAB = 1; // initializing wallet tab
                            }
                        }

                        //process Bundle
                        if (result.getBundleFormat() != null) {
                            if (result.getBundleFormat().size() > 0) {
                                downloadBundle(result.getBundleFormat());
                            }
                        }
                    }
                }

                @Override
                public void onError (String error) {
                    Timber.d("Error: %s", error);
                }
            });
            taskDetails.execute(new String[]{ConsumerUrl.POKETIT_URL});
        } else {
            Timber.d("no internet");
        }
    }

    /**
     * Entries equal to "none" in any case or to "0" are skipped; each other entry is split into a
     * key map and started as its own join.
     */
    private void downloadBundle(List<String> bundleFormat) {
        if (bundleFormat != null && !bundleFormat.isEmpty()) {
            Timber.d("downloadBundle: size: %d, bundle: %s", bundleFormat.size(), bundleFormat.toString());
            for (String string : bundleFormat) {
                if (!string.equalsIgnoreCase("none") && !string.equals("0")) {

                    // Keys read are pi, ol, pns_id, country_index and 1stepcard:type; a missing
                    // key yields null from the map, and processBundle turns a null pns_id into an
                    // empty string.
                    Map<String, String> map = StringUtil.getSplitMap(string);
                    String program_id = map.get("pi");
                    String outletID = map.get("ol");
                    String pns_id = map.get("pns_id");
                    int countryIndex = ConditionalCheckUtils.ParseAsInteger(map.get("country_index"));

                    String program_type = map.get("1stepcard:type");
                    int programType = StringUtil.getProgramType(program_type);
                    processBundle(countryIndex, program_id, programType, outletID, pns_id);
                }
            }
        }
    }

    /**
     * The child join uses poketitfrom 2, upgradeCard 2 and downloadID "0", carries over this
     * instance's paidFlag, and gets no callback.
     */
    private void processBundle(int countryIndex, String program_id, int program_type, String outletID, String pns_id) {
        Timber.d("process bundle called");
        // poketit

        int joinmethod = 10;
        // Example: an action built with poketitfrom 4 gives its bundles join method 15; each child
        // has poketitfrom 2, so bundles nested inside a child use 10.
        if (poketitfrom == 4)
            joinmethod = 15;
        else
            joinmethod = 10;

        // The child then sends an empty pns ID rather than null.
        if (pns_id == null) {
            pns_id = "";
        }

        // Construction alone starts the request; the new instance is not kept.
        new QuasarioItAction(2, countryIndex, 2, program_id, program_type,
                outletID, joinmethod, "0", pns_id, this.paidFlag, null);
    }

    /**
     * At most one of these fires per request, and none when offline or when the result is null.
     */
    public interface Callback {
        void onSuccess ();

        /**
         * Receives the task's error string unchanged, after it has been logged.
         */
        void onError (String error);

        /**
         * Called when the server returns a prompt message other than "none";
         * the message is shown instead of reporting success.
         */
        void onShowMessage (String message);
    }
}
