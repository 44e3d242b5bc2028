/*
 * Holds one line of a requisition shipment against its receipt: the item, its price lot, the
 * pieces shipped, and the good, short and damaged counts. The constructor sets every field once
 * and derives two of them, the image address and the shipped weight; the getters only read.
 */
package models;

public class GrrViewModel {
    String sRequisition;
    String sItemCode;
    String sItemDescription;
    String sItemImage;
    String sPriceLot;

    int iQtyShippedPc;
    double dQtyShippedKg;
    int iQtyReceiptGood;
    int iQtyReceiptShort;
    int iQtyReceiptDamaged;

    public GrrViewModel(String sRequisition, String sItemCode, String sItemDescription, String sPriceLot, double dConvFactor,
                        int iQtyShippedPc, int iQtyShippedKg, int iQtyReceiptGood, int iQtyReceiptShort, int iQtyReceiptDamaged) {
        this.sRequisition = sRequisition;
        this.sItemCode = sItemCode;
        this.sItemDescription = sItemDescription;
        // The image address is built from the item code, so a null code puts the text "null" into
        // the path.
        this.sItemImage = "http://android.distributor-erp.example/product_images/" + sItemCode + ".png";
        this.sPriceLot = sPriceLot;

        this.iQtyShippedPc = iQtyShippedPc;
        // Shipped weight is pieces times the conversion factor, e.g. 24 pcs × 0.25 = 6.0 kg.
        this.dQtyShippedKg = iQtyShippedPc * dConvFactor;
        this.iQtyReceiptGood = iQtyReceiptGood;
        this.iQtyReceiptShort = iQtyReceiptShort;
        this.iQtyReceiptDamaged = iQtyReceiptDamaged;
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
