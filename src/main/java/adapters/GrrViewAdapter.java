/*
 * Shows goods-receipt item rows read-only from the static grrModelArrayList. Each row holds the
 * item code, image, description, requisition and price lot, plus the shipped, good, short and
 * damaged quantities. It carries the same data as GrrEntryAdapter but binds everything to
 * TextViews, so nothing is written back to the models. Each position is its own view type, so a
 * recycled row only comes back for its own position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.GrrViewModel;

import net.zalnevia.live.itllive.R;

public class GrrViewAdapter extends BaseAdapter{
    private Context context;
    /**
     * Static, so a new adapter replaces the list for all instances.
     */
    public static ArrayList<GrrViewModel> grrModelArrayList;

    public GrrViewAdapter(Context context, ArrayList<GrrViewModel> grrModelArrayList){
        this.context=context;
        this.grrModelArrayList=grrModelArrayList;
    }


    @Override
    public int getItemViewType(int position) {
        // The position doubles as the view type, and getViewTypeCount below returns the row count:
        // 6 rows give types 0 to 5.
        return position;
    }
    @Override
    public int getViewTypeCount(){
        // An empty list falls back to BaseAdapter's single type.
        if (getCount()>0){
            return getCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getCount(){
        return grrModelArrayList.size();
    }
    @Override
    public Object getItem(int position) {
        return grrModelArrayList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Without a recycled row, the layout is inflated once and its views are cached in the
        // tag's ViewHolder.
        if (convertView==null) {
            holder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.listview_grr_view_item, null, true);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
            holder.ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
            holder.tvItemDescription = (TextView) convertView.findViewById(R.id.tvItemDescription);
            holder.tvReqNumber = (TextView) convertView.findViewById(R.id.tvReqNumber);
            holder.tvQtyShipped = (TextView) convertView.findViewById(R.id.tvQtyShipped);
            holder.tvPriceLot = (TextView) convertView.findViewById(R.id.tvPriceLot);
            holder.tvQtyReceiptGood = (TextView) convertView.findViewById(R.id.tvQtyGood);
            holder.tvQtyReceiptShort = (TextView) convertView.findViewById(R.id.tvQtyShort);
            holder.tvQtyReceiptDamaged = (TextView) convertView.findViewById(R.id.tvQtyDamaged);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GrrViewModel singleGrrEntryInfo = grrModelArrayList.get(position);

        holder.tvItemCode.setText(singleGrrEntryInfo.getsItemCode());
        // Picasso loads the image from the model's value into the image view asynchronously.
        Picasso.get().load(singleGrrEntryInfo.getsItemImage()).into(holder.ivItemImage);
        holder.tvItemDescription.setText(singleGrrEntryInfo.getsItemDescription());
        holder.tvReqNumber.setText(singleGrrEntryInfo.getsRequisition());
        holder.tvPriceLot.setText(singleGrrEntryInfo.getsPriceLot());
        // The four int quantities are shown through Integer.toString; for example, 0 appears as
        // "0".
        holder.tvQtyShipped.setText(Integer.toString(singleGrrEntryInfo.getiQtyShippedPc()));
        holder.tvQtyReceiptGood.setText(Integer.toString(singleGrrEntryInfo.getiQtyReceiptGood()));
        holder.tvQtyReceiptShort.setText(Integer.toString(singleGrrEntryInfo.getiQtyReceiptShort()));
        holder.tvQtyReceiptDamaged.setText(Integer.toString(singleGrrEntryInfo.getiQtyReceiptDamaged()));


        return convertView;
    }


    private class ViewHolder {
        protected TextView tvItemCode;
        protected ImageView ivItemImage;
        protected TextView tvItemDescription;
        protected TextView tvReqNumber;
        protected TextView tvQtyShipped;
        protected TextView tvPriceLot;
        protected TextView tvQtyReceiptGood;
        protected TextView tvQtyReceiptShort;
        protected TextView tvQtyReceiptDamaged;
    }
}
