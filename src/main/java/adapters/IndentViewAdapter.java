/*
 * Displays the lines of an existing indent from IndentViewModel rows. Each row shows item code,
 * image, description, ship-from, status, and the line quantity in pieces and kilograms. The list
 * is a static field set by each constructor call, so all instances share the latest one. getView
 * inflates a row once, caches its views in a ViewHolder tag, and then rebinds every shown field
 * from the model at that position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.IndentViewModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class IndentViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so every instance shares it, and each new adapter replaces it.
     */
    public static ArrayList<IndentViewModel> indentModelArrayList;

    public IndentViewAdapter(Context context, ArrayList<IndentViewModel> indentModelArrayList) {
        this.context = context;
        this.indentModelArrayList = indentModelArrayList;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per position keeps recycled row views at their own position. An empty list
        // falls back to the base count of 1.
        if(getCount() > 0) {
            return getCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return indentModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return indentModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row id is 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_indent_view_item, null, true);
            // Initialize view markup
            holder.etIndentQtyPc = (EditText) convertView.findViewById(R.id.et_indentQty);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tv_itemCode);
            holder.ivItemImage = (ImageView) convertView.findViewById(R.id.iv_itemImage);
            holder.tvItemDescription = (TextView) convertView.findViewById(R.id.tv_itemDescription);
            holder.tvShipFrom = (TextView) convertView.findViewById(R.id.tv_shipFrom);
            holder.tvLineStatus = (TextView) convertView.findViewById(R.id.tv_lineStatus);
            holder.tvIndentQtyKg = (TextView) convertView.findViewById(R.id.tv_indentQtyKg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IndentViewModel model = indentModelArrayList.get(position);

        // Set view data
        holder.tvItemCode.setText(model.getsItemCode());
        // A failed image load shows ic_no_image instead.
        Picasso.get().load(model.getsItemImage()).error(R.drawable.ic_no_image).into(holder.ivItemImage);
        holder.tvItemDescription.setText(model.getsItemDescription());
        holder.tvShipFrom.setText(model.getsShipFrom());
        // Pieces use HelperLibrary.quantityFormat and kilograms use decimalFormat. Both are shared
        // formatter instances, so the two fields follow those formats' patterns.
        holder.etIndentQtyPc.setText(HelperLibrary.quantityFormat.format(model.getiLineQtyPcs()));
        holder.tvIndentQtyKg.setText(HelperLibrary.decimalFormat.format(model.getdLineQtyKg()));
        holder.tvLineStatus.setText(model.getsLineStatus());

        return convertView;
    }

    private class ViewHolder {
        /**
         * Although this is an EditText, the pieces field is filled from the model on every bind
         * and nothing here reads it back.
         */
        protected EditText etIndentQtyPc;
        protected TextView tvIndentQtyKg;
        protected TextView tvItemCode;
        protected ImageView ivItemImage;
        protected TextView tvItemDescription;
        protected TextView tvLineStatus;
        protected TextView tvRequisitionNo;
        protected TextView tvShipFrom;
    }
}
