package net.zalnevia.live.itllive;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.RequestHandler;

/**
 * Lists one depot's expenses over a date range picked in two date fields. Today's range loads on
 * start, and the filter button reloads it.
 */
public class ExpenseListActivity extends AppCompatActivity {

    Button btn_filter;
    ListView listView;
    LinearLayout laNoDataFound;
    ProgressBar progressBar;

    String sToday;

    private  DatePickerDialogFragment mDatePickerDialogFragment;

    // Container for expenses
    ArrayList<Expense> expensesList;

    String sp_depotCode;
    /**
     * These are static so the static DatePickerDialogFragment can write the picked date into them.
     * They always point to the fields of the most recently created activity.
     */
    static EditText et_dateFrom, et_dateTo;
    String sDateFrom, sDateTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense_list);

        // Enable edge-to-edge display
        EdgeToEdge.enable(this);

        // Apply insets for status and navigation bars
        View rootView = findViewById(R.id.root_view);
        // The returned insets are not consumed, so child views still receive them.
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            // Apply top padding for status bar and bottom padding for navigation bar
            v.setPadding(
                0, // Left
                insets.getInsets(WindowInsets.Type.statusBars()).top, // Top
                0, // Right
                insets.getInsets(WindowInsets.Type.navigationBars()).bottom // Bottom
            );
            return insets;
        });

        setTitle("Expenses List");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        //Get site from shared preferences
        SharedPreferences shared = getSharedPreferences("loginPreferences", MODE_PRIVATE);
        // This is null if no site was ever stored, and it is then sent as the depot value.
        sp_depotCode = shared.getString("sp_site",null);

        // Get today's date
        sToday = HelperLibrary.today("yyyy-MM-dd");

        mDatePickerDialogFragment = new DatePickerDialogFragment();

        laNoDataFound = findViewById(R.id.laNoDataFound);

        // Find the reference to the FromDate and ToDate controls
        et_dateFrom = findViewById(R.id.et_dateFrom);
        et_dateTo = findViewById(R.id.et_dateTo);
        btn_filter = findViewById(R.id.btn_filter);

        et_dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One fragment instance serves both fields, so the flag must be set before show()
                // to decide which field onDateSet writes to.
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_START_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        et_dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_END_DATE);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // Set values for DateFrom and DateTo to current date
        if (et_dateFrom.getText().toString().isEmpty()) {
            et_dateFrom.setText(sToday);
            sDateFrom = sToday;

        }
        else{
            sDateFrom = et_dateFrom.getText().toString();

        }
        if (et_dateTo.getText().toString().isEmpty()) {
            et_dateTo.setText(sToday);
            sDateTo = sToday;

        }
        else{
            sDateTo = et_dateTo.getText().toString();

        }

        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-read the fields here because the picker writes only to the EditTexts, never
                // to sDateFrom or sDateTo.
                sDateFrom = et_dateFrom.getText().toString();
                sDateTo = et_dateTo.getText().toString();

                if (TextUtils.isEmpty(sDateFrom)) {
                    et_dateFrom.setError("Select Date From!");
                    et_dateFrom.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(sDateTo)) {
                    et_dateTo.setError("Select Date To!");
                    et_dateTo.requestFocus();
                    return;
                }

                readExpenses(sDateFrom, sDateTo);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        listView = findViewById(R.id.listViewExpense);

        //Initializing expense list
        expensesList = new ArrayList<>();

        Log.d("ExpenseListActivity", "****** et_dateFrom: [" + et_dateFrom.getText() + "], et_dateTo: [" + et_dateTo.getText() + "]");
        Log.d("ExpenseListActivity", "****** Today: " + sToday + "; readExpenses(" + sDateFrom + ", " + sDateTo + ")");

        // The first load uses today for both ends, since both fields were just filled with sToday.
        readExpenses(sDateFrom, sDateTo);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_gridMenu) {
            startActivity(new Intent(this, NavigationActivity.class));
            finish();
        }

        else if (item.getItemId() == R.id.menu_homeDashboard) {
            // REORDER_TO_FRONT brings an existing dashboard forward instead of stacking a new one.
            // finish() removes this screen from the back stack.
            startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }

        // Every item is reported as handled, including ones not matched above.
        return true;

    }

    // Retrieve expenses list for the selected depot and date range
    private void readExpenses(String sDateFrom, String sDateTo) {

        HashMap<String, String> params = new HashMap<>();
        params.put("depot", sp_depotCode);
        params.put("from_date", sDateFrom);
        params.put("to_date", sDateTo);

        new ExpenseListActivity.PerformNetworkRequest("https://android.expenses-host.example/expenses/list.php", params).execute();

    }


    //Refreshing expenses list
    private void refreshExpensesList(JSONArray expenses) throws JSONException {

        //Clearing previous expenses
        expensesList.clear();
        // The list is cleared before parsing, so an empty or failed response leaves no old rows.
        // If a row fails partway, the rows parsed before it stay in the list and the label is
        // shown as well.
        try {

            //Hiding no data found label
            laNoDataFound.setVisibility(View.GONE);

            //Traversing through all the items in the json array
            for (int i = 0; i < expenses.length(); i++) {

                //Getting json object
                JSONObject expense = expenses.getJSONObject(i);

                //Adding the expense to the list
                expensesList.add(new Expense(expense.getInt("exp_id"), expense.getString("exp_batch"), expense.getString("exp_account"),
                        expense.getString("gl_description"), expense.getString("exp_project"), expense.getString("prj_desc"),
                        expense.getString("exp_date"), expense.getDouble("exp_amount"),
                        expense.getString("exp_status"), expense.getDouble("exp_approvedAmount"))
                );

            }

        } catch (Exception e) {
            // A null array (no records) also ends up here and shows the no data label
            laNoDataFound.setVisibility(View.VISIBLE);
            Log.d("ExpenseListArray", "***** No data available: " + e.getMessage());

        }

        //Creating adapter object and setting it to ListView
        ExpensesAdapter adapter = new ExpensesAdapter(expensesList);
        listView.setAdapter(adapter);

    }


    // A fragment showing a date picker dialog
    public static class DatePickerDialogFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        // Flag for starting date preference
        public static final int FLAG_START_DATE = 0;

        // Flag for ending date preference
        public static final int FLAG_END_DATE = 1;

        // Flag for distinguishing start date from end date
        // when the dialog is shown.
        private int flag = FLAG_START_DATE;


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date
            // in the date picker.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so March is passed as 2
            // with no adjustment.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and
            // return it to show picker dialog.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setFlag(int pickerType) {
            flag = pickerType;
        }

        // Called once the date is set.
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            // Write the selected date into the matching date field

            Calendar c = Calendar.getInstance();
            // The month from the picker is still zero-based, which Calendar.set expects. The time
            // fields stay at the current time, but only the date is formatted.
            c.set(year, month, day);

            // This must match the yyyy-MM-dd used for sToday, because the field text is sent
            // unchanged as from_date and to_date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            if (flag == FLAG_START_DATE)
                et_dateFrom.setText(sdf.format(c.getTime()));
            else if (flag == FLAG_END_DATE)
                et_dateTo.setText(sdf.format(c.getTime()));
        }

    }


    //inner class to retrieve expenses
    private class PerformNetworkRequest extends AsyncTask<Void, Void, String> {

        String url;
        HashMap<String, String> params;

        PerformNetworkRequest(String url, HashMap<String, String> params) {
            this.url = url;
            this.params = params;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        /**
         * Runs off the UI thread, so it must not touch any views. The result goes to onPostExecute
         * on the UI thread.
         */
        @Override
        protected String doInBackground(Void... voids) {

            //creating request handler object
            RequestHandler requestHandler = new RequestHandler();

            //sending the post request
            return requestHandler.sendPostRequest(url, params);
        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Hide the spinner before parsing so it also goes away when the response is not valid
            // JSON.
            progressBar.setVisibility(View.GONE);

            try {
                //Creating a json object
                JSONObject object = new JSONObject(response);

                // The response is expected to hold a boolean "error", an int "records" and, when
                // records is above 0, a "data" array. A missing key throws JSONException, which is
                // logged and shown.
                if (!object.getBoolean("error")) {
                    Log.d("ExpenseListActivity", "ExpenseListActivity >> PerformNetworkRequest >> Records: " + object.getInt("records"));

                    if (object.getInt("records") == 0) {
                        // Passing null is intended: expenses.length() throws inside
                        // refreshExpensesList, and its catch shows the no-data label over an
                        // already cleared list.
                        refreshExpensesList(null);
                    }
                    else {
                        //Calling method to get data to fetch expenses
                        refreshExpensesList(object.getJSONArray("data"));
                    }


                } else{
                    Toast.makeText(getApplicationContext(), "onPostExecute(): Try->Else" + response, Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                Log.d("onPostExecute()", "***** " + e.getMessage());
                Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }




    //Inner class to create ExpenseAdapter
    class ExpensesAdapter extends ArrayAdapter<Expense> {

        //our expenses list
        List<Expense> expensesList;

        //constructor to get the list
        public ExpensesAdapter(List<Expense> expensesList) {
            // The adapter shares the activity's expensesList instance, so clearing that list also
            // empties the adapter's data.
            super(ExpenseListActivity.this, R.layout.listview_expense_item, expensesList);
            this.expensesList = expensesList;
        }

        //Overriding getView method
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //Getting layout inflater
            LayoutInflater inflater = getLayoutInflater();

            //Creating view
            View listViewItem = inflater.inflate(R.layout.listview_expense_item, null, true);

            //Getting views in the list view
            TextView tvExpenseID = listViewItem.findViewById(R.id.tv_expenseID);
            TextView tvExpenseBatch = listViewItem.findViewById(R.id.tvExpenseBatch);
            TextView tvExpenseDate = listViewItem.findViewById(R.id.tv_expenseDate);
            TextView tvExpenseAccount = listViewItem.findViewById(R.id.tv_expenseAccount);
            TextView tvExpenseAmount = listViewItem.findViewById(R.id.tv_expenseAmount);
            TextView tvProjectDescription = listViewItem.findViewById(R.id.tvProjectDescription);
            TextView tvapprovedAmount = listViewItem.findViewById(R.id.tv_approvedAmount);
            ImageView ivExpensestatus = listViewItem.findViewById(R.id.iv_expenseStatus);

            Expense expense = expensesList.get(position);

            //Set alternate color for ListView items
            if (position % 2 == 1) {
                //If item position is odd, color it to light gray
                listViewItem.setBackgroundResource(R.color.colorLightGray);
            }

            //Filling the required data to the controls
            tvExpenseID.setText(Integer.toString(expense.getiExpId()));
            tvExpenseBatch.setText(expense.getsBatchNo());
            tvExpenseDate.setText(HelperLibrary.getLongDate(expense.getsExpenseDate()));
            tvExpenseAccount.setText(expense.getsGlDescription());
            tvExpenseAmount.setText(Double.toString(expense.getdExpenseAmount()));

            // org.json returns a JSON null through getString as the text "null", so it is shown as
            // an empty description.
            if (expense.getsProjectDescription().equalsIgnoreCase("null")) {
                    tvProjectDescription.setText("");
            }
            else {
                tvProjectDescription.setText(expense.getsProjectDescription());
            }

            String sStatus = expense.getsStatus();
            double dExpenseAmount = expense.getdExpenseAmount();
            double dApprovedAmount = expense.getdApprovedAmount();

            // Only the exact lowercase "approved" counts. Any other status shows as pending with
            // 0.00 approved.
            if (sStatus.equals("approved")) {

                String sApprovedAmount  = HelperLibrary.decimalFormat.format(expense.getdApprovedAmount());

                // An approved amount of exactly 0 is shown as denied: the claimed amount is struck
                // through in red and the denied icon is used.
                if (dApprovedAmount == 0.00) {
                    tvExpenseAmount.setPaintFlags(tvExpenseAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvExpenseAmount.setTextColor(Color.RED);

                    tvapprovedAmount.setText(sApprovedAmount);

                    ivExpensestatus.setImageResource(R.drawable.ic_denied_24dp);

                } else if (dApprovedAmount != dExpenseAmount) {
                    tvExpenseAmount.setPaintFlags(tvExpenseAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvExpenseAmount.setTextColor(Color.RED);

                    tvapprovedAmount.setText(sApprovedAmount);

                    ivExpensestatus.setImageResource(R.drawable.ic_approved_24dp);

                } else {
                    tvapprovedAmount.setText(sApprovedAmount);

                    ivExpensestatus.setImageResource(R.drawable.ic_approved_24dp);

                }

            }
            else {
                tvapprovedAmount.setText("0.00");

                ivExpensestatus.setImageResource(R.drawable.ic_pending_24dp);

            }

            //finally returning the view
            return listViewItem;
        }
    }

}
