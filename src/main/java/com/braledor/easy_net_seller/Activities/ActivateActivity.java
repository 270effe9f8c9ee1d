/*
 * Shows a service's activation details for the id passed in the intent and lets the user pay for
 * activation from balance or from reward points. Details are fetched with getActivateDetails,
 * which fills the labels and the shared model field that both buttons require. A confirmed payment
 * goes through Charge: it encodes the request map and hands it to a local page in the WebView.
 * Polling then waits for ApiUtils.PAYLOAD to appear. Finally post_the_data sends it to the charge
 * endpoint and reloads the details.
 */
package com.braledor.easy_net_seller.Activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.easy_net_seller.Models.ActivateDetailsModel;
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

public class ActivateActivity extends AppCompatActivity {
    TextView  txt_reward_points, txt_balance, txt_service_name, txt_service_details, txt_required_balance, txt_required_points;
    /**
     * Id read from the "id" extra; it is sent both as the details query and as the payload's
     * user_id and notification target.
     */
    String ID;
JsonEncoder jsonEncoder;
    KAlertDialog pDialog;
    Button btn_active_balance, btn_active_points;
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * Reused request map, cleared at the start of every Charge so keys from a previous attempt
     * cannot leak into the next payload.
     */
    HashMap<String, String> playloadMap = new HashMap<>();
    /**
     * Latest details response; stays null until the first successful fetch, and is replaced on
     * each refresh.
     */
    ActivateDetailsModel model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        txt_reward_points = findViewById(R.id.txt_reward_points);
        txt_balance = findViewById(R.id.txt_balance);
        txt_service_name = findViewById(R.id.txt_service_name);
        txt_service_details = findViewById(R.id.txt_service_details);
        txt_required_balance = findViewById(R.id.txt_required_balance);
        txt_required_points = findViewById(R.id.txt_required_points);
        btn_active_balance = findViewById(R.id.btn_active_balance);
        btn_active_points = findViewById(R.id.btn_active_points);

        webView = findViewById(R.id.webView);
        // JavaScript must be on because Charge later calls the page's key function through a
        // javascript: URL; the object registered next is exposed to page scripts under the name
        // "Android".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        ID = getIntent().getStringExtra("id");
        getActivateDetails();
        btn_active_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until details have loaded, since the dialog text reads the
                // required amount from model.
                if (model == null) return;
        new KAlertDialog(ActivateActivity.this, -2)
                .setTitleText(getString(R.string.activate_service))
                .setContentText(getString(R.string.do_you_want_to_activate_and_pay) +" "+model.getData().getRequiredAmount())
                .setConfirmText(getString(R.string.active_service))
                .setCancelText(getString(R.string.no_thanks))
                .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(KAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // "credit" and "reward_points" become the payload's method value and
                        // select which funds pay for activation.
                        Charge("credit");
                    }
                }).show();

            }
        });
        btn_active_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the balance button; the dialog shows required points instead of
                // the amount.
                if (model == null) return;
         new KAlertDialog(ActivateActivity.this, -2)
                .setTitleText(getString(R.string.activate_service))
                .setContentText(getString(R.string.do_you_want_to_activate_and_pay) +" "+model.getData().getRequiredPoints()+" "+getString(R.string.point))
                .setConfirmText(getString(R.string.active_service))
                .setCancelText(getString(R.string.no_thanks))
                .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(KAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Charge("reward_points");
                    }
                }).show();
            }
        });

    }

    /**
     * Builds the request and starts the asynchronous chain. It runs progress dialog, then page
     * load, then key(json), then waitForPlayLoad, then post_the_data. The progress dialog stays up
     * until the charge call answers.
     */
    private void Charge(String method) {
        try {
            pDialog = new KAlertDialog(this, KAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
        playloadMap.clear();
        playloadMap.put("method", method);
        // pin is sent empty, money_collected as the text "true" and comments as the text "null",
        // not JSON literals.
        playloadMap.put("pin", "");
        playloadMap.put("user_id",ID);
        playloadMap.put("money_collected", "true");
        playloadMap.put("comments", "null");

        jsonEncoder = new JsonEncoder(playloadMap);

        // Resets the shared payload so the poller waits for a fresh one and cannot post a payload
        // left from an earlier charge.
        ApiUtils.PAYLOAD = null;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote wraps the encoded JSON in quotes and escapes it, so it reaches
                // key() as one JavaScript string literal. This call can only run after the page
                // has loaded, which is why it sits in onPageFinished.
                webView.loadUrl("javascript:key(" + JSONObject.quote(jsonEncoder.getJson()) + ")");
                waitForPlayLoad();
            }
        });
    }

    // Wait for creating the PAYLOAD and Get it
    private void waitForPlayLoad() {
        // Reschedules itself every 1000 ms as long as ApiUtils.PAYLOAD is null; this class never
        // sets it, so posting waits until something else fills it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Charge Card", "to get Playload");

                    waitForPlayLoad();
                } else {
                    post_the_data();
                }

            }
        }, 1000);

    }

    private void post_the_data() {
        // Lenient parsing lets Gson accept slightly malformed JSON in the charge response instead
        // of failing the call.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();


        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();


        APIService apiService = retrofit.create(APIService.class);
        // Sends the payload in the request body and the stored key as a Bearer token.
        Call<ChargeModel> call = apiService.charge(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ChargeModel>() {
            @Override
            public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response) {
                pDialog.dismiss();

                if (!response.isSuccessful()) {
                    new KAlertDialog(ActivateActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();

                    return;
                }
                ChargeModel data = response.body();
                // Refreshes balances after any successful HTTP response. Because the refresh is
                // asynchronous, model still holds the pre-charge details when the notification
                // below is built.
                getActivateDetails();
                // HTTP success alone is not enough: only a body status of 200 counts as activated.
                // Any other status is reported with the not-enough-funds message.
                if (data.getStatus() == 200) {
                    NotificationSender notificationSender=new NotificationSender();
                    notificationSender.setTitle_en("Service hs been Activated");
                    notificationSender.setTitle_ar("تم تجديد باقتك");
                    notificationSender.setMessage_en(model.getData().getProfileName()+" have been Activated  by "+MainActivity.AUTH_MODEL.getClient().getFirstname());
                    notificationSender.setMessage_ar("تم تجديد باقة "+model.getData().getProfileName()+" بواسطة "+MainActivity.AUTH_MODEL.getClient().getFirstname());
                    // Builds English and Arabic texts from the service's profile name and the
                    // signed-in client's first name, then sends them to this id.
                    notificationSender.sendNotification(ID,ActivateActivity.this);
                    new KAlertDialog(ActivateActivity.this, KAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.nice))
                            .setContentText(getString(R.string.service_activated))
                            .show();
                } else {
                    new KAlertDialog(ActivateActivity.this, KAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.not_enough))
                            .show();
                }
            }
            @Override
            public void onFailure(Call<ChargeModel> call, Throwable t) {
                pDialog.dismiss();
                new KAlertDialog(ActivateActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
                Log.d("Errorrr", String.valueOf(t.getMessage()));
            }
        });
    }

    private void getActivateDetails() {

        // A new progress dialog is created per call; it is dismissed in both callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));
        progressDialog.show();
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService apiService = retrofit.create(APIService.class);
        Call<ActivateDetailsModel> call = apiService.get_activate_data("Bearer " + ApiUtils.KEY, ID);
        call.enqueue(new Callback<ActivateDetailsModel>() {
            @Override
            public void onResponse(Call<ActivateDetailsModel> call, Response<ActivateDetailsModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    new KAlertDialog(ActivateActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                // Storing the body enables the two activate buttons; the amount and balance fields
                // are set as text directly, while points are converted with String.valueOf.
                model=response.body();
                txt_balance.setText(model.getData().getManagerBalance());
                txt_required_balance.setText(model.getData().getRequiredAmount());
                txt_required_points.setText(String.valueOf(model.getData().getRequiredPoints()));
                txt_reward_points.setText(String.valueOf(model.getData().getRewardPoints()));
                txt_service_name.setText(model.getData().getProfileName());
                txt_service_details.setText(model.getData().getProfileDescription());
            }

            @Override
            public void onFailure(Call<ActivateDetailsModel> call, Throwable t) {
                progressDialog.dismiss();
                new KAlertDialog(ActivateActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Applies only on API 21 through 24, since N_MR1 is 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // Clearing the night bits leaves the night mode undefined. For example, uiMode 0x21
            // (NIGHT_YES plus TYPE_NORMAL) becomes 0x01, so these versions never get a night
            // configuration from this override.
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


}
