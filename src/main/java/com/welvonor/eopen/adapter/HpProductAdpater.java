/*
 * Binds a list of product beans to item views, reusing inflated rows through a ViewHolder kept in
 * each view's tag. getView writes each product's name, favourite count, favourite state and image,
 * and attaches two click handlers. The fans area hands the clicked view, tagged with its product,
 * to the FlushListView callback, and the rest of the item opens the product URL in
 * WebViewHomePageActivity. The adapter keeps the caller's list object itself, so setData and
 * outside edits change what the next getView reads.
 */
package com.welvonor.eopen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.webview.WebViewHomePageActivity;
import com.welvonor.eopen.bean.HpProductBean;
import com.welvonor.eopen.myinterface.FlushListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HpProductAdpater extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HpProductBean> mProductList = new ArrayList<HpProductBean>();
	Context context;
	private FlushListView flush;
	private String type;
	String token;
	String merchant_id;
	String owner_id;
	LinearLayout.LayoutParams params;

	public HpProductAdpater(Context context, String token, String merchant_id, String owner_id,
			List<HpProductBean> productList, FlushListView flush) {
		mProductList = productList;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.merchant_id = merchant_id;
		this.owner_id = owner_id;
		this.token = token;
		this.flush = flush;
	}

	/**
	 * Replaces only the backing list reference. Click handlers that are already attached index, by
	 * their captured position, into whichever list is current when they fire.
	 */
	public void setData(List<HpProductBean> productList) {
		mProductList = productList;
	}

	@Override
	public int getCount() {
		return mProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when items are inserted or removed.
		return position;
	}

	class ViewHolder {

		protected TextView name;

		protected TextView price;

		protected TextView heart;

		protected TextView favourite_number;

		protected ImageView mIcon;

		LinearLayout fans_LL;

		LinearLayout gridView_item_LL;

	}

	private void fillHolder(ViewHolder h, View convertView) {

		h.heart = (TextView) convertView.findViewById(R.id.heart);
		h.name = (TextView) convertView.findViewById(R.id.name);
		h.price = (TextView) convertView.findViewById(R.id.price);
		h.favourite_number = (TextView) convertView.findViewById(R.id.favourite_number);
		h.mIcon = (ImageView) convertView.findViewById(R.id.grid_icon);
		h.fans_LL = (LinearLayout) convertView.findViewById(R.id.fans_LL);
		h.gridView_item_LL = (LinearLayout) convertView.findViewById(R.id.gridView_item_LL);
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.activity_product_item, null);
			fillHolder(holder, v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Each bean is stamped with its current row index every time its row is drawn.
		mProductList.get(position).setPosition(position);
		holder.name.setText(mProductList.get(position).getProduct_name());
		System.out.println("-favourite_number----" + mProductList.get(position).getFavorite_total());
		holder.favourite_number.setText(mProductList.get(position).getFavorite_total());
		// is_favorite must be numeric text. A value of 1 enables the heart, any other number such
		// as 0 disables it, and null or non-numeric text makes parseInt throw
		// NumberFormatException.
		if (Integer.parseInt(mProductList.get(position).getIs_favorite()) == 1) {
			holder.heart.setEnabled(true);
		} else {
			holder.heart.setEnabled(false);
		}
		// The bean rides on the view's tag, so the callback can tell from the view alone which
		// product was tapped.
		holder.fans_LL.setTag(mProductList.get(position));
		holder.fans_LL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flush.toParise(v);
			}
		});
		if (mProductList.get(position).getProduct_img() != null) {
			ImageLoader.getInstance().displayImage(
					mProductList.get(position).getProduct_img(), holder.mIcon);
		} else {
			// A recycled view may still hold a pending or finished load for an earlier product.
			// The task is cancelled and the drawable cleared before the placeholder background is
			// set.
			ImageLoader.getInstance().cancelDisplayTask(holder.mIcon);
			holder.mIcon.setImageDrawable(null);
			holder.mIcon.setBackgroundResource(R.drawable.kehu_photo);
		}
		holder.gridView_item_LL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is fixed when the row is bound, but the URL is looked up at click time.
				Intent intent = new Intent(context, WebViewHomePageActivity.class);
				intent.putExtra("url", mProductList.get(position).getProduct_url());
				context.startActivity(intent);
			}
		});
		return v;
	}
}
