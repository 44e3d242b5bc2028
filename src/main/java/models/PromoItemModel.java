/*
 * Links a sold item and lot to a promotional item, with an applied quantity, a free quantity, and
 * the promo item's price and conversion factor. The free total is not computed here: a caller sets
 * it, and getdFreeQtyValue then prices it.
 */
package models;

public class PromoItemModel {
    String sItemCode;
    String sItemLot;
    String sPromoItemCode;
    String sPromoItemDesc;
    Double dPromoItemConvFactor;
    String sPromoItemLot;
    int iAppliedQty;
    int iFreeQty;
    Double dPromoItemPrice;
    /**
     * Stays zero until setiFreeQtyTotal is called, so the free value reads 0.0 before then.
     */
    int iFreeQtyTotal;

    public PromoItemModel (String sItemCode, String sItemLot, String sPromoItemCode, String sPromoItemDesc, Double dPromoItemConvFactor, String sPromoItemLot, int iAppliedQty, int iFreeQty,
                           Double dPromoItemPrice) {
        this.sItemCode = sItemCode;
        this.sItemLot = sItemLot;
        this.sPromoItemCode = sPromoItemCode;
        this.sPromoItemDesc = sPromoItemDesc;
        this.sPromoItemLot = sPromoItemLot;
        this.iAppliedQty = iAppliedQty;
        this.iFreeQty = iFreeQty;
        this.dPromoItemPrice = dPromoItemPrice;

        this.dPromoItemConvFactor = dPromoItemConvFactor;
    }

    public String getsItemCode() {
        return sItemCode;
    }
    public String getsItemLot() {
        return sItemLot;
    }
    public String getsPromoItemCode() {
        return sPromoItemCode;
    }
    public String getsPromoItemDesc() { return sPromoItemDesc; }
    public Double getdPromoItemConvFactor() { return dPromoItemConvFactor; }
    public String getsPromoItemLot() {
        return sPromoItemLot;
    }
    public int getiAppliedQty() {
        return iAppliedQty;
    }
    public int getiFreeQty() {
        return iFreeQty;
    }
    public Double getdPromoItemPrice() { return dPromoItemPrice; }

    public void setiFreeQtyTotal(int iFreeQtyTotal) { this.iFreeQtyTotal = iFreeQtyTotal; }

    public int getiFreeQtyTotal() { return iFreeQtyTotal; }

    /**
     * Value is the promo price times the free total set by the caller, e.g. 12.5 × 4 = 50.0. The
     * price must be non-null, because unboxing null throws a NullPointerException.
     */
    public Double getdFreeQtyValue() {
        int iFreeQtyTotal = getiFreeQtyTotal();
        double dPromoItemPrice = getdPromoItemPrice();
        return dPromoItemPrice * iFreeQtyTotal;
    }
}
