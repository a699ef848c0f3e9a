/*
 * Walks each starting location recursively and appends to the caller's list each file whose
 * lowercased name ends in a dot followed by one of the given extensions. start sets the primary
 * title on HomeActivity, then the walk shows each visited path as the secondary title. Whitelisted
 * folders are not entered and whitelisted files are not added. Paths already in list are skipped,
 * so the list can be shared with other scanners.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class BlacklistExtensionScanner {

    private List<File> list;
    private List<File> whitelist;
    private List<String> extensions;
    private File[] locations;
    private HomeActivity context;

    BlacklistExtensionScanner(List<File> list, List<File> whitelist, List<String> extensions, File[] locations, HomeActivity context) {
        this.list = list;
        this.whitelist = whitelist;
        this.extensions = extensions;
        this.locations = locations;
        this.context = context;
    }

    public void start() {
        onScanStart();
        startBlacklistExtensionScan();
    }

    public List<File> getList() {
        return list;
    }


    private void startBlacklistExtensionScan() {

        for (File file : locations) {
            scan(file);
        }

    }

    private void scan(File file) {

        if (file == null) {
            return;
        }
        // Null or empty extensions end every call here, so nothing is listed.
        if (extensions == null || extensions.size() == 0) {
            return;
        }

        // Reported before the whitelist test, so whitelisted folders still appear in the title.
        onFileCheck(file);
        if (whitelist.contains(file)) {
            return;
        }

        // Null for a plain file or an unreadable folder, which ends the call.
        File files[] = file.listFiles();
        if (files == null) {
            return;
        }

        for (File fi : files) {
            if (list.contains(fi)) {
                continue;
            }
            if (fi.isFile() && hasBlacklistedExtension(fi)) {
                if (!whitelist.contains(fi)) {
                    onNewItemFound(fi);
                }
            } else if (fi.isDirectory()) {
                scan(fi);
            }
        }

    }

    private void onNewItemFound(File file) {
        list.add(file);
    }

    private void onScanStart() {
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_blacklist_extension, context));
    }

    private void onFileCheck(File file) {
        context.setSecondaryTitle(getRelativeName(file.toString()));
    }

    /**
     * Strips the storage root and its separator: with root "/storage/emulated/0",
     * "/storage/emulated/0/DCIM/a.jpg" gives "DCIM/a.jpg". Paths no longer than the root, or
     * outside it, come back whole.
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

    /**
     * Only the name is lowercased, so an entry "jpg" matches "photo.JPG" while "JPG" never
     * matches; an entry "tar.gz" matches "a.tar.gz".
     */
    private boolean hasBlacklistedExtension(File file) {
        boolean isBlacklisted = false;
        String ext = file.getName().toLowerCase();
        int i = 0;
        while (i < extensions.size()) {
            String e = extensions.get(i);
            if (ext.endsWith("." + e)) {
                isBlacklisted = true;
                break;
            }
            i++;
        }
        return isBlacklisted;
    }

}
