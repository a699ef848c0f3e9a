/*
 * Walks the given root folders recursively and collects files of at least Constants.BIG_FILE_SIZE
 * bytes whose extension is not in a fixed list of common media, document, archive and code types.
 * Results go into the caller-supplied list, which getList returns afterwards. The whitelist is
 * also the caller's list, and the constructor adds one app-data folder to it. While scanning, it
 * reports progress to HomeActivity by setting a primary title once and a secondary title with each
 * visited path, relative to external storage.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class BigFilesScanner {

    private List<File> list;
    private List<File> whitelist;
    private File[] locations;
    private HomeActivity context;

    BigFilesScanner(List<File> resultList, List<File> whiteList, File[] locations, HomeActivity context) {
        this.list = resultList;
        this.whitelist = whiteList;
        // Adds this folder to the caller's own whitelist list. scan stops at it, so nothing inside
        // is reported.
        whitelist.add(new File(Environment.getExternalStorageDirectory()+"/Android/data/com.google.android.youtube"));
        this.locations = locations;
        this.context = context;
    }

    public void start() {
        onScanStart();
        startBigScan();
    }

    public List<File> getList() {
        return list;
    }

    // Handling Functions
    private void startBigScan(){
        File[] array = locations;
        for(File f : array){
            scan(f);
        }
    }

    /**
     * Checks are done in this order: report progress, skip the folder when isSafeBoxFolder
     * matches, stop at a whitelisted path, then list the children. listFiles returns null for
     * plain files and unreadable folders, which ends the branch.
     */
    private void scan(File currentFile) {
        if (currentFile == null) return;
        onFileCheck(currentFile);
        if (isSafeBoxFolder(currentFile)) return;
        // List contains uses File.equals, so whitelist entries must match by path exactly.
        if(whitelist.contains(currentFile)) return;
        File[] fileList = currentFile.listFiles();
        if (fileList == null) return;
        for (File f : fileList) {
            // The contains check keeps a file from being added twice when the given locations
            // overlap.
            if (isSafeBoxFolder(f) || list.contains(f))
                continue;
            // Files below the size threshold are neither reported nor descended into.
            if (f.isFile() && f.length() >= Constants.BIG_FILE_SIZE) {
                if(hasUnrecognisedExtension(f))
                    if (!containsWhitelistFileIn(f))
                        onNewItemFound(f);
                    else scan(f);
            }
            else if (f.isDirectory()) { // sub-folder?
                scan(f);
            }
        }
    }

    // utility functions
    private boolean isSafeBoxFolder(File f){
        // Matches only hidden directories whose lower-cased name contains "safebox", such as
        // ".SafeBox_data". Plain files never match.
        String fileName = f.getName().toLowerCase();
        return f.isDirectory() && fileName.startsWith(".") && fileName.contains("safebox");
    }

    /**
     * True if this path, or any path below it, is in the whitelist. An empty whitelist returns
     * false at once without walking the tree.
     */
    private boolean containsWhitelistFileIn(File currentFile) {
        if(whitelist.size() == 0) return false;
        if(currentFile == null) return false;
        if(currentFile.isFile()){
            if(whitelist.contains(currentFile)) return true;
            else return false;
        }
        File[] listContents = currentFile.listFiles();
        if(listContents == null){
            if(whitelist.contains(currentFile)) return true;
            else return false;
        }
        for(File f : listContents){
            if(containsWhitelistFileIn(f))
                return true;
        }
        return false;
    }

    // handling helper functions
    private void onNewItemFound(File f) {
        list.add(f);
    }
    private void onScanStart() {
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_big,context));
    }
    private void onFileCheck(File f) {
        context.setSecondaryTitle(getRelativeName(f.toString()));
    }

    // other helper utility functions
    private String getRelativeName(String standard) {
        // Drops the storage root and the following separator. For example, with root
        // "/storage/emulated/0", "/storage/emulated/0/Movies/a.bin" becomes "Movies/a.bin". A path
        // no longer than the root is returned unchanged.
        String rootPath = Environment.getExternalStorageDirectory().toString();
        if (standard.length() <= rootPath.length())
            return standard;
        return standard.startsWith(rootPath) ? standard.substring(rootPath.length() + 1) : standard;
    }
    private boolean hasUnrecognisedExtension(File f) {
        String fileName = f.getName().toLowerCase();
        // A name with no dot has no extension, so it always counts as unrecognised.
        if(!fileName.contains("."))return true;
        final String[] ignoredExtensions = {"3g2","3gp","3gpp","3g2","7z","aac","aif","apk","avi","bmp","c","cmdownload","crdownload","crypt12","csv","db","deb","dmg","doc","docx","epub","exe","exo","flac","flv","fnt","fon","gif","go","gz","h","h264","html","htm","ico","img","iso","jar","java","jpeg","jpg","json","jsp","lua","m4a","m4v","m4p","m4r","man","mid","midi","mkv","mov","mp3","mp4","mpa","mpg","mpeg","msi","obb","odb","odf","odg","odm","odp","ods","odt","ogg","otf","out","pdf","php","pkg","png","pps","ppt","pptx","ppsx","psd","py","rtf","rar","rm","ram","rpm","sh","sql","sqlite","swf","swift","tar","taz","tbz","txt","tgz","ttf","tte","tz","tzb","vcf","vob","wav","wma","wmv","webm","xcf","xhtml","xls","xlsx","xml","zip","zipx"};
        for (String ext : ignoredExtensions) {
            // Matching is done on the lower-cased name, so "Clip.MP4" is recognised as mp4 and
            // skipped.
            if (fileName.endsWith("." + ext))
                return false;
        }
        return true;
    }
}
