/*
 * Lists the remittances recorded for the site saved in login preferences, between two dates, and
 * lets each row be reversed or have its deposit slip image viewed. On start both date fields are
 * set to today and readRemittances posts the site and range to the server. refreshRemittanceList
 * turns the JSON rows into models in the shared remittanceModelList and sets a new
 * RemittanceAdapter on it. A reverse goes through a confirmation dialog and then
 * reverseRemittance. On success it refreshes the dashboard and clicks the filter button again, so
 * the list is fetched again with the dates currently in the fields.
 */
package net.zalnevia.live.itllive;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import models.RemittanceModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class RemittanceListActivity extends AppCompatActivity {
    final String ACTIVITY_TOKEN = "RemittanceListActivity";

    ListView listView;
    ProgressBar progressBar;
    /**
     * Backing list for every RemittanceAdapter made here. refreshRemittanceList clears and refills
     * this same object before each new adapter is set.
     */
    List<RemittanceModel> remittanceModelList;
    LinearLayout laNoDataFound;
    /**
     * One fragment instance serves both date fields. setFlag, called before each show, tells it
     * which field receives the picked date.
     */
    private DatePickerDialogFragment mDatePickerDialogFragment;
    /**
     * Static so the static nested DatePickerDialogFragment can write into them. They hold the
     * views of whichever instance of this activity ran onCreate last.
     */
    static EditText et_dateFrom;
    static EditText et_dateTo;
    Button btn_filter;
    /**
     * Site code from login preferences, or null when the key is absent. It is sent as "site" when
     * listing and as "depotCode" when reversing.
     */
    String sp_depotCode;
    Button btn_close_dialog;

    /**
     * Content root, used as the anchor for the no-network snackbar.
     */
    View this_view;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_remittance_list);
        EdgeToEdge.enable(this);
        // With edge-to-edge drawing on, the root is padded by the status bar height at the top and
        // the navigation bar height at the bottom, so the list is not drawn under the system bars.
        findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });

        this_view = this.findViewById(android.R.id.content);

        this.setTitle("Remittance List");
        ActionBar actionBar = getSupportActionBar();
        // setDisplayOptions with a single argument replaces every display flag, leaving exactly
        // custom view, title and home shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        SharedPreferences sharedPref = getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        sp_depotCode = sharedPref.getString("sp_site", null);

        mDatePickerDialogFragment = new DatePickerDialogFragment();

        laNoDataFound = (LinearLayout) this.findViewById(R.id.laNoDataFound);
        et_dateFrom = (EditText) this.findViewById(R.id.et_dateFrom);
        et_dateTo = (EditText) this.findViewById(R.id.et_dateTo);
        btn_filter = (Button) this.findViewById(R.id.btn_filter);

        et_dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping again while the picker is showing would add the same fragment instance a
                // second time, so the tap is ignored.
                if (mDatePickerDialogFragment.isAdded()) return;
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_START_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        et_dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDatePickerDialogFragment.isAdded()) return;
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_END_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must hold text. The first empty one gets an error and focus, and no
                // request is sent. The strings go to the server exactly as the fields hold them.
                String dateFrom = et_dateFrom.getText().toString();
                String dateTo = et_dateTo.getText().toString();

                if (TextUtils.isEmpty(dateFrom)) {
                    et_dateFrom.setError("Select Date From!");
                    et_dateFrom.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(dateTo)) {
                    et_dateTo.setError("Select Date To!");
                    et_dateTo.requestFocus();
                    return;
                }

                readRemittances(dateFrom, dateTo);
            }
        });

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        listView = (ListView) this.findViewById(R.id.listViewRemittance);
        remittanceModelList = new ArrayList<>();

        // set todays date in date fields
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        // Produces a four-digit year, two-digit month and two-digit day joined by hyphens. This is
        // the same pattern DatePickerDialogFragment writes, so every date sent to the server has
        // one shape.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = df.format(date);

        et_dateFrom.setText(todayDate);
        et_dateTo.setText(todayDate);
        // The first load runs without the filter button, using today for both ends of the range.
        readRemittances(todayDate, todayDate);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    /**
     * The grid item opens NavigationActivity and the home item brings DashboardActivity forward.
     * Either way this screen finishes, so Back does not return here.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_gridMenu) {
            startActivity(new Intent(this, NavigationActivity.class));
            this.finish();
        } else if (menuItem.getItemId() == R.id.menu_homeDashboard) {
            // REORDER_TO_FRONT moves an existing dashboard instance to the top of the task instead
            // of stacking a new one.
            startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            this.finish();
        }
        // Returns true for every item, so no item selected here is passed on for further handling.
        return true;
    }

    /**
     * Shows the deposit slip image of one remittance in a dialog with a transparent background,
     * sized to wrap its content.
     */
    private void openImageDialog(final RemittanceModel model) {
        Log.d(ACTIVITY_TOKEN, "DEV: Inside openImageDialog()");
        final Dialog dialog = new Dialog(RemittanceListActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deposit_slip);
        // Back and outside taps do not close the dialog. Only the close icon or the OK button
        // dismisses it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window attributes are copied now but applied only after show(), so the wrap-content size
        // is set on the window as shown.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final ImageButton imageButtonClose = (ImageButton) dialog.findViewById(R.id.btn_close_dialog);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnDialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        try {
            ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_depositSlipImage);
            // Picasso loads asynchronously. A failed download shows ic_no_image, while an
            // exception thrown while starting the load is only logged and the dialog still opens.
            Picasso.get().load(model.getsDepositSlip()).error(R.drawable.ic_no_image).into(ivImage);
        } catch (Exception e) {
            Log.d(ACTIVITY_TOKEN, "Image (" + model.getsDepositSlip() + ") could not be loaded. " + e.getMessage());
        }

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Posts the given depotCode and remittanceId to the reverse endpoint when a network is
     * available; otherwise it only shows a snackbar. The progress bar stays visible until a
     * response or an error arrives.
     */
    private void reverseRemittance(final HashMap<String, String> params) {
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            String url = "https://android.remit-app.example/remittance/reverse.php";

            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Both "message" and "error" must be present. If either is
                                // missing, the JSONException branch shows a toast and no dialog
                                // appears.
                                String messageString = jsonObject.getString("message");
                                boolean errorFlag = jsonObject.getBoolean("error");

                                if (!errorFlag) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(RemittanceListActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("Successful!")
                                            .setContentText(messageString)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                    // Once the user confirms, the dashboard is refreshed
                                                    // and the filter is clicked again. That click
                                                    // re-validates the date fields and reloads the list,
                                                    // so the reversed row shows its new status.
                                                    DashboardActivity.getInstance().refreshDashboard();
                                                    btn_filter.performClick();
                                                }
                                            });
                                    // The user must press confirm, since that is the only path
                                    // that triggers the dashboard refresh and list reload.
                                    sweetAlertDialog.setCancelable(false);
                                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                                    sweetAlertDialog.show();

                                    Log.d(ACTIVITY_TOKEN, "***** Remittance reversed successfully *****");
                                } else {
                                    // An empty server message is replaced by the raw response
                                    // text, so the alert is never blank.
                                    messageString = (messageString.isEmpty()) ? response : messageString;

                                    new SweetAlertDialog(RemittanceListActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Oops...")
                                            .setContentText(messageString)
                                            .show();

                                    Log.d(ACTIVITY_TOKEN, "***** Remittance was not reversed. RESPONSE: " + response + " *****");
                                }
                            } catch (JSONException e) {
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                Toast.makeText(RemittanceListActivity.this.getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network and HTTP failures hide the progress bar and show a message. The list is
                // left unchanged.
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(RemittanceListActivity.this.getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            // A zero timeout is passed to Volley's HTTP stack. With HttpURLConnection zero means
            // wait without limit, so the request ends only on a reply or a connection failure.
            int socketTimeout = 0;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);

            VolleyRequestHandler.getInstance(RemittanceListActivity.this).addToRequestQueue(request);
        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    /**
     * Requests the remittances for sp_depotCode between dateFrom and dateTo, and rebuilds the list
     * from the reply. Without a network it only shows a snackbar and leaves the list unchanged.
     */
    private void readRemittances(String dateFrom, String dateTo) {
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);

            String url = "https://android.remit-app.example/remittance/list.php";

            final HashMap<String, String> params = new HashMap<>();
            params.put("site", sp_depotCode);
            params.put("from_date", dateFrom);
            params.put("to_date", dateTo);

            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String messageString = jsonObject.getString("message");
                                boolean errorFlag = jsonObject.getBoolean("error");

                                if (!errorFlag) {
                                    // "records" is read only when "error" is false. Zero means an
                                    // empty list, and any other value means "data" must be a JSON
                                    // array.
                                    int recordsCount = jsonObject.getInt("records");

                                    if (recordsCount == 0) {
                                        Toast.makeText(RemittanceListActivity.this.getApplicationContext(), "No data available!!", Toast.LENGTH_SHORT).show();
                                        // Passing null makes the loop in refreshRemittanceList
                                        // throw on remittances.length(). Its catch then shows the
                                        // no-data panel, and an adapter over the now-empty list is
                                        // set.
                                        refreshRemittanceList(null);
                                    } else {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        refreshRemittanceList(jsonArray);
                                    }
                                } else {
                                    // A server-side error is shown and logged. The list keeps
                                    // whatever rows it showed before.
                                    messageString = (messageString.isEmpty()) ? response : messageString;
                                    Toast.makeText(RemittanceListActivity.this.getApplicationContext(), messageString, Toast.LENGTH_SHORT).show();
                                    Log.d("Order Not Created", "***** Order was not created. RESPONSE: " + messageString + " *****");
                                }
                            } catch (JSONException e) {
                                Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                Toast.makeText(RemittanceListActivity.this.getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(RemittanceListActivity.this.getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            // No retry policy is set here, so Volley's default timeout and retry count apply to
            // this request.
            VolleyRequestHandler.getInstance(RemittanceListActivity.this).addToRequestQueue(request);
        } else {
            HelperLibrary.shortSnack(this_view, "Please check network connectivity.");
        }
    }

    /**
     * Rebuilds the list from the given rows and always ends by setting a fresh adapter, even on
     * failure.
     */
    private void refreshRemittanceList(JSONArray remittances) throws JSONException {
        // Cleared first, so stale rows never mix with new ones. A null or failing input therefore
        // ends with an empty or partial list.
        remittanceModelList.clear();

        try {
            // The no-data panel is hidden up front and shown again only by the catch below.
            laNoDataFound.setVisibility(View.GONE);

            for (int index = 0; index < remittances.length(); index++) {
                JSONObject remittance = remittances.getJSONObject(index);

                // Every key must be present with a convertible value. For example, with 5 rows
                // where the third lacks rem_image, the list keeps the first two rows and the
                // no-data panel is also shown.
                remittanceModelList.add(new RemittanceModel(
                        remittance.getInt("rem_id"),
                        remittance.getString("rem_type"),
                        remittance.getString("rem_date"),
                        remittance.getString("rem_customer"),
                        remittance.getString("rem_customer_desc"),
                        remittance.getString("rem_bank"),
                        remittance.getString("rem_branch"),
                        remittance.getString("rem_ref"),
                        remittance.getDouble("rem_amount"),
                        remittance.getString("bank_name"),
                        remittance.getString("rem_remarks"),
                        remittance.getString("rem_status"),
                        remittance.getString("rem_reversible"),
                        remittance.getString("rem_image")
                ));
            }
        } catch (Exception e) {
            laNoDataFound.setVisibility(View.VISIBLE);
            Log.d(ACTIVITY_TOKEN, "***** No data available");
        }

        // A new adapter is made on each refresh, which also resets its double-tap timestamp to
        // zero.
        RemittanceAdapter adapter = new RemittanceAdapter(remittanceModelList);
        listView.setAdapter(adapter);
    }

    /**
     * Date picker shared by both date fields. The flag picks which static EditText receives the
     * result, formatted as yyyy-MM-dd.
     */
    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        public static final int FLAG_START_DATE = 0;
        public static final int FLAG_END_DATE = 1;

        /**
         * Either FLAG_START_DATE or FLAG_END_DATE. It survives recreation through the saved
         * instance state.
         */
        private int flag = FLAG_START_DATE;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // After a rotation or other recreation the saved flag is restored, so the picked date
            // still goes to the field that opened the picker.
            if (savedInstanceState != null) flag = savedInstanceState.getInt("flag");
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The picker always opens on today's date, not on the date currently in the field.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setFlag(final int flag) {
            this.flag = flag;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("flag", flag);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // record the date selected by the user

            Calendar c = Calendar.getInstance();
            // DatePicker reports months from zero and Calendar.set takes them the same way, so
            // picking March passes 2 and is formatted as "03".
            c.set(year, month, day);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            // Any other flag value changes neither field.
            switch (flag) {
                case FLAG_START_DATE:
                    et_dateFrom.setText(df.format(c.getTime()));
                    break;
                case FLAG_END_DATE:
                    et_dateTo.setText(df.format(c.getTime()));
                    break;
            }
        }
    }

    /**
     * Inner adapter, so its rows can call the activity's dialogs and request methods and read
     * sp_depotCode.
     */
    class RemittanceAdapter extends ArrayAdapter<RemittanceModel> {
        List<RemittanceModel> remittancesList;
        /**
         * One timestamp for both buttons on every row of this adapter. Any reverse or image tap
         * blocks all such taps for the next ten seconds.
         */
        private long mLastClickTime = 0L;

        public RemittanceAdapter(List<RemittanceModel> remittancesList) {
            // Rows are read from the activity's remittanceModelList, the list
            // refreshRemittanceList fills, both through the superclass and through
            // remittancesList.
            super(RemittanceListActivity.this, R.layout.listview_remittance_item, remittanceModelList);
            this.remittancesList = remittanceModelList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            LayoutInflater inflater = getLayoutInflater();
            // A new row view is inflated on every call, so the button states set below start from
            // the layout defaults each time.
            View listViewItem = inflater.inflate(R.layout.listview_remittance_item, null, true);

            TextView tvRemID = (TextView) listViewItem.findViewById(R.id.tv_remID);
            TextView tvRemDate = (TextView) listViewItem.findViewById(R.id.tv_remDate);
            TextView tvRemCustomer = (TextView) listViewItem.findViewById(R.id.tv_remCustomerDesc);
            TextView tvRemAmount = (TextView) listViewItem.findViewById(R.id.tv_remAmount);
            TextView tvRemBankName = (TextView) listViewItem.findViewById(R.id.tv_remBankName);
            TextView tvRemDescription = (TextView) listViewItem.findViewById(R.id.tv_remDescription);
            final Button btnReverseRemittance = (Button) listViewItem.findViewById(R.id.btnReverseRemittance);
            final Button btnViewImage = (Button) listViewItem.findViewById(R.id.btnViewImage);

            final RemittanceModel remittanceModel = remittancesList.get(position);

            tvRemID.setText(Integer.toString(remittanceModel.get_rem_id()));
            tvRemDate.setText(HelperLibrary.getLongDate(remittanceModel.get_rem_date()));
            tvRemBankName.setText(remittanceModel.get_bank_name());
            tvRemDescription.setText(remittanceModel.get_rem_type() + " | " + remittanceModel.get_rem_branch() + " | " + remittanceModel.get_rem_ref());

            // org.json turns a JSON null into the text "null" in getString, so that text is
            // checked for and shown as an empty field.
            if (!remittanceModel.get_rem_customer_desc().equals("null")) {
                tvRemCustomer.setText(remittanceModel.get_rem_customer_desc());
            } else {
                tvRemCustomer.setText("");
            }

            tvRemAmount.setText(HelperLibrary.decimalFormat.format(remittanceModel.get_rem_amount()));

            // A reversed row shows REVERSED, and a row that is not reversible shows PROTECTED.
            // Both disable the button, and a reversed status is checked first. Any other row keeps
            // the layout's enabled button.
            if (remittanceModel.getsRemStatus().equals("reversed")) {
                btnReverseRemittance.setText("REVERSED");
                btnReverseRemittance.setEnabled(false);
                btnReverseRemittance.setBackgroundResource(R.color.colorDarkGray);
            } else if (!remittanceModel.getbReversible()) {
                btnReverseRemittance.setText("PROTECTED");
                btnReverseRemittance.setEnabled(false);
                btnReverseRemittance.setBackgroundResource(R.color.colorDarkGray);
            }

            btnReverseRemittance.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // To prevent double click issue
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                        return;
                    }
                    // For example, a tap at an elapsed time of 100000 ms sets the stamp. A tap at
                    // 105000 ms is dropped (5000 < 10000), while one at 110000 ms goes through.
                    // With the stamp at zero, the first tap passes once the device has been up for
                    // more than ten seconds.
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // The dialog cannot be cancelled by Back or an outside tap. Only "Yes" sends
                    // the reverse request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(RemittanceListActivity.this);

                    builder.setTitle("Confirmation");
                    builder.setMessage("Are you sure to reverse? This cannot be undone!")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The reverse endpoint takes depotCode and remittanceId, not
                                    // the site and date keys used by the list request.
                                    final HashMap<String, String> params = new HashMap<>();
                                    params.put("depotCode", sp_depotCode);
                                    params.put("remittanceId", Integer.toString(remittanceModel.get_rem_id()));
                                    reverseRemittance(params);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            btnViewImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // To prevent double click issue
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                        return;
                    }
                    // This stamp is the same field the reverse button uses, so opening an image
                    // also holds off a reverse for ten seconds.
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Log.d(ACTIVITY_TOKEN, "DEV: View Image button clicked");

                    // The model captured for this position is passed in, so the dialog shows this
                    // row's deposit slip image.
                    openImageDialog(remittanceModel);
                }
            });

            return listViewItem;
        }
    }
}
