// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store. This file is the indents area: indents a depot raises, and the shipments
// (delivery orders) a depot sends against the indents other depots raised on it.
package backend;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * /indents/stats.php, items_list.php, save.php, list.php, view.php, cancel.php and
 * /stn/pending_shipment.php, indent_details.php, save_shipment.php.
 * A line's open quantity is qty_req minus what shipments quoting its req_nbr have shipped; an
 * indent waits for shipment while it is APPROVED and one of its lines shipped from the depot is
 * still open. A new indent is PENDING and asks the factory for every line.
 */
final class IndentRoutes {

    /** Open pcs of every indent line. */
    private static final String OPEN_LINES =
            "SELECT l.ind_nbr, l.line, l.req_nbr, l.item, l.ship_from,"
                    + " l.qty_req - COALESCE((SELECT SUM(s.qty_shipped) FROM shipment_line s"
                    + " WHERE s.req_nbr = l.req_nbr), 0) AS open_qty"
                    + " FROM indent_line l";

    private static final String PENDING_SHIPMENTS =
            "SELECT i.ind_nbr, i.ind_date, i.category, i.depot, d.name, i.status,"
                    + " COUNT(*) AS line_count, SUM(o.open_qty) AS qty_open_pcs,"
                    + " SUM(o.open_qty * t.conv_factor) AS qty_open_kg"
                    + " FROM (" + OPEN_LINES + ") o"
                    + " JOIN indent i ON i.ind_nbr = o.ind_nbr"
                    + " JOIN depot d ON d.code = i.depot"
                    + " JOIN item t ON t.code = o.item"
                    + " WHERE o.ship_from = ? AND i.status = 'APPROVED' AND o.open_qty > 0"
                    + " GROUP BY i.ind_nbr, i.ind_date, i.category, i.depot, d.name, i.status"
                    + " ORDER BY i.ind_date, i.ind_nbr";

    private final Db db;

    IndentRoutes(Db db) {
        this.db = db;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/indents/stats.php", this::stats);
        routes.put("/indents/items_list.php", this::itemsList);
        routes.put("/indents/save.php", this::save);
        routes.put("/indents/list.php", this::list);
        routes.put("/indents/view.php", this::view);
        routes.put("/indents/cancel.php", this::cancel);
        routes.put("/stn/pending_shipment.php", this::pendingShipments);
        routes.put("/stn/indent_details.php", this::indentDetails);
        routes.put("/stn/save_shipment.php", this::saveShipment);
    }

    /** {depot} -> {stats:[{stat_left_value/label: pending indents, stat_right_value/label: approved indents}]}. */
    private Map<String, Object> stats(Params p) throws Exception {
        String depot = p.require("depot");
        Map<String, Object> counts = db.one(
                "SELECT COUNT(CASE WHEN status = 'PENDING' THEN 1 END) AS pending,"
                        + " COUNT(CASE WHEN status = 'APPROVED' THEN 1 END) AS approved"
                        + " FROM indent WHERE depot = ?",
                depot);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "");
        reply.put("stats", List.of(Json.obj(
                "stat_left_value", Fmt.count(counts.get("pending")),
                "stat_left_label", "Pending Indents",
                "stat_right_value", Fmt.count(counts.get("approved")),
                "stat_right_label", "Approved Indents")));
        return reply;
    }

    /** {depot, category} -> {data:[{item_code, item_description, conversion_factor, qty_avail}]}, qty_avail = the depot's stock. */
    private Map<String, Object> itemsList(Params p) throws Exception {
        String depot = p.require("depot");
        String category = p.require("category");
        List<Map<String, Object>> rows = db.query(
                "SELECT i.code AS item_code, i.description AS item_description, i.conv_factor AS conversion_factor,"
                        + " COALESCE((SELECT SUM(s.qty) FROM v_stock s WHERE s.depot = ? AND s.item = i.code), 0) AS qty_avail"
                        + " FROM item i WHERE i.category = ? ORDER BY i.code",
                depot, category);
        if (rows.isEmpty()) {
            return BackendServer.error("No items in category " + category);
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", rows.size() + " items");
        reply.put("data", rows);
        return reply;
    }

    /**
     * {depot, category, remarks, indent_details: {"indent_details":[{item, qty}]}} -> a PENDING
     * indent dated today with one line per entry, each asking the factory for qty pcs.
     */
    private Map<String, Object> save(Params p) throws Exception {
        String depot = p.require("depot");
        String category = p.require("category");
        String remarks = p.get("remarks") == null ? "" : p.get("remarks");
        Object details = ((Map<?, ?>) Json.parse(p.require("indent_details"))).get("indent_details");
        List<?> entries = (List<?>) details;
        if (entries.isEmpty()) {
            return BackendServer.error("No item has a quantity: nothing to save.");
        }
        List<Object[]> lines = new ArrayList<>();
        for (Object e : entries) {
            Map<?, ?> entry = (Map<?, ?>) e;
            String item = String.valueOf(entry.get("item"));
            Integer qty = wholeNumber(entry.get("qty"));
            if (qty == null || qty <= 0) {
                return BackendServer.error("Invalid quantity for item " + item + ": " + entry.get("qty"));
            }
            if (db.one("SELECT code FROM item WHERE code = ? AND category = ?", item, category) == null) {
                return BackendServer.error("Item " + item + " is not in category " + category);
            }
            lines.add(new Object[] {item, qty});
        }
        String indent = db.transaction(() -> {
            String nbr = next("indent", "ind_nbr", "IND-" + depot + "-");
            db.update("INSERT INTO indent (ind_nbr, depot, category, ind_date, remarks, status) VALUES (?, ?, ?, ?, ?, 'PENDING')",
                    nbr, depot, category, LocalDate.now(), remarks);
            for (int i = 0; i < lines.size(); i++) {
                db.update("INSERT INTO indent_line (ind_nbr, line, req_nbr, item, ship_from, qty_req, status)"
                                + " VALUES (?, ?, ?, ?, 'FACTORY', ?, 'PENDING')",
                        nbr, i + 1, next("indent_line", "req_nbr", "RQ-"), lines.get(i)[0], lines.get(i)[1]);
            }
            return nbr;
        });
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Indent " + indent + " saved");
        return reply;
    }

    /** {depot, dateFrom, dateTo} -> the depot's indents dated in the range, newest first. */
    private Map<String, Object> list(Params p) throws Exception {
        String depot = p.require("depot");
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(p.require("dateFrom"));
            to = LocalDate.parse(p.require("dateTo"));
        } catch (DateTimeParseException e) {
            return BackendServer.error("Invalid date: " + e.getParsedString());
        }
        List<Map<String, Object>> rows = db.query(
                "SELECT i.ind_nbr, i.ind_date, i.category, i.status, COUNT(l.line) AS line_count,"
                        + " COALESCE(SUM(l.qty_req), 0) AS qty_req_pcs"
                        + " FROM indent i LEFT JOIN indent_line l ON l.ind_nbr = i.ind_nbr"
                        + " WHERE i.depot = ? AND i.ind_date BETWEEN ? AND ?"
                        + " GROUP BY i.ind_nbr, i.ind_date, i.category, i.status"
                        + " ORDER BY i.ind_date DESC, i.ind_nbr DESC",
                depot, from, to);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            String status = (String) row.get("status");
            data.add(Json.obj(
                    "ind_nbr", row.get("ind_nbr"),
                    "ind_date", String.valueOf(row.get("ind_date")),
                    "ind_prod_line", row.get("category"),
                    "qty_req_pcs", row.get("qty_req_pcs"),
                    "line_count", row.get("line_count"),
                    "ind_status", status,
                    "ind_closed", status.equals("CLOSED") || status.equals("CANCELLED")));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", data.size() + " indents");
        reply.put("records", data.size());
        reply.put("data", data);
        return reply;
    }

    /** {depot, indent} -> the depot's indent, its lines and pre-formatted totals. */
    private Map<String, Object> view(Params p) throws Exception {
        String depot = p.require("depot");
        String nbr = p.require("indent");
        Map<String, Object> indent = db.one("SELECT * FROM indent WHERE ind_nbr = ? AND depot = ?", nbr, depot);
        if (indent == null) {
            return BackendServer.error("Indent " + nbr + " not found");
        }
        List<Map<String, Object>> lines = db.query(
                "SELECT l.item AS indd_part, t.description AS pt_desc, l.ship_from AS indd_shipfrom,"
                        + " l.req_nbr AS indd_req_nbr, t.conv_factor AS pt_um_conv, l.qty_req AS indd_qty_req,"
                        + " l.status AS indd_status"
                        + " FROM indent_line l JOIN item t ON t.code = l.item WHERE l.ind_nbr = ? ORDER BY l.line",
                nbr);
        long pcs = 0;
        BigDecimal kg = BigDecimal.ZERO;
        for (Map<String, Object> line : lines) {
            pcs += ((Number) line.get("indd_qty_req")).longValue();
            kg = kg.add(Fmt.decimal(line.get("pt_um_conv")).multiply(Fmt.decimal(line.get("indd_qty_req"))));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "");
        reply.put("ind_nbr", nbr);
        reply.put("ind_date", String.valueOf(indent.get("ind_date")));
        reply.put("ind_category", indent.get("category"));
        reply.put("ind_status", indent.get("status"));
        reply.put("data", lines);
        reply.put("line_count", Fmt.count(lines.size()));
        reply.put("total_qty_pc", pieces(pcs));
        reply.put("total_qty_kg", Fmt.amount(kg));
        return reply;
    }

    /** {depotCode, indentNumber} -> the depot's PENDING indent and its lines become CANCELLED. */
    private Map<String, Object> cancel(Params p) throws Exception {
        String depot = p.require("depotCode");
        String nbr = p.require("indentNumber");
        Object status = db.scalar("SELECT status FROM indent WHERE ind_nbr = ? AND depot = ?", nbr, depot);
        if (status == null) {
            return BackendServer.error("Indent " + nbr + " not found");
        }
        if (!"PENDING".equals(status)) {
            return BackendServer.error("Indent " + nbr + " is " + status + ": only a pending indent can be cancelled");
        }
        db.transaction(() -> {
            db.update("UPDATE indent SET status = 'CANCELLED' WHERE ind_nbr = ?", nbr);
            return db.update("UPDATE indent_line SET status = 'CANCELLED' WHERE ind_nbr = ?", nbr);
        });
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Indent " + nbr + " cancelled");
        return reply;
    }

    /** {shipFrom} -> the APPROVED indents with lines still open that this depot ships, with their open pcs and kg. */
    private Map<String, Object> pendingShipments(Params p) throws Exception {
        String shipFrom = p.require("shipFrom");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> row : db.query(PENDING_SHIPMENTS, shipFrom)) {
            data.add(Json.obj(
                    "ind_nbr", row.get("ind_nbr"),
                    "ind_date", String.valueOf(row.get("ind_date")),
                    "ind_prod_line", row.get("category"),
                    "indd_shipfrom", shipFrom,
                    "ind_shipto", row.get("depot"),
                    "ind_shipto_desc", row.get("name"),
                    "qty_open_pcs", row.get("qty_open_pcs"),
                    "qty_open_kg", row.get("qty_open_kg"),
                    "line_count", row.get("line_count"),
                    "ind_status", row.get("status")));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", data.size() + " indents");
        reply.put("query", PENDING_SHIPMENTS);
        reply.put("records", data.size());
        reply.put("data", data);
        return reply;
    }

    /**
     * {depot, indent} -> {indent:{ind_nbr, ind_date, ind_status, ship_to, ship_to_desc},
     * data:[{requisition, item_code, item_description, conversion_factor, qty_requested (the
     * open pcs), qty_available, lots:[{price_lot, qty_available}]}]}: the indent's open lines
     * this depot ships, with the lots it has in stock.
     */
    private Map<String, Object> indentDetails(Params p) throws Exception {
        String depot = p.require("depot");
        String nbr = p.require("indent");
        Map<String, Object> indent = db.one(
                "SELECT i.ind_nbr, i.ind_date, i.status, i.depot, d.name FROM indent i JOIN depot d ON d.code = i.depot"
                        + " WHERE i.ind_nbr = ? AND i.status = 'APPROVED'",
                nbr);
        List<Map<String, Object>> lines = indent == null ? List.of() : openLines(nbr, depot);
        if (lines.isEmpty()) {
            return BackendServer.error("Indent " + nbr + " has nothing to ship from " + depot);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> line : lines) {
            List<Map<String, Object>> lots = db.query(
                    "SELECT lot AS price_lot, qty AS qty_available FROM v_stock"
                            + " WHERE depot = ? AND item = ? AND qty > 0 ORDER BY lot",
                    depot, line.get("item"));
            long available = 0;
            for (Map<String, Object> lot : lots) {
                available += ((Number) lot.get("qty_available")).longValue();
            }
            data.add(Json.obj(
                    "requisition", line.get("req_nbr"),
                    "item_code", line.get("item"),
                    "item_description", line.get("description"),
                    "conversion_factor", line.get("conv_factor"),
                    "qty_requested", line.get("open_qty"),
                    "qty_available", available,
                    "lots", lots));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "");
        reply.put("indent", Json.obj(
                "ind_nbr", nbr,
                "ind_date", String.valueOf(indent.get("ind_date")),
                "ind_status", indent.get("status"),
                "ship_to", indent.get("depot"),
                "ship_to_desc", indent.get("name")));
        reply.put("data", data);
        return reply;
    }

    /**
     * {depot, indent, shipment_details: [{requisition, item_code, price_lot, qty}]} -> an open
     * shipment dated today from the depot to the indent's depot, one line per entry, and an
     * ISSUE stock move per line. No requisition may get more than its open pcs, no lot more than
     * the depot has of it.
     */
    private Map<String, Object> saveShipment(Params p) throws Exception {
        String depot = p.require("depot");
        String nbr = p.require("indent");
        List<?> entries = (List<?>) Json.parse(p.require("shipment_details"));
        Map<String, Object> indent = db.one("SELECT * FROM indent WHERE ind_nbr = ? AND status = 'APPROVED'", nbr);
        if (indent == null) {
            return BackendServer.error("Indent " + nbr + " is not approved for shipment");
        }
        if (entries.isEmpty()) {
            return BackendServer.error("No lot has a quantity: nothing to ship.");
        }
        Map<String, Map<String, Object>> open = new LinkedHashMap<>();
        for (Map<String, Object> line : openLines(nbr, depot)) {
            open.put((String) line.get("req_nbr"), line);
        }
        Map<String, Integer> byRequisition = new LinkedHashMap<>();
        Map<String, Integer> byLot = new LinkedHashMap<>();
        List<Object[]> lines = new ArrayList<>();
        for (Object e : entries) {
            Map<?, ?> entry = (Map<?, ?>) e;
            String requisition = String.valueOf(entry.get("requisition"));
            String item = String.valueOf(entry.get("item_code"));
            String lot = String.valueOf(entry.get("price_lot"));
            Integer qty = wholeNumber(entry.get("qty"));
            Map<String, Object> line = open.get(requisition);
            if (line == null || !item.equals(line.get("item"))) {
                return BackendServer.error("Requisition " + requisition + " of item " + item
                        + " is no open line of indent " + nbr);
            }
            if (qty == null || qty <= 0) {
                return BackendServer.error("Invalid quantity for item " + item + " lot " + lot + ": " + entry.get("qty"));
            }
            byRequisition.merge(requisition, qty, Integer::sum);
            byLot.merge(item + "/" + lot, qty, Integer::sum);
            lines.add(new Object[] {requisition, item, lot, qty});
        }
        for (Map.Entry<String, Integer> shipped : byRequisition.entrySet()) {
            long openQty = ((Number) open.get(shipped.getKey()).get("open_qty")).longValue();
            if (shipped.getValue() > openQty) {
                return BackendServer.error("Shipped quantity (" + shipped.getValue() + ") exceeds the open quantity ("
                        + openQty + ") of requisition " + shipped.getKey());
            }
        }
        for (Map.Entry<String, Integer> shipped : byLot.entrySet()) {
            String[] itemLot = shipped.getKey().split("/");
            Object stock = db.scalar("SELECT qty FROM v_stock WHERE depot = ? AND item = ? AND lot = ?",
                    depot, itemLot[0], itemLot[1]);
            long inStock = stock == null ? 0 : ((Number) stock).longValue();
            if (shipped.getValue() > inStock) {
                return BackendServer.error("Insufficient stock of " + itemLot[0] + " lot " + itemLot[1]
                        + ": " + inStock + " available, " + shipped.getValue() + " to ship");
            }
        }
        LocalDate today = LocalDate.now();
        String shipment = db.transaction(() -> {
            String doNbr = next("shipment", "do_nbr", "DO-");
            db.update("INSERT INTO shipment (do_nbr, ind_nbr, ship_from, ship_to, category, ship_date, status)"
                            + " VALUES (?, ?, ?, ?, ?, ?, 'open')",
                    doNbr, nbr, depot, indent.get("depot"), indent.get("category"), today);
            for (int i = 0; i < lines.size(); i++) {
                Object[] l = lines.get(i);
                db.update("INSERT INTO shipment_line (do_nbr, line, req_nbr, item, lot, qty_shipped) VALUES (?, ?, ?, ?, ?, ?)",
                        doNbr, i + 1, l[0], l[1], l[2], l[3]);
                db.update("INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref)"
                                + " VALUES (?, ?, ?, ?, 'ISSUE', ?, ?)",
                        depot, l[1], l[2], today, -((Integer) l[3]), doNbr);
            }
            return doNbr;
        });
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Shipment " + shipment + " saved");
        return reply;
    }

    /** The indent's lines shipped from the depot that are still open, with their item's description and factor. */
    private List<Map<String, Object>> openLines(String nbr, String shipFrom) throws Exception {
        return db.query(
                "SELECT o.req_nbr, o.item, o.open_qty, t.description, t.conv_factor FROM (" + OPEN_LINES + ") o"
                        + " JOIN item t ON t.code = o.item"
                        + " WHERE o.ind_nbr = ? AND o.ship_from = ? AND o.open_qty > 0 ORDER BY o.line",
                nbr, shipFrom);
    }

    /** The next free number prefix + 4 digits, counting on from the rows that carry the prefix. */
    private String next(String table, String column, String prefix) throws Exception {
        int n = ((Number) db.scalar("SELECT COUNT(*) FROM " + table + " WHERE " + column + " LIKE ?", prefix + "%")).intValue();
        String nbr;
        do {
            nbr = prefix + String.format(Locale.ROOT, "%04d", ++n);
        } while (db.scalar("SELECT 1 FROM " + table + " WHERE " + column + " = ?", nbr) != null);
        return nbr;
    }

    /** A whole number given as a JSON number or as its text, else null. */
    private static Integer wholeNumber(Object value) {
        try {
            return new BigDecimal(String.valueOf(value).trim()).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return null;
        }
    }

    /** Pieces as the app formats them: "1,250". */
    private static String pieces(long pcs) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(pcs);
    }
}
