/*
 * Adapter that shows an order's card codes as list rows, each drawn in one of two layouts picked
 * by the code's status. For a code not yet used, the row offers copying the code, booking it, a
 * refund and sharing. Used, booked or refunding codes get a second layout that shows the status
 * text. Cancelled codes keep refund and share but lose copying. The order-level values given to
 * the constructor (price, expense, image path, merchant, token, supplier) are shared by every
 * row's actions, while the per-card values are read from the list when a click happens. The row
 * count is capped at three unless the show-all flag is set.
 */
package com.welvonor.eopen.adapter;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.bean.CardBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.order.ReturnOrderActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class CodeAdapter extends BaseAdapter {
	
	private String price;
	private String expense;
	private String imgPath;
	/**
	 * Owned by the adapter: setData copies entries into it, so later changes to the caller's list
	 * do not reach the rows.
	 */
	private List<CardBean> card_codeList = new ArrayList<CardBean>();
	private Context context;
	String merchant_id,token;
	/**
	 * While false, getcodeListSize limits the visible rows to the first three cards.
	 */
	private Boolean iscoedeAll=false;
	private String supplier_id;
	
	/**
	 * Values stored here are reused unchanged in every row's refund, booking and share actions.
	 */
	public CodeAdapter(Context mContext,String merchant_id,String token,String expense,String price,String imgPath,String supplier_id){
		this.context=mContext;
		this.merchant_id=merchant_id;		
		this.token=token;
		this.price=price;
		this.expense=expense;
		this.imgPath=imgPath;
		this.supplier_id=supplier_id;
	}


	/**
	 * Clears before adding, so this replaces rather than appends; a null list makes addAll throw.
	 */
	public void setData(List<CardBean> cardList){
		card_codeList.clear();
		card_codeList.addAll(cardList);
	}
	
	@Override
	public int getCount() {
		return getcodeListSize();
	}

	@Override
	public Object getItem(int position) {
		return card_codeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks up both the undone and the done halves once per inflated row, because either may be
	 * shown after recycling.
	 */
	private void fillHolder(ViewHolder h,View v){
		h.u_status_name = (TextView) v.findViewById(R.id.u_status_name);
		h.u_time = (TextView) v.findViewById(R.id.u_time);
		h.u_code = (TextView) v.findViewById(R.id.u_code);
		h.u_codename= (TextView) v.findViewById(R.id.u_codename);
		h.u_refund= (TextView) v.findViewById(R.id.u_refund);
		h.u_share= (TextView) v.findViewById(R.id.u_share);
		h.d_status_name = (TextView) v.findViewById(R.id.d_status_name);
		h.d_time = (TextView) v.findViewById(R.id.d_time);
		h.d_code = (TextView) v.findViewById(R.id.d_code);
		h.d_codename= (TextView) v.findViewById(R.id.d_codename);
		h.d_refund= (TextView) v.findViewById(R.id.d_refund);
		h.d_share= (TextView) v.findViewById(R.id.d_share);
		h.undone = (LinearLayout) v.findViewById(R.id.undone);
		h.done = (LinearLayout) v.findViewById(R.id.done);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder h = null;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.cmorder_detail_item2, null);
			h=new ViewHolder();
			fillHolder(h, convertView);
			// The tag carries the holder, so recycled rows take the else branch and skip the view
			// lookups.
			convertView.setTag(h);
		}else{
			h=(ViewHolder) convertView.getTag();
		}
		
		// Both refund labels are set because either half may become visible below; a can_type of
		// "2" marks the card as refunding, and a null can_type would throw here.
		if(card_codeList.get(position).getCan_type().equals("2")){
			h.d_refund.setText("退款中");
			h.u_refund.setText("退款中");
		}else{
			h.d_refund.setText("退款");
			h.u_refund.setText("退款");
		}
				
		//未使用
		if(card_codeList.get(position).getStatus_name().equals("未使用")){
			h.undone.setVisibility(View.VISIBLE);
			h.done.setVisibility(View.GONE);
			// Keeps only the first ten characters of create_time, which must therefore be at least
			// ten long or substring throws.
			h.u_time.setText(card_codeList.get(position).getCreate_time().substring(0, 10));
			h.u_code.setText(card_codeList.get(position).getCard_code());
			h.u_status_name.setText("使用");
			// OR adds the underline bit without clearing other paint flags, so binding the same
			// recycled view again is harmless.
			h.u_code.getPaint().setFlags(h.u_code.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); 
			h.u_code.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The code is read at click time through the captured position, not when the
					// row is bound.
					String cemName=card_codeList.get(position).getCard_code();
					if (StringUtils.isNotEmpty(cemName)) {
						// Older platforms only offer the text-based clipboard; newer ones take a
						// ClipData whose label and text are both the code.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(cemName);
						} else {
							android.content.ClipboardManager copy = (android.content.ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData cData = ClipData.newPlainText(cemName,cemName);
							copy.setPrimaryClip(cData);
						}
						// The confirmation appears only after a copy; an empty code makes the
						// click do nothing.
						AlertHelper.create1BTAlert(context, "复制成功");
					}

				}
			});
			h.u_status_name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Sends this card's code with the supplier id; on success the response's
						// "data" string is passed to the web view as the "codeurl" extra.
						MyNet.Inst().appointment(context, merchant_id, token, card_codeList.get(position).getCard_code(),supplier_id, new ApiCallback() {
							
							@Override
							public void onNetError(String msg) {
								
							}
							
							@Override
							public void onDataSuccess(JSONObject jsonObject) {
								Intent intent=new Intent(context,WebViewActivity.class);
								intent.putExtra("codeurl", jsonObject.getString("data"));
								context.startActivity(intent);
							}
							
							@Override
							public void onDataError(JSONObject jsonObject) {
								
							}
						});
				}
			});
			
			//未使用的退款申请
			h.u_refund.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Price and expense are the same for every row; only order_product_id
					// identifies which card is being refunded.
					Intent intent=new Intent(context,ReturnOrderActivity.class);
					intent.putExtra("price", price);
					intent.putExtra("expense", expense);
					intent.putExtra("order_product_id", card_codeList.get(position).getOrder_product_id());
					context.startActivity(intent);
				}
			});
			h.u_share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Share share = new Share();
					// Passes the card's str value in two places, then its url and the adapter-wide
					// imgPath.
					share.cmShowShare(context,card_codeList.get(position).getStr(),card_codeList.get(position).getStr(),card_codeList.get(position).getUrl(), imgPath);
				}
			});
			
		}else if(card_codeList.get(position).getStatus_name().equals("已预约")||card_codeList.get(position).getStatus_name().equals("已使用")||card_codeList.get(position).getCan_type().equals("2")){
			//已使用
			h.undone.setVisibility(View.GONE);
			// Reached for booked or used codes, or for any other status when can_type is "2";
			// unlike the undone half, the status text is shown as received.
			h.done.setVisibility(View.VISIBLE);
			h.d_time.setText(card_codeList.get(position).getCreate_time().substring(0, 10));
			h.d_code.setText(card_codeList.get(position).getCard_code());
			h.d_status_name.setText(card_codeList.get(position).getStatus_name());
			h.d_code.getPaint().setFlags(h.d_code.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); 
			h.d_code.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String cemName=card_codeList.get(position).getCard_code();
					if (StringUtils.isNotEmpty(cemName)) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(cemName);
						} else {
							android.content.ClipboardManager copy = (android.content.ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData cData = ClipData.newPlainText(cemName,cemName);
							copy.setPrimaryClip(cData);
						}
						AlertHelper.create1BTAlert(context, "复制成功");
					}

				}
			});
			//已使用的退款申请
			h.d_refund.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context,ReturnOrderActivity.class);
					intent.putExtra("price", price);
					intent.putExtra("expense", expense);
					intent.putExtra("order_product_id", card_codeList.get(position).getOrder_product_id());
					context.startActivity(intent);
				}
			});
			h.d_share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Share share = new Share();
					share.cmShowShare(context,card_codeList.get(position).getStr(),card_codeList.get(position).getStr(),card_codeList.get(position).getUrl(), imgPath);
				}
			});
			
		}else if(card_codeList.get(position).getStatus_name().equals("已取消")){
			h.undone.setVisibility(View.GONE);
			h.done.setVisibility(View.VISIBLE);
			h.d_time.setText(card_codeList.get(position).getCreate_time().substring(0, 10));
			h.d_code.setText(card_codeList.get(position).getCard_code());
			h.d_status_name.setText(card_codeList.get(position).getStatus_name());
			// Clears any copy listener left from an earlier binding of this recycled view, so
			// cancelled codes cannot be copied.
			h.d_code.setOnClickListener(null);
			//退款
			h.d_refund.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Cancelled codes still open the refund screen with the same extras as the
					// other branches.
					Intent intent=new Intent(context,ReturnOrderActivity.class);
					intent.putExtra("price", price);
					intent.putExtra("expense", expense);
					intent.putExtra("order_product_id", card_codeList.get(position).getOrder_product_id());
					context.startActivity(intent);
				}
			});
			h.d_share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Share share = new Share();
					share.cmShowShare(context,card_codeList.get(position).getStr(),card_codeList.get(position).getStr(),card_codeList.get(position).getUrl(), imgPath);
				}
			});
			
		}

		
		return convertView;
	}

	/**
	 * For example, with five cards and the flag false this gives 3, with two cards it gives 2, and
	 * with the flag true it gives 5.
	 */
	private int getcodeListSize() {
		int size=3;
		if(iscoedeAll){
			size=card_codeList.size();
		}else{
			if(card_codeList.size()<=3){
				size=card_codeList.size();
			}
		}
		return size;
	}

	/**
	 * Fields prefixed u_ belong to the undone layout and d_ to the done layout, and both live in
	 * the same inflated row.
	 */
	class ViewHolder{
		TextView u_status_name;
		TextView u_time;
		TextView u_code;
		TextView u_codename;	
		TextView u_refund;	
		TextView u_share;	
		TextView d_status_name;
		TextView d_time;
		TextView d_code;
		TextView d_codename;
		TextView d_refund;
		TextView d_share;
		LinearLayout undone;
		LinearLayout done;

	}

}
