/*
 * Binds each sales-entry model to a ListView row with an editable quantity field, and filters rows
 * by product line. A TextWatcher attached on every bind turns typed text into a quantity. From
 * that quantity it computes the line total and the promo free quantity and value, writes them back
 * to the model, and updates the static orderMapping, keyed by item code and price lot. The typed
 * text is also stored on the model, so getView can restore it when a row is bound again. The full
 * and displayed lists are static, and the filter's publishResults replaces the displayed list for
 * every instance before refreshing.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import models.PromoItemModel;
import models.SalesEntryModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

/**
 * orderMapping is static and keyed by item code, a hyphen and the price lot. The quantity watcher
 * keeps in it each model whose typed quantity is nonzero.
 */
public class SalesEntryAdapter_copy extends BaseAdapter implements Filterable {

    // All Global Static Variables
    public static HashMap<String, SalesEntryModel> orderMapping = new HashMap<String, SalesEntryModel>();

    /**
     * The unfiltered rows. It is static, so it is shared by every instance and replaced by each
     * constructor call; performFiltering copies the displayed list into it when it is null.
     */
    public static ArrayList<SalesEntryModel> salesEntryModelArrayList;
    /**
     * The rows currently shown. getCount, getItem and getView index into it, and publishResults
     * replaces it.
     */
    public static ArrayList<SalesEntryModel> displayedArrayList;
    /**
     * The three order totals are only ever added to, by the quantity watchers of all rows. The
     * other fields hold the intermediate values of whichever row's watcher ran last.
     */
    int iPromoItemQty, iPromoAppliedQty, iOrderTotalPc;
    double dNetPrice, dPromoItemPrice, dOrderTotalAmount, dOrderTotalKg, dLineTotal, dPromoLineTotal;

    private Context context;
    /** The view type count ListView asked for when the adapter was set; its recycler keeps it. */
    int iViewTypeCount = 1;


    /**
     * Both static lists start as the same list object, so the displayed rows are the full list
     * until a filter publishes a result.
     */
    public SalesEntryAdapter_copy(Context mcontext, ArrayList<SalesEntryModel> salesEntryModelArrayList) {

        this.context = mcontext;

        this.salesEntryModelArrayList = salesEntryModelArrayList;
        displayedArrayList = salesEntryModelArrayList;

    }

    @Override
    public int getViewTypeCount() {
        // One view type per row. The minimum of one applies when the list is empty. ListView
        // asks only when the adapter is set, so the count is kept for getItemViewType.
        iViewTypeCount = getCount() > 0 ? getCount() : super.getViewTypeCount();
        return iViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled row view only returns to the same
        // position. Positions past the count ListView was given are not recycled at all.
        return position < iViewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getCount() {
        return displayedArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; hasStableIds keeps the BaseAdapter default of false.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // Inflation and findViewById happen only for a new row view. The holder rides along as the
        // view's tag for later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_sales_item,
                    null, true);

            viewHolder.tvItemCode = (TextView) convertView.findViewById(R.id.tv_itemCode);
            viewHolder.ivItemImage = (ImageView) convertView.findViewById(R.id.iv_itemImage);
            viewHolder.tvItemDescription = (TextView) convertView.findViewById(R.id.tv_itemDescription);
            viewHolder.tvPriceLot = (TextView) convertView.findViewById(R.id.tv_priceLot);
            viewHolder.tvTradePrice = (TextView) convertView.findViewById(R.id.tv_tradePrice);
            viewHolder.tvDiscPrice = (TextView) convertView.findViewById(R.id.tv_discPrice);
            viewHolder.tvNetPrice = (TextView) convertView.findViewById(R.id.tv_salePrice);
            viewHolder.tvQtyAvailable = (TextView) convertView.findViewById(R.id.tv_qtyAvailable);
            viewHolder.tvLineTotal = (TextView) convertView.findViewById(R.id.tv_lineTotal);
            viewHolder.etSalesQty = (EditText) convertView.findViewById(R.id.et_saleQty);
            viewHolder.layoutPromoItem = (LinearLayout) convertView.findViewById(R.id.layoutPromoItem);
            viewHolder.tvPromoItemName = (TextView) convertView.findViewById(R.id.tvPromoItemName);
            viewHolder.tvPromoItemLot = (TextView) convertView.findViewById(R.id.tvPromoItemLot);
            viewHolder.tvPromoItemPrice = (TextView) convertView.findViewById(R.id.tvPromoItemPrice);
            viewHolder.tvPromoItemQty = (TextView) convertView.findViewById(R.id.tvPromoItemQty);
            viewHolder.tvPromoItemValue = (TextView) convertView.findViewById(R.id.tvPromoItemValue);
            viewHolder.layoutPricingRule = (LinearLayout) convertView.findViewById(R.id.layoutPricingRule);
            viewHolder.tvPricingRuleDescription = (TextView) convertView.findViewById(R.id.tvPricingRuleDescription);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // position indexes the displayed list, so it is relative to the current filter result.
        final SalesEntryModel salesEntryModel = displayedArrayList.get(position);
        final String hashMapKey = salesEntryModel.get_item_code() + "-" + salesEntryModel.get_price_lot();
        final PromoItemModel promoItemModel;

        // Only odd positions get the gray background; even ones keep the layout's own background.
        // A view only comes back to its own position, so the color still matches the row on reuse.
        if (position % 2 == 1) {
            convertView.setBackgroundResource(R.color.colorLightGray);
        }

        // The watcher of the row's previous bind is removed and the typed text is restored before
        // the listener below is attached, so the restore triggers neither.
        viewHolder.etSalesQty.removeTextChangedListener(viewHolder.textWatcher);
        viewHolder.etSalesQty.setText(salesEntryModel.getEditTextValue());

        viewHolder.tvItemCode.setText(salesEntryModel.get_item_code());

        // Picasso loads the image asynchronously into the row's ImageView and falls back to
        // ic_no_image on failure.
        Picasso.get()
                .load(salesEntryModel.get_item_image())
                .error(R.drawable.ic_no_image)
                .into(viewHolder.ivItemImage);

        viewHolder.tvItemDescription.setText(salesEntryModel.get_item_desc());
        viewHolder.tvPriceLot.setText(salesEntryModel.get_price_lot());
        viewHolder.tvTradePrice.setText("৳ " + Double.toString(salesEntryModel.get_trade_price()));
        viewHolder.tvDiscPrice.setText("৳ " + Double.toString(salesEntryModel.get_net_price()));
        viewHolder.tvNetPrice.setText(Double.toString(salesEntryModel.get_net_price()));
        viewHolder.tvQtyAvailable.setText(Integer.toString(salesEntryModel.get_qty_available()));
        if (salesEntryModel.get_net_price() < salesEntryModel.get_trade_price()) {
            viewHolder.tvTradePrice.setPaintFlags(viewHolder.tvTradePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvTradePrice.setTextColor(Color.RED);
        } else {
            viewHolder.tvTradePrice.setPaintFlags(viewHolder.tvTradePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvTradePrice.setTextColor(viewHolder.tvDiscPrice.getTextColors());
        }


        // The stored total is shown through Double.toString, so 182.0 appears as 182.0. The
        // watcher later writes the formatted text.
        viewHolder.tvLineTotal.setText(Double.toString(salesEntryModel.getLineTotal()));
        if (viewHolder.tvLineTotal.getText().equals("")) {
            viewHolder.tvLineTotal.setText("0.00");
        }

        // The promo free quantity is shown here, but the promo value field is written only by the
        // watcher.
        if (salesEntryModel.isbHasPromo()) {
            // Has Promo
            viewHolder.layoutPromoItem.setVisibility(View.VISIBLE);
            promoItemModel = salesEntryModel.getPromoItemModel();
            viewHolder.tvPromoItemName.setText(promoItemModel.getsPromoItemDesc());
            viewHolder.tvPromoItemLot.setText(promoItemModel.getsPromoItemLot());
            viewHolder.tvPromoItemPrice.setText(promoItemModel.getdPromoItemPrice().toString());
            viewHolder.tvPromoItemQty.setText(Integer.toString(promoItemModel.getiFreeQtyTotal()));
        } else {
            // The final local must be assigned on every path before the anonymous watcher captures
            // it, so the no-promo path sets it to null.
            promoItemModel = null;
            viewHolder.layoutPromoItem.setVisibility(View.GONE);
        }
        // Hide Pricing Rule Layout
        viewHolder.layoutPricingRule.setVisibility(View.GONE);

        // QTY Input Field
        viewHolder.etSalesQty.addTextChangedListener(viewHolder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every edit of the quantity field, including deletions, and reads the
            // captured model and holder of this bind.
            @Override
            public void afterTextChanged(Editable s) {
                int qtyAvailable = salesEntryModel.get_qty_available();
                int qty = 0;
                try {
                    qty = Integer.parseInt(s.toString().trim());

                } catch (NumberFormatException ex) {

                }
                // Text that does not parse as an int, such as an empty field or 12a, leaves qty at
                // 0. The trimmed text is stored on the model so the next bind restores it.
                salesEntryModel.setEditTextValue(s.toString().trim());
                String sLineTotal = "0.00";
                if (!s.equals("")) {

                    try {

                        // The line total is net price times quantity, e.g. 45.5 × 4 = 182.0,
                        // formatted with HelperLibrary.decimalFormat. The net price is also stored
                        // as the model's sales price.
                        dNetPrice = salesEntryModel.get_net_price();
                        salesEntryModel.set_sales_price(dNetPrice);
                        dLineTotal = dNetPrice * qty;
                        String sFormattedLineTotal = HelperLibrary.decimalFormat.format(dLineTotal);
                        // Each edit adds the current line's amount, its pieces and its kilograms
                        // (quantity times the conversion factor) into the adapter's running
                        // totals.
                        dOrderTotalAmount = dOrderTotalAmount + dLineTotal;
                        iOrderTotalPc = iOrderTotalPc + qty;
                        dOrderTotalKg = dOrderTotalKg + (qty * salesEntryModel.get_conv_factor());

                            /* Promo Item */
                        // Check if Item has a Free Promo Item
                        if (salesEntryModel.isbHasPromo()) {

                            // Get Promo Item Price
                            dPromoItemPrice = promoItemModel.getdPromoItemPrice();

                            iPromoAppliedQty = promoItemModel.getiAppliedQty();
                            // Calculate Free Qty
                            iPromoItemQty = qty / iPromoAppliedQty;
                            promoItemModel.setiFreeQtyTotal(iPromoItemQty);
                            String sPromoItemQty = Integer.toString(promoItemModel.getiFreeQtyTotal());
                            viewHolder.tvPromoItemQty.setText(sPromoItemQty);
                            // The promo value is the promo price times the free quantity, e.g.
                            // 15.0 × 2 = 30.0.
                            dPromoLineTotal = dPromoItemPrice * iPromoItemQty;
                            String sPromoLineTotal = HelperLibrary.decimalFormat.format(dPromoLineTotal);
                            viewHolder.tvPromoItemValue.setText(sPromoLineTotal);

                            // Set PromoItemModel object to SalesEntryModel object
                            salesEntryModel.setPromoItemModel(promoItemModel);
                        } else {
                            // Set No Promo Item to SalesEntryModel object
                            salesEntryModel.setPromoItemModel(null);
                        }
                        // Reached only when nothing above threw; otherwise the text written below
                        // stays 0.00.
                        sLineTotal = sFormattedLineTotal;

                    } catch (Exception pe) {
                        Log.e("Double Parse Exception", pe.getMessage());
                    }
                }
                viewHolder.tvLineTotal.setText(sLineTotal);

                // The model receives the line total, pieces and kilograms; 4 pieces with a factor
                // of 0.5 give 2.0 kg.
                salesEntryModel.setLineTotal(dLineTotal);
                salesEntryModel.setLineQtyPcs(qty);
                salesEntryModel.setLineQtyKg(qty * salesEntryModel.get_conv_factor());


                    /* Adding to Static Hashmap */
                try {
                    // A quantity of 0 removes the key. A nonzero quantity adds the model only if
                    // the key is absent, so an existing entry is left in place.
                    final String hashMapKey = salesEntryModel.get_item_code() + "-" + salesEntryModel.get_price_lot();

                    if (qty == 0) {
                        if (orderMapping.containsKey(hashMapKey)) {
                            orderMapping.remove(hashMapKey);
                            Log.d("Hashmap Removed: ", "KEY: " + hashMapKey);
                        }
                    } else {
                        if (!orderMapping.containsKey(hashMapKey)) {
                            orderMapping.put(hashMapKey, salesEntryModel);
                            Log.d("Hashmap Added: ", "KEY: " + hashMapKey);
                        }
                    }

                    // Show EditTextError if Sold Qty is greater than Available Qty
                    if (qty > qtyAvailable) {
                        viewHolder.etSalesQty.setBackgroundResource(R.drawable.edittext_invoice_error);
                    } else {
                        viewHolder.etSalesQty.setBackgroundResource(R.drawable.edittext_invoice);
                    }

                } catch (Exception ex) {
                    Log.d("Hashmap Exception: ", ex.getMessage());
                }
            } // afterTextChanged
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. performFiltering runs on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                Log.d("SalesEntryAdapter", "########## performFiltering... " + constraint);
                FilterResults results = new FilterResults();
                ArrayList<SalesEntryModel> filteredArrayList = new ArrayList<>();

                if (salesEntryModelArrayList == null) {
                    salesEntryModelArrayList = new ArrayList<>(displayedArrayList); // keeps a copy of the displayed data as the original list
                }

                // A null or empty constraint returns the full list object itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = salesEntryModelArrayList.size();
                    results.values = salesEntryModelArrayList;
                } else {
                    // Matching ignores case: the constraint and each row's product line are
                    // lowercased before an exact comparison. The word all, in any case, returns
                    // the full list.
                    constraint = constraint.toString().toLowerCase();

                    if (constraint.equals("all")) {

                        filteredArrayList = salesEntryModelArrayList;

                    } else {

                        for (int i = 0; i < salesEntryModelArrayList.size(); i++) {


                            if (salesEntryModelArrayList.get(i).get_prod_line().toLowerCase().equals(constraint.toString())) {
                                filteredArrayList.add(salesEntryModelArrayList.get(i));
                            }

                        }
                    }
                    // set the Filtered result to return
                    results.count = filteredArrayList.size();
                    results.values = filteredArrayList;

                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.d("SalesEntryAdapter", "########## publishResults... " + constraint);
                // The result becomes the displayed list for every instance, since the field is
                // static, and the ListView then rebinds from it.
                displayedArrayList = (ArrayList<SalesEntryModel>) results.values;
                notifyDataSetChanged();
            }

        };
    }


    /**
     * Holds the looked-up child views of one row view and the watcher of its current bind, and is
     * stored as that view's tag.
     */
    private class ViewHolder {

        protected TextView tvItemCode, tvItemDescription, tvPriceLot, tvTradePrice, tvDiscPrice,
                tvNetPrice, tvQtyAvailable, tvLineTotal;
        /**
         * The quantity input. getView removes and replaces its listener on every bind, using
         * textWatcher.
         */
        protected EditText etSalesQty;
        // The quantity watcher of the row's current bind
        protected TextWatcher textWatcher;
        protected ImageView ivItemImage;
        protected LinearLayout layoutPromoItem, layoutPricingRule;
        // Promo Item Field
        protected TextView tvPromoItemName, tvPromoItemLot, tvPromoItemPrice, tvPromoItemQty, tvPromoItemValue;

        // Pricing Rule Field
        protected TextView tvPricingRuleDescription;

    }
}
