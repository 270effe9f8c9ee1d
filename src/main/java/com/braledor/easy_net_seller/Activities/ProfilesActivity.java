/*
 * Lists the service profiles available from the server and changes the chosen user's profile when
 * one is tapped and confirmed. The change request is not sent directly. A payload map is built, a
 * bundled HTML page is loaded in a hidden WebView, and its JavaScript key function is called with
 * the map as JSON. The code then polls each second until ApiUtils.PAYLOAD, cleared just before the
 * page loads, becomes non-null. That payload is then posted with the bearer key. On a reported
 * status of 200 it notifies the user and then, depending on the intent's "charge" or "activate"
 * extra, opens the charge or activation screen or shows a success dialog.
 */
package com.braledor.easy_net_seller.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.easy_net_seller.Adapters.CustomAdapterProfiles;
import com.braledor.easy_net_seller.Models.ChangeProfileModel;
import com.braledor.easy_net_seller.Models.ListProfiles;
import com.braledor.easy_net_seller.Models.UsersAvailableProfilesModel;
import com.braledor.easy_net_seller.NetworkService.APIService;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.braledor.easy_net_seller.NetworkService.JsonEncoder;
import com.braledor.easy_net_seller.NetworkService.Notifications.NotificationSender;
import com.braledor.easy_net_seller.NetworkService.PayloadBody;
import com.braledor.easy_net_seller.NetworkService.WebAppInterface;
import com.braledor.easy_net_seller.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProfilesActivity extends AppCompatActivity {
    /**
     * User id from the intent's "id" extra. It is used as the payload's user_id, as the
     * notification target and as the id passed on to the next screen.
     */
    String ID;
    ListView list_profiles;
    /**
     * Replaced by the server list in getProfilesList; the click listener indexes it by list
     * position, which matches the adapter built from the same list.
     */
    List<ListProfiles> mydata = new ArrayList<>();
    Toolbar toolbar;
    /**
     * Progress dialog shown while encoding and posting; both callbacks of the post dismiss it.
     */
    KAlertDialog pDialog;
    HashMap<String, String> playloadMap = new HashMap<>();//To Hold the playload data
    WebView webView;//To Get The Playload
    JsonEncoder jsonEncoder;
    /**
     * Name of the tapped profile, kept for the notification text sent after a successful change.
     */
    String changed_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles);

        ID = getIntent().getStringExtra("id");

        list_profiles = findViewById(R.id.list_profiles);
        toolbar = findViewById(R.id.toolbar1);
        webView = findViewById(R.id.web_encode);

        // JavaScript and the "Android" interface must be in place before index2.html runs its
        // encoding code.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // If both extras are present, the activate title wins because it is set second, while
        // post_the_data checks charge first when choosing the next screen.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("charge")))
            toolbar.setTitle(getString(R.string.choose_the_package_you_want_to_charge));
        if (!TextUtils.isEmpty(getIntent().getStringExtra("activate")))
            toolbar.setTitle(getString(R.string.chhose_active_package));
        getProfilesList(ID);

        list_profiles.setOnItemClickListener((adapterView, view, i, l) -> {
            long profile_id = mydata.get(i).getId();
            // Stored in a field because the notification is built later, in the network callback.
            changed_service = mydata.get(i).getName();

            KAlertDialog p = new KAlertDialog(ProfilesActivity.this, -2);
            p.setTitleText(getString(R.string.change_service));
            p.setContentText(getString(R.string.change_now_or_later));
            p.setConfirmText(getString(R.string.change_service));
            p.setCancelText(getString(R.string.no_thanks));
            p.setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(KAlertDialog kAlertDialog) {
                    kAlertDialog.dismissWithAnimation();
                    // Only the confirm button sends a request, always with change type
                    // "immediate"; cancelling just closes the dialog.
                    getPlayload_and_post_Data(ID, String.valueOf(profile_id), "immediate");
                }
            }).show();
        });
    }

    private void getPlayload_and_post_Data(String user_id, String product_id, String service_type) {
        pDialog = new KAlertDialog(ProfilesActivity.this, KAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading));
        pDialog.setCancelable(false);
        pDialog.show();
        // Each call starts from an empty map holding exactly profile_id, user_id and change_type.
        playloadMap.clear();
        playloadMap.put("profile_id", product_id);
        playloadMap.put("user_id", user_id);
        playloadMap.put("change_type", service_type);
        jsonEncoder = new JsonEncoder(playloadMap);
        // Cleared so that waitForPlayLoad cannot pick up the payload left by a previous change.
        ApiUtils.PAYLOAD = null;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote turns the JSON into a quoted, escaped JavaScript string
                // literal, so quotes inside it cannot break the key(...) call.
                webView.loadUrl("javascript:key(" + JSONObject.quote(jsonEncoder.getJson()) + ")");//To Start Encoding The Playload
                waitForPlayLoad();//Wait for the Encoding
            }
        });
    }

    /**
     * Re-posts itself every 1000 ms for as long as ApiUtils.PAYLOAD is null, and posts the data on
     * the first check that finds a value.
     */
    private void waitForPlayLoad() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat Profile_activity", "to get Playload");
                    waitForPlayLoad();
                } else {
                    post_the_data();
                }
            }
        }, 1000);
    }

    private void post_the_data() {
        // The lenient Gson also accepts response bodies that are not strictly valid JSON when
        // parsing ChangeProfileModel.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        APIService getResponse = retrofit.create(APIService.class);
        Call<ChangeProfileModel> request = getResponse.change_profile(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY);
        request.enqueue(new Callback<ChangeProfileModel>() {
            @Override
            public void onResponse(Call<ChangeProfileModel> call, Response<ChangeProfileModel> response) {
                pDialog.dismiss();
                if (!response.isSuccessful()) {
                    KAlertDialog p = new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE);
                    p.setTitleText(getString(R.string.something_went_wrong));
                    p.setContentText(response.message());
                    p.show();
                } else {
                    ChangeProfileModel m = response.body();
                    // Success is judged by the status field in the body, not only by the HTTP
                    // result.
                    if (m.getStatus() == 200) {

                        //Send Notification to cunsumer	<=====|

                        NotificationSender ns = new NotificationSender();
                        ns.setTitle_en("Service has been changed");
                        ns.setTitle_ar("تم تغيير باقتك");
                        // The English and Arabic messages both name the new profile and the
                        // signed-in client's first name from MainActivity.AUTH_MODEL.
                        ns.setMessage_en("Your Service have been changed to " + changed_service + " by " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                        ns.setMessage_ar("تم تحويل باقتك الى " + changed_service + " بواسطة " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                        ns.sendNotification(ID, ProfilesActivity.this);

                        // A set "charge" extra leads on to ChargeActivity, otherwise a set
                        // "activate" extra leads to ActivateActivity; either way this screen is
                        // closed.
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("charge"))) {
                            Intent intent = new Intent(ProfilesActivity.this, ChargeActivity.class);
                            intent.putExtra("id", ID);
                            startActivity(intent);
                            finish();
                        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("activate"))) {
                            Intent intent = new Intent(ProfilesActivity.this, ActivateActivity.class);
                            intent.putExtra("id", ID);
                            startActivity(intent);
                            finish();
                        } else {
                            KAlertDialog p = new KAlertDialog(ProfilesActivity.this, KAlertDialog.SUCCESS_TYPE);
                            p.setTitleText(getString(R.string.nice));
                            p.setContentText(getString(R.string.profile_changd));
                            p.show();
                        }
                    } else {
                        // The error text is chosen in order: the body's message, then its error,
                        // then the HTTP status message.
                        if (!TextUtils.isEmpty(m.getMessage())) {
                            KAlertDialog p = new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE);
                            p.setTitleText(getString(R.string.something_went_wrong));
                            p.setContentText(m.getMessage());
                            p.show();
                        } else if (!TextUtils.isEmpty(m.getError())) {
                            KAlertDialog p = new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE);
                            p.setTitleText(getString(R.string.something_went_wrong));
                            p.setContentText(m.getError());
                            p.show();
                        } else {
                            KAlertDialog p = new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE);
                            p.setTitleText(getString(R.string.something_went_wrong));
                            p.setContentText(response.message());
                            p.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ChangeProfileModel> call, Throwable t) {
                //Error
                pDialog.dismiss();
                KAlertDialog p = new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE);
                p.setTitleText(getString(R.string.something_went_wrong));
                p.setContentText(t.getMessage());
                p.show();
                Log.d("Errorrr", String.valueOf(t.getMessage()));
            }
        });
    }

    private void getProfilesList(String id) {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService getResponse = retrofit.create(APIService.class);
        // The request sends the bearer key and "0"; the id parameter is not part of it.
        Call<UsersAvailableProfilesModel> request = getResponse.get_user_profiles("Bearer " + ApiUtils.KEY, "0");
        request.enqueue(new Callback<UsersAvailableProfilesModel>() {
            @Override
            public void onResponse(Call<UsersAvailableProfilesModel> call, Response<UsersAvailableProfilesModel> response) {
                if (!response.isSuccessful()) {
                    KAlertDialog p = new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE);
                    p.setTitleText(getString(R.string.something_went_wrong));
                    p.setContentText(response.message());
                    p.show();
                } else {
                    UsersAvailableProfilesModel m = response.body();
                    mydata.clear();
                    // The old list is cleared and then replaced by the response list, and a new
                    // adapter is built on the replacement, so positions in the view match indexes
                    // in mydata.
                    mydata = m.getData();
                    CustomAdapterProfiles customAdapterProfiles = new CustomAdapterProfiles(ProfilesActivity.this, R.layout.custom_profile_item, mydata);
                    list_profiles.setAdapter(customAdapterProfiles);
                }
            }

            @Override
            public void onFailure(Call<UsersAvailableProfilesModel> call, Throwable t) {
                //Error
                KAlertDialog p = new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE);
                p.setTitleText(getString(R.string.something_went_wrong));
                p.setContentText(t.getMessage());
                p.show();
            }
        });
    }

}
