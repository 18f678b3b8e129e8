/*
 * Employee home screen. A member session is sent on to the member home before any layout is set.
 * Otherwise, three buttons each open PolicyCodeActivity with a numeric type extra and a text typeN
 * extra, then close this screen.
 */
package com.dornevia.mvmbnidhi.employee_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dornevia.mvmbnidhi.R;
import com.dornevia.mvmbnidhi.member_activities.PayInstallmentsActivity;
import com.dornevia.mvmbnidhi.utils.SavedPrefs;

public class Main2Activity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the collection screens go home here; a member's home is PayInstallmentsActivity
        if (SavedPrefs.getLoginAs(this) == 1) {
            startActivity(new Intent(this, PayInstallmentsActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main2);
        toolbar = findViewById(R.id.main2_toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.main2_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(0, "policy");
            }
        });
        findViewById(R.id.main2_loan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loan and Type 2 EMI searches share type 6 and differ only in typeN.
                openSearch(6, "loan");
            }
        });
        findViewById(R.id.main2_t2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(6, "t2");
            }
        });
    }

    private void openSearch(int type, String typeN) {
        Intent intent = new Intent(this, PolicyCodeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("typeN", typeN);
        startActivity(intent);
        // Home is finished when leaving, so a search screen has to start it again to come back;
        // HomeTest expects home to be finishing.
        finish();
    }
}
