/*
 * Runs the home screen of a storage cleaner, where the user ticks junk categories and presses one
 * scan button several times in a row: first to scan, then to delete, then to reset. The press
 * first goes through a storage-permission check. A one-shot worker thread then runs each ticked
 * scanner in a fixed order, passing the growing `list` of found files from one scanner to the
 * next. `onScanComplete` totals sizes and counts, then either shows the list for review or, with
 * auto clean on, deletes everything at once. The flags `isScanStarted`, `isScanCompleted`,
 * `isCleaned` and `isCleanning` decide what each press does, and `resetEveryThing` restores them
 * and builds a fresh thread. A private preference file holds the checkbox states, a launch counter
 * (driving the tutorial and the rating prompt), the tips flag and an activation flag that in-app
 * billing sets and that turns the ads off.
 */
package com.lorbevel.crystalclean;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lorbevel.crystalclean.util.IabHelper;
import com.lorbevel.crystalclean.util.IabResult;
import com.lorbevel.crystalclean.util.Inventory;
import com.lorbevel.crystalclean.util.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Banner ad. It is hidden when `isActivated` is true at startup, or as soon as a purchase or
     * an inventory query confirms the upgrade.
     */
    private AdView adView;
    /**
     * Scan state machine read by `startScan` and `onBackPressed`. Started means the scanner thread
     * was launched, completed means `onScanComplete` has reached its final phase, cleaning is true
     * while deletion runs, and cleaned is true once deletion finished or nothing was found.
     */
    boolean isCleaned, isScanStarted, isScanCompleted, isViewShown, isCleanning;
    DatabaseHelper database;
    RecyclerView recyclerView;
    TextView titlePrimary, titleSecondary;
    /**
     * Backing list of the recycler adapter. `resetEveryThing` replaces it, so it builds a new
     * adapter around the new list at the same time.
     */
    ArrayList<DeletionFileItem> deleteItems = new ArrayList<>();
    LinearLayout linearLayout;
    ImageButton scan;
    ProgressBar progressbar;
    /**
     * `list` collects the candidate files; each scanner receives it and the thread stores the list
     * the scanner returns. `whiteList` holds database paths loaded by `setWhiteList` at the start
     * of every scan run.
     */
    List<File> list, whiteList;
    /**
     * Last scan summary, kept so `onScanReset` can show it again with the scan-complete text
     * appended.
     */
    String message = "";
    /**
     * Single-element array handed to the scanners. `setScanningLocations` overwrites element 0 in
     * place before each scan rather than replacing the array.
     */
    File[] locations = new File[]{Environment.getExternalStorageDirectory()};
    /**
     * Stays null until `setBlacklistExtensions` runs at the start of a scan run, which happens
     * before `getBlackListExtensions` reads it.
     */
    String[] extensions = null;
    /**
     * Nine category checkboxes. `setCheckboxes` looks them up again on every `onCreate` and
     * `onResume`; the scanner thread reads their checked state.
     */
    CheckBox log, cache, temporary, duplicate, hidden, blacklist, blacklistExtension, big, empty;
    /**
     * Preference file "data", shared with `isActivated` and `setScanningLocations`. The single
     * editor below is reused, and every write through it is followed by `commit()`.
     */
    SharedPreferences data;
    SharedPreferences.Editor editor;
    /**
     * A `Thread` can be started only once, so `defineScannerThread` creates a new one in
     * `onCreate` and again in every `resetEveryThing`.
     */
    Thread scannerThread;
    /**
     * Set to the `Constants` code of the scanner about to run, and back to 0 on reset.
     */
    int scanningStatus;
    /**
     * True when the last scan found nothing. `onScanComplete` uses it to keep the done icon
     * instead of switching to the clean icon.
     */
    boolean nothingFound;
    DeletionItemArrayAdapter deletionItemArrayAdapter;
    private InterstitialAd mInterstitialAd;
    IabHelper mHelper;
    /**
     * Product id of the upgrade, passed to `launchPurchaseFlow` both as the SKU and as the extra
     * payload string, and checked against purchases and inventory.
     */
    static final String ITEM_SKU = "com.lorbevel.crystalclean.pro";
    public static final String TAG = "InAppBilling";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // Storing shared preferences
        data = getSharedPreferences("data", Context.MODE_PRIVATE);
        // One editor is created here and shared by all methods and listeners in this activity.
        editor = data.edit();
        // Defines the first scanner thread without starting it; `startScan` starts it on the first
        // press.
        defineScannerThread();
        // Setting up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tapping anywhere on the toolbar opens the about screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, AboutActivity.class));
            }
        });

        TextView toolbarText = (TextView) toolbar.findViewById(R.id.toolbar_text);
        toolbarText.setTextColor(getResources().getColorStateList(R.color.text_button_color));
        // Setting up toolbar drawer toggle
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // `syncState` puts the drawer icon in step with the drawer's current open or closed state.
        toggle.syncState();
        // Adding listener to navigation menu
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Setting up status bar gradiant
        setStatusBarGradiant(this);
        scan = (ImageButton) findViewById(R.id.buttonScan);
        ViewCompat.setTranslationZ(scan, 30f);
        // `setCheckboxes` fills the checkbox fields, so it must run before `setHelp`, which
        // attaches long-press listeners to those same fields.
        setCheckboxes();
        setHelp();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // MULTIPLY tints the spinner's drawable with the accent color.
        progressbar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        titlePrimary = (TextView) findViewById(R.id.titlePrimary);
        titleSecondary = (TextView) findViewById(R.id.titleSecondary);
        list = new ArrayList<>();
        database = new DatabaseHelper(this);
        recyclerView = (RecyclerView) findViewById(R.id.deletionRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        deletionItemArrayAdapter = new DeletionItemArrayAdapter(this, R.layout.deletion_list_view_item, deleteItems);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter wraps the same `deleteItems` object that `showDeletedFilesList` appends to,
        // so its notifications show the new rows. After this, the tutorial opens while the launch
        // counter is still at its default of 1; `onStop` raises the counter on every stop.
        recyclerView.setAdapter(deletionItemArrayAdapter);
        // Display tutorial for the first time
        if (data.getInt("count", 1) == 1)
            startActivity(new Intent(this, TutorialActivity.class));

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Billing helper for the one-time upgrade. `onActivityResult` and `onDestroy` must keep
        // forwarding to it and disposing it.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Debug logging is disabled
        mHelper.enableDebugLogging(false);

        // Setup finishes asynchronously. Only on success is the owned inventory queried, and that
        // query is what can set the stored activation flag on this device.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                // On failure the result is only logged, so ads stay on and the stored activation
                // flag keeps its current value.
                if (!result.isSuccess()) {
                    if (result.getResponse() == 3) {
                        Log.d(TAG, "Device not compatible with in-app purchase !");
                    }
                    Log.d(TAG, "In-app billing setup failed: " + result);
                } else {
                    try {
                        // The helper allows one async operation at a time. A concurrent one
                        // throws, and here it is only printed.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "In-app billing setup ok");
                }
            }
        });

        // Load ads
        adView = (AdView) findViewById(R.id.adViewHome);
        // `isActivated` reads the stored flag. When it is set, the interstitial object is never
        // created, and `onStart` checks the same flag before loading either ad.
        if (isActivated()) {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        } else {
            MobileAds.initialize(this, msg(R.string.admob_app_id));
            // Set up interstitial ad
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(msg(R.string.admob_interstitial_home));
            // The interstitial is shown as soon as it finishes loading, so each load requested in
            // `onStart` leads straight to a display.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ads are requested on every start unless the upgrade is recorded.
        if (!isActivated()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The saved states are reloaded so changes made on other screens,
        // such as settings, show on the checkboxes.
        showRateAndFeedbackDialog();
        setCheckboxes();
    }

    /**
     * Shows the rating prompt only on certain launch counts. The count must be positive and a
     * multiple of `Constants.RATE_DIALOG_GAPPING_COUNTS`, and the multiple must not exceed
     * `Constants.NUMBER_OF_TIMES_TO_SHOW_RATE_DIALOG`. For a gap of 5 and a limit of 3, the counts
     * 5, 10 and 15 show it; 20 does not, because 20/5 = 4.
     */
    private void showRateAndFeedbackDialog() {
        int count = data.getInt("count", 1);
        if (count > 0 && count % Constants.RATE_DIALOG_GAPPING_COUNTS == 0 && count / Constants.RATE_DIALOG_GAPPING_COUNTS <= Constants.NUMBER_OF_TIMES_TO_SHOW_RATE_DIALOG) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(msg(R.string.rate_title));
            builder.setMessage(msg(R.string.rate_desc));
            builder.setPositiveButton(msg(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openRateDialog();
                }
            });
            builder.setNegativeButton(msg(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            // The message view and buttons exist only after `show()`, which is why the styling
            // comes after it. The null checks cover a dialog that lacks a button.
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setTextColor(Color.GRAY);
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (b != null)
                b.setTypeface(b.getTypeface(), Typeface.BOLD);
            if (b1 != null)
                b1.setTypeface(b1.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Shorthand for a string resource of this activity. The static overload below serves the
     * static helpers, which only have a `Context`.
     */
    private String msg(int id) {
        return getResources().getString(id);
    }

    public static String msg(int id, Context context) {
        return context.getResources().getString(id);
    }

    /**
     * Back has three outcomes. An open drawer just closes. When idle or after a finished scan, the
     * app moves to the background, either directly or after the tips dialog. While a scan is still
     * running, a confirmation dialog asks before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!isScanStarted || isScanCompleted) {
            // The "tips" flag defaults to true, meaning the tips dialog is still wanted. The
            // dialog's checkbox stores the inverse.
            if (!data.getBoolean("tips", true)) {
                // While the deletion thread runs, the process is ended outright, so that thread
                // ends with it.
                if (isCleanning) {
                    // onStop, which counts the other exits, doesn't run after exit
                    editor.putInt("count", data.getInt("count", 1) + 1);
                    editor.commit();
                    System.exit(0);
                }
                // The activity is reset and its task is sent to the background instead of
                // finishing. Returning to the app shows the checkbox screen again.
                resetEveryThing();
                moveTaskToBack(true);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.layout_tips, null);
                // Load tips and show them in dialog
                String[] tips = getResources().getStringArray(R.array.tips);
                String message = "";
                // Each tip becomes "* tip" followed by a blank line, and the last character is
                // then cut. For the tips A and B, "* A\n\n* B\n\n" becomes "* A\n\n* B\n". An
                // empty tips array leaves an empty string.
                for (String tip : tips) {
                    message = message + "* " + tip + "\n\n";
                }
                if (message.length() > 0)
                    message = message.substring(0, message.length() - 1);

                final CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.cbTips);
                TextView mTextView = (TextView) v.findViewById(R.id.tvTips);
                mTextView.setText(message);
                mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Ticking the box means "don't show again", so false is stored when it is
                        // ticked.
                        editor.putBoolean("tips", !mCheckBox.isChecked()).commit();
                    }
                });
                builder.setTitle(msg(R.string.tips_title));
                builder.setView(v);
                builder.setPositiveButton(msg(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetEveryThing();
                        moveTaskToBack(true);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                Window window = alert.getWindow();
                // After `show()`, the dialog is resized to the screen width minus 70 px and the
                // screen height minus 300 px.
                window.setLayout(getResources().getDisplayMetrics().widthPixels - 70, getResources().getDisplayMetrics().heightPixels - 300);
                Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);

                if (b != null)
                    b.setTypeface(b.getTypeface(), Typeface.BOLD);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(msg(R.string.confirm));
            builder.setMessage(msg(R.string.confirm_exit));
            builder.setPositiveButton(msg(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exits through the default back handling of the activity.
                    HomeActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(msg(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setTextColor(Color.GRAY);
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (b != null) {
                b.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                b.setTypeface(b.getTypeface(), Typeface.BOLD);
            }
            if (b1 != null)
                b1.setTypeface(b1.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Saves all nine checkbox states synchronously before the activity loses focus.
     * `setCheckboxes` reads them back with its own defaults.
     */
    @Override
    protected void onPause() {
        editor.putBoolean("log", log.isChecked());
        editor.putBoolean("cache", cache.isChecked());
        editor.putBoolean("temporary", temporary.isChecked());
        editor.putBoolean("duplicate", duplicate.isChecked());
        editor.putBoolean("hidden", hidden.isChecked());
        editor.putBoolean("blacklist", blacklist.isChecked());
        editor.putBoolean("blacklistExtension", blacklistExtension.isChecked());
        editor.putBoolean("big", big.isChecked());
        editor.putBoolean("empty", empty.isChecked());
        editor.commit();
        super.onPause();
    }


    /**
     * The icons are tinted white.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Change icons color to white
        getMenuInflater().inflate(R.menu.home, menu);
        int[] ids = {R.id.action_settings, R.id.action_share, R.id.action_info};
        for (int id : ids) {
            MenuItem menuItem = menu.findItem(id);
            Drawable icon = menuItem.getIcon();
            if (icon != null) {
                // `mutate()` gives this icon its own drawable state, so the white filter does not
                // change other uses of the same drawable resource.
                icon.mutate();
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_share) {
            shareApp(this);
        } else if (id == R.id.action_info) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        // Every item still falls through to the superclass, which also handles the home/up action.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes drawer items to screens, dialogs or static helpers, then closes the drawer, whichever
     * item was picked.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.menu_backup_restore) {
            startActivity(new Intent(this, BackupAndRestoreActivity.class));
        } else if (id == R.id.menu_pro) {
            purchase();
        } else if (id == R.id.menu_share) {
            shareApp(this);
        } else if (id == R.id.menu_rate) {
            openRateDialog();
        } else if (id == R.id.menu_review) {
            feedback(this);
        } else if (id == R.id.menu_bug) {
            reportError(this);
        } else if (id == R.id.menu_playstore) {
            openPlayStore(this);
        } else if (id == R.id.menu_tutorial) {
            startActivity(new Intent(this, TutorialActivity.class));
        } else if (id == R.id.menu_help) {
            help(this);
        } else if (id == R.id.menu_tips) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.layout_tips, null);
            // Load tips and show them in dialog
            String[] tips = getResources().getStringArray(R.array.tips);
            String message = "";
            for (String tip : tips) {
                message = message + "* " + tip + "\n\n";
            }
            if (message.length() > 0)
                message = message.substring(0, message.length() - 1);

            final CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.cbTips);
            TextView mTextView = (TextView) v.findViewById(R.id.tvTips);
            mTextView.setText(message);
            // Unlike the exit dialog, this one starts with the box reflecting the stored flag. The
            // box is ticked when tips are turned off.
            mCheckBox.setChecked(!data.getBoolean("tips", true));
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean("tips", !mCheckBox.isChecked()).commit();
                }
            });
            builder.setTitle(msg(R.string.tips_title));
            builder.setView(v);
            builder.setPositiveButton(msg(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            Window window = alert.getWindow();
            window.setLayout(getResources().getDisplayMetrics().widthPixels - 70, getResources().getDisplayMetrics().heightPixels - 300);
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);

            if (b != null)
                b.setTypeface(b.getTypeface(), Typeface.BOLD);
        } else if (id == R.id.menu_info) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    // Setting up transparent gradiant status bar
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
     * Looks up the checkboxes, attaches the click listeners, and loads the saved states. The
     * defaults are on for log, cache, temporary, blacklist, blacklist extension and big; they are
     * off for duplicate, hidden and empty. Because `onResume` calls this too, the listeners are
     * set again each time and replace the earlier ones.
     */
    private void setCheckboxes() {
        log = (CheckBox) findViewById(R.id.cblogFiles);
        cache = (CheckBox) findViewById(R.id.cbcacheFiles);
        temporary = (CheckBox) findViewById(R.id.cbtemporaryFiles);
        duplicate = (CheckBox) findViewById(R.id.cbduplicateFiles);
        // Ticking duplicate or empty shows a snackbar warning that the option takes time.
        // Unticking is silent.
        duplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (duplicate.isChecked())
                    showSnackBar(msg(R.string.confirm_time_taking_select_title));
            }
        });
        hidden = (CheckBox) findViewById(R.id.cbhiddenFiles);
        blacklist = (CheckBox) findViewById(R.id.cbblacklistFiles);
        blacklistExtension = (CheckBox) findViewById(R.id.cbblacklistExtension);
        big = (CheckBox) findViewById(R.id.cbbigFiles);
        empty = (CheckBox) findViewById(R.id.cbemptyFiles);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (empty.isChecked())
                    showSnackBar(msg(R.string.confirm_time_taking_select_title));
            }
        });

        // `setChecked` does not fire click listeners, so loading a saved true for hidden below
        // does not open the confirmation dialog.
        log.setChecked(data.getBoolean("log", true));
        cache.setChecked(data.getBoolean("cache", true));
        temporary.setChecked(data.getBoolean("temporary", true));
        duplicate.setChecked(data.getBoolean("duplicate", false));
        hidden.setChecked(data.getBoolean("hidden", false));
        hidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already ticked the box. It is unticked again at once, and it is
                // ticked only if the red confirm button is pressed. Cancel leaves it off, and
                // unticking needs no confirmation.
                if (hidden.isChecked()) {
                    hidden.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.MyDialogTheme);
                    builder.setTitle(Html.fromHtml("<font color='#ff0000'>" + msg(R.string.confirm) + "</font>"));
                    builder.setMessage(msg(R.string.confirm_hidden_select));
                    builder.setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + msg(R.string.im_sure) + "</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hidden.setChecked(true);
                        }
                    });
                    builder.setNegativeButton(msg(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (b != null) {
                        b.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        b.setTypeface(b.getTypeface(), Typeface.BOLD);
                    }
                    if (b1 != null)
                        b1.setTypeface(b1.getTypeface(), Typeface.BOLD);
                }
            }
        });
        blacklist.setChecked(data.getBoolean("blacklist", true));
        blacklistExtension.setChecked(data.getBoolean("blacklistExtension", true));
        big.setChecked(data.getBoolean("big", true));
        empty.setChecked(data.getBoolean("empty", false));
    }

    /**
     * True only when all nine categories are unticked. `startScan` then refuses to run.
     */
    boolean isNothingSelected() {
        if (!log.isChecked() && !cache.isChecked()
                && !temporary.isChecked() && !duplicate.isChecked()
                && !hidden.isChecked() && !blacklist.isChecked()
                && !blacklistExtension.isChecked() && !big.isChecked()
                && !empty.isChecked())
            return true;
        else return false;
    }

    /**
     * Takes a `View` so it can serve as a click handler for the scan button, and hands the press
     * to the permission flow.
     */
    public void scan(View v) {
        handlePermissionThenScan();
    }

    // Requests the storage permission if needed, then starts scanning
    public void handlePermissionThenScan() {
        // With the permission granted, the scan state machine runs at once. Otherwise the app asks
        // for the permission, with an explanatory dialog first if the system says a rationale is
        // due. The answer arrives in `onRequestPermissionsResult`.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setTitle(msg(R.string.need_storage));
                builder.setMessage(msg(R.string.need_storage_desc));
                builder.setPositiveButton(msg(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                });
                builder.setNegativeButton(msg(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTextColor(Color.GRAY);
                Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (b != null)
                    b.setTypeface(b.getTypeface(), Typeface.BOLD);
                if (b1 != null)
                    b1.setTypeface(b1.getTypeface(), Typeface.BOLD);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        } else {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, and only the first result is read. Granted starts the
        // scan. If it was denied and a rationale is still due, the app explains and asks again. If
        // it was denied with no rationale due, the app offers the settings page instead, because
        // the system will no longer show the prompt.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showSnackBar(msg(R.string.storage_granted));
            startScan();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(msg(R.string.need_storage));
            builder.setMessage(msg(R.string.need_storage_desc));
            builder.setPositiveButton(msg(R.string.grant), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
            });
            builder.setNegativeButton(msg(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setTextColor(Color.GRAY);
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (b != null)
                b.setTypeface(b.getTypeface(), Typeface.BOLD);
            if (b1 != null)
                b1.setTypeface(b1.getTypeface(), Typeface.BOLD);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(msg(R.string.permission_required));
            builder.setMessage(msg(R.string.permission_required_description));
            builder.setPositiveButton(msg(R.string.settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system app-details page for this package, where the permission can
                    // be granted by hand.
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(msg(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setTextColor(Color.GRAY);
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (b != null)
                b.setTypeface(b.getTypeface(), Typeface.BOLD);
            if (b1 != null)
                b1.setTypeface(b1.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Every press of the scan button lands here. The first press launches the scanner thread. A
     * press after a completed scan deletes the reviewed files if nothing was cleaned yet. After
     * cleaning has finished, a press resets everything. A press while a scan is still running only
     * hides the checkboxes and shows the titles again.
     */
    private void startScan() {
        // The folder to scan is re-read from the preferences on each press, before any branch is
        // chosen.
        setScanningLocations();
        if (locations == null)
            showSnackBar(msg(R.string.location_unselected));
        else if (isNothingSelected())
            showSnackBar(msg(R.string.nothing));
        else {
            hideCheckboxes();
            showTitles();
            if (!isScanStarted) {
                scannerThread.start();
                onScanStart();
            } else {
                if (isScanCompleted) {
                    if (!isCleaned)
                        deleteUnnecessaryFiles();
                    else {
                        if (!isCleanning)
                            resetEveryThing();
                    }
                }
            }
        }
    }

    /**
     * Returns the screen to its initial state: empty titles, visible checkboxes, cleared flags and
     * lists, status 0. The old scanner thread has already run and cannot be started again, so a
     * fresh one is defined. A fresh `deleteItems` list needs a new adapter, because the old
     * adapter keeps the old list.
     */
    private void resetEveryThing() {
        setPrimaryTitle("");
        setSecondaryTitle("");
        showCheckboxes();
        // The icon change is posted to the UI thread because reset can also be reached from code
        // running off it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scan.setImageResource(R.drawable.ic_scan);
            }
        });
        list = new ArrayList<>();
        whiteList = new ArrayList<>();
        scanningStatus = 0;
        isScanStarted = false;
        isScanCompleted = false;
        isCleaned = false;
        isCleanning = false;
        titlePrimary.setVisibility(View.GONE);
        titleSecondary.setVisibility(View.GONE);
        hideProgress();
        defineScannerThread();
        deleteItems = new ArrayList<>();
        deletionItemArrayAdapter = new DeletionItemArrayAdapter(this, R.layout.deletion_list_view_item, deleteItems);
        recyclerView.setAdapter(deletionItemArrayAdapter);
        // Only a hint to the VM after the large file lists are dropped.
        System.gc();
        nothingFound = false;
    }

    /**
     * The flag is set on the calling thread at once. The icon, tint and progress spinner change on
     * the UI thread.
     */
    private void onCleanStart() {
        isCleanning = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scan.setImageResource(R.drawable.ic_clean);
                scan.setColorFilter(getResources().getColor(R.color.colorAccent));
                showProgress();
            }
        });
    }

    /**
     * Marks the run cleaned, so the next scan press resets, and shows the done icon.
     */
    private void onCleanComplete() {
        isCleaned = true;
        isCleanning = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scan.setImageResource(R.drawable.ic_done);
                scan.setColorFilter(getResources().getColor(android.R.color.white));
                hideProgress();
            }
        });
    }

    private void hideCheckboxes() {
        log.setVisibility(View.GONE);
        cache.setVisibility(View.GONE);
        temporary.setVisibility(View.GONE);
        duplicate.setVisibility(View.GONE);
        hidden.setVisibility(View.GONE);
        blacklist.setVisibility(View.GONE);
        blacklistExtension.setVisibility(View.GONE);
        big.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
    }

    private void showCheckboxes() {
        log.setVisibility(View.VISIBLE);
        cache.setVisibility(View.VISIBLE);
        temporary.setVisibility(View.VISIBLE);
        duplicate.setVisibility(View.VISIBLE);
        hidden.setVisibility(View.VISIBLE);
        blacklist.setVisibility(View.VISIBLE);
        blacklistExtension.setVisibility(View.VISIBLE);
        big.setVisibility(View.VISIBLE);
        empty.setVisibility(View.VISIBLE);
    }

    /**
     * The titles are gone until a scan press and are hidden again by reset.
     */
    private void showTitles() {
        titlePrimary.setVisibility(View.VISIBLE);
        titleSecondary.setVisibility(View.VISIBLE);
    }

    // Setting up title texts
    public void setPrimaryTitle(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titlePrimary.setText(str);
            }
        });
    }

    public void setSecondaryTitle(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleSecondary.setText(str);
            }
        });
    }

    /**
     * Adds one row per found file and notifies after each add, all on the UI thread. Whether file
     * sizes are shown comes from the "showFileSize" preference, which defaults to on. The clearing
     * of the secondary title is queued behind this work.
     */
    private void showDeletedFilesList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean showFileSize = data.getBoolean("showFileSize", true);
                for (int i = 0; i < list.size(); i++) {
                    File file = list.get(i);
                    deleteItems.add(new DeletionFileItem(HomeActivity.this, file.toString(), showFileSize));
                    deletionItemArrayAdapter.notifyDataSetChanged();
                }
            }
        });
        setSecondaryTitle("");
    }

    /**
     * Builds the blacklist from column 1 of each database row, read as a path. An empty table
     * gives an empty list, and the cursor is closed in both cases.
     */
    private List<File> getBlackList() {
        List<File> uncleanableFiles = new ArrayList<>();
        Cursor res = database.getBlacklistItems();
        if (res.getCount() != 0) {
            while (res.moveToNext()) {
                uncleanableFiles.add(new File(res.getString(1)));
            }
        }
        res.close();
        return uncleanableFiles;
    }

    /**
     * Same as the blacklist read, but stores the paths in the `whiteList` field that every scanner
     * receives.
     */
    private void setWhiteList() {
        List<File> cleanableFiles = new ArrayList<>();
        Cursor res = database.getWhitelistItems();
        if (res.getCount() != 0) {
            while (res.moveToNext()) {
                cleanableFiles.add(new File(res.getString(1)));
            }
        }
        res.close();
        whiteList = cleanableFiles;
    }

    /**
     * Wraps the parsed extensions array in a fixed-size list view for the extension scanner.
     */
    private List<String> getBlackListExtensions() {
        return Arrays.asList(extensions);
    }

    /**
     * Uses the "location" preference, defaulting to the external storage root. Element 0 is
     * replaced in place, so the array the scanners receive carries the new folder.
     */
    private void setScanningLocations() {
        SharedPreferences pref = getSharedPreferences("data", Context.MODE_PRIVATE);
        locations[0] = new File(pref.getString("location", Environment.getExternalStorageDirectory().toString()));
    }

    /**
     * Called right after the scanner thread starts. It marks the run started, so further presses
     * no longer start a thread.
     */
    private void onScanStart() {
        isScanStarted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scan.setImageResource(R.drawable.ic_scan);
                scan.setColorFilter(getResources().getColor(R.color.colorAccent));
                showProgress();
            }
        });
    }

    /**
     * Runs on the scanner thread once all ticked scanners are done. It totals size, files and
     * folders over `list` and builds the summary. Without auto clean it shows the rows and waits
     * for a second press. With auto clean it deletes everything immediately, then clears the rows.
     * An empty result is treated as already cleaned.
     */
    private void onScanComplete() {
        setPrimaryTitle(msg(R.string.calculating));
        if (!data.getBoolean("autoclean", false))
            setSecondaryTitle(msg(R.string.wait));
        else
            setSecondaryTitle("");
        long totalSize = getTotalFilesSize();
        long numberOfFolders = getTotalNumberOfFolders();
        long numberOfFiles = getTotalNumberOfFiles();
        String sizeString = getStringSize(totalSize);
        String summary = "";
        // With results, the summary reads, for example, "Files: 12\nFolders: 3\nSpace: 4.5 MB",
        // with the labels coming from string resources.
        if (list.size() != 0) {
            summary += msg(R.string.files) + ": " + numberOfFiles + "\n";
            summary += msg(R.string.folders) + ": " + numberOfFolders + "\n";
            summary += msg(R.string.space) + ": " + sizeString;
            setPrimaryTitle(summary);
        } else {
            summary = msg(R.string.no_delete);
            setPrimaryTitle(summary);
            // Marking the run cleaned sends the next scan press to the reset branch of `startScan`
            // rather than to deletion.
            isCleaned = true;
            isCleanning = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scan.setImageResource(R.drawable.ic_done);
                    scan.setColorFilter(getResources().getColor(android.R.color.white));
                }
            });
            hideProgress();
            nothingFound = true;
            showSnackBar(msg(R.string.no_junks));
        }
        // The summary is kept for `onScanReset`, which rebuilds the title from it after deletion.
        message = summary;
        if (!data.getBoolean("autoclean", false))
            hideProgress();

        if (!data.getBoolean("autoclean", false))
            showDeletedFilesList();

        // From here on, a scan press in `startScan` goes to deletion or reset instead of doing
        // nothing.
        isScanCompleted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The clean icon appears only when something was found. An empty result keeps the
                // done icon set above.
                if (!nothingFound)
                    scan.setImageResource(R.drawable.ic_clean);
                scan.setColorFilter(getResources().getColor(android.R.color.white));
            }
        });

        // Counts the list entries handed to deletion, whether or not each delete succeeded. It
        // only decides whether the snackbar appears.
        int count = 0;
        // Handling auto clean
        if (data.getBoolean("autoclean", false)) {
            onCleanStart();
            for (int i = 0; i < list.size(); i++) {
                File file = list.get(i);
                deleteFileOrFolder(file);
                count++;
            }
            onScanReset();
            // Appending summary and result to main text
            setPrimaryTitle(summary + "\n\n" + msg(R.string.scan_complete) + (summary.length() == 19 ? "" : "\n" + msg(R.string.all_cleaned)));
            onCleanComplete();
            if (count > 0) {
                showSnackBar(msg(R.string.all_cleaned));
            }
        }
    }

    /**
     * Formats bytes with a 1024 step and one decimal, truncated rather than rounded. For example,
     * 1536 B becomes 1.5 kB, and 1,000,000 B gives 976.5625, then 9765 after ×10 and truncation,
     * so "976.5 kB". Anything under 1024 stays in whole bytes.
     */
    private String getStringSize(long sizeInBytes) {
        if (sizeInBytes < 1024)
            return sizeInBytes + " B";
        else if (sizeInBytes < 1024L * 1024L)
            return (long) (sizeInBytes * 1.0 / 1024 * 10) / 10.0 + " kB";
        else if (sizeInBytes < 1024L * 1024L * 1024L)
            return (long) (sizeInBytes * 1.0 / (1024 * 1024) * 10) / 10.0 + " MB";
        return (long) (sizeInBytes * 1.0 / (1024 * 1024 * 1024) * 10) / 10.0 + " GB";
    }

    @Override
    protected void onStop() {
        // Raises the launch counter on every stop. The tutorial check in `onCreate` and the
        // rating-prompt schedule both read this counter.
        editor.putInt("count", data.getInt("count", 1) + 1);
        editor.commit();
        super.onStop();
    }

    /**
     * Deletion runs on its own thread. The empty-result path and a finished auto clean both set
     * `isCleaned`, which keeps `startScan` from coming here afterwards.
     */
    private void deleteUnnecessaryFiles() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                onCleanStart();
                // Polls every 50 ms until the first row's view holder exists, because the unticked
                // state is read from the row views below.
                while (recyclerView.findViewHolderForAdapterPosition(0) == null) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Rows whose checkbox the user unticked are dropped from `list` before deleting.
                // The path is rebuilt from the checkbox text with `getFullPath`, and removal
                // relies on `File.equals` comparing path strings.
                for (int i = 0; i < deletionItemArrayAdapter.getItemCount(); i++) {
                    CheckBox cb = (CheckBox) recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cbListItem);
                    if (!cb.isChecked())
                        list.remove(new File(getFullPath(cb.getText().toString())));
                }
                for (int i = 0; i < list.size(); i++) {
                    File file = list.get(i);
                    deleteFileOrFolder(file);
                }
                // The rows and title are cleared first, then the done state is set so the next
                // press resets.
                onScanReset();
                onCleanComplete();
            }
        });
        thread.start();
    }

    /**
     * Captures the row count before clearing, so the adapter is told exactly which range
     * disappeared. It then shows the stored summary plus the scan-complete text and the done icon.
     */
    private void onScanReset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = deleteItems.size();
                deleteItems.clear();
                deletionItemArrayAdapter.notifyItemRangeRemoved(0, size);
            }
        });

        setPrimaryTitle(message + "\n\n" + msg(R.string.scan_complete));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scan.setImageResource(R.drawable.ic_done);
                scan.setColorFilter(getResources().getColor(android.R.color.white));
            }
        });
    }

    /**
     * Deletes a file or a whole folder tree and returns whether the path is gone afterwards. A
     * null path counts as done. `File.delete` removes only empty folders, so the children are
     * removed first: files directly and subfolders through recursion. When the listing fails, the
     * path is deleted as it is. The callers in this activity ignore the result.
     */
    private boolean deleteFileOrFolder(File file) {
        if (file == null)
            return true;
        if (file.isFile()) {
            file.delete();
            return !file.exists();
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            file.delete();
            return !file.exists();
        }
        for (File child : listFiles) {
            if (child.isFile())
                child.delete();
            else
                deleteFileOrFolder(child);
        }
        file.delete();
        return !file.exists();
    }

    // Opens share dialog and ask user to share the app using any medium
    public static void shareApp(Context context) {
        final String appPackageName = context.getPackageName();

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg(R.string.share_desc, context) + "\nhttps://play.google.com/store/apps/details?id=" + appPackageName);
        sharingIntent.setType("text/plain");
        context.startActivity(sharingIntent);
    }

    // Opens a dialog and allow user to rate the app from there
    public void openRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.layout_rate, null);
        final ImageButton imageButton1 = (ImageButton) v.findViewById(R.id.star1);
        final ImageButton imageButton2 = (ImageButton) v.findViewById(R.id.star2);
        final ImageButton imageButton3 = (ImageButton) v.findViewById(R.id.star3);
        final ImageButton imageButton4 = (ImageButton) v.findViewById(R.id.star4);
        final ImageButton imageButton5 = (ImageButton) v.findViewById(R.id.star5);
        final TextView tv = (TextView) v.findViewById(R.id.tvRateStatus);
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewCompat.setImageTintList(imageButton1, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.oneStar)));
                ImageViewCompat.setImageTintList(imageButton2, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                ImageViewCompat.setImageTintList(imageButton3, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                ImageViewCompat.setImageTintList(imageButton4, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                ImageViewCompat.setImageTintList(imageButton5, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                tv.setText("1");
            }
        });
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewCompat.setImageTintList(imageButton1, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.twoStar)));
                ImageViewCompat.setImageTintList(imageButton2, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.twoStar)));
                ImageViewCompat.setImageTintList(imageButton3, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                ImageViewCompat.setImageTintList(imageButton4, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                ImageViewCompat.setImageTintList(imageButton5, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                tv.setText("2");
            }
        });
        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewCompat.setImageTintList(imageButton1, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.threeStar)));
                ImageViewCompat.setImageTintList(imageButton2, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.threeStar)));
                ImageViewCompat.setImageTintList(imageButton3, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.threeStar)));
                ImageViewCompat.setImageTintList(imageButton4, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                ImageViewCompat.setImageTintList(imageButton5, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                tv.setText("3");
            }
        });
        imageButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewCompat.setImageTintList(imageButton1, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.fourStar)));
                ImageViewCompat.setImageTintList(imageButton2, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.fourStar)));
                ImageViewCompat.setImageTintList(imageButton3, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.fourStar)));
                ImageViewCompat.setImageTintList(imageButton4, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.fourStar)));
                ImageViewCompat.setImageTintList(imageButton5, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, android.R.color.white)));
                tv.setText("4");
            }
        });
        imageButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewCompat.setImageTintList(imageButton1, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.fiveStar)));
                ImageViewCompat.setImageTintList(imageButton2, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.fiveStar)));
                ImageViewCompat.setImageTintList(imageButton3, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.fiveStar)));
                ImageViewCompat.setImageTintList(imageButton4, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.fiveStar)));
                ImageViewCompat.setImageTintList(imageButton5, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.fiveStar)));
                tv.setText("5");
            }
        });

        builder.setTitle(msg(R.string.rate_title));
        builder.setView(v);
        builder.setPositiveButton(msg(R.string.rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The star listeners write only "1" to "5". An empty text, before any tap, is
                // taken as 0.
                String rating = tv.getText().toString();
                int ratingInInt = 0;
                if (rating.length() != 0)
                    ratingInInt = Integer.parseInt(rating);
                if (ratingInInt == 0)
                    showSnackBarLong(msg(R.string.no_rating));
                else if (ratingInInt >= 4)
                    openPlayStore(HomeActivity.this);
                else
                    feedback(HomeActivity.this);
            }
        });
        builder.setNegativeButton(msg(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        if (b != null)
            b.setTypeface(b.getTypeface(), Typeface.BOLD);
        Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (b1 != null)
            b1.setTypeface(b1.getTypeface(), Typeface.BOLD);
    }

    // Launches play store, or the browser if play store not available
    public static void openPlayStore(Context context) {
        final String appPackageName = context.getPackageName();
        boolean openedInPlayStore = false;
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + appPackageName));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(intent, 0);

        for (ResolveInfo info : resolvedActivities) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                context.startActivity(intent);
                openedInPlayStore = true;
                break;
            }
        }

        if (!openedInPlayStore) { // If the play store app is not found, launch the browser to the play store web page
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Takes a package name. A package that is not installed makes `getApplicationInfo` throw, and
     * any exception gives false.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(uri, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // To Open the mailing software for feedback
    public static void feedback(Context context) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.email)});
        email.putExtra(Intent.EXTRA_SUBJECT, msg(R.string.feedback_title, context));
        email.setType("message/rfc822");
        context.startActivity(Intent.createChooser(email, msg(R.string.feedback_send, context)));
    }

    // To Open the mailing software for reporting bugs
    public static void reportError(Context context) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.email)});
        email.putExtra(Intent.EXTRA_SUBJECT, msg(R.string.error_report, context));
        email.setType("message/rfc822");
        context.startActivity(Intent.createChooser(email, msg(R.string.send_error, context)));
    }

    // To Open the mailing software for asking help
    public static void help(Context context) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.email)});
        email.putExtra(Intent.EXTRA_SUBJECT, msg(R.string.help_msg, context));
        email.setType("message/rfc822");
        context.startActivity(Intent.createChooser(email, msg(R.string.ask_help, context)));
    }

    // Long-pressing a checkbox shows its help text
    private void setHelp() {
        log.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLong(getResources().getString(R.string.help_log));
                return true;
            }
        });
        cache.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLong(getResources().getString(R.string.help_cache));
                return true;
            }
        });
        temporary.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLong(getResources().getString(R.string.help_temporary));
                return true;
            }
        });
        duplicate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLong(getResources().getString(R.string.help_duplicate));
                return true;
            }
        });
        hidden.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLong(getResources().getString(R.string.help_hidden));
                return true;
            }
        });
        blacklist.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLong(getResources().getString(R.string.help_blacklist));
                return true;
            }
        });
        blacklistExtension.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLong(getResources().getString(R.string.help_blacklist_extension));
                return true;
            }
        });
        big.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLong(getResources().getString(R.string.help_big));
                return true;
            }
        });
        empty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSnackBarLong(getResources().getString(R.string.help_empty));
                return true;
            }
        });
    }

    public void contact(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Adds up every entry in `list`, using the length for files and the recursive folder size for
     * folders.
     */
    private long getTotalFilesSize() {
        long size = 0;
        for (int i = 0; i < list.size(); i++) {
            File file = list.get(i);
            size = size + (file.isFile() ? file.length() : getFolderSize(file));
        }
        return size;
    }

    /**
     * Returns 0 for a null path or a folder that cannot be listed, and the length for a plain
     * file. For a folder it recurses into every subfolder.
     */
    private long getFolderSize(File folder) {
        long length = 0;
        if (folder == null)
            return 0;
        if (folder.isFile())
            return folder.length();
        File[] files = folder.listFiles();
        if (files == null)
            return 0;
        for (File file : files) {
            length += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return length;
    }

    /**
     * Sums `getNumberOfFiles` over every entry in `list`.
     */
    public long getTotalNumberOfFiles() {
        long count = 0;
        for (int i = 0; i < list.size(); i++) {
            count += getNumberOfFiles(list.get(i));
        }
        return count;
    }

    /**
     * Sums `getNumberOfFolders` over every entry in `list`.
     */
    public long getTotalNumberOfFolders() {
        long count = 0;
        for (int i = 0; i < list.size(); i++) {
            count += getNumberOfFolders(list.get(i));
        }
        return count;
    }

    /**
     * Counts non-folder entries recursively. A plain file counts 1 and an unlistable folder 0. For
     * example, a folder holding a.txt and sub/ with b.txt and c.txt gives 3.
     */
    private long getNumberOfFiles(File folder) {
        long count = 0;
        if (folder == null)
            return 0;
        if (folder.isFile()) return 1;
        File[] files = folder.listFiles();
        if (files == null)
            return 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count = count + getNumberOfFiles(file);
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the folder itself plus all nested folders, and a plain file counts 0. An unlistable
     * folder still counts 1. For example, the folder holding a.txt and sub/ gives 2.
     */
    private long getNumberOfFolders(File folder) {
        if (folder == null)
            return 0;
        if (folder.isFile()) return 0;
        File[] files = folder.listFiles();
        if (files == null)
            return 1;
        long count = 1;
        for (File file : files) {
            if (file.isDirectory()) {
                count = count + getNumberOfFolders(file);
            }
        }
        return count;
    }

    // Defining the main scanning thread
    private void defineScannerThread() {
        scannerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both are reloaded on every run, so edits made in settings or the database
                // between scans take effect.
                setBlacklistExtensions();
                setWhiteList();
                if (log.isChecked()) {
                    LogFilesScanner scanner = new LogFilesScanner(list, whiteList, locations, HomeActivity.this);
                    scanningStatus = Constants.SCANNING_LOG_FILES;
                    // `start()` is called and the list is read right after it on this thread,
                    // before the next category is checked.
                    scanner.start();
                    list = scanner.getList();
                }
                if (cache.isChecked()) {
                    CacheFilesScanner scanner = new CacheFilesScanner(list, whiteList, locations, HomeActivity.this);
                    scanningStatus = Constants.SCANNING_CACHE_FILES;
                    scanner.start();
                    list = scanner.getList();
                }
                if (temporary.isChecked()) {
                    TemporaryFilesScanner scanner = new TemporaryFilesScanner(list, whiteList, locations, HomeActivity.this);
                    scanningStatus = Constants.SCANNING_TEMPORARY_FILES;
                    scanner.start();
                    list = scanner.getList();
                }
                if (duplicate.isChecked()) {
                    CloneFilesScanner scanner = new CloneFilesScanner(list, whiteList, locations, HomeActivity.this);
                    scanningStatus = Constants.SCANNING_DUPLICATE_FILES;
                    scanner.start();
                    list = scanner.getList();
                }
                if (hidden.isChecked()) {
                    HiddenFilesScanner scanner = new HiddenFilesScanner(list, whiteList, locations, HomeActivity.this);
                    scanningStatus = Constants.SCANNING_HIDDEN_FILES;
                    scanner.start();
                    list = scanner.getList();
                }
                if (blacklist.isChecked()) {
                    // This scanner gets the database blacklist paths instead of the scan
                    // locations.
                    BlacklistFileScanner scanner = new BlacklistFileScanner(list, whiteList, getBlackList(), HomeActivity.this);
                    scanningStatus = Constants.SCANNING_BLACKLIST_FILES;
                    scanner.start();
                    list = scanner.getList();
                }
                if (blacklistExtension.isChecked()) {
                    BlacklistExtensionScanner scanner = new BlacklistExtensionScanner(list, whiteList, getBlackListExtensions(), locations, HomeActivity.this);
                    scanningStatus = Constants.SCANNING_BLACKLIST_FILE_EXTENSIONS;
                    scanner.start();
                    list = scanner.getList();
                }
                if (big.isChecked()) {
                    BigFilesScanner scanner = new BigFilesScanner(list, whiteList, locations, HomeActivity.this);
                    scanningStatus = Constants.SCANNING_BIG_FILES;
                    scanner.start();
                    list = scanner.getList();
                }
                if (empty.isChecked()) {
                    EmptyFilesScanner scanner = new EmptyFilesScanner(list, whiteList, locations, HomeActivity.this);
                    scanningStatus = Constants.SCANNING_EMPTY_FILES;
                    scanner.start();
                    list = scanner.getList();
                }
                // The empty checkbox drives two passes: empty files first, then empty folders.
                if (empty.isChecked()) {
                    EmptyFolderScanner scanner = new EmptyFolderScanner(list, whiteList, locations, HomeActivity.this);
                    scanningStatus = Constants.SCANNING_EMPTY_FOLDERS;
                    scanner.start();
                    list = scanner.getList();
                }
                // Runs on this worker thread. Every UI change inside it goes through
                // `runOnUiThread`.
                onScanComplete();
            }
        });
    }

    //setting up extensions
    private void setBlacklistExtensions() {
        String str = data.getString("extensions", getString(R.string.default_extensions));
        String replaceThis = ";: \n\t./\\~!@#$%^&*()-+|{}[]?";
        for (int i = 0; i < replaceThis.length(); i++) {
            str = str.replace(replaceThis.charAt(i) + "", "");
        }
        if (str.length() == 0)
            extensions = new String[0];
        else
            extensions = str.split(",");
    }

    /**
     * Starts the billing purchase only if the stored flag still has its initial value; otherwise
     * it reports that the upgrade is already done. The result comes back through
     * `onActivityResult` to the listener below, and any exception while launching becomes a
     * snackbar.
     */
    public void purchase() {
        if (data.getString("activated", "not_activated").equals("not_activated")) {
            try {
                mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, ITEM_SKU);
            } catch (Exception e) {
                showSnackBarLong(msg(R.string.unknown_err));
            }
        } else {
            showSnackBarLong(msg(R.string.already_upgraded));
        }
    }

    /**
     * After a successful purchase of this SKU, the upgrade is recorded and the banner hidden at
     * once. A failed result changes nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                // Handle error
                return;
            } else if (purchase != null) {
                String sku = purchase.getSku();
                if (sku.equals(ITEM_SKU)) {
                    editor.putString("activated", "pro_activated");
                    editor.commit();
                    adView.setEnabled(false);
                    adView.setVisibility(View.GONE);
                }
            } else if (purchase.getSku().equals(ITEM_SKU)) {
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.v(TAG, "failure in checking if user has purchases");
            } else {

                // does the user have the premium upgrade?
                if (inventory.hasPurchase(ITEM_SKU)) {
                    editor.putString("activated", "pro_activated");
                    editor.commit();
                    adView.setEnabled(false);
                    adView.setVisibility(View.GONE);
                    Log.v(TAG, "Has purchase, saving in storage");
                } else {
                    Log.v(TAG, "Doesn't have purchase");
                }
            }
        }
    };

    /**
     * The helper handles its own purchase request and returns true; every other result goes to the
     * default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disposes the helper once its pending operations finish. The field is nulled so no later
     * callback uses it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }


    // Snackbar utility methods
    public void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(linearLayout, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        TextView tv = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        snackbar.show();
    }

    public void showSnackBarLong(String message) {
        Snackbar snackbar = Snackbar.make(linearLayout, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        TextView tv = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        snackbar.show();
    }

    /**
     * Prepends the external storage root and a slash. For example, "Download/a.log" becomes the
     * root followed by "/Download/a.log".
     */
    private String getFullPath(String pathInTextView) {
        return Environment.getExternalStorageDirectory() + "/" + pathInTextView;
    }

    /**
     * Spinner visibility is posted to the UI thread so the scanner and deletion threads can call
     * these directly.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressbar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the preferences fresh on each call, and only the exact value written by the billing
     * listeners counts as upgraded.
     */
    public boolean isActivated() {
        return getSharedPreferences("data", Context.MODE_PRIVATE).getString("activated", "not_activated").equals("pro_activated");
    }
}
