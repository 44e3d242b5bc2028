/*
 * Previews the order lines picked on the sales entry screen for one customer, shows credit figures
 * and totals, and then posts the order to a server. onCreate reads the depot code from preferences
 * and the customer from the intent, and renderSalesOrderPreview copies lines from the static list
 * owned by SalesEntryAdapter into the list view and into a keyed map that updateOrderSummary
 * totals. Saving runs as a chain: saveSalesOrder asks for confirmation, openChallanDialog collects
 * challan and remark fields into instance strings, createOrder builds the JSON body, and
 * sendOrderToServer posts it with Volley. mLastClickTime and the save button's enabled state
 * together guard against repeat submits, and each path that ends without success resets both.
 */
package net.zalnevia.live.itllive;

import adapters.SalesEntryAdapter;
import adapters.SalesPreviewAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import models.CustomerModel;
import models.PromoItemModel;
import models.SalesEntryModel;

import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class SalesPreviewActivity extends AppCompatActivity {

    final String ACTIVITY_TOKEN = "SalesPreviewActivity";
    String sp_depotCode, customerCode;
    /**
     * Filled only by the challan dialog's OK handler and read by sendOrderToServer as form fields,
     * so they stay null until that dialog has been confirmed once.
     */
    String sChallanFrom, sChallanTo, sCustDesc, sTransportDetail;

    /**
     * These views are static, so each new instance of the activity overwrites them with its own
     * views when onCreate runs.
     */
    static TextView tv_availableCreditLimit, tv_outstanding, tv_customerDesc;
    static TextView tv_summaryItems, tv_summaryQtyKG, tv_summaryQtyPC, tv_summaryAmount;
    static EditText etDialogChallanFrom, etDialogChallanTo, etTransportDetail, etCustDesc;
    Button btn_save, btn_back;

    /**
     * Holds the elapsedRealtime of the last accepted tap on either save or back; a tap less than
     * 10000 ms later is ignored. Failure paths set it back to 0 so the next tap passes at once.
     */
    private long mLastClickTime = 0;

    LinearLayout progressBar;
    CustomerModel customerObject;
    ArrayList<SalesEntryModel> salesOrderArrayList;
    ArrayList<SalesEntryModel> salesEntryModelArrayList;
    ListView lvSalesEntry;
    AlertDialog processingDialog;
    View this_view;


    /**
     * Keyed by item code and price lot joined with a dash (item A12, lot 3 gives "A12-3"), so two
     * lines with the same item and lot count once in the summary, and the later line in the list
     * wins.
     */
    private HashMap<String, SalesEntryModel> orderMapping = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_preview);
        this_view = (View) findViewById(android.R.id.content);
        this.setTitle("Invoice Preview");

        SharedPreferences pref = getSharedPreferences("loginPreferences", MODE_PRIVATE);
        // May be null when the preference was never written; it is later sent unchanged as the
        // depot field.
        sp_depotCode = pref.getString("sp_site", null);

        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        tv_customerDesc = (TextView) findViewById(R.id.tv_customerDesc);
        tv_availableCreditLimit = (TextView) findViewById(R.id.tv_availableCreditLimit);
        tv_outstanding = (TextView) findViewById(R.id.tv_outstanding);

        lvSalesEntry = (ListView) findViewById(R.id.listViewSalesEntry);

        tv_summaryItems = (TextView) findViewById(R.id.tv_summaryItems);
        tv_summaryQtyPC = (TextView) findViewById(R.id.tv_summaryQtyPc);
        tv_summaryQtyKG = (TextView) findViewById(R.id.tv_summaryQtyKg);
        tv_summaryAmount = (TextView) findViewById(R.id.tv_summaryAmount);

        salesOrderArrayList = new ArrayList<>();
        // This is the adapter's own static list, not a copy, so clearing it after a successful
        // save also empties the list held by SalesEntryAdapter.
        salesEntryModelArrayList = SalesEntryAdapter.salesEntryModelArrayList;
        // The intent must carry a CustomerModel under customer_object; without one the next line
        // fails before any view is filled.
        customerObject = (CustomerModel) getIntent().getSerializableExtra("customer_object");
        customerCode = customerObject.getCustomer();
        renderSalesOrderPreview();


        btn_save = (Button) findViewById(R.id.btn_save);
        btn_back = (Button) findViewById(R.id.btn_back);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The window is shared with the back button, so after a save tap a back tap within
                // 10 seconds is ignored as well.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Disabled before any dialog opens so the button cannot start a second save; every
                // path that stops short of success re-enables it.
                btn_save.setEnabled(false);
                saveSalesOrder();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

    }

    /**
     * Fills the customer header, then keeps only entries with a positive piece quantity for both
     * the list view and orderMapping, and finally refreshes the totals from orderMapping. Any
     * exception is logged and, for the outer block, also shown as a toast, leaving the screen
     * partly filled.
     */
    private void renderSalesOrderPreview() {
        try {


            tv_customerDesc.setText(customerObject.getDescription());
            tv_availableCreditLimit.setText(HelperLibrary.decimalFormat.format(customerObject.getAvailableCreditLimit()));
            tv_outstanding.setText(HelperLibrary.decimalFormat.format(customerObject.getOutstanding()));

            //region RENDER LISTVIEW CONTENTS

            salesOrderArrayList.clear();
            for (int i = 0; i < salesEntryModelArrayList.size(); i++) {
                SalesEntryModel salesEntry = salesEntryModelArrayList.get(i);
                if (salesEntry != null)
                    try {
                        // Lines with zero or negative pieces are left out of the preview, the
                        // summary and later the order. An exception from a getter skips only that
                        // one line.
                        if (salesEntry.getLineQtyPcs() > 0) {
                            salesOrderArrayList.add(salesEntry);
                            String refNumber = salesEntry.get_item_code() + "-" + salesEntry.get_price_lot();
                            if (orderMapping.containsKey(refNumber))
                                orderMapping.remove(refNumber);
                            orderMapping.put(refNumber, salesEntry);
                        }
                    } catch (Exception ex) {
                        Log.d("InvalidDoubleException", ex.getMessage());
                    }
            }

            try {
                SalesPreviewAdapter salesPreviewAdapter = new SalesPreviewAdapter(getApplicationContext(), salesOrderArrayList);
                lvSalesEntry.setAdapter(salesPreviewAdapter);
                // Run after the adapter is set so the totals come from the same filtered lines; a
                // failure in either step is only logged.
                updateOrderSummary();
            } catch (Exception ex) {
                Log.e("Adapter Exception", ex.getMessage());
            }

            //endregion

        } catch (Exception ex) {
            Log.d("Rendering Exception", "****** Exception: " + ex.getMessage());
            Toast.makeText(getApplicationContext(), "Exception: " + ex.toString(), Toast.LENGTH_LONG).show();
        }

    }


    //region UPDATE SUMMARY FUNCTION

    public void updateOrderSummary() {
        // Item count is the number of distinct item-lot keys; promo free goods add to pieces,
        // kilograms and amount but not to the count. Example: 10 pcs, 2.5 kg, total 500, plus a
        // promo of 2 free pieces with conversion factor 0.25 and free value 40 gives 12 pcs, 3.0
        // kg and 540.
        int summary_items = orderMapping.size();
        int summary_qty_pc = 0;
        double summary_qty_kg = 0.0;
        double summary_amount = 0.0;

        for (String key : orderMapping.keySet()) {
            SalesEntryModel order = orderMapping.get(key);
            summary_amount += order.getLineTotal();
            summary_qty_pc += order.getLineQtyPcs();
            summary_qty_kg += order.getLineQtyKg();

            if (order.isbHasPromo()) {
                PromoItemModel promoItem = order.getPromoItemModel();
                summary_qty_pc += promoItem.getiFreeQtyTotal();
                // Kilograms for free goods are derived as free pieces times the promo item's
                // conversion factor, since the promo carries no weight of its own.
                summary_qty_kg += promoItem.getiFreeQtyTotal() * promoItem.getdPromoItemConvFactor();
                summary_amount += promoItem.getdFreeQtyValue();
            }
        }

        tv_summaryItems.setText(Integer.toString(summary_items));
        tv_summaryQtyPC.setText(HelperLibrary.quantityFormat.format(summary_qty_pc));
        tv_summaryQtyKG.setText(HelperLibrary.decimalFormat.format(summary_qty_kg));
        tv_summaryAmount.setText(HelperLibrary.decimalFormat.format(summary_amount));

        Log.d("Update Summary", "****** UpdateOrderSummary() Executed ******" + summary_amount);
    }

    //endregion

    //region SAVE ORDER FUNCTION

    private void saveSalesOrder() {

        // When validation fails, the click guard and the button are reset at once so the user can
        // tap save again.
        if (validateInputs()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirmation");
            builder.setMessage("Are you sure to save?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes keeps the button disabled and moves on to the challan dialog;
                            // only No, the close button or a failure re-enables it.
                            btn_save.setEnabled(false);
                            openChallanDialog();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            mLastClickTime = 0;
                            btn_save.setEnabled(true);
                        }
                    });

            AlertDialog orderConfirmation = builder.create();
            orderConfirmation.show();
        } else {
            mLastClickTime = 0;
            btn_save.setEnabled(true);
        }


    }

    /**
     * Builds one JSON object per line with positive pieces, followed by a second object for its
     * promo when present. Example: two lines, one with a promo, give three objects in the array.
     */
    private void createOrder() {
        btn_save.setEnabled(false);
        // Each element is appended followed by a comma, and the substring below drops the last
        // comma, if any.
        String order_details = "{\"order_details\":[";
        String jsonString;


        for (int i = 0; i < salesOrderArrayList.size(); i++) {
            SalesEntryModel salesEntry = salesOrderArrayList.get(i);
            if (salesEntry != null)
                try {
                    // Same filter as in the preview, so the posted lines match what the user saw;
                    // a line whose getters throw is dropped from the order and only logged.
                    if (salesEntry.getLineQtyPcs() > 0) {
                        JSONObject order = new JSONObject();
                        order.put("item", salesEntry.get_item_code());
                        order.put("lot", salesEntry.get_price_lot());
                        order.put("qty", salesEntry.getLineQtyPcs());
                        order.put("tprice", salesEntry.get_trade_price());
                        order.put("nprice", salesEntry.get_sales_price());
                        order_details += order.toString() + ",";
                        //CHECK FOR FREE PROMOTIONS
                        if (salesEntry.isbHasPromo()) {
                            PromoItemModel promoItem = salesEntry.getPromoItemModel();
                            JSONObject proItem = new JSONObject();
                            proItem.put("item", promoItem.getsPromoItemCode());
                            proItem.put("lot", promoItem.getsPromoItemLot());
                            proItem.put("qty", promoItem.getiFreeQtyTotal());
                            proItem.put("tprice", promoItem.getdPromoItemPrice());
                            // Both trade and net price of the free item are set to the promo
                            // item's price.
                            proItem.put("nprice", promoItem.getdPromoItemPrice());
                            order_details += proItem.toString() + ",";
                        }
                    }
                } catch (Exception ex) {
                    Log.d("InvalidDoubleException", ex.getMessage());
                }
        }
        // With no qualifying lines nothing was appended, so the result is {"order_details":[]} and
        // it is still sent.
        jsonString = (order_details.endsWith(",") ? order_details.substring(0, order_details.length() - 1) : order_details) + "]}";
        Log.d("*****JSON STRING*****: ", jsonString);
        // The order type is always "regular" from this screen.
        sendOrderToServer(sp_depotCode, customerObject.getCustomer(), "regular", jsonString);
    }

    /**
     * Posts the order as form fields with the JSON string in order_details. Without a connection
     * nothing is sent: a snackbar is shown and the guard and button are reset.
     */
    public void sendOrderToServer(final String depot, final String customer, final String type, final String jsonString) {

        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);
            final String URL = "https://api.sales-portal.example/sales/save.php";

            // Post parameters
            // Form fields and values
            Map<String, String> params = new HashMap<>();
            params.put("depot", depot);
            params.put("customer", customer);
            params.put("type", type);
            // These come from the challan dialog; the transport field may be an empty string,
            // since the dialog does not require it.
            params.put("challan_from", sChallanFrom);
            params.put("challan_to", sChallanTo);
            params.put("cust_desc", sCustDesc);
            params.put("transport", sTransportDetail);
            params.put("order_details", jsonString);

            StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    Log.d(ACTIVITY_TOKEN, "Server Response: " + response);
                    try {
                        JSONObject jsonResult = new JSONObject(response);
                        // The response must be JSON with a message string and an error boolean; a
                        // missing key or non-JSON text raises JSONException and falls to the catch
                        // below, which resets the guard and button.
                        String strMessage = jsonResult.getString("message");
                        if (!jsonResult.getBoolean("error")) {
                            // The success dialog cannot be cancelled or dismissed by an outside
                            // touch, so the cleanup below runs only through its confirm button.
                            SweetAlertDialog successDialog = new SweetAlertDialog(SalesPreviewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Successful!")
                                    .setContentText(strMessage)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();

                                            //Clean the mapping to make sure no items left
                                            salesOrderArrayList.clear();
                                            // The same list as the adapter's static list, so the
                                            // second clear of that list below finds it already
                                            // empty.
                                            salesEntryModelArrayList.clear();
                                            SalesEntryAdapter.orderMapping.clear();
                                            SalesEntryAdapter.salesEntryModelArrayList.clear();

                                            //Finish the SalesActivity and return to the CustomerActivity
                                            SalesActivity.getInstance().finish();
                                            Log.d("Activity Finished", "***** Sales Activity Finished *****");
                                            // The customer screen and dashboard are refreshed
                                            // through their static instances before this screen
                                            // finishes.
                                            CustomerActivity.getInstance().refreshCustomerActivity();
                                            DashboardActivity.getInstance().refreshDashboard();

                                            finish();
                                            Log.d("Activity Finished", "***** Sales Preview Activity Finished *****");
                                        }
                                    });
                            successDialog.setCancelable(false);
                            successDialog.setCanceledOnTouchOutside(false);
                            successDialog.show();
                            Log.d("Order Created", "***** Order created successfully *****");
                        } else {
                            // Falls back to the raw response text when the server sends an empty
                            // message, so the error dialog is never blank.
                            if (strMessage.isEmpty()) strMessage = response;
                            new SweetAlertDialog(SalesPreviewActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Oops...")
                                    .setContentText(strMessage)
                                    .show();
                            Log.d("Order Not Created", "***** Order was not created. RESPONSE: " + response + " *****");
                            // A server-reported failure leaves the challan values in place and
                            // lets the user tap save again at once.
                            mLastClickTime = 0;
                            btn_save.setEnabled(true);
                        }
                    } catch (JSONException jsonEx) {
                        Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + jsonEx.getMessage());
                        Toast.makeText(SalesPreviewActivity.this.getApplicationContext(), "ERROR: catch() >> " + jsonEx.getMessage(), Toast.LENGTH_SHORT).show();
                        mLastClickTime = 0;
                        btn_save.setEnabled(true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error is shown as a toast; it also hides the progress bar
                    // and allows another attempt.
                    SalesPreviewActivity.this.progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    mLastClickTime = 0;
                    btn_save.setEnabled(true);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Volley delivers both listeners on the main thread, so they can change views and
            // dialogs directly.
            VolleyRequestHandler.getInstance(SalesPreviewActivity.this).addToRequestQueue(request);
        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
            mLastClickTime = 0;
            btn_save.setEnabled(true);
        }


    }


    //endregion

    //region OPEN (DIALOG) BOX TO INPUT EXTRA

    private void openChallanDialog() {


        // Shows a non-cancellable dialog for the challan range, transport detail and customer
        // remark; it closes only through the close button or an OK with the required fields
        // filled.
        final Dialog dialog = new Dialog(this);
        /* Without title */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sales_challan_no);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Window parameters are copied and set to wrap content here, but applied only after show()
        // at the end of this method.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LinearLayout layoutErrorMessage = (LinearLayout) dialog.findViewById(R.id.layoutErrorMessage);
        TextView tvErrorMessage = (TextView) dialog.findViewById(R.id.tvErrorMessage);

        etDialogChallanFrom = (EditText) dialog.findViewById(R.id.etChallanFrom);
        etDialogChallanTo = (EditText) dialog.findViewById(R.id.etChallanTo);
        etTransportDetail = (EditText) dialog.findViewById(R.id.etTransportDetail);
        etCustDesc = (EditText) dialog.findViewById(R.id.etCustDesc);

        ImageButton btn_close_dialog = (ImageButton) dialog.findViewById(R.id.btn_close_dialog);

        //adding button click event
        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing re-enables save but leaves mLastClickTime unchanged, so a new tap within
                // 10 seconds of the first one is still ignored.
                btn_save.setEnabled(true);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnDialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so input made only of spaces counts as empty; only from, to
                // and customer remark are required.
                sChallanFrom = etDialogChallanFrom.getText().toString().trim();
                sChallanTo = etDialogChallanTo.getText().toString().trim();
                sTransportDetail = etTransportDetail.getText().toString().trim();
                sCustDesc = etCustDesc.getText().toString().trim();

                if (sChallanFrom.isEmpty()) {
                    // Each failed check shows one message in the error row and focuses the first
                    // empty field, checked in the order from, to, remark; the dialog stays open
                    // for correction.
                    btn_save.setEnabled(true);
                    tvErrorMessage.setText("Please enter Challan From!");
                    layoutErrorMessage.setVisibility(View.VISIBLE);
                    etDialogChallanFrom.requestFocus();
                } else if (sChallanTo.isEmpty()) {
                    btn_save.setEnabled(true);
                    tvErrorMessage.setText("Please enter Challan To!");
                    layoutErrorMessage.setVisibility(View.VISIBLE);
                    etDialogChallanTo.requestFocus();
                } else if (sCustDesc.isEmpty()) {
                    btn_save.setEnabled(true);
                    tvErrorMessage.setText("Please enter Customer Name or Remarks!");
                    layoutErrorMessage.setVisibility(View.VISIBLE);
                    etCustDesc.requestFocus();
                } else {
                    // The request is only queued, so the dialog closes right after createOrder
                    // returns, while the server response arrives later.
                    createOrder();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }
    //endregion


    private boolean validateInputs() {
        // Always returns true, so saveSalesOrder goes straight to the confirmation dialog.
        return true;
    }


}
