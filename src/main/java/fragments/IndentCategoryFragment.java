/*
 * Shows a category-choice screen for the signed-in depot. On view creation it posts the depot code
 * from login preferences to a statistics endpoint and fills four stat labels from the first
 * element of the reply's stats array. Each of the four category buttons opens a new IndentFragment
 * with a category argument. All four buttons share one click timestamp, so any two taps within a
 * second count as one. Replies that arrive after the fragment is no longer added are ignored.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import net.zalnevia.live.itllive.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.Fragments;
import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class IndentCategoryFragment extends BaseFragment {

  /**
   * Static handles to the latest instance and a view looked up in its layout; each onCreateView
   * overwrites them.
   */
  static IndentCategoryFragment thisFragment;
  static View this_view;

  /**
   * Shared by all four button handlers, so a tap on one button also blocks the other three for the
   * next second.
   */
  private long mLastClickTime = 0;

  final String ACTIVITY_TOKEN = "CategoryFragment";
  String sServerResponse = "";

  FloatingActionButton fabCategoryTea;
  FloatingActionButton fabCategoryFood;
  FloatingActionButton fabCategoryAgro;
  FloatingActionButton fabCategoryPitstop;
  TextView tvStatLeftValue;
  TextView tvStatLeftLabel;
  TextView tvStatRightValue;
  TextView tvStatRightLabel;

  /**
   * Depot code sent as the depot parameter; null when the login preference was never stored.
   */
  String sp_depotCode;

  ProgressBar progressBar;

  IndentFragment indentFragment;

  public IndentCategoryFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_indent_category, container, false);
    thisFragment = this;
    this_view = view.findViewById(android.R.id.content);

    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

    // Must be read before loadStatistics below, because the request parameters are built from this
    // value.
    sp_depotCode = getActivity().getSharedPreferences("loginPreferences", Context.MODE_PRIVATE).getString("sp_site", null);


    // View references ------------------------- /*
    tvStatLeftValue = (TextView) view.findViewById(R.id.tvStatLeftValue);
    tvStatLeftLabel = (TextView) view.findViewById(R.id.tvStatLeftLabel);
    tvStatRightValue = (TextView) view.findViewById(R.id.tvStatRightValue);

    tvStatRightLabel = (TextView) view.findViewById(R.id.tvStatRightLabel);
    // Called only after all four stat TextViews are bound, because the response handler writes to
    // them.
    loadStatistics();

    // Floating Action Buttons
    fabCategoryTea = (FloatingActionButton) view.findViewById(R.id.fabCategoryTea);
    fabCategoryFood = (FloatingActionButton) view.findViewById(R.id.fabCategoryFood);
    fabCategoryAgro = (FloatingActionButton) view.findViewById(R.id.fabCategoryAgro);
    fabCategoryPitstop = (FloatingActionButton) view.findViewById(R.id.fabCategoryPitstop);

    // Event Handlers --------------------------
    // Tea fab button
    fabCategoryTea.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // preventing double clicks, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ return; }
        // The timestamp is updated only after a tap passes the check. Example: after a tap at 5000
        // ms, a tap at 5600 ms gives 600 < 1000 and is dropped, while a tap at 6100 ms passes. The
        // field starts at 0 and elapsedRealtime counts from boot, so the first tap passes.
        mLastClickTime = SystemClock.elapsedRealtime();

        // Each tap builds a fresh IndentFragment; the field keeps only the most recent one.
        indentFragment = new IndentFragment();

        // set Fragmentclass Arguments
        Bundle bundle = new Bundle();
        // IndentFragment reads this key to label its screen and sends it as the category parameter
        // of its item list request.
        bundle.putString("category", "TEA");
        indentFragment.setArguments(bundle);

        Fragments.loadFragment(getActivity(), indentFragment);
      }
    });

    // Food fab button
    fabCategoryFood.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // preventing double clicks, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ return; }
        mLastClickTime = SystemClock.elapsedRealtime();

        indentFragment = new IndentFragment();

        // set Fragmentclass Arguments
        Bundle bundle = new Bundle();
        bundle.putString("category", "FOOD");
        indentFragment.setArguments(bundle);

        Fragments.loadFragment(getActivity(), indentFragment);
      }
    });

    // Agro fab button
    fabCategoryAgro.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // preventing double clicks, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ return; }
        mLastClickTime = SystemClock.elapsedRealtime();

        indentFragment = new IndentFragment();

        // set Fragmentclass Arguments
        Bundle bundle = new Bundle();
        bundle.putString("category", "AGRO");
        indentFragment.setArguments(bundle);

        Fragments.loadFragment(getActivity(), indentFragment);
      }
    });

    // Pitstop fab button
    fabCategoryPitstop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // preventing double clicks, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ return; }
        mLastClickTime = SystemClock.elapsedRealtime();

        indentFragment = new IndentFragment();

        // set Fragmentclass Arguments
        Bundle bundle = new Bundle();
        // This button sends the code PFL, not its button name.
        bundle.putString("category", "PFL");
        indentFragment.setArguments(bundle);

        Fragments.loadFragment(getActivity(), indentFragment);

      }
    });

    // ------------------------------------- */

    return view;

  }


  // ON LOAD - get variable stats
  private void loadStatistics() {
    // Without connectivity no request is made and the progress bar stays hidden; an error dialog
    // is shown instead.
    if ( HelperLibrary.isInternetAvailable(getActivity()) ) {
      progressBar.setVisibility(View.VISIBLE);

      // Final so the anonymous getParams override can return it; Volley posts these entries as
      // form fields with the request.
      final HashMap<String, String> params = new HashMap<>();
      params.put("depot", sp_depotCode);

      // Statistics request
      StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.indents.example/indents/stats.php",
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // Hidden before the isAdded check, so the bar is reset even when the reply is
            // discarded.
            progressBar.setVisibility(View.GONE);

            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

            // The user has left this screen: there is nothing to show the reply on
            if (!isAdded()) { return; }

            try {
              JSONObject jsonObject = new JSONObject(response);

              // Read before the error flag so the server text is ready for the toast. A reply
              // without message or error throws here and reaches the outer catch, which toasts the
              // exception text.
              String message = jsonObject.getString("message");

              if (!jsonObject.getBoolean("error")) {

                // Failures inside the stats payload are only logged and leave the labels as they
                // were, while a malformed envelope goes to the outer catch and is toasted.
                try {

                  JSONArray jsonArrayData = jsonObject.getJSONArray("stats");

                  // Only the first stats element is used; an empty array throws JSONException
                  // here, which the inner catch logs.
                  JSONObject jsonDataObject = jsonArrayData.getJSONObject(0);

                  tvStatLeftValue.setText(jsonDataObject.getString("stat_left_value"));
                  tvStatLeftLabel.setText(jsonDataObject.getString("stat_left_label"));
                  tvStatRightValue.setText(jsonDataObject.getString("stat_right_value"));
                  tvStatRightLabel.setText(jsonDataObject.getString("stat_right_label"));
                } catch (JSONException jsonException) {
                  jsonException.printStackTrace();
                  Log.d(ACTIVITY_TOKEN, "JSON EXCEPTION: " + jsonException.getMessage());
                }

              } else {
                // When the error flag is true, the server's message is the only feedback and the
                // labels are left unchanged.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
              }

            } catch (JSONException e) {
              e.printStackTrace();
              Toast.makeText(getActivity(), "ERROR: " + "catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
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
          }
        }) {
        @Override
        protected HashMap<String, String> getParams() throws AuthFailureError {
          // Volley calls this when it builds the POST body, so the map must be complete before the
          // request is queued.
          return params;
        }
      };

      // The request runs asynchronously on the shared queue, so this method returns before any
      // reply arrives.
      VolleyRequestHandler.getInstance(getActivity()).addToRequestQueue(stringRequest);

    } else {
      // Uses the context stored by onAttach in BaseFragment.
      HelperLibrary.sweetAlertError(mActivityContext, "Connection Error","Please check network connectivity.");
    }

    Log.d(ACTIVITY_TOKEN, "***** SERVER RESPONSE: " + sServerResponse);
  }
}
