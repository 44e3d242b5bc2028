/*
 * Represents one line of an existing sales order under edit. The original pieces, kilograms and
 * total sit beside revised values, which start as copies and are then changed through setters,
 * while available stock is kept for reference.
 */
package models;

public class SalesEditEntryModel {
    String sItemCode;
    String sItemImage;
    String sItemDescription;
    double dConvFactor;
    String sPriceLot;
    double dTradePrice;
    double dNetPrice;
    int iLineQtyPc;
    double dLineQtyKg;
    double dLineTotal;
    int iQtyAvailable;
    int iRevisedLineQtyPc;
    double dRevisedLineQtyKg;
    double dRevisedLineTotal;
    String sOrderTotal;

    public SalesEditEntryModel(String sItemCode, String sItemDescription, double dConvFactor, String sPriceLot, double dTradePrice, double dNetPrice, int iLineQtyPc, int iQtyAvailable) {
        this.sItemCode = sItemCode;
        // The image path is built by appending the item code and a .png suffix to a fixed base
        // path.
        this.sItemImage = "http://android.catalog-two.example/product_images/" + sItemCode + ".png";
        this.sItemDescription = sItemDescription;
        this.dConvFactor = dConvFactor;
        this.sPriceLot = sPriceLot;
        this.dTradePrice = dTradePrice;
        this.dNetPrice = dNetPrice;
        this.iLineQtyPc = iLineQtyPc;
        // Revised pieces, kilograms and total start equal to the original line, so an untouched
        // line shows no change.
        this.iRevisedLineQtyPc = iLineQtyPc;
        this.iQtyAvailable = iQtyAvailable;
        // Kilograms and total both derive from pieces: 3 pieces with a conversion factor of 0.5
        // and a net price of 10 give 1.5 kg and a total of 30.
        this.dLineQtyKg = this.iLineQtyPc * this.dConvFactor;
        this.dLineTotal = this.iLineQtyPc * this.dNetPrice;
        // These copies must come after the two lines above, since they read the values computed
        // there.
        this.dRevisedLineTotal = this.dLineTotal;
        this.dRevisedLineQtyKg = this.dLineQtyKg;
    }

    public String getsItemCode() {
        return sItemCode;
    }

    public String getsItemImage() {
        return sItemImage;
    }

    public String getsItemDescription() {
        return sItemDescription;
    }

    public double getdConvFactor() {
        return dConvFactor;
    }

    public String getsPriceLot() {
        return sPriceLot;
    }

    public double getdTradePrice() {
        return dTradePrice;
    }

    public double getdNetPrice() {
        return dNetPrice;
    }

    public int getiLineQtyPc() {
        return iLineQtyPc;
    }

    public double getdLineQtyKg() {
        return dLineQtyKg;
    }

    public double getdLineTotal() {
        return dLineTotal;
    }

    public int getiQtyAvailable() {
        return iQtyAvailable;
    }

    /**
     * The revised setters are independent, so setting pieces does not recompute kilograms or
     * total. Callers must set all three together to keep them consistent.
     */
    public void setiRevisedLineQtyPc(int iRevisedLineQtyPc) {
        this.iRevisedLineQtyPc = iRevisedLineQtyPc;
    }

    public int getiRevisedLineQtyPc() {
        return iRevisedLineQtyPc;
    }

    public void setdRevisedLineQtyKg(double dRevisedLineQtyKg) {
        this.dRevisedLineQtyKg = dRevisedLineQtyKg;
    }

    public double getdRevisedLineQtyKg() {
        return dRevisedLineQtyKg;
    }

    public void setdRevisedLineTotal(double dRevisedLineTotal) {
        this.dRevisedLineTotal = dRevisedLineTotal;
    }

    public double getdRevisedLineTotal() {
        return dRevisedLineTotal;
    }

}
