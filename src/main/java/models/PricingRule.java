/*
 * Carries one pricing rule for an item and price lot: a rule type, the entity it applies to, an
 * applicable quantity, trade price, discount, net price and a description. The constructor stores
 * every argument as given, and the class offers only getters; it does not evaluate the rule
 * itself.
 */
package models;

public class PricingRule {
    String sItemCode;
    String sPriceLot;
    int iLotId;
    String sRuleType;
    String sApplyToEntity;
    int iApplicableQty;
    double dTradePrice;
    double dDiscount;
    double dNetPrice;
    String sDescription;

    /**
     * Seven arguments are strings or ints in a long run, so keep the order item, lot, lot id,
     * type, entity, quantity, then the three prices and the description. Net price is stored as
     * passed, not recomputed.
     */
    public PricingRule(String sItemCode, String sPriceLot, int iLotId, String sRuleType, String sApplyToEntity,
                       int iApplicableQty, double dTradePrice, double dDiscount, double dNetPrice, String sDescription) {
        this.sItemCode = sItemCode;
        this.sPriceLot = sPriceLot;
        this.iLotId = iLotId;
        this.sRuleType = sRuleType;
        this.sApplyToEntity = sApplyToEntity;
        this.iApplicableQty = iApplicableQty;
        this.dTradePrice = dTradePrice;
        this.dDiscount = dDiscount;
        this.dNetPrice = dNetPrice;
        this.sDescription = sDescription;
    }

    public String getsItemCode() {
        return sItemCode;
    }

    public String getsDescription() { return sDescription; }

    public String getsPriceLot() {
        return sPriceLot;
    }

    public int getiLotId() {
        return iLotId;
    }

    public String getsRuleType() {
        return sRuleType;
    }

    public String getsApplyToEntity() {
        return sApplyToEntity;
    }

    public int getiApplicableQty() {
        return iApplicableQty;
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
