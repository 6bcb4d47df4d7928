/*
 * Manages a server-side list of up to six featured goods. The list is loaded into myselect_list,
 * which SlideAdapter renders. Long-pressing a row copies its image into the floating bar, and
 * dragging it reorders the list. Swiping a row shows a delete button, and each delete is sent to
 * the server at once. The add button opens SelectGoodsActivity for the free slots, and "done"
 * uploads the new order. Every exit returns result code 201 with an "ischange" extra telling the
 * caller whether the list was changed.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.myinterface.DragOnTouchListenerHolder;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.swipemenulistview.SwipeMenu;
import com.welvonor.eopen.swipemenulistview.SwipeMenuCreator;
import com.welvonor.eopen.swipemenulistview.SwipeMenuItem;
import com.welvonor.eopen.swipemenulistview.SwipeMenuListView;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.UITools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyHandpickmangerActivity extends BaseActivity{
	private SwipeMenuListView listview;
	private SlideAdapter slideAdapter;
	private View add_select_baby;
	private View parentview;
	/**
	 * Floating image of the dragged row; it is moved with the finger during a drag and hidden when
	 * the drag ends.
	 */
	private ImageView bar;//拖动的镜像
	/**
	 * Index the dragged row will be dropped at, or -1 when no drag is in progress; the long-press
	 * handler seeds it with the pressed row.
	 */
	private int lastDropPosition = -1;
	/**
	 * Index the dragged row started from; ACTION_END removes the item here before re-inserting it
	 * at lastDropPosition.
	 */
	private int dragPosition=-1;
	private LayoutInflater inflater;
	private DragOnTouchListenerHolder dragOnTouchListener;
	private ScrollRunnable scrollRunnable = new ScrollRunnable();
	private Dialog windowsBar;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private String owner_id;
	/**
	 * Backing list for SlideAdapter; drag, delete and reload all change it in place and then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<ShopGoodsBean> myselect_list = new ArrayList<ShopGoodsBean>();
	private ArrayList<ShopGoodsBean> tempselect_list = new ArrayList<ShopGoodsBean>();
	/**
	 * Set by any successful delete, reorder or reload, and returned to the caller so it knows
	 * whether to refresh.
	 */
	private boolean ischange = false;
	private View list_FL;
	private View no_RL;
	/**
	 * Screening fields come from the launching intent; when screening_number is 0 or more, the
	 * swipe menu of that row is opened once the list has loaded.
	 */
	private boolean screening = false;
	private String screeningproduct_id ="";
	private int screening_number=-1;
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
		Intent intent = getIntent();
		if(intent != null){
			screening = intent.getBooleanExtra("screening", false);
			screeningproduct_id = intent.getStringExtra("product_id");
			screening_number = intent.getIntExtra("screening_number", -1);
	}
		// Must run before the drag and long-press listeners are attached, because it assigns
		// listview and bar.
		initView();
		
		/**
		 * 监听器
		 */
		dragOnTouchListener = UITools.setOnDragListener(listview, new UITools.OnDragListener() {
			// Last list position the bar's centre was over; a new scroll is scheduled only when
			// this changes.
			int lastPos = -1;
			private StringBuffer stringBuffer;
			private String idsBuffer;
			
			@Override
			public void onDrag(View view, MotionEvent event, UITools.OnDragListener.DragEvent action, int touchSlop) {

				//开始拖动
				if (action == UITools.OnDragListener.DragEvent.ACTION_START) {
					bar.setVisibility(View.VISIBLE);
				}
				//拖动中
				else if (action == UITools.OnDragListener.DragEvent.ACTION_DRAG) {
					int y = (int) event.getY();
					int x = (int) event.getX();
					bar.setAlpha(0.8f);
					Point parentP = UITools.getPos((View) listview.getParent());//返回可移动区域的起始位置
					int touchTop_y = y - parentP.y;
					int touchLeft_x = x - parentP.x;
					// Puts the bar's bottom edge at the touch point, in coordinates relative to
					// the list's parent.
					int top = touchTop_y - bar.getMeasuredHeight();
					bar.layout(0, top, bar.getMeasuredWidth(),top + bar.getMeasuredHeight());
					int targetX = parentP.x + bar.getMeasuredWidth() / 2;
					int targetY = top + bar.getMeasuredHeight() / 2;
					// The row under the bar's centre becomes the drop target; pointToPosition
					// gives a negative value off the rows, so those moves are ignored.
					int tarPos = listview.pointToPosition(targetX, targetY);
					if (tarPos >= 0 && lastPos != tarPos) {
						View tarView = UITools.getViewByPosition(tarPos, listview);
						
						lastDropPosition = tarPos;
						
						// Moving down schedules a scroll of one row height downward after 700 ms,
						// and moving up schedules one upward. Removing the pending runnable first
						// means only the scroll for the newest target runs.
						if(tarPos > lastPos) {
							tarView.removeCallbacks(scrollRunnable);
							scrollRunnable.setDistance(tarView.getMeasuredHeight());
							tarView.postDelayed(scrollRunnable, 700);
						} else {
							tarView.removeCallbacks(scrollRunnable);
							scrollRunnable.setDistance(-tarView.getMeasuredHeight());
							tarView.postDelayed(scrollRunnable, 700);
						}
						lastPos = tarPos;
					}
				}

				//拖动结束（拖动隐藏ImageView，还原列表项）
				if (action == UITools.OnDragListener.DragEvent.ACTION_END) {
					if (lastDropPosition != -1) {
						bar.setAlpha(0f);
						// Moves the item by removing it and inserting it at the target. For
						// [A,B,C,D] dragged from 0 to 2, removal gives [B,C,D] and insertion gives
						// [B,C,A,D]. A drop on the starting row restores the same order but still
						// sets ischange.
						ShopGoodsBean dataToRemove = myselect_list.remove(dragPosition);
						myselect_list.add(lastDropPosition, dataToRemove);
						ischange = true;
						slideAdapter.notifyDataSetChanged();
					}
					dragPosition = -1;
					lastDropPosition = -1;
					bar.setVisibility(View.INVISIBLE);
					// Turns the drag handling off again until the next long press enables it.
					dragOnTouchListener.dragOnTouchListener.setEnable(false);
				}
			}
		},false,false);
		
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the delete item added by the menu creator in initView.
				switch (index) {
				case 0:
					ShopGoodsBean handPick2 = myselect_list.get(position);
					// The delete request is sent, and the row is removed locally without waiting
					// for the reply. On failure, DeteleData reloads the list from the server.
					DeteleData(handPick2);
					myselect_list.remove(handPick2);
						if (position>0) {
							listview.smoothCloseMenu(position);
						}
						slideAdapter.notifyDataSetChanged();
					// Six is the limit on featured items, so any removal below it shows the add
					// button again.
					if (myselect_list.size() < 6) {
						add_select_baby.setVisibility(View.VISIBLE);
					}
					break;
				}

			}
		});
		
		//长按开始拖动
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final View itemView = UITools.getViewByPosition(position, listview);

				// Seeding the drop position with the pressed row means an immediate release puts
				// the item back where it was.
				lastDropPosition = position;
				dragPosition=position;
				itemView.setDrawingCacheEnabled(true);
				// The row's drawing cache becomes the drag image, and the bar is sized to that
				// bitmap.
				Bitmap b = itemView.getDrawingCache();
				bar.getLayoutParams().width = b.getWidth();
				bar.getLayoutParams().height =b.getHeight();
				bar.setAlpha(175); 
				bar.setImageBitmap(b);
				// Positioning is posted so that it runs after the bar has been laid out at its new
				// size. It centres the bar on the pressed row and only then enables dragging.
				bar.post(new Runnable() {
					@Override
					public void run() {
						Point p = UITools.getPos(UITools.getViewByPosition(lastDropPosition, listview));
						Point pParent =UITools.getPos((View)listview.getParent());
						int top = p.y - pParent.y - (bar.getLayoutParams().height /2);
						bar.layout(0, top, bar.getMeasuredWidth(), top + bar.getMeasuredHeight());
						bar.setVisibility(View.VISIBLE);
						dragOnTouchListener.dragOnTouchListener.setEnable(true);
					}
				});
			
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
		initData();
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
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back in the title bar returns the current ischange without uploading any
				// reorder.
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
				Intent intent = new Intent(MyHandpickmangerActivity.this,SelectGoodsActivity.class);
				intent.putExtra("is_love",1);
				// Passes the number of free slots; with 4 items selected the child gets 2.
				intent.putExtra("myselectNumber",6-myselect_list.size());
				startActivityForResult(intent, 208);
			}
		});
		
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reorder is uploaded only when something changed and the list is not empty;
				// otherwise the screen closes at once.
				if (ischange) {
				   if(myselect_list.size()!=0){
					StringBuffer stringBuffer = new StringBuffer();
					for (int i = 0; i < myselect_list.size(); i++) {
						// Builds "id-rank," pairs where the first row gets the highest rank. For
						// ids 31, 40 and 52 this gives "31-3,40-2,52-1," and the trailing comma is
						// then cut.
						stringBuffer.append(myselect_list.get(i).getId()+"-" + (myselect_list.size()-i) + ",");// 31-1
					}
					String idsBuffer = stringBuffer.toString();
					String ids = idsBuffer.substring(0, idsBuffer.length() - 1);
					if (windowsBar == null) {
						windowsBar = ProgressBarHelper.createWindowsBar(MyHandpickmangerActivity.this);
					}
					//排序-----发起网络请求
					MyNet.Inst().appProductLoveOrder(MyHandpickmangerActivity.this, token, merchant_id, ids, new ApiCallback() {
						@Override
						public void onNetError(String data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data);
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							// The screen closes only after the server accepts the order; on any
							// error it stays open with an alert.
							ischange = true;
							Intent intent = getIntent();
							intent.putExtra("ischange", ischange);
							setResult(201, intent);
							finish();
						}
						@Override
						public void onDataError(JSONObject data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data.getString("msg"));
						}
					});
				 } else{
					 Intent intent = getIntent();
						intent.putExtra("ischange", ischange);
						setResult(201, intent);
						finish();
				 }
				} else {
					Intent intent = getIntent();
					intent.putExtra("ischange", ischange);
					setResult(201, intent);
					finish();
				}
			}
		});

		slideAdapter = new SlideAdapter();
		listview.setAdapter(slideAdapter);

		// Every row gets a single red "删除" menu item 70 dp wide, which is why the click handlers
		// check only index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DbTOPxUtil.dip2px(MyHandpickmangerActivity.this, 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(13);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listview.setMenuCreator(creator);
		
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					ShopGoodsBean handPick2 = myselect_list.get(position);
					DeteleData(handPick2);
					myselect_list.remove(handPick2);
						if (position>=0) {
							listview.smoothCloseMenu(position);
						}
					// Unlike the handler in onCreate, this one closes the menu for position 0 too
					// and shows the add button before notifying the adapter.
					if (myselect_list.size() < 6) {
						add_select_baby.setVisibility(View.VISIBLE);
					}
					slideAdapter.notifyDataSetChanged();
					break;
				}

			}
		});
	}

	//精选
	private void initData() {
		// Creates a new progress dialog that the callbacks dismiss.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		//获取精选宝贝列表
		MyNet.Inst().app_Product_Love_List(this, token, merchant_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data);
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if(myselect_list!=null){
					myselect_list.clear();
				}
				// The reply holds "data" as a JSON string. Its "productlove_list" field is parsed
				// again into ShopGoodsBean objects, replacing the previous contents.
				myselect_list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("productlove_list"),ShopGoodsBean.class));
					if(myselect_list.size()!=0){
						list_FL.setVisibility(View.VISIBLE);
						no_RL.setVisibility(View.GONE);
						// With exactly six items the add button is hidden. It is never shown again
						// here, so initData relies on its initial visibility for shorter lists.
						if(myselect_list.size()==6){//精选6个后
							add_select_baby.setVisibility(View.GONE);
						}
					} else {
						list_FL.setVisibility(View.GONE);
						no_RL.setVisibility(View.VISIBLE);
					}
					if (screening && screening_number>=0){
						try{
							// The delay gives the adapter time to create the rows before the
							// requested row's swipe menu is opened.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									listview.smoothOpenMenu(screening_number);
								}
							}, 300);
						} catch(Exception e) {
							screening= false;
						}
					}
					slideAdapter.notifyDataSetChanged();
					if (windowsBar != null && windowsBar.isShowing()) {
						windowsBar.dismiss();
					}
			}

			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data.getString("msg"));
			}
		});
	}

/**
 * Reads directly from myselect_list, so the list must only change on the UI thread, with
 * notifyDataSetChanged afterwards.
 */
private class SlideAdapter extends BaseAdapter {

		private LayoutInflater mInflater = getLayoutInflater();

		public int getCount() {
			return myselect_list.size();
		}

		public Object getItem(int position) {
			return myselect_list.get(position);
		}

		public long getItemId(int position) {
			// Row ids are positions, so they change whenever items are reordered or removed.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;
			 // Rows are recycled through the ViewHolder stored as the view tag; a new row is
			 // inflated only when there is nothing to reuse.
			 if (convertView == null) {
				 convertView = getLayoutInflater().inflate(R.layout.shop_up_list_item, null);
				 holder = new ViewHolder();
				 holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				 holder.title = (TextView) convertView.findViewById(R.id.title);
				 holder.more = convertView.findViewById(R.id.more);
				 holder.delete_RL = convertView.findViewById(R.id.delete_RL);
				 holder.sold_out = (TextView) convertView.findViewById(R.id.sold_out);
				 convertView.setTag(holder);
			 } else {
				 holder = (ViewHolder) convertView.getTag();
			 }
			 
			 if (StringUtils.isNotEmpty(myselect_list.get(position).getPic_url())) {
				 // A usable quantity of exactly "0" marks the item sold out: its image is dimmed
				 // and the sold-out label is shown. Otherwise the image is opaque and the label
				 // hidden.
				 if (StringUtils.isNotEmpty(myselect_list.get(position).getUsable_qty()) && "0".equals(myselect_list.get(position).getUsable_qty())) {
					 ImageLoader.getInstance().displayImage(myselect_list.get(position).getPic_url(), holder.pic);
					 holder.pic.setAlpha(50);
					 holder.sold_out.setVisibility(View.VISIBLE);
				 } else {
					 ImageLoader.getInstance().displayImage(myselect_list.get(position).getPic_url(), holder.pic);
					 holder.pic.setAlpha(255);
					 holder.sold_out.setVisibility(View.GONE);
				 }
			 }
			 holder.title.setText(myselect_list.get(position).getName());

			 holder.more.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
			 });

			 // The position is captured when the row is bound, so tapping the delete area opens
			 // the swipe menu of the row shown at that time.
			 holder.delete_RL.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(final View v) {
					 listview.smoothOpenMenu(position);
				 }
			 });

			 return convertView;
		 }
	}

	public class ViewHolder {
		public ImageView pic;
		public TextView title;
		public TextView sold_out;
		public View more;
		public View details;
		public View delete_RL;
	}
	
	/**
	 * Sends the delete for one item. Only a successful reply sets ischange; a failure shows the
	 * message and reloads the list.
	 */
	private void DeteleData(ShopGoodsBean m) {
		// The id of the given item is sent to the server, and local removal is left to the caller.
		MyNet.Inst().DeleteProductLove(this, token, merchant_id, m.getId(), new ApiCallback() {
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data);
				refreshData();
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				ischange = true;
			}
			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data.getString("msg"));
				refreshData();
			}
		});
	}

	/**
	 * The result is set and the activity finishes right after the request is queued. So the extra
	 * carries ischange as it was before the reply, and the callbacks run after the screen has
	 * closed.
	 */
	private void goodOrder(String ids) {
		if (windowsBar == null) {
			windowsBar = ProgressBarHelper.createWindowsBar(this);
		}
		MyNet.Inst().appProductLoveOrder(this, token, merchant_id, ids, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data);
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				ischange = true;
			}
			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
		});
		Intent intent = getIntent();
		intent.putExtra("ischange", ischange);
		setResult(201, intent);
		finish();
	}

	/**
	 * One instance is shared by all drag moves; setDistance must be called before each post, and a
	 * negative distance scrolls upward.
	 */
	private class ScrollRunnable implements Runnable {
		private int distance = 0;

		public void setDistance(int distance) {
			this.distance = distance;
		}

		@Override
		public void run() {
			// Scrolls the list by the stored pixel distance over 300 ms.
			listview.smoothScrollBy(distance, 300);
		}
	}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch(requestCode) {
	// 208 is the request code used when opening SelectGoodsActivity from the add button.
	case 208:
		if (data != null){
			// The child's flag is added to ischange, and a reload happens only when the child
			// reports a change.
			boolean childChange = data.getBooleanExtra("ischange", false);
			ischange = ischange || childChange;
			if (childChange) {
				refreshData();
			}
		}
		break;
	}
}
//重新获取精选列表
private void refreshData() {
	// Each reload creates a new progress dialog for its callbacks.
	windowsBar = ProgressBarHelper.createWindowsBar(this);
	//获取精选宝贝列表
	MyNet.Inst().app_Product_Love_List(this, token, merchant_id,new ApiCallback() {
				@Override
				public void onNetError(String data) {
					if (windowsBar != null && windowsBar.isShowing()) {
						windowsBar.dismiss();
					}
					AlertHelper.create1BTAlert(MyHandpickmangerActivity.this, data);
				}
				@Override
				public void onDataSuccess(JSONObject data) {
					if (windowsBar != null && windowsBar.isShowing()) {
						windowsBar.dismiss();
					}
					// A successful reload always counts as a change, even if the server list is
					// the same.
					ischange = true;
					if(myselect_list!=null){
						myselect_list.clear();
					}
					myselect_list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("productlove_list"),ShopGoodsBean.class));
					if(myselect_list.size()!=0){
						list_FL.setVisibility(View.VISIBLE);
						no_RL.setVisibility(View.GONE);
					} else {
						list_FL.setVisibility(View.GONE);
						no_RL.setVisibility(View.VISIBLE);
					}
					// Unlike initData, this sets the add button both ways: hidden at six items and
					// shown otherwise.
					if(myselect_list.size()==6){//精选6个后
						add_select_baby.setVisibility(View.GONE);
					} else {
						add_select_baby.setVisibility(View.VISIBLE);
					}
					slideAdapter.notifyDataSetChanged();
					if (windowsBar != null && windowsBar.isShowing()) {
						windowsBar.dismiss();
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
@Override
public void onBackPressed() {
	Intent intent = getIntent();
	// System back also reports ischange with result code 201 before closing.
	intent.putExtra("ischange", ischange);
	setResult(201, intent);
	finish();
	super.onBackPressed();
}
}
