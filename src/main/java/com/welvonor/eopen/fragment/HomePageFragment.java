/*
 * Shows one owner's page in one of two modes chosen by the "title" argument: a paged story list
 * when it is 0, and otherwise a shop header above a product grid. onResume calls refreshData,
 * which resets the shared paging flags and starts loadingMore or ploadingMore. Their responses
 * arrive in callback or pcallback, which fill mList or productList, notify the adapters and stop
 * the swipe layout's refresh or load indicator. Both then resize the host activity's viewpager to
 * the measured content height. isLoading, noMoreData, pageIndex, isClear and isRefresh are shared
 * by both modes, so only one mode's flow should run in a given instance.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GoodsBean;
import com.welvonor.eopen.bean.HpProductBean;
import com.welvonor.eopen.bean.HpStoryBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.TopicDetailActivity;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.ui.mine.HomePageSearchActivity;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.ScreenTools;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomImageView;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.view.NineGridlayout;
import com.welvonor.eopen.webview.WebViewHomePageActivity;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	/**
	 * Root view inflated in onCreateView; initView and pinitView look up their child views inside
	 * it.
	 */
	private View view;
	private LayoutInflater inflater;
	private int widthOffset;
	/**
	 * Set true by refreshData and refreshProduct so the next successful response clears the list
	 * before appending; the success handlers set it back to false.
	 */
	private Boolean isClear = false;
	private View search_view;
	private SharedPreferences sp;
	private MyApp myApp;
	/**
	 * One-based page number sent with each story request. It goes up by one after each successful
	 * story response and is reset to 1 on refresh.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * Guards loadingMore and ploadingMore against starting a second request while one is pending;
	 * each callback branch clears it again.
	 */
	boolean isLoading = false;
	/**
	 * Set once the story callback decides every item is loaded; onLoadMore then only stops the
	 * indicator instead of requesting.
	 */
	boolean noMoreData = false;
	private SwipeRefreshLayout swipe_ly;
	private Dialog dialog;
	private MyListView story_list;
	private StoryAdapter adpter;
	private String load_str;
	private TextView no_text;
	private View no_msg_rl;
	private View no_RL;
	private Handler mHandler;
	private View search_middle_LL;
	private Boolean is_item = false;
	private CircleImageView logo_img;
	private View search_left_LL;
	private TextView shop_name;
	private TextView shop_des;
	private MyGridView productGridView;
	private HpProductAdpater productAdapter;
	private String token;
	private String merchant_id;
	private String userName;
	private String user_id;
	/**
	 * Read from the arguments: 0 selects the story layout and story requests, any other value the
	 * product layout and product requests.
	 */
	private int title;
	private String owner_id;
	private List<HpStoryBean> mList = new ArrayList<>();
	private List<HpProductBean> productList = new ArrayList<>();
	private List<PicBean> img_uri = new ArrayList<>();
	/**
	 * Chooses which indicator the callbacks stop: true after a pull-to-refresh (setRefreshing),
	 * false after load-more (setLoading).
	 */
	private boolean isRefresh = false;
	GoodsBean detailBean;
	private RelativeLayout shop_RL;
	private String tag_textString;
	/**
	 * When true, requests send the owner_id argument as the page's owner, and the story rows hide
	 * their delete control.
	 */
	private Boolean isOther = false;
	public List<PicBean> pics = new ArrayList<>();
	/**
	 * Total item count the server reports for the story list; it is compared with mList.size() to
	 * detect the last page.
	 */
	int totalResult;
	// Moves on each time the stories restart from page 1, so older page responses are ignored.
	private final LatestRequest latest = new LatestRequest();
	SweetAlertDialog netAlert;
	PicBean pc;
	/**
	 * Written by handlerOneImage's load listener. These are fields rather than locals, so each
	 * finished load overwrites them.
	 */
	int imageWidth;
	int imageHeight;
	int totalWidth;
	View invite_code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
		myApp = (MyApp) getActivity().getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		userName = myApp.getUserName();
		user_id = myApp.getUser_id();
		mHandler = new Handler();

	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		title = (Integer) args.get("title");
		owner_id = (String) args.get("owner_id");
		isOther = (Boolean) args.get("isOther");
		detailBean = (GoodsBean) args.get("detailBean");
		
		// The layout and its setup method must match the mode, because the later callbacks touch
		// only the views that method created.
		if (title == 0) {
			view = inflater.inflate(R.layout.fragment_homepage_story, null);
			initView();
		} else {
			view = inflater.inflate(R.layout.fragment_homepage_product, null);
			pinitView();
		}
		dialog = null;
		dialog = ProgressBarHelper.createWindowsBar(getActivity());

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();

		refreshData();
	}

	/**
	 * Product-mode setup. swipe_ly is found in the activity's layout, not this fragment's, so the
	 * host activity must contain it.
	 */
	private void pinitView() {
		swipe_ly = (SwipeRefreshLayout) getActivity().findViewById(
				R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

		shop_RL = (RelativeLayout) view.findViewById(R.id.shop_RL);
		logo_img = (CircleImageView) view.findViewById(R.id.logo_img);
		shop_name = (TextView) view.findViewById(R.id.shop_name);
		shop_des = (TextView) view.findViewById(R.id.shop_des);
		productGridView = (MyGridView) view.findViewById(R.id.product_image);

		productAdapter = new HpProductAdpater();
		productGridView.setAdapter(productAdapter);

		// The logo loads only for a non-null URL; name and description are set only when
		// non-empty, otherwise the layout's own text stays.
		if (detailBean.getShop_logo() != null) {
			ImageLoader.getInstance().displayImage(detailBean.getShop_logo(), logo_img);
		}
		if (StringUtils.isNotEmpty(detailBean.getShop_name())) {
			shop_name.setText(detailBean.getShop_name());
		}

		if (StringUtils.isNotEmpty(detailBean.getShop_desc())) {
			shop_des.setText(detailBean.getShop_desc());
		}

		shop_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens the shop web page with the shop fields only when a shop URL exists;
				// otherwise it shows a one-button alert.
				if (StringUtils.isNotEmpty(detailBean.getShop_url())) {
					Intent intent = new Intent(getActivity(),
							WebViewHomePageActivity.class);
					intent.putExtra("shop_url", detailBean.getShop_url());
					intent.putExtra("shop_logo", detailBean.getShop_logo());
					intent.putExtra("shop_desc", detailBean.getShop_desc());
					intent.putExtra("shop_name", detailBean.getShop_name());
					startActivity(intent);
				} else {
					AlertHelper.create1BTAlert(getActivity(), "分享失败");
				}
			}

		});
	}

	/**
	 * Story-mode setup: builds the search header and the empty-state footer, then attaches the
	 * story adapter.
	 */
	private void initView() {
		search_view = getActivity().getLayoutInflater().inflate(
				R.layout.search_view, null);
		search_middle_LL = search_view.findViewById(R.id.search_middle_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		// Only the middle part of the search bar stays visible and clickable.
		search_left_LL.setVisibility(View.GONE);
		swipe_ly = (SwipeRefreshLayout) getActivity().findViewById(
				R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		story_list = (MyListView) view.findViewById(R.id.story_list);
		// Header and footer are added before setAdapter, the order older ListView versions
		// require.
		story_list.addFooterView(no_msg_rl);
		story_list.addHeaderView(search_view);
		adpter = new StoryAdapter();
		story_list.setAdapter(adpter);

		search_middle_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Passes owner_id and isOther on, so the search screen searches the same owner's
				// stories this fragment shows.
				Intent i = new Intent(getActivity(), HomePageSearchActivity.class);
				i.putExtra("owner_id", owner_id);
				i.putExtra("isOther", isOther);
				startActivity(i);
			}

		});

	}

	public void loadingMore() {
		try {
			// Does nothing while a request is pending or after the last page. isLoading is set
			// before sending, so a second call made before the response is ignored.
			if (!isLoading && !noMoreData) {

				isLoading = true;
				// The shared callback is wrapped through latest, which refreshData advances before
				// each restart, so this request belongs to the current generation.
				ApiCallback current = latest.only(callback);

				// The requests differ only in the fifth argument: the owner_id argument when
				// isOther is true, the logged-in user id otherwise.
				if (isOther) {
					MyNet.Inst().storymystory(getActivity(), token,
							merchant_id, myApp.getOwner_id(), owner_id, pageIndex, pageNumber, current);

				} else {
					MyNet.Inst().storymystory(getActivity(), token,
							merchant_id, myApp.getOwner_id(), myApp.getUser_id(), pageIndex, pageNumber,
							current);
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Binds each HpStoryBean in mList to a recycled row. Every visibility and text is set on each
	 * call, so a reused row keeps nothing from its previous story.
	 */
	public class StoryAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// View-holder pattern: lookups run only when a row is first inflated; reused rows get
			// their holder back from the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_homepage_story_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.transform = (TextView) convertView.findViewById(R.id.transform);
				holder.xian = convertView.findViewById(R.id.xian);
				holder.localtion = (TextView) convertView.findViewById(R.id.localtion);
				holder.tag_text = (TextView) convertView.findViewById(R.id.tag_text);
				holder.content_more = (TextView) convertView.findViewById(R.id.content_more);
				holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
				holder.favorite_num = (TextView) convertView.findViewById(R.id.favorite_num);
				holder.discuss_num = (TextView) convertView.findViewById(R.id.discuss_num);
				holder.favorite_text = (TextView) convertView.findViewById(R.id.favorite_text);
				holder.delete_LL = (LinearLayout) convertView
						.findViewById(R.id.delete_LL);
				holder.favuor_LL = (LinearLayout) convertView
						.findViewById(R.id.favuor_LL);
				holder.discuss_LL = (LinearLayout) convertView
						.findViewById(R.id.discuss_LL);
				holder.item = (LinearLayout) convertView.findViewById(R.id.item);
				holder.time_RL = (RelativeLayout) convertView
						.findViewById(R.id.time_RL);
				holder.content_LL = (LinearLayout) convertView
						.findViewById(R.id.content_LL);
				holder.comment_RL = (RelativeLayout) convertView
						.findViewById(R.id.comment_RL);
				holder.images = (NineGridlayout) convertView
						.findViewById(R.id.iv_ngrid_layout);
				holder.iv_oneimage = (CustomImageView) convertView
						.findViewById(R.id.iv_oneimage);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Missing values are written as empty strings rather than skipped, so text left in a
			// recycled row is cleared.
			if (StringUtils.isNotEmpty(mList.get(position).getAdd_time())) {
				holder.date.setText(TimeUtil.handTime(mList.get(position)
						.getAdd_time()));
			} else {
				holder.date.setText("");
			}

			if (StringUtils.isNotEmpty(mList.get(position).getLocation())) {
				holder.localtion.setText(mList.get(position).getLocation());
			} else {
				holder.localtion.setText("");
			}

			System.out.println("搬用自—  " + mList.get(position)
					.getReprint_name());
			System.out.println("id—  " + mList.get(position).getReprint_owner_id());

			// A reprint owner id of "0" leaves the reprint label blank. Any other id shows the
			// reprint name after a prefix, or a bare label when the name is empty.
			if ("0".equals(mList.get(position).getReprint_owner_id())) {
				holder.transform.setText("");
			} else {
				if (StringUtils.isNotEmpty(mList.get(position).getReprint_name())) {
					holder.transform.setText( "搬用自—" + mList.get(position).getReprint_name());
				} else {
					holder.transform.setText("搬用");
				}

			}

			// Tags "a" and "b" give sb "#a#b". substring(1) yields "a#b", and the text shown is
			// "#a#b" again. When the tag list is null or empty, the tag view is hidden.
			StringBuffer sb = new StringBuffer();
			if (mList.get(position).getTag() != null) {
				if (mList.get(position).getTag().size() > 0) {
					// The loop rewrites the text on every pass, so the text left after the last
					// pass covers all the tags.
					for (int i = 0; i < mList.get(position).getTag().size(); i++) {
						sb.append("#" + mList.get(position).getTag().get(i).getTag_name());
						tag_textString = sb.toString().substring(1);
						holder.tag_text.setVisibility(View.VISIBLE);
						holder.tag_text.setText("#" + tag_textString);
					}
				} else {
					holder.tag_text.setVisibility(View.GONE);
				}
			} else {
				holder.tag_text.setVisibility(View.GONE);
			}

			if (StringUtils.isNotEmpty(mList.get(position).getMessage())) {
				// Messages longer than 300 characters are cut. A 450-character message shows its
				// first 300 characters plus "...", and the "more" label appears.
				if (mList.get(position).getMessage().length() > 300) {
					holder.content_text.setText(mList.get(position)
							.getMessage().subSequence(0, 300)
							+ "...");
					holder.content_more.setVisibility(View.VISIBLE);
				} else {
					holder.content_text.setText(mList.get(position).getMessage());
					holder.content_more.setVisibility(View.GONE);
				}
			} else {
				holder.content_text.setText("");
				holder.content_more.setVisibility(View.GONE);
			}

			// Counts come back as strings; an empty value is shown as "0".
			if (StringUtils
					.isNotEmpty(mList.get(position).getFavorite_total())) {
				holder.favorite_num.setText(mList.get(position).getFavorite_total());
			} else {
				holder.favorite_num.setText("0");
			}

			if (StringUtils
					.isNotEmpty(mList.get(position).getComment_total())) {
				holder.discuss_num.setText(mList.get(position).getComment_total());
			} else {
				holder.discuss_num.setText("0");
			}

			// Picture count picks the display: none hides both image views, exactly one uses the
			// single image view, and two or more use the nine-grid layout.
			if (listIsEmpty(mList.get(position).getPic())) {
				holder.images.setVisibility(View.GONE);
				holder.iv_oneimage.setVisibility(View.GONE);
				
				
			} else {
				if (mList.get(position).getPic().size() == 1) {
					
					// The picture list is stored as the view's tag so the click listener reads the
					// row's current pictures, even after the row is recycled for another story.
					holder.iv_oneimage.setTag(mList.get(position).getPic());
					
					holder.iv_oneimage.setVisibility(View.VISIBLE);
					holder.images.setVisibility(View.GONE);
					holder.iv_oneimage.setImageUrl(mList.get(position).getPic().get(0).getImg_thumb());
					
					final ViewHolder holder1 = holder;
					holder.iv_oneimage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							ArrayList<PicBean> list = (ArrayList<PicBean>) holder1.iv_oneimage.getTag();
					
							Bundle bundle = new Bundle();
							bundle.putSerializable("pics", list);
							// The preview opens at index 0, the only picture, with the "save" flag
							// set.
							bundle.putInt("position", 0);
							bundle.putString("save", "save");
							CommonUtils.launchActivity(getActivity(), PhotoPreviewActivity.class, bundle);
						
						}
					});
					
					
				} else {
					holder.iv_oneimage.setVisibility(View.GONE);
					holder.images.setVisibility(View.VISIBLE);
					ArrayList<PicBean> list = (ArrayList<PicBean>) mList.get(position).getPic();
					holder.images.setImagesData(list, getActivity());

				}
			}
			// is_favorite must be a numeric string; parseInt throws on null or text. A value of 1
			// enables the favorite label, anything else disables it.
			if (Integer.parseInt(mList.get(position).getIs_favorite()) == 1){
				holder.favorite_text.setEnabled(true);
			} else {
				holder.favorite_text.setEnabled(false);
			}

			holder.favuor_LL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Toggles the state: a story marked 1 is unfavorited and any other is
					// favorited. Either success reloads the whole list from page 1 rather than
					// changing only this row, and network errors are ignored without a message.
					if (Integer.parseInt(mList.get(position).getIs_favorite()) == 1){		
						MyNet.Inst().delFavorite(getActivity(),token,
								merchant_id, user_id, mList.get(position).getId(), new ApiCallback() {
									
									@Override
									public void onNetError(String data) {
									}
									
									@Override
									public void onDataSuccess(JSONObject data) {
										refreshData();
									}
									
									@Override
									public void onDataError(JSONObject data) {
										AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
									}
								});

					}else {
						MyNet.Inst().addFavorite(getActivity(),token,
								merchant_id, user_id, mList.get(position).getId(), new ApiCallback() {
									
									@Override
									public void onNetError(String data) {
									}
									
									@Override
									public void onDataSuccess(JSONObject data) {
										refreshData();
									}
									
									@Override
									public void onDataError(JSONObject data) {
										AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
									}
								});
					}
				}
			});

			if (isOther) {
				holder.delete_LL.setVisibility(View.GONE);
			} else {
				holder.delete_LL.setVisibility(View.VISIBLE);

			}

			holder.delete_LL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The bean is read at tap time, and the success handler removes it by object,
					// not by index. The tapped story is still the one removed if the list shifts
					// before the response.
					final HpStoryBean story = mList.get(position);
					MyNet.Inst().DeleteTopic(getActivity(),token, merchant_id,
							mList.get(position).getOwner_id(),
							mList.get(position).getId(), new ApiCallback() {
								
								@Override
								public void onNetError(String data) {
								}
								
								@Override
								public void onDataSuccess(JSONObject data) {
									// Removes the story captured when delete was tapped.
									// Broadcast 41 then tells other screens about the deletion.
									mList.remove(story);
									adpter.notifyDataSetChanged();
									
									Intent intent = BroadcastDefine.createIntent(BroadcastDefine.TYPE_TOPIC_REFRESH);
									getActivity().sendBroadcast(intent);
								}
								
								@Override
								public void onDataError(JSONObject data) {
									AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
								}
							});

				}
			});

			// The comment area and the whole item open the same detail screen with the story id
			// and owner id.
			holder.discuss_LL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(getActivity(),
							TopicDetailActivity.class);

					intent.putExtra("story_id", mList.get(position).getId());
					intent.putExtra("owner_id", mList.get(position).getOwner_id());
					startActivity(intent);

				}
			});

			holder.item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							TopicDetailActivity.class);
					intent.putExtra("story_id", mList.get(position).getId());
					intent.putExtra("owner_id",mList.get(position).getOwner_id());
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView date;
			TextView transform;
			View xian;
			TextView localtion;
			TextView tag_text;
			TextView content_text;
			TextView content_more;
			TextView favorite_num;
			TextView discuss_num;
			TextView favorite_text;
			RelativeLayout time_RL;
			LinearLayout content_LL;
			RelativeLayout items;
			CircleImageView qcb;
			RelativeLayout comment_RL;
			NineGridlayout images;
			LinearLayout favuor_LL;
			LinearLayout delete_LL;
			LinearLayout discuss_LL;
			LinearLayout item;
			CustomImageView iv_oneimage;

		}
	}

	/**
	 * Shared handler for every story page request, reached through latest.only. It decides
	 * appending, end-of-list and indicator text.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			// Clearing isLoading lets the user retry with another pull or scroll.
			isLoading = false;
			if (dialog != null){
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null){
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			try {
				if (isClear) {
					mList.clear();
				}
				
				
				if (null != data) {
					
				
				
				// The "data" field is itself a JSON string holding "total" and an inner "data"
				// array, so it is parsed twice, once for each.
				totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
				
				mList.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"),HpStoryBean.class));
				// The search header appears only when the owner has more than 10 stories in total.
				if (totalResult > 10) {
					search_view.setVisibility(View.VISIBLE);
				} else {
					search_view.setVisibility(View.GONE);
				}
				adpter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
					
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				isClear = false;

				// && binds tighter than ||, so this is true when the list is empty, when the first
				// page reports a total at most pageNumber, or when every item is loaded. With
				// total 45 and pages of 20, the third response brings mList to 45 and sets
				// noMoreData; with total 20 the first response does.
				if (mList.size() == 0 || pageIndex == 1
						&& totalResult < pageNumber || pageIndex == 1
						&& totalResult == pageNumber
						|| mList.size() == totalResult) {
					noMoreData = true;
					// The footer's empty-state text shows only when no stories exist; otherwise
					// the footer is hidden.
					if (adpter.getCount() == 0) {
						load_str = "没有故事";
						no_RL.setVisibility(View.VISIBLE);
					} else {
						load_str = "";
						no_RL.setVisibility(View.GONE);
					}
					no_text.setText(load_str);

					adpter.notifyDataSetChanged();
				}
				// pageIndex still goes up on the last page, but noMoreData then stops further
				// requests until a refresh resets both.
				pageIndex++;
				isLoading = false;
				} else {
					// A null body stops the indicators with the failure message and leaves the
					// list as it was.
					isLoading = false;
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新失败");
					} else {
						swipe_ly.setLoading(false, "加载失败");
					}
				}
				
				// One second later the host's viewpager height is set to the summed row heights.
				// The cast and any failure are swallowed, so under another host activity the
				// resize is skipped.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							ViewGroup.LayoutParams params = ((HomePageActivity) getActivity()).viewpager
									.getLayoutParams();
							listViwHeight = setListViewHeightBasedOnChildren(story_list);
							params.height = listViwHeight;
							((HomePageActivity) getActivity()).viewpager
									.setLayoutParams(params);
						} catch (Exception e) {
						}
					}
				}, 1000);

			} catch (Exception e) {
				// Any parse failure is handled like a failed load. isClear is reset only after
				// parsing succeeds, so the next successful response still starts from an empty
				// list.
				isLoading = false;
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新失败");
				} else {
					swipe_ly.setLoading(false, "加载失败");
				}
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			if (dialog != null){
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// On a data error the indicators are still stopped, with a failure message.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			// The server's "msg" text is shown in a one-button alert.
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}
	};

	/**
	 * Last story-list height measured by the delayed resize in callback.
	 */
	int listViwHeight = 0;
	int h1 = 0;
	int h2 = 0;
	int h3 = 0;
	int h4 = 0;
	int h5 = 0;
	int h6 = 0;
	int index = 0;

	/**
	 * True for null as well as for an empty list, so callers need no separate null check.
	 */
	private boolean listIsEmpty(List list) {
		if (list == null || list.size() <= 0) {
			return true;
		}
		return false;

	}

	/**
	 * Binds productList to the product grid. The whole list arrives in one response, so there is
	 * no paging here.
	 */
	public class HpProductAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			protected TextView heart;
			protected TextView name;
			protected TextView price;
			protected TextView favourite_number;
			protected ImageView mIcon;
			protected ImageView soldout;
			LinearLayout fans_LL;
			LinearLayout gridView_item_LL;

		}

		/**
		 * Runs only when a cell is first inflated; the filled holder is then kept as the cell's
		 * tag.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.heart = (TextView) v.findViewById(R.id.heart);
			h.name = (TextView) v.findViewById(R.id.name);
			h.price = (TextView) v.findViewById(R.id.price);
			h.favourite_number = (TextView) v
					.findViewById(R.id.favourite_number);
			h.mIcon = (ImageView) v.findViewById(R.id.grid_icon);
			h.soldout = (ImageView) v.findViewById(R.id.soldout);
			h.fans_LL = (LinearLayout) v.findViewById(R.id.fans_LL);
			h.gridView_item_LL = (LinearLayout) v
					.findViewById(R.id.gridView_item_LL);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.fragment_hp_product, null);
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The price gets the currency sign only when non-empty.
			if (StringUtils.isNotEmpty(productList.get(position)
					.getProduct_price())) {
				holder.price.setText("￥"
						+ productList.get(position).getProduct_price());
			}
			holder.name.setText(productList.get(position).getProduct_name());
			holder.favourite_number.setText(productList.get(position)
					.getFavorite_total());
			// With an image URL, a usable_qty of "0" shows the sold-out mark and sets the icon
			// alpha to 20 of 255. usable_qty must then be non-null, because equals is called on
			// it.
			if (productList.get(position).getProduct_img() != null) {
				ImageLoader.getInstance().displayImage((productList.get(position).getProduct_img()), holder.mIcon);

				if (productList.get(position).getUsable_qty().equals("0")) {
					holder.soldout.setVisibility(View.VISIBLE);
					holder.mIcon.setAlpha(20);
				} else {
					holder.soldout.setVisibility(View.GONE);
					holder.mIcon.setAlpha(255);
				}
			} else {
				holder.mIcon.setBackgroundResource(R.drawable.no_img);
			}

			// The heart shows only when is_favorite is non-empty, and it is enabled when the value
			// is 1.
			if (StringUtils.isNotEmpty(productList.get(position)
					.getIs_favorite())) {
				holder.heart.setVisibility(View.VISIBLE);
				if (Integer
						.parseInt(productList.get(position).getIs_favorite()) == 1) {
					holder.heart.setEnabled(true);
				} else {
					holder.heart.setEnabled(false);
				}
			} 

			holder.fans_LL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String type;
					// type is "1" when the product is currently a favorite and "0" otherwise, and
					// is passed on unchanged to the edit request.
					if (Integer.parseInt(productList.get(position)
							.getIs_favorite()) == 1) {

						type = "1";
					} else {
						type = "0";
					}

					HpProductBean hp = productList.get(position);
					productFavoriteedit1(hp, type);

				}
			});

			// Opens the product's web page with its name, image and URL.
			holder.gridView_item_LL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(getActivity(),
							WebViewHomePageActivity.class);
					intent.putExtra("product_name",
							productList.get(position).getProduct_name());
					intent.putExtra("product_img", productList.get(position).getProduct_img());
					intent.putExtra("product_url",
							productList.get(position).getProduct_url());
					getActivity().startActivity(intent);

				}
			});

			return convertView;
		}

		// 商品收藏

		public void productFavoriteedit1(HpProductBean hp, String type) {

			// Sends the viewer's owner id with the product's own id and merchant id. Success
			// reloads the whole product list through refreshProduct, and network errors are
			// ignored without a message.
			MyNet.Inst().productfavoriteedit(getActivity(), token,
					merchant_id, myApp.getOwner_id(), hp.getProduct_id(),
					hp.getMerchant_id(), type, new ApiCallback() {
						
						@Override
						public void onNetError(String data) {
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							refreshProduct();
						}
						
						@Override
						public void onDataError(JSONObject data) {
							AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
						}
					});

		}

	}

	/**
	 * Sizes the single-image view from the bitmap's own dimensions. When the device model string
	 * contains a fixed maker name, the image is simply displayed without resizing.
	 */
	private void handlerOneImage(final StoryAdapter.ViewHolder viewHolder, final PicBean image) {

		if (Build.MODEL.trim().contains("Lenovo")) {
			ImageLoader.getInstance().displayImage(image.getImg_thumb(), viewHolder.iv_oneimage);
		} else {
			ScreenTools screentools = ScreenTools.instance(getActivity());
			// The width budget is the screen width minus 80dp of margins.
			totalWidth = screentools.getScreenWidth() - screentools.dip2px(80);
			ImageLoader.getInstance().loadImage(image.getImg_thumb(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap loadedImage) {
					
					// Double the bitmap size, then scale it down to fit the available width
					imageWidth = loadedImage.getWidth() * 2;
					imageHeight = loadedImage.getHeight() * 2;

					// The longer side is capped at totalWidth and the other side scaled to match,
					// using integer division. With totalWidth 1000, a 800x600 bitmap doubles to
					// 1600x1200 and becomes 1000x750. A 300x200 bitmap doubles to 600x400 and is
					// left as is.
					if (imageWidth <= imageHeight) {
						if (imageHeight > totalWidth) {
							imageWidth = totalWidth * imageWidth / imageHeight;
							imageHeight = totalWidth;
						}
					} else {
						if (imageWidth > totalWidth) {
							imageHeight = totalWidth * imageHeight / imageWidth;
							imageWidth = totalWidth;
						}
					}
					ViewGroup.LayoutParams layoutparams = viewHolder.iv_oneimage.getLayoutParams();
					layoutparams.height = imageHeight;
					layoutparams.width = imageWidth;
					// The layout params are set before the image is displayed again, so FIT_XY
					// stretches it to exactly the computed box.
					viewHolder.iv_oneimage.setLayoutParams(layoutparams);
					viewHolder.iv_oneimage.setClickable(true);
					viewHolder.iv_oneimage.setScaleType(ImageView.ScaleType.FIT_XY);
					
					ImageLoader.getInstance().displayImage(image.getImg_thumb(), viewHolder.iv_oneimage);
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
			
		}

	}

	/**
	 * Shows the img_uri thumbnails, one cell per PicBean; a cell with a null thumbnail keeps
	 * whatever image it already had.
	 */
	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {

		private class Holder {
			public ImageView imageView;
		}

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

		private PicBean ph;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();

			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.grid_return_detail, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.add_IB);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// ph keeps only the most recently bound picture.
			ph = img_uri.get(position);
			
			if (ph.getImg_thumb() != null) {
				ImageLoader.getInstance().displayImage(ph.getImg_thumb(), holder.imageView);
			}

			return convertView;
		}
	}

	/**
	 * Sums the measured height of every adapter item plus the dividers between them. When the list
	 * has a header or footer, getAdapter returns the wrapping adapter, so those views are counted
	 * too. With three 200px rows and a 2px divider the result is 604.
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		// A list with no adapter has no content to measure, so the height is 0.
		if (listAdapter == null) {
			// pre-condition
			return 0;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Passing null as convertView makes the adapter build a fresh view for each item,
			// which can then be measured on its own.
			View listItem = listAdapter.getView(i, null, listView);
			// Width is capped at the list's current width, which is 0 until the list has been laid
			// out. A height spec of 0 means UNSPECIFIED, so each item takes its natural height.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
			listItem.measure(widthSpec, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
		return totalHeight;
	}

	/**
	 * Estimates the grid's full height from the row count and writes it into the grid's layout
	 * params as well as returning it. It falls back to 300 when no adapter is given.
	 */
	public static int setGridViewHeightBasedOnChildren(GridView gridView,
			HpProductAdpater listAdapter) {
		if (listAdapter == null) {
			return 300;
		}
		int totalHeight = 0;
		int rows;
		int columns = 2; // 每行两个
		int horizontalBorderHeight = 0;
		// getDeclaredField searches only the runtime class itself. When that class does not
		// declare these fields, the catch leaves the defaults of 2 columns and 0 spacing.
		Class<?> clazz = gridView.getClass();
		try {
			// 利用反射，取得每行显示的个数
			Field column = clazz.getDeclaredField("mRequestedNumColumns");
			column.setAccessible(true);
			columns = (Integer) column.get(gridView);
			// 利用反射，取得横向的边框
			Field horizontalSpacing = clazz
					.getDeclaredField("mRequestedHorizontalSpacing");
			horizontalSpacing.setAccessible(true);
			horizontalBorderHeight = (Integer) horizontalSpacing.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断数据总数是否能被列数整除
		if (listAdapter.getCount() % columns > 0) {
			rows = listAdapter.getCount() / columns + 1;
		} else {
			rows = listAdapter.getCount() / columns;
		}
		// Each row's height is taken from one item, the one at index i, measured with unspecified
		// size. With 3 rows of 250px and spacing 10 the total is 250*3 + 10*2 = 770.
		for (int i = 0; i < rows; i++) {// 计算每行的高度
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// 最后再加上横向边框的宽度
		params.height = totalHeight + horizontalBorderHeight * (rows - 1);
		return params.height;
	}

	@Override
	public void onRefresh() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			if (dialog!= null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			isRefresh = false;
			loadData();
		}
	}

	/**
	 * Restarts the current mode from page 1. Both image caches are cleared on every call, and that
	 * includes every onResume.
	 */
	private void refreshData() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		// Advancing latest before the new request starts makes any still-pending story response
		// belong to an older generation.
		latest.next();
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		// isLoading is forced to false so the restart request is sent even while an older one is
		// pending.
		isLoading = false;
		noMoreData = false;

		if (title == 0) {
			loadingMore();
		} else {
			ploadingMore();
		}

	}

	/**
	 * Only story mode pages; in product mode load-more just stops the indicator after one second.
	 */
	private void loadData() {
		if (title == 0) {
			loadingMore();
		} else {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
		}
	}

	/**
	 * Resets the same paging flags as refreshData and installs a new product adapter before
	 * reloading. Unlike refreshData, it leaves the image caches and latest alone.
	 */
	private void refreshProduct() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		productAdapter = new HpProductAdpater();
		productGridView.setAdapter(productAdapter);
		ploadingMore();
	}

	/**
	 * Product requests are guarded by the same isLoading and noMoreData flags as story requests
	 * and use pcallback directly, without latest.
	 */
	public void ploadingMore() {
		try {
			if (!isLoading && !noMoreData) {

				isLoading = true;

				// With isOther the viewer's owner id and the owner_id argument are sent; otherwise
				// the owner_id argument and the user id.
				if (isOther) {
					MyNet.Inst().storymyproduct(getActivity(), token,
							merchant_id, myApp.getOwner_id(), owner_id, pcallback);
				} else {
					MyNet.Inst().storymyproduct(getActivity(), token,
							merchant_id, owner_id, user_id, pcallback);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handler for the product list request; each success replaces or extends productList and
	 * resizes the host's viewpager.
	 */
	ApiCallback pcallback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (dialog != null){
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
			// The network error text itself is shown to the user.
			AlertHelper.create1BTAlert(getActivity(), data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null){
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			if (isClear) {
				productList.clear();
			}
			
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			
			productList.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"),HpProductBean.class));
				
			// The footer is always visible in product mode, with an empty-list text when nothing
			// came back and an end-of-list text otherwise.
			if (productList.size() == 0) {
				load_str = "没有商品";
				no_RL.setVisibility(View.VISIBLE);
			} else {
				load_str = "到底了";
				no_RL.setVisibility(View.VISIBLE);
			}
			no_text.setText(load_str);
			productAdapter.notifyDataSetChanged();
			isLoading = false;
			isClear = false;
			try {

				ViewGroup.LayoutParams params = ((HomePageActivity) getActivity()).viewpager
						.getLayoutParams();
				// Viewpager height is the estimated grid height plus the shop header's measured
				// height plus 60dp. With a 770px grid, a 300px header and a density of 3, that is
				// 770 + 300 + 180 = 1250px.
				int height = setGridViewHeightBasedOnChildren(
						productGridView, productAdapter)
						+ shop_RL.getMeasuredHeight()
						+ DbTOPxUtil.dip2px(getActivity(), 60);
				params.height = height;
				((HomePageActivity) getActivity()).viewpager
						.setLayoutParams(params);
			} catch (Exception e) {
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			if (dialog != null){
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// Shows the server's "msg" text in a one-button alert.
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}
	};

}
