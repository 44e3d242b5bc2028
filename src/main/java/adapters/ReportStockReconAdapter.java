/*
 * Renders stock reconciliation report rows: description, price lot, and the opening, receipt,
 * issue, sales, adjusted and closing quantities. The list lives in a static field set by the
 * constructor, so the newest adapter's list is what all instances read. Rows alternate between two
 * background colours by position, and every quantity is formatted with
 * HelperLibrary.quantityFormat.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import models.ReportStockReconModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class ReportStockReconAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static and shared: constructing another adapter replaces the list every instance counts and
     * binds.
     */
    public static ArrayList<ReportStockReconModel> reportStockReconModelArrayList;

    public ReportStockReconAdapter(Context context, ArrayList<ReportStockReconModel> reportStockReconModelArrayList) {
        this.context = context;
        this.reportStockReconModelArrayList = reportStockReconModelArrayList;
    }

    // One view type per row, so a row's view is only reused for that same row
    @Override
    public int getViewTypeCount()
    {
        // With no rows this falls back to the base count of one view type, as zero types is not
        // allowed.
        if (getCount() > 0)
            return getCount();
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return reportStockReconModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return reportStockReconModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, ranging from 0 to getCount() - 1.
        return position;
    }

    private class ViewHolder {

        protected TextView
                tvItemDescription,
                tvPriceLot,
                tvOpeningQty,
                tvReceiptQty,
                tvIssueQty,
                tvSalesQty,
                tvAdjustedQty,
                tvClosingQty;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_stockrecon_row, null, true);

            holder.tvItemDescription = convertView.findViewById(R.id.tvItemDescription);
            holder.tvPriceLot = convertView.findViewById(R.id.tvPriceLot);
            holder.tvOpeningQty = convertView.findViewById(R.id.tvOpeningQty);
            holder.tvReceiptQty = convertView.findViewById(R.id.tvReceiptQty);
            holder.tvIssueQty = convertView.findViewById(R.id.tvIssueQty);
            holder.tvSalesQty = convertView.findViewById(R.id.tvSalesQty);
            holder.tvAdjustedQty = convertView.findViewById(R.id.tvAdjustedQty);
            holder.tvClosingQty = convertView.findViewById(R.id.tvClosingQty);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fetched after the holder is ready; the position indexes the static list directly.
        final ReportStockReconModel reportStockReconModel = reportStockReconModelArrayList.get(position);

        // Odd positions get R1 and even positions get R2, so position 0 is R2, position 1 is R1,
        // and position 2 is R2 again. Both branches set a colour, so each bind sets the
        // background.
        if(position%2==1) {
            convertView.setBackgroundResource(R.color.colorTableR1);
        }else {
            convertView.setBackgroundResource(R.color.colorTableR2);
        }

        holder.tvItemDescription.setText(reportStockReconModel.getsItemDescription());
        holder.tvPriceLot.setText(reportStockReconModel.getsPriceLot());
        // All six quantities pass through the same quantity format, so they display alike.
        holder.tvOpeningQty.setText(HelperLibrary.quantityFormat.format(reportStockReconModel.getiOpeningQty()));
        holder.tvReceiptQty.setText(HelperLibrary.quantityFormat.format(reportStockReconModel.getiReceiptQty()));
        holder.tvIssueQty.setText(HelperLibrary.quantityFormat.format(reportStockReconModel.getiIssueQty()));
        holder.tvSalesQty.setText(HelperLibrary.quantityFormat.format(reportStockReconModel.getiSalesQty()));
        holder.tvAdjustedQty.setText(HelperLibrary.quantityFormat.format(reportStockReconModel.getiAdjustedQty()));
        holder.tvClosingQty.setText(HelperLibrary.quantityFormat.format(reportStockReconModel.getiClosingQty()));

        return convertView;
    }
}
