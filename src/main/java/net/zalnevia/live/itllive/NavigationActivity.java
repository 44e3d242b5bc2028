/*
 * Menu screen: onCreate binds each of its twelve buttons, through open, to the activity class it
 * launches. Each tap starts a new instance of that screen on top of this one, which stays below
 * it.
 */
package net.zalnevia.live.itllive;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The grid menu that every screen's menu_gridMenu opens: each button opens the screen it names. */
public class NavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        getSupportActionBar().setTitle("Menu");

        open(R.id.btnAddSalesCollection, CustomerListActivity.class);
        open(R.id.btnAddRemittance, RemittanceActivity.class);
        open(R.id.btnAddExpense, ExpenseActivity.class);
        open(R.id.btnAddGRR, PendingGrrActivity.class);
        open(R.id.btnAddSTN, ShipmentsListActivity.class);
        open(R.id.btnSalesReports, OrderListActivity.class);
        open(R.id.btnCollectionsReports, CollectionsListActivity.class);
        open(R.id.btnExpenseReports, ExpenseListActivity.class);
        open(R.id.btnRemittanceReports, RemittanceListActivity.class);
        open(R.id.btnInventoryToday, InventoryActivity.class);
        open(R.id.btnStockReco, ReportStockRecoActivity.class);
        open(R.id.btnCIHReports, ReportCihRecoActivity.class);
    }

    /**
     * Must run after setContentView, because the button is looked up in the inflated layout; this
     * in the lambda is the activity.
     */
    private void open(int buttonId, Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}
