/*
 * Holds the available quantity for one item and price lot, parsed from a combined key.
 */
package models;

public class ShipmentLotMapping {
    String sItemLotKey;
    String sItemCode;
    String sPriceLot;
    int iAvailQty;

    public ShipmentLotMapping(String sItemLotKey, int iAvailQty) {
        this.sItemLotKey = sItemLotKey;

        // A key such as A1-L2 gives item code A1 and price lot L2. Parts after a second hyphen are
        // dropped, and a key without a hyphen throws ArrayIndexOutOfBoundsException.
        String[] arrItemLotKey = sItemLotKey.split("-");

        this.sItemCode = arrItemLotKey[0];

        this.sPriceLot = arrItemLotKey[1];

        this.iAvailQty = iAvailQty;
    }

    public String getsItemLotKey() {
        return sItemLotKey;
    }

    public String getsItemCode() {
        return sItemCode;
    }

    public String getsPriceLot() {
        return sPriceLot;
    }

    public int getiAvailQty() {
        return iAvailQty;
    }
}
