/*
 * Walks each given storage location depth-first on the calling thread and appends every
 * zero-length file it meets to the shared deletion list. Progress is reported through the
 * activity's primary and secondary titles. The constructor adds the YouTube app data folder to the
 * caller's whitelist list itself, so that folder is skipped by this scan and by anything else
 * using the same list afterwards. Hidden folders whose name contains safebox are never entered.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class EmptyFilesScanner {
    private List<File> list;
    private List<File> whitelist;
    private File[] locations;
    private HomeActivity context;
    EmptyFilesScanner(List<File> list, List<File> whitelist, File[] locations, HomeActivity context){
        this.list=list;
        this.whitelist=whitelist;
        this.whitelist.add(new File(Environment.getExternalStorageDirectory()+"/Android/data/com.google.android.youtube"));
        this.locations=locations;
        this.context=context;
    }
    public void start(){
        onScanStart();
        startEmptyFilesScan();
    }
    public List<File> getList(){
        return list;
    }
    private void onScanStart(){
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_empty_files, context));
    }

    @SuppressWarnings("WeakerAccess")
    private void onNewItemFound(File file) {
        list.add(file);
    }

    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
    private void startEmptyFilesScan() {
        for(File location:locations) {
            scan(location);
        }
    }

    //Recursively search all files in the given folder and subfolders and add empty files to deletion list
    @SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
    private void scan(File path) {
        if (path == null) return;
        if(isSafeBoxFolder(path)) return;
        // Whitelisted folders are skipped as a whole, including everything below them.
        if (whitelist.contains(path)) return;
        File list[] = path.listFiles();
        if (list == null) return;

        for (File file : list) {
            onFileCheck(file);
            if(isSafeBoxFolder(file)) continue;
            // Entries already in the list are neither added again nor descended into.
            if (this.list.contains(file)) continue;
            if (file.isFile() && file.length() == 0) {
                // An empty file on the whitelist is handed to scan, where listFiles on a plain
                // file gives null, so it is left out of the list.
                if (!containsWhitelistFileIn(file)) onNewItemFound(file);
                else scan(file);
            } else if (file.isDirectory())
                scan(file);
        }
    }

    private boolean isSafeBoxFolder(File file){
        String name=file.getName().toLowerCase();
        return file.isDirectory() && name.startsWith(".") && name.contains("safebox");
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
        for(File f: files){
            if(containsWhitelistFileIn(f)) return true;
        }
        return false;
    }

    private void onFileCheck(File path){
        context.setSecondaryTitle(getRelativeName(path.toString()));
    }

    private String getRelativeName(String name){
        String root=Environment.getExternalStorageDirectory().toString();
        // Names no longer than the root, such as the root itself, are returned as is, which keeps
        // the substring below from cutting past the end.
        if(name.length()<=root.length()) return name;
        if(name.startsWith(root)) return name.substring(root.length()+1);
        else return name;
    }
}
