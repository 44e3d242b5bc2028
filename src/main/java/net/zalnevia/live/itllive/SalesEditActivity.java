/*
 * Shows one order, fetched by its invoice number, so its line quantities can be edited, then posts
 * the revised quantities back. onCreate reads the depot from login preferences and the order
 * number from the launching intent, then renderInvoiceView posts both to the view endpoint. Its
 * response fills the header and summary views, and loadOrderDetails turns the data array into
 * models, seeds SalesEditAdapter's static revised-order map and binds the list. updateOrderSummary
 * totals that shared map, and saveRevisedOrder reads the adapter's static list, builds a JSON
 * payload and, after the user confirms, hands it to sendRevisedOrder. On a successful save the
 * shared collections are emptied, two other screens are asked to refresh and the activity
 * finishes.
 */
package net.zalnevia.live.itllive;

import adapters.SalesEditAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import models.SalesEditEntryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class SalesEditActivity extends AppCompatActivity {

    /**
     * Log tag for server replies and lifecycle messages written by this activity.
     */
    static String ACTIVITY_TOKEN = "SalesEditActivity";

    View this_view;
    ProgressBar progressBar;

    /**
     * Depot code from the login preferences, sent as the depot field to both endpoints; it is null
     * when no "sp_site" value was saved.
     */
    String sp_depotCode;
    /**
     * sOrderNumber comes from the intent and keys both requests; sCustomerCode stays null until a
     * successful view reply sets it, and the save request sends whatever it holds.
     */
    String sOrderNumber, sCustomerCode;

    TextView tvOrderNumber, tvOrderDate, tvCustomerCode, tvCustomerDesc, tvCustomerOutstanding,
                tvOrderEditable;

    /**
     * Static so the static updateOrderSummary can write to them without an activity reference;
     * each onCreate rebinds them, so they point at the views of the most recently created screen.
     */
    static TextView tvSummaryItems, tvSummaryQtyPc, tvSummaryQtyKg, tvSummaryAmount;

    /**
     * Models built from the server's order lines and given to the adapter; loadOrderDetails
     * empties and refills it on every load.
     */
    ArrayList<SalesEditEntryModel> salesEditEntryModelArrayList;
    /**
     * Set to SalesEditAdapter's static list when Save is pressed; it is the same list object, so
     * clearing it on success also clears the adapter's list.
     */
    ArrayList<SalesEditEntryModel> revisedOrderArrayList;

    ListView lvOrderDetails;

    Button btnSave, btnCancel;
    boolean bEditable;

    //**** Click Interval Variables
    private long mLastClickTime = 0;
    //****

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_edit);
        this_view = findViewById(android.R.id.content);

        setTitle("Edit Invoice");

        // Retrieve Shared Preferences Data (Saved LogIn Details);
        SharedPreferences loPref = getSharedPreferences("loginPreferences", MODE_PRIVATE);
        sp_depotCode = loPref.getString("sp_site", null);

        progressBar=(ProgressBar)this.findViewById(R.id.progressBar);

        salesEditEntryModelArrayList = new ArrayList<>();

        //**** Customer Information Objects
        tvOrderNumber = findViewById(R.id.tvOrderNumber);
        tvOrderDate = findViewById(R.id.tvOrderDate);
        tvCustomerCode = findViewById(R.id.tvCustomerCode);
        tvCustomerDesc = findViewById(R.id.tvCustomerDescription);
        tvCustomerOutstanding = findViewById(R.id.tvOutstanding);
        tvOrderEditable = findViewById(R.id.tvOrderEditable);

        //**** Order Details Objects
        tvSummaryItems = findViewById(R.id.tvSummaryItems);
        tvSummaryQtyPc = findViewById(R.id.tvSummaryQtyPc);
        tvSummaryQtyKg = findViewById(R.id.tvSummaryQtyKg);
        tvSummaryAmount = findViewById(R.id.tvSummaryAmount);

        //**** Order Details ListView Objects
        lvOrderDetails = findViewById(R.id.lvOrderDetails);

        // Any exception thrown here is shown as a toast and onCreate carries on, so the Save and
        // Cancel buttons are still wired.
        try{
            //**** Order number passed in by the caller *****
            sOrderNumber = getIntent().getStringExtra("invoice_number");

            // Returns as soon as the request is queued; the views are filled later, when Volley
            // delivers the reply to the listener on the main thread.
            renderInvoiceView();

        }
        catch (Exception e){

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        //**** Action & Save buttons ****;
        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 10 seconds
                //****
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000){ // Setting Click Interval; in milliseconds
                    return;
                }
                // The time is stamped before saving, so a second tap within 10 seconds returns
                // early; for example, a tap at 5000 ms elapsed followed by one at 12000 ms gives
                // 7000 < 10000 and is ignored.
                mLastClickTime = SystemClock.elapsedRealtime();

                // **** Reset mLastClickTime on Sales Confirmation Error or Failure
                saveRevisedOrder();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending anything; the shared map is emptied later in onDestroy.
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Emptied only when the screen goes away, not when it is merely hidden, since the
            // summary is computed from this shared map.
            SalesEditAdapter.hmRevisedOrderMapping.clear();
        }
        catch(Exception e){
            Log.d("SalesEditActivity:", "******* SalesEditActivity >> onDestroy() >> catch >> Hashmap Clear Error: " + e.getMessage());
        }
    }

    /**
     * Posts depot and invoice to the view endpoint and fills the screen from the reply; with no
     * connectivity it shows only a toast and the screen stays empty.
     */
    private void renderInvoiceView(){
        try{

            if(HelperLibrary.isInternetAvailable(getApplicationContext())){

                progressBar.setVisibility(View.VISIBLE);

                // Getting Invoice / Order Details
                final HashMap<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("depot", sp_depotCode);
                mapParams.put("invoice", sOrderNumber);

                // Request a response from the provided URL.
                StringRequest strRequest = new StringRequest(Request.Method.POST, "https://android.api.example/sales/view.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String pResponse) {
                        // The spinner is hidden before parsing, so it goes away whether or not the
                        // JSON is valid.
                        progressBar.setVisibility(View.GONE);
                        Log.d(ACTIVITY_TOKEN, "Server Response: " + pResponse);

                        try {
                            JSONObject orderObject = new JSONObject(pResponse);
                            // getBoolean throws JSONException when "error" is missing or not a
                            // boolean, which falls to the catch below and is shown as a toast.
                            boolean isError = orderObject.getBoolean("error");
                            if(!isError){

                                tvOrderNumber.setText(orderObject.getString("so_nbr"));
                                tvOrderDate.setText(orderObject.getString("so_date"));
                                tvCustomerCode.setText(orderObject.getString("so_cust"));
                                // Kept so the save request can send it as the customer field.
                                sCustomerCode = orderObject.getString("so_cust");
                                tvCustomerDesc.setText(orderObject.getString("cm_desc"));
                                tvCustomerOutstanding.setText(orderObject.getString("cm_balance"));
                                tvOrderEditable.setText(orderObject.getString("so_editable"));

                                JSONArray jArray = orderObject.getJSONArray("data");
                                // Any missing field in a line throws out of loadOrderDetails, so
                                // the summary lines below are then skipped.
                                loadOrderDetails(jArray);

                                //**** Summary Details
                                tvSummaryItems.setText(orderObject.getString("so_item_count"));
                                tvSummaryQtyPc.setText(orderObject.getString("so_qty_pc"));
                                tvSummaryQtyKg.setText(orderObject.getString("so_qty_kg"));
                                tvSummaryAmount.setText(orderObject.getString("so_amount"));
                            }
                            else{
                                // On a reported error nothing is filled in and the list stays
                                // unbound, so there is nothing to edit.
                                String sError = orderObject.getString("message");
                                Toast.makeText(getApplicationContext(), sError, Toast.LENGTH_SHORT).show();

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

                        // networkResponse is null for failures with no HTTP reply, such as
                        // timeouts or no connection, so the body is logged only when one exists.
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String jsonError = new String(response.data);
                            Log.i("log volley error", jsonError);

                        }

                        Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                })
                {
                    @Override
                    protected HashMap<String, String> getParams() throws AuthFailureError {
                        // Volley sends these entries as form-encoded POST fields; the map is final
                        // so this anonymous subclass can capture it.
                        return mapParams;
                    }
                };

                // Add the request to the RequestQueue.
                VolleyRequestHandler.getInstance(SalesEditActivity.this).addToRequestQueue(strRequest);

            }
            else {
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }

        }
        catch (Exception e){

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the save payload from the adapter's static list, not from
     * salesEditEntryModelArrayList, so the quantities sent are the ones the adapter holds.
     */
    private void saveRevisedOrder(){

        boolean bInputValid = validateInputs();
        revisedOrderArrayList = SalesEditAdapter.salesEditEntryModelArrayList;

        if (bInputValid){

            btnSave.setEnabled(false); // Disable Save Button to prevent multiple clicks

            // Creating a JSON Object for order details
            String jsonString = "{\"order_details\":[";

            // Each non-null line becomes one JSON object followed by a comma; a line whose object
            // building throws is skipped without notice and the loop goes on.
            for (int i=0; i < revisedOrderArrayList.size(); i++ ){
                SalesEditEntryModel lineItem =  revisedOrderArrayList.get(i);
                if(lineItem != null){

                    try{
                        //**** Condition to Exclude Negative-Quantity Entries
                        if (lineItem.getiRevisedLineQtyPc() >= 0){

                            JSONObject json = new JSONObject();
                            json.put("ItemCode", lineItem.getsItemCode());
                            json.put("PriceLot", lineItem.getsPriceLot());
                            json.put("TradePrice", lineItem.getdTradePrice());
                            json.put("NetPrice", lineItem.getdNetPrice());
                            json.put("OriginalQty", lineItem.getiLineQtyPc());
                            json.put("RevisedQty", lineItem.getiRevisedLineQtyPc());

                            jsonString = jsonString + json.toString() + ",";
                        }

                    }
                    catch (Exception e){

                    }
                }
            }

            // Drop the trailing comma, if any entry was added
            if (jsonString.endsWith(",")){
                jsonString = jsonString.substring(0, jsonString.length()-1);
            }
            // Closing after the trim: one kept line gives {"order_details":[{...}]}, and no kept
            // lines give {"order_details":[]}, since the bare opening bracket has no comma to
            // remove.
            jsonString = jsonString + "]}";
            Log.d("*****JSON STRING*****: ", jsonString);

            // The line items travel as one string field holding the JSON text, next to the order,
            // depot, customer and a fixed type value.
            final HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("order", sOrderNumber);
            mapParams.put("depot", sp_depotCode);
            mapParams.put("customer", sCustomerCode);
            mapParams.put("type", "correction-regular");
            mapParams.put("details", jsonString);

            // Nothing is sent until the user taps Yes; with setCancelable(false) the back button
            // cannot close the dialog, so the user must tap Yes or No.
            final AlertDialog.Builder alert = new AlertDialog.Builder(SalesEditActivity.this);

            alert.setTitle("Confirmation");
            alert.setMessage("Are you sure to save?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // mapParams was built before the dialog opened, so edits made while it is
                        // showing are not included.
                        public void onClick(DialogInterface dialog, int which) {

                            //**** Call Save Order Function Here ****
                            sendRevisedOrder(mapParams);

                        }
                    });

            // No only closes the dialog; mLastClickTime is not reset here, so Save stays ignored
            // until 10 seconds after the tap.
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Action for 'NO' Button
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();

            // show() returns without waiting for an answer, so the button is enabled again at
            // once; the 10-second click window is what blocks repeat taps.
            btnSave.setEnabled(true); // Re-enable Save Button once the confirmation dialog is shown
        }
        else {

            //*** Reset mLastClickTime (click interval) on errors or failed validation
            mLastClickTime = 0;
        }

    }

    /**
     * Posts the prepared fields to the revise endpoint; the reply's "error" flag chooses between a
     * success dialog that closes the screen and an error dialog that keeps it open for another
     * try.
     */
    private void sendRevisedOrder(HashMap<String, String> mapParams){
        try{

            if(HelperLibrary.isInternetAvailable(getApplicationContext())){

                progressBar.setVisibility(View.VISIBLE);

                // Request a response from the provided URL.
                StringRequest strRequest = new StringRequest(Request.Method.POST, "https://android.api.example/sales/revise_order.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String pResponse) {
                        progressBar.setVisibility(View.GONE);
                        Log.d(ACTIVITY_TOKEN, "Server Response: " + pResponse);

                        try {
                            JSONObject orderObject = new JSONObject(pResponse);
                            boolean isError = orderObject.getBoolean("error");
                            // getString throws when "message" is missing, so such a reply goes to
                            // the catch even when "error" is false.
                            String sMessage = orderObject.getString("message");

                            if (!isError){

                                //**** Executes if NO ERROR
                                SweetAlertDialog successDialog = new SweetAlertDialog(SalesEditActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Successful!")
                                        .setContentText(sMessage)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismissWithAnimation();

                                                //**** Cleanup ArrayList, Adapter HashMap and ArrayList variables before finish()
                                                revisedOrderArrayList.clear();
                                                // The list handed to the adapter is cleared along
                                                // with the shared collections; finish follows right
                                                // after, so these lists are not read again on this
                                                // screen.
                                                salesEditEntryModelArrayList.clear();
                                                SalesEditAdapter.hmRevisedOrderMapping.clear();
                                                SalesEditAdapter.salesEditEntryModelArrayList.clear();

                                                try{
                                                    // Both screens are reached through static
                                                    // getInstance calls; if the first call throws, the
                                                    // dashboard refresh is skipped, the error is only
                                                    // logged, and finish still runs.
                                                    OrderListActivity.getInstance().refreshOrderList();  // Refresh Regular Order List
                                                    DashboardActivity.getInstance().refreshDashboard(); // Refresh Dashboard after order edit
                                                }
                                                catch (Exception e){
                                                    Log.e(ACTIVITY_TOKEN, "***** InvoiceListActivity/DashboardActivity was not refreshed... " + e.getMessage());
                                                }

                                                //**** Finish / Close Sales Edit Activity
                                                finish();
                                                Log.d(ACTIVITY_TOKEN, "***** Sales Edit Activity Finished *****");

                                            }
                                        });
                                // Neither the back button nor an outside tap closes it, so the
                                // cleanup and finish run only through the confirm button.
                                successDialog.setCancelable(false);
                                successDialog.setCanceledOnTouchOutside(false);
                                successDialog.show();

                                Log.d(ACTIVITY_TOKEN, "***** Order created successfully *****");

                            }
                            else {

                                //**** Set Default Error Message if EMPTY ****
                                if (sMessage.isEmpty()){
                                    // An empty message is replaced by the raw reply, so the error
                                    // dialog never shows blank text.
                                    sMessage = pResponse;
                                }

                                //**** Executes if HAS ERROR
                                new SweetAlertDialog(SalesEditActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Oops...")
                                        .setContentText(sMessage)
                                        .show();
                                Log.d(ACTIVITY_TOKEN, "***** Revised Order was not created. RESPONSE: " + pResponse + " *****");

                                //*** Reset mLastClickTime (click interval) on errors
                                mLastClickTime = 0;

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike a server-reported error, a network failure leaves mLastClickTime
                        // unchanged, so Save is ignored until 10 seconds after the tap.
                        progressBar.setVisibility(View.GONE);

                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String jsonError = new String(response.data);
                            Log.i("log volley error", jsonError);

                        }

                        Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                })
                {
                    @Override
                    protected HashMap<String, String> getParams() throws AuthFailureError {
                        return mapParams;
                    }
                };

                // Add the request to the RequestQueue.
                VolleyRequestHandler.getInstance(SalesEditActivity.this).addToRequestQueue(strRequest);

            }
            else {
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }

        }
        catch (Exception e){

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Rebuilds the models from the order lines, seeds the shared map and binds a new adapter. A
     * missing or mistyped field throws JSONException to the caller, which shows it as a toast; the
     * lines parsed before it stay in the list and map, and no adapter is bound.
     */
    private void loadOrderDetails(JSONArray jArray) throws JSONException{

        // Both are cleared first so a repeat load replaces the earlier lines instead of adding to
        // them.
        salesEditEntryModelArrayList.clear();
        SalesEditAdapter.hmRevisedOrderMapping.clear();
        for (int i = 0; i < jArray.length(); i++){
            JSONObject orderLine = jArray.getJSONObject(i);
            // get(i) in the map entry below is the model just added, since the list was emptied
            // and grows by one each pass. The key joins part and lot with a hyphen, so part A12
            // with lot L7 gives A12-L7; two lines with the same part and lot share a key, and the
            // later one replaces the earlier in the map while both stay in the list.
            salesEditEntryModelArrayList.add(
                    new SalesEditEntryModel(orderLine.getString("sod_part"), orderLine.getString("pt_desc"),
                            orderLine.getDouble("conv_factor"), orderLine.getString("sod_lot"),
                            orderLine.getDouble("sod_tradeprice"), orderLine.getDouble("sod_netprice"),
                            orderLine.getInt("sod_qty"),
                            orderLine.getInt("qty_avail")
                            ));
            // Every line starts in the revised order, so the summary counts the lines left unedited.
            SalesEditAdapter.hmRevisedOrderMapping.put(orderLine.getString("sod_part") + "-" + orderLine.getString("sod_lot"), salesEditEntryModelArrayList.get(i));

        }

        try{
            // A new adapter is made on every load and replaces any adapter the list view already
            // had.
            SalesEditAdapter salesEditAdapter = new SalesEditAdapter(getApplicationContext(), salesEditEntryModelArrayList);
            lvOrderDetails.setAdapter(salesEditAdapter);

        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Recomputes the four summary views from the shared map: the item count is the map size and
     * the other three are sums of each entry's revised values. For example, entries with revised
     * totals 150.0 and 49.5 and pieces 10 and 3 give amount 199.5, 13 pieces and 2 items. It
     * writes to whichever views onCreate last bound.
     */
    public static void updateOrderSummary(){
        double dOrderAmount = 0.0, dOrderQtyKG = 0.0;
        int iOrderQtyPC =0;

        // An empty map gives 0 items and zero totals, so the summary can show an order with no
        // lines left.
        int iOrderItems =  SalesEditAdapter.hmRevisedOrderMapping.size();

        //**** Updates Order Summary to display Order Amount base on the hashmap values
        for (String key:SalesEditAdapter.hmRevisedOrderMapping.keySet()) {

            dOrderAmount = dOrderAmount + SalesEditAdapter.hmRevisedOrderMapping.get(key).getdRevisedLineTotal();
            iOrderQtyPC = iOrderQtyPC + SalesEditAdapter.hmRevisedOrderMapping.get(key).getiRevisedLineQtyPc();
            dOrderQtyKG = dOrderQtyKG +  SalesEditAdapter.hmRevisedOrderMapping.get(key).getdRevisedLineQtyKg();

        }

        //**** Update Order Summary Objects ****
        tvSummaryItems.setText(Integer.toString(iOrderItems));
        tvSummaryQtyPc.setText(HelperLibrary.quantityFormat.format(iOrderQtyPC)); // Get rid of decimal point. Quantities are INTEGER values.
        // Kilograms and amount share decimalFormat, while pieces use quantityFormat above.
        tvSummaryQtyKg.setText(HelperLibrary.decimalFormat.format(dOrderQtyKG));
        tvSummaryAmount.setText(HelperLibrary.decimalFormat.format(dOrderAmount));

        Log.d("Update Summary", "****** UpdateOrderSummary() Executed ******" + dOrderAmount);
    }

    /**
     * saveRevisedOrder's else branch, which resets the click window, runs only when this returns
     * false.
     */
    private boolean validateInputs(){
        //** No validation rules yet; input is always treated as valid **

        return true;
    }




}
