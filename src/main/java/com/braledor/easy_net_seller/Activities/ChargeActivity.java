/*
 * Activates a subscriber's service with a prepaid card PIN in three stages: Charge builds the
 * request map and loads a local page in the WebView, the page's key function is called with that
 * map as JSON, and waitForPlayLoad polls once a second until ApiUtils.PAYLOAD is non-null, then
 * post_the_data sends it to the charge endpoint. ApiUtils.PAYLOAD is a static field that any
 * screen using the same page also writes, so each request clears it first. On a reply with status
 * 200 the subscriber also gets a notification that names the signed-in seller.
 */
package com.braledor.easy_net_seller.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.easy_net_seller.Models.ChargeModel;
import com.braledor.easy_net_seller.NetworkService.APIService;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.braledor.easy_net_seller.NetworkService.JsonEncoder;
import com.braledor.easy_net_seller.NetworkService.Notifications.NotificationSender;
import com.braledor.easy_net_seller.NetworkService.PayloadBody;
import com.braledor.easy_net_seller.NetworkService.WebAppInterface;
import com.braledor.easy_net_seller.R;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activates the service of the user in the "id" extra with a prepaid card: the manager types the
 * card's PIN, and it is posted to user/activate with the method "card".
 */
public class ChargeActivity extends AppCompatActivity {
    /**
     * Subscriber id from the "id" extra; it is sent as user_id and is also the target of the
     * notification.
     */
    String ID;
    EditText txt_card;
    Button btn_charge;
    WebView webView;
    /**
     * Progress dialog of the current request; both Retrofit callbacks dismiss it before showing
     * their result.
     */
    KAlertDialog pDialog;
    JsonEncoder jsonEncoder;
    /**
     * Reused across taps; Charge clears it before refilling it, so no key from an earlier request
     * survives.
     */
    HashMap<String, String> playloadMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        ID = getIntent().getStringExtra("id");
        txt_card = findViewById(R.id.txt_card);
        btn_charge = findViewById(R.id.btn_charge);

        webView = findViewById(R.id.webView);
        // JavaScript must be on for the page's key function and for the "Android" bridge object
        // the page can call.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        btn_charge.setOnClickListener(v -> {
            // isEmpty on the Editable catches only an empty field; a field of spaces passes and is
            // sent as the PIN.
            if (TextUtils.isEmpty(txt_card.getText()))
                Toast.makeText(this, R.string.please_enter_card_number, Toast.LENGTH_SHORT).show();
            else
                Charge(txt_card.getText().toString());
        });
    }

    private void Charge(String pin) {
        pDialog = new KAlertDialog(this, KAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading));
        // Not cancelable, so a back press can't close it while the request is in flight; only the
        // callbacks dismiss it.
        pDialog.setCancelable(false);
        pDialog.show();
        // The same keys as ActivateActivity's payload, with the card's PIN.
        playloadMap.clear();
        playloadMap.put("method", "card");
        playloadMap.put("pin", pin);
        playloadMap.put("user_id", ID);
        playloadMap.put("money_collected", "true");
        // The literal text "null", not a JSON null.
        playloadMap.put("comments", "null");
        jsonEncoder = new JsonEncoder(playloadMap);
        // Cleared before the page loads so waitForPlayLoad can't pick up a payload left by an
        // earlier request.
        ApiUtils.PAYLOAD = null;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote wraps the JSON in a JavaScript string literal, escaping quotes
                // and backslashes, so key() gets it as one string argument, e.g.
                // key("{\"pin\":\"1234\",...}").
                webView.loadUrl("javascript:key(" + JSONObject.quote(jsonEncoder.getJson()) + ")");
                waitForPlayLoad();
            }
        });
    }

    /**
     * Reschedules itself every 1000 ms, with no limit, while PAYLOAD is null, and calls
     * post_the_data once as soon as it is set.
     */
    private void waitForPlayLoad() {
        new Handler().postDelayed(() -> {
            if (ApiUtils.PAYLOAD == null) {
                Log.d("Repeat in Charge", "to get Playload");
                waitForPlayLoad();
            } else {
                post_the_data();
            }
        }, 1000);
    }

    private void post_the_data() {
        // Lenient Gson also accepts slightly malformed JSON when it parses the reply into
        // ChargeModel.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL).addConverterFactory(GsonConverterFactory.create(gson)).build();
        APIService apiService = retrofit.create(APIService.class);
        // The payload goes in the body, and ApiUtils.KEY is passed with a "Bearer " prefix.
        apiService.charge(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY).enqueue(new Callback<ChargeModel>() {
            @Override
            public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response) {
                pDialog.dismiss();
                // A non-2xx HTTP reply shows the HTTP reason phrase and stops here.
                if (!response.isSuccessful()) {
                    new KAlertDialog(ChargeActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                ChargeModel data = response.body();
                // The HTTP call succeeded, but the body carries its own status: only 200 counts as
                // activated, and any other value shows the server's message. The Long is unboxed
                // for the comparison.
                if (data.getStatus() == 200) {
                    NotificationSender notificationSender = new NotificationSender();
                    notificationSender.setTitle_en("Service has been Activated");
                    notificationSender.setTitle_ar("تم تجديد باقتك");
                    // Uses the first name of the signed-in seller, taken from MainActivity's
                    // static AUTH_MODEL.
                    notificationSender.setMessage_en("Your service has been activated with a card by " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                    notificationSender.setMessage_ar("تم تجديد باقتك بكارت بواسطة " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                    // Sent before the success dialog; ID is the subscriber, not the seller.
                    notificationSender.sendNotification(ID, ChargeActivity.this);
                    new KAlertDialog(ChargeActivity.this, KAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.nice))
                            .setContentText(getString(R.string.service_activated))
                            .show();
                } else {
                    new KAlertDialog(ChargeActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(data.getMessage())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ChargeModel> call, Throwable t) {
                // Network or parsing failure; the progress dialog is closed first so the screen is
                // usable again.
                pDialog.dismiss();
                new KAlertDialog(ChargeActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }
}
