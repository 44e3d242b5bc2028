/*
 * Binds a list of return item lot models to read-only rows that show each lot's price lot, trade
 * price, discount and net price. For each row, getView inflates the layout once, keeps its four
 * text views in a holder stored as the view's tag, and fills them from the model at that position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.ReturnItemLotModel;

import net.zalnevia.live.itllive.R;

public class SalesReturnLotAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ReturnItemLotModel> returnItemLotModelArrayList;
    public static Map<String, ReturnItemLotModel> hmDialogLotBreakdown = new HashMap<String, ReturnItemLotModel>();

    public SalesReturnLotAdapter(Context context, ArrayList<ReturnItemLotModel> returnItemLotModelArrayList) {
        this.context = context;
        this.returnItemLotModelArrayList = returnItemLotModelArrayList;
    }

    /**
     * As in the other adapters here, every position is its own view type, so a recycled row is
     * only handed back for the position it was built for. An empty list uses the base single type.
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
        return returnItemLotModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return returnItemLotModelArrayList.get(i);
    }

    /**
     * Unlike the sales preview adapter, this one uses the position itself as the row id.
     */
    @Override
    public long getItemId(int i) {
        return i;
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
            LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_return_lot_dialog_item, null, true);

            holder.tvDialogLot = (TextView) convertView.findViewById(R.id.tvDialogLot);
            holder.tvDialogTradePrice = (TextView) convertView.findViewById(R.id.tvDialogTradePrice);
            holder.tvDialogDiscount = (TextView) convertView.findViewById(R.id.tvDialogDiscount);
            holder.tvDialogNetPrice = (TextView) convertView.findViewById(R.id.tvDialogNetPrice);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReturnItemLotModel returnItemLotModel = returnItemLotModelArrayList.get(position);

        holder.tvDialogLot.setText(returnItemLotModel.getsPriceLot());
        // The three amounts use String.valueOf, so a double such as 15.0 shows as 15.0, with no
        // rounding or currency sign.
        holder.tvDialogTradePrice.setText(String.valueOf(returnItemLotModel.getdTradePrice()));
        holder.tvDialogDiscount.setText(String.valueOf(returnItemLotModel.getdDiscount()));
        holder.tvDialogNetPrice.setText(String.valueOf(returnItemLotModel.getdNetPrice()));

        return convertView;
    }

    private class ViewHolder {
        protected TextView tvDialogLot;
        protected TextView tvDialogTradePrice;
        protected TextView tvDialogDiscount;
        protected TextView tvDialogNetPrice;
    }
}
