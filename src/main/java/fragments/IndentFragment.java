/*
 * Entry screen for an indent in one category. It reads the category from its arguments and the
 * depot and division from login preferences, then posts depot and category to the item list
 * endpoint. Each returned item becomes an IndentModel shown through IndentEntryAdapter. The
 * adapter's static indentMapping holds the entered lines, and the static updateIndentSummary
 * totals them into the bottom panel through static TextViews. Next passes the category to
 * IndentPreviewFragment and Cancel pops the back stack; both share a ten-second tap guard, and a
 * failed load disables Next.
 */
package fragments;

import adapters.IndentEntryAdapter;

import android.content.Context;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;

import models.IndentModel;

import net.zalnevia.live.itllive.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.Fragments;
import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class IndentFragment extends BaseFragment {

    /**
     * Static handles to the latest instance and its root view; getInstance, the Next handler and
     * its snackbar use them, so a newer IndentFragment replaces them.
     */
    static IndentFragment thisFragment;
    static View this_view;

    /**
     * One timestamp for both buttons; a failed load resets it to 0 so the next tap is not blocked.
     */
    private long mLastClickTime = 0;

    Button btnCancel;
    Button btnNext;

    LinearLayout progressBar;

    TextView tv_itemCategory;
    TextView tv_shipFrom;

    /**
     * Static so the static updateIndentSummary can reach them; they point at the views of the most
     * recently created instance.
     */
    static TextView tv_summaryItems;
    static TextView tv_summaryQtyPc;
    static TextView tv_summaryQtyKg;

    ListView lvIndentEntry;
    /**
     * Backing list handed to the adapter; it is cleared and refilled on each successful load.
     */
    ArrayList<IndentModel> indentEntryArrayList;

    String sp_depotCode;
    String sp_divisionCode;

    /**
     * Category from the arguments, or NONE when the bundle lacks the key; it stays null without
     * arguments, and then no items are requested.
     */
    String sItemCategory;

    IndentPreviewFragment indentPreviewFragment;

    public IndentFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_indent, container, false);
        this_view = view;
        thisFragment = this;

        tv_itemCategory = (TextView) view.findViewById(R.id.tv_itemCategory);
        progressBar = (LinearLayout) view.findViewById(R.id.progressBar);
        lvIndentEntry = (ListView) view.findViewById(R.id.listViewIndentEntry);

        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        // Bottom panel
        tv_shipFrom = (TextView) view.findViewById(R.id.tv_shipFrom);
        tv_summaryItems = (TextView) view.findViewById(R.id.tv_summaryItems);
        tv_summaryQtyPc = (TextView) view.findViewById(R.id.tv_summaryQtyPc);
        tv_summaryQtyKg = (TextView) view.findViewById(R.id.tv_summaryQtyKg);

        // Either value is null if its key was never stored; the division is shown as the ship-from
        // text.
        SharedPreferences sp_login = getActivity().getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
        sp_depotCode = sp_login.getString("sp_site", null);
        sp_divisionCode = sp_login.getString("sp_division", null);

        tv_shipFrom.setText(sp_divisionCode);

        indentEntryArrayList = new ArrayList<>();

        // An exception while reading arguments or starting the request is toasted, and view
        // creation still finishes and binds the buttons.
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                sItemCategory = bundle.getString("category", "NONE");
                tv_itemCategory.setText(sItemCategory);

                // go get the items
                // and fill the adapter
                renderIndentEntryScreen();

            }

        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), "Exception in onCreateView(): " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // preventing double clicks, using threshold of 10s -> 10000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                    return;
                }
                // Example: after a tap at 20000 ms, any tap before 30000 ms is ignored, including
                // a Cancel tap, because both buttons share this timestamp.
                mLastClickTime = SystemClock.elapsedRealtime();

                indentPreviewFragment = new IndentPreviewFragment();

                Bundle bundle = new Bundle();
                // The preview receives the category under the same key this fragment read it from.
                bundle.putString("category", sItemCategory);
                indentPreviewFragment.setArguments(bundle);

                try {
                    // Any exception from the switch is shown as a snackbar on the static root view
                    // instead of propagating.
                    Fragments.switchFragments(getActivity(), thisFragment, indentPreviewFragment);

                } catch (Exception e) {
                    HelperLibrary.shortSnack(this_view, e.getMessage());
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // preventing double clicks, using threshold of 10s -> 10000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) { return; }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Returns to the previous screen by popping the back stack at once, within the
                // same tap.
                getFragmentManager().popBackStackImmediate();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clear mapping
        try {
            // The adapter's static collections are emptied when the entry screen goes away, so
            // entered lines do not survive it.
            IndentEntryAdapter.indentMapping.clear();
            // The method is static and shared, so any other IndentFragment still on screen loses
            // its entered lines as well.
            IndentEntryAdapter.indentModelArrayList.clear();

        } catch (Exception e) {
            Log.d("onStop Activity:", "******* " + e.getMessage());
        }
    }

    // Render the list of items on the Indent Entry form
    private void renderIndentEntryScreen () {
        // With no connection an error dialog is shown, the list stays empty and Next remains
        // enabled.
        if ( HelperLibrary.isInternetAvailable(getActivity()) ) {
            progressBar.setVisibility(View.VISIBLE);

            // Final so the getParams override can return it; a null depot or category is still put
            // into the map and posted.
            final HashMap<String, String> params = new HashMap<>();
            params.put("depot", sp_depotCode);
            params.put("category", sItemCategory);

            // Item list request
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.indents.example/indents/items_list.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Hidden before the isAdded check, so the indicator is reset even when
                            // the reply is dropped.
                            progressBar.setVisibility(View.GONE);

                            Log.d("IndentFragment", "Server Response: " + response);

                            // The user has left this screen: there is nothing to show the reply on
                            if (!isAdded()) { return; }

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String message = jsonObject.getString("message");

                                // When the error flag is false, the data array is rendered.
                                // refreshIndentEntryScreen catches its own parsing failures, so
                                // only envelope problems, such as a missing message, error or data
                                // key, reach the catch below.
                                if (!jsonObject.getBoolean("error")) {

                                    JSONArray listItemsArray = jsonObject.getJSONArray("data");
                                    refreshIndentEntryScreen(listItemsArray);

                                }
                                else {
                                    // error from WebService
                                    if (message.isEmpty()) {
                                        // An empty server message falls back to the raw reply so
                                        // the log still shows something.
                                        message = response;
                                    }
                                    Log.d("Order Not Created", "***** Order was not created. RESPONSE: " + message + " *****");

                                    // Disabling Next stops moving to the preview after a failed
                                    // load, and clearing the timestamp lets Cancel be tapped at
                                    // once.
                                    mLastClickTime = 0;
                                    btnNext.setEnabled(false);
                                }

                            }
                            catch (JSONException e) {
                                Log.d("IndentFragment", "***** RESPONSE: " + response + " ***** Exception: " + e.getMessage());
                                Toast.makeText(getActivity(), "ERROR: " + "catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();

                                mLastClickTime = 0;
                                btnNext.setEnabled(false);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);

                            // The user has left this screen: there is nothing to show the error on
                            if (!isAdded()) { return; }

                            Toast.makeText(getActivity(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();

                            // The transport error gets the same treatment as a server error: the
                            // guard is reset and Next is disabled.
                            mLastClickTime = 0;
                            btnNext.setEnabled(false);
                        }
                    }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            VolleyRequestHandler.getInstance(getActivity()).addToRequestQueue(stringRequest);

        }
        else {
            HelperLibrary.sweetAlertError(mActivityContext,"Connection Error","Please check network connectivity.");
        }
    }


    // refresh Indent Entry screen
    private void refreshIndentEntryScreen (JSONArray data) throws JSONException {
        // A bad item stops the loop and skips the adapter step with a toast, leaving the list
        // holding only the items read before it.
        try {
            // Empty the list before refilling it
            indentEntryArrayList.clear();

            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);

                // Every item needs all four keys; conversion_factor must parse as a number and
                // qty_avail as an int, or the whole refresh stops here.
                IndentModel indentModel = new IndentModel(
                        jsonObject.getString("item_code"),
                        jsonObject.getString("item_description"),
                        jsonObject.getDouble("conversion_factor"),
                        jsonObject.getInt("qty_avail")
                );

                indentEntryArrayList.add(indentModel);
            }

            try {
                // A new adapter is built on every load over the same list instance, replacing the
                // one the ListView had.
                IndentEntryAdapter indentEntryAdapter = new IndentEntryAdapter(getActivity().getApplicationContext(), indentEntryArrayList);
                lvIndentEntry.setAdapter(indentEntryAdapter);
            } catch (Exception e) {
                Log.e("Adapter Exception", e.getMessage());
            }

        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), "Exception: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }


    // --- Update Indent Summary -->> Number of items; Qty in pieces; Qty in kgs
    public static void updateIndentSummary () {
        // The item count is the number of keys in indentMapping, so each line counts once however
        // many pieces it holds. Example: lines of 3 pcs / 1.5 kg and 2 pcs / 0.8 kg give 2 items,
        // 5 pcs and 2.3 kg.
        int iTotalItems;
        int iTotQtyPcs = 0;
        double dTotQtyKg = 0.0;

        iTotalItems = IndentEntryAdapter.indentMapping.size();
        for (String key : IndentEntryAdapter.indentMapping.keySet()) {
            iTotQtyPcs += IndentEntryAdapter.indentMapping.get(key).getLineQtyPcs();
            dTotQtyKg += IndentEntryAdapter.indentMapping.get(key).getLineQtyKg();
        }

        // Guarded because the static TextViews are null until an IndentFragment view has been
        // created; a failure here is only logged.
        try {
            tv_summaryItems.setText(Integer.toString(iTotalItems));
            tv_summaryQtyPc.setText(HelperLibrary.quantityFormat.format(iTotQtyPcs));
            tv_summaryQtyKg.setText(HelperLibrary.decimalFormat.format(dTotQtyKg));

        } catch (Exception e) {
            Log.d("IndentFragment", "****** IndentFragment >> updateIndentSummary(): " + e.getMessage());
        }

    }

    /**
     * Returns the instance whose onCreateView ran last, or null if none has run yet.
     */
    public static IndentFragment getInstance() {
        return thisFragment;
    }
}
