/*
 * Lets the seller send balance to the user whose id comes in the intent extra "id", either by
 * tapping a fixed-amount card or by typing an amount. Each send goes through the same chain. First
 * send_money asks for confirmation. Then chargeNow puts amount, user_id and comments into a map
 * and hands its JSON to the script function key in a local HTML page inside the WebView. Next
 * waitForPlayLoad polls the shared static ApiUtils.PAYLOAD until it is non-null, and post_the_data
 * posts it with the bearer ApiUtils.KEY. On success both balances are reloaded and a notification
 * is sent to the recipient, using the seller name stored in the static MainActivity.AUTH_MODEL by
 * get_aut_data.
 */
package com.braledor.easy_net_seller.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.easy_net_seller.Models.AuthModel;
import com.braledor.easy_net_seller.Models.ChargeModel;
import com.braledor.easy_net_seller.Models.UserModel;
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

public class SendMoneyActivity extends AppCompatActivity {
    /**
     * Recipient user id from the intent. It is used in the toolbar title, the user lookup, the
     * payload's user_id and as the notification target; getStringExtra gives null when the extra
     * is absent.
     */
    String ID;
    LinearLayout lay_manual;
    EditText txt_amount;
    Button btn_send;
    CardView card_manual, card_2, card_5, card_10, card_20, card_30, card_50, card_100, card_200;
    WebView webView;
    TextView userBalance, myBalance;
    /**
     * Progress dialog shared across the send chain: it is replaced and shown in the send_money
     * confirm handler, shown again by chargeNow, and dismissed in both post_the_data callbacks.
     */
    KAlertDialog pDialog;
    JsonEncoder jsonEncoder;
    /**
     * Reused for every send; chargeNow clears it before filling, so keys from a previous send do
     * not carry over.
     */
    HashMap<String, String> playloadMap = new HashMap<>();
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);

        ID = getIntent().getStringExtra("id");
        lay_manual = findViewById(R.id.lay_manual);
        txt_amount = findViewById(R.id.txt_amount);
        btn_send = findViewById(R.id.btn_send);
        card_manual = findViewById(R.id.card_manual);
        card_2 = findViewById(R.id.card_2);
        card_5 = findViewById(R.id.card_5);
        card_10 = findViewById(R.id.card_10);
        card_20 = findViewById(R.id.card_20);
        card_30 = findViewById(R.id.card_30);
        card_50 = findViewById(R.id.card_50);
        card_100 = findViewById(R.id.card_100);
        card_200 = findViewById(R.id.card_200);

        webView = findViewById(R.id.webView);
        // JavaScript must be on so the asset page can run the key(...) call made in chargeNow; the
        // bridge registered as "Android" makes WebAppInterface reachable from that page's script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        userBalance = findViewById(R.id.userBalance);
        myBalance = findViewById(R.id.myBalance);


        //Btn Clicks
        toolbar = findViewById(R.id.toolbar2);
        // The title is the string resource followed directly by the id, e.g. id "15" is appended
        // as "15" with no separator added here.
        toolbar.setTitle(getString(R.string.send_to_id)+ID);
        // Each card passes its fixed amount as a string. send_money only opens a confirmation, so
        // nothing is sent until the user confirms.
        card_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_money("2");
            }
        });
        card_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_money("5");
            }
        });
        card_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_money("10");
            }
        });
        card_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_money("20");
            }
        });
        card_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_money("30");
            }
        });
        card_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_money("50");
            }
        });
        card_100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_money("100");
            }
        });
        card_200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_money("200");
            }
        });

        //Loading Dialog
        pDialog = new KAlertDialog(this, KAlertDialog.PROGRESS_TYPE);
        // This dialog is built but not shown here; the confirm handler in send_money replaces it
        // with a fresh one before the send chain uses it.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading));
        pDialog.setCancelable(false);


        //Btn Clicks
        card_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the manual card toggles the panel with the amount field and send button
                // between hidden and shown.
                if (lay_manual.getVisibility() == View.GONE) {
                    lay_manual.setVisibility(View.VISIBLE);
                } else {
                    lay_manual.setVisibility(View.GONE);
                }
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; any non-empty text is passed on as typed as the
                // amount string.
                if (TextUtils.isEmpty(txt_amount.getText())) {
                    Toast.makeText(SendMoneyActivity.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
                } else {
                    send_money(txt_amount.getText().toString());
                }
            }
        });

        //Boot
        get_aut_data();
        // Both requests are enqueued without waiting: get_aut_data fills myBalance and
        // MainActivity.AUTH_MODEL, and this one fills the recipient's userBalance; they may finish
        // in either order.
        get_user_data();

    }

    /**
     * Builds a new Retrofit client on each call and fetches the recipient's data by ID with the
     * bearer key. Errors from either callback appear as an error dialog.
     */
    private void get_user_data() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        final APIService apiService = retrofit.create(APIService.class);
        Call<UserModel> call = apiService.get_user_personal_data("Bearer " + ApiUtils.KEY, ID);
        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                if (!response.isSuccessful()) {
                    new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message()).show();
                } else {
                    UserModel userModel = response.body();
                    // An empty balance string is shown as the Arabic-Indic digit zero followed by
                    // the currency word; otherwise the server value is shown with the same suffix.
                    if (TextUtils.isEmpty(userModel.getData().getBalance())) {
                        userBalance.setText("٠ "+getString(R.string.pound));

                    } else {
                        userBalance.setText(userModel.getData().getBalance() +" "+getString(R.string.pound));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage()).show();
            }
        });
    }

    /**
     * Shows a warning dialog that spells out the amount and recipient, e.g. Money "50" and ID "7"
     * put "50", the currency word and "7" into the text. Only the confirm button continues the
     * chain; cancel just closes the dialog.
     */
    private void send_money(final String Money) {
        new KAlertDialog(this, KAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.send_money1)).
                setContentText(getString(R.string.you_will_send)+ Money +" "+getString(R.string.pound)+getString(R.string.to_user_id) + ID + getString(R.string.are_you_sure))
                .setConfirmText(getString(R.string.yes_iam_sure)).setCancelText(getString(R.string.cancel)).setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(KAlertDialog sDialog) {
                sDialog.dismissWithAnimation();


                //Loading Dialog
                pDialog = new KAlertDialog(SendMoneyActivity.this, KAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText(getString(R.string.loading));
                pDialog.setCancelable(false);
                // The progress dialog stays up and cannot be cancelled while the payload is
                // produced and posted; post_the_data dismisses it.
                pDialog.show();

                //Start the methods
                chargeNow(Money);

            }
        }).show();
    }

    /**
     * PAYLOAD is reset to null before the page loads so the polling waits for a value produced for
     * this send rather than reusing the last one. The comments key carries the literal text
     * "null".
     */
    private void chargeNow(final String Money) {
        pDialog.show();
        playloadMap.clear();
        playloadMap.put("amount", Money);
        playloadMap.put("user_id", ID);
        playloadMap.put("comments", "null");
        jsonEncoder = new JsonEncoder(playloadMap);
        ApiUtils.PAYLOAD = null;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        // onPageFinished sends the JSON to the page and starts polling. The client set here
        // replaces any earlier one, so each send re-registers the handler.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote turns the JSON into a quoted, escaped JavaScript string
                // literal, so the page's key function receives it as one string argument.
                webView.loadUrl("javascript:key(" + JSONObject.quote(jsonEncoder.getJson()) + ")");
                waitForPlayLoad(Money);

            }
        });

    }

    /**
     * Checks the shared payload every 1000 ms and re-posts itself while it is still null. For
     * example, a payload set after 2.5 s is picked up on the third check, at about 3 s. The
     * Handler is bound to the calling thread's looper, the main thread here.
     */
    private void waitForPlayLoad(final String Money) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ApiUtils.PAYLOAD == null) {
                    waitForPlayLoad(Money);
                    Log.d("Repeat in Charge Card", "to get Playload");
                } else {
                    post_the_data(Money);
                }
            }
        }, 1000);
    }

    /**
     * Uses a lenient Gson so the converter accepts less strict JSON in the ChargeModel response.
     * The body wraps ApiUtils.PAYLOAD and the header carries the bearer key.
     */
    private void post_the_data(final String Money) {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL).addConverterFactory(GsonConverterFactory.create(gson)).build();

        final APIService apiService = retrofit.create(APIService.class);
        Call<ChargeModel> call = apiService.send_money(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ChargeModel>() {
            @Override
            public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response) {
                // The progress dialog is dismissed first, so it closes on every response path
                // before any result dialog appears.
                pDialog.dismiss();
                if (!response.isSuccessful()) {
                    new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message()).show();
                } else {
                    ChargeModel chargeModel = response.body();
                    // The message field is checked before the status. An insufficient-balance
                    // message therefore takes precedence, and the 200 compared next is a field of
                    // the response body, not the HTTP code.
                    if (chargeModel.getMessage().equals("rsp_insufficient_balance")) {
                        new KAlertDialog(SendMoneyActivity.this, KAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(getString(R.string.no_money)).show();
                    } else if (chargeModel.getStatus() == 200) {
                        new KAlertDialog(SendMoneyActivity.this, KAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.nice))
                                .setContentText(getString(R.string.successfull_sent_money)).show();

                        //Update the old data
                        get_aut_data();
                        // Reloading both balances also refreshes MainActivity.AUTH_MODEL, which is
                        // read just below for the sender's name.
                        get_user_data();

                        //Send Notfication
                        NotificationSender notificationSender = new NotificationSender();
                        // The notification has English and Arabic titles and messages. For
                        // example, Money "20" gives "You have just received 20 £ From " followed
                        // by the seller's first name from MainActivity.AUTH_MODEL.
                        notificationSender.setTitle_en("Received Balance");
                        notificationSender.setTitle_ar("تم اسلام رصيد");
                        notificationSender.setMessage_en("You have just received " + Money + " £ " + "From " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                        notificationSender.setMessage_ar("تم استلام رصيد بقيمة " + Money + " جنيه " + "من  " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                        // Addressed to the recipient's ID; the context lets NotificationSender use
                        // this activity.
                        notificationSender.sendNotification(ID, SendMoneyActivity.this);

                    } else {
                        new KAlertDialog(SendMoneyActivity.this, KAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(chargeModel.geterror()).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChargeModel> call, Throwable t) {
                pDialog.dismiss();
                new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage()).show();
                // Logs the failure message; String.valueOf keeps a null message loggable as
                // "null".
                Log.d("Errorrr", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Fetches the seller's own account with the bearer key. It stores the result in the static
     * MainActivity.AUTH_MODEL, which other screens and the notification code read, and shows the
     * seller balance.
     */
    private void get_aut_data() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        final APIService apiService = retrofit.create(APIService.class);
        Call<AuthModel> call = apiService.getAuth("Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<AuthModel>() {
            @Override
            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                if (!response.isSuccessful()) {
                    new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message()).show();
                } else {
                    // AUTH_MODEL is overwritten on every successful fetch, so post_the_data reads
                    // the latest client data.
                    MainActivity.AUTH_MODEL = response.body();
                    if (TextUtils.isEmpty(MainActivity.AUTH_MODEL.getClient().getBalance())) {
                        myBalance.setText("٠ "+getString(R.string.pound));

                    } else {
                        myBalance.setText(MainActivity.AUTH_MODEL.getClient().getBalance()+" "+getString(R.string.pound));
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthModel> call, Throwable t) {
                new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage()).show();
            }
        });
    }
}
