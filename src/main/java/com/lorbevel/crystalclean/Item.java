package com.lorbevel.crystalclean;

import android.os.Environment;

/**
 * A row of the blacklist or whitelist table: its row id (column 0) and its path (column 1).
 * Two items are equal when their paths are.
 */
public class Item {
    private int id;
    private String path;

    public Item(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    // The path without the storage root and its separator, as the scanners show it
    public String getRelativeName() {
        String root = Environment.getExternalStorageDirectory().toString();
        if (path.startsWith(root) && !path.equals(root))
            return path.substring(root.length() + 1);
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Item && ((Item) obj).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
