/*
 * Binds PriceListModel rows to a ListView and filters them by a case-insensitive substring of the
 * item description. Each row shows code, description, price lot, trade price, discount, net price
 * and an image loaded by Picasso. It keeps the full list and the displayed list in static fields
 * shared by all instances, and both start as the constructor's list. getCount, getItem and getView
 * read only the displayed list, which publishResults replaces with each filter result. Each
 * position is its own view type, and the count ListView received is kept so that later positions
 * are marked as not recyclable.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.PriceListModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class PriceListAdapter extends BaseAdapter implements Filterable{
    private Context context;
    /**
     * Both fields are static, so a new adapter replaces them for all instances.
     * priceListModelArrayList keeps every row, while displayedArrayList is what the list currently
     * shows.
     */
    public static ArrayList<PriceListModel> priceListModelArrayList, displayedArrayList;
    /** The view type count ListView asked for when the adapter was set; its recycler keeps it. */
    int iViewTypeCount = 1;

    /**
     * Both fields start pointing at the same list, so before any filtering the displayed rows are
     * exactly the full rows.
     */
    public PriceListAdapter(Context context, ArrayList<PriceListModel> priceLists){
        this.context = context;
        priceListModelArrayList = priceLists;
        displayedArrayList = priceListModelArrayList;
    }
    @Override
    public int getViewTypeCount() {
        if (getCount() > 0) {
            // Each position gets its own view type, so a row view is only reused at its own
            // position. An empty list keeps the default single type. ListView asks only when
            // the adapter is set, so the count is kept for getItemViewType.
            return iViewTypeCount = getCount();
        }
        return iViewTypeCount = super.getViewTypeCount();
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
        // Every row reports id 0.
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
        // Positions past the count ListView was given (the shared list grew since) are not recycled.
        return position < iViewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the price-list layout once and stores its views in a ViewHolder tag.
        // A recycled row reads them back without findViewById.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_pricelist_item,
                    null, true);
            holder.tvItemCode = (TextView)view.findViewById(R.id.tvItemCode);
            holder.tvItemDescription = (TextView)view.findViewById(R.id.tvItemDescription);
            holder.tvPriceLot = (TextView)view.findViewById(R.id.tvPriceLot);
            holder.tvTradePrice = (TextView)view.findViewById(R.id.tvTradePrice);
            holder.tvDiscount = (TextView)view.findViewById(R.id.tvDiscount);
            holder.tvNetPrice = (TextView)view.findViewById(R.id.tvNetPrice);
            holder.ivItemImage = (ImageView) view.findViewById(R.id.ivItemImage);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A failure anywhere in binding is logged at debug level, and the row is returned as far
        // as it was filled.
        try{
            PriceListModel _model = displayedArrayList.get(position);
            // Only odd rows are painted gray. A row view comes back only at its own position, so
            // even rows never inherit that gray.
            if(position % 2 == 1){
                view.setBackgroundResource(R.color.colorLightGray);
            }
            // Picasso loads the image in the background and shows ic_no_image if the load fails.
            Picasso.get()
                    .load(_model.getsItemImage())
                    .error(R.drawable.ic_no_image)
                    .into(holder.ivItemImage);
            holder.tvItemCode.setText(_model.getsItemCode());
            holder.tvItemDescription.setText(_model.getsItemDescription());
            holder.tvPriceLot.setText(_model.getsPriceLot());
            // Trade price, discount and net price all use the shared HelperLibrary decimal format.
            holder.tvTradePrice.setText(HelperLibrary.decimalFormat
                    .format(_model.getdTradePrice()));
            holder.tvDiscount.setText(HelperLibrary.decimalFormat
                    .format(_model.getdDiscount()));
            holder.tvNetPrice.setText(HelperLibrary.decimalFormat
                    .format(_model.getdNetPrice()));
            holder.sProductLine = _model.getsProductLine();
        }catch (Exception e){
            Log.d("PriceListAdapter", "getView() >> "+e.getMessage());
        }

        return view;
    }

    @Override
    public android.widget.Filter getFilter() {
        // performFiltering runs on Filter's worker thread, and publishResults on the UI thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                Log.d("PriceListAdapter", "########## publishResults... "+ constraint);
                // Once the displayed list is replaced and observers are notified, the ListView
                // re-reads count and rows from the filtered list.
                displayedArrayList = (ArrayList<PriceListModel>) results.values;
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Log.d("PriceListAdapter", "########## performFiltering... "+ constraint);
                Filter.FilterResults results = new Filter.FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<PriceListModel> filteredArrList = new ArrayList<PriceListModel>();

                if (priceListModelArrayList == null) {
                    priceListModelArrayList = new ArrayList<PriceListModel>(displayedArrayList); // saves the original data
                }

                // An empty or null constraint returns the full list object itself, which restores
                // every row.
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = priceListModelArrayList.size();
                    results.values = priceListModelArrayList;
                } else {
                    // Both sides are lowercased, so matching ignores case. For example, "CHAIR"
                    // becomes "chair" and matches the description "Office Chair Black".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < priceListModelArrayList.size(); i++) {
                        // Only the item description is searched here. Code, price lot and product
                        // line take no part in the match.
                        String data = priceListModelArrayList.get(i).getsItemDescription();
                        if (data.toLowerCase().contains(constraint.toString()))  {
                            filteredArrList.add(priceListModelArrayList.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
    }

    /**
     * Caches a row's child views, together with that row's product line value.
     */
    private class ViewHolder {
        protected TextView tvItemCode;
        protected TextView tvItemDescription;
        protected TextView tvPriceLot;
        protected TextView tvTradePrice;
        protected TextView tvDiscount;
        protected TextView tvNetPrice;
        protected ImageView ivItemImage;
        protected String sProductLine;
    }

}
