/*
 * Summarises one indent in a shipment list: its number, date, item category, ship-from and ship-to
 * details, totals in pieces, kilograms and lines, and a status string. All of it is set once and
 * read through getters.
 */
package models;

public class ShipmentListModel {

    String sIndentNumber;
    String sIndentDate;
    String sItemCategory;

    int iTotalQtyPcs;
    double dTotalQtyKg;
    int iTotalLines;

    String sIndentStatus;

    String sShipFrom;
    String sShipTo;
    String sShipToDescription;

    /**
     * Argument order differs from field order, because the three ship fields come right after the
     * category and before the totals and status. Positional calls must follow this signature, and
     * the totals are stored as given rather than summed here.
     */
    public ShipmentListModel(String sIndentNumber, String sIndentDate, String sItemCategory, String sShipFrom, String sShipTo, String sShipToDescription, int iTotalQtyPcs, double dTotalQtyKg, int iTotalLines, String sIndentStatus) {
        this.sIndentNumber = sIndentNumber;
        this.sIndentDate = sIndentDate;
        this.sItemCategory = sItemCategory;
        this.iTotalLines = iTotalLines;
        this.iTotalQtyPcs = iTotalQtyPcs;
        this.sIndentStatus = sIndentStatus;

        this.sShipFrom = sShipFrom;
        this.sShipTo = sShipTo;
        this.sShipToDescription = sShipToDescription;
        this.dTotalQtyKg = dTotalQtyKg;
    }

    public String getsIndentNumber() {
        return sIndentNumber;
    }

    public String getsIndentDate() {
        return sIndentDate;
    }

    public String getsItemCategory() {
        return sItemCategory;
    }

    public String getsShipFrom() {
        return sShipFrom;
    }

    public String getsShipTo() {
        return sShipTo;
    }

    public String getsShipToDescription() {
        return sShipToDescription;
    }

    public int getiTotalLines() {
        return iTotalLines;
    }

    public int getiTotalQtyPcs() {
        return iTotalQtyPcs;
    }

    public double getdTotalQtyKg() {
        return dTotalQtyKg;
    }

    public String getsIndentStatus() {
        return sIndentStatus;
    }
}
