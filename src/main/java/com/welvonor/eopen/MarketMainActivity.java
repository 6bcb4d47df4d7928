/*
 * Shows a paged, pull-to-refresh list of merchants fetched from the server, with a header row of
 * shortcut buttons that a pinned copy replaces once the header scrolls away. onCreate reads the
 * token and merchant id from the application object, then initView wires the views and calls
 * refreshData. refreshData resets the paging state and calls loadingMore, whose shared callback
 * appends each page to list for FalgShipAdapter to render. The swipe-layout listeners and that
 * callback share the paging fields pageIndex, isLoading, noMoreData, isClear and isRefresh. After
 * each parsed page the installed version is compared with the server's, and an update dialog can
 * download and open a new package.
 */
package com.welvonor.eopen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ExclusiveShopBean;
import com.welvonor.eopen.bean.UpdateInfo;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnLoadListener;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import com.welvonor.eopen.ui.shop.inviteCode.WsInviteAddCodeActivity;
import com.welvonor.eopen.ui.shop.partner.NewInviteCodeActivity;

/**
 * Acts as both the refresh and the load-more listener of the swipe layout, so both gestures drive
 * the same paging fields.
 */
public class MarketMainActivity extends BaseActivity implements
		OnRefreshListener, OnLoadListener {
	private TextView top_tittle, right_text;
	private View left_RL;
	private ArrayAdapter<ExclusiveShopBean> adapter;
	private FalgShipAdapter falgShipAdapter;
	private String token;
	private String merchant_id, flag_merchant_id;
	private ListView id_listview;
	private SwipeRefreshLayout id_swipe_ly;
	/**
	 * Backing data for FalgShipAdapter; it is cleared only when a response arrives while isClear
	 * is set, so a refresh keeps the old rows until the first page returns.
	 */
	private List<ExclusiveShopBean> list = new ArrayList<ExclusiveShopBean>();
	private List<ExclusiveShopBean> speciallist = new ArrayList<ExclusiveShopBean>();
	View non_shipflag_rl;
	View invite_code;
	/**
	 * Chooses which swipe indicator the callback stops: true after a pull-to-refresh, false after
	 * a load-more.
	 */
	private boolean isRefresh = false;
	/**
	 * Measured height of the four-button row, compared with the list scroll offset to toggle
	 * behind_top.
	 */
	private int header_height;
	private ExclusiveShopBean myBean;
	private LayoutInflater inflater;
	private View parentView;
	private RelativeLayout my_item;
	private MyApp myApp;
	AlertDialog downloadalert;
	private LinearLayout main_market_top;
	private View four_bt_LL, behind_top;
	private LinearLayout myincome_LL;
	private LinearLayout ws_invite;
	private LinearLayout userpartner_ll;
	private LinearLayout supply;
	private View myincome_LL1, ws_invite1, userpartner_ll1, supply1;
	private View no_special;
	/**
	 * Set by refreshData and reset only after a non-empty page, so while the server reports zero
	 * results every response clears list first.
	 */
	private Boolean isClear = false;
	String search_name = "";
	/**
	 * Next page to request; starts at 1 and advances only after a page parses.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * Guards loadingMore so a second request is not sent while one is pending.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private Handler mHandler = new Handler();
	private View no_specialshop;
	private Dialog dialog;
	private File file;
	private SharedPreferences sp;
	private View update_item;
	private TextView msg_TV;
	private TextView des;
	private Button confirm_BT;
	private Button cancel_BT;
	private UpdateInfo updateInfo;
	private SharedPreferences settings;
	private SharedPreferences.Editor edit;
	private int visibleItemCount; // 当前窗口可见项总数
	private SharedPreferences.Editor setEditor;
	private String load_str;
	/**
	 * Height of the whole list header, used by getScrollY as the row height.
	 */
	int heightOffset;
	int totalResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_market);
		inflater = getLayoutInflater();
		parentView = inflater.inflate(R.layout.activity_main_market, null);
		myApp = (MyApp) getApplicationContext();
		// These preferences later receive the download path under file_path.
		sp = myApp.getMustElement();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		// initView sends the first request, so token and merchant_id must be read before it.
		initView();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		left_RL.setVisibility(View.GONE);
		top_tittle.setText("市场");
		behind_top = findViewById(R.id.behind_top);
		main_market_top = (LinearLayout) inflater.inflate(
				R.layout.main_market_top, null);
		four_bt_LL = main_market_top.findViewById(R.id.four_bt_LL);
		myincome_LL = (LinearLayout) four_bt_LL.findViewById(R.id.myincome_LL);
		ws_invite = (LinearLayout) four_bt_LL.findViewById(R.id.ws_invite);
		userpartner_ll = (LinearLayout) four_bt_LL
				.findViewById(R.id.userpartner_ll);
		supply = (LinearLayout) four_bt_LL.findViewById(R.id.supply);
		myincome_LL1 = findViewById(R.id.myincome_LL1);
		ws_invite1 = findViewById(R.id.ws_invite1);
		userpartner_ll1 = findViewById(R.id.userpartner_ll1);
		supply1 = findViewById(R.id.supply1);
		no_specialshop = findViewById(R.id.no_specialshop);
		no_special = findViewById(R.id.no_special);
		no_specialshop.setVisibility(View.GONE);
		invite_code = findViewById(R.id.invite_code);
		non_shipflag_rl = findViewById(R.id.non_shipflag_rl);
		id_swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		id_listview = (ListView) findViewById(R.id.id_listview);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		id_listview.addHeaderView(main_market_top);
		// The list stays hidden until the first successful non-empty page.
		id_listview.setVisibility(View.GONE);
		id_swipe_ly.setOnRefreshListener(this);
		id_swipe_ly.setOnLoadListener(this);
		falgShipAdapter = new FalgShipAdapter();
		id_listview.setAdapter(falgShipAdapter);
		no_specialshop.setVisibility(View.GONE);

		try {
			four_bt_LL
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									// The height is only known after layout; the listener removes
									// itself so the value is read once.
									header_height = four_bt_LL.getHeight();
									// Versions below Jelly Bean only have the older removal method
									// name.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
										four_bt_LL
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									} else {
										four_bt_LL
												.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									}
								}
							});
			main_market_top
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									heightOffset = main_market_top.getHeight();
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
										main_market_top
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									} else {
										main_market_top
												.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									}
								}
							});
			id_listview
					.getViewTreeObserver()
					.addOnScrollChangedListener(
							new OnScrollChangedListener() {

								@Override
								public void onScrollChanged() {
									// Example: with header_height 200 and a scroll offset of 230,
									// y is 30, so the pinned bar behind_top is shown.
									int y = getScrollY() - header_height;
									if (y >= 0) {
										behind_top.setVisibility(View.VISIBLE);
									} else {
										behind_top.setVisibility(View.GONE);
									}
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The views ending in 1 live in the activity layout rather than the list header and open
		// the same screens as their header counterparts.
		myincome_LL1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MarketMainActivity.this,
						WsInviteAddCodeActivity.class));

			}
		});
		myincome_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MarketMainActivity.this,
						WsInviteAddCodeActivity.class));
			}
		});

		userpartner_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MarketMainActivity.this,
						PartnerActivity.class));
			}
		});
		userpartner_ll1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MarketMainActivity.this,
						PartnerActivity.class));
			}
		});

		ws_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketMainActivity.this,
						NewInviteCodeActivity.class);
				startActivity(intent);

			}
		});
		ws_invite1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketMainActivity.this,
						NewInviteCodeActivity.class);
				startActivity(intent);

			}
		});
		// Request code 100 makes onActivityResult reload the list when this screen returns.
		invite_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketMainActivity.this,
						WsInviteAddCodeActivity.class);
				intent.putExtra("MarketMainActivity", "yes");
				startActivityForResult(intent, 100);
			}
		});
		supply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MarketMainActivity.this,
						SupplyListActivity.class));
			}
		});
		supply1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MarketMainActivity.this,
						SupplyListActivity.class));
			}
		});

		dialog = null;
		// The callback dismisses this progress dialog whenever it is showing.
		dialog = ProgressBarHelper.createWindowsBar(this);
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void loadingMore() {
		// Skips the call while a request is pending or after the last page has been reached.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// The page number goes to the server, and the result arrives in callback.
			MyNet.Inst().newMerchants(MarketMainActivity.this, token,
					merchant_id, pageIndex, callback);
		}
	}

	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String message) {
			isLoading = false;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// An alert is created only when netAlert does not already hold one.
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(MarketMainActivity.this,
						message);
			}
			// A network failure always swaps the list for the empty view.
			id_listview.setVisibility(View.GONE);
			no_specialshop.setVisibility(View.VISIBLE);
			no_special.setVisibility(View.GONE);
			if (isRefresh) {
				id_swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				id_swipe_ly.setLoading(false, "加载失败");
			}

		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (isClear) {
				list.clear();
			}
			try {
				// The total count comes from the data object; a non-numeric value is caught below
				// and stops the spinner with a failure label.
				totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
				list.addAll(JSON.parseArray(data.getJSONObject("data").getString("merchants"), ExclusiveShopBean.class));
				// A zero total shows the empty view; the adapter is notified only when results
				// exist.
				if (totalResult == 0 ){
					id_listview.setVisibility(View.GONE);
					no_specialshop.setVisibility(View.VISIBLE);
					invite_code.setVisibility(View.VISIBLE);
				}else {
					id_listview.setVisibility(View.VISIBLE);
					no_specialshop.setVisibility(View.GONE);
					invite_code.setVisibility(View.VISIBLE);
					falgShipAdapter.notifyDataSetChanged();
					isClear = false;
				}
				// Example: on page 1 with a total of 15 and a page size of 20, no second page is
				// requested; with a total of 40, this stops once list holds all 40.
				if (list.size() == 0
						|| pageIndex == 1 && totalResult < pageNumber
						|| pageIndex == 1 && totalResult == pageNumber
						|| list.size() == totalResult) {
					noMoreData = true;
					isLoading = true;
				}
				if (isRefresh) {
					id_swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					id_swipe_ly.setLoading(false, "加载成功");
				}
				// The page index advances only after a page has parsed, so a failed page is
				// requested again on the next load.
				pageIndex++;
				isLoading = false;
				// Each successful page also triggers the version check.
				Edition();
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
				isLoading = false;
				if (isRefresh) {
					id_swipe_ly.setRefreshing(false, "刷新失败");
				} else {
					id_swipe_ly.setLoading(false, "加载失败");
				}
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Shows the server's msg text only; the list state is left as it was.
			AlertHelper.create1BTAlert(MarketMainActivity.this,
					data.getString("msg"));
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; returning from the request started with code 100 always
		// reloads.
		if (requestCode == 100) {
			refreshData();
		}
	}

	@SuppressLint("NewApi")
	private void refreshData() {
		// The list is not cleared here; isClear defers that to the next successful response, so
		// rows stay visible while loading.
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingMore();
	}

	class FalgShipAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so every field below must be reset for each
			// position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_marketmain_item, null);
				holder = new ViewHolder();
				holder.brand = (TextView) convertView.findViewById(R.id.brand);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.tuijian = (TextView) convertView
						.findViewById(R.id.tuijian);
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.item);
				holder.qcb = (ImageView) convertView.findViewById(R.id.qcb);
				holder.title_text = (TextView) convertView
						.findViewById(R.id.title_text);
				holder.title_LL = (LinearLayout) convertView
						.findViewById(R.id.title_LL);
				holder.meng_text = (TextView) convertView
						.findViewById(R.id.meng_text);
				holder.activate_LL = (LinearLayout) convertView
						.findViewById(R.id.activate_LL);
				holder.activate_text = (TextView) convertView
						.findViewById(R.id.activate_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list.get(position).getShop_logo() != null) {
				ImageLoader.getInstance().displayImage(
						(list.get(position).getShop_logo()), holder.qcb);
			} else {
				ImageLoader.getInstance().displayImage(
						list.get(position).getShop_logo(), holder.qcb);
			}

			holder.title_LL.setVisibility(View.GONE);
			holder.brand.setText(list.get(position).getMerchant_name());
			holder.tuijian
					.setText("供应商:" + list.get(position).getSupplier_name());
			holder.level.setText("推荐人:" + list.get(position).getParent_name());
			// A merchant id of "0" shows the activation controls and no row click; any other id
			// opens FlagShipActivity with that row's merchant and supplier data.
			if (list.get(position).getMerchant_id().equals("0")) {
				holder.meng_text.setVisibility(View.VISIBLE);
				holder.activate_LL.setVisibility(View.VISIBLE);
				// Clearing the listener is needed because a recycled row may still carry the click
				// handler of an earlier position.
				holder.item.setOnClickListener(null);
			} else {
				holder.meng_text.setVisibility(View.GONE);
				holder.activate_LL.setVisibility(View.GONE);
				holder.item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MarketMainActivity.this,
								FlagShipActivity.class);
						flag_merchant_id = list.get(position).getMerchant_id();
						intent.putExtra("flag_merchant_id", flag_merchant_id);
						intent.putExtra("flag_supplier_id", list
								.get(position).getSupplier_id());
						intent.putExtra("flag_supplier_name", list
								.get(position).getSupplier_name());
						intent.putExtra("is_flag", true);
						startActivity(intent);
					}
				});
			}
			// Activation sends the row's supplier id with the current merchant and token, and on
			// success shows the message and reloads the whole list.
			holder.activate_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyNet.Inst().openstore(
							MarketMainActivity.this,
							token,
							merchant_id,
							list.get(position).getSupplier_id(),
							new ApiCallback() {
								@Override
								public void onNetError(String message) {

								}

								@Override
								public void onDataSuccess(JSONObject data) {
									AlertHelper.create1BTAlert(
											MarketMainActivity.this,
											data.getString("msg"));
									refreshData();
								}

								@Override
								public void onDataError(JSONObject data) {
									AlertHelper.create1BTAlert(
											MarketMainActivity.this,
											data.getString("msg"));

								}
							});
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView brand;
			TextView level;
			TextView tuijian;
			RelativeLayout item;
			ImageView qcb;
			TextView title_text, meng_text, activate_text;
			LinearLayout title_LL, activate_LL;
		}
	}

	// 获取ListView滚动的位移
	public int getScrollY() {
		// Estimates the list's scroll offset from the first visible child, because ListView does
		// not report a total scroll position.
		int y = 0;
		View view = id_listview.getChildAt(0);
		if (view != null) {
			int position = id_listview.getFirstVisiblePosition();
			int top = view.getTop();
			int firstheight = view.getHeight();
			if (position != 1 || position != 0) {
				firstheight = heightOffset;
			}
			// Example: with the first visible position 2, a row height of 100 and the child's top
			// at -30, y is 30 + 200 = 230.
			y = -top + position * firstheight;
		}
		return y;
	}

	private void Edition() {
		// Fetches the latest release info; the network and error responses are ignored.
		MyNet.Inst().Edition(MarketMainActivity.this, new ApiCallback() {

			@Override
			public void onNetError(String message) {

			}

			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					updateInfo = JSON.parseObject(data.getString("data"),
							UpdateInfo.class);
					// A non-numeric server version throws, and the catch below swallows it, so no
					// dialog appears.
					if (getVersionCode() < Integer.parseInt(updateInfo
							.getVersion())) {
						// Avoids stacking a second update dialog when several pages load while one
						// is open.
						if ((downloadalert == null || !downloadalert
								.isShowing())) {
							showUpdateDialog();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onDataError(JSONObject data) {

			}
		});
	}

	public int getVersionCode() {
		// Stays 0 when the package cannot be found, so any server version above 0 would prompt an
		// update.
		int versionCode = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pi.versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Reports whether the Wi-Fi radio is enabled, not whether a connection exists.
	 */
	public boolean isWiFiActive() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	private void showUpdateDialog() {
		update_item = inflater.inflate(R.layout.update_item, null);
		msg_TV = (TextView) update_item.findViewById(R.id.msg_TV);
		confirm_BT = (Button) update_item.findViewById(R.id.confirm_BT);
		cancel_BT = (Button) update_item.findViewById(R.id.cancel_BT);
		// The release message is rendered as HTML and made scrollable inside the dialog.
		msg_TV.setText(Html.fromHtml(updateInfo.getMessage()));
		msg_TV.setMovementMethod(ScrollingMovementMethod.getInstance());
		downloadalert = new AlertDialog.Builder(MarketMainActivity.this)
				.setView(update_item).create();
		downloadalert.show();
		confirm_BT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				File dir;
				// External storage is used when mounted; otherwise a fixed directory is created on
				// demand.
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					dir = new File(Environment.getExternalStorageDirectory(),
							"WeHelper.apk");
				} else {
					dir = new File("/data/data/com.xijie.zhangxiaobao/temp",
							"WeHelper.apk");
					if (!dir.getParentFile().exists()) {
						dir.getParentFile().mkdirs();
					}
				}
				file = dir;

				// The download path is saved under file_path before the download starts.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("file_path", file.getAbsolutePath());
				edit.commit();

				FinalHttp finalHttp = new FinalHttp();
				finalHttp.download(updateInfo.getPath(),
						file.getAbsolutePath(), new AjaxCallBack<File>() {
							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								Toast.makeText(getApplicationContext(), "下载失败",
										Toast.LENGTH_SHORT).show();
								downloadalert.dismiss();
								if (t != null) {
									t.printStackTrace();
								}
							}

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
								// Example: with 250 of 1000 bytes loaded, the text shows 25%.
								int process = (int) ((current * 100) / count);
								msg_TV.setText("下载进度:" + process + "%");
								msg_TV.setGravity(Gravity.CENTER);
							}

							@Override
							public void onSuccess(File t) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The finished file is opened through a file URI with the
								// package-archive type, then this process is killed.
								intent.setDataAndType(Uri.parse("file://"
										+ file.toString()),
										"application/vnd.android.package-archive");
								startActivity(intent);
								Process.killProcess(Process.myPid());
								downloadalert.dismiss();
								super.onSuccess(t);
							}
						});
			}
		});
		cancel_BT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadalert.dismiss();
			}
		});

	}

	/**
	 * Deletes a path if it exists, sending regular files to deleteFile and anything else to
	 * deleteDirectory.
	 */
	public void DeleteFolder(String sPath) {
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在则直接返回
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

	@Override
	public boolean deleteFile(String sPath) {
		// A bare name without a separator goes to the Context method, which deletes from the app's
		// private files directory.
		if (sPath.indexOf(File.separatorChar) < 0) {
			return super.deleteFile(sPath);
		}
		File file = new File(sPath);
		// Returns false for directories or missing paths instead of deleting them.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Deletes children depth-first so that each directory is empty before its own delete call.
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

	/**
	 * Stores the flag as isPass in the private "pass" preferences, committing synchronously.
	 */
	private void setTarget(Boolean isPass) {
		SharedPreferences share = getSharedPreferences("pass", MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("isPass", isPass);
		editor.commit();
	}

	@Override
	public void onLoadMore() {
		// With no more data, the loading indicator is stopped after a one-second delay with a
		// no-more label.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					id_swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
		} else {
			// A load-more must clear isRefresh so the callback stops the loading indicator rather
			// than the refresh one.
			isRefresh = false;
			loadingMore();
		}

	}

	@Override
	public void onRefresh() {
		// The reload starts two seconds after the pull; isRefresh is set inside the runnable, just
		// before the reset.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

}
