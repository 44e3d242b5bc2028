/*
 * Shows one row per ProjectMapping, each with the project description and an editable amount, and
 * keeps typed amounts in a static map that every instance of this adapter shares. On each bind,
 * getView prefills the amount from the map entry under the row's project key, then attaches a
 * fresh watcher that writes the parsed amount back under a key made of the row's GL code and
 * project code. Because each row has its own view type, a recycled view and its watcher's captured
 * position stay tied to that row.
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

import models.ProjectMapping;

import net.zalnevia.live.itllive.R;

public class ProjectExpenseAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ProjectMapping> projectMappingArrayList;
    /**
     * Static, so the amounts outlive any one adapter and are read and written by every instance;
     * values are whole amounts keyed by strings.
     */
    public static HashMap<String, Integer> hmDialogProjectExpense = new HashMap<>();

    public ProjectExpenseAdapter(Context context, ArrayList<ProjectMapping> projectMappingArrayList) {
        this.context = context;
        this.projectMappingArrayList = projectMappingArrayList;
    }

    // One view type per row, so a row's view is only reused for that same row
    @Override
    public int getViewTypeCount()
    {
        // With an empty list this falls back to the base count of one type, since a view type
        // count of zero is not allowed.
        if (getCount() > 0)
            return getCount();
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return projectMappingArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return projectMappingArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches getViewTypeCount: types run from 0 to getCount() - 1.
        return position;
    }

    private class ViewHolder {
        protected TextView tvProjectExpenseHead;
        protected EditText etProjectExpenseAmount;
        // The amount watcher of the row's current bind
        protected TextWatcher textWatcher;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_expense_dialog_item, null, true);

            holder.etProjectExpenseAmount = convertView.findViewById(R.id.etDialogProjectAmount);
            holder.tvProjectExpenseHead = convertView.findViewById(R.id.tvDialogProjectDescription);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProjectMapping projectMapping = projectMappingArrayList.get(position);
        holder.tvProjectExpenseHead.setText(projectMapping.getsProjectDescription());
        // The watcher of the row's previous bind is replaced by the one added below.
        holder.etProjectExpenseAmount.removeTextChangedListener(holder.textWatcher);

        // Only a stored non-zero amount is written into the field; a missing or zero entry leaves
        // the field's current text as it is. This runs while no watcher is attached, so prefilling
        // does not write back to the map.
        if(hmDialogProjectExpense.containsKey(projectMapping.getsProjectKey())){
            if(hmDialogProjectExpense.get(projectMapping.getsProjectKey()) !=0) {
                String sDialogProjectAmount = Integer.toString(hmDialogProjectExpense.get(projectMapping.getsProjectKey()));
                holder.etProjectExpenseAmount.setText(sDialogProjectAmount);
            }

        }

        Log.d("ProjectExpenseAdapter" , "Project Description: "+projectMapping.getsProjectDescription());

        holder.etProjectExpenseAmount.addTextChangedListener(holder.textWatcher = new TextWatcher(){
            public void afterTextChanged(Editable s) {
                // Built from the position captured at bind time, e.g. GL code 4100 and project
                // code P7 give the key "4100-P7".
                String sKey  = projectMappingArrayList.get(position).getsGlCode()+"-"+projectMappingArrayList.get(position).getsProjectCode();
                int iExpenseAmount = 0;
                // Empty or non-numeric text makes parseInt throw; the exception is swallowed, so
                // the amount stored is 0.
                try {
                    if(!s.equals(""))
                        iExpenseAmount = Integer.parseInt(s.toString());
                }catch (Exception ee){

                }

                // Either branch leaves one entry for the key holding the latest amount, e.g.
                // typing 1 then 15 ends with 15 stored.
                if(hmDialogProjectExpense.containsKey(sKey)){
                    hmDialogProjectExpense.remove(sKey);
                    hmDialogProjectExpense.put(sKey, iExpenseAmount);
                } else {
                    hmDialogProjectExpense.put(sKey, iExpenseAmount);
                }


            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        return convertView;
    }
}
