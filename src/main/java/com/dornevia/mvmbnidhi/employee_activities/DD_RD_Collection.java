/*
 * Takes payment for one or more installments of a policy, saves it on the server and then
 * downloads and opens the PDF receipt. onCreate fills the policy fields from a JSON array passed
 * in the launching Intent, and parseJson chains to getMember for branch and member data. The show
 * details button runs getLateFee, which computes the payable amount and then chains to getDetails
 * for installment dates and counts. saveBtn reads those shared fields, checks the chosen pay mode
 * and calls SaveCollection. A successful save leads to GetPolicyInstallmentReceipt and a
 * DownloadManager download; its completion broadcast opens the PDF and sets ir, so onResume
 * returns to Main2Activity.
 */
package com.dornevia.mvmbnidhi.employee_activities;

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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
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
 * Selection dialogs, date picks and network responses all write into the fields below, and later
 * steps read them back. Those lookups therefore have to finish in order before saveBtn runs. The
 * class implements OnDateSetListener so that onDateSet receives both the reference date and the
 * receive date.
 */
public class DD_RD_Collection extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Display fields bound in onCreate. insd, nid, recDate, refDate and mc are also read back as
     * text when saving or when naming the receipt.
     */
    TextView back, pd, pt, ec, en, plan, pn, duration, inst, ma, md, ia, recDate, refDate, lf, insd, nid, pa, si, ri, lid, branch, mc, mn, contact, payt, acn, acb;

    Toolbar toolbar;

    RelativeLayout progress;

    LinearLayout imageLinear, empLinear, holderLinear, planLinear, remark_lo, details_ll;

    /**
     * Identifiers kept as strings and placed straight into request query strings. ID, PlanTypeId,
     * MemberId and PolicyCode come from parseJson, BranchId from getMember, SavingId and
     * SavingAcNumber from getACBalance, and receiptNumber from SaveCollection.
     */
    String title, json, ID, PlanTypeId, MemberId, BranchId, SavingId, SavingAcNumber, PolicyCode, receiptNumber, formattedDate;

    /**
     * Amount of a single installment, taken from the launching JSON. getLateFee multiplies it by
     * the entered installment count.
     */
    double installmentAmt;

    /**
     * policyType is chosen from the Intent title in onCreate. BankId and paytypeId are filled by
     * id_setter and stay 0 until a choice is made, which saveBtn treats as missing for pay mode 2.
     * submittedInst comes from getDetails and anchors the installment range in saveBtn.
     */
    int policyType, BankId, number_of_i, submittedInst, paytypeId;

    Uri uri;

    /**
     * Becomes 1 once a downloaded receipt is being opened; onResume then leaves this screen for
     * Main2Activity.
     */
    int ir = 0;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * permission prompt.
     */
    private static final int STORAGE_PERMISSION_CODE = 1;

    /**
     * PayableAmt is computed in getLateFee and displayed by getDetails. SavingBalance comes from
     * getACBalance, and saveBtn compares the two for pay mode 3.
     */
    double PayableAmt, SavingBalance;

    /**
     * Holds the array parsed from the Intent's json extra; it stays null if that text is not valid
     * JSON.
     */
    JSONArray jsonArray;

    LinearLayout bank, savings;

    /**
     * Starts at 1 to match the CASH label set in onCreate. id_setter replaces it with the id
     * chosen in the pay mode dialog, and saveBtn branches on 1, 2 and 3.
     */
    int paymodeId = 1;

    EditText noi, refNo, remark_et;

    Button show_details_btn;

    Context context;

    ScrollView scrollView;

    Activity activity;

    DownloadManager downloadManager;

    TextView pm;

    /**
     * lateFee is set by getLateFee, shown in lf and sent as the late fee amount when saving.
     */
    double lateFee, value = 0;

    TextView sb;

    /**
     * Id returned by DownloadManager.enqueue in downloadFile. The completion receiver ignores
     * broadcasts for any other id.
     */
    private long downloadId;

    /**
     * Kept in a field so onDestroy can unregister the receiver that onCreate registers.
     */
    private BroadcastReceiver downloadReceiver;

    /**
     * Rows of the most recent selection list. dialogData replaces it on every response before
     * building the dialog.
     */
    ArrayList<Dialog_pojo> dataset;

    /**
     * Wires the views, applies the default pay mode, fills the policy data from the Intent and
     * starts listening for download completion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dd_rd_collection);
        toolbar = findViewById(R.id.drc_toolbar);
        setSupportActionBar(toolbar);

        context = this;
        activity = this;

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        setTitle("");
        imageLinear = findViewById(R.id.linear_gone1);
        empLinear = findViewById(R.id.drc_employee_details);
        holderLinear = findViewById(R.id.linear_policy_hold);
        planLinear = findViewById(R.id.linear_plans);
        // The image, employee, holder and plan sections all start hidden.
        imageLinear.setVisibility(View.GONE);
        empLinear.setVisibility(View.GONE);
        holderLinear.setVisibility(View.GONE);
        planLinear.setVisibility(View.GONE);
        back = toolbar.findViewById(R.id.drc_back);
        remark_lo = findViewById(R.id.drc_remark_l);
        pm = findViewById(R.id.drc_pm);
        bank = findViewById(R.id.drc_bank);
        savings = findViewById(R.id.drc_saving);
        scrollView = findViewById(R.id.drc_scroll);
        refDate = findViewById(R.id.drc_ref_d);
        recDate = findViewById(R.id.drc_rd);
        pd = findViewById(R.id.drc_policy_date);
        pt = findViewById(R.id.drc_policy_type);
        ec = findViewById(R.id.drc_ec);
        en = findViewById(R.id.drc_en);
        plan = findViewById(R.id.drc_plan);
        pn = findViewById(R.id.drc_pn);
        duration = findViewById(R.id.drc_duration);
        inst = findViewById(R.id.drc_inst_t);
        ma = findViewById(R.id.drc_ma);
        md = findViewById(R.id.drc_md);
        ia = findViewById(R.id.drc_ia);
        details_ll = findViewById(R.id.drc_lower_ll);
        progress = findViewById(R.id.drc_progress);
        noi = findViewById(R.id.drc_noi);
        show_details_btn = findViewById(R.id.drc_show_details_btn);
        lf = findViewById(R.id.drc_lf);
        insd = findViewById(R.id.drc_id);
        nid = findViewById(R.id.drc_nid);
        pa = findViewById(R.id.drc_pa);
        si = findViewById(R.id.drc_si);
        ri = findViewById(R.id.drc_ri);
        lid = findViewById(R.id.drc_lid);
        branch = findViewById(R.id.drc_branch);
        mc = findViewById(R.id.drc_member_code);
        mn = findViewById(R.id.drc_member_name);
        contact = findViewById(R.id.drc_contact);
        sb = findViewById(R.id.drc_select_bank);
        payt = findViewById(R.id.drc_pt);
        acn = findViewById(R.id.drc_acn);
        acb = findViewById(R.id.drc_ac_b);
        refNo = findViewById(R.id.drc_ref_n);
        remark_et = findViewById(R.id.drc_remark);


        // The bank and savings inputs only appear for pay modes 2 and 3; see setValues.
        bank.setVisibility(View.GONE);
        savings.setVisibility(View.GONE);
        remark_lo.setVisibility(View.GONE);

        // The screen opens in cash mode, matching paymodeId's initial value of 1, so only the
        // remark row is visible.
        pm.setText("CASH");
        bank.setVisibility(View.GONE);
        savings.setVisibility(View.GONE);
        remark_lo.setVisibility(View.VISIBLE);

        // Both extras are expected. title is dereferenced right away, and json is parsed below.
        title = getIntent().getStringExtra("title");
        json = getIntent().getStringExtra("json");

        // Maps the toolbar title to a policy type code: RD Installments gives 2, DD Installments
        // gives 3, Policy Installments gives 0 and RD_CUM_BONUS gives 8. Any other title leaves
        // the field at its default of 0.
        if (title.equals("RD Installments")) {
            policyType = 2;
        } else if (title.equals("DD Installments")) {
            policyType = 3;
        } else if (title.equals("Policy Installments")) {
            policyType = 0;
        } else if (title.equals("RD_CUM_BONUS")) {
            policyType = 8;
        }


        // The receive date defaults to today in dd-MMM-yyyy, the same pattern onDateSet writes.
        // getLateFee and SaveCollection send this text as it stands.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = sdf.format(currentTime);
        this.recDate.setText(formattedDate);

        // A JSONException is only logged, so jsonArray keeps its previous value.
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fills the policy section here and, through getMember, the member section.
        parseJson(jsonArray);


        // The back label also shows the screen title and navigates like the system back button.
        back.setText(title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // DownloadManager broadcasts completion for every download, so the receiver compares ids
        // with downloadId and opens only the receipt that downloadFile enqueued. getDownloadStatus
        // returns 1000 when the id has no row, and that case falls through to the failure toast.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    if (getDownloadStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                        Toast.makeText(context, "Opening File", Toast.LENGTH_SHORT).show();
                        openDownloadedAttachment(context, downloadId);
                    } else {
                        Toast.makeText(context, "Not", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, intentFilter);

        // Keeps the keyboard closed when the screen opens, even though the screen has EditText
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    /**
     * Copies policy fields from each element of the array into the views and the shared ids. Every
     * element overwrites the previous one, so with several entries the last one wins. optInt turns
     * a missing id into 0, and optDouble turns a missing amount into NaN. getMember's response or
     * volleyError hides the progress overlay shown here.
     */
    public void parseJson(JSONArray jsonArray) {
        progress.setVisibility(View.VISIBLE);
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                pd.setText(jsonObject.optString("ODate"));
                pt.setText(jsonObject.optString("PTName"));
                // Employee code and name come from saved preferences, not from the JSON.
                ec.setText(SavedPrefs.getEmployeeCode(DD_RD_Collection.this));
                en.setText(SavedPrefs.getEmployeeName(DD_RD_Collection.this));
                plan.setText(jsonObject.optString("PName"));
                pn.setText(jsonObject.optString("PName"));
                duration.setText(String.valueOf(jsonObject.optString("PDuration")));
                inst.setText(jsonObject.optString("InstName"));
                ma.setText("\u20b9 " + String.valueOf(jsonObject.optDouble("MAmount")));
                // Kept as a number because getLateFee and saveBtn use it in calculations and
                // requests.
                installmentAmt = jsonObject.optDouble("InstallmentAmount");
                ia.setText("\u20b9 " + String.valueOf(installmentAmt));
                md.setText(jsonObject.optString("MDate"));
                PlanTypeId = String.valueOf(jsonObject.optInt("PlanTypeId"));
                MemberId = String.valueOf(jsonObject.optInt("MId"));
                ID = String.valueOf(jsonObject.optInt("Id"));
                PolicyCode = jsonObject.optString("PolicyCode");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the loop, so it uses the member id of the last element.
        getMember(MemberId);

    }


    @Override
    public void onBackPressed() {
        // Starts Main2Activity and finishes instead of popping the back stack. The back label, the
        // system back key and the finished flows therefore all land on the same screen.
        startActivity(new Intent(DD_RD_Collection.this, Main2Activity.class));
        finish();
    }

    //OnClick For DialogBox To showPaymentType , Bank etc.


    public void payment_mode_selector(View view) {
        // Click handler named in the layout. dialogData chooses which list to load from the words
        // in this title.
        dialogData(pm, getString(R.string.pay_mode));
    }

    public void payment_type_selector(View view) {
        dialogData(payt, getString(R.string.payment_type));
    }

    public void bank_selector(View view) {
        dialogData(sb, getString(R.string.select_bank));
    }

    /**
     * Stores the id of a dialog choice in the field that matches the target view: pay mode, bank
     * or payment type. Other view ids are ignored. saveBtn reads all three fields, so this must
     * run for each choice a payment needs.
     */
    public void id_setter(int id, int posId) {
        if (id == R.id.drc_pm) {
            paymodeId = posId;
        } else if (id == R.id.drc_select_bank) {
            BankId = posId;
        } else if (id == R.id.drc_pt) {
            paytypeId = posId;
        }
    }


    // It is Showing the Dialog Box which show Checkamount or other paymodes

    public void dialogCreator(TextView textView, String title) {
        // Shows the rows currently in dataset. The adapter receives dataset, this activity, the
        // target TextView and the dialog, which are the same objects setValues works on.
        final Dialog dialog = new Dialog(DD_RD_Collection.this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_title));
        dialog.setTitle(title);
        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DD_RD_Collection.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        Dialog_adapter dialog_adapter = new Dialog_adapter(dataset, DD_RD_Collection.this, textView, dialog);
        recyclerView.setAdapter(dialog_adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation()));
        dialog.show();
    }

    //To Set THe Text of PaymodeText Field
    public void setValues(String s, TextView textView, Dialog dialog, ArrayList<Dialog_pojo> dataset, int position) {
        // Closes the dialog and shows the chosen name. For the pay mode field only, it switches
        // the input sections by the chosen row's id: 1 shows just the remark, 2 adds the bank
        // section and 3 adds the savings section and fetches the balance. Any other id keeps both
        // hidden and asks for another mode. It does not update paymodeId; id_setter does that.
        // position must index into dataset.
        dialog.dismiss();
        textView.setText(s);
        int id = dataset.get(position).getId();

        if (textView.getId() == R.id.drc_pm) {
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
                    // Mode 3 needs the balance before saving, because saveBtn refuses when it is
                    // below PayableAmt.
                    getACBalance(MemberId);
                    break;

                default:
                    bank.setVisibility(View.GONE);
                    savings.setVisibility(View.GONE);
                    remark_lo.setVisibility(View.VISIBLE);
                    Toast.makeText(context , "Choose Another method" , Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }

    //To Set The Date
    public void datePicker(View view) {
        // Opens the picker on today's date. The fragment tag records which field asked, since that
        // tag is all onDateSet has to tell the two date fields apart.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        if (view.getId() == R.id.drc_ref_d) {
            dpd.show(getFragmentManager(), "reference_date");
        } else if (view.getId() == R.id.drc_rd) {
            dpd.show(getFragmentManager(), "receive_date");
        }


    }

    //To Set Date On the TextView
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar months, so it passes through unchanged. The text
        // uses the same pattern as onCreate's default receive date.
        Calendar picked = Calendar.getInstance();
        picked.set(year, monthOfYear, dayOfMonth);
        String date = new SimpleDateFormat("dd-MMM-yyyy").format(picked.getTime());
        // The tags set in datePicker route the result; any other tag is ignored.
        if (view.getTag().equals("reference_date")) {
            refDate.setText(date);
        } else if (view.getTag().equals("receive_date")) {
            recDate.setText(date);
        }
    }


    public void showDetails(View view) {
        // Click handler. fetchDetails immediately swaps this layout overlay for MyProgressBar.
        progress.setVisibility(View.VISIBLE);
        fetchDetails();

    }


    /**
     * Requires a non-empty installment count, then starts the getLateFee and getDetails chain with
     * the policy id, the receive date text and the plan type id. The count is sent as typed;
     * getLateFee later parses it with Integer.parseInt.
     */
    public void fetchDetails() {
        progress.setVisibility(View.INVISIBLE);
        String noi_s = noi.getText().toString();
        if (!noi_s.isEmpty()) {
            MyProgressBar.showProgress(activity);
            getLateFee(ID, recDate.getText().toString(), noi_s, PlanTypeId);
        } else {
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
        }

    }


    public void dialogData(final TextView textView, final String title) {
        // Chooses the lookup by words in the lowercased title, checked in the order mode, type,
        // bank. A title containing more than one of these words gets the first match.
        String url = null;
        progress.setVisibility(View.VISIBLE);

        if (title.toLowerCase().contains("mode")) {
            url = "https://collections.example/android.asmx/FillPaymode";
        } else if (title.toLowerCase().contains("type")) {
            url = "https://collections.example/android.asmx/FillPaymentType";

        } else if (title.toLowerCase().contains("bank")) {
            url = "https://collections.example/android.asmx/FillBank";

        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A fresh list is built for each response, so a dialog never shows
                            // rows from an earlier lookup.
                            dataset = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                int id = jsonObject1.optInt("Id");
                                String name = jsonObject1.optString("Name");
                                dataset.add(new Dialog_pojo(id, name));

                            }
                            // The dialog is built only after the list is complete.
                            dialogCreator(textView, title);
                            progress.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Bad JSON is reported through the same path as a network failure,
                            // which also hides the progress overlay.
                            volleyError(new ParseError(e));

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);

            }
        }) {
            // Every request in this class sends the same three headers from saved preferences: the
            // auth name, the login type and the login id.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getEmployeeId(context));
                return params;
            }
        };

        // 10-second initial timeout with Volley's default retry count and backoff multiplier. The
        // other lookups use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Requests go through the shared Volley queue, so this method returns at once and the
        // listeners run later on the main thread.
        VolleySingleton.getInstance(DD_RD_Collection.this).addToRequestQueue(stringRequest);

    }

    //to GetMemberDetails
    public void getMember(String id) {
        // The member id is appended as it stands. parseJson turns a missing MId into "0".
        String url = "https://collections.example/android.asmx/GetMemberDetails?id=" + id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        branch.setText(jsonObject.optString("BranchName"));
                        // BranchId is kept because saveBtn sends it with the collection. With
                        // several rows, the last one wins.
                        BranchId = String.valueOf(jsonObject.optInt("BranchId"));
                        mc.setText(jsonObject.optString("MemberCode"));
                        mn.setText(jsonObject.optString("MemberName"));
                        contact.setText(jsonObject.optString("ContactNo"));
                    }
                    // Hides the overlay that parseJson showed, even when the array is empty.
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
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getEmployeeId(context));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(DD_RD_Collection.this).addToRequestQueue(stringRequest);
    }

    //to GetLate Fees

    public void getLateFee(final String id, String receiveDate, final String noi, final String policyType) {
        // Builds the query from the policy id, the receive date text, the installment count and
        // the plan type id. On success it computes PayableAmt and chains to getDetails.
        String url = "https://collections.example/android.asmx/GetLateFeesDetail?id=" + id + "&ReceiveDate=" +
                receiveDate + "&NoOfInstallment=" + noi + "&PolicyTypeId=" + policyType;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Lates Fees", response);
                        MyProgressBar.hideProgress(activity);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // An empty object means no late fee applies, so the payable amount is
                            // installment times count. Otherwise each Table row sets the fee and
                            // recomputes the total, and the last row wins. Example: installment
                            // 500.0, count "3" and SumOfLateFees 20.0 give 500.0 × 3 + 20.0 =
                            // 1520.0. An object with keys but no Table array throws and is
                            // reported as a parse error.
                            if (jsonObject.length() > 0) {

                                JSONArray jsonArray = jsonObject.getJSONArray("Table");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    lateFee = jsonObject1.optDouble("SumOfLateFees");
                                    PayableAmt = ((installmentAmt * Integer.parseInt(noi)) + lateFee);
                                }
                            } else {
                                lateFee = 0.0;
                                PayableAmt = (installmentAmt * Integer.parseInt(noi));
                            }
                            // The fee is shown now; PayableAmt is displayed later by getDetails.
                            lf.setText("\u20b9 " + String.valueOf(lateFee));

                            // The spinner hidden at the top of this response is shown again so it
                            // also covers the getDetails request.
                            MyProgressBar.showProgress(activity);
                            getDetails(id, noi, policyType);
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
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(DD_RD_Collection.this).addToRequestQueue(stringRequest);
    }


    //To GetACBalance
    public void getACBalance(String memid) {
        // Fetches the member's savings account for pay mode 3 and keeps the balance, account
        // number and saving id for saveBtn.
        String url = "https://collections.example/android.asmx/GetSavingAccountBalance?MemberId=" + memid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Saving Balance", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        SavingBalance = jsonObject1.optDouble("AccountBalance");
                        acb.setText("\u20b9 " + String.valueOf(SavingBalance));
                        SavingAcNumber = jsonObject1.optString("SavingAccountNo");
                        acn.setText(SavingAcNumber);
                        SavingId = String.valueOf(jsonObject1.optInt("SavingId"));
                    }
                    // The details area is revealed only when an account row came back.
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
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getEmployeeId(context));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(DD_RD_Collection.this).addToRequestQueue(stringRequest);

    }


    //To Set Values On Particular Textviews

    public void getDetails(String id, String noi, String policyTypeId) {
        // Second step of the show details chain. It must run after getLateFee, because it displays
        // the PayableAmt computed there. submittedInst is kept because saveBtn derives the
        // installment range from it.
        String url = "https://collections.example/android.asmx/GetRDInstallmentDetail?id=" + id + "&NoOfInstallment=" + noi + "&PolicyTypeId=" + policyTypeId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hides the spinner that getLateFee showed before chaining here.
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        insd.setText(jsonObject1.optString("InstallmentDate"));
                        nid.setText(jsonObject1.optString("NextInstallmentDate"));
                        pa.setText("\u20b9 " + String.valueOf(PayableAmt));
                        submittedInst = jsonObject1.optInt("InstallmentSubmitted");
                        si.setText(String.valueOf(submittedInst));
                        ri.setText(String.valueOf(jsonObject1.optInt("RemainingInstallment")));
                        lid.setText(jsonObject1.optString("PreviousInstallmentDate"));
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
            // context and DD_RD_Collection.this are the same activity here, since onCreate sets
            // context to this.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(DD_RD_Collection.this)));
                params.put("LoginId", SavedPrefs.getEmployeeId(DD_RD_Collection.this));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(DD_RD_Collection.this).addToRequestQueue(stringRequest);


    }


    //OnClick of Save Button
    public void saveBtn(View view) {
        // The count is checked first, because Integer.parseInt below needs a non-empty value.
        if (noi.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        number_of_i = Integer.parseInt(noi.getText().toString());
        // The new installments follow the ones already submitted. Example: submittedInst 4 and a
        // count of 3 give from 5, to 7 and next 8.
        int ifr = submittedInst + 1;
        int ito = submittedInst + number_of_i;
        int nito = ito + 1;
        String policyId = ID;
        String planTypeId = PlanTypeId;
        String receiveDate = recDate.getText().toString();
        String installationDate = insd.getText().toString();
        // A date showing the text "null" from the details lookup is sent as an empty value.
        if (installationDate.equals("null")) {
            installationDate = "";
        }
        String nextInstallDate = nid.getText().toString();
        if (nextInstallDate.equals("null")) {
            nextInstallDate = "";
        }
        String noInst = String.valueOf(number_of_i);
        String insAmt = String.valueOf(installmentAmt);
        String lFee = String.valueOf(lateFee);
        // PayableAmt is taken as getLateFee last computed it, so the details must be fetched for
        // the current count first.
        String pAmt = String.valueOf(PayableAmt);

        String ifr_s = String.valueOf(ifr);
        String ito_s = String.valueOf(ito);
        String nito_s = String.valueOf(nito);
        String branchId = BranchId;
        String paymId = String.valueOf(paymodeId);
        String bankId = String.valueOf(BankId);
        String paymentTypeId = String.valueOf(paytypeId);
        // user-typed values are encoded before they go into the query string
        String referNo = UrlEncoder(refNo.getText().toString());
        // Sent without encoding. The mode 2 check below treats the text "select", in any case, as
        // no date picked.
        String referDate = refDate.getText().toString();
        String empId = SavedPrefs.getEmployeeId(DD_RD_Collection.this);
        String memId = MemberId;
        String savingId = SavingId;
        String policyCode = PolicyCode;
        String remark = UrlEncoder(remark_et.getText().toString());

        Log.d("parameters", ifr_s + "\n" + ito_s + "\n" + nito_s + "\n" + SavingId);

        // Pay mode 2 needs a bank, a payment type, a reference date and a reference number, and it
        // sends "0" as the saving id.
        if (paymodeId == 2) {
            if (BankId != 0 && paytypeId != 0 && !referDate.toLowerCase().equals("select") && !referNo.isEmpty()) {
                SaveCollection(policyId, planTypeId, receiveDate, installationDate, nextInstallDate, noInst, insAmt, lFee, pAmt, ifr_s,
                        ito_s, nito_s, branchId, paymId, bankId, paymentTypeId, referNo, referDate,
                        empId, memId, "0", policyCode, remark);
            } else {
                progress.setVisibility(View.GONE);
                Toast.makeText(DD_RD_Collection.this, "Please Complete All Fields.", Toast.LENGTH_SHORT).show();
            }

        } else if (paymodeId == 3) {
            // Pay mode 3 proceeds when the balance is at least the payable amount. For example, a
            // balance of 1520.0 against 1520.0 passes, and 1519.0 fails. Bank, payment type and
            // reference number go as "0", and the saving id from getACBalance is sent.
            if (!(SavingBalance < PayableAmt)) {
                SaveCollection(policyId, planTypeId, receiveDate, installationDate, nextInstallDate, noInst, insAmt, lFee, pAmt, ifr_s,
                        ito_s, nito_s, branchId, paymId, "0", "0", "0", UrlEncoder(""),
                        empId, memId, savingId, policyCode, remark);
            } else {
                progress.setVisibility(View.GONE);
                Toast.makeText(DD_RD_Collection.this, "Not Enough Balance in your Account.", Toast.LENGTH_SHORT).show();
            }
        } else if (paymodeId == 1) {
            // Cash needs no extra fields; bank, payment type, reference number and saving id all
            // go as "0".
            SaveCollection(policyId, planTypeId, receiveDate, installationDate, nextInstallDate, noInst, insAmt, lFee, pAmt, ifr_s,
                    ito_s, nito_s, branchId, paymId, "0", "0", "0", UrlEncoder(""),
                    empId, memId, "0", policyCode, remark);
        } else {
            // Reached only when id_setter has stored a pay mode id other than 1, 2 or 3.
            Toast.makeText(DD_RD_Collection.this, "Please Select a Payment Mode.", Toast.LENGTH_SHORT).show();
            progress.setVisibility(View.GONE);
        }

    }

    //To SaveCollection
    public void SaveCollection(String policyId, String planTypeId, String receiveDate, final String installationDate, String nextInstallDate, String noInst, String insAmt, String lFee, String pAmt, String ifr_s,
                               String ito_s, String nito_s, String branchId, String paymId, String bankId, String paymentTypeId, String referNo, String referDate,
                               String empId, String memId, String SavingId, String policyCode, String Remark) {
        // Sends every value as a query parameter of one GET request. The reference number and
        // remark arrive encoded from saveBtn; the other values are joined as they are.
        String url = "https://collections.example/android.asmx/SaveEmployeePolicyInstallment?PolicyId=" + policyId + "&PlanTypeId=" + planTypeId + "&ReceiveDate=" + receiveDate +
                "&InsatallationDate=" + installationDate + "&NextInstallationDate=" + nextInstallDate + "&NoOfInstallment=" + noInst + "&InstallationAmount=" + insAmt +
                "&LateFeesAmount=" + lFee + "&PayableAmount=" + pAmt + "&InstallmentFrom=" + ifr_s + "&InstallmentTo=" + ito_s + "&NextInstallmentTo=" + nito_s +
                "&BranchId=" + branchId + "&PayModeid=" + paymId + "&BankId=" + bankId + "&PaymentTYpeId=" + paymentTypeId + "&ReferenceNo=" + referNo +
                "&ReferenceDate=" + referDate + "&EmployeeId=" + empId + "&MemberId=" + memId + "&SavingId=" + SavingId + "&PolicyCOde=" + policyCode +
                "&Remark=" + Remark;


        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Submit Response", response);
                progress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "{}" is two characters long, so this tests for a non-empty object. An empty
                    // object counts as a failed save and returns to Main2Activity.
                    if (jsonObject.toString().length() > 2) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String msg = jsonObject1.optString("Column2");
                            // The receipt number is kept in a field so onRequestPermissionsResult
                            // can fetch the receipt after the user answers the permission prompt.
                            receiptNumber = jsonObject1.optString("Column4");
                            // With the permission already granted, the receipt is fetched now;
                            // otherwise the fetch waits for onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(context,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                                GetPolicyInstallmentReceipt(receiptNumber);

                            } else {
                                requestStoragePermission();
                            }

                            Toast.makeText(DD_RD_Collection.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DD_RD_Collection.this, "Error Saving Details. Please try again.", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(DD_RD_Collection.this, Main2Activity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    progress.setVisibility(View.GONE);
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
                Map<String,String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(DD_RD_Collection.this));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(DD_RD_Collection.this)));
                params.put("LoginId", SavedPrefs.getEmployeeId(DD_RD_Collection.this));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(DD_RD_Collection.this).addToRequestQueue(stringRequest);
    }

    /**
     * Encodes with UTF-8 form rules, so a space becomes + and & becomes %26. If the charset is
     * unsupported, the raw text is returned. An empty string stays empty, which keeps saveBtn's
     * reference number check working on encoded text.
     */
    public String UrlEncoder(String value) {
        String encoded = value;
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Asks for the receipt file name of a saved collection and passes its download URL to
     * downloadFile, titled with the member code. Only the first Table row is read; an empty Table
     * throws and is reported as a parse error.
     */
    private void GetPolicyInstallmentReceipt(String RecieptNo) {
        MyProgressBar.showProgress(activity);
        String Url = "https://collections.example/android.asmx/GetPolicyInstallmentReceipt?ReceiptNo=" + RecieptNo;
        Log.d("Url", Url);

        StringRequest request = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Policy Response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    String slip = jsonObject1.optString("Column1");
                    String slipUrl = "https://collections.example/TempPdf/" + slip;
                    Log.d("Slip", slipUrl);
                    String mc_s = mc.getText().toString();
                    downloadFile(null, slipUrl, mc_s + ".pdf");
                } catch (JSONException e) {
                    e.printStackTrace();
                    volleyError(new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            // Uses the same message choice as volleyError, with both progress indicators hidden
            // first.
            @Override
            public void onErrorResponse(VolleyError error) {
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

                Toast.makeText(DD_RD_Collection.this,
                        "Network Error" + message
                        , Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(DD_RD_Collection.this));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(DD_RD_Collection.this)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(DD_RD_Collection.this));
                return headers;
            }
        };

        // 60-second initial timeout, six times the 10 seconds used by the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(DD_RD_Collection.this).addToRequestQueue(request);
    }

    //to query the status of the current download
    private int getDownloadStatus() {
        // Hides the spinner shown by GetPolicyInstallmentReceipt, then returns the DownloadManager
        // status for downloadId, or 1000 when the query finds no row. The cursor is closed on both
        // paths.
        MyProgressBar.hideProgress(activity);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor cur = downloadManager.query(query);
        if (cur.moveToFirst()) {
            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cur.getInt(columnIndex);
            cur.close();
            return status;
        }
        cur.close();
        return 1000;
    }


    /**
     * Enqueues the receipt download and records its id for the completion receiver. The download's
     * title is fileName, but the file itself is written as BankFile.pdf in this app's external
     * Downloads directory. GetPolicyInstallmentReceipt passes null for view.
     */
    public void downloadFile(View view, String path, String fileName) {
        Toast.makeText(context, "File Download Start Automatically", Toast.LENGTH_SHORT).show();
        uri = Uri.parse(path);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setDescription("File Download");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "BankFile.pdf");
        // A URL without a known extension gives a null MIME type.
        request.setMimeType(getMimeType(uri.toString()));
        downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);

    }


    /**
     * Looks up the MIME type from the URL's file extension; a URL ending in .pdf gives
     * application/pdf. Returns null when there is no extension or the extension is unknown.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Sets ir first, so that when the viewer closes and this screen resumes, onResume sends the
     * user back to Main2Activity. Reads the local URI and media type of the finished download, and
     * opens it only if it succeeded and has a local file.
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
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(activity, "com.dornevia.mvmbnidhi.provider", file);
            }
            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // The read grant lets the viewer open the content URI without its own storage
            // permission.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.unable_to_open_file), Toast.LENGTH_LONG).show();
            }

        }
    }


    private void requestStoragePermission() {
        // Shows an explanation dialog first when Android reports an earlier refusal; cancelling it
        // leaves the receipt unfetched. In every other case, the answer arrives in
        // onRequestPermissionsResult under STORAGE_PERMISSION_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block
            new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("Permission Required")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //And finally ask for the permission
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create().show();
        } else {
            //And finally ask for the permission
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On grant, the receipt for the stored receiptNumber is fetched. On denial, or an empty
        // result from a cancelled request, only toasts appear.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(this, "Permission GRANTED", Toast.LENGTH_SHORT).show();
                GetPolicyInstallmentReceipt(receiptNumber);

            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
                Toast.makeText(context, "with out permission grant you cannot download receipt", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // ir is 1 only after a receipt has been opened, so an ordinary resume does nothing.
        if (ir == 1) {
            startActivity(new Intent(DD_RD_Collection.this, Main2Activity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Common failure path: hides both the layout overlay and MyProgressBar, then shows a toast
     * chosen by the Volley error class. Parse failures from the response handlers arrive here
     * wrapped in ParseError.
     */
    private void volleyError(VolleyError error) {
        String message = null;
        progress.setVisibility(View.GONE);
        MyProgressBar.hideProgress(activity);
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

        Toast.makeText(context,
                "Network Error" + message
                , Toast.LENGTH_SHORT).show();


    }
}
