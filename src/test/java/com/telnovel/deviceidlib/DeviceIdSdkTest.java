/*
 * Checks that DeviceIdSdk obtains a device id from the local server, keeps it on the device, and
 * gets the same id back from the server once the local database is gone. Each lookup waits for its
 * listener by running the main looper through SdkTests.await.
 */
package com.telnovel.deviceidlib;

import static com.telnovel.tudcsdk.SdkTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdSdkTest {

    private static String getDeviceId(Application app) {
        // Receives the result from whichever listener callback fires. compareAndSet keeps only the
        // first answer, so a later callback cannot overwrite it.
        AtomicReference<String> answer = new AtomicReference<>();
        DeviceIdSdk.getDeviceId(app, new OnGetDeviceIdListener() {
            @Override
            public void onSuccess(String deviceId) {
                answer.compareAndSet(null, deviceId);
            }

            @Override
            public void onError(String error) {
                // The "error " prefix lets the test tell a failure apart from an id.
                answer.compareAndSet(null, "error " + error);
            }
        });
        // Listener calls arrive on the main looper, which await keeps running until an answer is
        // set or the 20-second limit fails the test.
        await("device id", () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void theServerGivesTheDeviceAnIdAndKeepsIt() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Grants READ_PHONE_STATE before the first lookup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        String id = getDeviceId(app);
        assertFalse(id, id.startsWith("error") || id.isEmpty());
        assertEquals("kept on the device", id, getDeviceId(app));
        // Deleting device.db removes the local copy, so the third lookup can only match if the
        // server returns the id it issued before.
        app.deleteDatabase("device.db");
        assertEquals("kept by the server", id, getDeviceId(app));
    }
}
