/*
 * Shows the pending remittances of the logged-in depot for a chosen date range. onCreate reads the
 * depot code saved at login and fills both date fields with today's date in yyyy-MM-dd form. It
 * then loads that one-day range at once. Each date field opens one shared
 * DatePickerDialogFragment, which writes the picked date back into the static date fields, and the
 * filter button reloads using whatever the fields hold. readRemittances posts the depot and range
 * with Volley. On a success response, refreshRemittanceList rebuilds remittanceModelList and
 * attaches a new PendingRemittanceAdapter that renders one row per model.
 */
package net.zalnevia.live.itllive;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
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
import java.util.List;

import models.PendingRemittanceModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class PendingRemittanceListActivity extends AppCompatActivity {
    /**
     * Backs the list view; it is cleared and refilled on each successful load, and every adapter
     * is bound to this same list object.
     */
    List<PendingRemittanceModel> remittanceModelList;
    /**
     * Content root, used as the anchor for the no-network snackbar.
     */
    View this_view;
    ListView listView;
    LinearLayout laNoDataFound;
    /**
     * Depot code saved at login under sp_site; it is null when that key is absent, and is sent as
     * the site parameter.
     */
    String sp_depotCode;
    ProgressBar progressBar;
    /**
     * Log tag for this screen's server responses and parse errors.
     */
    final String ACTIVITY_TOKEN = "PendingRemittanceListActivity";

    Button btn_close_dialog;

    // DatePicker - dateFrom and dateTO fields
    static EditText et_dateFrom, et_dateTo;
    Button btn_filter;
    /**
     * One fragment instance serves both date fields; its flag decides which field a picked date
     * fills.
     */
    private DatePickerDialogFragment mDatePickerDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remittance_list);

        EdgeToEdge.enable(this);
        View rootView = findViewById(R.id.root_view);
        // Pads the root by the status bar height at the top and the navigation bar height at the
        // bottom, so content clears the system bars once drawing goes edge to edge.
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(
                    0,
                    insets.getInsets(WindowInsets.Type.statusBars()).top, 0,
                    insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        this_view = findViewById(android.R.id.content);

        // ActionBar - Background icon and title
        setTitle("Pending Remittance");
        // The bitwise OR of the three flags shows the home icon, the title and the custom view
        // together.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        // logged-in depot code
        SharedPreferences sp = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        sp_depotCode = sp.getString("sp_site", null);

        // Data picker - fragment code
        mDatePickerDialogFragment = new DatePickerDialogFragment();

        // No data found layout
        laNoDataFound = (LinearLayout) findViewById(R.id.laNoDataFound);

        // Date picker (From and To)
        et_dateFrom = (EditText) findViewById(R.id.et_dateFrom);
        et_dateTo = (EditText) findViewById(R.id.et_dateTo);
        btn_filter = (Button) findViewById(R.id.btn_filter);

        // display dialog DatePicker layout for each date field - FROM date
        et_dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early while the fragment is already added, because adding the same
                // instance again throws IllegalStateException and would overwrite the flag in the
                // middle of a pick.
                if (mDatePickerDialogFragment.isAdded()) return;
                // The flag must be set before show so that onDateSet writes into the From field.
                mDatePickerDialogFragment.setFlag(PendingRemittanceListActivity.DatePickerDialogFragment.FLAG_START_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // display dialog DatePicker layout for each date field - TO date
        et_dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDatePickerDialogFragment.isAdded()) return;
                // Marks the To field as the target before the dialog opens.
                mDatePickerDialogFragment.setFlag(PendingRemittanceListActivity.DatePickerDialogFragment.FLAG_END_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // Filter button - to call Web API
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields hold yyyy-MM-dd text, either from the picker or from the default, and
                // are sent to the server unchanged.
                String dateFrom = et_dateFrom.getText().toString();
                String dateTo = et_dateTo.getText().toString();

                // validation
                if (TextUtils.isEmpty(dateFrom)) {
                    // Only emptiness is checked, From first; the first empty field gets an error
                    // and focus, and no request is sent.
                    et_dateFrom.setError("Select Date From!");
                    et_dateFrom.requestFocus();
                } else if (TextUtils.isEmpty(dateTo)) {
                    et_dateTo.setError("Select Date To!");
                    et_dateTo.requestFocus();
                } else {
                    // API call - to filter data by date range
                    readRemittances(dateFrom, dateTo);
                }
            }
        });

        // Progress loader - show/hide
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // List view
        listView = (ListView) findViewById(R.id.listViewRemittance);

        // list Initialization
        remittanceModelList = new ArrayList<>();

        // Default date range - today's date
        Date d = Calendar.getInstance().getTime();
        // Uses the device's default locale and time zone, giving a four-digit year and a two-digit
        // month and day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(d);
        // Both fields start with the same value, so the first load covers a single day.
        et_dateFrom.setText(today);
        et_dateTo.setText(today);

        // call web service to read data
        readRemittances(today, today);
    }

    /* Data picker - fragment class */
    public static class DatePickerDialogFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Flag values that choose which static date field onDateSet fills; any other value fills
         * neither field.
         */
        public static final int FLAG_START_DATE = 0;
        public static final int FLAG_END_DATE = 1;
        /**
         * The flag defaults to 0, which is FLAG_START_DATE, and is kept in the saved state.
         */
        private int flag;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Restores the target field after recreation; otherwise a recreated instance would
            // lose the field chosen by setFlag.
            if (savedInstanceState != null) flag = savedInstanceState.getInt("flag");
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date each time, not on the date already in the field;
            // MONTH is zero-based, as DatePickerDialog expects.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stored under the same flag key that onCreateDialog reads back.
            outState.putInt("flag", flag);
        }

        /**
         * Called by the dialog when the user confirms a date. The month arrives zero-based, and
         * Calendar.set uses the same base, so month 0 is written as 01.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            // cal keeps the current time of day; only the date part is formatted.
            cal.set(year, month, day);

            // Get date in format
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // Writes straight into the activity's static fields, so onCreate must have set them
            // before a date is picked.
            if (this.flag == FLAG_START_DATE) {
                et_dateFrom.setText(formatter.format(cal.getTime()));
            } else if (this.flag == FLAG_END_DATE) {
                et_dateTo.setText(formatter.format(cal.getTime()));
            }
        }
    }

    /*** OPTION MENU ACTION ***/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared action bar menu; returning true makes it show.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // return to grid menu view
        if (item.getItemId() == R.id.menu_gridMenu) {
            // The grid menu opens the navigation screen and finishes this one, so pressing back
            // does not return here.
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
        }
        // return to Dashboard View
        if (item.getItemId() == R.id.menu_homeDashboard) {
            // REORDER_TO_FRONT brings an existing dashboard instance forward instead of creating
            // another; this screen is then finished.
            startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }
        // Returns true for every item, including items that neither branch handles.
        return true;
    }

    /**
     * ################ Custom Methods - Individual ################
     */

    // Web API - read pending remittances
    private void readRemittances(final String dateFrom, final String dateTo) {
        // Internet connectivity check
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            // The loader is shown here and hidden in both the success callback and the error
            // callback.
            progressBar.setVisibility(View.VISIBLE);

            // API URL
            String url = "https://mobile.example/remittance/pending.php";

            // Place data elements in hashmap
            final HashMap<String, String> dataSet = new HashMap<>();

            // These are posted as the form fields site, from_date and to_date through getParams.
            dataSet.put("site", sp_depotCode);
            dataSet.put("from_date", dateFrom);
            dataSet.put("to_date", dateTo);

            // Create HTTP POST request
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                // Server Response
                @Override
                public void onResponse(String response) {
                    // Volley delivers this callback on the main thread, so views and toasts can be
                    // touched directly.
                    progressBar.setVisibility(View.GONE);
                    Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The message key is read before error is checked, so a response without
                        // it goes to the catch block even when error is false.
                        String message = jsonObject.getString("message");

                        // Evaluate response
                        if (!jsonObject.getBoolean("error")) {
                            // Extract remittances and refresh list
                            int recordCount = jsonObject.getInt("records");
                            // A count of zero skips the data array and passes null, which
                            // refreshRemittanceList turns into an empty list with the no-data
                            // layout shown.
                            if (recordCount == 0) {
                                Toast.makeText(getApplicationContext(), "No data available!!", Toast.LENGTH_SHORT).show();

                                // no record - display message
                                refreshRemittanceList(null);
                            } else {
                                // Used only when records is nonzero; the array's length, not the
                                // records value, decides how many rows are built.
                                JSONArray remittances = jsonObject.getJSONArray("data");
                                refreshRemittanceList(remittances);
                            }
                        } else {
                            // When the server flags an error, it is shown and logged. The list
                            // keeps its previous contents.
                            Toast.makeText(getApplicationContext(), message.isEmpty() ? response : message, Toast.LENGTH_SHORT).show();
                            Log.d("Order Not Created", "***** Order was not created. RESPONSE: " + (message.isEmpty() ?
                                    response : message) + " *****");
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key ends here; the loader is already hidden,
                        // and the list keeps its previous contents.
                        Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                        Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP failure, the loader is hidden and a message is
                    // shown. The list is left unchanged.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                // Add raw data (hashmap) to POST request
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    // Returns the map built for this call, so the values sent are the site and
                    // dates this request was built with.
                    return dataSet;
                }
            };

            // Send / Add HTTP POST request to the queue
            VolleyRequestHandler.getInstance(this).addToRequestQueue(request);
        } else {
            // With no connectivity, no request is made and the list is left as it is.
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    /**
     * Rebuilds the list from a JSON array of remittance objects, each needing id, rem_type,
     * rem_date, customer, customer_desc, bank_name, bank_branch, bank_ref, status, deposit_slip
     * and amount. A null array throws inside the try when its length is read, and any bad row
     * stops parsing there. Both cases show the no-data layout but keep the rows already added, and
     * a new adapter is set either way.
     */
    private void refreshRemittanceList(JSONArray remittances) throws JSONException {
        //clearing previous remittances
        remittanceModelList.clear();

        try {
            // Hidden first so that a successful parse clears a no-data layout left by an earlier
            // empty result.
            laNoDataFound.setVisibility(View.GONE);
            // remittances
            for (int i = 0; i < remittances.length(); i++) {
                //getting remittances object from json array
                JSONObject remittance = remittances.getJSONObject(i);

                //adding the remittance to remittance list
                PendingRemittanceModel model = new PendingRemittanceModel(
                        remittance.getInt("id"),
                        remittance.getString("rem_type"),
                        remittance.getString("rem_date"),
                        remittance.getString("customer"),
                        remittance.getString("customer_desc"),
                        remittance.getString("bank_name"),
                        remittance.getString("bank_branch"),
                        remittance.getString("bank_ref"),
                        remittance.getString("status"),
                        remittance.getString("deposit_slip"),
                        remittance.getDouble("amount")
                );

                // add model obj in modelList
                remittanceModelList.add(model);
            }
        } catch (Exception e) {
            laNoDataFound.setVisibility(View.VISIBLE);
            Log.d(ACTIVITY_TOKEN, "***** No data available" + e.getMessage());
        }

        //creating the adapter object and setting it to list
        PendingRemittanceAdapter mAdapter = new PendingRemittanceAdapter(remittanceModelList);
        // A fresh adapter replaces the old one on each refresh, while the list object itself is
        // reused.
        listView.setAdapter(mAdapter);
    }

    /**
     * Both the superclass and remittancesList are given the activity's remittanceModelList, so the
     * adapter always shows that shared list.
     */
    class PendingRemittanceAdapter extends ArrayAdapter<PendingRemittanceModel> {
        List<PendingRemittanceModel> remittancesList;

        private long mLastClickTime = 0;

        // pass all data in constructor
        public PendingRemittanceAdapter(List<PendingRemittanceModel> remModelList) {
            super(PendingRemittanceListActivity.this, R.layout.listview_remittance_item, remittanceModelList);
            this.remittancesList = remittanceModelList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View listViewItem = inflater.inflate(R.layout.listview_pending_remittance_item, null, true);

            // view reference
            TextView idTextView = listViewItem.findViewById(R.id.tv_remID);
            TextView dateTextView = listViewItem.findViewById(R.id.tv_remDate);
            TextView descTextView = listViewItem.findViewById(R.id.tv_remCustomerDesc);
            TextView amountTextView = listViewItem.findViewById(R.id.tv_remAmount);
            TextView bankTextView = listViewItem.findViewById(R.id.tv_remBankName);
            TextView descriptionTextView = listViewItem.findViewById(R.id.tv_remDescription);
            Button statusTextView = listViewItem.findViewById(R.id.btnStatus);
            Button viewImageTextView = listViewItem.findViewById(R.id.btnViewImage);

            // getting remittance of the specified position
            PendingRemittanceModel remittance = remittancesList.get(position);

            // set data value in each view
            idTextView.setText(Integer.toString(remittance.getId()));
            // The rem_date text is reformatted by HelperLibrary.getLongDate before display.
            dateTextView.setText(HelperLibrary.getLongDate(remittance.getRemDate()));
            bankTextView.setText (remittance.getBank());
            // Type, branch and reference are joined with pipe separators into one line.
            descriptionTextView.setText(remittance.getRemType() + " | " + remittance.getBranch() + " | " + remittance.getReference());

            // set customer desc if not null
            if (!"null".equals(remittance.getCustomerDesc())) {
                descTextView.setText(remittance.getCustomerDesc());
            } else {
                descTextView.setText("");
            }

            // format amount to 0.00
            amountTextView.setText(HelperLibrary.decimalFormat.format(remittance.getAmount()));

            String status = remittance.getStatus();
            statusTextView.setText(status);
            // Status is shown on a disabled button, so tapping it does nothing.
            statusTextView.setEnabled(false);
            // Any status other than exactly pending gets a dark gray background; the comparison is
            // case sensitive.
            if (!status.equals("pending")) { statusTextView.setBackgroundResource(R.color.colorDarkGray); }


            // Return the completed view to render on screen
            return listViewItem;
        }
    }
}
