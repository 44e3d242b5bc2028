/*
 * Binds shipment list models to read-only summary rows. Each row shows the indent number and date,
 * ship-from, ship-to with its description, item category, and the total quantity in pieces and in
 * kilograms. getView inflates each row once, keeps its text views in a holder stored as the view's
 * tag, shades odd rows, and fills the views from the model at that position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import models.ShipmentListModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class ShipmentListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static and replaced by each constructor call, so outside code reads the list most recently
     * given to any instance.
     */
    public static ArrayList<ShipmentListModel> shipmentListModelArrayList;

    public ShipmentListAdapter(Context context, ArrayList<ShipmentListModel> shipmentListModelArrayList) {
        this.context = context;
        this.shipmentListModelArrayList = shipmentListModelArrayList;
    }

    /**
     * One view type per position, so the list view only recycles a row for the position it was
     * built for. With no items the base single type is used.
     */
    @Override
    public int getViewTypeCount() {

        if (getCount() > 0)
            return getCount();
        else
            return super.getViewTypeCount();

    }

    @Override
    public int getCount() {
        return shipmentListModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return shipmentListModelArrayList.get(i);
    }

    /**
     * All rows report id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            // The row is inflated without a parent, and its eight text views are looked up once
            // here.
            LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_shipment_list_item, null, true);

            holder.tvIndentNumber = (TextView) convertView.findViewById(R.id.tv_indentNumber);
            holder.tvIndentDate = (TextView) convertView.findViewById(R.id.tv_indentDate);
            holder.tvItemCategory = (TextView) convertView.findViewById(R.id.tv_itemCategory);
            holder.tvTotalQtyPc = (TextView) convertView.findViewById(R.id.tv_indentQtyPc);
            holder.tvTotalQtyKg = (TextView) convertView.findViewById(R.id.tv_indentQtyKg);
            holder.tvShipFrom = (TextView) convertView.findViewById(R.id.tv_shipFrom);
            holder.tvShipTo = (TextView) convertView.findViewById(R.id.tv_shipTo);
            holder.tvShipToDescription = (TextView) convertView.findViewById(R.id.tv_shipToDescription);

            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShipmentListModel shipmentListModel = shipmentListModelArrayList.get(position);

        // Odd positions (1, 3, 5 and so on) get the light gray background. No background is set
        // here for even positions, which keep what the layout gives them.
        if (position % 2 == 1) {
            convertView.setBackgroundResource(R.color.colorLightGray);
        }

        //set data to listview row
        holder.tvIndentNumber.setText(shipmentListModel.getsIndentNumber());
        holder.tvIndentDate.setText(shipmentListModel.getsIndentDate());
        holder.tvShipFrom.setText(shipmentListModel.getsShipFrom());
        holder.tvShipTo.setText(shipmentListModel.getsShipTo());
        holder.tvShipToDescription.setText(shipmentListModel.getsShipToDescription());
        holder.tvItemCategory.setText(shipmentListModel.getsItemCategory());
        // Pieces go through the shared quantity format and kilograms through the shared decimal
        // format.
        holder.tvTotalQtyPc.setText(HelperLibrary.quantityFormat.format(shipmentListModel.getiTotalQtyPcs()));
        holder.tvTotalQtyKg.setText(HelperLibrary.decimalFormat.format(shipmentListModel.getdTotalQtyKg()));

        return convertView;
    }

    private class ViewHolder {

        protected TextView tvIndentNumber;
        protected TextView tvIndentDate;
        protected TextView tvShipFrom;
        protected TextView tvShipTo;
        protected TextView tvShipToDescription;
        protected TextView tvItemCategory;
        protected TextView tvTotalQtyPc;
        protected TextView tvTotalQtyKg;

    }
}
