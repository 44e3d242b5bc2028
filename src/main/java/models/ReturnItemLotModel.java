/*
 * Describes one price lot of a returnable item with its trade price, discount and net price, all
 * set once in the constructor.
 */
package models;

public class ReturnItemLotModel {
    String sItemCode;
    String sPriceLot;
    double dTradePrice;
    double dDiscount;
    double dNetPrice;

    /**
     * The net price is stored as given and is not computed here from trade price and discount.
     */
    public ReturnItemLotModel(String sItemCode, String sPriceLot, double dTradePrice, double dDiscount, double dNetPrice) {
        this.sItemCode = sItemCode;
        this.sPriceLot = sPriceLot;
        this.dTradePrice = dTradePrice;
        this.dDiscount = dDiscount;
        this.dNetPrice = dNetPrice;
    }

    public String getsPriceLot() {
        return sPriceLot;
    }

    public double getdTradePrice() {
        return dTradePrice;
    }

    public double getdDiscount() {
        return dDiscount;
    }

    public double getdNetPrice() {
        return dNetPrice;
    }
}
