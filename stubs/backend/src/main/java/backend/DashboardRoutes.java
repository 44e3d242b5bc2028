// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store. This file is the dashboard area: the dashboard cards, the notifications and the
// sales-by-month chart.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** /dashboard/dashboard_rest.php, /dashboard/notifications.php and the page /chart/sales_by_month.php */
final class DashboardRoutes {

    private final Db db;

    DashboardRoutes(Db db) {
        this.db = db;
    }

    void addTo(Map<String, BackendServer.Handler> routes, Map<String, BackendServer.PageHandler> pages) {
        routes.put("/dashboard/dashboard_rest.php", this::dashboard);
        routes.put("/dashboard/notifications.php", this::notifications);
        pages.put("/chart/sales_by_month.php", this::salesByMonth);
    }

    /**
     * {depot_code} -> every card as a pre-formatted string (the app shows them verbatim).
     * "Today" figures are the depot's documents dated today; cash_in_hand and total_cih come from
     * view v_depot_cash (total_cih = cash in hand + remittances still pending); outstanding from
     * view v_customer_balance; stock from view v_stock, tea and agro in kg (pcs * conv_factor),
     * food in pcs.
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
                        + " COALESCE(SUM(CASE WHEN i.category = 'FOOD' THEN s.qty END), 0) AS food,"
                        + " COALESCE(SUM(CASE WHEN i.category = 'TEA' THEN s.qty * i.conv_factor END), 0) AS tea"
                        + " FROM v_stock s JOIN item i ON i.code = s.item WHERE s.depot = ?",
                depot);
        Object skuCount = db.scalar(
                "SELECT COUNT(*) FROM (SELECT item FROM v_stock WHERE depot = ? GROUP BY item HAVING SUM(qty) > 0)",
                depot);
        reply.put("stock", Json.obj("error", false,
                "agro", Fmt.amount(stock.get("agro")),
                "food", Fmt.count(stock.get("food")),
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

    /**
     * {depot} -> an HTML page with one row per month (this month and the five before it): the
     * depot's invoiced sales (qty * net_price) in that month, as a bar and an amount.
     */
    private String salesByMonth(Params p) throws Exception {
        String depot = p.require("depot");
        Object name = db.scalar("SELECT name FROM depot WHERE code = ?", depot);
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(5);
        Map<String, BigDecimal> sales = new HashMap<>();
        for (Map<String, Object> row : db.query(
                "SELECT FORMATDATETIME(i.so_date, 'yyyy-MM') AS ym, SUM(l.qty * l.net_price) AS amount"
                        + " FROM invoice i JOIN invoice_line l ON l.so_nbr = i.so_nbr"
                        + " WHERE i.depot = ? AND i.so_date >= ? GROUP BY FORMATDATETIME(i.so_date, 'yyyy-MM')",
                depot, first)) {
            sales.put((String) row.get("ym"), Fmt.decimal(row.get("amount")));
        }
        BigDecimal max = sales.values().stream().reduce(BigDecimal.ONE, BigDecimal::max);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<style>body{font-family:sans-serif;font-size:12px;margin:4px}td{padding:2px}"
                + ".bar{background:#3F51B5;height:12px}</style></head><body><b>Sales by month: "
                + escape(name == null ? "Unknown depot " + depot : name.toString()) + "</b><table width=\"100%\">");
        for (int m = 0; m < 6; m++) {
            LocalDate month = first.plusMonths(m);
            BigDecimal amount = sales.getOrDefault(month.toString().substring(0, 7), BigDecimal.ZERO);
            html.append("<tr><td>").append(month.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US)))
                    .append("</td><td width=\"60%\"><div class=\"bar\" style=\"width:")
                    .append(amount.multiply(BigDecimal.valueOf(100)).divide(max, 0, RoundingMode.DOWN))
                    .append("%\"></div></td><td align=\"right\">").append(Fmt.amount(amount)).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
