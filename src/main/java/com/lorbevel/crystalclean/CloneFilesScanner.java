/*
 * Finds duplicate files by MD5 under the given locations and appends each copy after the first to
 * the caller's list. Folders are walked in sorted path order, so which copy is kept follows name
 * order. Files below LARGE_SIZE are hashed at once into md5checksums; larger files are hashed only
 * when a second file of the same size appears, tracked through firstFileOfSize and
 * largeFileChecksums. start does not clear this state.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CloneFilesScanner {

    List<File> list;
    List<File> whitelist;
    File[] locations;
    HomeActivity context;
    /**
     * Checksums of each small file seen so far; a small file whose checksum is already here is a
     * duplicate.
     */
    ArrayList<String> md5checksums = new ArrayList<>();
    HashMap<Long, File> firstFileOfSize = new HashMap<>();
    HashMap<String, File> largeFileChecksums = new HashMap<>();

    public CloneFilesScanner(List<File> list, List<File> whitelist, File[] locations, HomeActivity context) {
        this.list = list;
        this.whitelist = whitelist;
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.google.android.youtube");
        // Adds a fixed app data folder under external storage to the caller's whitelist list
        // itself, so anyone else holding that list sees the entry.
        this.whitelist.add(file);
        this.locations = locations;
        this.context = context;
    }

    public void start() {
        onScanStart();
        startDuplicateScan();
    }

    public List<File> getList() {
        return list;
    }

    private void startDuplicateScan() {
        for (File file : locations) {
            scan(file);
        }
    }

    private void scan(File file) {

        if (file == null) {
            return;
        }

        onFileCheck(file);
        if (isSafeBoxFolder(file)) {
            return;
        }
        if (whitelist.contains(file)) {
            return;
        }
        if (file.isDirectory() && list.contains(file)) {
            return;
        }

        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null) {
                return;
            } else {
                // File compares by path string, so in a folder holding "a.jpg" and "b.jpg" with
                // equal content, "a.jpg" is kept and "b.jpg" is listed.
                Arrays.sort(files);
            }

            for (int j = 0; j < files.length; j++) {
                if (!isSafeBoxFolder(files[j])) {
                    scan(files[j]);
                }
            }
            return;
        }


        // Small files are hashed right away; large ones only once another file of the same size turns up
        if (file.length() < Constants.LARGE_SIZE) {
            String md5checksum;
            try {
                md5checksum = getMD5Checksum(file.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // A file that cannot be read is skipped and leaves no checksum behind.
                return;
            }
            if (md5checksums.contains(md5checksum)) {
                if (!containsWhitelistFileIn(file)) {
                    onNewItemFound(file);
                } else {
                    scan(file);
                }
            } else {
                // The first file with a given checksum is recorded and kept; later matches are
                // listed.
                md5checksums.add(md5checksum);
            }
        } else {
            // firstFileOfSize keeps the first file seen of each large size. That file is hashed
            // only when a second file of the same size appears. For example, with two 20 MB files
            // A then B, A is hashed into largeFileChecksums, then B is hashed and compared.
            if (firstFileOfSize.containsKey(file.length())) {
                File key = firstFileOfSize.get(file.length());
                // The first file of a size is hashed once, however many same-size files follow:
                // with A, B and C all 20 MB, B triggers hashing of A, and C finds A already
                // stored.
                if (!largeFileChecksums.containsValue(key)) {
                    String md5checksum;
                    try {
                        md5checksum = getMD5Checksum(key.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the first file cannot be read, the current file is not compared.
                        return;
                    }
                    largeFileChecksums.put(md5checksum, key);
                }
                String md5checksum;
                try {
                    md5checksum = getMD5Checksum(file.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The lookup covers stored large checksums of every size, not only this file's
                // size.
                if (largeFileChecksums.containsKey(md5checksum)) {
                    if (!containsWhitelistFileIn(file)) {
                        onNewItemFound(file);
                    } else {
                        scan(file);
                    }
                } else {
                    largeFileChecksums.put(md5checksum, file);
                }
            } else {
                firstFileOfSize.put(file.length(), file);
            }
        }


    }

    /**
     * True only for a folder whose lowercased name starts with a dot and contains "safebox", e.g.
     * ".SafeBox_data"; such folders are never walked.
     */
    private boolean isSafeBoxFolder(File file) {
        String filename = file.getName().toLowerCase();
        boolean b = false;
        if (!file.isDirectory()) {
            return b;
        }
        if (filename.startsWith(".")) {
            if (filename.contains("safebox")) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Empty whitelist gives false at once. A file or an unreadable folder counts only if listed
     * itself; a readable folder counts only through a listed descendant.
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
            for (File f : files) {
                if (containsWhitelistFileIn(f)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each byte becomes two lowercase hex digits: adding 0x100 and dropping the first character
     * keeps the leading zero, so 0x0a gives "10a" then "0a", and a 16-byte MD5 gives 32
     * characters.
     */
    private static String getMD5Checksum(String filename) throws Exception {
        byte[] b = createChecksum(filename);
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; try-with-resources closes the stream, and
     * open or read errors propagate to the caller.
     */
    private static byte[] createChecksum(String filename) throws Exception {
        try (InputStream fis = new FileInputStream(filename)) {
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            int numRead;
            do {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            return complete.digest();
        }
    }

    private void onNewItemFound(File file) {
        list.add(file);
    }

    private void onScanStart() {
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_duplicate, context));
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
