/*
 * Shows one customer's dashboard. onCreate binds the views, reads the depot code from the saved
 * login preferences and the customer code from the launching intent, then calls
 * refreshCustomerActivity, which posts both codes to the customer info endpoint. When that reply
 * parses, its handler builds customerObject, fills the balance and sales labels, sets the
 * damage-return flag, and reuses the same parameter map to request the latest invoices, which
 * refreshInvoicesList turns into ListView rows. The FAB and the billing, collection and damage
 * buttons pass customerObject to the next screen, so they can only open it after the info reply
 * has arrived, and all four share one ten-second tap lockout.
 */
package net.zalnevia.live.itllive;

import adapters.InvoiceAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import models.CustomerModel;
import models.InvoiceModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class CustomerActivity extends AppCompatActivity {

    //VARIABLE DECLARATIONS
    final String ACTIVITY_TOKEN = "CustomerActivity";
    /**
     * Static, so it keeps pointing at the most recently created instance until another onCreate
     * replaces it; getInstance hands it out to code outside the activity.
     */
    static CustomerActivity thisActivity;
    /**
     * Content root used as the anchor for the snackbars shown from the click handlers; being
     * static, it also follows the newest instance.
     */
    static View this_view;
    String sp_depotCode, customerCode, customerDesc;
    ArrayList<InvoiceModel> invoiceArrayList;
    ProgressBar progressBar;
    ListView lv_latestInvoices;
    Button btn_billing, btn_collection,btn_damage;
    FloatingActionButton fabCreateInvoice;
    TextView tv_customerDesc, tv_customerDetails, tv_outstanding, tv_maximumCreditLimit,
            tv_availableCreditLimit, tv_salesAmountToday, tv_collectionAmountToday;
    /**
     * Null until the info request succeeds; the click handlers rely on that to tell whether the
     * customer has loaded.
     */
    CustomerModel customerObject;
    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds, shared by all four button
     * handlers, so a tap on any of them locks out every button for 10000 ms; starting at 0 means
     * the first tap is accepted once the device has been up for ten seconds.
     */
    private long mLastClickTime = 0L;

    //VARIABLE DECLARATION FOR DAMAGE SALES RETURN
    boolean bDamageActive = false;

    //VARIABLE DECLARATION FOR SERVER RESPONSE
    String sServerResponse = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        // Lets the layout draw behind the system bars; the listener below then pads the root view
        // so content is not hidden under them.
        EdgeToEdge.enable(this);
        View rootView = findViewById(R.id.root_view);
        // Only the top and bottom are padded, with the status bar and navigation bar heights; left
        // and right padding stay at 0.
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            // Apply the insets (status bar + navigation bar) as padding to the root view
            v.setPadding(0,
                    insets.getInsets(WindowInsets.Type.statusBars()).top,
                    0,
                    insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        //INITIALIZE VARIABLES
        this_view = findViewById(android.R.id.content);
        thisActivity = this;
        setTitle("Customer Dashboard");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //GET DEPOT CODE FROM LOGIN PREFERENCES
        sp_depotCode = getSharedPreferences("loginPreferences", MODE_PRIVATE).getString("sp_site", null);

        //INITIALIZE ARRAYLIST
        invoiceArrayList = new ArrayList<>();

        //INITIALIZE COMPONENTS
        btn_billing = (Button) findViewById(R.id.btn_billing);
        btn_collection = (Button) findViewById(R.id.btn_collection);
        btn_damage = (Button) findViewById(R.id.btn_damage);
        fabCreateInvoice = (FloatingActionButton) findViewById(R.id.fabCreateInvoice);
        tv_customerDesc = (TextView) findViewById(R.id.tv_customerDesc);
        tv_customerDetails = (TextView) findViewById(R.id.tv_customerDetails);
        tv_outstanding = (TextView) findViewById(R.id.tv_outstanding);
        tv_maximumCreditLimit = (TextView) findViewById(R.id.tv_maximumCreditLimit);
        tv_availableCreditLimit = (TextView) findViewById(R.id.tv_availableCreditLimit);
        tv_salesAmountToday = (TextView) findViewById(R.id.tv_salesAmountToday);
        tv_collectionAmountToday = (TextView) findViewById(R.id.tv_collectionAmountToday);
        lv_latestInvoices = (ListView) findViewById(R.id.lv_latestInvoices);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // May be null if the launching intent did not set the extra; it is posted as-is in the
        // info request.
        customerCode = getIntent().getStringExtra("customer_code");

        //REFRESH CUSTOMER ACTIVITY
        refreshCustomerActivity();

        //BUTTON CREATE NEW INVOICE EVENT LISTENER
        fabCreateInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing hit of multiple clicks here
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000){
                    // Example: a tap at 40000 ms after an accepted tap at 35000 ms differs by
                    // 5000, under 10000, so it returns here without opening anything.
                    return;
                }
                // Only an accepted tap moves the timestamp, so ignored taps do not extend the
                // lockout.
                mLastClickTime = SystemClock.elapsedRealtime();

                //OPEN SALES ACTIVITY WITH PASSING OF CUSTOMER OBJECT TO NEXT ACTIVITY
                try {
                    Intent salesIntent = new Intent(CustomerActivity.this, SalesActivity.class);
                    // customerObject is assigned only when the info response parses. A tap before
                    // then, or after a failed load, finds it null and is reported by the catch.
                    Objects.requireNonNull(customerObject);
                    salesIntent.putExtra("customer_object", customerObject);
                    startActivity(salesIntent);
                } catch (Exception e) {
                    HelperLibrary.shortSnack(this_view, "Null Customer Object!");
                    Log.d(ACTIVITY_TOKEN,"***** Null Customer Object found. Initialization failed... *****");
                }
            }
        });

        //BUTTON BILLING EVENT - SAME LOGIC AS FAB EVENT
        btn_billing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing hit of multiple clicks here
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                //OPEN SALES ACTIVITY WITH PASSING OF CUSTOMER OBJECT TO NEXT ACTIVITY
                try {
                    Intent salesIntent = new Intent(CustomerActivity.this, SalesActivity.class);
                    Objects.requireNonNull(customerObject);
                    salesIntent.putExtra("customer_object", customerObject);
                    startActivity(salesIntent);
                } catch (Exception e) {
                    HelperLibrary.shortSnack(this_view, "Null Customer Object!");
                    Log.d(ACTIVITY_TOKEN,"***** Null Customer Object found. Initialization failed... *****");
                }
            }
        });

        //BUTTON DAMAGE EVENT
        btn_damage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing hit of multiple clicks here
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                try {
                    // bDamageActive starts false and is only ever set to true, by the info reply
                    // when cm_damage_active reads "true"; until that reply arrives this button
                    // shows the inactive toast.
                    if (bDamageActive){
                        Intent uninvoicedSalesReturnIntent = new Intent(CustomerActivity.this, UninvoicedSalesReturnActivity.class);
                        // There is no null check here because the flag can only become true after
                        // customerObject was assigned earlier in the same parse.
                        uninvoicedSalesReturnIntent.putExtra("customer_object", customerObject);
                        startActivity(uninvoicedSalesReturnIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Damage Sales Return option is not active", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    HelperLibrary.shortSnack(this_view, "Null Customer Object!");
                    Log.d(ACTIVITY_TOKEN,"***** Null Customer Object found. Initialization failed... *****");
                }

            }
        });

        //BUTTON COLLECTION EVENT
        btn_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing hit of multiple clicks here
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                try {
                    Intent collectionIntent = new Intent(CustomerActivity.this, CollectionActivity.class);
                    Objects.requireNonNull(customerObject);
                    collectionIntent.putExtra("customer_object", customerObject);
                    startActivity(collectionIntent);
                } catch (Exception e) {
                    HelperLibrary.shortSnack(this_view, "Null Customer Object!");
                    Log.d(ACTIVITY_TOKEN,"***** Null Customer Object found. Initialization failed... *****");
                }

            }
        });
    }

    /**
     * Returns the most recently created instance, or null before any CustomerActivity has been
     * created.
     */
    public static CustomerActivity getInstance() {
        return thisActivity;
    }

    /**
     * Entry point for reloading the dashboard; it only delegates to loadCustomerDetails and drops
     * that method's return value.
     */
    public void refreshCustomerActivity() {
        //LOAD CUSTOMER DETAILS
        loadCustomerDetails();
    }

    //LOAD CUSTOMER DETAILS METHOD
    public String loadCustomerDetails() {
        //CHECK IF THERE IS INTERNET CONNECTIVITY
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {

            //SHOW PROGRESS BAR
            progressBar.setVisibility(View.VISIBLE);

            //PASS PARAMETERS TO POST
            final HashMap<String, String> params = new HashMap<>();
            // The same map, holding depot and customer, is later handed to showLatestInvoices, so
            // the invoice request posts exactly these two fields.
            params.put("depot", sp_depotCode);
            params.put("customer", customerCode);


            //CREATE REQUEST STRING VOLLEY
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.erp-host.example/customers/info.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //HIDE PROGRESS BAR
                    progressBar.setVisibility(View.GONE);

                    Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                    //GET DATA FROM SERVER RESPONSE CREATE CUSTOMER OBJECT
                    try {
                        // Parse the server response
                        JSONObject jsonObject = new JSONObject(response);

                        // Both keys are required: a missing message or error field throws into the
                        // outer catch, which shows the ***ERROR toast even though the request
                        // itself succeeded.
                        String message = jsonObject.getString("message");
                        boolean error = jsonObject.getBoolean("error");

                        if (!error) {
                            try {
                                // CUSTOMER OBJECT
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");

                                // Only the first entry of "data" is used. An empty array throws
                                // here into the inner catch, which shows it as a toast: the
                                // labels stay unchanged and the invoices are not loaded.
                                JSONObject jsonCustomerInfo = jsonArrayData.getJSONObject(0);
                                // Nine fields build the model; a missing key or a non-numeric
                                // amount throws before the assignment, so customerObject keeps its
                                // previous value, null on the first load.
                                customerObject = new CustomerModel(jsonCustomerInfo.getString("cm_customer"),
                                        jsonCustomerInfo.getString("cm_description"),
                                        jsonCustomerInfo.getString("cm_address"),
                                        jsonCustomerInfo.getDouble("cm_crlimit"),
                                        jsonCustomerInfo.getDouble("cm_balance"),
                                        jsonCustomerInfo.getDouble("sales_today"),
                                        jsonCustomerInfo.getDouble("collection_today"),
                                        jsonCustomerInfo.getString("cm_premium"),
                                        jsonCustomerInfo.getString("cm_status"));

                                // Kept separately because refreshInvoicesList stamps this
                                // description onto every invoice row, so it must be set before
                                // showLatestInvoices runs.
                                customerDesc = jsonCustomerInfo.getString("cm_description");
                                // The flag is never set back to false here, so once true it stays
                                // true for this instance even if a later refresh reports another
                                // value.
                                if (jsonCustomerInfo.getString("cm_damage_active").equals("true")){
                                    bDamageActive = true;
                                }

                                // INITIALIZE CUSTOMER DETAILS TEXTVIEW LABELS
                                tv_customerDesc.setText(customerObject.getDescription());
                                tv_customerDetails.setText(customerObject.getCustomer() + " | " +
                                        jsonCustomerInfo.getString("cm_address"));
                                // The available credit figure comes from CustomerModel rather than
                                // from a response field; all five amounts are formatted through
                                // the shared HelperLibrary.decimalFormat.
                                tv_availableCreditLimit.setText(HelperLibrary.decimalFormat.format(customerObject.getAvailableCreditLimit()));
                                tv_maximumCreditLimit.setText(HelperLibrary.decimalFormat.format(customerObject.getCreditLimit()));
                                tv_outstanding.setText(HelperLibrary.decimalFormat.format(customerObject.getOutstanding()));
                                tv_salesAmountToday.setText(HelperLibrary.decimalFormat.format(customerObject.getSalesToday()));
                                tv_collectionAmountToday.setText(HelperLibrary.decimalFormat.format(customerObject.getCollectionToday()));

                                // Invoices load only after every customer field parsed and the
                                // labels were set; any exception above skips this call.
                                showLatestInvoices(params);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // When error is true the server's message is shown as it is and
                            // nothing on screen changes.
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "***ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //HIDE PROGRESS BAR
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                            // Built only for the return value of loadCustomerDetails; a null error
                            // message becomes the text "technical error: null" through string
                            // concatenation.
                            sServerResponse = "{" +
                                    "\"error\": true," +
                                    "\"message\":" + "\"" + "technical error: " + error.getMessage() + "\"" +
                                    "}";
                        }
                    })
            {
                //PASSING OF PARAMETERS ON STRING REQUEST
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            //OPEN VOLLEY REQUEST CONNECTION
            VolleyRequestHandler.getInstance(CustomerActivity.this).addToRequestQueue(stringRequest);
        } else {
            // Offline, no request is sent and no toast is shown; this JSON text is the only
            // result, and it is returned right away below.
            sServerResponse = "{" +
                    "\"error\": true," +
                    "\"message\":" + "\"" + "technical error: Please check network connectivity" + "\"" +
                    "}";
        }

        Log.d(ACTIVITY_TOKEN, "***** SERVER RESPONSE: " + sServerResponse);
        // Returned while the request is still pending, so it reflects an earlier network check or
        // Volley error, and is an empty string on the first online call; screen updates come only
        // from the callbacks above.
        return sServerResponse;

    }


    //METHOD HOME BUTTON CLICKABLE
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow in the action bar closes the dashboard; every other item goes to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //METHOD SHOW CUSTOMER LATEST INVOICES
    public void showLatestInvoices(final HashMap<String, String> postData) {
        // The outer catch turns any unexpected exception while building or queuing the request
        // into a long toast showing its message.
        try {
            //CHECK IF THERE IS INTERNET CONNECTIVITY
            if (HelperLibrary.isInternetAvailable(getApplicationContext())) {

                //SHOW PROGRESS BAR
                progressBar.setVisibility(View.VISIBLE);

                //CREATE REQUEST STRING VOLLEY
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.erp-host.example/sales/latest_invoices_by_customer.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                //HIDE PROGRESS BAR
                                progressBar.setVisibility(View.GONE);

                                Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                                //PARSE INVOICES FROM SERVER RESPONSE
                                try {
                                    // Parse the server response
                                    JSONObject jsonInvoice = new JSONObject(response);

                                    // Unlike the info request, a missing error field counts as an
                                    // error here instead of throwing.
                                    boolean isError = jsonInvoice.optBoolean("error", true); // Default to true when the field is missing

                                    if (!isError) {
                                        // Ensure the data field exists and is not null
                                        if (!jsonInvoice.has("data") || jsonInvoice.isNull("data")) {
                                            Toast.makeText(CustomerActivity.this.getApplicationContext(), "Data field is missing or null", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // optJSONArray yields null when data is present but not an
                                        // array, for example an object, which then falls into the
                                        // "No data found" branch below.
                                        JSONArray jsonArrayPayload = jsonInvoice.optJSONArray("data");

                                        // Both early returns leave the previous invoice rows in
                                        // place, since refreshInvoicesList is not reached.
                                        if (jsonArrayPayload == null || jsonArrayPayload.length() == 0) {
                                            Toast.makeText(CustomerActivity.this.getApplicationContext(), "No data found", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        refreshInvoicesList(jsonArrayPayload);
                                    } else {
                                        String msg = jsonInvoice.optString("message", "Unknown error");
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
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
                        }) {
                    //PASSING OF PARAMS ON STRING REQUEST
                    @Override
                    protected HashMap<String, String> getParams() throws AuthFailureError {
                        // Same map as the info request, so depot and customer are posted again.
                        return postData;
                    }
                };
                //OPEN VOLLEY REQUEST CONNECTION
                VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
            } else {
                //NO INTERNET CONNECTIVITY
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //REFRESH INVOICES LISTVIEW WITH INVOICES DETAILS PASSED FROM JSONARRAY
    private void refreshInvoicesList(JSONArray invoices) throws JSONException {
        //CLEAR PREVIOUS INVOICES IN ARRAY LIST
        invoiceArrayList.clear();

        //FILL ARRAYLIST INVOICES WITH DATA FETCHED FROM SERVER
        for (int i=0; i<invoices.length(); i++) {
            // getJSONObject throws if an entry is not an object; the exception leaves the earlier
            // rows in invoiceArrayList, skips creating the adapter, and is shown as a toast by the
            // response handler.
            JSONObject invoiceObject = invoices.getJSONObject(i);
            // customerDesc comes from the info reply rather than from the invoice, so every row
            // carries the same customer description.
            invoiceArrayList.add(new InvoiceModel(
                    invoiceObject.getString("so_nbr"),
                    invoiceObject.getString("so_date"),
                    invoiceObject.getString("so_cust"),
                    customerDesc,
                    invoiceObject.getDouble("so_amount"),
                    invoiceObject.getString("so_editable")
            ));
        }

        //CREATE ADAPTER
        InvoiceAdapter adapter = new InvoiceAdapter(getApplicationContext(), invoiceArrayList);
        //ATTACH ADAPTER TO LISTVIEW
        lv_latestInvoices.setAdapter(adapter);
    }

}
