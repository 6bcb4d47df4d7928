/*
 * Shows the product groups for one product, whose id comes from the launching intent, as a
 * checkable list and saves the checked groups for that product. onCreate reads the token and
 * merchant id from the application, then initView wires the header buttons, the footer and the
 * adapter, shows a progress dialog and calls loadMore. The shared callback replaces the list
 * contents and pre-checks groups whose is_have is "1". The adapter flips each bean's checked flag
 * on a row click, and the done button reads those flags back to build the request. Returning from
 * the add-group screen with is_success true reloads the list.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ProductGroupBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.List;

public class BelongClassifyActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	private ListView listview;
	/**
	 * Shared by the adapter, the done button and the load callback; each bean's isChecked flag is
	 * the only record of the user's selection.
	 */
	private List<ProductGroupBean> list = new ArrayList<ProductGroupBean>();
	private MyApp myApp;
	//头标签
	private TextView right_text;
	private View right_RL;
	private View left_RL;
	//获取控件
	private View addClassify_tv;
	private View no_msg_rl;
	private TextView no_text;
	private View no_RL;
	private SlideAdapter adapter;
	//请求数据
	private String token;
	private String merchant_id;
	private String group_id;
	private String product_id;
	//数据显示
	private int page = 1;
	private int per_num = 20;
	private int totalResult = 0;
	private boolean isClear = false;
	private boolean isLoading = false;
	private boolean isRefresh = true;
	private boolean noMoreData = false;
	private String load_str;
	private Dialog windowsBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_belongclassify);
		//获得token和merchant_id;
		myApp = (MyApp) getApplication();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		//接收数据
		product_id = getIntent().getStringExtra("product_id");
		initView();
	}
	/**
	 * 初始化控件，监听事件
	 */
	private void initView() {
		TextView top_tittle = (TextView)findViewById(R.id.top_tittle);
		right_RL = findViewById(R.id.right_RL);
		left_RL = findViewById(R.id.left_RL);
		right_text = (TextView)findViewById(R.id.right_text);
		right_text.setText("完成");
		top_tittle.setText("商品分组分组编辑");
		//获取控件
		listview = (ListView) findViewById(R.id.listview);
		addClassify_tv = findViewById(R.id.addClassify_tv);
        //添加加载更多到底部
        no_msg_rl = getLayoutInflater().inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		//监听事件
        right_RL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each checked id is appended with a leading comma, so ids 5 and 9 give ",5,9",
				// and substring(1) below turns that into "5,9".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					boolean isChecked = list.get(i).getIsChecked();
					if (isChecked) {
						sb.append(","+list.get(i).getGroup_id());
					}
				}
				// An empty buffer means no row is checked, so an alert is shown and no request is
				// sent.
				if (sb.length() == 0) {
					AlertHelper.create1BTAlert(BelongClassifyActivity.this, "请选择分组分组");
				}else {
					group_id = sb.toString().substring(1);
					windowsBar = null;
					// The dialog shown here is dismissed by each of the three callbacks of
					// AddGroupProduct.
					windowsBar = ProgressBarHelper
					.createWindowsBar(BelongClassifyActivity.this);
					AddGroupProduct();
				}
				
			}
		});
        
        left_RL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
        addClassify_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BelongClassifyActivity.this,FillClassifyActivity.class);
				intent.putExtra("tiltle", "添加分组分组");
				intent.putExtra("is_create",true);
				// Request code 111 is matched in onActivityResult to reload the list after a group
				// is created.
				startActivityForResult(intent,111);
			}
		});
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        listview.addFooterView(no_msg_rl);
        //设置adapter
        adapter = new SlideAdapter();
        listview.setAdapter(adapter);
      //弹出正在加载
		windowsBar = null;
		windowsBar = ProgressBarHelper
		.createWindowsBar(BelongClassifyActivity.this);
        loadMore();
	}
	
	private void loadMore() {
		// Each response goes through the shared callback, which replaces the list, so repeated
		// calls reload rather than append.
		MyNet.Inst().productGroup(this, token, merchant_id, "", product_id, callback);
	}
	/*
	 * 将商品添加到分组中
	 */
	private void AddGroupProduct() {
		// Sends the product id with the comma-joined group_id built by the done button; on failure
		// the dialog is dismissed and the screen stays open, so the selection can be submitted
		// again.
		MyNet.Inst().AddGroupsWhithProduct(this, token, merchant_id, product_id, group_id,"1",new ApiCallback() {
			
			@Override
			public void onNetError(String error) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(BelongClassifyActivity.this, error);
			}
			
			@Override
			public void onDataSuccess(JSONObject jo) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// The screen closes only after the user confirms the server's message.
				AlertHelper.create1BTAlert(BelongClassifyActivity.this, jo.getString("msg"), new AlertCallback() {

					@Override
					public void onConfirm(String obj) {
						finish();
					}

					@Override
					public void onCancel() {

					}
				});
				
			}
			
			@Override
			public void onDataError(JSONObject jo) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(BelongClassifyActivity.this,jo.getString("msg"));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			// A cancelled child screen usually returns no data, so nothing is reloaded in that
			// case.
			if (data != null) {
				boolean isSuccess = data.getBooleanExtra("is_success", false);
				if (isSuccess) {
					// No progress dialog is shown for this reload, although the callback dismisses
					// one if it is showing.
					loadMore();
				}
			}
			break;
		default:
			break;
		}
	}
	//请求回调函数
    ApiCallback callback = new  ApiCallback() {

	@Override
	public void onDataSuccess(JSONObject jo) {
		// Any exception in parsing or in the loop below ends this handler with an alert. page and
		// isLoading then keep their old values.
		try {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// The list is cleared on every success, so each response replaces the previous rows.
			list.clear();
			// The response's data field is a JSON string holding an object with total and a nested
			// data array of groups.
			totalResult = Integer.parseInt(JSON.parseObject(jo.getString("data")).getString("total"));
			list.addAll(JSON.parseArray(JSON.parseObject(jo.getString("data")).getString("data"), ProductGroupBean.class));	
			if (list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			}
			else {
				no_RL.setVisibility(View.GONE);
				for (int i = 0; i < list.size(); i++) {
					// Only the exact string "1" pre-checks a row; any other value unchecks it, and
					// a null is_have throws and ends in the catch block.
					if (list.get(i).getIs_have().equals("1")) {
						list.get(i).setIsChecked(true);
					}
					else {
						list.get(i).setIsChecked(false);
					}
				}
			}
			adapter.notifyDataSetChanged();
			isClear = false;
			
			//是否加载更多
			if (list.size() == 0) {
				noMoreData = true;
				if (adapter.getCount() == 0) {
					load_str = "抱歉,暂时没有分组分组";
				}
				else {
					load_str = "";
				}
				no_text.setText(load_str);
				adapter.notifyDataSetChanged();
			}else if(page == 1  && totalResult < per_num) {//第一页并且数据小于每页显示数
				noMoreData = true;
				if (adapter.getCount() == 0) {
					load_str = "抱歉,暂时没有分组分组";
				}
				else {
					load_str = "";
				}
				no_text.setText(load_str);
				adapter.notifyDataSetChanged();
			}
			else if(page == 1  && totalResult == per_num) {//第一页并且数据等于每页显示数
				noMoreData = true;
				if (adapter.getCount() == 0) {
					load_str = "抱歉,暂时没有分组分组";
				}
				else {
					load_str = "";
				}
				no_text.setText(load_str);
				adapter.notifyDataSetChanged();
			}
			else if (list.size() == totalResult) {//在非第一页的情况下
				noMoreData = true;
				if (adapter.getCount() == 0) {
					load_str = "抱歉,暂时没有分组分组";
				}else {
					load_str = "";
				}
				no_text.setText(load_str);
				adapter.notifyDataSetChanged();
			}
			page = page +1;
			isLoading = false;
			
		} catch (Exception e) {
			// The adapter is refreshed here so the rows already put into the list before the
			// failure are drawn.
			adapter.notifyDataSetChanged();
			AlertHelper.create1BTAlert(BelongClassifyActivity.this, "数据解析失败");
		}
	}
	
	@Override
	public void onDataError(JSONObject jo) {
		if (windowsBar != null && windowsBar.isShowing()) {
			windowsBar.dismiss();
		}
		isLoading = false;
		AlertHelper.create1BTAlert(BelongClassifyActivity.this,
				jo.getString("msg"));
	}
	
	@Override
	public void onNetError(String error) {
		if (windowsBar != null && windowsBar.isShowing()) {
			windowsBar.dismiss();
		}
		AlertHelper.create1BTAlert(BelongClassifyActivity.this, error);
	}
};
/**
 * Caches the row's views in the view's tag so recycled rows skip findViewById.
 */
private static class ViewHolder {
	public TextView tv_group_name;
	public CheckBox cb;
	public View item;
}

private class SlideAdapter extends BaseAdapter {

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
		ViewHolder holder = null;
		// A null convertView means a new row must be inflated; otherwise the recycled row's holder
		// is reused.
		if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.belong_classify_item, null);
            holder = new ViewHolder();
            holder.tv_group_name = (TextView)convertView.findViewById(R.id.tv_group_name);
            holder.cb = (CheckBox)convertView.findViewById(R.id.cb);
            holder.item = convertView.findViewById(R.id.item);
            convertView.setTag(holder);
        }
		else {
            holder = (ViewHolder) convertView.getTag();
        }
		holder.tv_group_name.setText(list.get(position).getGroup_name());
        holder.cb.setChecked(list.get(position).getIsChecked());
        // The listener is set again on each bind so the captured position matches the row now
        // shown; it flips the bean's flag and redraws the list, so the checkbox follows the list
        // data.
        holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean isChecked = list.get(position).getIsChecked();
				list.get(position).setIsChecked(!isChecked);
				adapter.notifyDataSetChanged();
				
			}
		});
		
		return convertView;
	}
}
}
