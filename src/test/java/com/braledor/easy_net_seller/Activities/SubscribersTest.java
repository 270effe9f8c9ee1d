/*
 * Drives the subscriber screens end to end under Robolectric, signing in through the shared
 * AppTest helpers and then opening the users list or a single user's screen, built with an "id"
 * extra or fed a scanned barcode. The user helper waits for the screen to fill txt_user before any
 * field is read. The tap helper turns a card click into the next started intent, or null when
 * nothing was started. Most tests sign in first; usersListErrorShowsDialog builds the list
 * directly after setting ApiUtils.KEY itself. Assertions pin exact display strings, drawable
 * resources, extras and which screen each account may open.
 */
package com.braledor.easy_net_seller.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.easy_net_seller.AppTest;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.braledor.easy_net_seller.R;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The users list, the user screen by id or QR code, the overview and the actions on a user. */
public class SubscribersTest extends AppTest {

    /**
     * Builds the user screen for the given id and runs the looper until txt_user exists and holds
     * text. The view is looked up on each check because it is absent before a user is loaded, as
     * qrCodeGivesTheUser asserts.
     */
    private static UserIdCheckerActivity user(String id) throws InterruptedException {
        UserIdCheckerActivity screen = Robolectric.buildActivity(UserIdCheckerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserIdCheckerActivity.class).putExtra("id", id)).setup().get();
        until(() -> screen.findViewById(R.id.txt_user) != null && text(screen, R.id.txt_user).length() > 0);
        return screen;
    }

    /**
     * Clicks a card and consumes the next started intent. Returns null when the click started
     * nothing, which the limited account's change-service check relies on.
     */
    private static Intent tap(UserIdCheckerActivity screen, int card) {
        screen.findViewById(card).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void usersListShowsTheManagersSubscribersAndOpensThem() throws Exception {
        MainActivity main = signIn("seller", "1234");
        main.findViewById(R.id.card_service).performClick();
        UsersListActivity list = next(main, UsersListActivity.class);
        // runPage does the WebView's work of finishing the page and running its script, and only
        // after that are the rows awaited.
        runPage(list.findViewById(R.id.webView));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits for exactly two laid-out children, so both adapter positions read below have view
        // holders.
        until(() -> rows.getAdapter() != null && rows.getChildCount() == 2);

        View omar = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("omar.ali", text(omar, R.id.usersList_username));
        assertEquals("Omar Ali", text(omar, R.id.usersList_name));
        assertEquals("Home 10M", text(omar, R.id.usersList_profile));
        // The letter badge is compared as text, and the first status icon is compared by the
        // resource id Robolectric records on drawables created from resources.
        assertEquals("O", text(omar, R.id.image_letter));
        assertEquals(R.drawable.g_b_b, shadowOf(((ImageView) omar.findViewById(R.id.image_status1)).getDrawable()).getCreatedFromResId());
        View sara = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("T", text(sara, R.id.image_letter));
        assertEquals(R.drawable.orange_yellow_yellow, shadowOf(((ImageView) sara.findViewById(R.id.image_status1)).getDrawable()).getCreatedFromResId());

        // A plain click opens the user screen with the row's id as the "id" extra. next consumes
        // that intent, so later checks do not see it again.
        omar.performClick();
        assertEquals("101", next(list, UserIdCheckerActivity.class).getIntent().getStringExtra("id"));
        // A long click enters selection. Idling the looper lets the row rebind, so its view holder
        // is fetched again instead of reusing sara.
        sara.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View selected = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, selected.findViewById(R.id.lyt_checked).getVisibility());
    }

    @Test
    public void usersListErrorShowsDialog() throws Exception {
        // An unrecognised key with no sign-in makes the list request fail, and the screen must
        // answer with the generic error dialog.
        ApiUtils.KEY = "unknown";
        UsersListActivity list = Robolectric.buildActivity(UsersListActivity.class).setup().get();
        runPage(list.findViewById(R.id.webView));
        waitForDialog(list, R.string.something_went_wrong);
    }

    @Test
    public void overviewShowsTheUser() throws Exception {
        signIn("seller", "1234");
        UserIdCheckerActivity screen = user("101");
        // Every field is compared as the exact displayed string, so a change to units, currency
        // suffix or date format breaks this test.
        assertEquals("10 EGP", text(screen, R.id.txt_balance));
        assertEquals("101", text(screen, R.id.txt_id));
        assertEquals("Omar Ali", text(screen, R.id.txt_name));
        assertEquals("01001234567", text(screen, R.id.txt_phone));
        assertEquals("2099-01-01 00:00:00", text(screen, R.id.txt_expiration));
        assertEquals(screen.getString(R.string.active), text(screen, R.id.txt_status));
        assertEquals("Home 10M", text(screen, R.id.txt_package_name));
        assertEquals("2026-12-16 20:15:00", text(screen, R.id.txt_last_online));
        assertEquals("3 GB", text(screen, R.id.txt_downlimit));
        assertEquals("500 MB", text(screen, R.id.txt_uplimit));
        assertEquals("3 GB", text(screen, R.id.txt_total));
    }

    @Test
    public void overviewRules() throws Exception {
        signIn("seller", "1234");
        // User 102 is expired: its status shows the expired string in red_500, and its total reads
        // "0 GB".
        UserIdCheckerActivity sara = user("102");
        assertEquals("Sara", text(sara, R.id.txt_name));
        assertEquals(sara.getString(R.string.expired), text(sara, R.id.txt_status));
        assertEquals(sara.getColor(R.color.red_500), ((TextView) sara.findViewById(R.id.txt_status)).getCurrentTextColor());
        assertEquals("0 GB", text(sara, R.id.txt_total));

        // User 103 has no name, so the name view is GONE rather than empty. Its upload limit stays
        // as "1024 MB" while its total is shown as "1 GB".
        UserIdCheckerActivity kareem = user("103");
        assertEquals(View.GONE, kareem.findViewById(R.id.txt_name).getVisibility());
        assertEquals("1 MB", text(kareem, R.id.txt_downlimit));
        assertEquals("1024 MB", text(kareem, R.id.txt_uplimit));
        assertEquals("1 GB", text(kareem, R.id.txt_total));

        // An id the server does not know ends in the generic error dialog.
        UserIdCheckerActivity unknown = Robolectric.buildActivity(UserIdCheckerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserIdCheckerActivity.class).putExtra("id", "999")).setup().get();
        waitForDialog(unknown, R.string.something_went_wrong);

        // The server answers only once the screen is gone.
        synchronized (server) {
            // The screen is built, loaded and torn down while the server's monitor is held, so its
            // request is still unanswered when pause, stop and destroy run.
            ActivityController<UserIdCheckerActivity> left = Robolectric.buildActivity(UserIdCheckerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UserIdCheckerActivity.class).putExtra("id", "101")).setup();
            until(() -> left.get().findViewById(R.id.txt_user) != null);
            left.pause().stop().destroy();
        }
        // After the monitor is released, the looper keeps running for one second of wall time,
        // about 200 passes of until's 5 ms sleep. This lets the late answer reach the destroyed
        // screen while the test is still running, and the test passes if that throws nothing.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void qrCodeGivesTheUser() throws Exception {
        signIn("seller", "1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Opened with camera permission and no "id" extra, the screen starts with no user view.
        UserIdCheckerActivity screen = Robolectric.buildActivity(UserIdCheckerActivity.class).setup().get();
        assertNull(screen.findViewById(R.id.txt_user));
        SparseArray<Barcode> seen = new SparseArray<>();
        seen.put(0, new Barcode("101"));
        // A detection holding one barcode with the value "101" is handed to the screen's detector,
        // as a camera frame would be.
        screen.barcodeDetector.receiveFrame(seen);
        until(() -> screen.findViewById(R.id.txt_user) != null && text(screen, R.id.txt_user).equals("omar.ali"));
        // The scanned value is written back into the screen's own intent as its "id" extra.
        assertEquals("101", screen.getIntent().getStringExtra("id"));
    }

    @Test
    public void actionsFollowThePermissions() throws Exception {
        signIn("seller", "1234");
        UserIdCheckerActivity screen = user("101");
        // Each card is checked for its target and extras. Send money carries the id, charge and
        // activate set their flag extras to "true", and change service leaves the charge extra
        // unset.
        Intent send = tap(screen, R.id.card_send_money);
        assertEquals(SendMoneyActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("101", send.getStringExtra("id"));
        Intent charge = tap(screen, R.id.card_charge);
        assertEquals(ProfilesActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals("true", charge.getStringExtra("charge"));
        Intent change = tap(screen, R.id.card_change_service);
        assertEquals(ProfilesActivity.class.getName(), change.getComponent().getClassName());
        assertNull(change.getStringExtra("charge"));
        Intent activate = tap(screen, R.id.card_activate_service);
        assertEquals("true", activate.getStringExtra("activate"));
        View card = screen.findViewById(R.id.card_activate_service);
        // The long press is made by hand: ACTION_DOWN, then the looper advances by the long-press
        // timeout, then ACTION_UP.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press starts ActivateActivity, and the assertNull after it shows the release
        // did not also fire a click that started a second screen.
        assertEquals(ActivateActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The second account has narrower rights. Charge goes straight to ChargeActivity and
        // activate straight to ActivateActivity, while change service starts nothing and shows the
        // no_permission toast.
        signIn("basic", "5'6\\78");
        UserIdCheckerActivity limited = user("103");
        assertEquals(ChargeActivity.class.getName(), tap(limited, R.id.card_charge).getComponent().getClassName());
        assertEquals(ActivateActivity.class.getName(), tap(limited, R.id.card_activate_service).getComponent().getClassName());
        assertNull(tap(limited, R.id.card_change_service));
        assertEquals(limited.getString(R.string.no_permission), toast());
    }
}
