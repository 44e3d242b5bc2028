/*
 * Carries one item-and-price-lot line of a stock reconciliation report, with opening, receipt,
 * issue, sales, adjusted and closing quantities in pieces. Every value is set once in the
 * constructor and only read afterwards.
 */
package models;

public class ReportStockReconModel {
    String sItemCode;
    String sItemDescription;
    String sPriceLot;
    int iOpeningQty;
    int iReceiptQty;
    int iIssueQty;
    int iSalesQty;
    int iAdjustedQty;
    int iClosingQty;

    /**
     * Each quantity is stored exactly as passed and the closing quantity is not derived from the
     * others here, so any balance between the movements must already hold in the caller's figures.
     */
    public ReportStockReconModel(String sItemCode, String sItemDescription, String sPriceLot, int iOpeningQty, int iReceiptQty, int iIssueQty, int iSalesQty, int iAdjustedQty, int iClosingQty) {
        this.sItemCode = sItemCode;
        this.sItemDescription = sItemDescription;
        this.sPriceLot = sPriceLot;
        this.iOpeningQty = iOpeningQty;
        this.iReceiptQty = iReceiptQty;
        this.iIssueQty = iIssueQty;
        this.iSalesQty = iSalesQty;
        this.iAdjustedQty = iAdjustedQty;
        this.iClosingQty = iClosingQty;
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

    public int getiOpeningQty() {
        return iOpeningQty;
    }

    public int getiReceiptQty() {
        return iReceiptQty;
    }

    public int getiIssueQty() {
        return iIssueQty;
    }

    public int getiSalesQty() {
        return iSalesQty;
    }

    public int getiAdjustedQty() {
        return iAdjustedQty;
    }

    public int getiClosingQty() {
        return iClosingQty;
    }
}
