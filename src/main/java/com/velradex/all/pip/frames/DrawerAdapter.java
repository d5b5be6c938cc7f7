/*
 * Binds a list of DrawerItem objects to drawer_row views, filling each row's icon and title from
 * the item at that position.
 */
package com.velradex.all.pip.frames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each drawer item as a row with its icon and title.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, R.layout.drawer_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates drawer_row only otherwise;
        // passing false leaves attaching the row to the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_row, parent, false);
        }
        DrawerItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(item.getIconId());
        ((TextView) convertView.findViewById(R.id.drawer_title)).setText(item.getTitle());
        return convertView;
    }
}
