/*
 * Lists invoices for a chosen date range as a table built in code. onCreate puts today's date, as
 * yyyy-MM-dd, in both date fields and loads at once. The filter button checks both fields and then
 * calls startLoadData, which shows a modal spinner and starts LoadDataTask to post the site code
 * and both dates. When the response arrives, onPostExecute closes the spinner, clears the table,
 * adds the header with loadHeader, and calls loadData, which adds one data row and one divider row
 * per record. The date-picker fragment writes the picked date into the static date fields, and the
 * field it fills is chosen by its flag.
 */
package net.zalnevia.live.itllive;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.RequestHandler;

public class OrderListActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the latest created instance, and returned by getInstance.
     */
    static OrderListActivity thisActivity;
    /**
     * Read from the "loginPreferences" key sp_site; if that key is absent it stays null and is put
     * into the request map as null.
     */
    String sp_depotCode;

    private TableLayout mTableLayout;
    private DatePickerDialogFragment mDatePickerDialogFragment;
    /**
     * Static so the static nested DatePickerDialogFragment can write into them from onDateSet;
     * they point at the views found by the latest onCreate.
     */
    static EditText et_dateFrom, et_dateTo;
    Button btn_filter, btn_addNew, btn_refreshList;

    ProgressDialog mProgressDialog;

    /**
     * All four are zero, and the same margins go on the header, data and divider rows.
     */
    int leftRowMargin = 0, topRowMargin = 0, rightRowMargin = 0, bottomRowMargin = 0;
    /**
     * Pixel sizes from dimension resources, later applied with COMPLEX_UNIT_PX so they are not
     * scaled a second time.
     */
    int textSize = 0, smallTextSize = 0, mediumTextSize = 0;
    TextView textSpacer = null;
    /**
     * mysqlDateFormat parses the server's so_date (four-digit year, two-digit month and day);
     * longDateFormat rewrites it as day, short month name and year, with the month name taken from
     * the default locale.
     */
    SimpleDateFormat mysqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat longDateFormat = new SimpleDateFormat("dd MMM, yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        EdgeToEdge.enable(this);
        View rootView = findViewById(R.id.root_view);
        // The root gets top padding equal to the status bar height and bottom padding equal to the
        // navigation bar height, so after EdgeToEdge the content is not drawn under the system
        // bars.
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            Insets statusBarsInsets = insets.getInsets(WindowInsets.Type.statusBars());
            Insets navigationBarsInsets = insets.getInsets(WindowInsets.Type.navigationBars());
            v.setPadding(0, statusBarsInsets.top, 0, navigationBarsInsets.bottom);
            return insets;
        });

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        thisActivity = this;
        sp_depotCode = getSharedPreferences("loginPreferences", MODE_PRIVATE).getString("sp_site",null);
        // One fragment instance serves both date fields, and setFlag before each show picks which
        // field it fills.
        mDatePickerDialogFragment = new DatePickerDialogFragment();
        mProgressDialog = new ProgressDialog(this);

        // getDimension returns pixels as a float, and the cast cuts off any fraction.
        textSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        smallTextSize = (int) getResources().getDimension(R.dimen.font_size_small);
        mediumTextSize = (int) getResources().getDimension(R.dimen.font_size_medium);

        mTableLayout = (TableLayout) findViewById(R.id.tableInvoices);
        // Stretching all columns makes the four cells of each row share the table's full width.
        mTableLayout.setStretchAllColumns(true);

        et_dateFrom = (EditText) findViewById(R.id.et_dateFrom);
        et_dateTo = (EditText) findViewById(R.id.et_dateTo);
        btn_filter = (Button) findViewById(R.id.btn_filter);

        et_dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing a fragment that is already added throws IllegalStateException, so a
                // second tap while the picker is open is ignored.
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
                // The From field is checked first, so when both are empty only From gets the
                // error; the load runs only when both hold text.
                String fromDate = et_dateFrom.getText().toString();
                String toDate = et_dateTo.getText().toString();

                if(TextUtils.isEmpty(fromDate)) {
                    et_dateFrom.setError("Select Date From!");
                    et_dateFrom.requestFocus();
                } else if (TextUtils.isEmpty(toDate)) {
                    et_dateTo.setError("Select Date To!");
                    et_dateTo.requestFocus();
                } else {
                    startLoadData(fromDate, toDate);
                }
            }
        });

        // Today is used for both ends, so the first list shows only today's invoices.
        Date toDay = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String todayFormatted = simpleDateFormat.format(toDay);
        et_dateFrom.setText(todayFormatted); et_dateTo.setText(todayFormatted);
        startLoadData(todayFormatted, todayFormatted);

    }

    /**
     * Reruns the filter button's handler, so it reuses whatever the date fields hold now and
     * passes the same empty-field checks.
     */
    public void refreshOrderList() {
        btn_filter.performClick();
    }

    public static OrderListActivity getInstance() {
        return thisActivity;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both known items open another screen and finish this one; any other item does nothing
        // but is still reported as handled by returning true.
        if (item.getItemId() == R.id.menu_gridMenu) {
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
        } else if (item.getItemId() == R.id.menu_homeDashboard) {
            // REORDER_TO_FRONT brings a running DashboardActivity forward instead of stacking a
            // new one.
            startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }
        return true;
    }

    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * The flag is kept in the fragment's saved state, so a fragment recreated by the system
         * fills the same field.
         */
        private int flag = 0;

        /**
         * The flag field starts at 0, which equals FLAG_START_DATE, so a picker shown without
         * setFlag fills the From field.
         */
        public static final int FLAG_START_DATE = 0;
        public static final int FLAG_END_DATE = 1;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Restores the flag written by onSaveInstanceState when the system recreates the
            // dialog.
            if (savedInstanceState != null) flag = savedInstanceState.getInt("flag");
            // The picker always opens on today's date, not on the date already in the field.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The fragment itself is the OnDateSetListener, so a confirmed pick arrives in
            // onDateSet below.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("flag", flag);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // DatePicker gives a zero-based month, just as Calendar.set expects, so it passes
            // through unchanged; the current time of day stays but the format drops it.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            // Same yyyy-MM-dd pattern as onCreate, so picked dates match what the server is sent.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // A flag other than the two constants writes to neither field.
                switch (flag) {
                    case FLAG_START_DATE:
                        et_dateFrom.setText(simpleDateFormat.format(c.getTime()));
                        break;
                    case FLAG_END_DATE:
                        et_dateTo.setText(simpleDateFormat.format(c.getTime()));
                        break;
                }
            } catch (Exception err) {
                Log.d("Date Exception", "***** " + err.getMessage() + " *****");
            }
        }
    }

    /**
     * Builds a grey row with id 0 whose four cells, Invoice, Date, Customer and Amount, match the
     * cell order loadData uses. onPostExecute calls it right after clearing the table, so it is
     * always the first row.
     */
    public void loadHeader() {
        textSpacer = new TextView(this);
        textSpacer.setText("");

        TextView invoiceHeader = new TextView(this);
        invoiceHeader.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        invoiceHeader.setGravity(Gravity.LEFT);
        invoiceHeader.setPadding(5, 15, 0, 15);
        invoiceHeader.setText("Invoice");
        invoiceHeader.setBackgroundColor(Color.parseColor("#f0f0f0"));
        invoiceHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        TextView dateHeader = new TextView(this);
        dateHeader.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateHeader.setGravity(Gravity.LEFT);
        dateHeader.setPadding(5, 15, 0, 15);
        dateHeader.setText("Date");
        dateHeader.setBackgroundColor(Color.parseColor("#f0f0f0"));
        dateHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        TextView customerHeader = new TextView(this);
        customerHeader.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        customerHeader.setGravity(Gravity.LEFT);
        customerHeader.setPadding(5, 15, 0, 15);
        customerHeader.setText("Customer");
        customerHeader.setBackgroundColor(Color.parseColor("#f0f0f0"));
        customerHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        TextView amountHeader = new TextView(this);
        amountHeader.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        amountHeader.setGravity(Gravity.RIGHT);
        amountHeader.setPadding(5, 15, 0, 15);
        amountHeader.setText("Amount");
        amountHeader.setBackgroundColor(Color.parseColor("#f0f0f0"));
        amountHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        TableRow tableRow = new TableRow(this);
        // Id 0 is kept for the header; data rows get i + 1.
        tableRow.setId(0);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
        tableRow.setPadding(0, 0, 0, 0);
        tableRow.setLayoutParams(layoutParams);

        tableRow.addView(invoiceHeader);
        tableRow.addView(dateHeader);
        tableRow.addView(customerHeader);
        tableRow.addView(amountHeader);

        mTableLayout.addView(tableRow, layoutParams);
    }

    /**
     * The spinner cannot be cancelled and is dismissed only in onPostExecute, once the response
     * arrives.
     */
    public void startLoadData(String dateFrom, String dateTo) {
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Fetching Invoices..");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

        // Each call builds a new params map and a new task, so every filter press sends its own
        // request with the dates passed in.
        String urlWebServices = "https://api.erp-portal.example/sales/list.php";
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("site", sp_depotCode);
        params.put("from_date", dateFrom);
        params.put("to_date", dateTo);

        // The table is not cleared here; old rows stay visible under the spinner until
        // onPostExecute replaces them.
        new LoadDataTask(urlWebServices, params).execute();
    }

    /**
     * Appends rows only and never clears the table; the caller clears it. Everything runs inside
     * one try, so a null array, a missing key or a non-string value stops the loop there. Rows
     * added before that point stay in the table, and the failure is only logged.
     */
    public void loadData(JSONArray data) throws JSONException {
        try {
            int iNumRecords = data.length();
            // The title counts all array elements and is set before any row is built, so it shows
            // the full count even if building a later row fails.
            getSupportActionBar().setTitle("Invoices (" + String.valueOf(iNumRecords) + ")");

            for (int i = 0; i < iNumRecords; i++) {
                JSONObject jsonObject = data.getJSONObject(i);

                TextView soNbr = new TextView(this);
                soNbr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                soNbr.setGravity(Gravity.LEFT);
                soNbr.setPadding(5, 15, 0, 15);
                soNbr.setBackgroundColor(Color.parseColor("#FFFFFF"));
                soNbr.setText(jsonObject.getString("so_nbr"));
                soNbr.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

                TextView soDate = new TextView(this);
                soDate.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                soDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                soDate.setGravity(Gravity.LEFT);
                soDate.setPadding(5, 15, 0, 15);
                soDate.setBackgroundColor(Color.parseColor("#FFFFFF"));
                soDate.setTextColor(Color.parseColor("#000000"));

                try {
                    // SimpleDateFormat.parse reads from the start of the text and ignores anything
                    // after a complete date, so a value with a time after it still parses; a value
                    // that does not parse is shown as it came.
                    Date orderDate = mysqlDateFormat.parse(jsonObject.getString("so_date"));
                    soDate.setText(longDateFormat.format(orderDate));

                } catch(Exception err) {
                    // getString here can throw again, and that exception then reaches the outer
                    // catch and ends the loop.
                    soDate.setText(jsonObject.getString("so_date"));
                }

                // The customer cell is a vertical layout that stacks the customer code above the
                // grey description in a single table column.
                LinearLayout layout_Customer = new LinearLayout(this);
                layout_Customer.setOrientation(LinearLayout.VERTICAL);
                layout_Customer.setPadding(0, 10, 0, 10);
                layout_Customer.setBackgroundColor(Color.parseColor("#FFFFFF"));

                TextView soCustomerCode = new TextView(this);
                soCustomerCode.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                soCustomerCode.setPadding(0, 0, 0, 5);
                soCustomerCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                soCustomerCode.setGravity(Gravity.TOP);
                soCustomerCode.setBackgroundColor(Color.parseColor("#FFFFFF"));
                soCustomerCode.setTextColor(Color.parseColor("#000000"));

                // This later call replaces the textSize set a few lines above, so the customer
                // code shows at smallTextSize.
                soCustomerCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                soCustomerCode.setText(jsonObject.getString("so_cust"));
                layout_Customer.addView(soCustomerCode);

                TextView custDetails = new TextView(this);
                custDetails.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                custDetails.setGravity(Gravity.RIGHT);
                custDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                custDetails.setPadding(0, 1, 0, 5);
                custDetails.setTextColor(Color.parseColor("#aaaaaa"));
                custDetails.setBackgroundColor(Color.parseColor("#FFFFFF"));
                custDetails.setText(jsonObject.getString("cm_description"));
                layout_Customer.addView(custDetails);

                TextView soAmount = new TextView(this);
                soAmount.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                soAmount.setGravity(Gravity.RIGHT);
                soAmount.setPadding(5, 15, 0, 15);
                soAmount.setBackgroundColor(Color.parseColor("#FFFFFF"));
                soAmount.setTextColor(Color.parseColor("#268e45"));
                soAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

                // show the raw amount when it cannot be formatted as a number
                try {
                    // The amount comes as a string, is parsed as a double, and is then formatted
                    // with HelperLibrary's shared decimal format.
                    double value = Double.parseDouble(jsonObject.getString("so_amount"));
                    soAmount.setText(HelperLibrary.decimalFormat.format(value));
                } catch (Exception err) {
                    soAmount.setText(jsonObject.getString("so_amount"));
                }

                TableRow tableRow = new TableRow(this);
                // Data rows are numbered from 1 so they never reuse the header's id 0; divider
                // rows get no id.
                tableRow.setId(i + 1);
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                tableRow.setPadding(0, 0, 0, 0);
                tableRow.setLayoutParams(layoutParams);

                tableRow.addView(soNbr);
                tableRow.addView(soDate);
                tableRow.addView(layout_Customer);
                tableRow.addView(soAmount);

                // The handler reads the invoice number from the clicked row's first cell, not from
                // jsonObject, so it depends on soNbr staying the first view added to the row.
                tableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableRow tr = (TableRow) view;
                        TextView tv = (TextView) tr.getChildAt(0);
                        shortSnack(tv.getText().toString());

                        Intent intent = new Intent(OrderListActivity.this, InvoiceViewActivity.class);
                        // getText returns a CharSequence, so the extra is stored through the
                        // CharSequence overload of putExtra.
                        intent.putExtra("invoice_number", tv.getText());
                        startActivity(intent);
                    }
                });

                mTableLayout.addView(tableRow, layoutParams);

                // A divider row follows every data row: one grey cell one pixel high that spans
                // all four columns.
                TableRow trDivider = new TableRow(this);
                TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dividerParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                trDivider.setLayoutParams(dividerParams);

                TextView tvDivider = new TextView(this);
                TableRow.LayoutParams tvParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Span 4 equals the number of cells in the header and data rows; it must change if
                // a column is added.
                tvParams.span = 4;
                tvDivider.setLayoutParams(tvParams);
                tvDivider.setBackgroundColor(Color.parseColor("#d9d9d9"));
                tvDivider.setHeight(1);
                trDivider.addView(tvDivider);

                mTableLayout.addView(trDivider, dividerParams);
            }

        } catch (Exception err) {
            Log.d("OrderListArray", "***** No data available");
        }
    }

    /**
     * Sends the request off the main thread with RequestHandler, then hands the response string to
     * onPostExecute on the main thread. url and params are set once, in the constructor.
     */
    class LoadDataTask extends AsyncTask<Void, Void, String> {
        String url;
        HashMap<String, String> params;

        LoadDataTask(String url, HashMap<String, String> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            RequestHandler requestHandler = new RequestHandler();

            // Returns whatever sendPostRequest returns, and onPostExecute parses it as a JSON
            // object.
            return requestHandler.sendPostRequest(this.url, this.params);
        }

        @Override
        protected void onPostExecute(String response) {
            // The spinner is dismissed before any parsing, so it closes whatever the response
            // holds.
            mProgressDialog.dismiss();
            // Clearing and re-adding the header happen before the JSON is checked, so a failed or
            // error response leaves only the header row.
            mTableLayout.removeAllViews();
            loadHeader();

            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing or non-boolean "error" key throws JSONException, which the catch below
                // only logs.
                boolean error = jsonObject.getBoolean("error");

                if (!error) {
                    int totalRecords = jsonObject.getInt("records");

                    // Zero records passes null, so loadData's catch handles it and only the header
                    // remains. The title is set here because loadData then leaves it unchanged.
                    if(totalRecords == 0) {
                        Toast.makeText(OrderListActivity.this.getApplicationContext(), "No data available!!", Toast.LENGTH_SHORT).show();
                        getSupportActionBar().setTitle("Invoices (0)");
                        loadData(null);
                    } else {
                        // This branch relies on the "records" count, not on the array, to decide
                        // that data exists.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        loadData(jsonArray);
                    }
                } else {
                    // On a server error the whole raw response is shown in a long toast, and the
                    // title keeps its last value.
                    Toast.makeText(OrderListActivity.this.getApplicationContext(), "onPostExecute(): Try->Else: " + response, Toast.LENGTH_LONG).show();
                }
            } catch (org.json.JSONException err) {
                // Parse failures are only logged, so the user sees a header-only table with no
                // message.
                Log.d("onPostExecute()", "***** " + err.getMessage());
            }
        }
    }

    /**
     * Shows a short snackbar on the content root; the row click uses it to echo the invoice
     * number.
     */
    private void shortSnack(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT)
                .setActionTextColor(Color.RED)
                .show();
    }
}
