/*
 * Screen for viewing and editing the whitelist of paths kept in the app's database. On creation it
 * loads every stored row into itemList, which backs the RecyclerView adapter. add() and
 * removeAll() change the in-memory list and the database together and then notify the adapter.
 * Banner ads are shown unless the "activated" shared preference holds "pro_activated", which
 * isActivated() re-reads on each call.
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

public class WhiteListActivity extends AppCompatActivity
{
    RecyclerView recyclerView;
    /**
     * In-memory copy of the database rows; the adapter shows this same list, so changes to it must
     * be followed by a notify call.
     */
    ArrayList<Item> itemList = new ArrayList<>();
    ItemArrayAdapter2 itemArrayAdapter2;

    boolean activated = false;

    private AdView adView;

    DatabaseHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        //Status bar
        setStatusBarGradiant(this);

        itemArrayAdapter2 = new ItemArrayAdapter2(R.layout.list_item, itemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemArrayAdapter2);

        //Check activation
        SharedPreferences sharedPreferences = getSharedPreferences("data",MODE_PRIVATE);
        // A missing preference defaults to "not_activated", so a fresh install counts as not
        // activated.
        String activation = sharedPreferences.getString("activated","not_activated");
        activated = activation.equals("pro_activated");

        //Initialize database
        database = new DatabaseHelper(this);

        //Fetch whitelist items from database
        Cursor cursor = database.getWhitelistItems();

        if(cursor.getCount() != 0)
        {
            while(cursor.moveToNext())
            {
                // Column 0 is the row id and column 1 the stored path; the id is kept so rows can
                // be deleted later.
                itemList.add(new Item(cursor.getInt(0),cursor.getString(1)));
            }
        }
        cursor.close();

        //Adview
        adView = (AdView)findViewById(R.id.adViewWhitelist);


        // Activated users return before the ads SDK is initialised; the ad view is still looked up
        // so onResume() can hide it.
        if(isActivated()) return;

        //Initialize ads
        MobileAds.initialize(this,msg(R.string.admob_app_id));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //Pro user check
        if(isActivated())
        {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }

        else
        {
            //Load ad
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }
    }

    /**
     * Makes the status and navigation bars transparent on API 21 and later, so the black
     * background drawable shows behind them.
     */
    public static void setStatusBarGradiant(AppCompatActivity activity)
    {
        Window window = activity.getWindow();
        Drawable background = activity.getResources().getDrawable(R.drawable.background_black);
        // This flag is needed for the bar colours set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if(Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
        }
        window.setBackgroundDrawable(background);
    }

    /**
     * Asks for confirmation, then clears both the list and every whitelist row in the database; an
     * empty list shows no dialog.
     */
    public void removeAll(View view)
    {
        if(itemList.size() == 0) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WhiteListActivity.this,R.style.MyDialogTheme);

        alertDialogBuilder.setTitle(msg(R.string.confirm));
        alertDialogBuilder.setMessage(msg(R.string.confirm_whitelist));

        alertDialogBuilder.setPositiveButton(msg(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //Remove all items
                int size = itemList.size();

                itemList.clear();

                //Remove from database
                Cursor cursor = database.getWhitelistItems();

                if(cursor.getCount() != 0)
                {
                    while(cursor.moveToNext())
                    {
                        // Rows are deleted one by one using the id in column 0 of a fresh query,
                        // so the database is emptied even if it differs from itemList.
                        database.deleteWhitelistItem(cursor.getInt(0));
                    }
                }
                cursor.close();

                itemArrayAdapter2.notifyItemRangeRemoved(0,size);
            }
        });

        alertDialogBuilder.setNegativeButton(msg(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // The message view and buttons are styled only after show(), because the dialog builds its
        // views when shown.
        alertDialog.show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);

        textView.setTextColor(Color.GRAY);

        Button yes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        Button no = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if(yes != null)
        {
            yes.setTextColor(getResources().getColor(android.R.color.holo_red_light));

            yes.setTypeface(yes.getTypeface(), Typeface.BOLD);        }

        if(no != null)
        {
            no.setTypeface(no.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Opens a multi-select file picker rooted at external storage where the user may pick files
     * and folders to add to the whitelist.
     */
    public void add(View view)
    {
        DialogProperties properties = new DialogProperties();

        properties.selection_mode = DialogConfigs.MULTI_MODE;
        properties.selection_type = DialogConfigs.FILE_AND_DIR_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/sdcard");
        properties.extensions = null;

        // The theme is set before the dialog is created, so the picker uses it.
        setTheme(R.style.DayTheme);

        FilePickerDialog dialog = new FilePickerDialog(this,properties);

        dialog.setTitle(msg(R.string.select_location));

        dialog.setDialogSelectionListener(new DialogSelectionListener()
        {
            @Override
            public void onSelectedFilePaths(String[] paths)
            {
                if(paths != null)
                {

                    for (String f : paths)
                    {
                        // Skips a path already held as an equal Item. A new entry keeps the row id
                        // the database gave it.
                        if(!itemList.contains(new Item(-1,f)))
                        {
                            // The row id from the database insert, narrowed to int, becomes the
                            // item's id.
                            itemList.add(new Item((int) database.insertWhitelistItem(f),f));
                            itemArrayAdapter2.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        dialog.show();
    }

    private String msg(int id)
    {
        return getResources().getString(id);
    }

    /**
     * Reads the preference fresh each time rather than the activated field set in onCreate().
     */
    public boolean isActivated()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);

        return sharedPreferences.getString("activated","not_activated").equals("pro_activated");
    }
}
