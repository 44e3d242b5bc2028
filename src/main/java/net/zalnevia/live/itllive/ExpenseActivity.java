/*
 * Loads the depot's expense heads and cash-in-hand from the server and shows one list row per
 * head, where the user types an amount or, for heads with projects, fills a per-project breakup
 * dialog. Every non-zero amount lands in the static hmExpenseEntryData map. updateSummary turns
 * that map into a line count and total, and validateInputs checks the total against zero, against
 * cash-in-hand and against each head's day limit. A save click turns the map into
 * ExpenseProjectModel rows, saveExpenseData builds the JSON and asks for confirmation, and
 * sendData posts it. dCashInHand stays 0 until the load succeeds, so before then any positive
 * total fails validation.
 */
package net.zalnevia.live.itllive;

import adapters.ProjectExpenseAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.ExpenseEntryModel;
import models.ExpenseProjectModel;
import models.ProjectMapping;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class ExpenseActivity extends AppCompatActivity {
    final static String ACTIVITY_TOKEN = ExpenseActivity.class.getSimpleName();

    /**
     * One model per expense head from the last successful load. The row adapter holds this same
     * list object and writes each row's amount into its model, which the day-limit check in
     * validateInputs reads.
     */
    ArrayList<ExpenseEntryModel> expenseEntryModelArrayList;
    /**
     * Rebuilt on every accepted save click, with one item per hmExpenseEntryData entry, and then
     * read by saveExpenseData to build the payload.
     */
    ArrayList<ExpenseProjectModel> expenseProjectModelArrayList;
    /**
     * Shared by this screen and its adapter. The key is "glCode-projectCode", or "glCode-DEFAULT"
     * for heads without projects, and the value is the entered amount. Zero amounts are removed
     * rather than stored, so every entry is a non-zero line. Cleared in onDestroy.
     */
    public static HashMap<String, Double> hmExpenseEntryData = new HashMap<>();

    LinearLayout progressBar;
    ListView lvExpenseEntry;
    Button btnSave, btnBack;
    TextView tvCashInHand, tvExpenseDate, tvSummaryLineCount, tvSummaryTotalAmount;

    /**
     * Content root, used only as the anchor view for snackbar messages.
     */
    View this_view;
    /**
     * Read from the login preferences and sent as the "depot" form field by both the load and the
     * save request. It is null when the preference was never written.
     */
    String sp_depotCode;
    /**
     * dCashInHand is set only by a successful load, and dSummaryTotalAmount only by updateSummary.
     * validateInputs compares the two.
     */
    double dCashInHand = 0.0, dSummaryTotalAmount = 0.0;
    /**
     * Kept as a field because the confirmation dialog's Yes listener reads it after
     * saveExpenseData has returned.
     */
    String sJsonString;
    /**
     * Elapsed-realtime time of the last accepted save click. Every failure path resets it to 0 so
     * the next click is accepted at once.
     */
    private long mLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
        EdgeToEdge.enable(this);
        // Pads the root view by the status bar height at the top and the navigation bar height at
        // the bottom, so that edge-to-edge content is not drawn under the system bars.
        findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
            int insetsTop = insets.getInsets(WindowInsets.Type.statusBars()).top;
            int insetsBottom = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            v.setPadding(0, insetsTop, 0, insetsBottom);
            return insets;
        });
        this_view = findViewById(android.R.id.content);

        setTitle("Expense Entry");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        SharedPreferences spCommon = getSharedPreferences("loginPreferences", MODE_PRIVATE);
        // The depot code is stored under "sp_site" in the shared "loginPreferences" file.
        sp_depotCode = spCommon.getString("sp_site", null);

        tvCashInHand = (TextView) findViewById(R.id.tvCashInHand);

        tvExpenseDate = (TextView) findViewById(R.id.tvExpenseDate);
        tvExpenseDate.setText(HelperLibrary.today("dd MMM, yyyy"));

        expenseEntryModelArrayList = new ArrayList<>();
        // The progress bar and list are looked up before renderExpenseEntryScreen runs, because it
        // shows the progress bar at once and its response handler sets the list's adapter.
        progressBar = (LinearLayout) findViewById(R.id.progressBar);
        lvExpenseEntry = findViewById(R.id.lvExpenseEntry);

        // Initialise Entry Screen
        renderExpenseEntryScreen();

        btnSave = (Button) findViewById(R.id.btnSave);
        btnBack = (Button) findViewById(R.id.btnBack);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click within 10000 ms of the last accepted one is ignored. For example, with
                // an accepted click at 5000 ms, a click at 12000 ms is dropped (7000 < 10000),
                // while one at 15000 ms goes through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (validateInputs()) {
                    expenseProjectModelArrayList = new ArrayList<>();
                    String glCode, projectCode;
                    double expenseAmount;

                    // HashMap iteration order is unspecified, so the payload lines follow the
                    // map's internal order, not the order of rows on screen.
                    for (HashMap.Entry<String, Double> entry : hmExpenseEntryData.entrySet()) {
                        // Keys are split on "-": "5101-P7" gives GL "5101" and project "P7", and
                        // "5101-DEFAULT" gives GL "5101" with an empty project code.
                        glCode = entry.getKey().split("-")[0];
                        projectCode = entry.getKey().split("-")[1];
                        if (projectCode.equals("DEFAULT")) projectCode = "";
                        expenseAmount = entry.getValue();

                        expenseProjectModelArrayList.add(new ExpenseProjectModel(glCode, projectCode, expenseAmount));
                        Log.d("\nExpense Data Row", "GL-Project Key: " + entry.getKey() + " :: Amount: " + entry.getValue());
                    }
                    // saveExpenseData runs validateInputs again before building the JSON.
                    saveExpenseData();
                } else {
                    // Invalid input re-arms the button at once, so the user can correct it and
                    // save without waiting out the 10-second window.
                    mLastClickTime = 0;
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These views are first used by updateSummary. It runs only from row text watchers, which
        // exist only after the asynchronous load response has set the adapter, and that happens
        // after onCreate has returned.
        tvSummaryLineCount = (TextView) findViewById(R.id.tvSummaryLineCount);
        tvSummaryTotalAmount = (TextView) findViewById(R.id.tvSummaryTotalAmount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Use the ActionBar Menu
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    /**
     * Both static maps outlive the activity, so they are emptied when the screen is destroyed (not
     * when it only goes to the background, where the amounts on screen must stay saveable).
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            hmExpenseEntryData.clear();
            ProjectExpenseAdapter.hmDialogProjectExpense.clear();
        } catch (Exception e) {
            Log.d("onDestroy Activity:", "******* " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_gridMenu) {
            Intent i = new Intent(this, NavigationActivity.class);
            startActivity(i);
            finish();
        } else if (item.getItemId() == R.id.menu_homeDashboard) {
            Intent i = new Intent(this, DashboardActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            finish();
        }
        return true;
    }

    /**
     * Counts and sums the map's entries. Because zero amounts are never stored, the count is the
     * number of non-zero lines. For example, {"5101-DEFAULT":250.0, "5102-P7":100.0} shows 2 lines
     * and a total of 350.00.
     */
    protected void updateSummary() {
        int lineCount = 0;
        double totalAmount = 0;

        for (HashMap.Entry<String, Double> entry : hmExpenseEntryData.entrySet()) {
            lineCount += 1;
            totalAmount += entry.getValue();
        }
        tvSummaryLineCount.setText(Integer.toString(lineCount));
        tvSummaryTotalAmount.setText(HelperLibrary.decimalFormat.format(totalAmount));
        // Cached for validateInputs, which reads this value rather than summing the map again.
        dSummaryTotalAmount = totalAmount;
    }

    /**
     * Runs three checks in order, and the first one that fails shows its own snackbar and returns
     * false. The total must not be exactly zero, must not exceed cash-in-hand, and no head's
     * amount may exceed its day limit.
     */
    protected boolean validateInputs() {
        // Prevent accidental submission with Zero total
        if (dSummaryTotalAmount == 0) {
            HelperLibrary.shortSnack(this_view, "Expense Amount cannot be ZERO!!");
            return false;
        }

        // CHECK 1: Expense Amount cannot exceed total Cash-In-Hand
        if (dSummaryTotalAmount > dCashInHand) {
            HelperLibrary.shortSnack(this_view, "Expense Amount (" + dSummaryTotalAmount + ") exceeds Cash-In-Hand (" + dCashInHand + ")");
            return false;
        }

        // CHECK 2: Expense Amount cannot exceed Expense head Day Limit
        for (int i = 0; i < expenseEntryModelArrayList.size(); i++) {
            ExpenseEntryModel eem = expenseEntryModelArrayList.get(i);
            Log.d("Limit Check", eem.getsEmDescription() + ":: " + eem.getdDayLimit() + " : " + eem.getdExpenseAmount());
            if (eem.getdDayLimit() < eem.getdExpenseAmount()) {
                HelperLibrary.shortSnack(this_view, "Expense amount exceeds Day Limit!!");
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the exp_details JSON from expenseProjectModelArrayList, so the save click handler
     * must fill that list first. It then asks for confirmation, and only Yes calls sendData.
     */
    protected void saveExpenseData() {
        if (validateInputs()) {
            // Generate the JSON String out of ExpenseProjectModel Object
            sJsonString = "{\"exp_details\":[";
            boolean isValid = true;

            for (int i = 0; i < expenseProjectModelArrayList.size(); i++) {
                ExpenseProjectModel epm = expenseProjectModelArrayList.get(i);

                // A null row stops the loop and marks the whole payload invalid, so nothing is
                // sent.
                if (epm == null) {
                    isValid = false;
                    Log.d("saveExpenseData()", "***** ERROR: Invalid Expense Object!!");
                    // Release the save button
                    btnSave.setEnabled(true);
                    break;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("gl_code", epm.getsGlCode());
                        jsonObject.put("project_code", epm.getsProjectCode());
                        jsonObject.put("exp_amount", epm.getdExpenseAmount());
                        sJsonString += jsonObject.toString() + ",";
                    } catch (Exception e) {
                        Log.d("NullRowException", e.getMessage());
                    }
                }
            }
            // When rows were appended, this cuts the trailing comma, so "[{...},{...}," becomes
            // "[{...},{...}" before "]}" closes the array and object.
            sJsonString = sJsonString.substring(0, sJsonString.length() - 1);
            sJsonString += "]}";

            Log.d("*****JSON STRING*****: ", sJsonString);

            if (isValid) {
                // Confirmation: YES sends data to server, NO cancels the process
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirmation");

                builder.setMessage("Are you sure to save?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // Yes sends the JSON built by this call, which is still held in
                            // sJsonString.
                            public void onClick(DialogInterface dialog, int id) {
                                // Send the JSON Object data to server for POST method
                                sendData(sJsonString);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });
                //Creating dialog box
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                // Something is Wrong!!
                HelperLibrary.shortSnack(this_view, "Cannot save expense data. Something is wrong!!");
            }
            // Re-enabled whatever the dialog outcome. The 10-second click window still applies
            // unless a failure path resets mLastClickTime.
            btnSave.setEnabled(true);

        } else {
            HelperLibrary.shortSnack(this_view, "Please check your inputs!");
        }
    }

    /**
     * Posts the depot and the JSON string as form fields. The server reply must be a JSON object
     * with "message" and "error". A success dialog leads on to the expense list, while an error
     * reply, unparsable reply, network error or missing connection re-arms the save button.
     */
    public void sendData(final String jsonString) {
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            final HashMap<String, String> declaredParams = new HashMap<>();
            declaredParams.put("depot", sp_depotCode);
            declaredParams.put("exp_details", jsonString);
            String postURL = "https://erp-server.example/expenses/save_rest.php";

            StringRequest volleyRequest = new StringRequest(com.android.volley.Request.Method.POST, postURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d("ExpenseActivity", "Server Response: " + response);
                            try {
                                // A reply that is not JSON, or that lacks "message" or "error",
                                // falls into the JSONException branch below.
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.getString("message");
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    final SweetAlertDialog sweet_success = new SweetAlertDialog(ExpenseActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("Successful!")
                                            .setContentText(message)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    // On confirm, the activity clears the row list, asks
                                                    // the dashboard to refresh, opens the expense list
                                                    // and finishes. The finish leads to onDestroy, which
                                                    // empties the static maps.
                                                    sweetAlertDialog.dismissWithAnimation();
                                                    expenseProjectModelArrayList.clear();

                                                    DashboardActivity.getInstance().refreshDashboard();

                                                    Intent intent = new Intent(ExpenseActivity.this, ExpenseListActivity.class);
                                                    startActivity(intent);
                                                    finish();

                                                    Log.d("Activity Finished", "***** Expense Activity Finished *****");
                                                }
                                            });
                                    // The success dialog can only be closed through its confirm
                                    // button, so the navigation above always runs.
                                    sweet_success.setCancelable(false);
                                    sweet_success.setCanceledOnTouchOutside(false);
                                    sweet_success.show();

                                    Log.d("ExpenseActivity", "***** Expense posted successfully *****");
                                } else {
                                    // An empty server message falls back to showing the raw reply
                                    // text.
                                    if (message.isEmpty()) message = response;
                                    final SweetAlertDialog sweet_error = new SweetAlertDialog(ExpenseActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Oops...")
                                            .setContentText(message);
                                    sweet_error.show();
                                    Log.d("ExpenseActivity", "***** Expense was not posted. RESPONSE: " + response + " *****");

                                    // Re-set click counters/timers
                                    mLastClickTime = 0;
                                    btnSave.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                Log.d("ExpenseActivity", "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                // Re-set click counters/timers
                                mLastClickTime = 0;
                                btnSave.setEnabled(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                            // Re-set click counters/timers
                            mLastClickTime = 0;
                            btnSave.setEnabled(true);
                        }
                    }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return declaredParams;
                }
            };
            // The save request uses an initial timeout of 0 ms with the library's default retry
            // count and backoff multiplier. The load request keeps the request's default policy.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the shared request queue from VolleyRequestHandler, and the listeners
            // above run when the reply arrives.
            VolleyRequestHandler.getInstance(this).addToRequestQueue(volleyRequest);
        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
            // Re-set click counters/timers
            mLastClickTime = 0;
            btnSave.setEnabled(true);
        }
    }

    /**
     * Posts the depot code and expects a JSON object with "message", "error", "cash_in_hand" and a
     * "data" array of expense heads. Success sets dCashInHand and rebuilds the list, while a
     * server-flagged error shows 0.00 cash and the message.
     */
    protected void renderExpenseEntryScreen() {
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);
            String getURL = "https://erp-server.example/expenses/add.php";
            final HashMap<String, String> declaredParams = new HashMap<>();
            declaredParams.put("depot", sp_depotCode);

            StringRequest volleyRequest = new StringRequest(com.android.volley.Request.Method.POST, getURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d("ExpenseActivity", "Server Response: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.getString("message");
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    dCashInHand = jsonObject.getDouble("cash_in_hand");
                                    tvCashInHand.setText(HelperLibrary.decimalFormat.format(dCashInHand));
                                    // refreshEntryScreen can throw partway through a malformed
                                    // array. The list is then left with the heads read so far, and
                                    // no new adapter is set.
                                    refreshEntryScreen(jsonObject.getJSONArray("data"));
                                } else {
                                    tvCashInHand.setText("0.00");
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return declaredParams;
                }
            };
            VolleyRequestHandler.getInstance(this).addToRequestQueue(volleyRequest);
        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    /**
     * Replaces the head list with one model per element of the "data" array. Each element needs
     * gl_code, gl_desc, project_enabled and day_limit, and "projects" is read only when
     * project_enabled is true.
     */
    private void refreshEntryScreen(JSONArray mainJsonArray) throws JSONException {
        expenseEntryModelArrayList.clear();

        for (int i = 0; i < mainJsonArray.length(); i++) {
            HashMap<String, String> hmProjectMapping;
            JSONObject jsonObject = mainJsonArray.getJSONObject(i);

            if (jsonObject.getBoolean("project_enabled")) {
                hmProjectMapping = prepareProjectMapping(jsonObject.getString("gl_code"), jsonObject.getJSONArray("projects"));
            } else {
                // Heads without projects get no mapping. Their rows hide the breakup button, so
                // the dialog, which reads the mapping, is never opened for them.
                hmProjectMapping = null;
            }
            // gl_code is passed twice, once as the GL code and once as the account code.
            expenseEntryModelArrayList.add(new ExpenseEntryModel(
                    jsonObject.getString("gl_code"),    // emGlCode
                    jsonObject.getString("gl_desc"),    // emDescription
                    jsonObject.getString("gl_code"),    // emAcCode
                    jsonObject.getBoolean("project_enabled"), // bProjectEnabled
                    jsonObject.getDouble("day_limit"),  // required for amount limit check
                    hmProjectMapping
            ));
        }

        // A fresh adapter is set on every load. It gets the application context, which it uses
        // only for inflating rows.
        ExpenseEntryAdapter expenseEntryAdapter = new ExpenseEntryAdapter(getApplicationContext(), expenseEntryModelArrayList);
        lvExpenseEntry.setAdapter(expenseEntryAdapter);
    }

    /**
     * Keys each project as "glCode-projectCode", the same format hmExpenseEntryData uses. For
     * example, GL "5101" with project "P7" gives "5101-P7" mapped to the project description. A
     * repeated project code keeps the last description.
     */
    private HashMap prepareProjectMapping(String glCode, JSONArray projectsArray) throws JSONException {
        HashMap<String, String> hmProjectMapping = new HashMap<>();
        for (int j = 0; j < projectsArray.length(); j++) {
            JSONObject project = projectsArray.getJSONObject(j);
            hmProjectMapping.put(glCode + "-" + project.getString("project_code"), project.getString("project_desc"));
        }
        return hmProjectMapping;
    }


    /**
     * Renders one row per expense head. It wires the row's amount field, or its breakup dialog for
     * project heads, into hmExpenseEntryData and the row's model, and refreshes the summary after
     * every change.
     */
    private class ExpenseEntryAdapter extends BaseAdapter {
        private Context context;
        /**
         * Holds the same list object the activity passes in, so amounts set on these models are
         * the ones validateInputs checks.
         */
        public ArrayList<ExpenseEntryModel> expenseEntryModelArrayList;

        public ExpenseEntryAdapter(Context context, ArrayList<ExpenseEntryModel> expenseEntryModelArrayList) {
            this.context = context;
            this.expenseEntryModelArrayList = expenseEntryModelArrayList;
        }

        @Override
        public int getViewTypeCount() {
            // Gives every position its own view type, together with getItemViewType returning the
            // position, so a row view is never recycled into another position. An empty list falls
            // back to the base count so the ListView still sees at least one type.
            return (getCount() > 0) ? getCount() : super.getViewTypeCount();
        }

        @Override
        public int getCount() {
            return expenseEntryModelArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return expenseEntryModelArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as item ids
            return position;
        }

        @Override
        public int getItemViewType(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Re-use View if exists else inflate new
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the row takes no layout parameters from the
                // ListView.
                convertView = inflater.inflate(R.layout.listview_expense_entry, null, true);
                viewHolder.etExpenseAmount = (EditText) convertView.findViewById(R.id.etExpenseAmount);
                viewHolder.tvExpenseHead = (TextView) convertView.findViewById(R.id.tvExpenseHead);
                viewHolder.tvAvailableDayLimit = (TextView) convertView.findViewById(R.id.tvAvailableDayLimit);
                viewHolder.btnProjectDialogOpen = (Button) convertView.findViewById(R.id.btnDialogOpen);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Set the data
            final ExpenseEntryModel expenseEntryModel = expenseEntryModelArrayList.get(position);
            final ViewHolder holder = viewHolder;
            // Odd positions (1, 3, 5, …) get the light gray background.
            if (position % 2 == 1) convertView.setBackgroundResource(R.color.colorLightGray);
            holder.tvExpenseHead.setText(expenseEntryModel.getsEmDescription());
            holder.tvAvailableDayLimit.setText(HelperLibrary.decimalFormat.format(expenseEntryModel.getdDayLimit()));
            holder.bProjectEnabled = expenseEntryModel.getbProjectEnabled();
            holder.hmProjectMapping = expenseEntryModel.getHmProjectMapping();

            // Project heads take their amount only from the breakup dialog, so their amount field
            // is disabled and the button is shown.
            if (holder.bProjectEnabled) {
                holder.btnProjectDialogOpen.setEnabled(true);
                holder.btnProjectDialogOpen.setVisibility(View.VISIBLE);
                holder.etExpenseAmount.setEnabled(false);
            } else {
                holder.btnProjectDialogOpen.setEnabled(false);
                holder.btnProjectDialogOpen.setVisibility(View.GONE);
                holder.etExpenseAmount.setEnabled(true);
            }

            // PROJECT-WISE EXPENSE BREAKUP FUNCTION
            holder.btnProjectDialogOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog projectDialog = new Dialog(ExpenseActivity.this);
                    View projectDialogView = getLayoutInflater().inflate(R.layout.dialog_project_breakup, null);
                    projectDialog.setContentView(projectDialogView);
                    projectDialog.setTitle("Project Breakup");

                    TextView tvDialogTitle = (TextView) projectDialogView.findViewById(R.id.tvProjectBreakupTitle);
                    TextView tvDialogDayLimit = (TextView) projectDialogView.findViewById(R.id.tvDialogAvailDayLimit);
                    tvDialogTitle.setText("Breakup for: " + expenseEntryModel.getsEmDescription());
                    tvDialogDayLimit.setText(HelperLibrary.decimalFormat.format(expenseEntryModel.getdDayLimit()));

                    ArrayList<ProjectMapping> pmArrayList = new ArrayList<>();
                    // The mapping is non-null here because the button is visible only for
                    // project-enabled heads, which always get a mapping from
                    // prepareProjectMapping.
                    for (HashMap.Entry<String, String> entry : holder.hmProjectMapping.entrySet()) {
                        pmArrayList.add(new ProjectMapping(entry.getKey(), entry.getValue()));
                    }
                    ListView lvProjects = (ListView) projectDialogView.findViewById(R.id.lvDialogProjects);
                    ProjectExpenseAdapter expenseAdapter = new ProjectExpenseAdapter(getApplicationContext(), pmArrayList);
                    lvProjects.setAdapter(expenseAdapter);

                    Button btnOk = (Button) projectDialogView.findViewById(R.id.btnDialogOk);
                    // The OK handler reads the entered amounts from ProjectExpenseAdapter's static
                    // hmDialogProjectExpense map, not from the dialog's views.
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ITERATE through the dialog data and get the values
                            String glCode, projectCode;
                            double amount, glAmount = 0;
                            // hmDialogProjectExpense is static and cleared only in onDestroy, so it
                            // can still hold entries from earlier dialogs for other heads. Every
                            // entry is copied into hmExpenseEntryData, but glAmount sums only the
                            // entries whose GL code matches this row.
                            for (Map.Entry<?, ?> entry : ProjectExpenseAdapter.hmDialogProjectExpense.entrySet()) {
                                glCode = entry.getKey().toString().split("-")[0];
                                projectCode = entry.getKey().toString().split("-")[1];
                                // The stored text is parsed as a whole number and widened to
                                // double, so "250" becomes 250.0.
                                amount = Integer.valueOf(entry.getValue().toString()).intValue();

                                // An existing key is removed and put back only if non-zero, so
                                // setting a project to 0 deletes its line and keeps the rule that
                                // the map holds only non-zero amounts.
                                if (hmExpenseEntryData.containsKey(entry.getKey().toString())) {
                                    hmExpenseEntryData.remove(entry.getKey().toString());
                                    if (amount != 0) {
                                        hmExpenseEntryData.put(entry.getKey().toString(), amount);
                                    }
                                } else {
                                    if (amount != 0) {
                                        hmExpenseEntryData.put(entry.getKey().toString(), amount);
                                    }
                                }

                                // Only projects of this row's GL add to glAmount. The sum is then
                                // written into the amount field, whose watcher stores it on the
                                // model for the limit check and refreshes the summary. The
                                // project-head watcher leaves hmExpenseEntryData alone, so the
                                // per-project entries above are what gets saved.
                                if (glCode.equals(expenseEntryModel.getsGlCode())) {
                                    glAmount += Integer.parseInt(entry.getValue().toString());
                                }
                            }
                            // Update the total of current Expense Head after modification from the Dialog Breakup Window
                            holder.etExpenseAmount.setText(Double.toString(glAmount));
                            projectDialog.dismiss();
                        }
                    });
                    projectDialog.show();
                }
            });

            // After every text change, the watcher updates the map (plain heads only), the model's
            // amount, the field's limit colouring and the summary totals.
            holder.etExpenseAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    double enteredExpense = 0;

                    // A plain head has a single line under "glCode-DEFAULT". Blank or unparsable
                    // text counts as 0 and removes that key, and for example "250.5" stores 250.5.
                    if (!expenseEntryModel.getbProjectEnabled()) {
                        String key = expenseEntryModel.getsGlCode() + "-DEFAULT";

                        try {
                            enteredExpense = (s.equals("")) ? 0 : Double.parseDouble(s.toString());
                        } catch (Exception ex) {
                            enteredExpense = 0;
                        }

                        if (hmExpenseEntryData.containsKey(key)) {
                            // UPDATE
                            hmExpenseEntryData.remove(key);
                            if (enteredExpense != 0)
                                hmExpenseEntryData.put(key, enteredExpense);
                        } else {
                            // NEW
                            if (enteredExpense != 0)
                                hmExpenseEntryData.put(key, enteredExpense);
                        }
                    } else {
                        // Project-enabled fields are not editable; their amount comes from the breakup dialog
                        try {
                            // For project heads, the text is parsed only for the model and the
                            // limit colouring. If parsing fails, enteredExpense stays 0.
                            enteredExpense = (s.equals("")) ? 0 : Double.parseDouble(s.toString());
                        } catch (Exception ex) {
                        }
                    }
                    // Update and limit based signalling
                    expenseEntryModel.setdExpenseAmount(enteredExpense);
                    // Only an amount strictly above the limit turns the field red, matching
                    // validateInputs. With a limit of 500, 500 stays normal and 500.01 shows the
                    // error background.
                    if (expenseEntryModel.getdDayLimit() < enteredExpense) {
                        holder.etExpenseAmount.setBackgroundResource(R.drawable.edittext_invoice_error);
                    } else {
                        holder.etExpenseAmount.setBackgroundResource(R.drawable.edittext_invoice);
                    }
                    // Update total amounts on critical change
                    updateSummary();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views plus the head's project flag and project mapping, which the
         * breakup dialog's click handler reads.
         */
        private class ViewHolder {
            protected TextView tvExpenseHead;
            protected TextView tvAvailableDayLimit;
            protected EditText etExpenseAmount;
            protected Button btnProjectDialogOpen;
            protected boolean bProjectEnabled;
            protected HashMap<String, String> hmProjectMapping;
        }
    }
}
