/*
 * Shows and saves a goods receipt for one delivery order. On create it reads the depot code from
 * the login preferences and the order number from the launching intent, then posts both to the
 * view endpoint and fills the header fields, the item list and the summary from the reply. A Save
 * tap goes through a 10-second click guard and a confirmation dialog to sendStockReceipt, which
 * builds the item JSON by string concatenation and passes it to saveData for the save endpoint.
 * The transport location sent on save is only set once loadHeader has run, so the view reply must
 * arrive before a save. mLastClickTime is shared by both buttons and reset to 0 on each failure
 * path so Save can be retried at once.
 */
package net.zalnevia.live.itllive;

import adapters.GrrEntryAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import models.GrrEntryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class GrrActivity extends AppCompatActivity {
    /**
     * Log tag used when printing raw server replies.
     */
    static String ACTIVITY_TOKEN = "GrrActivity";
    /**
     * sp_depotCode comes from the "sp_site" preference, sStnNumber from the "do_number" intent
     * extra, and sTransportLocation from the loaded header; saveData sends all three.
     */
    String sStnNumber, sp_depotCode, sTransportLocation;
    /**
     * Overwritten for each item in sendStockReceipt; after a mismatch they hold that item's totals
     * for the snackbar text.
     */
    int iReceiptQty, iShippedQty;

    TextView tvStnNumber, tvIndentNumber, tvSourceSite, tvShippedDate, tvReceiptDate,
            tvTransportName, tvDriverContact, tvTruckNumber, tvSummaryItems, tvSummaryQtyPc, tvSummaryQtyKg;
    /**
     * Filled by loadItemList and handed to the list adapter; sendStockReceipt reads the receipt
     * quantities back from these same model objects.
     */
    ArrayList<GrrEntryModel> grrEntryArrayList;
    /**
     * Assigned from GrrEntryAdapter's static list on each Save click.
     */
    ArrayList<GrrEntryModel> grrModelArrayList;
    ListView lvGrrEntry;
    LinearLayout progressBar;
    Button btnBack, btnSave;
    View this_view;
    /**
     * Elapsed-realtime milliseconds of the last accepted Save or Back tap. Setting it to 0 lets
     * the next tap through, because elapsed time since boot is then well past the 10-second
     * window.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grr);

        // Enable edge-to-edge display
        EdgeToEdge.enable(this);

        // Handle window insets
        View rootView = findViewById(R.id.root_view);
        // Pads the root view by the status bar height at the top and the navigation bar height at
        // the bottom, so that after EdgeToEdge.enable the content does not sit under the system
        // bars.
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;
            int navigationBarHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            v.setPadding(0, statusBarHeight, 0, navigationBarHeight);
            return insets;
        });

        // Root content view, used as the anchor for every snackbar in this screen.
        this_view = findViewById(android.R.id.content);
        setTitle("DO Receipt Entry");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM);

        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        lvGrrEntry = (ListView) findViewById(R.id.lvGrrEntry);
        // Lets focusable child views inside list rows take focus instead of the row itself.
        lvGrrEntry.setItemsCanFocus(true);

        //get handle of control objects
        tvStnNumber = (TextView) findViewById (R.id.tvStnNumber);
        tvIndentNumber = (TextView) findViewById (R.id.tvIndentNumber);
        tvSourceSite = (TextView) findViewById (R.id.tvSourceSite);
        tvShippedDate = (TextView) findViewById (R.id.tvShippedDate);
        tvReceiptDate = (TextView) findViewById (R.id.tvReceiptDate);
        tvTransportName = (TextView) findViewById (R.id.tvTransportName);
        tvDriverContact = (TextView) findViewById (R.id.tvDriverContact);
        tvTruckNumber = (TextView) findViewById (R.id.tvTruckNumber);
        tvSummaryQtyPc = (TextView) findViewById(R.id.tvSummaryQtyPc);
        tvSummaryQtyKg = (TextView) findViewById(R.id.tvSummaryQtyKg);
        tvSummaryItems = (TextView) findViewById(R.id.tvSummaryItems);

        SharedPreferences sPref = getSharedPreferences("loginPreferences", MODE_PRIVATE);
        // Null when no site is stored; the null then goes into the "depot" request parameter as it
        // is.
        sp_depotCode = sPref.getString("sp_site", null);

        Intent intentObj = getIntent();
        sStnNumber = intentObj.getStringExtra("do_number");

        grrEntryArrayList = new ArrayList<GrrEntryModel>();

        // The request is asynchronous, so the list and header stay empty until the reply arrives.
        renderGrrScreen();

        btnSave = (Button) findViewById(R.id.btnSave);
        btnBack = (Button) findViewById(R.id.btnBack);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a tap at 50 000 ms followed by one at 55 000 ms is ignored, since 5 000
                // is less than 10 000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000L) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                grrModelArrayList = GrrEntryAdapter.grrModelArrayList;
                // Disabled before the dialog opens so that a second tap cannot show another
                // confirmation.
                btnSave.setEnabled(false);
                saveStockReceipt();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back shares the Save guard, so Back is also ignored for 10 seconds after a Save
                // tap.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000L) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu choices finish this screen. The dashboard intent uses
        // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing dashboard instance forward
        // instead of stacking a new one. Returning true consumes every item, including unmatched
        // ones.
        if(item.getItemId() == R.id.menu_gridMenu) {
            Intent intent = new Intent( GrrActivity.this, NavigationActivity.class );
            startActivity(intent);
            finish();
        } else if (item.getItemId() == R.id.menu_homeDashboard) {
            final Intent intent = new Intent( GrrActivity.this, DashboardActivity.class ).setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT ) ;
            startActivity(intent);
            finish();
        }

        return true;
    }

    /**
     * Logs the good, short and damaged quantity of each loaded entry, one line per row.
     */
    protected void readListViewEntry() {
        for (int i=0; i<grrEntryArrayList.size(); i++) {
            GrrEntryModel grrEntry = grrEntryArrayList.get(i);
            int goodQty = grrEntry.getiQtyReceiptGood();
            int shortQty = grrEntry.getiQtyReceiptShort();
            int damagedQty = grrEntry.getiQtyReceiptDamaged();

            Log.d("readListViewEntry()", "Loop Count: " + i + " Good Qty: " + goodQty + " | Short Qty: " + shortQty + " | Damaged Qty: " + damagedQty );
        }
    }

    protected void renderGrrScreen(){
        // When offline, only a snackbar is shown and the progress bar is never made visible.
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            // show progress bar while loading
            progressBar.setVisibility(View.VISIBLE);

            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("stn", sStnNumber);

            // Posts "depot" and "stn" as form parameters through the getParams override below.
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "https://android.erp-host.example/grr/view.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);

                    Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                    try {
                        JSONObject jObj = new JSONObject(response);

                        // Both "message" and "error" must be present; a missing key throws
                        // JSONException, which the catch turns into a toast.
                        String serverMessage = jObj.getString("message");
                        boolean error = jObj.getBoolean("error");

                        if (!error) {
                            // Runs header, then details, then summary; if the header throws, the
                            // list and summary are not loaded.
                            loadHeader(jObj.getJSONObject("header"));
                            loadItemList(jObj.getJSONArray("details"));
                            loadSummary(jObj.getJSONObject("summary"));
                        }

                        else {
                            Toast.makeText(getApplicationContext(), serverMessage, Toast.LENGTH_SHORT).show();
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
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            // Adding request to request queue
            VolleyRequestHandler.getInstance(this).addToRequestQueue(strReq);

        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    /**
     * Every header key is required, because getString throws on a missing key. The transport
     * location is not shown; it is kept only for saveData.
     */
    protected void loadHeader(JSONObject jObjHeader) throws JSONException {
        tvStnNumber.setText(jObjHeader.getString("do_nbr"));
        tvIndentNumber.setText(jObjHeader.getString("ind_nbr"));
        tvSourceSite.setText(jObjHeader.getString("ship_from"));
        tvTransportName.setText(jObjHeader.getString("transporter"));
        tvTruckNumber.setText(jObjHeader.getString("truck_no"));
        tvDriverContact.setText(jObjHeader.getString("driver_contact"));
        tvShippedDate.setText(jObjHeader.getString("ship_date"));
        tvReceiptDate.setText(jObjHeader.getString("rct_date"));

        sTransportLocation = jObjHeader.getString("transport_loc");
    }

    protected void loadItemList(JSONArray jArray) throws JSONException {
        // Cleared first so that a repeated load replaces the rows instead of appending duplicates.
        grrEntryArrayList.clear();

        for (int i=0;i < jArray.length(); i++){

            JSONObject jObjItems = jArray.getJSONObject(i);

            // Argument order is requisition number, item code, description, price lot, conversion
            // factor and shipped quantity in pieces.
            grrEntryArrayList.add(new GrrEntryModel(
                                                        jObjItems.getString("req_nbr"),
                                                        jObjItems.getString("item_code"),
                                                        jObjItems.getString("item_description"),
                                                        jObjItems.getString("price_lot"),
                                                        jObjItems.getDouble("conversion_factor"),
                                                        jObjItems.getInt("qty_shipped"))
                    );
        }

        try {
            // A new adapter is built on each load over the same list field.
            GrrEntryAdapter grr = new GrrEntryAdapter(getApplicationContext(), grrEntryArrayList);
            lvGrrEntry.setAdapter(grr);

        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    protected void loadSummary(JSONObject jObjSummary) throws JSONException {
        // Pieces and kilograms go through HelperLibrary's shared number formats; the item count is
        // printed as a plain integer.
        tvSummaryItems.setText(Integer.toString( jObjSummary.getInt("total_items")) );
        tvSummaryQtyPc.setText( HelperLibrary.quantityFormat.format(jObjSummary.getInt("total_qty_pc")) );
        tvSummaryQtyKg.setText( HelperLibrary.decimalFormat.format(jObjSummary.getDouble("total_qty_kg")) );
    }

    // Ask for confirmation before saving
    protected void saveStockReceipt(){
        // validateInputs returns true, so the confirmation dialog always appears.
        if(validateInputs()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirmation");
            builder.setMessage("Are you sure to save?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            btnSave.setEnabled(false);
                            sendStockReceipt();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Answering No clears the click guard and re-enables Save so the user
                            // can try again immediately.
                            mLastClickTime = 0;
                            btnSave.setEnabled(true);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Accepts an item only when good + short + damaged equals its shipped quantity. The first
     * mismatch or null entry stops the loop and blocks the save.
     */
    protected void sendStockReceipt() {
        String sRequisitionNumber, sItemNumber, sPriceLot;
        int iQtyReceiptGood, iQtyReceiptShort, iQtyReceiptDamaged;
        JSONObject jObj;
        Boolean validEntry = true;

        Log.d("grrEntryArrayList", grrEntryArrayList.size() + " items");

        //build json object to send to server
        String sItems = "{\"grr_details\":[";

        for (int i = 0; i < grrEntryArrayList.size(); i++) {
            GrrEntryModel grrEntry = grrEntryArrayList.get(i);
            if (grrEntry != null) {

                try {
                    sRequisitionNumber = grrEntry.getsRequisition();
                    sItemNumber = grrEntry.getsItemCode();
                    sPriceLot = grrEntry.getsPriceLot();
                    iQtyReceiptGood = grrEntry.getiQtyReceiptGood();
                    iQtyReceiptShort = grrEntry.getiQtyReceiptShort();
                    iQtyReceiptDamaged = grrEntry.getiQtyReceiptDamaged();

                    // Example: good 8, short 1, damaged 1 gives 10, which is accepted when 10 were
                    // shipped; with 9 received against 10 shipped the whole save is refused.
                    iReceiptQty = iQtyReceiptGood + iQtyReceiptShort + iQtyReceiptDamaged;
                    iShippedQty = grrEntry.getiQtyShippedPc();

                    if(iReceiptQty == iShippedQty) {
                            jObj = new JSONObject();
                            jObj.put("req_nbr", sRequisitionNumber);
                            jObj.put("item_nbr", sItemNumber);
                            jObj.put("price_lot", sPriceLot);
                            jObj.put("qty_good", iQtyReceiptGood);
                            jObj.put("qty_short", iQtyReceiptShort);
                            jObj.put("qty_damaged", iQtyReceiptDamaged);

                            // Each accepted object is followed by a comma; the comma after the
                            // last one is removed after the loop.
                            sItems = sItems + jObj.toString() + ",";
                    } else {
                        validEntry = false;

                        HelperLibrary.shortSnack(this_view, "Receipt Qty("+iReceiptQty+") does not match with Shipped Qty("+iShippedQty+") " +
                                                                "for Item# "+ sItemNumber );

                        Log.d("InvalidInputError", "Item " + sItemNumber + " | Shipped Qty does not match with Receipt Qty!!!!");

                        btnSave.setEnabled(true);
                        // Items appended before the mismatch are discarded with the rest, because
                        // validEntry is now false.
                        break;
                    }

                } catch (Exception e) {
                    // the failing item is skipped and the loop goes on
                    Log.d("InvalidDoubleException", e.getMessage());
                }
            } else {
                // A null entry blocks the save in the same way as a quantity mismatch.
                validEntry = false;
                Log.d("saveStockReceipt()", "***** ERROR: Invalid GRR Object!! ");

                btnSave.setEnabled(true);

                break;
            }
        }

        // drop the trailing comma, if any
        if (sItems.endsWith(",")) {
            sItems = sItems.substring(0, sItems.length() - 1);
        }
        // Example: "{\"grr_details\":[{a},{b}," becomes "{\"grr_details\":[{a},{b}]}". If every
        // item was skipped by the catch, the result is "{\"grr_details\":[]}", and that is still
        // sent while validEntry is true.
        sItems = sItems + "]}";
        Log.d("*****JSON STRING*****: ", sItems);
        if(validEntry) {
            //call volley service to save to server
            saveData(sp_depotCode, sStnNumber, sTransportLocation, sItems); //Saving data to server
        } else {
            // Clearing the guard lets the user correct the quantities and tap Save again without
            // waiting.
            mLastClickTime = 0;
        }

        btnSave.setEnabled(true);
    }

    /**
     * Posts the depot, order number, transport location and item JSON as form fields. On success
     * the screen closes; on a server error, network error or no connection the click guard is
     * cleared.
     */
    public void saveData(final String depot_code, final String do_number, final String transport_location, final String items) {
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            // show progress bar while saving
            progressBar.setVisibility(View.VISIBLE);

            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", depot_code);
            params.put("do_nbr", do_number);
            params.put("transport", transport_location);
            // The whole item array is sent as one string field, not as separate form entries.
            params.put("grr_details", items);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "https://android.erp-host.example/grr/save.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);

                    Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                    try {
                        JSONObject jObj = new JSONObject(response);

                        String serverMessage = jObj.getString("message");
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {

                            // The dialog cannot be dismissed by back or by an outside touch, so
                            // only its confirm button closes it. That button clears the list, has
                            // the pending-receipts screen reload, and finishes this screen.
                            SweetAlertDialog successAlert = new SweetAlertDialog(GrrActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Successful!")
                                    .setContentText(serverMessage)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dlg) {
                                            dlg.dismissWithAnimation();

                                            grrEntryArrayList.clear();
                                            // Reloads the pending list through
                                            // PendingGrrActivity's static instance before this
                                            // screen closes.
                                            PendingGrrActivity.getInstance().startLoadData();
                                            finish();

                                            Log.d("Activity Finished", "***** GRR Activity Finished *****");
                                        }
                                    });
                            successAlert.setCancelable(false);
                            successAlert.setCanceledOnTouchOutside(false);
                            successAlert.show();
                            Log.d("GRR Created", "***** GRR created successfully *****");

                        } else {
                            // Falls back to the raw reply text when the server message is empty.
                            String message = (!serverMessage.isEmpty()) ? serverMessage : response;

                            SweetAlertDialog errorAlert = new SweetAlertDialog(GrrActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Oops...")
                                    .setContentText(message);
                            errorAlert.show();
                            Log.d(ACTIVITY_TOKEN, "***** GRR was not created. RESPONSE: " + message + " *****");
                            mLastClickTime = 0;
                            btnSave.setEnabled(true);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        HelperLibrary.shortSnack(this_view, e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // As on a server error, the click time is cleared so Save can be tapped again.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    mLastClickTime = 0;
                    btnSave.setEnabled(true);
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            // Sets an initial timeout of 0 ms together with Volley's default retry count and
            // backoff multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            VolleyRequestHandler.getInstance(this).addToRequestQueue(strReq);

        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
            // Offline: nothing is sent, and the guard is cleared so Save works again as soon as
            // the network returns.
            mLastClickTime = 0;
        }

        btnSave.setEnabled(true);
    }

    /**
     * Always returns true, so saveStockReceipt never refuses at this step.
     */
    private boolean validateInputs() {
        return true;
    }
}
