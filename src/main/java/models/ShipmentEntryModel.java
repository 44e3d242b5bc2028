/*
 * Represents one requisitioned item on a shipment screen, built with its requested and available
 * pieces, a lot count and a map of lot keys to integer quantities. The shipped quantity starts at
 * zero and is set later, with kilograms recomputed from the conversion factor each time.
 */
package models;

import java.util.HashMap;

public class ShipmentEntryModel {

    String sRequisition;
    String sItemCode;
    String sItemDescription;
    String sItemImage;
    int iLotCount;

    double dConvFactor;
    int iQtyRequestedPc;
    int iQtyAvailablePc;
    int iQtyShippedPc;
    double dQtyShippedKg;

    /**
     * This map is stored and returned by reference, so entries a caller adds or changes are seen
     * by every holder of this model.
     */
    private HashMap<String, Integer> hmShipmentLotMapping;

    public ShipmentEntryModel(String sRequisition, String sItemCode, String sItemDescription, int iLotCount, double dConvFactor, int iQtyRequestedPc, int iQtyAvailablePc, HashMap<String, Integer> hmShipmentLotMapping) {
        this.sRequisition = sRequisition;
        this.sItemCode = sItemCode;

        this.sItemDescription = sItemDescription;

        // The image path appends the item code and a .png suffix to a fixed base path.
        this.sItemImage = "https://android.catalog-one.example/product_images/" + sItemCode + ".png";

        this.iLotCount = iLotCount;
        this.iQtyRequestedPc = iQtyRequestedPc;
        this.iQtyAvailablePc = iQtyAvailablePc;
        this.dConvFactor = dConvFactor;
        this.hmShipmentLotMapping = hmShipmentLotMapping;

        this.iQtyShippedPc = 0; //default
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

    public double getdConvFactor() {
        return dConvFactor;
    }

    public int getiQtyRequestedPc() {
        return iQtyRequestedPc;
    }

    public int getiQtyAvailablePc() {
        return iQtyAvailablePc;
    }

    public String getsItemImage() {
        return sItemImage;
    }

    public int getiLotCount() {
        return iLotCount;
    }

    public HashMap<String, Integer> getHmShipmentLotMapping() {
        return hmShipmentLotMapping;
    }

    /**
     * Kilograms follow pieces on every call, so 4 pieces at a factor of 2.5 give 10 kg. Until this
     * runs, both shipped values stay zero.
     */
    public void setiQtyShippedPc(int iQtyShippedPc) {
        this.iQtyShippedPc = iQtyShippedPc;
        this.dQtyShippedKg = iQtyShippedPc * getdConvFactor();
    }

    public int getiQtyShippedPc() {
        return iQtyShippedPc;
    }

    public double getdQtyShippedKg() {
        return dQtyShippedKg;
    }

}
