/*
 * Runs the sales return entry screen for one customer taken from the launching intent: it fills in
 * the customer name, address, outstanding amount and today's date, then posts the depot and
 * customer codes to the server. The server's JSON reply is parsed into itemsList, where each item
 * carries a map from its code to its price lots, and the item descriptions fill the spinner.
 * Tapping the price lot field opens a dialog that lists the selected item's lots. It does this
 * through the static map in SalesReturnLotAdapter, which is cleared and refilled each time the
 * dialog opens.
 */
package net.zalnevia.live.itllive;

import adapters.SalesReturnLotAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.util.List;
import java.util.Map;

import models.CustomerModel;
import models.ReturnItemLotModel;
import models.ReturnItemModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class SalesReturnActivity extends AppCompatActivity {

    /**
     * Used as the log tag when the raw server response is written to the log.
     */
    static String ACTIVITY_TOKEN = "SalesReturnActivity";

    View this_view;
    LinearLayout progressBar;

    TextView tvCustomerName;
    TextView tvCustomerAddress;

    EditText etOutstanding;
    EditText etReversalDate;
    EditText etPriceLot;
    EditText etNetPrice;
    EditText etReturnQty;

    Spinner spinnerItem;

    Button btnCancel;
    Button btnSave;

    /**
     * Filled only by the server response; spinner position p maps to index p - 1 here, because
     * position 0 holds "Please select".
     */
    ArrayList<ReturnItemModel> itemsList;

    private long mLastClickTime = 0;

    /**
     * These three are set in renderScreen from the intent's customer model; the code is later sent
     * as the "customer" parameter.
     */
    String sCustomerName;
    String sCustomerCode;
    Double dOutstanding;

    /**
     * Read from the "loginPreferences" file under key "sp_site"; it is null when that key is
     * absent, and it is sent as the "depot" parameter.
     */
    String sp_depotCode;

    /**
     * The list exists before onCreate, so the response handler can append to it without a null
     * check.
     */
    public SalesReturnActivity() {
        itemsList = new ArrayList<ReturnItemModel>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return);

        // initComponents must run before renderScreen, because renderScreen writes into the views
        // and the request reads sp_depotCode and progressBar.
        initActionBar();
        initComponents();
        renderScreen();

        etPriceLot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Price Lot Clicked", Toast.LENGTH_SHORT).show();
                openLotBreakdownDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both menu choices close this screen after starting the target; any other item is still
        // reported as handled by returning true.
        if (item.getItemId() == R.id.menu_gridMenu) {
            startActivity(new Intent(SalesReturnActivity.this, NavigationActivity.class));
            finish();
        } else if (item.getItemId() == R.id.menu_homeDashboard) {
            // REORDER_TO_FRONT brings an existing dashboard instance to the front instead of
            // stacking a new one.
            startActivity(new Intent(SalesReturnActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }

        return true;
    }

    protected void initActionBar() {
        setTitle("Sales Return Entry");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    protected void initComponents() {
        this_view = findViewById(android.R.id.content);

        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvCustomerAddress = (TextView) findViewById(R.id.tvCustomerAddress);

        etOutstanding = (EditText) findViewById(R.id.etOutstanding);
        etReversalDate = (EditText) findViewById(R.id.etReversalDate);
        etPriceLot = (EditText) findViewById(R.id.etPriceLot);
        etNetPrice = (EditText) findViewById(R.id.etNetPrice);
        etReturnQty = (EditText) findViewById(R.id.etReturnQty);

        spinnerItem = (Spinner) findViewById(R.id.spinnerItem);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSave = (Button) findViewById(R.id.btnSave);

        sp_depotCode = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE).getString("sp_site", null);
    }

    private void renderScreen() {
        try {

            // If the extra is missing, the cast yields null and getCustomer throws; the catch
            // below only logs it, so no request is sent and the spinner stays empty.
            CustomerModel customerModel = (CustomerModel) getIntent().getSerializableExtra("customer_object");
            sCustomerCode = customerModel.getCustomer();
            sCustomerName = customerModel.getDescription();
            dOutstanding = customerModel.getOutstanding();

            tvCustomerName.setText(customerModel.getDescription());
            tvCustomerAddress.setText(customerModel.getCustomerAddress());
            etOutstanding.setText(HelperLibrary.decimalFormat.format(customerModel.getOutstanding()));
            etReversalDate.setText(HelperLibrary.today("dd MMM, yyyy"));

            // Called last so sCustomerCode is already set when it is put into the request
            // parameters.
            renderItemsList();

        } catch (Exception e) {
            Log.d("Rendering Exception", "******* " + e.getMessage());
        }
    }

    private void renderItemsList() {

        String URL = "https://android.salesapp.example/sales/add_return.php";

        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {

            // The bar stays visible until either the success listener or the error listener hides
            // it.
            progressBar.setVisibility(View.VISIBLE);

            // The map is final so the anonymous request subclass can return it from getParams;
            // Volley sends it as the form body of the POST.
            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("customer", sCustomerCode);

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // getBoolean throws JSONException when "error" is missing, which
                                // lands in the catch below and shows a toast.
                                if (!jsonResponse.getBoolean("error")) { //successfull response

                                    //loop through the response JSON object
                                    JSONArray jsonItemsArray = jsonResponse.getJSONArray("items");
                                    // Each element needs "item_code", "description" and "lots". If
                                    // one is missing, the loop stops, items already added stay in
                                    // itemsList and the spinner is not filled.
                                    for (int i = 0; i < jsonItemsArray.length(); i++) {

                                        JSONObject itemObject = (JSONObject) jsonItemsArray.get(i);
                                        JSONArray jsonLotArray = itemObject.getJSONArray("lots");

                                        //populate a HashMap object for every item and lot combination
                                        Map<String, List<ReturnItemLotModel>> hmItemLot = prepareItemLotMapping(itemObject.getString("item_code"), jsonLotArray);

                                        //the item model holds the item with its lots and the price of each lot
                                        ReturnItemModel itemModel = new ReturnItemModel(
                                                itemObject.getString("item_code"),
                                                itemObject.getString("description"),
                                                hmItemLot
                                        );

                                        itemsList.add(itemModel);
                                    }

                                    // The spinner is built only once every item has been parsed.
                                    populateItemsSpinner();

                                } else { //error response from server
                                    Toast.makeText(getApplicationContext(), jsonResponse.getString("message").toString(), Toast.LENGTH_SHORT).show();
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

            // Add the request to the RequestQueue.
            VolleyRequestHandler.getInstance(SalesReturnActivity.this).addToRequestQueue(stringRequest);

        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    //fills the item spinner with the descriptions of the loaded return items
    protected void populateItemsSpinner() {
        // Item i of itemsList ends up at spinner position i + 1, which is the offset
        // openLotBreakdownDialog relies on.
        ArrayList<String> spinnerItemsList = new ArrayList<String>();

        //first line of list is the default "Please select" value
        spinnerItemsList.add("Please select");

        //loop through the ArrayList<ReturnItemModel> called itemsList
        for (int i = 0; i < itemsList.size(); i++) {
            spinnerItemsList.add(itemsList.get(i).getsItemDescription());
        }

        //create Adapter for the Spinner
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItemsList);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Attach Adapter to the Spinner
        spinnerItem.setAdapter(itemsAdapter);
    }

    //builds a map from the item code to the list of its price lots
    private Map prepareItemLotMapping(String itemCode, JSONArray lotsArray) throws JSONException {
        //create variables to be used in this method
        Map<String, List<ReturnItemLotModel>> hmTemp = new HashMap<String, List<ReturnItemLotModel>>();
        // The same list object is stored under the same key on each pass, so the map ends with one
        // entry holding all lots in JSON order. For example, three lots give {code: [l1, l2, l3]},
        // and an empty lots array leaves the map empty.
        List<ReturnItemLotModel> listItemLotPrice = new ArrayList<ReturnItemLotModel>();
        ReturnItemLotModel itemLotModel;

        //loop through all the lots attached to the item being added
        for (int i = 0; i < lotsArray.length(); i++) {
            // Each lot needs "price_lot", "trade_price", "discount" and "net_price"; a missing key
            // throws and aborts the whole item list in the caller.
            JSONObject objPriceLot = lotsArray.getJSONObject(i);

            itemLotModel = new ReturnItemLotModel(
                    itemCode,
                    objPriceLot.getString("price_lot"),
                    objPriceLot.getDouble("trade_price"),
                    objPriceLot.getDouble("discount"),
                    objPriceLot.getDouble("net_price")
            );

            //the list of lots is the value stored under the item code
            listItemLotPrice.add(itemLotModel);
            hmTemp.put(itemCode, listItemLotPrice);

            Log.d("ITEM LOT HASHMAP", "********* " + itemCode + " : " + objPriceLot.getString("price_lot"));
        }

        return hmTemp;
    }

    private void openLotBreakdownDialog() {
        // Before the load, after a failed one or offline, no item is selected and nothing opens.
        if (spinnerItem.getSelectedItem() == null) {
            return;
        }

        // A title-less dialog that the back key can dismiss; its layout supplies the description
        // text and the lot list.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_return_lot_breakup);
        dialog.setCancelable(true);

        // The window attributes are copied and widened to full screen width, then applied after
        // show at the end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //populate the Item/Description first
        TextView tvItemDescription = (TextView) dialog.findViewById(R.id.tvDialogItemDescription);
        // Shows the spinner's text, which is "Please select" when position 0 is chosen.
        tvItemDescription.setText(spinnerItem.getSelectedItem().toString());

        // Fills the adapter's static map with the lots of the item selected in the spinner
        // (position p is itemsList p - 1), keyed "item-lot"; "Please select" leaves it empty.
        SalesReturnLotAdapter.hmDialogLotBreakdown.clear();
        if (spinnerItem.getSelectedItemPosition() > 0) {
            ReturnItemModel selectedItem = itemsList.get(spinnerItem.getSelectedItemPosition() - 1);
            // Keys look like "A1-L2" for item "A1" and lot "L2"; two lots with the same price_lot
            // collapse into one entry, and the later one wins.
            for (ReturnItemLotModel lot : selectedItem.getHmItemLotsMap().get(selectedItem.getsItemCode())) {
                SalesReturnLotAdapter.hmDialogLotBreakdown.put(selectedItem.getsItemCode() + "-" + lot.getsPriceLot(), lot);
            }
        }

        //get the map object
        ArrayList<ReturnItemLotModel> listReturnItemLotModels = new ArrayList<ReturnItemLotModel>();
        // The lots are copied from the map into new models. Each map key becomes the item code of
        // its copy, and rows follow the map's iteration order.
        for (Map.Entry<String, ReturnItemLotModel> returnItemLot : SalesReturnLotAdapter.hmDialogLotBreakdown.entrySet()) {

            // One toast is shown per lot, with the key and price lot.
            Toast.makeText(getApplicationContext(), returnItemLot.getKey()
                    + " :: " + returnItemLot.getValue().getsPriceLot(), Toast.LENGTH_SHORT
            ).show();

            // The copy takes the "item-lot" key in place of the item code, so for example "A1-L2"
            // becomes the row's item code.
            listReturnItemLotModels.add(
                    new ReturnItemLotModel(
                            returnItemLot.getKey(),
                            returnItemLot.getValue().getsPriceLot(),
                            returnItemLot.getValue().getdTradePrice(),
                            returnItemLot.getValue().getdDiscount(),
                            returnItemLot.getValue().getdNetPrice()
                    )
            );
        }

        ListView listView = (ListView) dialog.findViewById(R.id.lvDialogReturnLotBreakup);
        // The adapter gets the application context and the copied list, not the static map.
        SalesReturnLotAdapter adapter = new SalesReturnLotAdapter(getApplicationContext(), listReturnItemLotModels);
        listView.setAdapter(adapter);

        dialog.show();
        // Applied after show, so the full-width setting takes effect on the displayed window.
        dialog.getWindow().setAttributes(lp);
    }
}
