/*
 * Receives either the resolved device id or an error message from DeviceIdSdk.getDeviceId.
 */
package com.telnovel.deviceidlib;

public interface OnGetDeviceIdListener {

	void onSuccess(String deviceId);

	void onError(String error);
}
