/*
 * Binds InvoiceModel entries to a ListView as rows of invoice number, long-form date and amount,
 * with no filtering. The list is a static field that each constructor call replaces, so every
 * instance shows the list passed last. Each position gets its own view type, so a row view is
 * recycled only to the position it was built for.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import models.InvoiceModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class InvoiceAdapter extends BaseAdapter {
	private Context context;
	public static ArrayList<InvoiceModel> invoiceArrayList;

	public InvoiceAdapter(Context context, ArrayList<InvoiceModel> invoiceLists){
		this.context = context;
		invoiceArrayList = invoiceLists;
	}
	@Override
	public int getViewTypeCount() {
		// With 4 invoices this reports 4 types, and an empty list falls back to BaseAdapter's
		// single type.
		if (getCount() > 0) {
			return getCount();
		}
		return super.getViewTypeCount();
	}
	@Override
	public int getCount() {
		return invoiceArrayList.size();
	}
	@Override
	public Object getItem(int position) {
		return invoiceArrayList.get(position);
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
		ViewHolder holder;
		// The row layout is inflated only for a new view, and its TextViews are cached in the tag
		// for reuse.
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listview_latest_invoices,
					null, true);
			holder.tv_orderNumber = (TextView) view
					.findViewById(R.id.tv_orderNumber);
			holder.tv_orderDate = (TextView) view
					.findViewById(R.id.tv_orderDate);
			holder.tv_orderAmount = (TextView) view
					.findViewById(R.id.tv_orderAmount);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		InvoiceModel _model = invoiceArrayList.get(position);
		holder.tv_orderNumber.setText(_model.getInvoiceNumber());
		// The stored date string is parsed by HelperLibrary.stringToDate, then reformatted with
		// the shared long date format.
		holder.tv_orderDate.setText(HelperLibrary.longDateFormat.format(HelperLibrary.stringToDate(_model.getInvoiceDate())));
		holder.tv_orderAmount.setText("\u09f3 "+HelperLibrary.decimalFormat.format(_model.getInvoiceAmount()));

		return view;
	}

	private class ViewHolder {
		protected TextView tv_orderNumber;
		protected TextView tv_orderDate;
		protected TextView tv_orderAmount;
	}

}
