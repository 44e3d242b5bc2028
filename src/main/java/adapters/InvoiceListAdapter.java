/*
 * Binds InvoiceModel entries to a ListView as table rows. Each row shows invoice number, date,
 * customer code, customer description, amount and an edit-status icon. The list sits in a static
 * field that the constructor overwrites; it is written through this but is still shared by every
 * instance. Each position is its own view type, so a row view is recycled only at the position it
 * was inflated for.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import models.InvoiceModel;

import net.zalnevia.live.itllive.R;

import utility.HelperLibrary;

public class InvoiceListAdapter extends BaseAdapter {

    private Context context;
    public static ArrayList<InvoiceModel> invoiceModelArrayList;


    public InvoiceListAdapter(Context context, ArrayList<InvoiceModel> invoiceModels) {
        this.context = context;
        this.invoiceModelArrayList = invoiceModels;
    }

    @Override
    public int getViewTypeCount() {
        // For example, 6 invoices report 6 view types, while an empty list reports BaseAdapter's
        // default of one.
        if (getCount() > 0) {
            return getCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return invoiceModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return invoiceModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the invoice-list layout once and keeps its views in a ViewHolder set
        // as the tag.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_invoicelist_item,
                    null, true);
            holder.tvInvoiceNumber = (TextView) view
                    .findViewById(R.id.tvInvoiceNo);
            holder.tvInvoiceDate = (TextView) view
                    .findViewById(R.id.tvInvoiceDate);
            holder.tvCustomerCode = (TextView) view
                    .findViewById(R.id.tvCustomerCode);
            holder.tvCustomerDescription = (TextView) view
                    .findViewById(R.id.tvCustomerDescription);
            holder.tvInvoiceAmount = (TextView) view
                    .findViewById(R.id.tvInvoiceAmount);
            holder.ivInvoiceStatus = (ImageView)view.findViewById(R.id.ivInvoiceStatus);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        InvoiceModel _model = invoiceModelArrayList.get(position);
        // Both branches set a color, so rows alternate between the two table colors: even
        // positions use colorTableR2 and odd ones colorTableR1.
        if (position % 2 == 1) {
            view.setBackgroundResource(R.color.colorTableR1);
        } else {
            view.setBackgroundResource(R.color.colorTableR2);
        }
        // The icon shows the edit-enabled or edit-disabled drawable according to the model's
        // editable flag.
        if(_model.getbInvoiceEditable()){
            holder.ivInvoiceStatus.setImageResource(R.drawable.ic_edit_enabled_24dp);
        }else {
            holder.ivInvoiceStatus.setImageResource(R.drawable.ic_edit_disabled_24dp);
        }
        holder.tvInvoiceNumber.setText(_model.getInvoiceNumber());
        // The date is shown as the raw string from the model, with no parsing or reformatting.
        holder.tvInvoiceDate.setText(_model.getInvoiceDate());
        holder.tvCustomerCode.setText(_model.getsCustomer());
        holder.tvCustomerDescription.setText(_model.getsCustomerDesc());
        // The amount uses the shared decimal format and has no currency prefix.
        holder.tvInvoiceAmount.setText(HelperLibrary.decimalFormat.format(_model.getInvoiceAmount()));
        return view;
    }


    private class ViewHolder {
        protected TextView tvInvoiceNumber;
        protected TextView tvInvoiceDate;
        protected TextView tvCustomerCode;
        protected TextView tvCustomerDescription;
        protected TextView tvInvoiceAmount;
        protected ImageView ivInvoiceStatus;
    }

}
