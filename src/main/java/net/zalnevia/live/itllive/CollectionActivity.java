/*
 * Lets a user record a collection amount against one customer, passed in through the launching
 * Intent, and posts it to a server. onCreate reads the depot code from shared preferences and the
 * customer from the Intent, fills the header through renderScreen and wires the buttons. A save
 * tap runs saveCollection, which calls validateInputs, asks for confirmation and then calls
 * sendCollection to post depot, customer and amount through a Volley queue. mLastClickTime and the
 * enabled state of btn_save are shared by these steps, and every path that does not end in success
 * resets both so the user can try again. On success the customer and dashboard screens are
 * refreshed through their getInstance accessors and this screen closes.
 */
package net.zalnevia.live.itllive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;

import models.CustomerModel;

import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class CollectionActivity extends AppCompatActivity {
    /**
     * Used only as the tag for this screen's Log.d calls.
     */
    final String
            ACTIVITY_TOKEN = "SalesPreviewActivity";

    CustomerModel customerObject;
    View this_view;
    LinearLayout progressBar;

    TextView tv_customerName, tv_customerSubtext;
    EditText et_collectionDate, et_customerOutstanding, et_collectionAmount, et_collectionAmount2;

    Button btn_save, btn_cancel;

    String sp_depotCode, sCustomerCode, sCustomerName;
    /**
     * The two amounts are set by validateInputs and read by sendCollection, so validateInputs must
     * have run first. A null dCollectionAmount would throw when it is unboxed for Double.toString.
     */
    Double dOutstanding, dCollectionAmount, dCollectionAmount2;

    /**
     * Holds the elapsedRealtime of the last accepted save tap. Resetting it to 0 lets the next tap
     * pass the one-second check at once.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        EdgeToEdge.enable(this);
        View rootView = findViewById(R.id.root_view);
        rootView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            Insets systemBar = windowInsets.getInsets(WindowInsets.Type.statusBars());
            Insets navigationBar = windowInsets.getInsets(WindowInsets.Type.navigationBars());
            view.setPadding(0, systemBar.top, 0, navigationBar.bottom);
            return windowInsets;
        });

        this_view = (View) findViewById(android.R.id.content);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        setTitle("Collection Entry");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        // Holds null when the "sp_site" key was never stored; the value is sent unchanged as the
        // "depot" parameter.
        this.sp_depotCode = this.getSharedPreferences("loginPreferences", Context.MODE_PRIVATE).getString("sp_site", null);

        // The launching Intent must carry a CustomerModel under "customer_object". Without it,
        // getSerializableExtra yields null and the next line throws a NullPointerException.
        this.customerObject = (CustomerModel) getIntent().getSerializableExtra("customer_object");
        this.sCustomerCode = customerObject.getCustomer();
        this.sCustomerName = customerObject.getDescription();
        this.dOutstanding = customerObject.getOutstanding();

        tv_customerName = (TextView) findViewById(R.id.tv_customerName);
        tv_customerSubtext = (TextView) findViewById(R.id.tv_customerSubtext);

        et_collectionDate = (EditText) findViewById(R.id.et_collectionDate);
        et_customerOutstanding = (EditText) findViewById(R.id.et_customerOutstanding);
        et_collectionAmount = (EditText) findViewById(R.id.et_collectionAmount);
        et_collectionAmount2 = (EditText) findViewById(R.id.et_collectionAmount2);

        // Must run after the views above are looked up, because renderScreen writes straight into
        // them.
        renderScreen(customerObject);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a tap 400 ms after the last accepted one shows the toast and returns.
                // A rejected tap does not move mLastClickTime, so the window is still measured
                // from the accepted tap.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                //Call save method
                saveCollection();

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
        // The grid item opens NavigationActivity, while the home item brings an existing
        // DashboardActivity to the front via REORDER_TO_FRONT. Both close this screen. Any other
        // item does nothing but still reports the event as handled.
        if (item.getItemId() == R.id.menu_gridMenu) {
            Intent in = new Intent(this, NavigationActivity.class);
            startActivity(in);
            finish();
        } else if (item.getItemId() == R.id.menu_homeDashboard) {
            Intent in = new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(in);
            finish();
        }

        return true;
    }

    /**
     * Any exception is only logged. The fields after the failing call stay empty, for example if
     * formatting the outstanding value throws.
     */
    private void renderScreen(CustomerModel customerModel) {
        try {
            tv_customerName.setText(customerModel.getDescription());
            tv_customerSubtext.setText(customerModel.getCustomerAddress());
            et_customerOutstanding.setText(HelperLibrary.decimalFormat.format(customerModel.getOutstanding()));
            et_collectionDate.setText(HelperLibrary.today("dd MMM, yyyy"));
        } catch (Exception e) {
            Log.d("Rendering Exception", "******* " + e.getMessage());
        }
    }

    /**
     * Nothing is sent unless validateInputs passes and the user confirms. The dialog cannot be
     * dismissed by back or an outside tap, so one of its two buttons always runs.
     */
    private void saveCollection() {
        if (validateInputs()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(CollectionActivity.this);

            builder.setTitle("Confirmation");
            builder.setMessage("Are you sure to save?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            // Disabling the button first stops a second request from starting
                            // while this one is in flight. Every failure path of sendCollection
                            // enables it again.
                            btn_save.setEnabled(false);
                            sendCollection();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                            // Resetting the timestamp lets the next save tap through without
                            // waiting out the one-second window.
                            mLastClickTime = 0;
                            btn_save.setEnabled(true);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            mLastClickTime = 0;
            btn_save.setEnabled(true);
        }
    }

    /**
     * Without a connection it only shows a snackbar and resets the save state. Otherwise it shows
     * the progress bar and queues a POST whose listeners hide it again.
     */
    private void sendCollection() {
        if (HelperLibrary.isInternetAvailable(this.getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            final HashMap<String, String> params = new HashMap<>();

            params.put("depot", this.sp_depotCode);
            params.put("customer", this.sCustomerCode);
            // The amount comes from validateInputs and is formatted with Double.toString, so an
            // entry of 1500 is sent as "1500.0".
            params.put("amount", Double.toString(this.dCollectionAmount));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.fieldsales.example/collections/save.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject resultJSONObject = new JSONObject(response);

                                // The reply must be a JSON object with "message" and "error" keys.
                                // A missing key or a non-JSON body raises JSONException, which is
                                // handled in the catch block below.
                                String message = resultJSONObject.getString("message");
                                boolean error = resultJSONObject.getBoolean("error");

                                if (!error) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CollectionActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                    sweetAlertDialog
                                            .setTitleText("Successful!")
                                            .setContentText(message)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();

                                                    //Reload the Customer and Dashboard screens
                                                    CustomerActivity.getInstance().refreshCustomerActivity();
                                                    DashboardActivity.getInstance().refreshDashboard();

                                                    //close the Collection screen
                                                    CollectionActivity.this.finish();

                                                    Log.d("Activity Finished", "***** Collection Activity Finished *****");
                                                }
                                            });
                                    // The dialog cannot be cancelled, so its confirm button is the
                                    // only way out. That button is also the only place that
                                    // triggers the refreshes and closes the screen.
                                    sweetAlertDialog.setCancelable(false);
                                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                                    sweetAlertDialog.show();

                                    Log.d(ACTIVITY_TOKEN, "***** Collection posted successfully *****");
                                } else {
                                    // An empty server message falls back to the raw response text,
                                    // so the error dialog is never blank.
                                    if (message.isEmpty()) {
                                        message = response;
                                    }

                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CollectionActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    sweetAlertDialog
                                            .setTitleText("Oops...")
                                            .setContentText(message)
                                            .show();

                                    Log.d(ACTIVITY_TOKEN, "***** Collection was not posted. RESPONSE: " + response + " *****");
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
                            btn_save.setEnabled(true);
                        }
                    }) {
                // The form body of the POST is built from this map of depot, customer and amount.
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {

                    return params;
                }
            };

            // Uses an initial timeout of 0 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
            mLastClickTime = 0;
            btn_save.setEnabled(true);
        }
    }

    /**
     * Both entry fields must hold the same nonzero number. An empty field counts as 0.0. The
     * amounts are compared exactly with Double.compare, so 100 and 100.00 match, while 1500 and
     * 150 fail with "Collection amount does not match! 1500.0 :: 150.0".
     */
    private boolean validateInputs() {
        boolean isValid = false;
        String message = "";

        // This view is passed to shortSnackNew together with the message. The footer is used when
        // the layout has one, and the save button otherwise.
        View view = this.findViewById(R.id.footer);
        if (view == null) {
            view = this.findViewById(R.id.btn_save);
        }

        try {
            // The empty check runs on trimmed text, so a field holding only spaces also counts as
            // 0.0.
            if (TextUtils.isEmpty(et_collectionAmount.getText().toString().trim())) {
                this.dCollectionAmount = 0.00;
            } else {
                this.dCollectionAmount = Double.parseDouble(et_collectionAmount.getText().toString());
            }

            if (TextUtils.isEmpty(et_collectionAmount2.getText().toString().trim())) {
                this.dCollectionAmount2 = 0.00;
            } else {
                this.dCollectionAmount2 = Double.parseDouble(et_collectionAmount2.getText().toString());
            }

            if (Double.compare(this.dCollectionAmount, this.dCollectionAmount2) != 0) {
                message = "Collection amount does not match! " + this.dCollectionAmount + " :: " + this.dCollectionAmount2;
            } else if (this.dCollectionAmount == 0.00) {
                message = "Please enter collection amount!";
            } else if (this.dCollectionAmount2 == 0.00) {
                message = "Please confirm collection amount!";
            } else {
                message = "Whoa! ready to go..";
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }

        // A snackbar is shown only for failures; a valid input leaves the screen unchanged and
        // moves on to the confirmation dialog.
        if (!isValid) {
            HelperLibrary.shortSnackNew(this_view, message, view);
        }

        return isValid;
    }
}
