/*
 * Runs the seller's main screen. On creation it starts a background store-version check, checks
 * the licence once per process and loads the signed-in client from the server. A successful client
 * load sets the shared auth model, shows the client's name, puts the dashboard fragment in the
 * container and subscribes to the manager's profile image in Firebase. That Firebase listener is
 * swapped on each reload and removed in onDestroy. The profile fragment is added under the tag
 * MY_FRAGMENT, and that tag drives both back-button handling and the forwarding of activity
 * results. A failed licence check shows an error, then logs out and ends the process five seconds
 * later.
 */
package com.braledor.easy_net_seller.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kinda.alert.KAlertDialog;
import com.braledor.easy_net_seller.Fragments.DashboardFragment;
import com.braledor.easy_net_seller.Fragments.ProfileFragment;
import com.braledor.easy_net_seller.Models.AuthModel;
import com.braledor.easy_net_seller.Models.LicenceModel;
import com.braledor.easy_net_seller.NetworkService.APIService;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.braledor.easy_net_seller.NetworkService.ExitDialog;
import com.braledor.easy_net_seller.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity {
    /**
     * Shared client model, replaced on each successful load in get_aut_data and null until the
     * first one; ProfilesActivity reads the first name from it for notification text.
     */
    public static AuthModel AUTH_MODEL;
    /**
     * Static, so it outlives this activity within the process; once a matching licence sets it to
     * true, later onCreate calls skip the licence request.
     */
    public static boolean LICENCE_CHECKED = false;
    /**
     * True only during the two seconds after a first back press on the dashboard; a second press
     * in that window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    Toolbar toolbar;
    TextView txt_manager_name;
    CircleImageView img;
    FirebaseDatabase database;
    DatabaseReference myRef;
    /**
     * Kept together with myRef so that exactly this listener can be detached on reload and in
     * onDestroy.
     */
    ValueEventListener imageListener;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Installed versionName, compared as a float against the store version in GetVersionCode;
     * stays null if the package lookup throws.
     */
    String currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        try {
            currentVersion = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The store check runs off the main thread, so the rest of onCreate does not wait for it.
        new GetVersionCode().execute();

        toolbar = findViewById(R.id.toolbar1);
        txt_manager_name = findViewById(R.id.txt_manager_name);
        img = findViewById(R.id.img);
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(() -> fetchTimelineAsync());

        findViewById(R.id.lay_refresh).setOnClickListener(view -> {
            // Only the swipe gesture shows the spinner by itself, so the button turns it on by
            // hand; the request callbacks turn it off again.
            swipeContainer.setRefreshing(true);
            fetchTimelineAsync();
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_red_light);

        // The profile can be opened from the image or the name; the tag MY_FRAGMENT is what
        // onBackPressed and onActivityResult look up.
        img.setOnClickListener(view -> {
            Fragment OurFragment = new ProfileFragment();
            FragmentTransaction trans = MainActivity.this.getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.Containeeer, OurFragment, "MY_FRAGMENT");
            trans.commit();
        });
        txt_manager_name.setOnClickListener(view -> {
            Fragment OurFragment = new ProfileFragment();
            FragmentTransaction trans = MainActivity.this.getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.Containeeer, OurFragment, "MY_FRAGMENT");
            trans.commit();
        });
        // Both requests are sent without waiting for each other, so the dashboard can appear
        // before the licence answer arrives.
        getLicence();
        get_aut_data();
    }

    private void fetchTimelineAsync() {
        get_aut_data();
    }

    /**
     * Loads the signed-in client, then shows the dashboard and subscribes to the profile image. It
     * runs when the screen opens, and again on a pull-to-refresh or a tap on the refresh button.
     */
    private void get_aut_data() {

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService getResponse = retrofit.create(APIService.class);
        // The stored ApiUtils.KEY goes out as a bearer token in the header.
        Call<AuthModel> request = getResponse.getAuth("Bearer " + ApiUtils.KEY);
        request.enqueue(new Callback<AuthModel>() {
            @Override
            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                // The spinner is stopped first, whatever the response, so a refresh never leaves
                // it spinning.
                swipeContainer.setRefreshing(false);
                if (!response.isSuccessful()) {
                    KAlertDialog p = new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE);
                    p.setTitleText(getString(R.string.something_went_wrong));
                    p.setContentText(response.message());
                    p.show();
                } else {
                    // Replaces the shared model. The first and last names are joined with one
                    // space, for example "Ana" and "Diaz" give "Ana Diaz".
                    AUTH_MODEL = response.body();
                    txt_manager_name.setText(AUTH_MODEL.getClient().getFirstname() + " " + AUTH_MODEL.getClient().getLastname());
                    Fragment OurFragment = new DashboardFragment();
                    FragmentTransaction trans = MainActivity.this.getSupportFragmentManager().beginTransaction();
                    // Replaces whatever the container holds, including a tagged profile fragment,
                    // and adds the dashboard without a tag.
                    trans.replace(R.id.Containeeer, OurFragment);
                    trans.commit();
                    // The image subscription is renewed only after a successful load, so a failed
                    // reload keeps the earlier listener in place.
                    getUserData();
                }
            }

            @Override
            public void onFailure(Call<AuthModel> call, Throwable t) {
                swipeContainer.setRefreshing(false);
                KAlertDialog p = new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE);
                p.setTitleText(getString(R.string.something_went_wrong));
                p.setContentText(t.getMessage());
                p.show();
            }
        });
    }

    private void getUserData() {
        database = FirebaseDatabase.getInstance();
        // A reload replaces the listener of the previous load.
        if (myRef != null) myRef.removeEventListener(imageListener);
        // Firebase keys cannot contain dots, so the package name is rewritten, for example
        // com.braledor.easy_net_seller becomes com_braledor_easy_net_seller, with the username as
        // the child below it.
        myRef = database.getReference("managers").child(getPackageName().replace(".", "_")).child(ApiUtils.USERNAME);
        // addValueEventListener returns the listener it registered, which is stored for later
        // removal. The listener fires once with the current data and again on every change.
        imageListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot data : snapshot.getChildren()) {
                    // Only the child keyed "image" is used. The literal string "null" shows the
                    // bundled default picture, and any other value is handed to Glide as the image
                    // source.
                    if (data.getKey().equals("image")) {
                        if (data.getValue().equals("null")) {
                            img.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                        } else {
                            Glide.with(MainActivity.this).load(data.getValue()).into(img);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getLicence() {
        // Skips the request entirely once a licence has matched in this process.
        if (LICENCE_CHECKED)
            return;
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService getResponse = retrofit.create(APIService.class);
        // Unlike getAuth, this request carries no bearer token.
        Call<LicenceModel> request = getResponse.getLicence();
        request.enqueue(new Callback<LicenceModel>() {
            @Override
            public void onResponse(Call<LicenceModel> call, Response<LicenceModel> response) {
                if (!response.isSuccessful()) {
                    KAlertDialog p = new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE);
                    p.setTitleText(getString(R.string.error) + " 3");
                    p.setContentText(getString(R.string.unable_to_get_licence) + response.message());
                    p.show();
                    // Non-success responses, a mismatched licence and network failures all end in
                    // finish1.
                    finish1();
                } else {
                    // The returned lid minus 512 must equal ApiUtils.PORT; for example, lid 8592
                    // with PORT 8080 gives 8592 - 512 = 8080 and passes.
                    if (response.body().getData().getLid() - 512 != ApiUtils.PORT) {
                        KAlertDialog p = new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE);
                        p.setTitleText(getString(R.string.error));
                        p.setContentText(getString(R.string.wrong_licence));
                        p.show();
                        finish1();
                    } else {
                        // The only place the flag becomes true.
                        LICENCE_CHECKED = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<LicenceModel> call, Throwable t) {
                KAlertDialog p = new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE);
                p.setTitleText(getString(R.string.error) + " 4");
                p.setContentText(getString(R.string.unable_to_get_licence) + t.getMessage());
                p.show();
                finish1();
            }
        });
    }

    private void finish1() {
        // The 5000 ms delay keeps the error dialog on screen first. After it, the code logs out,
        // finishes the activity and ends the whole process with System.exit.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                new ExitDialog(MainActivity.this).logout();
                MainActivity.this.finish();
                System.exit(0);
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the image listener so Firebase updates no longer reach this activity's views.
        if (myRef != null) myRef.removeEventListener(imageListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only when the tagged profile fragment is present; the dashboard
        // gets none through this path.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the profile returns to the dashboard instead of leaving the activity.
        Fragment profileFragment = getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
        if (profileFragment != null) {
            Fragment OurFragment = new DashboardFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.Containeeer, OurFragment);
            trans.commit();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            // Resets the flag after 2000 ms, so two presses further apart than that only show the
            // toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2 * 1000);

        }
    }

    //Check for Update ====>>>>>>>
    private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                // Fetches the app's store listing page with a 30-second timeout; any exception,
                // including a missing element, makes the method return null.
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                Elements element = document.select(".hAyfc .htlgb");
                // Takes the own text of the matched element at index 7 as the store version.
                newVersion = element.get(7).ownText();

            } catch (Exception e) {
                return newVersion;
            }
            return newVersion;
        }


        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            Log.d("updateeee", "Current version " + currentVersion + "playstore version " + onlineVersion);
            // A null or empty result skips the comparison, so a failed fetch shows nothing.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                // Both strings are parsed as floats; for example, installed "1.2" against store
                // "1.3" opens the update dialog, while an equal or higher installed version only
                // logs.
                if (Float.valueOf(currentVersion) < Float.valueOf(onlineVersion)) {

                    //show dialog
                    update();

                } else {
                    Log.d("updateeee3", "Current version " + currentVersion + "playstore version " + onlineVersion);
                }
            }
        }


    }

    /**
     * Builds a new UpdateDialoge each time it is called and shows it.
     */
    public void update() {
        UpdateDialoge updateDialoge = new UpdateDialoge(this);
        updateDialoge.showDialog();
    }
}
