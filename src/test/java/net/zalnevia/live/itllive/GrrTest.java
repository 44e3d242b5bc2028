/*
 * Drives the goods-receipt screens: the pending delivery orders, receipt entry and save, the
 * receipts list with its date and status filters, and the receipt view. enter() opens DO-0002 from
 * the pending list and types good, short and damaged quantities per line. save() gets past the
 * Save tap guard, resets the dialog record and answers the confirmation. ok() presses the result
 * dialog's button. The tests then check the screens and the store: the order's status, the stored
 * line quantities and the depot stock. The tall w411dp-h1200dp screen gives the lists room to
 * render their rows as child views, which rows() and the row reads depend on.
 */
package net.zalnevia.live.itllive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

/** J29-J32: pending receipts, receipt entry and save, the receipts list and the receipt view. */
@Config(qualifiers = "w411dp-h1200dp")
public class GrrTest extends ScreenTest {

    /** Waits until the list shows n rows and returns it. */
    private static ListView rows(Activity activity, int id, int n) {
        // Waits for both the adapter's count and the number of rendered children to equal n, so
        // that getChildAt works for every row up to n.
        ListView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n);
        return list;
    }

    /** Taps DO-0002 in the pending list and types good, short and damaged for its lines A001 (300) and A002 (50). */
    private static GrrActivity enter(PendingGrrActivity pending, String[]... lines) {
        // The pending list must hold exactly one order, which is tapped to open its entry.
        shadowOf(rows(pending, R.id.lvPendingGrrList, 1)).performItemClick(0);
        GrrActivity grr = next(pending, GrrActivity.class);
        ListView list = rows(grr, R.id.lvGrrEntry, 2);
        // The field order matches the inner arrays: good, short, damaged. Each array needs three
        // entries, and lines after the given ones keep what the screen filled in.
        int[] fields = {R.id.etQtyGood, R.id.etQtyShort, R.id.etQtyDamaged};
        for (int i = 0; i < lines.length; i++) {
            for (int f = 0; f < 3; f++) {
                ((EditText) list.getChildAt(i).findViewById(fields[f])).setText(lines[i][f]);
            }
        }
        return grr;
    }

    /** Taps Save (past the screen's 10 s tap guard, which counts from boot) and answers the confirmation. */
    private static void save(GrrActivity grr, boolean yes) {
        // Each call advances 10 s, so repeated saves in one test each pass the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The reset makes getLatestDialog return the new confirmation, not a dialog from an
        // earlier save.
        ShadowDialog.reset();
        grr.findViewById(R.id.btnSave).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Are you sure to save?"));
        confirm.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps OK on the latest SweetAlert dialog (its last view). */
    private static void ok() {
        // Walks from the content view to its first child and presses that layout's last view,
        // which is the dialog's OK button.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status(String doNbr) {
        return (String) server.query("SELECT status FROM shipment WHERE do_nbr = ?", doNbr).get(0).get("status");
    }

    /**
     * COALESCE turns a lot with no stock rows into 0 instead of null, so longValue() does not
     * fail.
     */
    private long stock(String item, String lot) {
        return ((Number) server.query("SELECT COALESCE(SUM(qty), 0) AS q FROM v_stock"
                + " WHERE depot = 'D001' AND item = ? AND lot = ?", item, lot).get(0).get("q")).longValue();
    }

    /** Picks a date for one of the list's date fields in its date picker. */
    private static void pick(GrrListActivity list, int field, LocalDate date) {
        list.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the date picker fragment's transaction commit before it is looked up by
        // its "datePicker" tag.
        DialogFragment picker = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog months run from 0 to 11 while LocalDate months run from 1 to 12, so
        // March (3) is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pendingReceiptsListTheOpenDeliveryOrders() {
        PendingGrrActivity pending = fromDrawer(signIn(), R.id.nav_grr, PendingGrrActivity.class);
        List<String> row = texts(rows(pending, R.id.lvPendingGrrList, 1));
        assertTrue(row.containsAll(
                List.of("DO-0002", "IND-D001-0002", "AGRO", "FACTORY", "Padma Carriers", "350", "550.00")));
    }

    @Test
    public void receiptFromTheNotificationClosesTheDoAndRaisesStock() {
        // Stock is read before signing in, as the baseline for the rise after the receipt.
        long rice = stock("A001", "L2501");
        signIn();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Signing in posts the pending-receipts notification; its saved intent starts the pending
        // list just as tapping the notification would.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pending Receipts", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        PendingGrrActivity pending = Robolectric.buildActivity(PendingGrrActivity.class, tap).setup().get();

        // For A001, 295 good + 3 short + 2 damaged = 300, the shipped quantity. A002 is left as
        // the screen fills it.
        GrrActivity grr = enter(pending, new String[] {"295", "3", "2"});
        assertEquals("DO-0002", text(grr, R.id.tvStnNumber));
        assertEquals("550.00", text(grr, R.id.tvSummaryQtyKg));
        save(grr, true);
        assertTrue(dialogTexts().contains("GRR saved for DO-0002"));
        ok();
        assertTrue(grr.isFinishing());
        // After the save the pending list reloads and, with DO-0002 closed, shows its no-data
        // image.
        waitFor(() -> pending.findViewById(R.id.ivNoData).getVisibility() == View.VISIBLE);

        assertEquals("closed", status("DO-0002"));
        assertEquals(List.of(295, 3, 2, 50, 0, 0), server.query("SELECT qty_good, qty_short, qty_damaged"
                + " FROM shipment_line WHERE do_nbr = 'DO-0002' ORDER BY line")
                .stream().flatMap(r -> r.values().stream()).toList());
        // Only the good quantity enters stock: rice rises by 295, not by 300.
        assertEquals(rice + 295, stock("A001", "L2501"));
    }

    @Test
    public void receiptsListFindsClosedReceiptsByDatesAndStatus() {
        GrrListActivity list = fromDrawer(signIn(), R.id.nav_rp_grr, GrrListActivity.class);
        // The list opens with one receipt.
        rows(list, R.id.lv_grrList, 1);
        pick(list, R.id.et_dateFrom, LocalDate.now().minusDays(10));
        pick(list, R.id.et_dateTo, LocalDate.now());
        // The chosen date is written to the field in ISO form.
        assertEquals(LocalDate.now().toString(), text(list, R.id.et_dateTo));
        list.findViewById(R.id.rbStatusFilterClosed).performClick();
        list.findViewById(R.id.btn_filter).performClick();
        // The closed filter with a ten-day range must bring up the closed receipt DO-0001.
        waitFor(() -> texts(list.findViewById(R.id.lv_grrList)).contains("DO-0001"));
        ListView found = rows(list, R.id.lv_grrList, 1);

        shadowOf(found).performItemClick(0);
        GrrViewActivity view = next(list, GrrViewActivity.class);
        // Tapping a receipt passes its number to the view under "do_number".
        assertEquals("DO-0001", view.getIntent().getStringExtra("do_number"));
    }

    @Test
    public void receiptViewShowsTheReceivedQuantities() {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrrViewActivity.class)
                .putExtra("do_number", "DO-0001");
        GrrViewActivity view = Robolectric.buildActivity(GrrViewActivity.class, intent).setup().get();
        List<String> line = texts(rows(view, R.id.lvGrrEntry, 1));
        assertTrue(line.containsAll(List.of("F001", "RQ-0001", "L2502", "400", "395", "3", "2")));
        assertEquals("CLOSED", text(view, R.id.btnStatus));
        // The receipt date is nine days before today.
        assertEquals(LocalDate.now().minusDays(9).toString(), text(view, R.id.tvReceiptDate));
        assertEquals("120.00", text(view, R.id.tvSummaryQtyKg));

        unreachableServer();
        // A second view built while the server is unreachable must report the failed load as a
        // Volley error.
        Robolectric.buildActivity(GrrViewActivity.class, intent).setup();
        waitForVolleyError();
    }

    @Test
    public void saveNeedsEveryLineToAddUpToShippedAndShowsServerErrors() {
        signIn();
        PendingGrrActivity pending = Robolectric.buildActivity(PendingGrrActivity.class).setup().get();
        GrrActivity grr = enter(pending, new String[] {"290", "5", ""});

        // Answering No sends nothing; only the second save reaches the check.
        save(grr, false);
        save(grr, true);
        // 290 + 5 + an empty damaged field gives 295 against 300 shipped, so the save is refused
        // and the order stays open.
        waitFor(() -> texts(grr.getWindow().getDecorView())
                .contains("Receipt Qty(295) does not match with Shipped Qty(300) for Item# A001"));
        assertEquals("open", status("DO-0002"));

        ListView lines = grr.findViewById(R.id.lvGrrEntry);
        ((EditText) lines.getChildAt(0).findViewById(R.id.etQtyDamaged)).setText("5");
        server.update("UPDATE shipment SET status = 'closed' WHERE do_nbr = 'DO-0002'");
        save(grr, true);
        List<String> error = dialogTexts();
        assertTrue(error.containsAll(List.of("Oops...", "DO-0002 is already received")));
        // After the server's refusal the entry stays open with Save enabled.
        assertFalse(grr.isFinishing());
        assertTrue(grr.findViewById(R.id.btnSave).isEnabled());

        unreachableServer();
        save(grr, true);
        waitForVolleyError();
    }

    @Test
    public void receiptsListNeedsBothDatesAndFiltersLoadedRowsByStatus() {
        GrrListActivity list = fromDrawer(signIn(), R.id.nav_rp_grr, GrrListActivity.class);
        rows(list, R.id.lv_grrList, 1);
        // Filtering without any date marks the start date; with only the start date, the end date
        // is marked.
        list.findViewById(R.id.btn_filter).performClick();
        assertEquals("Select Date From!", ((EditText) list.findViewById(R.id.et_dateFrom)).getError().toString());
        pick(list, R.id.et_dateFrom, LocalDate.now().minusDays(10));
        list.findViewById(R.id.btn_filter).performClick();
        assertEquals("Select Date To!", ((EditText) list.findViewById(R.id.et_dateTo)).getError().toString());

        // The status buttons filter the rows already loaded: the one loaded receipt is not closed,
        // so Closed empties the list and All brings it back.
        list.findViewById(R.id.rbStatusFilterClosed).performClick();
        rows(list, R.id.lv_grrList, 0);
        list.findViewById(R.id.rbStatusFilterAll).performClick();
        rows(list, R.id.lv_grrList, 1);
    }
}
