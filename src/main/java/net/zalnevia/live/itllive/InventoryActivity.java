/*
 * Lists the depot's current stock, fetched once in onCreate, with summary totals and a category
 * filter. loadInventoryData posts the depot code read from the login preferences. A successful
 * reply goes to loadStockDetails, which builds the InventoryModel list and a fresh
 * InventoryAdapter, and the reply's totals fill the four summary views. Choosing a category radio
 * button passes its tag to that adapter's filter, which only works once the adapter exists. The
 * summary views are static so that the static updateStockSummary can rewrite them without an
 * activity reference.
 */
package net.zalnevia.live.itllive;

import adapters.InventoryAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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

import models.InventoryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class InventoryActivity extends AppCompatActivity {

    /**
     * Tag for the debug log lines recording server replies and filter searches.
     */
    static String ACTIVITY_TOKEN = "InventoryActivity";

    ListView lv_stockList;
    EditText etSearchBox;
    /**
     * Content view used as the snackbar anchor when filtering is attempted before data exists.
     */
    View thisView;
    ProgressBar progressBar;

    private long mLastClickTime = 0;
    RadioGroup rgCategoryFilter;
    /**
     * Static summary views, overwritten by each onCreate and written by both the response handler
     * and updateStockSummary.
     */
    static TextView tv_summaryItems, tv_summaryQtyPc, tv_summaryQtyKg, tv_summaryAmount;

    /**
     * sSelectedCategory holds the chosen radio button's tag, or "" when the tag is "all" in any
     * case.
     */
    String sSelectedCategory, sp_depotCode;
    ArrayList<InventoryModel> inventoryModelArrayList;

    /**
     * Adapter stays null until the first successful response reaches loadStockDetails.
     */
    InventoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);
        EdgeToEdge.enable(this);

        final View rootView = findViewById(R.id.root_view);
        rootView.setOnApplyWindowInsetsListener((v, windowInsets) -> {
            // Pad the content below the status bar and above the navigation bar
            v.setPadding(0,
                    windowInsets.getInsets(WindowInsets.Type.statusBars()).top,
                    0,
                    windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom);

            return windowInsets;
        });

        thisView = findViewById(android.R.id.content);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        setTitle("Inventory Details");

        SharedPreferences sharedPreferences = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        // sp_site is equivalent to depot code
        sp_depotCode = sharedPreferences.getString("sp_site", null);

        inventoryModelArrayList = new ArrayList<>();

        lv_stockList = (ListView) findViewById(R.id.lv_stockList);
        tv_summaryItems = (TextView) findViewById(R.id.tv_summaryItems);
        tv_summaryQtyPc = (TextView) findViewById(R.id.tv_summaryQtyPc);
        tv_summaryQtyKg = (TextView) findViewById(R.id.tv_summaryQtyKg);
        tv_summaryAmount = (TextView) findViewById(R.id.tv_summaryAmount);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        rgCategoryFilter = (RadioGroup) findViewById(R.id.rgCategoryFilter);

        // Called after every view is found, because the response callbacks write to those views.
        loadInventoryData();

        rgCategoryFilter.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // rb is null when checkedId matches no child, for example the -1 a
                        // RadioGroup reports when its check is cleared.
                        RadioButton rb = group.findViewById(checkedId);

                        if (rb != null) {
                            // Each radio button needs a tag in the layout, since its string form
                            // becomes the filter text.
                            sSelectedCategory = rb.getTag().toString();

                            // handling all category item type, filter by empty result
                            if(sSelectedCategory.equalsIgnoreCase("all"))
                                sSelectedCategory = "";

                            // Before data arrives, or after a failed load, the adapter is null and
                            // only a snackbar is shown.
                            if (null != adapter) {
                                // filter the stock list by the selected category
                                adapter.getFilter().filter(sSelectedCategory);

                                Log.d(ACTIVITY_TOKEN, "########## SEARCHING... "+sSelectedCategory);
                            } else {
                                HelperLibrary.shortSnack(thisView, "Empty result set returned");
                            }
                        }
                    }
                });
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == R.id.menu_gridMenu){
            Intent gridMenu = new Intent(InventoryActivity.this, NavigationActivity.class);
            startActivity(gridMenu);
            finish();
        } else if(id == R.id.menu_homeDashboard){
            Intent dashMenu = new Intent(InventoryActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(dashMenu);
            finish();
        }

        return true;
    }

    /**
     * Posts only the depot code and, unlike IndentViewActivity, reports being offline with a toast
     * rather than a snackbar.
     */
    private void loadInventoryData() {
        try {
            if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
                progressBar.setVisibility(View.VISIBLE);

                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("depot", sp_depotCode);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.depot-portal.example/inventory/stock_asof_date.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The progress bar is hidden before parsing, so it clears even
                                // when parsing throws.
                                progressBar.setVisibility(View.GONE);
                                Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // "message" is read only in the error branch, so a successful
                                    // reply need not carry it.
                                    boolean error = jsonObject.getBoolean("error");

                                    if(!error) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        // Lines are loaded before the totals, so a bad line leaves
                                        // the summary views unchanged.
                                        loadStockDetails(jsonArray);

                                        // Item count is shown as sent. Piece quantity goes through
                                        // quantityFormat after getInt; kilograms and value go
                                        // through decimalFormat. A non-numeric total throws to the
                                        // catch below.
                                        tv_summaryItems.setText(jsonObject.getString("total_items"));
                                        tv_summaryQtyPc.setText(HelperLibrary.quantityFormat.format(jsonObject.getInt("total_qty_pc")));
                                        tv_summaryQtyKg.setText(HelperLibrary.decimalFormat.format(jsonObject.getDouble("total_qty_kg")));
                                        tv_summaryAmount.setText(HelperLibrary.decimalFormat.format(jsonObject.getDouble("total_value")));

                                    } else {
                                        String sMessage = jsonObject.getString("message");
                                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();
                                    }
                                } catch(JSONException jsonEx) {
                                    jsonEx.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "ERROR: catch() >> "+jsonEx.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener(){
                            @Override
                            public void onErrorResponse(VolleyError error){
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Volley ERROR: "+ error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }){
                    @Override
                    protected HashMap<String, String> getParams() throws AuthFailureError {
                        return  params;
                    }
                };

                // Queued on the shared request queue; the listeners run when the reply or error
                // arrives.
                VolleyRequestHandler.getInstance(InventoryActivity.this).addToRequestQueue(stringRequest);

            } else {
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception while building or queueing the request is shown as a long toast.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one InventoryModel per element in constructor order. A missing key or non-numeric
     * value throws JSONException to loadInventoryData's catch before the adapter is replaced. The
     * adapter field is reassigned each call, so later filter calls reach the newest adapter.
     */
    private void loadStockDetails(JSONArray jsonArray) throws JSONException {
        inventoryModelArrayList.clear();

        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            inventoryModelArrayList.add(new InventoryModel(
                    jsonObject.getString("item_code"),
                    jsonObject.getString("item_description"),
                    jsonObject.getString("item_type"),
                    jsonObject.getDouble("conversion_factor"),
                    jsonObject.getString("price_lot"),
                    jsonObject.getString("location"),
                    jsonObject.getDouble("trade_price"),
                    jsonObject.getDouble("discount"),
                    jsonObject.getInt("qty_avail")
            ));
        }

        try {
            adapter = new InventoryAdapter(getApplicationContext(), inventoryModelArrayList);
            // Attaching the new adapter replaces whatever list the view showed before.
            lv_stockList.setAdapter(adapter);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static, so it can be called without an instance; it writes to the static views set in the
     * latest onCreate. It applies the same formats as the response handler, except that the item
     * count is converted from an int here.
     */
    public static void updateStockSummary(int totalItems, int totalQtyPc, double totalQtyKg, double totalAmount) {
        // updates the summary values in the text views
        tv_summaryItems.setText(Integer.toString(totalItems));
        tv_summaryQtyPc.setText(HelperLibrary.quantityFormat.format(totalQtyPc));
        tv_summaryQtyKg.setText(HelperLibrary.decimalFormat.format(totalQtyKg));
        tv_summaryAmount.setText(HelperLibrary.decimalFormat.format(totalAmount));
    }
}
