/*
 * Shows goods-receipt headers in a ListView and filters them by exact status. getView binds each
 * row from grrArrayList, picks a closed or open icon from the status, and formats the date and
 * quantities through HelperLibrary. The filter reads fullGrrArrayList and hands its result to
 * publishResults. publishResults replaces grrArrayList and calls notifyDataSetChanged so the
 * ListView redraws from the new list. Each position is its own view type, so a recycled row stays
 * with its position.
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

import java.util.ArrayList;

import models.GrrListModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class GrrListAdapter extends BaseAdapter implements Filterable {
    /**
     * Both lists are static and shared by every instance. grrArrayList is what the list shows, and
     * fullGrrArrayList is the source that filtering reads.
     */
    public static ArrayList<GrrListModel> grrArrayList;
    public static ArrayList<GrrListModel> fullGrrArrayList;
    /** The view type count ListView asked for when the adapter was set; its recycler keeps it. */
    int iViewTypeCount = 1;

    private Context context;

    /**
     * Both static lists are reset to the given list, so creating an adapter drops any earlier
     * filter for every instance.
     */
    public GrrListAdapter(Context context, ArrayList<GrrListModel> grrArrayList){
        this.context=context;
        this.grrArrayList=grrArrayList;
        // fullGrrArrayList is the same list object, not a copy. Filtering never modifies it; it
        // only replaces grrArrayList with a new list or with this one.
        this.fullGrrArrayList = grrArrayList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<GrrListModel> filteredArray = new ArrayList<>();
                // Always filter from the unfiltered list so earlier filters don't stack
                if (constraint.equals("all")) {
                    results.count = fullGrrArrayList.size();
                    results.values = fullGrrArrayList;
                    Log.d("### performFiltering","Filter Option Selected: "+ constraint + " ##### ArrayList has been RESET [count# " + results.count+"]");

                    return results;
                }
                for (int i = 0; i < fullGrrArrayList.size(); i++) {
                    // The status must equal the constraint exactly, case included. With statuses
                    // open, closed and closed, the constraint "closed" keeps the two closed rows
                    // in their order, while "Closed" keeps none.
                    if (fullGrrArrayList.get(i).getsStatus().equals(constraint)) {
                        filteredArray.add(fullGrrArrayList.get(i));

                        Log.d("**** performFiltering:","Added to Filtered Array: "+ fullGrrArrayList.get(i).getsOrderNumber());

                    } else {
                        Log.d("**** performFiltering:","Removed from Filtered Array: "+ fullGrrArrayList.get(i).getsOrderNumber());
                    }
                }

                // The count handed to publishResults is the number of kept rows, which is 0 when
                // nothing matches.
                results.count = filteredArray.size();
                results.values = filteredArray;
                Log.d("### performFiltering","Filter Option Selected: "+ constraint + " ##### ArrayList has been MODIFIED [count# " + results.count+"]");

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.d("**** publishResults: ","Inside publishResults count#"+results.count);
                // Runs on the UI thread; from here on, getCount, getItem and getView read the new
                // list.
                grrArrayList = (ArrayList<GrrListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Every position is its own view type, so a recycled row only comes back for the same
     * position. With no rows, the single type from BaseAdapter is used. ListView asks for the
     * count only when the adapter is set; positions past that count (the shared list grew since)
     * are not recycled at all.
     */
    @Override
    public int getItemViewType(int position) {
        return position < iViewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
    }
    @Override
    public int getViewTypeCount(){
        // With 8 rows the count is 8 and is stored for getItemViewType; an empty list stores
        // BaseAdapter's 1.
        if (getCount()>0){
            return iViewTypeCount = getCount();
        }
        return iViewTypeCount = super.getViewTypeCount();
    }

    @Override
    public int getCount(){
        return grrArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return grrArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Without a recycled row, the layout is inflated and its views are cached in a ViewHolder
        // kept in the tag.
        if (convertView==null) {
            holder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.listview_grr_list_item, null, true);
            holder.tvOrderNumber = (TextView) convertView.findViewById(R.id.tv_doNumber);
            holder.tvIndentNumber = (TextView) convertView.findViewById(R.id.tv_indentNumber);
            holder.tvShippedDate = (TextView) convertView.findViewById(R.id.tv_shippedDate);
            holder.tvShipFrom = (TextView) convertView.findViewById(R.id.tv_shipFrom);
            holder.tvItemCategory = (TextView) convertView.findViewById(R.id.tv_category);
            holder.tvTransporter = (TextView) convertView.findViewById(R.id.tv_transportName);
            holder.tvShippedQtyPc = (TextView) convertView.findViewById(R.id.tv_shippedQtyPc);
            holder.tvShippedQtyKg = (TextView) convertView.findViewById(R.id.tv_shippedQtyKg);
            holder.ivGrrClosed = (ImageView) convertView.findViewById(R.id.iv_grrClosed);

            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }
        GrrListModel singleGrrInfo = grrArrayList.get(position);

        // Odd positions turn gray; because a row only returns to its own position, even rows never
        // inherit the gray.
        if (position%2==1){
            convertView.setBackgroundResource(R.color.colorLightGray);
        }

        String status = singleGrrInfo.getsStatus();
        holder.sStatus=singleGrrInfo.getsStatus();

        // Only the exact value "closed" shows the closed icon, and every other status, including
        // an unknown one, shows the open icon.
        if (status.equals("closed")){
            holder.ivGrrClosed.setImageResource(R.drawable.ic_closed_24dp);
        } else {
            holder.ivGrrClosed.setImageResource(R.drawable.ic_open_24dp);
        }


        holder.tvOrderNumber.setText(singleGrrInfo.getsOrderNumber());
        holder.tvIndentNumber.setText(singleGrrInfo.getsIndentNumber());
        // The ship date passes through HelperLibrary.getLongDate before it is shown.
        holder.tvShippedDate.setText(HelperLibrary.getLongDate(singleGrrInfo.getsShipDate()));
        holder.tvItemCategory.setText(singleGrrInfo.getsCategory());
        holder.tvTransporter.setText(singleGrrInfo.getsTransporter());
        holder.tvShipFrom.setText(singleGrrInfo.getsShipFrom());
        // The piece quantity uses quantityFormat and the kilogram quantity uses decimalFormat.
        holder.tvShippedQtyPc.setText(HelperLibrary.quantityFormat.format(singleGrrInfo.getiShippedQtyPc()));
        holder.tvShippedQtyKg.setText(HelperLibrary.decimalFormat.format(singleGrrInfo.getdShippedQtyKg()));




        return convertView;
    }

    private class ViewHolder {
        protected TextView tvOrderNumber;
        protected TextView tvIndentNumber;
        protected TextView tvShippedDate;
        protected TextView tvShipFrom;
        protected TextView tvItemCategory;
        protected TextView tvTransporter;
        protected TextView tvShippedQtyPc;
        protected TextView tvShippedQtyKg;
        protected ImageView ivGrrClosed;
        protected String sStatus;

    }
}
