/*
 * Shows picked files as thumbnails, with the last position reserved for an add-documents tile.
 * Files that BitmapFactory can decode show as bitmaps; all others get a generic file icon. Taps on
 * the add tile and on a file's unselect icon both report only the position to OnItemClickListener.
 * The listener tells them apart by checking whether the position is the last index. The File
 * stored at the last index is never read.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;

import java.io.File;
import java.util.ArrayList;

public class TpaFilesAdapter extends RecyclerView.Adapter<TpaFilesAdapter.ViewHolder>{
    private final OnItemClickListener listener;


    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<File> fileList;


    // data is passed into the constructor
    public TpaFilesAdapter(Context context, ArrayList<File> fileList, OnItemClickListener listener) {
        this.context = context;
        // The inflater is built once from the constructor's context and reused for every row.
        this.layoutInflater = LayoutInflater.from(context);
        this.fileList = fileList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.file_picker_item_view, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view of every recyclerview item
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // For a list of size 3, positions 0 and 1 show files and position 2 is the add tile. An
        // empty list has no rows, so no add tile appears either.
        if(position==fileList.size() -1) {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add_documents_icon));
            holder.unselect.setVisibility(View.GONE);
            // On the add tile only the image is clickable, and the unselect icon is hidden.
            holder.imageView.setOnClickListener(view ->  listener.onItemClick(position));

        }else{
            holder.unselect.setVisibility(View.VISIBLE);
            // Clears any add-tile listener left on a recycled holder, so tapping a file's image
            // does nothing.
            holder.imageView.setOnClickListener(null);
            holder.unselect.setOnClickListener(view ->  listener.onItemClick(position));

            //if image
            Bitmap bitmap = BitmapFactory.decodeFile(fileList.get(position).getAbsolutePath());
            if(bitmap!=null){
                // FIT_XY stretches the bitmap to fill the view, ignoring its aspect ratio.
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setImageBitmap(bitmap);
            }
            else{
                // The generic icon is centered unscaled, matching how the add tile is drawn.
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.file_default_icon));
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return fileList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView unselect;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.file);
            unselect = itemView.findViewById(R.id.unselect);

        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
