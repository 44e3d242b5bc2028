/*
 * Holds one item that can be added to an indent, with its stock on hand and the quantity entered
 * for the line. Item data arrives through the constructor. The entered text and the line
 * quantities in pieces and kilograms are set afterwards by separate setters.
 */
package models;

public class IndentModel {
    String sItemCode;
    String sItemDescription;
    String sItemImage;
    int iQtyOnHand;
    /**
     * Raw text for this item, stored as given; nothing here converts it into the line quantities.
     */
    private String editTextValue;
    int iLineQtyPcs;
    double dLineQtyKg;
    double dQtyOnHandKG;
    double dConvFactor;

    public IndentModel() {}
    public IndentModel(String sItemCode, String sItemDescription, double dConvFactor, int iQtyOnHand) {
        this.sItemCode = sItemCode;
        this.sItemDescription = sItemDescription;
        this.dConvFactor = dConvFactor;
        this.iQtyOnHand = iQtyOnHand;
        this.sItemImage = "https://app.sales-portal.example/product_images/" + sItemCode + ".png";
    }

    public String getEditTextValue() {
        return editTextValue;
    }

    public void setEditTextValue(String editTextValue) {
        this.editTextValue = editTextValue;
    }

    /**
     * Setting pieces does not update the kilogram figure, so callers set both.
     */
    public void setLineQtyPcs(int iLineQtyPcs) {
        this.iLineQtyPcs = iLineQtyPcs;
    }

    public void setLineQtyKg(double dLineQtyKg) {
        this.dLineQtyKg = dLineQtyKg;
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

    public int getQtyOnHand() {
        return iQtyOnHand;
    }

    public int getLineQtyPcs() {
        return iLineQtyPcs;
    }

    public double getLineQtyKg() {
        return dLineQtyKg;
    }

    public double getQtyOnHandKG() {
        // Recomputed on each call from stock and conversion factor, e.g. 12 pcs × 0.5 = 6.0 kg.
        // After the no-argument constructor both inputs are zero.
        dQtyOnHandKG = iQtyOnHand * dConvFactor;
        return dQtyOnHandKG;
    }

    public double getConversionFactor() {
        return dConvFactor;
    }


}
