/*
 * Same row adapter as ItemArrayAdapter, except that pressing a row's remove button deletes the
 * entry from the whitelist table. Rows are built with ItemArrayAdapter.ViewHolder, which is
 * package-visible, and the generic type of this class names that holder rather than the nested one
 * declared below. The database helper is created when the first row view is inflated. Each click
 * removes the item at its bound position from both the table and the shared backing list.
 */
package com.lorbevel.crystalclean;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemArrayAdapter2 extends RecyclerView.Adapter<ItemArrayAdapter.ViewHolder> {
    private ArrayList<Item> itemList;
    private int listItemLayout;
    /**
     * Null until onCreateViewHolder runs; the click listener reads it.
     */
    DatabaseHelper database;

    public ItemArrayAdapter2(int layoutId, ArrayList<Item> itemsList) {
        listItemLayout = layoutId;
        itemList = itemsList;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return itemList == null ? 0 : itemList.size();
    }

    @NonNull
    @Override
    public ItemArrayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(listItemLayout, parent, false);
        ItemArrayAdapter.ViewHolder itemHolder = new ItemArrayAdapter.ViewHolder(view);
        database = new DatabaseHelper(parent.getContext());
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemArrayAdapter.ViewHolder holder, final int listPosition) {
        TextView item = holder.item;
        ImageButton imageButton = holder.imageButton;
        item.setText(itemList.get(listPosition).getRelativeName());
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The database deletion runs before the in-memory removal; if it throws, the
                    // remaining steps are skipped and the row stays visible.
                    database.deleteWhitelistItem(itemList.get(listPosition).getId());
                    itemList.remove(listPosition);
                    notifyItemRemoved(listPosition);
                    // Rebinding the rows from listPosition onward refreshes their captured
                    // positions after the shift; for example, removing row 2 of 5 makes old row 3
                    // rebind as position 2.
                    notifyItemRangeChanged(listPosition, ItemArrayAdapter2.this.getItemCount());
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Mirrors ItemArrayAdapter.ViewHolder, looking up the same label and remove button ids in the
     * inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView item;
        public ImageButton imageButton;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            item = (TextView) itemView.findViewById(R.id.list_item_textview);
            imageButton = (ImageButton) itemView.findViewById(R.id.list_item_remove_button);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
