// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store. This file is the goods receipt (GRR) area: delivery orders (shipments) shipped
// to a depot, their receipt and the receipts list.
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** /grr/pending_grr.php, /grr/list.php, /grr/view.php and /grr/save.php */
final class GrrRoutes {

    private final Db db;

    GrrRoutes(Db db) {
        this.db = db;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/grr/pending_grr.php", this::pending);
        routes.put("/grr/list.php", this::list);
        routes.put("/grr/view.php", this::view);
        routes.put("/grr/save.php", this::save);
    }

    /** {depot} -> {error:false, message, records, data:[DO rows]}: the DOs to the depot still open. */
    private Map<String, Object> pending(Params p) throws Exception {
        return listReply(shipments(p.require("depot"), "open", null, null));
    }

    /**
     * {depot, dateFrom?, dateTo?, status?} -> as pending_grr.php. The dates bound the ship date
     * (the date each row shows); status "open" or "closed" selects that status, "all" or none
     * every status.
     */
    private Map<String, Object> list(Params p) throws Exception {
        String depot = p.require("depot");
        LocalDate from;
        LocalDate to;
        try {
            from = p.get("dateFrom") == null ? null : LocalDate.parse(p.get("dateFrom"));
            to = p.get("dateTo") == null ? null : LocalDate.parse(p.get("dateTo"));
        } catch (DateTimeParseException e) {
            return BackendServer.error("Invalid date: " + e.getParsedString());
        }
        String status = p.get("status");
        return listReply(shipments(depot, "all".equals(status) ? null : status, from, to));
    }

    private static Map<String, Object> listReply(List<Map<String, Object>> rows) {
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", rows.size() + " delivery orders");
        reply.put("records", rows.size());
        reply.put("data", rows);
        return reply;
    }

    /** The depot's DOs in the row shape both lists read, newest first; null filters are not applied. */
    private List<Map<String, Object>> shipments(String depot, String status, LocalDate from, LocalDate to)
            throws Exception {
        StringBuilder sql = new StringBuilder(
                "SELECT s.do_nbr AS ds_donbr, COALESCE(s.ind_nbr, '') AS ds_ind_nbr, s.category AS ds_prod_line,"
                        + " s.ship_date AS ds_ship_date, s.ship_from AS ds_ship_from, s.transporter AS transport_name,"
                        + " COUNT(l.line) AS line_count, COALESCE(SUM(l.qty_shipped), 0) AS qty_shipped_pc,"
                        + " CAST(COALESCE(SUM(l.qty_shipped * i.conv_factor), 0) AS DECIMAL(14,2)) AS qty_shipped_kg,"
                        + " s.status AS ds_status"
                        + " FROM shipment s LEFT JOIN shipment_line l ON l.do_nbr = s.do_nbr"
                        + " LEFT JOIN item i ON i.code = l.item"
                        + " WHERE s.ship_to = ?");
        List<Object> params = new ArrayList<>();
        params.add(depot);
        if (status != null) {
            sql.append(" AND s.status = ?");
            params.add(status);
        }
        if (from != null) {
            sql.append(" AND s.ship_date >= ?");
            params.add(from);
        }
        if (to != null) {
            sql.append(" AND s.ship_date <= ?");
            params.add(to);
        }
        sql.append(" GROUP BY s.do_nbr, s.ind_nbr, s.category, s.ship_date, s.ship_from, s.transporter, s.status"
                + " ORDER BY s.ship_date DESC, s.do_nbr DESC");
        return db.query(sql.toString(), params.toArray());
    }

    /**
     * {depot, stn} -> {error:false, message, header, details, summary}: one DO to the depot with
     * its lines (received quantities are 0 and rct_date "" until the GRR is saved).
     */
    private Map<String, Object> view(Params p) throws Exception {
        String depot = p.require("depot");
        String doNbr = p.require("stn");
        Map<String, Object> header = db.one(
                "SELECT do_nbr, COALESCE(ind_nbr, '') AS ind_nbr, ship_from, transporter, truck_no, driver_contact,"
                        + " ship_date, COALESCE(CAST(rct_date AS VARCHAR), '') AS rct_date, transport_loc,"
                        + " status AS ds_status"
                        + " FROM shipment WHERE do_nbr = ? AND ship_to = ?",
                doNbr, depot);
        if (header == null) {
            return BackendServer.error("DO not found: " + doNbr);
        }
        List<Map<String, Object>> details = db.query(
                "SELECT COALESCE(l.req_nbr, '') AS req_nbr, l.item AS item_code, i.description AS item_description,"
                        + " l.lot AS price_lot, i.conv_factor AS conversion_factor, l.qty_shipped,"
                        + " l.qty_good + l.qty_short + l.qty_damaged AS qty_receipt,"
                        + " l.qty_good, l.qty_short, l.qty_damaged"
                        + " FROM shipment_line l JOIN item i ON i.code = l.item"
                        + " WHERE l.do_nbr = ? ORDER BY l.line",
                doNbr);
        Map<String, Object> summary = db.one(
                "SELECT COUNT(*) AS total_items, COALESCE(SUM(l.qty_shipped), 0) AS total_qty_pc,"
                        + " CAST(COALESCE(SUM(l.qty_shipped * i.conv_factor), 0) AS DECIMAL(14,2)) AS total_qty_kg"
                        + " FROM shipment_line l JOIN item i ON i.code = l.item WHERE l.do_nbr = ?",
                doNbr);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", doNbr);
        reply.put("header", header);
        reply.put("details", details);
        reply.put("summary", summary);
        return reply;
    }

    /**
     * {depot, do_nbr, transport, grr_details} -> {error:false, message}. grr_details is
     * {"grr_details":[{req_nbr, item_nbr, price_lot, qty_good, qty_short, qty_damaged}, ...]}, one
     * element per line of the DO; good + short + damaged must equal the line's shipped pcs. Saving
     * stores the figures, closes the DO (rct_date today) and books the good pcs into the depot's
     * stock (stock_move RECEIPT). A DO already received is refused.
     */
    private Map<String, Object> save(Params p) throws Exception {
        String depot = p.require("depot");
        String doNbr = p.require("do_nbr");
        String transport = p.get("transport");
        String detailsText = p.require("grr_details");
        Map<String, Object> shipment = db.one(
                "SELECT status FROM shipment WHERE do_nbr = ? AND ship_to = ?", doNbr, depot);
        if (shipment == null) {
            return BackendServer.error("DO not found: " + doNbr);
        }
        if (!"open".equals(shipment.get("status"))) {
            return BackendServer.error(doNbr + " is already received");
        }
        List<?> entries;
        try {
            entries = (List<?>) ((Map<?, ?>) Json.parse(detailsText)).get("grr_details");
        } catch (RuntimeException e) {
            return BackendServer.error("Invalid grr_details");
        }
        List<Map<String, Object>> lines = db.query(
                "SELECT line, COALESCE(req_nbr, '') AS req_nbr, item, lot, qty_shipped"
                        + " FROM shipment_line WHERE do_nbr = ?",
                doNbr);
        if (entries == null || entries.size() != lines.size()) {
            return BackendServer.error("Every line of " + doNbr + " must be received");
        }
        List<int[]> receipts = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        try {
            for (Object element : entries) {
                Map<?, ?> entry = (Map<?, ?>) element;
                Map<String, Object> line = null;
                for (Map<String, Object> l : lines) {
                    if (l.get("req_nbr").equals(entry.get("req_nbr")) && l.get("item").equals(entry.get("item_nbr"))
                            && l.get("lot").equals(entry.get("price_lot"))) {
                        line = l;
                    }
                }
                if (line == null || !seen.add(line.get("line"))) {
                    return BackendServer.error("Item# " + entry.get("item_nbr") + " is not a line of " + doNbr);
                }
                int good = quantity(entry.get("qty_good"));
                int shortQty = quantity(entry.get("qty_short"));
                int damaged = quantity(entry.get("qty_damaged"));
                int shipped = ((Number) line.get("qty_shipped")).intValue();
                if (good < 0 || shortQty < 0 || damaged < 0) {
                    return BackendServer.error("Quantities must not be negative for Item# " + line.get("item"));
                }
                if (good + shortQty + damaged != shipped) {
                    return BackendServer.error("Receipt Qty(" + (good + shortQty + damaged)
                            + ") does not match with Shipped Qty(" + shipped + ") for Item# " + line.get("item"));
                }
                receipts.add(new int[] {((Number) line.get("line")).intValue(), good, shortQty, damaged});
            }
        } catch (ClassCastException | NullPointerException | ArithmeticException e) {
            return BackendServer.error("Invalid grr_details");
        }
        LocalDate today = LocalDate.now();
        db.transaction(() -> {
            for (int[] r : receipts) {
                db.update("UPDATE shipment_line SET qty_good = ?, qty_short = ?, qty_damaged = ?"
                        + " WHERE do_nbr = ? AND line = ?", r[1], r[2], r[3], doNbr, r[0]);
            }
            db.update("UPDATE shipment SET status = 'closed', rct_date = ?, transport_loc = COALESCE(?, transport_loc)"
                    + " WHERE do_nbr = ?", today, transport, doNbr);
            db.update("INSERT INTO stock_move (depot, item, lot, move_date, move_type, qty, ref)"
                    + " SELECT ?, item, lot, ?, 'RECEIPT', qty_good, do_nbr FROM shipment_line"
                    + " WHERE do_nbr = ? ORDER BY line", depot, today, doNbr);
            return null;
        });
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "GRR saved for " + doNbr);
        return reply;
    }

    /**
     * A grr_details quantity as an int, taken as it always was: a number written as a plain whole
     * number as a long (its low 32 bits; one past a long's range is refused), any other as a
     * double (cut toward zero, held within the int range).
     */
    private static int quantity(Object value) {
        BigDecimal n = (BigDecimal) value;
        return n.scale() == 0 ? (int) n.longValueExact() : (int) n.doubleValue();
    }
}
