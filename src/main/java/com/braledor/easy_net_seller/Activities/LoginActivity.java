/*
 * Signs the seller in and keeps the session in shared ApiUtils statics. The username and password
 * go into a JSON map, a local page encodes it into ApiUtils.PAYLOAD, and after polling finds the
 * payload it is posted to getKey. On success the returned token goes to ApiUtils.KEY, which
 * CheckCardActivity sends as a bearer token, and MainActivity opens. Credentials can be saved in
 * the "data" preferences and are filled back in on the next start. switch_out picks which base URL
 * later Retrofit calls use.
 */
package com.braledor.easy_net_seller.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.kinda.alert.KAlertDialog;
import com.braledor.easy_net_seller.Models.LoginModel;
import com.braledor.easy_net_seller.NetworkService.APIService;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.braledor.easy_net_seller.NetworkService.JsonEncoder;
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

public class LoginActivity extends AppCompatActivity {

    Button btn_login;
    EditText txt_username, txt_password;
    CheckBox check_save, switch_out;
    ProgressBar progress_login;
    HashMap<String, String> playloadMap = new HashMap<>();
    WebView web_encode;
    JsonEncoder jsonEncoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colours the navigation bar before the layout is set; the call exists only from Lollipop
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        btn_login = findViewById(R.id.btn_login);
        txt_username = findViewById(R.id.txt_username);
        txt_password = findViewById(R.id.txt_password);
        check_save = findViewById(R.id.check_save);
        progress_login = findViewById(R.id.progress_login);
        web_encode = findViewById(R.id.web_encode);
        switch_out = findViewById(R.id.switch_out);

        // Starts the checkbox in line with the current global base URL, so it is still correct
        // when the screen is re-created.
        if (ApiUtils.BASE_URL.equals(ApiUtils.BASE_URL_OUT))
            switch_out.setChecked(true);
        else
            switch_out.setChecked(false);

        // Changes ApiUtils.BASE_URL for the whole app; each Retrofit builder reads it at call
        // time.
        switch_out.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                ApiUtils.BASE_URL = ApiUtils.BASE_URL_OUT;
            else
                ApiUtils.BASE_URL = ApiUtils.BASE_URL_IN;
        });

        SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);

        // The string "null" is the default for a missing entry, so the fields are filled in only
        // when both the username and the password are stored.
        String username = prefs.getString("username", "null");
        String password = prefs.getString("Password", "null");
        if (!username.equals("null") && !password.equals("null")) {
            txt_username.setText(username);
            txt_password.setText(password);
            check_save.setChecked(true);
        }

        // Unchecking the box empties both fields and clears every key in the "data" file. Checking
        // it saves nothing until a login succeeds.
        check_save.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                txt_username.setText("");
                txt_password.setText("");
                SharedPreferences prefs1 = getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.clear();
                editor1.apply();
            }
        });


        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        web_encode.addJavascriptInterface(new WebAppInterface(this), "Android");


        btn_login.setOnClickListener(v -> {

            // Swaps the button for the spinner so it cannot be tapped again while a request runs;
            // both callbacks swap it back.
            btn_login.setVisibility(View.INVISIBLE);
            progress_login.setVisibility(View.VISIBLE);

            String Name = txt_username.getText().toString();
            String pass = txt_password.getText().toString();
            // Cleared so that only the two credential entries are encoded.
            playloadMap.clear();
            playloadMap.put("username", Name);
            playloadMap.put("password", pass);

            jsonEncoder = new JsonEncoder(playloadMap);
            getPlayload_and_post_Data();
        });
    }

    private void getPlayload_and_post_Data() {
        // Reset so that the poll cannot post a payload left over from an earlier attempt.
        ApiUtils.PAYLOAD = null;
        // The page encodes the JSON and hands the payload back through the "Android" interface
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        web_encode.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote passes the JSON to key() as one escaped JavaScript string
                // literal.
                web_encode.loadUrl("javascript:key(" + JSONObject.quote(jsonEncoder.getJson()) + ")");
                waitForPlayLoad();
            }
        });
    }

    // Polls every second until the encoded payload is available, then posts it; stops once the screen is left
    private void waitForPlayLoad() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling ends once the activity is finishing; until then, each miss retries one
                // second later with no cap.
                if (isFinishing()) return;
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat In Login", "to get Playload");
                    waitForPlayLoad();
                } else {
                    post_the_data();
                }
            }
        }, 1000);
    }

    private void post_the_data() {
        // Built per call so that a server change made through switch_out takes effect on the next
        // login.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService apiServ = retrofit.create(APIService.class);
        // No authorization header is sent; this call is the one that obtains the token.
        apiServ.getKey(new PayloadBody(ApiUtils.PAYLOAD)).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                progress_login.setVisibility(View.INVISIBLE);
                btn_login.setVisibility(View.VISIBLE);
                // Any non-2xx response is reported as wrong login data.
                if (!response.isSuccessful()) {
                    new KAlertDialog(LoginActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.wrong_data))
                            .show();
                } else {
                    LoginModel loginModel = response.body();
                    SaveDataAndStartMain(loginModel.getToken());
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                progress_login.setVisibility(View.INVISIBLE);
                btn_login.setVisibility(View.VISIBLE);
                new KAlertDialog(LoginActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(getString(R.string.err_to_connect))
                        .show();
            }
        });
    }

    private void SaveDataAndStartMain(String key) {
        // Credentials are written only if the box is checked when the login succeeds.
        if (check_save.isChecked()) {
            SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("username", txt_username.getText().toString());
            editor.putString("Password", txt_password.getText().toString());
            editor.apply();
        }

        // Other screens read the credentials and token from these statics.
        ApiUtils.USERNAME = txt_username.getText().toString();
        ApiUtils.PASSWORD = txt_password.getText().toString();
        ApiUtils.KEY = key;

        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        Intent login = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(login);
        finish();
    }


}
