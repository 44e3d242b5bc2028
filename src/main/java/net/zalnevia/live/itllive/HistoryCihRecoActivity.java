/*
 * Shows a depot's reconciliation history for a date range as a list of rows, each holding an
 * effective date and the opening, collection, remittance, expense, adjustment and closing amounts.
 * onCreate fills both date fields from the launching intent's date_from and date_to extras, or
 * with today's date when either extra is absent, and loads at once. After that, the filter button
 * reloads with whatever the fields hold. The nested date picker writes its choice straight into
 * the static date fields, picking the field by a flag set just before it is shown. startLoadData
 * posts the depot code and range, and its response callback passes the parsed data array to
 * loadData, which rebuilds the list adapter.
 */
package net.zalnevia.live.itllive;

import adapters.HistoryCihRecoAdapter;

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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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

import models.HistoryCihRecoModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class HistoryCihRecoActivity extends AppCompatActivity
{
    /**
     * Tag used when logging the raw server response.
     */
    static String                   ACTIVITY_TOKEN = "HistoryCihRecoActivity";
    /**
     * Set to the latest instance in onCreate and returned by getInstance; it is null until the
     * first onCreate runs.
     */
    static HistoryCihRecoActivity thisActivity;

    Button btnFilter;
    /**
     * Static so that the static nested DatePickerDialogFragment, which holds no reference to the
     * activity, can write the picked date into them; each new activity instance reassigns them in
     * onCreate.
     */
    static EditText etDateFrom, etDateTo;

    ProgressBar progressBar;
    ImageView ivNoData;

    /**
     * sDateFrom and sDateTo hold the last range read from the intent or the filter button;
     * sp_depotCode is the site saved at login and is sent as the depot parameter.
     */
    String sDateFrom, sDateTo, sp_depotCode;

    /**
     * Backing list for the adapter; loadData clears and refills it on every load.
     */
    ArrayList<HistoryCihRecoModel>  historyCihRecoModelArrayList;
    ListView lvCihHistory;

    /**
     * One fragment instance serves both date fields; only its flag changes between uses.
     */
    private DatePickerDialogFragment mDatePickerDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_cih_reco);

        EdgeToEdge.enable(this);
        final View root = findViewById(R.id.root_view);
        // Pads the root view by the status bar height at the top and the navigation bar height at
        // the bottom, so edge-to-edge content stays clear of both bars; returning the insets
        // unchanged lets child views see them as well.
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });
        setTitle("CIH History");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        thisActivity = this;

        // getString yields null when no site was stored, and the request's depot parameter then
        // carries that null.
        sp_depotCode = getSharedPreferences("loginPreferences", MODE_PRIVATE).getString("sp_site", null);

        ivNoData = findViewById(R.id.ivNoData);
        mDatePickerDialogFragment = new DatePickerDialogFragment();
        progressBar = findViewById(R.id.progressBar);

        historyCihRecoModelArrayList = new ArrayList<>();
        lvCihHistory = findViewById(R.id.lvCihHistory);

        etDateFrom = findViewById(R.id.etDateFrom);
        etDateTo = findViewById(R.id.etDateTo);
        btnFilter = findViewById(R.id.btnFilter);

        etDateFrom.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Taps while the picker is already added are ignored, because showing the same
                // fragment instance a second time while it is added throws.
                if (mDatePickerDialogFragment.isAdded()) return;
                // The flag decides which field onDateSet writes into.
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_START_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        etDateTo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (mDatePickerDialogFragment.isAdded()) return;
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_END_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        btnFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sDateFrom = etDateFrom.getText().toString();
                sDateTo = etDateTo.getText().toString();

                // Both fields must hold text; the first empty one gets an error mark and focus,
                // and no request is sent.
                if (TextUtils.isEmpty(sDateFrom))
                {
                    etDateFrom.setError("Select Date From!");
                    etDateFrom.requestFocus();
                    return;
                }
                else if (TextUtils.isEmpty(sDateTo))
                {
                    etDateTo.setError("Select Date To!");
                    etDateTo.requestFocus();
                    return;
                }

                startLoadData(sDateFrom, sDateTo);
            }
        });

        try
        {
            // getStringExtra returns null for a missing extra rather than throwing, so a missing
            // date is thrown here to reach the today fallback below.
            sDateFrom = getIntent().getStringExtra("date_from");
            sDateTo = getIntent().getStringExtra("date_to");
            if (sDateFrom == null || sDateTo == null) throw new IllegalArgumentException("No date extras");

            etDateFrom.setText(sDateFrom);
            etDateTo.setText(sDateTo);

            startLoadData(sDateFrom, sDateTo);
            Log.d("HistoryCihReco", "onCreate() >> try >> sDateFrom: "+sDateFrom+ " sDateTo: "+sDateTo);
        }
        catch (Exception ee)
        {
            // Fallback for a launch without both extras: today's date, in the same yyyy-MM-dd form
            // the picker writes, fills both fields, so the first load covers only today.
            Date cDate = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(cDate);

            etDateFrom.setText(formattedDate);
            etDateTo.setText(formattedDate);

            startLoadData(formattedDate, formattedDate);
            Log.d("HistoryCihReco", "onCreate() >> catch >> sDateFrom: "+sDateFrom+ " sDateTo: "+sDateTo);
        }
    }

    /**
     * Returns the most recently created instance, or null before any onCreate.
     */
    public static HistoryCihRecoActivity getInstance()
    {
        return thisActivity;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The grid item opens NavigationActivity and closes this screen.
        if(item.getItemId() == R.id.menu_gridMenu)
        {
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

        // True for every item, so any item other than the two handled ones is consumed with no
        // action.
        return true;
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
         * The flag is kept in the fragment's saved state, so a fragment recreated by the system
         * fills the same field.
         */
        private int flag = FLAG_START_DATE;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            if (savedInstanceState != null) flag = savedInstanceState.getInt("flag");
            // The dialog always opens on today rather than on the field's current date;
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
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

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putInt("flag", flag);
        }

        /**
         * mm arrives zero-based and Calendar.set takes it the same way, so mm 0 with dd 9 formats
         * as month 01, day 09; the time of day stays the current one, but the pattern drops it.
         */
        public void onDateSet(DatePicker view, int yy, int mm, int dd)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(yy, mm, dd);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try
            {
                // A flag other than the two constants leaves both fields unchanged.
                if (flag == FLAG_START_DATE)
                {
                    etDateFrom.setText(df.format(calendar.getTime()));
                }
                else if (flag == FLAG_END_DATE)
                {
                    etDateTo.setText(df.format(calendar.getTime()));
                }
            }
            catch (Exception e)
            {
                Log.d("Date Exception", "***** "+e.getMessage()+" *****");
            }
        }
    }

    /**
     * Sends one POST with depot, dateFrom and dateTo as form parameters and returns at once; the
     * result arrives later in onResponse or onErrorResponse. Without connectivity it only shows a
     * toast. An exception while building or queuing the request is shown as a long toast with its
     * message.
     */
    public void startLoadData(final String dateFrom, final String dateTo)
    {
        try
        {
            if (HelperLibrary.isInternetAvailable(getApplicationContext()))
            {
                // Both callbacks hide the bar again.
                progressBar.setVisibility(View.VISIBLE);

                // Final so that the anonymous request subclass can return it from getParams.
                final HashMap<String, String> params = new HashMap<>();
                params.put("depot", sp_depotCode);
                params.put("dateFrom", dateFrom);
                params.put("dateTo", dateTo);

                StringRequest stringRequest = new StringRequest(Request.Method.POST,  "https://android.erp-portal.example/reports/CihReconciliationHistory.php",
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                progressBar.setVisibility(View.GONE);
                                Log.d(ACTIVITY_TOKEN, "Server Response: "+response);
                                try
                                {
                                    // The reply is a JSON object with an error flag; when the flag
                                    // is false, it also carries a records count and, for a nonzero
                                    // count, a data array of rows.
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean error = jsonObject.getBoolean("error");

                                    // On a server error only the message is shown; the list keeps
                                    // its previous rows.
                                    if(error)
                                    {
                                        String message = jsonObject.getString("message");
                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    int count = jsonObject.getInt("records");
                                    // Zero records empties the screen: loadData(null) clears the
                                    // list, then the null array makes its loop throw, which shows
                                    // the no-data image and sets an empty adapter.
                                    if(count == 0)
                                    {
                                        Toast.makeText(getApplicationContext(), "No data available!!", Toast.LENGTH_SHORT).show();
                                        loadData(null);
                                        return;
                                    }

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    loadData(jsonArray);
                                }
                                catch (JSONException e)
                                {
                                    // A malformed reply or a missing key lands here and, like the
                                    // error branch, leaves the current list as it was.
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
                // Queued on the shared queue from VolleyRequestHandler; Volley delivers both
                // callbacks on the main thread, which is why they can touch views directly.
                VolleyRequestHandler.getInstance(HistoryCihRecoActivity.this).addToRequestQueue(stringRequest);
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the list contents with one model per row, reading eff_date as text and the six
     * amounts as doubles, then sets a new adapter over the list. Any failure, including a null
     * array or a row missing a key, is caught and shows the no-data image. The rows parsed before
     * the failure are kept: a failure at the third row leaves two rows on screen beside the image.
     */
    public void loadData(JSONArray jsonArray) throws JSONException
    {
        // Cleared before parsing, so rows from an earlier range never mix with the new ones.
        historyCihRecoModelArrayList.clear();

        try
        {
            // Hidden first, so a successful load removes an image left by an earlier empty or
            // failed one.
            ivNoData.setVisibility(View.GONE);

            for(int i=0; i<jsonArray.length(); i++)
            {
                JSONObject historyRow = jsonArray.getJSONObject(i);

                HistoryCihRecoModel historyCihRecoModel = new HistoryCihRecoModel(
                        historyRow.getString("eff_date"),
                        historyRow.getDouble("opening"),
                        historyRow.getDouble("collection"),
                        historyRow.getDouble("remittance"),
                        historyRow.getDouble("expense"),
                        historyRow.getDouble("adjustment"),
                        historyRow.getDouble("closing")
                );
                historyCihRecoModelArrayList.add(historyCihRecoModel);
            }
        }
        catch (Exception e)
        {
            ivNoData.setVisibility(View.VISIBLE);
            Log.d("CihHistArray", "***** No data available");
        }


        // A fresh adapter on each call makes the ListView redraw from the rebuilt list.
        HistoryCihRecoAdapter historyCihRecoAdapter = new HistoryCihRecoAdapter(getApplicationContext(), historyCihRecoModelArrayList);
        lvCihHistory.setAdapter(historyCihRecoAdapter);
    }
}
