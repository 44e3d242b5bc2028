/*
 * Robolectric tests for the two report screens reached from the dashboard drawer. Each test seeds
 * rows through server.update, signs in, opens the screen, waits for the list adapter, then
 * compares the row texts and footer totals. sellToday writes a sale into the same tables a saved
 * invoice fills. rows and collect turn every adapter row into its texts in view-tree order. filter
 * retypes the date range and blocks until a new adapter replaces the old one. The sales-by-SKU
 * tests check per-lot rows, product-line subtotals and date-picker handling; the reconciliation
 * tests check that every row balances.
 */
package net.zalnevia.live.itllive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J27-J28: sales by SKU and stock reconciliation, opened from the dashboard drawer. */
public class ReportsTest extends ScreenTest {

    /** Stores a sale dated today as the invoice save does: invoice, lines (item, lot, pcs, net price), SALE moves. */
    private void sellToday(String soNbr, Object... lines) {
        server.update("INSERT INTO invoice (so_nbr, depot, customer, so_date) VALUES (?, 'D001', 'C1004', CURRENT_DATE)", soNbr);
        for (int i = 0; i < lines.length; i += 4) {
            // The trade price is copied from price_lot for the same item and lot, so a pair with
            // no price_lot row inserts no invoice line, while the stock move below is still
            // written.
            server.update("INSERT INTO invoice_line (so_nbr, line, item, lot, qty, trade_price, net_price) "
                    + "SELECT ?, ?, item, lot, ?, trade_price, ? FROM price_lot WHERE item = ? AND lot = ?",
                    soNbr, i / 4 + 1, lines[i + 2], lines[i + 3], lines[i], lines[i + 1]);
            // Sales are stored as negative moves; the cast requires the pieces to be an Integer,
            // otherwise a ClassCastException is thrown.
            server.update("INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref) "
                    + "VALUES ('D001', ?, ?, CURRENT_DATE, 'SALE', ?, ?)", lines[i], lines[i + 1], -(Integer) lines[i + 2], soNbr);
        }
    }

    private <T extends Activity> T openFromDrawer(int item, Class<T> screen) {
        return fromDrawer(signIn(), item, screen);
    }

    /** The texts of every row the list's adapter shows, in order. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = new ArrayList<>();
            // Passing null as convertView makes the adapter build a fresh view for each position,
            // so rows off screen are read too and no reused view carries text over from another
            // row.
            collect(list.getAdapter().getView(i, null, list), row);
            out.add(row);
        }
        return out;
    }

    /**
     * Walks the tree depth-first, parent before children, so texts come in layout order. A
     * TextView holding an empty string still adds "", which keeps column positions fixed, as in
     * the subtotal rows' empty lot column; EditTexts and Buttons count too, being TextViews.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Types the range, taps Filter and waits for the new result. */
    private static void filter(Activity screen, ListView list, LocalDate from, LocalDate to) {
        // The new result is recognised by a different adapter object; if the screen refilled the
        // same adapter, the wait below would never be met.
        ListAdapter before = list.getAdapter();
        type(screen, R.id.etDateFrom, from.toString());
        type(screen, R.id.etDateTo, to.toString());
        screen.findViewById(R.id.btnFilter).performClick();
        waitFor(() -> list.getAdapter() != before);
    }

    @Test
    public void salesBySkuShowsTodaysSalesPerLotWithLineAndGrandTotals() {
        // Two lines: 5 T001 at 210.00 = 1,050.00 and 3 P002 at 20.00 = 60.00, so the grand total
        // is 1,110.00 over 8 pieces.
        sellToday("SO-D001-9001", "T001", "L2501", 5, "210.00", "P002", "L2501", 3, "20.00");
        ReportSalesBySkuActivity screen = openFromDrawer(R.id.nav_rp_salesbysku, ReportSalesBySkuActivity.class);
        ListView list = screen.findViewById(R.id.lvSalesBySkuReport);
        waitFor(() -> list.getAdapter() != null);
        // Rows come group by group, PFL before TEA, each group's lot rows followed by its subtotal
        // with an empty lot column.
        assertEquals(Arrays.asList(
                Arrays.asList("Potato Chips 50g", "L2501", "3", "0.15", "60.00"),
                Arrays.asList("PFL TOTAL", "", "3", "0.15", "60.00"),
                Arrays.asList("Premium Blend Tea 400g", "L2501", "5", "2.00", "1,050.00"),
                Arrays.asList("TEA TOTAL", "", "5", "2.00", "1,050.00")), rows(list));
        assertEquals("8", text(screen, R.id.tvTotalQtyPc));
        assertEquals("2.15", text(screen, R.id.tvTotalQtyKg));
        assertEquals("1,110.00", text(screen, R.id.tvTotalValue));
    }

    @Test
    public void salesBySkuSubtotalsEveryProductLineAndShowsNoDataForAnEmptyRange() {
        ReportSalesBySkuActivity screen = openFromDrawer(R.id.nav_rp_salesbysku, ReportSalesBySkuActivity.class);
        ListView list = screen.findViewById(R.id.lvSalesBySkuReport);
        waitFor(() -> list.getAdapter() != null);
        // The six days up to yesterday exclude today, so only the seeded older sales count.
        filter(screen, list, LocalDate.now().minusDays(6), LocalDate.now().minusDays(1));
        List<List<String>> rows = rows(list);
        // Twelve rows with subtotals at 2, 6, 8 and 11 mean 2 AGRO lots, 3 FOOD, 1 PFL and 2 TEA.
        // The footers sum the subtotals: 110+340+30+70 = 550 pieces, 150+100+15+22 = 287.00 kg and
        // 17,300+10,620+4,350+14,000 = 46,270.00.
        assertEquals(12, rows.size());
        assertEquals(Arrays.asList("AGRO TOTAL", "", "110", "150.00", "17,300.00"), rows.get(2));
        assertEquals(Arrays.asList("FOOD TOTAL", "", "340", "100.00", "10,620.00"), rows.get(6));
        assertEquals(Arrays.asList("PFL TOTAL", "", "30", "15.00", "4,350.00"), rows.get(8));
        assertEquals(Arrays.asList("TEA TOTAL", "", "70", "22.00", "14,000.00"), rows.get(11));
        assertEquals("550", text(screen, R.id.tvTotalQtyPc));
        assertEquals("287.00", text(screen, R.id.tvTotalQtyKg));
        assertEquals("46,270.00", text(screen, R.id.tvTotalValue));
        assertEquals(View.GONE, screen.findViewById(R.id.laNoDataFound).getVisibility());

        // A single day a year back has no sales: the screen toasts, empties the list, shows the
        // no-data layout and resets the footers to zero.
        filter(screen, list, LocalDate.now().minusYears(1), LocalDate.now().minusYears(1));
        assertEquals("No data available!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.laNoDataFound).getVisibility());
        assertEquals("0", text(screen, R.id.tvTotalQtyPc));
        assertEquals("0.00", text(screen, R.id.tvTotalValue));

        // With From blank, the click puts the error on that field.
        type(screen, R.id.etDateFrom, "");
        screen.findViewById(R.id.btnFilter).performClick();
        assertEquals("Select Date From!", ((EditText) screen.findViewById(R.id.etDateFrom)).getError().toString());
    }

    @Test
    public void salesBySkuToFieldTappedWhileTheFromPickerIsUpLeavesThatPickerOpen() {
        ReportSalesBySkuActivity screen = openFromDrawer(R.id.nav_rp_salesbysku, ReportSalesBySkuActivity.class);
        // Each tap is followed by idling the main looper so the picker dialog is showing before
        // the next step.
        screen.findViewById(R.id.etDateFrom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping To while the From picker is showing must not open a second picker: the latest
        // dialog is still From's, so the chosen date lands in From.
        screen.findViewById(R.id.etDateTo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(3);
        // DatePickerDialog months count from zero, hence getMonthValue() - 1.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day.toString(), text(screen, R.id.etDateFrom));
    }

    @Test
    public void stockReconciliationShowsTodaysReceiptAndSale() {
        // The GRR of DO-0002 received today, in the form the GRR save writes.
        server.update("UPDATE shipment_line SET qty_good = qty_shipped - 2, qty_short = 2 WHERE do_nbr = 'DO-0002'");
        server.update("UPDATE shipment SET status = 'closed', rct_date = CURRENT_DATE WHERE do_nbr = 'DO-0002'");
        // Receipt moves take qty_good, so the two short pieces per line never reach stock.
        server.update("INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref) "
                + "SELECT 'D001', item, lot, CURRENT_DATE, 'RECEIPT', qty_good, do_nbr FROM shipment_line WHERE do_nbr = 'DO-0002'");
        sellToday("SO-D001-9001", "A001", "L2501", 20, "115.00");
        ReportStockRecoActivity screen = openFromDrawer(R.id.nav_rp_stockrecon, ReportStockRecoActivity.class);
        ListView list = screen.findViewById(R.id.lvStockReconReport);
        waitFor(() -> list.getAdapter() != null);
        List<List<String>> rows = rows(list);
        // Columns are opening, received, issued, sold, adjusted and closing. Rice: 700 + 298
        // received − 20 sold = 978. Lentil: 60 + 48 = 108. Tea has no moves today, so it opens and
        // closes at 450.
        assertTrue(rows.contains(Arrays.asList("Aromatic Rice 1kg", "L2501", "700", "298", "0", "20", "0", "978")));
        assertTrue(rows.contains(Arrays.asList("Red Lentil 5kg", "L2502", "60", "48", "0", "0", "0", "108")));
        assertTrue(rows.contains(Arrays.asList("Premium Blend Tea 400g", "L2501", "450", "0", "0", "0", "0", "450")));
        assertEquals(10, rows.size());
    }

    @Test
    public void stockReconciliationBalancesIssuesTagCountsAndEarlierMovesAndShowsNoDataForAnEmptyRange() {
        // An ISSUE of 30 three days back and an ADJUST of −2 two days back, both on T001 L2501,
        // are added to the seeded moves.
        server.update("INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref) VALUES "
                + "('D001', 'T001', 'L2501', DATEADD('DAY', -3, CURRENT_DATE), 'ISSUE', -30, 'DO-9001'), "
                + "('D001', 'T001', 'L2501', DATEADD('DAY', -2, CURRENT_DATE), 'ADJUST', -2, 'TAG-9001')");
        ReportStockRecoActivity screen = openFromDrawer(R.id.nav_rp_stockrecon, ReportStockRecoActivity.class);
        ListView list = screen.findViewById(R.id.lvStockReconReport);
        waitFor(() -> list.getAdapter() != null);

        filter(screen, list, LocalDate.now().minusDays(6), LocalDate.now().minusDays(1));
        List<List<String>> rows = rows(list);
        // Over the six days to yesterday the tea lot opens at 500, loses 30 issued and 50 sold,
        // and is adjusted by −2: 500 − 30 − 50 − 2 = 418.
        assertTrue(rows.contains(Arrays.asList("Premium Blend Tea 400g", "L2501", "500", "0", "30", "50", "-2", "418")));
        for (List<String> row : rows) {
            // Commas are stripped before parsing so grouped figures count. The adjusted column
            // keeps its sign and is added, while issued and sold are shown positive and
            // subtracted.
            int[] q = row.subList(2, 8).stream().mapToInt(s -> Integer.parseInt(s.replace(",", ""))).toArray();
            assertEquals(row.toString(), q[5], q[0] + q[1] - q[2] - q[3] + q[4]);
        }

        filter(screen, list, LocalDate.now().minusDays(2), LocalDate.now());
        // From two days back, the opening already includes the issue and sale, 500 − 30 − 50 =
        // 420, and only the −2 adjustment falls in range, closing at the same 418.
        assertTrue(rows(list).contains(Arrays.asList("Premium Blend Tea 400g", "L2501", "420", "0", "0", "0", "-2", "418")));
        assertEquals(View.GONE, screen.findViewById(R.id.ivNoData).getVisibility());

        // Same empty-range check as for sales by SKU, here with the ivNoData view.
        filter(screen, list, LocalDate.now().minusYears(1), LocalDate.now().minusYears(1));
        assertEquals("No data available!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivNoData).getVisibility());
    }
}
