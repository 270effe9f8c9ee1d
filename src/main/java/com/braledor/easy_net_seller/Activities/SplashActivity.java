/*
 * Startup screen that tries to log in automatically with credentials saved in the "data"
 * preferences, or sends the user to LoginActivity when none are stored. With stored credentials it
 * uses the same WebView route as sending money: the username/password JSON goes to the local page,
 * waitForPlayLoad polls ApiUtils.PAYLOAD, and post_the_data posts it to getKey. A successful
 * response puts the credentials and returned token into static ApiUtils fields and opens
 * MainActivity. A network failure on the inside base URL switches ApiUtils.BASE_URL to the outside
 * one and tries once more before showing an error that leads to login.
 */
package com.braledor.easy_net_seller.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class SplashActivity extends AppCompatActivity {

    ProgressBar progress_splash;
    WebView web_encode;
    JsonEncoder jsonEncoder;
    HashMap<String, String> playloadMap = new HashMap<>();
    /**
     * Credentials loaded from preferences and copied into ApiUtils on successful login;
     * currentVersion holds the app's versionName.
     */
    String username, password, currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why it comes first
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        progress_splash = findViewById(R.id.progress_splash);

        //Web view
        web_encode = findViewById(R.id.web_encode);
        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        web_encode.addJavascriptInterface(new WebAppInterface(this), "Android");

        //Version num
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName is shown as is; if the package lookup fails the stack trace is printed
            // and the version text stays unset.
            currentVersion = pInfo.versionName;
            ((TextView) findViewById(R.id.txt_version)).setText(currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Get last Data
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        // The keys are case-sensitive: the username is read under "username" and the password
        // under "Password".
        username = sharedPreferences.getString("username", "null");
        password = sharedPreferences.getString("Password", "null");
        // The default is the literal text "null", so a missing entry and a stored value of "null"
        // are both treated as no saved login.
        if (username.equals("null") || password.equals("null")) {
            // The 2000 ms delay keeps the splash visible before login opens; finish removes the
            // splash from the back stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }, 2000);
        } else {
            playloadMap.clear();
            playloadMap.put("username", username);
            playloadMap.put("password", password);
            jsonEncoder = new JsonEncoder(playloadMap);
            getPlayload_and_post_Data();
        }
    }

    /**
     * PAYLOAD is cleared first so the polling only proceeds on a payload produced from these
     * credentials.
     */
    private void getPlayload_and_post_Data() {
        ApiUtils.PAYLOAD = null;
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        web_encode.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // JSONObject.quote escapes the credential JSON into a JavaScript string literal
                // passed as the single argument to key.
                web_encode.loadUrl("javascript:key(" + JSONObject.quote(jsonEncoder.getJson()) + ")");
                waitForPlayLoad();

            }
        });
    }

    private void waitForPlayLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling stops once the activity is finishing, so no login request starts after
                // the splash is closing.
                if (isFinishing()) return;
                if (ApiUtils.PAYLOAD == null) {
                    waitForPlayLoad();
                    Log.d("Repeat In Splash", "to get Playload");

                } else {
                    post_the_data();
                }
            }
        }, 1000);
    }

    /**
     * The same method is re-entered from onFailure after BASE_URL changes, so it builds its
     * Retrofit client from the current value on every call.
     */
    private void post_the_data() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        final APIService apiService = retrofit.create(APIService.class);
        Call<LoginModel> call = apiService.getKey(new PayloadBody(ApiUtils.PAYLOAD));
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                progress_splash.setVisibility(View.INVISIBLE);
                if (!response.isSuccessful()) {
                    KAlertDialog kAlertDialog = new KAlertDialog(SplashActivity.this, KAlertDialog.WARNING_TYPE);
                    kAlertDialog.setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.wrong_data))
                            .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(KAlertDialog sDialog) {
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    finish();
                                }
                            });
                    // The dismiss listener covers every way the dialog closes, not just the
                    // confirm button, so closing it always leads to LoginActivity.
                    kAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    kAlertDialog.show();
                } else {
                    LoginModel loginModel = response.body();
                    // The token from the response becomes the bearer key for later requests.
                    SaveDataAndStartMain(loginModel.getToken());
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                progress_splash.setVisibility(View.INVISIBLE);
                // BASE_URL is a shared static, so switching it affects all later requests. After
                // the switch the value no longer equals BASE_URL_IN, so a second failure reaches
                // the error dialog and there is at most one retry.
                if (ApiUtils.BASE_URL.equals(ApiUtils.BASE_URL_IN)) {
                    ApiUtils.BASE_URL = ApiUtils.BASE_URL_OUT;
                    post_the_data();
                } else {
                    KAlertDialog kAlertDialog = new KAlertDialog(SplashActivity.this, KAlertDialog.WARNING_TYPE);
                    kAlertDialog.setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.cant_login_inside_and_out))
                            .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(KAlertDialog sDialog) {
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    finish();
                                }
                            });
                    kAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    kAlertDialog.show();
                }
            }
        });
    }

    /**
     * Sets the static USERNAME, PASSWORD and KEY before starting MainActivity, so screens opened
     * from there can send "Bearer " + KEY; finish keeps the splash out of the back stack.
     */
    private void SaveDataAndStartMain(String token) {
        ApiUtils.USERNAME = username;
        ApiUtils.PASSWORD = password;
        ApiUtils.KEY = token;
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

}
