/*
 * Records how many pieces of one item and price lot are shipped against a requisition number,
 * fixed at construction and read through getters.
 */
package models;

public class ShipmentDetailsModel {
    String sReqNumber;
    String sItemcode;
    String sPriceLot;
    int iShipQty;

    public ShipmentDetailsModel(String sReqNumber, String sItemcode, String sPriceLot, int iShipQty) {
        this.sReqNumber = sReqNumber;
        this.sItemcode = sItemcode;
        this.sPriceLot = sPriceLot;
        this.iShipQty = iShipQty;
    }

    public String getsReqNumber() {
        return sReqNumber;
    }

    public String getsItemcode() {
        return sItemcode;
    }

    public String getsPriceLot() {
        return sPriceLot;
    }

    public int getiShipQty() {
        return iShipQty;
    }
}
