/*
 * Feeds a list of deletion candidates to a RecyclerView, showing each as a checkbox labeled with
 * its storage-relative path and a white-tinted file or folder icon. The adapter keeps the caller's
 * list by reference, so row count and contents follow whatever the activity puts in it. When the
 * showFileSize preference in the data preferences is true or unset, a long press on a row's
 * checkbox shows that item's size message in a long snackbar through the activity.
 */
package com.lorbevel.crystalclean;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class DeletionItemArrayAdapter extends RecyclerView.Adapter<DeletionItemArrayAdapter.ViewHolder> {

    HomeActivity context;
    SharedPreferences data;
    private ArrayList<DeletionFileItem> itemList;
    private int listItemLayout;

    public DeletionItemArrayAdapter(HomeActivity context, int layoutId, ArrayList<DeletionFileItem> itemList) {
        this.context = context;
        data = context.getSharedPreferences("data", 0);
        this.listItemLayout = layoutId;
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the view can be attached before any scan results
        // exist.
        return (itemList == null) ? 0 : itemList.size();
    }

    // This method creates views for the RecyclerView by inflating the given list item layout
    // into the viewholders and sets it into this.
    @NonNull
    @Override
    public DeletionItemArrayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(listItemLayout, parent, false);
        return new DeletionItemArrayAdapter.ViewHolder(view);
    }

    // This method sets the data in each row of the list
    @Override
    public void onBindViewHolder(@NonNull DeletionItemArrayAdapter.ViewHolder holder, final int position) {
        final CheckBox checkBox = holder.checkBox;
        if (data.getBoolean("showFileSize", true))
            checkBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    context.showSnackBarLong(itemList.get(position).getMessage());
                    // Returning false reports the long press as not consumed by this listener.
                    return false;
                }
            });
        ImageView imageView = holder.imageView;
        String fileName = itemList.get(position).getFileName();
        File file = new File(fileName);
        checkBox.setText(itemList.get(position).getRelativeName());
        // The icon is chosen by checking the path on disk at bind time, so anything that is not a
        // plain file, including a path that no longer exists, gets the folder icon.
        imageView.setImageResource(file.isFile() ? R.drawable.ic_file : R.drawable.ic_folder);
        imageView.setColorFilter(Color.WHITE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox checkBox;
        public ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            checkBox = itemView.findViewById(R.id.cbListItem);
            imageView = itemView.findViewById(R.id.ivFileIcon);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
