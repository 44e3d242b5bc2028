/*
 * Shows a depot's collections for a date range and lets the user change that range. onCreate binds
 * the views, wires both date fields to one shared DatePickerDialogFragment, and wires the filter
 * button to check both fields before calling readCollections. The fragment writes its pick back
 * through the static EditText fields. readCollections posts the depot and the two dates through
 * the shared Volley queue. On a reply without an error, refreshCollectionList turns the data array
 * into CollectionModel rows and installs a new CollectionAdapter, which draws id, long date,
 * customer and formatted amount. The first load runs at the end of onCreate, so every view must be
 * bound before it.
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
import java.util.HashMap;
import java.util.List;

import models.CollectionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

/**
 * Lists the depot's collections between two dates. It opens on today's collections; the filter
 * button reloads the list for the picked range.
 */
public class CollectionsListActivity extends AppCompatActivity {
    /**
     * Tag for every Log.d call in this activity.
     */
    final String ACTIVITY_TOKEN = "CollectionsListActivity";

    ListView listView;
    ProgressBar progressBar;
    /**
     * Backing list for each CollectionAdapter; refreshCollectionList clears and refills this same
     * object before a new adapter is set.
     */
    List<CollectionModel> collectionModelList;
    /**
     * Created once per activity instance and shown again on each tap of either date field.
     */
    private DatePickerDialogFragment mDatePickerDialogFragment;
    /**
     * Static so the static DatePickerDialogFragment can write the picked date back. Each onCreate
     * replaces them, so the most recently created instance's fields receive the dates.
     */
    static EditText et_dateFrom;
    static EditText et_dateTo;
    Button btn_filter;
    /**
     * Depot code from the login preferences, sent as the depot parameter of every list request.
     */
    String sp_depotCode;

    View this_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections_list);
        EdgeToEdge.enable(this);
        // Pads the root by the status bar height on top and the navigation bar height at the
        // bottom; the insets are returned unconsumed so child views still receive them.
        findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        // Only used as the anchor view for the no-network snackbar.
        this_view = findViewById(android.R.id.content);

        setTitle("Collections List");
        // Shows the home icon, the title and any custom view together in the action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        SharedPreferences sharedPref = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        // Null when no login has stored sp_site; it is sent as the depot either way.
        sp_depotCode = sharedPref.getString("sp_site", null);

        mDatePickerDialogFragment = new DatePickerDialogFragment();

        et_dateFrom = findViewById(R.id.et_dateFrom);
        et_dateTo = findViewById(R.id.et_dateTo);
        btn_filter = findViewById(R.id.btn_filter);
        progressBar = findViewById(R.id.progressBar);
        listView = findViewById(R.id.listViewCollections);

        // Created before the first readCollections call, so refreshCollectionList always has a
        // list to clear.
        collectionModelList = new ArrayList<>();

        et_dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One fragment instance serves both fields; the flag set before show() decides
                // which field onDateSet fills.
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_START_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        et_dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_END_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads whatever text the fields hold: today's date from onCreate, or a date that
                // onDateSet wrote as yyyy-MM-dd.
                String dateFrom = et_dateFrom.getText().toString();
                String dateTo = et_dateTo.getText().toString();

                // Only emptiness is checked. Because the from date is checked first, with both
                // fields empty only et_dateFrom gets the error and the focus.
                if (TextUtils.isEmpty(dateFrom)) {
                    et_dateFrom.setError("Select Date From!");
                    et_dateFrom.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(dateTo)) {
                    et_dateTo.setError("Select Date To!");
                    et_dateTo.requestFocus();
                    return;
                }

                // Each tap sends a new request, and the list is rebuilt by whichever reply arrives
                // last.
                readCollections(dateFrom, dateTo);
            }
        });

        // The screen starts with today as both ends of the range.
        String today = HelperLibrary.today("yyyy-MM-dd");
        et_dateFrom.setText(today);
        et_dateTo.setText(today);

        // Loads today's collections at once, without waiting for a filter tap.
        readCollections(today, today);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same actionbar_menu as the other screens; onOptionsItemSelected handles its two
        // items.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu targets finish this screen. Every item is reported as handled.
        if (item.getItemId() == R.id.menu_gridMenu) {
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
        } else if (item.getItemId() == R.id.menu_homeDashboard) {
            // REORDER_TO_FRONT brings an existing dashboard forward instead of stacking a new one.
            startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }
        return true;
    }

    /**
     * Loads the depot's collections between the two yyyy-MM-dd dates and rebuilds the list.
     */
    private void readCollections(String dateFrom, String dateTo) {
        // Without connectivity nothing is sent, and the rows already shown stay as they were.
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            String url = "https://android.erp-portal.example/collections/list.php";

            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("from_date", dateFrom);
            params.put("to_date", dateTo);

            // POST request; Volley reads the form body from getParams below, so the params map is
            // sent form-encoded.
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The progress bar is hidden before parsing, so it also goes away when
                            // the reply is not valid JSON.
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // message is read before error, so a reply without a message key
                                // goes to the catch even when it is a success.
                                String message = jsonObject.getString("message");
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // An empty array still goes through refreshCollectionList,
                                    // which clears the old rows; the toast only adds a notice.
                                    if (jsonArray.length() == 0) {
                                        Toast.makeText(getApplicationContext(), "No data available!!", Toast.LENGTH_SHORT).show();
                                    }
                                    refreshCollectionList(jsonArray);
                                } else {
                                    // An empty server message falls back to the raw response so
                                    // the error dialog is never blank.
                                    if (message.isEmpty()) {
                                        message = response;
                                    }
                                    HelperLibrary.sweetAlertError(CollectionsListActivity.this, "Oops...", message);
                                }
                            } catch (JSONException e) {
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure only hides the progress bar; no message is shown and the
                    // old rows stay.
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    // Returns the map built above; it is final so the anonymous subclass can
                    // capture it.
                    return params;
                }
            };

            // Queued on the shared VolleyRequestHandler; Volley calls the listeners later on the
            // main thread.
            VolleyRequestHandler.getInstance(CollectionsListActivity.this).addToRequestQueue(request);
        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    /**
     * Always clears the list first and always installs a new adapter. A row with a missing or
     * mistyped field stops parsing there; the rows read before it are shown.
     */
    private void refreshCollectionList(JSONArray collections) {
        collectionModelList.clear();

        try {
            for (int index = 0; index < collections.length(); index++) {
                // For example, with three rows where the second lacks col_amount, the list ends
                // with one row and an error toast is shown.
                JSONObject collection = collections.getJSONObject(index);

                // The model takes the date before the amount.
                collectionModelList.add(new CollectionModel(
                        collection.getInt("col_id"),
                        collection.getString("depot"),
                        collection.getString("customer"),
                        collection.getString("cm_description"),
                        collection.getString("cm_address"),
                        collection.getString("col_date"),
                        collection.getDouble("col_amount"),
                        collection.getString("col_status"),
                        collection.getString("reversible")
                ));
            }
        } catch (JSONException e) {
            Log.d(ACTIVITY_TOKEN, "***** Collection row could not be read: " + e.getMessage());
            Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The adapter holds collectionModelList itself rather than a copy, so the next clear
        // empties the rows it shows until the new adapter replaces it.
        CollectionAdapter adapter = new CollectionAdapter(collectionModelList);
        listView.setAdapter(adapter);
    }

    /**
     * Picks a single date for whichever field the flag names. FLAG_START_DATE fills et_dateFrom
     * and FLAG_END_DATE fills et_dateTo.
     */
    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Flag values read by onDateSet. Any other value fills neither field.
         */
        public static final int FLAG_START_DATE = 0;
        public static final int FLAG_END_DATE = 1;

        /**
         * Fills the start date if setFlag is never called.
         */
        private int flag = FLAG_START_DATE;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Always opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The fragment itself is the listener, so the picked date comes back to onDateSet.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Must be called before show(); the flag is read only when a date is set.
         */
        public void setFlag(final int flag) {
            this.flag = flag;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            // DatePicker months are 0-based like Calendar's, so month passes straight through.
            c.set(year, month, day);

            // The pattern zero-pads, so month index 0 and day 5 become "01" and "05" in the text.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            // The chosen field's text is replaced. The list is not reloaded until the filter
            // button is tapped.
            switch (flag) {
                case FLAG_START_DATE:
                    et_dateFrom.setText(df.format(c.getTime()));
                    break;
                case FLAG_END_DATE:
                    et_dateTo.setText(df.format(c.getTime()));
                    break;
            }
        }
    }

    /**
     * One row per collection: id, date, customer and amount.
     */
    class CollectionAdapter extends ArrayAdapter<CollectionModel> {
        /**
         * The same list object the activity fills, read by position in getView.
         */
        List<CollectionModel> collectionsList;

        public CollectionAdapter(List<CollectionModel> collectionsList) {
            // Passing the list to super lets ArrayAdapter report its size to the ListView.
            super(CollectionsListActivity.this, R.layout.listview_collection_item, collectionsList);
            this.collectionsList = collectionsList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // Each call inflates its own row without a parent, so nothing carries over from an
            // earlier row.
            View listViewItem = inflater.inflate(R.layout.listview_collection_item, null, true);

            TextView tvCollectionId = listViewItem.findViewById(R.id.tvCollectionId);
            TextView tvCollectionDate = listViewItem.findViewById(R.id.tvCollectionDate);
            TextView tvCustomerDesc = listViewItem.findViewById(R.id.tvCustomerDesc);
            TextView tvCollectionAmount = listViewItem.findViewById(R.id.tvCollectionAmount);

            CollectionModel collectionModel = collectionsList.get(position);

            tvCollectionId.setText(Integer.toString(collectionModel.getiCollectionId()));
            // col_date is passed, as received, through HelperLibrary.getLongDate for display.
            tvCollectionDate.setText(HelperLibrary.getLongDate(collectionModel.getsCollectionDate()));
            tvCustomerDesc.setText(collectionModel.getsCustomerDescription());
            // The amount goes through the shared HelperLibrary.decimalFormat, as on the other
            // screens.
            tvCollectionAmount.setText(HelperLibrary.decimalFormat.format(collectionModel.getdCollectionAmount()));

            return listViewItem;
        }
    }
}
