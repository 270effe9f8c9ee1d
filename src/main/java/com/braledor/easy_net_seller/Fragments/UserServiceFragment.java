/*
 * Shows one subscriber's account details and offers four cards that open other screens for that
 * subscriber. The subscriber id comes from the host activity's intent, and the details come from a
 * REST overview request made with Retrofit once per view creation. Each card checks a permission
 * string in MainActivity.AUTH_MODEL before launching anything and shows a toast when it is
 * missing. When the user also holds prm_users_change_profile, the charge and activate cards route
 * through ProfilesActivity with a flag extra so a profile is picked first. Both request callbacks
 * return early if the fragment is no longer attached.
 */
package com.braledor.easy_net_seller.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.kinda.alert.KAlertDialog;
import com.braledor.easy_net_seller.Activities.ActivateActivity;
import com.braledor.easy_net_seller.Activities.ChargeActivity;
import com.braledor.easy_net_seller.Activities.MainActivity;
import com.braledor.easy_net_seller.Activities.ProfilesActivity;
import com.braledor.easy_net_seller.Activities.SendMoneyActivity;
import com.braledor.easy_net_seller.Models.ProfileViewModel;
import com.braledor.easy_net_seller.NetworkService.APIService;
import com.braledor.easy_net_seller.NetworkService.ApiUtils;
import com.braledor.easy_net_seller.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserServiceFragment extends Fragment {

    /**
     * Subscriber id read from the host activity's "id" extra; it is shown in txt_id, sent with the
     * overview request and passed as "id" to every screen the cards open.
     */
    String ID;
    View view;
    CardView card_send_money, card_charge, card_change_service, card_activate_service;
    TextView txt_id, txt_name, txt_balance, txt_status;
    EditText txt_user, txt_phone, txt_expiration, txt_package_name, txt_last_online, txt_downlimit, txt_uplimit, txt_total;
    ImageView img_prof;

    public UserServiceFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_service, container, false);
        ID = getActivity().getIntent().getStringExtra("id");
        card_send_money = view.findViewById(R.id.card_send_money);
        card_change_service = view.findViewById(R.id.card_change_service);
        card_activate_service = view.findViewById(R.id.card_activate_service);
        card_charge = view.findViewById(R.id.card_charge);
        txt_id = view.findViewById(R.id.txt_id);
        txt_name = view.findViewById(R.id.txt_name);
        txt_balance = view.findViewById(R.id.txt_balance);
        txt_status = view.findViewById(R.id.txt_status);
        txt_user = view.findViewById(R.id.txt_user);
        txt_phone = view.findViewById(R.id.txt_phone);
        txt_expiration = view.findViewById(R.id.txt_expiration);
        txt_package_name = view.findViewById(R.id.txt_package_name);
        txt_last_online = view.findViewById(R.id.txt_last_online);
        txt_downlimit = view.findViewById(R.id.txt_downlimit);
        txt_uplimit = view.findViewById(R.id.txt_uplimit);
        txt_total = view.findViewById(R.id.txt_total);
        img_prof = view.findViewById(R.id.img_prof);



        card_send_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending money needs prm_users_deposit; without it only a toast is shown and no
                // screen opens.
                if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_deposit")) {
                    Toast.makeText(view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(view.getContext(), SendMoneyActivity.class);
                    intent.putExtra("id", ID);
                    startActivity(intent);
                }
            }
        });

        // Charging needs prm_users_activate_card. Users who also hold prm_users_change_profile go
        // to ProfilesActivity with "charge" set to "true", so a profile is chosen first, while
        // others open ChargeActivity directly.
        card_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_activate_card")) {
                    Toast.makeText(view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_change_profile")) {
                        Intent intent = new Intent(view.getContext(), ChargeActivity.class);
                        intent.putExtra("id", ID);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getContext(), ProfilesActivity.class);
                        intent.putExtra("id", ID);
                        intent.putExtra("charge", "true");
                        startActivity(intent);
                    }
                }
            }
        });

        // Changing the service needs prm_users_change_profile and opens ProfilesActivity with no
        // flag extra, unlike the charge and activate routes.
        card_change_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_change_profile")) {
                    Toast.makeText(view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(view.getContext(), ProfilesActivity.class);
                    intent.putExtra("id", ID);
                    startActivity(intent);
                }
            }
        });

        // Same routing as the charge card, but gated on prm_users_activate and flagged with
        // "activate" set to "true".
        card_activate_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_activate")) {
                    Toast.makeText(view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_change_profile")) {
                        Intent intent = new Intent(view.getContext(), ActivateActivity.class);
                        intent.putExtra("id", ID);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getContext(), ProfilesActivity.class);
                        intent.putExtra("id", ID);
                        intent.putExtra("activate", "true");
                        startActivity(intent);
                    }
                }
            }
        });

        // A long press skips the profile-choice step: anyone with prm_users_activate opens
        // ActivateActivity directly, even when prm_users_change_profile would have sent a normal
        // tap to ProfilesActivity.
        card_activate_service.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_activate")) {
                    // The listener's parameter named view hides the field, so the fragment's own
                    // view is reached through UserServiceFragment.this.
                    Toast.makeText(UserServiceFragment.this.view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(UserServiceFragment.this.view.getContext(), ActivateActivity.class);
                    intent.putExtra("id", ID);
                    startActivity(intent);
                }
                // Returning true consumes the long press, so the click listener above does not
                // also run when the finger lifts.
                return true;
            }
        });
        getOverviewData();
        return view;
    }


    private void getOverviewData() {
        // A new Retrofit client with a Gson converter is built on every call, and onCreateView
        // calls this once per view creation.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        // The API key is sent as a Bearer token together with the subscriber id; the response body
        // is parsed into ProfileViewModel.
        Call<ProfileViewModel> call = apiService.get_overview_data("Bearer " + ApiUtils.KEY, ID);
        call.enqueue(new Callback<ProfileViewModel>() {
            @Override
            public void onResponse(Call<ProfileViewModel> call, Response<ProfileViewModel> response) {
                // The screen may have been left while the request ran.
                if (!isAdded()) return;
                // A non-2xx response shows the HTTP status message in an error dialog and leaves
                // every field empty.
                if (!response.isSuccessful()) {
                    KAlertDialog alertDialog = new KAlertDialog(view.getContext(), KAlertDialog.ERROR_TYPE);
                    alertDialog.setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                ProfileViewModel model = response.body();
                // An empty text form of the balance falls back to "0"; otherwise the value is
                // shown with the pound string appended.
                if (TextUtils.isEmpty(String.valueOf(model.getData().getBalance()))) {
                    txt_balance.setText("0 " + getString(R.string.pound));
                } else {
                    txt_balance.setText(model.getData().getBalance() + " " + getString(R.string.pound));
                }
                txt_id.setText(ID);
                txt_user.setText(model.getData().getUsername());
                // With no first name the name line is hidden. Otherwise the last name is appended
                // after a space only when present, so a first name "Ann" with an empty last name
                // shows "Ann".
                if (TextUtils.isEmpty(model.getData().getFirstname())) {
                    txt_name.setVisibility(View.GONE);
                } else {
                    txt_name.setVisibility(View.VISIBLE);
                    txt_name.setText(model.getData().getFirstname());
                    if (!TextUtils.isEmpty(model.getData().getLastname())) {
                        txt_name.setText(txt_name.getText().toString() + " " + model.getData().getLastname());
                    }
                }
                txt_phone.setText(model.getData().getPhone());
                txt_expiration.setText(model.getData().getExpiration());
                // An active status gives green "active" text and a teal picture background; an
                // inactive one gives red "expired" text and a red background.
                if (model.getData().getStatus()) {
                    txt_status.setText(R.string.active);
                    txt_status.setTextColor(getResources().getColor(R.color.md_green_600));
                    img_prof.setBackgroundColor(getResources().getColor(R.color.md_teal_A700));
                } else {
                    txt_status.setText(R.string.expired);
                    txt_status.setTextColor(getResources().getColor(R.color.red_500));
                    img_prof.setBackgroundColor(getResources().getColor(R.color.md_red_400));
                }
                txt_package_name.setText(model.getData().getProfileName());
                txt_last_online.setText(model.getData().getLastOnline());

                String unit = view.getContext().getString(R.string.gb);
                // Remaining bytes are divided by 1048576 into whole megabytes, dropping any
                // remainder, and values above 1024 MB are divided again into whole gigabytes. E.g.
                // 3221225472 bytes gives 3072 MB, shown as "3 GB"; 524288000 bytes shows "500 MB";
                // exactly 1024 MB stays "1024 MB"; and anything under 1 MB or negative shows "0
                // GB".
                long value = model.getData().getRemainingTx() / 1048576;
                if (value <= 0)
                    txt_downlimit.setText("0 " + unit);
                else {
                    if (value > 1024) {
                        unit = view.getContext().getString(R.string.gb);
                        value = value / 1024;
                    } else unit = view.getContext().getString(R.string.mb);
                    txt_downlimit.setText(value + " " + unit);
                }

                // The unit is reset before each block so the zero case always reads in GB,
                // whatever unit the previous block ended with.
                unit = view.getContext().getString(R.string.gb);
                // The same conversion applied to the remaining Rx amount, which fills the
                // upload-limit field.
                value = model.getData().getRemainingRx() / 1048576;
                if (value <= 0)
                    txt_uplimit.setText("0 " + unit);
                else {
                    if (value > 1024) {
                        unit = view.getContext().getString(R.string.gb);
                        value = value / 1024;
                    } else unit = view.getContext().getString(R.string.mb);
                    txt_uplimit.setText(value + " " + unit);
                }

                unit = view.getContext().getString(R.string.gb);
                // The same conversion applied to the combined remaining amount, which fills the
                // total field.
                value = model.getData().getRemainingRxtx() / 1048576;
                if (value <= 0)
                    txt_total.setText("0 " + unit);
                else {
                    if (value > 1024) {
                        unit = view.getContext().getString(R.string.gb);
                        value = value / 1024;
                    } else unit = view.getContext().getString(R.string.mb);
                    txt_total.setText(value + " " + unit);
                }

            }

            @Override
            public void onFailure(Call<ProfileViewModel> call, Throwable t) {
                // A transport or parsing failure reaches here instead of onResponse, and its
                // throwable message is shown in the same style of error dialog.
                if (!isAdded()) return;
                KAlertDialog alertDialog = new KAlertDialog(view.getContext(), KAlertDialog.ERROR_TYPE);
                alertDialog.setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }

}
