/*
 * Member home screen. Three buttons open PayPolicyCodeActivity with the same type and typeN pairs
 * that the employee home sends to PolicyCodeActivity, and closing this screen as they go. A fourth
 * button opens WelcomeLetter.
 */
package com.dornevia.mvmbnidhi.member_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dornevia.mvmbnidhi.R;

public class PayInstallmentsActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_installments);
        toolbar = findViewById(R.id.pi_toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.pi_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(0, "policy");
            }
        });
        findViewById(R.id.pi_loan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(6, "loan");
            }
        });
        findViewById(R.id.pi_t2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(6, "t2");
            }
        });
        findViewById(R.id.pi_welcome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The welcome letter opens on top without finishing this screen, so back returns
                // here; MemberTest checks that home is not finishing.
                startActivity(new Intent(PayInstallmentsActivity.this, WelcomeLetter.class));
            }
        });
    }

    private void openSearch(int type, String typeN) {
        Intent intent = new Intent(this, PayPolicyCodeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("typeN", typeN);
        startActivity(intent);
        // Because this screen finishes here, the search screen's back button has to start it
        // again, as MemberTest expects.
        finish();
    }
}
