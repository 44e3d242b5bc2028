/*
 * Lets the user record a shipment against one indent. On creation it clears the adapters' static
 * quantity maps, shows today's date and an empty summary, then posts depot and indent to the
 * server and fills the header and line list from the JSON reply. ShipmentEntryAdapter takes the
 * quantities: it writes them into its static maps and into the list shared through its static
 * field, and calls the static updateSummary() to refresh the totals of the last created instance.
 * Save turns the map of shipped lots into a JSON array, asks for confirmation and posts it with
 * depot and indent; both replies carry an "error" flag and a "message". The debounce time and the
 * Save button's enabled state together stop a second send, and the retry paths reset them.
 */
package net.zalnevia.live.itllive;

import adapters.ShipmentEntryAdapter;
import adapters.ShipmentLotAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import java.util.Map;

import models.ShipmentDetailsModel;
import models.ShipmentEntryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

/**
 * Shipment entry for one indent (extra "indent_number"). The indent's lines are listed with
 * ShipmentEntryAdapter, whose lot breakup dialog sets each line's shipped quantity; the summary
 * follows every change, and Save posts the shipped lots.
 */
public class ShipmentActivity extends AppCompatActivity {
    /**
     * Log tag for this screen's debug messages; the success message on finishing uses its own tag
     * instead.
     */
    final String ACTIVITY_TOKEN = "ShipmentActivity";

    /**
     * Set in onCreate, so it refers to the most recently created instance; updateSummary() writes
     * to its summary views.
     */
    static ShipmentActivity thisActivity;

    /**
     * Content root of the window; the offline and empty-input snackbars are anchored to it.
     */
    View thisView;
    ProgressBar progressBar;
    ListView lvShipmentEntry;
    TextView tvIndentNumber, tvIndentDate, tvIndentStatus, tvShipTo, tvShipToDescription, tvShipmentDate;
    TextView tvSummaryItems, tvSummaryQtyPc, tvSummaryQtyKg;
    Button btnSave, btnBack;

    /**
     * Both are sent with each request. Either is null when its preference or Intent extra is
     * absent.
     */
    String sp_depotCode;
    String sIndentNumber;

    /**
     * onCreate also assigns this same list to ShipmentEntryAdapter's static field, so the adapter
     * and updateSummary() read one object; that is why loadShipmentEntries refills it in place
     * instead of replacing it.
     */
    ArrayList<ShipmentEntryModel> shipmentEntryModelArrayList;
    /**
     * Created only once the indent lines have arrived, so it is null until the details reply is
     * parsed.
     */
    ShipmentEntryAdapter shipmentEntryAdapter;

    /**
     * Time of the last accepted tap on Save, from SystemClock.elapsedRealtime(). It is reset to 0
     * on every path that lets the user retry.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment);
        EdgeToEdge.enable(this);
        // Pads the root by the status bar height on top and the navigation bar height at the
        // bottom; the insets are returned unconsumed so child views still receive them.
        findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        // Must be set before the updateSummary() call below, which reaches the summary views only
        // through this static field.
        thisActivity = this;
        thisView = findViewById(android.R.id.content);

        setTitle("Shipment Entry");
        // Shows the home icon, the title and any custom view in the action bar together.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        // Null when "sp_site" was never stored in the login preferences.
        sp_depotCode = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE).getString("sp_site", null);
        // Shown in the header at once and replaced by the server's ind_nbr when the details
        // arrive.
        sIndentNumber = getIntent().getStringExtra("indent_number");

        progressBar = findViewById(R.id.progressBar);
        lvShipmentEntry = findViewById(R.id.lvShipmentEntry);
        tvIndentNumber = findViewById(R.id.tvIndentNumber);
        tvIndentDate = findViewById(R.id.tvIndentDate);
        tvIndentStatus = findViewById(R.id.tvIndentStatus);
        tvShipTo = findViewById(R.id.tvShipTo);
        tvShipToDescription = findViewById(R.id.tvShipToDescription);
        tvShipmentDate = findViewById(R.id.tvShipmentDate);
        tvSummaryItems = findViewById(R.id.tvSummaryItems);
        tvSummaryQtyPc = findViewById(R.id.tvSummaryQtyPc);
        tvSummaryQtyKg = findViewById(R.id.tvSummaryQtyKg);
        btnSave = findViewById(R.id.bt_save);
        btnBack = findViewById(R.id.btnBack);

        // The adapters keep the entered quantities in static maps, which outlive this screen.
        // They are emptied so a new visit starts with no quantities.
        ShipmentEntryAdapter.hmDialogLotEntrySet.clear();
        ShipmentLotAdapter.hmDialogLotBreakup.clear();

        shipmentEntryModelArrayList = new ArrayList<>();
        // Handing the empty list to the adapter's static field before updateSummary() runs makes
        // the summary start at 0 items, 0 pieces and 0 kg.
        ShipmentEntryAdapter.shipmentEntryModelArrayList = shipmentEntryModelArrayList;

        tvIndentNumber.setText(sIndentNumber);
        // The shipment date is the device's current date in day, short month, year form; the
        // server is not asked for it.
        tvShipmentDate.setText(HelperLibrary.today("dd MMM, yyyy"));
        updateSummary();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a second tap within 1000 ms of the last accepted one.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
                    return;
                }
                // The time is stored only for an accepted tap, so rejected taps do not extend the
                // wait. Example: accepted at 5000 ms, a tap at 5600 ms is rejected (600 < 1000)
                // and one at 6100 ms goes through.
                mLastClickTime = SystemClock.elapsedRealtime();

                saveShipment();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last, after the views and the shared list exist, so the reply has everything it
        // writes to.
        loadIndentDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared action bar menu whose two items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu targets finish this screen. The dashboard is reordered to the front rather
        // than stacked again. Every item counts as handled.
        if (item.getItemId() == R.id.menu_gridMenu) {
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
        } else if (item.getItemId() == R.id.menu_homeDashboard) {
            startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }
        return true;
    }

    /**
     * Recomputes the summary of the last created ShipmentActivity from the shipped quantities in
     * ShipmentEntryAdapter's list: lines with a quantity, total pieces and total kilograms.
     * ShipmentEntryAdapter calls it after every change of a line's shipped quantity.
     */
    public static void updateSummary() {
        // Example: lines shipping 10 pc / 2.5 kg, 0 pc, and 4 pc / 1.0 kg give 2 items, 14 pieces
        // and 3.5 kg; a line with zero pieces adds nothing, whatever its kilograms.
        int iItems = 0;
        int iQtyPc = 0;
        double dQtyKg = 0.00;

        // onCreate sets both the list and thisActivity before anything can call this.
        for (ShipmentEntryModel model : ShipmentEntryAdapter.shipmentEntryModelArrayList) {
            if (model.getiQtyShippedPc() > 0) {
                iItems++;
                iQtyPc += model.getiQtyShippedPc();
                dQtyKg += model.getdQtyShippedKg();
            }
        }

        // Counts and pieces go through the quantity format, kilograms through the decimal format.
        thisActivity.tvSummaryItems.setText(Integer.toString(iItems));
        thisActivity.tvSummaryQtyPc.setText(HelperLibrary.quantityFormat.format(iQtyPc));
        thisActivity.tvSummaryQtyKg.setText(HelperLibrary.decimalFormat.format(dQtyKg));
    }

    /**
     * Posts depot and indent, shows the indent header and lists its lines. Each line's lots become
     * a map keyed "<item_code>-<price_lot>" to the available pieces, as ShipmentEntryModel expects.
     */
    private void loadIndentDetails() {
        // When offline nothing is requested, so the header and the list stay empty.
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            // Volley reads these through getParams() below and sends them form-encoded in the POST
            // body.
            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("indent", sIndentNumber);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.erp-portal.example/stn/indent_details.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Hidden before parsing, so it disappears for every reply, valid or
                            // not.
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing "message" or "error" makes getString or getBoolean
                                // throw, which lands in the catch below.
                                String message = jsonObject.getString("message");
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    JSONObject indent = jsonObject.getJSONObject("indent");
                                    tvIndentNumber.setText(indent.getString("ind_nbr"));
                                    // The raw ind_date is converted to the long display form by
                                    // HelperLibrary.getLongDate.
                                    tvIndentDate.setText(HelperLibrary.getLongDate(indent.getString("ind_date")));
                                    tvIndentStatus.setText(indent.getString("ind_status"));
                                    tvShipTo.setText(indent.getString("ship_to"));
                                    tvShipToDescription.setText(indent.getString("ship_to_desc"));

                                    // A line missing any field throws into the catch below after
                                    // the header has already been filled, so the header can show
                                    // while the list stays empty.
                                    loadShipmentEntries(jsonObject.getJSONArray("data"));
                                } else {
                                    // An empty server message falls back to the raw response, so
                                    // the error alert is never blank.
                                    if (message.isEmpty()) {
                                        message = response;
                                    }
                                    HelperLibrary.sweetAlertError(ShipmentActivity.this, "Oops...", message);
                                }
                            } catch (JSONException e) {
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                // Only a short toast is shown; the full response goes to the log.
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure only hides the progress bar; no message appears
                    // and the list stays empty.
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            // Queued on the app-wide request queue held by VolleyRequestHandler.
            VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        } else {
            HelperLibrary.shortSnack(thisView, "Please check network connectivity.");
        }
    }

    /**
     * Parses all lines into a new list first and only then binds the adapter, so a bad line leaves
     * the screen with no list rather than a partial one.
     */
    private void loadShipmentEntries(JSONArray jsonArray) throws JSONException {
        ArrayList<ShipmentEntryModel> entries = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject line = jsonArray.getJSONObject(i);
            String sItemCode = line.getString("item_code");

            JSONArray lots = line.getJSONArray("lots");
            // Example: item "A100" with lots "L1" (5 available) and "L2" (0) gives {A100-L1=5,
            // A100-L2=0}. A repeated price_lot overwrites the earlier count, while lots.length()
            // below still counts both entries.
            HashMap<String, Integer> hmLots = new HashMap<>();
            for (int j = 0; j < lots.length(); j++) {
                JSONObject lot = lots.getJSONObject(j);
                hmLots.put(sItemCode + "-" + lot.getString("price_lot"), lot.getInt("qty_available"));
            }

            // Arguments: requisition, item code, description, lot count, conversion factor,
            // requested pieces, available pieces and the lot map.
            entries.add(new ShipmentEntryModel(
                    line.getString("requisition"),
                    sItemCode,
                    line.getString("item_description"),
                    lots.length(),
                    line.getDouble("conversion_factor"),
                    line.getInt("qty_requested"),
                    line.getInt("qty_available"),
                    hmLots));
        }

        // Refilled in place because ShipmentEntryAdapter's static field refers to this same list
        // object.
        shipmentEntryModelArrayList.clear();
        shipmentEntryModelArrayList.addAll(entries);

        // The adapter needs the Activity for its lot dialog.
        shipmentEntryAdapter = new ShipmentEntryAdapter(ShipmentActivity.this, ShipmentActivity.this, shipmentEntryModelArrayList);
        lvShipmentEntry.setAdapter(shipmentEntryAdapter);

        // Recomputed because the earlier summary described the list before these lines were
        // loaded.
        updateSummary();
    }

    /**
     * Builds one row per shipped lot from ShipmentEntryAdapter.hmDialogLotEntrySet ("item-lot" to
     * pieces, nonzero only); the requisition is the one of the listed line with that item. Empty
     * when nothing is shipped.
     */
    private ArrayList<ShipmentDetailsModel> buildShipmentDetails() {
        ArrayList<ShipmentDetailsModel> details = new ArrayList<>();

        // Each map entry yields at most one row; an entry whose item matches no listed line is
        // dropped.
        for (Map.Entry<String, Integer> entry : ShipmentEntryAdapter.hmDialogLotEntrySet.entrySet()) {
            // Splits at every hyphen and takes only the first two parts; for example "A100-L1"
            // gives item A100 and lot L1.
            String[] keyParts = entry.getKey().split("-");
            String sItemCode = keyParts[0];
            String sPriceLot = keyParts[1];
            int iShipQty = entry.getValue();

            for (ShipmentEntryModel model : shipmentEntryModelArrayList) {
                // The first listed line with this item code supplies the requisition; later lines
                // with the same item are not consulted.
                if (model.getsItemCode().equals(sItemCode)) {
                    details.add(new ShipmentDetailsModel(model.getsRequisition(), sItemCode, sPriceLot, iShipQty));
                    break;
                }
            }
        }

        return details;
    }

    private void saveShipment() {
        final ArrayList<ShipmentDetailsModel> details = buildShipmentDetails();

        if (details.isEmpty()) {
            HelperLibrary.shortSnack(thisView, "Please input quantity!");
            // Reset so the user can tap Save again right after entering a quantity, without
            // waiting out the debounce.
            mLastClickTime = 0;
            return;
        }

        final String sShipmentDetails;
        try {
            // Serialised before the dialog opens, so a confirmed save sends exactly the rows built
            // here.
            JSONArray jsonArray = new JSONArray();
            for (ShipmentDetailsModel model : details) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("requisition", model.getsReqNumber());
                jsonObject.put("item_code", model.getsItemcode());
                jsonObject.put("price_lot", model.getsPriceLot());
                jsonObject.put("qty", model.getiShipQty());
                jsonArray.put(jsonObject);
            }
            sShipmentDetails = jsonArray.toString();
        } catch (JSONException e) {
            // On failure the save stops with only a log entry; the reset below lets Save be tapped
            // again.
            Log.d(ACTIVITY_TOKEN, "***** Shipment details could not be built: " + e.getMessage());
            mLastClickTime = 0;
            return;
        }

        Log.d(ACTIVITY_TOKEN, "***** shipment_details: " + sShipmentDetails);

        AlertDialog.Builder builder = new AlertDialog.Builder(ShipmentActivity.this);
        builder.setTitle("Confirmation");
        // Not cancellable, so the user must answer Yes or No.
        builder.setMessage("Are you sure to save?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Save stays disabled while the request runs. Every failure path
                        // re-enables it; on success the screen closes instead.
                        btnSave.setEnabled(false);
                        sendShipment(sShipmentDetails);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Lets the user tap Save again at once after declining.
                        mLastClickTime = 0;
                        btnSave.setEnabled(true);
                    }
                });

        AlertDialog alert = builder.create();
        // Nothing is sent until Yes is chosen; the details string is kept by the listener until
        // then.
        alert.show();
    }

    private void sendShipment(final String sShipmentDetails) {
        // Checked only after confirmation, so going offline while the dialog is open is caught
        // here.
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            // The same depot and indent as the details request, plus the JSON array of lot rows.
            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("indent", sIndentNumber);
            params.put("shipment_details", sShipmentDetails);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.erp-portal.example/stn/save_shipment.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // As in loadIndentDetails, a missing "message" or "error" throws
                                // into the catch below.
                                String message = jsonObject.getString("message");
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ShipmentActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                    sweetAlertDialog
                                            .setTitleText("Successful!")
                                            .setContentText(message)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();

                                                    // The saved quantities must not reappear on the
                                                    // next visit.
                                                    ShipmentEntryAdapter.hmDialogLotEntrySet.clear();
                                                    ShipmentLotAdapter.hmDialogLotBreakup.clear();

                                                    // Reload the pending shipments, if that list was
                                                    // opened.
                                                    if (ShipmentsListActivity.getInstance() != null) {
                                                        // Only reached when a shipments list instance
                                                        // exists; its startLoadData() is called before this
                                                        // screen finishes.
                                                        ShipmentsListActivity.getInstance().startLoadData();
                                                    }

                                                    // Finishing after the clears and the reload means
                                                    // the user returns to a list that is already
                                                    // refreshing.
                                                    ShipmentActivity.this.finish();

                                                    Log.d("Activity Finished", "***** Shipment Activity Finished *****");
                                                }
                                            });
                                    // Neither back nor an outside touch closes the success dialog,
                                    // so its confirm button is the only way on, and it is the path
                                    // that clears the maps and finishes.
                                    sweetAlertDialog.setCancelable(false);
                                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                                    sweetAlertDialog.show();

                                    Log.d(ACTIVITY_TOKEN, "***** Shipment posted successfully *****");
                                } else {
                                    // An empty server message falls back to the raw response, so
                                    // the error dialog is never blank.
                                    if (message.isEmpty()) {
                                        message = response;
                                    }

                                    new SweetAlertDialog(ShipmentActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Oops...")
                                            .setContentText(message)
                                            .show();

                                    Log.d(ACTIVITY_TOKEN, "***** Shipment was not posted. RESPONSE: " + response + " *****");
                                    // The save failed on the server: the debounce and the button
                                    // are reset so the user can correct and retry.
                                    mLastClickTime = 0;
                                    btnSave.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                // An unparsable reply also re-enables Save, although the server
                                // may have stored the shipment.
                                mLastClickTime = 0;
                                btnSave.setEnabled(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // A network or HTTP failure shows no message; Save only becomes
                            // available again.
                            mLastClickTime = 0;
                            btnSave.setEnabled(true);
                        }
                    }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            // Timeout 0 (no timeout), as for the other saves, so a slow reply is not posted again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Queued on the same shared request queue as the details request.
            VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        } else {
            HelperLibrary.shortSnack(thisView, "Please check network connectivity.");
            // Offline after confirming: Save was disabled in the Yes handler, so it is re-enabled
            // here along with the debounce reset.
            mLastClickTime = 0;
            btnSave.setEnabled(true);
        }
    }
}
