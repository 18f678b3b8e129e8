/*
 * Looks up a policy or loan by its code or by a member name, then passes the matching records to a
 * collection screen. The launching intent's "type" and "typeN" extras choose the path: type 0
 * shows the policy-type radio group and goes through checkRadio, which turns the checked button
 * into a PolicyTypeId; any other type skips the radios and goes through urlSelector, which acts
 * only for type 6 with typeN "loan" or "t2". Code searches end in searchMethod, which opens
 * DD_RD_Collection, LoanCollection or Type2EmiCollection with the response's "Table" array as a
 * JSON string and finishes this screen. Name searches fill a RecyclerView with MemberPolicyDetails
 * rows instead. All three requests send the same SavedPrefs-derived headers and report failures
 * through volleyError.
 */
package com.dornevia.mvmbnidhi.employee_activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dornevia.mvmbnidhi.adapters.MemberPolicyAdapter;
import com.dornevia.mvmbnidhi.helpers.MyProgressBar;
import com.dornevia.mvmbnidhi.helpers.VolleySingleton;
import com.dornevia.mvmbnidhi.pojos.MemberPolicyDetails;
import com.dornevia.mvmbnidhi.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyCodeActivity extends AppCompatActivity {

    /**
     * button and btnName are TextViews used as the code-search and name-search triggers; back is
     * the control inside the toolbar.
     */
    TextView button, back, btnName;
    EditText editText, editName;
    RadioButton rd, dd, all, rdCumBonus;
    Context context;
    Activity activity;
    /**
     * Not assigned anywhere in this class, so the "intent" extra sent to every collection screen
     * carries its default value 0.
     */
    int intentValue;
    /**
     * Replaced by a fresh list on each name-search response, so rows never pile up across
     * searches.
     */
    ArrayList<MemberPolicyDetails> memberList;
    RelativeLayout progress;
    LinearLayout linear;
    /**
     * The "type" extra, 0 when absent; 0 means the user picks the policy type from the radio
     * group, any other value fixes it for the whole screen.
     */
    int type;
    /**
     * Chooses the endpoint and target screen in searchMethod; the values acted on are "policy",
     * "loan" and "t2".
     */
    String typeN;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_code);
        toolbar=findViewById(R.id.pc_toolbar);
        setSupportActionBar(toolbar);

        context = this;
        activity = this;
        setTitle("");
        type = getIntent().getIntExtra("type", 0);
        typeN = getIntent().getStringExtra("typeN");
        Log.d("TYPE N", typeN);
        Log.d("type", String.valueOf(type));
        // With a caller-fixed type the radio choice would be ignored, so the whole radio group is
        // hidden.
        if (type != 0) {
            View v = findViewById(R.id.policy_code_rg);
            v.setVisibility(View.GONE);
        }
        button = findViewById(R.id.policy_code_btn);
        editText = findViewById(R.id.policy_code_et);

        rd = findViewById(R.id.policy_code_rd);
        dd = findViewById(R.id.policy_code_dd);
        all = findViewById(R.id.policy_code_all);
        rdCumBonus = findViewById(R.id.policy_code_rd_cum_bonus);

        btnName = findViewById(R.id.policy_member_btn);
        editName = findViewById(R.id.policy_member_name);
        linear=findViewById(R.id.policyActivity_linear1);

        back = toolbar.findViewById(R.id.pc_back);

        progress = findViewById(R.id.policy_code_progress);

        // The inline progress view is shown before validation, which is why the empty-input branch
        // hides it again.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);

                // The text is not trimmed, so input made only of spaces passes the empty check and
                // is sent as a code.
                String pCode = editText.getText().toString();
                if (!pCode.isEmpty()) {
                    if (type == 0) {
                        checkRadio(pCode, typeN, 1);
                    } else {
                        urlSelector(pCode, type, typeN, 1);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(PolicyCodeActivity.this, "Enter a Policy Code", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Name searches do not use the inline progress view; checkRadio and searchLoanListName
        // show the MyProgressBar dialog instead.
        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sName = editName.getText().toString();
                if (!sName.isEmpty()) {
                    // The keyboard is closed before searching so the result list that replaces the
                    // form is visible.
                    hideKeyboard();
                    if (type == 0) {
                        checkRadio(sName, typeN, 2);
                    } else {
                        urlSelector(sName, type, typeN, 2);
                    }
                } else {
                    Toast.makeText(PolicyCodeActivity.this, "Enter the Member Name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keeps the soft keyboard closed when the screen opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Starts Main2Activity explicitly and finishes, so pressing back or the toolbar arrow leads to
     * that screen whatever launched this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,Main2Activity.class));
        finish();
    }

    /**
     * val 1 is a code search and val 2 a name search. Both typeN branches pass 6, so "loan" and
     * "t2" differ only inside searchMethod; for names both reach the same SearchLoanListName URL
     * with PolicyTypeId=6. Any other type/typeN pair sends no request.
     */
    private void urlSelector(String search, int type, String typeN, int val) {
        if (val == 1) {
            if (type == 6 && typeN.equals("loan")) {
                searchMethod(search, 6, typeN);
            } else if (type == 6 && typeN.equals("t2")) {
                searchMethod(search, 6, typeN);
            }
        } else if (val == 2) {
            if (type == 6 && typeN.equals("loan")) {
                searchLoanListName(search, type, typeN);
            } else if (type == 6 && typeN.equals("t2")) {
                searchLoanListName(search, type, typeN);
            }
        }
    }


    /**
     * The type parameter here is the typeN string, passed through unchanged. Radio buttons map to
     * PolicyTypeId as RD 2, DD 3, RD cum bonus 8 and All 0; for example DD checked with code "P1"
     * calls searchMethod("P1", 3, typeN). Name searches also show the MyProgressBar dialog first,
     * because searchPolicyListByName does not show it itself.
     */
    public void checkRadio(String search, String type, int val) {
        if (val == 1) {
            if (rd.isChecked()) {
                searchMethod(search, 2, type);
            } else if (dd.isChecked()) {
                searchMethod(search, 3, type);
            } else if (rdCumBonus.isChecked()) {
                searchMethod(search, 8, type);
            } else if (all.isChecked()) {
                searchMethod(search, 0, type);
            } else {
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "Select a Policy Type", Toast.LENGTH_SHORT).show();
            }
        } else if (val == 2) {
            if (rd.isChecked()) {
                MyProgressBar.showProgress(this);
                searchPolicyListByName(search, 2, type);
            } else if (dd.isChecked()) {
                MyProgressBar.showProgress(this);
                searchPolicyListByName(search, 3, type);
            } else if (rdCumBonus.isChecked()) {
                MyProgressBar.showProgress(this);
                searchPolicyListByName(search, 8, type);
            } else if (all.isChecked()) {
                MyProgressBar.showProgress(this);
                searchPolicyListByName(search, 0, type);
            } else {
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "Select a Policy Type", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The id travels as PolicyTypeId, along with the saved branch id, only for typeN "policy";
     * loan and t2 lookups send just the code. Uri.encode keeps characters such as spaces or "&" in
     * the code from breaking the query string. The id is also reused in the response to pick the
     * screen to open.
     */
    public void searchMethod(final String code, final int id, final String type) {

        String api = null;
        if (type.equals("policy")) {
            api = "https://members-api.example/android.asmx/GetPolicyDetail?PolicyCode=" + Uri.encode(code) + "&PolicyTypeId=" + id + "&BranchId=" + SavedPrefs.getBranchId(this);
        } else if (type.equals("loan")) {
            api = "https://members-api.example/android.asmx/GetLoanDetail?PolicyCode=" + Uri.encode(code);
        } else if (type.equals("t2")) {
            api = "https://members-api.example/android.asmx/GetLoanWoEMIDetail?PolicyCode=" + Uri.encode(code);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("searchMethodResponse", response);
                        try {
                            JSONObject jsonObjectP = new JSONObject(response);

                            // A JSON object with no keys serializes to "{}", length 2, so this
                            // check treats an empty object as "not found"; an object with keys but
                            // no "Table" key instead throws and ends up as a ParseError.
                            if(jsonObjectP.toString().length()>2) {
                                JSONArray jsonArray = jsonObjectP.getJSONArray("Table");
                                // An empty Table array gets the same "Enter a valid Policy Code"
                                // toast as an empty object.
                                if(jsonArray.length()!=0) {

                                    // The receiving screen gets the whole Table array as one
                                    // string and parses it itself.
                                    String json = jsonArray.toString();
                                    // id 2, 3, 8 and 0 open DD_RD_Collection and differ only in
                                    // the title extra; id 6 is split by typeN into LoanCollection
                                    // for "loan" and Type2EmiCollection for "t2". For example id 6
                                    // with "t2" opens Type2EmiCollection titled "Type 2 EMI". Each
                                    // branch finishes this screen, taking it off the back stack.
                                    if (id == 2) {
                                        Intent intent = new Intent(PolicyCodeActivity.this, DD_RD_Collection.class);
                                        intent.putExtra("title", "RD Installments");
                                        intent.putExtra("json", json);
                                        intent.putExtra("intent", intentValue);
                                        startActivity(intent);
                                        finish();
                                    } else if (id == 3) {
                                        Intent intent = new Intent(PolicyCodeActivity.this, DD_RD_Collection.class);
                                        intent.putExtra("title", "DD Installments");
                                        intent.putExtra("json", json);
                                        intent.putExtra("intent", intentValue);
                                        startActivity(intent);
                                        finish();
                                    } else if (id == 8) {
                                        Intent intent = new Intent(PolicyCodeActivity.this, DD_RD_Collection.class);
                                        intent.putExtra("title", "RD_CUM_BONUS");
                                        intent.putExtra("json", json);
                                        intent.putExtra("intent", intentValue);
                                        startActivity(intent);
                                        finish();
                                    } else if (id == 6 && type.equals("loan")) {
                                        Intent intent = new Intent(PolicyCodeActivity.this, LoanCollection.class);
                                        intent.putExtra("title", "Loan Installments");
                                        intent.putExtra("json", json);
                                        intent.putExtra("intent", intentValue);
                                        startActivity(intent);
                                        finish();
                                    } else if (id == 6 && type.equals("t2")) {
                                        Intent intent = new Intent(PolicyCodeActivity.this, Type2EmiCollection.class);
                                        intent.putExtra("title", "Type 2 EMI");
                                        intent.putExtra("json", json);
                                        intent.putExtra("intent", intentValue);
                                        startActivity(intent);
                                        finish();
                                    } else if (id == 0) {
                                        Intent intent = new Intent(PolicyCodeActivity.this, DD_RD_Collection.class);
                                        intent.putExtra("title", "Policy Installments");
                                        intent.putExtra("json", json);
                                        intent.putExtra("intent", intentValue);
                                        startActivity(intent);
                                        finish();
                                    }
                                }else{
                                    progress.setVisibility(View.GONE);
                                    Toast.makeText(PolicyCodeActivity.this, "Enter a valid Policy Code", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                progress.setVisibility(View.GONE);
                                Toast.makeText(PolicyCodeActivity.this, "Enter a valid Policy Code", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Wrapping the exception in ParseError routes malformed responses to
                            // the same handler and toast as network failures.
                            volleyError(new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headersL = new HashMap<>();
                headersL.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headersL.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headersL.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headersL;
            }
        };
        // Each attempt may wait 10 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Only search and id go into the URL; type is just logged. The caller has already shown the
     * MyProgressBar dialog, and the response handler closes it before parsing.
     */
    public void searchPolicyListByName(String search, int id, String type) {
        Log.d("type C", type);
        String main = "https://members-api.example/android.asmx/SearchPolicyListByName?Search=";
        String url = main + Uri.encode(search) + "&PolicyTypeId=" + id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Member Response", response);
                MyProgressBar.hideProgress(activity);
                memberList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // Hides the search form once there is at least one row; it runs on
                            // every loop pass, with the same effect each time. With no rows the
                            // form stays visible and only "Not Found" is shown.
                            findViewById(R.id.policyActivity_linear1).setVisibility(View.GONE);
                            JSONObject obj = array.getJSONObject(i);
                            // optString gives an empty string for a missing key, so a row with
                            // absent fields still becomes an entry rather than failing the parse.
                            String policyCode = obj.optString("PolicyCode");
                            String planTypeId = obj.optString("PlanTypeId");
                            String memberCode = obj.optString("MemberCode");
                            String memberName = obj.optString("MemberName");
                            String fatherName = obj.optString("FatherName");
                            memberList.add(new MemberPolicyDetails(policyCode, planTypeId, memberCode, memberName, fatherName));
                        }
                        recyclerInflater(memberList, context);
                    } else {
                        Toast.makeText(context, "Not Found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    volleyError(new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headersL = new HashMap<>();
                headersL.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headersL.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headersL.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headersL;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(PolicyCodeActivity.this).addToRequestQueue(request);
    }

    /**
     * Each call builds a new adapter and layout manager, so a new search fully replaces the
     * previous result list.
     */
    private void recyclerInflater(ArrayList<MemberPolicyDetails> memberList, Context context) {
        RecyclerView recyclerView = findViewById(R.id.pca_recyclerView);
        MemberPolicyAdapter adapter = new MemberPolicyAdapter(context, memberList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Unlike searchPolicyListByName, this method opens the MyProgressBar dialog itself, because
     * urlSelector does not. The response is parsed into MemberPolicyDetails rows the same way.
     */
    public void searchLoanListName(String search, int id, String type) {
        MyProgressBar.showProgress(activity);
        Log.d("type C", type);
        String main = "https://members-api.example/android.asmx/SearchLoanListName?Search=";
        String url = main + Uri.encode(search) + "&PolicyTypeId=" + id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Member Response", response);
                MyProgressBar.hideProgress(activity);
                memberList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            findViewById(R.id.policyActivity_linear1).setVisibility(View.GONE);
                            JSONObject obj = array.getJSONObject(i);
                            String policyCode = obj.optString("PolicyCode");
                            String planTypeId = obj.optString("PlanTypeId");
                            String memberCode = obj.optString("MemberCode");
                            String memberName = obj.optString("MemberName");
                            String fatherName = obj.optString("FatherName");
                            memberList.add(new MemberPolicyDetails(policyCode, planTypeId, memberCode, memberName, fatherName));
                        }
                        recyclerInflater(memberList, context);
                    } else {
                        // The dialog was already closed at the start of onResponse; hiding it
                        // again here has no further visible effect.
                        MyProgressBar.hideProgress(activity);
                        Toast.makeText(context, "Not Found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                    volleyError(new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headersL = new HashMap<>();
                headersL.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headersL.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headersL.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headersL;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(PolicyCodeActivity.this).addToRequestQueue(request);
    }


    /**
     * Turns a plan type id string and a code into a code search using this screen's typeN. For
     * example ("3", "P1") with typeN "policy" requests GetPolicyDetail with PolicyTypeId=3 and
     * opens DD_RD_Collection titled "DD Installments". Integer.parseInt throws
     * NumberFormatException if typeId is not a whole number.
     */
    public void fetchPolicyByName(String typeId, String code) {
        int id = Integer.parseInt(typeId);
        searchMethod(code, id, typeN);
    }

    /**
     * Every error kind, including JSON failures wrapped by the callers, ends in the same "Network
     * Error" toast after the inline progress view is hidden.
     */
    private void volleyError(VolleyError error) {
        progress.setVisibility(View.GONE);
        if (error instanceof NetworkError) {
        } else if (error instanceof ServerError) {
        } else if (error instanceof AuthFailureError) {
        } else if (error instanceof ParseError) {
        } else if (error instanceof TimeoutError) {
        }
        Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        // The keyboard is closed through the focused view's window token; with no focused view,
        // nothing is done.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
