/*
 * Builds one list row per product of an order, filled by setData, with a nested list of that
 * product's codes. getView fills each row's thumbnail, name, price, quantity and spec, then
 * creates a fresh CodeAdapter for the row's codes. It shows the code_open view only when there are
 * more than three codes. Each row's "more" link opens CMorderGoodDetailActivity2 with that row's
 * codes, price, image and card data, and "allshare" shares the card through Share. cm_expense and
 * supplier_id are order-wide values from setData, while the other string fields are overwritten
 * with each row as it binds.
 */
package com.welvonor.eopen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.CmOrderProductBean;
import com.welvonor.eopen.ui.shop.order.CMorderGoodDetailActivity2;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CmAdapter extends BaseAdapter {
	private List<CmOrderProductBean> products_list = new ArrayList<CmOrderProductBean>();
	private Context context;
	/**
	 * imgPath, cm_price, Card_str and Card_url are reassigned on every getView, so after binding
	 * they hold the last bound row's values, not any particular row's.
	 */
	private String supplier_id,imgPath,cm_price,Card_str,Card_url,cm_expense;

	CodeAdapter codeAdapter, codeadapter;

	String merchant_id, token;

	public CmAdapter(Context context, String merchant_id, String token) {
		super();
		this.context = context;
		this.merchant_id = merchant_id;
		this.token = token;
	}

	/**
	 * Replaces the rows but does not call notifyDataSetChanged, so the caller must do that for the
	 * list to redraw.
	 */
	public void setData(List<CmOrderProductBean> list, String cm_expense,
			String supplier_id) {
		products_list.clear();
		products_list.addAll(list);
		this.supplier_id = supplier_id;
		this.cm_expense = cm_expense;
	}

	@Override
	public int getCount() {
		return products_list == null ? 0 : products_list.size();
	}

	@Override
	public Object getItem(int position) {
		return products_list == null ? null : products_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void fillHolder(ViewHolder h, View v) {
		h.pic = (ImageView) v.findViewById(R.id.pic);
		h.description = (TextView) v.findViewById(R.id.description);
		h.income = (TextView) v.findViewById(R.id.income);
		h.quick_num = (TextView) v.findViewById(R.id.quick_num);
		h.express_name = (TextView) v.findViewById(R.id.express_name);
		h.express_num = (TextView) v.findViewById(R.id.express_num);
		h.price = (TextView) v.findViewById(R.id.price);
		h.stock = (TextView) v.findViewById(R.id.stock);
		h.money = (TextView) v.findViewById(R.id.money);
		h.codelistview = (MyListView) v.findViewById(R.id.codelistview);
		h.code_open = (RelativeLayout) v.findViewById(R.id.code_open);
		h.allshare = (TextView) v.findViewById(R.id.allshare);
		h.more = (TextView) v.findViewById(R.id.more);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cmorder_detail_item, null);
			holder = new ViewHolder();
			fillHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(
				products_list.get(position).getProduct_info().getThumb(),
				holder.pic);

		holder.description.setText(products_list.get(position)
				.getProduct_info().getProduct_name());
		holder.money.setText("￥"
				+ products_list.get(position).getProduct_info()
						.getSelling_price());
		holder.quick_num.setText("数量: "
				+ products_list.get(position).getProduct_info().getNum());
		// Spec parts are joined with slashes, skipping empty ones; for example, "Red", "L" and ""
		// give "规格: Red/L".
		holder.stock.setText("规格: "
				+ products_list.get(position).getProduct_info().getSku()
						.getStyle1_value()
				+ getStyle2_value(products_list.get(position).getProduct_info()
						.getSku().getStyle2_value())
				+ getStyle3_value(products_list.get(position).getProduct_info()
						.getSku().getStyle3_value()));
		imgPath = products_list.get(position).getProduct_info().getThumb();
		cm_price = products_list.get(position).getProduct_info()
				.getSelling_price();
		Card_str = products_list.get(position).getCard_str();
		Card_url = products_list.get(position).getCard_url();
		// 每行的点击事件使用本行的数据
		final String itemImgPath = imgPath;
		final String itemPrice = cm_price;
		final String itemCardStr = Card_str;
		final String itemCardUrl = Card_url;
		
		// A new nested adapter is created on every bind, combining this row's price and thumbnail
		// with the order-wide cm_expense and supplier_id.
		codeadapter = new CodeAdapter(context, merchant_id, token, cm_expense,
				cm_price, imgPath,supplier_id);

		codeadapter.setData(products_list.get(position).getCard_code());

		holder.codelistview.setAdapter(codeadapter);
		// Tells the nested list its data is set so that it draws the codes just passed in.
		codeadapter.notifyDataSetChanged();
		// With 4 or more codes the code_open view appears; with exactly 3 it stays hidden.
		if (products_list.get(position).getCard_code().size() > 3) {
			holder.code_open.setVisibility(View.VISIBLE);
		} else {
			holder.code_open.setVisibility(View.GONE);
		}

		holder.more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CMorderGoodDetailActivity2.class);
				// The cast is needed for the Serializable overload of putExtra; it throws
				// ClassCastException if the returned list type is not Serializable.
				intent.putExtra("card_codeList", (Serializable)products_list.get(position).getCard_code());
				intent.putExtra("price", itemPrice);
				// cm_expense is read when the click happens, so it reflects the latest setData
				// rather than the value at bind time.
				intent.putExtra("expense", cm_expense);

				intent.putExtra("imgPath", itemImgPath);
				intent.putExtra("Card_str", itemCardStr);
				intent.putExtra("Card_url", itemCardUrl);
				intent.putExtra("supplier_id", supplier_id);
				context.startActivity(intent);
			}
		});

		holder.allshare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Share shareInst = new Share();
				// Passes this row's card text twice, followed by the card URL and the product
				// thumbnail.
				shareInst.cmShowShare(context, itemCardStr, itemCardStr, itemCardUrl,
						itemImgPath);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView pic;// 商品图片
		TextView description;// 商品名称
		TextView income;// 收益
		TextView quick_num;// 数量
		View express_LL;// 物流信息
		TextView express_name;// 物流名称
		TextView express_num;// 物流单号
		TextView price;// 价格
		TextView stock;// 规格
		TextView money;// 售价
		MyListView codelistview; // 券码列表
		RelativeLayout code_open;

		TextView allshare;
		TextView more;
	}

	/**
	 * Returns an empty string for an empty value so no stray slash appears in the spec; a
	 * non-empty "L" becomes "/L".
	 */
	private static String getStyle2_value(String style2_value) {
		return StringUtils.isEmpty(style2_value) ? "" : "/" + style2_value;
	}

	private static String getStyle3_value(String style3_value) {
		return StringUtils.isEmpty(style3_value) ? "" : "/" + style3_value;
	}
}
