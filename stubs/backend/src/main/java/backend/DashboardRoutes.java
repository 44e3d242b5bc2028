// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store. This file is the dashboard area: the dashboard cards and the notifications.
package backend;

import java.time.LocalDate;
import java.util.Map;

/** /dashboard/dashboard_rest.php and /dashboard/notifications.php */
final class DashboardRoutes {

    private final Db db;

    DashboardRoutes(Db db) {
        this.db = db;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/dashboard/dashboard_rest.php", this::dashboard);
        routes.put("/dashboard/notifications.php", this::notifications);
    }

    /**
     * {depot_code} -> every card as a pre-formatted string (the app shows them verbatim).
     * "Today" figures are the depot's documents dated today; cash_in_hand and total_cih come from
     * view v_depot_cash (total_cih = cash in hand + remittances still pending); outstanding from
     * view v_customer_balance; stock (kg = pcs * conv_factor) from view v_stock.
     */
    private Map<String, Object> dashboard(Params p) throws Exception {
        String depot = p.require("depot_code");
        if (db.one("SELECT code FROM depot WHERE code = ?", depot) == null) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        LocalDate today = LocalDate.now();
        Map<String, Object> reply = BackendServer.ok();

        Object pendingGrr = db.scalar("SELECT COUNT(*) FROM shipment WHERE ship_to = ? AND status = 'open'", depot);
        reply.put("pending_grr", Json.obj("count", Fmt.count(pendingGrr)));

        Map<String, Object> cash = db.one(
                "SELECT cash_in_hand, cash_in_hand + pending_remittance AS total FROM v_depot_cash WHERE depot = ?",
                depot);
        reply.put("cash_in_hand", Json.obj("error", false, "amount", Fmt.amount(cash.get("cash_in_hand"))));

        Map<String, Object> due = db.one(
                "SELECT COALESCE(SUM(balance), 0) AS amount, COUNT(CASE WHEN balance > 0 THEN 1 END) AS customers"
                        + " FROM v_customer_balance WHERE depot = ?",
                depot);
        reply.put("outstanding", Json.obj("error", false,
                "amount", Fmt.amount(due.get("amount")), "customers", Fmt.count(due.get("customers"))));

        reply.put("total_cih", Json.obj("error", false, "amount", Fmt.amount(cash.get("total"))));

        Map<String, Object> sales = db.one(
                "SELECT COALESCE(SUM(l.qty * l.net_price), 0) AS amount, COUNT(DISTINCT l.item) AS sku"
                        + " FROM invoice i JOIN invoice_line l ON l.so_nbr = i.so_nbr"
                        + " WHERE i.depot = ? AND i.so_date = ?",
                depot, today);
        reply.put("sales", Json.obj("error", false,
                "amount", Fmt.amount(sales.get("amount")), "sku", Fmt.count(sales.get("sku"))));

        reply.put("collections", todaySumAndCount(
                "SELECT COALESCE(SUM(amount), 0), COUNT(*) FROM collection"
                        + " WHERE depot = ? AND col_date = ? AND status <> 'reversed'",
                depot, today));
        reply.put("expense", todaySumAndCount(
                "SELECT COALESCE(SUM(amount), 0), COUNT(*) FROM expense WHERE depot = ? AND exp_date = ?",
                depot, today));

        Map<String, Object> prices = db.one(
                "SELECT COUNT(DISTINCT item) AS items, COUNT(*) AS lots FROM price_lot WHERE active");
        reply.put("pricelist", Json.obj("error", false,
                "items", Fmt.count(prices.get("items")), "lots", Fmt.count(prices.get("lots"))));

        reply.put("remittance", todaySumAndCount(
                "SELECT COALESCE(SUM(amount), 0), COUNT(*) FROM remittance"
                        + " WHERE depot = ? AND rem_date = ? AND status <> 'reversed'",
                depot, today));

        Map<String, Object> stock = db.one(
                "SELECT"
                        + " COALESCE(SUM(CASE WHEN i.category = 'AGRO' THEN s.qty * i.conv_factor END), 0) AS agro,"
                        + " COALESCE(SUM(CASE WHEN i.category = 'FOOD' THEN s.qty * i.conv_factor END), 0) AS food,"
                        + " COALESCE(SUM(CASE WHEN i.category = 'TEA' THEN s.qty * i.conv_factor END), 0) AS tea"
                        + " FROM v_stock s JOIN item i ON i.code = s.item WHERE s.depot = ?",
                depot);
        Object skuCount = db.scalar(
                "SELECT COUNT(*) FROM (SELECT item FROM v_stock WHERE depot = ? GROUP BY item HAVING SUM(qty) > 0)",
                depot);
        reply.put("stock", Json.obj("error", false,
                "agro", Fmt.amount(stock.get("agro")),
                "food", Fmt.amount(stock.get("food")),
                "tea", Fmt.amount(stock.get("tea")),
                "sku_count", Fmt.count(skuCount)));
        return reply;
    }

    /** {error:false, amount, count} from a query selecting (sum, count). */
    private Map<String, Object> todaySumAndCount(String sql, String depot, LocalDate today) throws Exception {
        Object[] row = db.one(sql, depot, today).values().toArray();
        return Json.obj("error", false, "amount", Fmt.amount(row[0]), "count", Fmt.count(row[1]));
    }

    /**
     * {depot} -> {error:false, message:"<n> notifications", records:<unread count>, data:[...]},
     * newest first; n is the number of notifications sent in data.
     */
    private Map<String, Object> notifications(Params p) throws Exception {
        String depot = p.require("depot");
        var rows = db.query(
                "SELECT id, module, message, FORMATDATETIME(created, 'yyyy-MM-dd HH:mm:ss') AS created, status"
                        + " FROM notification WHERE depot = ? ORDER BY created DESC, id DESC",
                depot);
        int unread = 0;
        for (Map<String, Object> row : rows) {
            if ("unread".equals(row.get("status"))) {
                unread++;
            }
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", rows.size() + " notifications");
        reply.put("records", unread);
        reply.put("data", rows);
        return reply;
    }
}
