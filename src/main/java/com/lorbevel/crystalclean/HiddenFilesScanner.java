/*
 * Walks each location and appends every entry whose name starts with a dot, file or folder, to the
 * shared deletion list, without descending into folders it adds. A hidden folder that is
 * whitelisted or holds a whitelisted entry anywhere below is entered instead, so only its other
 * hidden entries are queued. Hidden folders whose name contains safe or vault are skipped. The
 * constructor adds the YouTube app data folder to the caller's whitelist.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class HiddenFilesScanner {
    private List<File> list;
    private List<File> whitelist;
    private File[] locations;
    private HomeActivity context;
    HiddenFilesScanner(List<File> list, List<File> whitelist, File[] locations, HomeActivity context){
        this.list=list;
        this.whitelist=whitelist;
        this.whitelist.add(new File(Environment.getExternalStorageDirectory()+"/Android/data/com.google.android.youtube"));
        this.locations=locations;
        this.context=context;
    }
    public void start(){
        onScanStart();
        startHiddenScan();
    }
    public List<File> getList(){
        return list;
    }
    @SuppressWarnings("ConstantConditions")
    private void startHiddenScan() {
        for (File location : locations) {
            scan(location);
        }
    }

    //Recursively search all files in the given folder and subfolders and add hidden files to deletion list
    @SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
    private void scan(File path) {
        if (path == null) return;
        File list[];
        onFileCheck(path);
        if(isSafeBoxFolder(path)) return;
        if (whitelist.contains(path)) return;
        // The location itself is tested too, so a hidden location with no whitelisted contents is
        // queued whole and not walked.
        if (path.getName().startsWith(".") && !containsWhitelistFileIn(path)) {
            onNewItemFound(path);
            return;
        }
        list = path.listFiles();
        if (list == null) return;

        for (File f : list) {
            if (!this.list.contains(f) && !isSafeBoxFolder(f)) {
                if (whitelist.contains(f)) continue;
                if (f.getName().startsWith(".")) {
                    // Whitelisted entries were skipped just above, so for a hidden file this test
                    // is always false and the file is queued; only hidden folders with whitelisted
                    // descendants reach scan.
                    if(!containsWhitelistFileIn(f)) onNewItemFound(f);
                    else scan(f);
                } else if (f.isDirectory())
                    scan(f);
            }
        }
    }

    private boolean isSafeBoxFolder(File file){
        String name=file.getName().toLowerCase();
        return file.isDirectory() && name.startsWith(".") &&(name.contains("safe") || name.contains("vault"));
    }

    private boolean containsWhitelistFileIn(File file){
        if(whitelist.size()==0) return false;
        if(file==null) return false;
        if(file.isFile()) {
            if (whitelist.contains(file)) return true;
            return false;
        }
        File[] files=file.listFiles();
        if(files==null){
            if(whitelist.contains(file)) return true;
            return false;
        }
        //A whitelisted folder itself counts as well
        if(whitelist.contains(file)) return true;
        for(File f: files){
            if(containsWhitelistFileIn(f)) return true;
        }
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    private void onNewItemFound(File file) {
        list.add(file);
    }

    private void onScanStart(){
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_hidden,context));
    }

    private void onFileCheck(File path){
        context.setSecondaryTitle(getRelativeName(path.toString()));
    }

    private String getRelativeName(String name){
        String root=Environment.getExternalStorageDirectory().toString();
        // Paths no longer than the storage root come back unchanged; longer ones under it lose the
        // root and its separator.
        if(name.length()<=root.length()) return name;
        if(name.startsWith(root)) return name.substring(root.length()+1);
        else return name;
    }
}
