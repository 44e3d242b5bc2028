/*
 * Tests the depot cash screens end to end: each test signs in, opens a screen from the dashboard
 * drawer and works its views. It then checks the screen's texts and, through server.query, the
 * rows the backend stored. The tests assume the same starting data: depot D001 has 158,300.00 in
 * hand, four remittances, and expense batches up to EXB-D001-0003, so a new save takes the next
 * number. Small helpers wrap the recurring steps: getting past the double-tap guards, answering a
 * confirmation and reading the SweetAlert that follows, and finding a list row by its text. Saves
 * are followed through to the dashboard's cash-in-hand figure and to the list and report screens.
 */
package net.zalnevia.live.itllive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import adapters.ProjectExpenseAdapter;

/**
 * J20-J26: expenses, remittances, the cash-in-hand (CIH) reconciliation and its history. A tall
 * screen, so that every row of the lists is laid out.
 */
@Config(qualifiers = "h800dp")
public class CashTest extends ScreenTest {

    /** The expense screen keeps its amounts in static maps, which outlive a test. */
    @After
    public void clearExpenseMaps() {
        ExpenseActivity.hmExpenseEntryData.clear();
        ProjectExpenseAdapter.hmDialogProjectExpense.clear();
    }

    /**
     * Gives ISO yyyy-MM-dd text, the same form the date fields and the server use; daysAgo(0) is
     * today.
     */
    private static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).toString();
    }

    /** Taps the view after the screens' double-tap guards (up to 10 s) have run out. */
    private static void tap(View view) {
        // Idling advances the main looper's clock and runs whatever is posted meanwhile, so the
        // click lands after the guard has expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        view.performClick();
    }

    private static void snack(Activity activity, String message) {
        // The message must equal one of the window's texts exactly, not merely be part of one.
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(message));
    }

    /** Answers Yes to the latest confirmation and returns the texts of the SweetAlert that follows. */
    private static List<String> confirm() {
        // Clicks Yes on the newest AlertDialog. The result then arrives as a SweetAlertDialog, so
        // the wait checks both the dialog's type and that it is showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The texts include the title, so an error result can be recognised by "Oops...".
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The first view under root that shows the text. */
    private static View find(View root, String text) {
        // Searches depth-first, checking each view before its children, and returns null when no
        // view matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void ok(Dialog dialog) {
        find(dialog.getWindow().getDecorView(), "OK").performClick();
    }

    /** The list row that shows the text. */
    private static View row(ListView list, String text) {
        // Waits only until the list has rows, then searches the rows currently laid out; a missing
        // text fails with every row's texts in the message.
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text + ": " + texts(list));
    }

    private static void amount(View row, String amount) {
        ((EditText) row.findViewById(R.id.etExpenseAmount)).setText(amount);
    }

    private String cashInHand() {
        // Reads the balance straight from the database, so it comes back as plain 158300.00,
        // without the grouping the screens show.
        return server.query("SELECT cash_in_hand FROM v_depot_cash WHERE depot = 'D001'").get(0).get("cash_in_hand").toString();
    }

    @Test
    public void expenseEntrySavesTwoHeadsOneThroughTheProjectBreakup() {
        DashboardActivity dashboard = signIn();
        ExpenseActivity entry = fromDrawer(dashboard, R.id.nav_expense, ExpenseActivity.class);
        // 158,300.00 is the starting cash in hand.
        waitFor(() -> text(entry, R.id.tvCashInHand).equals("158,300.00"));
        ListView heads = entry.findViewById(R.id.lvExpenseEntry);
        amount(row(heads, "Conveyance"), "350");
        // Carriage Inward takes its amount through a per-project breakup dialog rather than
        // through the row's own field.
        row(heads, "Carriage Inward").findViewById(R.id.btnDialogOpen).performClick();
        Dialog breakup = ShadowDialog.getLatestDialog();
        assertTrue(texts(breakup.getWindow().getDecorView()).containsAll(List.of("Breakup for: Carriage Inward", "10,000.00")));
        ListView projects = breakup.findViewById(R.id.lvDialogProjects);
        ((EditText) row(projects, "Tea Campaign").findViewById(R.id.etDialogProjectAmount)).setText("1200");
        breakup.findViewById(R.id.btnDialogOk).performClick();
        // Two heads carry amounts: 350 + 1,200 = 1,550.
        assertEquals("2", text(entry, R.id.tvSummaryLineCount));
        assertEquals("1,550.00", text(entry, R.id.tvSummaryTotalAmount));

        tap(entry.findViewById(R.id.btnSave));
        // Batches EXB-D001-0001 to 0003 already exist, so this save is numbered 0004.
        assertTrue(confirm().contains("Expense batch EXB-D001-0004 of 1,550.00 is saved"));
        ok(ShadowDialog.getLatestDialog());
        // The breakup's amount is stored under the head's GL code together with the project's
        // code; the plain head has an empty project code.
        assertEquals("[{gl_code=610101, project_code=, amount=350.00}, {gl_code=610201, project_code=PRJ01, amount=1200.00}]",
                server.query("SELECT gl_code, project_code, amount FROM expense WHERE batch = 'EXB-D001-0004'"
                        + " AND exp_date = CURRENT_DATE ORDER BY gl_code").toString());
        // The dashboard follows the save: 158,300 − 1,550 = 156,750.
        waitFor(() -> text(dashboard, R.id.tv_cihToday).equals("156,750.00"));

        // The expense list opens next and shows the amounts unformatted, as 350.0 and 1200.0.
        ExpenseListActivity list = next(entry, ExpenseListActivity.class);
        ListView rows = list.findViewById(R.id.listViewExpense);
        waitFor(() -> rows.getChildCount() == 2);
        assertTrue(texts(rows).containsAll(List.of("Conveyance", "350.0", "Carriage Inward", "1200.0", "Tea Campaign")));
    }

    @Test
    public void expenseListShowsTheDepotsExpensesBetweenTwoDates() {
        ExpenseListActivity list = fromDrawer(signIn(), R.id.nav_rp_expense, ExpenseListActivity.class);
        // The list opens showing no data, so the filter has to bring in the older batches.
        waitFor(() -> list.findViewById(R.id.laNoDataFound).isShown());
        type(list, R.id.et_dateFrom, daysAgo(5));
        type(list, R.id.et_dateTo, daysAgo(1));
        list.findViewById(R.id.btn_filter).performClick();
        ListView rows = list.findViewById(R.id.listViewExpense);
        // Three rows cover the three older batches.
        waitFor(() -> rows.getChildCount() == 3);
        assertTrue(texts(rows).containsAll(List.of("EXB-D001-0001", "Conveyance", "1,200.00", "EXB-D001-0002",
                "Carriage Inward", "Tea Campaign", "EXB-D001-0003", "Entertainment")));
        assertFalse(list.findViewById(R.id.laNoDataFound).isShown());
    }

    @Test
    public void remittanceEntrySavesAPendingRemittanceThatLowersCashInHand() {
        DashboardActivity dashboard = signIn();
        RemittanceActivity entry = fromDrawer(dashboard, R.id.nav_remittance, RemittanceActivity.class);
        waitFor(() -> text(entry, R.id.et_cashInHand).equals("158,300.00"));
        // DDPO needs both a bank account and a customer, each picked by spinner position.
        entry.findViewById(R.id.rb_ddpo).performClick();
        ((Spinner) entry.findViewById(R.id.spinner_bankAccount)).setSelection(2);
        ((Spinner) entry.findViewById(R.id.spinner_customer)).setSelection(3);
        // The amount is typed twice, and the two entries must agree.
        type(entry, R.id.et_remittanceAmount, "2500.50");
        type(entry, R.id.et_remittanceAmount2, "2500.50");
        type(entry, R.id.et_bankBranch, "Kawran Bazar");
        type(entry, R.id.et_bankReference, "DD-7781");
        tap(entry.findViewById(R.id.bt_save));
        // Four remittances exist, so this one gets #5.
        assertTrue(confirm().contains("Remittance #5 of 2,500.50 is saved"));
        ok(ShadowDialog.getLatestDialog());
        // A successful save closes the entry screen once the result is dismissed.
        assertTrue(entry.isFinishing());
        assertEquals("[{rem_type=DDPO, customer=C1003, bank_account=2055667788, amount=2500.50, status=pending}]",
                server.query("SELECT rem_type, customer, bank_account, amount, status FROM remittance"
                        + " WHERE id = 5 AND rem_date = CURRENT_DATE").toString());
        // 158,300 − 2,500.50 = 155,799.50: a pending remittance already counts against cash in
        // hand.
        waitFor(() -> text(dashboard, R.id.tv_cihToday).equals("155,799.50"));

        RemittanceListActivity list = fromDrawer(dashboard, R.id.nav_rp_remittance, RemittanceListActivity.class);
        ListView rows = list.findViewById(R.id.listViewRemittance);
        // The row's description joins type, branch and reference with " | ".
        assertTrue(texts(row(rows, "DDPO | Kawran Bazar | DD-7781")).containsAll(
                List.of("5", "2,500.50", "Dutch-Bangla Bank", "Karwan Bazar Wholesale", "Reverse")));
    }

    @Test
    public void remittanceListReversesAPendingRemittanceAndShowsItsSlip() {
        DashboardActivity dashboard = signIn();
        RemittanceListActivity list = fromDrawer(dashboard, R.id.nav_rp_remittance, RemittanceListActivity.class);
        waitFor(() -> list.findViewById(R.id.laNoDataFound).isShown());
        type(list, R.id.et_dateFrom, daysAgo(4));
        list.findViewById(R.id.btn_filter).performClick();
        ListView rows = list.findViewById(R.id.listViewRemittance);
        // These are the rows from four days ago onwards; of them, only #3 can still be reversed.
        waitFor(() -> rows.getChildCount() == 3);
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Button reverse = rows.getChildAt(i).findViewById(R.id.btnReverseRemittance);
            // Records each button's label and marks the ones that cannot be clicked.
            buttons.add(reverse.getText() + (reverse.isEnabled() ? "" : " (disabled)"));
        }
        assertEquals(List.of("PROTECTED (disabled)", "REVERSED (disabled)", "Reverse"), buttons);

        // Picks the row by its description rather than by its position.
        tap(row(rows, "ONLINE | Kawran Bazar | TRX-88120").findViewById(R.id.btnReverseRemittance));
        assertTrue(confirm().contains("Remittance #3 is reversed"));
        ok(ShadowDialog.getLatestDialog());
        // The list refreshes, and the reversed row joins the one that was already reversed.
        waitFor(() -> texts(rows).stream().filter("REVERSED"::equals).count() == 2);
        // Reversing the 15,000.00 remittance gives it back: 158,300 + 15,000 = 173,300.
        assertEquals("173300.00", cashInHand());
        waitFor(() -> text(dashboard, R.id.tv_cihToday).equals("173,300.00"));

        // Row 0 opens its deposit slip in a dialog that closes on OK.
        rows.getChildAt(0).findViewById(R.id.btnViewImage).performClick();
        Dialog slip = ShadowDialog.getLatestDialog();
        assertTrue(slip.isShowing());
        waitForPicture(slip.findViewById(R.id.iv_depositSlipImage), 120);   // ds_55001.jpg
        slip.findViewById(R.id.btnDialogOk).performClick();
        assertFalse(slip.isShowing());
    }

    @Test
    public void pendingListShowsOnlyTheDepotsPendingRemittances() {
        PendingRemittanceListActivity list = fromDrawer(signIn(), R.id.nav_rp_pending_remittance, PendingRemittanceListActivity.class);
        waitFor(() -> list.findViewById(R.id.laNoDataFound).isShown());
        type(list, R.id.et_dateFrom, daysAgo(4));
        list.findViewById(R.id.btn_filter).performClick();
        ListView rows = list.findViewById(R.id.listViewRemittance);
        waitFor(() -> rows.getChildCount() > 0);
        // Only #3 is pending in that range; the other rows of the remittance list are protected or
        // reversed.
        assertEquals(1, rows.getChildCount());
        assertTrue(texts(rows).containsAll(List.of("3", "ONLINE | Kawran Bazar | TRX-88120",
                "15,000.00", "pending")));
    }

    @Test
    public void cihReconciliationAddsUpTheStoreOverTheDatesAsked() {
        DashboardActivity dashboard = signIn();
        ReportCihRecoActivity reco = fromDrawer(dashboard, R.id.nav_rp_cihrecon, ReportCihRecoActivity.class);
        waitFor(() -> text(reco, R.id.tvClosingCih).equals(text(dashboard, R.id.tv_cihToday)));
        assertEquals("158,300.00", text(reco, R.id.tvOpeningCih));
        type(reco, R.id.etDateFrom, daysAgo(5));
        reco.findViewById(R.id.btnFilter).performClick();
        // From five days ago the opening is 150,000.00, and the period adds up as 150,000 + 50,000
        // − 35,000 − 6,500 − 200 = 158,300.
        waitFor(() -> text(reco, R.id.tvOpeningCih).equals("150,000.00"));
        // Reversed documents (a 1,000.00 collection, a 5,000.00 remittance) count for nothing.
        assertEquals(List.of("50,000.00", "35,000.00", "6,500.00", "-200.00", "158,300.00"),
                List.of(text(reco, R.id.tvPeriodicCollection), text(reco, R.id.tvPeriodicRemittance),
                        text(reco, R.id.tvPeriodicExpense), text(reco, R.id.tvAdjustment), text(reco, R.id.tvClosingCih)));
    }

    @Test
    public void cihReconciliationEndDatePickedAfterARotationFillsTheToField() {
        DashboardActivity dashboard = signIn();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rp_cihrecon, 0);
        ActivityController<ReportCihRecoActivity> screen =
                Robolectric.buildActivity(ReportCihRecoActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        type(screen.get(), R.id.etDateFrom, daysAgo(5));
        // Opens the end-date picker before the recreate.
        screen.get().findViewById(R.id.etDateTo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReportCihRecoActivity reco = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker shown after the recreate must still deliver its date to the new activity.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(1);
        // DatePicker months count from 0, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both fields are read from the recreated activity: the typed start date survives, and the
        // picked date lands in the To field.
        assertEquals(List.of(daysAgo(5), daysAgo(1)), List.of(text(reco, R.id.etDateFrom), text(reco, R.id.etDateTo)));
    }

    @Test
    public void cihHistoryListsEachDayChainedFromOpeningToClosing() {
        ReportCihRecoActivity reco = fromDrawer(signIn(), R.id.nav_rp_cihrecon, ReportCihRecoActivity.class);
        type(reco, R.id.etDateFrom, daysAgo(5));
        reco.findViewById(R.id.btnFilter).performClick();
        waitFor(() -> text(reco, R.id.tvOpeningCih).equals("150,000.00"));
        reco.findViewById(R.id.btnCihRecoHistory).performClick();
        HistoryCihRecoActivity history = next(reco, HistoryCihRecoActivity.class);
        ListView days = history.findViewById(R.id.lvCihHistory);
        // Six rows, one per day from five days ago to today inclusive.
        waitFor(() -> days.getChildCount() == 6);
        // The columns run date, opening, four movements, then closing: 150,000 + 15,000 − 0 −
        // 1,200 − 200 = 163,600.
        assertEquals(List.of(daysAgo(5), "150,000.00", "15,000.00", "0.00", "1,200.00", "-200.00", "163,600.00"),
                texts(days.getChildAt(0)));
        for (int i = 1; i < 6; i++) {
            // Each day's closing (column 6) must be the next day's opening (column 1).
            assertEquals(texts(days.getChildAt(i - 1)).get(6), texts(days.getChildAt(i)).get(1));
        }
        // The last row is today and closes at the current 158,300.00.
        assertEquals(List.of(daysAgo(0), "158,300.00"), List.of(texts(days.getChildAt(5)).get(0), texts(days.getChildAt(5)).get(6)));
    }

    @Test
    public void expenseEntryRefusesZeroAnAmountOverTheDayLimitLeftAndOneOverCashInHand() {
        // Conveyance (day limit 2,000.00) has 1,140.50 spent today; cash in hand comes down to 1,000.00.
        server.update("INSERT INTO expense (batch, depot, gl_code, exp_date, amount) VALUES ('EXB-D001-0004', 'D001', '610101', CURRENT_DATE, 1140.50)");
        // 158,300 − 1,140.50 − 156,159.50 = 1,000.00 left in hand.
        server.update("INSERT INTO cash_adjustment (depot, adj_date, amount) VALUES ('D001', CURRENT_DATE, -156159.50)");
        ExpenseActivity entry = fromDrawer(signIn(), R.id.nav_expense, ExpenseActivity.class);
        waitFor(() -> text(entry, R.id.tvCashInHand).equals("1,000.00"));
        ListView heads = entry.findViewById(R.id.lvExpenseEntry);
        View conveyance = row(heads, "Conveyance");
        // 2,000.00 − 1,140.50 = 859.50 of Conveyance's day limit remains.
        assertEquals("859.50", ((TextView) conveyance.findViewById(R.id.tvAvailableDayLimit)).getText().toString());

        // With no amount typed, the first check, for zero, fires.
        tap(entry.findViewById(R.id.btnSave));
        snack(entry, "Expense Amount cannot be ZERO!!");
        // 860 is 0.50 over the 859.50 left.
        amount(conveyance, "860");
        tap(entry.findViewById(R.id.btnSave));
        snack(entry, "Expense amount exceeds Day Limit!!");
        // Clears Conveyance so that the next refusal comes from Office Supplies' 1,500 exceeding
        // the 1,000 in hand.
        amount(conveyance, "");
        amount(row(heads, "Office Supplies"), "1500");
        tap(entry.findViewById(R.id.btnSave));
        snack(entry, "Expense Amount (1500.0) exceeds Cash-In-Hand (1000.0)");
        // None of the refused saves changed the balance.
        assertEquals("1000.00", cashInHand());
    }

    @Test
    public void expenseAmountsTypedBeforeTheScreenWasLeftAreStillSaved() {
        DashboardActivity dashboard = signIn();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_expense, 0);
        // Built by hand so that the test can drive the pause, stop and restart steps of the
        // lifecycle.
        ActivityController<ExpenseActivity> screen =
                Robolectric.buildActivity(ExpenseActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        ExpenseActivity entry = screen.get();
        waitFor(() -> text(entry, R.id.tvCashInHand).equals("158,300.00"));
        amount(row(entry.findViewById(R.id.lvExpenseEntry), "Conveyance"), "500");
        // Leaving the screen and returning to it must not lose the amount typed into the list.
        screen.pause().stop();
        screen.restart().start().resume();
        tap(entry.findViewById(R.id.btnSave));
        // Only the 500 typed before leaving makes up the batch.
        assertTrue(confirm().contains("Expense batch EXB-D001-0004 of 500.00 is saved"));
    }

    @Test
    public void remittanceEntryChecksTypeBankCustomerAndAmounts() {
        RemittanceActivity entry = fromDrawer(signIn(), R.id.nav_remittance, RemittanceActivity.class);
        waitFor(() -> text(entry, R.id.et_cashInHand).equals("158,300.00"));
        View save = entry.findViewById(R.id.bt_save);
        // Each save with something missing shows the first unmet check, in the order type, bank
        // account, customer, matching amounts, non-empty amount.
        tap(save);
        snack(entry, "Please select remittance type!");
        entry.findViewById(R.id.rb_ddpo).performClick();
        tap(save);
        snack(entry, "Please select bank account!");
        ((Spinner) entry.findViewById(R.id.spinner_bankAccount)).setSelection(1);
        tap(save);
        snack(entry, "Please select customer!");
        ((Spinner) entry.findViewById(R.id.spinner_customer)).setSelection(1);
        type(entry, R.id.et_remittanceAmount, "500");
        // The two amounts differ, so the mismatch message prints both as doubles.
        type(entry, R.id.et_remittanceAmount2, "50");
        tap(save);
        snack(entry, "Remittance amount does not match! 500.0 :: 50.0");
        // With both fields empty the mismatch check passes, and the empty-amount check answers.
        type(entry, R.id.et_remittanceAmount, "");
        type(entry, R.id.et_remittanceAmount2, "");
        tap(save);
        snack(entry, "Please enter remittance amount!");

        // An online remittance names no customer; the server refuses more than the cash in hand.
        entry.findViewById(R.id.rb_online).performClick();
        assertFalse(entry.findViewById(R.id.spinner_customer).isShown());
        type(entry, R.id.et_remittanceAmount, "200000");
        type(entry, R.id.et_remittanceAmount2, "200000");
        tap(save);
        // The refusal comes back through the same result dialog that a save uses.
        assertTrue(confirm().containsAll(List.of("Oops...", "Remittance amount 200,000.00 exceeds cash in hand 158,300.00")));
        assertFalse(entry.isFinishing());
        // The count stays at the four starting remittances.
        assertEquals(4L, server.query("SELECT COUNT(*) AS n FROM remittance").get(0).get("n"));
    }

    @Test
    public void reversingARemittanceApprovedMeanwhileIsRefused() {
        RemittanceListActivity list = fromDrawer(signIn(), R.id.nav_rp_remittance, RemittanceListActivity.class);
        waitFor(() -> list.findViewById(R.id.laNoDataFound).isShown());
        type(list, R.id.et_dateFrom, daysAgo(2));
        list.findViewById(R.id.btn_filter).performClick();
        ListView rows = list.findViewById(R.id.listViewRemittance);
        View pending = row(rows, "ONLINE | Kawran Bazar | TRX-88120");
        // Approves #3 behind the list's back, after its row was shown with Reverse enabled.
        server.update("UPDATE remittance SET status = 'approved' WHERE id = 3");
        tap(pending.findViewById(R.id.btnReverseRemittance));
        assertTrue(confirm().containsAll(List.of("Oops...", "Remittance #3 is approved and cannot be reversed")));
        // The refused reversal leaves cash in hand at 158,300.
        assertEquals("158300.00", cashInHand());
    }
}
