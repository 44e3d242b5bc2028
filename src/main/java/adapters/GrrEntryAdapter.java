/*
 * Shows goods-receipt entry rows whose good, short and damaged quantities are typed into EditTexts
 * and written straight back to the models. The static grrModelArrayList is both what the rows show
 * and what the text watchers update, so whatever reads that list later sees the edited values.
 * getView binds a row from its model, removes the watchers left by the row's previous bind, and
 * then adds three new watchers tied to the current position. Each position is returned as its own
 * view type, so a recycled row is only offered back for the position it was built for.
 */
package adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.GrrEntryModel;

import net.zalnevia.live.itllive.R;

public class GrrEntryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so a new adapter replaces the list for every instance and for any outside reader.
     */
    public static ArrayList<GrrEntryModel> grrModelArrayList;

    /**
     * Keeps the caller's list itself, so edits made through the watchers land in the caller's
     * models.
     */
    public GrrEntryAdapter(Context context, ArrayList<GrrEntryModel> grrModelArrayList){
        this.context=context;
        this.grrModelArrayList=grrModelArrayList;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own type, and getViewTypeCount returns the row count: 4 rows give
        // types 0 to 3.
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

        // Declared final so the watchers created below can reach this row's EditTexts.
        final ViewHolder holder;
        if (convertView==null) {
            holder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.listview_grr_item, null, true);
            holder.etReceiptQtyGood = (EditText) convertView.findViewById(R.id.etQtyGood);
            holder.etReceiptQtyShort = (EditText) convertView.findViewById(R.id.etQtyShort);
            holder.etReceiptQtyDamaged = (EditText) convertView.findViewById(R.id.etQtyDamaged);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
            holder.ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
            holder.tvItemDescription = (TextView) convertView.findViewById(R.id.tvItemDescription);
            holder.tvReqNumber = (TextView) convertView.findViewById(R.id.tvReqNumber);
            holder.tvQtyShipped = (TextView) convertView.findViewById(R.id.tvQtyShipped);
            holder.tvPriceLot = (TextView) convertView.findViewById(R.id.tvPriceLot);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GrrEntryModel singleGrrEntryInfo = grrModelArrayList.get(position);

        holder.tvItemCode.setText(singleGrrEntryInfo.getsItemCode());
        // Picasso loads the item image from the model's value into the image view asynchronously.
        Picasso.get().load(singleGrrEntryInfo.getsItemImage()).into(holder.ivItemImage);
        holder.tvItemDescription.setText(singleGrrEntryInfo.getsItemDescription());
        holder.tvReqNumber.setText(singleGrrEntryInfo.getsRequisition());
        holder.tvPriceLot.setText(singleGrrEntryInfo.getsPriceLot());
        // Shipped pieces are an int and are shown through Integer.toString.
        holder.tvQtyShipped.setText(Integer.toString(singleGrrEntryInfo.getiQtyShippedPc()));
        // The watchers of the row's previous bind are removed and this runs before the new
        // watchers are added below, so it does not write back.
        holder.etReceiptQtyGood.removeTextChangedListener(holder.twReceiptQtyGood);
        holder.etReceiptQtyShort.removeTextChangedListener(holder.twReceiptQtyShort);
        holder.etReceiptQtyDamaged.removeTextChangedListener(holder.twReceiptQtyDamaged);
        // Shows the model's stored good quantity; for example, 0 becomes "0".
        holder.etReceiptQtyGood.setText(Integer.toString(singleGrrEntryInfo.getiQtyReceiptGood()));


////// Set Text Change Listeners for GrrEntryModels
        holder.etReceiptQtyGood.addTextChangedListener(holder.twReceiptQtyGood = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try{
                    // Reads the whole field text, not just the change. "12" stores 12, while "",
                    // "-" or "1.5" throw NumberFormatException and store 0.
                    int qtyValue = Integer.parseInt(holder.etReceiptQtyGood.getText().toString());
                    grrModelArrayList.get(position).setiQtyReceiptGood(qtyValue);
                }catch (Exception e){
                    grrModelArrayList.get(position).setiQtyReceiptGood(0);
                }

            }
        });



        holder.etReceiptQtyShort.addTextChangedListener(holder.twReceiptQtyShort = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // Uses the same parsing rule as the good quantity but writes the short
                    // quantity.
                    int qtyValue = Integer.parseInt(holder.etReceiptQtyShort.getText().toString());
                    grrModelArrayList.get(position).setiQtyReceiptShort(qtyValue);
                }catch (Exception e){
                    grrModelArrayList.get(position).setiQtyReceiptShort(0);
                }
            }
        });


        holder.etReceiptQtyDamaged.addTextChangedListener(holder.twReceiptQtyDamaged = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try{
                    // Uses the same rule again for the damaged quantity; text outside the int
                    // range, such as "3000000000", also stores 0.
                    int qtyValue = Integer.parseInt(holder.etReceiptQtyDamaged.getText().toString());
                    grrModelArrayList.get(position).setiQtyReceiptDamaged(qtyValue);
                }catch (Exception e){
                    grrModelArrayList.get(position).setiQtyReceiptDamaged(0);
                }
            }
        });



        return convertView;
    }

    /**
     * Caches a row's views and current watchers in the convertView tag, so a rebind finds them
     * without repeating the lookups.
     */
    private class ViewHolder {
        protected EditText etReceiptQtyGood;
        protected EditText etReceiptQtyShort;
        protected EditText etReceiptQtyDamaged;
        // The quantity watchers of the row's current bind
        protected TextWatcher twReceiptQtyGood, twReceiptQtyShort, twReceiptQtyDamaged;
        protected TextView tvItemCode;
        protected ImageView ivItemImage;
        protected TextView tvItemDescription;
        protected TextView tvReqNumber;
        protected TextView tvQtyShipped;
        protected TextView tvPriceLot;
    }
}
