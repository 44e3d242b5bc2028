/*
 * Shows a depot's delivery-order receipt list. onCreate binds the views, reads the depot code from
 * the login preferences and at once posts a first request carrying only the status. startLoadData
 * posts the depot, date range and status with Volley and hands the returned data array to
 * loadGrrList, which rebuilds the model list and installs a new adapter. The status radio group
 * only filters the current adapter locally, while the filter button checks both dates and reloads
 * from the server. A static nested date-picker fragment writes the chosen date into the static
 * date fields, and tapping a row opens GrrViewActivity with that row's order number.
 */
package net.zalnevia.live.itllive;

import adapters.GrrListAdapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import models.GrrListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class GrrListActivity extends AppCompatActivity {

	final String ACTIVITY_TOKEN = "GrrListActivity";

	//declaration
	String sp_depotCode;
	String sOrderNumber;
	/**
	 * Default status, sent on the first load and used for local filtering until a radio button
	 * changes it.
	 */
	String sSelectedStatus = "open";
	/**
	 * Left empty so that startLoadData skips it, which means the first load sends no date
	 * parameters.
	 */
	String sDateFrom = "";
	String sDateTo = "";
	ArrayList<GrrListModel> grrArrayList;

	//presentation components
	static EditText et_dateFrom, et_dateTo;
	RadioGroup rgStatusFilter;
	Button btnFilter;
	ListView lvGrrList;
	LinearLayout laNoDataFound;
	ProgressBar progressBar;
	/**
	 * Set in onCreate and returned by getInstance, so other code can reach the list screen, for
	 * example to call refreshGrrList; it holds the most recently created instance.
	 */
	static GrrListActivity thisActivity ;
	/**
	 * Record count from the last response that had no error flag.
	 */
	static int iRecordCount;
	/**
	 * Static and replaced on every loadGrrList call; it is null until the first successful
	 * response, which is why the radio handler checks it before filtering.
	 */
	static GrrListAdapter adapter;
	View thisView;

	// DIALOG FRAGMENTS
	private DatePickerDialogFragment mDatePickerDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grr_list);
		EdgeToEdge.enable(this);
		// Pads the root by the status-bar top inset and the navigation-bar bottom inset, so
		// content drawn edge to edge is not hidden under the system bars.
		findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
			v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0,
					insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
			return insets;
		});
		thisView = findViewById(android.R.id.content);

		//local variables
		thisActivity = this;

		setTitle("DO Receipts List");
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		//interface components
		laNoDataFound = (LinearLayout)findViewById(R.id.laNoDataFound);
		progressBar   = (ProgressBar) findViewById(R.id.progressBar);
		lvGrrList     = (ListView)findViewById(R.id.lv_grrList);
		// Depot code saved at login, sent with every list request; it is null if the key is
		// absent.
		sp_depotCode  = getSharedPreferences("loginPreferences", MODE_PRIVATE).getString("sp_site", null);

		//component mapping and event handling
		et_dateFrom           = (EditText) findViewById(R.id.et_dateFrom);
		et_dateTo             = (EditText) findViewById(R.id.et_dateTo);
		btnFilter             = (Button)   findViewById(R.id.btn_filter);
		rgStatusFilter        = (RadioGroup)findViewById(R.id.rgStatusFilter);

		// One fragment instance serves both date fields; the flag set just before show decides
		// which field receives the chosen date.
		mDatePickerDialogFragment = new DatePickerDialogFragment();

		// array list declaration
		grrArrayList = new ArrayList<>();

		//date from picker handler
		et_dateFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing a fragment that is already added throws, so a second tap while the
				// picker is open is ignored.
				if (mDatePickerDialogFragment.isAdded()) return;
				mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_START_DATE);
				mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		//date till picker handler
		et_dateTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDatePickerDialogFragment.isAdded()) return;
				mDatePickerDialogFragment.setFlag(DatePickerDialogFragment.FLAG_END_DATE);
				mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		//receipt status handler
		rgStatusFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
				// The checked button's tag holds the status string, so a tag of open sets
				// sSelectedStatus to open; the filter then runs on the adapter's current rows
				// without a new request.
				RadioButton selectedRadioButton = (RadioButton) radioGroup.findViewById(selectedId);
				if (selectedRadioButton != null) {
					sSelectedStatus = selectedRadioButton.getTag().toString();
					if (adapter != null) {
						adapter.getFilter().filter(sSelectedStatus);
					} else {
						// Before any successful load there is no adapter to filter, so the user is
						// told this instead.
						HelperLibrary.shortSnack(thisView,"Empty result set returned");
					}
				}
			}
		});

		//filter button
		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String dateFrom = et_dateFrom.getText().toString();
				String dateTill = et_dateTo.getText().toString();

				//check on the input date fields
				if(TextUtils.isEmpty(dateFrom)){
					et_dateFrom.setError("Select Date From!");
					et_dateFrom.requestFocus();
				}else if(TextUtils.isEmpty(dateTill)){
					et_dateTo.setError("Select Date To!");
					et_dateTo.requestFocus();
				}else{
					//call the function to load the GRR list based on the filter
					//i.e. date range and status
					startLoadData(dateFrom, dateTill, sSelectedStatus);
				}//close if..else condition
			}
		});

		//load receipts
		startLoadData(sDateFrom, sDateTo, sSelectedStatus);

	}//close onCreate() method

	/**
	 * Goes through the filter button's click path, so the same date checks apply: if either date
	 * field is empty, that field is marked and nothing is reloaded.
	 */
	public void refreshGrrList() {
		//refresh the GRR list
		btnFilter.performClick();
	}//close refreshGrrList() method

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_menu, menu);
		return true;
	}//close onCreateOptionsMenu() method

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_gridMenu) {
			startActivity(new Intent(GrrListActivity.this, NavigationActivity.class));
			GrrListActivity.this.finish();
		} else if(item.getItemId() == R.id.menu_homeDashboard) {
			// CLEAR_TOP removes any activities that sit above an existing dashboard instance in
			// the task before the dashboard is brought forward.
			startActivity(new Intent(GrrListActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP ));
			GrrListActivity.this.finish();
		}
		// Returns true for every item, so the event is consumed even for items not matched above.
		return true;
	}//close onOptionsItemSelected() method

	/**
	 * When offline it only shows a snackbar; otherwise it shows the progress bar and queues an
	 * asynchronous POST, whose listeners run later and hide the bar again.
	 */
	public void startLoadData(final String dateFrom, final String dateTill, final String status){
		if(HelperLibrary.isInternetAvailable(getApplicationContext())) {
			//show the progress bar
			progressBar.setVisibility(View.VISIBLE);

			// initialize the HashMap to hold the parameters for the http request
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("depot", sp_depotCode);

			// Empty filters are left out rather than sent as empty strings; for example the first
			// load sends only depot and status=open.
			if(!dateFrom.isEmpty()) params.put("dateFrom", dateFrom);
			if(!dateTill.isEmpty()) params.put("dateTo",   dateTill);
			if(!status.isEmpty())   params.put("status",   status);

			StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://android.erp.example/grr/list.php",
					new com.android.volley.Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							progressBar.setVisibility(View.GONE);
							Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

							try {
								// Both message and error must be present; a missing key throws
								// JSONException, which lands in the catch below and shows a toast.
								JSONObject jobj = new JSONObject(response);
								String message = jobj.getString("message");
								boolean error = jobj.getBoolean("error");
								if (!error) {
									iRecordCount = jobj.getInt("records");
									if (iRecordCount > 0) {
										JSONArray jArray = jobj.getJSONArray("data");
										loadGrrList(jArray);
									} else {
										Toast.makeText(getApplicationContext(), "Oops!! No Data Available!", Toast.LENGTH_SHORT).show();
										// A zero count still calls loadGrrList with null, so the
										// old rows are cleared and the no-data panel is shown.
										loadGrrList(null);
									}
								} else {
									// When the server gives no message, the raw response text is
									// shown instead.
									if(message.isEmpty()){
										message = response;
									}

									new SweetAlertDialog(GrrListActivity.this, SweetAlertDialog.ERROR_TYPE)
											.setTitleText("Oops...")
											.setContentText(message)
											.show();

									Log.d(ACTIVITY_TOKEN, "***** Indent was not created. RESPONSE: " + response + " *****");
								}
							} catch (JSONException e) {
								Log.d(ACTIVITY_TOKEN, "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
								Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
							}//close try..catch

						}//close onResponse() method
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network or HTTP failure hides the progress bar and says so; the previous
					// list stays as it was.
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
				}//close onErrorResponse() method
			}) {
				@Override
				protected HashMap<String, String> getParams() throws AuthFailureError {
					// Volley builds the POST form body from this map, which is the final local
					// filled above.
					return params;
				}//close getParams() method
			};//close StringRequest() method

			// Adding request to request queue
			VolleyRequestHandler.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
		}else{
			HelperLibrary.shortSnack(thisView,"Please check network connectivity.");
		}//close if..else condition - isInternetAvailable() method
	}//close startLoadData() method

	/**
	 * Empties grrArrayList first and then fills it from the array; with a null array the length
	 * call throws inside the try, so the catch shows the no-data panel and an empty adapter is
	 * still installed.
	 */
	private void loadGrrList(JSONArray jArray) throws JSONException {
		//clear the list before using it
		grrArrayList.clear();

		try {
			laNoDataFound.setVisibility(View.GONE);

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);

				// A missing or mistyped key in any row stops the loop there; rows already added
				// stay and are shown, while the no-data panel also becomes visible.
				grrArrayList.add(new GrrListModel(jObject.getString("ds_donbr"),
						jObject.getString("ds_ind_nbr"),
						jObject.getString("ds_prod_line"),
						jObject.getString("ds_ship_date"),
						jObject.getString("ds_ship_from"),
						jObject.getString("transport_name"),
						jObject.getInt("line_count"),
						jObject.getInt("qty_shipped_pc"),
						jObject.getDouble("qty_shipped_kg"),
						jObject.getString("ds_status")));
			}//close for loop
		}catch (Exception e){
			laNoDataFound.setVisibility(View.VISIBLE);
			Log.d("GrrListArray", "***** No data available");
		}//close try..catch() method

		// set the adapter
		adapter = new GrrListAdapter(getApplicationContext(), grrArrayList);
		lvGrrList.setAdapter(adapter);

		//handle listitem click event
		lvGrrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int pos, long id) {
				// The row is taken from the adapter, and its order number goes out as the
				// do_number extra that GrrViewActivity reads.
				GrrListModel selectedItem = (GrrListModel)adapter.getItem(pos);
				sOrderNumber = selectedItem.getsOrderNumber();
				
				Intent i = new Intent(getApplicationContext(), GrrViewActivity.class);
				i.putExtra("do_number",sOrderNumber);
				startActivity(i);
			}//close onItemClick() method
		});//close setOnItemClickListener() method
	}//close loadGrrList() method

	//access to the current activity instance
	public static GrrListActivity getInstance(){
		return thisActivity;
	}//close getInstance() method

	/**
	 * A static nested class, so the fragment manager can recreate it without an outer instance; it
	 * reaches the date fields through the outer class's static EditText references.
	 */
	public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		/**
		 * These values select which date field onDateSet writes to.
		 */
		public static final int FLAG_START_DATE = 0x00;
		public static final int FLAG_END_DATE = 0x01;

		private int flag = FLAG_START_DATE;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// After a recreation such as a rotation, the flag saved in onSaveInstanceState is
			// restored, so the date still goes to the field that opened the picker.
			if (savedInstanceState != null) flag = savedInstanceState.getInt("flag");
			//use the current date as the default date in the date picker
			final Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			// The dialog opens on today's date, not on a date already in the field.
			int day = cal.get(Calendar.DAY_OF_MONTH);

			//create a new datepicker dialog box and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}//close onCreateDialog() method

		public void setFlag(int flag){
			this.flag = flag;
		}//close setFlag() method

		@Override
		public void onSaveInstanceState(Bundle outState){
			super.onSaveInstanceState(outState);
			outState.putInt("flag", flag);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar selectedDate = Calendar.getInstance();
			selectedDate.set(year, month, day);
			// Calendar and DatePicker both count months from zero, so the month passes straight
			// through; for example, month 2 and day 5 format as the -03-05 part of yyyy-MM-dd, the
			// text that is later posted as the date filter.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			try{
				switch (flag){
					case FLAG_START_DATE:
						et_dateFrom.setText(dateFormat.format(selectedDate.getTime()));
						break;

					case FLAG_END_DATE:
						et_dateTo.setText(dateFormat.format(selectedDate.getTime()));
						break;
				}//close switch() statement
			}catch (Exception e){
				Log.d("Date Exception", "***** " + e.getMessage() + " *****");
			}//close try..catch() method
		}//close onDateSet() method
	}//close DatePickerDialogFragment class

}//close GrrListActivity class
