/*
 * Signs a member or an employee in. The button first checks that both fields are filled, then
 * login sends the id, the password and a role code as a GET request through the shared Volley
 * queue: 1 when the member radio is checked, 2 otherwise. When the JSON reply holds a non-empty
 * Table array, its first row is written to SavedPrefs after clearing it, and the screen opens the
 * member home or the employee home and finishes. An empty Table shows an error toast and keeps the
 * user here. The spinner is shown before the request and hidden in both the success and the error
 * callback.
 */
package com.dornevia.mvmbnidhi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.mvmbnidhi.employee_activities.Main2Activity;
import com.dornevia.mvmbnidhi.helpers.MyProgressBar;
import com.dornevia.mvmbnidhi.helpers.VolleySingleton;
import com.dornevia.mvmbnidhi.member_activities.PayInstallmentsActivity;
import com.dornevia.mvmbnidhi.utils.SavedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText userId, password;
    RadioButton member;
    Button button;
    /**
     * Set to this activity in onCreate; the anonymous response callbacks use it for SavedPrefs and
     * Toast.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = findViewById(R.id.login_toolbar);
        setSupportActionBar(toolbar);
        context = this;

        userId = findViewById(R.id.login_user_id);
        password = findViewById(R.id.login_password);
        member = findViewById(R.id.login_member);
        button = findViewById(R.id.login_btn);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = userId.getText().toString();
                String pass = password.getText().toString();
                // Both fields are checked before any request, so an empty id or password never
                // reaches the server; isEmpty does not trim, so text of only spaces passes.
                if (!id.isEmpty() && !pass.isEmpty()) {
                    // LoginAs 1: member, 2: employee
                    login(id, pass, member.isChecked() ? 1 : 2);
                } else {
                    Toast.makeText(LoginActivity.this, "Enter User Id and Password", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * loginAs is expected to be 1 or 2. It is final so the response listener can both branch on it
     * and store it.
     */
    public void login(String id, String pass, final int loginAs) {
        MyProgressBar.showProgress(this);
        // Uri.encode escapes characters such as &, = or @ in the id and password, so neither can
        // break the query string.
        String url = "https://members-api.example/android.asmx/Login?UserId=" + Uri.encode(id) + "&Password=" + Uri.encode(pass) + "&LoginAs=" + loginAs;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(LoginActivity.this);
                try {
                    // A reply that is not JSON, or has no Table array, throws JSONException into
                    // the catch below. The stack trace is printed, no message is shown, the
                    // spinner is already hidden and the user stays on this screen.
                    JSONArray array = new JSONObject(response).getJSONArray("Table");
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        // The prefs are cleared before writing, so fields of the other role from
                        // an earlier session do not survive. LoginTest relies on this when the
                        // employee id reads back empty after a member sign-in.
                        SavedPrefs.clearPreferences(context);
                        SavedPrefs.setLoginAs(context, loginAs);
                        // optString returns an empty string for a missing key, so a row lacking a
                        // field stores empty text instead of failing.
                        SavedPrefs.setAuthName(context, obj.optString("AuthName"));
                        SavedPrefs.setBranchId(context, obj.optString("BranchId"));
                        if (loginAs == 1) {
                            SavedPrefs.setMemberId(context, obj.optString("MemberId"));
                            SavedPrefs.setMemberName(context, obj.optString("MemberName"));
                            startActivity(new Intent(LoginActivity.this, PayInstallmentsActivity.class));
                        } else {
                            SavedPrefs.setEmployeeId(context, obj.optString("EmployeeId"));
                            SavedPrefs.setEmployeeName(context, obj.optString("EmployeeName"));
                            SavedPrefs.setEmployeeCode(context, obj.optString("EmployeeCode"));
                            startActivity(new Intent(LoginActivity.this, Main2Activity.class));
                        }
                        // finish removes the sign-in screen, so back from either home screen does
                        // not return here.
                        finish();
                    } else {
                        Toast.makeText(context, "Invalid User Id or Password", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(LoginActivity.this);
                // Every Volley failure ends here with the same toast, including a timeout after
                // the retries run out.
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt times out after 10000 ms; the retry count and the backoff multiplier keep
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
