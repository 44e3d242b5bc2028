// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store. This file is the cash area: expenses, remittances and the cash-in-hand (CIH)
// reconciliation.
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /expenses/add.php, /expenses/save_rest.php, /expenses/list.php, /remittance/add.php,
 * /remittance/save.php, /remittance/list.php, /remittance/reverse.php, /remittance/pending.php,
 * /reports/CihReconciliation.php and /reports/CihReconciliationHistory.php.
 * Cash in hand is never stored: it is opening cash + collections - remittances - expenses +
 * adjustments (reversed collections and remittances left out), from view v_depot_cash for "now"
 * and from {@link #movements} for a range of dates.
 */
final class CashRoutes {

    private static final LocalDate BEGINNING = LocalDate.of(1900, 1, 1);

    private final Db db;

    CashRoutes(Db db) {
        this.db = db;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/expenses/add.php", this::expenseHeads);
        routes.put("/expenses/save_rest.php", this::saveExpenses);
        routes.put("/expenses/list.php", this::listExpenses);
        routes.put("/remittance/add.php", this::remittanceForm);
        routes.put("/remittance/save.php", this::saveRemittance);
        routes.put("/remittance/list.php", this::listRemittances);
        routes.put("/remittance/reverse.php", this::reverseRemittance);
        routes.put("/remittance/pending.php", this::pendingRemittances);
        routes.put("/reports/CihReconciliation.php", this::reconciliation);
        routes.put("/reports/CihReconciliationHistory.php", this::reconciliationHistory);
    }

    /**
     * {depot} -> {error:false, message, cash_in_hand, data:[{gl_code, gl_desc, project_enabled,
     * day_limit, projects:[{project_code, project_desc}]}]}. day_limit is what is left of the
     * head's limit today (the limit less the depot's expenses on it dated today, not below 0).
     */
    private Map<String, Object> expenseHeads(Params p) throws Exception {
        String depot = p.require("depot");
        BigDecimal cash = cashInHand(depot);
        if (cash == null) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        List<Map<String, Object>> heads = db.query(
                "SELECT h.gl_code, h.gl_desc, h.project_enabled,"
                        + " GREATEST(h.day_limit - COALESCE((SELECT SUM(e.amount) FROM expense e"
                        + " WHERE e.depot = ? AND e.gl_code = h.gl_code AND e.exp_date = ?), 0), 0) AS day_limit"
                        + " FROM expense_head h ORDER BY h.gl_code",
                depot, LocalDate.now());
        for (Map<String, Object> head : heads) {
            head.put("projects", db.query(
                    "SELECT project_code, project_desc FROM expense_project WHERE gl_code = ? ORDER BY project_code",
                    head.get("gl_code")));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", heads.size() + " expense heads");
        reply.put("cash_in_hand", cash);
        reply.put("data", heads);
        return reply;
    }

    /**
     * {depot, exp_details: {"exp_details":[{gl_code, project_code, exp_amount}, ...]}} -> one batch
     * of expenses dated today, status pending. Refused when a line is unknown or not above 0, when
     * the total exceeds cash in hand, or when a head's expenses today would pass its day limit.
     */
    private Map<String, Object> saveExpenses(Params p) throws Exception {
        String depot = p.require("depot");
        BigDecimal cash = cashInHand(depot);
        if (cash == null) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        List<?> lines = expenseLines(p.require("exp_details"));
        if (lines == null) {
            return BackendServer.error("Invalid expense details: " + p.get("exp_details"));
        }
        if (lines.isEmpty()) {
            return BackendServer.error("No expense lines were sent");
        }
        LocalDate today = LocalDate.now();
        BigDecimal total = BigDecimal.ZERO;
        Map<String, BigDecimal> byHead = new LinkedHashMap<>();
        for (Object o : lines) {
            Map<?, ?> line = (Map<?, ?>) o;
            String gl = String.valueOf(line.get("gl_code"));
            String project = String.valueOf(line.get("project_code"));
            BigDecimal amount = Fmt.decimal(line.get("exp_amount"));
            Map<String, Object> head = db.one("SELECT project_enabled FROM expense_head WHERE gl_code = ?", gl);
            if (head == null) {
                return BackendServer.error("Unknown expense head: " + gl);
            }
            boolean projectOk = Boolean.TRUE.equals(head.get("project_enabled"))
                    ? db.one("SELECT 1 FROM expense_project WHERE gl_code = ? AND project_code = ?", gl, project) != null
                    : project.isEmpty();
            if (!projectOk) {
                return BackendServer.error("Unknown project '" + project + "' for expense head " + gl);
            }
            if (amount.signum() <= 0) {
                return BackendServer.error("Expense amount must be above 0 (" + gl + ")");
            }
            total = total.add(amount);
            byHead.merge(gl, amount, BigDecimal::add);
        }
        if (total.compareTo(cash) > 0) {
            return BackendServer.error("Expense amount " + Fmt.amount(total) + " exceeds cash in hand " + Fmt.amount(cash));
        }
        for (Map.Entry<String, BigDecimal> head : byHead.entrySet()) {
            Map<String, Object> limit = db.one(
                    "SELECT h.gl_desc, h.day_limit, COALESCE((SELECT SUM(e.amount) FROM expense e"
                            + " WHERE e.depot = ? AND e.gl_code = h.gl_code AND e.exp_date = ?), 0) AS spent"
                            + " FROM expense_head h WHERE h.gl_code = ?",
                    depot, today, head.getKey());
            if (Fmt.decimal(limit.get("spent")).add(head.getValue()).compareTo(Fmt.decimal(limit.get("day_limit"))) > 0) {
                return BackendServer.error("Expense on " + limit.get("gl_desc") + " exceeds its day limit "
                        + Fmt.amount(limit.get("day_limit")));
            }
        }
        String batch = String.format("EXB-%s-%04d", depot,
                ((Number) db.scalar("SELECT COUNT(DISTINCT batch) FROM expense WHERE depot = ?", depot)).intValue() + 1);
        db.transaction(() -> {
            for (Object o : lines) {
                Map<?, ?> line = (Map<?, ?>) o;
                db.update("INSERT INTO expense (batch, depot, gl_code, project_code, exp_date, amount) VALUES (?, ?, ?, ?, ?, ?)",
                        batch, depot, String.valueOf(line.get("gl_code")), String.valueOf(line.get("project_code")),
                        today, Fmt.decimal(line.get("exp_amount")));
            }
            return null;
        });
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Expense batch " + batch + " of " + Fmt.amount(total) + " is saved");
        return reply;
    }

    /** The list under "exp_details" in the JSON text, or null when the text is no such JSON. */
    private static List<?> expenseLines(String json) {
        try {
            List<?> lines = (List<?>) ((Map<?, ?>) Json.parse(json)).get("exp_details");
            for (Object line : lines) {
                if (!(line instanceof Map)) {
                    return null;
                }
            }
            return lines;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** {depot, from_date, to_date} -> {error:false, records, data:[expense rows]}, oldest first. */
    private Map<String, Object> listExpenses(Params p) throws Exception {
        LocalDate[] range = range(p.require("from_date"), p.require("to_date"));
        if (range == null) {
            return BackendServer.error("Invalid dates");
        }
        List<Map<String, Object>> rows = db.query(
                "SELECT e.id AS exp_id, e.batch AS exp_batch, e.gl_code AS exp_account, h.gl_desc AS gl_description,"
                        + " e.project_code AS exp_project, x.project_desc AS prj_desc,"
                        + " CAST(e.exp_date AS VARCHAR) AS exp_date, e.amount AS exp_amount, e.status AS exp_status,"
                        + " e.approved_amount AS exp_approved"
                        + " FROM expense e JOIN expense_head h ON h.gl_code = e.gl_code"
                        + " LEFT JOIN expense_project x ON x.gl_code = e.gl_code AND x.project_code = e.project_code"
                        + " WHERE e.depot = ? AND e.exp_date BETWEEN ? AND ? ORDER BY e.exp_date, e.id",
                p.require("depot"), range[0], range[1]);
        for (Map<String, Object> row : rows) {
            row.put("exp_approvedAmount", row.remove("exp_approved"));
        }
        return listReply(rows);
    }

    /**
     * {depot} -> {error:false, message, cash_in_hand, banks:[{account, description, type}],
     * customers:[{cm_customer, cm_description}]} (the depot's customers).
     */
    private Map<String, Object> remittanceForm(Params p) throws Exception {
        String depot = p.require("depot");
        BigDecimal cash = cashInHand(depot);
        if (cash == null) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "");
        reply.put("cash_in_hand", cash);
        reply.put("banks", db.query(
                "SELECT account, description, acc_type AS type FROM bank_account ORDER BY account"));
        reply.put("customers", db.query(
                "SELECT code AS cm_customer, description AS cm_description FROM customer WHERE depot = ? ORDER BY code",
                depot));
        return reply;
    }

    /**
     * {depot, rem_type (DDPO | ONLINE), account, customer (a DDPO's customer; "" for ONLINE),
     * amount, branch, reference, rem_date yyyy-MM-dd} -> a pending remittance. Refused when the
     * amount is not above 0 or exceeds cash in hand.
     */
    private Map<String, Object> saveRemittance(Params p) throws Exception {
        String depot = p.require("depot");
        String type = p.require("rem_type");
        String account = p.require("account");
        String customer = p.require("customer");
        BigDecimal cash = cashInHand(depot);
        if (cash == null) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        if (!type.equals("DDPO") && !type.equals("ONLINE")) {
            return BackendServer.error("Unknown remittance type: " + type);
        }
        if (db.one("SELECT 1 FROM bank_account WHERE account = ?", account) == null) {
            return BackendServer.error("Unknown bank account: " + account);
        }
        if (type.equals("DDPO")
                ? db.one("SELECT 1 FROM customer WHERE code = ? AND depot = ?", customer, depot) == null
                : !customer.isEmpty()) {
            return BackendServer.error("Invalid customer '" + customer + "' for a " + type + " remittance");
        }
        BigDecimal amount;
        LocalDate date;
        try {
            amount = new BigDecimal(p.require("amount").trim());
            date = LocalDate.parse(p.require("rem_date"));
        } catch (NumberFormatException | DateTimeParseException e) {
            return BackendServer.error("Invalid amount or date");
        }
        if (amount.signum() <= 0) {
            return BackendServer.error("Remittance amount must be above 0");
        }
        if (amount.compareTo(cash) > 0) {
            return BackendServer.error("Remittance amount " + Fmt.amount(amount) + " exceeds cash in hand " + Fmt.amount(cash));
        }
        db.update("INSERT INTO remittance (depot, rem_type, rem_date, customer, bank_account, branch, bank_ref, amount)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                depot, type, date, customer.isEmpty() ? null : customer, account,
                p.require("branch"), p.require("reference"), amount);
        Object id = db.scalar("SELECT MAX(id) FROM remittance WHERE depot = ?", depot);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Remittance #" + id + " of " + Fmt.amount(amount) + " is saved");
        return reply;
    }

    /**
     * {site, from_date, to_date} -> {error:false, message, records, data:[remittance rows]}, oldest
     * first. rem_reversible is "true" only while a remittance is pending.
     */
    private Map<String, Object> listRemittances(Params p) throws Exception {
        LocalDate[] range = range(p.require("from_date"), p.require("to_date"));
        if (range == null) {
            return BackendServer.error("Invalid dates");
        }
        return listReply(db.query(
                "SELECT r.id AS rem_id, r.rem_type, CAST(r.rem_date AS VARCHAR) AS rem_date,"
                        + " COALESCE(r.customer, '') AS rem_customer, COALESCE(c.description, '') AS rem_customer_desc,"
                        + " r.bank_account AS rem_bank, r.branch AS rem_branch, r.bank_ref AS rem_ref, r.amount AS rem_amount,"
                        + " b.bank_name, r.remarks AS rem_remarks, r.status AS rem_status,"
                        + " CASE WHEN r.status = 'pending' THEN 'true' ELSE 'false' END AS rem_reversible,"
                        + " r.deposit_slip AS rem_image"
                        + " FROM remittance r JOIN bank_account b ON b.account = r.bank_account"
                        + " LEFT JOIN customer c ON c.code = r.customer"
                        + " WHERE r.depot = ? AND r.rem_date BETWEEN ? AND ? ORDER BY r.rem_date, r.id",
                p.require("site"), range[0], range[1]));
    }

    /** {depotCode, remittanceId} -> marks a pending remittance of the depot reversed. */
    private Map<String, Object> reverseRemittance(Params p) throws Exception {
        int id;
        try {
            id = Integer.parseInt(p.require("remittanceId"));
        } catch (NumberFormatException e) {
            return BackendServer.error("Invalid remittance id: " + p.get("remittanceId"));
        }
        Object status = db.scalar("SELECT status FROM remittance WHERE id = ? AND depot = ?", id, p.require("depotCode"));
        if (status == null) {
            return BackendServer.error("Remittance #" + id + " not found");
        }
        if (!"pending".equals(status)) {
            return BackendServer.error("Remittance #" + id + " is " + status + " and cannot be reversed");
        }
        db.update("UPDATE remittance SET status = 'reversed' WHERE id = ?", id);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", "Remittance #" + id + " is reversed");
        return reply;
    }

    /** {site, from_date, to_date} -> {error:false, message, records, data:[pending remittances]}. */
    private Map<String, Object> pendingRemittances(Params p) throws Exception {
        LocalDate[] range = range(p.require("from_date"), p.require("to_date"));
        if (range == null) {
            return BackendServer.error("Invalid dates");
        }
        return listReply(db.query(
                "SELECT r.id, r.rem_type, CAST(r.rem_date AS VARCHAR) AS rem_date, COALESCE(r.customer, '') AS customer,"
                        + " COALESCE(c.description, '') AS customer_desc, b.bank_name, r.branch AS bank_branch, r.bank_ref,"
                        + " r.status, r.deposit_slip, r.amount"
                        + " FROM remittance r JOIN bank_account b ON b.account = r.bank_account"
                        + " LEFT JOIN customer c ON c.code = r.customer"
                        + " WHERE r.depot = ? AND r.status = 'pending' AND r.rem_date BETWEEN ? AND ?"
                        + " ORDER BY r.rem_date, r.id",
                p.require("site"), range[0], range[1]));
    }

    /**
     * {depot, dateFrom, dateTo} -> {error:false, records:1, data:[{opening, collection, remittance,
     * expense, adjustment, closing}]}: opening is the cash in hand before dateFrom, closing =
     * opening + collection - remittance - expense + adjustment over the dates asked.
     */
    private Map<String, Object> reconciliation(Params p) throws Exception {
        String depot = p.require("depot");
        LocalDate[] range = range(p.require("dateFrom"), p.require("dateTo"));
        if (range == null) {
            return BackendServer.error("Invalid dates: from " + p.get("dateFrom") + " to " + p.get("dateTo"));
        }
        BigDecimal opening = opening(depot, range[0]);
        if (opening == null) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        return listReply(List.of(cihRow(opening, movements(depot, range[0], range[1]))));
    }

    /** {depot, dateFrom, dateTo} -> one reconciliation row per day (eff_date yyyy-MM-dd), oldest first. */
    private Map<String, Object> reconciliationHistory(Params p) throws Exception {
        String depot = p.require("depot");
        LocalDate[] range = range(p.require("dateFrom"), p.require("dateTo"));
        if (range == null) {
            return BackendServer.error("Invalid dates: from " + p.get("dateFrom") + " to " + p.get("dateTo"));
        }
        BigDecimal opening = opening(depot, range[0]);
        if (opening == null) {
            return BackendServer.error("Unknown depot: " + depot);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LocalDate day = range[0]; !day.isAfter(range[1]); day = day.plusDays(1)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("eff_date", day.toString());
            row.putAll(cihRow(opening, movements(depot, day, day)));
            opening = (BigDecimal) row.get("closing");
            rows.add(row);
        }
        return listReply(rows);
    }

    /** The depot's cash in hand now (view v_depot_cash), or null for an unknown depot. */
    private BigDecimal cashInHand(String depot) throws Exception {
        Object cash = db.scalar("SELECT cash_in_hand FROM v_depot_cash WHERE depot = ?", depot);
        return cash == null ? null : Fmt.decimal(cash);
    }

    /** Cash in hand before the day: opening cash plus every movement dated earlier; null for an unknown depot. */
    private BigDecimal opening(String depot, LocalDate day) throws Exception {
        Object cash = db.scalar("SELECT opening_cash FROM depot WHERE code = ?", depot);
        if (cash == null) {
            return null;
        }
        BigDecimal[] m = movements(depot, BEGINNING, day.minusDays(1));
        return Fmt.decimal(cash).add(m[0]).subtract(m[1]).subtract(m[2]).add(m[3]);
    }

    /** {collections, remittances, expenses, adjustments} dated from..to (reversed documents left out). */
    private BigDecimal[] movements(String depot, LocalDate from, LocalDate to) throws Exception {
        Map<String, Object> row = db.one(
                "SELECT (SELECT COALESCE(SUM(amount), 0) FROM collection"
                        + " WHERE depot = ? AND status <> 'reversed' AND col_date BETWEEN ? AND ?) AS c,"
                        + " (SELECT COALESCE(SUM(amount), 0) FROM remittance"
                        + " WHERE depot = ? AND status <> 'reversed' AND rem_date BETWEEN ? AND ?) AS r,"
                        + " (SELECT COALESCE(SUM(amount), 0) FROM expense WHERE depot = ? AND exp_date BETWEEN ? AND ?) AS e,"
                        + " (SELECT COALESCE(SUM(amount), 0) FROM cash_adjustment WHERE depot = ? AND adj_date BETWEEN ? AND ?) AS a",
                depot, from, to, depot, from, to, depot, from, to, depot, from, to);
        return row.values().stream().map(Fmt::decimal).toArray(BigDecimal[]::new);
    }

    private static Map<String, Object> cihRow(BigDecimal opening, BigDecimal[] m) {
        return Json.obj("opening", opening, "collection", m[0], "remittance", m[1], "expense", m[2],
                "adjustment", m[3], "closing", opening.add(m[0]).subtract(m[1]).subtract(m[2]).add(m[3]));
    }

    /** {error:false, message:"<n> records", records:n, data:rows}. */
    private static Map<String, Object> listReply(List<Map<String, Object>> rows) {
        Map<String, Object> reply = BackendServer.ok();
        reply.put("message", rows.size() + " records");
        reply.put("records", rows.size());
        reply.put("data", rows);
        return reply;
    }

    /** The two yyyy-MM-dd dates, or null when one is no date or the first is after the second. */
    private static LocalDate[] range(String from, String to) {
        try {
            LocalDate[] range = {LocalDate.parse(from), LocalDate.parse(to)};
            return range[0].isAfter(range[1]) ? null : range;
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
