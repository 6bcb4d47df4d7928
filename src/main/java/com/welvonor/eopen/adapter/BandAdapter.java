/*
 * Adapts a list of brands into rows, each showing a brand name with its count in parentheses. The
 * constructor copies the given brands into the adapter's own list. getCount limits how many rows
 * appear when filter_position is 0, and getView reuses recycled rows through a ViewHolder stored
 * as the row's tag.
 */
package com.welvonor.eopen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.callback.SlideCallback;
import com.welvonor.eopen.GoodsManageActivity;

import java.util.ArrayList;

/**
 * 品牌筛选适配器
 */
public class BandAdapter extends BaseAdapter {

	private ArrayList<ShopBandBean> list = new ArrayList<ShopBandBean>();
	private Context context;
	private String supplier_id;
	private SlideCallback callback;
	private GoodsManageActivity parentActivity;
	
	private int filter_position;

	public BandAdapter(Context context,int filter_position, String supplier_id,
			ArrayList<ShopBandBean> list,
			GoodsManageActivity parentActivity) {
		super();
		this.context = context;
		this.supplier_id = supplier_id;
		this.filter_position = filter_position;
		this.parentActivity = parentActivity;
		// Copying into the adapter's own list means later adds or removals in the caller's list do
		// not change the rows shown.
		this.list.clear();
		this.list.addAll(list);
	}

	public int getCount() {
		// With filter_position 0 and 5 brands, 2 rows appear, and with 1 brand, 1 row; any other
		// filter_position shows all 5.
		return filter_position == 0 ? Math.min(2, list.size()) : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private void fillHolder(ViewHolder h, View v) {
		h.band_text = (TextView) v.findViewById(R.id.band_text);
		h.band_num = (TextView) v.findViewById(R.id.band_num);
		h.item = v.findViewById(R.id.item);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the holder saved in
		// the tag is reused.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.filter_band_item, null);
			holder = new ViewHolder();
			fillHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.band_text.setText(list.get(position).getBrand_name());
		// The count is wrapped in parentheses, for example 12 becomes "(12)".
		holder.band_num.setText("(" + list.get(position).getNum() + ")");

		holder.item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView band_text, band_num;
		View item;
	}
}
