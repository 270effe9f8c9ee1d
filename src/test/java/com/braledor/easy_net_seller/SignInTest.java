/*
 * Exercises LoginActivity and SplashActivity under Robolectric and judges each sign-in by what it
 * leaves behind: the static fields of ApiUtils (USERNAME, PASSWORD, KEY, BASE_URL), the "data"
 * preferences, and the next activity or dialog. Each test writes the ApiUtils addresses or the
 * saved login before it builds the activity that reads them. The shared helpers runPage,
 * waitForNext, waitForDialog, until, confirm, next and text come from AppTest.
 */
package com.braledor.easy_net_seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;


import com.braledor.easy_net_seller.Activities.LoginActivity;
import com.braledor.easy_net_seller.Activities.MainActivity;
import com.braledor.easy_net_seller.Activities.SplashActivity;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/** The login screen and the splash screen's sign-in with a saved login. */
public class SignInTest extends AppTest {

    /**
     * The preferences file that holds the saved login, under the keys "username" and "Password"
     * (capital P), as the assertions and the splash tests use them.
     */
    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * After the click, the page in the web_encode view is run with runPage before the helper
     * returns. Callers then wait for the outcome themselves, as a dialog or the next activity.
     */
    private LoginActivity login(String username, String password, boolean save) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_username)).setText(username);
        ((TextView) login.findViewById(R.id.txt_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.check_save)).setChecked(save);
        login.findViewById(R.id.btn_login).performClick();
        runPage(login.findViewById(R.id.web_encode));
        return login;
    }

    /**
     * Binding to port 0 makes the system pick a free port. The try block closes the socket before
     * the port is returned, so nothing listens there and a connection to it is refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void loginGivesTokenSavesItAndOpensMain() throws Exception {
        LoginActivity login = login("seller", "1234", true);
        waitForNext(login, MainActivity.class);
        assertEquals("seller", ApiUtils.USERNAME);
        assertEquals("1234", ApiUtils.PASSWORD);
        assertNotNull(ApiUtils.KEY);
        assertEquals("seller", data().getString("username", null));
        assertEquals("1234", data().getString("Password", null));

        // A fresh login screen shows the saved username. Unchecking "save" must then empty the
        // password field and drop the saved username from the preferences.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("seller", text(again, R.id.txt_username));
        ((CheckBox) again.findViewById(R.id.check_save)).setChecked(false);
        assertEquals("", text(again, R.id.txt_password));
        assertFalse(data().contains("username"));
    }

    @Test
    public void wrongPasswordShowsWrongData() throws Exception {
        LoginActivity login = login("seller", "nope", false);
        waitForDialog(login, R.string.wrong_data);
        assertFalse(data().contains("username"));
    }

    @Test
    public void unreachableServerShowsErrToConnect() throws Exception {
        // The port is closed, so the request is refused and the connection-error dialog must
        // appear rather than wrong_data.
        ApiUtils.BASE_URL = "http://127.0.0.1:" + closedPort() + "/";
        LoginActivity login = login("seller", "1234", false);
        waitForDialog(login, R.string.err_to_connect);
    }

    @Test
    public void switchOutChoosesTheAddress() throws Exception {
        // Only the inside address is replaced. BASE_URL can then equal BASE_URL_IN only if
        // unchecking the switch copied it, and equal BASE_URL_OUT only if checking the switch
        // copied that back.
        ApiUtils.BASE_URL_IN = "http://127.0.0.1:" + closedPort() + "/";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox out = login.findViewById(R.id.switch_out);
        assertEquals(true, out.isChecked());
        out.setChecked(false);
        assertEquals(ApiUtils.BASE_URL_IN, ApiUtils.BASE_URL);
        out.setChecked(true);
        assertEquals(ApiUtils.BASE_URL_OUT, ApiUtils.BASE_URL);
    }

    @Test
    public void splashSignsInWithSavedLogin() throws Exception {
        // The saved password holds a quote and a backslash ("5'6\78" at run time). It must reach
        // ApiUtils.PASSWORD unchanged after passing through the web_encode page.
        data().edit().putString("username", "basic").putString("Password", "5'6\\78").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runPage(splash.findViewById(R.id.web_encode));
        waitForNext(splash, MainActivity.class);
        assertEquals("basic", ApiUtils.USERNAME);
        assertEquals("5'6\\78", ApiUtils.PASSWORD);
        assertNotNull(ApiUtils.KEY);
    }

    @Test
    public void splashLeftBeforeSigningInStaysLeft() throws Exception {
        data().edit().putString("username", "seller").putString("Password", "1234").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runPage(splash.findViewById(R.id.web_encode));
        // Leaving right after the page has run but before any answer is handled. One second of
        // wall-clock time is then allowed for a late answer, which must start no activity and set
        // no KEY.
        splash.onBackPressed();
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ApiUtils.KEY);
    }

    @Test
    public void splashWithWrongSavedLoginLeadsToLogin() throws Exception {
        data().edit().putString("username", "seller").putString("Password", "bad").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runPage(splash.findViewById(R.id.web_encode));
        // Confirming the wrong_data dialog must lead to the login screen.
        confirm(waitForDialog(splash, R.string.wrong_data));
        next(splash, LoginActivity.class);
    }

    @Test
    public void splashRetriesTheOutsideAddress() throws Exception {
        // The current and inside addresses both point at a closed port. The splash can therefore
        // reach MainActivity only by retrying BASE_URL_OUT, and it leaves BASE_URL set to that
        // address.
        ApiUtils.BASE_URL = ApiUtils.BASE_URL_IN = "http://127.0.0.1:" + closedPort() + "/";
        data().edit().putString("username", "seller").putString("Password", "1234").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runPage(splash.findViewById(R.id.web_encode));
        waitForNext(splash, MainActivity.class);
        assertEquals(ApiUtils.BASE_URL_OUT, ApiUtils.BASE_URL);
    }
}
