/*
 * Builds a print preview of one invoice from two sources. The header comes from intent extras and
 * the login preferences; the lines and summary totals come from a POST to the sales view endpoint.
 * onCreate binds the views, fills the header and calls loadInvoice. On success, loadInvoice passes
 * the data array to loadInvoiceLines and then writes the four totals. loadInvoiceLines rebuilds
 * invoiceLineList and attaches an InvoicePrintAdapter that shows each line's description, quantity
 * and formatted total.
 */
package net.zalnevia.live.itllive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ArrayAdapter;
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
import java.util.List;

import models.InvoiceViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

/**
 * Print preview of one invoice. The header comes from the extras InvoiceViewActivity passes; the
 * lines and totals are fetched again from the sales view endpoint.
 */
public class InvoicePrintActivity extends AppCompatActivity {
    /**
     * Tag for this activity's Log.d calls.
     */
    static String ACTIVITY_TOKEN = "InvoicePrintActivity";

    ListView lvInvoiceView;
    ProgressBar progressBar;
    TextView tvDepotVatName, tvOrderNumber, tvOrderDate, tvOrderTime, tvCustomerCode, tvCustomerDesc;
    TextView tvSummaryItems, tvSummaryQtyPc, tvSummaryQtyKg, tvSummaryAmount;

    /**
     * The depot code and the invoice number are the two request parameters; the depot name only
     * fills the header.
     */
    String sp_depotCode, sp_depotName, invoiceNumber;
    /**
     * Reused across loads: loadInvoiceLines clears it before refilling.
     */
    ArrayList<InvoiceViewModel> invoiceLineList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_print);
        EdgeToEdge.enable(this);
        // Pads the root by the status bar height on top and the navigation bar height at the
        // bottom; the insets are returned unconsumed so child views still receive them.
        findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        setTitle("Print Preview");

        SharedPreferences app_pref = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        // Null when no login has stored sp_site; this value is sent as the depot.
        sp_depotCode = app_pref.getString("sp_site", null);
        // Unlike the code, the name falls back to an empty header when it is not stored.
        sp_depotName = app_pref.getString("sp_depot_name", "");

        invoiceLineList = new ArrayList<>();

        lvInvoiceView = findViewById(R.id.lvInvoiceView);
        progressBar = findViewById(R.id.progressBar);
        tvDepotVatName = findViewById(R.id.tvDepotVatName);
        tvOrderNumber = findViewById(R.id.tvOrderNumber);
        tvOrderDate = findViewById(R.id.tvOrderDate);
        tvOrderTime = findViewById(R.id.tvOrderTime);
        tvCustomerCode = findViewById(R.id.tvCustomerCode);
        tvCustomerDesc = findViewById(R.id.tvCustomerDesc);
        tvSummaryItems = findViewById(R.id.tvSummaryItems);
        tvSummaryQtyPc = findViewById(R.id.tvSummaryQtyPc);
        tvSummaryQtyKg = findViewById(R.id.tvSummaryQtyKg);
        tvSummaryAmount = findViewById(R.id.tvSummaryAmount);

        // InvoiceViewActivity puts the number and time as Strings, and the date and customer as
        // the CharSequence text of its own views.
        invoiceNumber = getIntent().getStringExtra("invoice_number");
        tvDepotVatName.setText(sp_depotName);
        tvOrderNumber.setText(invoiceNumber);
        tvOrderDate.setText(getIntent().getCharSequenceExtra("invoice_date"));
        tvOrderTime.setText(getIntent().getStringExtra("invoice_time"));
        tvCustomerCode.setText(getIntent().getCharSequenceExtra("customer_code"));
        tvCustomerDesc.setText(getIntent().getCharSequenceExtra("customer_desc"));

        // Runs after the header is filled, so the header shows even if the fetch fails.
        loadInvoice();
    }

    /**
     * Posts depot and invoice to the sales view endpoint, exactly as InvoiceViewActivity does, and
     * shows the lines and the totals of the reply.
     */
    private void loadInvoice() {
        // Without connectivity only a toast is shown; the lines and totals stay empty.
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("invoice", invoiceNumber);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.salesportal.example/sales/view.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    // Lines are parsed before the totals. If a line is bad,
                                    // loadInvoiceLines throws into the catch and the totals are
                                    // left unset.
                                    loadInvoiceLines(jsonObject.getJSONArray("data"));

                                    // Totals are shown as the server's strings, without the
                                    // decimalFormat that the line totals get.
                                    tvSummaryItems.setText(jsonObject.getString("so_item_count"));
                                    tvSummaryQtyPc.setText(jsonObject.getString("so_qty_pc"));
                                    tvSummaryQtyKg.setText(jsonObject.getString("so_qty_kg"));
                                    tvSummaryAmount.setText(jsonObject.getString("so_amount"));
                                } else {
                                    // message is read only on the error path, so a success reply
                                    // need not carry it.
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
                    // A transport failure is reported with Volley's own message.
                    Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    // Returns the depot and invoice map built above as the form body.
                    return params;
                }
            };

            // Queued on the shared VolleyRequestHandler; Volley calls the listeners later on the
            // main thread.
            VolleyRequestHandler.getInstance(InvoicePrintActivity.this).addToRequestQueue(stringRequest);
        } else {
            Toast.makeText(getApplicationContext(), "Please check network connectivity.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the lines from the "data" array with the same keys InvoiceViewActivity reads, then
     * attaches a fresh adapter. A bad line throws before the adapter is set.
     */
    private void loadInvoiceLines(JSONArray jsonArray) throws JSONException {
        invoiceLineList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject invoiceObject = jsonArray.getJSONObject(i);

            // Nine values per line, in constructor order. sod_line and sod_qty are read as ints
            // and the two prices and the amount as doubles; a key that is missing or cannot be
            // converted throws.
            invoiceLineList.add(new InvoiceViewModel(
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

        // Set only after every line parsed, so a bad line leaves the previous adapter in place.
        lvInvoiceView.setAdapter(new InvoicePrintAdapter(invoiceLineList));
    }

    /**
     * One printed line: description, quantity sold and line total.
     */
    class InvoicePrintAdapter extends ArrayAdapter<InvoiceViewModel> {
        List<InvoiceViewModel> lines;

        public InvoicePrintAdapter(List<InvoiceViewModel> lines) {
            // Passing the list to super lets ArrayAdapter report the row count.
            super(InvoicePrintActivity.this, R.layout.listview_invoice_print_row, lines);
            this.lines = lines;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // Each call inflates its own row without a parent; convertView is not used.
            View row = inflater.inflate(R.layout.listview_invoice_print_row, null, true);

            TextView tvItemDescription = row.findViewById(R.id.tvItemDescription);
            TextView tvQtySold = row.findViewById(R.id.tvQtySold);
            TextView tvLineTotal = row.findViewById(R.id.tvLineTotal);

            InvoiceViewModel line = lines.get(position);

            tvItemDescription.setText(line.getItemDesc());
            // The quantity is an int, so it shows without decimals.
            tvQtySold.setText(Integer.toString(line.getQtySold()));
            tvLineTotal.setText(HelperLibrary.decimalFormat.format(line.getLineTotal()));

            return row;
        }
    }
}
