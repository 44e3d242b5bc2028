/*
 * Shows indent items for review, filling each row from an IndentModel with its code, image,
 * description, on-hand pieces and the quantity text stored on the model. No listener is attached,
 * so text typed into the quantity field is not written back to the model here. The list lives in a
 * static field that each construction replaces for all instances. Rows are inflated once and their
 * views are cached in a ViewHolder tag.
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

import models.IndentModel;

import net.zalnevia.live.itllive.R;

public class IndentPreviewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so all instances share it.
     */
    public static ArrayList<IndentModel> indentModelArrayList;

    public IndentPreviewAdapter(Context context, ArrayList<IndentModel> indentModelArrayList) {
        this.context = context;
        this.indentModelArrayList = indentModelArrayList;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per position means a row view is recycled only into its own position. An
        // empty list keeps the base count of 1.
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
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_indent_preview_item, null, true);
            // Initialize view markup
            holder.etIndentQty = (EditText) convertView.findViewById(R.id.et_indentQty);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tv_itemCode);
            holder.ivItemImage = (ImageView) convertView.findViewById(R.id.iv_itemImage);
            holder.tvItemDescription = (TextView) convertView.findViewById(R.id.tv_itemDescription);
            holder.tvQtyAvailable = (TextView) convertView.findViewById(R.id.tv_qtyAvailable);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IndentModel model = indentModelArrayList.get(position);

        // Set view data
        holder.etIndentQty.setText(model.getEditTextValue());
        holder.tvItemCode.setText(model.getItemCode());
        // If the image fails to load, Picasso shows ic_no_image instead.
        Picasso.get().load(model.getItemImage()).error(R.drawable.ic_no_image).into(holder.ivItemImage);
        holder.tvItemDescription.setText(model.getItemDescription());
        // The on-hand quantity is shown as a whole number with a " pc" suffix, so 40 becomes "40
        // pc".
        holder.tvQtyAvailable.setText(Integer.toString(model.getQtyOnHand()) + " pc");

        return convertView;
    }

    private class ViewHolder {
        protected EditText etIndentQty;
        protected TextView tvItemCode;
        protected ImageView ivItemImage;
        protected TextView tvItemDescription;
        protected TextView tvQtyAvailable;
    }
}
