/*
 * Feeds a list widget with one row per notification, binding a category icon, the event as title,
 * the headline as description and the formatted sent date. Rows are recycled through convertView,
 * and each text field falls back to "--" when its value is null or empty. The adapter keeps the
 * list it was given by reference and indexes straight into it.
 */
package it.cae.droidmaps2.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.cae.droidmaps2.Costanti;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.model.DTO.NotificationDTO;
import it.cae.droidmaps2.util.DateConverter;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

    private List<NotificationDTO> notificationDTOList;
    private Context context;

    private final String TAG = NotificationListAdapter.class.getName();

    public NotificationListAdapter(List<NotificationDTO> notificationDTOList, Context context){
        this.notificationDTOList = notificationDTOList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return notificationDTOList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list throw, as List.get does.
        return notificationDTOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID follows the row's place in the list, not the
        // notification itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when no recycled row is offered. Every field below is rewritten on each
        // call, so a reused row keeps nothing from its previous notification.
        if(row == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.notification_row, parent,false);
        }

        NotificationDTO notificationDTO = notificationDTOList.get(position);
        ImageView icon = row.findViewById(R.id.icon_notification_row);
        initializeIcon(icon, notificationDTO.getCategory());
        TextView title = row.findViewById(R.id.title_notification_row);
        if(notificationDTO.getEvent() == null || notificationDTO.getEvent().isEmpty())
            title.setText("--");
        else
            title.setText(notificationDTO.getEvent());

        TextView description = row.findViewById(R.id.description_notification_row);
        if(notificationDTO.getHeadline() == null || notificationDTO.getHeadline().isEmpty())
            description.setText("--");
        else
            description.setText(notificationDTO.getHeadline());

        TextView date = row.findViewById(R.id.date_notification_row);
        Log.d(TAG, "Notification date: " + notificationDTO.getSent());
        // The raw sent string is passed to DateConverter only when it is non-empty.
        if(notificationDTO.getSent() == null || notificationDTO.getSent().isEmpty())
            date.setText("--");
        else
            date.setText(DateConverter.getFormattedDateString(notificationDTO.getSent()));

        return row;
    }

    private void initializeIcon(ImageView icon, String iconString){
        // A null category gets the default icon as well.
        if(iconString != null){
            // Upper-casing makes the match case-insensitive, so a lower-case category still maps
            // to the same icon as its upper-case constant; unrecognised categories fall to the
            // default icon.
            switch(iconString.toUpperCase()){
                case Costanti.GEO:
                    icon.setImageResource(R.drawable.icon_category_landslide_small);
                    break;
                case Costanti.MET:
                    icon.setImageResource(R.drawable.icon_category_weather_small);
                    break;
                case Costanti.FIRE:
                    icon.setImageResource(R.drawable.icon_category_fire_small);
                    break;
                default:
                    icon.setImageResource(R.drawable.icon_category_default_small);
                    break;
            }
        }
        else
            icon.setImageResource(R.drawable.icon_category_default_small);
    }
}
