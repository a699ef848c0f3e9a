/*
 * Shows a list of Item entries in a RecyclerView, one row per entry with its relative name and a
 * remove button. Rows are inflated from the layout id given to the constructor. Pressing a row's
 * button deletes that entry from the blacklist table through DatabaseHelper, drops it from the
 * backing list and notifies the view so the remaining rows shift up. The list passed in is held by
 * reference, so removals here change the caller's list as well.
 */
package com.lorbevel.crystalclean;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemArrayAdapter extends RecyclerView.Adapter<ItemArrayAdapter.ViewHolder> {
    private ArrayList<Item> itemList;
    private int listItemLayout;
    /**
     * Created in onCreateViewHolder from the parent's context, so it is null until the first row
     * view is created; the click handler relies on that having happened.
     */
    DatabaseHelper database;

    public ItemArrayAdapter(int layoutId, ArrayList<Item> itemsList) {
        listItemLayout = layoutId;
        itemList = itemsList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data exists.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(listItemLayout, parent, false);
        ViewHolder itemHolder = new ViewHolder(view);
        database = new DatabaseHelper(parent.getContext());
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int listPosition) {
        TextView item = holder.item;
        ImageButton imageButton = holder.imageButton;
        item.setText(itemList.get(listPosition).getRelativeName());
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Deletes from the database first, using the item's id; if that throws, the
                    // catch skips the in-memory removal, so list and table stay in step.
                    database.deleteBlacklistItem(itemList.get(listPosition).getId());
                    itemList.remove(listPosition);
                    notifyItemRemoved(listPosition);
                    // The range change makes the rows after the removed one rebind, so their click
                    // handlers capture their new positions instead of the ones they had when first
                    // bound.
                    notifyItemRangeChanged(listPosition, ItemArrayAdapter.this.getItemCount());
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Looks up the name label and remove button once per inflated row, so binding only sets text
     * and a listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView item;
        public ImageButton imageButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is registered as a click target, but its handler below takes no
            // action.
            itemView.setOnClickListener(this);
            item = (TextView) itemView.findViewById(R.id.list_item_textview);
            imageButton = (ImageButton) itemView.findViewById(R.id.list_item_remove_button);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
