package com.quasario.consumer;

import android.os.Looper;

import com.quasario.consumer.browse.QuasarioItAction;
import com.quasario.consumer.utilities.ConsumerUrl;
import com.quasario.consumer.utilities.object.Consumer;
import com.quasario.consumer.utilities.object.Program;
import com.quasario.consumer.utilities.task.SignUpAsyncTask;
import com.quasario.stub.ReplacementServer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the replacement backend, started once on the port that quasario.server names (the
 * build reserves a free port of this machine for it), and waiting for the app's background
 * requests.
 */
public final class Replacement {
    private static String baseUrl;
    private static final AtomicInteger counter = new AtomicInteger();

    private Replacement() {
    }

    /**
     * Starts the replacement unless a test of another Robolectric sandbox (another class loader)
     * already did, and returns its base URL.
     */
    public static synchronized String server() {
        if (baseUrl == null) {
            String url = System.getProperty("quasario.server", "http://127.0.0.1:0");
            try {
                baseUrl = new ReplacementServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)),
                        "stubs/server/catalogue.txt").getBaseUrl();
            } catch (java.net.BindException e) {
                baseUrl = url;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("quasario.server", baseUrl);
        }
        return baseUrl;
    }

    /** Sends one of the server's own commands (merchant side) and returns its message. */
    public static String command(String name, String body) {
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(server()
                    + "/main/tabletapplication/" + name).openConnection();
            conn.setDoOutput(true);
            conn.getOutputStream().write(body.getBytes("UTF-8"));
            String reply = new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            return reply.replaceAll(".*<p2>(.*)\\*</p2>.*", "$1");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues a push command for the consumer, as the merchant's systems do. */
    public static void push(int consumerId, String details, String prompt) {
        command("QueuePushCmd", "consumer_id=" + consumerId + "&details=" + encode(details) + "&prompt=" + encode(prompt));
    }

    /** The number of the consumer's push commands that the app has not acknowledged. */
    public static int pendingCommands(int consumerId) {
        return Integer.parseInt(command("PendingPushCmd", "consumer_id=" + consumerId));
    }

    private static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new e-mail address, so each test has an account of its own. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "-" + counter.incrementAndGet() + "@test.example";
    }

    /**
     * Signs a new consumer up on the server and caches the session as sign-up does, so a test can
     * start from the tab screen.
     */
    public static Consumer signUp(String name, String mobile) {
        server();
        // Screens of earlier tests never paused stay registered with the process-wide manager.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        AtomicReference<Object> result = new AtomicReference<>();
        new SignUpAsyncTask(name, mobile, newEmail(), "pass123", "female", "01-02-1990", CommonUtil.DEVICE_TOKEN,
                new SignUpAsyncTask.Callback() {
                    @Override
                    public void onSuccess(Consumer consumer) {
                        result.set(consumer);
                    }

                    @Override
                    public void onError(String message) {
                        result.set(message);
                    }
                }).execute(ConsumerUrl.SIGNUP_URL);
        waitUntil(() -> result.get() != null);
        if (!(result.get() instanceof Consumer)) {
            throw new IllegalStateException("sign-up failed: " + result.get() + " at " + ConsumerUrl.SIGNUP_URL);
        }
        Consumer consumer = (Consumer) result.get();
        CommonUtil.CONSUMER_ID = Integer.parseInt(consumer.getUserID());
        CommonUtil.DEVICE_TOKEN_ID = Integer.parseInt(consumer.getDeviceTokenID());
        CommonUtil.CONSUMER_Email = consumer.getConsumerEmail();
        CommonUtil.CONSUMER_Password = "pass123";
        CommonUtil.CONSUMER_Name = consumer.getFullname();
        CommonUtil.CONSUMER_Gender = consumer.getGender();
        CommonUtil.CONSUMER_MobileNo = consumer.getMobileNo();
        CommonUtil.CONSUMER_MobileVerifiedFlag = consumer.getVerifiedFlag();
        CommonUtil.CONSUMER_ProfPicURL = consumer.getProfileImageURL();
        CommonUtil.COUNTRY_INDEX = 191;
        return consumer;
    }

    /** Adds a free program to the wallet as the Quasario It button does, and returns it. */
    public static Program add(String programId, int programType) {
        AtomicReference<String> result = new AtomicReference<>();
        new QuasarioItAction(1, 191, 1, programId, programType, "0", 16, "0", false, new QuasarioItAction.Callback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(String error) {
                result.set(error);
            }

            @Override
            public void onShowMessage(String message) {
                result.set("ok");
            }
        });
        waitUntil(() -> result.get() != null);
        CommonUtil.getDataFromDB();
        return CommonUtil.Database_GetProgram(programId).get(0);
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The class name of the activity this one started last, or null. */
    public static String nextStarted(android.app.Activity activity) {
        android.content.Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    /** Takes the device off the network. */
    public static void goOffline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo none = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                false, android.net.NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, none);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, none);
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
