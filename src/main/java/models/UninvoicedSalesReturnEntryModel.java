/*
 * Represents one item line of an uninvoiced sales return. Catalogue data and prices are fixed at
 * construction, while pieces, kilograms, total, sales price and the typed text value are filled in
 * later through setters.
 */
package models;

public class UninvoicedSalesReturnEntryModel {
    String item_code;
    String item_image;
    String item_desc;
    String prod_line;
    double conv_factor;
    String price_lot;
    double trade_price;
    double net_price;
    double sales_price;
    /**
     * Kilograms, pieces, total and sales price start at zero. No relation between them is kept
     * here, so callers must compute and set each one.
     */
    double lineQtyKg;
    int lineQtyPcs;
    double lineTotal;

    /**
     * Raw text entered for the line; it is null until setEditTextValue is called and is never
     * parsed here.
     */
    private String editTextValue;

    /**
     * There is no discount parameter, so the net price is taken as given rather than derived from
     * the trade price.
     */
    public UninvoicedSalesReturnEntryModel(String item_code, String item_desc, String prod_line, double conv_factor,
                                           String price_lot, double trade_price,  double net_price) {
        this.item_code = item_code;
        // The image path is the item code plus a .png suffix appended to a fixed base path.
        this.item_image = "https://android.catalog-one.example/product_images/" + item_code + ".png";
        this.item_desc = item_desc;
        this.prod_line = prod_line;
        this.conv_factor = conv_factor;
        this.price_lot = price_lot;
        this.trade_price = trade_price;
        this.net_price = net_price;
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

    public double get_net_price() {
        return net_price;
    }

    public void set_sales_price(double sales_price) {
        this.sales_price = sales_price;
    }
}
