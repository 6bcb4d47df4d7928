/*
 * Builds the album list from one MediaStore query of image paths, newest first, grouped by bucket
 * name. Each album is shown with its picture count and its newest picture as the cover. Picking an
 * album opens PhotoSelectorActivity on that bucket with the caller's limit. Any result that comes
 * back with data is passed on to the caller unchanged.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's picture albums (MediaStore buckets) with their counts; an album opens
 * PhotoSelectorActivity on it, whose "photos" are handed back to the caller.
 */
public class PhotoAlbumActivity extends BaseActivity {

	/**
	 * Album names in order of first appearance; albums maps each name to its paths.
	 */
	private final List<String> names = new ArrayList<String>();
	private final Map<String, List<String>> albums = new LinkedHashMap<String, List<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		((TextView) findViewById(R.id.top_tittle)).setText("相册");
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadAlbums();
		ListView listView = (ListView) findViewById(R.id.lv_album);
		listView.setAdapter(new AlbumAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoSelectorActivity.class);
				intent.putExtra("bucket", names.get(position));
				// The limit passes through unchanged, and is 9 when the caller gave none.
				intent.putExtra("limit", getIntent().getIntExtra("limit", 9));
				startActivityForResult(intent, 0);
			}
		});
	}

	private void loadAlbums() {
		String[] columns = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			// Rows come newest first, so an album's first path is its newest picture. Rows in
			// buckets A, B, A give names [A, B], with two paths under A and one under B.
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				// An album gets its list only together with its first path, so no list is empty
				// and the cover's paths.get(0) always has an entry.
				if (!albums.containsKey(name)) {
					albums.put(name, new ArrayList<String>());
					names.add(name);
				}
				albums.get(name).add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A back press in the selector returns no data and leaves this list open; a choice closes
		// it with RESULT_OK.
		if (data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_photo_album, parent, false);
			}
			List<String> paths = albums.get(names.get(position));
			((TextView) convertView.findViewById(R.id.tv_album_name)).setText(names.get(position) + "(" + paths.size() + ")");
			ImageLoader.getInstance().displayImage("file://" + paths.get(0), (ImageView) convertView.findViewById(R.id.iv_album_cover));
			return convertView;
		}
	}
}
