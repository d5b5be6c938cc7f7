/*
 * Adapts a list of saved picture files to grid cells, decoding each file into the cell's image
 * view when the cell is bound; getItem and getImageAt both return the File at a position.
 */
package com.velradex.all.pip.frames;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * A thumbnail per saved picture of the gallery tab.
 */
public class SavedImageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<File> files;

    public SavedImageAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        // The list is the one passed to the constructor, so the owner's later changes show here
        // after notifyDataSetChanged.
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return getImageAt(position);
    }

    public File getImageAt(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_single, parent, false);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, one sixteenth of the pixels, to keep
        // thumbnail memory low; a 4000x3000 photo becomes 1000x750.
        options.inSampleSize = 4;
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
        image.setImageBitmap(BitmapFactory.decodeFile(getImageAt(position).getAbsolutePath(), options));
        return convertView;
    }
}
