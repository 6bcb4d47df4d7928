/*
 * Loads one refund or return record, picked by the intent's "id" extra, and fills a set of text
 * views and a grid of product pictures from it. The request is signed with the merchant id and
 * token held by the application object. initView binds every view and attaches the grid adapter
 * before getData starts the request, so the callback can write to the views and notify the
 * adapter. The adapter reads img_uri, which starts empty and is replaced by the record's picture
 * list on success. Tapping a picture opens it in a full-screen popup that closes when tapped. Each
 * of the three callback paths dismisses the progress dialog first.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RefundsDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//退款/退货详情
public class RefundsDetailActivity extends BaseActivity {

	private LayoutInflater inflater;
	private MyGridView goods_GV;

	private TextView order_sn;
	private TextView return_status_name;
	private TextView return_money;
	private TextView express_fee;
	private TextView reason_msg;
	private TextView operate_name;
	private TextView consignee;
	private TextView mobile;
	private TextView create_date;
	private TextView update_date;
	private TextView return_mode_name;
	private TextView delever_ordersn;
	private TextView delever_name;
	private TextView reason_name;

	String[] pic;
	String[] imgArray;
	private String id;
	private TextView top_tittle;
	private View left_RL;
	private TextView right_RL;
	private RefundsDetailBean refundsBean;
	private Dialog windowsBar;
	private String token;
	private String merchant_id;
	private MyApp myApp;
	private SharedPreferences sp;
	/**
	 * Starts as an empty list so the grid reports zero items until the record arrives.
	 */
	private List<String> img_uri = new ArrayList<String>();
	private Bitmap bitmap;
	private int heightOffset;
	private int widthOffset;
	private int degree;
	GridGoodsAdapter gridAdapter;

	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refoundsdetail);
		inflater = LayoutInflater.from(this);
		initView();

	}

	private void initView() {
		id = getIntent().getStringExtra("id");

		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = (TextView) findViewById(R.id.left_text);
		right_RL = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("退货/退款详情");
		top_tittle.setTextSize(20f);
		left_RL.setOnClickListener(left);
		order_sn = (TextView) findViewById(R.id.order_sn);
		return_status_name = (TextView) findViewById(R.id.return_status_name);
		return_money = (TextView) findViewById(R.id.return_money);
		express_fee = (TextView) findViewById(R.id.express_fee);
		reason_msg = (TextView) findViewById(R.id.reason_msg);
		operate_name = (TextView) findViewById(R.id.operate_name);
		consignee = (TextView) findViewById(R.id.consignee);
		mobile = (TextView) findViewById(R.id.mobile);
		create_date = (TextView) findViewById(R.id.create_date);
		update_date = (TextView) findViewById(R.id.update_date);
		return_mode_name = (TextView) findViewById(R.id.return_mode_name);
		delever_ordersn = (TextView) findViewById(R.id.delever_ordersn);
		delever_name = (TextView) findViewById(R.id.delever_name);
		reason_name = (TextView) findViewById(R.id.reason_name);
		goods_GV = (MyGridView) findViewById(R.id.goods_GV);
		gridAdapter = new GridGoodsAdapter();
		goods_GV.setAdapter(gridAdapter);
		// Created before the request is sent; every callback below dismisses it.
		windowsBar = ProgressBarHelper
				.createWindowsBar(RefundsDetailActivity.this);
		getData();

	}

	public void getData() {
		MyNet.Inst().orderReturnDetail(RefundsDetailActivity.this, merchant_id,
				token, id, new ApiCallback() {

					@Override
					public void onDataSuccess(JSONObject data) {
						windowsBar.dismiss();
						try {
							// The response's "data" field holds the record as a JSON string. Any
							// exception while parsing or filling views is caught and printed, so
							// fields after the failing step stay blank.
							refundsBean = JSON.parseObject(
									data.getString("data"),
									RefundsDetailBean.class);
							// Replaces the list object the adapter reads; the notifyDataSetChanged
							// call at the end makes the grid pick it up.
							img_uri = refundsBean.getProduct_pic();
							order_sn.setText(refundsBean.getOrder_sn());
							return_status_name.setText(refundsBean
									.getReturn_status_name());
							return_mode_name.setText(refundsBean
									.getReturn_mode_name());
							return_money.setText(refundsBean.getReturn_money());
							express_fee.setText(refundsBean.getExpress_fee());
							operate_name.setText(refundsBean.getOperate_name());
							consignee.setText(refundsBean.getConsignee());
							mobile.setText(refundsBean.getMobile());
							consignee.setText(refundsBean.getConsignee());
							mobile.setText(refundsBean.getMobile());
							create_date.setText(refundsBean.getCreate_date());
							update_date.setText(refundsBean.getUpdate_date());
							reason_name.setText(refundsBean.getReason_name());
							delever_ordersn.setText(refundsBean
									.getDelivery_sn());
							delever_name.setText(refundsBean
									.getLogistics_company_name());
							// An empty reason message shows "无" (none) instead of a blank field.
							if (refundsBean.getReason_msg().equals("")) {
								reason_msg.setText("无");
							} else {
								reason_msg.setText(refundsBean.getReason_msg());
							}
							// Must follow the img_uri assignment so that getCount and getView see
							// the new picture list.
							gridAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNetError(String error) {
						windowsBar.dismiss();
						// The network error text is shown as-is in a one-button alert.
						AlertHelper.create1BTAlert(RefundsDetailActivity.this,
								error);
					}

					@Override
					public void onDataError(JSONObject data) {
						windowsBar.dismiss();
						// The server's own "msg" field is shown when it reports a data error.
						AlertHelper.create1BTAlert(RefundsDetailActivity.this,
								data.getString("msg"));
					}
				});
	}

	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {

		private int position;

		@Override
		public int getCount() {
			return img_uri.size();
		}

		@Override
		public Object getItem(int position) {
			return img_uri.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			this.position = position;
			// A fresh tile is inflated on every call and convertView is never reused, so each
			// visible tile is rebuilt when the grid scrolls or refreshes.
			View layout = inflater.inflate(R.layout.grid_return_detail, null);
			final ImageView add_IB = (ImageView) layout.findViewById(R.id.add_IB);
			// A null address skips image loading and leaves the tile empty.
			if (img_uri.get(position) != null) {
				ImageLoader.getInstance().displayImage(img_uri.get(position),
						add_IB);
			}
			// The listener captures the final position parameter, not the position field, so each
			// tile opens its own picture.
			add_IB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
					ViewGroup menuView = (ViewGroup) inflater.inflate(
							R.layout.refund_pop_window, null, true);
					// -1 is MATCH_PARENT for both width and height, so the popup covers the whole
					// window; the last argument makes it focusable.
					final PopupWindow mPop = new PopupWindow(menuView, -1, -1,
							true);

					ImageView image_view = (ImageView) menuView
							.findViewById(R.id.image_view);

					if (img_uri.get(position) != null) {
						ImageLoader.getInstance().displayImage(
								img_uri.get(position), image_view);
					}
					mPop.setContentView(menuView);
					mPop.setAnimationStyle(R.style.AnimationPreview);
					mPop.setFocusable(true);
					// A non-null background lets the popup respond to outside touches and the back
					// key on older platform versions.
					mPop.setBackgroundDrawable(new BitmapDrawable());
					mPop.setOutsideTouchable(true);
					// The popup is centred in the window that holds the tapped tile.
					mPop.showAtLocation(add_IB, Gravity.CENTER, 0, 0);
					// A tap anywhere on the enlarged image closes the popup; the isShowing check
					// makes repeated taps harmless.
					menuView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPop.isShowing()) {
								mPop.dismiss();
							}
						}
					});
				}
			});
			return layout;
		}

		/**
		 * Sets the whole window's alpha, from 0.0 (transparent) to 1.0 (opaque), to dim or restore
		 * the screen behind a popup.
		 */
		public void backgroundAlpha(float bgAlpha) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = bgAlpha; // 0.0-1.0
			getWindow().setAttributes(lp);
		}

		class ViewHolder {
			ImageView add_IB;
		}

	}
}
