/*
 * Describes one line of an indent: the item, where it ships from, its requisition number, the
 * quantity and the line status. All values are fixed in the constructor and exposed through
 * getters.
 */
package models;

public class IndentViewModel {
    String sItemCode;
    String sItemDescription;
    String sItemImage;
    String sShipFrom;
    String sRequisitionNo;
    double dConvFactor;

    int iLineQtyPcs;
    double dLineQtyKg;

    String sLineStatus;

    public IndentViewModel(String sItemCode, String sItemDescription, String sShipFrom, String sRequisitionNo, double dConvFactor, int iLineQtyPcs, String sLineStatus) {
        this.sItemCode = sItemCode;
        this.sItemDescription = sItemDescription;
        this.sItemImage = "https://app.sales-portal.example/product_images/" + sItemCode + ".png";
        this.sShipFrom = sShipFrom;
        this.sRequisitionNo = sRequisitionNo;
        this.dConvFactor = dConvFactor;
        this.iLineQtyPcs = iLineQtyPcs;
        // Weight in kilograms is conversion factor times piece count, e.g. 0.25 × 40 = 10.0. It is
        // computed once here and does not follow later changes to either value.
        this.dLineQtyKg = dConvFactor * iLineQtyPcs;

        this.sLineStatus = sLineStatus;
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
    public String getsShipFrom() {
        return sShipFrom;
    }
    public String getsRequisitionNo() {
        return sRequisitionNo;
    }
    public int getiLineQtyPcs() {
        return iLineQtyPcs;
    }
    public double getdLineQtyKg() {
        return dLineQtyKg;
    }
    public String getsLineStatus() {
        return sLineStatus;
    }
}
