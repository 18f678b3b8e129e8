/*
 * Runs an employee screen for recording loan installment collections, starting from a title and a
 * JSON policy array passed in the launching intent. parseJson fills the policy fields and chains
 * into getMember. The details button chains getLateFee into getDetails, and both write shared
 * fields (lateFee, payableAmount, submittedInst) that saveBtn later reads, so details must be
 * fetched before saving for those values to match the entered count. Payment mode, payment type
 * and bank lists come from the server and are shown in a Dialog_adapter dialog, and setValues and
 * id_setter apply a picked entry. A successful save fetches a receipt, downloads it with
 * DownloadManager, opens it from a broadcast receiver, and sets ir so the next onResume returns to
 * Main2Activity.
 */
package com.dornevia.mvmbnidhi.employee_activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.dornevia.mvmbnidhi.adapters.Dialog_adapter;
import com.dornevia.mvmbnidhi.helpers.MyProgressBar;
import com.dornevia.mvmbnidhi.helpers.VolleySingleton;
import com.dornevia.mvmbnidhi.pojos.Dialog_pojo;
import com.dornevia.mvmbnidhi.utils.SavedPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so datePicker can pass this activity as the callback; onDateSet
 * tells the two date fields apart by the tag each dialog was shown with.
 */
public class LoanCollection extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    Toolbar toolbar;
    /**
     * TextViews bound once in onCreate. pa shows the payable amount that the relaxation watcher
     * and getDetails keep rewriting, and pm, payt and sb show the names picked in the selection
     * dialog.
     */
    TextView pm, refDate, back, recDate, pd, branch, mc, mn, contact, pt, ec, en, plan, pn, duration, dt,
            ra, ia, ed, ned, ea, lf, sb, pa, se, re, led, payt, acn, acb;
    LinearLayout bank, savings, details_ll, remark_lo;
    EditText refNo, noe, remark_et, lfr;
    RelativeLayout progress;
    ScrollView scrollView;

    /**
     * String ids used to build request URLs. ID, MemberId, PlanTypeId and PolicyCode come from
     * parseJson, BranchId from getMember, and SavingId and SavingAcNumber from getACBalance. Each
     * stays null until the response that sets it has arrived.
     */
    String title, json, SavingId, BranchId, MemberId, ID, PlanTypeId, PolicyCode, SavingAcNumber;

    Activity activity;
    Context context;
    /**
     * paymodeId starts at 1, which agrees with the "CASH" text put in pm in onCreate, so saveBtn
     * takes its cash branch when no mode was picked. BankId and paytypeId start at 0, which
     * saveBtn treats as not chosen in mode 2. number_of_i is parsed from noe on each save.
     */
    int BankId, number_of_i, paytypeId, submittedInst, paymodeId = 1;
    /**
     * Set to 1 once a downloaded receipt is handed to a viewer; onResume checks it to leave this
     * screen after the viewer returns.
     */
    int ir = 0;
    ArrayList<Dialog_pojo> dataset;
    Uri uri;
    JSONArray jsonArray;
    /**
     * lateFee and payableAmount are written by getLateFee, emiAmount and interestAmount by
     * parseJson, temp_pa by the relaxation watcher and SavingBalance by getACBalance. saveBtn
     * reads these shared values, so their state depends on which responses have arrived.
     */
    double value = 0, lateFee, payableAmount, emiAmount, interestAmount, temp_pa, SavingBalance;
    String receiptNumber;

    /**
     * Request code that onRequestPermissionsResult matches to know the storage request came from
     * here.
     */
    private static final int STORAGE_PERMISSION_CODE = 1;
    /**
     * Id returned by DownloadManager.enqueue. The completion receiver compares broadcast ids to it
     * so other apps' downloads are ignored; each new download overwrites it.
     */
    private long downloadId;
    private BroadcastReceiver downloadReceiver;
    String formattedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup would
        // return null.
        setContentView(R.layout.activity_loan_collection);
        toolbar = findViewById(R.id.loanc_toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        context = this;
        // Clears the default action bar title; the screen title is shown in the custom back
        // TextView instead.
        setTitle("");
        back = toolbar.findViewById(R.id.loanc_back);
        remark_lo = findViewById(R.id.loanc_remark_l);
        pm = findViewById(R.id.loanc_pm);
        bank = findViewById(R.id.loanc_bank);
        savings = findViewById(R.id.loanc_saving);
        scrollView = findViewById(R.id.loanc_scroll);
        refDate = findViewById(R.id.loanc_ref_d);
        recDate = findViewById(R.id.loanc_rd);
        pd = findViewById(R.id.loanc_policy_date);
        branch = findViewById(R.id.loanc_branch);
        mc = findViewById(R.id.loanc_member_code);
        mn = findViewById(R.id.loanc_member_name);
        contact = findViewById(R.id.loanc_contact);
        pt = findViewById(R.id.loanc_policy_type);
        ec = findViewById(R.id.loanc_ec);
        en = findViewById(R.id.loanc_en);
        plan = findViewById(R.id.loanc_plan);
        pn = findViewById(R.id.loanc_pn);
        duration = findViewById(R.id.loanc_duration);
        dt = findViewById(R.id.loanc_dt);
        ra = findViewById(R.id.loanc_ra);
        ia = findViewById(R.id.loanc_ia);
        ed = findViewById(R.id.loanc_ed);
        ned = findViewById(R.id.loanc_ned);
        ea = findViewById(R.id.loanc_ea);
        lf = findViewById(R.id.loanc_lf);
        lfr = findViewById(R.id.loanc_lfr);
        pa = findViewById(R.id.loanc_pa);
        se = findViewById(R.id.loanc_se);
        re = findViewById(R.id.loanc_re);
        led = findViewById(R.id.loanc_led);
        sb = findViewById(R.id.loanc_select_bank);
        payt = findViewById(R.id.loanc_pt);
        acn = findViewById(R.id.loanc_acn);
        acb = findViewById(R.id.loanc_ac_b);
        noe = findViewById(R.id.loanc_noe);
        remark_et = findViewById(R.id.loanc_remark);
        details_ll = findViewById(R.id.loanc_lower_ll);
        progress = findViewById(R.id.loanc_progress);
        refNo = findViewById(R.id.loanc_ref_n);
        // Bank, savings and remark sections start hidden; setValues reveals them according to the
        // chosen payment mode.
        bank.setVisibility(View.GONE);
        savings.setVisibility(View.GONE);
        remark_lo.setVisibility(View.GONE);
        pm.setText("CASH");

        // Both extras come from the launching intent; "json" must be a JSON array of policy
        // objects for parseJson.
        title = getIntent().getStringExtra("title");
        json = getIntent().getStringExtra("json");

        final Calendar c = Calendar.getInstance();
        Date fdate = c.getTime();
        // Same pattern that onDateSet uses, so the receive date keeps one format whether it is the
        // default or picked; the month abbreviation follows the device's default locale.
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = fmt.format(fdate);
        recDate.setText(formattedDate);

        // A malformed "json" extra is only logged, and jsonArray then stays at its previous value
        // (null on a fresh activity) when parseJson receives it.
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parseJson(jsonArray);

        back.setText(title);

        // Recomputes the displayed payable amount every time the late-fee relaxation text changes;
        // saveBtn applies the same relaxation again when it builds the request.
        lfr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field or a lone "." would make Double.parseDouble throw, so both count
                // as zero relaxation and pa shows the full payableAmount.
                if (editable.toString().isEmpty() || editable.toString().equals(".")) {
                    temp_pa = 0;
                    temp_pa = payableAmount - temp_pa;
                    pa.setText("₹ " + String.valueOf(temp_pa));

                } else if (Double.parseDouble(editable.toString()) > lateFee) {
                    Toast.makeText(LoanCollection.this, "Relaxation cannot be greater than late fee", Toast.LENGTH_SHORT).show();
                    lfr.setText("");
                } else {
                    // For example, with payableAmount 1525 and relaxation 25, pa shows "₹ 1500.0"
                    // (String.valueOf on a double always keeps the decimal part).
                    temp_pa = payableAmount - Double.parseDouble(editable.toString());
                    pa.setText("₹ " + String.valueOf(temp_pa));
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Receives DownloadManager completion broadcasts for the receipt download; onDestroy
        // unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Opens the receipt once its download has finished
        registerReceiver(downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // -1 is the fallback when the broadcast carries no id, and it never equals a real
                // enqueue id.
                long extraDownloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                if (extraDownloadID == downloadId) {

                    // The broadcast alone does not say whether the download succeeded, so the
                    // status is queried again by downloadId.
                    int downloadStatus = getDownloadStatus();
                    if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {

                        Toast.makeText(context, "Opening File", Toast.LENGTH_SHORT).show();
                        openDownloadedAttachment(context, downloadId);

                    } else {
                        Toast.makeText(context, "Not", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, intentFilter);
    }

    /**
     * Loops over every policy object, and each iteration overwrites the same views and fields, so
     * the last element's values win. It shows the progress overlay, which getMember's response or
     * volleyError later hides, and it ends by requesting the member with the final MemberId.
     */
    public void parseJson(JSONArray jsonArray) {
        progress.setVisibility(View.VISIBLE);
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                // optString, optInt and optDouble never throw on a missing key: they give "", 0
                // and NaN, so a missing id becomes "0" in the String fields.
                pd.setText(obj.optString("OpeningDate"));
                pt.setText(obj.optString("PlanTypeName"));
                ec.setText(SavedPrefs.getEmployeeCode(LoanCollection.this));
                en.setText(SavedPrefs.getEmployeeName(LoanCollection.this));
                plan.setText(obj.optString("PlanCode"));
                pn.setText(obj.optString("PlanName"));
                duration.setText(String.valueOf(obj.optInt("PlanDuration")));
                dt.setText(obj.optString("DurationTypeName"));

                ra.setText("₹ " + String.valueOf(obj.optDouble("RecoveryAmount")));
                interestAmount = obj.optDouble("InterestAmount");
                emiAmount = obj.optDouble("EMI");
                ea.setText("₹ " + String.valueOf(emiAmount));
                ia.setText("₹ " + String.valueOf(interestAmount));

                // Ids are kept as Strings because they are only ever concatenated into request
                // URLs.
                PlanTypeId = String.valueOf(obj.optInt("PlanTypeId"));
                MemberId = String.valueOf(obj.optInt("MId"));
                ID = String.valueOf(obj.optInt("Id"));
                PolicyCode = obj.optString("PolicyCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getMember(MemberId);
    }

    /**
     * Starts Main2Activity and finishes this screen instead of returning to whatever screen opened
     * it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LoanCollection.this, Main2Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Click handler for the payment mode field. Like the next two, it passes its target TextView
     * and a string resource title to dialogData, which chooses the endpoint from that title.
     */
    public void payment_mode_selector(View view) {
        dialogData(pm, getString(R.string.pay_mode));
    }

    public void payment_type_selector(View view) {
        dialogData(payt, getString(R.string.payment_type));
    }

    public void bank_selector(View view) {
        dialogData(sb, getString(R.string.select_bank));
    }

    /**
     * Loads a list of {Id, Name} entries into dataset and then opens the selection dialog. The
     * endpoint is picked by matching the lower-cased title against "mode", then "type", then
     * "bank", so a title containing both "mode" and "type" uses the payment-mode list. A title
     * matching none leaves url null.
     */
    public void dialogData(final TextView textView, final String title) {
        progress.setVisibility(View.VISIBLE);
        String url = null;
        if (title.toLowerCase().contains("mode")) {
            url = "https://collections.example/android.asmx/FillPaymode";
        } else if (title.toLowerCase().contains("type")) {
            url = "https://collections.example/android.asmx/FillPaymentType";
        } else if (title.toLowerCase().contains("bank")) {
            url = "https://collections.example/android.asmx/FillBank";
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A fresh list on every response, because dialogCreator hands the dataset
                    // field to the adapter and setValues later indexes into it.
                    dataset = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    // The list endpoints wrap their rows in a "Table" array; a row without "Id" is
                    // stored with id 0.
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    int id;
                    String name;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        id = obj.optInt("Id");
                        name = obj.optString("Name");
                        dataset.add(new Dialog_pojo(id, name));
                    }
                    dialogCreator(textView, title);
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are routed through volleyError so the progress overlay is
                    // hidden and a parsing message is shown.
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        // 10 second timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Stores a picked id in the field that belongs to the view it was picked for; ids from any
     * other view are ignored.
     */
    public void id_setter(int viewID, int id) {
        if (viewID == R.id.loanc_pm) {
            paymodeId = id;
        } else if (viewID == R.id.loanc_select_bank) {
            BankId = id;
        } else if (viewID == R.id.loanc_pt) {
            paytypeId = id;
        }
    }

    /**
     * Shows dataset as a divided vertical list in a custom dialog. The adapter receives the target
     * TextView and the dialog so that a selection can write back and close it.
     */
    public void dialogCreator(TextView textView, String title) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_title));
        dialog.setTitle(title);
        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_recycler);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        Dialog_adapter recyclerAdapter = new Dialog_adapter(dataset, this, textView, dialog);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) layoutManager).getOrientation()));
        dialog.show();
    }

    /**
     * Closes the dialog, shows the picked name, and reads the entry's id from the same list
     * position. Only the payment-mode view changes the layout; picks for bank and payment type
     * only set text here.
     */
    public void setValues(String value, TextView textView, Dialog dialog, ArrayList<Dialog_pojo> dataset, int position) {
        dialog.dismiss();
        textView.setText(value);
        int id = dataset.get(position).getId();
        if (textView.getId() == R.id.loanc_pm) {
            // Mode id 1 shows only the remark, id 2 also shows bank fields, and id 3 shows the
            // savings section and fetches its balance. Any other id hides all three and asks for
            // another mode.
            switch (id) {
                case 1:
                    bank.setVisibility(View.GONE);
                    savings.setVisibility(View.GONE);
                    remark_lo.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    bank.setVisibility(View.VISIBLE);
                    savings.setVisibility(View.GONE);
                    remark_lo.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    bank.setVisibility(View.GONE);
                    savings.setVisibility(View.VISIBLE);
                    remark_lo.setVisibility(View.VISIBLE);
                    // The savings mode needs SavingBalance and SavingId from this request before
                    // saveBtn can pass its balance check.
                    getACBalance(MemberId);
                    break;
                default:
                    bank.setVisibility(View.GONE);
                    savings.setVisibility(View.GONE);
                    remark_lo.setVisibility(View.GONE);
                    Toast.makeText(context, "Choose Another method", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Opens the picker at today's date. The tag chosen from the clicked view's id is what
     * onDateSet reads back; a click from any other view shows no dialog.
     */
    public void datePicker(View view) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);

        if (view.getId() == R.id.loanc_ref_d) {
            datePickerDialog.show(getFragmentManager(), "reference_date");
        } else if (view.getId() == R.id.loanc_rd) {
            datePickerDialog.show(getFragmentManager(), "receive_date");
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, as Calendar.set expects, so it is passed on unchanged. The
        // current time of day stays in the Calendar but is not part of the formatted output.
        Calendar picked = Calendar.getInstance();
        picked.set(year, monthOfYear, dayOfMonth);
        String date = new SimpleDateFormat("dd-MMM-yyyy").format(picked.getTime());
        if (view.getTag().equals("reference_date")) {
            refDate.setText(date);
        } else if (view.getTag().equals("receive_date")) {
            recDate.setText(date);
        }
    }

    /**
     * Fetches branch and member details for the id from parseJson. This endpoint returns a bare
     * JSON array rather than a "Table" wrapper, and when several rows come back the last one wins.
     * Its success path hides the overlay shown by parseJson.
     */
    public void getMember(final String MemberId) {
        String url = "https://collections.example/android.asmx/GetMemberDetails?id=" + MemberId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        obj = jsonArray.getJSONObject(i);
                        branch.setText(obj.optString("BranchName"));
                        BranchId = String.valueOf(obj.optInt("BranchId"));
                        mc.setText(obj.optString("MemberCode"));
                        mn.setText(obj.optString("MemberName"));
                        contact.setText(obj.optString("ContactNo"));
                    }
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Click handler for the details button; fetchDetails hides this overlay at once and uses
     * MyProgressBar for the request chain instead.
     */
    public void showDetails(View view) {
        progress.setVisibility(View.VISIBLE);
        fetchDetails();
    }

    public void fetchDetails() {
        progress.setVisibility(View.GONE);
        String No_of_Installment = noe.getText().toString();

        // An empty count stops the chain before any request is made. getLateFee's response later
        // parses the count with Integer.parseInt.
        if (!No_of_Installment.isEmpty()) {
            MyProgressBar.showProgress(activity);
            // The receive date is sent as displayed, in dd-MMM-yyyy form, and is not URL-encoded.
            getLateFee(ID, recDate.getText().toString(), No_of_Installment, PlanTypeId);
        } else {
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * First step of the details chain. The policy id (the ID field) and the plan type id are sent
     * with the receive date and the count, the latter under the query key PolicyTypeId. On success
     * it computes payableAmount and only then calls getDetails, so getDetails always sees the new
     * value.
     */
    public void getLateFee(final String PolicyId, String ReceiveDate, final String NoOfInstallment, final String PlanTypeId) {
        String url = "https://collections.example/android.asmx/GetLateFeesDetail?id=" + PolicyId + "&ReceiveDate=" + ReceiveDate + "&NoOfInstallment=" + NoOfInstallment + "&PolicyTypeId=" + PlanTypeId;
        Log.d("Fee Url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Late Fee", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // With EMI 500, a count of 3 and SumOfLateFees 25, payableAmount becomes
                        // 500 * 3 + 25 = 1525.0. A missing SumOfLateFees gives NaN, which then
                        // spreads into payableAmount.
                        lateFee = jsonObject.optDouble("SumOfLateFees");
                        payableAmount = (emiAmount * Integer.parseInt(NoOfInstallment)) + lateFee;
                        lf.setText("₹ " + String.valueOf(lateFee));
                    }
                    getDetails(PolicyId, NoOfInstallment, PlanTypeId);
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        // The late-fee request gets a 120 second timeout per attempt, longer than any other
        // request in this class.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Second step of the chain. It fills the installment dates and counts and reveals the details
     * and remark sections, but only when at least one row is returned. An empty table leaves them
     * hidden.
     */
    public void getDetails(String id, String NoOfInstallment, String PlanTypeId) {
        String url = "https://collections.example/android.asmx/GetRDInstallmentDetail?id=" + id + "&NoOfInstallment=" + NoOfInstallment + "&PolicyTypeId=" + PlanTypeId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Details Response", response);
                MyProgressBar.hideProgress(activity);
                JSONArray jsonArray;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ed.setText(object.optString("InstallmentDate"));
                        ned.setText(object.optString("NextInstallmentDate"));
                        // pa is reset to the unrelaxed payableAmount here. Any relaxation already
                        // typed is subtracted on screen only after its next edit, while saveBtn
                        // subtracts it regardless.
                        pa.setText("₹ " + String.valueOf(payableAmount));
                        // saveBtn builds the installment range on this count, so it must be loaded
                        // before saving.
                        submittedInst = object.optInt("InstallmentSubmitted");
                        se.setText(String.valueOf(submittedInst));
                        re.setText(String.valueOf(object.optInt("RemainingInstallment")));
                        led.setText(object.optString("PreviousInstallmentDate"));
                    }
                    if (jsonArray.length() != 0) {
                        details_ll.setVisibility(View.VISIBLE);
                        remark_lo.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Looks up the member's savings account when the savings mode is picked, storing the balance,
     * account number and SavingId. An empty table leaves SavingBalance at its earlier value, which
     * starts at 0.
     */
    public void getACBalance(final String id) {
        String url = "https://collections.example/android.asmx/GetSavingAccountBalance?MemberId=" + id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Balance Response", response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    JSONObject object;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        object = jsonArray.getJSONObject(i);
                        SavingBalance = object.optDouble("AccountBalance");
                        acb.setText("₹ " + String.valueOf(SavingBalance));
                        SavingAcNumber = object.optString("SavingAccountNo");
                        acn.setText(SavingAcNumber);
                        SavingId = String.valueOf(object.optInt("SavingId"));
                    }
                    if (jsonArray.length() != 0) {
                        details_ll.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Validates the count, derives the installment range and the relaxed amounts, and then calls
     * SaveCollection with mode-specific arguments. Every value comes from fields filled by the
     * earlier requests.
     */
    public void saveBtn(View view) {
        if (noe.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        number_of_i = Integer.parseInt(noe.getText().toString());
        // The range continues after the installments already submitted: with submittedInst 4 and a
        // count of 3, From is 5, To is 7 and NextInstallmentTo is 8.
        int to = submittedInst + number_of_i;
        String PolicyId = ID;
        String PlanTypeid = PlanTypeId;
        String ReceiveDate = recDate.getText().toString();
        String InstallationDate = ed.getText().toString();
        String NextInstallationDate = ned.getText().toString();
        String NoOfInstallment = String.valueOf(number_of_i);
        String InstallationAmount = String.valueOf(emiAmount);
        // Same empty or "." rule as the text watcher. With lateFee 25, payableAmount 1525 and
        // relaxation 10, LateFeesAmount is "15.0" and PayableAmount is "1515.0".
        double relaxation = lfr.getText().toString().isEmpty() || lfr.getText().toString().equals(".") ? 0 : Double.parseDouble(lfr.getText().toString());
        String LateFeesAmount = String.valueOf(lateFee - relaxation);
        String PayableAmount = String.valueOf(payableAmount - relaxation);
        String InstallmentFrom = String.valueOf(submittedInst + 1);
        String InstallmentTo = String.valueOf(to);
        String NextInstallmentTo = String.valueOf(to + 1);
        String BranchId = this.BranchId;
        String PayModeId = String.valueOf(paymodeId);
        String BankId = String.valueOf(this.BankId);
        String PaymentTypeId = String.valueOf(paytypeId);
        // typed values are encoded so they cannot alter the request's query
        String ReferenceNo = UrlEncoder(refNo.getText().toString());
        // The reference date is sent unencoded. Mode 2 rejects it when it reads "select" in any
        // letter case.
        String ReferenceDate = refDate.getText().toString();
        String EmployeeId = SavedPrefs.getEmployeeId(this);
        String MemberId = this.MemberId;
        String SavingsId = SavingId;
        String Code = PolicyCode;
        String Remark = UrlEncoder(remark_et.getText().toString());
        Log.d("parameters", InstallmentFrom + "\n" + InstallmentTo + "\n" + NextInstallmentTo + "\n" + SavingId);

        // Mode 2 needs a bank, a payment type, a picked reference date and a reference number.
        // Encoding keeps an empty number empty, so the isEmpty check still works on the encoded
        // value.
        if (paymodeId == 2) {
            if (this.BankId != 0 && paytypeId != 0 && !ReferenceDate.toLowerCase().equals("select") && !ReferenceNo.isEmpty()) {
                SaveCollection(PolicyId, PlanTypeid, ReceiveDate, InstallationDate, NextInstallationDate, NoOfInstallment, InstallationAmount, LateFeesAmount, PayableAmount
                        , InstallmentFrom, InstallmentTo, NextInstallmentTo, BranchId, PayModeId, BankId, PaymentTypeId, ReferenceNo, ReferenceDate, EmployeeId, MemberId, "0", Code, Remark);
            } else {
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "Please Complete All Fields.", Toast.LENGTH_SHORT).show();
            }
        } else if (paymodeId == 3) {
            // Mode 3 compares the stored balance with the relaxed payable amount. It sends zeros
            // for the bank fields, an empty reference date and the SavingId from getACBalance.
            if (SavingBalance < payableAmount - relaxation) {
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "Not Enough Balance in your Account.", Toast.LENGTH_SHORT).show();
            } else {
                SaveCollection(PolicyId, PlanTypeid, ReceiveDate, InstallationDate, NextInstallationDate, NoOfInstallment, InstallationAmount, LateFeesAmount, PayableAmount
                        , InstallmentFrom, InstallmentTo, NextInstallmentTo, BranchId, PayModeId, "0", "0", "0", UrlEncoder(""), EmployeeId, MemberId, SavingsId, Code, Remark);
            }
        } else if (paymodeId == 1) {
            // Cash sends zeros for the bank and savings fields and an empty reference date.
            SaveCollection(PolicyId, PlanTypeid, ReceiveDate, InstallationDate, NextInstallationDate, NoOfInstallment, InstallationAmount, LateFeesAmount, PayableAmount
                    , InstallmentFrom, InstallmentTo, NextInstallmentTo, BranchId, PayModeId, "0", "0", "0", UrlEncoder(""), EmployeeId, MemberId, "0", Code, Remark);
        } else {
            Toast.makeText(this, "Please Select a Payment Mode.", Toast.LENGTH_SHORT).show();
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Sends every collection value as query parameters of one GET request. On success, each
     * returned row supplies a message to show and a receipt number, which is kept in receiptNumber
     * so the permission callback can reuse it.
     */
    public void SaveCollection(String PolicyId, String PlanTypeId, String ReceiveDate, String InstallationDate, String NextInstallationDate, String NoOfInstallment,
                               String InstallationAmount, String LateFeesAmount, String PayableAmount, String InstallmentFrom, String InstallmentTo, String NextInstallmentTo,
                               String BranchId, String PayModeId, String BankId, String PaymentTypeId, String ReferenceNo, String ReferenceDate, String EmployeeId, String MemberId
            , String SavingId, String Code, String Remark) {
        String url = "https://collections.example/android.asmx/SaveEmployeeLoanInstallment?PolicyId=" + PolicyId + "&PlanTypeId=" + PlanTypeId + "&ReceiveDate=" + ReceiveDate + "&InsatallationDate=" + InstallationDate
                + "&NextInstallationDate=" + NextInstallationDate + "&NoOfInstallment=" + NoOfInstallment + "&InstallationAmount=" + InstallationAmount + "&LateFeesAmount=" + LateFeesAmount + "&PayableAmount="
                + PayableAmount + "&InstallmentFrom=" + InstallmentFrom + "&InstallmentTo=" + InstallmentTo + "&NextInstallmentTo=" + NextInstallmentTo + "&BranchId=" + BranchId + "&PayModeid=" + PayModeId
                + "&BankId=" + BankId + "&PaymentTYpeId=" + PaymentTypeId + "&ReferenceNo=" + ReferenceNo + "&ReferenceDate=" + ReferenceDate + "&EmployeeId=" + EmployeeId + "&MemberId=" + MemberId + "&SavingId=" + SavingId
                + "&PolicyCOde=" + Code + "&Remark=" + Remark;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result;
                    JSONArray jsonArray;
                    // An empty object prints as "{}", two characters, so any longer text means the
                    // server returned content with a "Table" array.
                    if (jsonObject.toString().length() > 2) {
                        jsonArray = jsonObject.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            result = jsonObject.optString("Column2");
                            receiptNumber = jsonObject.optString("Column4");
                            // The receipt is fetched only with storage read permission. Otherwise
                            // the request is made, and onRequestPermissionsResult resumes with the
                            // stored receiptNumber.
                            if (ContextCompat.checkSelfPermission(LoanCollection.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                                GetLoanInstallmentReceipt(receiptNumber);
                            } else {
                                requestStoragePermission();
                            }
                            Toast.makeText(LoanCollection.this, result, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An empty response is treated as a failed save, and the screen goes back
                        // to Main2Activity.
                        Toast.makeText(LoanCollection.this, "Error Saving Details. Please try again.", Toast.LENGTH_SHORT).show();
                        Intent in = new Intent(LoanCollection.this, Main2Activity.class);
                        startActivity(in);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Form-encodes text as UTF-8, so "A&B C" becomes "A%26B+C". If the encoding were unsupported,
     * the input would be returned unchanged.
     */
    public String UrlEncoder(String string) {
        try {
            string = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Looks up the PDF file name for a receipt and starts its download. The receipt number is
     * appended without encoding. An empty "Table" makes getJSONObject(0) throw, which is reported
     * as a parse error.
     */
    private void GetLoanInstallmentReceipt(String ReceiptNo) {
        String URL = "https://collections.example/android.asmx/GetLoanInstallmentReceipt?ReceiptNo=" + ReceiptNo;
        Log.d("Url", URL);
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Loan Response", response);
                MyProgressBar.hideProgress(activity);
                JSONObject object;
                JSONArray jsonArray;
                try {
                    object = new JSONObject(response);
                    jsonArray = object.getJSONArray("Table");
                    object = jsonArray.getJSONObject(0);
                    // The download URL is the server's TempPdf folder plus the name in Column1.
                    // The member code shown in mc becomes the download title.
                    String slip = "https://collections.example/TempPdf/" + object.optString("Column1");
                    Log.d("Slip", slip);
                    String fileName = mc.getText().toString();
                    downloadFile(null, slip, fileName + ".pdf");
                } catch (JSONException e) {
                    e.printStackTrace();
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(LoanCollection.this).addToRequestQueue(request);
    }

    /**
     * Returns the DownloadManager status of the current downloadId. When no row matches it returns
     * 1000, which differs from STATUS_SUCCESSFUL, so the receiver takes its failure branch. The
     * cursor is closed on both paths.
     */
    private int getDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(query);

        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            cursor.close();
            return status;
        }
        cursor.close();
        return 1000;
    }

    /**
     * Queues the receipt in this app's external Downloads directory under a fixed file name;
     * myTitle only sets the notification title. The view parameter is unused, so callers pass
     * null.
     */
    public void downloadFile(View view, String myUrl, String myTitle) {

        Toast.makeText(context, "File Download Start Automatically", Toast.LENGTH_SHORT).show();
        uri = Uri.parse(myUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(myTitle);
        request.setDescription("File Download");

        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "BankFile" + ".pdf");

        // The MIME type is inferred from the URL's extension, so a ".pdf" URL gives
        // "application/pdf"; an unknown extension leaves it null.
        String mimeType = getMimeType(uri.toString());
        request.setMimeType(mimeType);

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Overwrites downloadId, so the completion receiver reacts only to the most recent
        // download.
        downloadId = manager.enqueue(request);

    }

    /**
     * Returns null when the URL has no extension or the extension is not in Android's MIME table.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Reads the finished download's local URI and media type by id, and opens it only when the
     * status is successful and a local URI exists. ir is set first, so onResume leaves this screen
     * even if nothing could be opened.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        ir = 1;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttach(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }

    private void openDownloadedAttach(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        ir = 1;
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(activity, "com.dornevia.mvmbnidhi.provider", file);
            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this MIME type, so a toast is shown instead of
                // crashing.
                Toast.makeText(context, context.getString(R.string.unable_to_open_file), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks for storage read permission, showing an explanatory dialog first when Android reports
     * the user declined before. Both paths use STORAGE_PERMISSION_CODE, and cancelling the dialog
     * simply leaves the receipt undownloaded.
     */
    private void requestStoragePermission() {


        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("Permission Required")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);

                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    /**
     * Only the storage request is handled. An empty grantResults, which Android gives when the
     * request is interrupted, counts as a denial. A grant retries the receipt with the number
     * saved in SaveCollection.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission GRANTED", Toast.LENGTH_SHORT).show();
                GetLoanInstallmentReceipt(receiptNumber);
            } else {
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
                Toast.makeText(context, "with out permission grant you cannot download receipt", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * onResume also runs on first start, when ir is still 0. After a receipt was handed to a
     * viewer, coming back here goes straight to Main2Activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ir == 1) {
            Intent intent = new Intent(LoanCollection.this, Main2Activity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Shared failure path for every request and parse error: it hides both progress indicators and
     * maps the Volley error subclass to a message. A NoConnectionError is caught by the
     * NetworkError branch because it subclasses it, and any unlisted type leaves message null.
     */
    private void volleyError(VolleyError error){
        progress.setVisibility(View.GONE);
        MyProgressBar.hideProgress(activity);
        String message = null;
        if (error instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            message = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            message = "Parsing error! Please try again after some time!!";
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut! Please check your internet connection.";
        }
        Toast.makeText(context, "Network Error"+message, Toast.LENGTH_SHORT).show();
    }
}
