package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.ChatSearchActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.swipemenulistview.SwipeMenu;
import com.welvonor.eopen.swipemenulistview.SwipeMenuCreator;
import com.welvonor.eopen.swipemenulistview.SwipeMenuItem;
import com.welvonor.eopen.swipemenulistview.SwipeMenuListView;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.beans.ChatUserListBean;

import java.util.ArrayList;
import java.util.List;

public class ContactManagerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {

	private View view;
	private View search_view;
	private TextView chat_youke_num;
	private View no_RL, search_middle_LL,no_msg_rl,search_left_LL;
	RadioButton kehu_tab, partner_tab, supplier_tab;
	private SwipeRefreshLayout swipe_ly;
	ChatAdapter chatAdapter;
	AddressFragment fragment;
	private Dialog dialog;
	private Bundle data;
	SearchAdapter searchAdapter;
	private SwipeMenuListView chat_list;
	private LayoutInflater inflater;
	private int height;
	private String token, merchant_id, address_total, partners_total,suppliers_total;
	private CustomViewPager viewpager;
	MyApp myApp;
	int i;
	private boolean isRefresh=false;
	private int newNoReadCont;
	boolean isLoading = false;
	boolean noMoreData=false;
	private Boolean isClear = false;// 清空数据
	int pageIndex = 0;
	int pageNumber = 20;
	private int title = 0;
	private TextView no_text;
	private int totalResult;
	private float y;
	private String load_str;
	public static List<ChatUserListBean> mList = new ArrayList<ChatUserListBean>();
	List<ChatUserListBean> updateList = new ArrayList<ChatUserListBean>();
	List<ChatUserListBean> sList = new ArrayList<ChatUserListBean>();
	private int itemNoRead;
	private boolean is_first = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
		myApp = (MyApp) getActivity().getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		chat_youke_num = (TextView) getActivity().findViewById(R.id.chat_youke_num);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		title = (Integer) getArguments().get("title");

		if (title == 0) {
			view = inflater.inflate(R.layout.activity_contactlist, null);
			addressInit();
		} else {
			view = inflater.inflate(R.layout.activity_chatlist, null);
			chatInit();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 通讯录
	 */
	public void addressInit() {
		kehu_tab = (RadioButton) view.findViewById(R.id.kehu_tab);
		partner_tab = (RadioButton) view.findViewById(R.id.partner_tab);
		supplier_tab = (RadioButton) view.findViewById(R.id.supplier_tab);
		viewpager = (CustomViewPager) view.findViewById(R.id.address_viewpager);
		addressLoadingMore();
		getData();
	}

	public void chatInit() {
		search_view = getActivity().getLayoutInflater().inflate(R.layout.search_view, null);
		search_middle_LL = search_view.findViewById(R.id.search_middle_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		search_left_LL.setVisibility(View.GONE);
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		chat_list = (SwipeMenuListView) view.findViewById(R.id.chat_list);
		chat_list.addFooterView(no_msg_rl);
		chat_list.addHeaderView(search_view);
		chatAdapter = new ChatAdapter();
		chat_list.setAdapter(chatAdapter);

		dialog = null;
		dialog = ProgressBarHelper.createWindowsBar(getActivity());
		RefreshData();

		SwipeMenuCreator item = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
						0x25)));
				deleteItem.setWidth(DbTOPxUtil.dip2px(getActivity(), 60));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(15);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		chat_list.setMenuCreator(item);

		chat_list
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:

							DeleteGroup(mList.get(position).getOpID(), position);
							break;
						case 1:
							Stick(mList.get(position).getOpID());

						}
					}
				});
		chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			 try {
				System.out.println("position" + position);
					// 减去头部搜索栏
					ChatUserListBean info = mList.get(position-1);
					Intent intent = new Intent(getActivity(), ActivityChat.class);
					intent.putExtra("no", info.openfireId);
					intent.putExtra("name", info.name);
					intent.putExtra("img", info.userPhoto);
					intent.putExtra("tell", info.tell);
					intent.putExtra("online", info.online);
					intent.putExtra("1", "1");
					intent.putExtra("touid",info.opID);
					getActivity().startActivity(intent);
				} catch (Exception e) {

				}
			}
		});
		YoukeApi.getInstance(getActivity()).addDot2DotNewMessageListener(new BaseApi.IDot2DotNewMessageListener() {
            public void setNoReadCount(int noReadCont) {
                try {
                	RefreshData();
					if (noReadCont == 0) {
						chat_youke_num.setVisibility(View.GONE);
					} else {
						if (noReadCont >= 100) {
							chat_youke_num.setVisibility(View.VISIBLE);
							chat_youke_num.setText("99+");
						}else {
							chat_youke_num.setVisibility(View.VISIBLE);
							chat_youke_num.setText(noReadCont + "");
						}
						System.out.println("-noReadCont--" + noReadCont);
					}
				} catch (Exception e) {
				}
			}

		});
		search_middle_LL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),ChatSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/////////////////////////////////////////// 以上是聊天///////////////////////
	public void loadingMore() {

		totalResult = YoukeApi.getInstance(getActivity()).getTotalUsersCount();
		YoukeApi.getInstance(getActivity()).getMyMessageDataList(pageIndex, 20, new ChatUserListDao.IUserMessageList() {
			public void onSucess(List<ChatUserListBean> list) {

				if (isClear) {
					mList.clear();
				}
				if (totalResult==0){
					if (is_first){
						RefreshSecondData();
					}else {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						no_RL.setVisibility(View.VISIBLE);
					}
				}else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					is_first = true;
					no_RL.setVisibility(View.GONE);
					mList = list;
				}
				chatAdapter.notifyDataSetChanged();

				if (isRefresh){
					swipe_ly.setRefreshing(false,"刷新成功");
				}else {
					swipe_ly.setLoading(false,"加载成功");
				}

				isClear = false;
				if (list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber) || list.size()==totalResult) {// 为0或者是一个页面是数量不够或者正好等于总结果

					noMoreData=true;
					if (chatAdapter.getCount() == 0) {
						 load_str = "暂无聊天记录";
					}else {
						 load_str = "";
					}
					no_text.setText(load_str);
					chatAdapter.notifyDataSetChanged();

				} else// 数量够翻页
				{
					pageIndex++;
					isLoading = false;
				}
			}

			@Override
			public void onFailed(String arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		});
	}

	public class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mList.size();
		}

		@Override
		public Object getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_chatlist_item, null);
				holder = new ViewHolder();
				holder.chat_content = (TextView) convertView.findViewById(R.id.chat_content);
				holder.chat_name = (TextView) convertView.findViewById(R.id.chat_name);
				holder.chat_num = (TextView) convertView.findViewById(R.id.chat_num);
				holder.qcb = (CircleImageView) convertView.findViewById(R.id.qcb);
				holder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);
				holder.items = (RelativeLayout) convertView.findViewById(R.id.items);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.chat_time.setText(TimeUtil.handTime(mList.get(position).getLastMsgDate()));
			holder.chat_content.setText(mList.get(position).getLastMsg());
			holder.chat_name.setText(mList.get(position).getName());

			if (mList.get(position).getUserPhoto().equals("")) {
				holder.qcb.setBackgroundResource(R.drawable.kehu_photo);
			} else {
				ImageLoader.getInstance().displayImage(
						mList.get(position).getUserPhoto(), holder.qcb);
			}

			if (mList.get(position).getMsgCnt().equals("0")) {
				holder.chat_num.setVisibility(View.GONE);
			} else {
				if(Integer.parseInt(mList.get(position).getMsgCnt()) >= 100){
					holder.chat_num.setVisibility(View.VISIBLE);
					holder.chat_num.setText("99+");
				}else {
					holder.chat_num.setVisibility(View.VISIBLE);
					holder.chat_num.setText(mList.get(position).getMsgCnt());
				}
			}
			return convertView;
		}

		class ViewHolder {
			RelativeLayout items;
			TextView chat_name, chat_content, chat_time;
			TextView chat_num;
			CircleImageView qcb;
		}
	}

	public class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return sList.size();
		}

		@Override
		public Object getItem(int position) {

			return sList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_chatlist_item,
						null);
				holder = new ViewHolder();
				holder.chat_content = (TextView) convertView
						.findViewById(R.id.chat_content);
				holder.chat_name = (TextView) convertView
						.findViewById(R.id.chat_name);
				holder.chat_num = (TextView) convertView
						.findViewById(R.id.chat_num);
				holder.qcb = (CircleImageView) convertView.findViewById(R.id.qcb);
				holder.chat_time = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder.items = (RelativeLayout) convertView
						.findViewById(R.id.items);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mList.get(position).getMsgCnt().equals("0")) {
				holder.chat_num.setVisibility(View.GONE);
			} else {
				if(Integer.parseInt(mList.get(position).getMsgCnt()) >= 100){
					holder.chat_num.setVisibility(View.VISIBLE);
					holder.chat_num.setText("99+");
				}else {
					holder.chat_num.setVisibility(View.VISIBLE);
					holder.chat_num.setText(mList.get(position).getMsgCnt());
				}
			}
			holder.chat_time.setText(TimeUtil.handTime(sList.get(position).getLastMsgDate()));
			holder.chat_content.setText(sList.get(position).getLastMsg());
			holder.chat_name.setText(sList.get(position).getName());

			if (mList.get(position).getUserPhoto().equals("")) {
				holder.qcb.setBackgroundResource(R.drawable.kehu_photo);
			} else {
				ImageLoader.getInstance().displayImage(
						mList.get(position).getUserPhoto(), holder.qcb);
			}
			holder.items.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatUserListBean info = mList.get(position);

					Intent intent = new Intent(getActivity(), ActivityChat.class);
					intent.putExtra("no", info.openfireId);
					intent.putExtra("name", info.name);
					intent.putExtra("img", info.userPhoto);
					intent.putExtra("tell", info.tell);
					intent.putExtra("online", info.online);
					intent.putExtra("1", "1");
					getActivity().startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			RelativeLayout items;
			TextView chat_name, chat_content, chat_time;
			TextView chat_num;
			CircleImageView qcb;
		}
	}

	// 删除
	private void DeleteGroup(String opID, int position) {
		mList.remove(position);
		chatAdapter.notifyDataSetChanged();
		YoukeApi.getInstance(getActivity()).deleteRegUser(opID, new ChatUserListDao.IDeleteUserMessage() {
					public void onSucess() {

					}

					public void onFailed(String errMsg) {

					}
				});

	}

	// 置顶
	public void Stick(String opID) {
		YoukeApi.getInstance(getActivity()).setTopForUser(opID);
		RefreshData();
	}

	public void RefreshData() {
		isClear = true;
		pageIndex = 1;
		isLoading = false;
		noMoreData=false;
		loadingMore();
	}

	public void RefreshSecondData() {
		is_first = false;
		isClear = true;
		pageIndex = 1;
		isLoading = false;
		noMoreData=false;
		loadingMore();
	}


	@Override
	public void onRefresh() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				RefreshData();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {

		if (noMoreData){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false,"没有更多");
				}
			}, 1000);
		}else {
			isRefresh = false;
			loadingMore();
		}

	}

	///////////////////////////////////////////// 以下是通讯录///////////////////////
	public void addressLoadingMore() {
		MyNet.Inst().contactstat(getActivity(), token, merchant_id,
				new ApiCallback() {
					@Override
					public void onNetError(String json) {
					}

					@Override
					public void onDataSuccess(JSONObject jsonobj) {
						JSONObject jsonobject = (JSONObject) JSONObject
								.parse(jsonobj.getString("data"));
						suppliers_total = jsonobject
								.getString("suppliers_total");
						partners_total = jsonobject.getString("partners_total");
						address_total = jsonobject.getString("address_total");
						kehu_tab.setText("客户("+address_total+")");
						partner_tab.setText("合伙人("+partners_total+")");
						supplier_tab.setText("供应商("+suppliers_total+")");

					}

					@Override
					public void onDataError(JSONObject json) {

					}
				});
	}

	public void getData() {
		Adapter adapter = new Adapter(getChildFragmentManager());
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
		kehu_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewpager.setCurrentItem(0);
			}
		});
		partner_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewpager.setCurrentItem(1);
			}
		});
		supplier_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewpager.setCurrentItem(2);
			}
		});

	}

	class Adapter extends FragmentPagerAdapter {

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			data = new Bundle();
			data.putInt("title", position);
			fragment  = new  AddressFragment();
			fragment.setArguments(data);
			return fragment;
		}
		@Override
		public int getCount() {
			return 3;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
	}
}
