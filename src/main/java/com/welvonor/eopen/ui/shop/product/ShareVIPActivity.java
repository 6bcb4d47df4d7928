/*
 * Shows one product passed in the intent under "shopGoodsBean", lets the merchant enter a custom
 * share price, and lists earlier custom-price shares for that product page by page. On create it
 * reads the token, merchant id and name from the application object, fills the header views, shows
 * a progress dialog and loads page 1 through loadData. The share button checks the entered price
 * against the product's minimum agent price and highest price. It then calls sharetvipprice, which
 * gets a share link, opens the share UI and reloads the history through refreshgoods. Each history
 * row opens an action sheet to share again, open the goods page or void the share through
 * changepriceinvalid.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShareBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShareVIPActivity extends BaseActivity{
	private EditText edit_price;
	private Boolean ispopu = false;
	private RelativeLayout left_RL;
	private TextView top_tittle, price, title, price_scope, share_history_num,income;
	private ImageView pic;
	private ShopGoodsBean shopGoodsBean;
	private View edit, share_bt, view_item, popview, footer_view, load_pb;
	private String token, merchant_id, merchant_name;
	private InputMethodManager manager;
	private Bundle data;
	private MyApp myApp;
	private LayoutInflater inflater;
	private HistoryAdapter adapter;
	/**
	 * History rows gathered across every loaded page; HistoryAdapter reads this list directly, so
	 * each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<ShareBean> list = new ArrayList<ShareBean>();
	private MyListView listview;
	/**
	 * pageIndex is the 1-based page the next loadData call asks for and goes up after each
	 * successful load; pageNumber is the page size and is also used in the end-of-data test.
	 */
	int pageIndex = 1, pageNumber = 20;
	/**
	 * noMoreData is set once the last page has arrived; refreshgoods puts both flags back to
	 * false.
	 */
	boolean isLoading = false, noMoreData = false;
	private TextView load_text;
	private SharedPreferences sp;
	/**
	 * One progress dialog shared by every request; each callback dismisses it only if it exists
	 * and is showing.
	 */
	private Dialog windowsBar;
	/**
	 * Total number of history entries reported by the server, shown in brackets beside the history
	 * title.
	 */
	private int totalResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharevip);
		inflater = LayoutInflater.from(ShareVIPActivity.this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		merchant_name = myApp.getMerchant_Name();
		// initView reads this bean at once with no null check, so callers must put it in the
		// intent.
		shopGoodsBean = (ShopGoodsBean) getIntent().getSerializableExtra("shopGoodsBean");
		initView();
	}
	private void initView()
	{
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("自定义价分享");

		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns result code 110 to the calling activity before closing.
				setResult(110);
				finish();
			}
		});
		pic = (ImageView) findViewById(R.id.pic);
		
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		price_scope = (TextView) findViewById(R.id.price_scope);
		share_history_num = (TextView) findViewById(R.id.share_history_num);
		edit_price = (EditText) findViewById(R.id.edit_price);
		income = (TextView) findViewById(R.id.income);
		edit = findViewById(R.id.edit);
		share_bt = findViewById(R.id.share_bt);
		footer_view = getLayoutInflater().inflate(R.layout.loadmore_footer, null);
		load_text = (TextView) footer_view.findViewById(R.id.load_text);
		load_pb = footer_view.findViewById(R.id.load_pb);
		view_item = footer_view.findViewById(R.id.view_item);
		listview = (MyListView) findViewById(R.id.listview);
		adapter = new HistoryAdapter();
		listview.setAdapter(adapter);
		listview.addFooterView(footer_view);
		load_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!load_text.getText().toString().trim().equals("暂无")) {
					load_pb.setVisibility(View.VISIBLE);
					load_text.setVisibility(View.INVISIBLE);
					loadData();
				}
			}
		});
		ImageLoader.getInstance().displayImage(shopGoodsBean.getSpic(), pic);
		title.setText(shopGoodsBean.getName());
		// Compares the agent prices as strings: with min "10" and max "15" the label reads
		// "代理价:￥10~￥15", while equal strings show a single price.
		if (shopGoodsBean.getMax_agent_price().equals(shopGoodsBean.getMin_agent_price())) {
			price.setText("代理价:￥" + shopGoodsBean.getMin_agent_price());
		} else {
			price.setText("代理价:￥" + shopGoodsBean.getMin_agent_price() + "~￥" + shopGoodsBean.getMax_agent_price());
		}
		// Pre-fills the highest price and puts the cursor at its end; the emptiness guard keeps
		// length() from being called on an empty or null value.
		edit_price.setText(shopGoodsBean.getHighest_price());
		edit_price.setTextColor(getResources().getColor(R.color.red));
		if (StringUtils.isNotEmpty(shopGoodsBean.getHighest_price())) {
			edit_price.setSelection(shopGoodsBean.getHighest_price().length());
		}
		// Initial income is the VIP price minus the maximum agent price, for example 30 and 25
		// give "收益： 5.0". Otherwise fixed zero text is shown. These parses have no catch, so a
		// non-numeric value here throws.
		if(Double.parseDouble(shopGoodsBean.getVip_price())>Double.parseDouble(shopGoodsBean.getMax_agent_price()))
		{
			income.setText("收益： "+(Double.parseDouble(shopGoodsBean.getVip_price())-Double.parseDouble(shopGoodsBean.getMax_agent_price())));
		}
		else
		{
			income.setText("收益：00.00");
		}
		price_scope.setText("￥" + shopGoodsBean.getMin_agent_price() + "-" + "￥" + shopGoodsBean.getHighest_price());
		share_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order: empty text, above the highest price, below the minimum
				// agent price. With min 10 and highest 50, an entry of 60 or 5 is rejected and 30
				// is sent. A non-numeric entry or bound ends in the "请输入正确的价格" alert.
				String vip_price = edit_price.getText().toString().trim();
				if (StringUtils.isNotEmpty(vip_price)) {
					try {
					if(Double.parseDouble(vip_price)>Double.parseDouble(shopGoodsBean.getHighest_price()))
					{
						AlertHelper.create1BTAlert(ShareVIPActivity.this,"价格不能大于零售价格");
					}
					else if(Double.parseDouble(vip_price)<Double.parseDouble(shopGoodsBean.getMin_agent_price()))
					{
						AlertHelper.create1BTAlert(ShareVIPActivity.this,"价格不能小于代理价");
					}
					else
					{
						// Replaces the shared dialog with a new one that the sharetvipprice
						// callbacks dismiss.
						windowsBar = null;
						windowsBar = ProgressBarHelper.createWindowsBar(ShareVIPActivity.this);
						sharetvipprice(vip_price);
					}
					} catch (NumberFormatException e) {
						AlertHelper.create1BTAlert(ShareVIPActivity.this, "请输入正确的价格");
					}
				} else {
					AlertHelper.create1BTAlert(ShareVIPActivity.this, "价格不能为空");
				}
			}
		});
		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the field and toggles the soft keyboard so the merchant can type a new
				// price at once.
				edit_price.setText("");
				edit_price.setHint("请输入价格");
				edit_price.setSelection(0);
				manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		edit_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Recomputes income against the minimum agent price as the user types: with min
				// 10, typing 12.5 shows "收益： 2.5". Empty or non-numeric text leaves the previous
				// income text unchanged.
				if (StringUtils.isNotEmpty(arg0.toString().trim())) {
					try {
					if(Double.parseDouble(arg0.toString().trim())>Double.parseDouble(shopGoodsBean.getMin_agent_price()))
					{
						income.setText("收益： "+(Double.parseDouble(arg0.toString().trim())-Double.parseDouble(shopGoodsBean.getMin_agent_price())));
					}
					else
					{
						income.setText("收益：00.00");
					}
					} catch (NumberFormatException e) {
					}
				}
			}
		});
		// Dialog for the first page load; the loadData callbacks dismiss it.
		windowsBar = ProgressBarHelper.createWindowsBar(ShareVIPActivity.this);
		loadData();
	}
	/**
	 * Puts the paging state back to page 1 and empties the list before reloading. Without the
	 * clear, onDataSuccess would add page 1 on top of the old rows.
	 */
	private void refreshgoods()
	{
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		list.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}
	/**
	 * Requests page pageIndex of pageNumber rows for this product. On failure the footer spinner
	 * is hidden again so the label can be tapped to retry.
	 */
	private void loadData() {
		MyNet.Inst().changepricelist(ShareVIPActivity.this, token, merchant_id,shopGoodsBean.getProduct_id(), pageIndex, pageNumber, new ApiCallback() {

			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				load_pb.setVisibility(View.INVISIBLE);
				load_text.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// The response carries data.total as a numeric string and data.list as a JSON
				// array of ShareBean; a non-numeric total throws here.
				totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
				share_history_num.setText("("+totalResult+")");
				list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), ShareBean.class));
				adapter.notifyDataSetChanged();
				// End-of-data test. With a page size of 20, a total of 15 ends after page 1. With
				// a total of 45, pages 1 and 2 leave the footer visible, and page 3 brings the
				// list to 45, which equals the total.
				if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber)
						|| list.size() == totalResult) {
					noMoreData = true;
					// An empty history keeps the footer visible as a "暂无分享历史" message. Otherwise
					// the footer is hidden and collapsed with a negative top padding equal to its
					// height.
					if (list.size() == 0 && noMoreData) {
						footer_view.setVisibility(View.VISIBLE);
						footer_view.setPadding(0, 0, 0, 0);
						load_text.setText("暂无分享历史");
					} else {
						footer_view.setVisibility(View.GONE);
						footer_view.setPadding(0, -footer_view.getHeight(), 0, 0);
					}
				} else {
					footer_view.setVisibility(View.VISIBLE);
					footer_view.setPadding(0, 0, 0, 0);
					load_pb.setVisibility(View.INVISIBLE);
					load_text.setVisibility(View.VISIBLE);
				}
				// Advances to the next page even when the end has been reached; refreshgoods
				// resets it.
				pageIndex++;
				isLoading = false;
			}

			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				load_pb.setVisibility(View.INVISIBLE);
				load_text.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Sends the chosen price for this product and reads back a ShareBean holding the link and
	 * share info.
	 */
	private void sharetvipprice(final String vip_price) {
		MyNet.Inst().changeprice(ShareVIPActivity.this, token, merchant_id,shopGoodsBean.getProduct_id(),vip_price, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// A missing share_info or malformed data throws inside this block and shows the
				// same "分享失败" alert as a failed field check.
				try {
					ShareBean s = JSON.parseObject(data.getString("data"), ShareBean.class);
					String textUrl = s.getShare_url();
					String imgUrl = s.getShare_info().getLogo();
					String content = s.getShare_info().getContent();
					String productname = s.getShare_info().getTitle();
					// Uses the share title as the description when the server sends no content.
					content = StringUtils.isNotEmpty(content) ? content : productname;
					if (StringUtils.isNotEmpty(productname)
							&& StringUtils.isNotEmpty(textUrl)
							&& StringUtils.isNotEmpty(imgUrl)
							&& StringUtils.isNotEmpty(merchant_name)
							&& StringUtils.isNotEmpty(vip_price)
							&& StringUtils.isNotEmpty(shopGoodsBean.getPrice())
							&& StringUtils.isNotEmpty(shopGoodsBean.getBpic())) {
						Share share = new Share();
						share.showFigureShare(ShareVIPActivity.this, productname, content,
								textUrl, imgUrl, merchant_name,shopGoodsBean.getPic(),shopGoodsBean.getBpic(), vip_price, shopGoodsBean.getPrice());
						// Reloads the history from page 1 so the new share appears in the list.
						refreshgoods();
					} else {
						AlertHelper.create1BTAlert(ShareVIPActivity.this, "分享失败");
					}
				} catch (Exception e) {
					AlertHelper.create1BTAlert(ShareVIPActivity.this, "分享失败");
				}
			}
			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
		});
	}
	/**
	 * Voids the share with this id. On success only the local row at position is marked with
	 * status "1" rather than reloading the list, and the server's msg is shown.
	 */
	private void changepriceinvalid(final int position,String share_id)
	{
		MyNet.Inst().changepriceinvalid(ShareVIPActivity.this, token, merchant_id, share_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
			@Override
			public void onDataSuccess(final JSONObject data) {
				list.get(position).setStatus("1");
				adapter.notifyDataSetChanged();
				AlertHelper.create1BTAlert(ShareVIPActivity.this, data.getString("msg"));
			}
			@Override
			public void onDataError(final JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(ShareVIPActivity.this, data.getString("msg"));
			}
		});
	}
	/**
	 * Row adapter over the activity's list, using the row position as the item id.
	 */
	public class HistoryAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view recycling: a new row is inflated and its subviews cached in a
			// ViewHolder only when no recycled view is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_history_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.price_tv.setText(list.get(position).getShare_price());
			holder.income_tv.setText(list.get(position).getIncome_price());
			holder.time_tv.setText(list.get(position).getStart_time());
			// Status "0" is shown as active in grey; any other value is shown as voided in red.
			if(list.get(position).getStatus().equals("0"))
			{
				holder.status_tv.setText("正常");
				holder.status_tv.setTextColor(getResources().getColor(R.color.deep_grey));
			}
			else
			{
				holder.status_tv.setText("已作废");
				holder.status_tv.setTextColor(getResources().getColor(R.color.red));
			}
			
			// The listener is rebound on every getView call so the captured position matches the
			// row a recycled view now shows.
			holder.item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only active rows open the action sheet; voided rows just show an alert.
					if(list.get(position).getStatus().equals("0"))
					{
						ActionSheet.showShareHelpSheet(ShareVIPActivity.this, new ActionSheet.OnActionSheetSelected() {
							@Override
							public void onClick(int whichButton) {
								switch(whichButton){
								// Shares again with the row's existing URL and price, using the
								// product name as both title and content; nothing happens if any
								// required field is empty.
								case 0:
									String imgUrl = shopGoodsBean.getSpic();
									String textUrl = list.get(position).getShare_url();
									String productname = shopGoodsBean.getName().toString();
									if (StringUtils.isNotEmpty(productname)
											&& StringUtils.isNotEmpty(textUrl)
											&& StringUtils.isNotEmpty(imgUrl)
											&& StringUtils.isNotEmpty(merchant_name)
											&& StringUtils.isNotEmpty(shopGoodsBean.getPrice())
											&& StringUtils.isNotEmpty(list.get(position).getShare_price())
											&& StringUtils.isNotEmpty(shopGoodsBean.getBpic())) {
										Share share = new Share();
										share.showFigureShare(ShareVIPActivity.this, productname, productname,
												textUrl, imgUrl, merchant_name,shopGoodsBean.getPic(),shopGoodsBean.getBpic(), list.get(position).getShare_price(), shopGoodsBean.getPrice());
									}
									break;
								case 1:
									// Opens the product web page with the goods bean and the
									// is_share flag set.
									Intent intent = new Intent(ShareVIPActivity.this, GoodsWebViewActivity.class);
									intent.putExtra("goodsBean", shopGoodsBean);
									intent.putExtra("is_share", true);
									startActivity(intent);
									break;
								case 2:
									changepriceinvalid(position,list.get(position).getId());
									break;
								}
							}
						}, new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
							}
						});
					}
					else
					{
						AlertHelper.create1BTAlert(ShareVIPActivity.this, "该商品链接已失效");
					}
				}
			});
			return convertView;
		}

		/**
		 * Looks up the row's subviews once per inflated view so getView can reuse them from the
		 * tag.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.price_tv = (TextView) v.findViewById(R.id.price_tv);
			h.income_tv = (TextView) v.findViewById(R.id.income_tv);
			h.time_tv = (TextView) v.findViewById(R.id.time_tv);
			h.status_tv = (TextView) v.findViewById(R.id.status_tv);
			h.item = v.findViewById(R.id.item);
		}
		class ViewHolder {
			View item;
			TextView price_tv, income_tv, time_tv, status_tv;
		}
	}
}
