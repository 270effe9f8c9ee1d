/*
 * Loads the seller's subscriber list with the same page-then-poll sequence as the charge screen:
 * the search term goes into a one-key map, the local page's key function is called with it, and
 * once ApiUtils.PAYLOAD is set the list is fetched and bound to the RecyclerView. A tap opens
 * UserIdCheckerActivity with the row's id, so that screen skips scanning; a long press only
 * toggles the row's selection in the adapter. The request runs once, from onCreate.
 */
package com.braledor.easy_net_seller.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kinda.alert.KAlertDialog;
import com.braledor.easy_net_seller.Adapters.AdapterListInbox;
import com.braledor.easy_net_seller.Models.UserData;
import com.braledor.easy_net_seller.Models.UsersListModel;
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

/**
 * Lists the manager's subscribers, filtered by the "search" extra when there is one. A tap opens
 * the subscriber; a long press selects the row.
 */
public class UsersListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    AdapterListInbox adapter;
    WebView webView;
    JsonEncoder jsonEncoder;
    /**
     * Holds only "search" and is filled once, in onCreate.
     */
    HashMap<String, String> playloadMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        String search = getIntent().getStringExtra("search");
        // A missing extra becomes an empty string, so the payload always has the key; opened with
        // "sara.n", the map holds {"search":"sara.n"}.
        playloadMap.put("search", search == null ? "" : search);
        jsonEncoder = new JsonEncoder(playloadMap);
        getPlayload_and_post_Data();
    }

    private void getPlayload_and_post_Data() {
        // Cleared first so the poll waits for this screen's payload and not for one another screen
        // left in the shared static field.
        ApiUtils.PAYLOAD = null;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote turns the JSON into one escaped JavaScript string argument for
                // key().
                webView.loadUrl("javascript:key(" + JSONObject.quote(jsonEncoder.getJson()) + ")");
                waitForPlayLoad();
            }
        });
    }

    /**
     * Polls every 1000 ms, with no limit, until PAYLOAD is set, then posts once.
     */
    private void waitForPlayLoad() {
        new Handler().postDelayed(() -> {
            if (ApiUtils.PAYLOAD == null) {
                Log.d("Repeat in Users list", "to get Playload");
                waitForPlayLoad();
            } else {
                post_the_data();
            }
        }, 1000);
    }

    private void post_the_data() {
        // Uses plain Gson here, unlike the lenient parser of the charge request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        APIService apiService = retrofit.create(APIService.class);
        apiService.getUsersList(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY).enqueue(new Callback<UsersListModel>() {
            @Override
            public void onResponse(Call<UsersListModel> call, Response<UsersListModel> response) {
                // Only a 2xx reply reaches the list; anything else shows the HTTP reason phrase
                // and leaves the list without an adapter.
                if (!response.isSuccessful()) {
                    new KAlertDialog(UsersListActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                // The adapter is built from the response's data list and kept in a field so the
                // long-press handler can reach it.
                adapter = new AdapterListInbox(UsersListActivity.this, response.body().getData());
                adapter.setOnClickListener(new AdapterListInbox.OnClickListener() {
                    @Override
                    public void onItemClick(View view, UserData obj, int pos) {
                        Intent intent = new Intent(UsersListActivity.this, UserIdCheckerActivity.class);
                        // The id is sent as text because UserIdCheckerActivity reads it with
                        // getStringExtra and treats a non-empty value as already chosen.
                        intent.putExtra("id", String.valueOf(obj.getId()));
                        startActivity(intent);
                    }

                    @Override
                    public void onItemLongClick(View view, UserData obj, int pos) {
                        // pos is the row position that AdapterListInbox passes back.
                        adapter.toggleSelection(pos);
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<UsersListModel> call, Throwable t) {
                // On a network or parse failure the list stays without an adapter, and only the
                // error dialog shows.
                new KAlertDialog(UsersListActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }
}
