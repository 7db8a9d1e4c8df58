/*
 * Unbound Android service that, on creation, starts one background thread which first purges
 * timed-out advertisements and then downloads images for those still needing them. Timed-out ads
 * have their image file deleted from disk before their rows are removed in one batch. Pending ads
 * are fetched one at a time over HTTP, written to a file chosen by ad id, and marked downloaded in
 * the database only after the copy completes.
 */
package com.dalvotix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvotix.ormlite.dao.AdvertisementDao;
import com.dalvotix.ormlite.model.Advertisement;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AdvertisementDownloadService extends Service{

    public AdvertisementDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, where Android forbids network calls, so both the
        // database and network work move to a new thread.
        new Thread(){
            public void run(){
                deleteTimeoutAds();
                downloadAds();
            }
        }.start();
    }

    private void deleteTimeoutAds(){
        List<Advertisement> timeoutAds = AdvertisementDao.getInstance().queryTimeout();
        if(ValidationUtils.isNonEmptyCollection(timeoutAds)){
            for(Advertisement advertisement:timeoutAds){
                // Only ads flagged as downloaded get a file path from downloadAds, so only theirs
                // are removed from disk.
                if(advertisement.getDownloaded()){
                    File file = new File(advertisement.getImgPath());
                    if(file.exists()) file.delete();
                }
            }
            // Rows are removed after their files; the returned count of deleted rows is ignored.
            AdvertisementDao.getInstance().delete(timeoutAds);
        }
    }

    private void downloadAds(){
        List<Advertisement> advertisements = AdvertisementDao.getInstance().queryNeedDownload();
        if(!ValidationUtils.isNonEmptyCollection(advertisements)){
            return;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS)
                .build();
        // One 1 KB buffer is reused for every ad in the loop.
        byte[] buffer = new byte[1024];
        int length;
        FileOutputStream outputStream = null;
        ResponseBody responseBody = null;
        Response response = null;
        for(Advertisement advertisement:advertisements){
            Call call = client.newCall(new Request.Builder().url(advertisement.getImgUrl()).build());
            try{
                response = call.execute();
                // A failed response or missing body skips the ad without marking it downloaded or
                // updating its row.
                if(!response.isSuccessful()) continue;
                responseBody = response.body();
                if(null == responseBody) continue;
                File file = SongFileUtils.getAdvertisementFile(advertisement.getId());
                // The path is set on the in-memory object first; it reaches the database only
                // through the update after a completed copy.
                advertisement.setImgPath(file.getAbsolutePath());
                outputStream = new FileOutputStream(advertisement.getImgPath());
                // Copies until read returns -1 at end of stream.
                while((length=responseBody.byteStream().read(buffer))>0){
                    outputStream.write(buffer,0,length);
                }
                advertisement.setDownloaded(true);
                AdvertisementDao.getInstance().update(advertisement);
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                IoUtils.closeQuietly(outputStream);
                // Closing the response releases its connection; resetting response to null keeps a
                // later failed execute from closing this one a second time.
                if(null != response && null != response.body()){
                    response.close();
                }
                response = null;
            }
        }

    }
}
