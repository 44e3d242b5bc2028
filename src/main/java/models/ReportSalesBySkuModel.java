/*
 * Holds one row of a sales-by-SKU report: item identity, brand, product line, price lot, and the
 * quantities and value sold. All of it is fixed at construction and read back through getters with
 * no calculation.
 */
package models;

public class ReportSalesBySkuModel {
    String sRowType;
    String sItemCode;
    String sItemDescription;
    String sPriceLot;
    String sBrandCode;
    String sBrandName;
    String sProductLine;
    int iSoldQtyPc;
    double dSoldQtyKG;
    double dSoldValue;

    /**
     * Argument order differs from field order. Product line comes before brand code and name, and
     * price lot comes after them, so callers must pass values in this constructor's sequence
     * rather than the field listing.
     */
    public ReportSalesBySkuModel(String sRowType, String sItemCode, String sItemDescription, String sProductLine, String sBrandCode, String sBrandName, String sPriceLot, int iSoldQtyPc, double dSoldQtyKG, double dSoldValue) {
        this.sRowType = sRowType;
        this.sItemCode = sItemCode;
        this.sItemDescription = sItemDescription;
        this.sPriceLot = sPriceLot;
        this.sBrandCode = sBrandCode;
        this.sBrandName = sBrandName;
        this.sProductLine = sProductLine;
        this.iSoldQtyPc = iSoldQtyPc;
        this.dSoldQtyKG = dSoldQtyKG;
        this.dSoldValue = dSoldValue;
    }

    public String getsRowType() {
        return sRowType;
    }

    public String getsItemCode() {
        return sItemCode;
    }

    public String getsItemDescription() {
        return sItemDescription;
    }

    public String getsPriceLot() {
        return sPriceLot;
    }

    public String getsProductLine() {
        return sProductLine;
    }

    public String getsBrandCode() {
        return sBrandCode;
    }

    public String getsBrandName() {
        return sBrandName;
    }

    public double getdSoldQtyKG() {
        return dSoldQtyKG;
    }

    public int getiSoldQtyPc() {
        return iSoldQtyPc;
    }

    public double getdSoldValue() {
        return dSoldValue;
    }
}
