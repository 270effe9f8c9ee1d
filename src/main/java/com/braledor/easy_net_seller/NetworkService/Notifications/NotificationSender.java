/*
 * Writes a notification in English and Arabic for one subscriber. The four setters must run before
 * sendNotification, which copies whatever the fields hold at that moment; a field left unset goes
 * into the map as null.
 */
package com.braledor.easy_net_seller.NetworkService.Notifications;

import android.content.Context;

import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * Delivers a notification to the subscriber's app: the four texts become a new child under
 * users/<ApiUtils.RECIVER_PACKAGE>/<userId>/notifications in the Firebase Realtime Database.
 */
public class NotificationSender {
    private String title_en, title_ar, message_en, message_ar;

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public void setTitle_ar(String title_ar) {
        this.title_ar = title_ar;
    }

    public void setMessage_en(String message_en) {
        this.message_en = message_en;
    }

    public void setMessage_ar(String message_ar) {
        this.message_ar = message_ar;
    }

    public void sendNotification(String userId, Context context) {
        HashMap<String, String> notification = new HashMap<>();
        notification.put("title_en", title_en);
        notification.put("title_ar", title_ar);
        notification.put("message_en", message_en);
        notification.put("message_ar", message_ar);
        // push() adds a child under a newly generated key, so every call stores another entry
        // instead of overwriting the last one; setValue writes the map as that child's fields.
        FirebaseDatabase.getInstance().getReference("users").child(ApiUtils.RECIVER_PACKAGE)
                .child(userId).child("notifications").push().setValue(notification);
    }
}
