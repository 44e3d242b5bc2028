/*
 * Shows NotificationModel entries in a ListView as a message, its time text and an icon. The list
 * is a static field that each constructor call replaces and every instance reads. Each position
 * gets its own view type, so ListView recycles a row view only back to the position that built it.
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

import models.NotificationModel;

import net.zalnevia.live.itllive.R;

public class NotificationsAdapter extends BaseAdapter {
    private Context context;
    public static ArrayList<NotificationModel> notificationsArrayList;

    public NotificationsAdapter(Context context, ArrayList<NotificationModel> notificationsList){
        this.context = context;
        notificationsArrayList = notificationsList;
    }
    @Override
    public int getViewTypeCount() {
        // For example, 8 notifications report 8 view types, and an empty list reports
        // BaseAdapter's default of one.
        if (getCount() > 0) {
            return getCount();
        }
        return super.getViewTypeCount();
    }
    @Override
    public int getCount() {
        return notificationsArrayList.size();
    }
    @Override
    public Object getItem(int position) {
        return notificationsArrayList.get(position);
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
        // On a new view the notification row layout is inflated and its message, time and icon
        // views are cached in the tag.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_notification_row,
                    null, true);
            holder.tvNotMessage = (TextView)view.findViewById(R.id.tvNotMessage);
            holder.tvNotTime = (TextView)view.findViewById(R.id.tvNotMessageTime);
            holder.ivNotIcon = (ImageView)view.findViewById(R.id.ivNotificationIcon);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        NotificationModel _model = notificationsArrayList.get(position);
        _model.getiNotId();
        _model.getsNotModule();

        // The message and time strings are set as stored, with no formatting.
        holder.tvNotMessage.setText(_model.getsNotMessage());
        holder.tvNotTime.setText(_model.getsNotTime());
        // Every row gets the same info icon, whatever the model holds.
        holder.ivNotIcon.setImageResource(R.drawable.ic_notification_info);
        return view;
    }


    private class ViewHolder {
        protected TextView tvNotId;
        protected TextView tvNotModule;
        protected TextView tvNotMessage;
        protected TextView tvNotTime;
        protected ImageView ivNotIcon;
    }

}
