/*
 * Shows a cart loaded from the server, grouped by supplier, and lets the user check items, change
 * quantities, delete items or empty the cart, then send the checked items to a payment screen.
 * getCarsList fills supplierlist and pre-checks the first supplier. countCart then turns the
 * checked items into orderlist and the encrypted products string, and getNewPrice asks the server
 * for the total. Two nested adapters read supplierlist directly: each supplier row builds an inner
 * adapter pointed at its index. Local edits are sent to the server through delProduct, insetCars,
 * delCartList or cleanCar, and their success callbacks recompute the selection. A
 * TYPE_FINISH_QUICK broadcast or a result for request 111 reloads the list.
 */
package com.welvonor.eopen.ui.shop.shopcar;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.GiftAdapter;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GoodsBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.model.ProvinceModel;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;
import com.welvonor.eopen.ui.shop.product.QuickPayActivity;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.MyEncryptor;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickCartActivity extends BaseActivity {
	private TextView top_tittle, commit_BT, right_text;
	private View left_RL, right_RL;
	private ListView listview;
	private ListSuppliersAdapter listsuppliersadapter;
	private LayoutInflater inflater;
	List<ProvinceModel> provinceList = null;
	final String filename = "china_province_city_zone.db3";
	/**
	 * Cart contents grouped by supplier, each holding its items in getData(). It is replaced on
	 * every successful getCarsList, and both adapters and every click handler index into it by
	 * position, so any removal shifts the indexes the handlers captured.
	 */
	private List<SupplierBean> supplierlist = new ArrayList<SupplierBean>();
	/**
	 * Rebuilt from scratch by countCart; holds one QuickGoodsBean per checked item of every
	 * supplier whose is_item_check is set.
	 */
	private List<QuickGoodsBean> orderlist = new ArrayList<QuickGoodsBean>();
	/**
	 * Set by countCart to the last supplier found with is_item_check, and passed to the payment
	 * screen together with products.
	 */
	private SupplierBean order_supplierBean;
	private QuickGoodsBean quickGoodsBean;
	/**
	 * Encrypted JSON of orderlist, produced by countCart and used both for the price request and
	 * as the payment screen's extra.
	 */
	private String products;
	/**
	 * Once created it is never set back to null here, so the single-supplier warning dialog
	 * appears at most once per activity instance.
	 */
	private SweetAlertDialog tip_dialog;
	private TextView totalPrices_TV;
	private ImageView allcheck_CB;
	private View allcheck_LL, delete_BT;
	/**
	 * is_Gift starts from the intent extra but is overwritten by the server's is_gift flag on each
	 * load and by the activity result. is_Edit switches the bottom bar between the pay bar and the
	 * edit bar.
	 */
	private Boolean is_Gift = false, is_Edit = false;
	/**
	 * Gift description text filled by getGiftdetail; it stays empty until that request succeeds,
	 * so the gift dialog can open with no text.
	 */
	private String html = "";
	Boolean is_first = false;
	private View no_msg_rl, no_RL,goshop_bt;
	private View goPay_RL, edit_RL,re_add_LL;
	private View goods_LL, bottom_RL;
	private TextView no_text;
	/**
	 * num is shared by the plus and minus handlers of every item row and holds only the last
	 * computed quantity. img_widthOffset is the gift image width handed to GiftAdapter.
	 */
	private int num, img_widthOffset;;
	private SharedPreferences sp;
	private String token, merchant_id = "";
	private MyApp myApp;
	private static DecimalFormat df;
	/**
	 * Progress dialog created before the first load and before each delete; the network callbacks
	 * dismiss it only if it is still showing.
	 */
	private Dialog windowsBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartquick);

		inflater = LayoutInflater.from(this);
		// The application object must be MyApp; the cast fails otherwise. It supplies the token
		// and merchant id sent with every request.
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		getIntent();
		merchant_id = myApp.getMerchant_id();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// 赠品图片宽度：屏幕宽度减去边距后五等分
		img_widthOffset = (display.getWidth()
				- DbTOPxUtil.dip2px(this, 70) - DbTOPxUtil.dip2px(this,
				3) * 4) / 5;
		df = new DecimalFormat("0.00");
		// initData must run before initView, because initView starts the first getCarsList, which
		// sends is_Gift to the server.
		initData();
		initView();
		initReceiver();
	}
	private void initData() {
		is_Gift = getIntent().getBooleanExtra("is_Gift", false);
	}

	/**
	 * Binds the views, wires the click handlers, shows the progress dialog and starts the first
	 * cart load.
	 */
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("购物车");
		// The empty-cart view is inflated separately and added as a list footer, before setAdapter
		// as older Android versions require. It therefore shows even when the adapter has zero
		// rows and is hidden by toggling no_RL.
		no_msg_rl  = inflater.inflate(R.layout.no_cartmsg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text  =(TextView) no_msg_rl.findViewById(R.id.no_text);
		goshop_bt = no_msg_rl.findViewById(R.id.goshop_bt);
		re_add_LL = findViewById(R.id.re_add_LL);
		commit_BT = (TextView) findViewById(R.id.commit);
		goPay_RL = findViewById(R.id.goPay_RL);
		edit_RL = findViewById(R.id.edit_RL);
		allcheck_LL = findViewById(R.id.allcheck_LL);
		delete_BT = findViewById(R.id.delete_BT);
		allcheck_CB = (ImageView) findViewById(R.id.allcheck_CB);
		listview = (ListView) findViewById(R.id.listview);
		listview.addFooterView(no_msg_rl);
		totalPrices_TV = (TextView) findViewById(R.id.totalPrices_TV);
		listsuppliersadapter = new ListSuppliersAdapter();
		listview.setAdapter(listsuppliersadapter);
		goods_LL = findViewById(R.id.goods_LL);
		bottom_RL = findViewById(R.id.bottom_RL);
		listsuppliersadapter.notifyDataSetChanged();
		// Empties the local cart before finishing, so the list holds no stale rows if the activity
		// object is used again.
		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				supplierlist.clear();
				finish();
			}

		});
		// In gift mode the right button opens the gift description built from html. Otherwise it
		// toggles edit mode, but only while the cart has suppliers; edit mode hides the pay bar
		// and shows the edit bar.
		right_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (is_Gift) {
					AlertHelper.createGiftDialog(QuickCartActivity.this, html,getLayoutInflater());
				} else {
					if (supplierlist.size() > 0) {
						if (is_Edit) {
							right_text.setText("编辑");
							goPay_RL.setVisibility(View.VISIBLE);
							edit_RL.setVisibility(View.GONE);
							is_Edit = false;
						} else {
							right_text.setText("完成");
							goPay_RL.setVisibility(View.GONE);
							edit_RL.setVisibility(View.VISIBLE);
							is_Edit = true;
						}
					}
				}
			}
		});
		// Flips the select-all mark and copies the new state to every supplier's ischeck and every
		// item's is_checked. is_item_check, which countCart reads, is not changed here.
		allcheck_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				allcheck_CB.setSelected(!allcheck_CB.isSelected());
				for (int i = 0; i < supplierlist.size(); i++) {
					supplierlist.get(i).setIscheck(allcheck_CB.isSelected());
					for (int j = 0; j < supplierlist.get(i).getData().size(); j++) {
						supplierlist.get(i).getData().get(j)
								.setIs_checked(allcheck_CB.isSelected());
					}
				}
				listsuppliersadapter.notifyDataSetChanged();
			}

		});
		// With select-all set, the whole cart is cleared on the server. Otherwise each checked
		// item of every supplier becomes a GoodsBean with sku, quantity and selling price; for
		// example, two checked items give a two-entry JSON array, which is encrypted and sent to
		// delCartList.
		delete_BT.setOnClickListener(new OnClickListener() {
			private GoodsBean goodsBean;

			@Override
			public void onClick(View arg0) {
				windowsBar=ProgressBarHelper.createWindowsBar(QuickCartActivity.this);
				if (allcheck_CB.isSelected()) {
					cleanCar();
				} else {
					List<GoodsBean> cart_lists = new ArrayList<GoodsBean>();
					cart_lists.clear();
					for (int i = 0; i < supplierlist.size(); i++) {
						for (int j = 0; j < supplierlist.get(i).getData()
								.size(); j++) {
							if (supplierlist.get(i).getData().get(j)
									.getIs_checked()) {
								goodsBean = new GoodsBean();
								goodsBean.setSku_id(supplierlist.get(i)
										.getData().get(j).getSku_id());
								goodsBean.setNum(supplierlist.get(i).getData()
										.get(j).getNum());
								goodsBean.setPrice(supplierlist.get(i).getData()
										.get(j).getSelling_price());
								cart_lists.add(goodsBean);
							}
						}
					}
					delCartList(MyEncryptor.Instance().encrypt(JSON.toJSONString(cart_lists)));
				}
			}

		});
		// Opens the product picker for request 111; onActivityResult reloads the cart when the
		// picker returns data.
		goshop_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(QuickCartActivity.this,QuickBuyActivity.class);
				startActivityForResult(intent, 111);
			}
		});
		// Leaves edit mode before opening the picker, so the pay bar is shown when the user comes
		// back.
		re_add_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				right_text.setText("编辑");
				goPay_RL.setVisibility(View.VISIBLE);
				edit_RL.setVisibility(View.GONE);
				is_Edit = false;
				Intent intent = new Intent(QuickCartActivity.this,QuickBuyActivity.class);
				startActivityForResult(intent, 111); 
			}
		});
		// countCart(false) rebuilds products and order_supplierBean without a price request. It
		// returns false when no supplier has is_item_check, and then an alert is shown instead of
		// opening the payment screen.
		commit_BT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!countCart(false)) {
					AlertHelper.create1BTAlert(QuickCartActivity.this, "请选择商品");
				} else {
					Intent intent = new Intent(QuickCartActivity.this,QuickPayActivity.class);
					intent.putExtra("order_supplierBean", order_supplierBean);
					intent.putExtra("products", products);
					intent.putExtra("is_Gift", is_Gift);
					intent.putExtra("is_cart", true);
					startActivity(intent);
				}
			}

		});
		// Shows the progress dialog for the first load; every getCarsList callback except
		// onDataError dismisses it.
		windowsBar=ProgressBarHelper.createWindowsBar(QuickCartActivity.this);
		getCarsList();
	}
	/**
	 * The receiver is registered on the application context, so onDestroy must unregister it from
	 * that same context, as it does; using the activity context there would throw.
	 */
	private void initReceiver(){
		IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
		getApplicationContext().registerReceiver(bReceiver, intentFilter);
	}
	@Override
	public void onDestroy() {
		getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}
	/**
	 * Reloads the cart only for TYPE_FINISH_QUICK broadcasts. A missing type extra reads as
	 * TYPE_NONE and is ignored.
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type=intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			if (type==BroadcastDefine.TYPE_FINISH_QUICK){
				getCarsList();
			}
		}
	};
	/**
	 * Finishes without clearing supplierlist, unlike the top-left handler set in initView.
	 */
	OnClickListener left = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	/**
	 * Stores the server's gift description in html; on network or data errors html keeps its
	 * earlier value.
	 */
	private void getGiftdetail() {
		MyNet.Inst().giftdetail(this, token, merchant_id,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
					}
					@Override
					public void onDataSuccess(JSONObject data) {
						html = data.getString("data");
					}

					@Override
					public void onDataError(JSONObject data) {
					}
				});
	}

	/**
	 * Empties the whole cart on the server. On success the select-all mark is flipped, which
	 * unselects it because it was selected to reach here, and the local list and bottom bar are
	 * cleared. Errors dismiss the progress dialog and show the server message.
	 */
	private void cleanCar() {
		MyNet.Inst().cleanCar(this, token, merchant_id,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
					}
					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
						allcheck_CB.setSelected(!allcheck_CB.isSelected());
						supplierlist.clear();
						listsuppliersadapter.notifyDataSetChanged();
						no_text.setText("这里还是空的哦");
						no_RL.setVisibility(View.VISIBLE);
						re_add_LL.setVisibility(View.GONE);
						bottom_RL.setVisibility(View.GONE);
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(QuickCartActivity.this,data.getString("msg"));
					}
				});
	}

	/**
	 * Removes every whitespace character; null gives an empty string. For example "a b\n" becomes
	 * "ab". The \s* alternative also matches empty strings, and replacing those removes nothing.
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * Only request 111 is handled, and the result code is ignored. A null data intent, as when the
	 * picker is left without setting a result, skips the reload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			if (data != null) {
				is_Gift = data.getBooleanExtra("is_Gift", false);
				getCarsList();
			}
			break;
		default:
			break;
		}

	};

	/**
	 * 计算金额 确认订单里选择判定是否选择商品
	 */
	private Boolean countCart(Boolean is_Count) {
		// Walks every supplier with is_item_check set and copies its checked items into orderlist.
		// For example, with supplier 0 flagged and items A checked and B unchecked, orderlist is
		// [A] and the method returns true. When no supplier is flagged it returns false and
		// orderlist is empty.
		orderlist.clear();
		Boolean is_can_order = false;
		for (int i = 0; i < supplierlist.size(); i++) {
			if (supplierlist.get(i).getIs_item_check()) {
				order_supplierBean = supplierlist.get(i);
				is_can_order = true;
				for (int j = 0; j < supplierlist.get(i).getData().size(); j++) {
					Logger.i(j + "---"
							+ supplierlist.get(i).getData().get(j)
									.getIs_checked());
					if (supplierlist.get(i).getData().get(j).getIs_checked()) {
						quickGoodsBean = new QuickGoodsBean();
						quickGoodsBean.setProduct_id(supplierlist.get(i)
								.getData().get(j).getProduct_id());
						quickGoodsBean.setPrice(supplierlist.get(i).getData()
								.get(j).getSelling_price());
						quickGoodsBean.setNum(supplierlist.get(i).getData()
								.get(j).getNum());
						quickGoodsBean.setSupplier_id(supplierlist.get(i)
								.getData().get(j).getSupplier_id());
						quickGoodsBean.setSku_id(supplierlist.get(i).getData()
								.get(j).getSku_id());
						quickGoodsBean.setSelling_price(supplierlist.get(i)
								.getData().get(j).getSelling_price());
						quickGoodsBean.setMerchant_id(merchant_id);
						orderlist.add(quickGoodsBean);
					}
				}
			}
		}
		// products is rebuilt even when nothing is checked, so it never carries a previous
		// selection.
		products = MyEncryptor.Instance().encrypt(JSON.toJSONString(orderlist));
		// With is_Count, the total is refreshed: from the server when something is selectable,
		// otherwise reset to 0.00.
		if (is_Count) {
			getNewPrice(products, is_can_order);
		}
		return is_can_order;
	}

	/**
	 * Loads the cart in gift or normal mode, then lets the response switch the mode through its
	 * is_gift flag. In gift mode the re-add bar is hidden and the gift text is fetched. The list
	 * is then parsed into SupplierBean objects and the first supplier is pre-selected.
	 */
	private void getCarsList() {
		MyNet.Inst().getNewCarList(this, token, merchant_id, is_Gift,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
					}
					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
						// Any exception while reading the response is caught and dropped, so
						// processing stops at the failing step with no message to the user.
						try {
							if (data.getJSONObject("data").getString("is_gift").equals("1")) {
								is_Gift = true;
								re_add_LL.setVisibility(View.GONE);
								right_text.setText("送礼说明");
								getGiftdetail();
							} else {
								is_Gift = false;
								re_add_LL.setVisibility(View.VISIBLE);
								right_text.setText("编辑");
							}
							// The list is cleared before addAll, so a reload replaces the rows
							// rather than appending to them.
							supplierlist.clear();
							supplierlist.addAll(JSON.parseArray(data
									.getJSONObject("data").getString("list"),SupplierBean.class));
							if (supplierlist.size() > 0) {
								// The re-add bar is shown for a non-empty cart outside gift mode.
								re_add_LL.setVisibility(is_Gift ? View.GONE : View.VISIBLE);
								// Pre-selects the first supplier completely (ischeck,
								// is_item_check and every item), which matches the
								// one-supplier-at-a-time rule; countCart(true) then prices that
								// selection.
								supplierlist.get(0).setIscheck(true);
								supplierlist.get(0).setIs_item_check(true);
								for (int i = 0; i < supplierlist.get(0).getData().size(); i++) {
									supplierlist.get(0).getData().get(i).setIs_checked(true);
								}
								listsuppliersadapter.notifyDataSetChanged();
								no_RL.setVisibility(View.GONE);
								bottom_RL.setVisibility(View.VISIBLE);
								countCart(true);
							} else {
								no_text.setText("这里还是空的哦");
								no_RL.setVisibility(View.VISIBLE);
								re_add_LL.setVisibility(View.GONE);
								bottom_RL.setVisibility(View.GONE);
								listsuppliersadapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							
						}
					}

					@Override
					public void onDataError(JSONObject data) {
					}
				});
	}

	/**
	 * isChecked is countCart's is_can_order. The server's selling_price string is shown as
	 * received; without a selectable supplier, 0.00 is shown and no request is made.
	 */
	private void getNewPrice(String shopcar_info, Boolean isChecked) {
		if (isChecked) {
			MyNet.Inst().get_Price(this, token, merchant_id, shopcar_info,
					new ApiCallback() {

						@Override
						public void onNetError(String data) {
						}
						@Override
						public void onDataSuccess(JSONObject data) {
							totalPrices_TV.setText(data.getJSONObject("data")
									.getString("selling_price"));
						}

						@Override
						public void onDataError(JSONObject data) {
						}
					});
		} else {
			totalPrices_TV.setText("0.00");
		}
	}

	/**
	 * Removes num units of a sku from the server cart. The delete icon passes the item's whole
	 * quantity and the minus button passes "1". On success the price is recomputed, and in edit
	 * mode the whole list is reloaded.
	 */
	private void delProduct(String sku_id, String num, String price) {
		MyNet.Inst().delProduct(this, token, merchant_id, sku_id, num, price,
				is_Gift, new ApiCallback() {

					@Override
					public void onNetError(String data) {
					}
					@Override
					public void onDataSuccess(JSONObject data) {
						countCart(true);
						if (is_Edit) {
							getCarsList();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
					}
				});
	}

	/**
	 * Deletes the encrypted list of checked items. On success it leaves edit mode and reloads the
	 * list, and that reload dismisses the progress dialog. It also recomputes the price from the
	 * current local list before the reload answers.
	 */
	private void delCartList(String cart_lists) {
		MyNet.Inst().delCartList(this, token, merchant_id, cart_lists, is_Gift,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(QuickCartActivity.this,data);
					}
					@Override
					public void onDataSuccess(JSONObject data) {
						goPay_RL.setVisibility(View.VISIBLE);
						edit_RL.setVisibility(View.GONE);
						is_Edit = false;
						getCarsList();
						countCart(true);
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(QuickCartActivity.this,data.getString("msg"));
					}
				});
	}

	/**
	 * Adds num units of a product to the server cart; the plus button always passes "1". Errors
	 * are ignored, so the locally raised quantity stays as shown.
	 */
	private void insetCars(String product_id, String sku_id,
			String supplier_id, String num, String brand_id, String price) {
		MyNet.Inst().insetCars(this, token, merchant_id, product_id, sku_id,
				supplier_id, num, brand_id, price, is_Gift, new ApiCallback() {

					@Override
					public void onNetError(String data) {
					}
					@Override
					public void onDataSuccess(JSONObject data) {
						countCart(true);
					}

					@Override
					public void onDataError(JSONObject data) {
					}
				});
	}

	/**
	 * One row per supplier; each row embeds a list of that supplier's items, served by its own
	 * ListGoodsAdapter.
	 */
	class ListSuppliersAdapter extends BaseAdapter {
		private ListGoodsAdapter goodsAdapter;

		@Override
		public int getCount() {
			return supplierlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			final ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.quick_supplier_item, null);
				holder = new ViewHolder();
				fillHolder(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (supplierlist.get(position).getIscheck()) {
				holder.supplier_check.setSelected(true);
			} else {
				holder.supplier_check.setSelected(false);
			}
			holder.supplier_name_TV
					.setText("供应商： "
							+ supplierlist.get(position).getSupplier_name());
			// A new item adapter is made on each bind and stored as the tag of the check area. The
			// click handler reads the adapter of its own row from that tag, because the
			// goodsAdapter field is overwritten by whichever row was bound last.
			goodsAdapter = new ListGoodsAdapter();
			holder.goods_listview.setAdapter(goodsAdapter);
			goodsAdapter.setData(position);
			goodsAdapter.notifyDataSetChanged();
			holder.supplier_check_RL.setTag(goodsAdapter);
			holder.supplier_check_RL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Warns once, and only when the cart has more than one supplier.
					if (supplierlist.size() > 1 && tip_dialog == null) {
						tip_dialog = AlertHelper.create1BTAlerttest(
								QuickCartActivity.this, "不能选择多家供应商的商品",
								"之前选择的将会被取消", "知道了");
					}
					// The new state is the inverse of the current mark. In edit mode only this
					// supplier and its items change. Otherwise the selection is exclusive: with
					// three suppliers, checking row 1 checks all of row 1 and clears rows 0 and 2,
					// including their is_item_check.
					Boolean temp_checked=!holder.supplier_check.isSelected();
					if (is_Edit) {
						supplierlist.get(position).setIscheck(temp_checked);
						for (int j = 0; j < supplierlist.get(position).getData().size(); j++) {
							supplierlist.get(position).getData().get(j).setIs_checked(temp_checked);
						}
					} else {
						for (int i = 0; i < supplierlist.size(); i++) {
							if (i == position) {
								supplierlist.get(position).setIscheck(temp_checked);
								supplierlist.get(position).setIs_item_check(temp_checked);
								for (int j = 0; j < supplierlist.get(position).getData().size(); j++) {
									supplierlist.get(position).getData().get(j).setIs_checked(temp_checked);
								}
							} else {
								supplierlist.get(i).setIscheck(false);
								supplierlist.get(i).setIs_item_check(false);
								for (int j = 0; j < supplierlist.get(i).getData().size(); j++) {
									supplierlist.get(i).getData().get(j).setIs_checked(false);
								}
							}
						}
					}
					// Flips the mark at once; the following notifyDataSetChanged redraws every row
					// from the updated data.
					holder.supplier_check.setSelected(!holder.supplier_check
							.isSelected());
					goodsAdapter = (ListGoodsAdapter) arg0.getTag();
					listsuppliersadapter.notifyDataSetChanged();
					goodsAdapter.setData(position);
					goodsAdapter.notifyDataSetChanged();
					// Recomputes the total after the selection changes, in both normal and edit
					// mode.
					countCart(true);
				}

			});
			return view;
		}

		class ViewHolder {
			ImageView supplier_check;
			TextView supplier_name_TV;
			MyListView goods_listview;
			View supplier_check_RL;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.supplier_check = (ImageView) v.findViewById(R.id.supplier_check);
			h.supplier_name_TV = (TextView) v
					.findViewById(R.id.supplier_name_TV);
			h.goods_listview = (MyListView) v.findViewById(R.id.goods_listview);
			h.supplier_check_RL = v.findViewById(R.id.supplier_check_RL);
		}
	}

	/**
	 * Shows the items of the supplier at index. setData must be called before the list asks for
	 * rows, since getCount reads supplierlist.get(index).
	 */
	class ListGoodsAdapter extends BaseAdapter {
		private int index;

		public void setData(int index) {
			this.index = index;
		}

		@Override
		public int getCount() {
			return supplierlist.get(index).getData().size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			final ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.shopping_item, null);
				holder = new ViewHolder();
				fillHolder(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ImageLoader.getInstance().displayImage(
					supplierlist.get(index).getData().get(position).getPic(),
					holder.goods_avatar);
			holder.good_size.setText("规格："
					+ supplierlist.get(index).getData().get(position)
							.getSku_name());
			holder.good_price.setText("¥ "
					+ supplierlist.get(index).getData().get(position)
							.getSelling_price());
			holder.description.setText(supplierlist.get(index).getData()
					.get(position).getName());
			holder.good_num.setText(supplierlist.get(index).getData()
					.get(position).getNum());
			// The item's check state also enables or disables plus and minus, so only checked
			// items can change quantity.
			if (supplierlist.get(index).getData().get(position).getIs_checked()) {
				holder.goods_check.setSelected(true);
				holder.good_minus.setEnabled(true);
				holder.good_plus.setEnabled(true);
			} else {
				holder.goods_check.setSelected(false);
				holder.good_minus.setEnabled(false);
				holder.good_plus.setEnabled(false);
			}
			// Removes the item locally first and drops its supplier when that was its last item.
			// When no supplier is left, the empty view is shown. The server is then told to remove
			// the item's whole quantity. index and position are fixed when the row was bound.
			holder.delete_IV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					try {
						QuickGoodsBean remove_goodsBean = supplierlist.get(
								index).getData().remove(position);
						if (supplierlist.get(index).getData().size() == 0) {
							supplierlist.remove(index);
							if (supplierlist.size() == 0) {
								re_add_LL.setVisibility(View.GONE);
								no_text.setText("这里还是空的哦");
								no_RL.setVisibility(View.VISIBLE);
							}
						}
						delProduct(remove_goodsBean.getSku_id(),
								remove_goodsBean.getNum(),remove_goodsBean.getSelling_price());
						listsuppliersadapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();

					}
				}

			});
			// A promotion block shows only on the last item of a run of items sharing a discount
			// id. For ids X, X, Y, the first item hides it (its next item is also X), the second
			// shows it (its next item is Y), and the third shows it as the last row. An empty id
			// on the next item also ends the run.
			if (StringUtils.isNotEmpty(supplierlist.get(index).getData()
					.get(position).getDiscount().getDiscount_id())) {
				holder.coupon_LL.setVisibility(View.VISIBLE);
				if (position < supplierlist.get(index).getData().size() - 1) {
					if (StringUtils.isNotEmpty(supplierlist.get(index).getData().get(position + 1)
							.getDiscount().getDiscount_id())) {
						if (supplierlist.get(index).getData().get(position)
								.getDiscount().getDiscount_id()
								.equals(supplierlist.get(index).getData()
										.get(position + 1).getDiscount()
										.getDiscount_id())) {
							holder.coupon_LL.setVisibility(View.GONE);
						} else {
							showCoupon(holder, supplierlist, index, position);
						}
					} else {
						showCoupon(holder, supplierlist, index, position);
					}
				} else {
					showCoupon(holder, supplierlist, index, position);
				}
			} else {
				holder.coupon_LL.setVisibility(View.GONE);
			}
			holder.good_minus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// Parses the displayed quantity; text that is not a number is replaced
						// with the model's quantity and nothing else happens.
						num = Integer.parseInt(holder.good_num.getText().toString().trim()) - 1;
					} catch (NumberFormatException e) {
						holder.good_num.setText(supplierlist.get(index).getData().get(position).getNum());
						return;
					}
					// Only a result above zero is applied, so the quantity stays at least 1: from
					// 1 the computed 0 does nothing. The server is then decremented by one unit.
					if (num > 0) {
						holder.good_num.setText(num + "");
						supplierlist.get(index).getData().get(position)
								.setNum(num + "");
						delProduct(supplierlist.get(index).getData().get(position).getSku_id(),"1",
								supplierlist.get(index).getData().get(position).getSelling_price());
					}
				}

			});
			holder.good_plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// There is no upper limit here. The model and the text change before the
						// server call, and its success only recomputes the price.
						num = Integer.parseInt(holder.good_num.getText().toString().trim()) + 1;
					} catch (NumberFormatException e) {
						holder.good_num.setText(supplierlist.get(index).getData().get(position).getNum());
						return;
					}
					supplierlist.get(index).getData().get(position)
							.setNum(num + "");
					holder.good_num.setText(num + "");
					insetCars(supplierlist.get(index).getData().get(position)
							.getProduct_id(), supplierlist.get(index).getData()
							.get(position).getSku_id(), supplierlist.get(index)
							.getData().get(position).getSupplier_id(), "1",
							supplierlist.get(index).getData().get(position)
									.getBrand_id(), supplierlist.get(index)
									.getData().get(position)
									.getSelling_price());
				}

			});
			holder.goods_check.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Warns once when an item of a supplier other than the first is tapped while
					// several suppliers exist.
					if (index != 0 && supplierlist.size()>1 && tip_dialog == null) {
						tip_dialog = AlertHelper.create1BTAlerttest(
								QuickCartActivity.this, "不能选择多家供应商的商品",
								"之前选择的将会被取消", "知道了");
					}
					// temp_checked stays true only if every item of this supplier is checked, and
					// it drives the supplier's all-checked mark. is_item_check is cleared first and
					// raised in this loop if any item is checked.
					Boolean temp_checked=true;
					supplierlist.get(index).setIs_item_check(false);
					// Stores the inverse of the current mark in the item, then flips the mark so
					// the two agree.
					supplierlist.get(index).getData().get(position).setIs_checked(!holder.goods_check.isSelected());
					holder.goods_check.setSelected(!holder.goods_check.isSelected());
					for (int i = 0; i < supplierlist.get(index).getData().size(); i++) {
						if (supplierlist.get(index).getData().get(i).getIs_checked()) {
							supplierlist.get(index).setIs_item_check(true);
						} else {
							temp_checked=false;
						}
					}
					// In edit mode only this supplier's all-checked mark is updated and no price
					// is requested. Otherwise every other supplier is fully cleared before the
					// total is recomputed.
					if (is_Edit) {
						if (temp_checked) {
							supplierlist.get(index).setIscheck(true);
						} else {
							supplierlist.get(index).setIscheck(false);
						}
					} else {
						for (int j = 0; j < supplierlist.size(); j++) {
							if (j == index) {
								if (temp_checked) {
									supplierlist.get(index).setIscheck(true);
								} else {
									supplierlist.get(index).setIscheck(false);
								}
							} else {
								supplierlist.get(j).setIscheck(false);
								supplierlist.get(j).setIs_item_check(false);
								for (int i = 0; i < supplierlist.get(j).getData().size(); i++) {
									supplierlist.get(j).getData().get(i)
											.setIs_checked(false);
								}
							}
						}
						countCart(true);
					}
					// Redrawing the outer list rebuilds every inner adapter, which refreshes the
					// item marks from the data.
					listsuppliersadapter.notifyDataSetChanged();
				}

			});
			return view;
		}

		class ViewHolder {
			ImageView delete_IV, goods_avatar, goods_check, add_IB;
			TextView description, good_num, manjian_TV, manzhe_TV, account_TV,
					manzeng_TV, manyou_TV, good_price, good_size, icon_type_iv,
					sku_TV;
			View coupon_LL, good_minus, good_plus, manjian_RL, manzhe_RL,
					manzeng_RL, manyou_RL, goods_check_RL, LL;
			MyGridView manzeng_GV;

		}

		private void fillHolder(ViewHolder h, View v) {
			h.delete_IV = (ImageView) v.findViewById(R.id.delete_IV);
			h.goods_avatar = (ImageView) v.findViewById(R.id.goods_avatar);
			h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
			h.good_size = (TextView) v.findViewById(R.id.good_size);
			h.good_price = (TextView) v.findViewById(R.id.good_price);
			h.description = (TextView) v.findViewById(R.id.description);
			// The quantity view is an editable field, so the user can type a number; plus and
			// minus parse whatever text it holds.
			h.good_num = (EditText) v.findViewById(R.id.good_num);
			h.good_minus = v.findViewById(R.id.good_minus);
			h.good_plus = v.findViewById(R.id.good_plus);
			h.manjian_RL = v.findViewById(R.id.manjian_RL);
			h.manzhe_RL = v.findViewById(R.id.manzhe_RL);
			h.manzeng_RL = v.findViewById(R.id.manzeng_RL);
			h.manyou_RL = v.findViewById(R.id.manyou_RL);
			h.manjian_TV = (TextView) v.findViewById(R.id.manjian_TV);
			h.manzhe_TV = (TextView) v.findViewById(R.id.manzhe_TV);
			h.manzeng_GV = (MyGridView) v.findViewById(R.id.manzeng_GV);
			h.manyou_TV = (TextView) v.findViewById(R.id.manyou_TV);
			h.coupon_LL = v.findViewById(R.id.coupon_LL);
			h.goods_check_RL = v.findViewById(R.id.goods_check_RL);
		}

		/**
		 * Shows each kind of promotion row (cut amount, discount, free shipping) only when its
		 * discount field is non-empty. The gift grid appears when the gift id list has entries and
		 * sizes its images by img_widthOffset. The supplierlist parameter hides the field of the
		 * same name; callers pass that field.
		 */
		private void showCoupon(ViewHolder holder,
				List<SupplierBean> supplierlist, int index, int position) {
			// 满减
			if (StringUtils.isNotEmpty(supplierlist.get(index).getData()
					.get(position).getDiscount().getCut_money())) {
				holder.manjian_RL.setVisibility(View.VISIBLE);
				holder.manjian_TV.setText(supplierlist.get(index).getData()
						.get(position).getDiscount().getCut_money());
			} else {
				holder.manjian_RL.setVisibility(View.GONE);
			}
			// 满折
			if (StringUtils.isNotEmpty(supplierlist.get(index).getData()
					.get(position).getDiscount().getCut_discount())) {
				holder.manzhe_RL.setVisibility(View.VISIBLE);
				holder.manzhe_TV.setText(supplierlist.get(index).getData()
						.get(position).getDiscount().getCut_discount());
			} else {
				holder.manzhe_RL.setVisibility(View.GONE);
			}
			// 满赠
			if (supplierlist.get(index).getData().get(position).getDiscount()
					.getGift_id().size() != 0) {
				holder.manzeng_RL.setVisibility(View.VISIBLE);
				GiftAdapter giftAdapter = new GiftAdapter();
				giftAdapter.setList(QuickCartActivity.this,supplierlist.get(index)
								.getData().get(position).getDiscount()
								.getGift_id(),img_widthOffset);
				holder.manzeng_GV.setAdapter(giftAdapter);
				giftAdapter.notifyDataSetChanged();
			} else {
				holder.manzeng_RL.setVisibility(View.GONE);
			}
			// 包邮
			if (StringUtils.isNotEmpty(supplierlist.get(index).getData()
					.get(position).getDiscount().getIs_free_shipping())) {
				holder.manyou_RL.setVisibility(View.VISIBLE);
				holder.manyou_TV.setText(supplierlist.get(index).getData()
						.get(position).getDiscount().getIs_free_shipping());
			} else {
				holder.manyou_RL.setVisibility(View.GONE);
			}
		}
	}

}
