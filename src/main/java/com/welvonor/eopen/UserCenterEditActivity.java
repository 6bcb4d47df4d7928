/*
 * Shows a photo grid that can be reordered by dragging, starting from the "photo_list" intent
 * extra and later reloaded from the server. Tapping a cell asks for confirmation and deletes that
 * photo on the server. Ending a drag sends the moved photo's new one-based position to the server.
 * Picked files arrive in onActivityResult and are queued in img_uri, which always ends with a null
 * placeholder. addPhoto uploads that queue as multipart and deletes the local files once the
 * upload succeeds. Cell sizes measured in getView are stored in widthOffset/heightOffset and used
 * to decode picked images.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CenterBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.model.PhotoModel;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.DragGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterEditActivity extends BaseActivity {

	private ImageView item_image;
	private MyApp myApp;
	private String merchant_id;
	private Dialog windowsBar;
	private CustomAlertDialog progressDialog;
	private SharedPreferences sp;
	private String token;
	CenterBean centerBean;
	private GridAdapter goodsAdapter;
	private Map<String, String> map;
	private UrlBean urlBean;
	private Bitmap bitmap;
	private DragGridView mDragGridView;
	private LayoutInflater inflater;
	/**
	 * Backs the grid adapter. A drag reorders it in place; initData fills it from the intent and
	 * loadData fills it from the server.
	 */
	private List<PicBean> photo_list = new ArrayList<PicBean>();
	private String filePath;
	/**
	 * Upload queue of picked file paths, always ending with a null placeholder. A size of 1 means
	 * nothing is picked yet, and addPhoto allows at most 10 entries, which is 9 files plus the
	 * placeholder.
	 */
	private ArrayList<UploadGoodsBean> img_uri = new ArrayList<UploadGoodsBean>();
	/**
	 * True between onChange and stopMove; getView reads it to blank the cell the dragged item is
	 * over.
	 */
	private Boolean is_move = false;
	/**
	 * Every non-null path in this list is deleted from disk after a successful upload.
	 */
	private List<String> take_list = new ArrayList<String>();
	private String statusText;
	private int takeindex = 0;
	/**
	 * Decoded previews of img_uri entries; it also ends with a null entry.
	 */
	private List<Bitmap> img_list_show = new ArrayList<Bitmap>();
	/**
	 * Zero-based index the dragged item last landed on. stopMove sends temp_to + 1, so the
	 * server's sort order is one-based.
	 */
	private int temp_to;
	PicBean picBean;
	private String owner_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenteredit);
		inflater = getLayoutInflater();
		initData();
		initView();
	}

	/**
	 * Reads the session values from the application object and copies the photo list passed in the
	 * intent. addAll throws if that extra is absent.
	 */
	private void initData() {
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		photo_list.clear();
		photo_list.addAll((List<PicBean>) getIntent().getSerializableExtra(
				"photo_list"));

		// Placeholder entries that addPhoto's size checks and onActivityResult rely on.
		img_uri.add(null);
		img_list_show.add(null);
	}

	/**
	 * Wires the back button, the header button that opens UserCenterAddActivity, and the drag
	 * grid's listener.
	 */
	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View rigth_RL = findViewById(R.id.right_RL);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("图片编辑");
		right_text.setText("上传图片");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rigth_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserCenterEditActivity.this,
						UserCenterAddActivity.class);
				startActivity(intent);
			}
		});
		mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
		goodsAdapter = new GridAdapter();
		mDragGridView.setAdapter(goodsAdapter);

		mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {

			@Override
			public void onChange(int from, int to) {
				// Moves the item by swapping it with each neighbour in turn, so items in between
				// shift by one. For example, [A,B,C,D] with from=1 and to=3 becomes [A,C,B,D] and
				// then [A,C,D,B].
				PicBean temp = photo_list.get(from);
				is_move = true;
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(photo_list, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(photo_list, i, i - 1);
					}
				}
				temp_to = to;
				photo_list.set(to, temp);

				goodsAdapter.notifyDataSetChanged();
				// Remembered so stopMove can send this item's id to the server.
				picBean = photo_list.get(to);
			}

			@Override
			public void stopMove() {
				is_move = false;
				// Only the final landing spot is sent, once per drag, not every intermediate swap.
				sortPhoto(picBean.getId(), temp_to + 1);
				goodsAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Replaces photo_list with the server's "data.photo_list" and redraws the grid. It is used to
	 * resync after a delete succeeds or a sort is rejected.
	 */
	private void loadData() {
		MyNet.Inst().Topicindex(this, token, merchant_id, owner_id,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						// The network alert is only created if none exists yet.
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									UserCenterEditActivity.this, data);
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {

						centerBean = JSON.parseObject(data.getString("data"),
								CenterBean.class);
						photo_list.clear();
						photo_list.addAll(centerBean.getPhoto_list());
						goodsAdapter.notifyDataSetChanged();
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(
								UserCenterEditActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * Adapter over photo_list. It ignores convertView and inflates a fresh cell on every call.
	 * item_image is a shared field, so it always points at the most recently built cell.
	 */
	class GridAdapter extends BaseAdapter implements ListAdapter {

		@Override
		public int getCount() {
			return photo_list.size();
		}

		@Override
		public Object getItem(int position) {
			return photo_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			convertView = inflater.inflate(R.layout.grid_user_item, null);
			item_image = (ImageView) convertView.findViewById(R.id.item_image);
			try {
				// Records the cell's measured size once and then unregisters itself. Devices below
				// API 16 only have the older removal method. The saved size is the target size for
				// decoding picked images in onActivityResult.
				item_image.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								widthOffset = item_image.getWidth();// 控件的宽度
								heightOffset = item_image.getHeight();// 控件的高度

								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									item_image.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									item_image
											.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
							}
						});
			} catch (Exception e) {

			}

			// While dragging, the landing cell shows a transparent background. Every other cell,
			// and this one once the drag stops, shows the thumbnail URL.
			if (position == temp_to) {
				if (is_move) {
					item_image.setBackgroundResource(R.drawable.touming);
				} else {
					ImageLoader.getInstance().displayImage(
							photo_list.get(position).getPath_thumb(),
							item_image);
				}
			} else {
				ImageLoader.getInstance().displayImage(
						photo_list.get(position).getPath_thumb(), item_image);
			}
			// position is captured per cell, so the delete targets the photo shown at build time.
			item_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AlertHelper.create2BTAlert(
							UserCenterEditActivity.this, "是否删除？",
							new AlertCallback() {

								@Override
								public void onConfirm(String data) {
									MyNet.Inst().deletePhoto(
											UserCenterEditActivity.this,
											token,
											merchant_id,
											photo_list.get(position).getId(),
											new ApiCallback() {
												@Override
												public void onNetError(
														String data) {
													AlertHelper.create1BTAlert(
															UserCenterEditActivity.this,
															data);
												}

												@Override
												public void onDataSuccess(
														JSONObject data) {
													// Reloads the list from the server rather than
													// removing the item locally.
													loadData();
													AlertHelper
															.create1BTAlert(
																	UserCenterEditActivity.this,
																	data.getString("msg"));
												}

												@Override
												public void onDataError(
														JSONObject data) {
													AlertHelper.create1BTAlert(
															UserCenterEditActivity.this,
															data.getString("msg"));
												}
											}

									);
								}

								@Override
								public void onCancel() {

								}
							});
				}
			});
			return convertView;
		}
	}

	/**
	 * Reports one photo's new sort order. Every callback dismisses windowsBar if it is showing.
	 */
	public void sortPhoto(String id, int sort_order) {
		MyNet.Inst().sortPhoto(this, token, merchant_id, id, sort_order,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null) {
							if (windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
						}
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									UserCenterEditActivity.this, data);
							netAlert.show();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null) {
							if (windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
						}
						AlertHelper.create1BTAlert(UserCenterEditActivity.this,
								data.getString("msg"));
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null) {
							if (windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
						}
						AlertHelper.create1BTAlert(UserCenterEditActivity.this,
								data.getString("msg"));
						// The local list was already reordered during the drag, so the server's
						// order is reloaded when it rejects the change.
						loadData();
					}
				});
	}

	/**
	 * Checks the queue size against the trailing placeholder: 1 means no files, over 10 means more
	 * than 9. It then builds the request parameters from the UrlBean that MyNet returns, adds the
	 * fixed "c"/"a" values, and posts img_uri under the "FILES" field.
	 */
	public void addPhoto() {
		if (img_uri.size() == 1) {
			AlertHelper.create1BTAlert(UserCenterEditActivity.this,
					"请添加图片");
		} else if (img_uri.size() > 10) {
			AlertHelper.create1BTAlert(UserCenterEditActivity.this,
					"最多可以发布9张");
		} else {
			urlBean = MyNet.Inst().addPhoto(this, token, merchant_id, owner_id);
			map = new HashMap<String, String>();
			map.put("version", urlBean.getVersion());
			map.put("time", urlBean.getTime());
			map.put("noncestr", urlBean.getNoncestr());
			map.put("token", token);
			map.put("merchant_id", merchant_id);
			map.put("c", "topicphoto");
			map.put("a", "add");
			map.put("owner_id", owner_id);
			progressDialog = new CustomAlertDialog(this);
			com.welvonor.eopen.net.HttpMultipartPost httpMultipartPost = new com.welvonor.eopen.net.HttpMultipartPost(
					UserCenterEditActivity.this, progressDialog,
					urlBean.getApiUri(), "FILES", img_uri, map,
					new UploadCallback() {

						@Override
						public void onSuccessData(JSONObject data) {
							// Null entries are skipped because the placeholder has no file.
							for (int i = 0; i < img_uri.size(); i++) {
								if (img_uri.get(i) != null) {
									DeleteFolder(img_uri.get(i).getUrl());
								}
							}
							for (int i = 0; i < take_list.size(); i++) {
								if (take_list.get(i) != null) {
									DeleteFolder(take_list.get(i));
								}
							}
							// The screen closes only after the user confirms the success message.
							AlertHelper.create1BTAlert(
									UserCenterEditActivity.this,
									data.getString("msg"), new AlertCallback() {

										@Override
										public void onConfirm(String data) {
											finish();
										}

										@Override
										public void onCancel() {
										}
									});
						}

						@Override
						public void onEorrData(JSONObject data) {
							AlertHelper.create1BTAlert(
									UserCenterEditActivity.this,
									data.getString("msg"));
						}
					});
			httpMultipartPost.execute();
		}
	}

	/**
	 * Decodes in two passes. The first pass reads only the image bounds. The second subsamples by
	 * the integer part of the larger size ratio, and then the result is stretched to exactly w by
	 * h, which does not keep the aspect ratio. For example, 4000x3000 into 200x200 gives ratios 20
	 * and 15, so the sample size is 20. An image already within bounds gets a sample size of 0 and
	 * is decoded at full size.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// 设置为ARGB_8888，虽然比RGB_565更占内存，但是返回的图片更清晰
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		if (width > w || height > h) {
			// 缩放
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(decoded);
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}

	/**
	 * Converts the EXIF orientation tag to a clockwise angle. Normal, mirrored or missing
	 * orientations, and files that fail to read, give 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/*
	 * 旋转图片
	 */
	public Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Returns a rotated copy of bm, or bm itself if the copy fails for lack of memory.
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// bm is recycled only when a new bitmap replaced it, so callers must use the returned
		// bitmap and not the one they passed in.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Deletes a file, or a directory tree recursively. A path that does not exist is ignored.
	 */
	public void DeleteFolder(String sPath) {
		File file = new File(sPath);
		if (file.exists()) {
			if (file.isFile()) {
				deleteFile(sPath);
			} else {
				deleteDirectory(sPath);
			}
		}
	}

	/**
	 * Overrides Context.deleteFile but takes an absolute path instead of an app-private file name.
	 */
	@Override
	public boolean deleteFile(String sPath) {
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			file.delete();
		}
		return false;
	}

	/**
	 * Deletes depth-first, removing children before the directory itself, because File.delete
	 * cannot remove a directory that still has entries.
	 */
	public void deleteDirectory(String sPath) {
		File dirFile = new File(sPath);
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				deleteFile(files[i].getAbsolutePath());
			} else {
				deleteDirectory(files[i].getAbsolutePath());
			}
		}
		dirFile.delete();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 only collects the chosen photos' original paths into a local list.
		// Request code 4 adds the returned file paths to the upload queue.
		switch (requestCode) {
		case 0:
			if (data != null) {
				List<PhotoModel> list = (List<PhotoModel>) data.getExtras()
						.getSerializable("photos");
				if (list != null && !list.isEmpty()) {
					List<String> temp = new ArrayList<String>();
					temp.clear();
					for (int i = 0; i < list.size(); i++) {
						temp.add(list.get(i).getOriginalPath());
					}
				} else {
					return;
				}
			}
			break;
		case 4:
			if (data != null) {
				if (img_uri.size() > 0) {
					// Removes the trailing placeholder so the new paths land before it. For
					// example, [null] plus two paths becomes [p1,p2], and then [p1,p2,null] below.
					img_uri.remove(img_uri.size() - 1);
				}
				// Previews are rebuilt from scratch for the whole queue, not only for the new
				// paths.
				img_list_show.clear();
				ArrayList<String> path_list = data
						.getStringArrayListExtra("filepaths");
				for (int i = 0; i < path_list.size(); i++) {
					img_uri.add(new UploadGoodsBean(path_list.get(i), false));
				}
				// Decodes every picked image again at the size last measured in getView. Null
				// entries, and all entries while no cell size has been measured yet, are skipped.
				for (int i = 0; i < img_uri.size(); i++) {
					if (img_uri.get(i) != null && widthOffset > 0
							&& heightOffset > 0) {
						bitmap = convertToBitmap(img_uri.get(i).getUrl(),
								widthOffset, heightOffset);
						img_list_show.add(bitmap);
					}
				}
				// Restores the trailing null in both lists that the other code expects.
				img_list_show.add(null);
				img_uri.add(null);
				goodsAdapter.notifyDataSetChanged();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Zero until the first grid cell has been laid out. While either value is zero, no previews
	 * are decoded.
	 */
	private int widthOffset;
	private int heightOffset;
}
