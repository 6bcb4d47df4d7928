/*
 * Activity screen where the user files a return or refund request for one order line, using the
 * amounts, order-line id and shipped flags it receives as intent extras. It fetches the list of
 * return reasons for the current return_mode, lets the user pick one from an action sheet, and
 * collects photos chosen in PhotoSelectorActivity. On submit it validates the fields, then sends a
 * multipart post with the form fields and the photo list. The photo list uses a trailing null
 * entry as the "add picture" tile, and getIdMap turns a chosen reason name into the id that is
 * sent. On back, and after a confirmed success, the screen returns result code 150 with an
 * isSuccess extra.
 */
package com.welvonor.eopen.ui.shop.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PhotoSelectorActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.Return_Bean;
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
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退货
 */
public class ReturnOrderActivity extends BaseActivity {
	private View left_RL;
	private TextView top_tittle;
	private String token, merchant_id;
	private MyApp myApp;
	private LayoutInflater inflater;
	/**
	 * widthOffset is the side, in pixels, of each square photo cell in the grid.
	 */
	private int heightOffset, widthOffset;
	/**
	 * Picked photos in pick order, plus a null placeholder for the add tile; the grid adapter
	 * shows this list directly.
	 */
	private ArrayList<UploadGoodsBean> img_uri;
	private UrlBean urlBean;
	private Map<String, String> map;
	private Button reason_btn;
	private RadioButton refund_all, return_type;
	private EditText return_price, expense_edit, user_tip, mobile_edit;
	private Boolean isDeliver = true;
	private String price, expense, return_expense_str, order_product_id,
			user_tip_str, mobile_str, id;
	private Boolean isCm = false;
	private MyGridView goods_GV;
	/**
	 * Reason names in server order, shown in the action sheet; null until reasons load or after a
	 * failed parse.
	 */
	private String[] exchanges1;
	private List<Return_Bean> why_list = new ArrayList<Return_Bean>();
	private GridGoodsAdapter gridAdapter;
	private CustomAlertDialog progressDialog;
	/**
	 * Sent as return_mode on submit, and also chooses which reason list getRetrunReason fetches.
	 */
	private String return_mode = "2";
	/**
	 * Entries build up across fetches and are never cleared, so a name found in two lists maps to
	 * the id from the latest fetch.
	 */
	private Map<String, String> getIdMap = new HashMap<String, String>();
	/**
	 * Becomes true only after a successful upload and is passed back to the caller in the result.
	 */
	private boolean isSuccess = false;
	private TextView refund_all_textView;
	private RadioGroup radiogroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnorder);
		Config.ScreenMap = Config.getScreenSize(ReturnOrderActivity.this,
				ReturnOrderActivity.this);
		inflater = LayoutInflater.from(ReturnOrderActivity.this);
		img_uri = new ArrayList<UploadGoodsBean>();
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Screen width minus two 5dp gaps, split in three. For example, width 1080 px at density 3
		// gives 5dp = 15 px, so (1080 - 30) / 3 = 350 px per cell.
		widthOffset = (display.getWidth() - 2
				* DbTOPxUtil.dip2px(ReturnOrderActivity.this, 5)) / 3;
		// initData runs first because initView reads price and reason_btn, and the adapter needs
		// the placeholder seeded in initData.
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the file or directory at each picked photo path when the screen closes, skipping
		// the null placeholder.
		if(img_uri!=null&&img_uri.size()!=0){
			for (int i = 0; i < img_uri.size(); i++) {
				if (img_uri.get(i) != null) {
					DeleteFolder(img_uri.get(i).getUrl());
				}
			} 
		} 
	}

	private void initData() {

		// When the extra is absent, the order is treated as shipped.
		isDeliver = getIntent().getBooleanExtra("isDeliver", true);

		price = getIntent().getStringExtra("price");
		expense = getIntent().getStringExtra("expense");
		order_product_id = getIntent().getStringExtra("order_product_id");
		isCm = getIntent().getBooleanExtra("isCm", false);
		reason_btn = (Button) findViewById(R.id.reason_btn);
		// Seeds the placeholder, so an empty selection still shows one add tile.
		img_uri.add(null);
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("退货申请");// 标题
		refund_all = (RadioButton) findViewById(R.id.refund_all);
		return_type = (RadioButton) findViewById(R.id.return_type);
		return_price = (EditText) findViewById(R.id.return_price);// 金额
		expense_edit = (EditText) findViewById(R.id.expense_edit);// 运费

		mobile_edit = (EditText) findViewById(R.id.mobile_edit);// 联系方式
		user_tip = (EditText) findViewById(R.id.user_tip);// 退货理由
		View submit_TV = findViewById(R.id.submit_TV);// 提交

		goods_GV = (MyGridView) findViewById(R.id.goods_GV);

		refund_all_textView = (TextView) findViewById(R.id.refund_all_textView);// 仅退款

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

		gridAdapter = new GridGoodsAdapter();
		goods_GV.setAdapter(gridAdapter);
		return_price.setText(price);
		expense_edit.setText(expense);

		if (!isDeliver) {
			// Removing the key listener stops keyboard editing, so for an unshipped order the
			// amount and fee stay at the passed values.
			return_price.setKeyListener(null);
			expense_edit.setKeyListener(null);
		} else {
			return_price.setSelection(price.length());

		}

		submit_TV.setOnClickListener(submit);
		// If isCm is set, or the order has not shipped, only mode "1" is offered and the radio
		// group is hidden. Reasons are fetched for the chosen mode in every case.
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
			} else {// 未发货
				refund_all_textView.setVisibility(View.VISIBLE);
				return_mode = "1";
				radiogroup.setVisibility(View.GONE);
			}
			getRetrunReason();
		}

		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("isSuccess", isSuccess);
				// The caller reads result code 150 and isSuccess to learn whether a request was
				// filed.
				ReturnOrderActivity.this.setResult(150, intent);
				finish();
			}
		});

		reason_btn.setOnClickListener(sheetExpress_click);

		refund_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// refund_all picks mode "2" and return_type picks mode "1". Each click refetches
				// reasons, which resets the selected reason to the first one in the new list.
				return_mode = "2";
				getRetrunReason();
			}
		});

		return_type.setOnClickListener(new View.OnClickListener() {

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
				// keep the cursor at the end of the text
				String txt = s.toString();
				user_tip.setSelection(txt.length());
			}
		});
	}

	/**
	 * Shows exchanges1 in the sheet, then writes the picked name to the button and looks up its id
	 * in getIdMap.
	 */
	private void showExpressSheetDailog() {
		AddressQuickActionSheet.showExpressSheet(this, exchanges1,
				new AddressQuickActionSheet.OnActionExpressSheetSelected() {

					@Override
					public void onClick(String express_str) {

						reason_btn.setText(express_str);

						id = getIdMap.get(express_str);
					}
				});
	}

	/** 申请退货原因 */
	private void getRetrunReason() {

		// Results arrive through the callback. Network and server errors only show an alert and
		// leave the previous reasons and selection in place.
		MyNet.Inst().Returnreason(ReturnOrderActivity.this, token, merchant_id,
				return_mode, new ApiCallback() {

					@Override
					public void onNetError(String msg) {
						AlertHelper.create1BTAlert(ReturnOrderActivity.this,
								msg);
					}

					@Override
					public void onDataSuccess(JSONObject response) {
						try {
							// The list is rebuilt and the first reason is preselected. Empty or
							// unreadable data clears the id and button text.
							why_list.clear();
							// Example: data [{id "3", name A}, {id "7", name B}] gives exchanges1
							// {A, B}, id "3", and button text A.
							why_list.addAll(JSON.parseArray(response
									.getString("data"), Return_Bean.class));

							exchanges1 = new String[why_list.size()];
							for (int i = 0; i < why_list.size(); i++) {
								exchanges1[i] = why_list.get(i).getReason_name();
								getIdMap.put(exchanges1[i], why_list.get(i)
										.getId());
							}
							id = why_list.isEmpty() ? null : why_list.get(0).getId();
							reason_btn.setText(why_list.isEmpty() ? "" : why_list.get(0).getReason_name());
						} catch (Exception e) {
							e.printStackTrace();
							id = null;
							exchanges1 = null;
							reason_btn.setText("");
						}

					}

					@Override
					public void onDataError(JSONObject response) {
						AlertHelper.create1BTAlert(ReturnOrderActivity.this,
								response.getString("msg"));
					}
				});
	}

	/**
	 * Returns true only when both strings parse and fee is strictly greater than limit. Example:
	 * "12.5" against "10" is true. A non-numeric value, or a null limit, makes parseDouble throw,
	 * so the result is false and the check passes.
	 */
	private boolean feeExceeds(String fee, String limit) {
		try {
			return Double.parseDouble(fee) > Double.parseDouble(limit);
		} catch (RuntimeException e) {
			return false;
		}
	}

	View.OnClickListener sheetExpress_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Stops the sheet from opening before any reason names have loaded.
			if (exchanges1 == null || exchanges1.length == 0) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this, "请先选择银行");
				return;
			}
			showExpressSheetDailog();
		}
	};

	View.OnClickListener submit = new View.OnClickListener() {

		public void onClick(View v) {

			// All values are read fresh at submit, so an edited amount replaces the price extra.
			price = return_price.getText().toString().trim();
			user_tip_str = user_tip.getText().toString().trim();
			return_expense_str = expense_edit.getText().toString().trim();
			mobile_str = mobile_edit.getText().toString().trim();
			// The checks run in order: reason text, then refund amount, then fee against the
			// purchase fee, then photo count. Only the first failure is shown.
			if (StringUtils.isEmpty(reason_btn.getText().toString())) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this, "退款原因不能为空");
			} else if (StringUtils.isEmpty(price)) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this, "退款不能为空");
			} else if (StringUtils.isNotEmpty(return_expense_str)
					&& feeExceeds(return_expense_str, expense)) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this,
						"退运费不能大于购买运费");
			} else if (img_uri.size() > 5) {
				AlertHelper.create1BTAlert(ReturnOrderActivity.this,
				"图片最多三张！");
			} else {

				// The returned urlBean supplies the version, time, noncestr and API uri that are
				// copied into the form map below.
				urlBean = MyNet.Inst().Applyreturn(ReturnOrderActivity.this,
						token, merchant_id, order_product_id, price, id,
						return_expense_str, user_tip_str, mobile_str,
						return_mode);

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
				map.put("contact", mobile_str);

				progressDialog = new CustomAlertDialog(
						ReturnOrderActivity.this);
				// The whole img_uri list, placeholder included, is passed under the field name
				// "FILES". progressDialog is handed to the post while it runs.
				HttpMultipartPost post = new HttpMultipartPost(
						ReturnOrderActivity.this, progressDialog,
						urlBean.getApiUri(), "FILES", img_uri, map,
						new UploadCallback() {

							@Override
							public void onSuccessData(JSONObject response) {

								// After success, the local photo files are removed and an
								// order-refresh broadcast is sent before the server message is
								// shown.
								for (int i = 0; i < img_uri.size(); i++) {
									if (img_uri.get(i) != null) {
										DeleteFolder(img_uri.get(i).getUrl());
									}
								}
								sendBroadcast(BroadcastDefine
										.createIntent(BroadcastDefine.TYPE_ORDER_REFRESH));

								isSuccess = true;

								AlertHelper.create1BTAlert(
										ReturnOrderActivity.this,
										response.getString("msg"),
										new AlertCallback() {

											@Override
											public void onConfirm(String msg) {
												// Confirming the dialog returns result 150 with
												// isSuccess true and closes the screen.
												Intent intent = new Intent();
												intent.putExtra("isSuccess",
														isSuccess);
												ReturnOrderActivity.this
														.setResult(150, intent);
												finish();

											}

											@Override
											public void onCancel() {

											}
										});
							}

							@Override
							public void onEorrData(JSONObject response) {

								AlertHelper.create1BTAlert(
										ReturnOrderActivity.this,
										response.getString("msg"));
							}
						});

				post.execute();
			}
		}
	};

	/**
	 * Compresses to PNG and Base64-encodes it. PNG ignores the quality value of 100, and
	 * Base64.DEFAULT wraps the output with line breaks.
	 */
	public String bitmaptoString(Bitmap bitmap) {

		ByteArrayOutputStream bStream = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:

			if (data != null) {
				Bundle bundle = data.getExtras();
				@SuppressWarnings("unchecked")
				List<String> paths = (List<String>) bundle
						.getSerializable("photos");
				// drop the trailing "add" placeholder before appending
				if (img_uri.size() > 0) {
					// When the last entry is the placeholder, removing it lets the new paths
					// append after the existing photos.
					img_uri.remove(img_uri.size() - 1);
				}

				for (int i = 0; i < paths.size(); i++) {
					img_uri.add(new UploadGoodsBean(paths.get(i), false));
				}
				// Example: [p1, null] plus two picks becomes [p1, p2, p3] with no add tile. One
				// pick gives [p1, p2, null].
				if (img_uri.size() < 3) {
					img_uri.add(null);
				}

				gridAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {

		class ViewHolder {
			View LL;
			ImageView add_IB, delete_IV;
			TextView sku_TV, account_TV;
		}

		@Override
		public int getCount() {
			// The count includes the placeholder, so the grid draws the add tile as its last cell.
			return img_uri.size();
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

			// A fresh cell is inflated on every call and convertView is ignored. Each cell is
			// sized widthOffset square.
			View view = inflater.inflate(R.layout.grid_return_last_item, null);
			final ImageView add_IB = (ImageView) view.findViewById(R.id.add_IB);
			ImageView delete_IV = (ImageView) view
					.findViewById(R.id.delete_IV);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					widthOffset, widthOffset);
			view.setLayoutParams(param);
			// a null entry is the "add picture" placeholder
			if (img_uri.get(position) == null) {
				delete_IV.setVisibility(View.GONE);
				add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
				add_IB.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent;

						intent = new Intent(ReturnOrderActivity.this,
								PhotoSelectorActivity.class);

						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// Passes how many more photos may be picked. Example: [p1, null] has size
						// 2, so 3 - (2 - 1) = 2.
						intent.putExtra("limit",
								3 - (img_uri.size() - 1));
						startActivityForResult(intent, 0);

					}
				});

			} else {

				ImageLoader.getInstance().displayImage(
						"file://" + img_uri.get(position).getUrl(), add_IB);
				delete_IV
						.setOnClickListener(new View.OnClickListener() {

							private boolean is_addNull;

							@Override
							public void onClick(View v) {
								// Removes the tapped photo and re-adds the placeholder only when
								// none remains. Example: [p1, p2, p3] with p2 deleted becomes [p1,
								// p3, null].
								is_addNull = true;
								String img_url = img_uri.remove(position)
										.getUrl();

								for (int i = 0; i < img_uri.size(); i++) {
									if (img_uri.get(i) == null) {
										is_addNull = false;
									}
								}
								if (is_addNull) {
									img_uri.add(null);
								}

								DeleteFolder(img_url);
								gridAdapter.notifyDataSetChanged();
							}
						});
			}
			return view;
		}
	}

	/**
	 * Does nothing when the path does not exist; otherwise it deletes a single file or a whole
	 * directory.
	 */
	public void DeleteFolder(String sPath) {

		File file = new File(sPath);

		if (file.exists()) {

			if (file.isFile()) {
				DeleteFileUtil.deleteFile(sPath);

			} else {

				DeleteFileUtil.deleteDirectory(sPath);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Returns the same result as the title-bar back button, so both exits report isSuccess.
		Intent intent = new Intent();
		intent.putExtra("isSuccess", isSuccess);
		ReturnOrderActivity.this.setResult(150, intent);
		finish();
		super.onBackPressed();
	}
}
