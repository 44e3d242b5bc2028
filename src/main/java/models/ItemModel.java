/*
 * Pairs an item code and description with an image address built from the code. All three are
 * fixed at construction.
 */
package models;

public class ItemModel {
    String sItemCode;
    String sItemDescription;
    String sItemImage;
    public ItemModel(String sItemCode, String sItemDescription) {
        this.sItemCode = sItemCode;
        this.sItemDescription = sItemDescription;
        // A null code still yields an address, with the text "null" in place of the code.
        this.sItemImage = "https://app.sales-portal.example/product_images/" + sItemCode + ".png";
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
}
