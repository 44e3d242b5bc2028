/*
 * Holds one received item line: what was shipped, and how many pieces were counted good, short or
 * damaged. The main constructor derives the image address from the item code and the shipped
 * weight from pieces times kilograms per piece. It also starts the good count at the shipped
 * count. After that, the three receipt counts change only through their setters.
 */
package models;

public class GrrEntryModel {

    // Attributes
    String  sRequisition;
    String  sItemCode;
    String  sItemDescription;
    String  sItemImage;
    String  sPriceLot;
    int     iQtyShippedPc;
    double  dQtyShippedKg;
    int     iQtyReceiptGood;
    int     iQtyReceiptShort;
    int     iQtyReceiptDamaged;

    /// Default Constructor
    public GrrEntryModel() {
    }


    /**
     * Short and damaged counts stay 0 here, so a fresh line reads as fully good. The default
     * constructor instead leaves every string null and every quantity zero.
     */
    public GrrEntryModel( String sRequisition, String sItemCode, String sItemDescription, String sPriceLot, double dKgPerPc, int iQtyShippedPc) {

        this.sRequisition       = sRequisition;
        this.sItemCode          = sItemCode;
        this.sItemDescription   = sItemDescription;
        this.sItemImage         = "http://android.erp-images.example/product_images/" + sItemCode + ".png";
        this.sPriceLot          = sPriceLot;
        this.iQtyShippedPc      = iQtyShippedPc;
        // Example: 12 pieces at 0.5 kg per piece give 6.0 kg. dKgPerPc is used only here and is
        // not stored.
        this.dQtyShippedKg      = iQtyShippedPc * dKgPerPc;

        // Good receipt quantity defaults to shipped quantity
        iQtyReceiptGood = iQtyShippedPc;
    }


    public String getsRequisition() {
        return sRequisition;
    }

    public String getsItemCode() {
        return sItemCode;
    }

    public String getsItemDescription() {
        return sItemDescription;
    }

    public String getsItemImage() {
        return sItemImage;
    }

    public String getsPriceLot() {
        return sPriceLot;
    }

    public int getiQtyShippedPc() {
        return iQtyShippedPc;
    }

    public double getdQtyShippedKg() {
        return dQtyShippedKg;
    }

    public void setiQtyReceiptGood(int iQtyReceiptGood) {
        this.iQtyReceiptGood = iQtyReceiptGood;
    }

    public void setiQtyReceiptShort(int iQtyReceiptShort) {
        this.iQtyReceiptShort = iQtyReceiptShort;
    }

    public void setiQtyReceiptDamaged(int iQtyReceiptDamaged) {
        this.iQtyReceiptDamaged = iQtyReceiptDamaged;
    }

    public int getiQtyReceiptGood() {
        return iQtyReceiptGood;
    }

    public int getiQtyReceiptShort() {
        return iQtyReceiptShort;
    }

    public int getiQtyReceiptDamaged() {
        return iQtyReceiptDamaged;
    }
}
