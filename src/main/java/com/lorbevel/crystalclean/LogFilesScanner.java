/*
 * Walks directory trees from a set of starting folders and collects files and folders whose names
 * look like logs into a caller-supplied list. start() sets a scanning title on the HomeActivity,
 * then scan recurses depth first, updating the secondary title with each entry's path relative to
 * external storage. Whitelisted paths are skipped. A log-like folder that holds a whitelisted
 * entry anywhere below it is descended into instead of being collected whole. isLogFile does the
 * name matching, accepting exact names, .log/.logs suffixes, and "log" or "logs" appearing as a
 * separate word or camel-case part.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class LogFilesScanner {
    /**
     * Result list, owned by the caller and filled in place; entries already in it are not
     * rescanned or added again.
     */
    private List<File> list;
    List<File> whitelist;
    private File[] locations;
    private HomeActivity context;

    LogFilesScanner(List<File> list, List<File> whitelist, File[] locations, HomeActivity context) {
        this.list = list;
        this.whitelist = whitelist;
        // The constructor adds a fixed folder under Android/data on external storage to the
        // caller's whitelist list, so that list is changed and the folder is left out of every
        // scan.
        whitelist.add(new File(Environment.getExternalStorageDirectory()+"/Android/data/com.google.android.youtube"));
        this.locations = locations;
        this.context = context;
    }

    /**
     * The whole scan finishes before this returns; results are read back through getList().
     */
    public void start() {
        onScanStart();
        startLogScan();
    }

    public List<File> getList() {
        return list;
    }

    private void startLogScan() {
        for (File location : locations)
            scan(location);
    }

    /**
     * Null entries, whitelisted paths and folders that cannot be listed (listFiles returns null)
     * end the branch quietly.
     */
    private void scan(File file) {
        if (file == null)
            return;
        if (whitelist.contains(file))
            return;

        File[] files = file.listFiles();
        if (files == null)
            return;

        for (File temp : files) {
            onFileCheck(temp);
            // Entries already collected are skipped along with their subtrees, so calling start()
            // again does not add duplicates.
            if (!list.contains(temp)) {
                if (isLogFile(temp)) {
                    // A matching entry is added whole unless it contains a whitelisted path; in
                    // that case its children are checked one by one, so only the parts outside the
                    // whitelist are collected.
                    if (!containsWhitelistFileIn(temp)) {
                        onNewItemFound(temp);
                    } else {
                        scan(temp);
                    }
                } else if (temp.isDirectory())
                    scan(temp);
            }
        }
    }

    /**
     * Returns true if the given path, or any file or folder beneath it, is on the whitelist, found
     * by depth-first search. An empty whitelist returns false at once without touching the disk.
     */
    private boolean containsWhitelistFileIn(File folder) {
        if (whitelist.size() == 0)
            return false;
        if (folder == null)
            return false;

        if (folder.isFile()) {
            if (whitelist.contains(folder))
                return true;
            else
                return false;
        }

        // An entry that cannot be listed matches only if it is itself whitelisted.
        File[] fileArray = folder.listFiles();
        if (fileArray == null) {
            if (whitelist.contains(folder))
                return true;
            else
                return false;
        }

        // A whitelisted folder itself counts as well
        if (whitelist.contains(folder))
            return true;

        for (File anyFile : fileArray) {
            if (containsWhitelistFileIn(anyFile))
                return true;
        }

        return false;
    }

    /**
     * Decides from the name alone, with one leading dot ignored, so ".logs" is read as "logs".
     * Names shorter than three characters never match. A regular file whose extension is not on
     * the accepted list is rejected before any name test.
     */
    private static boolean isLogFile(File file) {
        if (file == null)
            return false;

        String name = file.getName();
        if (name.startsWith("."))
            name = name.substring(1);
        if (name.length() < 3)
            return false;

        if (file.isFile()) {
            if (hasUnrecognisedExtension(file))
                return false;
        }

        // The exact names "log" and "logs" match in any case.
        if (name.length() == 3)
            if (name.toLowerCase().equals("log"))
                return true;
        if (name.length() == 4)
            if (name.toLowerCase().equals("logs"))
                return true;

        // Uses the lowercased name, so "app.LOG" matches here.
        if (name.toLowerCase().endsWith(".log") || (name.toLowerCase().endsWith(".logs")))
            return true;

        /* Check for occurrence of "log" */
        int indexOfLog = -1;
        // Each hit of "log" is tested at its position. At the start it must be followed by a
        // non-letter or begin a camel-case word, e.g. "log_2" or "logView". At the end it must
        // follow a non-letter, or be an uppercase L after a lowercase letter, e.g. "appLog". In
        // the middle the same boundary rules apply on both sides. A failed hit resumes the search
        // from the next index.
        while (true) {
            indexOfLog = name.toLowerCase().indexOf("log", indexOfLog + 1);
            if (indexOfLog == -1)
                break;

            // at the start
            if (indexOfLog == 0) {
                if (Character.isLetter(name.charAt(3))) {
                    if (Character.isUpperCase(name.charAt(3))) {
                        if (Character.isLowerCase(name.charAt(2)))
                            return true;
                        else continue;
                    } else continue;
                } else
                    return true;
            }

            // at the end
            if (indexOfLog == name.length() - 3) {
                if (Character.isLetter(name.charAt(indexOfLog - 1))) {
                    if (Character.isLowerCase(name.charAt(indexOfLog - 1))) {
                        if (Character.isUpperCase(name.charAt(indexOfLog)))
                            return true;
                        else continue;
                    } else continue;
                } else
                    return true;
            }

            // anywhere in the middle
            if (!(Character.isLetter(name.charAt((indexOfLog - 1)))) && !(Character.isLetter(name.charAt(indexOfLog + 3)))) {
                return true;
            } else {
                if (!(Character.isLetter(name.charAt((indexOfLog - 1)))))
                    if (Character.isUpperCase(name.charAt(indexOfLog + 3)))
                        if (Character.isLowerCase(name.charAt(indexOfLog + 3 - 1)))
                            return true;
                if (Character.isLowerCase(name.charAt(indexOfLog - 1)))
                    if (Character.isUpperCase(name.charAt(indexOfLog)))
                        if (!(Character.isLetter(name.charAt(indexOfLog + 3))))
                            return true;
                if (Character.isLowerCase(name.charAt(indexOfLog - 1)))
                    if (Character.isUpperCase(name.charAt(indexOfLog)))
                        if (Character.isUpperCase(name.charAt(indexOfLog + 3)))
                            if (Character.isLowerCase(name.charAt(indexOfLog + 3 - 1)))
                                return true;
            }
        }

        /* Check for occurrence of "logs" */
        indexOfLog = -1;
        // Applies the same boundary rules to "logs", shifted by one character; for example
        // "crashLogs" and "logs-old" match while "blogspot" does not.
        while (true) {
            indexOfLog = name.toLowerCase().indexOf("logs", indexOfLog + 1);
            if (indexOfLog == -1)
                break;

            // at the start
            if (indexOfLog == 0) {
                if (Character.isLetter(name.charAt(4))) {
                    if (Character.isUpperCase(name.charAt(4))) {
                        if (Character.isLowerCase(name.charAt(3)))
                            return true;
                        else continue;
                    } else continue;
                } else
                    return true;
            }

            // at the end
            if (indexOfLog == name.length() - 4) {
                if (Character.isLetter(name.charAt(indexOfLog - 1))) {
                    if (Character.isLowerCase(name.charAt(indexOfLog - 1))) {
                        if (Character.isUpperCase(name.charAt(indexOfLog)))
                            return true;
                        else continue;
                    } else continue;
                } else
                    return true;
            }

            // anywhere in the middle
            if (!(Character.isLetter(name.charAt((indexOfLog - 1)))) && !(Character.isLetter(name.charAt(indexOfLog + 4)))) {
                return true;
            } else {
                if (!(Character.isLetter(name.charAt((indexOfLog - 1)))))
                    if (Character.isUpperCase(name.charAt(indexOfLog + 4)))
                        if (Character.isLowerCase(name.charAt(indexOfLog + 4 - 1)))
                            return true;
                if (Character.isLowerCase(name.charAt(indexOfLog - 1)))
                    if (Character.isUpperCase(name.charAt(indexOfLog)))
                        if (!(Character.isLetter(name.charAt(indexOfLog + 4))))
                            return true;
                if (Character.isLowerCase(name.charAt(indexOfLog - 1)))
                    if (Character.isUpperCase(name.charAt(indexOfLog)))
                        if (Character.isUpperCase(name.charAt(indexOfLog + 4)))
                            if (Character.isLowerCase(name.charAt(indexOfLog + 4 - 1)))
                                return true;
            }
        }

        return false;
    }

    /**
     * Returns false for names with no extension or with a trailing dot, so only a real extension
     * that is not listed rejects a file. For example, "app.log.gz" has extension "gz" and is
     * rejected, while "app.log.txt" passes.
     */
    private static boolean hasUnrecognisedExtension(File temp) {
        if (temp == null)
            return true;

        String name = temp.getName();
        name = name.toLowerCase();
        if (name.startsWith("."))
            name = name.substring(1);

        if (!name.contains("."))
            return false;
        if (name.endsWith("."))
            return false;

        int indexOfLastDot = name.lastIndexOf('.');
        String extension = name.substring(indexOfLastDot + 1);

        // Comparison uses the lowercased name, so "LOG" and "Txt" are accepted too.
        String[] extensions = {"txt", "log", "data", "csv", "db", "dbf", "mdb", "sav", "sql", "xml", "dmp", "tmp"};

        for (String listedExtension : extensions)
            if (extension.equals(listedExtension))
                return false;

        return true;
    }

    private void onNewItemFound(File temp) {
        list.add(temp);
    }

    private void onScanStart() {
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_log, context));
    }

    private void onFileCheck(File temp) {
        context.setSecondaryTitle(getRelativeName(temp.toString()));
    }

    /**
     * Strips the external storage prefix and the separator after it, e.g.
     * "<storage>/Download/a.log" becomes "Download/a.log". Paths no longer than the prefix, or
     * outside it, are returned unchanged.
     */
    private String getRelativeName(String path) {
        String externalStoragePath = Environment.getExternalStorageDirectory().toString();
        if (path.length() <= externalStoragePath.length())
            return path;
        if (path.startsWith(externalStoragePath))
            return path.substring(externalStoragePath.length() + 1);
        return path;
    }
}
