package com.welvonor.eopen;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Chooses up to "limit" (default 9) of the device's pictures (MediaStore), all or one album
 * ("bucket", given by PhotoAlbumActivity). "完成" hands back "photos": an ArrayList of file paths.
 */
public class PhotoSelectorActivity extends BaseActivity {

	private static final int REQUEST_ALBUM = 1;

	/**
	 * photos holds every path listed; selected holds the chosen subset in tap order.
	 */
	private final ArrayList<String> photos = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int limit;
	private TextView right_text;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_selector);
		// Defaults to 9; PhotoAlbumActivity forwards the same value into the album's selector.
		limit = getIntent().getIntExtra("limit", 9);
		String bucket = getIntent().getStringExtra("bucket");
		((TextView) findViewById(R.id.top_tittle)).setText(bucket == null ? "选择图片" : bucket);
		right_text = (TextView) findViewById(R.id.right_text);
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty choice is refused with a toast instead of returning an empty list.
				if (selected.isEmpty()) {
					Toast.makeText(PhotoSelectorActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("photos", selected);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoSelectorActivity.this, PhotoAlbumActivity.class);
				intent.putExtra("limit", limit);
				// The album screen gets the same limit, but the selection made here is not carried
				// over.
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
		findViewById(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.isEmpty()) {
					return;
				}
				ArrayList<PicBean> pics = new ArrayList<PicBean>();
				for (String path : selected) {
					PicBean pic = new PicBean();
					pic.setImg("file://" + path);
					pics.add(pic);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("pics", pics);
				// Preview always starts at the first selected picture.
				bundle.putInt("position", 0);
				CommonUtils.launchActivity(PhotoSelectorActivity.this, PhotoPreviewActivity.class, bundle);
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gv_photos);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// Removal is always allowed; the limit is checked only when adding. With limit 9
				// and 9 chosen, tapping a new picture shows 最多选择9张图片, while tapping a chosen one
				// drops the count to 8.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= limit) {
					Toast.makeText(PhotoSelectorActivity.this, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
				}
				showCount();
				// Redraws the grid so each checkbox matches the new selection.
				adapter.notifyDataSetChanged();
			}
		});
		// Runs after the adapter is created, since loadPhotos ends by notifying it.
		loadPhotos(bucket);
		showCount();
	}

	private void showCount() {
		right_text.setText("完成(" + selected.size() + "/" + limit + ")");
	}

	private void loadPhotos(String bucket) {
		String[] columns = { MediaStore.Images.Media.DATA };
		// A null bucket means no selection clause, so all images are listed; otherwise the bucket
		// name is bound as the ? argument.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				bucket == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
				bucket == null ? null : new String[] { bucket }, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				photos.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// pictures chosen in an album are handed back as they are
		if (requestCode == REQUEST_ALBUM && data != null) {
			// A back press in the album screen brings no data and keeps this screen open.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_photo_selector, parent, false);
			}
			String path = photos.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.iv_photo));
			((CheckBox) convertView.findViewById(R.id.cb_photo)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
