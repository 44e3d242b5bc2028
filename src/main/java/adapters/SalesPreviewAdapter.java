/*
 * Binds a list of sales entry models to read-only preview rows. Each row shows the line quantity,
 * item code, image, description, price lot, prices, available stock and line total, plus a
 * promotion block when the entry has one. The adapter reads its models from a static list that any
 * code in the program can reach. The list view pulls rows through getCount and getView, which
 * inflates a row once, keeps its child views in a holder stored as the view's tag, and fills them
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.PromoItemModel;
import models.SalesEntryModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class SalesPreviewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static, so all instances and outside code share one list. Every constructor call replaces it
     * with the caller's list, and only the reference is stored, so later changes to that list show
     * on the next redraw.
     */
    public static ArrayList<SalesEntryModel> salesOrderModelArrayList;

    /**
     * The static list is assigned through this, which still sets the single shared field.
     */
    public SalesPreviewAdapter(Context context, ArrayList<SalesEntryModel> salesOrderItemModelArrayList) {
        this.context = context;
        this.salesOrderModelArrayList = salesOrderItemModelArrayList;
    }

    /**
     * Gives every position its own view type, so the list view only offers a recycled row for the
     * position it was built for. With an empty list it falls back to the base adapter's single
     * type. Example: 4 entries give 4 types, numbered 0 to 3 by getItemViewType.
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
        return salesOrderModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return salesOrderModelArrayList.get(i);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Matches getViewTypeCount: position 2 gets type 2, so no two positions share a recycled row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated with no parent passed, and its child views are found once and kept
        // in the holder. A reused row gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_sales_preview_item, null, true);

            holder.etSalesQty = (EditText) convertView.findViewById(R.id.et_saleQty);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tv_itemCode);
            holder.ivItemImage = (ImageView) convertView.findViewById(R.id.iv_itemImage);
            holder.tvItemDescription = (TextView) convertView.findViewById(R.id.tv_itemDescription);
            holder.tvPriceLot = (TextView) convertView.findViewById(R.id.tv_priceLot);
            holder.tvTradePrice = (TextView) convertView.findViewById(R.id.tv_tradePrice);
            holder.tvDiscPrice = (TextView) convertView.findViewById(R.id.tv_discPrice);
            holder.tvNetPrice = (TextView) convertView.findViewById(R.id.tv_salePrice);
            holder.tvQtyAvailable = (TextView) convertView.findViewById(R.id.tv_qtyAvailable);
            holder.tvLineTotal = (TextView) convertView.findViewById(R.id.tv_lineTotal);

            holder.layoutPromoItem = (LinearLayout) convertView.findViewById(R.id.layoutPromoItem);
            holder.tvPromoItemName = (TextView) convertView.findViewById(R.id.tvPromoItemName);
            holder.tvPromoItemLot = (TextView) convertView.findViewById(R.id.tvPromoItemLot);
            holder.tvPromoItemPrice = (TextView) convertView.findViewById(R.id.tvPromoItemPrice);
            holder.tvPromoItemQty = (TextView) convertView.findViewById(R.id.tvPromoItemQty);
            holder.tvPromoItemValue = (TextView) convertView.findViewById(R.id.tvPromoItemValue);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        SalesEntryModel salesOrderModel = salesOrderModelArrayList.get(position);

        // Shows the line quantity in pieces. No listener is attached to this field here, so edits
        // in it are not written back to the model.
        holder.etSalesQty.setText(Integer.toString(salesOrderModel.getLineQtyPcs()));
        holder.tvItemCode.setText(salesOrderModel.get_item_code());

        //set product image
        String itemImage = salesOrderModel.get_item_image();
        // Picasso loads the image from the model's path off the main thread and puts it into the
        // row's image view, showing the ic_no_image drawable if the load fails.
        Picasso.get()
                .load(itemImage)
                .error(R.drawable.ic_no_image)
                .into(holder.ivItemImage);

        //end item image

        holder.tvItemDescription.setText(salesOrderModel.get_item_desc());
        holder.tvPriceLot.setText(salesOrderModel.get_price_lot());
        // The trade price and net price are shown after the U+09F3 character and a space. The
        // sales price goes into the view held as tvNetPrice with no prefix. All three use
        // Double.toString, so 120.5 shows as 120.5, not 120.50.
        holder.tvTradePrice.setText("\u09F3 "+Double.toString(salesOrderModel.get_trade_price()));
        holder.tvDiscPrice.setText("\u09F3 "+Double.toString(salesOrderModel.get_net_price()));
        holder.tvNetPrice.setText(Double.toString(salesOrderModel.get_sales_price()));
        holder.tvQtyAvailable.setText(Integer.toString(salesOrderModel.get_qty_available())+" pc");

        // The line total goes through the shared decimal format. If the shown text equals the
        // empty string, 0.00 is put in instead.
        holder.tvLineTotal.setText(HelperLibrary.decimalFormat.format(salesOrderModel.getLineTotal()));
        if(holder.tvLineTotal.getText().equals(""))
            holder.tvLineTotal.setText("0.00");

        // Visibility is set on both branches, so the promotion block follows the current model
        // whatever the row showed before.
        if(salesOrderModel.isbHasPromo()){
            holder.layoutPromoItem.setVisibility(View.VISIBLE);

            PromoItemModel promoItemModel = salesOrderModel.getPromoItemModel();
            holder.tvPromoItemName.setText(promoItemModel.getsPromoItemDesc());
            holder.tvPromoItemLot.setText(promoItemModel.getsPromoItemLot());
            // The toString of the promotion price object is shown as is, while the free quantity
            // value goes through the shared decimal format.
            holder.tvPromoItemPrice.setText(promoItemModel.getdPromoItemPrice().toString());
            holder.tvPromoItemQty.setText(Integer.toString(promoItemModel.getiFreeQtyTotal()));

            double dFreeQtyValue = promoItemModel.getdFreeQtyValue();
            holder.tvPromoItemValue.setText(HelperLibrary.decimalFormat.format(dFreeQtyValue));
        }else {
            holder.layoutPromoItem.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        protected EditText etSalesQty;
        protected TextView tvItemCode;
        protected ImageView ivItemImage;
        protected TextView tvItemDescription;
        protected TextView tvPriceLot;
        protected TextView tvTradePrice;
        protected TextView tvDiscPrice;
        protected TextView tvNetPrice;
        protected TextView tvQtyAvailable;
        protected TextView tvLineTotal;

        protected LinearLayout layoutPromoItem;
        protected TextView tvPromoItemName;
        protected TextView tvPromoItemLot;
        protected TextView tvPromoItemPrice;
        protected TextView tvPromoItemQty;
        protected TextView tvPromoItemValue;
    }

}
