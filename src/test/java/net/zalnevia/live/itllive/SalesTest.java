/*
 * Robolectric tests of the sales screens on a 360×800 dp configuration: customer list and
 * dashboard, invoice entry with its lot dialog and preview, invoice list, view, edit and print,
 * price list and inventory. Most tests call start to sign in and advance the main looper's clock.
 * They then seed or change rows through server.update and open a screen either from the drawer or
 * by building it with Robolectric and the intent extra it reads. Helpers tap list rows by adapter
 * position, fill the lot dialog, press dialog buttons by label and walk view trees with find. Each
 * step that loads data is followed by waitFor on a visible result, and saves are checked on the
 * invoice_line, stock_move and v_stock rows.
 */
package net.zalnevia.live.itllive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;

/**
 * J8-J15: customers, invoice entry, invoice list/view/edit/print, price list and inventory. On a
 * phone-sized screen, so that the lists have room for their rows.
 */
@Config(qualifiers = "w360dp-h800dp")
public class SalesTest extends ScreenTest {

    /**
     * Signs in; then the clock stands 10 s later, as on a device that has been up a while: the
     * screens' 10 s double-tap guards count from 0.
     */
    private DashboardActivity start() {
        DashboardActivity dashboard = signIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return dashboard;
    }

    /** The customer dashboard, opened as CustomerListActivity opens it, once its details are shown. */
    private static CustomerActivity customer(String code) {
        // The screen is built directly with the customer_code extra, and setup() takes it through
        // its lifecycle up to resumed and visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class).putExtra("customer_code", code);
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
        // The description turning non-empty marks the customer details as loaded.
        waitFor(() -> !text(customer, R.id.tv_customerDesc).isEmpty());
        return customer;
    }

    /** Billing from the customer dashboard: the invoice entry screen once its items are loaded. */
    private static SalesActivity billing(String code) {
        CustomerActivity customer = customer(code);
        customer.findViewById(R.id.btn_billing).performClick();
        SalesActivity sales = next(customer, SalesActivity.class);
        // Waiting for the adapter keeps later taps from reaching an empty list.
        waitFor(() -> ((ListView) sales.findViewById(R.id.listViewSalesEntry)).getAdapter() != null);
        return sales;
    }

    private static void tap(ListView list, int position) {
        // getChildAt indexes only the rows on screen, so the adapter position is shifted by the
        // first visible one; a row scrolled out of view yields a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** Taps a row, types the quantity (and a discount, unless null) and presses Add; returns the lot dialog. */
    private static Dialog addLine(SalesActivity sales, int position, String discount, String qty) {
        tap(sales.findViewById(R.id.listViewSalesEntry), position);
        // The latest dialog is taken as the lot dialog the tap opened. It is returned even when
        // Add rejects the input, so callers can read its tvErrorMessage.
        Dialog lot = ShadowDialog.getLatestDialog();
        // With null, the discount field keeps whatever the dialog filled in.
        if (discount != null) {
            ((EditText) lot.findViewById(R.id.etDiscount)).setText(discount);
        }
        ((EditText) lot.findViewById(R.id.etQtySold)).setText(qty);
        lot.findViewById(R.id.btAddToList).performClick();
        return lot;
    }

    /** Presses the button of the showing dialog that reads {@code label}. */
    private static void press(String label) {
        dialogTexts();
        // Matches the text of any TextView, buttons included, searching depth-first, so the first
        // view with that exact label wins; with no match, find returns null and performClick
        // throws a NullPointerException.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals(label)).performClick();
        waitFor(() -> true);
    }

    private static View find(View view, Predicate<View> wanted) {
        // A parent is tested before its children and children in index order; the first match ends
        // the search, and null means nothing in the subtree matched.
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The menu the action bar shows, once the screen's onCreateOptionsMenu has filled it. */
    private static Menu actionBarMenu(Activity activity) {
        // The ActionMenuView can exist before onCreateOptionsMenu has filled it, so the wait also
        // requires at least one item.
        waitFor(() -> {
            View bar = find(activity.getWindow().getDecorView(), v -> v instanceof ActionMenuView);
            return bar != null && ((ActionMenuView) bar).getMenu().size() > 0;
        });
        // Looks the bar up again, since the view found inside the lambda cannot be returned from
        // it.
        return ((ActionMenuView) find(activity.getWindow().getDecorView(), v -> v instanceof ActionMenuView)).getMenu();
    }

    /** An invoice of customer C1004 dated today (so still editable): 5 A001 at 115.00 and 10 T001 at 210.00. */
    private String todayInvoice() {
        server.update("INSERT INTO invoice (so_nbr, depot, customer, so_date) VALUES ('SO-D001-0005', 'D001', 'C1004', CURRENT_DATE)");
        server.update("INSERT INTO invoice_line (so_nbr, line, item, lot, qty, trade_price, net_price) VALUES"
                + " ('SO-D001-0005', 1, 'A001', 'L2501', 5, 120.00, 115.00), ('SO-D001-0005', 2, 'T001', 'L2501', 10, 220.00, 210.00)");
        // Each line gets a SALE move of minus its qty, −5 A001 and −10 T001, as a saved sale has;
        // the invoice totals 5 × 115.00 + 10 × 210.00 = 2,675.00.
        server.update("INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref)"
                + " SELECT 'D001', item, lot, CURRENT_DATE, 'SALE', -qty, so_nbr FROM invoice_line WHERE so_nbr = 'SO-D001-0005'");
        return "SO-D001-0005";
    }

    private static InvoiceViewActivity invoiceView(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceViewActivity.class).putExtra("invoice_number", number);
        InvoiceViewActivity view = Robolectric.buildActivity(InvoiceViewActivity.class, intent).setup().get();
        // A non-empty summary amount marks the invoice as loaded.
        waitFor(() -> !text(view, R.id.tv_summaryAmount).isEmpty());
        return view;
    }

    @Test
    public void customerListSearchesByNameAndOpensTheCustomer() {
        CustomerListActivity list = fromDrawer(start(), R.id.nav_sales, CustomerListActivity.class);
        ListView customers = list.findViewById(R.id.listViewCustomers);
        // Seven customers show before the search; the query "store" is applied without submitting,
        // narrows the list to two, and the first is Bismillah Store.
        waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getCount() == 7);
        MenuItem search = actionBarMenu(list).findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("store", false);
        waitFor(() -> customers.getAdapter().getCount() == 2);
        tap(customers, 0);
        CustomerActivity customer = next(list, CustomerActivity.class);
        waitFor(() -> text(customer, R.id.tv_customerDesc).equals("Bismillah Store"));
    }

    @Test
    public void customerDashboardShowsCreditAndLatestInvoices() {
        start();
        CustomerActivity customer = customer("C1001");
        assertEquals("C1001 | Mirpur-10, Dhaka", text(customer, R.id.tv_customerDetails));
        assertEquals("26,300.00", text(customer, R.id.tv_outstanding));
        // Available credit is the maximum less the outstanding: 200,000.00 − 26,300.00 =
        // 173,700.00.
        assertEquals("173,700.00", text(customer, R.id.tv_availableCreditLimit));
        assertEquals("200,000.00", text(customer, R.id.tv_maximumCreditLimit));
        ListView invoices = customer.findViewById(R.id.lv_latestInvoices);
        waitFor(() -> texts(invoices).contains("SO-D001-0001"));
        // Amounts in the latest-invoices list carry the taka sign (U+09F3) and digit grouping.
        assertTrue(texts(invoices).contains("\u09F3 16,300.00"));
    }

    @Test
    public void invoiceWithAFilteredLineIsSavedAndShowsOnCustomerAndDashboard() {
        DashboardActivity dashboard = start();
        SalesActivity sales = billing("C1001");
        // The customer screen behind billing is kept so that its refresh after the save can be
        // checked.
        CustomerActivity customer = CustomerActivity.getInstance();
        ListView items = sales.findViewById(R.id.listViewSalesEntry);
        waitForPicture(items.getChildAt(0).findViewById(R.id.iv_itemImage), 64);
        addLine(sales, 0, null, "5");                  // A001 L2501 at 115.00
        // The tea filter leaves three rows, so position 0 then holds T001 instead of A001.
        sales.findViewById(R.id.btnFilterTeaItems).performClick();
        waitFor(() -> items.getAdapter().getCount() == 3);
        addLine(sales, 0, null, "10");                 // T001 L2501 at 210.00
        assertEquals("2", text(sales, R.id.tv_summaryItems));
        assertEquals("9.00", text(sales, R.id.tv_summaryQtyKg));
        // 5 × 115.00 + 10 × 210.00 = 575.00 + 2,100.00 = 2,675.00.
        assertEquals("2,675.00", text(sales, R.id.tv_summaryAmount));

        sales.findViewById(R.id.btn_next).performClick();
        SalesPreviewActivity preview = next(sales, SalesPreviewActivity.class);
        ListView lines = preview.findViewById(R.id.listViewSalesEntry);
        waitFor(() -> lines.getChildCount() == 2);
        assertTrue(texts(lines).containsAll(List.of("A001", "T001")));
        assertEquals("2,675.00", text(preview, R.id.tv_summaryAmount));
        preview.findViewById(R.id.btn_save).performClick();
        // Confirming with Yes brings up the challan dialog, whose number range and customer
        // description are filled before OK saves.
        press("Yes");
        Dialog challan = ShadowDialog.getLatestDialog();
        ((EditText) challan.findViewById(R.id.etChallanFrom)).setText("1101");
        ((EditText) challan.findViewById(R.id.etChallanTo)).setText("1101");
        ((EditText) challan.findViewById(R.id.etCustDesc)).setText("Rahman Traders");
        challan.findViewById(R.id.btnDialogOk).performClick();
        assertTrue(dialogTexts().contains("Successful!"));
        press("OK");

        // The join yields one row per invoice line, so 2 means both lines were stored on today's
        // invoice for C1001.
        assertEquals(2, server.query("SELECT * FROM invoice i JOIN invoice_line l ON l.so_nbr = i.so_nbr"
                + " WHERE i.customer = 'C1001' AND i.so_date = CURRENT_DATE").size());
        // T001 L2501 held 450 before the sale, so v_stock shows 450 − 10 = 440.
        assertEquals(440L, ((Number) server.query("SELECT qty FROM v_stock WHERE depot = 'D001' AND item = 'T001'"
                + " AND lot = 'L2501'").get(0).get("qty")).longValue());
        // The customer screen's outstanding grows by the invoice: 26,300.00 + 2,675.00 =
        // 28,975.00.
        waitFor(() -> text(customer, R.id.tv_outstanding).equals("28,975.00"));
        waitFor(() -> texts(customer.findViewById(R.id.lv_latestInvoices)).contains("SO-D001-0005"));
        waitFor(() -> text(dashboard, R.id.tv_salesAmountToday).equals("2,675.00"));
        assertEquals("2", text(dashboard, R.id.tv_salesSkuToday));
        // With its default range, the invoice list counts only this new invoice, though older
        // seeded ones exist.
        OrderListActivity list = fromDrawer(dashboard, R.id.nav_rp_sales, OrderListActivity.class);
        waitFor(() -> "Invoices (1)".contentEquals(list.getSupportActionBar().getTitle()));
        assertTrue(texts(list.findViewById(R.id.tableInvoices)).containsAll(List.of("SO-D001-0005", "2,675.00")));
    }

    @Test
    public void lotDialogChecksQuantityStockAndDiscountAndResetDropsTheLines() {
        start();
        SalesActivity sales = billing("C1001");       // a premium customer
        // Next with no lines shows the quantity prompt instead of moving on.
        sales.findViewById(R.id.btn_next).performClick();
        waitFor(() -> texts(sales.getWindow().getDecorView()).contains("Please input quantity!"));

        sales.findViewById(R.id.btnFilterTeaItems).performClick();
        waitFor(() -> ((ListView) sales.findViewById(R.id.listViewSalesEntry)).getAdapter().getCount() == 3);
        Dialog lot = addLine(sales, 0, null, "");     // T001 L2501: 450 in stock, net 210.00, threshold 200.00
        assertEquals("Please input quantity!", ((TextView) lot.findViewById(R.id.tvErrorMessage)).getText().toString());
        lot = addLine(sales, 0, null, "451");
        assertEquals("Insufficient Stock! Available: 450", ((TextView) lot.findViewById(R.id.tvErrorMessage)).getText().toString());
        // The discount counts from the 220.00 trade price: 220.00 − 25 = 195.00 falls under the
        // 200.00 threshold and is refused. 220.00 − 15 = 205.00 passes, and 2 pieces give 410.00.
        lot = addLine(sales, 0, "25", "1");
        assertEquals("Discount limit exceeded! 195.0 < 200.0", ((TextView) lot.findViewById(R.id.tvErrorMessage)).getText().toString());
        addLine(sales, 0, "15", "2");
        assertEquals("410.00", text(sales, R.id.tv_summaryAmount));

        // Reset drops the line, the total returns to 0.00, and Next then starts no activity.
        sales.findViewById(R.id.btn_resetList).performClick();
        waitFor(() -> text(sales, R.id.tv_summaryAmount).equals("0.00"));
        sales.findViewById(R.id.btn_next).performClick();
        assertNull(shadowOf(sales).getNextStartedActivity());
    }

    @Test
    public void previewChecksTheCreditLimitAndAddsPromoGoods() {
        start();
        SalesActivity sales = billing("C1004");       // 50,000.00 of credit available
        // 90 × 580.00 = 52,200.00 exceeds the 50,000.00 available, so Next shows the credit
        // message and stays.
        addLine(sales, 1, null, "90");                 // A002 L2501 at 580.00: 52,200.00
        sales.findViewById(R.id.btn_next).performClick();
        waitFor(() -> texts(sales.getWindow().getDecorView()).contains("Credit limit exceeds!"));
        assertNull(shadowOf(sales).getNextStartedActivity());

        // Quantity 0 on the same row takes A002 out of the total, leaving only 25 × 145.00 =
        // 3,625.00.
        addLine(sales, 1, null, "0");
        addLine(sales, 6, null, "25");                 // P001 at 145.00: buy 10, get 1 P002 at 10.00
        assertEquals("3,625.00", text(sales, R.id.tv_summaryAmount));
        // The preview adds the promo goods: 25 bought gives 2 free P002, so pieces are 25 + 2 = 27
        // and the amount 3,625.00 + 2 × 10.00 = 3,645.00, while the item count stays 1.
        sales.findViewById(R.id.btn_next).performClick();
        SalesPreviewActivity preview = next(sales, SalesPreviewActivity.class);
        assertEquals("1", text(preview, R.id.tv_summaryItems));
        assertEquals("27", text(preview, R.id.tv_summaryQtyPc));
        assertEquals("12.60", text(preview, R.id.tv_summaryQtyKg));
        assertEquals("3,645.00", text(preview, R.id.tv_summaryAmount));
    }

    @Test
    public void filteringBackShowsAnUndiscountedPriceUnmarked() {
        start();
        // With A001's discount set to 0, its trade price must appear plain.
        server.update("UPDATE price_lot SET discount = 0 WHERE item = 'A001'");
        SalesActivity sales = billing("C1001");
        ListView items = sales.findViewById(R.id.listViewSalesEntry);
        sales.findViewById(R.id.btnFilterTeaItems).performClick();
        waitFor(() -> texts(items.getChildAt(0)).contains("T001"));   // discounted: struck through
        // After the tea filter, the first row view has drawn a struck-through, discounted T001.
        // Switching back puts A001 in that position, and the check fails if the strike-through
        // flag or red colour carries over.
        sales.findViewById(R.id.btnFilterAllItems).performClick();
        waitFor(() -> texts(items.getChildAt(0)).contains("A001"));   // 120.00, no discount
        TextView trade = items.getChildAt(0).findViewById(R.id.tv_tradePrice);
        assertEquals(0, trade.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertNotEquals(Color.RED, trade.getCurrentTextColor());
    }

    @Test
    public void anOlderInvoiceScreenShowsTheLongerListALaterOneLoaded() {
        start();
        // Only T001's lots are active while the first screen loads; every row is restored before
        // the second billing.
        server.update("UPDATE price_lot SET active = FALSE WHERE item <> 'T001'");
        SalesActivity older = billing("C1001");       // T001's two lots
        server.update("UPDATE price_lot SET active = TRUE");
        billing("C1004");                              // all 10 rows, into the list the screens share
        ListView items = older.findViewById(R.id.listViewSalesEntry);
        older.findViewById(R.id.btnFilterAllItems).performClick();
        // After All, the older screen must show more than its own two rows, and T002 under the tea
        // filter, so it is reading the longer list.
        waitFor(() -> items.getChildCount() > 2);
        older.findViewById(R.id.btnFilterTeaItems).performClick();
        waitFor(() -> texts(items).contains("T002"));
    }

    @Test
    public void invoiceListFiltersByDatesAndOpensTheInvoice() {
        OrderListActivity list = fromDrawer(start(), R.id.nav_rp_sales, OrderListActivity.class);
        // The default range shows no invoices and toasts; moving From back six days brings in
        // four.
        waitFor(() -> "No data available!!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) list.findViewById(R.id.et_dateFrom)).setText(LocalDate.now().minusDays(6).toString());
        list.findViewById(R.id.btn_filter).performClick();
        waitFor(() -> "Invoices (4)".contentEquals(list.getSupportActionBar().getTitle()));
        TableLayout table = list.findViewById(R.id.tableInvoices);
        // Invoice k (from 1) sits at child 2k − 1 after the header, with its divider at 2k, so
        // child 7 is the fourth and oldest.
        TableRow oldest = (TableRow) table.getChildAt(7);   // header, then a row and a divider per invoice
        assertTrue(texts(oldest).containsAll(List.of("SO-D001-0001", "Rahman Traders", "16,300.00")));
        oldest.performClick();
        InvoiceViewActivity view = next(list, InvoiceViewActivity.class);
        waitFor(() -> text(view, R.id.tv_summaryAmount).equals("16,300.00"));
        assertEquals("C1001", text(view, R.id.tv_customerCode));
        ListView lines = view.findViewById(R.id.lv_invoiceView);
        waitFor(() -> lines.getChildCount() == 2);
        // This view shows the line amount with the taka sign but unformatted, "5800.0".
        assertTrue(texts(lines).containsAll(List.of("Premium Blend Tea 400g", "200", "\u09F3 5800.0")));
    }

    @Test
    public void todaysInvoiceIsRevisedAndAnOlderOneIsNotEditable() {
        start();
        // SO-D001-0001 is dated before today, so Edit starts nothing.
        InvoiceViewActivity older = invoiceView("SO-D001-0001");
        older.findViewById(R.id.btn_edit).performClick();
        assertNull(shadowOf(older).getNextStartedActivity());

        InvoiceViewActivity view = invoiceView(todayInvoice());
        view.findViewById(R.id.btn_edit).performClick();
        SalesEditActivity edit = next(view, SalesEditActivity.class);
        ListView lines = edit.findViewById(R.id.lvOrderDetails);
        waitFor(() -> lines.getChildCount() == 2);
        ((EditText) lines.getChildAt(0).findViewById(R.id.et_revisedQty)).setText("8");
        assertEquals("2", text(edit, R.id.tvSummaryItems));
        assertEquals("18", text(edit, R.id.tvSummaryQtyPc));
        assertEquals("12.00", text(edit, R.id.tvSummaryQtyKg));
        assertEquals("3,020.00", text(edit, R.id.tvSummaryAmount));
        edit.findViewById(R.id.btnSave).performClick();
        press("Yes");
        assertTrue(dialogTexts().contains("Successful!"));
        press("OK");
        // The saved revision sets the line's qty to 8 and its stock move to −8.
        assertEquals(8, ((Number) server.query("SELECT qty FROM invoice_line WHERE so_nbr = 'SO-D001-0005' AND item = 'A001'")
                .get(0).get("qty")).intValue());
        assertEquals(-8, ((Number) server.query("SELECT qty FROM stock_move WHERE ref = 'SO-D001-0005' AND item = 'A001'")
                .get(0).get("qty")).intValue());
    }

    @Test
    public void printPreviewShowsTheInvoiceItIsGiven() {
        start();
        InvoiceViewActivity view = invoiceView("SO-D001-0001");
        // The print screen shows the seeded invoice from six days back, with its depot name and
        // customer.
        view.findViewById(R.id.btnPrintPreview).performClick();
        InvoicePrintActivity print = next(view, InvoicePrintActivity.class);
        waitFor(() -> text(print, R.id.tvSummaryAmount).equals("16,300.00"));
        assertEquals("Dhaka Central Depot", text(print, R.id.tvDepotVatName));
        assertEquals("SO-D001-0001", text(print, R.id.tvOrderNumber));
        assertEquals(LocalDate.now().minusDays(6).toString(), text(print, R.id.tvOrderDate));
        assertEquals("Rahman Traders", text(print, R.id.tvCustomerDesc));
        ListView lines = print.findViewById(R.id.lvInvoiceView);
        waitFor(() -> lines.getChildCount() == 2);
        assertTrue(texts(lines).containsAll(List.of("Salted Biscuits 300g", "200", "5,800.00")));
    }

    @Test
    public void invoiceViewOpenedOfflineStillGoesBack() {
        // A null active network makes the device appear offline; the view is started without any
        // invoice_number extra.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        InvoiceViewActivity view = Robolectric.buildActivity(InvoiceViewActivity.class).setup().get();
        assertEquals("Please check network connectivity.", ShadowToast.getTextOfLatestToast());
        // Back still finishes the screen, although nothing loaded.
        view.findViewById(R.id.btn_back).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void priceListSearchesByItemName() {
        PriceListActivity prices = fromDrawer(start(), R.id.nav_rp_pricelist, PriceListActivity.class);
        ListView list = prices.findViewById(R.id.lvPriceList);
        // Eleven price rows show at first. Typing "TEA" leaves three, including Green Tea 100g, so
        // the match ignores case.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        type(prices, R.id.etSearchBox, "TEA");
        waitFor(() -> list.getAdapter().getCount() == 3);
        waitFor(() -> texts(list).containsAll(List.of("Green Tea 100g", "175.00")));
    }

    @Test
    public void inventoryFiltersByCategoryWithItsTotals() {
        InventoryActivity stock = fromDrawer(start(), R.id.nav_rp_inventory, InventoryActivity.class);
        // All ten items total 3,705 pieces; the Agro radio button narrows the summary to its three
        // items.
        waitFor(() -> text(stock, R.id.tv_summaryItems).equals("10"));
        assertEquals("3,705", text(stock, R.id.tv_summaryQtyPc));
        stock.findViewById(R.id.rbCategoryFilterAgro).performClick();
        waitFor(() -> text(stock, R.id.tv_summaryItems).equals("3"));
        assertEquals("850", text(stock, R.id.tv_summaryQtyPc));
        assertEquals("1,450.00", text(stock, R.id.tv_summaryQtyKg));
        assertEquals("168,700.00", text(stock, R.id.tv_summaryAmount));
    }
}
