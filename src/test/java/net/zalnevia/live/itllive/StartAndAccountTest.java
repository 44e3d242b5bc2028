package net.zalnevia.live.itllive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** J1-J7: start, sign in, dashboard, notifications, sign out, About, grid menu and drawer. */
public class StartAndAccountTest extends ScreenTest {

    /**
     * Opens the preference file named loginPreferences, where the tests find the session keys
     * sp_logged_in and sp_site that the app writes.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("loginPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Fills and submits the form but does not wait or check the outcome, unlike signIn; each
     * caller waits for the field error, dialog or finish it expects.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, username);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void startChecksTheVersionAndOffersANewerOne() {
        // Adds a release 4.2 dated one day ahead; the About test shows the app reports itself as
        // 4.1, so the start check finds a newer version.
        server.update("INSERT INTO app_release (version, released) VALUES ('4.2', DATEADD('DAY', 1, CURRENT_DATE))");
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(dialogTexts().contains("New version is available"));
    }

    @Test
    public void aNewerVersionLogsAStoredSessionOutAndAsksOnTheFreshLoginScreen() {
        // commit writes synchronously, so the stored flag is in place before the login screen is
        // built and reads it.
        prefs().edit().putBoolean("sp_logged_in", true).commit();
        server.update("INSERT INTO app_release (version, released) VALUES ('4.2', DATEADD('DAY', 1, CURRENT_DATE))");
        LoginActivity stored = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The default is true, so a missing key keeps the loop waiting; only an explicit false
        // written by the app ends it.
        waitFor(() -> !prefs().getBoolean("sp_logged_in", true));
        // The stored-session screen itself shows no dialog; the offer appears only on the fresh
        // login screen it starts, which next builds.
        assertNull(ShadowDialog.getLatestDialog());
        next(stored, LoginActivity.class);
        assertTrue(dialogTexts().contains("New version is available"));
    }

    @Test
    public void dashboardWithoutStoredLoginDataSaysSo() {
        // Built without signing in, so the preferences hold no login data for the dashboard to
        // read.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("I am unable to find your data!!", text(dashboard, R.id.tv_depotSubtext));
        assertEquals("Hello Buddy!", text(dashboard, R.id.tv_dicName));
    }

    @Test
    public void signInStoresTheSessionAndOpensTheDashboard() {
        signIn();
        assertTrue(prefs().getBoolean("sp_logged_in", false));
        assertEquals("D001", prefs().getString("sp_site", null));
        // With the session stored, a second login screen finishes at once and forwards straight to
        // the dashboard.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInRejectsAnEmptyNameAWrongPasswordAndAnotherRole() {
        // A name of blanks only counts as empty and gets the field error instead of a request.
        LoginActivity empty = login("  ", "secret123");
        waitFor(() -> ((EditText) empty.findViewById(R.id.et_username)).getError() != null);
        assertEquals("Enter Username!", ((EditText) empty.findViewById(R.id.et_username)).getError().toString());

        LoginActivity wrong = login("D001", "nope");
        assertTrue(dialogTexts().contains("Login Error"));
        assertFalse(wrong.isFinishing());
        // Clears the dialog record so the next dialogTexts waits for the new dialog instead of
        // returning the Login Error one, which would still be the latest.
        ShadowDialog.reset();

        // A known account with the right password still fails here, and no session is stored for
        // it.
        login("SO101", "secret123");
        assertTrue(dialogTexts().contains("Invalid Login"));
        assertFalse(prefs().getBoolean("sp_logged_in", false));
    }

    @Test
    public void dashboardShowsTheStoreFiguresAndRefreshes() throws Exception {
        DashboardActivity dashboard = signIn();
        assertEquals("Welcome Karim Hossain", text(dashboard, R.id.tv_dicName));
        assertEquals("Dhaka Central Depot", text(dashboard, R.id.tv_depotName));
        // These figures come from the seeded store for depot D001.
        assertEquals("158,300.00", text(dashboard, R.id.tv_cihToday));
        assertEquals("119,625.00", text(dashboard, R.id.tv_marketDue));
        assertEquals("0.00", text(dashboard, R.id.tv_collectionAmountToday));
        assertEquals("318.00", text(dashboard, R.id.tv_stockTeaKG));
        assertEquals("1655", text(dashboard, R.id.tv_stockFoodsPC));
        assertEquals("7", text(dashboard, R.id.tv_stockAvailSKU));
        Notification pending = shadowOf(dashboard.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("You have 1 GRR pending..", shadowOf(pending).getContentText().toString());

        // Adds one 1200 collection dated today for the depot's lowest customer code. After refresh
        // the day's collections go from 0.00 to 1,200.00 over 1 record, and cash in hand goes from
        // 158,300.00 to 158,300.00 + 1,200.00 = 159,500.00.
        server.update("INSERT INTO collection (depot, customer, col_date, amount) "
                + "SELECT 'D001', MIN(code), CURRENT_DATE, 1200 FROM customer WHERE depot = 'D001'");
        shadowOf(dashboard).clickMenuItem(R.id.menu_refreshDashboard);
        // The refresh reloads over the network, so the test waits for the new total before reading
        // the other fields.
        waitFor(() -> text(dashboard, R.id.tv_collectionAmountToday).equals("1,200.00"));
        assertEquals("1", text(dashboard, R.id.tv_collectionRecordsToday));
        assertEquals("159,500.00", text(dashboard, R.id.tv_cihToday));

        // The monthly sales chart is a single WebView; the test fetches the page at the URL it
        // last loaded and inspects the HTML directly.
        FrameLayout charts = dashboard.findViewById(R.id.web_container_sales_by_month);
        assertEquals(1, charts.getChildCount());
        String chart = shadowOf((WebView) charts.getChildAt(0)).getLastLoadedUrl();
        try (InputStream in = new URL(chart).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Sums this month's invoice lines for D001 from the first of the month on. The page
            // must show that amount with grouping and two decimals (12345.5 gives "12,345.50") and
            // the current month as a "MMM yyyy" cell in US English.
            Object thisMonth = server.query("SELECT SUM(l.qty * l.net_price) AS amount FROM invoice i JOIN invoice_line l"
                    + " ON l.so_nbr = i.so_nbr WHERE i.depot = 'D001' AND i.so_date >= ?", LocalDate.now().withDayOfMonth(1))
                    .get(0).get("amount");
            assertTrue(page.contains(LocalDate.now().format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US))
                    + "</td>") && page.contains(String.format(Locale.US, "%,.2f", thisMonth)));
        }
    }

    @Test
    public void notificationsFillTheDialogAndTheBadge() {
        DashboardActivity dashboard = signIn();
        shadowOf(dashboard).clickMenuItem(R.id.menu_notifications);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvNotifications);
        // The list fills asynchronously; four rows are expected for the seeded D001 data.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // The newest notification by creation time must be among the list's shown texts.
        String first = server.query("SELECT message FROM notification WHERE depot = 'D001' "
                + "ORDER BY created DESC").get(0).get("message").toString();
        assertTrue(texts(list).contains(first));
        assertEquals("3", text(dashboard, R.id.cart_badge));
    }

    @Test
    public void signOutClearsTheSessionAndReturnsToLogin() {
        DashboardActivity dashboard = signIn();
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // Acts as a tap on the drawer's sign-out item.
        nav.getMenu().performIdentifierAction(R.id.nav_other_logout, 0);
        assertFalse(prefs().getBoolean("sp_logged_in", true));
        // The default null confirms the site key is removed, not just blanked.
        assertNull(prefs().getString("sp_site", null));
        assertTrue(dashboard.isFinishing());
        next(dashboard, LoginActivity.class);
    }

    @Test
    public void aboutShowsTheVersion() {
        DashboardActivity dashboard = signIn();
        shadowOf(dashboard).clickMenuItem(R.id.menu_aboutApp);
        AboutActivity about = next(dashboard, AboutActivity.class);
        assertEquals("4.1", text(about, R.id.tvAppVersion));
    }

    @Test
    public void gridButtonsAndDrawerItemsOpenTheirScreens() {
        // Insertion order is kept, so buttons are clicked in a fixed sequence.
        // getNextStartedActivity takes each intent off the queue, so every assertion sees only the
        // intent from that click.
        Map<Integer, Class<?>> grid = new LinkedHashMap<>();
        grid.put(R.id.btnAddSalesCollection, CustomerListActivity.class);
        grid.put(R.id.btnAddRemittance, RemittanceActivity.class);
        grid.put(R.id.btnAddExpense, ExpenseActivity.class);
        grid.put(R.id.btnAddGRR, PendingGrrActivity.class);
        grid.put(R.id.btnAddSTN, ShipmentsListActivity.class);
        grid.put(R.id.btnSalesReports, OrderListActivity.class);
        grid.put(R.id.btnCollectionsReports, CollectionsListActivity.class);
        grid.put(R.id.btnExpenseReports, ExpenseListActivity.class);
        grid.put(R.id.btnRemittanceReports, RemittanceListActivity.class);
        grid.put(R.id.btnInventoryToday, InventoryActivity.class);
        grid.put(R.id.btnStockReco, ReportStockRecoActivity.class);
        grid.put(R.id.btnCIHReports, ReportCihRecoActivity.class);
        // The grid screen is built directly, without signing in.
        NavigationActivity menu = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        for (Map.Entry<Integer, Class<?>> button : grid.entrySet()) {
            menu.findViewById(button.getKey()).performClick();
            assertEquals(button.getValue().getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        Map<Integer, Class<?>> drawer = new LinkedHashMap<>();
        drawer.put(R.id.nav_sales, CustomerListActivity.class);
        drawer.put(R.id.nav_remittance, RemittanceActivity.class);
        drawer.put(R.id.nav_expense, ExpenseActivity.class);
        drawer.put(R.id.nav_grr, PendingGrrActivity.class);
        drawer.put(R.id.nav_stn, ShipmentsListActivity.class);
        drawer.put(R.id.nav_rp_sales, OrderListActivity.class);
        drawer.put(R.id.nav_indent, IndentActivity.class);
        drawer.put(R.id.nav_rp_indents, IndentListActivity.class);
        drawer.put(R.id.nav_rp_collections, CollectionsListActivity.class);
        drawer.put(R.id.nav_rp_expense, ExpenseListActivity.class);
        drawer.put(R.id.nav_rp_remittance, RemittanceListActivity.class);
        drawer.put(R.id.nav_rp_pending_remittance, PendingRemittanceListActivity.class);
        drawer.put(R.id.nav_rp_inventory, InventoryActivity.class);
        drawer.put(R.id.nav_rp_pricelist, PriceListActivity.class);
        drawer.put(R.id.nav_rp_stockrecon, ReportStockRecoActivity.class);
        drawer.put(R.id.nav_rp_salesbysku, ReportSalesBySkuActivity.class);
        drawer.put(R.id.nav_rp_cihrecon, ReportCihRecoActivity.class);
        drawer.put(R.id.nav_rp_grr, GrrListActivity.class);
        // Drawer items are checked on a signed-in dashboard, since the drawer belongs to that
        // screen.
        DashboardActivity dashboard = signIn();
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        for (Map.Entry<Integer, Class<?>> item : drawer.entrySet()) {
            nav.getMenu().performIdentifierAction(item.getKey(), 0);
            assertEquals(item.getValue().getName(),
                    shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
