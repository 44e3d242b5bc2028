/*
 * Lists stock indents for a depot within a date range and opens the tapped one in
 * IndentViewActivity. onCreate fills both date fields with today's date and loads at once. After
 * that, the filter button reloads with the fields' text once both are non-empty. The nested date
 * picker writes into the static date fields, picking the field by a flag set just before it is
 * shown. startLoadData posts the depot and range, and its response callback hands the data array
 * to loadIndentList, which rebuilds the adapter and the tap handler over the same backing list.
 */
package net.zalnevia.live.itllive;

import adapters.IndentListAdapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import models.IndentListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class IndentListActivity extends AppCompatActivity
{
    /**
     * Tag used when logging the raw server response.
     */
    static String                   ACTIVITY_TOKEN = "IndentListActivity";
    /**
     * Set to the latest instance in onCreate and returned by getInstance.
     */
    static IndentListActivity thisActivity;
    /**
     * Content root of the latest instance; it anchors the offline snackbar.
     */
    static View this_view;

    SimpleDateFormat
            mysqlDateFormat = new SimpleDateFormat("yyyy-MM-dd"),
            longDateFormat = new SimpleDateFormat("dd MMM, yyyy");

    /**
     * Static so that the static nested DatePickerDialogFragment can write the picked date into
     * them; each new activity instance reassigns them in onCreate.
     */
    static EditText et_dateTo, et_dateFrom;
    Button btnFilter;
    /**
     * Made visible when a load ends with no rows or with a parse failure.
     */
    LinearLayout laNoDataFound;
    ProgressBar progressBar;

    ArrayList<IndentListModel> indentsArrayList;
    ListView lvIndentList;
    /**
     * sIndentNumber holds the number of the last tapped indent; sp_depotCode is the site saved at
     * login and is sent as depot, null if none was stored.
     */
    String sIndentNumber, sp_depotCode;

    /**
     * One fragment instance serves both date fields; only its flag changes between uses.
     */
    private DatePickerDialogFragment mDatePickerDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indent_list);

        EdgeToEdge.enable(this);
        final View root = findViewById(R.id.root_view);
        // Pads the root by the status bar height at the top and the navigation bar height at the
        // bottom, so edge-to-edge content stays clear of both; the insets are returned unchanged
        // for child views.
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        thisActivity = this;
        setTitle("Stock Indents");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        this_view = findViewById(android.R.id.content);

        progressBar = findViewById(R.id.progressBar);
        lvIndentList = findViewById(R.id.lv_indentList);

        sp_depotCode = getSharedPreferences("loginPreferences", MODE_PRIVATE).getString("sp_site", null);

        laNoDataFound = findViewById(R.id.laNoDataFound);
        et_dateFrom = findViewById(R.id.et_dateFrom);
        et_dateTo = findViewById(R.id.et_dateTo);
        btnFilter = findViewById(R.id.btn_filter);

        mDatePickerDialogFragment = new DatePickerDialogFragment();
        indentsArrayList = new ArrayList<>();

        et_dateFrom.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The flag picks which field onDateSet fills.
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_START_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        et_dateTo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_END_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        btnFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String dateFrom = et_dateFrom.getText().toString();
                String dateTo = et_dateTo.getText().toString();

                // Both fields must hold text; the first empty one gets an error mark and focus,
                // and no request is sent.
                if (TextUtils.isEmpty(dateFrom))
                {
                    et_dateFrom.setError("Select Date From!");
                    et_dateFrom.requestFocus();
                    return;
                }
                else if (TextUtils.isEmpty(dateTo))
                {
                    et_dateTo.setError("Select Date To!");
                    et_dateTo.requestFocus();
                    return;
                }

                startLoadData(dateFrom, dateTo);
            }
        });

        // The first load always covers only today, with both fields showing the same yyyy-MM-dd
        // form the picker writes.
        Date cDate = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(cDate);

        et_dateFrom.setText(formattedDate);
        et_dateTo.setText(formattedDate);

        startLoadData(formattedDate, formattedDate);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.menu_gridMenu)
        {
            // The grid item opens NavigationActivity and closes this screen.
            Intent i = new Intent(this, NavigationActivity.class);
            this.startActivity(i);
            this.finish();
        }

        else if (item.getItemId() == R.id.menu_homeDashboard)
        {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing DashboardActivity in the task
            // forward instead of starting another copy.
            Intent i = new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivity(i);
            this.finish();
        }

        // True for every item, so any other item is consumed with no action.
        return true;
    }

    /**
     * Posts depot, dateFrom and dateTo as form parameters and returns at once; the reply arrives
     * in onResponse or onErrorResponse, and both hide the progress bar. When offline, only a
     * snackbar on this_view appears and the list is left as it is.
     */
    public void startLoadData(final String dateFrom, final String dateTo)
    {
        if (HelperLibrary.isInternetAvailable(getApplicationContext()))
        {
            progressBar.setVisibility(View.VISIBLE);

            // Final so that getParams in the anonymous subclass can return it.
            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("dateFrom", dateFrom);
            params.put("dateTo", dateTo);

            StringRequest stringRequest = new StringRequest(Request.Method.POST,  "https://android.erp-portal.example/indents/list.php",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: "+response);
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                // message is read before the error flag, so a reply without a
                                // message key goes to the catch even when error is false.
                                String message = jsonObject.getString("message");
                                boolean error = jsonObject.getBoolean("error");

                                // A server error only shows the message; the current list stays.
                                if(error)
                                {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                int count = jsonObject.getInt("records");
                                // Zero records clears the list: loadIndentList(null) empties it,
                                // and the null array then throws inside its loop, which shows the
                                // no-data layout.
                                if(count == 0)
                                {
                                    Toast.makeText(getApplicationContext(), "No data available!!", Toast.LENGTH_SHORT).show();
                                    loadIndentList(null);
                                    return;
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                loadIndentList(jsonArray);
                            }
                            catch (JSONException e)
                            {
                                // A malformed reply or a missing key leaves the current list
                                // untouched.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> "+e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage() , Toast.LENGTH_SHORT).show();
                        }
                    })
            {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError
                {
                    return params;
                }
            };
            // Queued on the shared queue from VolleyRequestHandler; Volley runs both callbacks on
            // the main thread, so they may touch views.
            VolleyRequestHandler.getInstance(IndentListActivity.this).addToRequestQueue(stringRequest);
        }
        else
        {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    /**
     * Rebuilds the list with one model per row, taking number, date, product line and status as
     * text, the requested pieces and line count as ints, and the closed mark as a boolean. Any
     * failure, including a null array, shows the no-data layout and keeps the rows parsed before
     * it, so a failure at row three leaves two rows listed.
     */
    private void loadIndentList(JSONArray jsonArray) throws JSONException
    {
        // Cleared first, so indents from an earlier range never mix with the new ones.
        indentsArrayList.clear();

        try
        {
            // Hidden before parsing, so a successful load removes a layout left by an earlier
            // empty or failed one.
            laNoDataFound.setVisibility(View.GONE);
            for(int i=0; i<jsonArray.length(); i++)
            {
                JSONObject indentObject = jsonArray.getJSONObject(i);

                IndentListModel indentModel = new IndentListModel(
                        indentObject.getString("ind_nbr"),
                        indentObject.getString("ind_date"),
                        indentObject.getString("ind_prod_line"),
                        indentObject.getInt("qty_req_pcs"),
                        indentObject.getInt("line_count"),
                        indentObject.getString("ind_status"),
                        indentObject.getBoolean("ind_closed")
                );
                indentsArrayList.add(indentModel);
            }
        }
        catch (Exception e)
        {
            laNoDataFound.setVisibility(View.VISIBLE);
            Log.d("IndentListArray", "***** No data available");
        }

        // A fresh adapter on each call makes the ListView redraw from the rebuilt list.
        IndentListAdapter adapterIndents = new IndentListAdapter(getApplicationContext(), indentsArrayList);
        lvIndentList.setAdapter(adapterIndents);

        // Set again on every load; position indexes indentsArrayList, the same list the new
        // adapter shows, so a tapped row maps to its own model.
        lvIndentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                IndentListModel indentListModel = indentsArrayList.get(position);
                sIndentNumber = indentListModel.getIndentNumber();

                Intent i = new Intent(getApplicationContext(), IndentViewActivity.class);
                // IndentViewActivity receives the indent under the extra key indent_number.
                i.putExtra("indent_number", sIndentNumber);
                IndentListActivity.this.startActivity(i);
            }
        });
    }

    /**
     * Returns the most recently created instance, or null before any onCreate.
     */
    public static IndentListActivity getInstance()
    {
        return thisActivity;
    }

    /**
     * Static nested, so the system can recreate it without an activity instance; it reaches the
     * date fields only through the activity's static fields.
     */
    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        public static final int FLAG_START_DATE = 0;
        public static final int FLAG_END_DATE = 1;

        /**
         * Held only in the fragment object, so a fragment recreated by the system starts again at
         * FLAG_START_DATE.
         */
        private int flag = FLAG_START_DATE;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The dialog always opens on today; Calendar.MONTH is zero-based, matching what
            // DatePickerDialog expects.
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day  = cal.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setFlag(int flag)
        {
            this.flag = flag;
        }

        /**
         * mm is zero-based, as Calendar.set expects, so mm 0 with dd 9 formats as month 01, day
         * 09; the current time of day stays in the calendar but the pattern drops it.
         */
        public void onDateSet(DatePicker view, int yy, int mm, int dd)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(yy, mm, dd);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try
            {
                // A flag other than the two constants writes neither field.
                if (flag == FLAG_START_DATE)
                {
                    et_dateFrom.setText(df.format(calendar.getTime()));
                }
                else if (flag == FLAG_END_DATE)
                {
                    et_dateTo.setText(df.format(calendar.getTime()));
                }
            }
            catch (Exception e)
            {
                Log.d("Date Exception", "***** "+e.getMessage()+" *****");
            }
        }
    }
}
