/*
 * Binds each sales-entry model to a ListView row that shows item code, image, description, lot,
 * trade, discount and net prices, stock, sold quantity, line total and any promo item, and filters
 * rows by product line. Rows are read only: getView displays values already stored in each model
 * and changes none of them. The full list and the displayed list are static fields, so every
 * instance of the adapter reads and replaces the same two lists. getFilter's publishResults swaps
 * in the matching rows and calls notifyDataSetChanged, which makes the ListView call getCount and
 * getView again on the new list.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import models.PromoItemModel;
import models.SalesEntryModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

/**
 * Row state lives in the SalesEntryModel objects; this adapter only reads them while binding a
 * row.
 */
public class SalesEntryAdapter extends BaseAdapter implements Filterable {

    // All Global Static Variables
    public static HashMap<String, SalesEntryModel> orderMapping = new HashMap<String, SalesEntryModel>();

    /**
     * The unfiltered rows. It is static, so it is shared by every instance of the class and
     * replaced by each constructor call; performFiltering copies the displayed list into it when
     * it is null.
     */
    public static ArrayList<SalesEntryModel> salesEntryModelArrayList;
    /**
     * The rows currently shown. getCount, getItem and getView all index into this list, and
     * publishResults replaces it with each filter result.
     */
    public static ArrayList<SalesEntryModel> displayedArrayList;
    int iPromoItemQty, iPromoAppliedQty, iOrderTotalPc;
    double dNetPrice, dPromoItemPrice, dOrderTotalAmount, dOrderTotalKg, dLineTotal, dPromoLineTotal;

    private Context context;
    /** The view type count ListView asked for when the adapter was set; its recycler keeps it. */
    int iViewTypeCount = 1;


    /**
     * Both static lists are set to the same list object, so until a filter publishes a result the
     * displayed rows are the full list.
     */
    public SalesEntryAdapter(Context mcontext, ArrayList<SalesEntryModel> salesEntryModelArrayList) {

        this.context = mcontext;

        this.salesEntryModelArrayList = salesEntryModelArrayList;
        displayedArrayList = salesEntryModelArrayList;

    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per row, so this is the row count. With zero rows it falls back
        // to the BaseAdapter default of one, because ListView rejects fewer than one type.
        // ListView asks only when the adapter is set, so the count is kept for getItemViewType.
        iViewTypeCount = getCount() > 0 ? getCount() : super.getViewTypeCount();
        return iViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled convertView is only handed back for
        // the same position. Positions past the count ListView was given (the shared list grew
        // after the adapter was set) are not recycled at all.
        return position < iViewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getCount() {
        // Counts the filtered rows, so after a filter the ListView sees only the rows that
        // matched.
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

        // A row view is inflated and its child views looked up only once. The holder is kept as
        // the view's tag, so later binds of a recycled view skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, attachToRoot has no effect and the layout root is returned
            // unattached, for the ListView to add.
            convertView = inflater.inflate(R.layout.listview_sales_item,
                    null, true);
            viewHolder.layoutSalesItem = (RelativeLayout) convertView.findViewById(R.id.layoutSalesItem);
            viewHolder.layoutSubtotal = (LinearLayout) convertView.findViewById(R.id.layoutSubtotal);
            viewHolder.tvItemCode = (TextView) convertView.findViewById(R.id.tv_itemCode);
            viewHolder.ivItemImage = (ImageView) convertView.findViewById(R.id.iv_itemImage);
            viewHolder.tvItemDescription = (TextView) convertView.findViewById(R.id.tv_itemDescription);
            viewHolder.tvPriceLot = (TextView) convertView.findViewById(R.id.tv_priceLot);
            viewHolder.tvTradePrice = (TextView) convertView.findViewById(R.id.tv_tradePrice);
            viewHolder.tvDiscPrice = (TextView) convertView.findViewById(R.id.tv_discPrice);
            viewHolder.tvNetPrice = (TextView) convertView.findViewById(R.id.tv_salePrice);
            viewHolder.tvQtyAvailable = (TextView) convertView.findViewById(R.id.tv_qtyAvailable);
            viewHolder.tvLineTotal = (TextView) convertView.findViewById(R.id.tv_lineTotal);
            viewHolder.tvQtySold = (TextView) convertView.findViewById(R.id.tv_qtySold);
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


        // position indexes the displayed list, so it is the position within the current filter
        // result, not within the full list.
        final SalesEntryModel salesEntryModel = displayedArrayList.get(position);
        final String hashMapKey = salesEntryModel.get_item_code() + "-" + salesEntryModel.get_price_lot();
        final PromoItemModel promoItemModel;

        // A row with a sold quantity above zero shows its subtotal area and gets a green item
        // background. Otherwise the subtotal is hidden and the whole row alternates: odd positions
        // are light gray and even ones white, so position 3 is gray and position 4 is white.
        if (salesEntryModel.getLineQtyPcs() > 0) {
            viewHolder.layoutSubtotal.setVisibility(View.VISIBLE);
            viewHolder.layoutSalesItem.setBackgroundColor(ContextCompat.getColor(context, R.color.green_A100));
        } else {
            viewHolder.layoutSubtotal.setVisibility(View.GONE);

            if (position % 2 == 1) {
                convertView.setBackgroundResource(R.color.colorLightGray);
            } else
                convertView.setBackgroundResource(R.color.colorWhite);
        }


        viewHolder.tvItemCode.setText(salesEntryModel.get_item_code());

        // Picasso loads the image asynchronously into the row's ImageView and shows ic_no_image if
        // the load fails.
        Picasso.get()
                .load(salesEntryModel.get_item_image())
                .error(R.drawable.ic_no_image)
                .into(viewHolder.ivItemImage);

        viewHolder.tvItemDescription.setText(salesEntryModel.get_item_desc());
        viewHolder.tvPriceLot.setText(salesEntryModel.get_price_lot());
        // Trade and discounted prices get the taka sign prefix and go through Double.toString, so
        // 120.0 shows as ৳ 120.0. The sale price field shows the bare number.
        viewHolder.tvTradePrice.setText("৳ " + Double.toString(salesEntryModel.get_trade_price()));
        viewHolder.tvDiscPrice.setText("৳ " + Double.toString(salesEntryModel.get_net_price()));
        viewHolder.tvNetPrice.setText(Double.toString(salesEntryModel.get_net_price()));
        viewHolder.tvQtyAvailable.setText(Integer.toString(salesEntryModel.get_qty_available()));
        viewHolder.tvQtySold.setText(Integer.toString(salesEntryModel.getLineQtyPcs()));

        // Strike-through and red text are applied only when the net price is below the trade
        // price; otherwise they are cleared, since a recycled row may still carry them.
        if (salesEntryModel.get_net_price() < salesEntryModel.get_trade_price()) {
            viewHolder.tvTradePrice.setPaintFlags(viewHolder.tvTradePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvTradePrice.setTextColor(Color.RED);
        } else {
            viewHolder.tvTradePrice.setPaintFlags(viewHolder.tvTradePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvTradePrice.setTextColor(viewHolder.tvDiscPrice.getTextColors());
        }


        // The line total is formatted with the shared HelperLibrary.decimalFormat, not with
        // Double.toString as the prices above are.
        viewHolder.tvLineTotal.setText(HelperLibrary.decimalFormat.format(salesEntryModel.getLineTotal()));
        if (viewHolder.tvLineTotal.getText().equals("")) {
            viewHolder.tvLineTotal.setText("0.00");
        }

        // The promo block reads the model's PromoItemModel, so that model must be non-null
        // whenever isbHasPromo is true. Rows without a promo hide the whole block, so a recycled
        // view shows none of an earlier row's promo.
        if (salesEntryModel.isbHasPromo()) {
            // Has Promo
            viewHolder.layoutPromoItem.setVisibility(View.VISIBLE);
            promoItemModel = salesEntryModel.getPromoItemModel();
            viewHolder.tvPromoItemName.setText(promoItemModel.getsPromoItemDesc());
            viewHolder.tvPromoItemLot.setText(promoItemModel.getsPromoItemLot());
            viewHolder.tvPromoItemPrice.setText(promoItemModel.getdPromoItemPrice().toString());
            viewHolder.tvPromoItemQty.setText(Integer.toString(promoItemModel.getiFreeQtyTotal()));
            viewHolder.tvPromoItemValue.setText(HelperLibrary.decimalFormat.format(promoItemModel.getdFreeQtyValue()));
        } else {
            viewHolder.layoutPromoItem.setVisibility(View.GONE);
        }
        // Hide Pricing Rule Layout
        viewHolder.layoutPricingRule.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. As with any android.widget.Filter, performFiltering runs
        // on a worker thread and publishResults on the UI thread.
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
                    // Matching ignores case. The constraint is lowercased once here, and each
                    // row's product line is lowercased before an exact comparison, so Dairy
                    // matches DAIRY but not Dairy Milk. The word all, in any case, returns the
                    // full list.
                    constraint = constraint.toString().toLowerCase();

                    if (constraint.equals("all")) {

                        filteredArrayList = salesEntryModelArrayList;

                    } else {

                        for (int i = 0; i < salesEntryModelArrayList.size(); i++) {

                            if (salesEntryModelArrayList.get(i).get_prod_line().toLowerCase().equals(constraint.toString()))  {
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
                // static. notifyDataSetChanged then makes the ListView rebind its rows from it.
                displayedArrayList = (ArrayList<SalesEntryModel>) results.values;
                notifyDataSetChanged();
            }

        };
    }


    /**
     * Holds the looked-up child views of one row view and is stored as that view's tag.
     */
    private class ViewHolder {

        protected RelativeLayout layoutSalesItem;
        protected TextView tvItemCode, tvItemDescription, tvPriceLot, tvTradePrice, tvDiscPrice,
                tvNetPrice, tvQtyAvailable, tvLineTotal, tvQtySold;
        protected ImageView ivItemImage;
        protected LinearLayout layoutSubtotal, layoutPromoItem, layoutPricingRule;

        // Promo Item Field
        protected TextView tvPromoItemName, tvPromoItemLot, tvPromoItemPrice, tvPromoItemQty, tvPromoItemValue;

        // Pricing Rule Field
        protected TextView tvPricingRuleDescription;

    }
}
