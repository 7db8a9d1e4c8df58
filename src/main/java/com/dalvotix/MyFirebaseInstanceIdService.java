/*
 * Sends each refreshed push token to the server's startup endpoint, together with whatever device
 * details are available. onTokenRefresh builds a string map with the token under "alias". It adds
 * mobile, latitude, longitude, countryCode and abbreviation only when each passes its check. It
 * then calls getStartupData on the IO scheduler, with results delivered on the main thread. Both
 * consumers have empty bodies, so nothing further happens after the request, whether it succeeds
 * or fails.
 */
package com.dalvotix;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.bean.StartupResponse;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.utils.InputValidator;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.debug("Refreshed", "Refreshed token received");

        // A null token sends nothing.
        if(refreshedToken != null) {
            Map<String, String> map = new HashMap<>();
            map.put("alias", refreshedToken);
            String mobile = DisplayUtils.getMobile(getApplicationContext());
            // The mobile value is included only when InputValidator.isValidId accepts it.
            if (InputValidator.isValidId(mobile)) {
                map.put("mobile", mobile);
            }
            MideNixLocation location = MideNixLocationManager.getInstance().getLocation();
            // Coordinates go in as their toString text, and only when that text is non-empty.
            if (ValidationUtils.isNonEmptyString(location.getLatitude().toString())) {
                map.put("latitude", location.getLatitude().toString());
            }
            if (ValidationUtils.isNonEmptyString(location.getLongitude().toString())) {
                map.put("longitude", location.getLongitude().toString());
            }
            // Country code and abbreviation are left out when empty.
            if (!location.getCountryCode().isEmpty()) {
                map.put("countryCode", location.getCountryCode());
            }
            if (!location.getAbbreviation().isEmpty()) {
                map.put("abbreviation", location.getAbbreviation());
            }

            // subscribeOn runs the request on an IO thread and observeOn delivers the callbacks on
            // the main thread.
            ServiceManager.INS.getMideNixService().getStartupData(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<StartupResponse.DataBean>() {
                        @Override
                        public void onResponse(ServerResponse<StartupResponse.DataBean> response) throws Exception {

                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable throwable) throws Exception {

                        }
                    });
        }
    }
}
