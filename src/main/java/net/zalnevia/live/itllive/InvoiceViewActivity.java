/*
 * Shows one invoice fetched from the server. onCreate reads the invoice number from the launching
 * Intent and the depot code from the "loginPreferences" store, then posts both with Volley. The
 * response listener fills the header and summary text views from the JSON object and passes its
 * "data" array to loadInvoiceDetails, which rebuilds the shared list and binds a new
 * InvoiceViewAdapter to the list view. The editable flag set by that response controls the Edit
 * button, and Print Preview forwards the header texts shown at the moment of the tap, so both
 * depend on the request having completed first.
 */
package net.zalnevia.live.itllive;

import adapters.InvoiceViewAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;

import models.InvoiceViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class InvoiceViewActivity extends AppCompatActivity {
    static String ACTIVITY_TOKEN = "InvoiceViewActivity";
    ListView lv_invoiceView;
    ProgressBar progressBar;
    String sp_depotCode, invoiceNumber;
    /**
     * Static, so one list is shared by every instance of this screen; onCreate replaces it with a
     * new list, and loadInvoiceDetails clears it before refilling, so only the latest response's
     * lines remain.
     */
    static ArrayList<InvoiceViewModel> invoiceViewArrayList;
    Button btnOrderEdit, btnBack, btnPrintPreview;
    /**
     * Stays false until a successful response carries so_editable equal to YES in any letter case;
     * while it is false, tapping Edit does nothing.
     */
    boolean bOrderEditable = false;
    TextView tv_orderNumber, tv_orderDate, tv_customerCode, tv_customerDesc;
    TextView tv_summaryItems, tv_summaryQtyPc, tv_summaryQtyKg, tv_summaryAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_view);
        EdgeToEdge.enable(this);
        
        // With edge-to-edge drawing enabled, the root view pads itself by the status bar height at
        // the top and the navigation bar height at the bottom so content is not drawn under either
        // bar.
        findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        setTitle("Invoice View");
        invoiceViewArrayList = new ArrayList<>();
        SharedPreferences app_pref = getSharedPreferences("loginPreferences", MODE_PRIVATE);
        // Null if no login has stored sp_site; LoginActivity stores the user name under that key,
        // and this value is sent as the depot parameter.
        sp_depotCode = app_pref.getString("sp_site", null);

        lv_invoiceView = findViewById(R.id.lv_invoiceView);
        tv_orderNumber = findViewById(R.id.tv_orderNumber);
        tv_orderDate = findViewById(R.id.tv_orderDate);
        tv_customerCode = findViewById(R.id.tv_customerCode);
        tv_customerDesc = findViewById(R.id.tv_customerDesc);
        tv_summaryItems = findViewById(R.id.tv_summaryItems);
        tv_summaryQtyPc = findViewById(R.id.tv_summaryQtyPc);
        tv_summaryQtyKg = findViewById(R.id.tv_summaryQtyKg);
        tv_summaryAmount = findViewById(R.id.tv_summaryAmount);
        btnOrderEdit = findViewById(R.id.btn_edit);
        btnBack = findViewById(R.id.btn_back);
        btnPrintPreview = findViewById(R.id.btnPrintPreview);
        progressBar = findViewById(R.id.progressBar);

        try {
            // Null when the launching Intent has no invoice_number extra; it is still sent, and
            // later forwarded by Edit and Print Preview.
            invoiceNumber = getIntent().getStringExtra("invoice_number");
            String url = "https://android.salesportal.example/sales/view.php";

            // Without a connection no request is made, so the views keep their layout defaults and
            // Edit stays inert.
            if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
                // The spinner is hidden again in both the success listener and the error listener.
                progressBar.setVisibility(View.VISIBLE);

                HashMap<String, String> params = new HashMap<>();
                params.put("depot", sp_depotCode);
                params.put("invoice", invoiceNumber);

                // Volley runs the POST off the main thread and delivers both listeners on the main
                // thread, so they can update views directly.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressBar.setVisibility(View.GONE);

                                Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getBoolean throws JSONException if error is missing or not a
                                    // boolean, which lands in the catch below and shows a toast.
                                    Boolean error = jsonObject.getBoolean("error");

                                    if (!error) {
                                        tv_orderNumber.setText(jsonObject.getString("so_nbr"));
                                        tv_orderDate.setText(jsonObject.getString("so_date"));
                                        tv_customerCode.setText(jsonObject.getString("so_cust"));
                                        tv_customerDesc.setText(jsonObject.getString("cm_desc"));
                                        
                                        // getString throws if so_editable is absent, which skips
                                        // the list and summary fill that follow.
                                        if (jsonObject.getString("so_editable").equalsIgnoreCase("YES")) {
                                            bOrderEditable = true;
                                        }

                                        // Header fields are set before the list is built; a parse
                                        // failure inside the array leaves the header shown but the
                                        // summary fields unset.
                                        JSONArray jsonArray  = jsonObject.getJSONArray("data");
                                        loadInvoiceDetails(jsonArray);

                                        tv_summaryItems.setText(jsonObject.getString("so_item_count"));
                                        tv_summaryQtyPc.setText(jsonObject.getString("so_qty_pc"));
                                        tv_summaryQtyKg.setText(jsonObject.getString("so_qty_kg"));
                                        tv_summaryAmount.setText(jsonObject.getString("so_amount"));
                                    } else {
                                        String message = jsonObject.getString("message");
                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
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
                    // Volley calls getParams to form-encode the POST body from this map.
                    @Override
                    protected HashMap<String, String> getParams() throws AuthFailureError {
                        return params;
                    }
                };
                // Queued on the shared queue from VolleyRequestHandler; the listeners can only run
                // after this onCreate has returned.
                VolleyRequestHandler.getInstance(InvoiceViewActivity.this).addToRequestQueue(stringRequest);
            } else {
                Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Covers failures while the request is being set up; exceptions inside the listeners
            // are not caught here because they run later.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        btnOrderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the response arrives, or when the invoice is not editable, the tap is
                // ignored.
                if (bOrderEditable) {
                    Intent intent = new Intent(InvoiceViewActivity.this, SalesEditActivity.class);
                    intent.putExtra("invoice_number", invoiceNumber);
                    startActivity(intent);
                    // finish takes this screen off the back stack, so Back from the edit screen
                    // does not return here.
                    finish();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();    
            }
        });

        btnPrintPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvoiceViewActivity.this, InvoicePrintActivity.class);
                intent.putExtra("invoice_number", invoiceNumber);
                // These texts are whatever the views show when tapped, so tapping before the
                // response arrives forwards the layout defaults.
                intent.putExtra("invoice_date", tv_orderDate.getText());
                intent.putExtra("invoice_time", "10:00 AM");
                intent.putExtra("customer_code", tv_customerCode.getText());
                intent.putExtra("customer_desc", tv_customerDesc.getText());
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Called from the success listener with the response's data array. Each element must hold all
     * nine keys with parsable types. The first bad element throws JSONException to the caller
     * after the earlier elements have been added, and the adapter is then not replaced. An empty
     * array clears the list and binds an adapter with no rows.
     */
    private void loadInvoiceDetails(JSONArray jsonArray) throws JSONException {
        invoiceViewArrayList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject invoiceObject = jsonArray.getJSONObject(i);

            invoiceViewArrayList.add(new InvoiceViewModel(
                    invoiceObject.getString("sod_nbr"),
                    invoiceObject.getInt("sod_line"),
                    invoiceObject.getString("sod_part"),
                    invoiceObject.getString("pt_desc"),
                    invoiceObject.getString("sod_lot"),
                    invoiceObject.getDouble("sod_tradeprice"),
                    invoiceObject.getDouble("sod_netprice"),
                    invoiceObject.getInt("sod_qty"),
                    invoiceObject.getDouble("sod_amount")
            ));
        }

        try {
            // A new adapter is built on each call instead of notifying an existing one.
            InvoiceViewAdapter invoiceViewAdapter = new InvoiceViewAdapter(getApplicationContext(), invoiceViewArrayList);
            lv_invoiceView.setAdapter(invoiceViewAdapter);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
