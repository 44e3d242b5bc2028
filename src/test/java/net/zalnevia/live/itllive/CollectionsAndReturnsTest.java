/*
 * Drives the collection, collections-list, damage-return and sales-return screens under
 * Robolectric, then checks both what they show and what the store behind the test server holds.
 * Each screen is started like CustomerActivity starts it: customer() reads the customer from the
 * store and openFor() puts it on the intent. The tests then type into fields, tap buttons and
 * answer the confirmation through confirmYes(). They compare screen texts with server.query
 * results, often as a before/after balance difference. The @Before clock advance runs before every
 * test so that the save guards let the first tap through. There are two failure paths:
 * unreachableServer() keeps the network up but makes requests fail, while goOffline() removes the
 * active network.
 */
package net.zalnevia.live.itllive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import models.CustomerModel;

/** J16-J19: collection entry, collections list, damage return, sales return. */
public class CollectionsAndReturnsTest extends ScreenTest {

    /** The screens refuse a Save tap within 1 s (collection) or 10 s (return) of boot time 0. */
    @Before
    public void deviceUpForAWhile() {
        // Eleven seconds clears both guards. Idling less than 10 s would leave a return screen's
        // Save tap ignored, and its tests would wait for replies that never come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    /** The CustomerModel CustomerActivity builds from customers/info.php, read from the store. */
    private CustomerModel customer(String code) {
        // The balance comes from the v_customer_balance view rather than a stored column, so it
        // already reflects every earlier collection or return. get(0) throws if no customer has
        // the code.
        Map<String, Object> c = server.query("SELECT c.description, c.address, c.credit_limit, b.balance,"
                + " c.premium, c.status FROM customer c JOIN v_customer_balance b ON b.customer = c.code"
                + " WHERE c.code = ?", code).get(0);
        // The row values are cast by kind. Numbers go through Number so that an integer or a
        // decimal column both work, and premium goes through toString whatever type the driver
        // returns. The two 0.0 arguments are fixed zeros.
        return new CustomerModel(code, (String) c.get("description"), (String) c.get("address"),
                ((Number) c.get("credit_limit")).doubleValue(), ((Number) c.get("balance")).doubleValue(),
                0.0, 0.0, c.get("premium").toString(), (String) c.get("status"));
    }

    /**
     * The tests read this before and after a save and expect the difference to equal the saved
     * amount exactly, for example 1500 for a collection or 810 for a return.
     */
    private double balance(String code) {
        return ((Number) server.query("SELECT balance FROM v_customer_balance WHERE customer = ?", code)
                .get(0).get("balance")).doubleValue();
    }

    /** Starts a screen as CustomerActivity does, with the customer under "customer_object". */
    private <T extends Activity> T openFor(Class<T> screen, String code) {
        // setup() runs create, start and resume, so the screen has already read "customer_object"
        // and filled its header views when it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("customer_object", customer(code));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Casts the latest dialog to AlertDialog, so it must be called only while the save
     * confirmation is the newest dialog. The idle afterwards runs what the Yes button posted, such
     * as the save request, before the caller asserts.
     */
    private static void confirmYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With a null active network the screens' connectivity check fails before any request is sent.
     * unreachableServer() instead lets the request go out and fail with a Volley error.
     */
    private static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Collects every text in the activity's window, which is where the screens put their
     * validation and connectivity messages.
     */
    private static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The damage-return entry with quantities typed into its first rows, one per argument. */
    private UninvoicedSalesReturnActivity returnWith(String... quantities) {
        // Always opens the return for C1002, the customer whose balance the return tests check.
        UninvoicedSalesReturnActivity entry = openFor(UninvoicedSalesReturnActivity.class, "C1002");
        ListView rows = entry.findViewById(R.id.listViewSalesEntry);
        // Rows come from the screen's own loading, so this waits until at least one rendered row
        // exists per quantity; with no arguments it returns at once. Quantity i then goes into row
        // i's quantity field.
        waitFor(() -> rows.getChildCount() >= quantities.length);
        for (int i = 0; i < quantities.length; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_saleQty)).setText(quantities[i]);
        }
        return entry;
    }

    @Test
    public void collectionLowersTheOutstandingAndShowsOnTheDashboard() {
        // Signing in first keeps the dashboard alive, so it can be refreshed after the collection
        // is saved.
        DashboardActivity dashboard = signIn();
        double before = balance("C1002");
        CollectionActivity screen = openFor(CollectionActivity.class, "C1002");
        assertEquals("Bismillah Store", text(screen, R.id.tv_customerName));
        // The outstanding shown is the view balance of C1002 formatted with grouping and two
        // decimals.
        assertEquals("11,675.00", text(screen, R.id.et_customerOutstanding));

        // The amount is typed twice because the screen compares the two fields before it will
        // save.
        type(screen, R.id.et_collectionAmount, "1500");
        type(screen, R.id.et_collectionAmount2, "1500");
        screen.findViewById(R.id.btn_save).performClick();
        confirmYes();
        List<String> reply = dialogTexts();
        assertTrue(reply.contains("Successful!"));
        assertTrue(reply.contains("Collection of 1,500.00 from Bismillah Store saved"));
        // The store's balance must drop by exactly the 1500 collected; the 0.001 delta absorbs
        // double rounding.
        assertEquals(before - 1500, balance("C1002"), 0.001);

        // The dashboard reloads asynchronously after the refresh item, so the test polls for
        // today's collection instead of reading it at once.
        shadowOf(dashboard).clickMenuItem(R.id.menu_refreshDashboard);
        waitFor(() -> text(dashboard, R.id.tv_collectionAmountToday).equals("1,500.00"));
        assertEquals("118,125.00", text(dashboard, R.id.tv_marketDue));
        assertEquals("159,800.00", text(dashboard, R.id.tv_cihToday));

        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_rp_collections, 0);
        // next() takes the activity the drawer item started; the list is expected to show only
        // this one collection.
        ListView rows = next(dashboard, CollectionsListActivity.class).findViewById(R.id.listViewCollections);
        waitFor(() -> rows.getChildCount() == 1);
        assertTrue(texts(rows.getChildAt(0)).containsAll(List.of("Bismillah Store", "1,500.00")));
    }

    @Test
    public void collectionsListShowsTheDepotsCollectionsOverTheRange() {
        DashboardActivity dashboard = signIn();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_rp_collections, 0);
        CollectionsListActivity list = next(dashboard, CollectionsListActivity.class);
        // On opening, the list loads its default range, finds nothing and says so in a toast.
        waitFor(() -> "No data available!!".equals(ShadowToast.getTextOfLatestToast()));

        type(list, R.id.et_dateFrom, LocalDate.now().minusDays(5).toString());
        list.findViewById(R.id.btn_filter).performClick();
        ListView rows = list.findViewById(R.id.listViewCollections);
        // Both the adapter count of 5 and at least one rendered child are needed, because the next
        // step reads child 0.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5 && rows.getChildCount() > 0);
        // The first row is expected to be the depot's earliest collection, ties broken by id.
        Map<String, Object> first = server.query("SELECT id, col_date FROM collection WHERE depot = 'D001'"
                + " ORDER BY col_date, id").get(0);
        // A row shows the customer, the collection id, the date formatted by
        // HelperLibrary.getLongDate and the amount.
        assertEquals(List.of("Rahman Traders", first.get("id").toString(),
                        utility.HelperLibrary.getLongDate(first.get("col_date").toString()), "15,000.00"),
                texts(rows.getChildAt(0)));

        type(list, R.id.et_dateFrom, "");
        list.findViewById(R.id.btn_filter).performClick();
        // An empty start date is caught on the field itself, as an error on et_dateFrom.
        assertEquals("Select Date From!", ((EditText) list.findViewById(R.id.et_dateFrom)).getError().toString());
    }

    @Test
    public void damageReturnWithTwoItemsIsPreviewedAndSaved() {
        signIn();
        double before = balance("C1002");
        UninvoicedSalesReturnActivity entry = returnWith("2", "1");
        // Quantities 2 and 1 on the first two rows sum to an amount of 810.00.
        assertEquals("810.00", text(entry, R.id.tv_summaryAmount));

        entry.findViewById(R.id.btn_next).performClick();
        UninvoicedSalesReturnPreviewActivity preview = next(entry, UninvoicedSalesReturnPreviewActivity.class);
        assertEquals(2, ((ListView) preview.findViewById(R.id.listViewSalesEntry)).getAdapter().getCount());
        // The preview repeats the entry's summary: 2 items, 2 + 1 = 3 pieces, 7.00 kg and 810.00.
        assertEquals(List.of("2", "3", "7.00", "810.00"), List.of(text(preview, R.id.tv_summaryItems),
                text(preview, R.id.tv_summaryQtyPc), text(preview, R.id.tv_summaryQtyKg),
                text(preview, R.id.tv_summaryAmount)));

        preview.findViewById(R.id.btn_save).performClick();
        confirmYes();
        // After Yes, the screen asks for challan numbers in its own dialog, which is now the
        // latest one.
        Dialog challan = ShadowDialog.getLatestDialog();
        ((EditText) challan.findViewById(R.id.etChallanFrom)).setText("601");
        ((EditText) challan.findViewById(R.id.etChallanTo)).setText("602");
        challan.findViewById(R.id.btnDialogOk).performClick();
        // The reply names the new return number together with the item count and the amount.
        assertTrue(dialogTexts().contains("Return SR-D001-0002 saved: 2 items, 810.00"));

        // Return lines are stored with negative quantities, one per item in line order. The CAST
        // to VARCHAR makes them compare as the three-decimal strings "-2.000" and "-1.000".
        assertEquals(List.of(Map.of("item", "A001", "qty", "-2.000"), Map.of("item", "A002", "qty", "-1.000")),
                server.query("SELECT l.item, CAST(l.qty AS VARCHAR) AS qty FROM sales_return r"
                        + " JOIN sales_return_line l ON l.ret_nbr = r.ret_nbr"
                        + " WHERE r.customer = 'C1002' AND r.challan_from = '601' AND r.challan_to = '602'"
                        + " ORDER BY l.line"));
        // A return lowers what the customer owes by its amount, 810.
        assertEquals(before - 810, balance("C1002"), 0.001);
    }

    @Test
    public void salesReturnListsTheCustomersReturnableItemsAndLots() {
        signIn();
        SalesReturnActivity screen = openFor(SalesReturnActivity.class, "C1001");
        assertEquals("Rahman Traders", text(screen, R.id.tvCustomerName));
        Spinner items = screen.findViewById(R.id.spinnerItem);
        // The spinner gets its adapter only once the customer's returnable items have loaded.
        waitFor(() -> items.getAdapter() != null);
        assertEquals(9, items.getAdapter().getCount());
        // Index 2 is selected next, so its description is checked against the lot dialog's
        // heading.
        assertEquals("Red Lentil 5kg", items.getAdapter().getItem(2));

        items.setSelection(2);
        screen.findViewById(R.id.etPriceLot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Red Lentil 5kg", ((TextView) dialog.findViewById(R.id.tvDialogItemDescription)).getText().toString());
        ListView lots = dialog.findViewById(R.id.lvDialogReturnLotBreakup);
        waitFor(() -> lots.getChildCount() == 2);
        // The rows are gathered into a set, so the two lots may appear in either order. Each row
        // shows the lot, two quantities and their difference, for example 600.0 - 20.0 = 580.0.
        Set<List<String>> rows = new HashSet<>();
        for (int i = 0; i < lots.getChildCount(); i++) {
            rows.add(texts(lots.getChildAt(i)));
        }
        assertEquals(Set.of(List.of("L2501", "600.0", "20.0", "580.0"), List.of("L2502", "620.0", "20.0", "600.0")), rows);

        goOffline();                                   // no items load, so none is selected
        openFor(SalesReturnActivity.class, "C1001").findViewById(R.id.etPriceLot).performClick();
        // No new dialog opens, so the latest one is still the first screen's lot dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void collectionChecksTheAmountsAndStaysSavableOffline() {
        signIn();
        CollectionActivity screen = openFor(CollectionActivity.class, "C1002");
        screen.findViewById(R.id.btn_save).performClick();
        // Saving with no amount is refused on the screen, before any confirmation.
        waitFor(() -> shown(screen).contains("Please enter collection amount!"));

        type(screen, R.id.et_collectionAmount, "500");
        type(screen, R.id.et_collectionAmount2, "50");
        screen.findViewById(R.id.btn_save).performClick();
        // The mismatch message prints both amounts as doubles, so 500 and 50 appear as 500.0 and
        // 50.0.
        waitFor(() -> shown(screen).contains("Collection amount does not match! 500.0 :: 50.0"));

        type(screen, R.id.et_collectionAmount2, "500");
        unreachableServer();
        screen.findViewById(R.id.btn_save).performClick();
        confirmYes();
        // The save request fails at the server; afterwards Save must be enabled again so that the
        // user can retry.
        waitForVolleyError();
        assertTrue(screen.findViewById(R.id.btn_save).isEnabled());
        goOffline();
        screen.findViewById(R.id.btn_save).performClick();
        confirmYes();
        waitFor(() -> shown(screen).contains("Please check network connectivity."));
        assertTrue(screen.findViewById(R.id.btn_save).isEnabled());
        // COUNT(*) comes back as a Long, hence 0L; neither failed attempt leaves a collection
        // dated today.
        assertEquals(0L, server.query("SELECT COUNT(*) AS n FROM collection WHERE col_date = CURRENT_DATE").get(0).get("n"));
    }

    @Test
    public void returnStartsEmptyAndItsChallanIsChecked() {
        signIn();
        // A single quantity of 4 makes one item, which is then abandoned by finishing the screen.
        UninvoicedSalesReturnActivity abandoned = returnWith("4");
        assertEquals("1", text(abandoned, R.id.tv_summaryItems));
        abandoned.finish();

        UninvoicedSalesReturnActivity entry = openFor(UninvoicedSalesReturnActivity.class, "C1002");
        // A fresh entry starts at 0 items, so the abandoned quantities are not carried over.
        assertEquals("0", text(entry, R.id.tv_summaryItems));
        entry.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shown(entry).contains("Please input quantity!"));
        // With no quantity, Next shows a message and starts no preview.
        assertNull(shadowOf(entry).getNextStartedActivity());

        UninvoicedSalesReturnActivity one = returnWith("3");
        one.findViewById(R.id.btn_next).performClick();
        UninvoicedSalesReturnPreviewActivity preview = next(one, UninvoicedSalesReturnPreviewActivity.class);
        assertEquals("1", text(preview, R.id.tv_summaryItems));
        preview.findViewById(R.id.btn_save).performClick();
        confirmYes();
        Dialog challan = ShadowDialog.getLatestDialog();
        // Pressing OK with both challan fields empty reports the first missing one.
        challan.findViewById(R.id.btnDialogOk).performClick();
        assertEquals("Please enter Challan From!", ShadowToast.getTextOfLatestToast());
        ((EditText) challan.findViewById(R.id.etChallanFrom)).setText("701");
        challan.findViewById(R.id.btnDialogOk).performClick();
        assertEquals("Please enter Challan To!", ShadowToast.getTextOfLatestToast());

        ((EditText) challan.findViewById(R.id.etChallanTo)).setText("701");
        unreachableServer();
        challan.findViewById(R.id.btnDialogOk).performClick();
        waitForVolleyError();
        // After a failed save the preview keeps Save enabled, so the user can retry.
        assertTrue(preview.findViewById(R.id.btn_save).isEnabled());
        goOffline();
        challan.findViewById(R.id.btnDialogOk).performClick();
        waitFor(() -> shown(preview).contains("Please check network connectivity."));
        assertTrue(preview.findViewById(R.id.btn_save).isEnabled());
        // The preview stays open after both failures, and the count of 1 shows that neither failed
        // attempt added a return.
        assertFalse(preview.isFinishing());
        assertEquals(1L, server.query("SELECT COUNT(*) AS n FROM sales_return").get(0).get("n"));
    }
}
