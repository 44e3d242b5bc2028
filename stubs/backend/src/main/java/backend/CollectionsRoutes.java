// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store. This file is the collections and returns area: collection entry and list,
// the returnable items and the damage-return save.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** /collections/save.php, /collections/list.php, /sales/add_return.php and /sales/save_return.php */
final class CollectionsRoutes {

    private final Db db;

    CollectionsRoutes(Db db) {
        this.db = db;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/collections/save.php", this::saveCollection);
        routes.put("/collections/list.php", this::listCollections);
        routes.put("/sales/add_return.php", this::returnableItems);
        routes.put("/sales/save_return.php", this::saveReturn);
    }

    /**
     * {depot, customer, amount} -> {error:false, message}. Stores a collection dated today; as the
     * views compute them, it lowers the customer's balance and raises the depot's cash in hand.
     * The amount must be a number above 0.
     */
    private Map<String, Object> saveCollection(Params p) throws Exception {
        String depot = p.require("depot");
        String customer = p.require("customer");
        Map<String, Object> row = customerOf(depot, customer);
        if (row == null) {
            return BackendServer.error("Unknown customer: " + customer);
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.require("amount").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return BackendServer.error("Invalid amount: " + p.get("amount"));
        }
        if (amount.signum() <= 0) {
            return BackendServer.error("Collection amount must be more than 0.00");
        }
        db.update("INSERT INTO collection (depot, customer, col_date, amount) VALUES (?, ?, ?, ?)",
                depot, customer, LocalDate.now(), amount);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Collection of " + Fmt.amount(amount) + " from " + row.get("description") + " saved");
        return reply;
    }

    /**
     * {depot, from_date, to_date (yyyy-MM-dd)} -> {error:false, message, data:[{col_id, depot,
     * customer, cm_description, cm_address, col_date, col_amount, col_status, reversible}]}: the
     * depot's collections dated in the range, reversed ones included, oldest first. Only an
     * active collection is reversible.
     */
    private Map<String, Object> listCollections(Params p) throws Exception {
        String depot = p.require("depot");
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(p.require("from_date"));
            to = LocalDate.parse(p.require("to_date"));
        } catch (DateTimeParseException e) {
            return BackendServer.error("Invalid date: " + e.getParsedString());
        }
        List<Map<String, Object>> rows = db.query(
                "SELECT k.id AS col_id, k.depot, k.customer, c.description AS cm_description,"
                        + " c.address AS cm_address, FORMATDATETIME(k.col_date, 'yyyy-MM-dd') AS col_date,"
                        + " k.amount AS col_amount, k.status AS col_status,"
                        + " CASE WHEN k.status = 'active' THEN 'true' ELSE 'false' END AS reversible"
                        + " FROM collection k JOIN customer c ON c.code = k.customer"
                        + " WHERE k.depot = ? AND k.col_date BETWEEN ? AND ? ORDER BY k.col_date, k.id",
                depot, from, to);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", rows.size() + " collections");
        reply.put("data", rows);
        return reply;
    }

    /**
     * {depot, customer} -> the active price lots (net = trade - discount) in two shapes, one per
     * caller: data (one row per lot: item_code, item_desc, prod_line, conv_factor, price_lot,
     * trade_price, net_price) for the damage return, and items (item_code, description, lots:
     * [{price_lot, trade_price, discount, net_price}]) for SalesReturnActivity.
     */
    private Map<String, Object> returnableItems(Params p) throws Exception {
        String depot = p.require("depot");
        String customer = p.require("customer");
        if (customerOf(depot, customer) == null) {
            return BackendServer.error("Unknown customer: " + customer);
        }
        List<Map<String, Object>> lots = db.query(
                "SELECT i.code, i.description, i.prod_line, i.conv_factor, l.lot, l.trade_price, l.discount,"
                        + " l.trade_price - l.discount AS net_price"
                        + " FROM price_lot l JOIN item i ON i.code = l.item WHERE l.active ORDER BY i.code, l.lot");
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Map<String, Object>> items = new LinkedHashMap<>();
        for (Map<String, Object> lot : lots) {
            data.add(Json.obj("item_code", lot.get("code"), "item_desc", lot.get("description"),
                    "prod_line", lot.get("prod_line"), "conv_factor", lot.get("conv_factor"),
                    "price_lot", lot.get("lot"), "trade_price", lot.get("trade_price"),
                    "net_price", lot.get("net_price")));
            Map<String, Object> item = items.computeIfAbsent((String) lot.get("code"), code -> Json.obj(
                    "item_code", code, "description", lot.get("description"), "lots", new ArrayList<>()));
            @SuppressWarnings("unchecked")
            List<Object> itemLots = (List<Object>) item.get("lots");
            itemLots.add(Json.obj("price_lot", lot.get("lot"), "trade_price", lot.get("trade_price"),
                    "discount", lot.get("discount"), "net_price", lot.get("net_price")));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", items.size() + " items");
        reply.put("data", data);
        reply.put("items", new ArrayList<>(items.values()));
        return reply;
    }

    /**
     * {depot, customer, type, challan_from, challan_to, order_details = {"order_details":[{item,
     * lot, qty, tprice, nprice}]}} -> {error:false, message}. The app sends each returned quantity
     * negated ("-5.0"); the return is stored dated today with its lines in those negative
     * quantities, so that its value, -qty x nprice, comes off the customer's balance.
     * Damaged goods go back into no sellable stock, so no stock moves are written.
     */
    private Map<String, Object> saveReturn(Params p) throws Exception {
        String depot = p.require("depot");
        String customer = p.require("customer");
        String challanFrom = p.require("challan_from").trim();
        String challanTo = p.require("challan_to").trim();
        if (customerOf(depot, customer) == null) {
            return BackendServer.error("Unknown customer: " + customer);
        }
        if (challanFrom.isEmpty() || challanTo.isEmpty()) {
            return BackendServer.error("Challan from and to are required");
        }
        List<Object[]> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        try {
            Object details = ((Map<?, ?>) Json.parse(p.require("order_details"))).get("order_details");
            for (Object element : (List<?>) details) {
                Map<?, ?> line = (Map<?, ?>) element;
                // A code sent as a JSON number is taken as that number's text.
                String item = line.get("item") instanceof BigDecimal n ? n.toString() : (String) line.get("item");
                String lot = line.get("lot") instanceof BigDecimal n ? n.toString() : (String) line.get("lot");
                BigDecimal qty = new BigDecimal(line.get("qty").toString());
                BigDecimal tprice = new BigDecimal(line.get("tprice").toString());
                BigDecimal nprice = new BigDecimal(line.get("nprice").toString());
                if (db.one("SELECT lot FROM price_lot WHERE item = ? AND lot = ?", item, lot) == null) {
                    return BackendServer.error("Unknown item lot: " + item + " " + lot);
                }
                if (qty.signum() >= 0) {
                    return BackendServer.error("Return quantity must be negative: " + item + " " + lot);
                }
                lines.add(new Object[] {item, lot, qty, tprice, nprice});
                total = total.subtract(qty.multiply(nprice));
            }
        } catch (RuntimeException e) {
            return BackendServer.error("Invalid order_details: " + e.getMessage());
        }
        if (lines.isEmpty()) {
            return BackendServer.error("No items to return");
        }
        String retNbr = db.transaction(() -> {
            Object count = db.scalar("SELECT COUNT(*) FROM sales_return WHERE depot = ?", depot);
            String nbr = String.format("SR-%s-%04d", depot, ((Number) count).intValue() + 1);
            db.update("INSERT INTO sales_return (ret_nbr, depot, customer, ret_date, ret_type, challan_from, challan_to)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?)",
                    nbr, depot, customer, LocalDate.now(), p.get("type") == null ? "regular" : p.get("type"),
                    challanFrom, challanTo);
            for (int i = 0; i < lines.size(); i++) {
                Object[] l = lines.get(i);
                db.update("INSERT INTO sales_return_line (ret_nbr, line, item, lot, qty, trade_price, net_price)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", nbr, i + 1, l[0], l[1], l[2], l[3], l[4]);
            }
            return nbr;
        });
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Return " + retNbr + " saved: " + lines.size() + " items, " + Fmt.amount(total));
        return reply;
    }

    private Map<String, Object> customerOf(String depot, String customer) throws Exception {
        return db.one("SELECT description FROM customer WHERE code = ? AND depot = ?", customer, depot);
    }
}
