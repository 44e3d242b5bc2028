/*
 * Shows return-entry rows in a ListView, lets the user type a quantity per row, and writes the
 * result back into each model. Each quantity edit sets the model's line total, pieces and kg. It
 * adds the model to the static orderMapping when the quantity is nonzero and removes it at zero,
 * then calls UninvoicedSalesReturnActivity.updateOrderSummary(). The full list, the displayed list
 * and the map are static, so they are shared by every adapter instance and readable from other
 * classes. getFilter swaps the displayed list for the rows of one product line, or back to the
 * full list.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import models.UninvoicedSalesReturnEntryModel;

import net.zalnevia.live.itllive.R;
import net.zalnevia.live.itllive.UninvoicedSalesReturnActivity;

import utility.HelperLibrary;

public class UninvoicedSalesReturnEntryAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Unfiltered rows. Being static and assigned through the constructor, it holds the list from
     * the most recently built adapter.
     */
    public static ArrayList<UninvoicedSalesReturnEntryModel> uninvoicedSalesReturnEntryModelArrayList;
    /**
     * Rows currently shown, read by getCount, getItem and getView, so positions are positions in
     * this list. It starts as the same object as the full list and is replaced by filter results.
     */
    public static ArrayList<UninvoicedSalesReturnEntryModel> displayedArrayList;
    /**
     * Keyed by item code, a dash and price lot, e.g. "A12" and "L3" give "A12-L3". It holds the
     * models whose quantity is nonzero. Entries are removed only when that row's quantity becomes
     * zero.
     */
    public static HashMap<String, UninvoicedSalesReturnEntryModel> orderMapping = new HashMap<>();
    /**
     * Fields, not locals, so every row's watcher writes the same values; dLineTotal carries the
     * watcher's result into setLineTotal.
     */
    double dLineTotal, dNetPrice, dOrderTotalAmount, dOrderTotalKg;
    int iOrderTotalPc;
    /** The view type count ListView asked for when the adapter was set; its recycler keeps it. */
    int iViewTypeCount = 1;

    /**
     * Both static lists receive the same list object, so until a filter runs, display and full
     * list are one list.
     */
    public UninvoicedSalesReturnEntryAdapter(Context context, ArrayList<UninvoicedSalesReturnEntryModel> salesOrderModelArrayList) {
        this.context = context;
        this.uninvoicedSalesReturnEntryModelArrayList = salesOrderModelArrayList;
        this.displayedArrayList = uninvoicedSalesReturnEntryModelArrayList;
    }

    /**
     * There is one view type per row, so ListView only recycles a view into the same position. The
     * base count is kept at zero rows because ListView rejects a count below 1. ListView asks only
     * when the adapter is set, so the count is kept for getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        // One type per row, e.g. 12 rows give 12 types; with no rows the base value from
        // BaseAdapter is used.
        if(getCount()>0) {
            return iViewTypeCount = getCount();
        }
        return iViewTypeCount = super.getViewTypeCount();
    }

    /**
     * Must stay below the count ListView was given; positions past it (the shared list grew after
     * the adapter was set) are not recycled at all.
     */
    @Override
    public int getItemViewType(int i) {
        // E.g. with 12 types kept, position 15 returns IGNORE_ITEM_VIEW_TYPE.
        return i < iViewTypeCount ? i : IGNORE_ITEM_VIEW_TYPE;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private class ViewHolder {
        protected TextView tvItemCode, tvItemDescription, tvPriceLot, tvTradePrice, tvDiscPrice, tvNetPrice, tvLineTotal;
        protected ImageView ivItemImage;
        protected EditText etSalesQty;
        // The quantity watcher of the row's current bind
        protected TextWatcher textWatcher;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the attach flag has no effect, and the inflated layout's root
            // becomes the row view.
            convertView = layoutInflater.inflate(R.layout.listview_sales_return_item, null, true);

            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tv_itemCode);
            holder.ivItemImage = (ImageView) convertView.findViewById(R.id.iv_itemImage);
            holder.tvItemDescription = (TextView) convertView.findViewById(R.id.tv_itemDescription);
            holder.tvPriceLot = (TextView) convertView.findViewById(R.id.tv_priceLot);
            holder.tvTradePrice = (TextView) convertView.findViewById(R.id.tv_tradePrice);
            holder.tvDiscPrice = (TextView) convertView.findViewById(R.id.tv_discPrice);
            holder.tvNetPrice = (TextView) convertView.findViewById(R.id.tv_salePrice);
            holder.tvLineTotal = (TextView) convertView.findViewById(R.id.tv_lineTotal);
            holder.etSalesQty = (EditText) convertView.findViewById(R.id.et_saleQty);

            // The holder rides on the view, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        final UninvoicedSalesReturnEntryModel uninvoicedSalesReturnEntryModel = displayedArrayList.get(position);
        // The same key the watcher rebuilds when it updates orderMapping.
        final String hashMapKey = uninvoicedSalesReturnEntryModel.get_item_code() + "-" + uninvoicedSalesReturnEntryModel.get_price_lot();

        // Only odd rows are set gray; since a view is recycled only into its own position, an even
        // row never inherits the gray.
        if(position%2 == 1){
            convertView.setBackgroundResource(R.color.colorLightGray);
        }

        // The typed quantity lives on the model, so a rebuilt row shows what was entered. The
        // watcher of the row's previous bind is removed first, so the restore does not write into
        // the model that watcher was bound to.
        holder.etSalesQty.removeTextChangedListener(holder.textWatcher);
        // No watcher is attached at this point, so restoring the text does not trigger a model
        // update.
        holder.etSalesQty.setText(uninvoicedSalesReturnEntryModel.getEditTextValue());

        holder.tvItemCode.setText(uninvoicedSalesReturnEntryModel.get_item_code());
        Picasso.get().load(uninvoicedSalesReturnEntryModel.get_item_image()).error(R.drawable.ic_no_image).into(holder.ivItemImage);
        holder.tvItemDescription.setText(uninvoicedSalesReturnEntryModel.get_item_desc());
        holder.tvPriceLot.setText(uninvoicedSalesReturnEntryModel.get_price_lot());
        // The trade price and the net price (in the discount column) are shown with a fixed symbol
        // prefix.
        holder.tvTradePrice.setText("\u09F3 " + Double.toString(uninvoicedSalesReturnEntryModel.get_trade_price()));
        holder.tvDiscPrice.setText("\u09F3 " + Double.toString(uninvoicedSalesReturnEntryModel.get_net_price()));
        holder.tvNetPrice.setText(Double.toString(uninvoicedSalesReturnEntryModel.get_net_price()));

        // A net price below trade price strikes the trade price through in red. Otherwise, the
        // flag is cleared and the discount view's colours are copied, so a recycled row loses the
        // red.
        if (uninvoicedSalesReturnEntryModel.get_net_price() < uninvoicedSalesReturnEntryModel.get_trade_price()) {
            holder.tvTradePrice.setPaintFlags(holder.tvTradePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvTradePrice.setTextColor(Color.RED);
        } else {
            holder.tvTradePrice.setPaintFlags(holder.tvTradePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvTradePrice.setTextColor(holder.tvDiscPrice.getTextColors());
        }

        holder.tvLineTotal.setText(Double.toString(uninvoicedSalesReturnEntryModel.getLineTotal()));
        if (holder.tvLineTotal.getText().equals("")) {
            holder.tvLineTotal.setText("0.00");
        }

        //qty change listener
        holder.etSalesQty.addTextChangedListener(holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stays 0 when the text does not parse, e.g. empty or "abc"; "12 " trims to 12.
                int iQty = 0;

                try{
                    iQty = Integer.parseInt(s.toString().trim());
                }
                catch (NumberFormatException n){

                }

                // The raw trimmed text is kept, not the parsed number, so a rebind shows exactly
                // what was typed.
                uninvoicedSalesReturnEntryModel.setEditTextValue(s.toString().trim());

                if (!s.equals("")) {
                //If edittext is not empty

                    try {
                        //Get net price
                        dNetPrice = uninvoicedSalesReturnEntryModel.get_net_price();
                        uninvoicedSalesReturnEntryModel.set_sales_price(dNetPrice);
                        // E.g. net price 45.5 and quantity 4 give a line total of 182.0.
                        dLineTotal = dNetPrice * iQty;

                        // These sums are added to on every edit event, not recomputed from the
                        // rows.
                        dOrderTotalAmount += dLineTotal;
                        iOrderTotalPc += iQty;
                        // Kg is quantity times the model's conversion factor, e.g. 4 × 0.5 = 2.0.
                        dOrderTotalKg += (iQty * uninvoicedSalesReturnEntryModel.get_conv_factor());

                        // Typing shows the total through HelperLibrary.decimalFormat, while a
                        // rebind shows it through Double.toString.
                        holder.tvLineTotal.setText((HelperLibrary.decimalFormat.format(dLineTotal)));

                    } catch (Exception e) {
                        Log.e("Double Parse Exception", e.getMessage());
                    }


                } else {
                //If edittext is empty
                    holder.tvLineTotal.setText("0.00");
                }

                // Pieces, kg and line total are written after the try so the model matches the
                // quantity just parsed.
                uninvoicedSalesReturnEntryModel.setLineTotal(dLineTotal);

                uninvoicedSalesReturnEntryModel.setLineQtyPcs(iQty);
                uninvoicedSalesReturnEntryModel.setLineQtyKg(iQty * uninvoicedSalesReturnEntryModel.get_conv_factor());

                try {
                    String sHashMapKey = uninvoicedSalesReturnEntryModel.get_item_code() + "-" + uninvoicedSalesReturnEntryModel.get_price_lot();
                    // A zero quantity, including unparseable text, drops the row from the map. A
                    // nonzero quantity adds it once, and an existing entry is left in place.
                    if (iQty == 0) {
                        if (orderMapping.containsKey(sHashMapKey)) {
                            orderMapping.remove(sHashMapKey);
                            Log.d("Hashmap Removed: ", "KEY: "+sHashMapKey);
                        }
                    } else {
                        if (!orderMapping.containsKey(sHashMapKey)) {
                            orderMapping.put(hashMapKey, uninvoicedSalesReturnEntryModel);
                            Log.d("Hashmap Added: ", "KEY: "+sHashMapKey);
                        }
                    }
                } catch (Exception e){
                    Log.d("Hashmap Exception: ", e.getMessage());
                }
                // Called after the model and map are updated, on every text change, so the
                // activity's summary reads the current state.
                UninvoicedSalesReturnActivity.updateOrderSummary();
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A fresh Filter is built on each call; performFiltering runs off the UI thread and
        // publishResults on it.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence word, FilterResults results) {
                Log.d("SalesEntryAdapter", "########## publishResults... " + word.toString());
                // Only the displayed list reference changes; the full list stays intact for the
                // next query.
                displayedArrayList = (ArrayList<UninvoicedSalesReturnEntryModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence word) {

                Log.d("SalesEntryAdapter", "########## performFiltering... " + word.toString());

                FilterResults results = new FilterResults();
                ArrayList<UninvoicedSalesReturnEntryModel> filteredArrayList = new ArrayList<>();
                // If the full list is null, it is rebuilt as a copy of what is displayed, so later
                // queries filter from that copy.
                if (uninvoicedSalesReturnEntryModelArrayList == null)
                    uninvoicedSalesReturnEntryModelArrayList = new ArrayList<>(displayedArrayList);

                // A null or empty query yields the full list.
                if (word == null || word.length() == 0) {
                    //No filter implemented we return all the list
                    results.values = uninvoicedSalesReturnEntryModelArrayList;
                    results.count = uninvoicedSalesReturnEntryModelArrayList.size();

                } else {
                    String query = word.toString().toLowerCase();

                    // The query is lowercased first, so "ALL" also restores the full list.
                    if (query.equals("all")) {
                        results.values = uninvoicedSalesReturnEntryModelArrayList;
                        results.count = uninvoicedSalesReturnEntryModelArrayList.size();
                    } else {
                        for (int i = 0; i < uninvoicedSalesReturnEntryModelArrayList.size(); i++) {
                            // Exact match on product line ignoring case, e.g. "Snacks" matches
                            // "snacks" but not "snack".
                            if (uninvoicedSalesReturnEntryModelArrayList.get(i).get_prod_line().toLowerCase().equals(query)) {
                                filteredArrayList.add(uninvoicedSalesReturnEntryModelArrayList.get(i));
                            }
                        }
                        results.count = filteredArrayList.size();
                        results.values = filteredArrayList;
                    }
                }
                return results;
            }
        };
    }
}
