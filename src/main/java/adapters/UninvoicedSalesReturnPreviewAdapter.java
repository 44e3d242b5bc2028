/*
 * Shows a read-only preview of the return-entry models, one row per item. Each row has the typed
 * quantity, item code, image, description, price lot, prices and line total. The quantity and line
 * total are read back from what the entry screen stored on each model; nothing here writes to a
 * model. The list is static, so every instance and other classes see the list the latest adapter
 * was built with. Each position gets its own view type, so a row view is only recycled into the
 * same position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.UninvoicedSalesReturnEntryModel;

import net.zalnevia.live.itllive.R;

public class UninvoicedSalesReturnPreviewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Assigned through the constructor although static, so constructing a new adapter replaces it
     * for all instances.
     */
    public static ArrayList<UninvoicedSalesReturnEntryModel> salesOrderModelArrayList;

    public UninvoicedSalesReturnPreviewAdapter(Context context, ArrayList<UninvoicedSalesReturnEntryModel> salesOrderModelArrayList) {
        this.context = context;
        this.salesOrderModelArrayList = salesOrderModelArrayList;
    }

    @Override
    public int getViewTypeCount() {
        // One type per row, e.g. 5 rows give 5 types; with none, the base value from BaseAdapter
        // is used.
        if(getCount()>0) {
            return getCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int i) {
        // The type is the position itself, which is what keeps each recycled view tied to one row.
        return i;
    }

    @Override
    public int getCount() {
        return salesOrderModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return salesOrderModelArrayList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private class ViewHolder {
        protected TextView tvItemCode, tvItemDescription, tvPriceLot, tvTradePrice, tvDiscPrice, tvNetPrice, tvLineTotal;
        protected ImageView ivItemImage;
        protected EditText etSalesQty;
        protected LinearLayout layoutPromoItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the preview row layout, which adds a promo-item area to the entry layout's
            // fields.
            convertView = layoutInflater.inflate(R.layout.listview_sales_preview_item, null, true);

            holder.etSalesQty = (EditText) convertView.findViewById(R.id.et_saleQty);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tv_itemCode);
            holder.ivItemImage = (ImageView) convertView.findViewById(R.id.iv_itemImage);
            holder.tvItemDescription = (TextView) convertView.findViewById(R.id.tv_itemDescription);
            holder.tvPriceLot = (TextView) convertView.findViewById(R.id.tv_priceLot);
            holder.tvTradePrice = (TextView) convertView.findViewById(R.id.tv_tradePrice);
            holder.tvDiscPrice = (TextView) convertView.findViewById(R.id.tv_discPrice);
            holder.tvNetPrice = (TextView) convertView.findViewById(R.id.tv_salePrice);
            holder.tvLineTotal = (TextView) convertView.findViewById(R.id.tv_lineTotal);
            holder.layoutPromoItem = (LinearLayout) convertView.findViewById(R.id.layoutPromoItem);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        final UninvoicedSalesReturnEntryModel uninvoicedSalesReturnEntryModel = salesOrderModelArrayList.get(position);

        // The entry screen stored this text on the model. No watcher is attached here, so edits in
        // this view do not reach the model.
        holder.etSalesQty.setText(uninvoicedSalesReturnEntryModel.getEditTextValue());
        holder.tvItemCode.setText(uninvoicedSalesReturnEntryModel.get_item_code());
        Picasso.get().load(uninvoicedSalesReturnEntryModel.get_item_image()).error(R.drawable.ic_no_image).into(holder.ivItemImage);
        holder.tvItemDescription.setText(uninvoicedSalesReturnEntryModel.get_item_desc());
        holder.tvPriceLot.setText(uninvoicedSalesReturnEntryModel.get_price_lot());
        // Prices are shown with a fixed symbol prefix, with the net price in the discount column;
        // unlike the entry screen, no strike-through is applied.
        holder.tvTradePrice.setText("\u09F3 " + Double.toString(uninvoicedSalesReturnEntryModel.get_trade_price()));
        holder.tvDiscPrice.setText("\u09F3 " + Double.toString(uninvoicedSalesReturnEntryModel.get_net_price()));
        holder.tvNetPrice.setText(Double.toString(uninvoicedSalesReturnEntryModel.get_net_price()));
        // Shown through Double.toString, e.g. 182.0, not through the decimal format the entry
        // screen uses while typing.
        holder.tvLineTotal.setText(Double.toString(uninvoicedSalesReturnEntryModel.getLineTotal()));

        if (holder.tvLineTotal.getText().equals("")) {
            holder.tvLineTotal.setText("0.00");
        }

        /*TODO SET UP FREE ITEMS FOR EACH ITEMS IF ANY*/
        holder.layoutPromoItem.setVisibility(View.GONE);


        return convertView;
    }
}
