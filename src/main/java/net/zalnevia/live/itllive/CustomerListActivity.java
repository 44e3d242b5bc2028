/*
 * Lists the depot's customers: onCreate reads the depot code from the login preferences and calls
 * loadCustomers, which posts it to the customer list endpoint. A successful reply is turned by
 * refreshCustomerList into CustomerModel rows, a new adapter and an item click listener that opens
 * CustomerActivity with the tapped customer's code. The search box in the action bar filters that
 * adapter as the text changes, and the menu handler covers the dashboard entry and the Up arrow.
 */
package net.zalnevia.live.itllive;

import adapters.CustomerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;

import models.CustomerModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class CustomerListActivity extends AppCompatActivity {

    //DEFINE VARIABLES
    ListView lv_customers;
    /**
     * Filled only by refreshCustomerList, which clears it first, so each reply replaces the
     * previous rows.
     */
    ArrayList<CustomerModel> customerList;
    /**
     * Null until the first successful reply; the search listener checks for that, and the item
     * click listener is only registered once it is set.
     */
    CustomerAdapter adapter;
    ProgressBar progressBar;
    /**
     * Anchor for the snackbar shown when there is no network.
     */
    View this_view;
    static String ACTIVITY_TOKEN = "CustomerListActivity";
    String customerCode, sp_depotCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_list);
        EdgeToEdge.enable(this);
        View rootView = findViewById(R.id.root_view);
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            // Apply the insets (status bar + navigation bar) as padding to the root view
            v.setPadding(0,
                    insets.getInsets(WindowInsets.Type.statusBars()).top,
                    0,
                    insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        this_view = findViewById(android.R.id.content);
        setTitle("Customers List");

        //INITIALIZE VARIABLES
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // setDisplayOptions replaces all display options at once, so HOME_AS_UP has to be listed
        // again to keep the Up arrow enabled by the line above.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        // May be null when the preference is missing; it is the only field posted by
        // loadCustomers.
        sp_depotCode = getSharedPreferences("loginPreferences", MODE_PRIVATE).getString("sp_site", null);

        //INITIALIZE ARRAYLIST
        customerList = new ArrayList<>();

        //FETCH VIEW COMPONENT MAPPING
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lv_customers = (ListView) findViewById(R.id.listViewCustomers);

        //LOAD CUSTOMER LIST
        loadCustomers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view must be an androidx SearchView for this cast to succeed.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search Customers");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happened as each character was typed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter exists only after the customer list has been loaded
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_homeDashboard) {
            Intent gotDashboardIntent = new Intent(CustomerListActivity.this, DashboardActivity.class);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing DashboardActivity in the task to
            // the front instead of stacking a new one, and finish removes this list so Back does
            // not return to it.
            gotDashboardIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(gotDashboardIntent);
            finish();
        } else if (id == android.R.id.home) {
            // The Up arrow closes this list and returns to the screen that started it.
            finish();
        }
        // Every item is reported as handled without calling the superclass.
        return true;
    }

    /**
     * Runs once from onCreate; offline it only shows a snackbar and leaves the list empty.
     */
    protected void loadCustomers() {
        Log.d(ACTIVITY_TOKEN, "loadCustomers() >> method executing...");
        //CHECK IF THERE IS INTERNET CONNECTIVITY
        if(HelperLibrary.isInternetAvailable(getApplicationContext())) {
            //SHOW PROGRESS BAR
            progressBar.setVisibility(View.VISIBLE);

            //PASS PARAMETERS TO POST
            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);

            //CREATE REQUEST STRING VOLLEY
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.erp-host.example/customers/list.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            //HIDE PROGRESS BAR
                            progressBar.setVisibility(View.GONE);

                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            //GET CUSTOMERS FROM SERVER RESPONSE
                            try {
                                // Parse the server response
                                JSONObject jsonObject = new JSONObject(response);

                                // As on the customer dashboard, both message and error must be
                                // present, or the catch below shows the exception text instead.
                                String message = jsonObject.getString("message");
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    //FILL LISTVIEW CUSTOMERS WITH CUSTOMERS FETCHED FROM SERVER
                                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                    // A missing or non-array data field throws into the catch
                                    // below, leaving the previous list untouched.
                                    refreshCustomerList(jsonArrayData);

                                } else {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //HIDE PROGRESS BAR
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
            {
                //PASSING OF PARAMS ON STRING REQUEST
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            //OPEN VOLLEY REQUEST CONNECTION
            VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        } else {
            //NO INTERNET CONNECTIVITY
            HelperLibrary.shortSnack(this_view,"Please check network connectivity.");
        }
    }

    //REFRESH CUSTOMER LIST VIEW WITH CUSTOMER DETAILS PASSED FROM JSONARRAY
    private void refreshCustomerList(JSONArray customers) throws JSONException {
        //CLEAR PREVIOUS CUSTOMERS IN ARRAY LIST
        customerList.clear();

        //FILL ARRAYLIST CUSTOMERS WITH DATA FETCHED FROM SERVER
        for (int i=0; i<customers.length(); i++) {
            // Each entry needs all seven keys below; a bad entry stops the loop with the earlier
            // rows already in customerList and no new adapter attached.
            JSONObject customerObject = customers.getJSONObject(i);
            // This seven-argument constructor leaves out today's sales and collection, which the
            // customer dashboard fetches with its own request.
            customerList.add(new CustomerModel(
                    customerObject.getString("cm_customer"),
                    customerObject.getString("cm_description"),
                    customerObject.getString("cm_address"),
                    customerObject.getDouble("cm_crlimit"),
                    customerObject.getDouble("cm_balance"),
                    customerObject.getString("cm_premium"),
                    customerObject.getString("cm_status")
            ));
        }

        //CREATE ADAPTER
        adapter = new CustomerAdapter(getApplicationContext(), customerList);
        //ATTACH ADAPTER TO LISTVIEW
        lv_customers.setAdapter(adapter);

        //SET ITEM CLICKABLE LISTENER EVENT
        lv_customers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Registered again on every refresh, replacing the earlier listener.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // The row is read through the adapter whose rows the ListView shows, not from
                // customerList directly.
                CustomerModel customerModel = (CustomerModel) adapter.getItem(i);
                customerCode = customerModel.getCustomer();

                //GO TO NEXT ACTIVITY W/ CUSTOMER CODE PASSED AS PARAMETER
                Intent ActivityCustomerIntent = new Intent(CustomerListActivity.this, CustomerActivity.class);
                // Only the code is passed; CustomerActivity fetches the full customer record
                // itself from the info endpoint.
                ActivityCustomerIntent.putExtra("customer_code", customerCode);
                startActivity(ActivityCustomerIntent);
            }
        });
    }

}
