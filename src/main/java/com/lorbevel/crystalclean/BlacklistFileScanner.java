/*
 * Turns the stored blacklist into scan results without walking folders: each entry that is
 * non-null, not whitelisted, not under a whitelisted folder, present on disk and not already
 * listed is appended to the caller's list. A blacklisted folder is therefore added as a single
 * entry. start sets the primary title first, and each checked entry is shown as the secondary
 * title.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class BlacklistFileScanner {

    private List<File> list;
    private List<File> whitelist;
    private List<File> blacklist;
    private HomeActivity context;

    BlacklistFileScanner(List<File> list, List<File> whitelist, List<File> blacklist, HomeActivity context) {
        this.list = list;
        this.whitelist = whitelist;
        this.blacklist = blacklist;
        this.context = context;
    }

    public void start() {
        onScanStart();
        startBlacklistScan();
    }

    public List<File> getList() {
        return list;
    }


    private void startBlacklistScan() {
        // A null blacklist yields no results and no per-entry title updates.
        if (blacklist == null) {
            return;
        }
        for (int i = 0; i < blacklist.size(); i++) {
            File file = blacklist.get(i);
            if (file == null) {
                continue;
            }
            onFileCheck(file);
            if (whitelist.contains(file)) {
                continue;
            }
            // This is a path prefix test, so a whitelisted "/x/dir" covers "/x/dir/f" but not "/x/dir2".
            if (containsInsideWhitelist(file)) {
                continue;
            }
            if (!file.exists()) {
                continue;
            } else if (list.contains(file)) {
                continue;
            }
            onNewItemFound(file);
        }
    }

    /**
     * Null whitelist entries are passed over; returns true as soon as one whitelisted path plus
     * separator prefixes the file's path.
     */
    private boolean containsInsideWhitelist(File file) {
        boolean contains = false;
        for (int i = 0; i < whitelist.size(); i++) {
            File wl = whitelist.get(i);
            if (wl == null) {
                continue;
            }
            if (file.toString().startsWith(wl.toString() + File.separator)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private void onNewItemFound(File file) {
        list.add(file);
    }

    private void onScanStart() {
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_blacklist, context));
    }

    private void onFileCheck(File file) {
        context.setSecondaryTitle(getRelativeName(file.toString()));
    }

    /**
     * The storage root and its separator are stripped; paths no longer than the root, or outside
     * it, are returned unchanged.
     */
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
