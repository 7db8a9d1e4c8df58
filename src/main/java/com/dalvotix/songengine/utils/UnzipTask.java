/*
 * Extracts every entry of a zip archive into a directory on a background thread, and reports
 * progress, completion or an error code to an optional listener. Callers build it with the archive
 * and target paths, set the listener, then call unzip. unzip opens and validates the archive and
 * reads its entry count on the calling thread, then starts the thread. run walks the entries in
 * order and refuses any whose resolved path would leave the target directory. Failures before the
 * thread starts reach onError on the calling thread; later callbacks arrive on the worker thread.
 */
package com.dalvotix.songengine.utils;

import com.midenix.songengine.utils.LogUtils;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class UnzipTask extends Thread {
	
	private UnzipListener listener = null;
	private String zipPath;
	
	private ZipFile zipFile = null;
	private String password = "YOUR_ZIP_PASSWORD";
	private String outputDir;
	
	/**
	 * Entry count captured by prepareExtraction and used as the progress denominator, so with 4
	 * entries the reports after each file are 0.25, 0.5, 0.75 and 1.0.
	 */
	private int fileCount = 0;
	private boolean running = false;//记录解压缩状态

	public UnzipTask(String zipPath, String outputDir) {
		this.zipPath = zipPath;
		this.outputDir = outputDir;
	}
	
	public void setListener(UnzipListener listener) {
		this.listener = listener;
	}
	
	private boolean openZip() {
		try {
			zipFile = new ZipFile(zipPath);
			return zipFile.isValidZipFile();
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean prepareExtraction() {
		try {
			File outputDirFile = new File(outputDir);
			if (!outputDirFile.exists()) {
				//不存在就创建一个
				outputDirFile.mkdir();
			}
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(password);
			}
			fileCount = zipFile.getFileHeaders().size();
			return true;
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void run() {
		running = true;
		
		//进度回调
		if (listener != null) {
			listener.onProgress(0);
		}
		
		LogUtils.debug("Unzip", "outdir path is " + outputDir);
		try {
			for (int i=0; i<zipFile.getFileHeaders().size(); i++) {
				FileHeader fh = (FileHeader) zipFile.getFileHeaders().get(i);
				// Each entry is checked before it is extracted. One that resolves outside
				// outputDir ends the loop and reports onError instead of onFinish.
				if (!isInsideOutputDir(fh.getFileName())) {
					throw new ZipException("entry outside output dir: " + fh.getFileName());
				}
				zipFile.extractFile(fh, outputDir);
		
				//进度回调
				if (listener != null) {
					listener.onProgress(((float)(i+1))/fileCount);
				}

				LogUtils.debug("Unzip", "file name is " + fh.getFileName());
			}
			if (listener != null) {
				listener.onFinish();
			}
		} catch (ZipException e) {
			e.printStackTrace();
			if (listener != null) {
				// Code 259 ((2 << 7) + 3) marks a failure during extraction, while unzip uses 258
				// for a failed open and 257 for a failed preparation.
				listener.onError((2 << 7) + 3);
			}
		} finally {
			// Cleared whether the loop finished or threw, so running is true only while extraction
			// is in progress.
			running = false;
		}
	}

	/**
	 * Resolves the entry against the canonical output directory and accepts it only if the
	 * canonical result is that directory or lies beneath it. With outputDir /data/out, the entry
	 * ../x becomes /data/x and is refused. Appending the separator to the prefix stops
	 * /data/outside from passing as a child of /data/out. Any IOException counts as outside.
	 */
	private boolean isInsideOutputDir(String entryName) {
		try {
			File base = new File(outputDir).getCanonicalFile();
			String basePath = base.getPath();
			String target = new File(base, entryName).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return target.equals(basePath) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public void unzip() {
		if( !openZip() ) {
			if (listener != null) {
				listener.onError((2 << 7) + 2);
			}
			return ;
		}
		if( !prepareExtraction() ) {
			if (listener != null) {
				listener.onError((2 << 7) + 1);
			}
			return ;
		}
		
		// Thread.start may be called only once per instance, so each archive needs a new
		// UnzipTask.
		start();
	}
	
	public interface UnzipListener {
		void onProgress(float progress);
		void onFinish();
		void onError(int code);
	}
}
