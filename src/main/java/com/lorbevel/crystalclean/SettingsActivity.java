/*
 * Settings screen that loads options from the private "data" preferences into its checkboxes,
 * extension field and location label, and writes them back on every pause. onResume reloads the
 * same keys and shows a banner ad unless the stored activation flag is set. Button handlers open a
 * folder picker for the scan location, reset it to external storage, or start the backup,
 * blacklist and whitelist screens.
 */
package com.lorbevel.crystalclean;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Views bound in onCreate; their state is the in-memory copy of the preferences until onPause
     * commits it.
     */
    CheckBox cbAutoclean, cbShowFileSize, cbTips;
    EditText etExtensions;
    TextView tvLocation;
    SharedPreferences data;
    /**
     * A single editor is reused for every pause; each onPause writes all five keys and commits.
     */
    SharedPreferences.Editor editor;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        cbAutoclean = (CheckBox) findViewById(R.id.cb_autoclean);
        cbShowFileSize = (CheckBox) findViewById(R.id.cb_showFileSize);
        cbTips = (CheckBox) findViewById(R.id.cb_tips);
        etExtensions = (EditText) findViewById(R.id.et_extensions);
        tvLocation = (TextView) findViewById(R.id.et_location);
        setStatusBarGradiant(this);

        data = getSharedPreferences("data", MODE_PRIVATE);
        editor = data.edit();
        // These defaults must match those in onResume, since both fill the same views.
        etExtensions.setText(data.getString("extensions", getString(R.string.default_extensions)));
        cbAutoclean.setChecked(data.getBoolean("autoclean", false));
        cbShowFileSize.setChecked(data.getBoolean("showFileSize", true));
        cbTips.setChecked(data.getBoolean("tips", true));
        tvLocation.setText(data.getString("location", Environment.getExternalStorageDirectory().toString()));

        // create ad
        adView = (AdView) findViewById(R.id.adViewSettings);
        // When the activation flag is set, ad SDK initialisation is skipped; onResume then hides
        // the banner.
        if (isActivated())
            return;
        MobileAds.initialize(this, msg(R.string.admob_app_id));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the load from onCreate each time the screen returns to the foreground; because
        // onPause commits first, this normally shows what was just saved.
        etExtensions.setText(data.getString("extensions", getString(R.string.default_extensions)));
        cbAutoclean.setChecked(data.getBoolean("autoclean", false));
        cbShowFileSize.setChecked(data.getBoolean("showFileSize", true));
        cbTips.setChecked(data.getBoolean("tips", true));
        tvLocation.setText(data.getString("location", Environment.getExternalStorageDirectory().toString()));

        // Activated users get the banner disabled and removed from layout; all others get a fresh
        // ad request on each resume.
        if (isActivated()) {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onPause() {
        editor.putBoolean("autoclean", cbAutoclean.isChecked());
        editor.putBoolean("showFileSize", cbShowFileSize.isChecked());
        editor.putBoolean("tips", cbTips.isChecked());
        editor.putString("location", tvLocation.getText().toString());
        editor.putString("extensions", etExtensions.getText().toString());
        // commit writes synchronously and returns only once the write is done.
        editor.commit();
        super.onPause();
    }

    private String msg(int stringID) {
        return getResources().getString(stringID);
    }

    /**
     * Works for any activity: the window draws the system bars itself, the status and navigation
     * bars are made transparent from API 21, and the background_black drawable is set as the
     * window background so it shows behind them.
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
     * Falls back to the literal "/sdcard" if the external storage path string is null.
     */
    private void setExternalStorage() {
        String location = Environment.getExternalStorageDirectory().toString();
        if (location != null)
            tvLocation.setText(location);
        else tvLocation.setText("/sdcard");
    }

    /**
     * Opens a single-selection directory picker rooted at external storage; the chosen path only
     * updates the label and is saved on the next pause.
     */
    public void browse(View sender) {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.DIR_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        properties.error_dir = new File("/");
        properties.offset = new File("/");
        properties.extensions = null;

        // The activity theme is switched before the dialog is built, so the picker is styled with
        // DayTheme.
        setTheme(R.style.DayTheme);
        FilePickerDialog dialog = new FilePickerDialog(SettingsActivity.this, properties);
        dialog.setTitle(getResources().getString(R.string.select_loc));
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // Only the first selected path is used.
                if (files != null)
                    tvLocation.setText(files[0]);
            }
        });
        dialog.show();
    }

    public void reset(View sender) {
        setExternalStorage();
    }

    public void openBackupAndRestoreActivity(View sender) {
        startActivity(new Intent(this, BackupAndRestoreActivity.class));
    }

    public void blacklist(View sender) {
        startActivity(new Intent(this, BlackListActivity.class));
    }

    public void whitelist(View sender) {
        startActivity(new Intent(this, WhiteListActivity.class));
    }

    /**
     * Reads the flag from preferences on each call; any stored value other than "pro_activated",
     * or no value at all, counts as not activated.
     */
    public boolean isActivated() {
        return getSharedPreferences("data", MODE_PRIVATE).getString("activated", "not_activated").equals("pro_activated");
    }
}
