/*
 * Lets a merchant pick images, preview them in a draggable grid and upload them in one multipart
 * request, with a separate path that reorders stored photos on the server. Two parallel lists feed
 * the grid: img_uri holds the pending files and img_list_show their scaled bitmaps, and both keep
 * a trailing null entry that the adapter draws as the add tile. A tap on that tile opens
 * PhotoSelectorActivity, whose result reaches onActivityResult; it rebuilds both lists, refreshes
 * the grid and calls addPhoto right away. After a successful upload the cached files are deleted
 * through DeleteFolder and both lists shrink back to the single placeholder. Drag callbacks
 * reorder photo_list, and when the drag stops sortPhoto sends the new position.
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
import android.os.Handler;
import android.os.Message;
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
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.view.DragGridView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心，上传批发
 */
public class UserCenterAddActivity extends BaseActivity {
	private MyApp myApp;
	private String token;
	/**
	 * Request code for the picker; its result falls through into the ADD_PHOTOA branch of
	 * onActivityResult.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	/**
	 * Handled directly in onActivityResult, where the intent must carry a "filepaths" string list.
	 */
	private static final int ADD_PHOTOA = 4;
	private LayoutInflater inflater;
	/**
	 * Created anew for each upload and handed to HttpMultipartPost; onBackPressed closes it
	 * instead of leaving while it is showing.
	 */
	private CustomAlertDialog progressDialog;

	/** 批发图 */
	private DragGridView mDragGridView;
	private GridAdapter goodsAdapter;
	/**
	 * Photos already stored on the server, filled by loadData and reordered by the drag listener.
	 */
	private List<PicBean> photo_list = new ArrayList<PicBean>();
	/**
	 * Overwritten by every getView call, so it refers to the most recently inflated cell, and that
	 * cell is the one the layout listener measures.
	 */
	private ImageView item_image;

	// 上传商品，图片选择、裁剪
	private ArrayList<UploadGoodsBean> img_uri = new ArrayList<UploadGoodsBean>();
	private Bitmap bitmap;
	private Boolean is_move = false;

	private Dialog windowsBar;
	/**
	 * Photo that sits at the target index after the last onChange; stopMove sends its id.
	 */
	PicBean picBean;
	/**
	 * Target index of the last onChange, sent to the server one-based.
	 */
	private int temp_to;

	private SharedPreferences sp;
	private String merchant_id;
	private String owner_id;
	private UrlBean urlBean;
	private String sign;
	private Map<String, String> map;
	/**
	 * Index i holds the preview of img_uri entry i, because both lists are rebuilt together and
	 * tapping a preview removes the same position from each.
	 */
	private List<Bitmap> img_list_show = new ArrayList<Bitmap>();
	/**
	 * Cell size taken from the first laid-out grid cell and used as the target size in
	 * convertToBitmap.
	 */
	private int heightOffset;
	private int widthOffset;
	CenterBean centerBean;
	private int takeindex = 0;
	private String filePath;

	// 上传结果处理：删除缓存图片，成功后进入店铺首页
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 1 expects msg.obj to be the server's JSONObject reply.
			switch (msg.what) {
			case 1:
				JSONObject object = (JSONObject) msg.obj;
				for (int i = 0; i < img_uri.size(); i++) {
					if (img_uri.get(i) != null) {
						DeleteFolder(img_uri.get(i).getUrl());
					}
				}
				// A reply counts as a success when its text contains both "code" and ":0"; for
				// example {"code":0} opens ShopMainActivity and closes this screen.
				if (object != null && object.toString().contains("code")) {
					if (object.toString().contains(":0")) {
						Intent intent = new Intent(UserCenterAddActivity.this,
								ShopMainActivity.class);
						startActivity(intent);
						finish();
						break;
					}
					// Any other reply that has a code shows the msg from its data object.
					AlertHelper.create1BTAlert(UserCenterAddActivity.this,
							object.getJSONObject("data").getString("msg"));
					break;
				}
				// A reply with no "code" is shown as raw JSON text.
				AlertHelper.create1BTAlert(UserCenterAddActivity.this,
						object.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenteredit);
		inflater = getLayoutInflater();
		// The screen size is stored before the views are built.
		Config.ScreenMap = Config.getScreenSize(this, this);
		// initData runs first because the adapter attached in initView reads img_list_show.
		initData();
		initView();
	}

	private void initData() {
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();

		// Seeding both lists with null gives a grid count of 1, which shows only the add tile.
		img_uri.add(null);
		img_list_show.add(null);
	}

	private void initView() {
		// 标题或按钮
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("图片编辑");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 拖动批发图、发布图
		mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
		goodsAdapter = new GridAdapter();
		mDragGridView.setAdapter(goodsAdapter);
		mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
			private PicBean temp;

			@Override
			public void onChange(int from, int to) {
				// 网格显示的是待上传的图片，photo_list 里没有的位置不排序
				if (from >= photo_list.size() || to >= photo_list.size()) {
					return;
				}
				// The swaps bubble the dragged item to the target; on [A,B,C,D] a drag from 1 to 3
				// gives [A,C,B,D] and then [A,C,D,B], and set(3, B) keeps B there.
				temp = photo_list.get(from);
				is_move = true;
				// 直接交互item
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

				// 加入，接着下一个tem
				picBean = photo_list.get(to);

			}

			@Override
			public void stopMove() {
				is_move = false;
				if (picBean != null) {
					// The drop index becomes a one-based sort order: index 3 is sent as 4.
					sortPhoto(picBean.getId(), temp_to + 1);
				}
				goodsAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Fetches the Topicindex data and replaces photo_list with its photo list.
	 */
	private void loadData() {
		MyNet.Inst().Topicindex(this, token, merchant_id, owner_id,
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						// An alert is made only while netAlert is still null, so repeated network
						// errors reuse one dialog.
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									UserCenterAddActivity.this, data);
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						centerBean = JSON.parseObject(
								data.getString("data"), CenterBean.class);
						photo_list.clear();
						photo_list.addAll(centerBean.getPhoto_list());
						goodsAdapter.notifyDataSetChanged();
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(UserCenterAddActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * 排序
	 * 
	 * @param id
	 *            图片ID
	 * @param sort_order
	 *            排序ID
	 */
	public void sortPhoto(String id, int sort_order) {
		// Each of the three callbacks first closes windowsBar if it is showing, then reports the
		// result.
		MyNet.Inst().sortPhoto(this, token, merchant_id, id, sort_order,
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									UserCenterAddActivity.this, data);
							netAlert.show();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(UserCenterAddActivity.this,
								data.getString("msg"));
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(UserCenterAddActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * 批发图,上传批发图(上传文件)
	 */
	public void addPhoto() {
		// 只有末尾的添加占位项时提示添加图片
		if (img_uri.size() == 1) {
			AlertHelper.create1BTAlert(this, "请添加图片");
			return;
		}

		// The count includes the trailing null, so 9 images plus the placeholder (size 10) pass
		// and 10 images (size 11) are refused.
		if (img_uri.size() > 10) {
			AlertHelper.create1BTAlert(this, "最多可以发布9张");
			return;
		}

		// urlBean supplies the endpoint and the version, time and noncestr values that are sent as
		// form fields with the files.
		urlBean = MyNet.Inst().addPhoto(this, token, merchant_id, owner_id);
		map = new HashMap<String, String>();
		map.put("version", urlBean.getVersion());
		map.put("time", urlBean.getTime());
		map.put("noncestr", urlBean.getNoncestr());
		map.put("token", token);
		map.put("merchant_id", merchant_id);
		// These two fields select the topicphoto add action on the server.
		map.put("c", "topicphoto");
		map.put("a", "add");
		map.put("owner_id", owner_id);

		progressDialog = new CustomAlertDialog(this);
		// Sends every img_uri entry under the field name "FILES", with progressDialog showing
		// progress.
		HttpMultipartPost post = new HttpMultipartPost(this, progressDialog,
				urlBean.getApiUri(), "FILES", img_uri, map,
				new UploadCallback() {
					@Override
					public void onSuccessData(JSONObject data) {
						// On success the cached files are deleted and both lists go back to the
						// single placeholder, leaving only the add tile.
						for (int i = 0; i < img_uri.size(); i++) {
							if (img_uri.get(i) != null) {
								DeleteFolder(img_uri.get(i).getUrl());// 上传成功删除缓存图片
							}
						}
						img_uri.clear();
						img_uri.add(null);
						img_list_show.clear();
						img_list_show.add(null);
						goodsAdapter.notifyDataSetChanged();
						AlertHelper.create1BTAlert(UserCenterAddActivity.this,
								data.getString("msg"),
								new AlertCallback() {

									@Override
									public void onConfirm(String data) {
									}

									@Override
									public void onCancel() {
									}
								});
					}

					@Override
					public void onEorrData(JSONObject data) {
						AlertHelper.create1BTAlert(UserCenterAddActivity.this,
								data.getString("msg"));
					}
				});
		post.execute();
	}

	// 商品图的展示adapter
	class GridAdapter extends BaseAdapter implements ListAdapter {

		@Override
		public int getCount() {
			// The count includes the trailing placeholder, so it is always at least 1 once
			// initData has run.
			return img_list_show.size();
		}

		@Override
		public Object getItem(int position) {
			return img_list_show.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh view is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.grid_user_item, null);
			item_image = (ImageView) view.findViewById(R.id.item_image);
			// 二、获取项布局控件的尺寸（异步操作）
			try {
				// Size is known only after layout, so the listener reads it once and then removes
				// itself, using the older method name below API 16.
				item_image.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							public void onGlobalLayout() {
								widthOffset = item_image.getWidth();
								heightOffset = item_image.getHeight();
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									item_image.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									item_image.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
							}
						});

			} catch (Exception e) {

			}
			// The last cell is the add tile and opens the picker with CAMERA_WITH_DATA.
			if (position == img_list_show.size() - 1) {
				item_image.setBackgroundResource(R.drawable.add_the_goods_on);
				item_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CommonUtils.launchActivityForResult(
								UserCenterAddActivity.this,
								PhotoSelectorActivity.class, CAMERA_WITH_DATA);
					}
				});
			} else {
				item_image.setImageBitmap(img_list_show.get(position));

				item_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The position is fixed when the cell is built, and notifyDataSetChanged
						// rebuilds every cell so the other positions stay correct after a removal.
						String img_url = img_uri.remove(position).getUrl();
						img_list_show.remove(position);
						DeleteFolder(img_url);// 删除缓存未选中图片
						goodsAdapter.notifyDataSetChanged();
					}
				});
			}
			return view;
		}

	}

	/**
	 * 调整图片尺寸，防止oom
	 * 
	 * @return
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		// Decodes in two passes: bounds only, then pixels with subsampling, and finally stretches
		// to exactly w by h, which ignores the aspect ratio.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture,只读取图片大小，不加载带内存中
		opts.inJustDecodeBounds = true;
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
		// For a 2000x1500 image into 200x150, both ratios are 10 and the sample size is 10; for an
		// image smaller than the target, scale stays 0, which the decoder treats as no
		// subsampling.
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(decoded);
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}

	// 读取图片属性：旋转的角度
	private int getBitmapDegree(String path) {
		// Maps the EXIF orientation to 0, 90, 180 or 270; other orientation values and read errors
		// give 0.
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
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 旋转图片
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// If rotation runs out of memory, the original bitmap is returned unchanged.
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// The source is recycled only when a different bitmap came back, so callers must use the
		// returned bitmap and not the one they passed in.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 删除文件夹和文件夹里面的文件
	 * 
	 * @param sPath
	 */
	public void DeleteFolder(String sPath) {
		// A path that does not exist is silently ignored.
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (file.exists()) {
			if (file.isFile()) { // 判断是否为文件
				// This overrides Context.deleteFile so that it takes a full path instead of a
				// private file name.
				deleteFile(sPath); // 为文件时调用删除文件方法
			} else { // 为目录时调用删除目录方法
				deleteDirectory(sPath);
			}
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param sPath
	 */
	@Override
	public boolean deleteFile(String sPath) {
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
		}
		return false;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 */
	public void deleteDirectory(String sPath) {
		File dirFile = new File(sPath);
		// Children are removed first because File.delete removes a directory only when it is
		// empty.
		File[] files = dirFile.listFiles();// 删除子文件
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) { // 删除子文件
				deleteFile(files[i].getAbsolutePath());
			} else { // 删除子目录
				deleteDirectory(files[i].getAbsolutePath());
			}
		}
		dirFile.delete();
	}

	@Override
	public void onBackPressed() {
		// The base handling runs after result code 110 is set, and only when no upload progress
		// dialog is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		} else {
			setResult(110);
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// With no result intent the method breaks without reaching the ADD_PHOTOA code.
			if (data == null) {
				break;
			}
			// An empty or missing "photos" list returns early, which also skips the super call.
			List<String> list = (List<String>) data.getExtras()
					.getSerializable("photos");
			if (list == null || list.isEmpty()) {
				return;
			}
			ArrayList<String> rpaths = new ArrayList<String>();
			rpaths.clear();
			for (int i = 0; i < list.size(); i++) {
				rpaths.add(list.get(i));
			}
			// the picker's file paths go on to ADD_PHOTOA as its "filepaths"
			data.putStringArrayListExtra("filepaths", rpaths);

		// Reached directly for ADD_PHOTOA, or by falling through from the picker case with the
		// same intent.
		case ADD_PHOTOA:
			if (data != null) {
				// 二、批发图,上传
				if (img_uri.size() > 0) {
					// The trailing placeholder is dropped so new files are appended before the add
					// tile.
					img_uri.remove(img_uri.size() - 1);
				}
				img_list_show.clear();
				ArrayList<String> filepaths = data
						.getStringArrayListExtra("filepaths");
				for (int i = 0; i < filepaths.size(); i++) {
					img_uri.add(new UploadGoodsBean(filepaths.get(i), false));
				}

				// Every pending file is decoded again, not only the new ones: 2 pending files plus
				// 3 picked gives 5 previews, and then one placeholder is appended to each list.
				for (int i = 0; i < img_uri.size(); i++) {
					if (img_uri.get(i) != null) {
						bitmap = convertToBitmap(img_uri.get(i).getUrl(),
								widthOffset, heightOffset);
						img_list_show.add(bitmap);
					}
				}
				img_list_show.add(null);
				img_uri.add(null);
				goodsAdapter.notifyDataSetChanged();
				// The upload starts right after every pick, so the grid's remove tap only affects
				// files that are still waiting for it.
				addPhoto();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
