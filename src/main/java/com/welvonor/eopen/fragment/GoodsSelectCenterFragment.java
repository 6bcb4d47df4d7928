/*
 * Runs a two-page goods picker: a ViewPager holds two SelectorGoodFragment pages, and a horizontal
 * strip shows the goods picked so far. Picks live in the static lists mygoodlist (beans) and
 * chiocegoodlist (product ids). onCreateView resets both lists, initView seeds them from the
 * launching Intent, and the strip, the pages and the counter all read them. The finish button
 * joins the ids into a comma-separated string and either hands them back to the caller through
 * setResult or posts them with quickAdd. The "all" button opens SelectGoodsDelActivity, and its
 * result replaces both lists.
 */
package com.welvonor.eopen.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsDelActivity;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GoodsSelectCenterFragment extends BaseFragment {

	/**
	 * Static so that refresh() can redraw the strip without an instance. initView assigns it, and
	 * onDestroy clears it only when this instance still owns the counter view.
	 */
	private static hAdapter mdapter;
	/**
	 * Public static tab marker: set to 1 by the goods tab and 3 by the second tab. Its initial
	 * value matches the first page shown.
	 */
	public static int goods_t = 1;
	private View view;
	/**
	 * Picked goods in pick order. hAdapter reads this list directly, so every change must be
	 * followed by notifyDataSetChanged before the strip shows it.
	 */
	public static ArrayList<ShopGoodsBean> mygoodlist = new ArrayList<ShopGoodsBean>();
	/**
	 * Product ids kept parallel to mygoodlist. The strip click and onActivityResult both update it
	 * together with the bean list.
	 */
	public static ArrayList<String> chiocegoodlist = new ArrayList<String>();
	/**
	 * Goods the caller passes in as "goods_list"; null when the extra is absent.
	 */
	private static ArrayList<ShopGoodsBean> his_mygoodlist = new ArrayList<ShopGoodsBean>();
	private LayoutInflater inflater;
	private CustomViewPager viewpager;
	private SelectorGoodFragment goodsManageFragment;
	private SelectorGoodFragment wareHouseFragment;
	/**
	 * Maximum number of picks, from "myselectNumber" with a default of 6. It is passed to both
	 * pages and checked only on the default finish path.
	 */
	private int number;
	private int result_code;// 返回时使用的resultCode
	private RadioButton goods_tab;
	private RadioButton classify_tab;
	private View rG_title;
	private View middle_text;
	/**
	 * Becomes true only after quickAdd succeeds; it is then sent back in the result Intent.
	 */
	private boolean ischange = false;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	public String merchant_id;
	/**
	 * One fifth of the screen width, rounded: a 1080 px screen gives (int)(216.0 + 0.5) = 216.
	 */
	private int item_width;
	private RelativeLayout.LayoutParams params;
	private int mScreenWidth;
	private HorizontalListView hlistView;
	private int type = 0;

	private List<Fragment> list = new ArrayList<Fragment>();

	/**
	 * Public static reference to the counter view; onDestroy compares it with its own view to
	 * decide whether to clear the shared state.
	 */
	public static View selected;
	private View right_finish;
	private String group_id;

	private ShopGoodsBean del_shopGoodsBean = new ShopGoodsBean();
	private int is_addHistory_number;
	private boolean is_need;
	private boolean is_addHistory = false;
	private boolean is_tuan = false;;
	public FragmentManager manager;
	public FragmentTransaction tran;
	private int is_love;
	private boolean sendMessage;
	private boolean is_classify = false;// 是否是供应商商品选择

	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_goodsseclectcenter, null);
		// New list instances, so picks left over from a previous screen do not appear in this one.
		chiocegoodlist = new ArrayList<String>();
		mygoodlist = new ArrayList<ShopGoodsBean>();

		this.myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		item_width = (int) (mScreenWidth / (5.0) + 0.5);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		manager = getActivity().getSupportFragmentManager();

		myApp = (MyApp) getActivity().getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();

		initView();

		return view;
	}

	public static void refresh() {
		// Does nothing before initView() has assigned mdapter or after this screen is destroyed.
		if (mdapter != null) {
			mdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		// The mode flags come from the host activity's Intent, so this fragment behaves according
		// to how that activity was launched.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			number = intent.getIntExtra("myselectNumber", 6);
			is_need = intent.getBooleanExtra("is_need", false);
			is_addHistory = intent.getBooleanExtra("is_addHistory", false);
			is_tuan = intent.getBooleanExtra("is_tuan", false);
			is_classify = intent.getBooleanExtra("is_classify", false);
			result_code = intent.getIntExtra("result_code", 0);
			is_love = intent.getIntExtra("is_love", 0);
			his_mygoodlist = new ArrayList<ShopGoodsBean>();
			his_mygoodlist = (ArrayList<ShopGoodsBean>) intent
					.getSerializableExtra("goods_list");
		}

		rG_title = view.findViewById(R.id.RG_title);// 商品分类tab
		middle_text = view.findViewById(R.id.middle_text);// 供应商商品分类tab

		// Supplier goods selection shows a single title text in place of the two tabs.
		if (is_classify) {
			rG_title.setVisibility(View.GONE);
			middle_text.setVisibility(View.VISIBLE);
		} else {
			rG_title.setVisibility(View.VISIBLE);
			middle_text.setVisibility(View.GONE);
		}

		hlistView = (HorizontalListView) view.findViewById(R.id.hlistView);
		hlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击横排列表 移除商品
				ShopGoodsBean remove = mygoodlist.remove(position);// 删除的实体类
				mdapter.notifyDataSetChanged();
				if (chiocegoodlist.size() != 0
						&& chiocegoodlist.contains(remove.getProduct_id())) {
					chiocegoodlist.remove(remove.getProduct_id());
				}
				// The counter is updated after the list shrinks so it shows the new size.
				gettotalnumber();
				// Only the page currently shown is told through toRefrsh which item was removed.
				if (viewpager.getCurrentItem() == 0) {
					if (goodsManageFragment != null) {
						goodsManageFragment.toRefrsh(remove);
					}
				} else {
					if (wareHouseFragment != null) {
						wareHouseFragment.toRefrsh(remove);
					}
				}
			}
		});

		selected = view.findViewById(R.id.selected);
		right_finish = view.findViewById(R.id.right_finish);

		// The adapter must exist before the seeding below calls notifyDataSetChanged on it.
		mdapter = new hAdapter();
		hlistView.setAdapter(mdapter);
		// Example: goods_list holding beans A and B gives mygoodlist [A, B], chiocegoodlist [idA,
		// idB] and the counter "全部(2)".
		if (null != his_mygoodlist && his_mygoodlist.size() > 0) {
			mygoodlist.clear();
			mygoodlist.addAll(his_mygoodlist);
			if (chiocegoodlist.size() > 0) {
				chiocegoodlist.clear();
			}
			if (mygoodlist.size() > 0) {
				for (int i = 0; i < mygoodlist.size(); i++) {
					chiocegoodlist.add(mygoodlist.get(i).getProduct_id());
				}
			}
			mdapter.notifyDataSetChanged();
			gettotalnumber();
		}
		View left_RL = view.findViewById(R.id.left_RL);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		// Ids are joined with leading commas and then cut with substring(1): ids 5 and 9 build
		// ",5,9", which becomes "5,9". In tuan mode the picks go straight back with result code 4.
		// Otherwise the review screen opens with request code 200, which onActivityResult handles.
		// An empty selection just closes the screen.
		selected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mygoodlist.size() != 0) {
					StringBuffer stringBuffer = new StringBuffer();
					for (int i = 0; i < mygoodlist.size(); i++) {
						stringBuffer.append("," + mygoodlist.get(i).getProduct_id());
					}
					String product_ids = stringBuffer.toString().substring(1);
					if (StringUtils.isNotEmpty(product_ids)) {
						if (is_tuan) {
							Intent returnIntent = new Intent();
							Bundle b = new Bundle();
							b.putSerializable("mygoodlist", mygoodlist);
							b.putString("product_ids", product_ids);
							returnIntent.putExtras(b);
							getActivity().setResult(4, returnIntent);
							getActivity().finish();
						} else {
							Intent intent = new Intent(getActivity(),
									SelectGoodsDelActivity.class);
							intent.putExtra("mygoodlist", mygoodlist);
							startActivityForResult(intent, 200);
						}
					}
				} else {
					getActivity().finish();
				}

			}

		});
		// The branch order decides the outcome: is_need, then is_addHistory, then is_tuan, then
		// the limit check, then the server call. The limit is therefore enforced only in the
		// default mode.
		right_finish.setOnClickListener(new View.OnClickListener() {
			private StringBuffer appends;
			private String appendsstrings = "";
			private String appendssubstrings = "";

			@Override
			public void onClick(View arg0) {

				// 先判断是否有添加商品
				if (mygoodlist.size() != 0) {
					StringBuffer stringBuffer = new StringBuffer();
					for (int i = 0; i < mygoodlist.size(); i++) {
						stringBuffer.append(mygoodlist.get(i).getProduct_id() + ",");
					}
					String string = stringBuffer.toString();
					// Drops the trailing comma: ids 5 and 9 build "5,9,", which becomes "5,9".
					String product_ids = string.substring(0, string.length() - 1);

					// Returns the caller's own result code along with the id string and the count.
					if (is_need) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("product_ids", product_ids);
						returnIntent.putExtra("product_num", mygoodlist.size());
						getActivity().setResult(result_code, returnIntent);
						getActivity().finish();
					} else if (is_addHistory) {
						Intent returnIntent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("mygoodlist", mygoodlist);
						b.putString("product_ids", product_ids);
						returnIntent.putExtras(b);
						getActivity().setResult(4, returnIntent);
						getActivity().finish();
					} else if (is_tuan) {
						Intent returnIntent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("mygoodlist", mygoodlist);
						b.putString("product_ids", product_ids);
						returnIntent.putExtras(b);
						getActivity().setResult(4, returnIntent);
						getActivity().finish();
					} else if (mygoodlist.size() > number) {
						// 多出的处理
						AlertHelper.create1BTAlert(getActivity(), "最多添加"
								+ number + "个精选商品");
					} else {
						// 快速请求
						quickAdd(product_ids);
					}
				} else {
					getActivity().finish();
				}

			}
		});

		goods_tab = (RadioButton) view.findViewById(R.id.goods_tab);// 商品
		classify_tab = (RadioButton) view.findViewById(R.id.classify_tab);// 仓库
		viewpager = (CustomViewPager) view.findViewById(R.id.viewpager);// 找到ViewPager控件

		// Both pages are the same class. They differ only by the "position" argument that
		// Adapter.getItem sets.
		goodsManageFragment = new SelectorGoodFragment();
		wareHouseFragment = new SelectorGoodFragment();
		list.add(goodsManageFragment);
		list.add(wareHouseFragment);
		Adapter adapter = new Adapter(getActivity().getSupportFragmentManager());
		viewpager.setAdapter(adapter);// 适配器
		viewpager.setCurrentItem(0);// 选中商品
		goods_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goods_t = 1;
				viewpager.setCurrentItem(0);
			}
		});
		classify_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goods_t = 3;
				// The broadcast is sent before the page switch.
				getActivity().sendBroadcast(BroadcastDefine.createIntent(3));
				viewpager.setCurrentItem(1);
				
			}
		});

	}

	/**
	 * Sends the joined ids through appProductLoveSet. On success it reuses the activity's
	 * launching Intent as the result, adds "ischange" true, and finishes with result code 208.
	 * Errors show an alert and keep the screen open.
	 */
	private void quickAdd(String products) {

		MyNet.Inst().appProductLoveSet(getActivity(), token, merchant_id,
				products, new ApiCallback() {

					@Override
					public void onNetError(String message) {
						AlertHelper.create1BTAlert(getActivity(), message);
						ischange = false;
					}

					@Override
					public void onDataSuccess(JSONObject result) {
						// The reply can arrive after the screen has closed; without this check
						// getActivity() would be null below.
						if (getActivity() == null) {
							return;
						}
						ischange = true;
						Intent intent2 = getActivity().getIntent();
						intent2.putExtra("ischange", ischange);
						getActivity().setResult(208, intent2);
						getActivity().finish();
					}

					@Override
					public void onDataError(JSONObject data) {
						ischange = false;
						AlertHelper.create1BTAlert(getActivity(),
								data.getString("msg"));
					}
				});

	}

	/**
	 * Passes the filter to whichever page is shown, with the page index as the type. Any index
	 * other than 0 or 1 is ignored.
	 */
	public void filterSupplier(String supplier_id) {
		int type = viewpager.getCurrentItem();
		if (type == 0) {
			goodsManageFragment.filterSupplier(supplier_id, type);
		} else if (type == 1) {
			wareHouseFragment.filterSupplier(supplier_id, type);
		}
	}

	/**
	 * Same page routing as filterSupplier, with a brand added.
	 */
	public void filterBand(String supplier_id, ShopBandBean shopbandBean) {
		int type = viewpager.getCurrentItem();
		if (type == 0) {
			goodsManageFragment.filterBand(supplier_id, shopbandBean, type);
		} else if (type == 1) {
			wareHouseFragment.filterBand(supplier_id, shopbandBean, type);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mygoodlist.clear();
		// A newer instance may already have reassigned selected and mdapter. The check leaves that
		// instance's state in place and clears only this instance's own.
		if (view != null && selected == view.findViewById(R.id.selected)) {
			selected = null;
			mdapter = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 200 is the review screen opened by the "all" button. When it returns no Intent,
		// the current picks stay as they are.
		if ((requestCode == 200) && (data != null)) {
			mygoodlist.clear();
			chiocegoodlist.clear();
			ArrayList<ShopGoodsBean> endlist = (ArrayList<ShopGoodsBean>) data
					.getSerializableExtra("returnchiocelist");
			mygoodlist.addAll(endlist);
			// Each returned bean is marked handpicked, and the id list is rebuilt so both lists
			// match again.
			for (int i = 0; i < mygoodlist.size(); i++) {
				mygoodlist.get(i).setHandpick(true);
				chiocegoodlist.add(mygoodlist.get(i).getProduct_id());
			}
			// Only the visible page is asked to adjust to the new selection.
			if (viewpager.getCurrentItem() == 0) {
				if (goodsManageFragment != null) {
					goodsManageFragment.toadjust();
				}
			} else {
				if (wareHouseFragment != null) {
					wareHouseFragment.toadjust();
				}
			}
		}
	}

	/**
	 * Requires the inflated view. Example: three picks show "全部(3)".
	 */
	public void gettotalnumber() {
		int m = mygoodlist.size();
		TextView selected = (TextView) view.findViewById(R.id.selected);
		selected.setText("全部(" + m + ")");
	}

	// Adapter
	class Adapter extends FragmentPagerAdapter {
		public Adapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		/**
		 * Hands out the fragments prebuilt in list and sets their arguments first.
		 * FragmentPagerAdapter calls this only when the fragment manager has no fragment for that
		 * page yet. type records the last index requested.
		 */
		@Override
		public Fragment getItem(int arg0) {
			type = arg0;
			Bundle mBundle = new Bundle();
			mBundle.putInt("position", arg0); // Tab位置
			mBundle.putInt("number", number); // 最大可选择的数量
			mBundle.putInt("is_love", is_love);
			mBundle.putBoolean("is_tuan", is_tuan);
			list.get(arg0).setArguments(mBundle);

			return list.get(arg0);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// When the fragment manager restores existing pages, getItem is skipped. Reassigning
			// the fields here keeps filter and refresh calls aimed at the pages actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				goodsManageFragment = (SelectorGoodFragment) fragment;
			} else {
				wareHouseFragment = (SelectorGoodFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages, matching the two entries added to list.
			return 2;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

	}

	/**
	 * Strip adapter backed directly by mygoodlist, with positions used as ids.
	 */
	class hAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mygoodlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mygoodlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Row views are reused, and their child views are cached in a ViewHolder tag so
			// findViewById runs once per row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.selectgoodbottom_item,
						null);
				holder = new ViewHolder();
				holder.item = convertView.findViewById(R.id.items);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.image_sel = (TextView) convertView.findViewById(R.id.image_sel);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A reused row must not keep its old picture. With no image URL, the pending load is
			// cancelled and the image cleared, so a late download cannot fill in the previous
			// item's picture.
			if (StringUtils.isNotEmpty(mygoodlist.get(position).getSpic())) {
				ImageLoader.getInstance().displayImage(mygoodlist.get(position).getSpic(),
						holder.image);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageDrawable(null);
			}
			// Re-enabled on every bind, so a reused row always starts enabled.
			holder.image_sel.setEnabled(true);

			return convertView;
		}

		class ViewHolder {
			View item;
			ImageView image;
			TextView image_sel;
		}
	}
}
