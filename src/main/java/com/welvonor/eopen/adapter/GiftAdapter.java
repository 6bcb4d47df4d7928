/*
 * Fills a list or grid view with one cell per gift item, each showing an image loaded through
 * Universal Image Loader and the item's message text. setList must run before any cell is drawn,
 * because getView inflates rows through the activity it stores there and sizes every cell from the
 * width it receives.
 */
package com.welvonor.eopen.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.GoodsBean;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
	private List<GoodsBean> giftList = new ArrayList<GoodsBean>();
	private Activity context;
	private int img_widthOffset;
	/**
	 * Clears before copying, so repeated calls replace the contents instead of appending
	 * duplicates. The width becomes both the cell width and the base of its height.
	 */
	public void setList(Activity context , List<GoodsBean> gift_id , int img_widthOffset) {
		giftList.clear();
		this.context = context;
		this.giftList.addAll(gift_id);
		this.img_widthOffset = img_widthOffset;
	}
	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only kept when a new row is inflated; recycled rows reuse the Holder stored in their
		// tag.
		Holder holder = new Holder();
		if (null == convertView) {
			convertView = context.getLayoutInflater().inflate(R.layout.zeng_gift_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.manzeng_name = (TextView) convertView.findViewById(R.id.manzeng_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Height is the width plus DbTOPxUtil.dip2px(context, 6); if that returns 12, a width of
		// 200 gives a 200 by 212 cell.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(img_widthOffset , img_widthOffset + DbTOPxUtil.dip2px(context, 6));
		convertView.setLayoutParams(param);

		ImageLoader.getInstance().displayImage(giftList.get(position).getPic_url() , holder.image);
		holder.manzeng_name.setText(giftList.get(position).getFull_msg());
		return convertView;
	}

	/**
	 * Holds the two child views found once per inflated row, so later binds skip findViewById.
	 */
	private class Holder {
		public ImageView image;
		private TextView manzeng_name;
	}
}
