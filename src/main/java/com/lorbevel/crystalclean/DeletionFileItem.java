/*
 * Wraps one path queued for deletion. When asked for meta info at construction, it walks the whole
 * tree to total its files, folders and bytes, then builds a human-readable size and a localized
 * summary message from string resources. Without meta info only the name is set, so getSize
 * returns null and getMessage returns an empty string. Two items are equal when their path strings
 * match exactly.
 */
package com.lorbevel.crystalclean;

import android.os.Environment;

import java.io.File;

public class DeletionFileItem {
	private String fileName;
	private String fileSize;
	private long size;
	private long filesCount=0;
	private long foldersCount=0;
	private String message="";
	private HomeActivity context;
	public DeletionFileItem(HomeActivity context, String name, boolean includeMetaInfo){
		this.context=context;
		fileName=name;
		File file=new File(name);
		if(includeMetaInfo){
			if(file.isDirectory()){
				foldersCount=getNumberOfFolders(file);
				filesCount=getNumberOfFiles(file);
				size=getFolderSize(file);
			}
			else size=file.length();
			fileSize=getStringSize(size);
			setMessage(file);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public long getFilesCount() {
		return filesCount;
	}

	public long getFoldersCount() {
		return foldersCount;
	}
	public String getSize() {
		return fileSize;
	}
	public String getRelativeName() {
		String root= Environment.getExternalStorageDirectory().toString();
		System.err.println("File:"+fileName+", Path:"+root);
		if(fileName.startsWith(root) && !fileName.equals(root)) {
			// Drops the storage root and the separator after it, so with root /storage/emulated/0
			// the path /storage/emulated/0/Download/a.txt becomes Download/a.txt; the root itself
			// and paths outside it come back unchanged.
			return fileName.substring(root.length() + 1);
		}
		else return fileName;
	}
	@Override
	public boolean equals(Object obj) {
		return ((DeletionFileItem)obj).fileName.equals(fileName);
	}
	private long getNumberOfFolders(File file){
		if(file==null) return 0;
		if(file.isFile()) return 0;
		// Counting starts at 1 for the folder itself, so a folder with two empty subfolders gives
		// 3, and setMessage subtracts 1 to report only subfolders. An unlistable folder counts as
		// 1.
		long number=1;
		File[] files=file.listFiles();
		if(files==null) return number;
		for(File f: files){
			if(f.isDirectory()) number+=getNumberOfFolders(f);
		}
		return number;
	}
	private long getNumberOfFiles(File file){
		long number=0;
		if(file==null) return 0;
		if(file.isFile()) return 1;
		File[] files=file.listFiles();
		if(files==null) return 0;
		for(File f: files){
			if(f.isDirectory()) number+=getNumberOfFiles(f);
			else number++;
		}
		return number;
	}
	private long getFolderSize(File file){
		long size=0;
		if(file==null) return 0;
		if(file.isFile()) return file.length();
		File[] files=file.listFiles();
		if(files==null) return 0;
		for(File f: files){
			if(f.isDirectory()) size+=getFolderSize(f);
			else size+=f.length();
		}
		return size;
	}
	// formats the size with one decimal place, truncated
	private String getStringSize(long size){
		if(size<1024) return size+" B";
		double value;
		if(size<1024*1024){
			value=size*1./1024;
			// Truncates rather than rounds to one decimal: 1100 bytes is 1.074 kB, times 10 is
			// 10.74, cut to 10, and printed as 1.0 kB.
			value=(long)(value*10);
			return value/10.+" kB";
		}
		if(size<1024*1024*1024){
			value=size*1./(1024*1024);
			value=(long)(value*10);
			return value/10.+" MB";
		}
		value=size*1./(1024*1024*1024);
		value=(long)(value*10);
		return value/10.+" GB";
	}
	public String getMessage() {
		return message;
	}
	private void setMessage(File file) {
		if(file.isFile()) {
			message=msg(R.string.file_size)+" "+fileSize;
		}
		else{
			message=msg(R.string.file)+" "+filesCount+msg(R.string.folder)+" "+(foldersCount-1)+msg(R.string.size)+" "+fileSize;
		}
	}
	private String msg(int id) {
		return context.getResources().getString(id);
	}
}
