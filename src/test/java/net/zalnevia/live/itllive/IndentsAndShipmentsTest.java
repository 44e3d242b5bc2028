/*
 * Drives the indent screens and the shipments made against indents raised on the depot. Screens
 * are opened from the dashboard drawer through open(), which checks the started intent before
 * building the activity. IndentActivity shows its steps (category, entry, preview) as fragments in
 * one container, so top() is called afresh after each step. slowServer() and answer(ServerSocket,
 * String) hold a request open, so tests can act before the reply arrives or let it fail when the
 * socket closes. Because the indent entry keeps its quantities in a static map, @Before clears it
 * before each test.
 */
package net.zalnevia.live.itllive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapters.IndentEntryAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

/** J33-J37: new indent, indent list, indent view and cancel, pending shipments, shipment entry. */
public class IndentsAndShipmentsTest extends ScreenTest {

    /** A fresh app process: the indent entry's static mapping is empty, whatever earlier tests left. */
    @Before
    public void freshProcess() {
        // The map is static and outlives each activity, so quantities typed in an earlier test
        // would otherwise show up here.
        IndentEntryAdapter.indentMapping.clear();
    }

    /** Opens a drawer item of the dashboard and returns the screen it starts. */
    private static <T extends Activity> ActivityController<T> open(DashboardActivity dashboard, int item, Class<T> screen) {
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Comparing class names makes a wrong drawer target fail here with a clear message rather
        // than later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Moves the clock past the screens' double-tap guards (up to 10 s since the last tap, or since boot). */
    private static void later() {
        // Eleven seconds is past the longest guard of 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    private static ListView rows(View root, int id, int count) {
        ListView list = root.findViewById(id);
        // Waits for the adapter count and the rendered children to equal the count, so rows can be
        // read by child index.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    /** The list row that shows the text. */
    private static View row(ListView list, String text) {
        // Only rendered children are searched, and the first row containing the text wins; if no
        // row matches, the error lists every text in the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    private static void tap(ListView list, String text) {
        View row = row(list, text);
        // The child index serves as the item position, which holds while the list is scrolled to
        // its top.
        list.performItemClick(row, list.indexOfChild(row), 0);
    }

    /** Waits for the latest dialog to show the text, then presses its button (e.g. "Yes", "OK"). */
    private static List<String> answer(String text, String button) {
        // Waits until a dialog is showing with the text, since dialogs open after replies or
        // earlier taps.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The texts are captured before the button is pressed, because pressing it may dismiss the
        // dialog.
        List<String> shown = texts(dialog);
        find(dialog, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /**
     * Searches depth-first and returns the first Button whose label matches, ignoring case; it
     * returns null when none does.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the fragment on top of IndentActivity's container. */
    private static View top(Activity indent) {
        // The idle lets pending fragment transactions finish first. The container uses the
        // framework Fragment manager, not androidx.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = indent.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        return fragment.getView();
    }

    /** Takes the device off the network. */
    private static void offline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The indent list as it opens (no indent is dated today), then filtered from a week ago to today. */
    private IndentListActivity indentsOfTheWeek(DashboardActivity dashboard) {
        // The list opens with its default dates and no indent, then is filtered from a week ago
        // and must show two indents.
        IndentListActivity list = open(dashboard, R.id.nav_rp_indents, IndentListActivity.class).get();
        waitFor(() -> list.findViewById(R.id.laNoDataFound).getVisibility() == View.VISIBLE);
        type(list, R.id.et_dateFrom, LocalDate.now().minusDays(7).toString());
        list.findViewById(R.id.btn_filter).performClick();
        rows(list.findViewById(R.id.root_view), R.id.lv_indentList, 2);
        return list;
    }

    @Test
    public void newIndentGoesFromCategoryThroughEntryAndPreviewToTheList() {
        DashboardActivity dashboard = signIn();
        IndentActivity indent = open(dashboard, R.id.nav_indent, IndentActivity.class).get();
        // The first fragment shows the pending-indent statistics once they arrive.
        waitFor(() -> texts(top(indent)).contains("Pending Indents"));
        assertEquals("1", ((TextView) top(indent).findViewById(R.id.tvStatLeftValue)).getText().toString());

        later();
        top(indent).findViewById(R.id.fabCategoryTea).performClick();
        ListView items = rows(top(indent), R.id.listViewIndentEntry, 2);
        assertTrue(texts(row(items, "T001")).contains("750 pc"));
        ((EditText) row(items, "T001").findViewById(R.id.et_indentQty)).setText("12");
        // Typing 12 pieces of T001 updates the summary weight to 4.80 kg at once.
        assertEquals("4.80", ((TextView) top(indent).findViewById(R.id.tv_summaryQtyKg)).getText().toString());

        later();
        top(indent).findViewById(R.id.btn_next).performClick();
        ListView preview = rows(top(indent), R.id.listViewIndentPreview, 1);
        assertTrue(texts(preview).contains("T001"));
        // The preview holds only the line with a quantity, with its category, region, pieces and
        // weight.
        assertTrue(texts(top(indent)).containsAll(List.of("TEA", "North", "12", "4.80")));

        top(indent).findViewById(R.id.btn_save).performClick();
        answer("Are you sure to save?", "Yes");
        // The success dialog's texts are returned, so the new indent number can be checked after
        // OK closes the dialog.
        assertTrue(answer("Successful!", "OK").contains("Indent IND-D001-0004 saved"));
        assertTrue(indent.isFinishing());
        // The toString of the row list is compared, so it depends on the columns staying in select
        // order.
        assertEquals("[{item=T001, ship_from=FACTORY, qty_req=12, status=PENDING}]", server.query(
                "SELECT item, ship_from, qty_req, status FROM indent_line WHERE ind_nbr = 'IND-D001-0004'").toString());

        IndentListActivity list = next(indent, IndentListActivity.class);
        ListView indents = rows(list.findViewById(R.id.root_view), R.id.lv_indentList, 1);
        assertTrue(texts(indents).containsAll(List.of("IND-D001-0004", "TEA", "PENDING", "12")));
    }

    /** Runs the main looper for two seconds, so that replies still on their way arrive. */
    private static void replies() {
        // Polls on wall-clock time rather than a condition, so anything posted within two seconds
        // gets handled.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A server that holds every request until answer(...) or close; the app's requests go to it. */
    private static ServerSocket slowServer() throws IOException {
        // Port 0 asks for any free port; pointing itl.server at it sends the app's requests there.
        ServerSocket slow = new ServerSocket(0);
        System.setProperty("itl.server", "http://127.0.0.1:" + slow.getLocalPort());
        return slow;
    }

    /** Answers the request held by the slow server with the JSON, and lets the reply arrive. */
    private static void answer(ServerSocket slow, String json) throws IOException {
        // Takes the first waiting connection and replies without reading the request. The JSON
        // used here is ASCII, so its character count equals the byte count that Content-Length
        // needs.
        try (Socket reply = slow.accept()) {
            reply.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + json.length() + "\r\n\r\n" + json).getBytes());
            replies();
        }
    }

    @Test
    public void statisticsFailingAfterTheUserLeftTheIndentScreenShowNothing() throws IOException {
        DashboardActivity dashboard = signIn();
        // Toasts are counted first, so only a toast raised by the late reply would change the
        // number.
        int toasts = ShadowToast.shownToastCount();
        try (ServerSocket slow = slowServer()) {
            // The screen is destroyed while its statistics request is held, and the error reply
            // only arrives afterwards.
            open(dashboard, R.id.nav_indent, IndentActivity.class).pause().stop().destroy();
            answer(slow, "{\"error\":true,\"message\":\"Try again later\"}");
        }
        // Since the count is unchanged, the error from a destroyed screen shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void saveWaitsForTheReplyShowsAFailureAndLeavingBeforeTheReplyIsSafe() throws IOException {
        DashboardActivity dashboard = signIn();
        IndentActivity indent = open(dashboard, R.id.nav_indent, IndentActivity.class).get();
        waitFor(() -> top(indent).findViewById(R.id.fabCategoryTea) != null);
        later();
        top(indent).findViewById(R.id.fabCategoryTea).performClick();
        ((EditText) row(rows(top(indent), R.id.listViewIndentEntry, 2), "T001").findViewById(R.id.et_indentQty)).setText("12");
        later();
        top(indent).findViewById(R.id.btn_next).performClick();
        rows(top(indent), R.id.listViewIndentPreview, 1);
        try (ServerSocket slow = slowServer()) {
            top(indent).findViewById(R.id.btn_save).performClick();
            answer("Are you sure to save?", "Yes");
            // The user leaves the preview before the reply; the successful reply must then arrive
            // without harm.
            indent.onBackPressed();
            answer(slow, "{\"error\":false,\"message\":\"Indent saved\"}");
        }

        later();
        // Back returned to the entry with the quantity kept, so Next shows the same one-line
        // preview.
        top(indent).findViewById(R.id.btn_next).performClick();
        rows(top(indent), R.id.listViewIndentPreview, 1);
        Button save = top(indent).findViewById(R.id.btn_save);
        try (ServerSocket slow = slowServer()) {
            save.performClick();
            answer("Are you sure to save?", "Yes");
            replies();
            // While the request is held, Save stays disabled, so a second tap cannot send it
            // twice.
            assertFalse(save.isEnabled());
        }
        // Closing the server socket with the request unanswered makes it fail, which re-enables
        // Save and shows the Volley error toast.
        waitFor(save::isEnabled);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Volley ERROR"));
    }

    @Test
    public void indentListShowsTheIndentsOfTheChosenDates() {
        IndentListActivity list = indentsOfTheWeek(signIn());
        // The toast comes from the list's first load, before the week's filter.
        assertEquals("No data available!!", ShadowToast.getTextOfLatestToast());
        ListView indents = list.findViewById(R.id.lv_indentList);
        // Row 0 is yesterday's pending tea indent. The exact list includes the separator texts "
        // items" and " pc" that the row shows as their own views.
        assertEquals(List.of("IND-D001-0003", LocalDate.now().minusDays(1).toString(), "TEA", "PENDING", "1", " items",
                "200", " pc"), texts(indents.getChildAt(0)));
        assertTrue(texts(indents.getChildAt(1)).containsAll(List.of("IND-D001-0002", "AGRO", "APPROVED", "350")));
    }

    @Test
    public void indentViewShowsTheLinesAndCancelsAPendingIndent() {
        IndentListActivity list = indentsOfTheWeek(signIn());
        tap(list.findViewById(R.id.lv_indentList), "IND-D001-0003");
        IndentViewActivity view = next(list, IndentViewActivity.class);
        waitFor(() -> text(view, R.id.tv_indentState).equals("PENDING"));
        assertTrue(texts(rows(view.findViewById(R.id.root_view), R.id.lv_indentLineDetails, 1))
                .containsAll(List.of("T001", "Premium Blend Tea 400g", "FACTORY", "200", "80.00")));
        assertEquals("80.00", text(view, R.id.tv_summaryQtyKg));

        // The working server address is kept so it can be restored after the failing attempt.
        String up = System.getProperty("itl.server");
        unreachableServer();
        later();
        view.findViewById(R.id.btnCancelIndent).performClick();
        answer("Are you sure to cancel this Indent? This cannot be undone!", "Yes");
        waitForVolleyError();

        System.setProperty("itl.server", up);
        later();
        view.findViewById(R.id.btnCancelIndent).performClick();
        answer("Are you sure to cancel this Indent? This cannot be undone!", "Yes");
        assertTrue(answer("Successful!", "OK").contains("Indent IND-D001-0003 cancelled"));
        assertTrue(view.isFinishing());
        // After a successful cancel the view finishes and the list reloads, now showing the indent
        // as cancelled.
        waitFor(() -> texts(list.findViewById(R.id.lv_indentList)).contains("CANCELLED"));
        assertEquals("CANCELLED", server.query("SELECT status FROM indent WHERE ind_nbr = 'IND-D001-0003'").get(0).get("status"));
    }

    @Test
    public void pendingShipmentsListTheOpenIndentsRaisedOnTheDepot() {
        ShipmentsListActivity list = open(signIn(), R.id.nav_stn, ShipmentsListActivity.class).get();
        ListView indents = rows(list.getWindow().getDecorView(), R.id.lv_shipmentsList, 1);
        // The depot's only open indent comes from D002. The row shows the route, the category and
        // the open quantity in pieces and kilograms, each text in its own view.
        assertEquals(List.of("IND-D002-0001", LocalDate.now().minusDays(3).toString(), "D001", " to ", "D002", " ",
                "Chattogram Depot", "TEA", "Open: ", "150", " pc, ", "45.00", " kg"), texts(indents.getChildAt(0)));
    }

    @Test
    public void shipmentThroughTheLotBreakupLowersTheOpenQuantity() {
        ShipmentsListActivity list = open(signIn(), R.id.nav_stn, ShipmentsListActivity.class).get();
        tap(rows(list.getWindow().getDecorView(), R.id.lv_shipmentsList, 1), "IND-D002-0001");
        ShipmentActivity shipment = next(list, ShipmentActivity.class);
        ListView lines = rows(shipment.findViewById(R.id.root_view), R.id.lvShipmentEntry, 2);
        assertEquals("Chattogram Depot", text(shipment, R.id.tvShipToDescription));
        assertTrue(texts(row(lines, "Premium Blend Tea 400g")).containsAll(List.of("RQ-0005", "100", "750")));

        // The line's quantity is entered through its lot breakup dialog, one field per lot with
        // stock.
        row(lines, "Premium Blend Tea 400g").findViewById(R.id.btnOpenLotDialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lots = rows(dialog.getWindow().getDecorView(), R.id.lvDialogLotBreakup, 2);
        ((EditText) row(lots, "L2501").findViewById(R.id.etDialogShipmentQty)).setText("30");
        ((EditText) row(lots, "L2502").findViewById(R.id.etDialogShipmentQty)).setText("10");
        dialog.findViewById(R.id.btnDialogOk).performClick();
        // The line's quantity becomes the sum of the lots, 30 + 10 = 40, which the summary repeats
        // with its 16.00 kg.
        assertEquals("40", ((EditText) row(lines, "Premium Blend Tea 400g").findViewById(R.id.etShipmentQty)).getText().toString());
        assertEquals(List.of("1", "40", "16.00"), List.of(text(shipment, R.id.tvSummaryItems),
                text(shipment, R.id.tvSummaryQtyPc), text(shipment, R.id.tvSummaryQtyKg)));

        later();
        shipment.findViewById(R.id.bt_save).performClick();
        answer("Are you sure to save?", "Yes");
        assertTrue(answer("Successful!", "OK").contains("Shipment DO-0003 saved"));
        assertTrue(shipment.isFinishing());
        // Each lot is issued from D001 as its own negative stock movement under the new shipment
        // number.
        assertEquals("[{lot=L2501, qty=-30}, {lot=L2502, qty=-10}]", server.query(
                "SELECT lot, qty FROM stock_move WHERE ref = 'DO-0003' AND move_type = 'ISSUE' AND depot = 'D001' ORDER BY lot").toString());
        // The indent's open quantity drops from 150 to 150 - 40 = 110.
        waitFor(() -> texts(list.findViewById(R.id.lv_shipmentsList)).contains("110"));
    }

    @Test
    public void indentEntrySurvivesAStopAndSaveShowsNothingToSaveAndOffline() {
        DashboardActivity dashboard = signIn();
        ActivityController<IndentActivity> controller = open(dashboard, R.id.nav_indent, IndentActivity.class);
        IndentActivity indent = controller.get();
        waitFor(() -> top(indent).findViewById(R.id.fabCategoryFood) != null);
        later();
        // With the food category chosen and no quantity typed, the preview has no lines.
        top(indent).findViewById(R.id.fabCategoryFood).performClick();
        rows(top(indent), R.id.listViewIndentEntry, 2);

        later();
        top(indent).findViewById(R.id.btn_next).performClick();
        rows(top(indent), R.id.listViewIndentPreview, 0);
        top(indent).findViewById(R.id.btn_save).performClick();
        answer("Are you sure to save?", "Yes");
        // Saving an empty preview stops at a message and leaves Save enabled.
        answer("No item has a quantity: nothing to save.", "OK");
        assertTrue(top(indent).findViewById(R.id.btn_save).isEnabled());
        top(indent).findViewById(R.id.btn_back).performClick();

        // Stopping and restarting the screen must keep the entry fragment with its two rows.
        controller.pause().stop().restart().resume();
        ListView items = rows(top(indent), R.id.listViewIndentEntry, 2);
        ((EditText) row(items, "F002").findViewById(R.id.et_indentQty)).setText("8");
        // Eight pieces of F002 show as 2.00 kg.
        assertEquals("2.00", ((TextView) top(indent).findViewById(R.id.tv_summaryQtyKg)).getText().toString());

        later();
        top(indent).findViewById(R.id.btn_next).performClick();
        rows(top(indent), R.id.listViewIndentPreview, 1);
        offline();
        top(indent).findViewById(R.id.btn_save).performClick();
        answer("Are you sure to save?", "Yes");
        // Offline, the save stops at the connectivity message; the indent table is expected to
        // hold 4 rows.
        assertTrue(texts(indent.getWindow().getDecorView()).contains("Please check network connectivity."));
        assertEquals(4L, ((Number) server.query("SELECT COUNT(*) AS n FROM indent").get(0).get("n")).longValue());
    }

    @Test
    public void indentViewOffersCancelOnlyForAPendingIndentAndBackWorksOffline() {
        signIn();
        Intent approved = new Intent(RuntimeEnvironment.getApplication(), IndentViewActivity.class)
                .putExtra("indent_number", "IND-D001-0002");
        IndentViewActivity view = Robolectric.buildActivity(IndentViewActivity.class, approved).setup().get();
        waitFor(() -> text(view, R.id.tv_indentState).equals("APPROVED"));
        // Cancel stays disabled for an approved indent.
        assertFalse(view.findViewById(R.id.btnCancelIndent).isEnabled());

        offline();
        IndentViewActivity offline = Robolectric.buildActivity(IndentViewActivity.class, approved).setup().get();
        // Opened offline, the view shows the connectivity message, and its Back button must still
        // close it.
        assertTrue(texts(offline.getWindow().getDecorView()).contains("Please check network connectivity."));
        offline.findViewById(R.id.btnBack).performClick();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void lotBreakupShipsOnlyTheConfirmedLotsOfEachLine() {
        ShipmentsListActivity list = open(signIn(), R.id.nav_stn, ShipmentsListActivity.class).get();
        tap(rows(list.getWindow().getDecorView(), R.id.lv_shipmentsList, 1), "IND-D002-0001");
        ShipmentActivity shipment = next(list, ShipmentActivity.class);
        ListView lines = rows(shipment.findViewById(R.id.root_view), R.id.lvShipmentEntry, 2);

        row(lines, "Premium Blend Tea 400g").findViewById(R.id.btnOpenLotDialog).performClick();
        Dialog closed = ShadowDialog.getLatestDialog();
        ((EditText) row(rows(closed.getWindow().getDecorView(), R.id.lvDialogLotBreakup, 2), "L2501")
                .findViewById(R.id.etDialogShipmentQty)).setText("5");
        // Lots typed in a dialog that is cancelled rather than confirmed are dropped, so Premium
        // Blend Tea is not shipped.
        closed.cancel();

        row(lines, "Green Tea 100g").findViewById(R.id.btnOpenLotDialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText qty = row(rows(dialog.getWindow().getDecorView(), R.id.lvDialogLotBreakup, 1), "L2501")
                .findViewById(R.id.etDialogShipmentQty);
        qty.setText("60");
        dialog.findViewById(R.id.btnDialogOk).performClick();
        // Only Green Tea counts: 1 item of 60 pieces, 6.00 kg.
        assertEquals(List.of("1", "60", "6.00"), List.of(text(shipment, R.id.tvSummaryItems),
                text(shipment, R.id.tvSummaryQtyPc), text(shipment, R.id.tvSummaryQtyKg)));

        later();
        shipment.findViewById(R.id.bt_save).performClick();
        answer("Are you sure to save?", "Yes");
        // The server refuses 60 against the requisition's open 50, and Save is enabled again for a
        // retry.
        answer("Shipped quantity (60) exceeds the open quantity (50) of requisition RQ-0006", "OK");
        assertTrue(shipment.findViewById(R.id.bt_save).isEnabled());

        row(lines, "Green Tea 100g").findViewById(R.id.btnOpenLotDialog).performClick();
        dialog = ShadowDialog.getLatestDialog();
        qty = row(rows(dialog.getWindow().getDecorView(), R.id.lvDialogLotBreakup, 1), "L2501")
                .findViewById(R.id.etDialogShipmentQty);
        // Reopening the dialog shows the confirmed 60, so the lot quantity was kept after the
        // refusal.
        assertEquals("60", qty.getText().toString());
        qty.setText("50");
        dialog.findViewById(R.id.btnDialogOk).performClick();
        later();
        shipment.findViewById(R.id.bt_save).performClick();
        answer("Are you sure to save?", "Yes");
        answer("Shipment DO-0003 saved", "OK");
        // Exactly one line is stored, Green Tea (T002) at 50 from L2501; the cancelled 5 for
        // Premium Blend Tea is not there.
        assertEquals("[{item=T002, lot=L2501, qty_shipped=50}]",
                server.query("SELECT item, lot, qty_shipped FROM shipment_line WHERE do_nbr = 'DO-0003'").toString());
    }
}
