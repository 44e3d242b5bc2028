/*
 * Lists sales per SKU for the logged-in depot over a date range, grouped under product-line
 * subtotals, with grand totals below. onCreate connects the date fields to one shared picker
 * fragment, fills them with today and loads that day. Filter reloads with the fields' text.
 * startLoadData cancels the previous request, posts the new range through the shared Volley queue,
 * and passes the response array to loadReportData. loadReportData rebuilds the row list, adds a
 * subtotal row after each run of one product line, and resets the grand totals on every call.
 */
package net.zalnevia.live.itllive;

import adapters.ReportSalesBySkuAdapter;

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
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import models.ReportSalesBySkuModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class ReportSalesBySkuActivity extends AppCompatActivity {
    /**
     * Tag for this screen's log lines, also used by the picker fragment.
     */
    static String ACTIVITY_TOKEN = "ReportSalesBySkuActivity";
    static ReportSalesBySkuActivity thisActivity;

    ProgressBar progressBar;
    String sp_depotCode;
    ArrayList<ReportSalesBySkuModel> reportSalesBySkuModelArrayList;
    ListView lvSalesBySkuReport;
    /**
     * Static so the static picker fragment can fill them. They point at the newest instance's
     * views.
     */
    static EditText etDateFrom, etDateTo;
    Button btnFilter;
    /**
     * These views show grand totals over all data rows and never include the subtotal rows.
     */
    static TextView tvTotalQtyPc, tvTotalQtykg, tvTotalValue;
    LinearLayout laNoDataFound;
    /** The latest report request; a newer one cancels it, so only the latest range is shown. */
    StringRequest lastRequest;

    //Date Picker
    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
        public static final int FLAG_START_DATE = 0;
        public static final int FLAG_END_DATE = 1;
        private int flag = FLAG_START_DATE;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            // A recreated fragment starts with FLAG_START_DATE, so the saved flag is restored here
            // to keep sending picks to the right field.
            if (savedInstanceState != null) flag = savedInstanceState.getInt("flag");
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            // The dialog opens on today, not on the date already in the field.
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setFlag(int flag){
            this.flag = flag;
        }

        @Override
        public void onSaveInstanceState(Bundle outState){
            super.onSaveInstanceState(outState);
            // Read back by onCreateDialog after the fragment is recreated.
            outState.putInt("flag", flag);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day){
            Calendar c = Calendar.getInstance();
            // Month values from DatePicker are 0-based like Calendar's, so no offset is applied.
            // Only the date part reaches the text.
            c.set(year, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try{
                // Unknown flag values fall through without writing anything.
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
                Log.d(ACTIVITY_TOKEN, "***** " + e.getMessage() + " *****");
            }
        }
    }
    /**
     * Reused for both fields, which is why each click first checks isAdded.
     */
    private DatePickerDialogFragment mDatePickerDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_sales_by_sku);

        setTitle("Sales by SKU");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        thisActivity = this;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        SharedPreferences userPreferences = getSharedPreferences("loginPreferences", MODE_PRIVATE);
        // Null when "sp_site" is absent, and that null is then sent as the depot.
        sp_depotCode = userPreferences.getString("sp_site", null);

        laNoDataFound = (LinearLayout) findViewById(R.id.laNoDataFound);

        mDatePickerDialogFragment = new DatePickerDialogFragment();

        // Created once and cleared and refilled by every loadReportData call, so a new adapter
        // always sees the current rows only.
        reportSalesBySkuModelArrayList = new ArrayList<>();
        lvSalesBySkuReport = (ListView) findViewById(R.id.lvSalesBySkuReport);

        etDateFrom = (EditText) findViewById(R.id.etDateFrom);
        etDateTo = (EditText) findViewById(R.id.etDateTo);
        btnFilter = (Button) findViewById(R.id.btnFilter);

        tvTotalQtyPc = (TextView) findViewById(R.id.tvTotalQtyPc);
        tvTotalQtykg = (TextView) findViewById(R.id.tvTotalQtyKg);
        tvTotalValue = (TextView) findViewById(R.id.tvTotalValue);

        etDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the dialog is showing would try to add the same fragment
                // again, which throws, so it returns early.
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

                // Only emptiness is checked. A From later than To is sent as is.
                if(TextUtils.isEmpty(strDateFrom)){
                    etDateFrom.setError("Select Date From!");
                    etDateFrom.requestFocus();
                }
                else if(TextUtils.isEmpty(strDateTo)){
                    etDateTo.setError("Select Date To!");
                    etDateTo.requestFocus();
                }
                else{
                    // The range is not stored separately. The fields themselves hold it.
                    startLoadData(strDateFrom, strDateTo);
                }
            }
        });

        Date currentDate = Calendar.getInstance().getTime();
        String fDate = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
        etDateFrom.setText(fDate);
        etDateTo.setText(fDate);

        // First load covers today only, matching the text just put in both fields.
        startLoadData(fDate, fDate);
    }

    //Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every item returns true. Either navigation finishes this screen.
        if(item.getItemId() == R.id.menu_gridMenu){
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
        }
        else if(item.getItemId() == R.id.menu_homeDashboard){
            // REORDER_TO_FRONT reuses a running DashboardActivity instead of creating another.
            startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }
        return true;
    }

    //Build API request parameters
    public void startLoadData(final String dateFrom, final String dateTo){
        final String URL_ENDPOINT = "https://api.example/reports/SalesBySku.php";
        try{
            // Without connectivity only a toast appears, and lastRequest is left as it was.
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
                        // Hidden before parsing, so it also disappears when parsing fails.
                        progressBar.setVisibility(View.GONE);
                        Log.d(ACTIVITY_TOKEN, "Server Response: " + response);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            if (!responseObject.getBoolean("error")) {
                                if (responseObject.getInt("records") == 0)
                                {
                                    Toast.makeText(getApplicationContext(), "No data available!!", Toast.LENGTH_SHORT).show();
                                    // Null makes loadReportData clear the list, show the no-data
                                    // layout and set every total to zero.
                                    loadReportData(null);
                                }
                                else {
                                    JSONArray dataArray = responseObject.getJSONArray("data");
                                    loadReportData(dataArray);
                                }
                            }
                            else{
                                // A server error shows its message and leaves the current list and
                                // totals on screen.
                                String errorMsg = responseObject.getString("message");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing "error", "records" or "data" key also ends here, and the
                            // list is not touched.
                            Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    //listener for API error/s
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley form-encodes these entries into the POST body.
                        return query;
                    }
                };
                // A cancelled Volley request delivers neither listener, so a slow reply for an
                // older range cannot overwrite the newer one. The new request's listeners hide the
                // progress bar instead.
                if (lastRequest != null) lastRequest.cancel();
                lastRequest = request;
                VolleyRequestHandler.getInstance(this).addToRequestQueue(request);
            }
            else{
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            // Catches failures during request setup or queueing.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void loadReportData(JSONArray dataArray) throws JSONException{
        // Cleared before the try, so even a null or failing array leaves no rows from the previous
        // load.
        reportSalesBySkuModelArrayList.clear();

        int totalQtyPc = 0;
        double totalQtyKg = 0.00;
        double totalValue = 0.00;
        try{
            // Hidden at the start, so a successful load removes the no-data layout left by an
            // earlier empty one.
            laNoDataFound.setVisibility(View.GONE);

            int i = 0;
            // Subtotals accumulate per product line and reset when the line changes
            int subTotalQtyPc = 0;
            double subTotalQtyKg = 0.00;
            double subTotalValue = 0.00;
            // With null, dataArray.length() throws at once. The catch then shows the no-data
            // layout and an empty list with zero totals.
            while(i < dataArray.length()){
                JSONObject jsonObj = dataArray.getJSONObject(i);

                // Subtotals rely on the rows arriving ordered by product line. If one line appears
                // in two separate runs, it gets two subtotal rows.
                String currentProductLine = jsonObj.getString("product_line");

                reportSalesBySkuModelArrayList.add(new ReportSalesBySkuModel("data",
                        jsonObj.getString("item_code"),
                        jsonObj.getString("item_desc"),
                        jsonObj.getString("product_line"),
                        jsonObj.getString("brand_code"),
                        jsonObj.getString("brand_name"),
                        jsonObj.getString("price_lot"),
                        jsonObj.getInt("qty_sold_pc"),
                        jsonObj.getDouble("qty_sold_kg"),
                        jsonObj.getDouble("value_sold"))
                );

                // Grand totals add every data row once and never the subtotal rows.
                totalQtyPc += jsonObj.getInt("qty_sold_pc");
                totalQtyKg += jsonObj.getDouble("qty_sold_kg");
                totalValue += jsonObj.getDouble("value_sold");

                subTotalQtyPc += jsonObj.getInt("qty_sold_pc");
                subTotalQtyKg += jsonObj.getDouble("qty_sold_kg");
                subTotalValue += jsonObj.getDouble("value_sold");

                // i is advanced before the lookahead, so it now indexes the next row or equals the
                // length on the last row.
                i++;

                if(i < dataArray.length()) {
                    String nextProductLine = dataArray.getJSONObject(i).getString("product_line");
                    // The comparison ignores case, so "A" followed by "a" stays one group, and the
                    // label comes from the group's last row. Example: lines A, A, B give rows A,
                    // A, "A TOTAL", B, "B TOTAL".
                    if(!currentProductLine.equalsIgnoreCase(nextProductLine)){
                        reportSalesBySkuModelArrayList.add(new ReportSalesBySkuModel("subtotal",
                                "",
                                currentProductLine + " TOTAL",
                                currentProductLine,
                                "",
                                "",
                                "",
                                subTotalQtyPc,
                                subTotalQtyKg,
                                subTotalValue)
                        );
                        // The reset starts the next product line's subtotal at zero. Without it,
                        // each subtotal would be a running total.
                        subTotalQtyPc = 0;
                        subTotalQtyKg = 0.00;
                        subTotalValue = 0.00;
                    }
                }
                else{
                    // The last row always closes its group. A one-row array gives one data row and
                    // one subtotal row.
                    reportSalesBySkuModelArrayList.add(new ReportSalesBySkuModel("subtotal",
                            "",
                            currentProductLine + " TOTAL",
                            currentProductLine,
                            "",
                            "",
                            "",
                            subTotalQtyPc,
                            subTotalQtyKg,
                            subTotalValue)
                    );
                }
            }
        }
        catch (Exception e){
            // If a row fails partway, the rows and totals already built stay shown, and the
            // no-data layout appears as well.
            laNoDataFound.setVisibility(View.VISIBLE);
            Log.d(ACTIVITY_TOKEN, "***** No data available. " + e.getMessage());
        }

        // The adapter is set on every path, including the failing one, so the list always shows
        // the current content of the rebuilt list.
        ReportSalesBySkuAdapter adapter = new ReportSalesBySkuAdapter(getApplicationContext(), reportSalesBySkuModelArrayList);
        lvSalesBySkuReport.setAdapter(adapter);
        //Total Qty Pc, Kg, Value
        tvTotalQtyPc.setText(HelperLibrary.quantityFormat.format(totalQtyPc));
        tvTotalQtykg.setText(HelperLibrary.decimalFormat.format(totalQtyKg));
        tvTotalValue.setText(HelperLibrary.decimalFormat.format(totalValue));
    }
}
