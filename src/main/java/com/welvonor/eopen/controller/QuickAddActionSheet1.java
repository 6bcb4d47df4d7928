/*
 * A bottom-sheet dialog for picking one first-level product option, a quantity and one of three
 * pricing modes (default, agent or custom), showing the running total and margin and returning the
 * choice as a QuickGoodsBean through the callback. Every piece of state is a static field, which
 * showSheet resets and rebinds to freshly inflated views. A chip built by fillStyle1, when
 * clicked, sets size1Bean, agent, marketPtice and is_not_first1, then setPrice repaints the
 * totals. The quantity buttons, the custom-price field and the submit handlers all read those
 * shared fields, so nothing changes until an option is chosen, and dismissing clears the
 * selection.
 */
package com.welvonor.eopen.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.SkuBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cannot be instantiated; a second sheet opened while one is showing would rebind the same static
 * views and flags.
 */
public class QuickAddActionSheet1 {
	private static LayoutInflater inflater;
	// 小数点后的位数
	private static final int DECIMAL_DIGITS = 2;
	private static TextView total_new;
	private static TextView proportion_new;
	private static TextView agent_price;
	private static TextView default_price;
	private static EditText defined_price;
	private static DecimalFormat df;
	private static Map<String, SkuBean> skuMap = new HashMap<String, SkuBean>();// 存放sku信息
	/**
	 * Null until a chip is clicked and again after dismiss; the handlers check it so they can
	 * refuse price and quantity changes before a selection.
	 */
	private static Style1Bean size1Bean;// 存放sku信息
	/**
	 * Quantity carried between clicks; it is reset to 1 on a chip click, on cancel and after a
	 * successful submit, and several handlers shadow it with a local read from good_num.
	 */
	private static int num = 1;// 数量
	/**
	 * Each mode switch sets exactly one of isDefault, isAgent and isDefined to true; showSheet
	 * starts in default mode.
	 */
	private static Boolean isDefault = false;
	private static Boolean isAgent = false;// 是否代理价
	private static Boolean isDefined = false;
	private static EditText good_num;
	private static Double total_s = 0.0;// 总额
	private static Double proportion_s = 0.0;// 差价
	private static TextView description;
	private static TextView market_price;
	private static TextView stock;// 库存
	private static ImageView pic;
	private static ImageView mCancel;
	/**
	 * True only while the selected chip has a usable quantity other than "0"; commit and gift
	 * refuse to submit while it is false.
	 */
	private static Boolean is_not_first1 = false;
	private static View limit_LL;// 限制
	private static TextView limit_num_TV;
	private static TextView buy_num_TV;
	/**
	 * Default price of the selected option, used as the upper bound for a custom price.
	 */
	private static Double marketPtice;
	/**
	 * Selling price of the selected option, used as the lower bound for a custom price and as the
	 * base of the custom-mode margin.
	 */
	private static double agent;
	private static TextView commit;
	private static TextView gift;
	private static TextView style1_TV;
	private static TextView style2_TV;
	private static TextView style3_TV;
	private static View style1_container;
	private static FlowLayout style1_FL;
	private static View style2_container;
	private static FlowLayout style2_FL;
	private static View style3_container;
	private static FlowLayout style3_FL;
	private static TextView tip_text;
	private static int position;
	private static QuickGoodsBean quickGoodsBean;

	/**
	 * showSheet always passes actionType 3; the Boolean is false from commit and true from gift.
	 */
	public interface OnActionSheetSelected1 {
		void onClick(int actionType, QuickGoodsBean sizeBean, Boolean b);
	}

	private QuickAddActionSheet1() {
		// cannot be instantiated
	}

	/** The older form, without the cart mode: the sheet buys directly (is_cart false). */
	public static Dialog showSheet(Context context, ShopGoodsBean shopGoodsBean, List<Style1Bean> style1_list, Boolean is_gift,
			OnActionSheetSelected1 actionSheetSelected, OnCancelListener cancelListener) {
		return showSheet(context, shopGoodsBean, style1_list, is_gift, false, actionSheetSelected, cancelListener);
	}

	/**
	 * Requires getStocks() to be non-empty and getLimit_num() to parse as an integer, because both
	 * are read without a guard. Returns the dialog already shown.
	 */
	public static Dialog showSheet(final Context context, final ShopGoodsBean shopGoodsBean, final List<Style1Bean> style1_list,
			Boolean is_gift, Boolean is_cart,
			final OnActionSheetSelected1 actionSheetSelected, OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.quickadd_actionsheet, null);
		// A minimum width far wider than any screen makes the layout fill the dialog's full width.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		// Reset here because the static flag can still hold a value from an earlier sheet.
		is_not_first1 = false;
		df = new DecimalFormat("0.00");
		total_new = (TextView) layout.findViewById(R.id.total_new);
		proportion_new = (TextView) layout.findViewById(R.id.proportion_new);
		agent_price = (TextView) layout.findViewById(R.id.agent_price);
		default_price = (TextView) layout.findViewById(R.id.default_price);
		defined_price = (EditText) layout.findViewById(R.id.defined_price);
		tip_text = (TextView) layout.findViewById(R.id.tip_text);
		// 限购数量
		limit_LL = layout.findViewById(R.id.limit_LL);
		limit_num_TV = (TextView) layout.findViewById(R.id.limit_num_TV);
		buy_num_TV = (TextView) layout.findViewById(R.id.buy_num_TV);
		// A positive limit shows the limit row; the bought count starts at 1 and the good_num
		// watcher below keeps it in step with the quantity.
		if (Integer.parseInt(shopGoodsBean.getLimit_num()) > 0) {
			limit_LL.setVisibility(View.VISIBLE);
			limit_num_TV.setText("限购： " + shopGoodsBean.getLimit_num() + "件  ");
			buy_num_TV.setText("已购 1件");
		} else {
			limit_LL.setVisibility(View.GONE);
		}
		isAgent = false;
		isDefined = false;
		isDefault = true;
		// Before any option is chosen, the totals show the product's minimum selling price and
		// minimum profit exactly as the strings arrive.
		total_new.setText(shopGoodsBean.getMin_selling_price());
		proportion_new.setText(shopGoodsBean.getMin_profit());
		default_price.setBackgroundResource(R.drawable.sku_line_red);
		agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
		defined_price.setBackgroundResource(R.drawable.sku_line_whrite);
		mCancel = (ImageView) layout.findViewById(R.id.cancel);
		pic = (ImageView) layout.findViewById(R.id.pic);
		description = (TextView) layout.findViewById(R.id.description);
		market_price = (TextView) layout.findViewById(R.id.price);
		stock = (TextView) layout.findViewById(R.id.stock);
		commit = (TextView) layout.findViewById(R.id.commit);
		gift = (TextView) layout.findViewById(R.id.gift);
		// Cart mode always hides gift; otherwise gift is shown only when is_gift is true.
		if (is_cart) {
			commit.setText("加入购物车");
			gift.setVisibility(View.INVISIBLE);
		} else {
			commit.setText("直接购买");
			if (is_gift) {
				gift.setVisibility(View.VISIBLE);
			} else {
				gift.setVisibility(View.INVISIBLE);
			}
		}
		style1_container = layout.findViewById(R.id.style1_container);
		style1_FL = (FlowLayout) layout.findViewById(R.id.style1_FL);
		style2_container = layout.findViewById(R.id.style2_container);
		style2_FL = (FlowLayout) layout.findViewById(R.id.style2_FL);
		style3_container = layout.findViewById(R.id.style3_container);
		style3_FL = (FlowLayout) layout.findViewById(R.id.style3_FL);

		style1_TV = (TextView) layout.findViewById(R.id.style1_TV);
		style2_TV = (TextView) layout.findViewById(R.id.style2_TV);
		style3_TV = (TextView) layout.findViewById(R.id.style3_TV);
		// Headings come from the first stock entry; only the first option row is shown, and rows
		// two and three stay hidden.
		style1_TV.setText(shopGoodsBean.getStocks().get(0).getStyle1_name());
		style2_TV.setText(shopGoodsBean.getStocks().get(0).getStyle2_name());
		style3_TV.setText(shopGoodsBean.getStocks().get(0).getStyle3_name());
		tip_text.setText("请选择"+shopGoodsBean.getStocks().get(0).getStyle1_name()+" "+shopGoodsBean.getStocks().get(0).getStyle2_name()+" "+shopGoodsBean.getStocks().get(0).getStyle3_name());
		style1_container.setVisibility(View.VISIBLE);
		style2_container.setVisibility(View.GONE);
		style3_container.setVisibility(View.GONE);
		good_num = (EditText) layout.findViewById(R.id.good_num);
		// The image comes from style1_list's first entry, so style1_list must be non-empty
		// whenever thumb_pic is.
		if (shopGoodsBean.getThumb_pic().size() != 0) {
			ImageLoader.getInstance().displayImage(style1_list.get(0).getPic_path(), pic);
		}

		description.setText(shopGoodsBean.getName());
		// Places the cursor after as many characters as num has digits.
		good_num.setSelection(("" + num).length());
		// 填充规格1列表
		fillStyle1(context, style1_list,shopGoodsBean);

		// Switching to default needs a selected option; setPrice then totals from the option's
		// price and shows its margin over the selling price.
		default_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (size1Bean == null) {
						Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
						return;
					}
					isDefault = true;
					isAgent = false;
					isDefined = false;
					default_price.setBackgroundResource(R.drawable.sku_line_red);
					agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
					defined_price.setBackgroundResource(R.drawable.sku_line_whrite);
					setPrice(size1Bean);
				} catch (Exception e) {

				}
			}
		});
		// Agent mode totals the selling price times the quantity and always shows a margin of
		// 0.00.
		agent_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (size1Bean == null) {
						Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
						return;
					}
					isDefault = false;
					isAgent = true;
					isDefined = false;
					default_price.setBackgroundResource(R.drawable.sku_line_whrite);
					agent_price.setBackgroundResource(R.drawable.sku_line_red);
					defined_price.setBackgroundResource(R.drawable.sku_line_whrite);
					setPrice(size1Bean);
				} catch (Exception e) {

				}
			}
		});
		// Touching the field enters custom mode. With no option chosen, it shows a toast and
		// disables the field until a chip click re-enables it. Returning false lets the EditText
		// still take focus and place the cursor.
		defined_price.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						if (size1Bean == null) {
							Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
							defined_price.setEnabled(false);
							return false;
						} else {
							market_price.setText("自定义：");
						}
						isDefault = false;
						isAgent = false;
						isDefined = true;
						default_price.setBackgroundResource(R.drawable.sku_line_whrite);
						agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
						defined_price.setBackgroundResource(R.drawable.sku_line_red);
						// Example: custom 12.5, quantity 3 and agent 10 give a total of 37.50 and
						// a margin of (12.5-10)*3 = 7.50; a custom price at or below agent shows
						// 0.00.
						int num = Integer.parseInt(good_num.getText().toString().trim());
						if (StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
							total_new.setText(df.format(Double.parseDouble(defined_price.getText().toString().trim())
									* num));
							if(Double.parseDouble(defined_price.getText().toString().trim()) > agent){
								proportion_new.setText(df.format((Double.parseDouble(defined_price
										.getText().toString().trim()) - agent)
										* num));
							} else{
								proportion_new.setText("0.00");
							}
						} else {// 未填写金额
							total_new.setText("0.00");
							proportion_new.setText("0.00");
						}
					} catch (Exception e) {

					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		defined_price.setFilters(new InputFilter[] { lengthfilter });
		defined_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit recomputes the totals. Text such as "." throws NumberFormatException,
				// which is caught and leaves the old totals, but the mode still switches to
				// custom.
				if (StringUtils.isNotEmpty(s.toString())) {
					try {
						Double price = Double.parseDouble(s.toString());
						int num = Integer.parseInt(good_num.getText().toString().trim());
						total_new.setText((price * num) + "");
						proportion_new.setText(df.format((price - agent) * num) + "");
						market_price.setText("自定义：" + s.toString());
					} catch (NumberFormatException e) {

					}
				}
				isDefault = false;
				isAgent = false;
				isDefined = true;
				default_price.setBackgroundResource(R.drawable.sku_line_whrite);
				agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
				defined_price.setBackgroundResource(R.drawable.sku_line_red);

			}
		});

		good_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Copies the quantity into the limit row's bought count; an empty field keeps the
				// previous text.
				if (StringUtils.isNotEmpty(s.toString())) {
					buy_num_TV.setText("已购" + s.toString() + "件");
				}
			}
		});
		/**
		 * 数量加减
		 */
		// 点击减号--数量
		layout.findViewById(R.id.good_minus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (size1Bean == null) {
						Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
						return;
					}

					// An empty field keeps the last num. The count never drops below 1: at 1,
					// minus gives 0, which is clamped back to 1.
					if (StringUtils.isNotEmpty(good_num.getText().toString().trim())) {
						num = Integer.parseInt(good_num.getText().toString().trim());
					}
					num = num - 1;
					if (num >= 1) {
						good_num.setText(num + "");
					} else {
						num = 1;
						good_num.setText(num + "");
					}
					// A local re-read of the field shadows the static num, and the totals are then
					// rebuilt for the current mode. In custom mode an empty price throws, and the
					// catch keeps the old totals.
					int num = Integer.parseInt(good_num.getText().toString().trim());
					if (isDefined) {
						Double price = Double.parseDouble(defined_price.getText().toString().trim());
						total_new.setText(df.format(price * num));
						proportion_new.setText((df.format((price - agent) * num)) + "");
					} else if (isAgent) {
						// The agent total uses the selected option's selling price, held in agent.
						total_s = agent;
						proportion_s = 0.00;
						total_new.setText(df.format(total_s * num));
						proportion_new.setText("0.00");
					} else if (isDefault) {
						total_s = Double.parseDouble(size1Bean.getPrice());
						proportion_s = getProportion(size1Bean);
						total_new.setText(df.format(total_s * num));
						proportion_new.setText(df.format(proportion_s * num));
					}
				} catch (Exception e) {

				}
			}
		});
		// 加号
		layout.findViewById(R.id.good_plus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (size1Bean == null) {
						Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
						return;
					}
					// The cap is read back from the stock label by removing the 库存： prefix. With
					// "库存：5", a sixth press is undone and the field stays at 5.
					if (StringUtils.isNotEmpty(good_num.getText().toString().trim())) {
						num = Integer.parseInt(good_num.getText().toString().trim());
					}
					num = num + 1;
					String stocks = stock.getText().toString().replace("库存：", "");
					if (num > Integer.parseInt(stocks.trim())) {
						num = num - 1;
					}
					good_num.setText("" + num);
					if (isDefined) {

						Double price = Double.parseDouble(defined_price.getText().toString().trim());
						total_new.setText(df.format(price * num));
						proportion_new.setText((df.format((price - agent) * num)) + "");
					} else if (isAgent) {
						total_s = agent;
						proportion_s = 0.00;
						total_new.setText(df.format(total_s * num));
						proportion_new.setText("0.00");
					} else if (isDefault) {
						total_s = Double.parseDouble(size1Bean.getPrice());
						proportion_s = getProportion(size1Bean);
						total_new.setText(df.format(total_s * num));
						proportion_new.setText((df.format(proportion_s * num)) + "");
					}
				} catch (Exception e) {

				}
			}
		});
		// Cancel only resets num; the dismiss listener clears the selection.
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				num = 1;
				dlg.dismiss();
			}
		});
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Checks run in order: the purchase limit, then a selected option with stock,
					// then, in custom mode, a non-empty price within [agent, marketPtice]. A parse
					// error anywhere ends in the empty catch and gives no feedback.
					if (Integer.parseInt(shopGoodsBean.getLimit_num()) > 0
							&& Integer.parseInt(good_num.getText().toString().trim()) > Integer.parseInt(shopGoodsBean
									.getLimit_num())) {
						AlertHelper.create1BTAlert(context, "已超过限购数量");
						return;
					}
					if (is_not_first1) {
						if (isDefined) {
							if (!StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
								Toast.makeText(context, "自定义价格为空", Toast.LENGTH_SHORT).show();
								return;
							}
							// A custom price must lie between the agent price and the default
							// price, inclusive. marketPtice is assigned on each SKU click.
							if (Double.parseDouble(defined_price.getText().toString().trim()) < agent) {
								Toast.makeText(context, "自定义价格不得低于代理价", Toast.LENGTH_SHORT).show();
								return;
							}
							if (Double.parseDouble(defined_price.getText().toString().trim()) > marketPtice) {
								Toast.makeText(context, "自定义价格不得大于默认价", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// A local bean shadows the static field. Only default-price purchases are
						// marked as allowed to take a coupon.
						QuickGoodsBean quickGoodsBean = new QuickGoodsBean();
						quickGoodsBean.setNum(good_num.getText().toString().trim());
						Logger.i("QuickAddActionSheet1-----数量：" + quickGoodsBean.getNum());
						if (isAgent) {
							quickGoodsBean.setSelling_price(size1Bean.getSelling_price());
							quickGoodsBean.setCan_coupon(false);
						} else if (isDefault) {
							quickGoodsBean.setSelling_price(size1Bean.getPrice());
							quickGoodsBean.setCan_coupon(true);
						} else if (isDefined) {
							quickGoodsBean.setSelling_price(defined_price.getText().toString().trim());
							quickGoodsBean.setCan_coupon(false);
						}

						// The picture comes from the selected option, while the gift path uses the
						// product's first thumbnail.
						quickGoodsBean.setPic(size1Bean.getPic_path());
						quickGoodsBean.setHas_invoice(shopGoodsBean.getHas_invoice());
						quickGoodsBean.setIs_freightfree(shopGoodsBean.getIs_freightfree());
						quickGoodsBean.setProduct_id(shopGoodsBean.getProduct_id());
						quickGoodsBean.setDescription(shopGoodsBean.getName());
						quickGoodsBean.setSize(size1Bean.getStyle1_value());
						quickGoodsBean.setSku_id(size1Bean.getSku_id());
						quickGoodsBean.setBrand_id(shopGoodsBean.getBrand_id());
						quickGoodsBean.setSupplier_id(shopGoodsBean.getSupplier_id());
						quickGoodsBean.setProduct_id(shopGoodsBean.getProduct_id());
						// The callback runs before dismiss; the dismiss listener then clears
						// size1Bean and is_not_first1.
						actionSheetSelected.onClick(3, quickGoodsBean, false);
						num = 1;
						dlg.dismiss();
					} else {
						Toast.makeText(context, "请选择完商品属性", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
			}
		});
		// Uses the same validation as commit. The bean sets no coupon flag, the picture comes from
		// thumb_pic, and true is passed to mark a gift.
		gift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Integer.parseInt(shopGoodsBean.getLimit_num()) > 0
							&& Integer.parseInt(good_num.getText().toString().trim()) > Integer.parseInt(shopGoodsBean
									.getLimit_num())) {
						AlertHelper.create1BTAlert(context, "已超过限购数量");
						return;
					}
					if (is_not_first1) {
						if (isDefined) {
							if (!StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
								Toast.makeText(context, "自定义价格为空", Toast.LENGTH_SHORT).show();
								return;
							}
							if (Double.parseDouble(defined_price.getText().toString().trim()) < agent) {
								Toast.makeText(context, "自定义价格不得低于代理价", Toast.LENGTH_SHORT).show();
								return;
							}
							if (Double.parseDouble(defined_price.getText().toString().trim()) > marketPtice) {
								Toast.makeText(context, "自定义价格不得大于默认价", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						
						QuickGoodsBean quickGoodsBean = new QuickGoodsBean();
						quickGoodsBean.setNum(good_num.getText().toString().trim());

						if (isAgent) {
							quickGoodsBean.setSelling_price(size1Bean.getSelling_price());
						} else if (isDefault) {
							quickGoodsBean.setSelling_price(size1Bean.getPrice());
						} else if (isDefined) {
							quickGoodsBean.setSelling_price(defined_price.getText().toString().trim());
						}
						// If there are no thumbnails, the gift bean's picture is left unset.
						if (shopGoodsBean.getThumb_pic().size() != 0) {
							quickGoodsBean.setPic(shopGoodsBean.getThumb_pic().get(0));
						}
						quickGoodsBean.setHas_invoice(shopGoodsBean.getHas_invoice());
						quickGoodsBean.setIs_freightfree(shopGoodsBean.getIs_freightfree());
						quickGoodsBean.setProduct_id(shopGoodsBean.getProduct_id());
						quickGoodsBean.setDescription(shopGoodsBean.getName());
						quickGoodsBean.setSize(size1Bean.getStyle1_value());
						quickGoodsBean.setSku_id(size1Bean.getSku_id());
						quickGoodsBean.setBrand_id(shopGoodsBean.getBrand_id());
						quickGoodsBean.setSupplier_id(shopGoodsBean.getSupplier_id());

						actionSheetSelected.onClick(3, quickGoodsBean, true);
						num = 1;
						dlg.dismiss();
					} else {
						Toast.makeText(context, "请选择完商品属性", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
			}
		});
		// Bottom gravity with a large negative y pins the sheet to the bottom of the screen, and
		// the keyboard resizes the layout instead of covering it.
		Window w = dlg.getWindow();
		// 初始隐藏软键盘，弹出时调整布局
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;

		dlg.onWindowAttributesChanged(lp);
		// Outside touches do not close the sheet; the back key still cancels it, and that reaches
		// cancelListener.
		dlg.setCanceledOnTouchOutside(false);

		if (cancelListener != null)
			dlg.setOnCancelListener(cancelListener);

		dlg.setContentView(layout);
		dlg.show();
		// It fires on every dismissal (cancel button, submit, back) and clears the selection, so
		// the next sheet starts with nothing selected.
		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				size1Bean = null;
				is_not_first1 = false;
			}
		});
		return dlg;
	}

	// 代理价
	private static Double getAgentprice(String selling_price) {
		// Throws NumberFormatException when the text is not numeric.
		return Double.parseDouble(selling_price);
	}

	// 差价=市场价-代理价
	private static Double getProportion(Style1Bean sizeBean) {
		// Example: a price of 120 and a selling price of 95.5 give a margin of 24.5 per item.
		return Double.parseDouble(sizeBean.getPrice()) - Double.parseDouble(sizeBean.getSelling_price());
	}

	/**
	 * Builds one chip per option and greys out chips whose usable quantity is the string "0"; they
	 * stay clickable. Each chip stores its index as its tag, and the click handler uses that tag
	 * to find its bean. An empty list hides the row.
	 */
	private static void fillStyle1(final Context context, final List<Style1Bean> style1_List,final ShopGoodsBean shopGoodsBean) {
		if (style1_List.size() != 0) {
			style1_container.setVisibility(View.VISIBLE);
			style1_FL.removeAllViews();
			for (int i = 0; i < style1_List.size(); i++) {
				Style1Bean style1Bean = style1_List.get(i);
				final LinearLayout sku_LL = (LinearLayout) inflater.inflate(R.layout.item_sku_in_detail, null);
				final TextView skuView = (TextView) sku_LL.findViewById(R.id.text);
				if (style1_List.get(i).getUsable_qty().equals("0")) {
					sku_LL.setBackgroundResource(R.drawable.no_stock_bg);
					skuView.setTextColor(context.getResources().getColor(R.color.light_grey));
				}
				skuView.setText(style1Bean.getStyle1_value());
				// Because removeAllViews ran above, the row holds i chips at step i, so every chip
				// is added and tagged.
				if (style1_FL.getChildCount() < style1_List.size()) {// 防止多次添加??
					style1_FL.addView(sku_LL);
					sku_LL.setTag(i);
				}
				sku_LL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click hides the prompt, re-enables the custom field, resets the
						// quantity to 1 and stores the bean as the shared selection even when it
						// has no stock. Only is_not_first1 records the stock, and it blocks
						// submitting a zero-stock option.
						tip_text.setVisibility(View.GONE);
						defined_price.setEnabled(true);
						int sku_pos = (Integer) v.getTag();
						ImageLoader.getInstance().displayImage(style1_List.get(sku_pos).getPic_path(), pic);
						if (style1_List.get(sku_pos).getUsable_qty().equals("0")) {
							Toast.makeText(context, "库存为0", Toast.LENGTH_SHORT).show();
							is_not_first1 = false;
						} else {
							is_not_first1 = true;
						}

						good_num.setText("1");
						num = 1;
						size1Bean = style1_List.get(sku_pos);
						size1Bean.setPic_path(style1_List.get(sku_pos).getPic_path());
						position = sku_pos;
						v.setSelected(is_not_first1);
						stock.setText("库存：" + size1Bean.getUsable_qty());
						// agent and marketPtice are set before setPrice runs. Until the first SKU
						// click they keep whatever value the previous selection left.
						agent = getAgentprice(size1Bean.getSelling_price());
						marketPtice = Double.parseDouble(size1Bean.getPrice());
						try {
							setPrice(size1Bean);
						} catch (Exception e) {

						}
						// Clears every other chip's selection. A zero-stock chip is not marked
						// selected, so no chip then shows as chosen.
						for (int i = 0; i < style1_FL.getChildCount(); i++) {
							View view = style1_FL.getChildAt(i);
							if (i == sku_pos) {
								if (is_not_first1) {
									view.setSelected(true);
								}
							} else {
								view.setSelected(false);
							}
						}

					}
				});
			}

		} else {
			style1_container.setVisibility(View.GONE);
		}
	}

	/**
	 * Repaints the price label and totals for the current mode from the bean and the quantity in
	 * good_num. A blank or non-numeric quantity throws, so callers wrap the call in try. Example
	 * in default mode: price 120, selling price 95.5 and quantity 2 give a total of 240.00 and a
	 * margin of 49.00.
	 */
	private static void setPrice(Style1Bean size1Bean) {
		if (isAgent) {
			market_price.setText("代理价：" + size1Bean.getSelling_price());
			int num = Integer.parseInt(good_num.getText().toString().trim());
			total_new.setText(df.format(Double.parseDouble(size1Bean.getSelling_price()) * num));
			proportion_new.setText("0.00");
		} else if (isDefault) {
			// marketPtice is refreshed here and on each SKU click, and the custom-price upper
			// bound relies on it.
			marketPtice = Double.parseDouble(size1Bean.getPrice());
			int num = Integer.parseInt(good_num.getText().toString().trim());
			total_new.setText(df.format(marketPtice * num));
			proportion_new.setText(df.format(getProportion(size1Bean) * num));

			market_price.setText("默认价：" + size1Bean.getPrice());
		} else if (isDefined) {
			int num = Integer.parseInt(good_num.getText().toString().trim());
			// Reads the field without trimming; the margin text is rewritten only when the custom
			// price is above agent.
			total_new.setText(df.format(Double.parseDouble(defined_price.getText().toString()) * num));
			if(Double.parseDouble(defined_price.getText().toString()) > agent){
				proportion_new.setText(df.format((Double.parseDouble(defined_price.getText().toString()) - agent)
						* num));
			}

			market_price.setText("自定义价：" + defined_price.getText().toString().trim());
		}
	}

	/**
	 * Caps the custom price at DECIMAL_DIGITS digits after the point. Only input after the point
	 * is limited.
	 */
	static InputFilter lengthfilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned arg3, int arg4, int arg5) {
			// 删除等特殊字符，直接返回
			if ("".equals(source.toString())) {
				return null;
			}
			// If the field has no point, the insert passes unchanged.
			String dValue = arg3.toString();
			int dot = dValue.indexOf('.');
			// Edits at or before the point are never limited, so the whole-number part can grow
			// freely.
			if (dot >= 0 && arg4 > dot) {
				// Counts the digits after the point once the edit is applied, minus the limit.
				// Example: typing "34" at the end of "1.2" gives 1 - 0 + 2 - 2 = 1, so only "3" is
				// kept and the field reads 1.23.
				int diff = dValue.length() - dot - 1 - (arg5 - arg4) + (end - start) - DECIMAL_DIGITS;
				if (diff > 0) {
					return source.subSequence(start, Math.max(start, end - diff));
				}
			}
			return null;
		}
	};

	/**
	 * Returns the value prefixed with a slash for joining option values; empty input gives an
	 * empty string.
	 */
	private static String getStyle2_value(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		} else {
			return "/" + str;
		}
	}

	/**
	 * Same as getStyle2_value: a slash-prefixed value, or an empty string for empty input.
	 */
	private static String getStyle3_value(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		} else {
			return "/" + str;
		}
	}
}
