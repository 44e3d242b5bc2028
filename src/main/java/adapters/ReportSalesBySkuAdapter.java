/*
 * Renders sales-by-SKU report rows, showing description, price lot, sold pieces, sold kilograms
 * and sold value, with subtotal rows on their own background colour. The list is held in a static
 * field assigned by the constructor, so building another adapter replaces the list that every
 * instance reads. Pieces are formatted with HelperLibrary.quantityFormat, while kilograms and
 * value use HelperLibrary.decimalFormat.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import models.ReportSalesBySkuModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class ReportSalesBySkuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static and shared: the latest constructor call decides which list all instances count and
     * bind.
     */
    public static ArrayList<ReportSalesBySkuModel> reportSalesBySkuModelArrayList;

    public ReportSalesBySkuAdapter(Context context, ArrayList<ReportSalesBySkuModel> reportSalesBySkuModelArrayList) {
        this.context = context;
        this.reportSalesBySkuModelArrayList = reportSalesBySkuModelArrayList;
    }

    // One view type per row, so a row's view is only reused for that same row
    @Override
    public int getViewTypeCount()
    {
        // An empty report falls back to the base count of one view type, because zero types is not
        // allowed.
        if (getCount() > 0)
            return getCount();
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return reportSalesBySkuModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return reportSalesBySkuModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private class ViewHolder {

        protected TextView
                tvProductLine,
                tvBrandName,
                tvItemCode,
                tvItemDescription,
                tvPriceLot,
                tvSoldQtyPc,
                tvSoldQtyKg,
                tvSoldValue;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        final ReportSalesBySkuModel reportSalesBySkuModel = reportSalesBySkuModelArrayList.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_salesbysku_row, null, true);

            holder.tvItemDescription = convertView.findViewById(R.id.tvItemDescription);
            holder.tvPriceLot = convertView.findViewById(R.id.tvPriceLot);
            holder.tvSoldQtyPc = convertView.findViewById(R.id.tvSoldQtyPc);
            holder.tvSoldQtyKg = convertView.findViewById(R.id.tvSoldQtyKg);
            holder.tvSoldValue = convertView.findViewById(R.id.tvSoldValue);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row type is matched ignoring case, so "SubTotal" and "SUBTOTAL" also get the
        // subtotal colour.
        if (reportSalesBySkuModel.getsRowType().equalsIgnoreCase("subtotal")){
            convertView.setBackgroundResource(R.color.colorTableST);
        } else {
            // Both branches set a colour, so every bind resets the background.
            convertView.setBackgroundResource(R.color.colorTableR2);
        }

        holder.tvItemDescription.setText(reportSalesBySkuModel.getsItemDescription());
        holder.tvPriceLot.setText(reportSalesBySkuModel.getsPriceLot());
        // Pieces use the quantity format; kilograms and value below use the decimal format.
        holder.tvSoldQtyPc.setText(HelperLibrary.quantityFormat.format(reportSalesBySkuModel.getiSoldQtyPc()));
        holder.tvSoldQtyKg.setText(HelperLibrary.decimalFormat.format(reportSalesBySkuModel.getdSoldQtyKG()));
        holder.tvSoldValue.setText(HelperLibrary.decimalFormat.format(reportSalesBySkuModel.getdSoldValue()));

        return convertView;
    }
}
