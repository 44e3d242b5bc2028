/*
 * Shows customer rows in a ListView and filters them by a case-insensitive substring of the
 * description. Two static lists hold the data: customerArrayList is the source that filtering
 * reads, and displayedArrayList is what getCount, getItem and getView serve. The filter's
 * performFiltering builds a new list or returns the source list. publishResults then swaps that
 * result into displayedArrayList and calls notifyDataSetChanged so the ListView rebinds. Each
 * position gets its own view type, tracked through iViewTypeCount, so a recycled row only returns
 * to the position it was built for.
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
import android.widget.TextView;

import java.util.ArrayList;

import models.CustomerModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class CustomerAdapter extends BaseAdapter implements Filterable {
private Context context;
/**
 * Static, so every instance and any code that reads CustomerAdapter.customerArrayList share one
 * list, and a new adapter replaces it for all of them.
 */
public static ArrayList<CustomerModel> customerArrayList;
/**
 * Starts as the same object as customerArrayList and is later replaced by each filter result; it
 * is never copied here.
 */
public static ArrayList<CustomerModel> displayedArrayList;
/** The view type count ListView asked for when the adapter was set; its recycler keeps it. */
int iViewTypeCount = 1;

    /**
     * Assigns both static lists to the given list, so an unfiltered adapter shows exactly the
     * caller's list.
     */
    public CustomerAdapter(Context context, ArrayList<CustomerModel> customerArrayList){
        this.context=context;
        this.customerArrayList =customerArrayList;
        this.displayedArrayList=customerArrayList;
    }


    /**
     * Every position is its own view type, so ListView only hands back a recycled row that was
     * built for the same position. With no rows it falls back to the single type from BaseAdapter.
     * ListView asks for the count only when the adapter is set; positions past that count (the
     * shared list grew since) are not recycled at all.
     */
    @Override
    public int getItemViewType(int position) {
        return position < iViewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
    }
    @Override
    public int getViewTypeCount(){
        // Counts rows of the current displayed list: 5 rows give 5 types and store 5, while an
        // empty list stores BaseAdapter's count of 1.
        if (getCount()>0){
            return iViewTypeCount = getCount();
        }
        return iViewTypeCount = super.getViewTypeCount();
    }


    public int getCount(){

        return displayedArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
            // A null convertView means there is no matching recycled row, so the layout is
            // inflated and its views are looked up once and kept in the tag's ViewHolder.
            if (convertView==null) {
                holder = new ViewHolder();

                LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

                convertView = inflator.inflate(R.layout.listview_customer_single, null, true);

                holder.tv_customerCode = (TextView) convertView.findViewById(R.id.tv_customerCode);
                holder.tv_customerDesc = (TextView) convertView.findViewById(R.id.tv_customerDesc);
                holder.tv_customerAddress = (TextView) convertView.findViewById(R.id.tv_customerAddress);
                holder.tv_customerStatus = (TextView) convertView.findViewById(R.id.tv_customerStatus);
                holder.tv_creditLimit = (TextView) convertView.findViewById(R.id.tv_creditLimit);
                holder.tv_outstanding = (TextView) convertView.findViewById(R.id.tv_outstanding);

                convertView.setTag(holder);
            }
            else {
                holder=(ViewHolder)convertView.getTag();
            }

            CustomerModel singleCustomerModel =displayedArrayList.get(position);

            // Odd positions get a gray background and even ones keep the layout's own; because of
            // the per-position view types, a gray row is never reused at an even position.
            if (position%2==1){
                convertView.setBackgroundResource(R.color.colorLightGray);
            }
            String status = singleCustomerModel.getStatus();

            holder.tv_customerCode.setText(singleCustomerModel.getCustomer());
            holder.tv_customerDesc.setText(singleCustomerModel.getDescription());
            holder.tv_customerAddress.setText(singleCustomerModel.getCustomerAddress());
            holder.tv_customerStatus.setText(singleCustomerModel.getStatus());


            // Credit limit and outstanding are formatted with HelperLibrary.decimalFormat and
            // prefixed with a fixed symbol and a space.
            holder.tv_creditLimit.setText("\u09F3 " + HelperLibrary.decimalFormat.format(singleCustomerModel.getCreditLimit()));
            holder.tv_outstanding.setText("\u09F3 " + HelperLibrary.decimalFormat.format(singleCustomerModel.getOutstanding()));

            // Only the exact lowercase value "suspended" shows SUSPENDED, and any other status
            // clears the text, replacing what was set from the model just above.
            if (status.equals("suspended")) {
                holder.tv_customerStatus.setText("SUSPENDED");
            } else {
                holder.tv_customerStatus.setText("");
            }

        return convertView;
    }

    /////// Filtering Options Start///////

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                Log.d("AdapterMarketsList","########## publishResults... "+ constraint);
                // Runs on the UI thread under the Filter contract; it replaces the displayed list
                // with the result and logs every kept row before the ListView is told to redraw.
                displayedArrayList = (ArrayList<CustomerModel>) filterResults.values;
                for (int i=0;i<displayedArrayList.size();i++){
                    Log.d("DisplayArrayList",displayedArrayList.get(i).getCustomer() + " : " + displayedArrayList.get(i).getDescription());
                }
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<CustomerModel> filteredArrayList =new ArrayList<CustomerModel>();

                // When the source list is null, it is rebuilt as a copy of the displayed list so
                // that later filters have a base.
                if (customerArrayList ==null){
                    customerArrayList =new ArrayList<CustomerModel>(displayedArrayList);
                }
                // A null or empty query returns the source list itself, which undoes any earlier
                // filter.
                if(constraint == null || constraint.length()==0){
                    filterResults.count =customerArrayList.size();
                    filterResults.values = customerArrayList;
                } else{
                    // Both query and description are lowercased, so matching ignores case: the
                    // query "TRAD" matches the description "North Traders" because "north traders"
                    // contains "trad".
                    constraint=constraint.toString().toLowerCase();
                    Log.d("Searching...", "Searching " + constraint);
                    for(int i =0;i<customerArrayList.size();i++){
                        String data = customerArrayList.get(i).getDescription();
                        Log.d("Matching...","Matching "  +data);
                        if (data.toLowerCase().contains(constraint.toString())){
                            Log.d("Matching...","Matched "  +data + " ID " + customerArrayList.get(i).getCustomer());
                            filteredArrayList.add(customerArrayList.get(i));
                        } else {
                            Log.d("Matching...","Not Matched " +data + ":"  +constraint );
                        }
                    }
                    filterResults.count=filteredArrayList.size();
                    filterResults.values = filteredArrayList;
                }

                return filterResults;
            }
        };
    }

    /////// Filtering Options END ///////

    private class ViewHolder {
    protected TextView tv_customerCode;
    protected TextView tv_customerDesc;
    protected TextView tv_customerAddress;
    protected TextView tv_customerStatus;
    protected TextView tv_creditLimit;
    protected TextView tv_outstanding;
}
}
