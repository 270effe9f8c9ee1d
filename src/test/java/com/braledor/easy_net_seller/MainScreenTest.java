/*
 * Checks MainActivity from start to exit: the licence refusal, loading the manager and dashboard,
 * the profile fragment, picture changes from Firebase, the dashboard's routes to other screens,
 * picture upload, logout, back handling and the update prompt. Most tests sign in through
 * AppTest.signIn and work on the returned screen; the licence and update tests build MainActivity
 * directly. managerNode gives the Firebase path of a manager's record, whose image child the tests
 * read or write. showProfile opens the profile fragment that several tests inspect.
 */
package com.braledor.easy_net_seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braledor.easy_net_seller.Activities.CheckCardActivity;
import com.braledor.easy_net_seller.Activities.LoginActivity;
import com.braledor.easy_net_seller.Activities.MainActivity;
import com.braledor.easy_net_seller.Activities.UserIdCheckerActivity;
import com.braledor.easy_net_seller.Activities.UsersListActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The main screen: licence check, loading and refresh, dashboard, profile and picture, back, update prompt. */
public class MainScreenTest extends AppTest {

    /**
     * Path managers/com_braledor_easy_net_seller/<username>; tests write its image child to change
     * the picture the screen shows.
     */
    private static DatabaseReference managerNode(String username) {
        return FirebaseDatabase.getInstance().getReference("managers").child("com_braledor_easy_net_seller").child(username);
    }

    private static void showProfile(MainActivity main) {
        main.findViewById(R.id.img).performClick();
        // Idling commits the fragment transaction, so the MY_FRAGMENT lookup that follows can find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void licenceIsRefused() throws Exception {
        // With the flag off, the screen runs its licence check, and the wrong_licence dialog is
        // expected.
        MainActivity.LICENCE_CHECKED = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The clock stays still: the scheduled finish1 ends the process.
        until(Duration.ZERO, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                text(d.getWindow().getDecorView(), android.R.id.message).equals(main.getString(R.string.wrong_licence))));
        // The flag is still false after a refusal.
        assertFalse(MainActivity.LICENCE_CHECKED);
    }

    @Test
    public void openingLoadsManagerAndDashboardThenRefreshReloads() throws Exception {
        MainActivity main = signIn("seller", "1234");
        assertEquals("Ahmed Hassan", text(main, R.id.txt_manager_name));
        assertEquals("500 EGP", text(main, R.id.txt_balance));
        assertEquals("120", text(main, R.id.txt_reward_points));
        showProfile(main);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT"));

        // A key the server rejects makes the refresh fail: the error dialog must show, and the
        // swipe spinner must be stopped.
        com.braledor.easy_net_seller.NetworkService.ApiUtils.KEY = "expired";
        main.findViewById(R.id.lay_refresh).performClick();
        waitForDialog(main, R.string.something_went_wrong);
        assertFalse(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) main.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    @Test
    public void managerPictureFollowsTheImageNode() throws Exception {
        MainActivity main = signIn("basic", "5'6\\78");
        ImageView img = main.findViewById(R.id.img);
        // The drawable is cleared first, so the assertion below sees only what the image change
        // sets.
        img.setImageDrawable(null);
        // The text "null" in the image node makes the screen fall back to R.drawable.profile.
        managerNode("basic").child("image").setValue("null");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.profile, shadowOf(img.getDrawable()).getCreatedFromResId());

        // A second MainActivity is loaded, refreshed once, then destroyed. AUTH_MODEL is cleared
        // before each wait so each until sees a fresh load.
        MainActivity.AUTH_MODEL = null;
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> MainActivity.AUTH_MODEL != null);
        MainActivity.AUTH_MODEL = null;
        closed.get().findViewById(R.id.lay_refresh).performClick();
        until(() -> MainActivity.AUTH_MODEL != null);
        closed.pause().stop().destroy();
        // The image node changes after that screen is destroyed. There is no assertion, so the
        // test passes if delivering the change throws nothing.
        managerNode("basic").child("image").setValue("file:/picture.png");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardOpensTheOtherScreens() throws Exception {
        MainActivity main = signIn("seller", "1234");
        View manual = main.findViewById(R.id.lay_manual);
        // card_manual toggles lay_manual between VISIBLE and GONE.
        main.findViewById(R.id.card_manual).performClick();
        assertEquals(View.VISIBLE, manual.getVisibility());
        main.findViewById(R.id.card_manual).performClick();
        assertEquals(View.GONE, manual.getVisibility());

        // An empty id field gives a toast and starts nothing.
        main.findViewById(R.id.btn_search).performClick();
        assertEquals(main.getString(R.string.pls_enter_id), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ((TextView) main.findViewById(R.id.txt_id)).setText("101");
        main.findViewById(R.id.btn_search).performClick();
        Intent byId = shadowOf(main).getNextStartedActivity();
        assertEquals(UserIdCheckerActivity.class.getName(), byId.getComponent().getClassName());
        assertEquals("101", byId.getStringExtra("id"));

        // The QR entry opens the same user screen with no "id" extra, leaving it to scan one.
        main.findViewById(R.id.img_qr).performClick();
        Intent byQr = shadowOf(main).getNextStartedActivity();
        assertEquals(UserIdCheckerActivity.class.getName(), byQr.getComponent().getClassName());
        assertFalse(byQr.hasExtra("id"));
        main.findViewById(R.id.card_service).performClick();
        assertEquals(UsersListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.card_check_cards).performClick();
        assertEquals(CheckCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profilePictureIsCroppedUploadedAndSaved() throws Exception {
        MainActivity main = signIn("seller", "1234");
        showProfile(main);
        View profile = main.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT").getView();
        assertEquals("500 EGP", text(profile, R.id.txt_balance));
        assertEquals("Ahmed Hassan", text(profile, R.id.txt_manager_name));

        profile.findViewById(R.id.img_profile).performClick();
        // The picture button asks for a file through ACTION_GET_CONTENT, started for a result.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An 8×8 PNG is written to a temp file and returned as the picked content.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        View upload = profile.findViewById(R.id.btn_upload);
        // Choosing a picture brings up the upload button.
        assertEquals(View.VISIBLE, upload.getVisibility());

        upload.performClick();
        DatabaseReference image = managerNode("seller").child("image");
        // The button hides when the upload ends. The image node must then hold a file: URL under
        // /images/ whose bytes match the picked file exactly.
        until(() -> upload.getVisibility() == View.GONE);
        String url = (String) read(image);
        assertTrue(url.startsWith("file:"));
        assertTrue(url.contains("/images/"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath())));
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() throws Exception {
        MainActivity main = signIn("seller", "1234");
        // A saved username is put in first, so the logout can be seen removing it.
        main.getSharedPreferences("data", 0).edit().putString("username", "seller").apply();
        showProfile(main);
        main.findViewById(R.id.btn_logout).performClick();
        assertFalse(main.getSharedPreferences("data", 0).contains("username"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logout opens LoginActivity and finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesTheProfileThenNeedsTwoPresses() throws Exception {
        MainActivity main = signIn("seller", "1234");
        showProfile(main);
        // The first back only pops the profile fragment.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT"));
        assertFalse(main.isFinishing());

        // The next back only warns with a toast. Waiting 2100 ms lets the window lapse, so the
        // third back warns again and only the fourth, within the window, finishes.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_to_exit), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updatePromptOpensTheStorePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without signIn, with update called directly to show the prompt.
        main.update();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.newer_version_in_store), text(dialog.getWindow().getDecorView(), android.R.id.message));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.braledor.easy_net_seller"), store.getData());
    }
}
