/*
 * State and commands of the replacement backend (see ReplacementServer): consumers, the catalogue
 * read from catalogue.txt, wallet entries, points and balances, receipts, inbox messages and
 * pending push commands. Every reply is computed from the request and this state, in the XML
 * format the app parses: one <info> element whose <pN> children hold "*"-terminated items.
 */
package com.quasario.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Backend {
    static final int PAGE_SIZE = 3;

    public static class Reply {
        final String body;
        final String contentType;
        final int status;

        Reply(String body, String contentType) {
            this(body, contentType, 200);
        }

        Reply(String body, String contentType, int status) {
            this.body = body;
            this.contentType = contentType;
            this.status = status;
        }
    }

    static class Merchant {
        String id, name, email, website, category, subCategory, redemptionCode, rating, about;
    }

    static class Outlet {
        String id, merchantId, name, address, building, latitude, longitude, phone, hours;
    }

    static class Tier {
        String id, programId, description, rewardProgramId;
        int points;
    }

    static class Program {
        String id, merchantId, name, price, rewardsText, expiry, benefits, terms;
        int type, category, colour[];
        double rate;
        boolean sro;
        List<Tier> tiers = new ArrayList<>();

        boolean free() {
            return price.equals("free") || price.equals("0") || price.isEmpty() || price.equals("none");
        }

        String typeCode() {
            return type == 1 ? "rm" : type == 2 ? "rs" : "rv";
        }
    }

    static class Consumer {
        int id;
        String email, password, name, gender = "", dob = "", mobile = "", facebookId = "", photoUrl = "none";
        boolean mobileVerified, profileComplete;
        String passcode, passcodeMobile;
        List<String> activity = new ArrayList<>();
        List<Integer> readMessages = new ArrayList<>();
        List<String> mailVouchersGiven = new ArrayList<>();
    }

    static class Entry {
        int id;
        Consumer owner;
        Program program;
        String memberId, serial, downloadDate, pnsId = "";
        double points, balance, spending, accumulated;
        int visits;
        boolean striped, used, deleted;
        String promptMessage = "none";
    }

    static class Message {
        int id, type, subType;
        String merchantId, title, text, date, validUntil, mailVoucherProgramId;
        boolean html;
    }

    static class Command {
        int id, consumerId;
        String details, prompt, pendingProgramId = "";
    }

    static class Receipt {
        int id, status = 1;
        Entry entry;
        String outletId, receiptNo, amount, receiptDate, submitted, decided = "", reason = "", imageName;
        double pointsCredited;
        String report = "";
    }

    static class Transaction {
        int id;
        Entry entry;
        double points, fbPoints, feedbackPoints;
        boolean fbCredited, feedbackCredited;
    }

    final String baseUrl;
    private final Map<String, Merchant> merchants = new LinkedHashMap<>();
    private final Map<String, Outlet> outlets = new LinkedHashMap<>();
    private final Map<String, Program> programs = new LinkedHashMap<>();
    private final List<Consumer> consumers = new ArrayList<>();
    private final List<Entry> entries = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Command> commands = new ArrayList<>();
    private final List<Receipt> receipts = new ArrayList<>();
    private final List<Transaction> transactions = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, Integer> deviceTokens = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    Backend(String catalogue, String baseUrl) {
        this.baseUrl = baseUrl;
        List<String[]> pushes = new ArrayList<>();
        for (String line : catalogue.split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.trim().split("\\|", -1);
            switch (f[0]) {
                case "merchant": {
                    Merchant m = new Merchant();
                    m.id = f[1]; m.name = f[2]; m.email = f[3]; m.website = f[4]; m.category = f[5];
                    m.subCategory = f[6]; m.redemptionCode = f[7]; m.rating = f[8]; m.about = f[9];
                    merchants.put(m.id, m);
                    break;
                }
                case "outlet": {
                    Outlet o = new Outlet();
                    o.id = f[1]; o.merchantId = f[2]; o.name = f[3]; o.address = f[4]; o.building = f[5];
                    o.latitude = f[6]; o.longitude = f[7]; o.phone = f[8]; o.hours = f[9];
                    outlets.put(o.id, o);
                    break;
                }
                case "program": {
                    Program p = new Program();
                    p.id = f[1]; p.merchantId = f[2]; p.type = Integer.parseInt(f[3]); p.name = f[4];
                    p.category = Integer.parseInt(f[5]); p.price = f[6]; p.rate = Double.parseDouble(f[7]);
                    p.rewardsText = f[8]; p.expiry = f[9]; p.sro = f[10].equals("1");
                    p.colour = Arrays.stream(f[11].split(",")).mapToInt(Integer::parseInt).toArray();
                    p.benefits = f[12]; p.terms = f[13];
                    programs.put(p.id, p);
                    break;
                }
                case "tier": {
                    Tier t = new Tier();
                    t.programId = f[1]; t.id = f[2]; t.points = Integer.parseInt(f[3]); t.description = f[4];
                    t.rewardProgramId = f[5];
                    Program p = programs.get(t.programId);
                    p.tiers.add(t);
                    break;
                }
                case "consumer": {
                    Consumer c = newConsumer(f[1], f[2], f[3]);
                    c.gender = f[4]; c.dob = f[5]; c.mobile = f[6]; c.profileComplete = f[7].equals("1");
                    break;
                }
                case "message": {
                    Message m = new Message();
                    m.id = Integer.parseInt(f[1]); m.merchantId = f[2]; m.type = Integer.parseInt(f[3]);
                    m.subType = Integer.parseInt(f[4]); m.title = f[5]; m.text = f[6]; m.date = f[7];
                    m.validUntil = f[8]; m.mailVoucherProgramId = f[9]; m.html = f[10].equals("1");
                    messages.add(m);
                    break;
                }
                case "push":
                    pushes.add(f);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown record: " + line);
            }
        }
        for (String[] f : pushes) {
            Consumer c = find(consumers, x -> x.email.equalsIgnoreCase(f[1]));
            queue(c, f[2], f[3]);
        }
    }

    // ---------------------------------------------------------------- reply helpers

    /** One <info> with p1..pN holding the given values, XML-escaped. */
    static Reply xml(String... values) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><info>");
        for (int i = 0; i < values.length; i++) {
            body.append("<p").append(i + 1).append('>').append(escapeXml(values[i])).append("</p").append(i + 1).append('>');
        }
        return new Reply(body.append("</info></response>").toString(), "text/xml");
    }

    static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Encodes free text as the app decodes it: "%" and "'" escaped; "*" can't be sent. */
    static String esc(String text) {
        return text.replace("%", "%25").replace("'", "%60").replace("*", "").replace("\n", " ");
    }

    /** A single item. */
    static String one(Object value) {
        return esc(String.valueOf(value)) + "*";
    }

    /** Items of a list, or "none*" for an empty one. */
    static <T> String list(List<T> items, Function<T, String> field) {
        if (items.isEmpty()) {
            return "none*";
        }
        return items.stream().map(i -> esc(field.apply(i)) + "*").collect(Collectors.joining());
    }

    static Reply status(boolean ok, String message) {
        return xml(one(ok ? "1" : "0"), one(message));
    }

    static <T> T find(List<T> items, Predicate<T> test) {
        for (T item : items) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private synchronized int newId() {
        return ++nextId;
    }

    private Consumer newConsumer(String email, String password, String name) {
        Consumer c = new Consumer();
        c.id = newId();
        c.email = email;
        c.password = password;
        c.name = name;
        consumers.add(c);
        return c;
    }

    private Consumer consumer(Map<String, String> form) {
        int id = (int) parse(form.get("consumer_id"));
        return find(consumers, c -> c.id == id);
    }

    /**
     * Each entry of the details ends in "*" and names the command as its pns_id, which a bundle's
     * downloads acknowledge.
     */
    private Command queue(Consumer consumer, String details, String prompt) {
        Command command = new Command();
        command.id = newId();
        command.consumerId = consumer.id;
        command.details = Arrays.stream(details.split("\\*")).map(x -> (x.contains("pns_id:") ? "" : "pns_id:"
                + command.id + ";") + x + "*").collect(Collectors.joining());
        command.prompt = prompt;
        commands.add(command);
        return command;
    }

    private String image(String name) {
        return baseUrl + "/images/" + name + ".png";
    }

    private List<Outlet> outletsOf(String merchantId) {
        return outlets.values().stream().filter(o -> o.merchantId.equals(merchantId)).collect(Collectors.toList());
    }

    private List<Entry> wallet(Consumer c) {
        return entries.stream().filter(e -> e.owner == c && !e.deleted && !e.used).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply handle(String command, Map<String, String> form, Map<String, byte[]> files) {
        switch (command) {
            case "ConsumerSignUpCmd": return signUp(form);
            case "ConsumerLoginCmd": return signIn(form);
            case "serverSendPNSCmd": return xml(one("1"));
            case "ForgotPasswordCmd": return forgotPassword(form);
            case "ConsumerChangePasswordCmd": return changePassword(form);
            case "ConsumerProfileCmd": return profile(form);
            case "PhoneNumberVerificationCmd": return verifyPhone(form);
            case "ConsumerLogoutCmd": return consumer(form) == null ? status(false, "Unknown account.") : status(true, "Signed out.");
            case "ConsumerPhotoCmd": return photo(form, files);
            case "CMAlistOutletProgramsCmd": return programList(form);
            case "ViewProgramDetailsCmd": return programDetails(form);
            case "PoketItCmdVersion1": return addToWallet(form);
            case "CMAWalletSyncNewLayoutVersion1": return sync(form);
            case "CMAPurgeProgramCmd": return purge(form);
            case "RedeemVoucherThroughCMACmd": return redeem(form);
            case "GiftProgramCmd": return gift(form);
            case "InboxListCmd": return inbox(form);
            case "InboxListDetailsCmdVersion1": return inboxDetails(form);
            case "PPNCmdVersion1": return push(form);
            case "StoreCardBalancePointsCmd": return balance(form);
            case "MemberCardPointsVisitsCmdVersion2": return points(form);
            case "TransactionFeedbackCmd": return feedback(form);
            case "TransactionFBPostStatusCmd": return facebookPost(form);
            case "SROUploadScanningReceiptCmd": return uploadReceipt(form, files);
            case "SROReceiptHistoryCmd": return receiptHistory(form);
            case "onlinePayment": return payment(form);
            case "CMAHistoryLogCmd": return historyLog(form);
            case "RecordTransactionCmd": return recordTransaction(form);
            case "ReviewReceiptsCmd": return reviewReceipts();
            case "QueuePushCmd":
                push((int) parse(form.get("consumer_id")), form.getOrDefault("details", ""), form.getOrDefault("prompt", ""));
                return status(true, "Queued.");
            case "PendingPushCmd": return status(true, String.valueOf(pendingCommands((int) parse(form.get("consumer_id")))));
            default:
                if (command.startsWith("message-")) {
                    return messagePage(command);
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- account

    private Reply session(Consumer c, String status, String message, Map<String, String> form) {
        String token = form.getOrDefault("device_token", "");
        int tokenId;
        if (!token.isEmpty() && deviceTokens.containsKey(token)) {
            tokenId = deviceTokens.get(token);
        } else {
            tokenId = newId();
            if (!token.isEmpty()) {
                deviceTokens.put(token, tokenId);
            }
        }
        c.activity.add(now("dd-MM-yyyy HH:mm") + " Signed in");
        return xml(one(status), one(c.id), one(c.name.isEmpty() ? "none" : c.name), one(tokenId), one(message),
                one(wallet(c).size()), one("consumer_id:" + c.id + ";device_token_id:" + tokenId + ";"),
                one(c.gender), one(c.photoUrl),
                one(c.mobile.isEmpty() ? "none" : c.mobile + ":" + (c.mobileVerified ? 1 : 0)));
    }

    private static Reply refused(String message) {
        return xml(one("0"), one("0"), one("none"), one("0"), one(message), one("0"), one("none"),
                one("none"), one("none"), one("none"));
    }

    private Reply signUp(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim();
        if (email.isEmpty() || find(consumers, c -> c.email.equalsIgnoreCase(email)) != null) {
            return refused("This e-mail is already registered.");
        }
        Consumer c = newConsumer(email, form.getOrDefault("password", ""), form.getOrDefault("full_name", ""));
        c.gender = form.getOrDefault("gender", "");
        c.dob = form.getOrDefault("date_of_birth", "");
        c.mobile = form.getOrDefault("phone_no", "");
        c.profileComplete = true;
        return session(c, "1", "Welcome, " + c.name + "!", form);
    }

    private Reply signIn(Map<String, String> form) {
        String mode = form.getOrDefault("login_mode", "1");
        Consumer c;
        if (mode.equals("2")) {
            String facebookId = form.getOrDefault("facebook_id", "");
            String email = form.getOrDefault("facebook_email", "");
            c = find(consumers, x -> !facebookId.isEmpty() && x.facebookId.equals(facebookId));
            if (c == null) {
                c = find(consumers, x -> !email.isEmpty() && x.email.equalsIgnoreCase(email));
            }
            if (c == null) {
                c = newConsumer(email, "", form.getOrDefault("facebook_firstname", ""));
                c.dob = form.getOrDefault("facebook_birthday", "");
            }
            c.facebookId = facebookId;
        } else if (mode.equals("1")) {
            String email = form.getOrDefault("consumer_email", "");
            c = find(consumers, x -> x.email.equalsIgnoreCase(email) && !email.isEmpty());
            if (c == null) {
                return refused("No account uses this e-mail.");
            }
            if (!c.password.equals(form.getOrDefault("consumer_password", ""))) {
                return refused("Wrong password.");
            }
        } else {
            String mobile = form.getOrDefault("mobile_no", "");
            c = find(consumers, x -> x.mobile.equals(mobile) && x.mobileVerified);
            if (c == null || !c.password.equals(form.getOrDefault("mobile_password", ""))) {
                return refused("Wrong mobile number or password.");
            }
        }
        return c.profileComplete ? session(c, "1", "Welcome back, " + c.name + "!", form)
                : session(c, "2", "Please complete your profile.", form);
    }

    private Reply forgotPassword(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        Consumer c = find(consumers, x -> x.email.equalsIgnoreCase(email) && !email.isEmpty());
        return c == null ? status(false, "No account uses this e-mail.")
                : status(true, "A link to reset your password was sent to " + c.email + ".");
    }

    private Reply changePassword(Map<String, String> form) {
        Consumer c = consumer(form);
        if (c == null) {
            return status(false, "Unknown account.");
        }
        if (!c.password.equals(form.getOrDefault("consumer_old_password", ""))) {
            return status(false, "The old password is wrong.");
        }
        c.password = form.getOrDefault("consumer_new_password", "");
        c.activity.add(now("dd-MM-yyyy HH:mm") + " Changed the password");
        return status(true, "Your password was changed.");
    }

    private Reply profile(Map<String, String> form) {
        Consumer c = consumer(form);
        if (c == null) {
            return xml(one("0"), one("Unknown account."), one("none"), one("none"), one("none"), one("none"));
        }
        if (form.getOrDefault("action_event", "1").equals("2")) {
            c.name = form.getOrDefault("full_name", c.name);
            c.gender = form.getOrDefault("gender", c.gender);
            c.dob = form.getOrDefault("date_of_birth", c.dob);
            String email = form.getOrDefault("facebook_email", "");
            if (!email.isEmpty()) {
                c.email = email;
            }
            String mobile = form.getOrDefault("phone_no", c.mobile);
            if (!mobile.equals(c.mobile)) {
                c.mobile = mobile;
                c.mobileVerified = false;
            }
            c.profileComplete = true;
            c.activity.add(now("dd-MM-yyyy HH:mm") + " Updated the profile");
            return status(true, "Your profile was saved.");
        }
        return xml(one("1"), one(c.name.isEmpty() ? "none" : c.name), one(c.gender.isEmpty() ? "none" : c.gender),
                one(c.dob), one(c.email), one(c.mobile.isEmpty() ? "none" : c.mobile));
    }

    private Reply verifyPhone(Map<String, String> form) {
        Consumer c = consumer(form);
        String mobile = form.getOrDefault("phone_no", "");
        if (c == null || mobile.substring(mobile.indexOf(',') + 1).isEmpty()) {
            return xml(one("0"), one("Please enter your mobile number."), one("none"));
        }
        if (form.getOrDefault("action_event", "").equals("13")) {
            if (c.passcode == null || !mobile.equals(c.passcodeMobile) || !c.passcode.equals(form.getOrDefault("passcode", ""))) {
                return xml(one("0"), one("The code is wrong."), one("none"));
            }
            c.mobile = mobile;
            c.mobileVerified = true;
            c.passcode = null;
            long gifts = wallet(c).stream().filter(e -> e.program.type == 3 && !e.pnsId.isEmpty()).count();
            return xml(one("1"), one("Your mobile number is verified."), one(gifts > 0 ? String.valueOf(gifts) : "none"));
        }
        if (c.mobileVerified && c.mobile.equals(mobile)) {
            return xml(one("3"), one("This number is already verified."), one("none"));
        }
        if (find(consumers, x -> x != c && x.mobileVerified && x.mobile.equals(mobile)) != null) {
            return xml(one("0"), one("This number belongs to another account."), one("none"));
        }
        c.passcode = String.valueOf(1000 + random.nextInt(9000));
        c.passcodeMobile = mobile;
        return xml(one("1"), one("A code was sent to +" + mobile.replace(",", " ") + "."), one(c.passcode));
    }

    private Reply photo(Map<String, String> form, Map<String, byte[]> files) {
        Consumer c = consumer(form);
        byte[] image = files.get("scanning_photo");
        if (c == null || image == null || image.length == 0) {
            return xml(one("0"), one("none"), one("The picture could not be saved."));
        }
        String name = "profile-" + c.id + "-" + newId() + ".jpg";
        uploads.put(name, image);
        c.photoUrl = baseUrl + "/images/" + name;
        return xml(one("1"), one(c.photoUrl), one("Your profile picture was updated."));
    }

    // ---------------------------------------------------------------- catalogue

    private static double km(Outlet o, Map<String, String> form) {
        double lat = parse(form.get("latitude")), lng = parse(form.get("longitude"));
        double dLat = Math.toRadians(parse(o.latitude) - lat), dLng = Math.toRadians(parse(o.longitude) - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(parse(o.latitude))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean located(Map<String, String> form) {
        return parse(form.get("latitude")) != 0 || parse(form.get("longitude")) != 0;
    }

    /** The merchant's outlet nearest to the sent location (its first without one), or null. */
    private Outlet nearestOutlet(Program p, Map<String, String> form) {
        Outlet nearest = null;
        for (Outlet o : outletsOf(p.merchantId)) {
            if (nearest == null || located(form) && km(o, form) < km(nearest, form)) {
                nearest = o;
            }
        }
        return nearest;
    }

    private String distance(Program p, Map<String, String> form) {
        Outlet o = nearestOutlet(p, form);
        return o == null || !located(form) ? "" : String.format(Locale.US, "%.1f km", km(o, form));
    }

    private Reply programList(Map<String, String> form) {
        String keyword = form.getOrDefault("keyword", "").trim().toLowerCase(Locale.US);
        String merchantId = form.get("data");
        boolean vouchers = form.getOrDefault("program_type", "1").equals("2");
        int page = Math.max(1, (int) parse(form.getOrDefault("page_number", "1")));
        List<Program> matches = programs.values().stream()
                .filter(p -> (p.type == 3) == vouchers)
                .filter(p -> form.getOrDefault("country_index", "191").equals("191"))
                .filter(p -> merchantId == null || p.merchantId.equals(merchantId))
                .filter(p -> keyword.isEmpty() || p.name.toLowerCase(Locale.US).contains(keyword)
                        || merchants.get(p.merchantId).name.toLowerCase(Locale.US).contains(keyword))
                .filter(p -> programs.values().stream().noneMatch(q -> q.tiers.stream().anyMatch(t -> t.rewardProgramId.equals(p.id))))
                .filter(p -> messages.stream().noneMatch(m -> m.mailVoucherProgramId.equals(p.id)))
                .collect(Collectors.toList());
        List<Program> shown = matches.subList(Math.min(matches.size(), (page - 1) * PAGE_SIZE),
                Math.min(matches.size(), page * PAGE_SIZE));
        Function<Function<Program, String>, String> column = f -> list(shown, f);
        return xml(column.apply(p -> p.id), column.apply(p -> String.valueOf(p.type)), column.apply(p -> p.name),
                column.apply(p -> image("banner-" + p.id)), column.apply(p -> p.rewardsText),
                column.apply(p -> Optional.ofNullable(nearestOutlet(p, form)).map(o -> o.id).orElse("0")),
                column.apply(p -> Optional.ofNullable(nearestOutlet(p, form)).map(o -> o.name).orElse("")),
                column.apply(p -> distance(p, form)), column.apply(p -> p.price), column.apply(p -> p.price),
                column.apply(p -> "0"), column.apply(p -> "0"), column.apply(p -> "0"),
                column.apply(p -> p.merchantId), column.apply(p -> merchants.get(p.merchantId).name),
                column.apply(p -> "SGD"), column.apply(p -> image("program-" + p.id)), column.apply(p -> "191"));
    }

    private Reply programDetails(Map<String, String> form) {
        Program p = programs.get(form.getOrDefault("program_id", ""));
        if (p == null) {
            return xml(one("none"));
        }
        Merchant m = merchants.get(p.merchantId);
        List<Outlet> os = outletsOf(p.merchantId);
        return xml(one(p.expiry), one(p.benefits), list(p.tiers, t -> t.points + ":" + t.description + ":" + p.expiry),
                one(p.terms), one(m.about), os.isEmpty() ? "" : list(os, o -> o.id), list(os, o -> o.name),
                list(os, o -> o.building), list(os, o -> o.address), list(os, o -> o.latitude + ":" + o.longitude),
                list(os, o -> o.hours), list(os, o -> o.phone), one(image("program-" + p.id)), one(image("logo-" + m.id)),
                one(m.name), one(m.subCategory), one(m.rating), one(m.email), one(m.website),
                one(image("gallery-" + m.id + "-1")) + one(image("gallery-" + m.id + "-2")));
    }

    // ---------------------------------------------------------------- wallet

    private Entry newEntry(Consumer c, Program p) {
        Entry e = new Entry();
        e.id = newId();
        e.owner = c;
        e.program = p;
        e.memberId = p.type == 3 ? "0" : String.valueOf(100000 + e.id);
        e.serial = String.valueOf(200000 + e.id);
        e.downloadDate = now("yyyy-MM-dd HH:mm:ss");
        entries.add(e);
        c.activity.add(now("dd-MM-yyyy HH:mm") + " Added " + p.name);
        return e;
    }

    /** The card (types 1, 2) or voucher (3) layout of a wallet entry, as the app asked for it. */
    private Reply layout(Entry e, boolean asVoucher) {
        Program p = e.program;
        Merchant m = merchants.get(p.merchantId);
        List<Outlet> os = outletsOf(p.merchantId);
        String points = p.category + ":" + number(p.category == 5 ? e.balance : e.points);
        List<String> head = new ArrayList<>(Arrays.asList("True*%8%*" + e.downloadDate,
                one(m.name) + one(m.id) + one(m.email) + one(m.website), one(image("logo-" + m.id)) + one("1"),
                one(m.category) + one(m.subCategory), one(image("banner-" + p.id)),
                "R:" + p.colour[0] + "G:" + p.colour[1] + "B:" + p.colour[2] + "*",
                one(p.id) + one("191") + one(p.sro ? "1" : "0"), one(p.expiry), one(p.name) + one("1"), one(points)));
        List<String> outletFields = Arrays.asList(list(os, o -> o.name + ":" + o.id),
                list(os, o -> o.latitude + ":" + o.longitude), list(os, o -> o.phone), list(os, o -> o.address),
                list(os, o -> o.building), list(os, o -> o.hours));
        if (asVoucher) {
            head.addAll(Arrays.asList(one(p.terms), one(p.benefits), one(p.rewardsText), one(e.promptMessage)));
            head.addAll(outletFields);
            head.addAll(Arrays.asList(one(e.serial), "none*", one("1")));
        } else {
            head.addAll(Arrays.asList(one("none"), one(p.terms), one(p.benefits),
                    list(p.tiers, t -> String.valueOf(t.points)), list(p.tiers, t -> t.description),
                    list(p.tiers, t -> t.id + ":" + t.rewardProgramId + ":191"), one(e.promptMessage)));
            head.addAll(outletFields);
            head.addAll(Arrays.asList(one(e.memberId + ":" + e.serial), "none*"));
        }
        return xml(head.toArray(new String[0]));
    }

    private Reply addToWallet(Map<String, String> form) {
        Consumer c = consumer(form);
        Program p = programs.get(form.getOrDefault("program_id", ""));
        boolean asVoucher = !form.getOrDefault("action_event", "1").equals("1") && !form.get("action_event").equals("2");
        if (c == null || p == null) {
            return xml(one("False"));
        }
        String joinMethod = form.getOrDefault("join_method", "");
        String pnsId = form.getOrDefault("pns_id", "0");
        if (joinMethod.equals("13")) {
            Entry card = find(wallet(c), e -> e.memberId.equals(form.get("member_id")));
            Tier tier = card == null ? null : find(card.program.tiers, t -> t.id.equals(form.get("tier_id")));
            if (tier == null || card.points < tier.points) {
                return xml(one("False"));
            }
            card.points -= tier.points;
            Entry reward = newEntry(c, programs.get(tier.rewardProgramId));
            reward.promptMessage = "You redeemed " + tier.description + " for " + tier.points + " points.";
            return layout(reward, true);
        }
        // A push hands out its entry once; a voucher added again is a new one, a card held is refused.
        Entry existing = find(wallet(c), e -> e.program == p
                && (!pnsId.equals("0") ? e.pnsId.equals(pnsId) : p.type != 3));
        if (existing != null) {
            if (pnsId.equals("0")) {
                return xml(one("False"));
            }
            existing.promptMessage = "none";
            return layout(existing, asVoucher);
        }
        Command command = find(commands, x -> x.consumerId == c.id && String.valueOf(x.id).equals(pnsId));
        boolean handedOut = command != null && command.pendingProgramId.equals(p.id);
        if (!p.free() && !handedOut) {
            return xml(one("False"));
        }
        Entry e = newEntry(c, p);
        e.pnsId = pnsId.equals("0") ? "" : pnsId;
        if (find(messages, m -> m.mailVoucherProgramId.equals(p.id)) != null) {
            c.mailVouchersGiven.add(p.id);
        }
        return layout(e, asVoucher);
    }

    private Reply sync(Map<String, String> form) {
        Consumer c = consumer(form);
        if (c == null) {
            return new Reply("Unknown consumer", "text/plain", 403);
        }
        if (form.getOrDefault("action", "77").equals("88")) {
            int databaseId = (int) parse(form.get("database_id"));
            Entry e = find(wallet(c), x -> x.id == databaseId && x.program.id.equals(form.get("program_id")));
            if (e == null) {
                return xml(one("False"));
            }
            e.promptMessage = "none";
            return layout(e, e.program.type == 3);
        }
        List<Entry> w = wallet(c);
        return xml(list(w, e -> e.program.id), list(w, e -> e.program.merchantId), list(w, e -> e.serial),
                list(w, e -> e.striped ? "1" : "0"), list(w, e -> String.valueOf(e.id)), list(w, e -> "191"),
                list(w, e -> e.program.typeCode()));
    }

    private Entry entryByMemberOrSerial(Consumer c, String programId, String key) {
        return find(entries, e -> e.owner == c && !e.deleted && e.program.id.equals(programId)
                && (e.memberId.equals(key) || e.serial.equals(key)));
    }

    private Reply purge(Map<String, String> form) {
        Consumer c = consumer(form);
        Entry e = c == null ? null : entryByMemberOrSerial(c, form.getOrDefault("program_id", ""),
                form.getOrDefault("member_idorserial_no", ""));
        if (e == null) {
            return xml(one("false"), one("This program is not in your wallet."));
        }
        e.deleted = true;
        c.activity.add(now("dd-MM-yyyy HH:mm") + " Removed " + e.program.name);
        return xml(one("true"), one("Removed."));
    }

    private Reply redeem(Map<String, String> form) {
        Consumer c = consumer(form);
        Entry e = c == null ? null : find(entries, x -> x.owner == c && !x.deleted
                && x.serial.equals(form.getOrDefault("serial_no", "")));
        if (e == null) {
            return xml(one("0"), one("This voucher is not in your wallet."), "none*");
        }
        if (e.used) {
            return xml(one("0"), one("This voucher was already used."), "none*");
        }
        if (e.striped) {
            return xml(one("0"), one("This voucher was sent to a friend."), "none*");
        }
        if (!merchants.get(e.program.merchantId).redemptionCode.equals(form.getOrDefault("redemption_code", ""))) {
            return xml(one("0"), one("The redemption code is wrong."), "none*");
        }
        e.used = true;
        c.activity.add(now("dd-MM-yyyy HH:mm") + " Redeemed " + e.program.name);
        return xml(one("1"), one(e.program.name + " was redeemed. Enjoy!"), one(e.serial));
    }

    private Reply gift(Map<String, String> form) {
        Consumer c = consumer(form);
        Entry e = c == null ? null : find(wallet(c), x -> x.program.id.equals(form.get("program_id"))
                && x.serial.equals(form.getOrDefault("voucher_no", "")));
        if (e == null || e.program.type != 3) {
            return status(false, "This voucher is not in your wallet.");
        }
        if (e.striped) {
            return status(false, "This voucher was already sent.");
        }
        if (!form.getOrDefault("action_event", "").equals("66")) {
            return status(true, "You can send this voucher to a friend.");
        }
        String receiverMobile = form.getOrDefault("receiver_mobile_no", "");
        Consumer receiver = find(consumers, x -> x != c && x.mobile.equals(receiverMobile));
        if (receiver == null) {
            return status(false, "No member uses +" + receiverMobile.replace(",", " ") + " yet.");
        }
        e.striped = true;
        Entry received = newEntry(receiver, e.program);
        Command command = queue(receiver, "pi:" + e.program.id + ";ol:0;country_index:191;1stepcard:type:gv;",
                c.name + " sent you " + e.program.name + ". " + form.getOrDefault("sender_message", ""));
        command.pendingProgramId = e.program.id;
        received.pnsId = String.valueOf(command.id);
        c.activity.add(now("dd-MM-yyyy HH:mm") + " Sent " + e.program.name + " to +" + receiverMobile.replace(",", " "));
        return status(true, "Your voucher is on its way.");
    }

    private Reply balance(Map<String, String> form) {
        Consumer c = consumer(form);
        Entry e = c == null ? null : find(wallet(c), x -> x.memberId.equals(form.get("member_id")));
        if (e == null) {
            return xml(one("false"), one("none"), one("none"), one("none"), one("none"), one("none"));
        }
        return xml(one("true"), one("SGD"), one(money(e.balance)), one(number(e.points)), one(money(e.spending)),
                one(money(e.accumulated)));
    }

    private Reply points(Map<String, String> form) {
        Consumer c = consumer(form);
        Entry e = c == null ? null : find(wallet(c), x -> x.memberId.equals(form.get("member_id")));
        if (e == null) {
            return xml(one("false"), one("none"), one("none"), one("none"), one("none"), one("none"), one("none"));
        }
        int category = e.program.category;
        String value = category == 15 ? "Punched " + number(e.points) + "/" + number(e.program.rate) + " stamps"
                : number(e.points);
        return xml(one("true"), one(""), one(value + ";" + category), one(e.visits), one("0"), one("none"),
                one(category == 6 ? "1" : "0"));
    }

    // ---------------------------------------------------------------- transactions and receipts

    /** Merchant side: the counter records a spend for a member, which credits points and pushes mpt. */
    private Reply recordTransaction(Map<String, String> form) {
        Entry e = find(entries, x -> !x.deleted && x.memberId.equals(form.getOrDefault("member_id", "")));
        if (e == null) {
            return status(false, "Unknown member.");
        }
        double amount = parse(form.get("amount"));
        Transaction t = new Transaction();
        t.id = newId();
        t.entry = e;
        t.points = e.program.category == 15 ? 1 : Math.floor(amount * e.program.rate);
        t.fbPoints = 5;
        t.feedbackPoints = 3;
        transactions.add(t);
        e.points += t.points;
        e.visits++;
        e.spending += amount;
        e.accumulated += amount;
        if (e.program.category == 5) {
            e.balance = Math.max(0, e.balance + parse(form.getOrDefault("top_up", "0")) - amount);
        }
        e.owner.activity.add(now("dd-MM-yyyy HH:mm") + " Earned " + number(t.points) + " points at " + merchants.get(e.program.merchantId).name);
        queue(e.owner, "pi:" + e.program.id + ";ol:" + form.getOrDefault("outlet_id", "0") + ";country_index:191;"
                + "amount_spend_for_lifetime_rnew:" + number(t.points) + ";fb_points:" + number(t.fbPoints)
                + ";feedback_points:" + number(t.feedbackPoints) + ";queue:1;transaction_id:" + t.id
                + ";1stepcard:type:mpt;", "You earned " + number(t.points) + " points.");
        return status(true, String.valueOf(t.id));
    }

    private Reply feedback(Map<String, String> form) {
        Transaction t = find(transactions, x -> String.valueOf(x.id).equals(form.get("transaction_id")));
        int rating = (int) parse(form.get("rating"));
        if (t == null || rating < 1 || rating > 4) {
            return status(false, "We could not record your feedback.");
        }
        if (t.feedbackCredited) {
            return status(false, "You already gave feedback for this visit.");
        }
        t.feedbackCredited = true;
        t.entry.points += t.feedbackPoints;
        return status(true, "Thank you for your feedback! " + number(t.feedbackPoints) + " points were added.");
    }

    private Reply facebookPost(Map<String, String> form) {
        Consumer c = consumer(form);
        Transaction t = null;
        for (Transaction x : transactions) {
            if (x.entry.owner == c && x.entry.memberId.equals(form.get("member_id")) && !x.fbCredited) {
                t = x;
            }
        }
        if (t == null) {
            return status(false, "There are no points to collect for this post.");
        }
        t.fbCredited = true;
        t.entry.points += t.fbPoints;
        return status(true, "Thanks for sharing! " + number(t.fbPoints) + " points were added.");
    }

    private Reply uploadReceipt(Map<String, String> form, Map<String, byte[]> files) {
        Consumer c = consumer(form);
        Entry e = c == null ? null : find(wallet(c), x -> x.program.id.equals(form.get("program_id")) && x.program.sro);
        byte[] image = files.get("scanning_photo");
        if (e == null || image == null || image.length == 0) {
            return xml(one("0"), one("none"), one("The receipt could not be submitted."));
        }
        Receipt r = new Receipt();
        r.id = newId();
        r.entry = e;
        r.outletId = form.getOrDefault("outlet_id", "0");
        r.receiptNo = form.getOrDefault("receipt_no", "");
        r.amount = form.getOrDefault("amount", "0");
        r.receiptDate = form.getOrDefault("receipt_date", "");
        r.submitted = now("dd-MM-yyyy");
        r.imageName = "receipt-" + r.id + ".jpg";
        uploads.put(r.imageName, image);
        receipts.add(r);
        return xml(one("1"), one("none"), one("Thank you! Your receipt is being processed."));
    }

    /** Merchant side: the back office decides every receipt in process, by its amount. */
    private Reply reviewReceipts() {
        int decided = 0;
        for (Receipt r : receipts) {
            if (r.status == 1) {
                r.decided = now("dd-MM-yyyy");
                double amount = parse(r.amount);
                if (amount > 0 && amount <= 1000) {
                    r.status = 2;
                    r.pointsCredited = Math.floor(amount * r.entry.program.rate);
                    r.entry.points += r.pointsCredited;
                } else {
                    r.status = 3;
                    r.reason = "The amount does not match the receipt.";
                }
                decided++;
            }
        }
        return status(true, String.valueOf(decided));
    }

    private Reply receiptHistory(Map<String, String> form) {
        Consumer c = consumer(form);
        String event = form.getOrDefault("action_event", "1");
        if (event.equals("1")) {
            int page = Math.max(1, (int) parse(form.getOrDefault("history_page", "1")));
            List<Receipt> mine = receipts.stream().filter(r -> r.entry.owner == c
                    && r.entry.program.id.equals(form.get("program_id"))).collect(Collectors.toList());
            List<Receipt> shown = mine.subList(Math.min(mine.size(), (page - 1) * 10), Math.min(mine.size(), page * 10));
            return xml(list(shown, r -> outlets.containsKey(r.outletId) ? outlets.get(r.outletId).name : "Outlet"),
                    list(shown, r -> String.valueOf(r.status == 1 ? 1 : r.status == 2 ? 2 : 3)),
                    list(shown, r -> number(r.pointsCredited)), list(shown, r -> r.receiptDate),
                    list(shown, r -> r.receiptNo), list(shown, r -> String.valueOf(r.id)));
        }
        Receipt r = find(receipts, x -> x.entry.owner == c && String.valueOf(x.id).equals(form.get("receipt_id")));
        if (r == null) {
            return xml(one("none"));
        }
        String outlet = outlets.containsKey(r.outletId) ? outlets.get(r.outletId).name : "Outlet";
        String imageUrl = baseUrl + "/images/" + r.imageName;
        switch (event) {
            case "2":
                return xml(one(r.submitted), one(outlet), one(r.decided), one(r.receiptDate), one(r.receiptNo),
                        one(r.reason), one(imageUrl));
            case "3":
                return xml(one(r.submitted), one(outlet), one(r.receiptDate), one(r.receiptNo),
                        one("Your receipt is being processed."));
            case "4":
                return xml(one(r.submitted), one(outlet), one(r.decided), one(r.receiptDate), one(r.receiptNo),
                        one(r.amount), one(number(r.pointsCredited)), one(r.decided), one(imageUrl));
            default:
                String report = form.getOrDefault("report_contents", "").trim();
                if (report.isEmpty()) {
                    return status(false, "Please tell us what is wrong.");
                }
                r.report = report;
                return status(true, "Thank you. We will look into receipt " + r.receiptNo + ".");
        }
    }

    // ---------------------------------------------------------------- messages and push

    private String mailVouchers(Consumer c, Message m) {
        if (m.mailVoucherProgramId.equals("none") || c.mailVouchersGiven.contains(m.mailVoucherProgramId)) {
            return "none";
        }
        return "pi:" + m.mailVoucherProgramId + ";ol:0;country_index:191;pns_id:0;1stepcard:type:rv;";
    }

    private Reply inbox(Map<String, String> form) {
        Consumer c = consumer(form);
        if (c == null) {
            String[] empty = new String[13];
            Arrays.fill(empty, "none*");
            return xml(empty);
        }
        int page = Math.max(1, (int) parse(form.getOrDefault("page_number", "1")));
        List<Message> all = messages;
        List<Message> shown = all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10));
        long unread = all.stream().filter(m -> !c.readMessages.contains(m.id)).count();
        Function<Function<Message, String>, String> column = f -> list(shown, f);
        return xml(column.apply(m -> m.merchantId), column.apply(m -> merchants.get(m.merchantId).name),
                column.apply(m -> image("logo-" + m.merchantId)), column.apply(m -> m.title),
                column.apply(m -> String.valueOf(m.id)), column.apply(m -> m.date),
                column.apply(m -> c.readMessages.contains(m.id) ? "1" : "0"), column.apply(m -> String.valueOf(m.type)),
                column.apply(m -> mailVouchers(c, m)), column.apply(m -> m.validUntil), column.apply(m -> "191"),
                column.apply(m -> String.valueOf(m.subType)), shown.isEmpty() ? "none*" : one(unread));
    }

    private Reply inboxDetails(Map<String, String> form) {
        Consumer c = consumer(form);
        Message m = find(messages, x -> String.valueOf(x.id).equals(form.get("message_id")));
        if (c == null || m == null) {
            return xml(one("none"));
        }
        if (!c.readMessages.contains(m.id)) {
            c.readMessages.add(m.id);
        }
        Program voucher = programs.get(m.mailVoucherProgramId);
        return xml(one(m.html ? baseUrl + "/main/newapi/message-" + m.id : "none"),
                one(image("message-" + m.id + "-1")) + one(image("message-" + m.id + "-2")), one(m.id), one(m.title),
                one(m.text), one(m.type == 2 ? "1" : "0"),
                one(voucher == null ? "none" : c.mailVouchersGiven.contains(voucher.id) ? "The voucher is in your wallet." : "none"),
                one(m.type == 2 ? "1" : "0"), one(voucher == null ? "none" : voucher.name),
                one(voucher == null ? "none" : image("banner-" + voucher.id)));
    }

    private Reply messagePage(String command) {
        Message m = find(messages, x -> command.equals("message-" + x.id));
        if (m == null) {
            return null;
        }
        return new Reply("<html><body><h1>" + escapeXml(m.title) + "</h1><p>" + escapeXml(m.text)
                + "</p></body></html>", "text/html");
    }

    private Reply push(Map<String, String> form) {
        Consumer c = consumer(form);
        if (c == null) {
            return xml(one("0"), one("none"), one("Invalid"), one("none"));
        }
        if (form.getOrDefault("action", "0").equals("1")) {
            commands.removeIf(x -> x.consumerId == c.id && String.valueOf(x.id).equals(form.get("pns_id")));
            return xml(one("1"), one("none"), one("none"), one("none"));
        }
        Command oldest = find(commands, x -> x.consumerId == c.id);
        if (oldest == null) {
            return xml(one("1"), one("none"), one("none"), one("none"));
        }
        return xml(one("1"), oldest.details, one(oldest.id), one(oldest.prompt));
    }

    // ---------------------------------------------------------------- pages and images

    /** The billing stand-in: no payment is taken and nothing is delivered. */
    private Reply payment(Map<String, String> form) {
        Program p = programs.get(form.getOrDefault("program_id", ""));
        return new Reply("<html><body><h1>Payment not made</h1><p>Online payment is not available, so "
                + escapeXml(p == null ? "the program" : p.name) + " was not purchased and nothing was charged.</p>"
                + "</body></html>", "text/html");
    }

    private Reply historyLog(Map<String, String> form) {
        Consumer c = consumer(form);
        StringBuilder page = new StringBuilder("<html><body><h1>Activity history</h1><ul>");
        if (c != null) {
            for (String line : c.activity) {
                page.append("<li>").append(escapeXml(line)).append("</li>");
            }
        }
        return new Reply(page.append("</ul></body></html>").toString(), "text/html");
    }

    /** Uploaded files by name, and a solid-colour placeholder for every other image name. */
    synchronized byte[] imageBytes(String name) {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        int hash = name.hashCode();
        return ReplacementServer.solidPng(64, 0x404040 | (hash & 0xBFBFBF));
    }

    // ---------------------------------------------------------------- the server's own side

    /** Queues a push command for a consumer, as the merchant's systems do (QueuePushCmd). */
    synchronized void push(int consumerId, String details, String prompt) {
        queue(find(consumers, c -> c.id == consumerId), details, prompt);
    }

    /** The number of push commands the consumer has not acknowledged (PendingPushCmd). */
    synchronized long pendingCommands(int consumerId) {
        return commands.stream().filter(x -> x.consumerId == consumerId).count();
    }
}
