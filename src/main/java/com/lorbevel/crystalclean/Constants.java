/*
 * Holds shared string and numeric constants: product id, database and table names, scan codes,
 * size thresholds, the backup file name and rate dialog counts.
 */
package com.lorbevel.crystalclean;

public class Constants {
    public static final String PRODUCT_ID = "com.lorbevel.crystalclean.pro";
    public static final String PRODUCT_EXTRA_DATA = "com.lorbevel.crystalclean.pro";

    public static final String DATABASE_NAME = "crystalclean.db";
    public static final String TABLE_WHITELIST_NAME = "whitelist_files";
    /**
     * The whitelist and blacklist tables both name their path column "file".
     */
    public static final String TABLE_WHITELIST_COLUMN_NAME = "file";
    public static final String TABLE_BLACKLIST_NAME = "blacklist_files";
    public static final String TABLE_BLACKLIST_COLUMN_NAME = "file";
    public static final String TABLE_BLACKLIST_EXTENSION_NAME = "blacklist_extensions";
    public static final String TABLE_BLACKLIST_EXTENSION_COLUMN_NAME = "extension";

    /**
     * Consecutive distinct codes from 5 to 14, one per scan kind.
     */
    public static final int SCANNING_LOG_FILES = 5;
    public static final int SCANNING_CACHE_FILES = 6;
    public static final int SCANNING_DUPLICATE_FILES = 7;
    public static final int SCANNING_HIDDEN_FILES = 8;
    public static final int SCANNING_BLACKLIST_FILES = 9;
    public static final int SCANNING_BLACKLIST_FILE_EXTENSIONS = 10;
    public static final int SCANNING_BIG_FILES = 11;
    public static final int SCANNING_EMPTY_FILES = 12;
    public static final int SCANNING_EMPTY_FOLDERS = 13;
    public static final int SCANNING_TEMPORARY_FILES = 14;

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; CloneFilesScanner hashes files below this at once and
     * defers larger ones.
     */
    public static final long LARGE_SIZE = 1024 * 1024 * 10;
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    public static final long BIG_FILE_SIZE = 1024 * 1024 * 50;

    public static final String DEFAULT_BACKUP_FILE_NAME = "Crystal Clean Data.bak";


    public static final int RATE_DIALOG_GAPPING_COUNTS = 20;
    public static final int NUMBER_OF_TIMES_TO_SHOW_RATE_DIALOG = 4;


}
