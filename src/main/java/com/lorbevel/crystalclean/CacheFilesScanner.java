/*
 * Walks each location recursively and collects files and folders whose names mark them as cache.
 * isCacheFile decides by name alone; a cache-named entry is added whole unless
 * containsWhitelistFileIn finds a whitelisted path in it, in which case the walk enters it so only
 * its other contents can be collected. Results go into the caller's list, entries already there
 * are skipped, and the HomeActivity titles show the scan kind and the current path.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class CacheFilesScanner {

    private List<File> list;
    private List<File> whitelist;
    private File[] locations;
    private HomeActivity context;

    CacheFilesScanner(List<File> list, List<File> whitelist, File[] locations, HomeActivity context) {
        this.list = list;
        this.whitelist = whitelist;
        this.locations = locations;
        this.context = context;
    }

    public void start() {
        onScanStart();
        startCacheScan();
    }

    public List<File> getList() {
        return list;
    }


    private void startCacheScan() {

        for (File file : locations) {
            scan(file);
        }

    }

    private void scan(File file) {

        if (file == null) {
            return;
        }

        onFileCheck(file);
        if (whitelist.contains(file)) {
            return;
        }

        // Null for plain files and unreadable folders, so the walk stops there.
        File files[] = file.listFiles();

        if (files == null) {
            return;
        }

        for (File fi : files) {
            if (list.contains(fi)) {
                continue;
            }
            if (isCacheFile(fi)) {
                if (!containsWhitelistFileIn(fi)) {
                    onNewItemFound(fi);
                } else {
                    // For a cache-named file this re-entry stops at the whitelist check; for a
                    // folder it examines the children one by one.
                    scan(fi);
                }
            } else if (fi.isDirectory()) {
                scan(fi);
            }
        }

    }

    /**
     * Empty whitelist gives false at once. A file, or an unreadable folder, counts only if listed
     * itself; a readable folder counts if listed or if any descendant does, which walks its whole
     * subtree.
     */
    private boolean containsWhitelistFileIn(File file) {
        if (whitelist.size() == 0) {
            return false;
        }
        if (file == null) {
            return false;
        }
        if (file.isFile()) {
            if (whitelist.contains(file)) {
                return true;
            } else {
                return false;
            }
        } else {
            File files[] = file.listFiles();
            if (files == null) {
                if (whitelist.contains(file)) {
                    return true;
                } else {
                    return false;
                }
            }
            // A whitelisted folder itself counts as well
            if (whitelist.contains(file)) {
                return true;
            }
            for (File f : files) {
                if (containsWhitelistFileIn(f)) {
                    return true;
                }
            }
        }
        return false;
    }

    // "cache" must appear as a separate word or camel-case part of the name
    private static boolean isCacheFile(File file) {
        // Worked cases: ".cache" and "Cache" match by the length-5 rule; "app.cache" by suffix;
        // "cache_v2" and "cacheFiles" at the start; "http-cache" and "imageCache" at the end;
        // "a_cache_b" and "webCacheData" in the middle; "caches" and "precache" do not match.
        boolean isCache;
        String name = file.getName();
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        // After one leading dot is stripped, a name shorter than "cache" cannot match.
        if (name.length() < 5) {
            return false;
        }
        if (file.isFile() && hasUnrecognisedExtension(file)) {
            return false;
        }
        // Once this test is passed, "cache" at index 0 implies a name of six or more characters,
        // so charAt(idx + 5) below stays in range.
        if (name.length() == 5) {
            if (name.toLowerCase().equals("cache")) {
                return true;
            }
        }
        if (name.toLowerCase().endsWith(".cache")) {
            return true;
        }
        int idx = -1;
        while (true) {
            // The search ignores case, but the boundary tests below read the case of the original
            // name.
            idx = name.toLowerCase().indexOf("cache", idx + 1);
            if (idx == -1) {
                isCache = false;
                break;
            }
            if (idx == 0) {
                if (!Character.isLetter(name.charAt(idx + 5))) {
                    isCache = true;
                    break;
                }
                if (Character.isUpperCase(name.charAt(idx + 5)) && Character.isLowerCase(name.charAt(idx + 4))) {
                    isCache = true;
                    break;
                }
            } else {
                // "cache" ends the name here, so only the character before it is tested.
                if (idx == name.length() - 5) {
                    if (!Character.isLetter(name.charAt(idx - 1))) {
                        isCache = true;
                        break;
                    }
                    if (Character.isLowerCase(name.charAt(idx - 1)) && Character.isUpperCase(name.charAt(idx))) {
                        isCache = true;
                        break;
                    }
                } else {
                    if (!Character.isLetter(name.charAt(idx - 1)) && !Character.isLetter(name.charAt(idx + 5))) {
                        isCache = true;
                        break;
                    }
                    if (!Character.isLetter(name.charAt(idx - 1)))
                        if (Character.isUpperCase(name.charAt(idx + 5)) && Character.isLowerCase(name.charAt(idx + 4))) {
                            isCache = true;
                            break;
                        }
                    if (Character.isLowerCase(name.charAt(idx - 1)) && Character.isUpperCase(name.charAt(idx)))
                        if (!Character.isLetter(name.charAt(idx + 5))) {
                            isCache = true;
                            break;
                        }
                    if (Character.isLowerCase(name.charAt(idx - 1)) && Character.isUpperCase(name.charAt(idx)) && Character.isUpperCase(name.charAt(idx + 5)) && Character.isLowerCase(name.charAt(idx + 4))) {
                        isCache = true;
                        break;
                    }
                }
            }
        }

        return isCache;
    }

    /**
     * One leading dot is stripped, so ".nomedia" has no extension and gives false, as does a name
     * ending in a dot. Otherwise the text after the last dot is checked: "cache.log" gives false
     * and may still match, "thumbcache.jpg" gives true and is rejected.
     */
    private static boolean hasUnrecognisedExtension(File file) {
        String n = file.getName().toLowerCase();
        if (n.startsWith(".")) {
            n = n.substring(1);
        }
        if (!n.contains(".") || n.endsWith(".")) {
            return false;
        }
        String ext = n.substring(n.lastIndexOf('.') + 1);
        String[] e = {"txt", "log", "data", "csv", "db", "dbf", "mdb", "sav", "sql", "xml", "dmp", "tmp"};
        for (int i = 0; i < e.length; i++) {
            if (ext.equals(e[i])) {
                return false;
            }
        }
        return true;
    }

    private void onNewItemFound(File file) {
        list.add(file);
    }

    private void onScanStart() {
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_cache, context));
    }

    private void onFileCheck(File file) {
        context.setSecondaryTitle(getRelativeName(file.toString()));
    }

    private String getRelativeName(String fullName) {
        String relativeName = fullName;
        String externalStorage = Environment.getExternalStorageDirectory().toString();
        if (fullName.length() <= externalStorage.length()) {
            return relativeName;
        }
        if (fullName.startsWith(externalStorage)) {
            relativeName = fullName.substring(externalStorage.length() + 1);
        }
        return relativeName;
    }

}
