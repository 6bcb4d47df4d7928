/*
 * Shows one story passed in as a FriendBean and lets the user pick up to six goods to repost it
 * with. intiView fills the story header, picture, tags and text once. A four-column grid driven by
 * goods_list then shows the chosen goods, and a null entry in that list is drawn as the add tile.
 * The add tile opens SelectGoodsActivity with request code 4, and onActivityResult replaces
 * goods_list with the returned selection. Tapping the right header area runs story_carry, which
 * sends the comma-joined product ids to MyNet.storyReprint and, on success, opens
 * StoryCarryResultActivity and closes this screen.
 */
package com.welvonor.eopen.ui.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 故事上得搬运
 */
public class StoryGoodCarryActivity extends BaseActivity{
	private GridGoodsAdapter gridGoodsAdapter;		//添加商品列表
	private MyGridView my_goods_GV;					//商品列表视图
	private LayoutInflater inflater;
	/**
	 * Side length in px of each square grid cell, computed once in onCreate.
	 */
	private int screen_widthOffset;					//每个item的宽度
	/**
	 * Backing list of the grid, where a null element is the add tile rather than a product; code
	 * that builds ids or passes the list on skips or removes the null first.
	 */
	private List<ShopGoodsBean> goods_list = new ArrayList<ShopGoodsBean>();	//用于减一张商品用
	private TextView top_tittle;	//头部标题
	private TextView rigth_text;	//头部右边文字
	private TextView left_text;	//头部左边文字
	private RelativeLayout left_RL,right_RL;//左右点击区域
	private String merchant_id,owner_id,token;
	private SharedPreferences sp;
	private TextView des1,des2,nick,content,des3,des4,tag;
	private ImageView user_img,story_pic;
	private FriendBean friendBean;
	private String product_ids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storygoodcarry);
		inflater = LayoutInflater.from(this);
		MyApp app = (MyApp) getApplicationContext();
		sp = app.getMustElement();
		token = app.getToken();
		merchant_id = app.getMerchant_id();
		owner_id = app.getOwner_id();
		WindowManager manager1 = getWindowManager();
		Display d1 = manager1.getDefaultDisplay();
		// Subtracts 20dp of outer margin and three 4dp gaps from the display width, then divides
		// by four columns; a 1080px display where dip2px gives 60 and 12 yields (1080 - 60 - 36) /
		// 4 = 246px.
		screen_widthOffset = (d1.getWidth() - DbTOPxUtil.dip2px(this, 20) -  3 * DbTOPxUtil.dip2px(this, 4)) / 4;
		Intent intent = getIntent();
		if(intent != null){
			friendBean = (FriendBean) intent.getSerializableExtra("friend");
		}
		
		// intiView must run first because it creates the gridGoodsAdapter that initData notifies.
		intiView();
		initData();
	}
	private void initData() {
		// Starts the grid with a single add tile and no goods.
		goods_list.add(null);
		gridGoodsAdapter.notifyDataSetChanged();
		
	}

	@SuppressLint("ResourceAsColor")
	private void intiView() {
		top_tittle = (TextView) this.findViewById(R.id.top_tittle);
		rigth_text = (TextView) this.findViewById(R.id.right_text);
		left_text = (TextView) this.findViewById(R.id.left_text);
		rigth_text.setTextColor(getResources().getColor(R.color.yellow));
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		right_RL = (RelativeLayout) findViewById(R.id.right_RL);
		des1 = (TextView) findViewById(R.id.des1);
		des2 = (TextView) findViewById(R.id.des2);
		des3 = (TextView) findViewById(R.id.des3);
		des4 = (TextView) findViewById(R.id.des4);
		nick = (TextView) findViewById(R.id.nick);
		content = (TextView) findViewById(R.id.content);
		tag= (TextView) findViewById(R.id.tag);
		user_img = (ImageView) findViewById(R.id.user_img);
		story_pic = (ImageView) findViewById(R.id.story_pic);
		 
		top_tittle.setText("搬用故事");
		rigth_text.setText("完成");
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				story_carry();
			}
		});
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Without a story the header views keep their layout defaults, but the goods grid below is
		// still set up.
		if (friendBean != null) {
			// A reprint owner id of "0" makes the header use the friend's own nick and photo; any
			// other value switches to the reprint name and reprint photo.
			if ("0".equals(friendBean.getReprint_owner_id())) {
				des3.setText(friendBean.getNick());
				des4.setText(friendBean.getNick());
				if (StringUtils.isNotEmpty(friendBean.getNick())) {
					nick.setText(friendBean.getNick());
				}
				if (StringUtils.isNotEmpty(friendBean.getPhoto())) {
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(friendBean.getPhoto(), user_img);
				}
			} else {
				if (StringUtils.isNotEmpty(friendBean.getReprint_name())) {
					des3.setText(friendBean.getReprint_name());
					des4.setText(friendBean.getReprint_name());
				} 
				if (StringUtils.isNotEmpty(friendBean.getReprint_name())) {
					nick.setText(friendBean.getReprint_name());
				}
				if (StringUtils.isNotEmpty(friendBean.getReprint_photo())) {
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(friendBean.getReprint_photo(), user_img);
				}
			}
			des3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			des4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			// With no story pictures the friend's photo is shown as the story image; otherwise the
			// first picture's thumbnail is used.
			if (friendBean.getPic().size() == 0) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(friendBean.getPhoto(), story_pic);
			} else {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(friendBean.getPic().get(0).getImg_thumb(), story_pic);
			}
			StringBuffer buffer = new StringBuffer();
			// Tags a and b give " #a#b#"; with no tags the buffer stays empty and the tag view is
			// hidden below.
			if(friendBean.getTag().size() != 0){
				buffer.append(" #");
				for(int i = 0;i < friendBean.getTag().size();i++){
					buffer.append(friendBean.getTag().get(i).getTag_name() +"#");
				}
			}
			String tagsString = buffer.toString();
			if(StringUtils.isNotEmpty(tagsString)){

				tag.setText(tagsString);
			}else{
				tag.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(friendBean.getMessage())) {
				content.setText(friendBean.getMessage());
			}
		}
		
		
		my_goods_GV = (MyGridView) findViewById(R.id.my_goods_GV);
		gridGoodsAdapter = new GridGoodsAdapter();
		my_goods_GV.setAdapter(gridGoodsAdapter);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 根据上面发送过去的请求码识别
			if(data != null){
				// Request code 4 is the goods selection started from the add tile, and the
				// "mygoodlist" extra replaces the current list instead of being merged into it.
				switch (requestCode) {
				case 4:	//添加商品后
					if(data != null){
						goods_list.clear();
						Bundle bundleRecive = data.getExtras();			//接受数据 
						goods_list.addAll((ArrayList<ShopGoodsBean>)bundleRecive.get("mygoodlist"));
						// The add tile is appended only while fewer than six goods are chosen, so
						// a full selection of six shows no tile.
						if(goods_list.size() < 6){
							goods_list.add(null);
						}
						gridGoodsAdapter.notifyDataSetChanged();
					}
					break;
				}
			}else if(requestCode == 4 && !goods_list.contains(null) && goods_list.size() < 6){
				// Selection closed without data: the add tile comes back.
				goods_list.add(null);
				// The contains(null) guard keeps a tile that is still present from being doubled.
				gridGoodsAdapter.notifyDataSetChanged();
			}
	}
	
	/**
	 * 搬运故事
	 */
	private void story_carry(){
		// Prefixes each product id with a comma and skips the null add tile, so ids 12 and 34 give
		// ",12,34", and substring(1) then yields "12,34".
		StringBuffer product_id_buffer = new StringBuffer();
		for(int g = 0;g < goods_list.size();g++){
			if(goods_list.get(g) != null){
				product_id_buffer.append(","+ goods_list.get(g).getProduct_id());
			}
		}
		String product_id = product_id_buffer.toString();
		
		if(StringUtils.isNotEmpty(product_id)){
			product_ids = product_id.substring(1);
		}else {
			product_ids = "";
		}
		// With no goods chosen nothing is sent, and the user is asked to link goods first.
		if(StringUtils.isNotEmpty(product_ids)){
			MyNet.Inst().storyReprint(StoryGoodCarryActivity.this, token, merchant_id, product_ids, friendBean.getId(), new ApiCallback() {

				@Override
				public void onNetError(String msg) {

					AlertHelper.create1BTAlert(StoryGoodCarryActivity.this, msg);
				}


				@Override
				public void onDataSuccess(JSONObject data) {
					boolean fouseState = false;
					// Only an is_follow value of "1" counts as followed on the result screen.
					if(friendBean.getIs_follow().equals("1")){
						fouseState = true;
					}
					Intent intent = new Intent(StoryGoodCarryActivity.this, StoryCarryResultActivity.class);
					intent.putExtra("fouseState", fouseState);//是否关注

					intent.putExtra("user_img", friendBean.getPhoto());
					// Drops the add tile before the list is handed to the result screen, so that
					// screen receives only products.
					goods_list.remove(null);
					intent.putExtra("goods_list", (Serializable) goods_list);
					intent.putExtra("follow_user_id",friendBean.getOwner_id());
					StoryGoodCarryActivity.this.startActivity(intent);
					// Broadcasts TYPE_TOPIC_REFRESH so receivers can reload topics after the
					// repost.
					sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_TOPIC_REFRESH));
					finish();

				}
				@Override
				public void onDataError(JSONObject data) {

					AlertHelper.create1BTAlert(StoryGoodCarryActivity.this, data.getString("msg"));

				}			
			});
		}else{
			AlertHelper.create1BTAlert(StoryGoodCarryActivity.this, "请先关联商品");
		}
	}		
	/**
	 * Adapter over goods_list: null positions render as the add tile, and other positions render
	 * as a product image with a delete button.
	 */
	class GridGoodsAdapter extends BaseAdapter implements ListAdapter{
		private ImageView good_add_IB,delete_IV;
		class ViewHolder{
			ImageView add_IB,delete_IV;
			View LL;
		}
		@Override
		public int getCount() {
			return goods_list.size();
		}
		@Override
		public Object getItem(int position) {
			return goods_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View converView, ViewGroup parents) {		
			// A new item view is inflated on every call and converView is not reused; each cell
			// gets the square size computed in onCreate.
			View convertView=inflater.inflate(R.layout.activity_addgoods_img_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					screen_widthOffset, screen_widthOffset);
			convertView.setLayoutParams(param);
			good_add_IB = (ImageView) convertView.findViewById(R.id.add_IB);
			delete_IV = (ImageView) convertView.findViewById(R.id.delete_IV);
			
			try {
				//-------------
				//获取图片控件的宽高
				//-------------
				good_add_IB.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								int width = good_add_IB.getWidth();
								int height = good_add_IB.getHeight();
								//------------
								//根据Android的不同版本，移除布局监听
								//------------
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									good_add_IB.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								} else {
									good_add_IB.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								}
							}
						});
			} catch (Exception e) {
			}
			//------------
			//根据不同的类接来区分是添加商品还是显示商品
			//------------
			if(goods_list.get(position) == null){
				
				delete_IV.setVisibility(View.GONE);
				good_add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
				good_add_IB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A size above one means goods are already chosen, so the add tile is
						// removed and the current list is passed on with a limit of six;
						// onActivityResult later restores the tile.
						if(goods_list.size() > 1){
							goods_list.remove(null);
							final Intent intent = new Intent(StoryGoodCarryActivity.this, SelectGoodsActivity.class);
							intent.putExtra("myselectNumber", 6);
							intent.putExtra("is_addHistory", true);
							intent.putExtra("goods_list", (Serializable) goods_list);					
							startActivityForResult(intent, 4);
						}else{
							 
							final Intent intent = new Intent(StoryGoodCarryActivity.this, SelectGoodsActivity.class);
							// With only the add tile present its position is 0, so the limit
							// passed is 6.
							intent.putExtra("myselectNumber", 6 - position);
							intent.putExtra("is_addHistory", true);
							startActivityForResult(intent, 4);
						}
					}
				});
				
			}else{
				
				if(StringUtils.isNotEmpty(goods_list.get(position).getSpic())){
					ImageLoader.getInstance().displayImage(goods_list.get(position).getSpic(), good_add_IB);
				}
				//-----------
				//减一张图片
				//-----------
				delete_IV.setOnClickListener(new View.OnClickListener() {
					private boolean is_add = false;
					@Override
					public void onClick(View v) {
						is_add = true;
						// Removes the tapped product, then re-adds the add tile only if no null
						// remains; deleting one of six goods leaves five and appends the tile,
						// while deleting from five goods plus the tile keeps the existing tile.
						goods_list.remove(position);
						for(int i = 0;i < goods_list.size();i++){
							if(goods_list.get(i) == null){
								is_add = false;
							}
						}
						if(is_add){
							goods_list.add(null);
						}
						gridGoodsAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}
}
