/*
 * Groups a returnable item's code and description with a map from string keys to lists of lot
 * records, so each key carries its own set of price lots.
 */
package models;

import java.util.List;
import java.util.Map;

public class ReturnItemModel {

    String sItemImage;
    String sItemCode;

    String sItemDescription;

    private Map<String, List<ReturnItemLotModel>> hmItemLotsMap;

   /**
    * The map is stored by reference, so later changes the caller makes to it show through
    * getHmItemLotsMap.
    */
   public ReturnItemModel(String sItemCode, String sItemDescription,  Map<String, List<ReturnItemLotModel>> hmItemLotsMap) {
        this.sItemCode = sItemCode;
        this.sItemDescription = sItemDescription;
        this.hmItemLotsMap = hmItemLotsMap;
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

    public Map<String, List<ReturnItemLotModel>> getHmItemLotsMap() {
        return hmItemLotsMap;
    }
}
