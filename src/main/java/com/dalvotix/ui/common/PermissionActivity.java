/*
 * Starts a location lookup through IpLocationPresenter from onCreate for subclasses that opt in
 * via shouldRequestPermissions, as long as MyPreference does not yet report the location as
 * obtained. If the location, storage and phone-state permissions are all granted, it asks the
 * presenter at once. Otherwise it requests them with code 100 and asks the presenter in
 * onRequestPermissionsResult.
 */
package com.dalvotix.ui.common;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalvotix.MyPreference;
import com.dalvotix.ui.presenter.IpLocationPresenter;

import java.util.Calendar;

public abstract class PermissionActivity extends com.dalvotix.base.BaseActivity {
    private IpLocationPresenter locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(shouldRequestPermissions() && !MyPreference.INS.isClientLocationGot()) {
            // The day of year is saved every time the lookup starts, before any permission check.
            int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            locationHelper = new IpLocationPresenter(getApplicationContext());
            MyPreference.INS.setClientLocationDay(dayOfYear);

            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                locationHelper.requestLocation();
            } else {
                // Code 100 is issued only from this branch, which has just created locationHelper,
                // so the result handler can use it.
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.READ_PHONE_STATE}, 100);
            }
        }
    }

    protected abstract boolean shouldRequestPermissions();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                // The lookup runs whatever the grant results are, even when every permission was
                // denied.
                locationHelper.requestLocation();
                break;
        }
    }
}
