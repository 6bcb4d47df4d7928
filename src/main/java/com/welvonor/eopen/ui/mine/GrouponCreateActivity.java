/*
 * Runs a form screen that creates a new group-buy offer or, when launched with the "edit" extra,
 * edits an existing one passed in as a GrouponBean. Text fields, date-time pickers, a goods picker
 * and a camera or gallery image crop fill member strings that commit() validates and submits. With
 * no locally cropped image, it sends a plain API request carrying a remote picture URL. Otherwise
 * it sends a multipart upload of the cropped file. Either way, success broadcasts a refresh and
 * closes the screen, and local temporary image files are deleted after upload or when the activity
 * is destroyed.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GrouponBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DateTimePickDialogUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GrouponCreateActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private EditText et_groupon_create_title, et_groupon_create_price, et_groupon_create_people_num, et_groupon_create_people_per,
			et_groupon_create_rebate, et_groupon_create_time_limit;
	private ImageView iv_groupon_create_pic;
	private LinearLayout llyt_groupon_create_pic, llyt_groupon_create_time_limit;
	private TextView tv_groupon_create_start_time, tv_groupon_create_end_time, tv_groupon_create_goods, tv_groupon_create_rebate,
			tv_groupon_create_commit;
	/**
	 * Seed values for the pickers, recomputed from the current clock on every tap.
	 */
	private String initStartDateTime, initEndDateTime;// 初始化开始时间
	private CustomAlertDialog progressDialog;
	private UrlBean urlBean;
	private Map<String, String> map;
	private MyApp myApp;
	/**
	 * Form values that are sent to the server; they are filled from the edit bean, picker
	 * callbacks, the goods result, and finally by checkString() just before submitting. An empty
	 * tuan_id means a new offer.
	 */
	private String token, merchant_id, name, price, rebate, join_num, start_time, end_time, product_id, buying_limit, tuan_id = "",
			time_limit, pic;
	/**
	 * Remote image URL taken from the edited offer or from the chosen goods; it is submitted only
	 * when no local image is pending.
	 */
	private String picUrl;
	/**
	 * Read before initView(), which branches on it for the title and prefill.
	 */
	private boolean edit;// 是否编辑

	/**
	 * Receives the goods picker result; only element 0 is ever read.
	 */
	public ArrayList<ShopGoodsBean> mygoodlist = new ArrayList<ShopGoodsBean>();
	/**
	 * Local cropped image files waiting for upload, holding at most one entry because it is
	 * cleared before each add. A non-empty list switches commit() to the multipart path.
	 */
	private ArrayList<UploadGoodsBean> img_uri = new ArrayList<UploadGoodsBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupon_create);
		mContext = this;
		Config.ScreenMap = Config.getScreenSize(this, this);
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		edit = getIntent().getBooleanExtra("edit", false);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.top_tittle);
		if (edit) {
			title.setText("编辑拼团");
		} else {
			title.setText("创建拼团");
		}

		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_groupon_create_title = (EditText) findViewById(R.id.et_groupon_create_title);
		tv_groupon_create_start_time = (TextView) findViewById(R.id.tv_groupon_create_start_time);
		tv_groupon_create_end_time = (TextView) findViewById(R.id.tv_groupon_create_end_time);
		tv_groupon_create_goods = (TextView) findViewById(R.id.tv_groupon_create_goods);

		et_groupon_create_price = (EditText) findViewById(R.id.et_groupon_create_price);
		et_groupon_create_people_num = (EditText) findViewById(R.id.et_groupon_create_people_num);
		et_groupon_create_people_per = (EditText) findViewById(R.id.et_groupon_create_people_per);
		et_groupon_create_rebate = (EditText) findViewById(R.id.et_groupon_create_rebate);
		tv_groupon_create_rebate = (TextView) findViewById(R.id.tv_groupon_create_rebate);

		iv_groupon_create_pic = (ImageView) findViewById(R.id.iv_groupon_create_pic);
		llyt_groupon_create_pic = (LinearLayout) findViewById(R.id.llyt_groupon_create_pic);
		et_groupon_create_time_limit = (EditText) findViewById(R.id.et_groupon_create_time_limit);
		llyt_groupon_create_time_limit = (LinearLayout) findViewById(R.id.llyt_groupon_create_time_limit);
		tv_groupon_create_commit = (TextView) findViewById(R.id.tv_groupon_create_commit);
		if (edit) {
			// Copies the offer into the members so an unchanged start time, end time or product
			// can be resubmitted without reopening any picker.
			GrouponBean mGrouponBean = (GrouponBean) getIntent().getSerializableExtra("GrouponBean");
			name = mGrouponBean.getName();
			price = mGrouponBean.getPrice();
			rebate = mGrouponBean.getRebate();
			start_time = mGrouponBean.getStart_time();
			end_time = mGrouponBean.getEnd_time();
			product_id = mGrouponBean.getProduct_id();
			join_num = mGrouponBean.getJoin_num();
			time_limit = mGrouponBean.getTime_limit();
			tuan_id = mGrouponBean.getId();
			buying_limit = mGrouponBean.getBuying_limit();

			et_groupon_create_title.setText(name);
			tv_groupon_create_start_time.setText(start_time);
			tv_groupon_create_end_time.setText(end_time);
			tv_groupon_create_goods.setText(mGrouponBean.getProduct_name());
			et_groupon_create_price.setText(price);
			et_groupon_create_people_num.setText(join_num);
			et_groupon_create_people_per.setText(buying_limit);
			et_groupon_create_rebate.setText(rebate);
			et_groupon_create_time_limit.setText(time_limit);
			// Shows the total rebate as the per-person rebate times the join count, e.g. "2.5" and
			// "4" give ￥10.0; both strings must be numeric.
			double per = Double.parseDouble(rebate);
			int num = Integer.parseInt(join_num);
			double total = per * num;
			tv_groupon_create_rebate.setText("￥" + total);

			// Kept so a commit without a newly cropped photo resends the existing picture.
			picUrl = mGrouponBean.getPic();
			ImageLoader.getInstance().displayImage(picUrl, iv_groupon_create_pic);

			System.out.println("picUrl---旧" + picUrl);
			System.out.println("product_id---旧" + product_id);
			System.out.println("tuan_id---旧" + tuan_id);
		}
		// Watchers are attached after the prefill, so the setText calls above are not reformatted
		// and do not trigger the total recalculation.
		setListener();
	}

	private void setListener() {
		tv_groupon_create_start_time.setOnClickListener(this);
		tv_groupon_create_end_time.setOnClickListener(this);
		tv_groupon_create_goods.setOnClickListener(this);
		llyt_groupon_create_pic.setOnClickListener(this);
		llyt_groupon_create_time_limit.setOnClickListener(this);
		tv_groupon_create_commit.setOnClickListener(this);

		// 设置输入格式
		et_groupon_create_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Truncates to two decimals: for "12.345" the dot is at index 2 and 6-1-2=3 digits
				// follow, so subSequence(0,5) gives "12.34".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						// setText re-enters this watcher with the shortened text, which passes
						// every check, so the recursion stops after one level; the cursor is moved
						// to the end.
						et_groupon_create_price.setText(s);
						et_groupon_create_price.setSelection(s.length());
					}
				}
				// substring(0) is the whole trimmed text, so only a lone "." matches; it becomes
				// "0." with the cursor placed after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_groupon_create_price.setText(s);
					et_groupon_create_price.setSelection(2);
				}

				// A leading zero not followed by a dot is cut back to "0", e.g. "05" becomes "0";
				// the early return skips nothing else, since this is the last rule.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_groupon_create_price.setText(s.subSequence(0, 1));
						et_groupon_create_price.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 设置输入格式
		et_groupon_create_rebate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Applies the same two-decimal, lone-dot and leading-zero rules as the price
				// field.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						et_groupon_create_rebate.setText(s);
						et_groupon_create_rebate.setSelection(s.length());
					}
				}
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_groupon_create_rebate.setText(s);
					et_groupon_create_rebate.setSelection(2);
				}

				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_groupon_create_rebate.setText(s.subSequence(0, 1));
						et_groupon_create_rebate.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the total only when both the rebate and the people count are
				// non-empty. The people-count field has no watcher, so the total refreshes only on
				// rebate edits.
				if (StringUtils.isNotEmpty(et_groupon_create_people_num.getText().toString())
						&& StringUtils.isNotEmpty(et_groupon_create_rebate.getText().toString())) {
					double per = Double.parseDouble(et_groupon_create_rebate.getText().toString());
					int num = Integer.parseInt(et_groupon_create_people_num.getText().toString());
					double total = per * num;
					tv_groupon_create_rebate.setText("￥" + total);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_groupon_create_start_time:// 开始时间
			try {
				// The chosen value reaches start_time only through onConfirm; cancelling leaves
				// the previous value.
				initStartDateTime = getTimeByCalendar();
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(GrouponCreateActivity.this, initStartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(tv_groupon_create_start_time, new AlertCallback() {

					@Override
					public void onConfirm(String data) {
						start_time = data;
					}

					@Override
					public void onCancel() {

					}
				});
			} catch (Exception e1) {
			}
			break;
		case R.id.tv_groupon_create_end_time:// 结束时间
			try {
				initEndDateTime = getTimeByCalendar();
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(GrouponCreateActivity.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(tv_groupon_create_end_time, new AlertCallback() {

					@Override
					public void onConfirm(String data) {
						end_time = data;
						// If no start time was picked yet, the end time is stored without any
						// ordering check or time-limit calculation.
						if (start_time == null) {
							return;
						}
						// This pattern must match the strings the picker returns; a ParseException
						// is only printed, and time_limit stays unchanged.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
						Date dateStart;
						Date dateEnd;
						try {
							dateStart = sdf.parse(start_time);
							dateEnd = sdf.parse(end_time);
							// An end time equal to or before the start shows a toast, but end_time
							// has already been overwritten above, and time_limit is left as it
							// was.
							if (dateEnd.before(dateStart) || dateEnd.equals(dateStart)) {
								Toast.makeText(mContext, "请正确选择结束时间", Toast.LENGTH_LONG).show();
							} else {
								long start = dateStart.getTime();
								long end = dateEnd.getTime();
								// Converts milliseconds to hours (3.6e6 ms per hour) and rounds
								// up, e.g. 10:00 to 13:30 gives 3.5, which becomes "4".
								double limit = (end - start) / 3.6e6;
								time_limit = (int) Math.ceil(limit) + "";
								et_groupon_create_time_limit.setText(time_limit);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel() {

					}
				});
			} catch (Exception e1) {
			}
			break;
		case R.id.tv_groupon_create_goods:// 选择商品
			// Request code 4 is matched in onActivityResult; the extras ask the picker for a
			// single selection.
			Intent intent = new Intent(this, SelectGoodsActivity.class);
			intent.putExtra("myselectNumber", 1);
			intent.putExtra("is_tuan", true);
			intent.putExtra("is_classify", true);
			startActivityForResult(intent, 4);
			break;
		case R.id.llyt_groupon_create_pic:// 选择图片
			ActionSheet.showPhotoSheet(mContext, new ActionSheet.OnActionSheetSelected() {
				@Override
				public void onClick(int whichButton) {
					// Button index 0 opens the camera and index 1 opens the gallery; any other
					// index does nothing.
					switch (whichButton) {
					case 0:
						showTakePicture();
						break;
					case 1:
						showChoosePicture();
						break;
					default:
						break;
					}
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});
			break;
		case R.id.llyt_groupon_create_time_limit:// 时间限制
			// Makes the time-limit field editable by hand and puts the cursor after its current
			// text.
			et_groupon_create_time_limit.setFocusable(true);
			et_groupon_create_time_limit.setFocusableInTouchMode(true);
			et_groupon_create_time_limit.requestFocus();
			et_groupon_create_time_limit.requestFocusFromTouch();
			et_groupon_create_time_limit.setSelection(et_groupon_create_time_limit.getText().toString().length());

			break;
		case R.id.tv_groupon_create_commit:// 确定提交
			commit();
			break;
		default:
			break;
		}

	}

	/** 调用拍照 */
	private void showTakePicture() {
		// 拍照
		ImageUtils.imageUriFromCamera = ImageUtils.createImagePathUri(mContext);
		// The output URI is kept in a static field because onActivityResult reads it back from
		// there to start cropping.
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);
		startActivityForResult(intent, ImageUtils.GET_IMAGE_BY_CAMERA);
	}

	/** 调用相册 */
	private void showChoosePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 1 is matched in onActivityResult, which passes the picked image URI on to
		// cropping.
		startActivityForResult(intent, 1);
	}

	private void commit() {
		// checkString() also copies the field text into the members, so it must run before either
		// request is built.
		if (!checkString()) {
			AlertHelper.create1BTAlert(mContext, "请正确填写拼团信息");
			return;
		} else {
			// Create mode always sends an empty id, even if a value was left over in the member.
			if (!edit) {
				tuan_id = "";
			}
			System.out.println("picUrl---新" + picUrl);
			System.out.println("product_id---新" + product_id);
			System.out.println("tuan_id---新" + tuan_id);
			// An empty img_uri means no new local image, so the remote picUrl is sent; otherwise
			// the cropped file is uploaded instead.
			if (img_uri.size() == 0) {
				System.out.println("使用商品图片");
				MyNet.Inst().grouponCreate(mContext, token, merchant_id, name, price, rebate, start_time, end_time, product_id, join_num,
						picUrl, time_limit, tuan_id, buying_limit, new ApiCallback() {

							@Override
							public void onNetError(String data) {
								AlertHelper.create1BTAlert(mContext, data);
							}

							@Override
							public void onDataSuccess(JSONObject data) {
								AlertHelper.create1BTAlert(mContext, data.getString("msg"), new AlertCallback() {

									@Override
									public void onConfirm(String data) {
										// The groupon refresh is sent before finishing, both here and
										// after a multipart upload, so both paths notify listeners
										// the same way.
										sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GROUPON_REFRESH));
										finish();
									}

									@Override
									public void onCancel() {

									}
								});
							}

							@Override
							public void onDataError(JSONObject data) {
								AlertHelper.create1BTAlert(mContext, data.getString("msg"));
							}
						});
			} else {
				System.out.println("使用选择图片");
				// This overload takes no picture and returns a UrlBean with the endpoint and its
				// version, time and noncestr values; the map repeats every form field alongside
				// them as the multipart text parts.
				urlBean = MyNet.Inst().grouponCreate(mContext, token, merchant_id, name, price, rebate, start_time, end_time, product_id,
						join_num, time_limit, tuan_id, buying_limit);
				map = new HashMap<String, String>();
				map.put("version", urlBean.getVersion());
				map.put("time", urlBean.getTime());
				map.put("noncestr", urlBean.getNoncestr());
				map.put("token", token);
				map.put("merchant_id", merchant_id);
				map.put("name", name);
				map.put("price", price);
				map.put("rebate", rebate);
				map.put("start_time", start_time);
				map.put("end_time", end_time);
				map.put("product_id", product_id);
				map.put("join_num", join_num);
				map.put("time_limit", time_limit);
				map.put("tuan_id", tuan_id);
				map.put("buying_limit", buying_limit);

				progressDialog = new CustomAlertDialog(this);
				// The pending local files are sent under the form field name "pic", with
				// progressDialog shown during the upload.
				HttpMultipartPost httpMultipartPost = new HttpMultipartPost(mContext, progressDialog, urlBean.getApiUri(), "pic", img_uri,
						map, new UploadCallback() {

							@Override
							public void onSuccessData(JSONObject json) {
								// Local temp files are removed only after the server accepts the
								// upload; on an error response they stay for a retry and are
								// removed in onDestroy.
								for (int i = 0; i < img_uri.size(); i++) {
									if (img_uri.get(i) != null) {
										DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
									}
								}
								AlertHelper.create1BTAlert(mContext, json.getString("msg"), new AlertCallback() {
									@Override
									public void onConfirm(String data) {
										sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GROUPON_REFRESH));
										finish();
									}

									@Override
									public void onCancel() {
									}
								});
							}

							@Override
							public void onEorrData(JSONObject json) {
								AlertHelper.create1BTAlert(mContext, json.getString("msg"));
							}
						});
				httpMultipartPost.execute();
			}
		}
	}

	/**
	 * Returns false at the first empty field, so the order of the checks does not change the
	 * result; number formats are not checked here. start_time, end_time and product_id come from
	 * the pickers or the edit bean, not from text fields.
	 */
	private boolean checkString() {
		name = et_groupon_create_title.getText().toString();
		price = et_groupon_create_price.getText().toString();
		rebate = et_groupon_create_rebate.getText().toString();
		join_num = et_groupon_create_people_num.getText().toString();
		time_limit = et_groupon_create_time_limit.getText().toString();
		buying_limit = et_groupon_create_people_per.getText().toString();

		if (!StringUtils.isNotEmpty(name)) {
			return false;
		}

		if (!StringUtils.isNotEmpty(start_time)) {
			return false;
		}

		if (!StringUtils.isNotEmpty(end_time)) {
			return false;
		}

		if (!StringUtils.isNotEmpty(product_id)) {
			return false;
		}

		if (!StringUtils.isNotEmpty(price)) {
			return false;
		}

		if (!StringUtils.isNotEmpty(join_num)) {
			return false;
		}

		if (!StringUtils.isNotEmpty(buying_limit)) {
			return false;
		}

		if (!StringUtils.isNotEmpty(rebate)) {
			return false;
		}

		if (!StringUtils.isNotEmpty(time_limit)) {
			return false;
		}

		return true;
	}

	/** 获取当前年-月-日 -小时-分钟 */
	public String getTimeByCalendar() {
		String time = null;
		int paramYear = 0, paramMonth = 0, paramDay = 0, paramHour = 0, paranMinute = 0;
		Calendar calendar = Calendar.getInstance();
		paramYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added.
		paramMonth = calendar.get(Calendar.MONTH) + 1;
		paramDay = calendar.get(Calendar.DAY_OF_MONTH);
		paramHour = calendar.get(Calendar.HOUR_OF_DAY);
		paranMinute = calendar.get(Calendar.MINUTE);
		// Fields are not zero-padded, so 9:05 yields "9:5" after the day part.
		time = paramYear + "年" + paramMonth + "月" + paramDay + "日" + " " + paramHour + ":" + paranMinute + "";

		return time;
	}

	/**
	 * Reads only the image bounds first, then decodes with a power-of-size reduction, and finally
	 * scales to exactly w by h. The aspect ratio is not preserved. Returns null if the file cannot
	 * be decoded.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 返回为空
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
		// Truncated to an int. It stays 0 when the image already fits, and BitmapFactory treats
		// values below 1 as 1, so the image is decoded at full size.
		opts.inSampleSize = (int) scale;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		if (decoded == null) {
			return null;
		}
		// Example: a 1000x600 file with w=h=100 gives scales 10 and 6, so sample size 10 decodes
		// about 100x60, which is then stretched to 100x100.
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Dispatches on the request codes used above: the camera constant, 1 for the gallery, the
		// crop constant, and 4 for goods.
		switch (arg0) {
		case ImageUtils.GET_IMAGE_BY_CAMERA:// 拍照
			if (ImageUtils.imageUriFromCamera != null) {
				if (arg1 == RESULT_OK) {
					// Cropping starts only if the camera reported success and the URI from
					// showTakePicture is still set.
					ImageUtils.cropImage(GrouponCreateActivity.this, ImageUtils.imageUriFromCamera, true);
				}
			}
			break;
		case 1:// 相册选择图片
			if (arg2 != null) {
				ImageUtils.cropImage(GrouponCreateActivity.this, arg2.getData(), true);
			}
			break;
		case ImageUtils.CROP_IMAGE:// 裁剪图片
			if (ImageUtils.cropImageUri != null) {
				if (arg2 != null) {
					if (arg1 == RESULT_OK) {
						if (StringUtils.isNotEmpty(pic)) {
							// Re-cropping to the same path changes nothing. A different path
							// deletes the previous local file before showing and storing the new
							// one.
							if (!ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri).equals(pic)) {
								DeleteFileUtil.DeleteFolder(pic);
								iv_groupon_create_pic.setImageBitmap(convertToBitmap(
										ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri), 100, 100));
								pic = ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri);
							}
						} else {
							iv_groupon_create_pic.setImageBitmap(convertToBitmap(
									ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri), 100, 100));
							pic = ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri);
						}

						// img_uri is reset to the one current file, which makes the next commit
						// take the multipart path.
						img_uri.clear();
						img_uri.add(new UploadGoodsBean(pic, false));
					}
				}
			}
			break;
		case 4:// 选择商品
			if (arg2 != null) {
				mygoodlist.clear();
				// The unchecked cast assumes the picker returns an ArrayList of ShopGoodsBean, and
				// get(0) assumes it holds at least one entry.
				mygoodlist.addAll((ArrayList<ShopGoodsBean>) arg2.getSerializableExtra("mygoodlist"));
				tv_groupon_create_goods.setText(mygoodlist.get(0).getName());
				picUrl = mygoodlist.get(0).getSpic();
				// Clearing pending local images makes commit send the product's own picture URL.
				// The previously cropped file itself is not deleted here.
				img_uri.clear();
				ImageLoader.getInstance().displayImage(picUrl, iv_groupon_create_pic);
				product_id = mygoodlist.get(0).getProduct_id();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes any local image files still pending, so cropped temp files do not outlive the
		// screen.
		if (img_uri != null && img_uri.size() != 0) {
			for (int i = 0; i < img_uri.size(); i++) {
				if (img_uri.get(i) != null) {
					DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
				}
			}
		}
	}

}
