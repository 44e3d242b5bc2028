/*
 * Runs the main dashboard screen. onCreate wires up the toolbar, drawer and card views and reads
 * the logged-in depot from the "loginPreferences" store. getDashboardData then posts that depot
 * code with Volley and passes a good reply to renderDashboard, which fills each summary card from
 * its own JSON section, may post a pending-GRR system notification, and loads a sales-by-month
 * chart into a newly built WebView. The action bar offers refresh, about and a notifications item
 * with a count badge: the fetched list is parsed into one shared NotificationModel list shown in a
 * dialog, and the reply's record count drives the badge. Drawer items open other screens, and
 * logout clears the stored login data before returning to the login screen.
 */
package net.zalnevia.live.itllive;

import adapters.NotificationsAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;

import models.NotificationModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.HelperLibrary;
import utility.VolleyRequestHandler;

/**
 * Acts as its own navigation listener, so drawer taps registered in onCreate arrive in
 * onNavigationItemSelected.
 */
public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private long mLastClickTime = 0;
    Button btnNavigation;
    /**
     * Channel id used both to create the notification channel and to build the pending-GRR
     * notification; the two must match for the notification to post into that channel.
     */
    static String CHANNEL_ID = "MYCHANNEL";
    /**
     * Log tag for raw server replies and the logout message.
     */
    static String ACTIVITY_TOKEN = "DashboardActivity";
    /**
     * Summary card views, bound in onCreate and written by renderDashboard. Cash in hand and
     * market due each have two views that always get the same text. A card whose section fails
     * shows "#N/A".
     */
    TextView tv_salesAmountToday,tv_salesSkuToday, tv_collectionAmountToday, tv_collectionCountToday, tv_cihToday, tv_marketDue,
             tv_cihToday2, tv_marketDue2, tv_totalCih,
            tv_stockTea, tv_stockFoods, tv_stockAgro, tv_expenseAmount, tv_expenseCount, tv_remittanceAmount, tv_remittanceCount,
            tv_stockAvailSKU ;
    View this_view;
    /**
     * Depot code read from "sp_site" in onCreate. Because it is static, every later request and
     * the chart URL use the value from the most recent onCreate. It is null when no login data is
     * stored.
     */
    static String site;
    /**
     * Set in onCreate and returned by getInstance. onBackPressed also builds its exit dialog on
     * it.
     */
    static DashboardActivity thisActivity;
    /**
     * Backing list for both notification dialogs. populateNotifications clears and refills it in
     * place, so an adapter built over it sees new rows once notifyDataSetChanged is called.
     */
    ArrayList<NotificationModel> notificationModelArrayList;

    TextView tv_dicName, tv_depotCode, tv_depotName, tv_divisionCode, tv_depotSubtext;
    ProgressBar progressBar;
    /**
     * Raw "count" text of the pending_grr section. It is compared with "0" as text, and any other
     * value, for example "3", posts the notification.
     */
    String sPendingGrr;
    WebView wbSalesByMonth;
    /**
     * Host for the chart WebView. renderDashboard empties it before adding a new view, so repeated
     * refreshes leave a single chart.
     */
    FrameLayout container;
    /**
     * Made visible only when WebView creation or setup throws.
     */
    TextView fallback;
    /**
     * Badge text inside the notifications action view. It stays null until onCreateOptionsMenu
     * runs, which is why setupBadge checks it before use.
     */
    TextView tvNotificationsCount;
    /**
     * Count behind the badge. It starts at 0, so the badge is hidden, and each notifications reply
     * replaces it with its "records" value.
     */
    int iNotificationsCount = 0;

    /**
     * A parsed notifications reply for openNotificationDialog(JSONObject). The notifications item
     * fetches a fresh reply through openNotificationDialog() instead.
     */
    static JSONObject notificationsJsonObject;


    /**
     * Order matters here: the layout must be set before any findViewById, the toolbar must become
     * the action bar before its logo and options are set, and every card view must be bound before
     * getDashboardData, whose reply writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Dashboard");

        ActionBar actionBar = getSupportActionBar();
        // Used without a null check; this relies on setSupportActionBar above having installed the
        // toolbar.
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

        progressBar = findViewById(R.id.progressBar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer. syncState sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Web view container and its fallback text
        container = findViewById(R.id.web_container_sales_by_month);
        fallback = findViewById(R.id.web_fallback_sales_by_month);
        this_view = findViewById(android.R.id.content);
        thisActivity = this;
        notificationModelArrayList = new ArrayList<NotificationModel>();

        tv_dicName = findViewById(R.id.tv_dicName);
        tv_depotCode = findViewById(R.id.tv_depotCode);
        tv_depotName = findViewById(R.id.tv_depotName);
        tv_divisionCode = findViewById(R.id.tv_divisionCode);
        tv_depotSubtext = findViewById(R.id.tv_depotSubtext);
        tv_salesAmountToday = findViewById(R.id.tv_salesAmountToday);
        tv_salesSkuToday = findViewById(R.id.tv_salesSkuToday);
        tv_collectionAmountToday = findViewById(R.id.tv_collectionAmountToday);
        tv_collectionCountToday = findViewById(R.id.tv_collectionRecordsToday);
        tv_cihToday = findViewById(R.id.tv_cihToday);
        tv_marketDue = findViewById(R.id.tv_marketDue);
        tv_cihToday2 = findViewById(R.id.tv_cihToday2);
        tv_marketDue2 = findViewById(R.id.tv_marketDue2);
        tv_totalCih = findViewById(R.id.tv_totalCih);
        tv_stockTea = findViewById(R.id.tv_stockTeaKG);
        tv_stockFoods = findViewById(R.id.tv_stockFoodsPC);
        tv_stockAgro = findViewById(R.id.tv_stockAgroKG);
        tv_stockAvailSKU = findViewById(R.id.tv_stockAvailSKU);
        tv_expenseAmount = findViewById(R.id.tv_expenseAmount);
        tv_expenseCount = findViewById(R.id.tv_expenseCount);
        tv_remittanceAmount = findViewById(R.id.tv_remittanceAmount);
        tv_remittanceCount = findViewById(R.id.tv_remittanceCount);


        // Same file that logOut clears and setLoginState writes. After a logout every key here
        // reads back as null.
        SharedPreferences sharedPref = getSharedPreferences(
                "loginPreferences", MODE_PRIVATE);
        site = sharedPref.getString("sp_site", null);
        String depot_name = sharedPref.getString("sp_depot_name", null);
        String dic_name = sharedPref.getString("sp_dic_name", null);
        String division = sharedPref.getString("sp_division", null);


        // Only site is tested. If site exists but "sp_dic_name" is missing, the greeting reads
        // "Welcome null" through string concatenation.
        if (site != null) {
            tv_dicName.setText("Welcome " + dic_name);
            tv_divisionCode.setText(division);
            tv_depotCode.setText(site);
            tv_depotName.setText(depot_name);
        } else {
            tv_depotSubtext.setText("I am unable to find your data!!");
            tv_dicName.setText("Hello Buddy!");
        }
        // Runs whether or not login data was found.
        getDashboardData();
    }

    /**
     * A first Back press closes an open drawer. Only when the drawer is closed does Back ask
     * before finishing. Because of setCancelable(false), the question can only be dismissed with
     * Yes or No.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {


            final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.drawable.ic_launcher_solid_round);
            builder.setMessage("Do you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Returns the instance stored by the most recent onCreate, or null before any has run.
     */
    public static DashboardActivity getInstance(){
        return thisActivity;
    }

    /**
     * Public entry point for re-fetching the cards. The refresh menu item routes here.
     */
    public void refreshDashboard() {
        getDashboardData();
    }


    /**
     * Checks connectivity first, then shows the spinner and queues a POST. Both listeners hide the
     * spinner again, so it is visible only while the request is in flight. The reply is parsed
     * here only to check "error" and is parsed again in full by renderDashboard. Any exception
     * while building or queuing the request is shown as a "Connection Error" alert.
     */
    private void getDashboardData() {

        try {
            if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
                progressBar.setVisibility(View.VISIBLE);

                // Captured by the anonymous request's getParams override. Volley form-encodes the
                // map returned there as the POST body.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("depot_code", site);

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        "https://android.erp-dashboard.example/dashboard/dashboard_rest.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressBar.setVisibility(View.GONE);
                                Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                                try {
                                    JSONObject serverResponse = new JSONObject(response);
                                    // getBoolean throws JSONException when "error" is missing or
                                    // not boolean-like, which lands in the catch below.
                                    boolean error = serverResponse.getBoolean("error");

                                    if (!error) {
                                        renderDashboard(response);
                                    } else {
                                        // Server-reported failure: the reply's own "message" is
                                        // shown in an error alert.
                                        String message = serverResponse.getString("message");
                                        HelperLibrary.sweetAlertError(DashboardActivity.this, "Process Error", message);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    HelperLibrary.sweetAlertError(DashboardActivity.this, "Process Error", e.getMessage());
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure reported by Volley. The spinner is hidden here
                        // as well.
                        progressBar.setVisibility(View.GONE);
                        HelperLibrary.sweetAlertError(DashboardActivity.this, "Connection Error", error.getMessage());
                    }
                }) {
                    @Override
                    protected HashMap<String, String> getParams() throws AuthFailureError {
                        return params;
                    }
                };

                // The request runs asynchronously on the handler's shared queue. Volley delivers
                // the listener calls on the main thread, so they can update views directly.
                VolleyRequestHandler.getInstance(DashboardActivity.this)
                        .addToRequestQueue(stringRequest);

            } else {
                HelperLibrary.sweetAlertError(DashboardActivity.this, "Connection Error", "Please check network connectivity.");
            }
        }catch (Exception e) {
            HelperLibrary.sweetAlertError(DashboardActivity.this, "Connection Error", e.getMessage());
        }
    }


    /**
     * Each card has its own try block, so a missing or malformed section blanks only that card
     * with "#N/A" and later sections still render. Each section carries its own "error" flag: when
     * it is true the card shows "#N/A" and no values are read. Values are shown exactly as the
     * server's strings. Chart setup sits outside the data try, so it runs even if the whole reply
     * fails to parse.
     */
    private void renderDashboard(String response) {
        try {
            JSONObject serverResponse = new JSONObject(response);
            boolean error = serverResponse.getBoolean("error");

            if (!error) {
                // ----- Pending GRR -----
                try {
                    JSONObject pendingGrr = serverResponse.getJSONObject("pending_grr");
                    sPendingGrr = pendingGrr.getString("count");

                    // Example: count "3" posts "You have 3 GRR pending..", while "0" posts
                    // nothing. A missing pending_grr section is caught below and only logged.
                    if (!sPendingGrr.equals("0")) {
                        // On Android 8 and later a notification is shown only if its channel
                        // exists, so the channel is set up before notify.
                        HelperLibrary.createNotificationChannel(getApplicationContext(), CHANNEL_ID);

                        // Create an explicit intent for an Activity in your app
                        Intent intent = new Intent(this, PendingGrrActivity.class);
                        // Tapping the notification opens the pending GRR screen in a fresh task
                        // and clears the existing one; FLAG_ACTIVITY_CLEAR_TASK only takes effect
                        // together with FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // PendingIntents must declare mutability on Android 12 and later, and this
                        // one never needs changing.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                                .setSmallIcon(R.drawable.ic_notification_unread)
                                .setContentTitle("Pending Receipts")
                                .setContentText("You have " + sPendingGrr + " GRR pending..")
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true);

                        // The fixed id 1 below means each refresh replaces the previous
                        // pending-GRR notification instead of stacking a new one.
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

                        // notificationId is a unique int for each notification that you must define
                        notificationManager.notify(1, builder.build());
                    }
                }catch (Exception e) { e.printStackTrace(); }

                // ----------- Cash in Hand --------
                try {
                    JSONObject objCih = serverResponse.getJSONObject("cash_in_hand");
                    boolean cihError = objCih.getBoolean("error");
                    // Shown when the section's own error flag is true.
                    String sCihAmount = "#N/A";
                    if (!cihError) {
                        sCihAmount = objCih.getString("amount");
                    }
                    tv_cihToday.setText(sCihAmount);
                    tv_cihToday2.setText(sCihAmount);
                }catch (Exception e) {
                    e.printStackTrace();
                    tv_cihToday.setText("#N/A");
                    tv_cihToday2.setText("#N/A");
                }

                // ------------ Outstanding ----------
                try {
                    JSONObject objOutstanding = serverResponse.getJSONObject("outstanding");
                    boolean outstandingError = objOutstanding.getBoolean("error");
                    String sOutstandingAmount = "#N/A";
                    String sOutstandingCustomers = "#N/A";
                    if (!outstandingError) {
                        sOutstandingAmount = objOutstanding.getString("amount");
                        sOutstandingCustomers = objOutstanding.getString("customers");
                    }
                    // Only the amount is displayed, in both market-due views.
                    tv_marketDue.setText(sOutstandingAmount);
                    tv_marketDue2.setText(sOutstandingAmount);
                }catch (Exception e) {
                    e.printStackTrace();
                    tv_marketDue.setText("#N/A");
                    tv_marketDue2.setText("#N/A");
                }

                // ----------- TOTAL CIH ------------

                try {
                    // Total cash in hand comes from its own section with its own error flag,
                    // separate from cash_in_hand.
                    JSONObject totalCihData = serverResponse.getJSONObject("total_cih");
                    boolean cihError = totalCihData.getBoolean("error");
                    String sTotalCih = "#N/A";
                    if (!cihError) {
                        sTotalCih = totalCihData.getString("amount");
                    }
                    tv_totalCih.setText(sTotalCih);
                }catch (Exception e) {
                    e.printStackTrace();
                    tv_totalCih.setText("#N/A");
                }

                // ----------- Sales ------------
                try {
                    JSONObject objSales = serverResponse.getJSONObject("sales");
                    boolean salesError = objSales.getBoolean("error");
                    String sTodayAmount = "#N/A";
                    String sTodaySku = "#N/A";
                    if (!salesError) {
                        sTodayAmount = objSales.getString("amount");
                        sTodaySku = objSales.getString("sku");
                    }
                    tv_salesAmountToday.setText(sTodayAmount);
                    tv_salesSkuToday.setText(sTodaySku);
                }catch (Exception e) {
                    e.printStackTrace();
                    tv_salesAmountToday.setText("#N/A");
                    tv_salesSkuToday.setText("#N/A");
                }

                // ----------- Collections --------
                try {
                    JSONObject collections = serverResponse.getJSONObject("collections");
                    boolean collectionError = collections.getBoolean("error");
                    String sCollectAmount = "#N/A";
                    String sCollectCount = "#N/A";
                    if (!collectionError) {
                        sCollectAmount = collections.getString("amount");
                        sCollectCount = collections.getString("count");
                    }
                    tv_collectionAmountToday.setText(sCollectAmount);
                    // The collection count goes into the view bound from
                    // tv_collectionRecordsToday.
                    tv_collectionCountToday.setText(sCollectCount);
                }catch (Exception e) {
                    e.printStackTrace();
                    tv_collectionAmountToday.setText("#N/A");
                    tv_collectionCountToday.setText("#N/A");
                }

                // ----- Expense -----
                try {
                    JSONObject expense = serverResponse.getJSONObject("expense");
                    boolean expenseError = expense.getBoolean("error");
                    String sExpenseAmount = "#N/A";
                    String sExpenseCount = "#N/A";
                    if (!expenseError) {
                        sExpenseAmount = expense.getString("amount");
                        sExpenseCount = expense.getString("count");
                    }
                    tv_expenseAmount.setText(sExpenseAmount);
                    tv_expenseCount.setText(sExpenseCount);
                }catch (Exception e) {
                    e.printStackTrace();
                    tv_expenseAmount.setText("#N/A");
                    tv_expenseCount.setText("#N/A");
                }

                // ----- Price List (read but not displayed) -----
                try {
                    JSONObject pricelist = serverResponse.getJSONObject("pricelist");
                    boolean pricelistError = pricelist.getBoolean("error");
                    String sPriceCount = "#N/A";
                    String sLotCount = "#N/A";
                    if (!pricelistError) {
                        sPriceCount = pricelist.getString("items");
                        sLotCount = pricelist.getString("lots");
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }

                // ----- Remittance -----
                try {
                    JSONObject remittance = serverResponse.getJSONObject("remittance");
                    boolean remittanceError = remittance.getBoolean("error");
                    String sRemittanceAmount = "#N/A";
                    String sRemittanceCount = "#N/A";
                    if (!remittanceError) {
                        sRemittanceAmount = remittance.getString("amount");
                        sRemittanceCount = remittance.getString("count");
                    }
                    tv_remittanceAmount.setText(sRemittanceAmount);
                    tv_remittanceCount.setText(sRemittanceCount);
                }catch (Exception e) {
                    e.printStackTrace();
                    tv_remittanceAmount.setText("#N/A");
                    tv_remittanceCount.setText("#N/A");
                }

                // ----- Stock -----
                try {
                    JSONObject stock = serverResponse.getJSONObject("stock");
                    boolean stockError = stock.getBoolean("error");
                    // Stock defaults start empty rather than "#N/A". If the flag is false but a
                    // key is missing, the inner catch logs it: keys read before the failure keep
                    // their values and later ones stay blank. Example: with "food" missing, agro
                    // is shown while food, tea and SKU count are blank.
                    String sAgro  = "";
                    String sFood  = "";
                    String sTea   = "";
                    String sSkuCount = "";

                    if (!stockError) {
                        try {
                            sAgro = stock.getString("agro");
                            sFood = stock.getString("food");
                            sTea = stock.getString("tea");
                            sSkuCount = stock.getString("sku_count");
                        }catch (Exception e) {
                            Log.d("JSON EXCEPTION (Stock)", e.getMessage());
                        }

                    } else {
                        // When the stock section reports an error, all four stock views show
                        // "#N/A".
                        sAgro = "#N/A";
                        sFood = "#N/A";
                        sTea = "#N/A";
                        sSkuCount = "#N/A";
                    }
                    tv_stockAgro.setText(sAgro);
                    tv_stockFoods.setText(sFood);
                    tv_stockTea.setText(sTea);

                    tv_stockAvailSKU.setText(sSkuCount);
                }catch (Exception e) {
                    Log.d("JSON EXCEPTION (Stock)", e.getMessage());
                    tv_stockAgro.setText("#N/A");
                    tv_stockFoods.setText("#N/A");
                    tv_stockTea.setText("#N/A");
                    tv_stockAvailSKU.setText("#N/A");
                    tv_stockAvailSKU.setText("#N/A");
                }

            } else {
                // Failure for the whole reply: the server's "error_msg" is shown as a toast.
                String errorMsg = serverResponse.getString("error_msg");
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure of the whole reply, not of a single section, toasts the exception
            // text. The chart code below still runs.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        // Web view rendering is isolated so data cards are still visible when the WebView cannot open.
        try {
            try {
                // setDataDirectorySuffix exists only on API 28 and later and throws
                // IllegalStateException once WebView has been used in the process, which is the
                // case on every render after the first. Catching Throwable also covers the missing
                // method on older versions.
                WebView.setDataDirectorySuffix(getPackageName());
            } catch (Throwable ignored) {
                // Failure to set the data directory suffix is ignored.
            }
            // A new WebView is built on every render. Creation can throw when no WebView provider
            // is installed or enabled, and the outer catch handles that case.
            WebView webView = new WebView(this);
            // Dropping the old chart first keeps refreshes from stacking WebViews in the
            // container.
            container.removeAllViews();
            container.addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            WebSettings settings = webView.getSettings();
            // The chart page gets JavaScript and DOM storage. Compatibility mode lets an https
            // page load some http sub-resources.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // A plain WebViewClient keeps link navigation inside this view instead of handing it
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            // site is concatenated into the query without encoding, so a null site becomes the
            // text "null". The result is passed through VolleyRequestHandler.serverUrl before
            // loading.
            webView.loadUrl(VolleyRequestHandler.serverUrl("https://android.erp-dashboard.example/chart/sales_by_month.php?depot=" + site));
        } catch (Throwable e) {
            Log.e("Dashboard", "WebView init failed", e);
            // The fallback is shown only if it was found in the layout.
            if (fallback != null) {
                fallback.setVisibility(TextView.VISIBLE);
            }
            Toast.makeText(this, "Web view unavailable. Please update/enable Chrome or Android System WebView.", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * The notifications item uses a custom action view, and taps on such a view do not reach
     * onOptionsItemSelected by themselves, so a click listener forwards them. The badge view is
     * bound here, and setupBadge applies whatever count is already known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_dashboard, menu);

        // Notification badge
        MenuItem item = menu.findItem(R.id.menu_notifications);
        View actionView = MenuItemCompat.getActionView(item);
        tvNotificationsCount = (TextView) actionView.findViewById(R.id.cart_badge);

        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });

        return true;
    }

    /**
     * Hides the badge at 0 and otherwise shows the count capped at 99: 5 shows "5" and 150 shows
     * "99". Visibility is changed only when it differs from the target state. Does nothing until
     * the menu has been created.
     */
    private void setupBadge() {
        if (tvNotificationsCount != null) {
            if (this.iNotificationsCount == 0) {
                if (tvNotificationsCount.getVisibility() != View.GONE) {
                    tvNotificationsCount.setVisibility(View.GONE);
                }
            } else {
                tvNotificationsCount.setText(String.valueOf(Math.min(this.iNotificationsCount, 99)));
                if (tvNotificationsCount.getVisibility() != View.VISIBLE) {
                    tvNotificationsCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    // Menu option click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar menu item clicks
        int iId = item.getItemId();

        // Re-runs the same request used on startup.
        if (iId == R.id.menu_refreshDashboard) {
            refreshDashboard();

        } else if (iId == R.id.menu_notifications) {
            // Uses the overload that fetches a fresh list from the server.
            openNotificationDialog();
        } else if (iId == R.id.menu_aboutApp) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }

        // Returns true for every item, including unmatched ids, which marks each one as handled.
        return true;
    }


    /**
     * Each drawer id starts one screen, and logout ends the session instead. The drawer is closed
     * after any item, including logout, which has already called finish. Returning true lets
     * NavigationView show the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_sales) {
            Intent intent = new Intent(this, CustomerListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_remittance) {
            Intent intent = new Intent(this, RemittanceActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_expense) {
            Intent intent = new Intent(this, ExpenseActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_grr) {
            Intent intent = new Intent(this, PendingGrrActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_stn) {
            Intent intent = new Intent(this, ShipmentsListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_sales) {
            Intent intent = new Intent(this, OrderListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_indent) {
            Intent intent = new Intent(this, IndentActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_indents) {
            Intent intent = new Intent(this, IndentListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_collections) {
            Intent intent = new Intent(this, CollectionsListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_expense) {
            Intent intent = new Intent(this, ExpenseListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_remittance) {
            Intent intent = new Intent(this, RemittanceListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_pending_remittance) {
            Intent intent = new Intent(this, PendingRemittanceListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_inventory) {
            Intent intent = new Intent(this, InventoryActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_pricelist) {
            Intent intent = new Intent(this, PriceListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_stockrecon) {
            Intent intent = new Intent(this, ReportStockRecoActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_salesbysku) {
            Intent intent = new Intent(this, ReportSalesBySkuActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_cihrecon) {
            Intent intent = new Intent(this, ReportCihRecoActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_rp_grr) {
            Intent intent = new Intent(this, GrrListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_other_logout) {
            logOut();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Builds the same dialog from an already parsed reply, without any network call or badge
     * update. If "error" is true or parsing fails it shows a toast, but the dialog still opens
     * over whatever the shared list already holds, which may be rows from an earlier load.
     */
    public void openNotificationDialog(JSONObject notificationJsonObject) {
        // Dialog box for notifications
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notifications);
        dialog.setCancelable(true);

        //Set the dialog to take up most of the screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final ListView lvNotifications = dialog.findViewById(R.id.lvNotifications);

        try {
            // "message" is read first, so a reply without it fails before "error" is checked.
            String message = notificationJsonObject.getString("message");
            boolean error = notificationJsonObject.getBoolean("error");

            if (!error) {
                JSONArray jsonArray = notificationJsonObject.getJSONArray("data");
                populateNotifications(jsonArray);

            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        NotificationsAdapter notificationsAdapter = new NotificationsAdapter(getApplicationContext(), notificationModelArrayList);
        lvNotifications.setAdapter(notificationsAdapter);

        dialog.show();
        // Apply the full-width layout after showing
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shows a dialog built elsewhere and then applies the given layout, in the same show-then-size
     * order both openNotificationDialog overloads use.
     */
    public void popUpNotificationDialog(Dialog dialog, WindowManager.LayoutParams lp) {
        dialog.show();
        // Apply the given layout after showing
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * The dialog opens at once over the shared list's current contents and is refilled when the
     * reply arrives. When offline, only an alert is shown and no dialog opens. The badge count is
     * taken from "records" before "error" is checked, so even an error reply updates it.
     */
    public void openNotificationDialog () {
        // Dialog box for notifications
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notifications);
        dialog.setCancelable(true);

        //Set the dialog to take up most of the screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final ListView lvNotifications = dialog.findViewById(R.id.lvNotifications);

        if (HelperLibrary.isInternetAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<String, String>();
            // This endpoint takes the depot under the key "depot", whereas the dashboard request
            // uses "depot_code".
            params.put("depot", site);

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://android.erp-dashboard.example/dashboard/notifications.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(ACTIVITY_TOKEN, "Server Response: " + response);

                            try {
                                JSONObject jObj = new JSONObject(response);
                                String message = jObj.getString("message");
                                boolean error = jObj.getBoolean("error");
                                // "records" arrives as a string and is parsed to an int. Example:
                                // "4" shows the toast "Records: 4" and a badge of 4.
                                int records = Integer.valueOf(jObj.getString("records"));
                                Toast.makeText(getApplicationContext(), "Records: " + records, Toast.LENGTH_SHORT).show();
                                iNotificationsCount = records;
                                setupBadge();

                                if (!error) {

                                    JSONArray jsonArray = jObj.getJSONArray("data");
                                    // The adapter is attached right after the request is queued,
                                    // before any main-thread response can be delivered, so the
                                    // cast finds it. The refilled list is then redrawn in place.
                                    populateNotifications(jsonArray);
                                    ((NotificationsAdapter) lvNotifications.getAdapter()).notifyDataSetChanged();

                                } else {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),
                                        "ERROR: catch() >> " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Volley ERROR: " + error.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            VolleyRequestHandler.getInstance(this)
                    .addToRequestQueue(stringRequest);

            // The adapter wraps the shared list, which still holds the previous load's rows until
            // the reply replaces them.
            NotificationsAdapter notificationsAdapter = new NotificationsAdapter(getApplicationContext(), notificationModelArrayList);
            lvNotifications.setAdapter(notificationsAdapter);

            dialog.show();
            // Apply the full-width layout after showing
            dialog.getWindow().setAttributes(lp);

        } else {
            HelperLibrary.sweetAlertError(DashboardActivity.this, "Connection Error", "Please check network connectivity.");
        }
    }


    /**
     * Clears the list first, so each reply replaces the rows rather than adding to them, and an
     * empty array leaves the list empty. A JSONException on any item propagates after the clear,
     * leaving only the items before it. Example: with three items where the second lacks "status",
     * the list holds just the first.
     */
    private void populateNotifications(JSONArray jsonArray) throws JSONException {
        notificationModelArrayList.clear();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonItem = jsonArray.getJSONObject(index);
            // getInt also accepts a numeric string such as "12".
            int id = jsonItem.getInt("id");
            String module = jsonItem.getString("module");
            String message = jsonItem.getString("message");
            String created = jsonItem.getString("created");
            String status = jsonItem.getString("status");

            NotificationModel notificationModel = new NotificationModel(id, module, message, created, status);
            notificationModelArrayList.add(notificationModel);
        }
    }


    /**
     * clear removes every stored key, including the depot and names onCreate reads. commit writes
     * synchronously, so the login screen sees the cleared state. setLoginState then stores
     * "sp_logged_in" as an explicit false rather than leaving it absent.
     */
    protected void logOut() {
        // Clear shared preferences
        SharedPreferences sharedPref = getSharedPreferences("loginPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
        setLoginState(false); // Finally set logged out!


        Log.d(ACTIVITY_TOKEN,"Now log out and start the activity login");
        //Open Login activity
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP reuses a LoginActivity already in this task and closes the screens above it.
        // finish ends the dashboard in either case.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Writes the login flag with a synchronous commit into the same preferences file that onCreate
     * reads.
     */
    private void setLoginState(boolean loggedIn) {
        SharedPreferences sharedPref = getSharedPreferences(
                "loginPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("sp_logged_in", loggedIn);
        editor.commit();
    }

}
