/*
 * Builds the app's folder layout under external storage, and clears or measures it. Directory
 * getters rebuild their path from getAppDir on each call and pass every level through
 * ensureDirectory, while the file getters only join a name onto a directory without creating
 * anything. deleteRecursive and collectSizes walk a tree with two ignore sets: one of bare names,
 * matched at any depth, and one of absolute paths. A match spares the whole subtree from deletion,
 * or counts it as matched.
 */
package com.dalvotix.songengine.utils;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * All directories sit under the MideNix folder on external storage, and each getter creates its
 * directory on demand.
 */
public class SongFileUtils {

    /**
     * Non-final statics: a change here moves every path built afterwards, since nothing caches the
     * results.
     */
    private static String appDirName = "MideNix";
    private static String musicDirName = "Music";
    private static String recordsDirName = "Records";
    private static String releasesDirName = "Releases";
    private static String adDirName = "ad";
    private static String imageDirName = "image";
    private static String giftDirName = "gift";
    private static String workDownloadDirName = "work_download";
    private static String cacheDirName = "cache";

    public static File getAccompanimentDir() {
        File musicDir = new File(getAppDir(), musicDirName);
        ensureDirectory(musicDir);
        return musicDir;
    }

    public static File getRecordDir() {
        File recordsDir = new File(getAppDir(), recordsDirName);
        ensureDirectory(recordsDir);
        return recordsDir;
    }

    /**
     * The name may include subfolders; ensuring the parent creates them, but the record file
     * itself is not created.
     */
    public static File getRecordFile(String fileName) {
        File recordsDir = getRecordDir();
        File recordFile = new File(recordsDir, fileName);
        ensureDirectory(recordFile.getParentFile());
        return recordFile;
    }

    public static File getAppDir() {
        File rootPath = Environment.getExternalStorageDirectory();
        File appDir = new File(rootPath, appDirName);
        ensureDirectory(appDir);
        return appDir;
    }

    public static File getAdDir() {
        File dir = new File(getAppDir(), adDirName);
        ensureDirectory(dir);
        return dir;
    }

    /**
     * Only builds the path; the file is neither created nor checked.
     */
    public static File getAdvertisementFile(String fileName) {
        return new File(getAdDir(), fileName);
    }

    public static File getGiftDir() {
        File dir = new File(getAppDir(), giftDirName);
        ensureDirectory(dir);
        return dir;
    }

    public static File getGifFile(String fileName) {
        return new File(getGiftDir(), fileName);
    }

    public static File getImageDir() {
        File dir = new File(getAppDir(), imageDirName);
        ensureDirectory(dir);
        return dir;
    }

    public static File getImageFile(String fileName) {
        return new File(getImageDir(), fileName);
    }

    public static File getFile(File dir, String fileName) {
        return new File(dir, fileName);
    }

    /**
     * Downloaded update packages.
     */
    public static File getDownloadDir() {
        File dir = new File(getAppDir(), releasesDirName);
        ensureDirectory(dir);
        return dir;
    }

    /**
     * Loose cache files, all of which may be cleared.
     */
    public static File getCacheDir() {
        File dir = new File(getAppDir(), cacheDirName);
        ensureDirectory(dir);
        return dir;
    }

    public static String getTempDirPath() {
        return getCacheDir().getAbsolutePath();
    }

    /**
     * Each accompaniment id gets its own subfolder of Music, created here.
     */
    public static File getAccompanimentDir(String accompanimentId) {
        File musicDir = getAccompanimentDir();
        File musicFile = new File(musicDir, accompanimentId);
        ensureDirectory(musicFile);
        return musicFile;
    }

    public static File getWorkDir() {
        File dir = new File(getAppDir(), workDownloadDirName);
        ensureDirectory(dir);
        return dir;
    }

    public static File getWorkDir(String workId) {
        File dir = getWorkDir();
        File workFile = new File(dir, workId);
        ensureDirectory(workFile);
        return workFile;
    }

    /**
     * A path that is a regular file is only marked for deletion at JVM exit, so it still exists,
     * mkdirs is skipped and the caller gets a file back. mkdirs also creates missing parents; its
     * result is dropped, so the folder can still be missing afterwards.
     */
    public static void ensureDirectory(File file) {
        if (file.isFile()) {
            file.deleteOnExit();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * An existing file is deleted and recreated empty; a missing one is not created, and only its
     * File is returned. An IOException from createNewFile is printed and swallowed.
     */
    public static File createFreshFile(File dir, String fileName) {
        File file = new File(dir, fileName);
        if (file.exists()) {
            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Returns the text after the last dot: "song.mp3" gives mp3, and "a.tar.gz" gives gz. A
     * trailing dot or an empty name gives null. With no dot, lastIndexOf is -1, so the whole name
     * comes back: "readme" gives readme.
     */
    public static String getFileExtension(String fileName) {
        String fileType = null;
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex != fileName.length() - 1) {
            fileType = fileName.substring(dotIndex + 1, fileName.length());
            System.out.println("filetype " + fileType);
        }
        return fileType;
    }

    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Directories and missing paths give 0.
     */
    public static long getFileSize(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Names that ValidationUtils.isNonEmptyString rejects keep text/plain, and so do paths that
     * don't exist. For an existing path the result comes from the extension table, and it may be
     * null for an unknown extension.
     */
    public static String getMimeType(String fileName) {
        String mimeType = "text/plain";
        if (!ValidationUtils.isNonEmptyString(fileName)) {
            return mimeType;
        }
        if (fileExists(fileName)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
            mimeType = MimeTypeMap
                    .getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    public static boolean pathExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Deletes folders and files recursively, skipping ignored names and paths.
     *
     * @return the total size of what was deleted
     */
    public static long deleteExcept(File file, Set<String> ignoreFileNames,
                                    Set<String> ignoreFiles) {
        long deletedSize = deleteRecursive(file, ignoreFileNames, ignoreFiles, true);
        return deletedSize;
    }

    /**
     * Returns the bytes actually removed; a kept entry or a failed delete counts 0. Recursion goes
     * through deleteExcept, so below the top level empty folders are always removed, whatever
     * deleteEmptyDirs says.
     */
    public static long deleteRecursive(File file,
                                       Set<String> ignoreFileNames,
                                       Set<String> ignoreFiles,
                                       boolean deleteEmptyDirs) {
        if (file == null) {
            return 0;
        }
        boolean isNeedKeep = false;
        // The name set matches at any depth, so ignoring "keep" spares every entry called keep;
        // the path set needs exact absolute paths.
        if ((ignoreFileNames != null && ignoreFileNames.contains(file.getName()))
                || (ignoreFiles != null &&
                ignoreFiles.contains(file.getAbsolutePath()))) {
            isNeedKeep = true;
        }

        if (!isNeedKeep) {
            if (file.isDirectory()) {
                if (ValidationUtils.isNonEmptyArray(file.listFiles())) {
                    long deletedSize = 0;
                    for (File child : file.listFiles()) {
                        deletedSize += deleteExcept(child, ignoreFileNames, ignoreFiles);
                    }

                    if (deleteEmptyDirs) {
                        // The folder is listed again after its children are handled, and it is
                        // removed only if nothing is left; its own File.length, whose value for a
                        // directory depends on the file system, is then added.
                        if (!ValidationUtils.isNonEmptyArray(file.listFiles())) {
                            long dirSize = file.length();
                            if (file.delete()) {
                                deletedSize += dirSize;
                            }
                        }
                    }
                    return deletedSize;
                } else {
                    if (deleteEmptyDirs) {
                        long dirSize = file.length();
                        if (file.delete()) {
                            return dirSize;
                        }
                    }
                }
            } else if (file.isFile()) {
                long fileSize = file.length();
                if (file.delete()) {
                    return fileSize;
                }
            }
        }
        return 0;
    }

    /**
     * Adds each entry's own length, folders included, to matchedSize or unmatchedSize. Once an
     * entry matches, the flag passes to all its descendants and the sets are not checked again, so
     * passing true at the top counts everything as matched. Missing paths add nothing.
     */
    public static void collectSizes(File file,
                                    FileSizeStats sizeStats,
                                    Set<String> ignoreFileNames,
                                    Set<String> ignoreFiles,
                                    boolean isParentNeedCollect) {
        if (file == null || !file.exists()) {
            return;
        }
        boolean isNeedCollect = isParentNeedCollect;
        if (!isParentNeedCollect) {
            if ((ignoreFileNames != null && ignoreFileNames.contains(file.getName()))
                    || (ignoreFiles != null &&
                    ignoreFiles.contains(file.getAbsolutePath()))) {
                isNeedCollect = true;
            }
        }
        long fileSize = 0;
        fileSize = file.length();
        // Example: a cache folder holding a.tmp of 200 bytes and keep/x of 100 bytes, with "keep"
        // ignored, gives unmatched as the cache folder's length plus 200, and matched as the keep
        // folder's length plus 100.
        if (isNeedCollect) {
            sizeStats.matchedSize += fileSize;
        } else {
            sizeStats.unmatchedSize += fileSize;
        }

        if (!file.isDirectory() || !ValidationUtils.isNonEmptyArray(file.listFiles()))
            return;

        for (File child : file.listFiles()) {
            collectSizes(child, sizeStats, ignoreFileNames, ignoreFiles, isNeedCollect);
        }
    }

    /**
     * Size of what under file the ignore sets do not match, i.e. what clearing would free.
     */
    public static long calculateSize(File file, Set<String> ignoreFileNames, Set<String> ignoreFiles,
                                     boolean isParentNeedCollect) {
        FileSizeStats sizeStats = new FileSizeStats();
        collectSizes(file, sizeStats, ignoreFileNames, ignoreFiles, isParentNeedCollect);
        return sizeStats.getUnmatchedSize();
    }

    /**
     * Running totals for collectSizes; both start at 0, and a reused instance keeps adding to
     * them.
     */
    public static class FileSizeStats {
        private long unmatchedSize;
        private long matchedSize;

        public long getUnmatchedSize() {
            return unmatchedSize;
        }
    }

}
