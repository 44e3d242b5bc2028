/*
 * Lists pending goods receipts for the depot saved at login and opens a chosen receipt. onCreate
 * sets up the views and calls startLoadData, which checks connectivity and then posts the depot
 * code in a Volley StringRequest on the shared queue. A progress bar shows until one of the two
 * listeners hides it. On success the response's "data" array is turned into GrrListModel objects
 * by loadGrrList, which binds them through GrrListAdapter to the ListView. Tapping a row opens
 * GrrViewActivity or GrrActivity with the receipt number, depending on the row's status.
 */
package net.zalnevia.live.itllive;

import adapters.GrrListAdapter;

import android.content.Intent;
import android.graphics.Insets;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.GrrListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class PendingGrrActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the latest created instance, and returned by getInstance.
     */
    static PendingGrrActivity thisActivity;
    View thisView;
    static String ACTIVITY_TOKEN = "PendingGRRActivity";
    /**
     * Static count taken from the last successful response's "records"; it decides whether the
     * data array is read at all.
     */
    static int iRecordCount;
    String sp_depotCode;
    /**
     * Holds the receipt number of the row tapped most recently.
     */
    String sOrderNumber;
    ProgressBar progressBar;
    ListView lvPendingGrrList;
    /**
     * The list behind the adapter; item clicks index into it by position, which works because the
     * adapter is built on this same list.
     */
    ArrayList<GrrListModel> grrListModelArrayList;
    ImageView ivNoData;
    static GrrListAdapter grrListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_grr);

        EdgeToEdge.enable(this);
        View rootView = findViewById(R.id.root_view);
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            Insets statusBarsInsets = insets.getInsets(WindowInsets.Type.statusBars());
            Insets navigationBarsInsets = insets.getInsets(WindowInsets.Type.navigationBars());
            v.setPadding(0, statusBarsInsets.top, 0, navigationBarsInsets.bottom);
            return insets;
        });

        thisView = findViewById(android.R.id.content);

        setTitle("Pending Receipts (GRR)");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        ivNoData = (ImageView) findViewById(R.id.ivNoData);
        thisActivity = this;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lvPendingGrrList = (ListView) findViewById(R.id.lvPendingGrrList);
        // Read from the "loginPreferences" key sp_site; if the key is absent it is null and is
        // sent as the "depot" value anyway.
        sp_depotCode = getSharedPreferences("loginPreferences", MODE_PRIVATE).getString("sp_site",null);
        grrListModelArrayList = new ArrayList<GrrListModel>();

        startLoadData();
    }

    public static PendingGrrActivity getInstance() {
        return thisActivity;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_gridMenu) {
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
        } else if (item.getItemId() == R.id.menu_homeDashboard) {
            startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }
        return true;
    }

    public void startLoadData() {
        try {
            // With no connection only a toast appears: no request is sent and the progress bar
            // stays hidden.
            if (HelperLibrary.isInternetAvailable(getApplicationContext()) ) {
                // Copied to a final local so the anonymous getParams override can read it; the
                // value is taken when the request is built.
                final String pDepot = sp_depotCode;
                final String urlServer = "https://api.erp-portal.example/grr/pending_grr.php";
                progressBar.setVisibility(View.VISIBLE);

                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST, urlServer,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Both listeners hide the progress bar first, so it closes on
                                // success, on a server error and on a network failure alike.
                                progressBar.setVisibility(View.GONE);
                                Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean error = jsonObject.getBoolean("error");

                                    if (!error) {
                                        iRecordCount = jsonObject.getInt("records");

                                        // With zero records the data array is never read, and
                                        // loadGrrList gets null to show the empty state.
                                        if(iRecordCount > 0) {
                                            loadGrrList(jsonObject.getJSONArray("data"));
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Oops!! No Data Available!", Toast.LENGTH_SHORT).show();
                                            loadGrrList(null);
                                        }
                                    } else {
                                        // On a server-side error the server's "message" text is
                                        // shown; if that key is missing the catch below shows the
                                        // exception text instead.
                                        String message = jsonObject.getString("message");
                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException err) {
                                    err.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + err.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener(){
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Volley ERROR: " + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("depot", pDepot);
                        return params;
                    }
                };

                // The request goes onto the queue held by VolleyRequestHandler; Volley delivers
                // both listener callbacks on the main thread.
                VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);

            } else {
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // loading grr list
    private void loadGrrList(JSONArray jsonArray) throws JSONException {
        // Cleared before parsing, so a failed load never shows rows left from an earlier load.
        grrListModelArrayList.clear();

        try {
            // The no-data image is hidden first and shown again only by the catch, which also runs
            // for null input because calling length() on null throws.
            ivNoData.setVisibility(View.GONE);

            // A missing key or a wrong type stops the loop; models added before the failure stay
            // in the list and are shown along with the no-data image.
            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject grrObject = jsonArray.getJSONObject(i);

                GrrListModel grrListModel = new GrrListModel(
                        grrObject.getString("ds_donbr"),
                        grrObject.getString("ds_ind_nbr"),
                        grrObject.getString("ds_prod_line"),
                        grrObject.getString("ds_ship_date"),
                        grrObject.getString("ds_ship_from"),
                        grrObject.getString("transport_name"),
                        grrObject.getInt("line_count"),
                        grrObject.getInt("qty_shipped_pc"),
                        grrObject.getDouble("qty_shipped_kg"),
                        grrObject.getString("ds_status")
                );

                grrListModelArrayList.add(grrListModel);
            }

        }catch(Exception err){
            ivNoData.setVisibility(View.VISIBLE);
            Log.d("PendingGrrArray", "***** No data available");
        }

        // A new adapter is built on each load and stored in the static field.
        grrListAdapter = new GrrListAdapter(getApplicationContext(), grrListModelArrayList);
        lvPendingGrrList.setAdapter(grrListAdapter);

        lvPendingGrrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position maps straight to the backing list index, since the adapter shows
                // that list in order.
                final GrrListModel itemValue = grrListModelArrayList.get(position);
                sOrderNumber = itemValue.getsOrderNumber();

                // closed receipts open read-only, others open for entry
                if(itemValue.getsStatus().equals("closed")) {
                    Intent intent = new Intent(getApplicationContext(), GrrViewActivity.class);
                    intent.putExtra("do_number", sOrderNumber);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), GrrActivity.class);
                    intent.putExtra("do_number", sOrderNumber);
                    startActivity(intent);
                }
            }
        });
    }
}
