/*
 * Shows one indent's header, its lines and its totals, fetched by a POST when the screen is
 * created, and lets the user cancel the indent while its status is PENDING. onCreate reads the
 * depot code from the login preferences and the indent number from the launching intent, then
 * posts both. A successful reply fills the header views, passes the data array to loadIndentLines
 * for the list, and may enable the cancel button. The cancel button asks for confirmation, and
 * cancelIndent then posts the same two values under different keys. After a successful cancel it
 * refreshes IndentListActivity through its filter button and closes this screen.
 */
package net.zalnevia.live.itllive;

import adapters.IndentViewAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import models.IndentViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class IndentViewActivity extends AppCompatActivity {

    /**
     * Tag for the debug log lines that record raw server responses and cancel outcomes.
     */
    static String ACTIVITY_TOKEN = "IndentViewActivity";
    /**
     * Content view used as the anchor for the connectivity snackbars; it is static, so each
     * onCreate overwrites the value left by an earlier instance.
     */
    static View this_view;

    ListView lvIndentLineDetails;
    Button btnBack, btnCancelIndent;
    ProgressBar progressBar;
    TextView tvIndentNumber, tvIndentDate, tvItemCategory, tvIndentState, tvSummaryLines, tvSummaryQtyPc, tvSummaryQtyKg;

    /**
     * Backing list for the line adapter; loadIndentLines clears and refills it on each successful
     * response.
     */
    ArrayList<IndentViewModel> indentViewModelArrayList;

    /**
     * sp_depotCode is null when the preference key is missing; sIndentNumber is read from the
     * intent only in the online branch of onCreate, so it stays null if the device was offline.
     */
    String sp_depotCode, sIndentNumber;
    /**
     * Time of the last accepted cancel tap, in elapsedRealtime milliseconds, used for the
     * 10-second tap guard.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indent_view);
        EdgeToEdge.enable(this);

        // Root view receives window insets so the edge-to-edge layout keeps its content clear of
        // the system bars.
        final View rootView = findViewById(R.id.root_view);
        rootView.setOnApplyWindowInsetsListener((v, windowInsets) -> {
            // Pad the content below the status bar and above the navigation bar
            v.setPadding(0,
                    windowInsets.getInsets(WindowInsets.Type.statusBars()).top,
                    0,
                    windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom);

            return windowInsets;
        });


        setTitle("Indent View");
        this_view = this.findViewById(android.R.id.content);
        // Assumes the theme supplies an action bar, since getSupportActionBar is dereferenced
        // directly.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lvIndentLineDetails = (ListView) findViewById(R.id.lv_indentLineDetails);
        tvIndentNumber = (TextView) findViewById(R.id.tv_indentNumber);
        tvIndentDate = (TextView) findViewById(R.id.tv_indentDate);
        tvItemCategory = (TextView) findViewById(R.id.tv_itemCategory);
        tvIndentState = (TextView) findViewById(R.id.tv_indentState);
        tvSummaryLines = (TextView) findViewById(R.id.tv_summaryItems);
        tvSummaryQtyPc = (TextView) findViewById(R.id.tv_summaryQtyPc);
        tvSummaryQtyKg = (TextView) findViewById(R.id.tv_summaryQtyKg);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnCancelIndent = (Button) findViewById(R.id.btnCancelIndent);
        // The button stays disabled until a response reports PENDING, so an indent that never
        // loaded cannot be cancelled.
        btnCancelIndent.setEnabled(false);

        indentViewModelArrayList = new ArrayList<>();

        SharedPreferences sharedPreferences = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        // sp_site is equivalent to depot code
        sp_depotCode = sharedPreferences.getString("sp_site", null);

        // The whole request setup sits in one try, and any exception it throws is shown as a long
        // toast.
        try {
            if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
                progressBar.setVisibility(View.VISIBLE);

                Intent intent = getIntent();
                sIndentNumber = intent.getStringExtra("indent_number");

                // The view endpoint takes the keys "depot" and "indent", whereas the cancel
                // request uses "depotCode" and "indentNumber".
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("depot", sp_depotCode);
                params.put("indent", sIndentNumber);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.depot-portal.example/indents/view.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The progress bar is hidden first so it clears even when parsing
                                // below throws.
                                progressBar.setVisibility(View.GONE);
                                Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // "message" is read before the error flag, so a reply without
                                    // it goes to the catch block even when "error" is false.
                                    String sMessage = jsonObject.getString("message");
                                    boolean error = jsonObject.getBoolean("error");

                                    if(!error) {
                                        tvIndentNumber.setText(jsonObject.getString("ind_nbr"));
                                        tvIndentDate.setText(jsonObject.getString("ind_date"));
                                        tvItemCategory.setText(jsonObject.getString("ind_category"));
                                        tvIndentState.setText(jsonObject.getString("ind_status"));

                                        // The match is exact and case-sensitive; for example, a
                                        // status of "Pending" leaves the cancel button disabled.
                                        if(jsonObject.getString("ind_status").equals("PENDING")) btnCancelIndent.setEnabled(true);

                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        // Lines are parsed before the summary, so a bad line skips
                                        // the three summary texts while the header fields are
                                        // already shown.
                                        loadIndentLines(jsonArray);

                                        // Summary values are shown as the server's strings,
                                        // without the number formats InventoryActivity applies.
                                        tvSummaryLines.setText(jsonObject.getString("line_count"));
                                        tvSummaryQtyPc.setText(jsonObject.getString("total_qty_pc"));
                                        tvSummaryQtyKg.setText(jsonObject.getString("total_qty_kg"));
                                    } else {
                                        // When the server flags an error, its message is the only
                                        // feedback; the views keep their layout defaults.
                                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();
                                    }
                                } catch(JSONException jsonEx) {
                                    jsonEx.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "ERROR: catch() >> "+jsonEx.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener(){
                            @Override
                            public void onErrorResponse(VolleyError error){
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Volley ERROR: "+ error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }){
                    // Volley sends the map from getParams as the form-encoded POST body.
                    @Override
                    protected HashMap<String, String> getParams() throws AuthFailureError {
                        return  params;
                    }
                };

                // Queued on the shared request queue; the listeners above run later, once the
                // reply or error arrives.
                VolleyRequestHandler.getInstance(IndentViewActivity.this).addToRequestQueue(stringRequest);

            } else {
                // When offline, no request is made, the progress bar never shows and the cancel
                // button stays disabled.
                HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply closes this screen and returns to whatever launched it.
                finish();
            }
        });

        btnCancelIndent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 10 seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) return;

                // The stamp is set before the dialog opens, so even answering No keeps the button
                // inert; for example, taps at 0 ms and 4000 ms run only the first, while a tap at
                // 10000 ms opens the dialog again.
                mLastClickTime = SystemClock.elapsedRealtime();

                // The dialog is built non-cancelable below, so only Yes or No can close it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(IndentViewActivity.this);

                // Setting Dialog Title
                alertDialog.setTitle("Confirmation");
                // Setting Dialog Message
                alertDialog.setMessage("Are you sure to cancel this Indent? This cannot be undone!")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh map is built per confirmation, using the key names the
                                // cancel endpoint expects.
                                final HashMap<String, String> params = new HashMap<>();
                                params.put("depotCode", sp_depotCode);
                                params.put("indentNumber", sIndentNumber);

                                // The network call and all its result dialogs are handled in
                                // cancelIndent.
                                cancelIndent(params);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // No closes the dialog without sending anything.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    /**
     * Returns true for every item, so even unmatched items are reported as handled. Grid menu
     * opens NavigationActivity, dashboard brings an existing DashboardActivity to the front, and
     * both finish this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == R.id.menu_gridMenu){
            Intent gridMenu = new Intent(IndentViewActivity.this, NavigationActivity.class);
            startActivity(gridMenu);
            finish();
        } else if(id == R.id.menu_homeDashboard){
            Intent dashMenu = new Intent(IndentViewActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(dashMenu);
            finish();
        }

        return true;
    }

    /**
     * Converts each element of the data array into an IndentViewModel, with the fields in
     * constructor order. A missing key or a non-numeric "pt_um_conv" or "indd_qty_req" throws
     * JSONException to the caller's catch, leaving the list partly filled and the adapter not
     * replaced. An empty array gives an empty list and adapter.
     */
    private void loadIndentLines(JSONArray jsonArray) throws JSONException {
        indentViewModelArrayList.clear();

        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            indentViewModelArrayList.add(new IndentViewModel(
                    jsonObject.getString("indd_part"),
                    jsonObject.getString("pt_desc"),
                    jsonObject.getString("indd_shipfrom"),
                    jsonObject.getString("indd_req_nbr"),
                    jsonObject.getDouble("pt_um_conv"),
                    jsonObject.getInt("indd_qty_req"),
                    jsonObject.getString("indd_status")
            ));
        }

        try {
            // A new adapter is built over the refilled list on each call; any failure building it
            // is shown as a toast rather than thrown.
            IndentViewAdapter adapter = new IndentViewAdapter(getApplicationContext(), indentViewModelArrayList);
            lvIndentLineDetails.setAdapter(adapter);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes the params already keyed for the cancel endpoint and checks connectivity again, since
     * time may have passed since the screen loaded.
     */
    private void cancelIndent(HashMap<String, String> params) {
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.depot-portal.example/indents/cancel.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The progress bar is hidden before parsing, so it clears on success,
                            // server error and malformed replies alike.
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String sMessage = jsonObject.getString("message");
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    // Success dialog shows the server's message, and its confirm
                                    // button is the only way to continue.
                                    SweetAlertDialog alert = new SweetAlertDialog(IndentViewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("Successful!")
                                            .setContentText(sMessage)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();

                                                    // refresh indent list
                                                    IndentListActivity.getInstance().btnFilter.performClick();

                                                    // Finishing after the refresh returns the user to
                                                    // the refreshed list.
                                                    finish();
                                                }
                                            });
                                    // Back presses and outside taps are blocked, so the
                                    // refresh-and-finish path in the confirm listener always runs.
                                    alert.setCancelable(false);
                                    alert.setCanceledOnTouchOutside(false);
                                    alert.show();

                                    Log.d(ACTIVITY_TOKEN, "***** Indent cancelled successfully *****");

                                } else {
                                    // An empty server message is replaced by the raw response so
                                    // the error dialog is never blank.
                                    if(sMessage.isEmpty()) sMessage = response;

                                    new SweetAlertDialog(IndentViewActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Oops...")
                                            .setContentText(sMessage)
                                            .show();

                                    Log.d(ACTIVITY_TOKEN, "***** Indent was not cancelled. RESPONSE: " + response + " *****");
                                }
                            } catch (JSONException jsonEx) {
                                // The raw response is logged alongside the parse error, so
                                // malformed replies can be inspected.
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + jsonEx.getMessage());
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + jsonEx.getMessage(), Toast.LENGTH_SHORT).show();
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
                    return params;
                }
            };

            // Sets an initial timeout of 0 with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Queued on the same shared handler as the view request.
            VolleyRequestHandler.getInstance(IndentViewActivity.this).addToRequestQueue(stringRequest);

        } else {
            // When offline, nothing is sent and the progress bar stays hidden.
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }
}
