/*
 * Builds a sales return for one customer. It loads the returnable items for the depot and
 * customer, lets the user enter quantities through a list adapter, keeps a running summary, and
 * opens a preview when the total is non-zero and within the customer's available credit. onCreate
 * reads the depot code and the serialized CustomerModel from the intent, then clears the adapter's
 * static orderMapping and the total. It then calls renderSalesReturnScreen, which posts the
 * request and passes the data array to refreshSalesReturnScreen to build the adapter.
 * updateOrderSummary totals orderMapping into the summary views and invoiceTotal, and
 * previewSalesOrder checks invoiceTotal against creditLimit.
 */
package net.zalnevia.live.itllive;

import adapters.UninvoicedSalesReturnEntryAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.CustomerModel;
import models.UninvoicedSalesReturnEntryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

/**
 * onClick uses the tag of whichever view it is registered on as the filter query for the item
 * adapter.
 */
public class UninvoicedSalesReturnActivity extends AppCompatActivity implements View.OnClickListener {

    static String ACTIVITY_TOKEN = "UninvoicedSalesReturnActivity";
    static UninvoicedSalesReturnActivity thisActivity;
    static View this_view;

    ProgressBar progressBar;

    /**
     * Static so that the public static summary methods can reach them without an instance; each
     * onCreate rebinds them to the newest layout.
     */
    static TextView tv_customerDesc, tv_outstanding, tv_availableCreditLimit;
    static TextView tv_summaryItems, tv_summaryQtyPC, tv_summaryQtyKG, tv_summaryAmount;

    static Button btn_preview, btn_refreshList;
    static Button btnFilterAllItems, btnFilterFoodItems, btnFilterTeaItems, btnFilterAgroItems;

    /**
     * invoiceTotal is reset in onCreate and otherwise written only by updateOrderSummary.
     * creditLimit is static, so it keeps its previous value when reading it from the customer
     * fails.
     */
    static double invoiceTotal, creditLimit;

    ImageView iv_itemImage;

    ListView lvSalesEntry;

    ArrayList<UninvoicedSalesReturnEntryModel> salesEntryArrayList;
    UninvoicedSalesReturnEntryAdapter adapter;

    //Shared Preferences Variables
    String sp_depotCode;

    CustomerModel customerObject;

    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninvoiced_sales_return);

        thisActivity = this;
        this_view = findViewById(android.R.id.content);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Invoice Create");

        sp_depotCode = (getSharedPreferences("loginPreferences", Context.MODE_PRIVATE)).getString("sp_site", null);

        tv_customerDesc = findViewById(R.id.tv_customerDesc);
        tv_availableCreditLimit = findViewById(R.id.tv_availableCreditLimit);
        tv_summaryItems = findViewById(R.id.tv_summaryItems);
        tv_summaryQtyPC = findViewById(R.id.tv_summaryQtyPc);
        tv_summaryQtyKG = findViewById(R.id.tv_summaryQtyKg);
        tv_summaryAmount = findViewById(R.id.tv_summaryAmount);

        btn_preview = findViewById(R.id.btn_next);

        iv_itemImage = findViewById(R.id.iv_itemImage);

        progressBar = findViewById(R.id.progressBar);

        lvSalesEntry = findViewById(R.id.listViewSalesEntry);
        lvSalesEntry.setItemsCanFocus(true);

        salesEntryArrayList = new ArrayList<>();

        // The customer arrives serialized under "customer_object"; the credit limit, the header
        // and the request parameters all come from it.
        customerObject = (CustomerModel) getIntent().getSerializableExtra("customer_object");

        // If this fails, creditLimit stays at its old static value, which is 0.0 in a fresh
        // process, so any non-zero total then counts as over the limit.
        try {
            creditLimit = customerObject.getAvailableCreditLimit();
        } catch (Exception e) {
            Log.d(ACTIVITY_TOKEN, "****** Credit Limit: "+e.getMessage());
        }

        // A new return starts empty: the lines and total of an abandoned one are dropped.
        UninvoicedSalesReturnEntryAdapter.orderMapping.clear();
        invoiceTotal = 0;

        // The summary shows zeros until updateOrderSummary is called.
        clearOrderSummary();

        renderSalesReturnScreen();

        btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                previewSalesOrder();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        String strTag = view.getTag().toString();

        Log.d(ACTIVITY_TOKEN, "########## SEARCHING... "+strTag);

        // The adapter stays null until the item list has loaded, so a filter click before then
        // only shows a toast.
        if (adapter != null) {
            adapter.getFilter().filter(strTag);
        } else {
            Log.d(ACTIVITY_TOKEN, "******* Empty result set returned!!");
            Toast.makeText(getApplicationContext(), "Empty result set returned", Toast.LENGTH_SHORT).show();
        }
    }

    private void renderSalesReturnScreen() {
        Log.d(ACTIVITY_TOKEN, "renderSalesScreen() >> method executing...");

        // A failure in filling the header is only logged; the item request still goes ahead.
        try {
            tv_customerDesc.setText(customerObject.getDescription());
            tv_availableCreditLimit.setText(HelperLibrary.decimalFormat.format(customerObject.getAvailableCreditLimit()));

        } catch(Exception e) {
            Log.d(ACTIVITY_TOKEN, e.getMessage());
        }

        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            final Map<String, String> paramList = new HashMap<>();

            // The server selects returnable items by depot code and customer code.
            paramList.put("depot", this.sp_depotCode);
            paramList.put("customer", customerObject.getCustomer());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.company.example/sales/add_return.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);

                    Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String error_message = jsonObject.getString("message");

                        // Unlike the shipment list, no record count is checked here; an empty data
                        // array simply yields an empty list.
                        if (!jsonObject.getBoolean("error")) {
                            refreshSalesReturnScreen(jsonObject.getJSONArray("data"));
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
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return paramList;
                }
            };

            VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        } else { // network not available
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    private void refreshSalesReturnScreen(JSONArray array) throws JSONException {
        try {
            // Cleared first so that a reload replaces the rows.
            salesEntryArrayList.clear();

            // A missing or mistyped field jumps to the outer catch, which shows a long toast, and
            // no new adapter is set.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                salesEntryArrayList.add(new UninvoicedSalesReturnEntryModel(
                        jsonObject.getString("item_code"),
                        jsonObject.getString("item_desc"),
                        jsonObject.getString("prod_line"),
                        jsonObject.getDouble("conv_factor"),
                        jsonObject.getString("price_lot"),
                        jsonObject.getDouble("trade_price"),
                        jsonObject.getDouble("net_price")
                ));
            }

            try {
                // A new adapter is built on every refresh around the same list object.
                adapter = new UninvoicedSalesReturnEntryAdapter(getApplicationContext(), salesEntryArrayList);
                lvSalesEntry.setAdapter(adapter);

            } catch (Exception e) {
                Log.e(ACTIVITY_TOKEN, e.getMessage());
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Exception: "+e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets only the displayed numbers; orderMapping and invoiceTotal are left untouched.
     */
    public static void clearOrderSummary() {
        tv_summaryItems.setText("0");
        tv_summaryQtyPC.setText("0");
        tv_summaryQtyKG.setText("0.00");
        tv_summaryAmount.setText("0.00");
    }

    /**
     * Recomputes every figure from scratch on each call. For example, two lines with totals 120.50
     * and 80.00, 10 and 4 pieces, and 2.5 and 1.0 kg give 2 items, 14 pieces, 3.50 kg, an amount
     * of 200.50, and an invoiceTotal of 200.50.
     */
    public static void updateOrderSummary() {
        double d_totalAmount = 0.0;
        int iItemCount = 0;
        int iQtyPc = 0;
        double dQtyKg = 0.0;

        // The item count is the number of keys, so each key counts as one line however large its
        // quantity.
        iItemCount = UninvoicedSalesReturnEntryAdapter.orderMapping.size();

        for (String entry : UninvoicedSalesReturnEntryAdapter.orderMapping.keySet()) {
            d_totalAmount += UninvoicedSalesReturnEntryAdapter.orderMapping.get(entry).getLineTotal();
            iQtyPc += UninvoicedSalesReturnEntryAdapter.orderMapping.get(entry).getLineQtyPcs();
            dQtyKg += UninvoicedSalesReturnEntryAdapter.orderMapping.get(entry).getLineQtyKg();
        }

        //updating order summary screen
        try {
            tv_summaryItems.setText(Integer.toString(iItemCount));
            tv_summaryQtyPC.setText(HelperLibrary.quantityFormat.format(iQtyPc));
            tv_summaryQtyKG.setText(HelperLibrary.decimalFormat.format(dQtyKg));
            tv_summaryAmount.setText(HelperLibrary.decimalFormat.format(d_totalAmount));
        } catch (Exception e) {
            Log.d(ACTIVITY_TOKEN, "****** Exception in updateOrderSummary: "+e.getMessage());
        }

        //Assigning calculated total to global variable
        invoiceTotal = d_totalAmount;
    }

    //method checks all the criteria before proceeding to order summary and confirmation steps
    private void previewSalesOrder () {
        // Checks run in order: an exact zero total is rejected first, then a total above the
        // limit. A total equal to the limit passes, so with a limit of 500, a total of 500 opens
        // the preview and 500.01 is blocked.
        if (invoiceTotal == 0) {
            HelperLibrary.shortSnack(this_view, "Please input quantity!");
            mLastClickTime = 0;
        } else if (invoiceTotal > creditLimit) {
            HelperLibrary.shortSnack(this_view, "Credit limit exceeds!");
            mLastClickTime = 0;
        } else {
            Intent intentOrderSummary = new Intent(UninvoicedSalesReturnActivity.this, UninvoicedSalesReturnPreviewActivity.class);

            //passing customer object to the preview
            intentOrderSummary.putExtra("customer_object", this.customerObject);

            startActivity(intentOrderSummary);
        }
    }

    /**
     * Returns the instance set in the latest onCreate, or null before any.
     */
    public static UninvoicedSalesReturnActivity getInstance(){
        return thisActivity;
    }
}
