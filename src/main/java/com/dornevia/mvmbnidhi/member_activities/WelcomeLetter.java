/*
 * Shows a welcome letter screen by filling text views from two chained GET requests. onCreate
 * binds the views and starts the first request. Its response fills the company contact fields,
 * increments the shared tag counter and starts a second request for the saved member id. That
 * second response fills the member fields and hides the progress overlay. The tag field is the
 * only state that tells the two responses apart, so the second request must be queued only after
 * tag has been incremented. Both requests carry the same three headers, read from saved
 * preferences through the context field.
 */
package com.dornevia.mvmbnidhi.member_activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.mvmbnidhi.R;
import com.dornevia.mvmbnidhi.helpers.VolleySingleton;
import com.dornevia.mvmbnidhi.utils.SavedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are bound once in onCreate and afterwards written only from the response callbacks
 * set up in fetch_data.
 */
public class WelcomeLetter extends AppCompatActivity {

    Context context;
    Toolbar toolbar;
    TextView back, add, state, city, pin, email, website, contact, membership, reg_date, mname, fname, anum, jamount;
    RelativeLayout progress;
    /**
     * It is 0 while the company details are expected and becomes 1 once they arrive; it is
     * incremented in one place only, so every later response takes the member branch.
     */
    int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_letter);
        toolbar = findViewById(R.id.welcome_toolbar);
        toolbar.setTitle("");
        // Must be set before fetch_data runs, because getHeaders reads this field to build each
        // request's headers.
        context = this;
        setSupportActionBar(toolbar);

        back = findViewById(R.id.welcome_back);
        add = findViewById(R.id.welcome_address);
        state = findViewById(R.id.welcome_state);
        city = findViewById(R.id.welcome_city);
        pin = findViewById(R.id.welcome_pincode);
        email = findViewById(R.id.welcome_email);
        website = findViewById(R.id.welcome_website);
        contact = findViewById(R.id.welcome_contact);
        membership = findViewById(R.id.welcome_membership);
        reg_date = findViewById(R.id.welcome_reg_date);
        mname = findViewById(R.id.welcome_mname);
        fname = findViewById(R.id.welcome_fname);
        anum = findViewById(R.id.welcome_adhar);
        jamount = findViewById(R.id.welcome_jamount);
        progress = findViewById(R.id.welcome_progress);
        // Starts the chain; the member details request is sent from this request's response
        // handler, not from here.
        fetch_data("https://company.example/android.asmx/Companydetail");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen the same way the system back key does.
                onBackPressed();
            }
        });
    }

    /**
     * Queues a GET for url and routes its JSON array response by tag. Each loop iteration
     * overwrites the same views, so with several objects the last one's values stay shown. An
     * empty array leaves the views untouched.
     */
    public void fetch_data(String url){
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray obj = new JSONArray(s);
                    // The first response carries the company details, the second one the member's details
                    if (tag == 1){
                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject object = obj.getJSONObject(i);
                            // Member id and name come from saved preferences, not from the
                            // response; these fields get a " : " prefix, while the company fields
                            // get a single leading space.
                            String memi = " : " + SavedPrefs.getMemberId(WelcomeLetter.this);
                            String regd = " : " + object.optString("JDate");
                            String meni = " : " + SavedPrefs.getMemberName(WelcomeLetter.this);
                            String faname = " : " + object.optString("FatherName");
                            String aadhar = " : " + object.optString("AadharNo");
                            // optDouble yields NaN when AdminFee is absent or not numeric, and
                            // String.valueOf prints whole amounts with a decimal, so 500 shows as
                            // " : 500.0".
                            String joinam = " : " + String.valueOf(object.optDouble("AdminFee"));

                            membership.setText(memi);
                            reg_date.setText(regd);
                            mname.setText(meni);
                            fname.setText(faname);
                            anum.setText(aadhar);
                            jamount.setText(joinam);
                        }
                        // Progress is hidden only here or on a failure, so it stays visible across
                        // the first response and the second request.
                        progress.setVisibility(View.GONE);
                    }else{
                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject object = obj.getJSONObject(i);
                            // optString does not throw on a missing key, so only a malformed array
                            // or element reaches the catch block.
                            String address = " " + object.optString("Address");
                            String istate = " " + object.optString("StateName");
                            String icity = " " + object.optString("CityName");
                            String ipin = " " + object.optString("PinCode");
                            String iemail = " " + object.optString("Email");
                            String iwebsite = " " + object.optString("Website");
                            String icontact = " " + object.optString("ContactNo");

                            add.setText(address);
                            state.setText(istate);
                            city.setText(icity);
                            pin.setText(ipin);
                            email.setText(iemail);
                            website.setText(iwebsite);
                            contact.setText(icontact);
                        }
                        // Must run before the next call so that its response takes the member
                        // branch; even an empty company array still moves on to the member
                        // request.
                        tag++;
                        // The stored member id is appended to the query string as is.
                        fetch_data("https://company.example/android.asmx/GetMemberDetails?id=" + SavedPrefs.getMemberId(WelcomeLetter.this));
                    }
                } catch (JSONException e) {
                    // A parse failure ends the chain: if it happens on the company response, the
                    // member request is never sent.
                    e.printStackTrace();
                    progress.setVisibility(View.GONE);
                    Toast.makeText(WelcomeLetter.this, "Network Error", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progress.setVisibility(View.GONE);
                if (volleyError instanceof NetworkError) {
                } else if (volleyError instanceof ServerError) {
                } else if (volleyError instanceof AuthFailureError) {
                } else if (volleyError instanceof ParseError) {
                } else if (volleyError instanceof TimeoutError) {
                }
                // Every Volley error type ends in this same toast, and nothing is re-queued, so a
                // failed first request also skips the member request.
                Toast.makeText(WelcomeLetter.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError{
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        // The first attempt times out after 10000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared queue sends the request asynchronously, so fetch_data returns before any
        // response arrives.
        VolleySingleton.getInstance(this).addToRequestQueue(sr);
    }
}
