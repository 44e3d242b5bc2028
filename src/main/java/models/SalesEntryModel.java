/*
 * Represents one orderable item line on a sales entry screen. Catalogue data and prices are fixed
 * at construction, while discount, net price, sales price, line quantities, total, typed text and
 * promo data are changed later through setters as the line is worked on.
 */
package models;

public class SalesEntryModel {
    String item_code;
    String item_image;
    String item_desc;
    String prod_line;
    double conv_factor;
    String price_lot;
    double trade_price;
    double discount;
    double net_price;
    double threshold_price;
    double sales_price;
    int qty_available;
    /**
     * Line kilograms, pieces and total start at zero and are never derived from each other here,
     * so callers must compute and set each one.
     */
    double lineQtyKg;
    int lineQtyPcs;
    double lineTotal;
    String orderTotal;

    /**
     * Holds the raw text typed for this line, kept apart from the numeric quantities; it is null
     * until setEditTextValue is called.
     */
    private String editTextValue;

    boolean bHasPricingRules;

    boolean bHasPromo;

    PromoItemModel promoItemModel;

    public SalesEntryModel(String item_code, String item_desc, String prod_line, double conv_factor,
                           String price_lot, double trade_price, double discount, double net_price,
                           double threshold_price, int qty_available, String has_promo, PromoItemModel promoItemModel) {
        this.item_code = item_code;
        // The image path is the item code plus a .png suffix appended to a fixed base path.
        this.item_image = "https://android.catalog-one.example/product_images/" + item_code + ".png";
        this.item_desc = item_desc;
        this.prod_line = prod_line;
        this.conv_factor = conv_factor;
        this.price_lot = price_lot;
        this.trade_price = trade_price;
        this.discount = discount;
        this.net_price = net_price;
        this.threshold_price = threshold_price;
        this.qty_available = qty_available;
        // The promo flag is true only when has_promo is exactly the string true. Any other
        // spelling or case gives false, and a null has_promo throws a NullPointerException.
        this.bHasPromo = has_promo.equals("true");
        this.promoItemModel = promoItemModel;
    }

    public void setEditTextValue(String value){
        this.editTextValue = value;
    }

    public String getEditTextValue(){
        return this.editTextValue;
    }

    public double getLineTotal() {
        return lineTotal;
    }

    public void setLineTotal(double lineTotal) {
        this.lineTotal = lineTotal;
    }

    public int getLineQtyPcs() {
        return lineQtyPcs;
    }

    public void setLineQtyPcs(int lineQtyPcs) {
        this.lineQtyPcs = lineQtyPcs;
    }

    public double getLineQtyKg() {
        return lineQtyKg;
    }

    public void setLineQtyKg(double lineQtyKg) {
        this.lineQtyKg = lineQtyKg;
    }

    public String get_item_code() {
        return item_code;
    }

    public String get_item_image() {
        return item_image;
    }

    public String get_item_desc() {
        return item_desc;
    }

    public String get_prod_line() {
        return prod_line;
    }

    public String get_price_lot() {
        return price_lot;
    }

    public double get_conv_factor() {
        return conv_factor;
    }

    public double get_trade_price() {
        return trade_price;
    }

    public double get_discount() {
        return discount;
    }

    public double get_net_price() {
        return net_price;
    }

    public double get_threshold_price() {
        return threshold_price;
    }

    /**
     * Changing the discount does not update the net price, so callers must set both.
     */
    public void set_discount(double discount) {
        this.discount = discount;
    }

    public void set_net_price(double net_price) {
        this.net_price = net_price;
    }

    public void set_sales_price(double sales_price) {
        this.sales_price = sales_price;
    }

    public double get_sales_price() {
        return sales_price;
    }

    public int get_qty_available() {
        return qty_available;
    }

    public boolean isbHasPricingRules() {
        return bHasPricingRules;
    }

    public boolean isbHasPromo() {
        return bHasPromo;
    }

    public void setPromoItemModel(PromoItemModel promoItemModel) {
        this.promoItemModel = promoItemModel;
    }

    public PromoItemModel getPromoItemModel() {
        return promoItemModel;
    }
}
