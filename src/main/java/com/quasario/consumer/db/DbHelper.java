/*
 * Keeps a consumer's wallet programs and the country reference data in local database tables, and
 * mirrors them into static lists on CommonUtil. Every program query is limited to
 * CommonUtil.CONSUMER_ID, and rows are found, flagged, replaced or deleted through static query
 * methods on the record classes. After a delete or an expiry change, getDataFromDB rebuilds the
 * shared lists of all, card and voucher programs, ordering the last two by
 * CommonUtil.SelectedWallet_SortBy; its nearest-outlet ordering uses a spherical distance helper.
 * getRewards and getOutlets build Rewards and ParticipatingOutlet objects from strings split by
 * StringUtil and matched up by position. Country rows are seeded from hard-coded lists into two
 * tables when a table is empty or CommonUtil.NEWONPOKET is set.
 */
package com.quasario.consumer.db;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.object.Country;
import com.quasario.consumer.utilities.object.CountryQuasario;
import com.quasario.consumer.utilities.object.ParticipatingOutlet;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.utilities.object.Rewards;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state besides its own instance, so every result comes from the database tables or is
 * written into static lists on CommonUtil. The private constructor makes getInstance the only way
 * to obtain it.
 */
public final class DbHelper {

    /**
     * Created on the first getInstance call and reused for every later call; nothing in this class
     * resets it.
     */
    private static DbHelper dbHelper;

    private DbHelper() {

    }

    /**
     * Creates the instance lazily on first use. Because the class has no other fields, the check
     * only avoids allocating a new object on each call.
     */
    public static DbHelper getInstance() {
        if (dbHelper == null) {
            dbHelper = new DbHelper();
        }

        return dbHelper;
    }

    /**
     * Returns every row of the current consumer with this program id. The serial number is not
     * considered, so all serial-numbered rows of one program come back together.
     */
    public List<Program> getAllPrograms(String programID) {
        List<Program> allProgram = Program.find(Program.class, "consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID);
        return allProgram;

    }

    /**
     * True when at least one row of the current consumer has this program id, whatever its serial
     * number.
     */
    public boolean isProgramExist(String programID) {

        // Full rows are selected only to test whether any exist.
        List<Program> program = Program.findWithQuery(Program.class, "SELECT * FROM Program WHERE consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID);
        return !program.isEmpty();

    }


    /**
     * Narrower check that also requires the serial number to match, so two rows that share a
     * program id but differ in serial number are told apart.
     */
    public boolean isProgramExist(String programID, String serialNo) {

        List<Program> program = Program.findWithQuery(Program.class, "SELECT * FROM Program WHERE consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID, serialNo);
        return !program.isEmpty();

    }

    /**
     * Saves the record as given, with no check for an existing row. Adding a program id that is
     * already stored leaves two rows, and the update and delete methods below change only the
     * first row their query returns.
     */
    public void addProgram(Program program) {
        program.save();
    }

    /**
     * Replaces a stored program with programNew: the stored row is looked up and deleted, then
     * programNew is saved with its new flag cleared. When no stored row matches, programNew is
     * still saved, so the call then acts as an insert.
     */
    public void updateProgram(Program programNew) {

        String programID = programNew.getProgramID();
        // The type decides below how the stored copy is found. Only the value 3 changes the match.
        int programType = programNew.getProgramType();

        // For type 3 the serial number is part of the match, so two type 3 rows with one program
        // id but different serials are replaced independently. Every other type is matched by
        // program id alone.
        if (programType == 3) {
            String serialNo = programNew.getSerialNumber();
            List<Program> program = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID, serialNo);
            if (!program.isEmpty()) {
                // Only the first match is deleted. Any further rows with the same key stay in the
                // table.
                program.get(0).delete();
            }
        } else {
            List<Program> program = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID);
            if (!program.isEmpty()) {
                program.get(0).delete();
            }
        }


        // Cleared before saving so the stored replacement is not marked new, whatever flag the
        // caller's object carried.
        programNew.setNewFlag(false);
        programNew.save();

    }

    /**
     * Sets the stripe flag on the first row that matches both program id and serial number, and
     * leaves its new flag as it was. When no row matches, nothing is written.
     */
    public void updateVoucherStripe(String programID, String serialNo) {
        List<Program> program = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID, serialNo);
        if (!program.isEmpty()) {
            program.get(0).setVoucherStripe(true);
            program.get(0).save();

        }
    }


    /**
     * Text-driven variant: only the exact string "1" sets the stripe, and any other value, such as
     * "true" or " 1", clears it. Unlike the two-argument form, this one also clears the new flag
     * on the matched row.
     */
    public void updateVoucherStripe(String programID, String serialNo, String stripe) {
        boolean stripeStatus = false;

        // equals is called on stripe, so a null stripe throws NullPointerException before any
        // lookup is made.
        if (stripe.equals("1")) {
            stripeStatus = true;
        }
        List<Program> program = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID, serialNo);
        if (!program.isEmpty()) {
            program.get(0).setVoucherStripe(stripeStatus);
            program.get(0).setNewFlag(false);
            program.get(0).save();

        }
    }


    /**
     * Matches by program id alone. For a program stored once per serial number, only the first row
     * the query returns is changed.
     */
    public void updateNewFlag(String programID, boolean flag) {
        List<Program> program = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID);
        if (!program.isEmpty()) {
            program.get(0).setNewFlag(flag);
            program.get(0).save();

        }
    }

    /**
     * Deletes the first row that matches the program, then rebuilds the shared wallet lists so
     * they no longer hold it. The type test differs from updateProgram: here type 1 is matched by
     * program id alone, and every other type, not only type 3, by program id and serial number.
     */
    public void deleteProgram(int programType, String programID, String serialNo) {

        if (programType != 1) {
            List<Program> program = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID, serialNo);
            if (!program.isEmpty()) {
                program.get(0).delete();
            }


        } else {
            List<Program> program = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID);
            if (!program.isEmpty()) {
                program.get(0).delete();
            }


        }

        // Runs even when nothing was deleted, so every call re-reads the table into the shared
        // lists and sorts them again.
        getDataFromDB();
    }

    /**
     * Sets the expiry string on the first row matching program id and country_index, then rebuilds
     * the wallet lists so an Expiring sort reflects the change. The string is stored as given,
     * while getDataFromDB parses expiry dates with the dd-MM-yyyy pattern.
     */
    public void updateProgramExpiryDate(String programID, String countryIndex, String programExpiryDate) {

        // Rows are told apart by country_index instead of serial number here. A program id stored
        // for several countries therefore has its expiry set one country at a time.
        List<Program> program = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND country_index = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID, countryIndex);
        if (!program.isEmpty()) {
            program.get(0).setProgramExpiryDate(programExpiryDate);
            program.get(0).save();

        }

        getDataFromDB();
    }

    /**
     * Builds one Rewards per tier entry by pairing the tier, description and id lists by index. A
     * first entry of none in the tier or id string marks an empty list. The description and id
     * strings must yield at least as many entries as the tier string, because entry x of each is
     * read for tier x. Example: two tiers, two descriptions and two three-part ids give two
     * Rewards.
     */
    public List<Rewards> getRewards(String tier, String description, String id) {
        ArrayList<Rewards> rewardsList = new ArrayList<>();

        // programTiers and tierDescription are read with the same index in the loop below, so
        // description entry x belongs to tier x.
        ArrayList<String> programTiers = StringUtil.extractData(tier);
        ArrayList<String> tierDescription = StringUtil.extractData(description);
        ArrayList<String> tierID = new ArrayList<>();
        ArrayList<String> programTierID = new ArrayList<>();
        ArrayList<String> tierCountryCode = new ArrayList<>();

        // extractData(id) must return at least one entry, because its first element is read before
        // the loop. The none marker is compared ignoring case here but exactly for the tiers
        // below.
        if (!StringUtil.extractData(id).get(0).equalsIgnoreCase("none")) {
            for (int i = 0; i < StringUtil.extractData(id).size(); i++) {
                // Part 0 of each id entry is the tier id, part 1 the program tier id and part 2
                // the country code. An entry with fewer than three parts throws
                // IndexOutOfBoundsException.
                tierID.add(StringUtil.extractInnerData(StringUtil.extractData(id).get(i)).get(0));
                programTierID.add(StringUtil.extractInnerData(StringUtil.extractData(id).get(i)).get(1));
                tierCountryCode.add(StringUtil.extractInnerData(StringUtil.extractData(id).get(i)).get(2));
            }
        }

        // Emptiness is tested before the first element is read, so an empty tier list returns an
        // empty result instead of failing.
        if (!programTiers.isEmpty() && !programTiers.get(0).equals("none")) {
            for (int x = 0; x < programTiers.size(); x++) {
                // The constructor order is tier, description, tier id, program tier id, country
                // code.
                rewardsList.add(new Rewards(programTiers.get(x), tierDescription.get(x), tierID.get(x), programTierID.get(x), tierCountryCode.get(x)));
            }
        }

        return rewardsList;
    }

    /**
     * Builds ParticipatingOutlet objects by lining up six parsed strings by position. Each outlet
     * entry is split into name then id, and each location entry into latitude then longitude.
     * Contact, address, building and opening hours are used whole. The number of outlets comes
     * from the id list, so the other lists must have at least that many entries. A first entry of
     * none in outletString gives an empty result.
     */
    public List<ParticipatingOutlet> getOutlets(String outletString, String outletLongLatString, String outletContactString, String outletAddressString, String outletBuidingString, String outletOpHoursString) {

        ArrayList<String> outlet = StringUtil.extractData(outletString);
        ArrayList<String> outletName = new ArrayList<>();
        ArrayList<String> outletIDList = new ArrayList<>();
        // extractData(outletString) must yield at least one entry, because get(0) is read before
        // the none test.
        if (!StringUtil.extractData(outletString).get(0).equals("none")) {
            for (int i = 0; i < outlet.size(); i++) {
                // Part 0 of an outlet entry is the name and part 1 the id. The ParticipatingOutlet
                // constructor takes them in the opposite order.
                ArrayList<String> arrayDetailList = StringUtil.extractInnerData(outlet.get(i));
                outletName.add(arrayDetailList.get(0));
                outletIDList.add(arrayDetailList.get(1));
            }
        }

        ArrayList<String> outletLongLat = StringUtil.extractData(outletLongLatString);
        ArrayList<String> outletLatitude = new ArrayList<>();
        ArrayList<String> outletLongitude = new ArrayList<>();
        // When the location string is none, the latitude and longitude lists stay empty, and there
        // are no coordinates to read at index i for any outlet entries that are present.
        if (!StringUtil.extractData(outletLongLatString).get(0).equals("none")) {
            for (int i = 0; i < outletLongLat.size(); i++) {
                ArrayList<String> arrayLongLatList = StringUtil.extractInnerData(outletLongLat.get(i));
                // Part 0 is latitude and part 1 is longitude.
                outletLatitude.add(arrayLongLatList.get(0));
                outletLongitude.add(arrayLongLatList.get(1));
            }
        }

        // These four strings are taken entry by entry, with no inner split and no none check, so
        // entry i is the whole value for outlet i.
        ArrayList<String> outletContact = StringUtil.extractData(outletContactString);
        ArrayList<String> outletAddress = StringUtil.extractData(outletAddressString);
        ArrayList<String> outletBuiding = StringUtil.extractData(outletBuidingString);
        ArrayList<String> outletOpHours = StringUtil.extractData(outletOpHoursString);

        ArrayList<ParticipatingOutlet> outletList = new ArrayList<>();

        // The constructor takes longitude before latitude, the reverse of the order in the
        // location entries. Coordinates are parsed with Double.parseDouble, so a non-numeric value
        // throws NumberFormatException. Example: a location entry with parts 1.30 and 103.8 gives
        // latitude 1.30 and longitude 103.8.
        for (int i = 0; i < outletIDList.size(); i++) {
            outletList.add(new ParticipatingOutlet(outletIDList.get(i), outletName.get(i), outletBuiding.get(i), outletAddress.get(i), Double.parseDouble(outletLongitude.get(i)), (Double.parseDouble(outletLatitude.get(i))), outletOpHours.get(i), outletContact.get(i)));
        }

        return outletList;
    }

    /**
     * Rebuilds three shared lists in CommonUtil. WALLETLIST gets every program of the consumer,
     * WALLETCARDLIST every program whose type is not 3, and WALLETVOUCHERLIST the type 3 programs.
     * The card and voucher lists are ordered by CommonUtil.SelectedWallet_SortBy, compared
     * ignoring case, as Nearest, Newest, Expiring, Brand A-Z or Brand Z-A. Any other value leaves
     * both of those lists empty, while WALLETLIST is still filled.
     */
    public void getDataFromDB() {

        // Read once with no ORDER BY. The card and voucher lists below come from separate queries,
        // so WALLETLIST is loaded independently of them.
        List<Program> programslist = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ?", String.valueOf(CommonUtil.CONSUMER_ID));
        List<Program> cardprograms = new ArrayList<>();
        List<Program> voucherprograms = new ArrayList<>();


        // The if chains are separate: Nearest and Newest form one, and Expiring and the two brand
        // sorts form the other. A sort value matches at most one branch across both chains, so
        // only that branch assigns the card and voucher lists.
        if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Nearest")) {
            // Distances are computed in memory, so the rows are loaded unordered and sorted below.
            // An empty result skips the sort and goes to WALLETCARDLIST as it is.
            cardprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ?", String.valueOf(CommonUtil.CONSUMER_ID), "3");

            if (!cardprograms.isEmpty()) {
                ArrayList<Double> distanceList = new ArrayList<>();
                for (int i = 0; i < cardprograms.size(); i++) {
                    // Each program's sort key is the distance to its nearest outlet, found by
                    // keeping the smallest value seen. A program with no outlets keeps 0 and so
                    // sorts ahead of every program that has outlets. Example: outlets at distances
                    // 4.2 and 1.7 give a key of 1.7.
                    double outletNearestDistance = 0;
                    // Outlets come from the stored program itself. Their coordinates are passed as
                    // latitude then longitude, matching getLocationDistance's parameter order.
                    ArrayList<ParticipatingOutlet> outletList = cardprograms.get(i).getOutletList();
                    for (int x = 0; x < outletList.size(); x++) {
                        if (x == 0) {
                            // The device position is read from CommonUtil.locallatitude and
                            // locallongitude as they stand at this call. Unit K selects the first
                            // conversion branch in getLocationDistance.
                            outletNearestDistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K");

                        } else {
                            if (outletNearestDistance > getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K")) {
                                outletNearestDistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K");
                            }
                        }
                    }
                    // Index i of distanceList holds the key for index i of cardprograms, and the
                    // sort below keeps the two aligned.
                    distanceList.add(outletNearestDistance);
                }

                // Bubble sort on the parallel lists: each pass swaps adjacent pairs that are out
                // of order, moving a program and its distance together so that index y in both
                // lists keeps referring to the same program. Running size passes is enough to
                // finish the sort. Example: [5.2, 1.1, 3.0] becomes [1.1, 3.0, 5.2] after the
                // first pass.
                for (int x = 0; x < cardprograms.size(); x++) {
                    for (int y = 1; y < cardprograms.size(); y++) {
                        // The test is strict greater-than, so equal keys are never swapped and
                        // ties keep their query order.
                        if (distanceList.get(y - 1) > distanceList.get(y)) {
                            Program tempProgram = cardprograms.get(y - 1);
                            double tempDistance = distanceList.get(y - 1);
                            cardprograms.set((y - 1), cardprograms.get(y));
                            distanceList.set((y - 1), distanceList.get(y));
                            cardprograms.set((y), tempProgram);
                            distanceList.set((y), tempDistance);
                        }
                    }
                }
            }

            // Voucher programs go through the same nearest-outlet keying and sort as the card
            // programs above.
            voucherprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ?", String.valueOf(CommonUtil.CONSUMER_ID), "3");

            if (!voucherprograms.isEmpty()) {
                ArrayList<Double> distanceList = new ArrayList<>();
                for (int i = 0; i < voucherprograms.size(); i++) {
                    double outletNearestDistance = 0;
                    ArrayList<ParticipatingOutlet> outletList = voucherprograms.get(i).getOutletList();
                    for (int x = 0; x < outletList.size(); x++) {
                        if (x == 0) {
                            outletNearestDistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K");

                        } else {
                            if (outletNearestDistance > getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K")) {
                                outletNearestDistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletList.get(x).getOutletLatitude(), outletList.get(x).getOutletLongitude(), "K");
                            }
                        }
                    }
                    distanceList.add(outletNearestDistance);
                }

                for (int x = 0; x < voucherprograms.size(); x++) {
                    for (int y = 1; y < voucherprograms.size(); y++) {
                        if (distanceList.get(y - 1) > distanceList.get(y)) {
                            Program tempProgram = voucherprograms.get(y - 1);
                            double tempDistance = distanceList.get(y - 1);
                            voucherprograms.set((y - 1), voucherprograms.get(y));
                            distanceList.set((y - 1), distanceList.get(y));
                            voucherprograms.set((y), tempProgram);
                            distanceList.set((y), tempDistance);
                        }
                    }
                }
            }


        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Newest")) {
            // SQL does the ordering here, descending by download_date as the database compares the
            // stored values. Concatenating the consumer id with an empty string gives the same
            // text as String.valueOf.
            cardprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY download_date DESC", CommonUtil.CONSUMER_ID + "", "3");
            voucherprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ? ORDER BY download_date DESC", CommonUtil.CONSUMER_ID + "", "3");
        }

        // Expiry dates are compared in memory as parsed dates, because the stored text is in
        // day-first form and its plain text order is not date order.
        if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Expiring")) {
            cardprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ?", CommonUtil.CONSUMER_ID + "", "3");

            if (!cardprograms.isEmpty()) {
                // Today is formatted and parsed back through the same pattern, which drops the
                // time of day. It then compares as midnight, like the expiry dates, which carry no
                // time.
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = new Date();
                Date finalTodayDate = null;
                try {
                    finalTodayDate = dateFormat.parse(dateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // dateList mirrors cardprograms by index, as distanceList does in the Nearest
                // branch.
                ArrayList<Long> dateList = new ArrayList<>();
                for (int i = 0; i < cardprograms.size(); i++) {
                    try {
                        // When an expiry string fails to parse, the exception is printed and date
                        // keeps its previous value: today for the first program, otherwise the
                        // previous program's expiry. The failing program is then keyed on that
                        // value.
                        date = dateFormat.parse(cardprograms.get(i).getProgramExpiryDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The sort key is whatever CommonUtil.getDateDifference returns for today and
                    // the expiry. Programs are ordered ascending by it, smallest first.
                    long dayLeft1 = CommonUtil.getDateDifference(finalTodayDate, date);
                    dateList.add(dayLeft1);
                }

                // The same bubble sort as in the Nearest branch, with long keys instead of
                // doubles.
                for (int x = 0; x < cardprograms.size(); x++) {
                    for (int y = 1; y < cardprograms.size(); y++) {
                        if (dateList.get(y - 1) > dateList.get(y)) {
                            Program tempProgram = cardprograms.get(y - 1);
                            long tempDate = dateList.get(y - 1);
                            cardprograms.set((y - 1), cardprograms.get(y));
                            dateList.set((y - 1), dateList.get(y));
                            cardprograms.set((y), tempProgram);
                            dateList.set((y), tempDate);
                        }
                    }
                }
            }
            // Voucher programs get the same expiry keying and sort as the card programs.
            voucherprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ?", CommonUtil.CONSUMER_ID + "", "3");

            if (!voucherprograms.isEmpty()) {
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = new Date();
                Date finalTodayDate = null;
                try {
                    finalTodayDate = dateFormat.parse(dateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ArrayList<Long> dateList = new ArrayList<>();
                for (int i = 0; i < voucherprograms.size(); i++) {
                    try {
                        date = dateFormat.parse(voucherprograms.get(i).getProgramExpiryDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long dayLeft1 = CommonUtil.getDateDifference(finalTodayDate, date);
                    dateList.add(dayLeft1);
                }

                for (int x = 0; x < voucherprograms.size(); x++) {
                    for (int y = 1; y < voucherprograms.size(); y++) {
                        if (dateList.get(y - 1) > dateList.get(y)) {
                            Program tempProgram = voucherprograms.get(y - 1);
                            long tempDate = dateList.get(y - 1);
                            voucherprograms.set((y - 1), voucherprograms.get(y));
                            dateList.set((y - 1), dateList.get(y));
                            voucherprograms.set((y), tempProgram);
                            dateList.set((y), tempDate);
                        }
                    }
                }
            }


        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand A-Z")) {
            // The brand sorts are done in SQL by merchant_name, ascending here and descending in
            // the Z-A branch. The letter order is whatever the database's default text comparison
            // gives.
            cardprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY merchant_name ASC", CommonUtil.CONSUMER_ID + "", "3");
            voucherprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ? ORDER BY merchant_name ASC", CommonUtil.CONSUMER_ID + "", "3");
        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand Z-A")) {
            cardprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY merchant_name DESC", CommonUtil.CONSUMER_ID + "", "3");
            voucherprograms = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ? ORDER BY merchant_name DESC", CommonUtil.CONSUMER_ID + "", "3");

        }

        // Contents are replaced in place with clear and addAll instead of assigning new lists, so
        // any code holding these list objects sees the new contents.
        CommonUtil.WALLETCARDLIST.clear();
        CommonUtil.WALLETCARDLIST.addAll(cardprograms);
        CommonUtil.WALLETVOUCHERLIST.clear();
        CommonUtil.WALLETVOUCHERLIST.addAll(voucherprograms);
        // WALLETLIST is refilled from programslist, which was read before any sorting, so it keeps
        // query order whatever the sort option.
        CommonUtil.WALLETLIST.clear();
        CommonUtil.WALLETLIST.addAll(programslist);

    }

    /**
     * Looks up countryCode in the Country table and stores the matching name in
     * CommonUtil.SELECTEDCOUNTRYNAME as a side effect. With no match, the shared value is left
     * alone and its previous content is returned. A code shared by several rows, such as 61 for
     * Australia, Christmas Island and Cocos (Keeling) Islands, resolves to the first row the query
     * returns.
     */
    public String getMobileCountry(String countryCode) {

        // Unlike checkCountry, this searches the full Country table, not Country_Quasario.
        List<Country> countries = Country.findWithQuery(Country.class, "SELECT * FROM Country WHERE countrycode = ?", countryCode);

        if (!countries.isEmpty()) {
            CommonUtil.SELECTEDCOUNTRYNAME = countries.get(0).getCountryName();
        }

        return CommonUtil.SELECTEDCOUNTRYNAME;
    }

    /**
     * Makes sure both country tables are filled and that the two CommonUtil country lists hold
     * their rows. With NEWONPOKET set, both tables are wiped and reseeded from the hard-coded
     * lists. Otherwise each table is read and seeded only when it is empty. The seeding methods
     * load their list themselves, so in each path both lists are refreshed from their table.
     */
    public void getAllCountries() {

        // NEWONPOKET is only read here. This method does not reset it, so every call made while it
        // is set wipes and reseeds both tables again.
        if (CommonUtil.NEWONPOKET) {
            // Both tables are cleared before reseeding so the seed rows are not added on top of
            // existing ones.
            Country.deleteAll(Country.class);
            CountryQuasario.deleteAll(CountryQuasario.class);
            addAllCountries();
            addQuasarioCountries();

        } else {
            // Loads the whole table. An empty result is the signal to seed it.
            List<Country> countries = Country.findWithQuery(Country.class, "SELECT * FROM Country");

            // The empty table is seeded, and addAllCountries then loads COUNTRYLIST from it.
            if (countries.isEmpty()) {
                addAllCountries();
            } else {
                // Replaced in place, like the wallet lists, so existing references to COUNTRYLIST
                // see the rows.
                CommonUtil.COUNTRYLIST.clear();
                CommonUtil.COUNTRYLIST.addAll(countries);
            }

            List<CountryQuasario> poketcountries = CountryQuasario.findWithQuery(CountryQuasario.class, "SELECT * FROM Country_Quasario");

            if (poketcountries.isEmpty()) {
                addQuasarioCountries();
            } else {
                // COUNTRYPOKETLIST holds Country objects copied field by field from CountryQuasario
                // rows.
                CommonUtil.COUNTRYPOKETLIST.clear();
                for (CountryQuasario poketcountry : poketcountries) {
                    CommonUtil.COUNTRYPOKETLIST.add(new Country(poketcountry.getCountryId(), poketcountry.getCountryName(), poketcountry.getCountryCode(), poketcountry.getCountryShortCode(), poketcountry.getCountryCurrencyCode()));
                }

            }


        }


    }

    /**
     * Inserts 240 fixed Country rows one save at a time, then reloads the whole table into
     * COUNTRYLIST. Ids run from 1 to 240 but are not saved in strict id order. It adds rows
     * without checking for existing ones, so its callers run it only on an empty table.
     */
    private void addAllCountries() {

        // The arguments are id, name, dialling code, short code and currency code, the same order
        // in which CountryQuasario's getters feed this constructor elsewhere. Some entries carry an
        // empty short or currency code.
        Country country = new Country("1", "Afghanistan", "93", "AF", "AFN");
        country.save();

        Country country1 = new Country("2", "Albania", "355", "AL", "ALL");
        country1.save();

        Country country2 = new Country("3", "Algeria", "213", "DZ", "DZD");
        country2.save();

        Country country3 = new Country("4", "American Samoa", "1684", "AS", "USD");
        country3.save();

        Country country4 = new Country("5", "Andorra", "376", "AD", "EUR");
        country4.save();

        Country country5 = new Country("6", "Angola", "244", "AO", "AOA");
        country5.save();

        Country country6 = new Country("7", "Anguilla", "1264", "AI", "XCD");
        country6.save();

        Country country7 = new Country("8", "Antarctica", "672", "AQ", "");
        country7.save();

        Country country8 = new Country("9", "Antigua and Barbuda", "1268", "AG", "XCD");
        country8.save();

        Country country9 = new Country("10", "Argentina", "54", "AR", "ARS");
        country9.save();

        Country country10 = new Country("11", "Armenia", "374", "AM", "AMD");
        country10.save();

        Country country11 = new Country("12", "Aruba", "297", "AW", "AWG");
        country11.save();

        Country country12 = new Country("13", "Australia", "61", "AU", "AUD");
        country12.save();

        Country country13 = new Country("14", "Austria", "43", "AT", "EUR");
        country13.save();

        Country country14 = new Country("15", "Azerbaijan", "994", "AZ", "AZN");
        country14.save();

        Country country15 = new Country("16", "Bahamas", "1242", "BS", "BSD");
        country15.save();

        Country country16 = new Country("17", "Bahrain", "973", "BH", "BHD");
        country16.save();

        Country country17 = new Country("18", "Bangladesh", "880", "BD", "BDT");
        country17.save();

        Country country18 = new Country("19", "Barbados", "1246", "BB", "BBD");
        country18.save();

        Country country19 = new Country("20", "Belarus", "375", "BY", "BYR");
        country19.save();

        Country country20 = new Country("21", "Belgium", "32", "BE", "EUR");
        country20.save();

        Country country21 = new Country("22", "Belize", "501", "BZ", "BZD");
        country21.save();

        Country country22 = new Country("23", "Benin", "229", "BJ", "XOF");
        country22.save();

        Country country23 = new Country("24", "Bermuda", "1441", "BM", "BMD");
        country23.save();

        Country country24 = new Country("25", "Bhutan", "975", "BT", "BTN");
        country24.save();

        Country country25 = new Country("26", "Bolivia", "591", "BO", "BOB");
        country25.save();

        Country country26 = new Country("27", "Bosnia and Herzegovina", "387", "BA", "BAM");
        country26.save();

        Country country27 = new Country("28", "Botswana", "267", "BW", "BWP");
        country27.save();

        Country country28 = new Country("29", "Brazil", "55", "BR", "BRL");
        country28.save();

        Country country29 = new Country("30", "British Indian Ocean Territory", "246", "IO", "USD");
        country29.save();

        Country country30 = new Country("31", "Brunei", "673", "BN", "BND");
        country30.save();

        Country country31 = new Country("32", "Bulgaria", "359", "BG", "BGN");
        country31.save();

        Country country32 = new Country("33", "Burkina Faso", "226", "BF", "XOF");
        country32.save();

        Country country33 = new Country("34", "Burundi", "257", "BI", "BIF");
        country33.save();

        Country country34 = new Country("35", "Cambodia", "855", "KH", "KHR");
        country34.save();

        Country country35 = new Country("36", "Cameroon", "237", "CM", "XAF");
        country35.save();

        // Several rows share a dialling code, for example 1 for Canada, Puerto Rico and United
        // States, and 7 for Kazakhstan and Russia. A lookup by code alone can therefore match more
        // than one country.
        Country country36 = new Country("37", "Canada", "1", "CA", "CAD");
        country36.save();

        Country country37 = new Country("38", "Cape Verde", "238", "CV", "CVE");
        country37.save();

        Country country38 = new Country("39", "Cayman Islands", "1345", "KY", "KYD");
        country38.save();

        Country country39 = new Country("40", "Central African Republic", "236", "CF", "XAF");
        country39.save();

        Country country40 = new Country("41", "Chad", "235", "TD", "XAF");
        country40.save();

        Country country41 = new Country("42", "Chile", "56", "CL", "CLP");
        country41.save();

        Country country42 = new Country("43", "China", "86", "CN", "CNY");
        country42.save();

        Country country43 = new Country("44", "Christmas Island", "61", "CX", "AUD");
        country43.save();

        Country country44 = new Country("45", "Cocos (Keeling) Islands", "61", "CC", "AUD");
        country44.save();

        Country country45 = new Country("46", "Colombia", "57", "CO", "COP");
        country45.save();

        Country country46 = new Country("47", "Comoros", "269", "KM", "KMF");
        country46.save();

        Country country47 = new Country("48", "Congo", "242", "CG", "XAF");
        country47.save();

        Country country48 = new Country("49", "Cook Islands", "682", "CK", "NZD");
        country48.save();

        Country country49 = new Country("50", "Costa Rica", "506", "CR", "CRC");
        country49.save();

        Country country50 = new Country("51", "Cotedivoire", "225", "CI", "XOF");
        country50.save();

        Country country51 = new Country("52", "Croatia", "385", "HR", "HRK");
        country51.save();

        Country country52 = new Country("53", "Cuba", "53", "CU", "CUP");
        country52.save();

        Country country53 = new Country("54", "Cyprus", "357", "CY", "CYP");
        country53.save();

        Country country54 = new Country("55", "Czech Republic", "420", "CZ", "CZK");
        country54.save();

        Country country55 = new Country("56", "Democratic Republic of the Congo", "243", "CD", "CDF");
        country55.save();

        Country country56 = new Country("57", "Denmark", "45", "DK", "DKK");
        country56.save();

        Country country57 = new Country("58", "Djibouti", "253", "DJ", "DJF");
        country57.save();

        Country country58 = new Country("59", "Dominica", "1767", "DM", "XCD");
        country58.save();

        Country country59 = new Country("60", "Dominican Republic", "1809", "DO", "DOP");
        country59.save();

        Country country60 = new Country("61", "Ecuador", "593", "EC", "USD");
        country60.save();

        Country country61 = new Country("62", "Egypt", "20", "EG", "EGP");
        country61.save();

        Country country62 = new Country("63", "El Salvador", "503", "SV", "SVC");
        country62.save();

        Country country63 = new Country("64", "Equatorial Guinea", "240", "GQ", "XAF");
        country63.save();

        Country country64 = new Country("65", "Eritrea", "291", "ER", "ERN");
        country64.save();

        Country country65 = new Country("66", "Estonia", "372", "EE", "EUR");
        country65.save();

        Country country66 = new Country("67", "Ethiopia", "251", "ET", "ETB");
        country66.save();

        Country country67 = new Country("68", "Falkland Islands (Malvinas)", "500", "FK", "FKP");
        country67.save();

        Country country68 = new Country("69", "Faroe Islands", "298", "FO", "DKK");
        country68.save();

        Country country69 = new Country("70", "Fiji", "679", "FJ", "FJD");
        country69.save();

        Country country70 = new Country("71", "Finland", "358", "FI", "EUR");
        country70.save();

        Country country71 = new Country("72", "France", "33", "FR", "EUR");
        country71.save();

        Country country72 = new Country("73", "French Guiana", "594", "GF", "EUR");
        country72.save();

        Country country73 = new Country("74", "French Polynesia", "689", "PF", "XPF");
        country73.save();

        Country country74 = new Country("75", "Gabon", "241", "GA", "XAF");
        country74.save();

        Country country75 = new Country("76", "Gambia", "220", "GM", "GMD");
        country75.save();

        Country country76 = new Country("77", "Georgia", "995", "GE", "GEL");
        country76.save();

        Country country77 = new Country("78", "Germany", "49", "DE", "EUR");
        country77.save();

        Country country78 = new Country("79", "Ghana", "233", "GH", "GHS");
        country78.save();

        Country country79 = new Country("80", "Gibraltar", "350", "GI", "GIP");
        country79.save();

        Country country80 = new Country("81", "Greece", "30", "GR", "EUR");
        country80.save();

        Country country81 = new Country("82", "Greenland", "299", "GL", "DKK");
        country81.save();

        Country country82 = new Country("83", "Grenada", "1473", "GD", "XCD");
        country82.save();

        Country country83 = new Country("84", "Guadaloupe", "590", "GP", "EUR");
        country83.save();

        Country country84 = new Country("85", "Guam", "1671", "GU", "USD");
        country84.save();

        Country country85 = new Country("86", "Guatemala", "502", "GT", "GTQ");
        country85.save();

        Country country86 = new Country("87", "Guinea", "224", "GN", "GNF");
        country86.save();

        Country country87 = new Country("88", "Guinea-Bissau", "245", "GW", "GWP");
        country87.save();

        Country country88 = new Country("89", "Guyana", "592", "GY", "GYD");
        country88.save();

        Country country89 = new Country("90", "Haiti", "509", "HT", "HTG");
        country89.save();

        Country country90 = new Country("91", "Honduras", "504", "HN", "HNL");
        country90.save();

        Country country91 = new Country("92", "Hong Kong", "852", "HK", "HKD");
        country91.save();

        Country country92 = new Country("93", "Hungary", "36", "HU", "HUF");
        country92.save();

        Country country93 = new Country("94", "Iceland", "354", "IS", "ISK");
        country93.save();

        Country country94 = new Country("95", "India", "91", "IN", "INR");
        country94.save();

        Country country95 = new Country("96", "Indonesia", "62", "ID", "IDR");
        country95.save();

        Country country96 = new Country("97", "Iran", "98", "IR", "IRR");
        country96.save();

        Country country97 = new Country("98", "Iraq", "964", "IQ", "IQD");
        country97.save();

        Country country98 = new Country("99", "Ireland", "353", "IE", "EUR");
        country98.save();

        Country country99 = new Country("100", "Isle of Man", "44", "IM", "GBP");
        country99.save();

        Country country100 = new Country("101", "Israel", "972", "IL", "ILS");
        country100.save();

        Country country101 = new Country("102", "Italy", "39", "IT", "EUR");
        country101.save();

        Country country102 = new Country("103", "Jamaica", "1876", "JM", "JMD");
        country102.save();

        Country country103 = new Country("104", "Japan", "81", "JP", "JPY");
        country103.save();

        Country country104 = new Country("105", "Jordan", "962", "JO", "JOD");
        country104.save();

        // This currency string ends with a space, as does the one for United States. An exact
        // comparison against either must include that space.
        Country country105 = new Country("106", "Kazakhstan", "7", "KZ", "KZT ");
        country105.save();

        Country country106 = new Country("107", "Kenya", "254", "KE", "KES");
        country106.save();

        Country country107 = new Country("108", "Kiribati", "686", "KI", "AUD");
        country107.save();

        Country country108 = new Country("109", "Kuwait", "965", "KW", "KWD");
        country108.save();

        Country country109 = new Country("110", "Kyrgyzstan", "996", "KG", "KGS");
        country109.save();

        Country country110 = new Country("111", "Laos", "856", "LA", "LAK");
        country110.save();

        Country country111 = new Country("112", "Latvia", "371", "LV", "LVL");
        country111.save();

        Country country112 = new Country("113", "Lebanon", "961", "LB", "LBP");
        country112.save();

        Country country113 = new Country("114", "Lesotho", "266", "LS", "LSL");
        country113.save();

        Country country114 = new Country("115", "Liberia", "231", "LR", "LRD");
        country114.save();

        Country country115 = new Country("116", "Libya", "218", "LY", "LYD");
        country115.save();

        Country country116 = new Country("117", "Liechtenstein", "423", "LI", "CHF");
        country116.save();

        Country country117 = new Country("118", "Lithuania", "370", "LT", "LTL");
        country117.save();

        Country country118 = new Country("119", "Luxembourg", "352", "LU", "EUR");
        country118.save();

        Country country119 = new Country("120", "Macao", "853", "MO", "MOP");
        country119.save();

        Country country120 = new Country("121", "Macedonia", "389", "MK", "MKD");
        country120.save();

        Country country121 = new Country("122", "Madagascar", "261", "MG", "MGA");
        country121.save();

        Country country122 = new Country("123", "Malawi", "265", "MW", "MWK");
        country122.save();

        Country country123 = new Country("124", "Malaysia", "60", "MY", "MYR");
        country123.save();

        Country country124 = new Country("125", "Maldives", "960", "MV", "MVR");
        country124.save();

        Country country125 = new Country("126", "Mali", "223", "ML", "XOF");
        country125.save();

        Country country126 = new Country("127", "Malta", "356", "MT", "EUR");
        country126.save();

        Country country127 = new Country("128", "Marshall Islands", "692", "MH", "USD");
        country127.save();

        Country country128 = new Country("129", "Martinique", "596", "MQ", "EUR");
        country128.save();

        Country country129 = new Country("130", "Mauritania", "222", "MR", "MRO");
        country129.save();

        Country country130 = new Country("131", "Mauritius", "230", "MU", "MUR");
        country130.save();

        Country country131 = new Country("132", "Mayotte", "262", "YT", "EUR");
        country131.save();

        Country country132 = new Country("133", "Mexico", "52", "MX", "MXN");
        country132.save();

        Country country133 = new Country("134", "Micronesia", "691", "FM", "USD");
        country133.save();

        Country country134 = new Country("135", "Moldava", "373", "MD", "MDL");
        country134.save();

        Country country135 = new Country("136", "Monaco", "377", "MC", "EUR");
        country135.save();

        Country country136 = new Country("137", "Mongolia", "976", "MN", "MNT");
        country136.save();

        Country country137 = new Country("138", "Montenegro", "382", "ME", "EUR");
        country137.save();

        Country country138 = new Country("139", "Montserrat", "1664", "MS", "XCD");
        country138.save();

        Country country139 = new Country("140", "Morocco", "212", "MA", "MAD");
        country139.save();

        Country country140 = new Country("141", "Mozambique", "258", "MZ", "MZN");
        country140.save();

        Country country141 = new Country("142", "Myanmar", "95", "MM", "MMK");
        country141.save();

        Country country142 = new Country("143", "Namibia", "264", "NA", "NAD");
        country142.save();

        Country country143 = new Country("144", "Nauru", "674", "NR", "AUD");
        country143.save();

        Country country144 = new Country("145", "Nepal", "977", "NP", "NPR");
        country144.save();

        // Id 147 is saved before id 146, so insertion order and id order differ here.
        Country country145 = new Country("147", "Netherlands Antilles", "599", "", "ANG");
        country145.save();


        Country country146 = new Country("146", "Netherlands", "31", "NL", "EUR");
        country146.save();

        Country country147 = new Country("148", "New Caledonia", "687", "NC", "XPF");
        country147.save();

        Country country148 = new Country("149", "New Zealand", "64", "NZ", "NZD");
        country148.save();

        Country country149 = new Country("150", "Nicaragua", "505", "NI", "NIO");
        country149.save();

        Country country150 = new Country("151", "Niger", "227", "NE", "XOF");
        country150.save();

        Country country151 = new Country("152", "Nigeria", "234", "NG", "NGN");
        country151.save();

        Country country152 = new Country("153", "Niue", "683", "NU", "NZD");
        country152.save();

        Country country153 = new Country("154", "Norfolk Island", "672", "NF", "AUD");
        country153.save();

        Country country154 = new Country("155", "North Korea", "850", "", "KPW");
        country154.save();

        Country country155 = new Country("156", "Northern Mariana Islands", "1670", "MP", "USD");
        country155.save();

        Country country156 = new Country("157", "Norway", "47", "NO", "NOK");
        country156.save();

        Country country157 = new Country("158", "Oman", "968", "OM", "OMR");
        country157.save();

        Country country158 = new Country("159", "Pakistan", "92", "PK", "PKR");
        country158.save();

        Country country159 = new Country("160", "Palau", "680", "PW", "USD");
        country159.save();

        Country country160 = new Country("161", "Palestinian Territory", "970", "PS", "");
        country160.save();

        Country country161 = new Country("162", "Panama", "507", "PA", "PAB");
        country161.save();

        Country country162 = new Country("163", "Papua New Guinea", "675", "PG", "PGK");
        country162.save();

        Country country163 = new Country("164", "Paraguay", "595", "PY", "PYG");
        country163.save();

        Country country164 = new Country("165", "Peru", "51", "PE", "PEN");
        country164.save();

        Country country165 = new Country("166", "Philippine", "63", "PH", "PHP");
        country165.save();

        Country country166 = new Country("167", "Pitcairn", "870", "PN", "NZD");
        country166.save();

        Country country167 = new Country("168", "Poland", "48", "PL", "PLN");
        country167.save();

        Country country168 = new Country("169", "Portugal", "351", "PT", "EUR");
        country168.save();

        Country country169 = new Country("170", "Puerto Rico", "1", "PR", "USD");
        country169.save();

        Country country170 = new Country("171", "Qatar", "974", "QA", "QAR");
        country170.save();

        Country country171 = new Country("172", "Reunion", "262", "RE", "EUR");
        country171.save();

        Country country172 = new Country("173", "Romania", "40", "RO", "RON");
        country172.save();

        Country country173 = new Country("174", "Russia", "7", "RU", "RUB");
        country173.save();

        Country country174 = new Country("175", "Rwanda", "250", "RW", "RWF");
        country174.save();

        Country country175 = new Country("176", "Saint Barthelemy", "590", "BL", "EUR");
        country175.save();

        Country country176 = new Country("177", "Saint Helena", "290", "SH", "SHP");
        country176.save();

        Country country177 = new Country("178", "Saint Kitts and Nevis", "1869", "KN", "XCD");
        country177.save();

        Country country178 = new Country("179", "Saint Lucia", "1758", "LC", "XCD");
        country178.save();

        Country country179 = new Country("180", "Saint Martin", "1599", "MF", "EUR");
        country179.save();

        Country country180 = new Country("181", "Saint Pierre and Miquelon", "508", "PM", "EUR");
        country180.save();

        Country country181 = new Country("182", "Saint Vincent and the Grenadines", "1784", "VC", "XCD");
        country181.save();

        Country country182 = new Country("183", "Samoa", "685", "WS", "WST");
        country182.save();

        Country country183 = new Country("184", "San Marino", "378", "SM", "EUR");
        country183.save();

        Country country184 = new Country("185", "Sao Tome and Principe", "239", "ST", "STD");
        country184.save();

        Country country185 = new Country("186", "Saudi Arabia", "966", "SA", "SAR");
        country185.save();

        Country country186 = new Country("187", "Senegal", "221", "SN", "XOF");
        country186.save();

        Country country187 = new Country("188", "Serbia", "381", "RS", "RSD");
        country187.save();

        Country country188 = new Country("189", "Seychelles", "248", "SC", "SCR");
        country188.save();

        Country country189 = new Country("190", "Sierra Leone", "232", "SL", "SLL");
        country189.save();

        Country country190 = new Country("191", "Singapore", "65", "SG", "SGD");
        country190.save();

        Country country191 = new Country("192", "Slovakia", "421", "SK", "EUR");
        country191.save();

        Country country192 = new Country("193", "Slovenia", "386", "SI", "EUR");
        country192.save();

        Country country193 = new Country("194", "Solomon Islands", "677", "SB", "SBD");
        country193.save();

        Country country194 = new Country("195", "Somalia", "252", "SO", "SOS");
        country194.save();

        Country country195 = new Country("196", "South Africa", "27", "ZA", "ZAR");
        country195.save();

        Country country196 = new Country("197", "South Georgia and the South Sandwich Islands", "500", "GS", "");
        country196.save();

        Country country197 = new Country("198", "South Korea", "82", "", "");
        country197.save();

        Country country198 = new Country("199", "Spain", "34", "ES", "EUR");
        country198.save();

        Country country199 = new Country("200", "Sri Lanka", "94", "LK", "LKR");
        country199.save();

        Country country200 = new Country("201", "Sudan", "249", "SD", "SDG");
        country200.save();

        Country country201 = new Country("202", "Suriname", "597", "SR", "SRD");
        country201.save();

        Country country202 = new Country("203", "Svalbard and Jan Mayen", "47", "SJ", "NOK");
        country202.save();

        Country country203 = new Country("204", "Swaziland", "268", "SZ", "SZL");
        country203.save();

        Country country204 = new Country("205", "Sweden", "46", "SE", "SEK");
        country204.save();

        Country country205 = new Country("206", "Switzerland", "41", "CH", "CHF");
        country205.save();

        Country country206 = new Country("207", "Syria", "963", "SY", "SYP");
        country206.save();

        Country country207 = new Country("208", "Taiwan", "886", "TW", "TWD");
        country207.save();

        Country country208 = new Country("209", "Tajikistan", "992", "TJ", "TJS");
        country208.save();

        Country country209 = new Country("210", "Tanzania", "255", "TZ", "TZS");
        country209.save();

        Country country210 = new Country("211", "Thailand", "66", "TH", "THB");
        country210.save();

        Country country211 = new Country("212", "Timor-Leste", "670", "TL", "USD");
        country211.save();

        Country country212 = new Country("213", "Togo", "228", "TG", "XOF");
        country212.save();

        Country country213 = new Country("214", "Tokelau", "690", "TK", "NZD");
        country213.save();

        Country country214 = new Country("215", "Tonga", "676", "TO", "TOP");
        country214.save();

        Country country215 = new Country("216", "Trinidad and Tobago", "1868", "TT", "TTD");
        country215.save();

        Country country216 = new Country("217", "Tunisia", "216", "TN", "TND");
        country216.save();

        Country country217 = new Country("218", "Turkey", "90", "TR", "TRY");
        country217.save();

        Country country218 = new Country("219", "Turkmenistan", "993", "TM", "TMM");
        country218.save();

        Country country219 = new Country("220", "Turks and Caicos Islands", "1649", "TC", "USD");
        country219.save();

        Country country220 = new Country("221", "Tuvalu", "688", "TV", "AUD");
        country220.save();

        Country country221 = new Country("222", "Uganda", "256", "UG", "UGX");
        country221.save();

        Country country222 = new Country("223", "Ukraine", "380", "UA", "UAH");
        country222.save();

        Country country223 = new Country("224", "United Arab Emirates", "971", "AE", "AED");
        country223.save();

        Country country224 = new Country("225", "United Kingdom", "44", "GB", "GBP");
        country224.save();

        // Id 227 is saved before 226, another place where insertion order and id order differ.
        Country country225 = new Country("227", "United States Minor Outlying Islands", "808", "UM", "USD");
        country225.save();

        Country country226 = new Country("226", "United States", "1", "US", "USD ");
        country226.save();

        Country country227 = new Country("228", "Uruguay", "598", "UY", "UYU");
        country227.save();

        Country country228 = new Country("229", "Uzbekistan", "998", "UZ", "UZS");
        country228.save();

        Country country229 = new Country("230", "Vanuatu", "678", "VU", "VUV");
        country229.save();

        Country country230 = new Country("231", "Vatican City", "39", "", "");
        country230.save();

        Country country231 = new Country("232", "Venezuela", "58", "VE", "VEF");
        country231.save();

        Country country232 = new Country("233", "Vietnam", "84", "VN", "VND");
        country232.save();

        Country country233 = new Country("234", "Virgin Islands, British", "1284", "VG", "USD");
        country233.save();

        Country country234 = new Country("235", "Virgin Islands, US", "1340", "VI", "USD");
        country234.save();

        Country country235 = new Country("236", "Wallis and Futuna", "681", "WF", "XPF");
        country235.save();

        Country country236 = new Country("237", "Western Sahara", "212", "EH", "MAD");
        country236.save();

        Country country237 = new Country("238", "Yemen", "967", "YE", "YER");
        country237.save();

        Country country238 = new Country("239", "Zambia", "260", "ZM", "ZMK");
        country238.save();

        Country country239 = new Country("240", "Zimbabwe", "263", "ZW", "ZWD");
        country239.save();

        // COUNTRYLIST is loaded from the table, not from the objects just built, so it holds the
        // rows as the query returns them.
        List<Country> countries = Country.findWithQuery(Country.class, "SELECT * FROM Country");

        CommonUtil.COUNTRYLIST.clear();
        CommonUtil.COUNTRYLIST.addAll(countries);
    }

    /**
     * Every entry reuses the id and codes of the matching Country row, for example "13" for
     * Australia in both tables. Like addAllCountries, it must run only on an empty Country_Quasario
     * table.
     */
    private void addQuasarioCountries() {

        // Eleven rows are saved, a subset of the 240 Country rows, one at a time in name order.
        CountryQuasario country = new CountryQuasario("13", "Australia", "61", "AU", "AUD");
        country.save();

        CountryQuasario country1 = new CountryQuasario("37", "Canada", "1", "CA", "CAD");
        country1.save();

        CountryQuasario country2 = new CountryQuasario("96", "Indonesia", "62", "ID", "IDR");
        country2.save();

        CountryQuasario country3 = new CountryQuasario("98", "Iraq", "964", "IQ", "IQD");
        country3.save();

        CountryQuasario country4 = new CountryQuasario("124", "Malaysia", "60", "MY", "MYR");
        country4.save();

        CountryQuasario country5 = new CountryQuasario("149", "New Zealand", "64", "NZ", "NZD");
        country5.save();

        CountryQuasario country6 = new CountryQuasario("152", "Nigeria", "234", "NG", "NGN");
        country6.save();

        CountryQuasario country7 = new CountryQuasario("191", "Singapore", "65", "SG", "SGD");
        country7.save();

        CountryQuasario country8 = new CountryQuasario("211", "Thailand", "66", "TH", "THB");
        country8.save();

        // This currency string carries the same trailing space as the United States row in
        // Country.
        CountryQuasario country9 = new CountryQuasario("226", "United States", "1", "US", "USD ");
        country9.save();

        CountryQuasario country10 = new CountryQuasario("233", "Vietnam", "84", "VN", "VND");
        country10.save();

        // Reads the rows back and turns each CountryQuasario into a Country with the same five
        // fields, the same conversion getAllCountries uses, so COUNTRYPOKETLIST holds only Country
        // objects. If the read comes back empty, the list keeps its previous contents.
        List<CountryQuasario> newcountries = CountryQuasario.findWithQuery(CountryQuasario.class, "SELECT * FROM Country_Quasario");

        if (!newcountries.isEmpty()) {
            CommonUtil.COUNTRYPOKETLIST.clear();
            for (CountryQuasario countryQuasario : newcountries) {
                CommonUtil.COUNTRYPOKETLIST.add(new Country(countryQuasario.getCountryId(), countryQuasario.getCountryName(), countryQuasario.getCountryCode(), countryQuasario.getCountryShortCode(), countryQuasario.getCountryCurrencyCode()));
            }

        }
    }

    /**
     * Returns null when the dialling code is not in Country_Quasario. For a shared code such as "1"
     * (Canada and United States), whichever row the query returns first is used.
     */
    public Country checkCountry(String countryCode) {
        Country country = null;
        // Searches only Country_Quasario, so a code that is present only in the full Country table
        // still gives null.
        List<CountryQuasario> newcountries = CountryQuasario.findWithQuery(CountryQuasario.class, "SELECT * FROM Country_Quasario WHERE countrycode = ?", countryCode);

        if (!newcountries.isEmpty()) {

            // The result is a new Country built from the row's fields, and this method does not
            // save it.
            country = new Country(newcountries.get(0).getCountryId(), newcountries.get(0).getCountryName(), newcountries.get(0).getCountryCode(), newcountries.get(0).getCountryShortCode(), newcountries.get(0).getCountryCurrencyCode());
        }

        return country;
    }


    /**
     * Great-circle distance by the spherical law of cosines. The cosine of the central angle is
     * built from both latitudes and the longitude difference, turned into an angle with acos,
     * converted to degrees and scaled by 60 * 1.1515. Unit K or N then applies one more factor,
     * and any other unit keeps the base scale. Example: from (0, 0) to (0, 1) the cosine is cos 1
     * degree and acos gives 1 degree; times 60 * 1.1515 that is 69.09, and with K times 1.609344
     * it is about 111.19.
     */
    private static double getLocationDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        // theta is the longitude difference in degrees. Its sign does not matter, because only its
        // cosine is used.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        // The unit is compared exactly and is case-sensitive, so a lower-case k gets no conversion
        // factor.
        if (unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit.equals("N")) {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    /**
     * Converts degrees to radians for Math.sin and Math.cos, which take radians; 180 degrees gives
     * PI.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }


    /**
     * The inverse of deg2rad, used to turn the acos result back into degrees before scaling; PI
     * gives 180.
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
