/*
 * Shows InvoiceViewModel lines in a ListView with item description, price lot, net price, quantity
 * sold and line total, in alternating row colors. The list is a static field that each constructor
 * call replaces, and all instances read it. Every position has its own view type, so a row view is
 * reused only at its own position.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import models.InvoiceViewModel;

import net.zalnevia.live.itllive.R;

public class InvoiceViewAdapter extends BaseAdapter {
	private Context context;
	public static ArrayList<InvoiceViewModel> invoiceViewArrayList;

	public InvoiceViewAdapter(Context context, ArrayList<InvoiceViewModel> invoiceViewLists){
		this.context = context;
		invoiceViewArrayList = invoiceViewLists;
	}
	@Override
	public int getViewTypeCount() {
		// For example, 3 lines report 3 view types, and an empty list keeps BaseAdapter's single
		// type.
		if (getCount() > 0) {
			return getCount();
		}
		return super.getViewTypeCount();
	}
	@Override
	public int getCount() {
		return invoiceViewArrayList.size();
	}
	@Override
	public Object getItem(int position) {
		return invoiceViewArrayList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		return position;
	}	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Every getView call logs its position at debug level.
		Log.d("Inside GETVIEW", "***** Getview Position: "+position+" *****");
		ViewHolder holder;
		// The row layout is inflated and its TextViews cached only when no view is passed in.
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listview_invoice_row,
					null, true);
			holder.tv_itemDescription = (TextView) view
					.findViewById(R.id.tv_itemDescription);
			holder.tv_priceLot = (TextView) view
					.findViewById(R.id.tv_priceLot);
			holder.tv_netPrice = (TextView) view
					.findViewById(R.id.tv_netPrice);
			holder.tv_qtySold = (TextView) view
					.findViewById(R.id.tv_qtySold);
			holder.tv_lineTotal = (TextView) view
					.findViewById(R.id.tv_lineTotal);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		InvoiceViewModel _model = invoiceViewArrayList.get(position);
		// Both colors are set explicitly, so even and odd rows always get their own table color.
		if(position % 2 == 1){
			view.setBackgroundResource(R.color.colorTableR1);
		}else{
			view.setBackgroundResource(R.color.colorTableR2);
		}
		holder.tv_itemDescription.setText(_model.getItemDesc());
		holder.tv_priceLot.setText(_model.getPriceLot());
		holder.tv_netPrice.setText("\u09f3 "+Double.toString(_model.getNetPrice()));
		// The quantity sold is shown as a plain integer with no grouping.
		holder.tv_qtySold.setText(Integer.toString(_model.getQtySold()));
		holder.tv_lineTotal.setText("\u09f3 "+Double.toString(_model.getLineTotal()));
		return view;
	}

	private class ViewHolder {
		protected TextView tv_itemDescription;
		protected TextView tv_priceLot;
		protected TextView tv_netPrice;
		protected TextView tv_qtySold;
		protected TextView tv_lineTotal;
	}

}
