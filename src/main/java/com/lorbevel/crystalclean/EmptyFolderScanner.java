/*
 * Finds folders under each location that hold nothing worth keeping and appends them to the shared
 * deletion list. It climbs upward so that a parent emptied by its queued children is queued too,
 * but never goes above the scanned location. A folder counts as empty when it cannot be listed or
 * holds only files already in the list and folders that are themselves empty. scannedList records
 * visited and queued paths so the upward climbs skip them. The constructor adds two YouTube app
 * folders to the caller's whitelist.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class EmptyFolderScanner {
    private List<File> list;
    private List<File> whitelist;
    private List<File> scannedList;
    private File[] locations;
    private HomeActivity context;
    EmptyFolderScanner(List<File> list, List<File> whitelist, File[] locations, HomeActivity context){
        this.list=list;
        this.whitelist=whitelist;
        // youtube cache folder
        File youtubeFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.google.android.youtube/cache/exo");
        File youtubeDownloads = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.google.android.youtube/files");
        this.whitelist.add(youtubeFolder);
        this.whitelist.add(youtubeDownloads);
        this.scannedList=new ArrayList<>();

        this.locations=locations;
        this.context=context;
    }
    public void start(){
        onScanStart();
        startEmptyFolderScan();
    }
    public List<File> getList(){
        return list;
    }
    private void onScanStart(){
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_empty_folders, context));
    }

    @SuppressWarnings("WeakerAccess")
    private void onNewItemFound(File file) {
        list.add(file);
        scannedList.add(file);
    }

    private void onFileCheck(File path){
        context.setSecondaryTitle(getRelativeName(path.toString()));
    }

    private String getRelativeName(String name){
        String root=Environment.getExternalStorageDirectory().toString();
        if(name.length()<=root.length()) return name;
        if(name.startsWith(root)) return name.substring(root.length()+1);
        else return name;
    }

    //Search for empty folders
    @SuppressWarnings("ConstantConditions")
    private void startEmptyFolderScan() {
        for(File location:locations) {
            scan(location, location);
        }
    }


    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void scan(File source, File parent) {
        if(source==null) return;
        if(scannedList.contains(source)) return;
        if(whitelist.contains(source)) return;
        onFileCheck(source);
        if(source.isDirectory() && list.contains(source)) return;
        if (source.isDirectory()) {
            // add the empty folder and check its parent as well
            while ((source.listFiles() == null || isEmptyFolder(source)) && !list.contains(source)) {
                onNewItemFound(source);
                // Stops the climb at the scan location. With location /sdcard/Download and empty
                // folder Download/a, the scan moves up to Download and queues it if it is now
                // empty. It then breaks there, because Download's parent equals the location's
                // parent /sdcard.
                if (source.getParent().equals(parent.getParent())) {
                    break;
                }
                scan(new File(source.getParent()), parent);
            }
            // get list of files in source
            File list[] = source.listFiles();
            // return if the folder can't be listed
            if (list == null) {
                return;
            }
            // recursively scan the contents
            for (int i = 0; i < list.length; i++) {
                scan(list[i], parent);
                // Each child is marked as scanned after its own scan, so an upward climb that
                // lists this folder again skips it.
                scannedList.add(list[i]);
            }
        }
    }
    private boolean isEmptyFolder(File folder){

        if(folder==null) return false;
        if(folder.isFile()) return false;
        File[] files=folder.listFiles();
        if(files==null) return true;
        for(int i=0;i<files.length;i++){
            // Files already in the list count as gone, so a folder holding only queued files is
            // treated as empty.
            if(files[i].isFile() && !list.contains(files[i])) return false;
            else if(files[i].isDirectory() && !isEmptyFolder(files[i])) return false;
        }
        return true;
    }
}
