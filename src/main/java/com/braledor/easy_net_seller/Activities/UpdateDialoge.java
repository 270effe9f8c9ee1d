/*
 * Builds and shows a two-button alert on the activity given to the constructor. Confirming starts
 * an ACTION_VIEW intent for a market: URI that carries the app's own package name, and cancelling
 * only dismisses the dialog.
 */
package com.braledor.easy_net_seller.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.braledor.easy_net_seller.R;

/**
 * Tells that a newer version is in the store, and opens this package's store page on request.
 */
public class UpdateDialoge {
    Activity activity;

    public UpdateDialoge(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_available)
                .setMessage(R.string.newer_version_in_store)
                .setPositiveButton(R.string.update, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
