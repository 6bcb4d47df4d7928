/*
 * Builds a bottom sheet dialog from two parallel lists: the row labels and the index each row
 * reports. The public helpers fill those lists and pass them to show. show inflates
 * core_action_sheet, adds one TextView per label with a one-pixel divider between rows, and wires
 * the bottom view. A row tap calls the selection listener and then dismisses the sheet. The bottom
 * view either reports a fixed index or cancels the dialog, and only a cancel (bottom view, outside
 * touch or back key) runs the cancel listener. Each call creates, shows and returns a new Dialog.
 */
package com.welvonor.eopen.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.eopen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sheets of choices that slide up from the bottom. Each choice reports its index through
 * OnActionSheetSelected; the bottom "取消" closes the sheet (as a cancel, so cancelListener runs),
 * except in showOwn and showOwn_one, where the caller names it and gets its index.
 */
public class ActionSheet {

	/**
	 * No instances: every entry point is static and each call builds its own Dialog.
	 */
	private ActionSheet() {
	}

	public interface OnActionSheetSelected {
		/**
		 * whichButton is the index the row was registered with in show, which can differ from the
		 * row's position on screen.
		 */
		void onClick(int whichButton);
	}

	/**
	 * 商品更多操作：0 下架（自营，agent_level "0"）或删除（代销），1 编辑，2 分组，3 置顶（position 0
	 * 已在最前，不显示），4 设置VIP价，6 移出分组（inClassify 时）。
	 */
	public static Dialog showOnGoodsMoreSheet(Context context, String agent_level, int position,
			boolean inClassify, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		// labels and which stay parallel: entry i of which is the index reported when row i is
		// tapped.
		List<String> labels = new ArrayList<String>();
		List<Integer> which = new ArrayList<Integer>();
		// Only agent_level exactly "0" gets 下架; any other value, null included, gets 删除, and both
		// report 0.
		add(labels, which, "0".equals(agent_level) ? "下架" : "删除", 0);
		add(labels, which, "编辑", 1);
		add(labels, which, "分组", 2);
		// At position 0 the 置顶 row is left out, so the rows after it move up while their reported
		// indices stay the same.
		if (position != 0) {
			add(labels, which, "置顶", 3);
		}
		add(labels, which, "设置VIP价", 4);
		// This overload never adds index 5. Worked case: position 0 with inClassify true gives the
		// rows 下架/删除, 编辑, 分组, 设置VIP价, 移出分组, reporting 0, 1, 2, 4, 6, so the fourth row reports 4.
		if (inClassify) {
			add(labels, which, "移出分组", 6);
		}
		// A null cancelText keeps the layout's own bottom label, and -1 makes the bottom view
		// cancel the dialog.
		return show(context, labels, which, null, -1, actionSheetSelected, cancelListener);
	}

	/**
	 * 商品更多操作：0 下架，1 编辑，2 分组，3 置顶（recommend_level 大于0时为取消置顶），4 设置VIP价，
	 * 5 VIP分享（is_setshare 时），6 移出分组（inClassify 时）。
	 */
	public static Dialog showOnGoodsMoreSheet(Context context, String agent_level, int position,
			boolean inClassify, boolean is_setshare, int recommend_level,
			final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		List<String> labels = new ArrayList<String>();
		List<Integer> which = new ArrayList<Integer>();
		add(labels, which, "下架", 0);
		add(labels, which, "编辑", 1);
		add(labels, which, "分组", 2);
		// Both labels report 3, so the caller tells 置顶 from 取消置顶 by its own recommend_level, not
		// by the index.
		add(labels, which, recommend_level > 0 ? "取消置顶" : "置顶", 3);
		add(labels, which, "设置VIP价", 4);
		// With is_setshare and inClassify both true, all seven indices 0 to 6 appear in order;
		// with both false the sheet has five rows, 0 to 4.
		if (is_setshare) {
			add(labels, which, "VIP分享", 5);
		}
		if (inClassify) {
			add(labels, which, "移出分组", 6);
		}
		return show(context, labels, which, null, -1, actionSheetSelected, cancelListener);
	}

	/** 0 拍照，1 从相册选择 */
	public static Dialog showPhotoSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		// showItems numbers the rows from 0 in array order, so 拍照 reports 0 and 从相册选择 reports 1.
		return showItems(context, new String[] { "拍照", "从相册选择" }, actionSheetSelected, cancelListener);
	}

	/** 0 头像，1 背景，2 昵称，3 性别，4 个性签名 */
	public static Dialog showUpdateInfoSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		return showItems(context, new String[] { "更换头像", "更换背景", "修改昵称", "修改性别", "修改个性签名" },
				actionSheetSelected, cancelListener);
	}

	/** 0 按时间先后，1 按销售额，2 按团队数 */
	public static Dialog showContactSortSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		return showItems(context, new String[] { "默认(按时间先后)", "按销售额从高到低", "按团队数从高到低" },
				actionSheetSelected, cancelListener);
	}

	/** 0 再次分享，1 查看商品，2 作废 */
	public static Dialog showShareHelpSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		return showItems(context, new String[] { "再次分享", "查看商品", "作废" }, actionSheetSelected, cancelListener);
	}

	/** 0 name（删除或举报） */
	public static Dialog showTopicSheet(Context context, String name,
			final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
		// A one-row sheet whose text is the caller's name; tapping that row reports 0.
		return showItems(context, new String[] { name }, actionSheetSelected, cancelListener);
	}

	/** 0 first，1 second，2 cancel */
	public static Dialog showOwn(Context context, final SelectGoodActionSheet.OnActionSheetSelected actionSheetSelected,
			String first, String second, String cancel, DialogInterface.OnCancelListener cancelListener) {
		List<String> labels = new ArrayList<String>();
		List<Integer> which = new ArrayList<Integer>();
		add(labels, which, first, 0);
		add(labels, which, second, 1);
		// cancelIndex 2 makes the bottom view report 2 and dismiss instead of cancelling, so
		// cancelListener runs only for an outside touch or the back key. A null cancel keeps the
		// layout's label.
		return show(context, labels, which, cancel, 2, toSheet(actionSheetSelected), cancelListener);
	}

	/** 0 first，1 cancel */
	public static Dialog showOwn_one(Context context,
			final SelectGoodActionSheet.OnActionSheetSelected actionSheetSelected, String first, String cancel,
			DialogInterface.OnCancelListener cancelListener) {
		List<String> labels = new ArrayList<String>();
		List<Integer> which = new ArrayList<Integer>();
		add(labels, which, first, 0);
		// Same as showOwn with a single row: the bottom view reports 1.
		return show(context, labels, which, cancel, 1, toSheet(actionSheetSelected), cancelListener);
	}

	/**
	 * Adapts the other sheet's listener type to this class's interface. Each click forwards the
	 * index unchanged, so selected must be non-null by the time a row is tapped.
	 */
	private static OnActionSheetSelected toSheet(final SelectGoodActionSheet.OnActionSheetSelected selected) {
		return new OnActionSheetSelected() {
			@Override
			public void onClick(int whichButton) {
				selected.onClick(whichButton);
			}
		};
	}

	/**
	 * Appends to both lists together, which keeps them the same length.
	 */
	private static void add(List<String> labels, List<Integer> which, String label, int index) {
		labels.add(label);
		which.add(index);
	}

	private static Dialog showItems(Context context, String[] items, OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		List<String> labels = new ArrayList<String>();
		List<Integer> which = new ArrayList<Integer>();
		// Row i reports i, so the indices run from 0 to items.length - 1 with no gaps. An empty
		// array gives a sheet with only the bottom view.
		for (int i = 0; i < items.length; i++) {
			add(labels, which, items[i], i);
		}
		return show(context, labels, which, null, -1, actionSheetSelected, cancelListener);
	}

	/**
	 * Shows the labels in order, each reporting its index from which. cancelIndex -1: the bottom
	 * button cancels the sheet; else it reports cancelIndex and closes.
	 */
	private static Dialog show(Context context, List<String> labels, final List<Integer> which, String cancelText,
			final int cancelIndex, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.core_action_sheet, null);
		// The very large minimum width is there so the sheet spreads to the full width the window
		// allows.
		layout.setMinimumWidth(10000);
		LinearLayout items = (LinearLayout) layout.findViewById(R.id.action_sheet_items);
		// Every row gets this fixed pixel height from the core_sheet_item_height dimension.
		int height = context.getResources().getDimensionPixelSize(R.dimen.core_sheet_item_height);
		for (int i = 0; i < labels.size(); i++) {
			// Copied into a final local so each click listener keeps its own row's index.
			final int index = which.get(i);
			// Dividers go only between rows, never above the first, so n rows get n - 1 one-pixel
			// lines.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
				items.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView item = new TextView(context);
			item.setText(labels.get(i));
			item.setGravity(Gravity.CENTER);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			item.setTextColor(context.getResources().getColor(R.color.deep_grey));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, while the dialog is still showing. Unlike
					// cancel, dismiss does not run cancelListener.
					actionSheetSelected.onClick(index);
					dlg.dismiss();
				}
			});
			items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		TextView cancel = (TextView) layout.findViewById(R.id.action_sheet_cancel);
		if (cancelText != null) {
			cancel.setText(cancelText);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cancelIndex of 0 or more (showOwn, showOwn_one) reports that index. -1 goes
				// through cancel, so cancelListener runs and actionSheetSelected does not.
				if (cancelIndex >= 0) {
					actionSheetSelected.onClick(cancelIndex);
					dlg.dismiss();
				} else {
					dlg.cancel();
				}
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Gravity BOTTOM anchors the window to the lower edge, and onWindowAttributesChanged
		// applies the edited attributes to the dialog's window.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// An outside touch cancels the sheet the same way the default bottom view does, without
		// reaching actionSheetSelected.
		dlg.setCanceledOnTouchOutside(true);
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		// Returned after show, so the caller can dismiss the sheet itself, for example when its
		// screen closes.
		dlg.show();
		return dlg;
	}
}
