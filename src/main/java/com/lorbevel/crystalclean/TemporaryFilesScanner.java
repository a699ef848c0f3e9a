/*
 * Finds temporary files and folders under a set of starting directories and appends them to a
 * caller-supplied result list, skipping anything on a whitelist. start() shows a status title,
 * then walks each location depth-first through scan(), which reports each visited path to the
 * HomeActivity. Each child is classified by name with isTemporaryFile(). A temporary folder is
 * added whole only when no whitelisted entry lies inside it; otherwise the walk descends into it.
 * The result and whitelist lists are shared with the caller and changed in place.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class TemporaryFilesScanner
{
    /**
     * Found items, in discovery order; scan() also checks it to skip entries that are already
     * listed, for example when locations overlap.
     */
    private List<File> list;
    private List<File> whitelist;

    private File[] locations;

    private HomeActivity context;

    /**
     * The YouTube data folder is added to the caller's own whitelist list, so the caller sees that
     * entry afterwards.
     */
    TemporaryFilesScanner(List<File> list,List<File> whiteList,File[] locations,HomeActivity context)
    {
        this.list = list;
        this.whitelist = whiteList;

        //whitelist YouTube data
        this.whitelist.add(new File(Environment.getExternalStorageDirectory()+"/Android/data/com.google.android.youtube"));

        this.locations = locations;

        this.context = context;
    }

    /**
     * The title is set before the walk, and getList() only holds the full result once this
     * returns.
     */
    public void start()
    {
        onScanStart();

        startTemporaryScan();
    }

    public List<File> getList()
    {
        return list;
    }

    private void startTemporaryScan()
    {
        for (File location : locations) scan(location);
    }

    /**
     * Recursively walks one directory, adding temporary children and descending into other
     * directories.
     */
    @SuppressWarnings("ConstantConditions")
    private void scan(File top)
    {
        if(top == null) return;

        onFileCheck(top);

        // Checked before listing, so a whitelisted directory's whole subtree is skipped.
        if(whitelist.contains(top)) return;

        File[] files = top.listFiles();

        // listFiles() gives null for a plain file or a directory that can't be read, which ends
        // the descent here.
        if(files == null) return;

        for (File file : files)
        {
            if(list.contains(file)) continue;

            if(isTemporaryFile(file))
            {
                // A temporary item with whitelisted content is not added; scanning into it lets
                // its other temporary parts still be found.
                if(!containsWhitelistFileIn(file)) onNewItemFound(file);

                else scan(file);
            }

            else if(file.isDirectory()) scan(file);
        }
    }

    /**
     * Depth-first search for whether the path itself, or anything beneath it, is in the whitelist.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean containsWhitelistFileIn(File file)
    {
        if(whitelist.size() == 0) return false;

        if(file == null) return false;

        if(file.isFile())
        {
            if(whitelist.contains(file)) return true;

            return false;
        }

        File[] files = file.listFiles();

        if(files == null)
        {
            if(whitelist.contains(file)) return true;

            return false;
        }

        //A whitelisted directory itself counts as well
        if(whitelist.contains(file)) return true;

        for (File f : files)
        {
            if(containsWhitelistFileIn(f)) return true;
        }

        return false;
    }

    /**
     * Treats a name as temporary when it is or ends in tmp/temp, or contains tmp/temp as a
     * separate word or camel-case word, e.g. "cache_tmp", "tmpCache", "myTempFile" match but
     * "attempt" does not.
     */
    private static boolean isTemporaryFile(File file)
    {
        String name = file.getName();

        // Only one leading dot is stripped, so ".tmp" is tested as "tmp".
        if(name.startsWith(".")) name = name.substring(1);

        //File names shorter than 3 characters can't be temp
        if(name.length() < 3) return false;


        //Return early if has unrecognised extension
        if(file.isFile() && hasUnrecognisedExtension(file)) return false;


        if(name.length() == 3 && name.toLowerCase().equals("tmp")) return true;
        if(name.length() == 4 && name.toLowerCase().equals("temp")) return true;

        //Return early because this case also covers 'temp'
        if(name.toLowerCase().endsWith(".tmp") || name.toLowerCase().endsWith(".temp")) return true;


        int index = -1;

        // The search runs on the lower-cased name, but the boundary tests read the original name,
        // so case decides camel-case matches.
        while((index = name.toLowerCase().indexOf("tmp",index+1)) != -1)
        {
            if(index == 0)
            {
                // At index 0 the name is longer than 3, since a 3-letter "tmp" returned above, so
                // charAt(3) exists.
                if(!Character.isLetter(name.charAt(3))) return true;

                if(Character.isUpperCase(name.charAt(3)) && Character.isLowerCase(name.charAt(2))) return true;
            }

            else if(index == name.length()-3)
            {
                if(!Character.isLetter(name.charAt(index-1))) return true;

                if(Character.isLowerCase(name.charAt(index-1)) && Character.isUpperCase(name.charAt(index))) return true;
            }

            else
            {
                // In the middle, a non-letter on both sides counts as a separate word, e.g.
                // "a_tmp_b".
                if(!Character.isLetter(name.charAt(index-1)) && !Character.isLetter(name.charAt(index+3))) return true;

                if(!Character.isLetter(name.charAt(index-1)) && Character.isUpperCase(name.charAt(index+3)) && Character.isLowerCase(name.charAt(index+3-1))) return true;

                if(Character.isLowerCase(name.charAt(index-1)) && Character.isUpperCase(name.charAt(index)) && !Character.isLetter(name.charAt(index+3))) return true;

                // Both camel-case boundaries, e.g. "myTmpFile": 'y' lower, 'T' upper, 'F' upper
                // after lower 'p'.
                if(Character.isLowerCase(name.charAt(index-1)) && Character.isUpperCase(name.charAt(index)) && Character.isUpperCase(name.charAt(index + 3)) && Character.isLowerCase(name.charAt(index + 3 - 1))) return true;
            }
        }

        index = -1;

        // Same boundary rules as the tmp loop, with a 4-letter word.
        while((index = name.toLowerCase().indexOf("temp", index+1)) != -1)
        {
            if(index == 0)
            {
                if(!Character.isLetter(name.charAt(4))) return true;

                if(Character.isUpperCase(name.charAt(4)) && Character.isLowerCase(name.charAt(3))) return true;
            }

            else if(index == name.length()-4)
            {
                if(!Character.isLetter(name.charAt(index-1))) return true;

                if(Character.isLowerCase(name.charAt(index-1)) && Character.isUpperCase(name.charAt(index))) return true;
            }

            else
            {
                if(!Character.isLetter(name.charAt(index-1)) && !Character.isLetter(name.charAt(index+4))) return true;

                if(!Character.isLetter(name.charAt(index-1)) && Character.isUpperCase(name.charAt(index+4)) && Character.isLowerCase(name.charAt(index+4-1))) return true;

                if(Character.isLowerCase(name.charAt(index-1)) && Character.isUpperCase(name.charAt(index)) && !Character.isLetter(name.charAt(index+4))) return true;

                if(Character.isLowerCase(name.charAt(index-1)) && Character.isUpperCase(name.charAt(index)) && Character.isUpperCase(name.charAt(index + 4)) && Character.isLowerCase(name.charAt(index + 4 - 1))) return true;
            }
        }

        return false;
    }

    /**
     * True only when the name has a real extension (text after the last dot) that is not in the
     * known list, e.g. "report.pdf"; "cache.log" and "notes" give false.
     */
    private static boolean hasUnrecognisedExtension(File file)
    {
        String name = file.getName().toLowerCase();

        if(name.startsWith(".")) name = name.substring(1);

        // A name without a dot or ending in a dot has no extension to judge.
        if(!name.contains(".") || name.endsWith(".")) return false;

        String extension = name.substring(name.lastIndexOf('.')+1);

        String[] recognisedExtensions = {"txt","log","logs","data","csv","db","dbf","mdb","sav","sql","xml","dmp","tmp","temp","chck"};

        for (String e : recognisedExtensions)
        {
            //looked for temp elsewhere
            if(extension.equals(e)) return false;
        }

        //if it has an extension and it isn't recognised, then it is user made
        return true;
    }

    private void onNewItemFound(File file)
    {
        list.add(file);
    }

    private void onScanStart()
    {
        context.setPrimaryTitle(HomeActivity.msg(R.string.scanning_temporary,context));
    }

    private void onFileCheck(File file)
    {
        // Called once for each path scan() visits, not for each file inside it.
        context.setSecondaryTitle(getRelativeName(file.toString()));
    }

    /**
     * Strips the external storage root and its separator, e.g. "/storage/emulated/0/Download" with
     * that root gives "Download".
     */
    private String getRelativeName(String filename)
    {
        String path = Environment.getExternalStorageDirectory().toString();

        // Guards the substring below, which would overrun when the name equals the root.
        if(filename.length() <= path.length()) return filename;

        if(filename.startsWith(path)) return filename.substring(path.length()+1);

        return filename;
    }
}
