/*
 * Shows a cash-in-hand reconciliation for the logged-in depot over a date range. onCreate connects
 * both date fields to one shared picker fragment, fills them with today's date and loads that day
 * at once. The Filter button checks the fields, keeps them in sDateFrom/sDateTo and reloads.
 * startLoadData posts the depot and dates through the shared Volley queue, and its listener passes
 * the data array to loadReportData. loadReportData writes six amounts into text views, or shows
 * the no-data image. The History button sends the last filtered range on to
 * HistoryCihRecoActivity.
 */
package net.zalnevia.live.itllive;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class ReportCihRecoActivity extends AppCompatActivity {
    /**
     * Tag used for this screen's log lines.
     */
    static String ACTIVITY_TOKEN = "ReportCihRecoActivity";

    ProgressBar progressBar;
    /**
     * sp_depotCode is read once from login preferences and is null if "sp_site" was never saved.
     * sDateFrom/sDateTo hold the range last accepted by Filter, or the starting value set in
     * onCreate. The History button reads them.
     */
    String sp_depotCode, sDateFrom, sDateTo;
    /**
     * These are static so the static picker fragment can write into them. Each onCreate points
     * them at the views of the newest instance of this activity.
     */
    static EditText etDateFrom, etDateTo;
    /**
     * Must be public and static so the framework can recreate it with its no-argument constructor.
     * One instance serves both fields, and flag decides which field receives the picked date.
     */
    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
        public static final int FLAG_START_DATE = 0;
        public static final int FLAG_END_DATE = 1;
        private int flag = FLAG_START_DATE;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            // After recreation the instance is new and setFlag was never called on it, so the flag
            // comes back from the state saved below. Without this line, a rotated "To" picker
            // would write into the "From" field.
            if (savedInstanceState != null) flag = savedInstanceState.getInt("flag");
            // The dialog always opens on the current date, whatever the field already holds.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The fragment is its own OnDateSetListener, so the picked date comes back through
            // onDateSet.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setFlag(int flag){
            this.flag = flag;
        }

        @Override
        public void onSaveInstanceState(Bundle outState){
            super.onSaveInstanceState(outState);
            // Keeps the target field across configuration changes, for onCreateDialog to restore.
            outState.putInt("flag", flag);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day){
            Calendar c = Calendar.getInstance();
            // DatePicker and Calendar both count months from 0, so the value passes through
            // unchanged. A pick in the first month formats as MM "01".
            c.set(year, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try{
                // A flag other than the two constants writes to no field.
                switch(flag){
                    case FLAG_START_DATE:
                        etDateFrom.setText(sdf.format(c.getTime()));
                        break;
                    case FLAG_END_DATE:
                        etDateTo.setText(sdf.format(c.getTime()));
                        break;
                }
            }
            catch (Exception e){
                Log.d("Date Exception", "***** " + e.getMessage() + " *****");
            }
        }
    }
    /**
     * One fragment instance is shown for either field, so the isAdded checks below stop it being
     * shown twice.
     */
    private DatePickerDialogFragment mDatePickerDialogFragment;

    TextView tvOpeningCih, tvPeriodicCollection, tvPeriodicRemittance, tvPeriodicExpense, tvAdjustment, tvClosingCih;
    Button btnCihRecoHistory, btnFilter;
    ImageView ivNoData;
    View thisView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_cih_reco);

        thisView = findViewById(android.R.id.content);
        setTitle("CIH Reconciliation");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        mDatePickerDialogFragment = new DatePickerDialogFragment();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        SharedPreferences userPreferences = getSharedPreferences("loginPreferences", MODE_PRIVATE);
        // A missing preference leaves this null, and null is then sent as the depot parameter.
        sp_depotCode = userPreferences.getString("sp_site", null);

        ivNoData = (ImageView) findViewById(R.id.ivNoData);

        tvOpeningCih = (TextView) findViewById(R.id.tvOpeningCih);
        tvPeriodicCollection = (TextView) findViewById(R.id.tvPeriodicCollection);
        tvPeriodicRemittance = (TextView) findViewById(R.id.tvPeriodicRemittance);
        tvPeriodicExpense = (TextView) findViewById(R.id.tvPeriodicExpense);
        tvClosingCih = (TextView) findViewById(R.id.tvClosingCih);
        tvAdjustment = (TextView) findViewById(R.id.tvAdjustment);

        etDateFrom = (EditText) findViewById(R.id.etDateFrom);
        etDateTo = (EditText) findViewById(R.id.etDateTo);
        btnFilter = (Button) findViewById(R.id.btnFilter);

        btnCihRecoHistory = (Button) findViewById(R.id.btnCihRecoHistory);

        // Sets the range before any Filter tap, in the same pattern the pickers write, so History
        // always has values to pass.
        sDateFrom = HelperLibrary.today("yyyy-MM-dd");
        sDateTo = HelperLibrary.today("yyyy-MM-dd");

        etDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing a fragment that is already added throws, so a second tap while the
                // dialog is open does nothing.
                if (mDatePickerDialogFragment.isAdded()) return;
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_START_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        etDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDatePickerDialogFragment.isAdded()) return;
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_END_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strDateFrom = etDateFrom.getText().toString();
                String strDateTo = etDateTo.getText().toString();

                // Only checks that each field is non-empty. From is not checked against To, and
                // the text is taken as the picker wrote it.
                if(TextUtils.isEmpty(strDateFrom)){
                    etDateFrom.setError("Select Date From!");
                    etDateFrom.requestFocus();
                }
                else if(TextUtils.isEmpty(strDateTo)){
                    etDateTo.setError("Select Date To!");
                    etDateTo.requestFocus();
                }
                else{
                    // The stored range changes only after both fields pass, so History never gets
                    // a half-updated range.
                    sDateFrom = strDateFrom;
                    sDateTo = strDateTo;

                    // Each tap sends a new request. No earlier request is cancelled, so responses
                    // apply in whatever order they arrive.
                    startLoadData(sDateFrom, sDateTo);
                }
            }
        });

        // Both fields start at today, and that single-day range is loaded at once.
        // sDateFrom/sDateTo were set to today above.
        Date currentDate = Calendar.getInstance().getTime();
        String fDate = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
        etDateFrom.setText(fDate);
        etDateTo.setText(fDate);

        startLoadData(fDate, fDate);

        btnCihRecoHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportCihRecoActivity.this, HistoryCihRecoActivity.class);
                // Sends the last range submitted with Filter, not dates picked but not yet
                // filtered.
                intent.putExtra("date_from", sDateFrom);
                intent.putExtra("date_to", sDateTo);
                startActivity(intent);
            }
        });
    }

    //Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returns true for every item, including ones matched by neither branch. This report
        // finishes after either navigation.
        if(item.getItemId() == R.id.menu_gridMenu){
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
        }
        else if(item.getItemId() == R.id.menu_homeDashboard){
            // REORDER_TO_FRONT brings an existing DashboardActivity forward instead of stacking a
            // new one.
            startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }
        return true;
    }

    //Build API request parameters
    public void startLoadData(final String dateFrom, final String dateTo){
        final String URL_ENDPOINT = "https://api.example/reports/CihReconciliation.php";
        try{
            // When offline, a toast appears, no request is built and the progress bar is not
            // shown.
            if(HelperLibrary.isInternetAvailable(getApplicationContext())){
                progressBar.setVisibility(View.VISIBLE);
                Map<String, String> query = new HashMap<>();
                query.put("depot", sp_depotCode);
                query.put("dateFrom", dateFrom);
                query.put("dateTo", dateTo);
                //send POST request to API endpoint
                StringRequest request = new StringRequest(Request.Method.POST, URL_ENDPOINT, new Response.Listener<String>() {
                    @Override
                    //listener for API response
                    public void onResponse(String response) {
                        // Hidden first, so the bar goes away on every parse outcome, including a
                        // JSONException.
                        progressBar.setVisibility(View.GONE);
                        Log.d(ACTIVITY_TOKEN, "Server Response: " + response);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            if (!responseObject.getBoolean("error")) {
                                if (responseObject.getInt("records") == 0)
                                {
                                    Toast.makeText(getApplicationContext(),"No data available!!",Toast.LENGTH_SHORT).show();
                                    // With null, loadReportData throws inside its own try and
                                    // shows the no-data image. The text views keep whatever the
                                    // previous load wrote.
                                    loadReportData(null);
                                }
                                else {
                                    JSONArray dataArray = responseObject.getJSONArray("data");
                                        loadReportData(dataArray);
                                }
                            }
                            else{
                                // A server-side error shows only its message. The image and the
                                // amounts on screen stay as they were.
                                String errorMsg = responseObject.getString("message");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors also land here, for example a missing "error",
                            // "records" or "data" key.
                            Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    //listener for API error/s
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // Network or HTTP failures show Volley's message and change no report
                        // views.
                        Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley form-encodes this map as the POST body, so depot, dateFrom and
                        // dateTo arrive as form fields.
                        return query;
                    }
                };
                // Volley delivers the listeners above on the main thread, which is why they can
                // touch views directly.
                VolleyRequestHandler.getInstance(this).addToRequestQueue(request);
            }
            else{
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            // Catches failures while building or queueing the request, such as an exception from
            // the connectivity check.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses only the first element of the array, so rows after index 0 are ignored.
     */
    public void loadReportData(JSONArray dataArray) throws JSONException{
        try {
            //Hide No-Data-Found ImageView
            ivNoData.setVisibility(View.GONE);
            // A null or empty array throws here, and a missing key throws below. Either way the
            // catch shows the image, and any fields already set keep their new values.
            JSONObject dataObject = dataArray.getJSONObject(0);

            tvOpeningCih.setText(HelperLibrary.decimalFormat.format(dataObject.getDouble("opening")));
            tvPeriodicCollection.setText(HelperLibrary.decimalFormat.format(dataObject.getDouble("collection")));
            tvPeriodicRemittance.setText(HelperLibrary.decimalFormat.format(dataObject.getDouble("remittance")));
            tvPeriodicExpense.setText(HelperLibrary.decimalFormat.format(dataObject.getDouble("expense")));
            tvAdjustment.setText(HelperLibrary.decimalFormat.format(dataObject.getDouble("adjustment")));
            tvClosingCih.setText(HelperLibrary.decimalFormat.format(dataObject.getDouble("closing")));
        }
        catch (Exception e){
            //Show No-Data-Found ImageView
            ivNoData.setVisibility(View.VISIBLE);
            // The exception is swallowed, so callers never see the JSONException the signature
            // declares.
            Log.d(ACTIVITY_TOKEN, "***** No data available");
        }
    }
}
