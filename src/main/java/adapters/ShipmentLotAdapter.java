/*
 * Binds one shipment item's lots to dialog rows where a quantity is typed per lot. Each row shows
 * the price lot and available quantity. When the static hmDialogLotBreakup already holds a nonzero
 * quantity for the row's item-lot key, that quantity is prefilled. Every text change writes the
 * typed number into the map under the item code, a hyphen and the price lot, and
 * ShipmentEntryAdapter's OK handler later reads the map to total and record the item's shipment.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import models.ShipmentLotMapping;

import net.zalnevia.live.itllive.R;

public class ShipmentLotAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ShipmentLotMapping> lotMappingArrayList;
    /**
     * Static, so entries outlive the dialog and adapter that created them and hold lots of every
     * item typed into so far. Keys are the item code, a hyphen and the price lot.
     */
    public static HashMap<String, Integer> hmDialogLotBreakup = new HashMap<String, Integer>();

    public ShipmentLotAdapter(Context context, ArrayList<ShipmentLotMapping> shipmentLotMappingArrayList) {
        this.context = context;
        this.lotMappingArrayList = shipmentLotMappingArrayList;
    }

    /**
     * Each position is its own view type, so a row view is only reused for the position it was
     * built for. An empty list keeps the base single type.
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
        return lotMappingArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return lotMappingArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_lot_dialog_item, null, true);

            holder.tvPriceLot = (TextView) convertView.findViewById(R.id.tvDialogLot);
            holder.tvAvailableQty = (TextView) convertView.findViewById(R.id.tvDialogAvailableQty);
            holder.etShipmentQty = (EditText) convertView.findViewById(R.id.etDialogShipmentQty);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShipmentLotMapping shipmentLotMapping = lotMappingArrayList.get(position);

        holder.tvPriceLot.setText(shipmentLotMapping.getsPriceLot());
        holder.tvAvailableQty.setText(Integer.toString(shipmentLotMapping.getiAvailQty()));
        // The watcher of the row's previous bind is replaced by the one added below.
        holder.etShipmentQty.removeTextChangedListener(holder.textWatcher);

        // Only a stored nonzero quantity is put into the field. For a zero or missing entry,
        // setText is not called here.
        if (hmDialogLotBreakup.containsKey(shipmentLotMapping.getsItemLotKey())) {
            if (hmDialogLotBreakup.get(shipmentLotMapping.getsItemLotKey()) != 0) {
                String sQty = Integer.toString((hmDialogLotBreakup.get(shipmentLotMapping.getsItemLotKey())));
                holder.etShipmentQty.setText(sQty);
            }
        }

        Log.d("ShipmentLotAdapter", "Lot Details: " + shipmentLotMapping.getsItemLotKey());

        // The watcher is added after the prefill, so setting the stored quantity above does not
        // write it back into the map.
        holder.etShipmentQty.addTextChangedListener(holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The key is rebuilt from the model at this position. Example: item code A1 and
                // price lot L2 give A1-L2.
                String sItemLotKey = lotMappingArrayList.get(position).getsItemCode() + "-" + lotMappingArrayList.get(position).getsPriceLot();

                int iQtyEntry = 0;

                // Text that does not parse, such as an emptied field, leaves the quantity at 0, so
                // clearing a lot stores 0 rather than removing the key. Example: typing 12 stores
                // 1, then 12.
                try {
                    if (!s.equals("")) {
                        iQtyEntry = Integer.parseInt(s.toString());
                    }
                }catch (Exception ex) {

                }

                //remove duplicate data from hash map
                if (hmDialogLotBreakup.containsKey(sItemLotKey)) {
                    // Removing and then putting back leaves one entry for the key with the latest
                    // quantity, the same result as the else branch.
                    hmDialogLotBreakup.remove(sItemLotKey);
                    hmDialogLotBreakup.put(sItemLotKey, iQtyEntry);

                } else {
                    hmDialogLotBreakup.put(sItemLotKey, iQtyEntry);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {

        protected TextView tvPriceLot;
        protected TextView tvAvailableQty;
        protected EditText etShipmentQty;
        // The quantity watcher of the row's current bind
        protected TextWatcher textWatcher;

    }
}
