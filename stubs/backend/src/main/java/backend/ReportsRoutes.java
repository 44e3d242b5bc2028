// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store. This file is the reports area: sales by SKU and stock reconciliation, both
// computed from the documents and the stock ledger (no report rows are stored).
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

/** /reports/SalesBySku.php and /reports/StockReconciliation.php */
final class ReportsRoutes {

    private final Db db;

    ReportsRoutes(Db db) {
        this.db = db;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/reports/SalesBySku.php", this::salesBySku);
        routes.put("/reports/StockReconciliation.php", this::stockReconciliation);
    }

    /**
     * {depot, dateFrom, dateTo} -> {error:false, records, data:[{product_line, item_code, item_desc,
     * brand_code, brand_name, price_lot, qty_sold_pc, qty_sold_kg, value_sold}]}: the depot's invoice
     * lines dated in the range, summed per item and lot (kg = pcs * conv_factor, value = pcs *
     * net_price), ordered by product line so that the app's subtotals come once per line.
     */
    private Map<String, Object> salesBySku(Params p) throws Exception {
        String depot = p.require("depot");
        LocalDate from = date(p, "dateFrom");
        LocalDate to = date(p, "dateTo");
        if (from == null || to == null) {
            return BackendServer.error("Dates must be yyyy-MM-dd");
        }
        if (db.one("SELECT code FROM depot WHERE code = ?", depot) == null) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        List<Map<String, Object>> rows = db.query(
                "SELECT it.prod_line AS product_line, it.code AS item_code, it.description AS item_desc,"
                        + " b.code AS brand_code, b.name AS brand_name, l.lot AS price_lot,"
                        + " SUM(l.qty) AS qty_sold_pc, SUM(l.qty * it.conv_factor) AS qty_sold_kg,"
                        + " SUM(l.qty * l.net_price) AS value_sold"
                        + " FROM invoice i JOIN invoice_line l ON l.so_nbr = i.so_nbr"
                        + " JOIN item it ON it.code = l.item JOIN brand b ON b.code = it.brand"
                        + " WHERE i.depot = ? AND i.so_date BETWEEN ? AND ?"
                        + " GROUP BY it.prod_line, it.code, it.description, b.code, b.name, l.lot"
                        + " ORDER BY it.prod_line, it.code, l.lot",
                depot, from, to);
        return report(rows);
    }

    /**
     * {depot, dateFrom, dateTo} -> {error:false, records, data:[{item_code, item_desc, price_lot,
     * opening_stock, qty_receipt, qty_issued, qty_sold, qty_tagcount, closing_stock}]} per item and
     * lot, from stock_move: opening = the ledger before dateFrom plus OPENING moves in the range;
     * receipts = RECEIPT moves, issues = ISSUE moves (as pcs out), sales = SALE less RETURN moves (as
     * pcs out), tag count = ADJUST moves (signed), all in the range; closing = the ledger up to
     * dateTo, so closing = opening + receipts - issues - sales + tag count. Lots with no opening
     * stock and no move in the range are left out.
     */
    private Map<String, Object> stockReconciliation(Params p) throws Exception {
        String depot = p.require("depot");
        LocalDate from = date(p, "dateFrom");
        LocalDate to = date(p, "dateTo");
        if (from == null || to == null) {
            return BackendServer.error("Dates must be yyyy-MM-dd");
        }
        if (from.isAfter(to)) {
            return BackendServer.error("Date From is after Date To");
        }
        if (db.one("SELECT code FROM depot WHERE code = ?", depot) == null) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        List<Map<String, Object>> rows = db.query(
                "SELECT item_code, item_desc, price_lot, opening_stock, qty_receipt, qty_issued, qty_sold,"
                        + " qty_tagcount, closing_stock FROM ("
                        + " SELECT m.item AS item_code, it.description AS item_desc, m.lot AS price_lot,"
                        + " COALESCE(SUM(CASE WHEN m.move_date < ? OR m.move_type = 'OPENING' THEN m.qty END), 0)"
                        + " AS opening_stock,"
                        + " COALESCE(SUM(CASE WHEN m.move_date >= ? AND m.move_type = 'RECEIPT' THEN m.qty END), 0)"
                        + " AS qty_receipt,"
                        + " COALESCE(-SUM(CASE WHEN m.move_date >= ? AND m.move_type = 'ISSUE' THEN m.qty END), 0)"
                        + " AS qty_issued,"
                        + " COALESCE(-SUM(CASE WHEN m.move_date >= ? AND m.move_type IN ('SALE', 'RETURN')"
                        + " THEN m.qty END), 0) AS qty_sold,"
                        + " COALESCE(SUM(CASE WHEN m.move_date >= ? AND m.move_type = 'ADJUST' THEN m.qty END), 0)"
                        + " AS qty_tagcount,"
                        + " SUM(m.qty) AS closing_stock,"
                        + " COUNT(CASE WHEN m.move_date >= ? THEN 1 END) AS moves"
                        + " FROM stock_move m JOIN item it ON it.code = m.item"
                        + " WHERE m.depot = ? AND m.move_date <= ?"
                        + " GROUP BY m.item, it.description, m.lot) r"
                        + " WHERE opening_stock <> 0 OR moves > 0"
                        + " ORDER BY item_code, price_lot",
                from, from, from, from, from, from, depot, to);
        return report(rows);
    }

    /** The parameter as a date, or null when it is no yyyy-MM-dd date. */
    private static LocalDate date(Params p, String name) {
        try {
            return LocalDate.parse(p.require(name));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Map<String, Object> report(List<Map<String, Object>> rows) {
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", rows.size() + " rows");
        reply.put("records", rows.size());
        reply.put("data", rows);
        return reply;
    }
}
