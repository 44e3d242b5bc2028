/*
 * Lists indents, one row per IndentListModel. Each row shows number, date, category, status, line
 * count, total pieces and an open or closed icon. The list is held in a static field, and each
 * constructor call replaces it for all instances. getView inflates a row once, keeps its views in
 * a ViewHolder stored as the row's tag, and rebinds every field from the model at the given
 * position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import models.IndentListModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class IndentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so getCount, getItem and getView all read whatever list was passed in most recently.
     */
    public static ArrayList<IndentListModel> indentArrayList;

    public IndentListAdapter(Context context, ArrayList<IndentListModel> indentArrayList) {
        this.context = context;
        this.indentArrayList = indentArrayList;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per position means ListView only recycles a row view back into the
        // position that built it. An empty list uses the base count of 1.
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
        return indentArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return indentArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_indent_list_item, null, true);
            // Initialize view markup
            holder.tvIndentNumber = (TextView) convertView.findViewById(R.id.tv_indentNumber);
            holder.tvIndentDate = (TextView) convertView.findViewById(R.id.tv_indentDate);
            holder.tvItemCategory = (TextView) convertView.findViewById(R.id.tv_itemCategory);
            holder.tvTotalLines = (TextView) convertView.findViewById(R.id.tv_itemCount);
            holder.tvTotalQtyPcs = (TextView) convertView.findViewById(R.id.tv_indentQtyPcs);
            holder.tvIndentStatus = (TextView) convertView.findViewById(R.id.tv_indentState);
            holder.ivIndentClosed = (ImageView) convertView.findViewById(R.id.iv_indentClosed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IndentListModel model = indentArrayList.get(position);

        // Set line background color
        if(position % 2 == 1){
            convertView.setBackgroundResource(R.color.colorLightGray);
        }

        // Set view data
        if(model.getIndentClosed()){
            holder.ivIndentClosed.setImageResource(R.drawable.ic_closed_24dp);
        } else {
            holder.ivIndentClosed.setImageResource(R.drawable.ic_open_24dp);
        }

        holder.tvIndentStatus.setText(model.getIndentStatus());
        holder.tvIndentNumber.setText(model.getIndentNumber());
        holder.tvIndentDate.setText(model.getIndentDate());
        holder.tvItemCategory.setText(model.getItemCategory());
        // The line count is an int shown as plain digits, while the piece total uses the shared
        // HelperLibrary.quantityFormat.
        holder.tvTotalLines.setText(Integer.toString(model.getLineCount()));
        holder.tvTotalQtyPcs.setText(HelperLibrary.quantityFormat.format(model.getTotalQtyPcs()));

        return convertView;
    }

    private class ViewHolder {
        protected ImageView ivIndentClosed;
        protected TextView tvIndentStatus;
        protected TextView tvIndentNumber;
        protected TextView tvIndentDate;
        protected TextView tvItemCategory;
        protected TextView tvTotalLines;
        protected TextView tvTotalQtyPcs;
    }
}
