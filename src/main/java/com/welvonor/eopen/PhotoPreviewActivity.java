/*
 * Adds an optional save button to ImagePagerActivity's preview, placed in the same parent view as
 * the page indicator. Saving loads the current page's picture on a worker thread and reports the
 * outcome in a toast.
 */
package com.welvonor.eopen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.utils.ImageUtils;

import java.util.List;

/**
 * Previews the "pics" extra (List of PicBean) from "position", as ImagePagerActivity does; with
 * "save" = "save" a button saves the picture shown into the device's pictures.
 */
public class PhotoPreviewActivity extends ImagePagerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("save".equals(getIntent().getStringExtra("save"))) {
			Button save = new Button(this);
			save.setId(R.id.save_BT);
			save.setText("保存图片");
			((ViewGroup) findViewById(R.id.indicator).getParent()).addView(save);
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					savePicture();
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private void savePicture() {
		List<PicBean> pics = (List<PicBean>) getIntent().getSerializableExtra("pics");
		int position = ((ViewPager) findViewById(R.id.pager)).getCurrentItem();
		// The pager's current page indexes the same "pics" list; a missing list or an index past
		// its end saves nothing.
		if (pics == null || position >= pics.size()) {
			return;
		}
		final String url = pics.get(position).getImg();
		new Thread() {
			@Override
			public void run() {
				// loadImageSync blocks while it fetches or decodes, which is why it runs off the
				// main thread; null means the image could not be loaded.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
				String text;
				if (bitmap == null) {
					text = "图片保存失败";
				} else {
					try {
						ImageUtils.saveToAlbum(PhotoPreviewActivity.this, bitmap);
						text = "图片已保存到相册";
					} catch (IllegalStateException e) {
						text = "图片保存失败";
					}
				}
				final String msg = text;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PhotoPreviewActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
