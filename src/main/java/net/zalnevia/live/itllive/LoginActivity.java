/*
 * Login screen that either skips straight to DashboardActivity or collects credentials. onCreate
 * first starts a version check against the server, then reads sp_logged_in from
 * "loginPreferences": when true it opens the dashboard and finishes, otherwise it wires up the
 * login button. The version check reports any mismatch with the client version 4.1 in a
 * non-cancelable dialog, and if the user was logged in it clears all stored preferences and
 * restarts this screen. A login tap waits half a second, validates the fields and posts them; a
 * successful response for the role depot-in-charge saves the session and profile to the same
 * preferences that InvoiceViewActivity reads.
 */
package net.zalnevia.live.itllive;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

public class LoginActivity extends AppCompatActivity {
    static String ACTIVITY_TOKEN = "Login Activity";
    View this_view;
    Button btn_login;
    EditText et_username, et_password;
    /**
     * Read once in onCreate; the version check's response later uses it to decide whether to log
     * out.
     */
    boolean bLoggedIn;
    ProgressBar progressBar;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EdgeToEdge.enable(this);

        findViewById(R.id.root_view).setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
            return insets;
        });
        HelperLibrary.setSystemBarColor(this, R.color.blue_grey_900);

        // Started before the login-state branch so it runs on both paths; its response arrives
        // after onCreate returns, when this screen may already be finishing toward the dashboard.
        checkAppVersion();

        // Mode 0 is MODE_PRIVATE, the same store used by the rest of this file and by
        // InvoiceViewActivity.
        SharedPreferences app_prefs = getSharedPreferences("loginPreferences", 0);
        bLoggedIn = app_prefs.getBoolean("sp_logged_in", false);

        if (bLoggedIn) {
            goToHomeActivity();
        } else {
            // Views are looked up only on this branch, so progressBar, the text fields and
            // btn_login stay null when the dashboard is opened instead.
            initComponent();
        }
    }

    private void initComponent() {
        this_view = findViewById(android.R.id.content);
        progressBar = findViewById(R.id.progressBar);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);

        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLogin();
            }
        });
    }

    protected void checkAppVersion() {
        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            String url = "https://android.salesportal.example/release/latest_version.php";

            final HashMap<String, String> params = new HashMap<>();
            // The server is told the client version, and the response's latest_version is compared
            // with the same literal.
            params.put("version", "4.1");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    // Any difference, ignoring case, counts as outdated; for
                                    // example, latest_version 4.2 and 4.0 both trigger the dialog.
                                    if (!"4.1".equalsIgnoreCase(jsonObject.getString("latest_version"))) {
                                        // bLoggedIn was read in onCreate before this response
                                        // could arrive, so it reflects the stored state at launch.
                                        if (bLoggedIn) {
                                            logOut();
                                        }

                                        AlertDialog.Builder alert_builder = new AlertDialog.Builder(LoginActivity.this);
                                        alert_builder.setTitle(getString(R.string.app_name));
                                        alert_builder.setMessage("New version is available");
                                        // Not cancelable, so the user has to pick either Update
                                        // Now or Cancel.
                                        alert_builder.setCancelable(false);

                                        alert_builder.setPositiveButton(
                                                "Update Now",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Opens the store listing for this app's own package
                                                        // through a market URI.
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                                        dialog.cancel();
                                                    }
                                                });

                                        alert_builder.setNegativeButton(
                                                "Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Cancel closes this screen, so an outdated client
                                                        // does not go on to the login form.
                                                        finish();
                                                        dialog.dismiss();
                                                    }
                                                });

                                        AlertDialog alert = alert_builder.create();
                                        // A screen already finished (toward the dashboard, or by
                                        // logOut, whose fresh login screen asks again) has no
                                        // window to show it in.
                                        if (!isFinishing()) alert.show();
                                    }
                                } else {
                                    // An error reply from the version endpoint shows the server's
                                    // message in an error dialog.
                                    HelperLibrary.sweetAlertError(LoginActivity.this, "Process Error", jsonObject.getString("message").toString());
                                }
                            } catch (JSONException e) {
                                // A malformed version reply is only printed to the log, and the
                                // rest of the screen carries on unaffected.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure of the version check appears both as a short toast and in
                    // the error log.
                    Toast.makeText(getApplicationContext(), "ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e(ACTIVITY_TOKEN, "ERROR: " + error.getMessage());
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            VolleyRequestHandler.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
        } else {
            HelperLibrary.sweetAlertError(LoginActivity.this, "Connection Error", "Please check network connectivity.");
        }
    }

    /**
     * Hides the button (alpha 0) and shows the spinner, then 500 ms later runs the checks and
     * queues the request. The spinner and button are restored right after queuing, not when the
     * reply arrives, so the reply is awaited with the button visible again.
     */
    private void tryLogin() {
        progressBar.setVisibility(View.VISIBLE);
        btn_login.setAlpha(0);

        // The Handler is created on the main thread, so run executes there and may touch the
        // views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                executeNetworkRequest();
                progressBar.setVisibility(View.GONE);
                btn_login.setAlpha(1f);
            }
        }, 500);
    }

    protected void logOut() {
        // Clears every key in loginPreferences, and commit writes synchronously before the restart
        // below.
        SharedPreferences.Editor editor = getSharedPreferences("loginPreferences", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        // After clear the key is absent; writing false makes the stored state explicit, and the
        // fresh screen reads false either way.
        setLoginState(false);

        Log.d(ACTIVITY_TOKEN, "Now log out and start the activity login");

        // Starting this same class runs onCreate again, where sp_logged_in now reads false and the
        // login form is shown.
        Intent i = new Intent(LoginActivity.this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Writes only sp_logged_in and leaves every other key as it is; commit blocks until the value
     * is written.
     */
    private void setLoginState(boolean logged_in) {
        SharedPreferences.Editor editor = getSharedPreferences("loginPreferences", MODE_PRIVATE).edit();
        editor.putBoolean("sp_logged_in", logged_in);
        editor.commit();
    }

    private void executeNetworkRequest() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString().trim();

        // Validation runs after the 500 ms delay; failing either check shows the field error and
        // sends nothing. The username is checked first, so only one error shows at a time.
        if (TextUtils.isEmpty(username)) {
            et_username.setError("Enter Username!");
            et_username.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            et_password.setError("Enter Password!");
            et_password.requestFocus();
            return;
        }

        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            String url = "https://android.salesportal.example/login/try_login.php";

            final HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("password", password);
            params.put("version", "4.1");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    // Shadows the typed username with the server's value, which is
                                    // the one that gets stored.
                                    String username = jsonObject.getString("username");
                                    String fullname = jsonObject.getString("fullname");
                                    String depot_name = jsonObject.getString("depot_name");
                                    String division = jsonObject.getString("division");
                                    String role = jsonObject.getString("role");

                                    // Exact, case-sensitive match; any other role is refused even
                                    // though the server accepted the credentials, and nothing is
                                    // stored.
                                    if (role.equals("depot-in-charge")) {
                                        SharedPreferences.Editor editor = getSharedPreferences("loginPreferences", MODE_PRIVATE).edit();
                                        editor.putBoolean("sp_logged_in", true);
                                        editor.putString("sp_username", username);
                                        // sp_site gets the user name as well; InvoiceViewActivity
                                        // sends sp_site as its depot parameter.
                                        editor.putString("sp_site", username);
                                        editor.putString("sp_dic_name", fullname);
                                        editor.putString("sp_depot_name", depot_name);
                                        editor.putString("sp_division", division);
                                        editor.putString("sp_role", role);
                                        // commit writes synchronously, so the dashboard and later
                                        // screens read the new session.
                                        editor.commit();

                                        goToHomeActivity();
                                    } else {
                                        HelperLibrary.sweetAlertError(LoginActivity.this, "Invalid Login", "Sorry! You are not authorized to login.");
                                    }
                                } else {
                                    HelperLibrary.sweetAlertError(LoginActivity.this, "Login Error", jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not the expected JSON is reported under the
                                // Connection Error title with the parser's message.
                                HelperLibrary.sweetAlertError(LoginActivity.this, "Connection Error", e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    HelperLibrary.sweetAlertError(LoginActivity.this, "Connection Error", error.getMessage());
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            VolleyRequestHandler.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
        } else {
            HelperLibrary.sweetAlertError(LoginActivity.this, "Connection Error", "Please check network connectivity.");
        }
    }

    /**
     * Used both for a stored session at startup and after a successful login; finish means Back
     * from the dashboard does not return to this screen.
     */
    protected void goToHomeActivity() {
        Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }
}
