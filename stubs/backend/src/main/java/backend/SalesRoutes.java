// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store. This file is the sales area: customers, the order pad, invoices and their
// revision, the price list and the depot's stock.
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /customers/list.php, /customers/info.php, /sales/latest_invoices_by_customer.php,
 * /sales/add_backdated.php, /sales/save.php, /sales/list.php, /sales/view.php,
 * /sales/revise_order.php, /dashboard/pricelist.php and /inventory/stock_asof_date.php.
 * An invoice's amount is the sum of its lines (qty * net_price); it is dated the day it is saved
 * and may be revised on that day only.
 */
final class SalesRoutes {

    /** so_editable of invoice i: "YES" while it is dated today (the one parameter). */
    private static final String EDITABLE = "CASE WHEN i.so_date = ? THEN 'YES' ELSE 'NO' END";

    private final Db db;

    SalesRoutes(Db db) {
        this.db = db;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/customers/list.php", this::customerList);
        routes.put("/customers/info.php", this::customerInfo);
        routes.put("/sales/latest_invoices_by_customer.php", this::latestInvoices);
        routes.put("/sales/add_backdated.php", this::orderPad);
        routes.put("/sales/save.php", this::save);
        routes.put("/sales/list.php", this::invoiceList);
        routes.put("/sales/view.php", this::view);
        routes.put("/sales/revise_order.php", this::revise);
        routes.put("/dashboard/pricelist.php", this::priceList);
        routes.put("/inventory/stock_asof_date.php", this::stock);
    }

    /** {depot} -> {error:false, message, data:[customer]}, by name; balances from v_customer_balance. */
    private Map<String, Object> customerList(Params p) throws Exception {
        String depot = p.require("depot");
        if (!depotExists(depot)) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        List<Map<String, Object>> rows = db.query(
                "SELECT c.code AS cm_customer, c.description AS cm_description, c.address AS cm_address,"
                        + " c.credit_limit AS cm_crlimit, b.balance AS cm_balance,"
                        + " CASE WHEN c.premium THEN 'true' ELSE 'false' END AS cm_premium, c.status AS cm_status"
                        + " FROM customer c JOIN v_customer_balance b ON b.customer = c.code"
                        + " WHERE c.depot = ? ORDER BY c.description",
                depot);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", rows.size() + " customers");
        reply.put("data", rows);
        return reply;
    }

    /** {depot, customer} -> {error:false, message, data:[customer with today's sales and collections]}. */
    private Map<String, Object> customerInfo(Params p) throws Exception {
        String depot = p.require("depot");
        String customer = p.require("customer");
        LocalDate today = LocalDate.now();
        Map<String, Object> row = db.one(
                "SELECT c.code AS cm_customer, c.description AS cm_description, c.address AS cm_address,"
                        + " c.credit_limit AS cm_crlimit, b.balance AS cm_balance,"
                        + " COALESCE((SELECT SUM(l.qty * l.net_price) FROM invoice i JOIN invoice_line l ON l.so_nbr = i.so_nbr"
                        + "   WHERE i.customer = c.code AND i.so_date = ?), 0) AS sales_today,"
                        + " COALESCE((SELECT SUM(k.amount) FROM collection k"
                        + "   WHERE k.customer = c.code AND k.col_date = ? AND k.status <> 'reversed'), 0) AS collection_today,"
                        + " CASE WHEN c.premium THEN 'true' ELSE 'false' END AS cm_premium, c.status AS cm_status,"
                        + " CASE WHEN c.damage_active THEN 'true' ELSE 'false' END AS cm_damage_active"
                        + " FROM customer c JOIN v_customer_balance b ON b.customer = c.code"
                        + " WHERE c.code = ? AND c.depot = ?",
                today, today, customer, depot);
        if (row == null) {
            return BackendServer.error("Customer " + customer + " not found in depot " + depot);
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Customer " + customer);
        reply.put("data", List.of(row));
        return reply;
    }

    /** {depot, customer} -> {error:false, message, data:[invoice]}: the newest 10, newest first. */
    private Map<String, Object> latestInvoices(Params p) throws Exception {
        String depot = p.require("depot");
        String customer = p.require("customer");
        List<Map<String, Object>> rows = db.query(
                "SELECT i.so_nbr, FORMATDATETIME(i.so_date, 'yyyy-MM-dd') AS so_date, i.customer AS so_cust,"
                        + " COALESCE((SELECT SUM(l.qty * l.net_price) FROM invoice_line l WHERE l.so_nbr = i.so_nbr), 0) AS so_amount,"
                        + " " + EDITABLE + " AS so_editable"
                        + " FROM invoice i WHERE i.depot = ? AND i.customer = ?"
                        + " ORDER BY i.so_date DESC, i.so_nbr DESC LIMIT 10",
                LocalDate.now(), depot, customer);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", rows.size() + " invoices");
        reply.put("data", rows);
        return reply;
    }

    /**
     * {depot, customer} -> {message, error:false, data:[lot]}: every active price lot the depot
     * has in stock, with net_price = trade_price - discount and the item's active promo, if any,
     * as promo_offer (buy bundle_qty, get promo_item_qty of promo_item at promo_netprice).
     */
    private Map<String, Object> orderPad(Params p) throws Exception {
        String depot = p.require("depot");
        String customer = p.require("customer");
        if (!customerOfDepot(customer, depot)) {
            return BackendServer.error("Customer " + customer + " not found in depot " + depot);
        }
        List<Map<String, Object>> rows = db.query(
                "SELECT i.code AS item_code, i.description AS item_desc, i.prod_line, i.conv_factor,"
                        + " p.lot AS price_lot, p.trade_price, p.discount, p.trade_price - p.discount AS net_price,"
                        + " p.threshold_price, s.qty AS qty_avail"
                        + " FROM v_stock s JOIN price_lot p ON p.item = s.item AND p.lot = s.lot"
                        + " JOIN item i ON i.code = s.item"
                        + " WHERE s.depot = ? AND s.qty > 0 AND p.active ORDER BY i.code, p.lot",
                depot);
        for (Map<String, Object> row : rows) {
            Map<String, Object> promo = db.one(
                    "SELECT pr.free_item AS promo_item, f.description AS promo_item_desc, f.conv_factor AS promo_um_conv,"
                            + " pr.free_lot AS promo_item_lot, pr.bundle_qty, pr.free_qty AS promo_item_qty,"
                            + " pr.free_price AS promo_netprice"
                            + " FROM promo pr JOIN item f ON f.code = pr.free_item"
                            + " WHERE pr.item = ? AND pr.active ORDER BY pr.id LIMIT 1",
                    row.get("item_code"));
            row.put("has_promo", promo == null ? "false" : "true");
            row.put("promo_offer", promo == null ? "" : promo);
        }
        Map<String, Object> reply = Json.obj("message", rows.size() + " items");
        reply.put("error", false);
        reply.put("data", rows);
        return reply;
    }

    /**
     * {depot, customer, type, challan_from, challan_to, cust_desc, transport, order_details} ->
     * {error:false, message}. Stores an invoice dated today with the lines of qty > 0 and takes
     * them out of stock; a promo's free line (the line right after its item) is not held to stock.
     */
    private Map<String, Object> save(Params p) throws Exception {
        String depot = p.require("depot");
        String customer = p.require("customer");
        if (!customerOfDepot(customer, depot)) {
            return BackendServer.error("Customer " + customer + " not found in depot " + depot);
        }
        List<Map<String, Object>> lines = jsonLines(p.require("order_details"));
        if (lines == null) {
            return BackendServer.error("Invalid order details");
        }
        List<Object[]> sold = new ArrayList<>();      // item, lot, qty, trade price, net price
        Map<String, Integer> heldToStock = new LinkedHashMap<>();
        String previousItem = null;
        for (Map<String, Object> line : lines) {
            String item = String.valueOf(line.get("item"));
            String lot = String.valueOf(line.get("lot"));
            int qty = Fmt.decimal(line.get("qty")).intValue();
            boolean free = previousItem != null && db.one(
                    "SELECT id FROM promo WHERE item = ? AND free_item = ? AND free_lot = ? AND active",
                    previousItem, item, lot) != null;
            previousItem = item;
            if (qty < 0) {
                return BackendServer.error("Invalid quantity for " + item + " " + lot);
            }
            if (qty == 0) {
                continue;
            }
            if (db.one("SELECT lot FROM price_lot WHERE item = ? AND lot = ?", item, lot) == null) {
                return BackendServer.error("Unknown item lot: " + item + " " + lot);
            }
            if (!free) {
                heldToStock.merge(item + "\t" + lot, qty, Integer::sum);
            }
            sold.add(new Object[] {item, lot, qty, Fmt.decimal(line.get("tprice")), Fmt.decimal(line.get("nprice"))});
        }
        if (sold.isEmpty()) {
            return BackendServer.error("The order has no items");
        }
        for (Map.Entry<String, Integer> need : heldToStock.entrySet()) {
            String[] key = need.getKey().split("\t");
            int available = stock(depot, key[0], key[1]);
            if (need.getValue() > available) {
                return BackendServer.error("Insufficient stock for " + key[0] + " " + key[1] + ". Available: " + available);
            }
        }
        LocalDate today = LocalDate.now();
        String soNbr = db.transaction(() -> {
            Object count = db.scalar("SELECT COUNT(*) FROM invoice WHERE depot = ?", depot);
            String nbr = String.format("SO-%s-%04d", depot, Fmt.decimal(count).intValue() + 1);
            db.update("INSERT INTO invoice (so_nbr, depot, customer, so_date, so_type, challan_from, challan_to, cust_desc, transport)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    nbr, depot, customer, today, p.get("type") == null ? "regular" : p.get("type"),
                    p.get("challan_from"), p.get("challan_to"), p.get("cust_desc"), p.get("transport"));
            writeLines(nbr, depot, today, sold);
            return nbr;
        });
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Invoice " + soNbr + " saved");
        return reply;
    }

    /** {site, from_date, to_date} -> {error:false, message, records, data:[invoice]}, newest first. */
    private Map<String, Object> invoiceList(Params p) throws Exception {
        String depot = p.require("site");
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(p.require("from_date"));
            to = LocalDate.parse(p.require("to_date"));
        } catch (DateTimeParseException e) {
            return BackendServer.error("Dates must be yyyy-MM-dd");
        }
        List<Map<String, Object>> rows = db.query(
                "SELECT i.so_nbr, FORMATDATETIME(i.so_date, 'yyyy-MM-dd') AS so_date, i.customer AS so_cust,"
                        + " c.description AS cm_description, COALESCE(SUM(l.qty * l.net_price), 0) AS so_amount"
                        + " FROM invoice i JOIN customer c ON c.code = i.customer"
                        + " LEFT JOIN invoice_line l ON l.so_nbr = i.so_nbr"
                        + " WHERE i.depot = ? AND i.so_date BETWEEN ? AND ?"
                        + " GROUP BY i.so_nbr, i.so_date, i.customer, c.description"
                        + " ORDER BY i.so_date DESC, i.so_nbr DESC",
                depot, from, to);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", rows.size() + " invoices");
        reply.put("records", rows.size());
        reply.put("data", rows);
        return reply;
    }

    /**
     * {depot, invoice} -> {error:false, so_nbr, so_date, so_cust, cm_desc, cm_balance, so_editable,
     * data:[line with the lot's stock as qty_avail], so_item_count, so_qty_pc, so_qty_kg, so_amount}.
     */
    private Map<String, Object> view(Params p) throws Exception {
        String depot = p.require("depot");
        String invoice = p.require("invoice");
        Map<String, Object> head = db.one(
                "SELECT i.so_nbr, FORMATDATETIME(i.so_date, 'yyyy-MM-dd') AS so_date, i.customer AS so_cust,"
                        + " c.description AS cm_desc, b.balance AS cm_balance, " + EDITABLE + " AS so_editable"
                        + " FROM invoice i JOIN customer c ON c.code = i.customer"
                        + " JOIN v_customer_balance b ON b.customer = i.customer"
                        + " WHERE i.so_nbr = ? AND i.depot = ?",
                LocalDate.now(), invoice, depot);
        if (head == null) {
            return BackendServer.error("Invoice " + invoice + " not found");
        }
        List<Map<String, Object>> lines = db.query(
                "SELECT l.so_nbr AS sod_nbr, l.line AS sod_line, l.item AS sod_part, it.description AS pt_desc,"
                        + " l.lot AS sod_lot, l.trade_price AS sod_tradeprice, l.net_price AS sod_netprice,"
                        + " l.qty AS sod_qty, l.qty * l.net_price AS sod_amount, it.conv_factor,"
                        + " COALESCE((SELECT SUM(m.qty) FROM stock_move m"
                        + "   WHERE m.depot = ? AND m.item = l.item AND m.lot = l.lot), 0) AS qty_avail"
                        + " FROM invoice_line l JOIN item it ON it.code = l.item"
                        + " WHERE l.so_nbr = ? ORDER BY l.line",
                depot, invoice);
        BigDecimal pcs = BigDecimal.ZERO;
        BigDecimal kg = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        for (Map<String, Object> line : lines) {
            BigDecimal qty = Fmt.decimal(line.get("sod_qty"));
            pcs = pcs.add(qty);
            kg = kg.add(qty.multiply(Fmt.decimal(line.get("conv_factor"))));
            amount = amount.add(Fmt.decimal(line.get("sod_amount")));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.putAll(head);
        reply.put("cm_balance", Fmt.amount(head.get("cm_balance")));
        reply.put("data", lines);
        reply.put("so_item_count", Fmt.count(lines.size()));
        reply.put("so_qty_pc", Fmt.count(pcs));
        reply.put("so_qty_kg", Fmt.amount(kg));
        reply.put("so_amount", Fmt.amount(amount));
        return reply;
    }

    /**
     * {order, depot, customer, type, details} -> {error:false, message}. Sets each named line of an
     * editable invoice to its RevisedQty (0 drops it) and rewrites the invoice's lines and their
     * stock moves; an increase must be in stock.
     */
    private Map<String, Object> revise(Params p) throws Exception {
        String order = p.require("order");
        String depot = p.require("depot");
        String customer = p.require("customer");
        Map<String, Object> invoice = db.one(
                "SELECT i.so_date, " + EDITABLE + " AS editable FROM invoice i"
                        + " WHERE i.so_nbr = ? AND i.depot = ? AND i.customer = ?",
                LocalDate.now(), order, depot, customer);
        if (invoice == null) {
            return BackendServer.error("Invoice " + order + " not found for customer " + customer);
        }
        if (!"YES".equals(invoice.get("editable"))) {
            return BackendServer.error("Invoice " + order + " can no longer be revised");
        }
        List<Map<String, Object>> details = jsonLines(p.require("details"));
        if (details == null) {
            return BackendServer.error("Invalid order details");
        }
        Map<String, Object[]> revised = new LinkedHashMap<>();   // item, lot, qty, trade price, net price
        for (Map<String, Object> line : db.query(
                "SELECT item, lot, qty, trade_price, net_price FROM invoice_line WHERE so_nbr = ? ORDER BY line", order)) {
            revised.put(line.get("item") + "\t" + line.get("lot"), new Object[] {
                    line.get("item"), line.get("lot"), line.get("qty"), line.get("trade_price"), line.get("net_price")});
        }
        for (Map<String, Object> line : details) {
            String key = line.get("ItemCode") + "\t" + line.get("PriceLot");
            Object[] stored = revised.get(key);
            int qty = Fmt.decimal(line.get("RevisedQty")).intValue();
            if (stored == null || qty < 0) {
                return BackendServer.error("Invalid line: " + line.get("ItemCode") + " " + line.get("PriceLot"));
            }
            int increase = qty - Fmt.decimal(stored[2]).intValue();
            int available = stock(depot, (String) stored[0], (String) stored[1]);
            if (increase > available) {
                return BackendServer.error("Insufficient stock for " + stored[0] + " " + stored[1] + ". Available: " + available);
            }
            stored[2] = qty;
        }
        List<Object[]> kept = new ArrayList<>();
        for (Object[] line : revised.values()) {
            if (Fmt.decimal(line[2]).intValue() > 0) {
                kept.add(line);
            }
        }
        if (kept.isEmpty()) {
            return BackendServer.error("The revised invoice has no items");
        }
        db.transaction(() -> {
            db.update("DELETE FROM stock_move WHERE ref = ? AND move_type = 'SALE'", order);
            db.update("DELETE FROM invoice_line WHERE so_nbr = ?", order);
            writeLines(order, depot, invoice.get("so_date"), kept);
            return null;
        });
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Invoice " + order + " revised");
        return reply;
    }

    /** {depot} -> {error:false, data:[active price lot]}, by item name. */
    private Map<String, Object> priceList(Params p) throws Exception {
        String depot = p.require("depot");
        if (!depotExists(depot)) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("data", db.query(
                "SELECT p.item AS item_code, i.description AS item_desc, i.prod_line, p.lot AS price_lot,"
                        + " p.trade_price, p.discount AS trade_discount, p.trade_price - p.discount AS net_price"
                        + " FROM price_lot p JOIN item i ON i.code = p.item"
                        + " WHERE p.active ORDER BY i.description, p.lot"));
        return reply;
    }

    /**
     * {depot} -> {error:false, data:[lot in stock], total_items, total_qty_pc, total_qty_kg,
     * total_value}; item_type is the item's category, value = (trade_price - discount) * qty.
     */
    private Map<String, Object> stock(Params p) throws Exception {
        String depot = p.require("depot");
        if (!depotExists(depot)) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        List<Map<String, Object>> rows = db.query(
                "SELECT s.item AS item_code, i.description AS item_description, i.category AS item_type,"
                        + " i.conv_factor AS conversion_factor, s.lot AS price_lot, d.store_location AS location,"
                        + " p.trade_price, p.discount, s.qty AS qty_avail"
                        + " FROM v_stock s JOIN item i ON i.code = s.item"
                        + " JOIN price_lot p ON p.item = s.item AND p.lot = s.lot JOIN depot d ON d.code = s.depot"
                        + " WHERE s.depot = ? AND s.qty > 0 ORDER BY i.code, s.lot",
                depot);
        BigDecimal pcs = BigDecimal.ZERO;
        BigDecimal kg = BigDecimal.ZERO;
        BigDecimal value = BigDecimal.ZERO;
        for (Map<String, Object> row : rows) {
            BigDecimal qty = Fmt.decimal(row.get("qty_avail"));
            pcs = pcs.add(qty);
            kg = kg.add(qty.multiply(Fmt.decimal(row.get("conversion_factor"))));
            value = value.add(qty.multiply(Fmt.decimal(row.get("trade_price")).subtract(Fmt.decimal(row.get("discount")))));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("data", rows);
        reply.put("total_items", rows.size());
        reply.put("total_qty_pc", pcs);
        reply.put("total_qty_kg", kg);
        reply.put("total_value", value);
        return reply;
    }

    /** Inserts the lines (item, lot, qty, trade price, net price) numbered from 1, and their SALE moves. */
    private void writeLines(String soNbr, String depot, Object date, List<Object[]> lines) throws Exception {
        int n = 0;
        for (Object[] line : lines) {
            db.update("INSERT INTO invoice_line (so_nbr, line, item, lot, qty, trade_price, net_price) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    soNbr, ++n, line[0], line[1], line[2], line[3], line[4]);
            db.update("INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref) VALUES (?, ?, ?, ?, 'SALE', ?, ?)",
                    depot, line[0], line[1], date, -Fmt.decimal(line[2]).intValue(), soNbr);
        }
    }

    private int stock(String depot, String item, String lot) throws Exception {
        return Fmt.decimal(db.scalar(
                "SELECT COALESCE(SUM(qty), 0) FROM stock_move WHERE depot = ? AND item = ? AND lot = ?",
                depot, item, lot)).intValue();
    }

    private boolean depotExists(String depot) throws Exception {
        return db.one("SELECT code FROM depot WHERE code = ?", depot) != null;
    }

    private boolean customerOfDepot(String customer, String depot) throws Exception {
        return db.one("SELECT code FROM customer WHERE code = ? AND depot = ?", customer, depot) != null;
    }

    /** The "order_details" array of a JSON text {"order_details":[{...}, ...]}, or null when it is not one. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> jsonLines(String text) {
        try {
            Object lines = ((Map<String, Object>) Json.parse(text)).get("order_details");
            for (Object line : (List<Object>) lines) {
                if (!(line instanceof Map)) {
                    return null;
                }
            }
            return (List<Map<String, Object>>) lines;
        } catch (IllegalArgumentException | ClassCastException | NullPointerException | IndexOutOfBoundsException e) {
            return null;
        }
    }
}
