/*
 * Shows a stock reconciliation report for the depot saved at login, between two dates the user
 * picks. On creation both date fields are filled with today's date, and startLoadData posts the
 * depot and date range to the report service. The Volley callback parses the reply and hands the
 * rows to loadReportData, which rebuilds the model list and sets a fresh adapter on the list view.
 * The nested date picker fragment writes the chosen date straight into the static date fields,
 * choosing the field by a flag that the click listeners set before showing it.
 */
package net.zalnevia.live.itllive;

import adapters.ReportStockReconAdapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import models.ReportStockReconModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class ReportStockRecoActivity extends AppCompatActivity
{
    // <editor-fold defaultstate="collapsed" desc="Members">
    static ReportStockRecoActivity thisActivity;
    /**
     * Log tag for this screen, also read by the static nested fragment, which holds no activity
     * instance of its own.
     */
    static String ACTIVITY_TOKEN = "ReportStockRecoActivity";

    ProgressBar progressBar;
    /**
     * Read once in onCreate and sent as the depot parameter on every request; it is null if the
     * login preference was never stored.
     */
    String sp_depotCode;
    ImageView ivNoData;

    /**
     * One fragment instance serves both date fields, and its flag decides which field a picked
     * date lands in.
     */
    private DatePickerDialogFragment mDatePickerDialogFragment;
    ArrayList<ReportStockReconModel> reportStockReconModelArrayList;
    ListView lvStockReconReport;

    /**
     * Static so that the static DatePickerDialogFragment can set their text without a reference to
     * the activity; each run of onCreate reassigns them.
     */
    static EditText etDateFrom, etDateTo;
    Button btnFilter;
    // </editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_stock_reco);
        setTitle("Stock Reconciliation");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        thisActivity = this;

        progressBar = findViewById(R.id.progressBar);
        SharedPreferences sp = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        sp_depotCode = sp.getString("sp_site", null);

        ivNoData = findViewById(R.id.ivNoData);
        mDatePickerDialogFragment = new DatePickerDialogFragment();
        reportStockReconModelArrayList = new ArrayList<>();
        lvStockReconReport = findViewById(R.id.lvStockReconReport);

        etDateFrom = (EditText) findViewById(R.id.etDateFrom);
        etDateTo = (EditText) findViewById(R.id.etDateTo);
        btnFilter = (Button) findViewById(R.id.btnFilter);

        etDateFrom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Ignores taps while the picker is already showing, so the same fragment is not
                // added twice.
                if (mDatePickerDialogFragment.isAdded()) return;
                // The flag must be set before show, because onDateSet reads it to choose
                // etDateFrom; the other listener sets FLAG_END_DATE to choose etDateTo.
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_START_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        etDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDatePickerDialogFragment.isAdded()) return;
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_END_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dateFrom = etDateFrom.getText().toString(),
                       dateTo = etDateTo.getText().toString();

                // Only emptiness is checked; the order and format of the two dates are left to the
                // service. Each failure marks the empty field, focuses it and returns without
                // sending a request.
                if (TextUtils.isEmpty(dateFrom)) { etDateFrom.setError("Select Date From!"); etDateFrom.requestFocus(); return; }
                else if (TextUtils.isEmpty(dateTo)) { etDateTo.setError("Select Date To!"); etDateTo.requestFocus(); return; }

                startLoadData(dateFrom, dateTo);
            }
        });


        // Today's date in the same yyyy-MM-dd form the picker writes, so the first automatic load
        // covers a single day, with from and to equal.
        java.util.Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String strToday = formatter.format(date);

        etDateFrom.setText(strToday);
        etDateTo.setText(strToday);

        // Loads immediately on open, so the list shows today's figures without a press of the
        // filter button.
        startLoadData(strToday, strToday);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu entries open another screen and finish this one. The dashboard is brought
        // forward with FLAG_ACTIVITY_REORDER_TO_FRONT rather than started as a new copy when one
        // already exists in the task. Every item, recognised or not, is reported as handled by
        // returning true.
        if (item.getItemId() == R.id.menu_gridMenu) {
            startActivity(new Intent(ReportStockRecoActivity.this, NavigationActivity.class));
            finish();
        }
        else if (item.getItemId() == R.id.menu_homeDashboard) {
            startActivity(
                    new Intent(ReportStockRecoActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            );
            finish();
        }
        return true;
    }

// Start Functions =============================================================
    public void startLoadData(String dateFrom, String dateTo)
    {
        try
        {
            // Without a connection no request is queued and the progress bar stays hidden; only a
            // toast is shown.
            if (HelperLibrary.isInternetAvailable(getApplicationContext()))
            {
                progressBar.setVisibility(View.VISIBLE);

                // Final so that the anonymous request subclass can return it from getParams, which
                // Volley calls to build the form-encoded POST body.
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("depot", this.sp_depotCode);
                params.put("dateFrom", dateFrom);
                params.put("dateTo", dateTo);

                String endpoint_StockRecoReport = "https://api.stockapp.example/reports/StockReconciliation.php";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, endpoint_StockRecoReport,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                progressBar.setVisibility(View.GONE);
                                Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    // The service replies with an error flag. When it is false,
                                    // records gives the row count and data holds the rows; when it
                                    // is true, message holds the text shown to the user.
                                    if(!jsonResponse.getBoolean("error")) {
                                        if (jsonResponse.getInt("records") == 0)
                                        {
                                            Toast.makeText(getApplicationContext(), "No data available!!", Toast.LENGTH_SHORT).show();
                                            // Passing null makes loadReportData clear the list and
                                            // show the no-data image. Calling length on the null
                                            // array throws, and its catch handles that.
                                            loadReportData(null);
                                        }
                                        else
                                            loadReportData(jsonResponse.getJSONArray("data"));
                                    } else {
                                        String errorMsg = jsonResponse.getString("message");
                                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply or a missing key lands here. The progress
                                    // bar was already hidden at the top of onResponse, and the
                                    // previous list stays on screen.
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Volley ERROR: "+ error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        })
                {
                    @Override
                    protected HashMap<String, String> getParams() throws AuthFailureError {
                        return params;
                    }
                };

                // Each attempt waits up to 60000 milliseconds, one minute, before Volley times it
                // out and retries with its default count and backoff.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
            }
            else
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the list from scratch on every call. Each element must carry all nine keys, and
     * getInt throws if a quantity is missing or not numeric. The catch then shows the no-data
     * image but keeps the rows parsed before the failing one. For example, if the third element
     * lacks closing_stock, the first two rows are shown together with the image.
     */
    public void loadReportData(JSONArray jsonArray) throws JSONException
    {
        reportStockReconModelArrayList.clear();

        try
        {
            // Hidden first so that a successful load clears an image left over from an earlier
            // empty result.
            ivNoData.setVisibility(View.GONE);

            JSONObject jsonObjItems;
            for (int i=0; i<jsonArray.length(); i++)
            {
                jsonObjItems = jsonArray.getJSONObject(i);
                reportStockReconModelArrayList.add(new ReportStockReconModel(
                        jsonObjItems.getString("item_code"),
                        jsonObjItems.getString("item_desc"),
                        jsonObjItems.getString("price_lot"),
                        jsonObjItems.getInt("opening_stock"),
                        jsonObjItems.getInt("qty_receipt"),
                        jsonObjItems.getInt("qty_issued"),
                        jsonObjItems.getInt("qty_sold"),
                        jsonObjItems.getInt("qty_tagcount"),
                        jsonObjItems.getInt("closing_stock")
                ));
            }
        } catch (Exception e) {
            ivNoData.setVisibility(View.VISIBLE);
            Log.d(ACTIVITY_TOKEN, "***** No data available");
        }

        // A new adapter is set even when the list is empty, so rows from a previous range
        // disappear.
        ReportStockReconAdapter adapter = new ReportStockReconAdapter(getApplicationContext(), reportStockReconModelArrayList);
        lvStockReconReport.setAdapter(adapter);
    }
    // End Functions ===============================================================

    // Datepicker Function ==========================================================
    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        public static final int FLAG_START_DATE = 0;
        public static final int FLAG_END_DATE = 1;
        private int flag = FLAG_START_DATE;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // After a rotation the restored flag replaces the default, so the picked date still
            // goes to the field that opened the dialog.
            if (savedInstanceState != null) flag = savedInstanceState.getInt("flag");
            // The dialog always opens on today, not on the date already in the field.
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setFlag(final int flag) { this.flag = flag; }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("flag", flag);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            // DatePicker months start at zero, as Calendar's do, so month is passed unchanged;
            // picking the third month gives 2, which formats as "03".
            cal.set(year, month, day);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // A flag other than the two constants leaves both fields unchanged.
                switch (flag) {
                    case FLAG_START_DATE: etDateFrom.setText(dateFormatter.format(cal.getTime())); break;
                    case FLAG_END_DATE: etDateTo.setText(dateFormatter.format(cal.getTime())); break;
                }
            } catch (Exception e) {
                // Failures here are only logged, and the field keeps its earlier text.
                Log.d(ACTIVITY_TOKEN, "***** " + e.getMessage() + " *****");
            }
        }
    }
}
