/*
 * Fetches the pending shipments for the logged-in depot from a server and shows them in a list,
 * where tapping a row opens the shipment screen for that row's indent number. onCreate binds the
 * views, reads the depot code from the "loginPreferences" store and calls startLoadData.
 * startLoadData posts the depot code as shipFrom through the shared Volley queue. Its response
 * callback reads the JSON envelope (error, message, records, data) and hands the data array to
 * loadShipmentList, which rebuilds the model list, the adapter and the row click listener.
 * getInstance returns the most recently created instance from a static field.
 */
package net.zalnevia.live.itllive;

import adapters.ShipmentListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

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

import models.ShipmentListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class ShipmentsListActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and returned by getInstance; it is null until the first onCreate and
     * afterwards holds whichever instance was created last.
     */
    static ShipmentsListActivity thisActivity;

    final String ACTIVITY_TOKEN = "ShipmentListActivity";
    ProgressBar progressBar;

    ImageView ivNoData;
    /**
     * Static, so the record count from the last successful response is shared by every instance.
     */
    static int iRecordCount;

    ListView lvShipmentList;
    static ShipmentListAdapter shipmentListAdapter;

    /**
     * Backs the adapter; the click listener indexes this list by row position, so the two must
     * hold the same rows in the same order.
     */
    ArrayList<ShipmentListModel> shipmentListModelArrayList;

    //Shared Preferences Variables
    String sp_depotCode;

    View thisView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipments_list);

        thisView = findViewById(android.R.id.content);

        setTitle("Pending Shipments");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        ivNoData = findViewById(R.id.ivNoData);

        thisActivity = this;
        progressBar = findViewById(R.id.progressBar);

        lvShipmentList = findViewById(R.id.lv_shipmentsList);

        // The depot code is stored under the key "sp_site"; it is null if that key was never
        // saved.
        sp_depotCode = (getSharedPreferences("loginPreferences", Context.MODE_PRIVATE)).getString("sp_site", null);

        // Must exist before startLoadData runs, because loadShipmentList clears it.
        shipmentListModelArrayList = new ArrayList<>();
        startLoadData();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The grid item opens the navigation screen and the dashboard item reuses an existing
        // dashboard in the task via REORDER_TO_FRONT; both finish this screen.
        if (item.getItemId() == R.id.menu_gridMenu) {
            Intent intent = new Intent(ShipmentsListActivity.this, NavigationActivity.class);
            startActivity(intent);
            finish();
        } else if (item.getItemId() == R.id.menu_homeDashboard) {
            Intent intent = new Intent(ShipmentsListActivity.this, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }

        // Returns true for every item, matched or not, so no selection is passed on to the
        // superclass.
        return true;
    }

    public void startLoadData () {
        // Without connectivity no request is made and the list keeps what it already showed.
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            final Map<String, String> paramList = new HashMap<>();
            paramList.put("shipFrom", sp_depotCode);

            // The form body of this POST comes from the getParams override below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.company.example/stn/pending_shipment.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    Log.d(ACTIVITY_TOKEN, "Server Response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "message" is read before "error" is checked, so a response without
                        // "message" lands in the JSONException catch even when it reports success.
                        String error_message = jsonObject.getString("message");

                        if (!jsonObject.getBoolean("error")) {
                            Log.d("*** QUERY: ", jsonObject.getString("query"));
                            iRecordCount = jsonObject.getInt("records");
                            // With records above 0 the data array is parsed; with 0 a toast
                            // appears and loadShipmentList(null) empties the list.
                            if (iRecordCount > 0) {
                                loadShipmentList(jsonObject.getJSONArray("data"));
                            } else {
                                Toast.makeText(getApplicationContext(), "Oops!! No Data Available!", Toast.LENGTH_SHORT).show();

                                // A null array makes array.length() throw inside loadShipmentList;
                                // its catch shows the no-data image and an empty adapter is still
                                // installed.
                                loadShipmentList(null);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP failure only the spinner is hidden; the current list
                    // stays as it was.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return paramList;
                }
            };

            // The request runs asynchronously and Volley delivers both callbacks on the main
            // thread, so they can touch the views directly.
            VolleyRequestHandler.getInstance(ShipmentsListActivity.this).addToRequestQueue(stringRequest);
        } else { // network not available
            HelperLibrary.shortSnack(thisView, "Please check network connectivity.");
        }
    }

    /**
     * Although it declares JSONException, every parsing exception is caught inside.
     */
    private void loadShipmentList(JSONArray array) throws JSONException {
        // Cleared first so that repeated loads replace the rows instead of appending to them.
        shipmentListModelArrayList.clear();

        try {
            // Hidden in advance on the assumption that parsing succeeds; the catch makes it
            // visible again.
            ivNoData.setVisibility(View.GONE);

            // A missing or mistyped field stops the loop at that row. For example, if row 3 of 5
            // lacks "ind_status", rows 1 and 2 are kept and shown, and the no-data image is shown
            // as well.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                shipmentListModelArrayList.add(new ShipmentListModel(
                        jsonObject.getString("ind_nbr"),
                        jsonObject.getString("ind_date"),
                        jsonObject.getString("ind_prod_line"),
                        jsonObject.getString("indd_shipfrom"),
                        jsonObject.getString("ind_shipto"),
                        jsonObject.getString("ind_shipto_desc"),
                        jsonObject.getInt("qty_open_pcs"),
                        jsonObject.getDouble("qty_open_kg"),
                        jsonObject.getInt("line_count"),
                        jsonObject.getString("ind_status")
                ));
            }
        } catch (Exception e) {
            ivNoData.setVisibility(View.VISIBLE);
            Log.d("ShipmentsListArray", "***** No data available");
        }

        // A new adapter is built on every load around the same list object.
        shipmentListAdapter = new ShipmentListAdapter(getApplicationContext(), shipmentListModelArrayList);

        lvShipmentList.setAdapter(shipmentListAdapter);

        lvShipmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position maps straight into the model list because the adapter was built
                // from that list.
                String strCallingIndentNumber = shipmentListModelArrayList.get(position).getsIndentNumber();

                Intent intent = new Intent(getApplicationContext(), ShipmentActivity.class);
                intent.putExtra("indent_number", strCallingIndentNumber);
                startActivity(intent);

            }
        });
    }

    public static ShipmentsListActivity getInstance() {
        return thisActivity;
    }
}
