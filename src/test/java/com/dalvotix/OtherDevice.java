package com.dalvotix;

import com.dalvotix.bean.UploadTask;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.SocialApi;
import com.dalvotix.network.UploadApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import server.LocalServer;

/**
 * Another user's phone: the app's API services with a session of their own, and their IM through
 * the relay, so that a test has a second user who does things through the server.
 */
public final class OtherDevice {

    private final Map<String, Cookie> cookies = new HashMap<>();
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            for (Cookie cookie : list) {
                cookies.put(cookie.name(), cookie);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return new ArrayList<>(cookies.values());
        }
    }).build();
    public final ApiService api = retrofit("/v3/").create(ApiService.class);
    public final SocialApi social = retrofit("/v4/").create(SocialApi.class);
    public final UploadApi uploads = retrofit("/v3/").create(UploadApi.class);
    public final String userId;

    /**
     * Signs a new user in on this phone, as AppHost.signIn does in the app, with the nickname.
     */
    public OtherDevice(String mobile, String nickname) {
        userId = api.loginTudc("234", mobile, "secret" + mobile, "ticket" + mobile).blockingFirst().getData().getUserId();
        api.completeUserInfo(null, nickname).blockingFirst();
    }

    /**
     * Publishes a take of the song on this phone (a collab's start with chorusType "1"); returns
     * the work's id.
     */
    public String publish(String musicId, String chorusType, byte[] audio) throws Exception {
        return publish(api, musicId, chorusType, audio);
    }

    /**
     * Publishes a take of the song as the user of the API's session does, in the app's two steps:
     * the upload task, the file posted to the task's address, the work made from it.
     */
    public static String publish(ApiService api, String musicId, String chorusType, byte[] audio) throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("musicId", musicId);
        fields.put("chorusType", chorusType);
        fields.put("duration", "31000");
        UploadTask task = api.createUploadTask(fields).blockingFirst().getData();
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] field : task.getPresigned().getFormData()) {
            form.addFormDataPart(field[0], field[1]);
        }
        form.addFormDataPart("file", "take.aac", RequestBody.create(MediaType.parse("audio/aac"), audio));
        new OkHttpClient().newCall(new Request.Builder().url(task.getPresigned().getUrl()).post(form.build()).build())
                .execute().close();
        return api.uploadWorkTwoStep(task.getTaskId()).blockingFirst().getData().getWorkId();
    }

    /**
     * Sends a text to the user through the IM relay, as the IM SDK does.
     */
    public void sendIm(String to, String text) throws Exception {
        JSONArray elems = new JSONArray().put(new JSONObject().put("type", "Text").put("text", text));
        relay("send", new JSONObject().put("from", userId).put("to", to).put("elems", elems.toString()));
    }

    /**
     * The IM messages that reached this user since the last look, each its elements (a JSON array).
     */
    public List<JSONArray> receivedIms() throws Exception {
        JSONArray msgs = relay("recv", new JSONObject().put("user", userId)).getJSONArray("msgs");
        List<JSONArray> received = new ArrayList<>();
        for (int i = 0; i < msgs.length(); i++) {
            received.add(new JSONArray(msgs.getJSONObject(i).getString("elems")));
        }
        return received;
    }

    private JSONObject relay(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(LocalServer.ADDRESS + "/service/im/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (okhttp3.Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("relay answered " + response.code());
            }
            return new JSONObject(response.body().string());
        }
    }

    private Retrofit retrofit(String path) {
        return new Retrofit.Builder().baseUrl(LocalServer.ADDRESS + path).client(client)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .build();
    }
}
