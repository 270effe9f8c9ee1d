/*
 * Gives each screen test a new IspServer and resets the app's static state before it, then offers
 * helpers that drive screens the way the system and the WebView would. until is the common wait:
 * it advances the main looper clock in steps until a condition holds, and the other wait helpers
 * go through it. runPage replays a screen's WebView part with Rhino, loading the page script from
 * the app's assets and calling it with the JavaScript interface the activity registered. signIn
 * ties these together: login screen, page run, next screen, then a wait for
 * MainActivity.AUTH_MODEL.
 */
package com.braledor.easy_net_seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.braledor.easy_net_seller.Activities.LoginActivity;
import com.braledor.easy_net_seller.Activities.MainActivity;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import stubserver.IspServer;

/** Runs the app's screens against the stand-in server, and does the WebView's part of the page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created by startServer and stopped by stopServer for each test.
     */
    protected IspServer server;
    /**
     * Set only when a test calls cutOffServer and null otherwise, which stopServer checks before
     * stopping it.
     */
    private HttpServer cutOff;

    @Before
    public void startServer() throws Exception {
        server = IspServer.start();
        // The chained assignment gives all three base URLs the same server URL, so requests reach
        // it whichever of them a screen reads.
        ApiUtils.BASE_URL = ApiUtils.BASE_URL_IN = ApiUtils.BASE_URL_OUT = server.url();
        // These statics outlive a single test in the same process, so each one is reset here.
        // LICENCE_CHECKED starts true, and licenceIsRefused is the only shown test that turns it
        // off.
        ApiUtils.KEY = null;
        MainActivity.AUTH_MODEL = null;
        MainActivity.LICENCE_CHECKED = true;
    }

    @After
    public void stopServer() {
        server.stop();
        if (cutOff != null) cutOff.stop(0);
    }

    /** A server whose answers break off inside their gzip header: calls to it fail with no message. */
    protected String cutOffServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        cutOff = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cutOff.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            // A length of -1 sends no body, so the gzip-encoded answer ends before any gzip header
            // byte arrives.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        cutOff.start();
        return "http://127.0.0.1:" + cutOff.getAddress().getPort() + "/";
    }

    /** Runs the main looper, with its clock, until the condition holds. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // With the default 50 ms step, 400 passes advance the looper clock by up to 20 seconds.
        // Each pass also sleeps 5 ms of real time so background threads can deliver.
        until(Duration.ofMillis(50), condition);
    }

    /**
     * The condition is tested after each idle, so tasks due within the first step already count.
     * With Duration.ZERO, only tasks already due run and the clock never moves. Fails with an
     * AssertionError after 400 passes.
     */
    protected static void until(Duration step, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) return;
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }

    /** What the WebView does: the page finishes loading, and its script runs the key() call. */
    protected static void runPage(WebView webView) throws Exception {
        // Finishing the page must make the client load a "javascript:" URL, which then becomes the
        // last loaded URL that the next line strips.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        String call = shadowOf(webView).getLastLoadedUrl().substring("javascript:".length());
        String page = Files.readString(Paths.get("src/main/assets/WWW/index2.html"));
        // Only the first script block is taken; 8 is the length of "<script>".
        String script = page.substring(page.indexOf("<script>") + 8, page.indexOf("</script>"));
        Context js = Context.enter();
        try {
            // Level -1 runs Rhino in interpreted mode instead of compiling scripts to classes.
            js.setOptimizationLevel(-1);
            Scriptable scope = js.initStandardObjects();
            // The object the activity registered under "Android" is exposed under the same name,
            // so the page's calls back land in the activity's own code.
            scope.put("Android", scope, Context.javaToJS(shadowOf(webView).getJavascriptInterface("Android"), scope));
            // Rhino has no browser btoa, so one is defined here. Each character is taken as an
            // ISO-8859-1 byte and Base64-encoded, which matches btoa up to U+00FF; for example,
            // "ab" gives "YWI=".
            js.evaluateString(scope, "function btoa(s) { return String(java.util.Base64.getEncoder()"
                    + ".encodeToString(new java.lang.String(s).getBytes('ISO-8859-1'))); }", "btoa", 1, null);
            js.evaluateString(scope, script, "index2.html", 1, null);
            // The page script runs before the call, so the function the call names already exists.
            js.evaluateString(scope, call, "call", 1, null);
        } finally {
            // Releases the Rhino context bound to this thread even when a script throws.
            Context.exit();
        }
    }

    /** Opens the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, and a null intent here fails
        // with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create to resume, as a launch by the system would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void waitForNext(Activity from, Class<? extends Activity> type) throws InterruptedException {
        until(() -> {
            // peek leaves the intent queued, so next can take it afterwards.
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(type.getName());
        });
    }

    /** Waits for a dialog whose title or text is the given string, and returns it. */
    protected static Dialog waitForDialog(Activity activity, int text) throws InterruptedException {
        String expected = activity.getString(text);
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Either the message or the title may carry the expected text, since some dialogs show
            // their string as a title.
            return d != null && d.isShowing() && (text(d.getWindow().getDecorView(), android.R.id.message).equals(expected)
                    || text(d.getWindow().getDecorView(), android.R.id.title).equals(expected));
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the dialog shown last. */
    protected static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    protected static void confirm(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The value of a node of the Firebase tree. */
    protected static Object read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener store the value. The method returns
        // whatever onDataChange stored before addValueEventListener returned, and null otherwise.
        Object[] value = new Object[1];
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    /** Signs in through the login screen, and waits for the main screen to load the manager. */
    protected MainActivity signIn(String username, String password) throws Exception {
        // Cleared first so the wait below sees this sign-in's model, not one left by an earlier
        // signIn in the same test.
        MainActivity.AUTH_MODEL = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_username)).setText(username);
        ((TextView) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login button hands off to the screen's web_encode page, and runPage runs its script
        // so the login can go on.
        runPage(login.findViewById(R.id.web_encode));
        // waitForNext only peeks, so next can then consume the intent and build MainActivity.
        waitForNext(login, MainActivity.class);
        MainActivity main = next(login, MainActivity.class);
        until(() -> MainActivity.AUTH_MODEL != null);
        // The manager's name must be filled before the screen is handed back.
        assertTrue(text(main, R.id.txt_manager_name).length() > 0);
        return main;
    }
}
