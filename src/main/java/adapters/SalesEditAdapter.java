/*
 * Lets the user revise the sold quantity of each order line and keeps the line's model, a shared
 * revision map and the activity's order summary in step. getView fills a row from its
 * SalesEditEntryModel and then attaches a watcher. On every edit the watcher parses the quantity,
 * recomputes the line total and kilograms into the model, and adds or removes the line in the
 * static map keyed by item code and price lot. It then marks the field when the increase over the
 * original quantity exceeds stock on hand and calls SalesEditActivity.updateOrderSummary(). The
 * model list and the revision map are static, so every instance works on the same data.
 */
package adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import models.SalesEditEntryModel;

import net.zalnevia.live.itllive.R;
import net.zalnevia.live.itllive.SalesEditActivity;

import utility.HelperLibrary;

public class SalesEditAdapter extends BaseAdapter {

    private Context context;
    public static ArrayList<SalesEditEntryModel> salesEditEntryModelArrayList;
    /**
     * Keyed "itemCode-priceLot"; values are the row's model objects themselves, so later edits to
     * a model show through the map without another put.
     */
    public static HashMap<String, SalesEditEntryModel> hmRevisedOrderMapping = new HashMap<>();
    /**
     * Shared by the watchers of all rows. The three order totals grow by the line's values on
     * every text change in any row.
     */
    double dLineTotal, dNetPrice, dOrderTotalAmount, dOrderTotalKg;
    int iDifferentialQty, iQtyAvail, iOrderTotalPc;
    /**
     * Overwritten on each bind, so it and iQtyAvail hold the values of the row bound most
     * recently.
     */
    int iOriginalLineQty;

    public SalesEditAdapter(Context context, ArrayList<SalesEditEntryModel> salesEditEntryModelArrayList) {
        this.context = context;
        this.salesEditEntryModelArrayList = salesEditEntryModelArrayList;
    }

    // One view type per row, so a row's view is only reused for that same row
    @Override
    public int getViewTypeCount() {
        // An empty order falls back to the base count of one view type, since zero types is not
        // allowed.
        if (getCount() > 0)
            return getCount();
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return salesEditEntryModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return salesEditEntryModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private class ViewHolder {

        protected TextView
                tvItemCode,
                tvItemDescription,
                tvPriceLot,
                tvDiscPrice,
                tvNetPrice,
                tvQtySold,
                tvLineTotal,
                tvQtyAvailable;

        protected ImageView
                ivItemImage;

        protected EditText
                etRevisedQtySold;

        // The quantity watcher of the row's current bind
        protected TextWatcher
                textWatcher;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_sales_edit_item, null, true);

            holder.ivItemImage = convertView.findViewById(R.id.iv_itemImage);
            holder.tvItemCode = convertView.findViewById(R.id.tv_itemCode);
            holder.tvItemDescription = convertView.findViewById(R.id.tv_itemDescription);
            holder.tvPriceLot = convertView.findViewById(R.id.tv_priceLot);
            holder.tvDiscPrice = convertView.findViewById(R.id.tv_discPrice);
            holder.tvNetPrice = convertView.findViewById(R.id.tv_salePrice);
            holder.tvQtySold = convertView.findViewById(R.id.tv_qtySold);
            holder.etRevisedQtySold = convertView.findViewById(R.id.et_revisedQty);
            holder.tvLineTotal = convertView.findViewById(R.id.tv_lineTotal);
            holder.tvQtyAvailable = convertView.findViewById(R.id.tv_qtyAvailable);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SalesEditEntryModel salesEditEntryModel = salesEditEntryModelArrayList.get(position);

        // Only odd rows are set to light gray; even rows keep the layout's own background.
        if (position % 2 == 1) {
            convertView.setBackgroundResource(R.color.colorLightGray);
        }

        // Picasso loads the item image asynchronously into the row's image view.
        Picasso.get().load(salesEditEntryModel.getsItemImage()).into(holder.ivItemImage);
        holder.tvItemCode.setText(salesEditEntryModel.getsItemCode());
        holder.tvItemDescription.setText(salesEditEntryModel.getsItemDescription());
        holder.tvPriceLot.setText(salesEditEntryModel.getsPriceLot());
        // Shown with a currency sign in front, while the net price view below shows the bare
        // number.
        holder.tvDiscPrice.setText("৳ "+Double.toString(salesEditEntryModel.getdNetPrice()));
        holder.tvNetPrice.setText(Double.toString(salesEditEntryModel.getdNetPrice()));
        holder.tvQtySold.setText(Integer.toString(salesEditEntryModel.getiLineQtyPc()));
        iOriginalLineQty = salesEditEntryModel.getiLineQtyPc();
        // Filled after the previous bind's watcher is removed and before this call's watcher is
        // attached, so setting it here fires neither.
        holder.etRevisedQtySold.removeTextChangedListener(holder.textWatcher);
        holder.etRevisedQtySold.setText(Integer.toString(salesEditEntryModel.getiRevisedLineQtyPc()));
        holder.tvLineTotal.setText(HelperLibrary.decimalFormat.format(salesEditEntryModel.getdRevisedLineTotal()));
        holder.tvQtyAvailable.setText(Integer.toString(salesEditEntryModel.getiQtyAvailable()));
        iQtyAvail = salesEditEntryModel.getiQtyAvailable();

        /* Qty textbox change listener */

        holder.etRevisedQtySold.addTextChangedListener(holder.textWatcher = new TextWatcher(){
            public void afterTextChanged(Editable s) {

                int strLength = s.length();
                // Moves the caret to the end of the text after each edit.
                holder.etRevisedQtySold.setSelection(strLength);

                int revisedQty = 0;

                try {
                    // Trimming accepts input such as " 12 " as 12; empty or non-numeric text
                    // leaves revisedQty at 0.
                    revisedQty = Integer.parseInt(s.toString().trim());
                } catch (NumberFormatException e) {
                }

                salesEditEntryModel.setiRevisedLineQtyPc(revisedQty);

                String strTotalValue = "0.00";

                if (!s.equals("")) {
                    try {
                        dNetPrice = salesEditEntryModel.getdNetPrice();
                        // Line total is quantity times net price, e.g. 3 pieces at 12.5 gives
                        // 37.5, then formatted with decimalFormat.
                        dLineTotal = revisedQty * dNetPrice;
                        strTotalValue = HelperLibrary.decimalFormat.format(dLineTotal);
                        dOrderTotalAmount += dLineTotal;
                        iOrderTotalPc += revisedQty;
                        dOrderTotalKg += revisedQty * salesEditEntryModel.getdConvFactor();
                    } catch (Exception e) {
                        Log.e("Double Parse Exception", e.getMessage());
                    }
                }

                holder.tvLineTotal.setText(strTotalValue);
                // The model is updated even when the text does not parse. Kilograms are quantity
                // times the conversion factor, e.g. 3 pieces at 0.5 gives 1.5 kg.
                salesEditEntryModel.setdRevisedLineTotal(dLineTotal);
                salesEditEntryModel.setiRevisedLineQtyPc(revisedQty);
                salesEditEntryModel.setdRevisedLineQtyKg(revisedQty * salesEditEntryModel.getdConvFactor());

                // Track revised lines by item code and price lot
                try {
                    String sHashKey = salesEditEntryModel.getsItemCode() + "-" + salesEditEntryModel.getsPriceLot();
                    // The increase over the originally sold quantity, e.g. 14 revised against 10
                    // sold gives 4.
                    iDifferentialQty = revisedQty - salesEditEntryModel.getiLineQtyPc();

                    // A zero quantity drops the line from the map. A non-zero quantity adds it
                    // only if absent, because the stored model already reflects the new values.
                    if(revisedQty == 0){
                        if (hmRevisedOrderMapping.containsKey(sHashKey)) {
                            hmRevisedOrderMapping.remove(sHashKey);
                            Log.d("Hashmap Removed: ", "KEY: "+sHashKey);
                        }
                    } else {
                        if (!hmRevisedOrderMapping.containsKey(sHashKey)) {
                            hmRevisedOrderMapping.put(sHashKey, salesEditEntryModel);
                            Log.d("Hashmap Added: ", "KEY: "+sHashKey);
                        }
                    }

                    // Uses the example above: an increase of 4 with 3 available turns the field to
                    // the error style, and 4 or more available restores the normal style.
                    if(iDifferentialQty > salesEditEntryModel.getiQtyAvailable()){
                        holder.etRevisedQtySold.setBackgroundResource(R.drawable.edittext_invoice_error);
                    } else {
                        holder.etRevisedQtySold.setBackgroundResource(R.drawable.edittext_invoice);
                    }

                } catch (Exception e) {
                    // A failure in the key, map or background steps is only logged; the summary
                    // update below still runs.
                    Log.d("Hashmap Exception: ", e.getMessage());
                }

                //update summary
                SalesEditActivity.updateOrderSummary();
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });


        return convertView;
    }
}
