/*
 * Binds FrameItem objects to grid cells: each cell shows either the item's thumbnail resource or,
 * for a downloaded frame, the bitmap decoded from its thumb file. The adapter reads the list
 * passed in directly, so its owner calls notifyDataSetChanged after changing it.
 */
package com.velradex.all.pip.frames.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velradex.all.pip.frames.FrameItem;
import com.velradex.all.pip.frames.R;

import java.util.ArrayList;

/**
 * A thumbnail per frame of a home grid: the built-in resource, or the downloaded frame's thumb
 * file.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<FrameItem> items;

    public ImageGridAdapter(Context context, ArrayList<FrameItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates grid_single only when no recycled cell is offered.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_single, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
        FrameItem item = items.get(position);
        if (item.isThumbResource()) {
            image.setImageResource(item.getThumbResource());
        } else {
            // Decoded at full size on each bind; if the thumb file is missing, decodeFile returns
            // null and the cell shows no image.
            image.setImageBitmap(BitmapFactory.decodeFile(item.getThumbFile().getAbsolutePath()));
        }
        return convertView;
    }
}
