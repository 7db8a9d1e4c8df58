/*
 * Unbound service that, on creation, asks the server for the gift list and caches each gift's
 * large icon GIF on disk. The request runs on the RxJava io scheduler and its result arrives on
 * the main thread. A zero response code with a non-empty gift list hands the gifts to one
 * background thread that downloads them in order. Each GIF's file name comes from the MD5 of its
 * URL, so URLs already on disk are skipped, and an IOException during a download deletes the file
 * once its stream was opened.
 */
package com.dalvotix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvotix.bean.Gift;
import com.dalvotix.bean.GiftData;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.Md5Utils;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GiftGifDownloadService extends Service {


    public GiftGifDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fetchGifts();
    }

    private void fetchGifts(){
        ServiceManager.INS.getMideNixService().getGiftLists()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<GiftData>(){
                    @Override
                    public void onResponse(ServerResponse<GiftData> response) throws Exception {
                        // A code of 0 is the only case acted on; any other code leaves the cache
                        // untouched.
                        if(0 == response.getCode()){
                            if(response.getData().getGifts().size()>0){
                                downloadAllGifs(response.getData().getGifts());
                            }
                        }
                    }
                },new ErrorConsumer(){
                    @Override
                    public void handleError(Throwable t) throws Exception {

                    }
                });
    }

    private void downloadAllGifs(List<Gift> gifts){
        // onResponse runs on the main thread, so the blocking downloads move to a new thread.
        new Thread(){
            public void run(){
                // An IOException in one download is caught inside downloadGif, so the remaining
                // gifts are still attempted.
                for(Gift gift:gifts){
                    downloadGif(gift.getIcon().getBig());
                }
            }
        }.start();

    }

    private void downloadGif(String url){
        // Hashing the URL gives a file name that stays the same per URL, so the same icon is
        // fetched only once.
        String md5Url = Md5Utils.md5(url);
        if(SongFileUtils.fileExists(SongFileUtils.getGifFile(md5Url).getAbsolutePath())){
            return;
        }
        // Null or empty URLs return before any client or request is built.
        if(!ValidationUtils.isNonEmptyString(url)) return;
        LogUtils.debug("gifdown","download1");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS)
                .build();
        byte[] buffer = new byte[1024];
        int length;
        FileOutputStream outputStream = null;
        Response response = null;
        Call call = client.newCall(new Request.Builder().url(url).build());
        try{
            response = call.execute();
            // Returning here still passes through finally, which closes the response.
            if(!response.isSuccessful()) return;
            ResponseBody responseBody = response.body();
            if(null == responseBody)return;
            String filePath = SongFileUtils.getGifFile(md5Url).getAbsolutePath();
            outputStream = new FileOutputStream(filePath);
            while((length = responseBody.byteStream().read(buffer)) > 0){
                outputStream.write(buffer,0,length);
            }
        }catch (IOException e){
            e.printStackTrace();
            // The stream is closed before deleting; a non-null stream means the file was opened
            // and may hold a partial GIF, which is removed so the existence check above won't
            // treat it as cached.
            IoUtils.closeQuietly(outputStream);
            if(null != outputStream){
                SongFileUtils.getGifFile(md5Url).delete();
            }
        }finally {
            IoUtils.closeQuietly(outputStream);
            if(null != response){
                response.close();
            }
        }
    }
}
