/*
 * Binds InventoryModel rows to a ListView and filters them by item type. Each row shows code,
 * description, an image loaded by Picasso, price lot, location, net price and stock quantities.
 * The full list and the shown list are static fields, so the last adapter constructed sets them
 * for every instance, and the constructor points both at the same list. Each position is its own
 * view type, so ListView hands getView a recycled row only from that same position. Each published
 * filter result also totals the visible rows and passes the totals to
 * InventoryActivity.updateStockSummary.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.InventoryModel;

import net.zalnevia.live.itllive.InventoryActivity;
import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class InventoryAdapter extends BaseAdapter implements Filterable{
	private Context context;
	/**
	 * Both fields are static, so each constructor call replaces them for all instances.
	 * inventoryModelArrayList keeps every row, while displayedArrayList holds the rows now shown
	 * and is what the filter swaps.
	 */
	public static ArrayList<InventoryModel> inventoryModelArrayList, displayedArrayList;
	/** The view type count ListView asked for when the adapter was set; its recycler keeps it. */
	int iViewTypeCount = 1;

	public InventoryAdapter(Context context, ArrayList<InventoryModel> inventoryList){
		this.context = context;
		inventoryModelArrayList = inventoryList;
		displayedArrayList = inventoryModelArrayList;
	}
	@Override
	public int getViewTypeCount() {
		// ListView asks only when the adapter is set, so the count is kept for getItemViewType.
		if (getCount() > 0) {
			// For example, 5 rows give 5 view types, numbered 0 to 4, and getItemViewType later
			// tests positions against that 5.
			return iViewTypeCount = getCount();
		}
		return iViewTypeCount = super.getViewTypeCount();
	}
	@Override
	public int getCount() {
		return displayedArrayList.size();
	}
	@Override
	public Object getItem(int position) {
		return displayedArrayList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		// Positions past the count ListView was given (the shared list grew since) are not recycled.
		return position < iViewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means there is no row to reuse, so the row layout is inflated and its child
		// views are cached in a ViewHolder tag. Later binds of that view skip findViewById.
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listview_inventory_item,
					null, true);
			holder.tv_itemCode = (TextView) view
					.findViewById(R.id.tv_itemCode);
			holder.tv_itemDescription = (TextView) view
					.findViewById(R.id.tv_itemDescription);
			holder.ivItemImage = (ImageView) view.findViewById(R.id.iv_itemImage);
			holder.tv_priceLot = (TextView) view
					.findViewById(R.id.tv_priceLot);
			holder.tv_location = (TextView) view
					.findViewById(R.id.tv_location);
			holder.tv_netPrice = (TextView) view
					.findViewById(R.id.tv_netPrice);
			holder.tv_qtyOnHand = (TextView) view
					.findViewById(R.id.tv_qtyOnHand);
			holder.tv_qtyOnHandKG = (TextView) view
					.findViewById(R.id.tv_qtyOnHandKG);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Any exception while binding is logged at debug level, and the row is still returned with
		// whatever fields were already set.
		try{
		InventoryModel _model = displayedArrayList.get(position);
		// Only odd rows are painted gray. A row view is reused only at its own position, so an odd
		// row's gray never carries over to an even row.
		if(position % 2 == 1){
			view.setBackgroundResource(R.color.colorLightGray);
		}
		holder.tv_itemCode.setText(_model.getItemCode());
		holder.tv_itemDescription.setText(_model.getItemDescription());
		// Picasso fetches the image in the background and sets it on the ImageView when it
		// arrives.
		Picasso.get()
				.load(_model.getItemImage())
				.into(holder.ivItemImage);
		
		holder.tv_priceLot.setText(_model.getPriceLot());
		holder.tv_location.setText(_model.getLocation());
		holder.tv_netPrice.setText(HelperLibrary.decimalFormat
				.format(_model.getNetPrice()));
		holder.tv_qtyOnHand.setText(HelperLibrary.quantityFormat
				.format(_model.getQtyOnHand()));
		holder.tv_qtyOnHandKG.setText(HelperLibrary.decimalFormat
				.format(_model.getQtyOnHandKG())+" KG");
		}catch (Exception e){
			Log.d("InventoryAdapter", "getView() >> "+e.getMessage());
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		// Filter runs performFiltering on a worker thread and publishResults on the UI thread. The
		// two share only the static lists.
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
				Log.d("InventoryAdapter", "########## publishResults... "+ constraint);
				// The displayed list is replaced, and getCount, getItem and getView read it from
				// then on. The full list is left untouched, so an empty constraint can bring it
				// back.
				displayedArrayList = (ArrayList<InventoryModel>) results.values; 
				notifyDataSetChanged();  // notifies the data with new filtered values
				// For example, rows (net price 10.5, qty 2, 1.5 KG) and (net price 3, qty 4, 2 KG)
				// give 2 items, qty 6, 3.5 KG and value 10.5*2 + 3*4 = 33.
				int iTotalItems = 0, iTotalQty = 0;
				double dTotalQtyKG = 0.00, dTotalValue = 0.00;
				for (int i = 0; i < displayedArrayList.size(); i++) {
					// The item count is set only inside the loop, so an empty result reports 0
					// items along with zero totals.
					iTotalItems = displayedArrayList.size();
					iTotalQty = iTotalQty + displayedArrayList.get(i).getQtyOnHand();
					dTotalQtyKG = dTotalQtyKG + displayedArrayList.get(i).getQtyOnHandKG();
					dTotalValue = dTotalValue + (displayedArrayList.get(i).getNetPrice()* displayedArrayList.get(i).getQtyOnHand());
				}
				InventoryActivity.updateStockSummary(iTotalItems, iTotalQty, dTotalQtyKG, dTotalValue);
			}

			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				Log.d("InventoryAdapter", "########## performFiltering... "+ constraint);
				Filter.FilterResults results = new Filter.FilterResults();        // Holds the results of a filtering operation in values
				ArrayList<InventoryModel> filteredArrList = new ArrayList<InventoryModel>();

				if (inventoryModelArrayList == null) {
					inventoryModelArrayList = new ArrayList<InventoryModel>(displayedArrayList); // saves the original data
				}

					// An empty or null constraint returns the full list object itself, not a copy.
					if (constraint == null || constraint.length() == 0) {
					// set the Original result to return
						results.count = inventoryModelArrayList.size();
						results.values = inventoryModelArrayList;
				} else {
					// Matching is a case-insensitive substring test on the item type. For example,
					// the constraint "AB" becomes "ab" and matches the type "Fabric".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < inventoryModelArrayList.size(); i++) {
						String data = inventoryModelArrayList.get(i).getItemType();
						if (data.toLowerCase().contains(constraint.toString()))  {
							filteredArrList.add(inventoryModelArrayList.get(i));
						}
					}
					// set the Filtered result to return
					results.count = filteredArrList.size();
					results.values = filteredArrList;
				}
				return results;
			}
		};
	}

	private class ViewHolder {
		protected TextView tv_itemCode;
		protected TextView tv_itemDescription;
		protected ImageView ivItemImage;
		protected TextView tv_priceLot;
		protected TextView tv_location;
		protected TextView tv_netPrice;
		protected TextView tv_qtyOnHand;
		protected TextView tv_qtyOnHandKG;
	}

}
