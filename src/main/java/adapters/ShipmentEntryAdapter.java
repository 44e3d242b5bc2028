/*
 * Binds shipment entry models to rows where the shipped quantity is set through a per-item lot
 * breakup dialog rather than typed in. Tapping a row's button opens a dialog that lists the
 * model's lot map through ShipmentLotAdapter, which records typed quantities in its static
 * hmDialogLotBreakup map. The dialog's OK button sums this item's entries, mirrors the nonzero
 * ones into the static hmDialogLotEntrySet, and writes the total into the row's disabled quantity
 * field. That write fires the row's text watcher, which stores the number in the model and asks
 * ShipmentActivity to refresh its summary.
 */
package adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.ShipmentEntryModel;
import models.ShipmentLotMapping;

import net.zalnevia.live.itllive.R;
import net.zalnevia.live.itllive.ShipmentActivity;

import utility.HelperLibrary;

public class ShipmentEntryAdapter extends BaseAdapter {

    private Activity activity;
    private Context context;
    /**
     * Static, so the current list is shared with outside code and replaced by every constructor
     * call.
     */
    public static ArrayList<ShipmentEntryModel> shipmentEntryModelArrayList;
    /**
     * Maps item-and-lot keys, as built by ShipmentLotAdapter, to shipped quantities. This adapter
     * fills it only in the dialog OK handler, and it persists across dialogs and adapter
     * instances.
     */
    public static HashMap<String, Integer> hmDialogLotEntrySet = new HashMap<String, Integer>();
    long mLastClickTime = 0;

    public ShipmentEntryAdapter(Activity activity, Context context, ArrayList<ShipmentEntryModel> shipmentEntryModelArrayList) {
        this.activity = activity;
        this.context = context;
        this.shipmentEntryModelArrayList = shipmentEntryModelArrayList;
    }

    /**
     * Each position gets its own view type, so a row view is only recycled for the position it was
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
        return shipmentEntryModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return shipmentEntryModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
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
            LayoutInflater inflater =(LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_shipment_item, null, true);

            holder.etShipmentQty = (EditText) convertView.findViewById(R.id.etShipmentQty);
            holder.tvItemDescription = (TextView) convertView.findViewById(R.id.tvItemDescription);
            holder.tvReqNumber = (TextView) convertView.findViewById(R.id.tvReqNumber);
            holder.tvAvailableQty = (TextView) convertView.findViewById(R.id.tvAvailableQty);
            holder.tvRequestedQty = (TextView) convertView.findViewById(R.id.tvRequestedQty);
            holder.btnOpenLotDialog = (Button) convertView.findViewById(R.id.btnOpenLotDialog);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShipmentEntryModel shipmentEntryModel = shipmentEntryModelArrayList.get(position);
        holder.tvItemDescription.setText(shipmentEntryModel.getsItemDescription());
        holder.tvReqNumber.setText(shipmentEntryModel.getsRequisition());
        holder.tvAvailableQty.setText(Integer.toString(shipmentEntryModel.getiQtyAvailablePc()));
        holder.tvRequestedQty.setText(Integer.toString(shipmentEntryModel.getiQtyRequestedPc()));
        // The holder keeps the lot map from the latest bind. The dialog reads it when the button
        // is tapped, not when the listener is set.
        holder.hmShipmentLotMapping = shipmentEntryModel.getHmShipmentLotMapping();

        // The watcher of the row's previous bind is removed first, so this does not fire it.
        holder.etShipmentQty.removeTextChangedListener(holder.textWatcher);
        holder.etShipmentQty.setText(Integer.toString(shipmentEntryModel.getiQtyShippedPc()));
        // The field is disabled, so the shipped quantity changes only through the dialog's OK
        // button.
        holder.etShipmentQty.setEnabled(false);

        // A model with no lots gets a disabled NO STOCK button, so its dialog cannot be opened.
        if (shipmentEntryModel.getiLotCount() == 0) {
            holder.btnOpenLotDialog.setText("NO STOCK");
            holder.btnOpenLotDialog.setEnabled(false);
        }

        holder.btnOpenLotDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Each tap builds a new dialog, with a new lot adapter over a list made from the
                // current lot map.
                final Dialog lotBreakupDialog = new Dialog(activity);
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                final View dialogView = layoutInflater.inflate(R.layout.dialog_lot_breakup, null);
                lotBreakupDialog.setContentView(dialogView);
                lotBreakupDialog.setTitle("Price Lot Breakup");

                //dialog window data
                TextView tvLotBreakupTitle = (TextView) dialogView.findViewById(R.id.tvLotBreakupTitle);
                tvLotBreakupTitle.setText("Breakup for: " + shipmentEntryModel.getsItemDescription());
                TextView tvRequestedQty = (TextView) dialogView.findViewById(R.id.tvDialogRequestedQty);
                tvRequestedQty.setText(HelperLibrary.quantityFormat.format(shipmentEntryModel.getiQtyRequestedPc()));

                //explore hashmap data
                ArrayList<ShipmentLotMapping> shipmentLotMappings = new ArrayList<>();
                // Each map entry becomes one ShipmentLotMapping built from its key and value, and
                // so one row in the dialog list. Row order follows the HashMap's iteration order.
                for (Map.Entry<String, Integer> entry : holder.hmShipmentLotMapping.entrySet()) {
                    Log.d("Explore HashMap", entry.getKey() + " : " + entry.getValue().toString());

                    shipmentLotMappings.add(new ShipmentLotMapping(entry.getKey(), entry.getValue()));
                }

                ListView lv = (ListView) dialogView.findViewById(R.id.lvDialogLotBreakup);
                lv.setAdapter(new ShipmentLotAdapter(context, shipmentLotMappings));

                //dialog window button
                Button btnOk = (Button) dialogView.findViewById(R.id.btnDialogOk);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        int iQtyTotalByItem = 0;
                        // The breakup map is static and shared by every dialog, so it also holds
                        // lots of other items. Only this item's entries are mirrored and summed.
                        for (Map.Entry<String, Integer> entry : ShipmentLotAdapter.hmDialogLotBreakup.entrySet()) {
                            // Keys are split on the hyphen and the first part is compared to the
                            // item code. Example for item A1: with A1-L2 at 5, A1-L3 at 0 and
                            // B7-L1 at 4, the entry set gets A1-L2 at 5 and loses any A1-L3 entry.
                            // B7-L1 is skipped, and the total comes to 5.
                            String keyParts[] = entry.getKey().split("-");
                            String sItemCode = keyParts[0];
                            String sLot = keyParts[1];
                            if (!sItemCode.equals(shipmentEntryModel.getsItemCode())) continue;
                            int iShipmentQty = entry.getValue();

                            String sItemLotKey = entry.getKey();
                            Log.d("\nsItemLotKey:: ", "##### " + sItemLotKey);

                            //**************** Start Hash map add & remove ************
                            if (hmDialogLotEntrySet.containsKey(sItemLotKey)) {
                                // A zero quantity only removes the key, while any other value
                                // replaces or adds it, so this handler never stores zeros.
                                hmDialogLotEntrySet.remove(sItemLotKey);

                                if (iShipmentQty != 0) {
                                    hmDialogLotEntrySet.put(sItemLotKey, iShipmentQty);
                                }
                            } else {
                                if (iShipmentQty != 0) {
                                    hmDialogLotEntrySet.put(sItemLotKey, iShipmentQty);
                                }
                            }
                            //************************ End Hash map  ************************

                            if (sItemCode.equals(shipmentEntryModel.getsItemCode())) {
                                iQtyTotalByItem = iQtyTotalByItem + entry.getValue();
                            }
                        }
                        Log.d("iQtyTotalByItem", "******** " + iQtyTotalByItem);
                        // Setting the text fires the row watcher added in getView, which saves the
                        // total to the model and refreshes the activity summary.
                        holder.etShipmentQty.setText(Integer.toString(iQtyTotalByItem));

                        lotBreakupDialog.dismiss();
                    }
                });

                lotBreakupDialog.show();
            }
        });

        // The new watcher is kept in the holder so the next bind of this row can remove it before
        // setting text.
        holder.etShipmentQty.addTextChangedListener(holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Integer.valueOf throws on text that is not a whole number, such as an empty
                // field. The exception is logged, and the model and summary stay as they were.
                try {
                    shipmentEntryModel.setiQtyShippedPc(Integer.valueOf(s.toString()));
                    ShipmentActivity.updateSummary();
                }catch (Exception e) {
                    Log.e("ShipmentEntryAdapter", "****** ShipmentEntryAdapter >> getView() >> etShipmentQty>TextChanged >> " + e.getMessage());
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {

        protected EditText etShipmentQty;
        // The quantity watcher of the row's current bind
        protected TextWatcher textWatcher;
        protected TextView tvItemDescription;
        protected TextView tvReqNumber;
        protected TextView tvAvailableQty;
        protected TextView tvRequestedQty;
        protected TextView tvPriceLot;
        /**
         * Replaced on every bind with the current model's lot map.
         */
        protected HashMap<String, Integer> hmShipmentLotMapping;
        protected Button btnOpenLotDialog;
    }
}
