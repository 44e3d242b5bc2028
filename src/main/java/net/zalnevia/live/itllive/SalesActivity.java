/*
 * Builds an invoice-entry screen for the customer passed in the intent. It posts the depot and
 * customer codes to a server and turns the returned JSON array into list rows. Tapping a row opens
 * a dialog where discount and quantity are edited and checked; accepted lines are written back
 * into the row's model and kept in orderMapping, after which the summary labels and invoiceTotal
 * are recomputed. The preview button only moves on when invoiceTotal is non-zero and within the
 * customer's available credit. Views and totals sit in static fields, so onCreate must assign them
 * before the static clearOrderSummary() or getInstance() are used.
 */
package net.zalnevia.live.itllive;

import adapters.SalesEntryAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import models.CustomerModel;
import models.PromoItemModel;
import models.SalesEntryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class SalesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag shared by every Log call in this class.
     */
    static String ACTIVITY_TOKEN = "SalesActivity";
    private  long mLastClickTime = 0;
    /**
     * Content root of the activity, used as the snackbar anchor in renderSalesScreen() and
     * previewSalesOrder().
     */
    static View this_view;
    /**
     * Set in onCreate and handed out by getInstance(); it holds whichever instance was created
     * most recently.
     */
    static SalesActivity thisActivity;
    ImageView iv_itemImage;
    /**
     * Copied from the customer's available credit in onCreate and compared with invoiceTotal in
     * previewSalesOrder(). Being static, it keeps its earlier value (0 on first use) if that read
     * throws.
     */
    static double creditLimit;
    /**
     * Written by updateOrderSummary(), zeroed by clearOrderSummary() and read by
     * previewSalesOrder() as the gate before leaving this screen.
     */
    static double invoiceTotal;

    /**
     * Stays null until the first successful server response reaches refreshSalesScreen();
     * onClick() checks for that.
     */
    SalesEntryAdapter adapter;
    ProgressBar progressBar;
    ListView lvSalesEntry;

    String sp_depotCode;
    /**
     * Read from the "customer_object" intent extra and forwarded unchanged to the preview screen.
     */
    CustomerModel customerObject;

    static TextView
            tv_customerDesc,
            tv_availableCreditLimit
    ;

    /**
     * Summary row, set to zero by clearOrderSummary() and filled by updateOrderSummary().
     */
    static TextView
            tv_summaryItems,
            tv_summaryQtyPC,
            tv_summaryQtyKG,
            tv_summaryAmount,
            tv_outstanding
    ;

    /**
     * The four filter buttons route through onClick(); preview and reset get their own anonymous
     * listeners in onCreate.
     */
    static Button
            btnFilterTeaItems,
            btnFilterFoodItems,
            btnFilterAgroItems,
            btnFilterAllItems,
            btn_preview,
            btn_resetList
    ;

    /**
     * Rows built from the server response; the dialog edits these model objects in place.
     */
    ArrayList<SalesEntryModel> salesEntryArrayList;
    ArrayList<PromoItemModel> promoItemModelArrayList;
    /**
     * Accepted order lines keyed "item code-price lot", for example "A1-L2". Only lines with a
     * quantity above zero are stored, and each key holds at most one entry. updateOrderSummary()
     * sums over this map.
     */
    private HashMap<String, SalesEntryModel> orderMapping= new HashMap<String, SalesEntryModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);

        // Static references must be set before clearOrderSummary() and the network callbacks touch
        // them.
        thisActivity = this;
        this_view = findViewById(android.R.id.content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Invoice Create");

        // --------- Fetch SharedPreferences and extract data
        SharedPreferences loginPreferences;
        loginPreferences = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        // Depot code saved at login; it is null if the key is absent, and it is sent as the
        // "depot" POST parameter.
        sp_depotCode = loginPreferences.getString("sp_site", null);

        // --------- fetching object references
        tv_customerDesc = (TextView) findViewById(R.id.tv_customerDesc);
        tv_availableCreditLimit = (TextView) findViewById(R.id.tv_availableCreditLimit);

        tv_summaryItems = (TextView) findViewById(R.id.tv_summaryItems);
        tv_summaryQtyPC = (TextView) findViewById(R.id.tv_summaryQtyPc);
        tv_summaryQtyKG = (TextView) findViewById(R.id.tv_summaryQtyKg);
        tv_summaryAmount = (TextView) findViewById(R.id.tv_summaryAmount);

        btn_preview = (Button) findViewById(R.id.btn_next);
        btn_resetList = (Button) findViewById(R.id.btn_resetList);

        btnFilterTeaItems = (Button) findViewById(R.id.btnFilterTeaItems);
        btnFilterTeaItems.setOnClickListener(this);

        btnFilterFoodItems = (Button) findViewById(R.id.btnFilterFoodItems);
        btnFilterFoodItems.setOnClickListener(this);

        btnFilterAgroItems = (Button) findViewById(R.id.btnFilterAgroItems);
        btnFilterAgroItems.setOnClickListener(this);

        btnFilterAllItems = (Button) findViewById(R.id.btnFilterAllItems);
        btnFilterAllItems.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        lvSalesEntry = (ListView) findViewById(R.id.listViewSalesEntry);
        lvSalesEntry.setItemsCanFocus(true);

        salesEntryArrayList = new ArrayList<>();
        promoItemModelArrayList = new ArrayList<>();
        // Every later customer lookup (credit, premium flag, code, description) goes through this
        // object.
        customerObject = (CustomerModel) getIntent().getSerializableExtra("customer_object");

        // --------- extract available credit limit
        try {
            // Wrapped so that a null or failing customer object is only logged here instead of
            // ending onCreate.
            creditLimit = customerObject.getAvailableCreditLimit();
        } catch (Exception e) {
            Log.d(ACTIVITY_TOKEN, "****** Credit Limit: " + e.getMessage());
        }

        // --------- Set summary to 0
        clearOrderSummary();

        // --------- Populate objects with values
        renderSalesScreen();

        // ----------- handle reset button
        btn_resetList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the totals and saved lines, then fetches the item list again.
                resetSalesScreen();
            }
        });

        // ----------- handle preview button
        btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // previewSalesOrder() runs synchronously between showing and hiding the spinner.
                progressBar.setVisibility(View.VISIBLE);

                previewSalesOrder();

                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The filter buttons carry their search term in the view tag
        String search = v.getTag().toString();

        // Each filter button's tag text is the search term handed to the adapter's filter.
        Log.d(ACTIVITY_TOKEN, "########## SEARCHING... " + search);
        // Before any data has loaded there is no adapter to filter, so the user gets a toast
        // instead.
        if(adapter!=null){
            adapter.getFilter().filter(search);
        } else {
            Log.d(ACTIVITY_TOKEN, "******* Empty result set returned!!");
            Toast.makeText(getApplicationContext(), "Empty result set returned", Toast.LENGTH_SHORT).show();
        }

    }


    /*
     *  WINDOW UI CONTROL FUNCTIONS
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, and the order lines held in orderMapping go with it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     *  VOLLEY HTTP HANDLE: GET ORDER PAD
     * */
    private void renderSalesScreen() {
        // Fills the header, then, when a network is available, posts depot and customer
        // asynchronously. The response listener hands the "data" array to refreshSalesScreen().
        // When offline, only a snackbar appears and the current list stays as it is.
        Log.d(ACTIVITY_TOKEN, "renderSalesScreen() >> method executing...");


        // --------- populate android UI
        try {
            // The description and formatted available credit are shown; a failure here is logged
            // and the request still goes out.
            tv_customerDesc.setText(customerObject.getDescription());
            tv_availableCreditLimit.setText(HelperLibrary.decimalFormat.format(customerObject.getAvailableCreditLimit()));
        } catch (Exception e) {
            Log.d(ACTIVITY_TOKEN, e.getMessage());
        }

        // --------- check network connectivity
        if(HelperLibrary.isInternetAvailable(this.getApplicationContext())) {
            // --------- Show indeterminate spinner
            progressBar.setVisibility(View.VISIBLE);

            // --------- setup HTTP Post Variables
            final HashMap<String, String> params = new HashMap<>();
            // These two entries become the POST body through getParams() below.
            params.put("depot", sp_depotCode);
            params.put("customer", customerObject.getCustomer());

            // --------- call http request
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.erp-host.example/sales/add_backdated.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // --------- Hide Progress Bar
                            progressBar.setVisibility(View.GONE);
                            // The body is expected to be a JSON object with a boolean "error", a
                            // string "message" and, on success, a "data" array.
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {

                                // --------- extract JSON payload
                                JSONObject responseObject = new JSONObject(response);
                                // "message" is read before the error flag, so a reply without it
                                // throws JSONException and lands in the catch below even when
                                // "error" is false.
                                String responseMessage = responseObject.getString("message");

                                // --------- check if no error
                                if(!responseObject.getBoolean("error")) {

                                    // Only the success branch rebuilds the list; an error reply
                                    // leaves the current rows and adapter in place.
                                    JSONArray jArray = responseObject.getJSONArray("data");
                                    refreshSalesScreen(jArray);
                                } else {

                                    // --------- pop-up error message
                                    Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // Malformed JSON is reported in a toast; the list is not touched.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // --------- Hide Progress Bar
                            progressBar.setVisibility(View.GONE);
                            // Transport or HTTP failures end up here; the spinner is hidden so the
                            // screen does not stay busy.
                            Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    // Volley form-encodes this map as the POST body.
                    return params;
                }
            };

            //adding the string request to request queue
            VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);


        } else {
            // --------- pop-up no network message
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    /*
     *  RESET SALES SCREEN
     * */
    private void resetSalesScreen() {

        // ------------ Set summary to 0
        clearOrderSummary();
        // The map has to be emptied along with the labels. Otherwise the next updateOrderSummary()
        // would count lines entered before the reset.
        orderMapping.clear();

        // Zeroes the totals, drops the saved lines and reloads the item list from the server.
        renderSalesScreen();
    }

    /*
     *  REFRESH SALES SCREEN
     * */
    private void refreshSalesScreen(JSONArray jArray) throws JSONException{
        // Rebuilds salesEntryArrayList from the JSON rows and binds a fresh adapter and item-click
        // listener to the list view.
        try {
            // Clearing first makes a reload replace the rows rather than append to them.
            salesEntryArrayList.clear();
            promoItemModelArrayList.clear();

            for(int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                PromoItemModel promoItem = null;

                // The flag is compared as the string "true", and "promo_offer" is itself a JSON
                // string that is parsed a second time. If promo parsing fails, promoItem stays
                // null and the row is still added.
                if(jObject.getString("has_promo").equals("true")) {
                    try {
                        JSONObject promoData = new JSONObject(jObject.getString("promo_offer"));
                        promoItem = new PromoItemModel(
                                jObject.getString("item_code"),
                                jObject.getString("price_lot"),
                                promoData.getString("promo_item"),
                                promoData.getString("promo_item_desc"),
                                promoData.getDouble("promo_um_conv"),
                                promoData.getString("promo_item_lot"),
                                promoData.getInt("bundle_qty"),
                                promoData.getInt("promo_item_qty"),
                                promoData.getDouble("promo_netprice")
                        );
                    } catch (Exception e) {
                        Log.d(ACTIVITY_TOKEN, "***** ERROR in adding Promo Items: " + e.getMessage());
                    }
                }

                // A missing or mistyped field in any row jumps to the outer catch. That skips the
                // adapter setup below, so the list view keeps whatever adapter it had.
                salesEntryArrayList.add(new SalesEntryModel(
                        jObject.getString("item_code"),
                        jObject.getString("item_desc"),
                        jObject.getString("prod_line"),
                        jObject.getDouble("conv_factor"),
                        jObject.getString("price_lot"),
                        jObject.getDouble("trade_price"),
                        jObject.getDouble("discount"),
                        jObject.getDouble("net_price"),
                        jObject.getDouble("threshold_price"),
                        jObject.getInt("qty_avail"),
                        jObject.getString("has_promo"),
                        promoItem
                ));
            }

            // ---------- associate order list to adapter
            try {
                // A new adapter is made on every refresh; onClick() filters through this
                // reference.
                adapter = new SalesEntryAdapter(getApplicationContext(), salesEntryArrayList);
                lvSalesEntry.setAdapter(adapter);


                // --------- List listener to open order dialog
                lvSalesEntry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // --------- get current selected item object
                        SalesEntryModel entryModel = (SalesEntryModel) adapter.getItem(position);
                        openPriceLotDialog(position, entryModel);
                    }
                });
            } catch (Exception e) {
                Log.e(ACTIVITY_TOKEN, e.getMessage());
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Exception: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /*
     *  OPEN POP-UP DIALOG
     * */
    private void openPriceLotDialog(int position, SalesEntryModel entryModel) {
        // Opens a dialog prefilled from the row's model. Discount edits recompute net price and
        // subtotal as the user types, and quantity edits recompute the subtotal. "Add" checks the
        // input, writes it back into the model, updates orderMapping and refreshes the summary.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_lot_details);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // The window attributes are copied and sized to wrap content here, but they are applied
        // only after show() at the end.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // ------------- FETCH UI OBJECT REFERENCES
        final LinearLayout layoutErrorMessage = (LinearLayout) dialog.findViewById(R.id.layoutErrorMessage);
        final TextView tvErrorMessage = (TextView) dialog.findViewById(R.id.tvErrorMessage);
        TextView tvItemDescription = (TextView) dialog.findViewById(R.id.tvItemDescription);


        final EditText etTradePrice = (EditText) dialog.findViewById(R.id.etTradePrice);
        final EditText etDiscount = (EditText) dialog.findViewById(R.id.etDiscount);
        final EditText etNetPrice = (EditText) dialog.findViewById(R.id.etNetPrice);
        final EditText etThresholdPrice = (EditText) dialog.findViewById(R.id.etThresholdPrice);
        final EditText etQtySold = (EditText) dialog.findViewById(R.id.etQtySold);
        final EditText etSubtotal = (EditText) dialog.findViewById(R.id.etSubtotal);

        // ----------- extract additional data
        final int iQtyOnHand = entryModel.get_qty_available();

        // --------- assign value to object references
        tvItemDescription.setText(entryModel.get_item_desc());
        // Because a successful add writes into this same model, reopening an item shows the values
        // saved last time.
        etTradePrice.setText(Double.toString(entryModel.get_trade_price()));
        etDiscount.setText(Double.toString(entryModel.get_discount()));
        etNetPrice.setText(Double.toString(entryModel.get_net_price()));
        etThresholdPrice.setText(Double.toString(entryModel.get_threshold_price()));
        etQtySold.setText(Integer.toString(entryModel.getLineQtyPcs()));
        etSubtotal.setText(HelperLibrary.decimalFormat.format(entryModel.getLineTotal()));

        // --------- Enable discount shoetbox only if customer is premium & net price exceeds threshold price
        if(customerObject.isPremium()) {
            // The discount can be edited only for premium customers whose net price is strictly
            // above the threshold. For example, net 95 with threshold 95 disables it.
            if(entryModel.get_net_price() <= entryModel.get_threshold_price()) {
                etDiscount.setEnabled(false);
            } else {
                etDiscount.setEnabled(true);
            }
        } else {
            etDiscount.setEnabled(false);
        }

        // ---------- Follow net price on discount change
        etDiscount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charseq, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty or unparsable discount text counts as 0, so the net price falls back to
                // the trade price.
                Double discount = 0d;
                try{
                    discount = Double.valueOf(editable.toString());
                } catch (Exception e) {
                    Log.d("DoubleException", "onTextChanged: " + e.getMessage());
                }

                // The net price always derives from the model's trade price, not from the box.
                // Example: trade 100, discount 5 gives net 95; with quantity 3 the subtotal is
                // 285.
                Double netPrice = entryModel.get_trade_price() - discount;
                Double subTotal;
                // A blank or invalid quantity stays 0, giving a subtotal of 0.
                int iQtySold = 0;

                // --------- Set value to net price object
                etNetPrice.setText(netPrice.toString());

                // --------- Set value to subtotal after calculation
                try {
                    iQtySold = Integer.valueOf(etQtySold.getText().toString());
                } catch (Exception e) { }

                subTotal = iQtySold * netPrice;
                etSubtotal.setText(HelperLibrary.decimalFormat.format(subTotal));
            }
        });

        // ---------- Compute for sub total
        etQtySold.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                Double netPrice = 0d;
                Double subTotal;
                int iQtySold = 0;

                // --------- Set value to subtotal after calculation
                try {
                    // The text is trimmed before parsing; a blank box leaves the quantity at 0.
                    iQtySold = new Integer(editable.toString().trim());
                } catch (Exception e) { }

                netPrice = new Double(etNetPrice.getText().toString());

                // Uses whatever net price the box currently shows, which may come from the
                // discount watcher above.
                subTotal = iQtySold * netPrice;
                etSubtotal.setText(HelperLibrary.decimalFormat.format(subTotal));
            }
        });

        // ------------ CLOSE BUTTON HANDLER
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the dialog's edits; the model and orderMapping are left as they
                // were.
                dialog.dismiss();
            }
        });

        // ------------ ADD TO LIST BUTTON HANDLER
        View btnAddToList = dialog.findViewById(R.id.btAddToList);
        btnAddToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double discount;
                Double netPrice = 0d;
                Double threshold;
                Double dLineTotal;
                int iQtySold = 0;
                // Set to 1 only when the quantity cannot be parsed; it blocks all further checks
                // and saving.
                int iBoolError = 0;

                // --------- fetch values from text boxes
                threshold = new Double(etThresholdPrice.getText().toString());

                try {
                    // Any parse failure sets the discount to 0 and logs it.
                    discount = (etDiscount.getText().toString() != "") ? new Double(etDiscount.getText().toString()) : 0;
                } catch (Exception e) {
                    discount = 0d;
                    Log.e(ACTIVITY_TOKEN, e.getMessage());
                }

                try {
                    // If parsing fails, netPrice keeps its initial 0.
                    netPrice = (etNetPrice.getText().toString() != "") ? new Double(etNetPrice.getText().toString()) : 0;
                } catch (Exception e)  {
                    Log.e(ACTIVITY_TOKEN, e.getMessage());
                }

                try {
                    // An unparsable quantity, such as empty text, shows "Please input quantity!"
                    // and saves nothing.
                    iQtySold = (etQtySold.getText().toString() != "") ? Integer.valueOf(etQtySold.getText().toString()) : 0;
                } catch (Exception e) {
                    iBoolError = 1;
                    layoutErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText("Please input quantity!");
                    Log.e(ACTIVITY_TOKEN, e.getMessage());
                }


                // --------- error handling if input is null
                if(iBoolError == 0) {
                    layoutErrorMessage.setVisibility(View.GONE);

                    // --------- error handling if premium customer has reached the threshold price
                    if(customerObject.isPremium() && netPrice < threshold) {
                        layoutErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("Discount limit exceeded! " + netPrice + " < " + threshold);
                        layoutErrorMessage.setVisibility(View.VISIBLE);

                        // --------- error handling if quantity has reach the maximum qty on hand available
                    } else if(iQtySold > iQtyOnHand) {
                        layoutErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("Insufficient Stock! Available: " + iQtyOnHand);
                        layoutErrorMessage.setVisibility(View.VISIBLE);

                        // --------- proceed if all validation passes
                    } else {
                        layoutErrorMessage.setVisibility(View.GONE);

                        // Example: quantity 12 at net 95 with conversion factor 0.5 gives a line
                        // total of 1140 and 6 kg.
                        dLineTotal = iQtySold * netPrice;
                        Double kgQtyTotal = iQtySold * entryModel.get_conv_factor();

                        // Writing into the shown model means the list row and the orderMapping
                        // entry share one object.
                        entryModel.set_discount(discount);
                        entryModel.set_net_price(netPrice);
                        entryModel.set_sales_price(netPrice);
                        entryModel.setLineQtyPcs(iQtySold);
                        entryModel.setLineQtyKg(kgQtyTotal);
                        entryModel.setLineTotal(dLineTotal);

                        // --------- Calculate Promo Item Qty based on quantity sold
                        if(entryModel.isbHasPromo()) {
                            PromoItemModel promoItemModel = entryModel.getPromoItemModel();
                            // Integer division gives whole free units only; for example, 25 sold
                            // with an applied quantity of 10 yields 2.
                            promoItemModel.setiFreeQtyTotal(iQtySold / promoItemModel.getiAppliedQty());

                            entryModel.setPromoItemModel(promoItemModel);
                        }

                        // --------- Replace entry in SalesEntry Array List (position is in the filtered list)
                        salesEntryArrayList.set(salesEntryArrayList.indexOf(entryModel), entryModel);
                        adapter.notifyDataSetChanged();

                        // --------- check hashmap order list
                        String orderKey = entryModel.get_item_code() + "-" + entryModel.get_price_lot();
                        // The old line is removed first, so saving a quantity of 0 deletes the
                        // item from the order instead of keeping a stale entry.
                        if(orderMapping.containsKey(orderKey)) {
                            orderMapping.remove(orderKey);
                        }

                        // --------- keep the entry in the order list only if quantity > 0
                        if(iQtySold > 0){
                            orderMapping.put(orderKey, entryModel);
                        }

                        // dialog close after add to order list
                        updateOrderSummary();
                        // The dialog closes only on a successful add; any failed check keeps it
                        // open with the error row visible.
                        dialog.dismiss();
                    }
                }

            }
        });

        dialog.show();
        // Set after show(), so the wrap-content size applies to the displayed window.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Static, so it relies on onCreate having assigned the summary views. It zeroes the labels and
     * invoiceTotal but leaves orderMapping untouched; resetSalesScreen() clears that separately.
     */
    public static void clearOrderSummary() {
        tv_summaryItems.setText("0");
        tv_summaryQtyPC.setText("0");
        tv_summaryQtyKG.setText("0.00");
        tv_summaryAmount.setText("0.00");
        invoiceTotal = 0;
    }

    /**
     * Recomputes all four totals from scratch over orderMapping each time. Example: lines of 1140
     * and 300 give 2 items and an amount of 1440.
     */
    public void updateOrderSummary() {
        int sumItems = this.orderMapping.size();
        double sumAmount = 0;
        int sumQtyPC = 0;
        double sumQtyKG = 0;

        for(String key : this.orderMapping.keySet()) {
            sumAmount += this.orderMapping.get(key).getLineTotal();
            sumQtyPC += this.orderMapping.get(key).getLineQtyPcs();
            sumQtyKG += this.orderMapping.get(key).getLineQtyKg();
        }


        // A formatting failure is only logged, yet invoiceTotal below is still updated.
        try {
            tv_summaryItems.setText(Integer.toString(sumItems));
            tv_summaryQtyPC.setText(HelperLibrary.quantityFormat.format(sumQtyPC));
            tv_summaryQtyKG.setText(HelperLibrary.decimalFormat.format(sumQtyKG));
            tv_summaryAmount.setText(HelperLibrary.decimalFormat.format(sumAmount));
        } catch (Exception e) {
            Log.d(ACTIVITY_TOKEN, "****** Exception in updateOrderSummary: " + e.getMessage());
        }

        // --------- Update invoice total
        this.invoiceTotal = sumAmount;

    }

    /**
     * A total of exactly 0 or one above creditLimit shows a snackbar and stays on this screen; a
     * total equal to the limit passes. Example: limit 1000 and total 1440 is refused. Only the
     * customer object goes into the intent.
     */
    private void previewSalesOrder() {

        // --------- check if amount not equal zero
        if(this.invoiceTotal == 0) {
            HelperLibrary.shortSnack(this_view, "Please input quantity!");
            mLastClickTime = 0;
            return;
        }

        // check if amount does not exceed credit limit
        if(this.invoiceTotal > this.creditLimit) {
            HelperLibrary.shortSnack(this_view, "Credit limit exceeds!");
            mLastClickTime = 0;
            return;
        }

        // The next screen receives just the customer; the order lines are not put into the intent
        // here.
        Intent intent = new Intent(SalesActivity.this, SalesPreviewActivity.class);
        intent.putExtra("customer_object", customerObject);

        startActivity(intent);
    }


    // Static method to get class instance
    public static SalesActivity getInstance() {
        // Returns null until some instance has run onCreate.
        return thisActivity;
    }

}
