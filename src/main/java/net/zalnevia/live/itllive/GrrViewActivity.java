/*
 * Shows a single delivery-order receipt. renderGrrScreen posts the order number, passed in as the
 * do_number extra, together with the depot code from the login preferences. A successful reply
 * fills three parts in order: loadHeader fills the header text views and the status button,
 * loadItemList fills the line-item list, and loadSummary fills the totals. Server errors,
 * malformed JSON and network failures are reported with toasts, and nothing is retried. The back
 * button finishes the activity behind a one-second double-tap guard, and the action-bar menu leads
 * to the navigation or dashboard screens.
 */
package net.zalnevia.live.itllive;

import adapters.GrrViewAdapter;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;

import models.GrrViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class GrrViewActivity extends AppCompatActivity {

	final String ACTIVITY_TOKEN = "GrrViewActivity";

	//declaration
	String sp_depotCode, sStnNumber, sTransportLocation;

	//presentation components
	ArrayList<GrrViewModel> grrViewModelArrayList;
	ProgressBar progressBar;
	ListView lvGrrEntry;
	TextView tvStnNumber, tvIndentNumber, tvSourceSite, tvShippedDate, tvReceiptDate;
	TextView tvTransportName, tvDriverContact, tvTruckNumber;
	TextView tvSummaryQtyPc, tvSummaryQtyKg, tvSummaryItems;
	Button btnStatus, btnBack;
	View this_view;

	/**
	 * Time of the last accepted back tap, taken from elapsedRealtime; starting at zero lets the
	 * first tap through.
	 */
	private long mLastClickTime = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grr_view);
		EdgeToEdge.enable(this);
		// Pads the root by the status-bar and navigation-bar insets so that edge-to-edge content
		// stays clear of the system bars.
		findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
			v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0,
					insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
			return insets;
		});

        //local variables
        this_view = findViewById(android.R.id.content);
        setTitle("DO Receipt View");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        //interface components
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		lvGrrEntry = (ListView)findViewById(R.id.lvGrrEntry);
		tvStnNumber = (TextView)findViewById(R.id.tvStnNumber);
		tvIndentNumber = (TextView)findViewById(R.id.tvIndentNumber);
		tvSourceSite = (TextView)findViewById(R.id.tvSourceSite);
		tvShippedDate = (TextView)findViewById(R.id.tvShippedDate);
		tvReceiptDate = (TextView)findViewById(R.id.tvReceiptDate);
		tvTransportName = (TextView)findViewById(R.id.tvTransportName);
		tvDriverContact = (TextView)findViewById(R.id.tvDriverContact);
		tvTruckNumber = (TextView)findViewById(R.id.tvTruckNumber);
		tvSummaryQtyPc = (TextView)findViewById(R.id.tvSummaryQtyPc);
		tvSummaryQtyKg = (TextView)findViewById(R.id.tvSummaryQtyKg);
		tvSummaryItems = (TextView)findViewById(R.id.tvSummaryItems);

        sp_depotCode   = getSharedPreferences("loginPreferences", MODE_PRIVATE).getString("sp_site", null);
		// This is null if the activity was started without the extra; it is still sent as the stn
		// parameter.
		sStnNumber     = getIntent().getStringExtra("do_number");

		//create the array list
		grrViewModelArrayList = new ArrayList<>();

		//declare button objects
		btnBack = (Button)findViewById(R.id.btnBack);
		// The buttons are bound before renderGrrScreen is called, because loadHeader writes the
		// status text into btnStatus when the reply arrives.
		btnStatus = (Button)findViewById(R.id.btnStatus);

		//load the grr data on startup
		renderGrrScreen();

		//handle on click go back
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Prevent double click
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				finish();
			}
		});

		// The status button only displays the receipt status set by loadHeader and does not
		// respond to taps.
		btnStatus.setEnabled(false);
	}//close onCreate() method

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_menu, menu);
		return true;
	}//close onCreateOptionsMenu() method

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_gridMenu) {
			startActivity(new Intent(GrrViewActivity.this, NavigationActivity.class));
			GrrViewActivity.this.finish();
		} else if(item.getItemId() == R.id.menu_homeDashboard) {
			startActivity(new Intent(GrrViewActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP ));
			GrrViewActivity.this.finish();
		}
		// Returns true for every item, so the menu event is consumed even when no branch matched.
		return true;
	}//close onOptionsItemSelected() method

	/**
	 * When offline it only shows a snackbar; otherwise it queues one POST, and the reply is
	 * handled later by its listener.
	 */
	protected void renderGrrScreen(){
		if(HelperLibrary.isInternetAvailable(getApplicationContext())){
			//show the progress bar
			progressBar.setVisibility(View.VISIBLE);

			// initialize the HashMap to hold the parameters for the http request
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("depot", sp_depotCode);
			params.put("stn",   sStnNumber);

			StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://android.erp.example/grr/view.php",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							progressBar.setVisibility(View.GONE);
							Log.d(ACTIVITY_TOKEN, "Server Response: " +response);

							try {
								JSONObject jobj = new JSONObject(response);
								String message = jobj.getString("message");
								boolean error = jobj.getBoolean("error");
								// The three loaders run in a fixed order and each throws
								// JSONException on a missing key; a bad header leaves both the
								// item list and the summary untouched, and a bad details array
								// leaves the header filled but no summary.
								if (!error) {
									//load the header details
									loadHeader(jobj.getJSONObject("header"));

									//load the item details
									loadItemList(jobj.getJSONArray("details"));

									//load the summary
									loadSummary(jobj.getJSONObject("summary"));

								}else{
									//toast a notification
									Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
								}//close if..else() statement
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
							}//close try..catch() method
						}//close onResponse() method

					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Failures hide the progress bar and say so; the screen keeps whatever was loaded.
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
				}//close onErrorResponse() method
			}){
				@Override
				protected HashMap<String,String> getParams() throws AuthFailureError{
					// Volley builds the POST form body from this map, holding the depot and stn
					// values set above.
					return params;
				}//close getParams() method

			};//close StringRequest() method

			VolleyRequestHandler.getInstance(this).addToRequestQueue(stringRequest);
		}else{
			HelperLibrary.shortSnack(this_view,"Please check network connectivity.");
		}//close if..else condition - isInternetAvailable() method
	}//close renderGrrScreen() method

	protected void loadHeader(JSONObject jObject) throws JSONException {
		// Every key is required; the first missing one throws and leaves the remaining fields as
		// they were.
		tvStnNumber.setText(jObject.getString("do_nbr"));
		tvIndentNumber.setText(jObject.getString("ind_nbr"));
		tvSourceSite.setText(jObject.getString("ship_from"));
		tvTransportName.setText(jObject.getString("transporter"));
		tvTruckNumber.setText(jObject.getString("truck_no"));
		tvDriverContact.setText(jObject.getString("driver_contact"));
		tvShippedDate.setText(jObject.getString("ship_date"));
		tvReceiptDate.setText(jObject.getString("rct_date"));
		// The status is shown upper-cased on the disabled button, so open is displayed as OPEN.
		btnStatus.setText(jObject.getString("ds_status").toUpperCase());
		sTransportLocation = jObject.getString("transport_loc");
	}//close loadHeader() method

	/**
	 * Clears the model list first so that a reload replaces the rows; a bad row aborts before the
	 * adapter is set, leaving the list view on its previous adapter.
	 */
	protected void loadItemList(JSONArray jArray) throws JSONException {
		// clear the arraylist
		grrViewModelArrayList.clear();

		for( int i=0; i<jArray.length(); i++ ) {
			JSONObject jObject = jArray.getJSONObject(i);
			grrViewModelArrayList.add(new GrrViewModel(jObject.getString("req_nbr"),
					jObject.getString("item_code"),
					jObject.getString("item_description"),
					jObject.getString("price_lot"),
					jObject.getDouble("conversion_factor"),
					jObject.getInt("qty_shipped"),
					jObject.getInt("qty_receipt"),
					jObject.getInt("qty_good"),
					jObject.getInt("qty_short"),
					jObject.getInt("qty_damaged")));
		}//close for loop
		
		//load adapter
		try{
			// Errors while creating the adapter are shown as a long toast instead of reaching the
			// response handler.
			GrrViewAdapter adapter = new GrrViewAdapter (getApplicationContext(), grrViewModelArrayList);
			lvGrrEntry.setAdapter(adapter);
		}catch (Exception e) {
			//notify error
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}//close try..catch() method
	}//close loadItemList() method

	/**
	 * The totals come from the server's summary object, not from summing the item rows; the piece
	 * and kilogram totals pass through HelperLibrary's shared formatters.
	 */
	protected void loadSummary(JSONObject jObject) throws JSONException {
		tvSummaryItems.setText(Integer.toString(jObject.getInt("total_items")));
		tvSummaryQtyPc.setText(HelperLibrary.quantityFormat.format(jObject.getInt("total_qty_pc")));
		tvSummaryQtyKg.setText(HelperLibrary.decimalFormat.format(jObject.getDouble("total_qty_kg")));
	}//close loadSummary() method

}//close GrrViewActivity class
