/*
 * Displays one card's details taken entirely from intent extras: card text, value in pounds, and a
 * status that decides the rest of the screen. A status of "used" shows who used it and when in
 * red, and makes the username card open the users list filtered by that user. Any other status
 * shows it as available in green.
 */
package com.braledor.easy_net_seller.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.braledor.easy_net_seller.R;

 public class CardDetails extends AppCompatActivity {
    TextView  txt_card,txt_status , txt_used_at, txt_card_value, txt_used_by;
     CardView card_username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_details);

        txt_card=findViewById(R.id.txt_card);
        txt_status=findViewById(R.id.txt_card_status);
        txt_used_at=findViewById(R.id.txt_used_at);
        txt_card_value=findViewById(R.id.txt_card_value);
        txt_used_by=findViewById(R.id.txt_used_by);
        card_username=findViewById(R.id.card_username);
        txt_card.setText(getIntent().getStringExtra("card"));
        // Only the exact text "used" counts as used; used_by and date are shown only then, so an
        // available card leaves those labels as laid out.
        if(getIntent().getStringExtra("status").equals("used")) {
            txt_used_by.setText(getIntent().getStringExtra("used_by"));
            txt_used_at.setText(getIntent().getStringExtra("date"));
            txt_status.setText(R.string.used__card);
            txt_status.setTextColor(getResources().getColor(R.color.md_red_500));
        }
        else
        {
            txt_status.setText(R.string.available_card);
            txt_status.setTextColor(getResources().getColor(R.color.md_green_400));
        }

        // The value extra is shown as-is followed by the pound label.
        txt_card_value.setText(getIntent().getStringExtra("value")+" "+getString(R.string.pound));
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        card_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping does nothing for available cards. For used ones, the used_by value is
                // passed as the "search" extra so the list opens on that user.
                if(getIntent().getStringExtra("status").equals("used")) {
                    Intent intent = new Intent(CardDetails.this, UsersListActivity.class);
                    intent.putExtra("search", getIntent().getStringExtra("used_by"));
                    startActivity(intent);
                }
            }
        });


    }
}
