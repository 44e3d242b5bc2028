/*
 * Feeds a ListView with one row per HistoryCihRecoModel, showing its effective date and six
 * cash-in-hand amounts. The constructor stores the list in a static field, so every instance reads
 * whichever list was passed in most recently. getView inflates a row once, caches its TextViews in
 * a ViewHolder kept as the view's tag, and then fills them from the model at that position. Each
 * position is reported as its own view type, so a recycled row view only comes back for the
 * position that created it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import models.HistoryCihRecoModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class HistoryCihRecoAdapter extends BaseAdapter {
    private Context context;
    /**
     * This field is static, so all instances share it, and the constructor's this-style assignment
     * still writes this one field.
     */
    public static ArrayList<HistoryCihRecoModel> historyCihRecoModelArrayList;

    public HistoryCihRecoAdapter(Context context, ArrayList<HistoryCihRecoModel> historyCihRecoModelArrayList) {
        this.context = context;
        this.historyCihRecoModelArrayList = historyCihRecoModelArrayList;
    }

    @Override
    public int getViewTypeCount() {
        // Each row gets its own view type, so a list of 5 reports 5 types. An empty list falls
        // back to the base count of 1, because ListView needs at least one type.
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
        return historyCihRecoModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return historyCihRecoModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the attach flag has no effect, and the row is returned unattached
            // for the ListView to add.
            convertView = inflater.inflate(R.layout.listview_historycihreco_row, null, true);
            // Initialize view markup
            holder.tvEffectiveDate = (TextView) convertView.findViewById(R.id.tvEffectiveDate);
            holder.tvOpeningCih = (TextView) convertView.findViewById(R.id.tvOpeningCih);
            holder.tvCollection = (TextView) convertView.findViewById(R.id.tvCollection);
            holder.tvRemittance = (TextView) convertView.findViewById(R.id.tvRemittance);
            holder.tvExpense = (TextView) convertView.findViewById(R.id.tvExpense);
            holder.tvAdjustment = (TextView) convertView.findViewById(R.id.tvAdjustment);
            holder.tvClosingCih = (TextView) convertView.findViewById(R.id.tvClosingCih);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HistoryCihRecoModel model = historyCihRecoModelArrayList.get(position);

        // Odd positions get colorTableR1 and even ones get colorTableR2, so position 3 gets R1.
        // Both branches set a colour, so a reused view never keeps an old one.
        if(position % 2 == 1){
            convertView.setBackgroundResource(R.color.colorTableR1);
        } else {
            convertView.setBackgroundResource(R.color.colorTableR2);
        }

        // Set view data
        holder.tvEffectiveDate.setText(model.getsEffectiveDate().toString());
        // All six amounts go through the same shared HelperLibrary.decimalFormat instance.
        holder.tvOpeningCih.setText(HelperLibrary.decimalFormat.format(model.getdOpeningCih()));
        holder.tvCollection.setText(HelperLibrary.decimalFormat.format(model.getdCollection()));
        holder.tvRemittance.setText(HelperLibrary.decimalFormat.format(model.getdRemittance()));
        holder.tvExpense.setText(HelperLibrary.decimalFormat.format(model.getdExpense()));
        holder.tvAdjustment.setText(HelperLibrary.decimalFormat.format(model.getdAdjustment()));
        holder.tvClosingCih.setText(HelperLibrary.decimalFormat.format(model.getdClosingCih()));

        return convertView;
    }

    private class ViewHolder {
        protected TextView tvEffectiveDate;
        protected TextView tvOpeningCih;
        protected TextView tvCollection;
        protected TextView tvRemittance;
        protected TextView tvExpense;
        protected TextView tvAdjustment;
        protected TextView tvClosingCih;
    }
}
