/*
 * Saves the scanner settings and the blacklist/whitelist database entries to a named file on
 * external storage, and loads them back. A backup reads the "data" preferences and both lists into
 * one JSON object, writes it as indented text, then encrypts the file in place with FileCrypt. A
 * restore decrypts the file, reads it, re-encrypts it, and copies every field back into
 * preferences and the database. The blacklist and whitelist arrays are shared fields, filled from
 * the database or from JSON before each write. Messages to the user go through a long snackbar on
 * the root layout.
 */
package com.lorbevel.crystalclean;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupAndRestoreActivity extends AppCompatActivity {

    RelativeLayout layout;
    EditText etFileName;
    /**
     * One preferences object and one editor are kept for the activity's life. Both the backup
     * reads and the restore writes go through them.
     */
    SharedPreferences data;
    SharedPreferences.Editor editor;
    /**
     * Filled by getBlacklist/getWhitelist from the database, or in a restore from the JSON. Read
     * by backupNewWay and setBlacklist/setWhitelist.
     */
    String[] blacklist,whitelist;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_and_restore);
        setStatusBarGradiant(this);

        etFileName = (EditText)findViewById(R.id.backuprestore_filename);
        layout = (RelativeLayout)findViewById(R.id.backuprestore_layout);

        data = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = data.edit();

        // Prefills the name field. Both backup and restore resolve it relative to the external
        // storage root.
        etFileName.setText(Constants.DEFAULT_BACKUP_FILE_NAME);
        adView = (AdView)findViewById(R.id.adViewBackupRestore);
        if(isActivated()){
            return;
        }
        MobileAds.initialize(BackupAndRestoreActivity.this,msg(R.string.admob_app_id));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isActivated()){
            // disable ad view
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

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
     * Button handler. If a file with the typed name already exists, asks for confirmation before
     * overwriting; otherwise it backs up straight away.
     */
    public void backup(View v){
        // check if the file already exists or not
        String filePath = Environment.getExternalStorageDirectory()+"/"+etFileName.getText().toString().trim();
        File f = new File(filePath);
        if(f.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
            builder.setTitle(Html.fromHtml("<font color='#ff0000'>"+msg(R.string.file_exist)+"</font>"));
            builder.setMessage(msg(R.string.file_exist_message));
            builder.setPositiveButton(msg(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    backupNewWay();
                }
            });
            builder.setNegativeButton(msg(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            // The dialog buttons exist only after show(), so they are styled afterwards, and the
            // null checks guard each one.
            alert.show();
            Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if(positiveButton != null) {
                positiveButton.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                positiveButton.setTypeface(positiveButton.getTypeface(), Typeface.BOLD);
            }
            if(negativeButton != null) {
                negativeButton.setTypeface(negativeButton.getTypeface(), Typeface.BOLD);
            }
        }else backupNewWay();
    }

    /**
     * Returns true only when the file was written and encrypted. Every failure path shows a
     * snackbar and returns false.
     */
    public boolean backupNewWay(){
        // The database lists must be loaded before they are turned into JSON arrays below.
        getBlacklist();
        getWhitelist();
        JSONObject jobj = new JSONObject();
        String details = "";
        try {
            // Each default matches what the rest of the app assumes for an unset preference, so a
            // fresh install backs up its effective settings.
            jobj.put("logScan",data.getBoolean("log",true));
            jobj.put("cacheScan",data.getBoolean("cache",true));
            jobj.put("temporaryScan",data.getBoolean("temporary",true));
            jobj.put("duplicateScan",data.getBoolean("duplicate",true));
            jobj.put("hiddenScan",data.getBoolean("hidden",false));
            jobj.put("blacklistScan",data.getBoolean("blacklist",true));
            jobj.put("extensionScan",data.getBoolean("blacklistExtension",false));
            jobj.put("bigScan",data.getBoolean("big",false));
            jobj.put("emptyScan",data.getBoolean("empty",false));
            jobj.put("autoclean",data.getBoolean("autoclean",false));
            jobj.put("showFileSize",data.getBoolean("showFileSize",true));
            jobj.put("tips",data.getBoolean("tips",true));
            jobj.put("extensions",data.getString("extensions",getResources().getString(R.string.default_extensions)));
            jobj.put("location",data.getString("location",Environment.getExternalStorageDirectory().toString()));
            jobj.put("blacklist",getJsonArray(new ArrayList<String>(Arrays.asList(blacklist))));
            jobj.put("whitelist",getJsonArray(new ArrayList<String>(Arrays.asList(whitelist))));
            // Indented by four spaces. details stays empty only if a put above threw.
            details = jobj.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(details.length()>0){
            // The name is checked only here, after the overwrite prompt in backup has already run
            // on the same name.
            if(hasValidFileName()){
                try {
                    String filePath = Environment.getExternalStorageDirectory()+"/"+etFileName.getText().toString().trim();
                    // PrintWriter creates or truncates the file. The plain JSON exists on disk
                    // only until the encrypt call below.
                    PrintWriter out = new PrintWriter(filePath);
                    out.write(details);
                    out.flush();
                    out.close();
                    FileCrypt fc = new FileCrypt(new File(filePath));
                    // The same fixed key string is passed in restoreNewWay, so a backup can only
                    // be restored by code that uses that key.
                    fc.encrypt("Quillborne");
                    showSnackBarLong(msg(R.string.backup_complete));
                    return true;
                } catch (IOException e) {
                    showSnackBarLong(msg(R.string.file_write_err));
                    e.printStackTrace();
                } catch (Exception e) {
                    showSnackBarLong(msg(R.string.unknown_err));
                    e.printStackTrace();
                }
            }
            else showSnackBarLong(msg(R.string.invalid_file));
        }
        else showSnackBarLong(msg(R.string.unknown_err));
        return false;
    }

    /**
     * Button handler. Validates the name and checks that the file exists before attempting a
     * restore.
     */
    public void restore(View v) {
        if(hasValidFileName()){
            File f = new File(Environment.getExternalStorageDirectory()+"/"+etFileName.getText().toString().trim());
            if(f.exists()) {
                restoreNewWay();
            }
            else showSnackBarLong(msg(R.string.file_unexist));
        }
        else showSnackBarLong(msg(R.string.invalid_file));
    }

    public boolean restoreNewWay(){
        // These loads are overwritten by the JSON arrays further down before they are used.
        getBlacklist();
        getWhitelist();
        String filePath = Environment.getExternalStorageDirectory()+"/"+etFileName.getText().toString().trim();
        try {
            FileCrypt fc = new FileCrypt(new File(filePath));
            fc.decrypt("Quillborne");
            String details = getFileContents(filePath);
            // Re-encrypting right after reading returns the file to its stored form even if
            // parsing fails. If decrypt or the read throws, this line is skipped.
            fc.encrypt("Quillborne");
            JSONObject jobj = new JSONObject(details);
            // getBoolean and getString throw JSONException for a missing key. The catch below then
            // reports an error, and commit is never reached in this call.
            editor.putBoolean("log",jobj.getBoolean("logScan"));
            editor.putBoolean("cache",jobj.getBoolean("cacheScan"));
            editor.putBoolean("temporary",jobj.getBoolean("temporaryScan"));
            editor.putBoolean("duplicate",jobj.getBoolean("duplicateScan"));
            editor.putBoolean("hidden",jobj.getBoolean("hiddenScan"));
            editor.putBoolean("blacklist",jobj.getBoolean("blacklistScan"));
            editor.putBoolean("blacklistExtension",jobj.getBoolean("extensionScan"));
            editor.putBoolean("big",jobj.getBoolean("bigScan"));
            editor.putBoolean("empty",jobj.getBoolean("emptyScan"));
            editor.putBoolean("autoclean",jobj.getBoolean("autoclean"));
            editor.putBoolean("showFileSize",jobj.getBoolean("showFileSize"));
            editor.putBoolean("tips",jobj.getBoolean("tips"));
            editor.putString("location",jobj.getString("location"));
            editor.putString("extensions",jobj.getString("extensions"));
            editor.commit();
            // Lists are restored after the preferences are committed, so a malformed list array
            // still leaves the restored preferences saved.
            ArrayList<String> temp = getArrayList("blacklist",jobj);
            blacklist = temp.toArray(new String[temp.size()]);
            temp = getArrayList("whitelist",jobj);
            whitelist = temp.toArray(new String[temp.size()]);
            // Merges into the database: entries missing from it are inserted, and existing entries
            // absent from the backup are kept.
            setBlacklist();
            setWhitelist();
            showSnackBarLong(msg(R.string.restore_complete));
            return true;
        } catch (Exception e){
            showSnackBarLong(msg(R.string.unknown_err));
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts letters, digits, '.', '-', ' ' and '_'. For example, "backup-1.txt" passes and "a/b"
     * fails on '/'. An empty name has no characters to reject and passes.
     */
    private boolean hasValidFileName(){
        String fileName = etFileName.getText().toString().trim();
        for(int i = 0;i<fileName.length();i++){
            if(!Character.isLetterOrDigit(fileName.charAt(i)) && fileName.charAt(i)!='.' && fileName.charAt(i)!='-' && fileName.charAt(i)!=' ' && fileName.charAt(i)!='_')
                return false;
        }
        return true;
    }

    private void showSnackBarLong(String msg){
        Snackbar snackbar = Snackbar.make(layout,msg, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        TextView mainTextView = (TextView) (snackBarView).findViewById(R.id.snackbar_text);
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        snackbar.show();
    }

    /**
     * Reads column 1 of each blacklist row into the shared array. The getCount check only skips
     * the loop, which would also end at once on an empty cursor.
     */
    private void getBlacklist(){
        ArrayList<String> list = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(this);
        Cursor res = db.getBlacklistItems();
        if(res.getCount() != 0) {
            while (res.moveToNext())
                list.add(res.getString(1));
        }
        res.close();
        db.close();
        blacklist = list.toArray(new String[list.size()]);
    }

    private void getWhitelist(){
        ArrayList<String> list = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(this);
        Cursor res = db.getWhitelistItems();
        if(res.getCount() != 0) {
            while (res.moveToNext())
                list.add(res.getString(1));
        }
        res.close();
        db.close();
        whitelist = list.toArray(new String[list.size()]);
    }

    /**
     * Loads the current rows first so that items already present are not inserted twice. Each
     * contains check is a linear search of that list.
     */
    private void setBlacklist(){
        ArrayList<String> list = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(this);
        Cursor res = db.getBlacklistItems();
        if(res.getCount() != 0) {
            while (res.moveToNext())
                list.add(res.getString(1));
        }
        res.close();
        for(String s : blacklist){
            if(!list.contains(s)) db.insertBlacklistItem(s);
        }
        db.close();
    }

    private void setWhitelist(){
        ArrayList<String> list = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(this);
        Cursor res = db.getWhitelistItems();
        if(res.getCount() != 0) {
            while (res.moveToNext())
                list.add(res.getString(1));
        }
        res.close();
        for(String s : whitelist){
            if(!list.contains(s)) db.insertWhitelistItem(s);
        }
        db.close();
    }

    /**
     * Rebuilds the text line by line with "\n". On a failure it shows an error and returns
     * whatever was read so far, possibly "". The JSON parse in restoreNewWay then fails on that.
     */
    private String getFileContents(String whichFile){
        String fileContents = "";
        try {
            Scanner scan = new Scanner(new File(whichFile));
            while (scan.hasNext())
                fileContents += scan.nextLine() + "\n";
            scan.close();
        } catch (Exception e) {
            showSnackBarLong(msg(R.string.unknown_err));
            e.printStackTrace();
        }
        return fileContents;
    }

    /**
     * getJSONArray throws when the key is absent, which the caller's catch handles.
     */
    private ArrayList<String> getArrayList(String name,JSONObject json) throws Exception{
        ArrayList<String> temp = new ArrayList<>();
        JSONArray myArray = json.getJSONArray(name);
        if(myArray != null) {
            for (int i = 0; i < myArray.length(); i++)
                temp.add(myArray.getString(i));
        }
        return temp;
    }

    /**
     * Keeps list order. A null list yields an empty array.
     */
    private JSONArray getJsonArray(ArrayList<String> list){
        JSONArray myArray = new JSONArray();
        if(list != null){
            for(String s : list)
                myArray.put(s);
        }
        return myArray;
    }
    private String msg(int stringID){
        return getResources().getString(stringID);
    }
    public boolean isActivated(){
        SharedPreferences gotData = getSharedPreferences("data", Context.MODE_PRIVATE);
        return gotData.getString("activated","not_activated").equals("pro_activated");
    }
}
