package com.dalvotix.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.midenix.songengine.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileHelper {

    /**
     * Fetches an app cache dir for the specified context.
     * The returned cache dir is not guaranteed to exist, although in most cases it does.
     * It is located in a versioned cache dir.
     *
     * @param context base context.
     * @param dirName name of the returned directory.
     * @return cache dir.
     */
    public static File getVersionedCacheDir(Context context, String dirName) {
        String rootDir = context.getExternalCacheDir() + File.separator;
        String versionDir = "v" + DisplayUtils.getVersionCode(context);
        String dir = rootDir + versionDir + File.separator + dirName;
        File cacheDir = new File(dir);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    /**
     * Save Bitmap to Gallery
     */
    public static void saveBitmapToGallery(Context context, Bitmap bmp) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String storePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/midenix/savePic";
            File appDir = new File(storePath);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            LogUtils.debug("local", "444");
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(storePath, fileName);

            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != bos) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtils.debug("local", "555");
            // 重新整理相簿資料
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);

        }
    }
    /**
     * Reads all lines of a file into one string, without line breaks.
     *
     * @param file path of the file
     * @return file content, or what was read before an error
     */
    public static String readFileToString(String file) {

        StringBuffer strBuffer = new StringBuffer();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strBuffer.toString();
    }

}
