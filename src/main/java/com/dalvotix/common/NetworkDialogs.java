package com.dalvotix.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.karaoke.boomsing.R;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.view.ToastUtil;

public class NetworkDialogs {

	public static void showNetworkAlert(final FragmentActivity activity){
		if(activity == null){
			return;
		}

		CommonDialog dialog = new CommonDialog();
		Bundle bundle = new Bundle();
		bundle.putString("song_dialog_title", activity.getString(R.string.sp_network_alert_title));
		bundle.putString("song_dialog_content", activity.getString(R.string.sp_network_alert_content));
		bundle.putString("song_dialog_positce_btn", activity.getString(R.string.sp_network_alert_cancel));
		bundle.putString("song_dialog_negotive_btn", activity.getString(R.string.sp_network_alert_sure));
		dialog.setArguments(bundle);

		dialog.setButtonListener(new CommonDialog.CommonDialogListener() {

			@Override
			public void onPositive() {
				dialog.dismissAllowingStateLoss();
			}

			@Override
			public void onNegative() {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				activity.startActivity(intent);
				dialog.dismissAllowingStateLoss();
			}
		});

		dialog.show(activity.getSupportFragmentManager(), null);

	}

	public static void showNetworkToast(Context context){
		if(context == null){
			return;
		}

		ToastUtil.showCenteredToast(context, context.getString(R.string.sp_network_toast_content));
	}
}
