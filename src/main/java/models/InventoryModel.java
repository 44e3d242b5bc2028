/*
 * Represents one stock item at a location, with its price lot, prices and quantity on hand.
 * Constructor arguments are stored as given. Net price and weight are not passed in; their getters
 * compute them each time they are called.
 */
package models;

public class InventoryModel {
    String sItemCode;
    String sItemDescription;
    String sItemType;
    double dConvFactor;
    String sPriceLot;
    String sLocation;
    double dTradePrice;
    double dDiscount;
    double dNetPrice;
    int iQtyOnHand;
    double dQtyOnHandKG;
    String sItemImage;

    public InventoryModel(String sItemCode, String sItemDescription, String sItemType, double dConvFactor, String sPriceLot, String sLocation, double dTradePrice,
                          double dDiscount, int iQtyOnHand) {
        this.sItemCode = sItemCode;
        this.sItemDescription = sItemDescription;
        this.sItemType = sItemType;
        this.dConvFactor = dConvFactor;
        this.sPriceLot = sPriceLot;
        this.sLocation = sLocation;
        this.dTradePrice = dTradePrice;
        this.dDiscount = dDiscount;
        this.iQtyOnHand = iQtyOnHand;
        this.sItemImage = "https://app.sales-portal.example/product_images/" + sItemCode + ".png";
    }

    public String getItemCode() {
        return sItemCode;
    }

    public String getItemDescription() {
        return sItemDescription;
    }

    public String getItemImage() {
        return sItemImage;
    }

    public String getItemType() { return sItemType; }

    public String getPriceLot() { return sPriceLot; }

    public String getLocation() { return sLocation; }

    public double getTradePrice() { return dTradePrice; }
    public double getDiscount() { return dDiscount; }
    /**
     * Net price subtracts the discount as an amount, not a percentage: a trade price of 100.0 less
     * 15.0 gives 85.0.
     */
    public double getNetPrice() { dNetPrice = dTradePrice - dDiscount;
        return dNetPrice; }
    public int getQtyOnHand() {
        return iQtyOnHand;
    }
    public double getQtyOnHandKG() {
        // Weight is stock in pieces times the conversion factor, e.g. 30 × 0.2 = 6.0 kg.
        dQtyOnHandKG = iQtyOnHand * dConvFactor;
        return dQtyOnHandKG;
    }
}
