/*
 * Shows a promotional message built from the intent extras. It cancels the given notification and
 * shows the text, an optional image and an optional open button. Tapping close finishes. Tapping
 * any other listened view opens "pos" with ACTION_VIEW and finishes, or does nothing when there is
 * no link. The image comes from a local file if that path exists; otherwise it is downloaded on a
 * background thread and set on the UI thread.
 */
package com.torvero.android.yst.ui.tips;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.android.yst.ui.utils.NotificationManagerUtil;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 营销提示(广罩)。extras: "kind"(1注册活动 2提示 3商品活动)，"msg"文字，"img"图片(地址或文件)，
 * "pos"点击打开的链接，"clearNotiId"打开时清除的通知
 */
public class ActivityTips extends Activity implements View.OnClickListener {
	/**
	 * The link from the "pos" extra, opened on click.
	 */
	private String mHref;
	private ImageView mImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_tips"));

		Intent intent = getIntent();
		int clearNotiId = intent.getIntExtra("clearNotiId", 0);
		if (clearNotiId != 0) {
			NotificationManagerUtil.getInstance(this).cancel(clearNotiId);
		}
		String msg = intent.getStringExtra("msg");
		String img = intent.getStringExtra("img");
		mHref = intent.getStringExtra("pos");

		TextView msgView = (TextView) findViewById(getId("yst_tips_msg"));
		// isEmpty also treats "null" as empty, so that text is never shown.
		msgView.setText(isEmpty(msg) ? "" : msg);
		msgView.setOnClickListener(this);
		mImage = (ImageView) findViewById(getId("yst_tips_img"));
		mImage.setOnClickListener(this);
		findViewById(getId("yst_tips_close")).setOnClickListener(this);
		View open = findViewById(getId("yst_tips_open"));
		open.setOnClickListener(this);
		// Only the open button is hidden when there is no link; the text and image still get
		// clicks but do nothing.
		open.setVisibility(isEmpty(mHref) ? View.GONE : View.VISIBLE);
		showImage(img);
	}

	private int getId(String id) {
		return ResUtils.getId(this, id);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getId("yst_tips_close")) {
			finish();
		} else if (!isEmpty(mHref)) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mHref)));
			} catch (Exception e) {
				Lg.error(e);
			}
			finish();
		}
	}

	private void showImage(final String img) {
		if (isEmpty(img)) {
			mImage.setVisibility(View.GONE);
			return;
		}
		// An existing path is decoded from disk; anything else is treated as a URL.
		if (new File(img).exists()) {
			mImage.setImageBitmap(BitmapFactory.decodeFile(img));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// On an exception the image view keeps whatever the layout gave it. If
					// decoding returns null, the image is set to null.
					InputStream in = new URL(img).openStream();
					final Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mImage.setImageBitmap(bmp);
						}
					});
				} catch (Exception e) {
					Lg.error(e);
				}
			}
		}.start();
	}

	private boolean isEmpty(String s) {
		// Null, blank, or "null" in any case after trimming counts as empty; for example, " NULL "
		// is empty.
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}
}
