/*
 * Shows indent items as editable rows and turns each typed quantity into state that other screens
 * read. getView binds a cached row and attaches a fresh TextWatcher. Its afterTextChanged parses
 * the quantity and stores it on the row's IndentModel as text, pieces and kilograms. It then
 * recolours the row and adds or removes the model in the static indentMapping, keyed by item code.
 * Each edit ends with IndentFragment.updateIndentSummary(), after all of these updates. The model
 * list and the mapping are static, so they outlive any one adapter instance.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import fragments.IndentFragment;

import java.util.ArrayList;
import java.util.HashMap;

import models.IndentModel;

import net.zalnevia.live.itllive.R;

public class IndentEntryAdapter extends BaseAdapter {
    // Hashmap declaration
    public static HashMap<String,IndentModel> indentMapping = new HashMap<>();
    private Context context;
    public static ArrayList<IndentModel> indentModelArrayList;

    // Local class variables
    int indentTotalPc;
    double indentTotalKg;
    int indentQty;

    public IndentEntryAdapter(Context context, ArrayList<IndentModel> indentModelArrayList) {
        this.context = context;
        // This writes the static list, so a new adapter replaces the list seen by every instance
        // and by the watchers of rows already bound.
        this.indentModelArrayList = indentModelArrayList;
    }

    @Override
    public int getViewTypeCount() {
        // Each row is its own view type, so a recycled row, with its EditText text and watcher,
        // only returns to the same position.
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_indent_item, null, true);
            // Initialize view markup
            holder.layoutIndentItem = (RelativeLayout) convertView.findViewById(R.id.layoutIndentItem);
            holder.etIndentQty = (EditText) convertView.findViewById(R.id.et_indentQty);
            holder.tvItemCode = (TextView) convertView.findViewById(R.id.tv_itemCode);
            holder.ivItemImage = (ImageView) convertView.findViewById(R.id.iv_itemImage);
            holder.tvItemDescription = (TextView) convertView.findViewById(R.id.tv_itemDescription);
            holder.tvQtyAvailable = (TextView) convertView.findViewById(R.id.tv_qtyAvailable);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final IndentModel indentModel = indentModelArrayList.get(position);

        // Captured at bind time and used as the map key when the item is added.
        final String hashMapKey = indentModel.getItemCode();

        // Initialize view data
        holder.tvItemCode.setText(indentModel.getItemCode());
        // Picasso loads the image asynchronously into the row's ImageView.
        Picasso.get().load(indentModel.getItemImage()).into(holder.ivItemImage);
        holder.tvItemDescription.setText(indentModel.getItemDescription());
        holder.tvQtyAvailable.setText(Integer.toString(indentModel.getQtyOnHand()) + " pc");

        // Watch editText value on change, in place of the watcher of the row's previous bind
        holder.etIndentQty.removeTextChangedListener(holder.textWatcher);
        holder.etIndentQty.addTextChangedListener(holder.textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // do nothing
                if(holder.etIndentQty.getText().toString().equals("")){
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after){
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty or non-numeric text such as "" or "abc" leaves numQty at 0, so the row is
                // treated as cleared.
                int numQty = 0;
                try {
                    numQty = Integer.parseInt(s.toString().trim());
                } catch (NumberFormatException e){
                    // do nothing
                }

                // Set qty on indent model
                indentModel.setEditTextValue(Integer.toString(numQty));

                // Set line background color
                if(numQty > 0){
                    // A positive quantity marks the row green. Any quantity of zero or less,
                    // including unparsable text, makes it transparent.
                    holder.layoutIndentItem.setBackgroundColor(ContextCompat.getColor(context, R.color.green_A100));
                } else {
                    holder.layoutIndentItem.setBackgroundColor(ContextCompat.getColor(context, com.balysv.materialripple.R.color.transparent));
                }

                // Dynamic update of indent summary fields
                try {
                    indentTotalPc += numQty;
                    // Kilograms are pieces times the item's conversion factor, so 12 pc at a
                    // factor of 0.5 gives 6.0 kg.
                    indentTotalKg += numQty * indentModel.getConversionFactor();
                } catch (Exception ex) {
                    Log.e("Double Parse Exception", ex.getMessage());
                }

                // These write to the model found through the static list at this row's position.
                indentModelArrayList.get(position).setLineQtyPcs(numQty);
                indentModelArrayList.get(position).setLineQtyKg(numQty * indentModel.getConversionFactor());

                // Manage indent model mapping
                try{
                    String keyValue = indentModel.getItemCode();
                    // A quantity of zero removes the item's entry. A non-zero quantity adds an
                    // entry only when none exists, so an existing entry is kept. Later edits then
                    // show through the stored model object's updated fields.
                    if(numQty == 0){
                        if(indentMapping.containsKey(keyValue)) {
                            indentMapping.remove(keyValue);
                            Log.d("Hashmap Removed: ", "KEY: " + keyValue);
                        }
                    } else {
                        if(!indentMapping.containsKey(keyValue)) {
                            indentMapping.put(hashMapKey, indentModelArrayList.get(position));
                            Log.d("Hashmap Added: ", "KEY: " + keyValue);
                        }
                    }
                } catch (Exception ex){
                    Log.d("Hashmap Exception: ", ex.getMessage());
                }

                // Called last so that the summary reads the quantities and mapping set above.
                IndentFragment.updateIndentSummary();

            }
        });

        return convertView;
    }

    private class ViewHolder {
        protected RelativeLayout layoutIndentItem;
        protected EditText etIndentQty;
        // The quantity watcher of the row's current bind
        protected TextWatcher textWatcher;
        protected TextView tvItemCode;
        protected ImageView ivItemImage;
        protected TextView tvItemDescription;
        protected TextView tvQtyAvailable;
    }
}
