/*
 * Shows only the indent lines whose entered quantity is above zero, with totals, and posts them to
 * the server once the user confirms. onCreateView reads the category argument and the login
 * preferences and takes the line list shared by IndentEntryAdapter. It then fills the list view
 * through renderIndentPreview and wires the Back and Save buttons. Save runs saveIndent, which
 * asks for confirmation and then calls sendIndent; sendIndent builds the indent_details JSON and
 * queues a Volley POST. On success it clears the shared mapping and moves to IndentListActivity.
 * Both buttons share mLastClickTime as a ten-second click guard, which the failure paths reset
 * while the screen is still attached.
 */
package fragments;

import adapters.IndentEntryAdapter;
import adapters.IndentPreviewAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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

import models.IndentModel;

import net.zalnevia.live.itllive.IndentListActivity;
import net.zalnevia.live.itllive.R;

import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class IndentPreviewFragment extends BaseFragment {

    // TextView
    TextView tv_shipFrom;
    TextView tv_itemCategory;
    /**
     * Static so that the static clearIndentSummary and updateIndentSummary can reach them. Each
     * onCreateView call overwrites them with the newest inflated view, and calling either method
     * before any view exists throws NullPointerException.
     */
    static TextView tv_summaryItems, tv_summaryQtyPc, tv_summaryQtyKg;

    // Button
    Button btnBack, btnSave;

    // View
    static View this_view;

    // Login Preference
    String sp_depotCode;
    String sp_divisionCode;

    // Arguments
    String sItemCategory;

    // Layouts
    LinearLayout progressBar;

    // ListView
    ListView lvIndentPreview;

    // Other variables
    private long mLastClickTime = 0;

    /**
     * Holds the filtered subset of indentModelArrayList that is shown in the list and sent by
     * sendIndent. It holds the same IndentModel objects, not copies.
     */
    ArrayList<IndentModel> indentPreviewArrayList;

    // Shared indentModelArrayList from IndentEntryAdapter
    ArrayList<IndentModel> indentModelArrayList;

    // Common string
    static final String ACTIVITY_TOKEN = "IndentPreviewFragment";


    /**
     * Order matters here: the static summary views must be found before clearIndentSummary and
     * renderIndentPreview run, and indentModelArrayList must be taken from IndentEntryAdapter
     * before rendering filters it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_indent_preview, container, false);
        // Kept statically as the anchor for the no-network snackbar in sendIndent.
        this_view = view;

        // Button initialization
        btnBack  = view.findViewById(R.id.btn_back);
        btnSave  = view.findViewById(R.id.btn_save);

        // Visible only while the save request is in flight; both Volley listeners hide it again.
        progressBar = view.findViewById(R.id.progressBar);

        // Receive "category" from fragment arguments
        sItemCategory = getArguments().getString("category", "NONE");

        // TextView initialization
        tv_itemCategory  = view.findViewById(R.id.tv_itemCategory);
        // sItemCategory comes from the "category" argument, or "NONE" when that key is absent.
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        tv_itemCategory.setText(sItemCategory);

        // Summary TextView initialization
        tv_summaryItems   = view.findViewById(R.id.tv_summaryItems);
        tv_summaryQtyPc   = view.findViewById(R.id.tv_summaryQtyPc);
        tv_summaryQtyKg   = view.findViewById(R.id.tv_summaryQtyKg);

        // Login Preference
        SharedPreferences loginPreferences = getActivity().getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        // Each value is null when its key was never stored. The "sp_site" value is sent as "depot"
        // in the POST, while the division code is only shown as the ship-from text.
        sp_depotCode   = loginPreferences.getString("sp_site", null);
        sp_divisionCode = loginPreferences.getString("sp_division", null);

        // TextView initialization
        tv_shipFrom = view.findViewById(R.id.tv_shipFrom);
        tv_shipFrom.setText(sp_divisionCode);

        // ListView initialization
        lvIndentPreview = view.findViewById(R.id.listViewIndentPreview);

        // Variables
        indentPreviewArrayList = new ArrayList<>();

        // Use the entry adapter's list
        indentModelArrayList = IndentEntryAdapter.indentModelArrayList;

        // Clear Summary TextViews
        clearIndentSummary();

        // Render ListView
        renderIndentPreview();

        // Back Button OnClickListener
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rejects a click that comes less than 10000 ms after the last accepted click on
                // either Back or Save, since both buttons share mLastClickTime. Example: Save
                // accepted at 50000 ms, then Back at 57000 ms, gives 7000 < 10000, so the Back
                // click is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Pops this fragment off the back stack at once; the shared entry data in
                // IndentEntryAdapter is left as it is.
                getFragmentManager().popBackStackImmediate();
            }
        });

        // Save Button OnClickListener
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The guard stays set while the confirmation dialog is open, and choosing No
                // resets it so Save works again at once.
                saveIndent();
            }
        });

        return view;
    }



    /**
     * Rebuilds indentPreviewArrayList from the shared list and binds it to the list view. Example:
     * values "3", "0", "abc" and null keep only the first; "0" fails the > 0 test, and the other
     * two throw and are logged. If the shared list itself is null, the outer catch shows a toast
     * and returns before any adapter is set.
     */
    private void renderIndentPreview() {
        try {
            // Clearing first keeps a repeated call from adding the same lines twice.
            indentPreviewArrayList.clear();

            for (int i = 0; i < indentModelArrayList.size(); i++) {
                IndentModel model = indentModelArrayList.get(i);

                if (model != null) {
                    // A null or non-numeric value throws and is skipped
                    try {
                        if (Double.parseDouble(model.getEditTextValue()) > 0) {
                            indentPreviewArrayList.add(model);
                        }
                    } catch (Exception e) {
                        Log.d(ACTIVITY_TOKEN, "****** renderIndentPreview() >> " + e.getMessage());
                    }
                }
            }
        } catch (Exception exception) {
            // Show Exception Message
            Log.d("renderIndentPreview()", "****** Exception: " + exception.getMessage());
            Toast.makeText(getActivity().getApplicationContext(), "Exception: " + exception.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            IndentPreviewAdapter indentPreviewAdapter = new IndentPreviewAdapter(getActivity().getApplicationContext(), indentPreviewArrayList);
            // The totals come from IndentEntryAdapter.indentMapping, not from this filtered list.
            // Any exception while building the adapter or the totals is only logged.
            lvIndentPreview.setAdapter(indentPreviewAdapter);

            // Update Summary
            updateIndentSummary();
        } catch (Exception e) {
            Log.e(ACTIVITY_TOKEN, "****** renderIndentPreview() >> " + e.getMessage());
        }
    }



    // Clear Indent Summary
    public static void clearIndentSummary() {
        // Resets the three totals. It is called on create before rendering, and again once a save
        // succeeds.
        tv_summaryItems.setText("0");
        tv_summaryQtyPc.setText("0");
        tv_summaryQtyKg.setText("0.00");
    }



    // Update Indent Summary
    public static void updateIndentSummary() {
        // The item count is the number of entries in indentMapping, and pieces and kilograms are
        // summed from each entry's line quantities. Example: entries of 10 pcs/2.5 kg and 4
        // pcs/1.0 kg give 2 items, 14 pcs and 3.5 kg before formatting.
        int summaryItem;
        int summaryPc = 0;
        double summaryKg = 0;

        // Calculate Summary
        summaryItem = IndentEntryAdapter.indentMapping.size();

        // Sum All Piece and Kilogram
        for (String key : IndentEntryAdapter.indentMapping.keySet()) {
            // This loop runs outside the try, so an entry mapped to null throws to the caller,
            // where renderIndentPreview's second catch logs it.
            summaryPc += IndentEntryAdapter.indentMapping.get(key).getLineQtyPcs();
            summaryKg += IndentEntryAdapter.indentMapping.get(key).getLineQtyKg();
        }

        // Show Summary
        try {
            // Only the formatting and setText calls are guarded; a failure here is logged and
            // leaves the earlier values on screen.
            tv_summaryItems.setText(Integer.toString(summaryItem));
            tv_summaryQtyPc.setText(HelperLibrary.quantityFormat.format(summaryPc));
            tv_summaryQtyKg.setText(HelperLibrary.decimalFormat.format(summaryKg));
        } catch (Exception e) {
            Log.d(ACTIVITY_TOKEN, "****** updateIndentSummary() >> " + e.getMessage());
        }
    }



    private void saveIndent() {
        if (validateInputs()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setTitle("Confirmation");
            // setCancelable(false) means the dialog closes only through Yes or No, so the click
            // guard is either reset by No or left set while the send runs.
            alert.setMessage("Are you sure to save?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Disable Save Button
                            btnSave.setEnabled(false);

                            // Save is disabled before the send so a second tap is ignored while
                            // the request runs. sendIndent disables it again and re-enables it
                            // only on failure.
                            sendIndent();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Resetting to 0 lets the next Back or Save click pass the ten-second
                            // guard immediately.
                            mLastClickTime = 0;
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }



    private boolean validateInputs() {
        return true;
    }



    /**
     * Builds the indent_details JSON by string concatenation, skipping null, non-numeric and
     * non-positive quantities. Save stays disabled until the server's reply or error arrives, or
     * is enabled again at once when the network check fails.
     */
    private void sendIndent() {
        // Disable Save Button
        btnSave.setEnabled(false);

        // Example: lines A with "3" and B with "1.5" each add an object holding item and qty,
        // followed by a comma. qty keeps the entered string, so it is quoted in the JSON.
        String jsonStringFromArray = "{\"indent_details\":[";

        for (int i = 0; i < indentPreviewArrayList.size(); i++) {
            IndentModel model = indentPreviewArrayList.get(i);

            if (model != null) {
                // A non-numeric value throws and is skipped
                try {
                    if (model.getEditTextValue() != null) {
                        if (Double.parseDouble(model.getEditTextValue()) > 0) {
                            JSONObject indentObject = new JSONObject();
                            indentObject.put("item", model.getItemCode());
                            indentObject.put("qty", model.getEditTextValue());

                            // String concatenation
                            jsonStringFromArray += indentObject.toString() + ",";
                        }
                    }
                } catch (Exception e) {
                    Log.d(ACTIVITY_TOKEN, "saveIndent() >> " + e.getMessage());
                }
            }
        }

        // Remove last extra comma [,]
        if (jsonStringFromArray.endsWith(",")) {
            // Drops the comma after the last object. With no qualifying lines the string still
            // ends in "[", so nothing is removed and the result holds an empty array.
            jsonStringFromArray = jsonStringFromArray.substring(0, jsonStringFromArray.length() - 1);
        }
        jsonStringFromArray += "]}";

        Log.d(ACTIVITY_TOKEN, "*****JSON STRING*****: " + jsonStringFromArray);

        // Check Network Connectivity
        if (HelperLibrary.isInternetAvailable(getActivity())) {
            // Show progressBar
            progressBar.setVisibility(View.VISIBLE);

            // These values go out as form fields through getParams. indent_details carries the
            // JSON built above as one string value, and remarks is a fixed text.
            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("category", sItemCategory);
            params.put("remarks", "Dummy Indent");
            params.put("indent_details", jsonStringFromArray);

            // Volley later calls one of the two listeners below; sendIndent itself returns as soon
            // as the request is queued.
            StringRequest strRequest = new StringRequest(Request.Method.POST, "https://android.erp-portal.example/indents/save.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Hide progressBar
                            progressBar.setVisibility(View.GONE);

                            // Print server response
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            // The user has left this screen: there is nothing to show the reply on
                            if (!isAdded()) { return; }

                            String message = null;

                            // response from server is in JSONStringObject
                            try {
                                //converting response to json object
                                JSONObject jsonObject = new JSONObject(response);
                                // A reply without a "message" or an "error" key throws
                                // JSONException and lands in the catch below, which re-enables
                                // Save.
                                message = jsonObject.getString("message");

                                // error == false is the only success path. The success dialog
                                // cannot be cancelled, so its confirm button is the way forward.
                                if (jsonObject.getBoolean("error") == false) {
                                    SweetAlertDialog successDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                                    successDialog.setTitleText("Successful!")
                                            .setContentText(message)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();

                                                    // Clear Indent Summary
                                                    clearIndentSummary();

                                                    // Clear indentMapping
                                                    IndentEntryAdapter.indentMapping.clear();

                                                    // The summary and indentMapping are cleared before
                                                    // IndentListActivity starts. The host activity is
                                                    // then finished, so Back from the list does not
                                                    // return to this preview.
                                                    Intent intent = new Intent(getActivity(), IndentListActivity.class);
                                                    startActivity(intent);

                                                    // finish activity
                                                    getActivity().finish();

                                                    Log.d(ACTIVITY_TOKEN,"***** Indent Preview Activity Finished *****");
                                                }
                                            });
                                    successDialog.setCancelable(false);
                                    successDialog.setCanceledOnTouchOutside(false);
                                    successDialog.show();

                                    Log.d(ACTIVITY_TOKEN, "***** Indent created successfully *****");
                                } else {
                                    // An empty message falls back to the raw response, so the
                                    // dialog still shows some text. getString has already made
                                    // message non-null here.
                                    if (message.isEmpty()) {
                                        message = response;
                                    }

                                    SweetAlertDialog errorDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                                    errorDialog.setTitleText("Oops...")
                                            .setContentText(message)
                                            .show();

                                    Log.d(ACTIVITY_TOKEN, "***** Indent was not created. RESPONSE: " + response + " *****");

                                    // Enable previous button
                                    mLastClickTime = 0;

                                    // Enable Save Button
                                    btnSave.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                // Only JSONException is caught here; it resets the guard and
                                // re-enables Save so the user can retry.
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                //Display error message whe error in json object creation
                                Toast.makeText(getActivity(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();

                                // Enable previous button
                                mLastClickTime = 0;

                                // Enable Save Button
                                btnSave.setEnabled(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Network or server errors hide the progress bar. Save is re-enabled and
                        // the guard reset only if the fragment is still attached; when it is
                        // detached, nothing is re-enabled.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Hide progressBar
                            progressBar.setVisibility(View.GONE);

                            // The user has left this screen: there is nothing to show the error on
                            if (!isAdded()) { return; }

                            Toast.makeText(getActivity(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();

                            // Enable previous button
                            mLastClickTime = 0;

                            // Enable Save Button
                            btnSave.setEnabled(true);
                        }
                    }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    // Volley builds the POST form body from this map, which is captured from the
                    // enclosing method.
                    return params;
                }
            };
            // The value is passed to DefaultRetryPolicy as the initial timeout in milliseconds,
            // together with Volley's default retry count and default backoff multiplier.
            int socketTimeout = 0;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequest.setRetryPolicy(retryPolicy);
            // The request is queued on the queue held by VolleyRequestHandler, and the progress
            // bar stays visible until a listener hides it.
            VolleyRequestHandler.getInstance(getActivity()).addToRequestQueue(strRequest);
        } else {
            // Show Snack Message
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");

            // Enable previous button
            mLastClickTime = 0;

            // Enable Save Button
            btnSave.setEnabled(true);
        }
    }
}
