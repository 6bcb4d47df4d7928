/*
 * Builds and shows a bottom-anchored dialog that summarises one product (image, name, code, sale
 * price, stock, agent price and profit) and then passes a fixed index (0 to 6) for each of seven
 * buttons to the caller's callback. Each price-like pair collapses to a single value when both
 * ends are equal strings and otherwise shows a min-max range. All buttons except index 5 dismiss
 * the dialog after notifying the callback. The dialog is already shown when returned, so the
 * caller can keep it and dismiss it later.
 */
package com.welvonor.eopen.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.SkuBean;
import com.welvonor.eopen.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class SelectGoodActionSheet {

	private static Map<String, SkuBean> skuMap = new HashMap<String, SkuBean>();

	private static LayoutInflater inflater = null;

	private SelectGoodActionSheet() {

	};

	/**
	 * 展示商品
	 */
	public static Dialog showSheet(final Context context,
			ShopGoodsBean HandPickgood, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		// Held only for the duration of this call.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.selsectdetails_sheet,
				null);
		// A minimum width larger than any screen makes the sheet take all the width the dialog
		// window allows.
		layout.setMinimumWidth(10000);
		ImageView pic= (ImageView) layout.findViewById(R.id.pic);
		TextView good_name = (TextView) layout.findViewById(R.id.good_name);
		TextView good_size = (TextView) layout.findViewById(R.id.good_size);
		TextView price = (TextView) layout.findViewById(R.id.price);
		TextView mumber = (TextView) layout.findViewById(R.id.mumber);
		TextView agent_price = (TextView) layout.findViewById(R.id.agent_price);
		TextView shouyi = (TextView) layout.findViewById(R.id.shouyi);
		// With a null product, every view keeps its layout default, but the buttons below are
		// still wired.
		if (HandPickgood != null) {
			// 商品图片
			if (StringUtils.isNotEmpty(HandPickgood.getPic_url())) {
				ImageLoader.getInstance().displayImage(HandPickgood.getPic_url(), pic);
			}
			// 商品名称
			if (StringUtils.isNotEmpty(HandPickgood.getName())) {
				good_name.setText(HandPickgood.getName());
			}
			// 商品编号
			if (StringUtils.isNotEmpty(HandPickgood.getGoods_code())) {
				good_size.setText(HandPickgood.getGoods_code());
			}
			// 售价
			if (StringUtils.isNotEmpty(HandPickgood.getLowest_price())
					&& StringUtils.isNotEmpty(HandPickgood.getHighest_price())) {
				// The comparison is on strings, so "10" and "10.0" show as a range. For example,
				// lowest "10" and highest "15" give 售价：￥10—15, while "12" and "12" give 售价：￥12.
				if (HandPickgood.getLowest_price().equals(
						HandPickgood.getHighest_price())) {
					price.setText("售价：￥" + HandPickgood.getLowest_price());
				} else {
					price.setText("售价：￥" + HandPickgood.getLowest_price() + "—"
							+ HandPickgood.getHighest_price());
				}
			}
			// 可用库存
			if (StringUtils.isNotEmpty(HandPickgood.getUsable_qty())) {
				mumber.setText("库存：" + HandPickgood.getUsable_qty());
			}
			// 代理价
			if (StringUtils.isNotEmpty(HandPickgood.getMax_agent_price())
					&& StringUtils.isNotEmpty(HandPickgood.getMin_agent_price())) {
				// Both bounds must be present. The range is shown min first, for example min "8"
				// and max "9" give 代理价： ￥8-9.
				if (HandPickgood.getMax_agent_price().equals(
						HandPickgood.getMin_agent_price())) {
					agent_price
							.setText("代理价： ￥" + HandPickgood.getMin_agent_price());
				} else {
					agent_price.setText("代理价： ￥"
							+ HandPickgood.getMin_agent_price() + "-"
							+ HandPickgood.getMax_agent_price());
				}
			}
			// 收益
			if (StringUtils.isNotEmpty(HandPickgood.getMax_profit())
					&& StringUtils.isNotEmpty(HandPickgood.getMin_profit())) {
				// When the bounds are equal, only the max is shown. Otherwise min "2" and max "5"
				// give 收益： ￥2-5.
				if (HandPickgood.getMax_profit().equals(
						HandPickgood.getMin_profit())) {
					shouyi.setText("收益： ￥" + HandPickgood.getMax_profit());
				} else {
					shouyi.setText("收益： ￥" + HandPickgood.getMin_profit() + "-"
							+ HandPickgood.getMax_profit());
				}
			}
		}

		
		
		View details = layout.findViewById(R.id.details);
		View share = layout.findViewById(R.id.share);
		View quick_buy = layout.findViewById(R.id.quick_buy);
		View story = layout.findViewById(R.id.story);
		View replace = layout.findViewById(R.id.replace);
		View more = layout.findViewById(R.id.more);
		View dismis = layout.findViewById(R.id.dismis);
		
		// 查看详情
		details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is the whole contract with OnActionSheetSelected: 0 details, 1 share,
				// 2 quick buy, 3 story, 4 replace, 5 more, 6 close.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});
		
		// 转发分享
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);
				dlg.dismiss();
			}
		});
		
		// 快速购买
		quick_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(2);
				dlg.dismiss();
			}
		});
		
		
		// 故事
		story.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(3);
				dlg.dismiss();
			}
		});
		
		// 替换商品
		replace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(4);
				dlg.dismiss();
			}
		});
		
		// 更多（不关闭对话框）
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is no dismiss here, so the sheet stays open and the callback decides what
				// happens next.
				actionSheetSelected.onClick(5);
			}
		});
		
		// 关闭
		dismis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing still reports index 6 before dismissing, so the caller always hears
				// about the close button.
				actionSheetSelected.onClick(6);
				dlg.dismiss();
			}
		});
		
		Window w = dlg.getWindow();
		// Resizes for the keyboard and keeps it hidden when the dialog opens.
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;

		// With bottom gravity, y is an offset up from the bottom edge, so this negative value
		// pushes toward that edge instead of lifting the sheet.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		// The changed attributes must be pushed back to the window, or the new gravity and offsets
		// are not applied.
		dlg.onWindowAttributesChanged(lp);
		// Outside taps do nothing. The back key can still cancel, which reaches cancelListener
		// when one was given.
		dlg.setCanceledOnTouchOutside(false);
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * Callback for the sheet's buttons; whichButton takes the fixed indexes 0 to 6 listed for the
	 * details button.
	 */
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

}
