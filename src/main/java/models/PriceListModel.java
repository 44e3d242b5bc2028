/*
 * Describes one price-list entry: item, product line, price lot, trade price, discount and net
 * price, plus an image address built from the item code.
 */
package models;

public class PriceListModel {
    String sItemCode;
    String sItemDescription;
    String sProductLine;
    String sPriceLot;
    double dTradePrice;
    double dDiscount;
    double dNetPrice;
    String sItemImage;

    public PriceListModel(String sItemCode, String sItemDescription, String sProductLine, String sPriceLot, double dTradePrice, double dDiscount, double dNetPrice) {
        this.sItemCode = sItemCode;
        this.sItemDescription = sItemDescription;
        this.sProductLine = sProductLine;
        this.sPriceLot = sPriceLot;
        this.dTradePrice = dTradePrice;
        this.dDiscount = dDiscount;
        // Net price is stored as passed and is not derived here from trade price and discount, so
        // the three values agree only if the caller passes matching values.
        this.dNetPrice = dNetPrice;
        this.sItemImage = "https://app.sales-portal.example/product_images/" + sItemCode + ".png";
    }

    public String getsItemCode() {
        return sItemCode;
    }

    public String getsItemDescription() {
        return sItemDescription;
    }
    public String getsProductLine() {
        return sProductLine;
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
    public String getsItemImage() {
        return sItemImage;
    }
}
