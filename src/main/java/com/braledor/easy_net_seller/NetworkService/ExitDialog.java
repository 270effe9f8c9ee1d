/*
 * Keeps a reference to an Activity and a shown flag, and clears the private "data"
 * SharedPreferences file on logout.
 */
package com.braledor.easy_net_seller.NetworkService;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

public class ExitDialog {

    Activity activity;
    Dialog mDialog;
    private boolean shown = false;
    private NotificationManagerCompat notificationManager;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean isShown() {
        return shown;
    }

    public void dimiss() {
        shown = false;
        mDialog.dismiss();
    }

    /**
     * Removes every entry in the "data" preferences; apply writes to disk asynchronously, while
     * the in-memory preferences are empty at once.
     */
    public void logout() {
        SharedPreferences pref = activity.getSharedPreferences("data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }
}
