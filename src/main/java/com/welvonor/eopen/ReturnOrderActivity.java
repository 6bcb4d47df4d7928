/*
 * Collects a return request for one order item and posts it, with optional photos, as a multipart
 * upload. The order data comes in through intent extras, and the return mode is either fixed or
 * chosen with radio buttons. Each mode change fetches that mode's reason list, which fills
 * reasonNames, getIdMap and the preselected id. Photos picked in a selector activity are kept in
 * two parallel lists: img_uri holds the file paths for upload and img_list_show holds the scaled
 * bitmaps for the grid. The selected files are deleted after a successful upload and again in
 * onDestroy, and both exits return result code 150 with the isSuccess flag.
 */
package com.welvonor.eopen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.Return_Bean;
import com.welvonor.eopen.bean.Return_Products_Bean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.MyEncryptor;
import com.welvonor.eopen.view.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ReturnOrderActivity extends BaseActivity {
	private View left_RL;
	private EditText user_tip, return_price, expense_edit;
	private TextView top_tittle;
	private GridGoodsAdapter gridAdapter;
	/**
	 * return_mode is sent both to the reason lookup and to the submit request; it starts as "2"
	 * and initView sets it to "1" or "2".
	 */
	private String return_mode = "2", price, expense, return_expense_str,
			merchant_id, sku_id, id, order_product_id, token, user_tip_str;
	private RadioButton refund_all, return_type;
	private SharedPreferences sp;
	private MyGridView goods_GV;
	private Map<String, String> map;
	private UrlBean urlBean;
	private CustomAlertDialog progressDialog;
	private Return_Products_Bean pro_InfoBean;
	private int heightOffset, widthOffset;
	private String[] reasonNames;
	/**
	 * Ends with a null entry that the grid draws as the add-photo cell, so its size is the photo
	 * count plus one.
	 */
	private List<Bitmap> img_list_show = new ArrayList<Bitmap>();
	private List<Return_Bean> why_list = new ArrayList<Return_Bean>();
	private Button reason_btn;// 退货理由选择
	private String selectReason_id;
	/**
	 * Index-aligned with img_list_show after the first pick, including a trailing null; the grid's
	 * delete handler relies on this by removing the same position from both lists.
	 */
	private ArrayList<UploadGoodsBean> img_uri = new ArrayList<UploadGoodsBean>();
	private Boolean isDeliver = true;
	private RadioGroup radiogroup;
	private Boolean isCm = false;
	private TextView refund_all_textView;
	/**
	 * Maps each reason name shown in the sheet to its id, so the id for a picked name can be
	 * looked up.
	 */
	private Map<String, String> getIdMap = new HashMap<String, String>();
	private MyApp myApp;
	private LayoutInflater inflater;
	/**
	 * Set only by the upload success callback and passed back to the caller on every exit path.
	 */
	private boolean isSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_returnorder);
		// Refreshes the shared screen-size map before any layout work.
		Config.ScreenMap = Config.getScreenSize(this, this);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// initData must run first, because initView reads price, isCm and isDeliver and uses
		// reason_btn, which initData looks up.
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the local files behind each picked photo; the trailing null placeholder is
		// skipped.
		if (img_uri != null && img_uri.size() != 0) {
			for (int i = 0; i < img_uri.size(); i++) {
				if (img_uri.get(i) != null) {
					DeleteFolder(img_uri.get(i).getUrl());
				}
			}
		}
	}

	private void initData() {
		// A missing extra falls back to true here and to false for isCm, which picks the
		// radio-group layout.
		isDeliver = getIntent().getBooleanExtra("isDeliver", true);
		price = getIntent().getStringExtra("price");
		expense = getIntent().getStringExtra("expense");
		order_product_id = getIntent().getStringExtra("order_product_id");
		isCm = getIntent().getBooleanExtra("isCm", false);
		reason_btn = (Button) this.findViewById(R.id.reason_btn);
		// Seeds the grid with only the add cell, so it shows one tile before any photo is picked.
		img_list_show.add(null);
	}

	private void initView() {
		top_tittle = (TextView) this.findViewById(R.id.top_tittle);
		left_RL = this.findViewById(R.id.left_RL);
		top_tittle.setText("退货申请");
		refund_all = (RadioButton) this.findViewById(R.id.refund_all);
		return_type = (RadioButton) this.findViewById(R.id.return_type);
		return_price = (EditText) this.findViewById(R.id.return_price);
		expense_edit = (EditText) this.findViewById(R.id.expense_edit);
		user_tip = (EditText) this.findViewById(R.id.user_tip);
		View submit_TV = this.findViewById(R.id.submit_TV);
		goods_GV = (MyGridView) this.findViewById(R.id.goods_GV);
		refund_all_textView = (TextView) this
				.findViewById(R.id.refund_all_textView);
		radiogroup = (RadioGroup) this.findViewById(R.id.radiogroup);
		gridAdapter = new GridGoodsAdapter();
		goods_GV.setAdapter(gridAdapter);

		return_price.setText(price);
		// The freight refund starts at "0", which passes the fee check in submit against any
		// non-negative purchase fee.
		expense_edit.setText("0");
		// Puts the cursor after the prefilled amount; this dereferences the "price" extra.
		return_price.setSelection(price.length());

		submit_TV.setOnClickListener(submit);
		// With isCm, or when the item was not delivered, mode "1" is fixed and the radio group is
		// hidden. Reasons are fetched for the chosen mode in every case.
		if (isCm) {
			refund_all_textView.setVisibility(View.VISIBLE);
			return_mode = "1";
			radiogroup.setVisibility(View.GONE);
			getRetrunReason();
		} else {
			if (isDeliver) {
				refund_all_textView.setVisibility(View.GONE);
				return_mode = "2";
				radiogroup.setVisibility(View.VISIBLE);
			} else {
				refund_all_textView.setVisibility(View.VISIBLE);
				return_mode = "1";
				radiogroup.setVisibility(View.GONE);
			}
			getRetrunReason();
		}
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("isSuccess", isSuccess);
				setResult(150, intent);
				finish();
			}
		});
		reason_btn.setOnClickListener(sheetExpress_click);
		// Each radio click sets its mode and fetches a new reason list, which replaces the current
		// selection with that list's first reason.
		refund_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				return_mode = "2";
				getRetrunReason();
			}
		});
		return_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				return_mode = "1";
				getRetrunReason();
			}
		});
		
		user_tip.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Keeps the cursor at the end after each edit.
				user_tip.setSelection(str.length());// 设置光标定位在文本末尾
			}
		});
		
	}

	/* ------------ 选择退货理由 ----------- */
	View.OnClickListener sheetExpress_click = new View.OnClickListener() {
		public void onClick(View v) {

			// reasonNames stays null until the first successful reason fetch, so the sheet opens
			// only after a list has loaded.
			if (reasonNames == null || reasonNames.length == 0) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this, "请先选择银行");
			} else {
				showExpressSheetDailog();
			}
		}
	};

	/**
	 * Shows reasonNames in an action sheet; the picked name becomes the button text and is looked
	 * up in getIdMap to set the id that submit sends.
	 */
	private void showExpressSheetDailog() {
		AddressQuickActionSheet.showExpressSheet(this, reasonNames,
				new AddressQuickActionSheet.OnActionExpressSheetSelected() {
					@Override
					public void onClick(String express_str) {
						reason_btn.setText(express_str);
						id = getIdMap.get(express_str);
					}
				});
	}

	View.OnClickListener submit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			price = return_price.getText().toString().trim();
			user_tip_str = user_tip.getText().toString().trim();
			return_expense_str = expense_edit.getText().toString().trim();
			// Checks run in this order and stop at the first failure. The freight comparison is
			// skipped when the "expense" extra or the typed fee does not parse as a number.
			if (StringUtils.isEmpty(reason_btn.getText().toString())) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this, "退款原因不能为空");
			} else if (StringUtils.isEmpty(price)) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this, "退款不能为空");
			} else if (StringUtils.isNotEmpty(return_expense_str)
					&& feeExceeds(return_expense_str, expense)) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this,
						"退运费不能大于购买运费");
			} else if (img_uri.size() > 5) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this, "图片最多三张！");
			} else {
				// MyNet builds the request metadata (version, time, nonce, API URI), and the same
				// values are copied into the form fields sent with the upload.
				urlBean = MyNet.Inst().Applyreturn(ReturnOrderActivity.this,
						token, merchant_id, order_product_id, price, id,
						return_expense_str, user_tip_str, return_mode);
				map = new HashMap<String, String>();
				map.put("version", urlBean.getVersion());
				map.put("time", urlBean.getTime());
				map.put("noncestr", urlBean.getNoncestr());
				map.put("token", token);
				map.put("order_product_id", order_product_id);
				map.put("return_money", price);
				map.put("reason_id", id);
				map.put("express_fee", return_expense_str);
				map.put("return_mode", return_mode);
				map.put("reason_msg", user_tip_str);
				map.put("merchant_id", merchant_id);

				progressDialog = new CustomAlertDialog(
						ReturnOrderActivity.this);
				// The upload sends img_uri under the "FILES" field along with the form map; the
				// dialog passed in is handed to the post object.
				HttpMultipartPost httpMultipartPost = new HttpMultipartPost(
						ReturnOrderActivity.this, progressDialog,
						urlBean.getApiUri(), "FILES", img_uri, map,
						new UploadCallback() {

							@Override
							public void onSuccessData(JSONObject data) {
								// The photo files are deleted only on success, so after a failure
								// they stay on disk for another attempt until onDestroy.
								for (int i = 0; i < img_uri.size(); i++) {
									if (img_uri.get(i) != null) {
										DeleteFolder(img_uri.get(i).getUrl());
									}
								}
								// Broadcast 45 is sent before the alert, so listeners get it even
								// if the user never confirms.
								sendBroadcast(BroadcastDefine
										.createIntent(45));
								isSuccess = true;
								AlertHelper.create1BTAlert(
										ReturnOrderActivity.this,
										data.getString("msg"),
										new AlertCallback() {
											@Override
											public void onConfirm(String data) {
												// Confirming returns the same result code 150 as the
												// back button and the title-bar back view, but with
												// isSuccess now true.
												Intent intent = new Intent();
												intent.putExtra("isSuccess",
														isSuccess);
												setResult(150, intent);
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
										ReturnOrderActivity.this,
										data.getString("msg"));
							}
						});
				httpMultipartPost.execute();
			}
		}
	};

	/**
	 * Fetches the reason list for the current return_mode; network and server errors are shown in
	 * an alert, and parse failures are only logged.
	 */
	private void getRetrunReason() {
		MyNet.Inst().Returnreason(this, token, merchant_id, return_mode,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(ReturnOrderActivity.this,
								data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							// Rebuilds the reason names for the current return_mode and preselects
							// the first one, so id is set before submit. An empty list clears
							// the button text and id. getIdMap is never cleared, and a repeated name keeps the
							// id seen last.
							why_list.clear();
							why_list.addAll(JSON.parseArray(
									data.getString("data"), Return_Bean.class));
							reasonNames = new String[why_list
									.size()];
							for (int i = 0; i < why_list.size(); i++) {
								reasonNames[i] = why_list
										.get(i).getReason_name();
								getIdMap.put(reasonNames[i], why_list.get(i)
										.getId());
							}
							id = why_list.isEmpty() ? null : why_list.get(0).getId();
							reason_btn.setText(why_list.isEmpty() ? "" : why_list.get(0).getReason_name());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(ReturnOrderActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * Compares both strings as doubles; for example "12.5" against "10" gives true, while a blank,
	 * non-numeric or null value is caught and gives false, so the check passes.
	 */
	private boolean feeExceeds(String fee, String limit) {
		try {
			return Double.parseDouble(fee) > Double.parseDouble(limit);
		} catch (RuntimeException e) {
			return false;
		}
	}

	// --- 加载图片需要以下方法 --
	private Bitmap drawable2Bitmap(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		return bitmap;
	}

	/**
	 * Encodes losslessly as PNG, for which the quality argument has no effect, and Base64.DEFAULT
	 * inserts line breaks into the output.
	 */
	public String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		String string = Base64.encodeToString(bStream.toByteArray(),
				Base64.DEFAULT);
		return string;
	}

	/**
	 * Returns true only when all three strings are non-empty; otherwise it shows an alert and
	 * returns false.
	 */
	private Boolean checkString(String phone, String name, String num) {
		Boolean boo = false;
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(name)
				|| StringUtils.isEmpty(num)) {
			AlertHelper.create1BTAlert(ReturnOrderActivity.this, "请填写完整信息");
		} else {
			boo = true;
		}
		return boo;
	}

	/**
	 * Wraps selectReason_id and sku_id into a one-element list, serializes it to JSON and returns
	 * the encrypted text from MyEncryptor.
	 */
	private String getReturn_products() {
		List<Return_Products_Bean> info_list = new ArrayList<Return_Products_Bean>();
		pro_InfoBean = new Return_Products_Bean();
		pro_InfoBean.setExchange_reason_id(selectReason_id);
		pro_InfoBean.setSku_id(sku_id);
		info_list.add(pro_InfoBean);
		return MyEncryptor.Instance().encrypt(
				JSONObject.toJSONString(info_list));

	}

	private void showChoosePicture() {
		Intent intent = new Intent(this, PhotoAlbumActivity.class);
		startActivityForResult(intent, 4);
	}

	/**
	 * Asks the camera app to write the photo to image.jpg in the external storage root and uses
	 * request code 2.
	 */
	private void showTakePicture() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), "image.jpg")));
		startActivityForResult(intent, 2);
	}

	/* ---------- item gv begin -------- */
	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {
		class ViewHolder {
			TextView sku_TV, account_TV;
			View LL;
			ImageView add_IB, delete_IV;
		}

		@Override
		public int getCount() {
			return img_list_show.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new view is inflated on every call and convertView is never reused, so no holder
			// state carries over between positions.
			convertView = inflater.inflate(R.layout.grid_return_last_item, null);
			final ImageView add_IB = (ImageView) convertView
					.findViewById(R.id.add_IB);
			final ImageView delete_IV = (ImageView) convertView
					.findViewById(R.id.delete_IV);

			// 记录格子尺寸，用于缩放所选图片
			add_IB.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {

							widthOffset = add_IB.getWidth();
							heightOffset = add_IB.getHeight();

							// Below API 16 only the older, deprecated remove method exists; the
							// listener removes itself after the first layout pass.
							if (Build.VERSION.SDK_INT < 16)
								add_IB.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							else
								add_IB.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
						}
					});

			if (img_list_show.get(position) != null) {
				add_IB.setImageBitmap(img_list_show.get(position));

				delete_IV.setVisibility(View.VISIBLE);
				// position is captured when the tile is built, and notifyDataSetChanged rebuilds
				// every tile, so later clicks use the shifted indices.
				delete_IV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						img_uri.remove(position);
						img_list_show.remove(position);
						gridAdapter.notifyDataSetChanged();
					}
				});

			}
			// Runs after the photo branch, so on the last tile the delete icon is always hidden
			// and the tap opens the photo selector with request code 0.
			if (position == img_list_show.size() - 1) {
				delete_IV.setVisibility(View.GONE);
				add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
				add_IB.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.launchActivityForResult(
								ReturnOrderActivity.this,
								PhotoSelectorActivity.class, 0);
					}
				});
			}
			return convertView;
		}
	}

	/* ---------- item gv end -------- */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			// Only request code 0 (the photo selector) is handled; a null result such as a
			// cancelled pick leaves both lists as they were.
			if (data != null) {
				@SuppressWarnings("unchecked")
				List<String> paths = (List<String>) data.getExtras()
						.getSerializable("photos");
				// Drops the trailing null placeholder before appending, so repeated picks add to
				// earlier photos rather than replacing them; e.g. [a, null] plus [b] becomes [a,
				// b, null].
				if (img_uri.size() > 0) {
					img_uri.remove(img_uri.size() - 1);
				}
				// Every bitmap is decoded again from img_uri, so the display list is rebuilt to
				// match the path list.
				img_list_show.clear();
				for (int i = 0; i < paths.size(); i++) {
					img_uri.add(new UploadGoodsBean(paths.get(i), false));
				}

				for (int i = 0; i < img_uri.size(); i++) {
					if (img_uri.get(i) != null) {
						img_list_show.add(convertToBitmap(
								img_uri.get(i).getUrl(), widthOffset,
								heightOffset));
					}
				}
				img_list_show.add(null);
				img_uri.add(null);
				gridAdapter.notifyDataSetChanged();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * First reads only the bounds to pick a sample size. For example, 1200x800 into a 200x200 cell
	 * gives ratios 6 and 4, so inSampleSize is 6, which the decoder may round down to a power of
	 * two. The result is then stretched to exactly w by h, so the aspect ratio is not kept. Images
	 * that already fit keep a scale of 0, which the decoder treats as no subsampling.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为true,只解析图片尺寸，不分配像素内存
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		if (width > w || height > h) {
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
				BitmapFactory.decodeFile(path, opts));
		return Bitmap.createScaledBitmap(weak.get(), w, h, true);
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other value, or a file whose
	 * EXIF cannot be read, gives 0.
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
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Rotates into a new bitmap and recycles the source only when a new one was made; if
	 * allocation fails, the unrotated input is returned and stays valid.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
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
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 删除文件或目录
	 * 
	 * @param sPath
	 *            被删除文件或目录的路径
	 */
	public void DeleteFolder(String sPath) {
		// A missing path returns quietly; otherwise files and directories go to separate helpers.
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) {
			return;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				deleteDirectory(sPath);
			}
		}
	}

	/**
	 * Overrides Context.deleteFile to take an absolute path rather than a private app file name,
	 * and returns false whether or not the delete succeeded.
	 */
	@Override
	public boolean deleteFile(String sPath) {
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
		}
		return false;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 */
	public void deleteDirectory(String sPath) {
		// Deletes depth-first, removing files and subdirectories before the directory itself,
		// since File.delete cannot remove a directory that is not empty.
		File dirFile = new File(sPath);
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				deleteFile(files[i].getAbsolutePath());
			} // 删除子目录
			else {
				deleteDirectory(files[i].getAbsolutePath());
			}
		}

		// 删除当前目录
		dirFile.delete();
	}

	/**
	 * Produces a 32-character hex string by removing the dashes from a random UUID.
	 */
	private String getNoncestr() {
		return UUID.randomUUID().toString().trim()
				.replaceAll("-", "").trim();

	}

	@Override
	public void onBackPressed() {
		// Returns the same result code and flag as the title-bar back view before finishing.
		Intent intent = new Intent();
		intent.putExtra("isSuccess", isSuccess);
		setResult(150, intent);
		finish();
		super.onBackPressed();
	}
}
