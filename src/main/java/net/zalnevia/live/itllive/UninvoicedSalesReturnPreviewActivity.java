/*
 * Previews an uninvoiced sales return for one customer and sends it to the server. It takes the
 * entry screen's shared static list of return rows, keeps the rows with a positive quantity, and
 * shows them with the customer's credit figures and the totals. Saving runs in order: a
 * confirmation dialog, then a challan-number dialog, then createOrder, which builds JSON with
 * negated quantities, then sendOrderToServer, which posts it with Volley. On success the shared
 * collections in UninvoicedSalesReturnEntryAdapter are cleared, the entry activity is finished,
 * the customer and dashboard screens are refreshed, and this activity closes. Each failure path
 * resets mLastClickTime and re-enables the save button so the user can retry.
 */
package net.zalnevia.live.itllive;

import adapters.UninvoicedSalesReturnEntryAdapter;
import adapters.UninvoicedSalesReturnPreviewAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import models.CustomerModel;
import models.UninvoicedSalesReturnEntryModel;

import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

/**
 * The activity is started from the return entry screen and needs the "customer_object" extra. It
 * reads that screen's adapter statics instead of receiving the rows through the intent.
 */
public class UninvoicedSalesReturnPreviewActivity extends AppCompatActivity {

    /**
     * Used as the log tag for server responses and response-parsing errors.
     */
    final String ACTIVITY_TOKEN = "SalesReturnPreActivity";
    AlertDialog processingDialog;
    /**
     * These views are static so the static updateOrderSummary can write to them. Each onCreate
     * reassigns them, so they point at the most recently created instance's views.
     */
    static TextView tv_customerDesc, tv_availableCreditLimit, tv_outstanding;
    static TextView tv_summaryItems, tv_summaryQtyPC, tv_summaryQtyKG, tv_summaryAmount;
    ListView lvSalesEntry;
    Button btn_save, btn_back;
    LinearLayout progressBar;

    /**
     * sp_depotCode is null when the "sp_site" preference has never been stored; it is sent as the
     * depot parameter unchanged.
     */
    String customerCode, sp_depotCode;
    CustomerModel customerObject;

    /**
     * salesEntryModelArrayList is the same list object as the adapter's static list, not a copy,
     * so clearing one clears both. salesOrderArrayList holds only the rows that passed the
     * positive-quantity filter.
     */
    ArrayList<UninvoicedSalesReturnEntryModel> salesEntryModelArrayList, salesOrderArrayList;
    View this_view;
    /**
     * Filled by the challan dialog's OK handler and read later as request parameters, so they must
     * be set before sendOrderToServer runs.
     */
    String sChallanFrom, sChallanTo;
    /**
     * Both buttons share this timestamp, so a click within 10 seconds of the last accepted click
     * on either button is ignored. For example, a save click accepted at 100000 ms blocks a back
     * click at 105000 ms, because 5000 < 10000.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninvoiced_sales_return_preview);
        this_view = findViewById(android.R.id.content);

        setTitle("Return Invoice Preview");

        sp_depotCode = getSharedPreferences("loginPreferences", MODE_PRIVATE).getString("sp_site", null);

        progressBar = findViewById(R.id.progressBar);

        tv_customerDesc = findViewById(R.id.tv_customerDesc);
        tv_availableCreditLimit = findViewById(R.id.tv_availableCreditLimit);
        tv_outstanding = findViewById(R.id.tv_outstanding);

        lvSalesEntry = findViewById(R.id.listViewSalesEntry);

        tv_summaryItems = findViewById(R.id.tv_summaryItems);
        tv_summaryQtyPC = findViewById(R.id.tv_summaryQtyPc);
        tv_summaryQtyKG = findViewById(R.id.tv_summaryQtyKg);
        tv_summaryAmount = findViewById(R.id.tv_summaryAmount);

        salesOrderArrayList = new ArrayList<>();
        salesEntryModelArrayList = UninvoicedSalesReturnEntryAdapter.uninvoicedSalesReturnEntryModelArrayList;

        // The extra must be present and deserialize to a CustomerModel, because getCustomer is
        // called on it at once.
        customerObject = (CustomerModel) getIntent().getSerializableExtra("customer_object");
        customerCode = customerObject.getCustomer();

        // Rendering happens before the buttons are wired, so the list and totals are filled before
        // any save can start.
        renderReturnSalesOrderPreview();

        btn_save = findViewById(R.id.btn_save);
        btn_back = findViewById(R.id.btn_back);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The button stays disabled through the confirmation and challan dialogs; each
                // exit path re-enables it.
                btn_save.setEnabled(false);
                saveReturnSalesOrder();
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

    // Render order Preview
    private void renderReturnSalesOrderPreview() {
        // Fills the customer header, rebuilds salesOrderArrayList from the shared entry list,
        // attaches the preview adapter and then refreshes the totals. Any failure outside the
        // per-row and adapter handlers is logged and shown as a long toast.
        try {
            tv_customerDesc.setText(customerObject.getDescription());
            tv_availableCreditLimit.setText(HelperLibrary.decimalFormat.format(customerObject.getAvailableCreditLimit()));
            tv_outstanding.setText(HelperLibrary.decimalFormat.format(customerObject.getOutstanding()));

            // Clearing first keeps a second render from adding the same rows twice.
            salesOrderArrayList.clear();

            for (int i = 0; i < salesEntryModelArrayList.size(); i++) {
                UninvoicedSalesReturnEntryModel salesEntryModel = salesEntryModelArrayList.get(i);
                if (salesEntryModel != null) {
                    try {
                        // A row is kept only when its text parses to a number above zero. For
                        // example, "2.5" is kept and "0" is dropped, while "abc" or a null value
                        // throws, is logged and is dropped without stopping the loop.
                        if (Double.parseDouble(salesEntryModel.getEditTextValue()) > 0) {
                            salesOrderArrayList.add(salesEntryModel);
                        }
                    } catch (Exception e) {
                        Log.d("InvalidDoubleException", e.getMessage());
                    }
                }
            }

            try {
                UninvoicedSalesReturnPreviewAdapter uninvoicedSalesReturnPreviewAdapter = new UninvoicedSalesReturnPreviewAdapter(getApplicationContext(), salesOrderArrayList);
                lvSalesEntry.setAdapter(uninvoicedSalesReturnPreviewAdapter);
                // The totals are computed after the adapter is set, inside the same try, so an
                // adapter failure also skips the summary update.
                updateOrderSummary();
            } catch (Exception e) {
                Log.e("Adapter Exception", e.getMessage());
            }
        } catch (Exception e) {
            Log.d("Rendering Exception", "****** Exception: " + e.getMessage());
            Toast.makeText(getApplicationContext(), "Exception: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    // Calculate and update order amount and qty
    public static void updateOrderSummary() {
        // Sums line total, piece quantity and kilogram quantity over every value in the entry
        // adapter's orderMapping, not over salesOrderArrayList. For example, two mapped rows with
        // line totals 120.5 and 79.5 give 200.0 before formatting.
        double dTotalAmount = 0;
        int iTotalQtyPc = 0;
        double dTotalQtyKg = 0;
        // The item count is the number of entries in the return entry screen's map; return rows
        // carry no promo.
        int iTotalNumberOfItems = UninvoicedSalesReturnEntryAdapter.orderMapping.size();

        for (String key : UninvoicedSalesReturnEntryAdapter.orderMapping.keySet()) {
            UninvoicedSalesReturnEntryModel salesEntryModel = UninvoicedSalesReturnEntryAdapter.orderMapping.get(key);
            dTotalAmount = dTotalAmount + salesEntryModel.getLineTotal();
            iTotalQtyPc = iTotalQtyPc + salesEntryModel.getLineQtyPcs();
            dTotalQtyKg = dTotalQtyKg + salesEntryModel.getLineQtyKg();
        }
        tv_summaryItems.setText(Integer.toString(iTotalNumberOfItems));
        // Pieces are summed as int and use the quantity format; kilograms and amount use the
        // decimal format.
        tv_summaryQtyPC.setText(HelperLibrary.quantityFormat.format(iTotalQtyPc));
        tv_summaryQtyKG.setText(HelperLibrary.decimalFormat.format(dTotalQtyKg));
        tv_summaryAmount.setText(HelperLibrary.decimalFormat.format(dTotalAmount));

        Log.d("Update Summary", "****** UpdateOrderSummary() Executed ******" + dTotalAmount);
    }

    // Save order event handler
    private void saveReturnSalesOrder() {
        // Confirming opens the challan dialog instead of sending directly. Declining or failing
        // validation resets the click timer and re-enables save so the next click is accepted at
        // once.
        if (validateInputs()) {
            // Alert dialog with confirmation of order
            AlertDialog.Builder builder = new AlertDialog.Builder(UninvoicedSalesReturnPreviewActivity.this);
            builder.setTitle("Confirmation");
            builder.setMessage("Are you sure to save?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Keeps save disabled while the challan dialog is open; the dialog's
                            // close button re-enables it.
                            btn_save.setEnabled(false);
                            openChallanDialog();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Resetting to 0 lets the next save click through without waiting out
                            // the 10-second window.
                            mLastClickTime = 0;
                            btn_save.setEnabled(true);
                        }
                    });
            builder.create().show();
        } else {
            mLastClickTime = 0;
            btn_save.setEnabled(true);
        }
    }

    // Create JSON and order
    private void createOrder() {
        // Builds the order_details string by joining one JSON object per qualifying row. For
        // example, rows with "3" and "1.5" give quantities "-3.0" and "-1.5", producing
        // {"order_details":[{...},{...}]}. When no row qualifies, the result is
        // {"order_details":[]}, and it is still sent.
        btn_save.setEnabled(false);
        String sOrderDetails = "{\"order_details\":[";
        for (int i = 0; i < salesOrderArrayList.size(); i++) {
            UninvoicedSalesReturnEntryModel salesEntryModel = salesOrderArrayList.get(i);
            if (salesEntryModel != null) {
                try {
                    if (salesEntryModel.getEditTextValue() != null) {
                        double dQty = Double.parseDouble(salesEntryModel.getEditTextValue());    // Convert string to double
                        if (dQty > 0) {
                            // Quantities are sent negative, so a returned quantity of 3 goes out
                            // as -3.0; String.valueOf on a double always includes a decimal part.
                            dQty = dQty * -1;
                            JSONObject jsonOrderObject = new JSONObject();
                            jsonOrderObject.put("item", salesEntryModel.get_item_code());
                            jsonOrderObject.put("lot", salesEntryModel.get_price_lot());
                            jsonOrderObject.put("qty", String.valueOf(dQty));
                            jsonOrderObject.put("tprice", salesEntryModel.get_trade_price());
                            jsonOrderObject.put("nprice", salesEntryModel.get_net_price());
                            sOrderDetails = sOrderDetails + jsonOrderObject.toString() + ",";
                        }
                    }
                } catch (Exception exception) {
                    Log.d("InvalidDoubleException", exception.getMessage());
                }
            }
        }
        // Each object is followed by a comma, so the last one is removed before the array is
        // closed.
        if (sOrderDetails.endsWith(",")) {
            sOrderDetails = sOrderDetails.substring(0, sOrderDetails.length() - 1);    //Remove last comma
        }
        sOrderDetails = sOrderDetails + "]}";
        Log.d("*****JSON STRING*****: ", sOrderDetails);
        // The customer code comes from the customer object again rather than the cached
        // customerCode, and the order type is always "regular".
        sendOrderToServer(sp_depotCode, customerObject.getCustomer(), "regular", sOrderDetails);
    }

    // Send request and process response
    public void sendOrderToServer(final String depot, final String customer, final String type, final String orderDetails) {
        // Without a connection, nothing is queued; a snackbar is shown and the save button is
        // re-armed.
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("depot", depot);
            params.put("customer", customer);
            params.put("type", type);
            // These come from the challan dialog. Both are non-empty here, because the dialog only
            // calls createOrder after checking them.
            params.put("challan_from", sChallanFrom);
            params.put("challan_to", sChallanTo);
            params.put("order_details", orderDetails);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.erp.example/sales/save_return.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);
                            try {
                                // Parsing the server response
                                JSONObject jsonResponse = new JSONObject(response);
                                // The response must be a JSON object with "message" and "error". A
                                // missing key or non-JSON text throws JSONException, which the
                                // catch below turns into a toast and a re-armed save button.
                                String sMessage = jsonResponse.getString("message");
                                if (!jsonResponse.getBoolean("error")) {
                                    // Show Success message as sweet dialog
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(UninvoicedSalesReturnPreviewActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                    sweetAlertDialog.setTitleText("Successful!");
                                    sweetAlertDialog.setContentText(sMessage);
                                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();

                                            // Clear all cached objects
                                            salesOrderArrayList.clear();
                                            salesEntryModelArrayList.clear();
                                            UninvoicedSalesReturnEntryAdapter.orderMapping.clear();
                                            UninvoicedSalesReturnEntryAdapter.uninvoicedSalesReturnEntryModelArrayList.clear();

                                            // Finish sales activity and sales preview activity
                                            UninvoicedSalesReturnActivity.getInstance().finish();
                                            Log.d("Activity Finished", "***** Sales Activity Finished *****");
                                            CustomerActivity.getInstance().refreshCustomerActivity();
                                            DashboardActivity.getInstance().refreshDashboard();
                                            finish();
                                            Log.d("Activity Finished", "***** Sales Preview Activity Finished *****");
                                        }
                                    });
                                    sweetAlertDialog.setCancelable(false);
                                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                                    sweetAlertDialog.show();
                                    Log.d("Order Created", "***** Order created successfully *****");
                                } else {
                                    new SweetAlertDialog(UninvoicedSalesReturnPreviewActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Oops...")
                                            .setContentText(sMessage.isEmpty() ? response : sMessage)
                                            .show();
                                    Log.d("Order Not Created", "***** Order was not created. RESPONSE: " + response + " *****");
                                    // A server-side rejection re-arms save so the user can correct
                                    // the entry and resend.
                                    mLastClickTime = 0;
                                    btn_save.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                mLastClickTime = 0;
                                btn_save.setEnabled(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                            mLastClickTime = 0;
                            // Network and HTTP failures reach this listener instead of onResponse,
                            // so the same re-arming is needed here.
                            btn_save.setEnabled(true);
                        }
                    }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            // The initial socket timeout passed to DefaultRetryPolicy, together with Volley's
            // default retry count and backoff multiplier.
            int socketTimeout = 0;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);

            // The request goes to the app-wide queue, and the callbacks above run on the main
            // thread.
            VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
            mLastClickTime = 0;
            btn_save.setEnabled(true);
        }
    }

    // Open dialog box for challan number entry
    private void openChallanDialog() {
        // Shows a non-cancelable dialog that collects the challan range. Only its OK button, with
        // both fields filled, continues to createOrder.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sales_challan_no);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The size is copied from the dialog's window and applied only after show(), so the
        // wrap-content width and height take effect on the shown window.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The static EditText fields are reassigned each time the dialog opens, so the OK handler
        // reads the current dialog's fields.
        etDialogChallanFrom = dialog.findViewById(R.id.etChallanFrom);
        etDialogChallanTo = dialog.findViewById(R.id.etChallanTo);

        ImageButton btnClose = dialog.findViewById(R.id.btn_close_dialog);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing re-enables save but leaves mLastClickTime unchanged, so a new save click
                // is still ignored until 10 seconds after the last accepted click.
                btn_save.setEnabled(true);
                dialog.dismiss();
            }
        });

        View btnDialogOk = dialog.findViewById(R.id.btnDialogOk);
        btnDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sChallanFrom = etDialogChallanFrom.getText().toString().trim();
                sChallanTo = etDialogChallanTo.getText().toString().trim();

                // An empty field keeps the dialog open and shows a toast; trimming means input
                // made of spaces only counts as empty.
                if (sChallanFrom.isEmpty()) {
                    btn_save.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Please enter Challan From!", Toast.LENGTH_SHORT).show();
                } else if (sChallanTo.isEmpty()) {
                    btn_save.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Please enter Challan To!", Toast.LENGTH_SHORT).show();
                } else {
                    // createOrder runs before the dialog is dismissed, and the challan fields were
                    // assigned just above, so the request parameters include them.
                    createOrder();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    // Validate inputs
    private boolean validateInputs() {
        return true;
    }

    // Challan number fields of the dialog
    static EditText etDialogChallanFrom, etDialogChallanTo;
}
