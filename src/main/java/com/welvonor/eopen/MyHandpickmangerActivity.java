/*
 * Shows the merchant's featured products and lets the user reorder them by long-press dragging,
 * delete them by swiping, and add more up to a limit of six. onCreate reads the token and ids from
 * MyApp, and initView wires the title bar and buttons before calling initData, which loads the
 * server list into myselect_list. SlideAdapter renders myselect_list in the SwipeMenuListView. A
 * long press copies a row into the floating image bar and enables the drag listener, and dropping
 * moves the item within myselect_list. The back key and both title buttons close the screen with
 * result 201 and an ischange extra.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.HandPick;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.myinterface.DragOnTouchListenerHolder;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.swipemenulistview.SwipeMenu;
import com.welvonor.eopen.swipemenulistview.SwipeMenuCreator;
import com.welvonor.eopen.swipemenulistview.SwipeMenuItem;
import com.welvonor.eopen.swipemenulistview.SwipeMenuListView;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.UITools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MyHandpickmangerActivity extends BaseActivity {
	private SwipeMenuListView listview;
	private View parentview;
	/**
	 * Row index the dragged item will be inserted at. A value of -1 means there is no drop target,
	 * which ACTION_END checks before moving anything.
	 */
	private int lastDropPosition = -1;
	/**
	 * Index of the row picked up by the long press. It holds -1 outside a drag.
	 */
	private int dragPosition = -1;
	private DragOnTouchListenerHolder dragOnTouchListener;
	/**
	 * One runnable is reused for every auto-scroll, and its distance is overwritten before each
	 * post.
	 */
	private ScrollRunnable scrollRunnable = new ScrollRunnable();
	private ImageView bar;
	/**
	 * The list the adapter displays, in display order. Index 0 is the top row and gets the highest
	 * rank when the order is saved.
	 */
	private ArrayList<HandPick> myselect_list = new ArrayList<HandPick>();
	private SlideAdapter slideAdapter;
	private LayoutInflater inflater;
	private MyApp myApp;
	private Dialog createWindowsBar;
	private String token;
	private String merchant_id;
	private String owner_id;
	private SharedPreferences sp;
	private View add_select_baby; 
	/**
	 * Returned to the caller as the "ischange" extra. It becomes true after a successful delete,
	 * order save or refresh, becomes false when the server rejects an order, and is OR-ed with the
	 * selection screen's own flag.
	 */
	private boolean ischange=false;;
	private View list_FL;
	private View no_RL;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_select);
		parentview = View.inflate(this, R.layout.activity_gift_select, null);
		inflater = getLayoutInflater();
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();

		initView();
		
		// Drag events only take effect after the long-press handler enables this listener, and
		// ACTION_END disables it again, so a plain swipe never moves rows.
		dragOnTouchListener = UITools.setOnDragListener(listview, new UITools.OnDragListener() {
			private StringBuffer stringBuffer;
			private String idsBuffer;
			int lastPos = -1;
			@Override
			public void onDrag(View view, MotionEvent event, UITools.OnDragListener.DragEvent action, int touchSlop) {
				if (action == UITools.OnDragListener.DragEvent.ACTION_START) {
					bar.setVisibility(View.VISIBLE);
				} else if (action == UITools.OnDragListener.DragEvent.ACTION_DRAG) {
					int abs_y = (int) event.getY();
					int abs_x = (int) event.getX();
					bar.setAlpha(0.8f);
					Point point_p = UITools.getPos((View) listview.getParent());
					// Subtracting the parent's position converts the touch point into the
					// coordinates of the list's parent, where bar is laid out.
					int rel_y = abs_y - point_p.y;
					int rel_x = abs_x - point_p.x;

					// The bar's bottom edge follows the finger. For example, a finger at rel_y 400
					// with a 120 px tall bar puts the bar's top at 280.
					int bar_top = rel_y - bar.getMeasuredHeight();
					bar.layout(0, bar_top, bar.getMeasuredWidth(), bar_top + bar.getMeasuredHeight());

					int target_x = point_p.x + bar.getMeasuredWidth() / 2;
					int target_y = bar_top + bar.getMeasuredHeight() / 2;
					// The drop target is the row under the bar's centre point.
					int tarPos = listview.pointToPosition(target_x, target_y);
					// Only entering a different row reacts. A negative tarPos means the point is
					// not over any row.
					if (tarPos >= 0 && lastPos != tarPos) {
						View view_2 = UITools.getViewByPosition(tarPos, listview);
						lastDropPosition = tarPos;
						
						// Moving down schedules a scroll of one row height after 700 ms, and
						// moving up schedules the same distance negated. Any pending scroll is
						// removed first, so only the newest direction runs.
						if (tarPos > lastPos) {
							view_2.removeCallbacks(scrollRunnable);
							scrollRunnable.setDistance(view_2.getMeasuredHeight());
							view_2.postDelayed(scrollRunnable, 700);
						} else {
							view_2.removeCallbacks(scrollRunnable);
							scrollRunnable.setDistance(-view_2.getMeasuredHeight());
							view_2.postDelayed(scrollRunnable, 700);
						}
						
						lastPos = tarPos;
					}
				}
				// When the drag ends on a valid target, the item is removed at dragPosition and
				// reinserted at lastDropPosition. For example, [A,B,C,D] dragged from 0 to 2
				// becomes [B,C,D] and then [B,C,A,D]. Because the long press seeds both indices
				// with the pressed row, a drop without movement leaves the order unchanged.
				if (action == UITools.OnDragListener.DragEvent.ACTION_END) {
					if (lastDropPosition != -1) {
						bar.setAlpha(0.0f);
						System.err.println("要移动的位置="+dragPosition+" 目标位置:"+lastDropPosition);
						
						HandPick dataToRemove = myselect_list.remove(dragPosition);
						myselect_list.add(lastDropPosition, dataToRemove);
						
						slideAdapter.notifyDataSetChanged();
					}
					dragPosition = -1;
					lastDropPosition = -1;
					bar.setVisibility(View.INVISIBLE);
					
					dragOnTouchListener.dragOnTouchListener.setEnable(false);
				}
			}
		}, false, false);

		slideAdapter = new SlideAdapter();
		listview.setAdapter(slideAdapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			// Each row's swipe menu holds a single red item, 70 dp wide, labelled 删除. It reports
			// as menu index 0.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DbTOPxUtil.dip2px(MyHandpickmangerActivity.this, 70));
				deleteItem.setTitle("删除");

				deleteItem.setTitleSize(18);

				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listview.setMenuCreator(creator);

		// step 2. listener item click event
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				// The item is removed from the local list straight away, without waiting for the
				// server. If the server call fails, DeteleData reloads the server's list through
				// refreshData.
				case 0:
					HandPick handPick2 = myselect_list.get(position);
					DeteleData(handPick2);
					myselect_list.remove(handPick2);
					if (position > 0)
						listview.smoothCloseMenu(position);
					slideAdapter.notifyDataSetChanged();
					// Dropping below the six-item limit shows the add button again.
					if (myselect_list.size() < 6) {
						add_select_baby.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The row's drawing cache becomes the bar's image, sized to match the row, so the
				// floating copy looks like the pressed row.
				view = UITools.getViewByPosition(position,listview);
				lastDropPosition = position;
				dragPosition = position;
				
				view.setDrawingCacheEnabled(true);
				Bitmap b = view.getDrawingCache();
				bar.getLayoutParams().width = b.getWidth();
				bar.getLayoutParams().height = b.getHeight();

				bar.setAlpha(175);
				bar.setImageBitmap(b);
				// 延迟显示bar使之居中于拖动的视图
				bar.post(new Runnable() {
					@Override
					public void run() {
						Point p = UITools.getPos(UITools.getViewByPosition(lastDropPosition,listview));
						Point pParent = UITools.getPos((View) listview.getParent());
						int top = p.y - pParent.y - bar.getLayoutParams().height / 2;
						bar.layout(0, top, bar.getMeasuredWidth(), bar.getMeasuredHeight() + top);
						bar.setVisibility(View.VISIBLE);
						
						System.err.println("长按postion="+lastDropPosition);
						//通知dragOnTouchListener处理滑动
						dragOnTouchListener.dragOnTouchListener.setEnable(true);
					}
				});
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

	}

	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);

		top_tittle.setText("精选管理");
		right_text.setText("完成");
		list_FL = findViewById(R.id.list_FL);
		no_RL = findViewById(R.id.no_RL);
		
		// Leaves without saving the current order and reports the existing ischange value.
		left_RL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("ischange", ischange);
				setResult(201, intent);
				finish();
			}
		});

		listview = (SwipeMenuListView) findViewById(R.id.list);
		bar = (ImageView) findViewById(R.id.bar);
		add_select_baby = findViewById(R.id.add_select_baby);
		add_select_baby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyHandpickmangerActivity.this, SelectGoodsActivity.class);
				intent.putExtra("is_love", 1);
				// The selection screen is told how many free slots remain under the limit of six.
				// With 4 items it receives 2, and request code 208 routes its result to
				// onActivityResult.
				intent.putExtra("myselectNumber", 6-myselect_list.size());
				startActivityForResult(intent, 208);
			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (myselect_list.size() != 0) {
					StringBuffer stringBuffer = new StringBuffer();

					// "id-rank," pairs, first item gets the highest rank
					for (int i = 0; i < myselect_list.size(); i++) {
						// For example, ids 11, 12 and 13 in that order produce "11-3,12-2,13-1,"
						// before the trailing comma is cut off.
						stringBuffer.append(myselect_list.get(i).getId() + "-" + (myselect_list.size() - i) + ",");
					}

					String idsBuffer = stringBuffer.toString();

					String ids = idsBuffer.substring(0, idsBuffer.length() - 1);

					goodOrder(ids);

				}

				// The screen closes with ischange true right after goodOrder starts, whether or
				// not the list was empty. The request's outcome is not awaited.
				Intent intent = getIntent();
				intent.putExtra("ischange", true);
				setResult(201, intent);
				finish();
			}
		});
		
		initData();
	}

	/**
	 * Shows a progress dialog and fetches the featured list. The response's "data" field is a JSON
	 * string whose productlove_list array is parsed into HandPick objects.
	 */
	private void initData() {
		createWindowsBar = ProgressBarHelper.createWindowsBar(MyHandpickmangerActivity.this);

		MyNet.Inst().app_Product_Love_List(this, token, merchant_id, new ApiCallback() {

			@Override
			public void onNetError(String data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}

				// A new alert is only created while netAlert is still null.
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data);
					netAlert.show();
				}
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}

				if (myselect_list != null) {
					myselect_list.clear();
				}

				myselect_list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("productlove_list"), HandPick.class));

				if (myselect_list.size() != 0) {
					list_FL.setVisibility(View.VISIBLE);
					no_RL.setVisibility(View.GONE);
					
					// With six items the list is full, so the add button is hidden.
					if (myselect_list.size() == 6) {
						add_select_baby.setVisibility(View.GONE);
					}

				}else{
					list_FL.setVisibility(View.GONE);
					no_RL.setVisibility(View.VISIBLE);
				}
				slideAdapter.notifyDataSetChanged();

				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}
			}

			@Override
			public void onDataError(JSONObject data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}

				AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data.getString("msg")).show();
			}
		});

	}

	/**
	 * Called after the item has already left myselect_list. On a network or server error,
	 * refreshData restores the list from the server.
	 */
	private void DeteleData(HandPick m) {

		MyNet.Inst().DeleteProductLove(this, token, merchant_id, m.getId(), new ApiCallback() {

			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data).show();
				refreshData();
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}
				ischange=true;
			}

			@Override
			public void onDataError(JSONObject data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data.getString("msg")).show();
				refreshData();
			}
		});

	}

	/**
	 * Sends the "id-rank" string built by the done button. The progress dialog is created only if
	 * none exists yet, and the result sets ischange true on success or false on a server error.
	 */
	private void goodOrder(String ids) {
		if (createWindowsBar == null) {
			createWindowsBar = ProgressBarHelper.createWindowsBar(MyHandpickmangerActivity.this);
		}

		MyNet.Inst().appProductLoveOrder(this, token, merchant_id, ids, new ApiCallback() {

			@Override
			public void onNetError(String data) {

				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}

				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data);
					netAlert.show();
				}

			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}
				
				ischange=true;
			}

			@Override
			public void onDataError(JSONObject data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}
				ischange=false;
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 208:
			if (data != null) {
				// The child's result is added to ischange, and the list is reloaded only when
				// the child reports a change.
				boolean childChange = data.getBooleanExtra("ischange", false);
				ischange = ischange || childChange;
				if (childChange) {
					refreshData();
				} 
			}
			break;

		}

	}
	
	/**
	 * Reloads the list the same way initData does, but also marks ischange true on success. Unlike
	 * initData, it sets the add button's visibility both ways, so the button reappears when the
	 * list has fewer than six items.
	 */
	private void refreshData() {
		createWindowsBar = ProgressBarHelper.createWindowsBar(MyHandpickmangerActivity.this);

		MyNet.Inst().app_Product_Love_List(this, token, merchant_id, new ApiCallback() {

			@Override
			public void onNetError(String data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}

				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data);
					netAlert.show();
				}
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}
				ischange=true;
				

				if (myselect_list != null) {
					myselect_list.clear();
				}

				myselect_list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("productlove_list"), HandPick.class));
				if (myselect_list.size() != 0) {
					list_FL.setVisibility(View.VISIBLE);
					no_RL.setVisibility(View.GONE);
				}else{
					list_FL.setVisibility(View.GONE);
					no_RL.setVisibility(View.VISIBLE);
				}
				
				if (myselect_list.size() == 6) {
					add_select_baby.setVisibility(View.GONE);
				}else{
					add_select_baby.setVisibility(View.VISIBLE);
				}
				slideAdapter.notifyDataSetChanged();

				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}
			}

			@Override
			public void onDataError(JSONObject data) {
				if (createWindowsBar != null && createWindowsBar.isShowing()) {
					createWindowsBar.dismiss();
				}

				AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data.getString("msg")).show();
			}
		});

	}
	
	/**
	 * The back key closes the screen with result 201 and the current ischange value.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			intent.putExtra("ischange", ischange);
			setResult(201, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Scrolls the list by distance pixels over 300 ms. Positive values scroll down and negative
	 * values scroll up.
	 */
	private class ScrollRunnable implements Runnable {
		private int distance = 0;

		public void setDistance(int distance) {
			this.distance = distance;
		}

		@Override
		public void run() {
			listview.smoothScrollBy(distance, 300);
		}
	}
	
	
	/**
	 * Reads myselect_list directly, so every change to that list is followed by
	 * notifyDataSetChanged. getItemId returns the position, so an item's id changes when it moves.
	 */
	private class SlideAdapter extends BaseAdapter {
		private LayoutInflater mInflater = getLayoutInflater();

		SlideAdapter() {
		}

		@Override
		public int getCount() {
			return myselect_list.size();
		}

		@Override
		public Object getItem(int position) {
			return myselect_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Row views are inflated once and then recycled, with their child views cached in a
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shop_up_list_item, null);
				holder = new ViewHolder();
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.more = (TextView) convertView.findViewById(R.id.more);
				holder.delete_RL = convertView.findViewById(R.id.delete_RL);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An image is requested only when the product has a non-empty picture URL.
			if (StringUtils.isNotEmpty(myselect_list.get(position).getPic_url())) {
				ImageLoader.getInstance().displayImage(myselect_list.get(position).getPic_url(), holder.pic);
			}
			holder.title.setText(myselect_list.get(position).getName());

			holder.more.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				}
			});

			// Tapping the row's delete area opens the same swipe menu that a swipe would, so
			// deletion still goes through the menu handler.
			holder.delete_RL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					listview.smoothOpenMenu(position);
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Holds one row's child views so getView can skip findViewById on recycled rows.
	 */
	public class ViewHolder {
		public ImageView pic;


		public TextView title;

		public View details;

		public View more;

		public View delete_RL;


	}

}
