/*
 * Drives the card-check screen end to end under Robolectric with the AppTest helpers. A PIN is
 * typed or scanned, the check button leads to the WebView page step, and the test waits for the
 * next activity or dialog. The cases cover an available card and its details, a used card whose
 * user name leads to a filtered users list with one row, the input and server error paths, and a
 * camera scan that fills the field and the clipboard.
 */
package com.braledor.easy_net_seller.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.easy_net_seller.AppTest;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.braledor.easy_net_seller.R;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Checking a prepaid card, typed or scanned, its details and who used it. */
public class CardsTest extends AppTest {

    /**
     * Types the PIN, presses check, runs the page in the screen's WebView, then waits for the
     * CardDetails activity that follows and returns it.
     */
    private static CardDetails check(CheckCardActivity screen, String pin) throws Exception {
        ((TextView) screen.findViewById(R.id.txt_card)).setText(pin);
        screen.findViewById(R.id.btn_check).performClick();
        runPage(screen.findViewById(R.id.webView));
        waitForNext(screen, CardDetails.class);
        return next(screen, CardDetails.class);
    }

    @Test
    public void checkCardShowsAvailableCard() throws Exception {
        signIn("seller", "1234");
        CheckCardActivity screen = Robolectric.buildActivity(CheckCardActivity.class).setup().get();
        CardDetails card = check(screen, "12345678");
        assertEquals("12345678", text(card, R.id.txt_card));
        assertEquals(card.getString(R.string.available_card), text(card, R.id.txt_card_status));
        // An available card's status text is shown in md_green_400.
        assertEquals(card.getColor(R.color.md_green_400), ((TextView) card.findViewById(R.id.txt_card_status)).getCurrentTextColor());
        assertEquals("100 EGP", text(card, R.id.txt_card_value));
        // OK closes the details screen, which the test checks with isFinishing.
        card.findViewById(R.id.btn_ok).performClick();
        assertEquals(true, card.isFinishing());
    }

    @Test
    public void usedCardLeadsToItsUser() throws Exception {
        signIn("seller", "1234");
        CardDetails card = check(Robolectric.buildActivity(CheckCardActivity.class).setup().get(), "87654321");
        assertEquals(card.getString(R.string.used__card), text(card, R.id.txt_card_status));
        assertEquals("sara.n", text(card, R.id.txt_used_by));
        assertEquals("2026-11-20 10:00:00", text(card, R.id.txt_used_at));

        // Tapping the user name opens UsersListActivity with the used-by name as its "search"
        // extra.
        card.findViewById(R.id.card_username).performClick();
        UsersListActivity list = next(card, UsersListActivity.class);
        assertEquals("sara.n", list.getIntent().getStringExtra("search"));
        runPage(list.findViewById(R.id.webView));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list is bound only after the payload poll and the request, so the test waits for an
        // adapter and exactly one row.
        until(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
        assertEquals("sara.n", text(rows.getChildAt(0), R.id.usersList_username));
    }

    @Test
    public void checkCardRules() throws Exception {
        signIn("seller", "1234");
        CheckCardActivity screen = Robolectric.buildActivity(CheckCardActivity.class).setup().get();
        // An empty field gives the enter-card-number toast.
        screen.findViewById(R.id.btn_check).performClick();
        assertEquals(screen.getString(R.string.please_enter_card_number), toast());
        ((TextView) screen.findViewById(R.id.txt_card)).setText("123");
        screen.findViewById(R.id.btn_check).performClick();
        assertEquals(screen.getString(R.string.at_least_4_numbers), toast());

        ((TextView) screen.findViewById(R.id.txt_card)).setText("0000");
        screen.findViewById(R.id.btn_check).performClick();
        runPage(screen.findViewById(R.id.webView));
        waitForDialog(screen, R.string.invalid_card);

        ((TextView) screen.findViewById(R.id.txt_card)).setText("1234");
        screen.findViewById(R.id.btn_check).performClick();
        runPage(screen.findViewById(R.id.webView));
        // BASE_URL is swapped after the page step but before the wait, so this check ends on the
        // generic error dialog instead of a card result.
        ApiUtils.BASE_URL = cutOffServer();
        waitForDialog(screen, R.string.something_went_wrong);
    }

    @Test
    public void scannedCardFillsTheField() throws Exception {
        // The camera permission is granted up front so that opening the scanner doesn't stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        CheckCardActivity screen = Robolectric.buildActivity(CheckCardActivity.class).setup().get();
        View camera = screen.findViewById(R.id.lay_camera_barcode);
        screen.findViewById(R.id.btn_qr).performClick();
        assertEquals(View.VISIBLE, camera.getVisibility());

        SparseArray<Barcode> seen = new SparseArray<>();
        // One barcode with the value 12345678 is fed to the detector directly, with no camera
        // involved.
        seen.put(0, new Barcode("12345678"));
        screen.barcodeDetector.receiveFrame(seen);
        // The scan result is posted to the main looper, so the looper is idled before the field is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12345678", text(screen, R.id.txt_card));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A successful scan hides the camera layout as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, camera.getVisibility());

        // Two more taps show the camera and then hide it, so btn_qr toggles it.
        screen.findViewById(R.id.btn_qr).performClick();
        screen.findViewById(R.id.btn_qr).performClick();
        assertEquals(View.INVISIBLE, camera.getVisibility());
        screen.findViewById(R.id.btn_qr).performClick();
        // A third tap shows it again, and a second scan replaces the field's value.
        seen.put(0, new Barcode("87654321"));
        screen.barcodeDetector.receiveFrame(seen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("87654321", text(screen, R.id.txt_card));
    }
}
