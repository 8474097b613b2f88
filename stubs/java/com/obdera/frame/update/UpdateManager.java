package com.obdera.frame.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the frame's update checker: asks the update address for the newest version of the app (by its app key)
 * and compares its version code with the app's own; a newer one is offered with its download address, else it says the
 * app is the newest.
 */
public class UpdateManager {

	static final String UPDATE_URL = "http://api.example/getUpdateInfo.shtm";
	private final Context context;

	public UpdateManager(Context context, String from) {
		this.context = context;
	}

	public void checkUpdate() {
		String url = UPDATE_URL + "?appkey=" + AppUtils.getAppKey(context);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject newest = new JSONObject(response);
					if (newest.getInt("versionCode") > AppUtils.getVersionCode(context)) {
						offer(newest.getString("versionName"), newest.getString("url"));
					} else {
						ToastUtil.show(context, "当前已是最新版本");
					}
				} catch (JSONException e) {
					ToastUtil.show(context, "检查更新失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(context, "检查更新失败");
			}
		}));
	}

	private void offer(String versionName, final String url) {
		new AlertDialog.Builder(context).setTitle("发现新版本 V" + versionName).setMessage("下载地址：" + url)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
