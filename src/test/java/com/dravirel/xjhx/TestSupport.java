/*
 * The shared server runs once per JVM, and two system properties tie the app and the tests to it.
 * zalbezo.base_url is where the app sends requests. The log path lets the tests read back every
 * request line the server prints. Tests read that log as a list, take its size as a mark, and
 * search only later lines. Every wait runs the main looper between checks, so posted callbacks and
 * network answers are delivered.
 */
package com.dravirel.xjhx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;
import com.zalbezo.pay.GooglePayManagerAccess;
import com.zalbezo.tool.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Shared by the tests: the SDK server stand-in (started once for the JVM, its printed requests
 * read back from its log), the main looper, and the game activity.
 */
final class TestSupport {
    /**
     * The property name both marks that the server was started and holds its log path.
     */
    private static final String LOG = "zalbezo.server_log";

    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in once and points the app at it. */
    static synchronized void startServer() {
        // Already set means an earlier test in this JVM started the server.
        if (System.getProperty(LOG) != null) {
            return;
        }
        int port;
        // Binding port 0 and closing the socket yields a free port number to hand to the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        File log = new File("target/sdk-server.log");
        Process server;
        try {
            // Runs SdkServer.java as a single-file source program on the same JDK, with its output
            // and errors written to the log.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/SdkServer.java",
                    String.valueOf(port), "stubs/server/data.json").redirectErrorStream(true).redirectOutput(log).start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        System.setProperty(LOG, log.getPath());
        // Set before any activity is built, so the app reads this URL.
        System.setProperty("zalbezo.base_url", "http://127.0.0.1:" + port + "/");
        long end = System.currentTimeMillis() + 60_000;
        // Polls every 100 ms for up to 60 s until the server logs "listening", and fails at once
        // if the process has died.
        while (!read().contains("listening")) {
            assertTrue("server stand-in did not start: " + read(), System.currentTimeMillis() < end && server.isAlive());
            LockSupport.parkNanos(100_000_000);
        }
    }

    private static String read() {
        try {
            return new String(Files.readAllBytes(new File(System.getProperty(LOG)).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A log that cannot be read counts as empty, so waits keep polling.
            return "";
        }
    }

    /** The requests the server has printed so far. */
    static List<String> requests() {
        List<String> lines = Arrays.asList(read().split("\n"));
        // The first log line is skipped, so index 0 is the first request. An empty log splits into
        // one empty string, which gives an empty list.
        return lines.subList(1, lines.size());
    }

    /** The requests printed after the first `after`, read once so that both ends come from one read. */
    static List<String> requestsAfter(int after) {
        List<String> lines = requests();
        // A mark larger than the current list gives an empty list instead of an exception.
        return lines.subList(Math.min(after, lines.size()), lines.size());
    }

    /** Waits for a request after the first `after` ones whose line holds all the fragments. */
    static String awaitRequest(int after, String... fragments) {
        // A one-element array lets the lambda hand the matching line back.
        String[] found = new String[1];
        idleUntil(() -> {
            for (String line : requestsAfter(after)) {
                boolean all = true;
                for (String fragment : fragments) {
                    // All fragments must be found in one line; the first line after the mark that
                    // has them all is returned.
                    all &= line.contains(fragment);
                }
                if (all) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before each check so queued main-thread work runs first, then parks 20 ms so
            // network threads can answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** Lets pending network answers arrive for a while, for checks that nothing happens. */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // Always lasts the full 1.5 s, with the looper running throughout.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** After the network has settled, whether no request after the first `after` holds the fragment. */
    static boolean noneAfter(int after, String fragment) {
        // Settling first keeps the check from passing before a late request arrives.
        settle();
        return requestsAfter(after).stream().noneMatch(line -> line.contains(fragment));
    }

    /** The engine's PayRequest data for this order, pay_money and appstore_product_id. */
    static String payRequest(String order, String money, String productId) {
        // pay_money goes in unquoted, as a JSON number, while order and productId go in as
        // strings.
        return "{\"product_name\":\"60 Gems\",\"real_server\":\"s5\",\"role_id\":\"r5\",\"order_num\":\"" + order
                + "\",\"pay_money\":" + money + ",\"appstore_product_id\":\"" + productId + "\"}";
    }

    /** The purchases that Play says the player owns now. */
    static List<Purchase> owned() {
        List<List<Purchase>> owned = new ArrayList<>();
        // Asks through the app's own billing client and returns the first answer it delivers.
        GooglePayManagerAccess.client().queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> owned.add(list));
        idleUntil(() -> !owned.isEmpty());
        return owned.get(0);
    }

    /** The game activity, started as AuthorizationActivity starts it, in the given language. */
    static UnityPlayerActivity game(String lang) {
        startServer();
        // The language is stored before the activity is built, so it is read at start.
        SharedPreferencesUtils.setParam(app(), "lang", lang);
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    static SDKDelegate sdk(UnityPlayerActivity activity) {
        return (SDKDelegate) activity.getPlatform();
    }

    /** The system's answer to the pending permission request: the given ones granted. */
    static void answerPermissions(Activity activity, String... granted) {
        shadowOf(Looper.getMainLooper()).idle();
        // Expects a pending REQUEST_PERMISSIONS intent and fails otherwise.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
        shadowOf(app()).grantPermissions(granted);
        // The result copies the request's extras, so the activity receives an answer for the same
        // permissions; only those in granted are held.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(request.intent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's message for the method after the first `after` ones, or null. */
    static String message(int after, String method) {
        List<List<String>> messages = UnityPlayer.messages;
        // Each message is object, method and text; only entries after the mark are searched, and
        // the first match wins.
        for (List<String> message : messages.subList(after, messages.size())) {
            if (message.get(1).equals(method)) {
                return message.get(2);
            }
        }
        return null;
    }

    /** The engine's LoginRequest on this device; gives the uid the engine heard. */
    static String login(UnityPlayerActivity game, String deviceId) throws JSONException {
        // ANDROID_ID is what the SDK sends as device_id.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        int before = UnityPlayer.messages.size();
        sdk(game).callMethodCallback("LoginRequest", "");
        idleUntil(() -> message(before, "LoginRequest") != null);
        // The engine's login answer is JSON, and its uid field is returned.
        return new JSONObject(message(before, "LoginRequest")).getString("uid");
    }
}
