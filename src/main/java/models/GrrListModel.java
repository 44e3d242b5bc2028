/*
 * Summary row for one shipment: order and indent numbers, category, ship date, origin,
 * transporter, shipped totals and status. The constructor sets all ten fields, and each has a
 * getter but no setter. The fields are package-private, so only code in the models package can
 * change them after construction.
 */
package models;

public class GrrListModel {
    // Attributes
    String  sOrderNumber;
    String  sIndentNumber;
    String  sCategory;
    String  sShipDate;
    String  sShipFrom;
    String  sTransporter;
    int     iItemsShipped;
    int     iShippedQtyPc;
    double  dShippedQtyKg;
    String  sStatus;



    /**
     * Arguments are taken in field order and stored as given. The weight total is passed in rather
     * than derived from the pieces, unlike GrrEntryModel.
     */
    public GrrListModel(String sOrderNumber, String sIndentNumber, String sCategory, String sShipDate, String sShipFrom, String sTransporter, int iItemsShipped, int iShippedQtyPc, double dShippedQtyKg, String sStatus) {
        this.sOrderNumber   = sOrderNumber;
        this.sIndentNumber  = sIndentNumber;
        this.sCategory      = sCategory;
        this.sShipDate      = sShipDate;
        this.sShipFrom      = sShipFrom;
        this.sTransporter   = sTransporter;
        this.iItemsShipped  = iItemsShipped;
        this.iShippedQtyPc  = iShippedQtyPc;
        this.dShippedQtyKg  = dShippedQtyKg;
        this.sStatus        = sStatus;
    }

    public String getsIndentNumber() {
        return sIndentNumber;
    }

    public String getsOrderNumber() {
        return sOrderNumber;
    }

    public String getsCategory() {
        return sCategory;
    }

    public String getsShipDate() {
        return sShipDate;
    }

    public String getsShipFrom() {
        return sShipFrom;
    }

    public String getsTransporter() {
        return sTransporter;
    }

    public int getiItemsShipped() {
        return iItemsShipped;
    }

    public int getiShippedQtyPc() {
        return iShippedQtyPc;
    }

    public double getdShippedQtyKg() {
        return dShippedQtyKg;
    }

    public String getsStatus() {
        return sStatus;
    }
}
