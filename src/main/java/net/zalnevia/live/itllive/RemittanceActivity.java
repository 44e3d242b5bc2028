/*
 * Collects a remittance for the logged-in depot and posts it. onCreate binds the views, sets the
 * date, wires the type radio group and the Save tap guard, then calls loadRemittanceData. That
 * fetches cash in hand, bank accounts and customers, and populateSpinners shows them after a
 * placeholder. Save runs validateInputs, asks for confirmation, and then sendRemittance maps
 * spinner positions back to list entries and posts the form. mLastClickTime and bt_save's enabled
 * state together prevent double posting: every path that ends without success resets both, and
 * success finishes the screen.
 */
package net.zalnevia.live.itllive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

import models.BankAccountModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

/**
 * Remittance entry. On open it loads the depot's cash in hand, bank accounts and customers; the
 * user picks a type (a DDPO names a customer, an ONLINE remittance does not), a bank account,
 * types the amount twice, the branch and the bank reference, and saves after a confirmation.
 */
public class RemittanceActivity extends AppCompatActivity {
    /**
     * Tag for this activity's Log.d calls.
     */
    final String ACTIVITY_TOKEN = "RemittanceActivity";

    /** The remittance type that needs a customer; the other type sends an empty customer. */
    static final String TYPE_DDPO = "DDPO";

    View this_view;
    ProgressBar progressBar;

    RadioGroup rg_remittanceType;
    TextView tv_remType;
    Spinner spinner_customer, spinner_bankAccount;
    EditText et_remittanceDate, et_remittanceAmount, et_remittanceAmount2, et_cashInHand, et_bankBranch, et_bankReference;
    Button bt_save;

    /**
     * Sent as depot on both the load and the save request.
     */
    String sp_depotCode;
    /** Tag of the checked radio button ("DDPO" or "ONLINE"); empty until one is checked. */
    String sRemittanceType = "";
    /** Today as yyyy-MM-dd, sent as rem_date. */
    String sRemittanceDate;
    /**
     * Filled from cash_in_hand on load; it is displayed only and is not checked against the amount
     * anywhere here.
     */
    double dCashInHand = 0.00;
    /**
     * Boxed and null until validateInputs sets them; saveRemittance always validates before
     * sendRemittance reads dRemittanceAmount.
     */
    Double dRemittanceAmount, dRemittanceAmount2;

    /**
     * Position 0 of both spinners is the "Please select" placeholder, so spinner position p maps
     * to list index p - 1.
     */
    ArrayList<BankAccountModel> bankAccountList = new ArrayList<>();
    /**
     * Parallel lists: index i of customerCodeList is the code for the description at index i of
     * customerDescList.
     */
    ArrayList<String> customerCodeList = new ArrayList<>();
    ArrayList<String> customerDescList = new ArrayList<>();

    /**
     * Time of the last accepted tap on Save, from SystemClock.elapsedRealtime(). It is reset to 0
     * on every path that lets the user retry.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remittance);
        EdgeToEdge.enable(this);
        // Pads the root by the status bar height on top and the navigation bar height at the
        // bottom; the insets are returned unconsumed so child views still receive them.
        findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        // Anchor for the connectivity and validation snackbars.
        this_view = findViewById(R.id.remittanceActivityLayout);

        setTitle("Remittance Entry");
        // Shows the home icon, the title and any custom view together in the action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        // Null when "sp_site" was never stored in the login preferences.
        sp_depotCode = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE).getString("sp_site", null);

        progressBar = findViewById(R.id.progressBar);
        rg_remittanceType = findViewById(R.id.rg_remittanceType);
        tv_remType = findViewById(R.id.tv_remType);
        spinner_customer = findViewById(R.id.spinner_customer);
        spinner_bankAccount = findViewById(R.id.spinner_bankAccount);
        et_remittanceDate = findViewById(R.id.et_remittanceDate);
        et_remittanceAmount = findViewById(R.id.et_remittanceAmount);
        et_remittanceAmount2 = findViewById(R.id.et_remittanceAmount2);
        et_cashInHand = findViewById(R.id.et_cashInHand);
        et_bankBranch = findViewById(R.id.et_bankBranch);
        et_bankReference = findViewById(R.id.et_bankReference);
        bt_save = findViewById(R.id.bt_save);

        // The date is display only; the server gets the yyyy-MM-dd form.
        sRemittanceDate = HelperLibrary.today("yyyy-MM-dd");
        et_remittanceDate.setText(HelperLibrary.today("dd MMM, yyyy"));

        rg_remittanceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                // Clearing the check passes -1, which finds no view, hence the null test.
                RadioButton selectedRadioButton = (RadioButton) radioGroup.findViewById(selectedId);
                if (selectedRadioButton != null) {
                    // Each radio button carries its type as its tag: rb_ddpo "DDPO", rb_online
                    // "ONLINE".
                    setRemittanceType(selectedRadioButton.getTag().toString());
                }
            }
        });

        // A button checked in the layout fires no change event, so its type is read here.
        RadioButton checkedRadioButton = (RadioButton) rg_remittanceType.findViewById(rg_remittanceType.getCheckedRadioButtonId());
        if (checkedRadioButton != null) {
            setRemittanceType(checkedRadioButton.getTag().toString());
        }

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a second tap within 1000 ms of the last accepted one.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
                    return;
                }

                // Stamped before saveRemittance, so a second tap within the next second is refused
                // while validation or the confirmation dialog is under way.
                mLastClickTime = SystemClock.elapsedRealtime();

                saveRemittance();
            }
        });

        // Called after the listeners are set. Until it succeeds the spinners are empty, their
        // selected position is -1, and validation stops with "Please select bank account!".
        loadRemittanceData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same actionbar_menu as the other screens; onOptionsItemSelected handles its two
        // items.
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
     * Records the type, shows it in tv_remType, and shows the customer spinner only for a DDPO.
     */
    private void setRemittanceType(String remittanceType) {
        // Read by validateInputs and sent as rem_type.
        sRemittanceType = remittanceType;
        tv_remType.setText(remittanceType);

        // Case-sensitive match on the tag text. For any other type the hidden spinner keeps its
        // selection, but sendRemittance ignores it.
        if (TYPE_DDPO.equals(remittanceType)) {
            spinner_customer.setVisibility(View.VISIBLE);
        } else {
            spinner_customer.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the depot and fills cash in hand, the bank account spinner and the customer spinner.
     */
    private void loadRemittanceData() {
        // Without connectivity only a snackbar is shown, and the spinners stay empty.
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            final HashMap<String, String> params = new HashMap<>();
            // Only the depot is needed to fetch cash in hand, banks and customers.
            params.put("depot", sp_depotCode);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.erp-portal.example/remittance/add.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.getString("message");
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    // A missing cash_in_hand throws into the catch before either
                                    // list is touched.
                                    dCashInHand = jsonObject.getDouble("cash_in_hand");
                                    et_cashInHand.setText(HelperLibrary.decimalFormat.format(dCashInHand));

                                    JSONArray banks = jsonObject.getJSONArray("banks");
                                    // Cleared just before the refill, so a repeated load does not
                                    // duplicate entries. If a row fails to parse, the list is left
                                    // partly filled and the spinners keep their earlier adapters.
                                    bankAccountList.clear();
                                    for (int i = 0; i < banks.length(); i++) {
                                        JSONObject bank = banks.getJSONObject(i);
                                        bankAccountList.add(new BankAccountModel(
                                                bank.getString("account"),
                                                bank.getString("description"),
                                                bank.getString("type")));
                                    }

                                    JSONArray customers = jsonObject.getJSONArray("customers");
                                    customerCodeList.clear();
                                    customerDescList.clear();
                                    for (int i = 0; i < customers.length(); i++) {
                                        JSONObject customer = customers.getJSONObject(i);
                                        customerCodeList.add(customer.getString("cm_customer"));
                                        customerDescList.add(customer.getString("cm_description"));
                                    }

                                    // Runs only after both lists parsed, so every spinner position
                                    // after 0 matches a list entry.
                                    populateSpinners();
                                } else {
                                    // On a server error the field shows 0.00, but dCashInHand
                                    // keeps its previous value.
                                    et_cashInHand.setText(HelperLibrary.decimalFormat.format(0.00));
                                    if (message.isEmpty()) {
                                        message = response;
                                    }
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure only hides the progress bar; the spinners stay as they
                    // were.
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    /**
     * Fills both spinners with a "Please select" placeholder first: bank accounts by description,
     * customers by description.
     */
    private void populateSpinners() {
        // For example, two accounts give the items Please select, desc1, desc2, so spinner
        // position 2 maps to bankAccountList index 1.
        ArrayList<String> bankItems = new ArrayList<>();
        bankItems.add("Please select");
        for (BankAccountModel bankAccountModel : bankAccountList) {
            bankItems.add(bankAccountModel.getDescription());
        }
        ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, bankItems);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_bankAccount.setAdapter(bankAdapter);

        ArrayList<String> customerItems = new ArrayList<>();
        customerItems.add("Please select");
        // Descriptions are shown and the codes stay in customerCodeList at the same index minus
        // one.
        customerItems.addAll(customerDescList);
        ArrayAdapter<String> customerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, customerItems);
        customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_customer.setAdapter(customerAdapter);
    }

    /**
     * Validates first. Invalid input shows the snackbar from validateInputs and resets the guard,
     * so the user can retry at once.
     */
    private void saveRemittance() {
        if (validateInputs()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RemittanceActivity.this);

            builder.setTitle("Confirmation");
            // Not cancellable, so the user must answer Yes or No. No resets the tap guard and
            // re-enables Save.
            builder.setMessage("Are you sure to save?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Save stays disabled while the request runs. Every failure path
                            // re-enables it; on success the screen closes instead.
                            bt_save.setEnabled(false);
                            sendRemittance();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            mLastClickTime = 0;
                            bt_save.setEnabled(true);
                        }
                    });

            // The dialog is shown asynchronously; Save stays enabled until the user picks Yes.
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            mLastClickTime = 0;
            bt_save.setEnabled(true);
        }
    }

    /**
     * Only called from the Yes button after validateInputs passed, so both needed spinner
     * positions are at least 1 and dRemittanceAmount is set.
     */
    private void sendRemittance() {
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            // An ONLINE remittance names no customer.
            String sCustomer = "";
            if (TYPE_DDPO.equals(sRemittanceType)) {
                // Subtracts one to skip the placeholder; for a DDPO, validation ensured a position
                // of at least 1.
                sCustomer = customerCodeList.get(spinner_customer.getSelectedItemPosition() - 1);
            }

            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("rem_type", sRemittanceType);
            // The same offset applies to the bank spinner; the account code is sent, not the shown
            // description.
            params.put("account", bankAccountList.get(spinner_bankAccount.getSelectedItemPosition() - 1).getAccount());
            params.put("customer", sCustomer);
            // Double.toString formats 1500 as "1500.0".
            params.put("amount", Double.toString(dRemittanceAmount));
            // Neither the branch nor the reference is validated, so either may be sent empty.
            params.put("branch", et_bankBranch.getText().toString().trim());
            params.put("reference", et_bankReference.getText().toString().trim());
            // The date fixed in onCreate, not the time of saving.
            params.put("rem_date", sRemittanceDate);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://android.erp-portal.example/remittance/save.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject resultJSONObject = new JSONObject(response);
                                String message = resultJSONObject.getString("message");
                                boolean error = resultJSONObject.getBoolean("error");

                                if (!error) {
                                    // The success dialog is the only path that ends the screen.
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(RemittanceActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                    sweetAlertDialog
                                            .setTitleText("Successful!")
                                            .setContentText(message)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();

                                                    // Reload the Dashboard, if one was opened.
                                                    if (DashboardActivity.getInstance() != null) {
                                                        DashboardActivity.getInstance().refreshDashboard();
                                                    }

                                                    RemittanceActivity.this.finish();

                                                    Log.d("Activity Finished", "***** Remittance Activity Finished *****");
                                                }
                                            });
                                    // It cannot be cancelled, so the screen closes only through
                                    // the confirm button, and Save stays disabled until then.
                                    sweetAlertDialog.setCancelable(false);
                                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                                    sweetAlertDialog.show();

                                    Log.d(ACTIVITY_TOKEN, "***** Remittance posted successfully *****");
                                } else {
                                    // An empty server message falls back to the raw response, so
                                    // the error dialog is never blank.
                                    if (message.isEmpty()) {
                                        message = response;
                                    }

                                    // The server's message, or the raw reply, appears in an error
                                    // dialog that the user can dismiss.
                                    new SweetAlertDialog(RemittanceActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Oops...")
                                            .setContentText(message)
                                            .show();

                                    Log.d(ACTIVITY_TOKEN, "***** Remittance was not posted. RESPONSE: " + response + " *****");
                                    // Reset so the user can correct the input and save again.
                                    mLastClickTime = 0;
                                    bt_save.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                // A reply that is not valid JSON also lets the user retry.
                                mLastClickTime = 0;
                                bt_save.setEnabled(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // A transport failure shows nothing, but it lets the user tap Save
                            // again.
                            mLastClickTime = 0;
                            bt_save.setEnabled(true);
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

            // Queued on the shared VolleyRequestHandler; Volley calls the listeners later on the
            // main thread.
            VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        } else {
            // Nothing is posted; the user can retry once connectivity returns.
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
            mLastClickTime = 0;
            bt_save.setEnabled(true);
        }
    }

    /**
     * Checks in order: type chosen, bank account chosen, customer chosen (DDPO only), both amounts
     * equal, amount not zero. The first failure is shown in a snackbar.
     */
    private boolean validateInputs() {
        // Stays false unless every check passes. Any exception also leaves it false, with its
        // message shown.
        boolean bValid = false;
        String sMessage = "";

        try {
            // A blank or whitespace-only field counts as 0.00.
            if (TextUtils.isEmpty(et_remittanceAmount.getText().toString().trim())) {
                this.dRemittanceAmount = 0.00;
            } else {
                // Text that is not a number throws into the catch below, and that exception's
                // message becomes the snackbar text.
                this.dRemittanceAmount = Double.parseDouble(et_remittanceAmount.getText().toString());
            }

            if (TextUtils.isEmpty(et_remittanceAmount2.getText().toString().trim())) {
                this.dRemittanceAmount2 = 0.00;
            } else {
                this.dRemittanceAmount2 = Double.parseDouble(et_remittanceAmount2.getText().toString());
            }

            if (sRemittanceType.isEmpty()) {
                sMessage = "Please select remittance type!";
            } else if (spinner_bankAccount.getSelectedItemPosition() < 1) {
                sMessage = "Please select bank account!";
            } else if (TYPE_DDPO.equals(sRemittanceType) && spinner_customer.getSelectedItemPosition() < 1) {
                sMessage = "Please select customer!";
            } else if (Double.compare(this.dRemittanceAmount, this.dRemittanceAmount2) != 0) {
                // For example, 500 and 50 gives "Remittance amount does not match! 500.0 :: 50.0".
                sMessage = "Remittance amount does not match! " + this.dRemittanceAmount + " :: " + this.dRemittanceAmount2;
            } else if (this.dRemittanceAmount == 0.00) {
                sMessage = "Please enter remittance amount!";
            } else if (this.dRemittanceAmount2 == 0.00) {
                sMessage = "Please confirm remittance amount!";
            } else {
                bValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception's own message is shown in place of a validation message.
            sMessage = e.getMessage();
        }

        // Only a failure shows a snackbar; success goes straight on to the confirmation dialog.
        if (!bValid) {
            HelperLibrary.shortSnack(this_view, sMessage);
        }

        return bValid;
    }
}
