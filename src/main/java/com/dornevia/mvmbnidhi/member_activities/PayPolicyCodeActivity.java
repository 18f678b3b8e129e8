/*
 * Lets a member look up a policy or loan by its code and opens the matching installment screen.
 * The launching intent sets a type and a type name; with type 0 the user picks RD, DD or all
 * through radio buttons, otherwise the lookup kind is fixed. The button click validates input,
 * maps the choice to a policy type id, and calls searchMethod, which picks an endpoint from the
 * type name and sends a Volley GET with login headers. A non-empty "Table" array in the reply is
 * passed as a JSON string to the next activity, and this screen finishes.
 */
package com.dornevia.mvmbnidhi.member_activities;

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
 * The progress overlay is shown at the start of each lookup and must be hidden again on every path
 * that stays on this screen, so the user can retry.
 */
public class PayPolicyCodeActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView back;
    EditText editText;
    RadioButton rd,dd,all;
    Button button;
    RelativeLayout progress;
    Context context;
    /**
     * Type name from the intent; searchMethod compares it with "policy", "loan" and "t2" to choose
     * the endpoint.
     */
    String typeN;
    /**
     * Zero means the user chooses the policy type by radio button; any other value fixes it.
     */
    int type;

    int intentValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_policy_code);

        toolbar = findViewById(R.id.ppc_toolbar);
        setSupportActionBar(toolbar);
        context = this;
        setTitle("");

        Intent i = getIntent();
        // A missing "type" extra defaults to 0, which leads to the radio selection path.
        type = i.getIntExtra("type",0);
        typeN = i.getStringExtra("typeN");

        // With a fixed type the radio group would have no effect, so it is hidden.
        if (type!=0){
            findViewById(R.id.ppc_rg).setVisibility(View.GONE);
        }

        button = findViewById(R.id.ppc_btn);
        editText = findViewById(R.id.ppc_et);
        rd = findViewById(R.id.ppc_rd);
        dd = findViewById(R.id.ppc_dd);
        all = findViewById(R.id.ppc_all);

        back = toolbar.findViewById(R.id.ppc_back);

        progress = findViewById(R.id.ppc_progress);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before validation, so the empty-input branch below has to hide it again.
                progress.setVisibility(View.VISIBLE);
                final String s = editText.getText().toString();
                if (!s.isEmpty()){
                    if (type == 0){
                        checkRadio(s,typeN);
                    }else {
                        urlSelector(s,type,typeN);
                    }
                }else {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(PayPolicyCodeActivity.this,"Enter a Policy Code",Toast.LENGTH_SHORT).show();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Goes to PayInstallmentsActivity with a new intent and finishes this one, rather than
     * returning to whatever screen launched it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PayPolicyCodeActivity.this,PayInstallmentsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only type 6 paired with "loan" or "t2" starts a search; both pass id 6, and typeN alone
     * later decides the endpoint and the target screen.
     */
    private void urlSelector(String s, int type, String typeN) {
        /*
        policyTypeIds

        rd : 2
        dd : 3
        loan : 6
         */
        if (type ==6 && typeN.equals("loan")){
            searchMethod(s,6,typeN);
        }else if (type == 6 && typeN.equals("t2")){
            searchMethod(s,6,typeN);
        }
    }

    /**
     * Maps the checked radio button to a policy type id: RD to 2, DD to 3, all to 0. The id is
     * sent to the server and also chooses the next screen and its title.
     */
    public void checkRadio(String s,String typeN){
        if (rd.isChecked()){
            searchMethod(s,2,typeN);
        }else if (dd.isChecked()){
            searchMethod(s,3,typeN);
        }else if (all.isChecked()){
            searchMethod(s,0,typeN);
        }else {
            // No button checked, so nothing was sent; the overlay is hidden here because no
            // response callback will do it.
            progress.setVisibility(View.GONE);
            Toast.makeText(this,"Select a Policy Type",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The reply is handled on the main thread, where the Volley listeners run, so the views can be
     * updated directly.
     */
    public void searchMethod(final String s, final int id,final String typeN){
        String url = null;

        if (typeN.equals("policy")){
            // The policy lookup is the only one that sends the type id and the saved branch id;
            // Uri.encode escapes the code, so a code like "A 1" goes out as "A%201".
            url = "https://members-portal.example/android.asmx/GetPolicyDetail?PolicyCode="+Uri.encode(s)+"&PolicyTypeId="+id+"&BranchId="+SavedPrefs.getBranchId(this);
        }else if (typeN.equals("loan")){
            url = "https://members-portal.example/android.asmx/GetLoanDetail?PolicyCode="+Uri.encode(s);
        }else if (typeN.equals("t2")){
            url = "https://members-portal.example/android.asmx/GetLoanWoEMIDetail?PolicyCode="+Uri.encode(s);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            // An empty object prints as "{}", length 2, so only a reply with at
                            // least one key goes on to read "Table"; a missing "Table" key throws
                            // and lands in the catch below.
                            if (object.toString().length()>2){
                                JSONArray jsonArray = object.getJSONArray("Table");
                                if (jsonArray.length()!=0){
                                    // The whole array is forwarded as text; the target activity
                                    // receives it as the "json" extra.
                                    String s = jsonArray.toString();
                                    // The id chosen earlier decides which screen gets the data: 2
                                    // and 3 go to the RD/DD screen, 0 to the same screen titled as
                                    // policy installments.
                                    if (id == 2){
                                        Intent intent = new Intent(PayPolicyCodeActivity.this,Pay_DD_RD_Activity.class);
                                        intent.putExtra("title","RD Installments");
                                        intent.putExtra("json",s);
                                        intent.putExtra("intent",intentValue);
                                        startActivity(intent);
                                        finish();
                                    }else if (id == 3){
                                        Intent intent = new Intent(PayPolicyCodeActivity.this,Pay_DD_RD_Activity.class);
                                        intent.putExtra("title","DD Installments");
                                        intent.putExtra("json",s);
                                        intent.putExtra("intent",intentValue);
                                        startActivity(intent);
                                        finish();
                                    }else if (id == 6 && typeN.equals("loan")){
                                        Intent intent = new Intent(PayPolicyCodeActivity.this,Pay_Loan_Activity.class);
                                        intent.putExtra("title","Loan Installments");
                                        intent.putExtra("json",s);
                                        intent.putExtra("intent",intentValue);
                                        startActivity(intent);
                                        finish();
                                    }else if (id == 6 && typeN.equals("t2")){
                                        Intent intent = new Intent(PayPolicyCodeActivity.this,Pay_Type2Emi_Activity.class);
                                        intent.putExtra("title","Type 2 EMI");
                                        intent.putExtra("json",s);
                                        intent.putExtra("intent",intentValue);
                                        startActivity(intent);
                                        finish();
                                    }else if (id == 0){
                                        Intent intent = new Intent(PayPolicyCodeActivity.this,Pay_DD_RD_Activity.class);
                                        intent.putExtra("title","Policy Installments");
                                        intent.putExtra("json",s);
                                        intent.putExtra("intent",intentValue);
                                        startActivity(intent);
                                        finish();
                                    }



                                }else {
                                    progress.setVisibility(View.GONE);
                                    Toast.makeText(PayPolicyCodeActivity.this,"Enter a valid Policy Code",Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                progress.setVisibility(View.GONE);
                                Toast.makeText(PayPolicyCodeActivity.this,"Enter a valid Policy Code",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.setVisibility(View.GONE);
                            Toast.makeText(PayPolicyCodeActivity.this,"Network Error",Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error type ends in the same message below; the type checks
                        // add no separate handling.
                        progress.setVisibility(View.GONE);
                        if (error instanceof NetworkError) {
                        } else if (error instanceof ServerError) {
                        } else if (error instanceof AuthFailureError) {
                        } else if (error instanceof ParseError) {
                        } else if (error instanceof TimeoutError){
                        }
                        Toast.makeText(PayPolicyCodeActivity.this,"Network Error",Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                    params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                    params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                    params.put("LoginId", SavedPrefs.getMemberId(context));

                return params;
            }
        };
        // Each attempt waits up to 10 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Uses the app-wide request queue instead of one owned by this activity.
        VolleySingleton.getInstance(PayPolicyCodeActivity.this).
                addToRequestQueue(stringRequest);
    }
}
