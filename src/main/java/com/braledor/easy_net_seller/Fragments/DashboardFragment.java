/*
 * Builds the seller dashboard, which shows the client's balance in pounds and reward points read
 * from the static MainActivity.AUTH_MODEL. Its cards and buttons open the user list, the ID
 * checker or the card checker, or expand a panel for entering an ID by hand. All of this runs in
 * onCreateView, so AUTH_MODEL and its client must be set before the view is created.
 */
package com.braledor.easy_net_seller.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.braledor.easy_net_seller.Activities.CheckCardActivity;
import com.braledor.easy_net_seller.Activities.MainActivity;
import com.braledor.easy_net_seller.Activities.UserIdCheckerActivity;
import com.braledor.easy_net_seller.Activities.UsersListActivity;
import com.braledor.easy_net_seller.R;

public class DashboardFragment extends Fragment {

    View view;
    TextView myBalance, txt_reward_points;
    CardView card_service, card_manual, card_check_cards;
    EditText txt_id;
    Button btn_search;
    ImageView img_qr;
    LinearLayout lay_manual;

    /**
     * SetTextI18n is suppressed because the balance text is built by joining the amount with the
     * currency string.
     */
    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        myBalance = view.findViewById(R.id.txt_balance);
        txt_reward_points = view.findViewById(R.id.txt_reward_points);

        card_service = view.findViewById(R.id.card_service);

        txt_id = view.findViewById(R.id.txt_id);
        btn_search = view.findViewById(R.id.btn_search);
        img_qr = view.findViewById(R.id.img_qr);
        lay_manual = view.findViewById(R.id.lay_manual);

        card_manual = view.findViewById(R.id.card_manual);
        card_check_cards = view.findViewById(R.id.card_check_cards);


        // TextUtils.isEmpty treats a null and an empty balance alike, and both show as "0" before
        // the currency. A balance of "150" shows as "150" followed by the pound string.
        if (TextUtils.isEmpty(MainActivity.AUTH_MODEL.getClient().getBalance())) {
            myBalance.setText("0 " + getString(R.string.pound));
        } else {
            myBalance.setText(MainActivity.AUTH_MODEL.getClient().getBalance() + " " + getString(R.string.pound));
        }

        txt_reward_points.setText(String.valueOf(MainActivity.AUTH_MODEL.getClient().getRewardPoints()));


        card_service.setOnClickListener(v -> startActivity(new Intent(view.getContext(), UsersListActivity.class)));

        // Each tap flips the manual entry panel between gone and visible, so its starting state
        // comes from the layout.
        card_manual.setOnClickListener(v -> {
            if (lay_manual.getVisibility() == View.GONE) {
                lay_manual.setVisibility(View.VISIBLE);
            } else {
                lay_manual.setVisibility(View.GONE);
            }
        });

        img_qr.setOnClickListener(v -> {
            // Unlike the search button, the QR image opens the checker without an id extra.
            getActivity().startActivity(new Intent(view.getContext(), UserIdCheckerActivity.class));
        });

        btn_search.setOnClickListener(v -> {
            // An empty field only shows a toast. Otherwise the typed text goes to the checker as
            // the "id" extra.
            if (TextUtils.isEmpty(txt_id.getText()))
                Toast.makeText(view.getContext(), R.string.pls_enter_id, Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent(view.getContext(), UserIdCheckerActivity.class);
                intent.putExtra("id", txt_id.getText().toString());
                startActivity(intent);
            }
        });

        card_check_cards.setOnClickListener(v -> {
            Intent intent = new Intent(view.getContext(), CheckCardActivity.class);
            startActivity(intent);
        });

        return view;
    }
}
