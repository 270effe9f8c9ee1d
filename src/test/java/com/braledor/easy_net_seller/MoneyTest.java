/*
 * Runs the money and service flows against the server: send money, change service, activate by
 * balance or points, and charge by card. Most flows follow the same order: open the screen with
 * open or changeTo, act on it, confirm the dialog, run the page script with runPage, then wait for
 * the result dialog. The tests then check balances or the notification written to Firebase.
 * Failure cases cover missing input, server refusals whose raw message is shown, and a base URL
 * swapped to cutOffServer so the request fails.
 */
package com.braledor.easy_net_seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.braledor.easy_net_seller.Activities.ActivateActivity;
import com.braledor.easy_net_seller.Activities.ChargeActivity;
import com.braledor.easy_net_seller.Activities.ProfilesActivity;
import com.braledor.easy_net_seller.Activities.SendMoneyActivity;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

/** Send money, change service, activate, charge by card, and the notifications they send. */
public class MoneyTest extends AppTest {

    private static <T extends Activity> T open(Class<T> type, String id, String extra) {
        // The id always goes in the "id" extra. A non-null extra name is added with the value
        // "true", the form used for the charge and activate flags.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id);
        if (extra != null) intent.putExtra(extra, "true");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The newest notification the subscriber's app was sent. */
    private static Map<?, ?> notification(String userId) {
        // Reads users/<receiver package>/<id>/notifications and takes the last value in the map's
        // iteration order. It fails if no notification has been written.
        Map<?, ?> all = (Map<?, ?>) read(FirebaseDatabase.getInstance().getReference("users")
                .child(ApiUtils.RECIVER_PACKAGE).child(userId).child("notifications"));
        return (Map<?, ?>) new ArrayList<>(all.values()).get(all.size() - 1);
    }

    private static ProfilesActivity changeTo(String id, String extra, int row) throws Exception {
        // Opens the profile list for a user and picks the given row once both profiles are loaded.
        // It then confirms the change-now-or-later dialog and runs the page script, leaving the
        // caller to wait for the outcome.
        ProfilesActivity profiles = open(ProfilesActivity.class, id, extra);
        ListView list = profiles.findViewById(R.id.list_profiles);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        confirm(waitForDialog(profiles, R.string.change_now_or_later));
        runPage(profiles.findViewById(R.id.web_encode));
        return profiles;
    }

    @Test
    public void sendMoneyMovesBalanceAndNotifies() throws Exception {
        signIn("seller", "1234");
        SendMoneyActivity send = open(SendMoneyActivity.class, "101", null);
        // Both balances must be loaded before sending, so the later values can be compared: 500 −
        // 5 = 495 for the seller and 10 + 5 = 15 for the subscriber.
        until(() -> text(send, R.id.myBalance).equals("500 EGP") && text(send, R.id.userBalance).equals("10 EGP"));
        send.findViewById(R.id.card_5).performClick();
        confirm(waitForDialog(send, R.string.send_money1));
        runPage(send.findViewById(R.id.webView));
        waitForDialog(send, R.string.successfull_sent_money);
        until(() -> text(send, R.id.myBalance).equals("495 EGP") && text(send, R.id.userBalance).equals("15 EGP"));
        assertEquals("Received Balance", notification("101").get("title_en"));
        assertTrue(((String) notification("101").get("message_en")).contains("5 £ From Ahmed"));
    }

    @Test
    public void sendMoneyFailures() throws Exception {
        signIn("basic", "5'6\\78");
        SendMoneyActivity send = open(SendMoneyActivity.class, "103", null);
        // With no amount, the send button only shows a toast.
        send.findViewById(R.id.btn_send).performClick();
        assertEquals(send.getString(R.string.enter_amount), toast());

        // Sending 50 from this account ends in the no_money dialog.
        send.findViewById(R.id.card_50).performClick();
        confirm(waitForDialog(send, R.string.send_money1));
        runPage(send.findViewById(R.id.webView));
        waitForDialog(send, R.string.no_money);

        ((TextView) send.findViewById(R.id.txt_amount)).setText("0");
        // An amount of 0 goes through to the server, and its message is shown as the dialog text.
        send.findViewById(R.id.btn_send).performClick();
        confirm(waitForDialog(send, R.string.send_money1));
        runPage(send.findViewById(R.id.webView));
        until(() -> dialogText().equals("The amount must be a positive number"));

        send.findViewById(R.id.card_2).performClick();
        confirm(waitForDialog(send, R.string.send_money1));
        runPage(send.findViewById(R.id.webView));
        // The base URL is swapped only after runPage returns, so the test relies on the send
        // request reading BASE_URL after that point.
        ApiUtils.BASE_URL = cutOffServer();
        waitForDialog(send, R.string.something_went_wrong);
    }

    @Test
    public void changeServiceChangesAndNotifies() throws Exception {
        signIn("seller", "1234");
        // Row 1 is the second profile, and the notification must name it.
        ProfilesActivity profiles = changeTo("101", null, 1);
        waitForDialog(profiles, R.string.profile_changd);
        assertTrue(((String) notification("101").get("message_en")).startsWith("Your Service have been changed to Home 30M"));

        // With the charge or activate flag set, a change leads on to ChargeActivity or
        // ActivateActivity.
        ProfilesActivity charge = changeTo("101", "charge", 0);
        waitForNext(charge, ChargeActivity.class);
        ProfilesActivity activate = changeTo("101", "activate", 0);
        waitForNext(activate, ActivateActivity.class);

        // For an unknown id, the server's raw code is shown as the dialog text.
        ProfilesActivity unknown = changeTo("999", null, 0);
        until(() -> dialogText().equals("rsp_user_not_found"));

        ProfilesActivity broken = changeTo("101", null, 0);
        ApiUtils.BASE_URL = cutOffServer();
        waitForDialog(broken, R.string.something_went_wrong);
    }

    @Test
    public void activateByBalanceAndByPoints() throws Exception {
        signIn("seller", "1234");
        ActivateActivity activate = open(ActivateActivity.class, "101", null);
        until(() -> text(activate, R.id.txt_service_name).equals("Home 10M"));
        // The screen shows the account balance, the balance and points the service needs, and the
        // points held. Paying by balance leaves 500 − 100 = 400.
        assertEquals("500", text(activate, R.id.txt_balance));
        assertEquals("100", text(activate, R.id.txt_required_balance));
        assertEquals("50", text(activate, R.id.txt_required_points));
        assertEquals("120", text(activate, R.id.txt_reward_points));
        activate.findViewById(R.id.btn_active_balance).performClick();
        confirm(waitForDialog(activate, R.string.activate_service));
        runPage(activate.findViewById(R.id.webView));
        waitForDialog(activate, R.string.service_activated);
        until(() -> text(activate, R.id.txt_balance).equals("400"));
        assertEquals("Home 10M have been Activated  by Ahmed", notification("101").get("message_en"));

        signIn("basic", "5'6\\78");
        ActivateActivity poor = open(ActivateActivity.class, "103", null);
        // This account holds 0 reward points, and paying by points ends in not_enough.
        until(() -> text(poor, R.id.txt_reward_points).equals("0"));
        poor.findViewById(R.id.btn_active_points).performClick();
        confirm(waitForDialog(poor, R.string.activate_service));
        runPage(poor.findViewById(R.id.webView));
        waitForDialog(poor, R.string.not_enough);

        // For an unknown user the error dialog shows, and both pay buttons then show nothing new:
        // the latest dialog is still the same object.
        ActivateActivity unknown = open(ActivateActivity.class, "999", null);
        Dialog error = waitForDialog(unknown, R.string.something_went_wrong);
        unknown.findViewById(R.id.btn_active_balance).performClick();
        unknown.findViewById(R.id.btn_active_points).performClick();
        assertSame(error, ShadowDialog.getLatestDialog());

        poor.findViewById(R.id.btn_active_balance).performClick();
        confirm(waitForDialog(poor, R.string.activate_service));
        runPage(poor.findViewById(R.id.webView));
        // As in sendMoneyFailures, the swap after runPage makes the activation request fail with
        // the generic error.
        ApiUtils.BASE_URL = cutOffServer();
        waitForDialog(poor, R.string.something_went_wrong);
    }

    @Test
    public void chargeByCardOnce() throws Exception {
        signIn("seller", "1234");
        ChargeActivity charge = open(ChargeActivity.class, "102", null);
        // An empty card field only shows a toast.
        charge.findViewById(R.id.btn_charge).performClick();
        assertEquals(charge.getString(R.string.please_enter_card_number), toast());

        ((TextView) charge.findViewById(R.id.txt_card)).setText("12345678");
        charge.findViewById(R.id.btn_charge).performClick();
        runPage(charge.findViewById(R.id.webView));
        waitForDialog(charge, R.string.service_activated);
        assertEquals("Service has been Activated", notification("102").get("title_en"));

        // The same card is refused the second time with the raw rsp_invalid_card message.
        charge.findViewById(R.id.btn_charge).performClick();
        runPage(charge.findViewById(R.id.webView));
        until(() -> dialogText().equals("rsp_invalid_card"));
    }
}
