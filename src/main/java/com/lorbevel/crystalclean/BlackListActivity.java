/*
 * Shows the stored blacklist of paths in a RecyclerView and lets the user add entries through a
 * file picker or remove them all. onCreate loads rows from DatabaseHelper into itemList, which
 * ItemArrayAdapter wraps directly, so each edit of the list is followed by an adapter notify call.
 * The table and the list are edited side by side: an addition inserts a row and appends an Item
 * with the returned id, and clearing deletes the rows and empties the list. The "activated"
 * preference decides whether the ad banner is initialised and loaded or hidden.
 */
package com.lorbevel.crystalclean;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

public class BlackListActivity extends AppCompatActivity {

    private AdView adView;

    /**
     * Opened in onCreate; removeAll and the picker listener both use it, so they rely on onCreate
     * having run.
     */
    DatabaseHelper database;
    RecyclerView recyclerView;
    /**
     * Shared with itemArrayAdapter by reference, so the view only updates after an adapter
     * notification follows an edit.
     */
    ArrayList<Item> itemList = new ArrayList<>();
    ItemArrayAdapter itemArrayAdapter;
    /**
     * Set once in onCreate from preferences; isActivated reads the preference again on each call
     * instead of using this field.
     */
    boolean activated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        recyclerView = findViewById(R.id.recyclerView);

        setStatusBarGradiant(this);

        // Built on the still-empty list; the rows appended below reach the adapter through the
        // same list instance.
        itemArrayAdapter = new ItemArrayAdapter(R.layout.list_item, itemList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(itemArrayAdapter);

        SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);
        String restoredText = prefs.getString("activated", "not_activated");
        activated = restoredText.equals("pro_activated");

        database = new DatabaseHelper(this);

        // Column 0 is read as the row id and column 1 as the path; an empty cursor leaves itemList
        // empty.
        Cursor itemsCursor = database.getBlacklistItems();

        if (itemsCursor.getCount() != 0) {
            while (itemsCursor.moveToNext()) {
                itemList.add(new Item(itemsCursor.getInt(0), itemsCursor.getString(1)));
            }
        }
        itemsCursor.close();

        adView = findViewById(R.id.adViewBlacklist);

        // With the stored value "pro_activated", the ads SDK is never initialised here, and
        // onResume hides the banner.
        if (isActivated()) {
            return;
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, msg(R.string.admob_app_id));
    }

    /**
     * Runs after onCreate and on each return to the foreground, so a non-activated user gets a
     * fresh ad request on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isActivated()) {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Static and takes any AppCompatActivity, touching only that activity's window. The flag is
     * needed for the bar colours to apply; on API 21 and above both bars become transparent so the
     * background_black drawable shows behind them.
     */
    public static void setStatusBarGradiant(AppCompatActivity activity) {
        Window window = activity.getWindow();
        Drawable background = activity.getResources().getDrawable(R.drawable.background_black);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
        }
        window.setBackgroundDrawable(background);
    }

    /**
     * Asks for confirmation, then clears both the table and the list; an empty list returns before
     * any dialog is built.
     */
    public void removeAll(View v) {

        if (itemList.size() == 0) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle(msg(R.string.confirm));
        alertDialogBuilder
                .setMessage(msg(R.string.confirm_blacklist))
                .setPositiveButton(msg(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Size is taken before clear so the removal range covers the old
                                // rows, e.g. 3 items give notifyItemRangeRemoved(0, 3).
                                int numberOfItemsRemoved = itemList.size();
                                itemList.clear();
                                // Deletes by the ids the table currently returns, not by the ids
                                // held in itemList, so every stored row is removed.
                                Cursor itemsCursor = database.getBlacklistItems();
                                if (itemsCursor.getCount() != 0) {
                                    while (itemsCursor.moveToNext()) {
                                        database.deleteBlacklistItem(itemsCursor.getInt(0));
                                    }
                                }
                                itemsCursor.close();
                                itemArrayAdapter.notifyItemRangeRemoved(0, numberOfItemsRemoved);
                            }
                        })
                .setNegativeButton(msg(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // Styling follows show because the message view and buttons exist only once the dialog is
        // shown; getButton may return null, hence the checks.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        //make message text color gray
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setTextColor(Color.GRAY);

        Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (buttonPositive != null) {
            buttonPositive.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            buttonPositive.setTypeface(buttonPositive.getTypeface(), Typeface.BOLD);
        }
        if (buttonNegative != null) {
            buttonNegative.setTypeface(buttonNegative.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Opens a multi-select picker for files and folders rooted at external storage; each chosen
     * path becomes a blacklist entry.
     */
    public void add(View v) {

        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.MULTI_MODE;
        properties.selection_type = DialogConfigs.FILE_AND_DIR_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/sdcard");
        properties.extensions = null;
        // Set before the picker is constructed so the dialog is built under this theme.
        setTheme(R.style.DayTheme);
        FilePickerDialog dialog = new FilePickerDialog(this, properties);
        dialog.setTitle(msg(R.string.select_location));

        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                if (files != null) {
                    for (String currentFile : files) {
                        // A path already in itemList, as judged by Item.equals, is neither listed
                        // again nor inserted. A new entry keeps the row id the table gave it.
                        if (!itemList.contains(new Item(-1, currentFile))) {
                            // insertBlacklistItem returns a long row id, narrowed to int for the
                            // Item.
                            itemList.add(new Item((int) database.insertBlacklistItem(currentFile), currentFile));
                            itemArrayAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        dialog.show();
    }

    private String msg(int id) {
        return getResources().getString(id);
    }

    /**
     * A missing key falls back to "not_activated", which yields false.
     */
    public boolean isActivated() {
        SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);
        String restoredText = prefs.getString("activated", "not_activated");
        return restoredText.equals("pro_activated");
    }
}
