package com.welvonor.eopen.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.callback.UploadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads the local pictures of a list (pictures already on the server and empty entries are left
 * out) with the form fields, showing the dialog while it runs. The reply comes back on the main
 * thread: code "0" to onSuccessData, anything else (a failed request too) to onEorrData.
 */
public class HttpMultipartPost {

	private final Context context;
	private final CustomAlertDialog dialog;
	private final String url;
	private final String fileField;
	private final ArrayList<UploadGoodsBean> files;
	private final Map<String, String> params;
	private final UploadCallback callback;

	public HttpMultipartPost(Context context, CustomAlertDialog dialog, String url, String fileField,
			ArrayList<UploadGoodsBean> files, Map<String, String> params, UploadCallback callback) {
		this.context = context;
		this.dialog = dialog;
		this.url = url;
		this.fileField = fileField;
		this.files = files;
		this.params = params;
		this.callback = callback;
	}

	public void execute() {
		if (dialog != null) {
			dialog.show();
		}
		final List<String[]> parts = new ArrayList<String[]>();
		if (files != null) {
			for (UploadGoodsBean f : files) {
				if (f != null && f.getUrl() != null && !f.getIsNet()) {
					parts.add(new String[]{fileField, f.getUrl()});
				}
			}
		}
		MyNet.executor().execute(new Runnable() {
			@Override
			public void run() {
				final JSONObject json = UploadHelper.post(url, params, parts);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if ("0".equals(json.getString("code"))) {
							callback.onSuccessData(json);
						} else {
							callback.onEorrData(json);
						}
					}
				});
			}
		});
	}
}
