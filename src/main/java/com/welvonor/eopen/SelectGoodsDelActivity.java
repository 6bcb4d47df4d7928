/*
 * Shows the goods list passed in under the "mygoodlist" extra and lets the user remove entries
 * before returning the rest to the caller. onCreate reads the extra and builds the list adapter.
 * Each row's "choice" view removes that good from mygoodlist and refreshes the list. The top-left
 * back area puts the shrunken mygoodlist back into the launching intent and ends with result code
 * 200.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.bean.ShopGoodsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SelectGoodsDelActivity extends BaseActivity{
	/**
	 * Backs the adapter and is the list returned to the caller, so every removal here changes the
	 * result.
	 */
	private ArrayList<ShopGoodsBean> mygoodlist = new ArrayList<ShopGoodsBean>();
	private ArrayList<ShopGoodsBean> targetgoodlist = new ArrayList<ShopGoodsBean>();
	private UpAdapter upAdapter;
	private LayoutInflater inflater;
	/**
	 * Product ids from targetgoodlist, collected once in onCreate.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout. activity_selectgoods_del);
		inflater=LayoutInflater.from(this);
		Intent intent=this.getIntent();
		if(intent != null){
			 // Both lists are read from the same "mygoodlist" extra, and the loop below calls
			 // size() on it, so the caller must always supply that extra.
			 mygoodlist=(ArrayList<ShopGoodsBean>) intent.getSerializableExtra("mygoodlist");
			 targetgoodlist=(ArrayList<ShopGoodsBean>) intent.getSerializableExtra("mygoodlist");
			 
			 for (int i = 0; i < targetgoodlist.size(); i++) 
			 {
				list.add(targetgoodlist.get(i).getProduct_id());
			}
			 
		}
		initview();
	}

	private void initview() {
		
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("已选商品");
		listview =(ListView) findViewById(R.id.listview);
		upAdapter=new UpAdapter();
		listview.setAdapter(upAdapter);
		
		// Reuses the launching intent as the result carrier; the caller receives the current
		// mygoodlist under "returnchiocelist" with result code 200.
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=getIntent();
				intent.putExtra("returnchiocelist",mygoodlist);	
				setResult(200,intent);
				finish();
			}
		});
		
	}
	
	class UpAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mygoodlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mygoodlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Looks up each child view once per inflated row so recycled rows skip the findViewById
		 * calls.
		 */
		private void fillHolder(final ViewHolder h, View v) {
			h.choice = v.findViewById(R.id.choice);
			h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
			h.price = (TextView) v.findViewById(R.id.price);
			h.income = (TextView) v.findViewById(R.id.income);
			h.agent_price = (TextView) v.findViewById(R.id.agent_price);
			h.stock = (TextView) v.findViewById(R.id.stock);
			h.recommend_pic = v.findViewById(R.id.recommend_pic);
			h.top_bt = v.findViewById(R.id.top_bt);
			h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);
			h.up_TV = (TextView) v.findViewById(R.id.up_TV);
			h.status_TV = (TextView) v.findViewById(R.id.status_TV);
			h.item = v.findViewById(R.id.item);
		}
		
		@Override
		public View getView(final int position, View v, ViewGroup parent) {

			ViewHolder holder;
			// A null convertView means a fresh row must be inflated and its holder attached as the
			// tag; a recycled row already carries its holder.
			if (v == null) {
				v = inflater.inflate(R.layout.select_shop_del_item, null);
				holder = new ViewHolder();

				fillHolder(holder, v);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			ImageLoader.getInstance().displayImage(mygoodlist.get(position).getSpic(), holder.pic);

			holder.description.setText(mygoodlist.get(position).getName());
			holder.stock.setText("库存:"+mygoodlist.get(position).getStocks_num());
			
			// Equal bounds show one value, otherwise a range; for example min 5 and max 8 produce
			// 收益:￥5~8, while 5 and 5 produce 收益:￥5.
			if(mygoodlist.get(position).getMin_profit().equals(mygoodlist.get(position).getMax_profit())){
				holder.income.setText("收益:￥"+mygoodlist.get(position).getMin_profit());
			}else{
				holder.income.setText("收益:￥"+mygoodlist.get(position).getMin_profit()+"~"+mygoodlist.get(position).getMax_profit());
			}
			if(mygoodlist.get(position).getLowest_price().equals(mygoodlist.get(position).getHighest_price())){
				holder.price.setText("￥"+mygoodlist.get(position).getLowest_price());
			}else{
				holder.price.setText("￥"+mygoodlist.get(position).getLowest_price()+"~"+"￥"+mygoodlist.get(position).getHighest_price());
			}
			
			
			
			
			// The listener captures the position from this bind; notifyDataSetChanged rebinds
			// every visible row, so the later rows get listeners for their shifted positions after
			// a removal.
			holder.choice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
						mygoodlist.remove(mygoodlist.get(position));					
					upAdapter.notifyDataSetChanged();
				}
			});
		
			
			
			if(mygoodlist.get(position).getMax_agent_price().equals(mygoodlist.get(position).getMin_agent_price())){
				holder.agent_price.setText("代理价:￥"+mygoodlist.get(position).getMin_agent_price());
			}else{
				holder.agent_price.setText("代理价:￥"+mygoodlist.get(position).getMin_agent_price()+"~"+"￥"+mygoodlist.get(position).getMax_agent_price());
			}
			
			
			// Agent level "0" labels the row as self-operated goods; any other value labels it as
			// consignment goods.
			if(mygoodlist.get(position).getAgent_level().equals("0")){
				holder.goods_type_TV.setText("自营商品");				
			}else{
				holder.goods_type_TV.setText("代销商品");
			}

			return v;
		}

		class ViewHolder {
			
			View choice; 
			TextView goods_type_TV;
			ImageView pic;
			TextView description;
			TextView up_TV;
			TextView status_TV;
			TextView price;
			TextView income;
			TextView agent_price;
			TextView stock;
			View top_bt;
			ImageView goods_check;
			View recommend_pic;
			View item;
		}
		
	}
}
