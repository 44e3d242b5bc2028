/*
 * Holds one line of an invoice: order, line number, item, quantity sold, price lot, trade and net
 * prices, and the line total.
 */
package models;

public class InvoiceViewModel {
    String sOrder;
    int iLineNo;
    String sItemCode;
    String sItemDesc;
    int iQtySold;
    String sPriceLot;
    double dTradePrice;
    double dNetPrice;
    double dLineTotal;

    /**
     * The line total is stored as passed, not computed here from price and quantity. Quantity sold
     * is the eighth argument, after both prices, although its field is declared before them, so
     * callers must keep that order.
     */
    public InvoiceViewModel(String sOrder, int iLineNo, String sItemCode, String sItemDesc, String sPriceLot, double dTradePrice, double dNetPrice, int iQtySold,
                            double dLineTotal) {
        this.sOrder = sOrder;
        this.iLineNo = iLineNo;
        this.sItemCode = sItemCode;
        this.sItemDesc = sItemDesc;
        this.iQtySold = iQtySold;
        this.sPriceLot = sPriceLot;
        this.dTradePrice = dTradePrice;
        this.dNetPrice = dNetPrice;
        this.dLineTotal = dLineTotal;
    }

    public String getOrder() {
        return sOrder;
    }

    public int getLineNo() {
        return iLineNo;
    }

    public String getItemCode() {
        return sItemCode;
    }

    public String getItemDesc() {
        return sItemDesc;
    }

    public int getQtySold() {
        return iQtySold;
    }

    public String getPriceLot() { return sPriceLot; }

    public double getTradePrice() { return dTradePrice; }

    public double getNetPrice() { return dNetPrice; }

    public double getLineTotal() { return dLineTotal; }
}
