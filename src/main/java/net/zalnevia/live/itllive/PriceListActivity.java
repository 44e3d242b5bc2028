/*
 * Loads the depot's item price list from the server and lets the user narrow it with a search box.
 * onCreate reads the depot code saved at login and calls loadPriceList, which posts that code with
 * Volley. On a success response, parseData turns the data array into PriceListModel objects and
 * binds a new PriceListAdapter to the list view. Each change in the search box passes the text to
 * that adapter's filter; until an adapter exists, a toast is shown instead.
 */
package net.zalnevia.live.itllive;

import adapters.PriceListAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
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

import models.PriceListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class PriceListActivity extends AppCompatActivity {
    /**
     * Log tag for server responses and for search text.
     */
    static String ACTIVITY_TOKEN = "PriceListActivity";
    String sp_depotCode;
    ProgressBar progressBar;
    ArrayList<PriceListModel> priceListModelArrayList;
    ListView lvPriceList;
    /**
     * Null until the first successful parseData; the search watcher checks for that before
     * filtering.
     */
    PriceListAdapter adapter;

    EditText etSearchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);

        EdgeToEdge.enable(this);
        View rootView = findViewById(R.id.root_view);
        // Pads the root to clear the status bar at the top and the navigation bar at the bottom.
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(
                    0,
                    insets.getInsets(WindowInsets.Type.statusBars()).top, 0,
                    insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        // action bar display options
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        setTitle("Item Price List");

        etSearchBox = (EditText) findViewById(R.id.etSearchBox);

        SharedPreferences sp = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        // Null when no site was saved at login; it is sent as the depot parameter.
        sp_depotCode = sp.getString("sp_site", null);

        // initialize object
        priceListModelArrayList = new ArrayList<>();
        lvPriceList = (ListView) findViewById(R.id.lvPriceList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // call price list
        loadPriceList();

        // implement searchbox text changed listener
        etSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // filter / search
                Log.d(ACTIVITY_TOKEN, "########## SEARCHING... " + charSequence.toString());

                if (adapter != null) {
                    // Every change, including clearing the box, sends the whole current text to
                    // the adapter's filter.
                    adapter.getFilter().filter(charSequence.toString());
                } else {
                    // Typing before the list has loaded, or after a load that set no adapter, ends
                    // here.
                    Toast.makeText(getApplicationContext(), "Empty result set returned", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void loadPriceList() {
        // The outer catch turns any exception thrown while building or queuing the request into a
        // long toast.
        try {
            // check internet connectivity
            if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
                // The loader is hidden again in both response callbacks.
                progressBar.setVisibility(View.VISIBLE);

                // set up url
                String url = "https://mobile.example/dashboard/pricelist.php";


                // prepare hashmap - depot code
                final HashMap<String, String> dataSet = new HashMap<>();

                // Sent as the single form field depot through getParams.
                dataSet.put("depot", sp_depotCode);

                // convert hashmap to post request
                StringRequest request = new StringRequest(Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Server Response
                                progressBar.setVisibility(View.GONE);
                                Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // error decides the branch, and message is read only on
                                    // failure, so a success response needs just error and data.
                                    boolean error = jsonObject.getBoolean("error");

                                    // Evaluate response
                                    if (!error) {
                                        // A JSONException thrown by parseData for any bad row also
                                        // lands in the catch below.
                                        JSONArray data = jsonObject.getJSONArray("data");

                                        // bind data to listview
                                        parseData(data);
                                    } else {
                                        String message = jsonObject.getString("message");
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
                                // A network or HTTP failure hides the loader and leaves any
                                // existing list as it is.
                                progressBar.setVisibility(View.GONE);

                                Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }) {
                    // pass all data in the form of Hash Map
                    @Override
                    protected HashMap<String, String> getParams() throws AuthFailureError {
                        return dataSet;
                    }
                };

                // add raw data (hashmap) to the requestQueue
                VolleyRequestHandler.getInstance(this).addToRequestQueue(request);


            } else {
                // With no connectivity, no request is made and the adapter stays as it was.
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears and refills priceListModelArrayList, reading item_code, item_desc, prod_line,
     * price_lot, trade_price, trade_discount and net_price from each object. A missing or mistyped
     * key throws to the caller before any new adapter is set.
     */
    private void parseData(JSONArray priceListArray) throws JSONException {
        //clearing previous Model
        priceListModelArrayList.clear();


        // inserting item object in array list
        for (int j = 0; j < priceListArray.length(); j++) {
            JSONObject priceListObject = priceListArray.getJSONObject(j);

            //adding the Item Code to price list Model object
            PriceListModel priceList = new PriceListModel(
                    priceListObject.getString("item_code"),
                    priceListObject.getString("item_desc"),
                    priceListObject.getString("prod_line"),
                    priceListObject.getString("price_lot"),
                    priceListObject.getDouble("trade_price"),
                    priceListObject.getDouble("trade_discount"),
                    priceListObject.getDouble("net_price")
            );

            // adding the obj to ArrayList
            priceListModelArrayList.add(priceList);
        }

        try {
            //creating the adapter object and setting it to list
            adapter = new PriceListAdapter(getApplicationContext(), priceListModelArrayList);
            lvPriceList.setAdapter(adapter);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
