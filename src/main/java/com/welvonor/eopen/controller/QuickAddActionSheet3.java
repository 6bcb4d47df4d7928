/*
 * Builds and shows a bottom-anchored dialog in which the user picks a three-level product variant
 * (style1, then style2, then style3), a quantity and one of three pricing modes (default, agent,
 * custom), and then passes a QuickGoodsBean to the caller's callback. All views and selection
 * state live in static fields shared by showSheet, the fillStyle1 → fillStyle2 → fillStyle3
 * cascade and the listeners, so a second open sheet would overwrite the first one's views and
 * selection. showSheet resets the indexes and flags on each call, and the dismiss listener clears
 * size3Bean and the flags. A tapped style3 option sets size3Bean, agent and marketPtice; setPrice
 * and the quantity buttons then use these to fill total_new and proportion_new, and commit and
 * gift check them before building the result.
 */
package com.welvonor.eopen.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickAddActionSheet3 {

	private static ImageView mCancel, pic;
	private static TextView description, market_price, stock, commit, style1_TV, style2_TV, style3_TV, gift;

	private static Style1Bean size1Bean;// 规格1（颜色）
	private static Style2Bean size2Bean;// 规格2（尺寸：大小）
	private static Style3Bean size3Bean;// 规格3（尺寸：大小）
	private static int position;// 选中的position
	private static Map<String, SkuBean> skuMap = new HashMap<>();
	/**
	 * Quantity counter mirrored into good_num. The minus button keeps it at 1 or more, the plus
	 * button keeps it at or below the stock shown, and any option tap, cancel or successful submit
	 * sets it back to 1.
	 */
	private static int num = 1;
	private static EditText good_num;
	private static LayoutInflater inflater;
	private static View style1_container, style2_container, style3_container;
	private static FlowLayout style1_FL, style2_FL, style3_FL;
	/**
	 * Pricing mode flags. Every listener that sets one of the three also clears the other two, so
	 * exactly one is true, and showSheet starts the sheet in default mode.
	 */
	private static Boolean isDefault = false;// 默认价格
	private static Boolean isAgent = false;// 代理价格
	private static Boolean isDefined = false;// 自定义价格
	private static TextView default_price;
	private static TextView agent_price;
	private static EditText defined_price;
	private static TextView total_new;
	private static TextView proportion_new;
	/**
	 * Selling price of the tapped style3 option. It is the lowest accepted custom price and the
	 * base from which custom-mode profit is taken.
	 */
	private static double agent;// 代理价格
	private static TextView tip_text;

	/**
	 * Price of the tapped style3 option, which is the highest accepted custom price. It stays null
	 * until a style3 option is tapped or reselected.
	 */
	private static Double marketPtice;// 市场价格（用于判断）
	private static Double total_s = 0.0;
	private static Double proportion_s = 0.0;
	/**
	 * Index of the last tapped option at each level. fillStyle2 and fillStyle3 read index2 and
	 * index3 to reselect an option after their list is rebuilt.
	 */
	private static int index1 = 0;// 模拟position
	private static int index2 = 0;// 模拟position
	private static int index3 = 0;// 模拟position
	/**
	 * Become true once the user taps an option at that level. is_not_first3 stays false when the
	 * tapped style3 option has zero stock and both earlier levels were picked. Commit and gift
	 * require all three to be true.
	 */
	private static Boolean is_not_first1 = false;
	private static Boolean is_not_first2 = false;
	private static Boolean is_not_first3 = false;
	private static TextView limit_num_TV;// 限购的文本
	private static TextView buy_num_TV;// 购买的数量文本
	private static View limit_LL;
	private static QuickGoodsBean quickGoodsBean;
	/**
	 * Created in showSheet with pattern "0.00", so formatted totals always show two decimals, for
	 * example 25 becomes "25.00".
	 */
	private static DecimalFormat df;// 得到两位小数

	/**
	 * Both submit buttons pass whichButton 3. isGift tells the commit path (false) apart from the
	 * gift path (true).
	 */
	public interface OnActionSheetSelected3 {
		void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean isGift);
	}

	private QuickAddActionSheet3() {
	}

	/**
	 * Maximum number of digits after the decimal point that lengthfilter lets into the custom
	 * price.
	 */
	private static final int DECIMAL_DIGITS = 2;// 小数位数

	/** The older form, without the cart mode: the sheet buys directly (is_cart false). */
	public static Dialog showSheet(Context context, ShopGoodsBean shopGoodsBean, List<Style1Bean> style1_list, Boolean is_gift,
			OnActionSheetSelected3 actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
		return showSheet(context, shopGoodsBean, style1_list, is_gift, false, actionSheetSelected, cancelListener);
	}

	/**
	 * Preconditions: shopGoodsBean.getStocks() must have at least one entry, getLimit_num() must
	 * parse as an int, and style1_list must not be null. All views must be looked up before
	 * fillStyle1 runs, because the cascade and its click listeners write to them.
	 */
	public static Dialog showSheet(final Context context, final ShopGoodsBean shopGoodsBean, final List<Style1Bean> style1_list, final Boolean is_gift, final Boolean is_cart, OnActionSheetSelected3 actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.quickadd_actionsheet, null);
		// A very large minimum width makes the content stretch across the whole dialog window.
		layout.setMinimumWidth(10000);
		// These statics keep their values from a previous sheet, so the variant selection must
		// start again from nothing here.
		index1 = 0;
		index2 = 0;
		index3 = 0;
		is_not_first1 = false;
		is_not_first2 = false;
		is_not_first3 = false;
		df = new DecimalFormat("0.00");// 保留两位小数
		total_new = (TextView) layout.findViewById(R.id.total_new);
		proportion_new = (TextView) layout.findViewById(R.id.proportion_new);
		agent_price = (TextView) layout.findViewById(R.id.agent_price);
		tip_text = (TextView) layout.findViewById(R.id.tip_text);
		default_price = (TextView) layout.findViewById(R.id.default_price);
		defined_price = (EditText) layout.findViewById(R.id.defined_price);
		limit_LL = layout.findViewById(R.id.limit_LL);
		limit_num_TV = (TextView) layout.findViewById(R.id.limit_num_TV);
		buy_num_TV = (TextView) layout.findViewById(R.id.buy_num_TV);
		// A limit of zero or less means no purchase limit, and the limit row is hidden. A
		// non-numeric value throws out of showSheet, because this code is not inside a try block.
		if (Integer.parseInt(shopGoodsBean.getLimit_num()) > 0) {
			limit_LL.setVisibility(View.VISIBLE);
			limit_num_TV.setText("限购： " + shopGoodsBean.getLimit_num() + "件  ");
			buy_num_TV.setText("已购 1件");
		} else {
			limit_LL.setVisibility(View.GONE);
		}
		// The sheet opens in default mode, with the list's minimum price and profit shown until a
		// style3 option sets the real values.
		isAgent = false;
		isDefined = false;
		isDefault = true;
		total_new.setText(shopGoodsBean.getMin_selling_price());
		proportion_new.setText(shopGoodsBean.getMin_profit());
		default_price.setBackgroundResource(R.drawable.sku_line_red);
		agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
		defined_price.setBackgroundResource(R.drawable.sku_line_whrite);// 设置其默认状态
		mCancel = (ImageView) layout.findViewById(R.id.cancel);
		pic = (ImageView) layout.findViewById(R.id.pic);
		description = (TextView) layout.findViewById(R.id.description);
		market_price = (TextView) layout.findViewById(R.id.price);
		stock = (TextView) layout.findViewById(R.id.stock);
		commit = (TextView) layout.findViewById(R.id.commit);
		gift = (TextView) layout.findViewById(R.id.gift);
		// 判断加入购物车还是直接购买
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
		// The first stock entry supplies the headings for all three levels and the text of the
		// prompt.
		style1_TV.setText(shopGoodsBean.getStocks().get(0).getStyle1_name());
		style2_TV.setText(shopGoodsBean.getStocks().get(0).getStyle2_name());
		style3_TV.setText(shopGoodsBean.getStocks().get(0).getStyle3_name());
		tip_text.setText("请选择" + shopGoodsBean.getStocks().get(0).getStyle1_name() + " " + shopGoodsBean.getStocks().get(0).getStyle2_name() + " " + shopGoodsBean.getStocks().get(0).getStyle3_name());
		style1_container.setVisibility(View.VISIBLE);
		style2_container.setVisibility(View.VISIBLE);
		style3_container.setVisibility(View.VISIBLE);
		good_num = (EditText) layout.findViewById(R.id.good_num);
		// Only when the thumbnail list is non-empty does this read style1_list.get(0). An empty
		// style1_list at that point would throw.
		if (shopGoodsBean.getThumb_pic().size() != 0) {// 数据是从列表中得到的，为了避免出错这里做个处理
			ImageLoader.getInstance().displayImage(style1_list.get(0).getPic_path(), pic);
		}
		description.setText(shopGoodsBean.getName());

		good_num.setSelection(("" + num).length());// 将光标置于最后
		// Builds level 1, which cascades into levels 2 and 3. size3Bean is not set by this initial
		// build, so the price modes and quantity buttons stay blocked until a style3 option is
		// tapped.
		fillStyle1(context, style1_list, shopGoodsBean);
		default_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Any exception, for example from setPrice parsing the quantity, is swallowed, and
				// the mode is left partly switched.
				try {
					if (size3Bean == null) {
						Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
					} else {
						isDefault = true;
						isAgent = false;
						isDefined = false;
						default_price.setBackgroundResource(R.drawable.sku_line_red);
						agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
						defined_price.setBackgroundResource(R.drawable.sku_line_whrite);
						setPrice(size3Bean);
					}
				} catch (Exception e) {
				}

			}
		});

		agent_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (size3Bean == null) {
						Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
					} else {
						isDefault = false;
						isAgent = true;
						isDefined = false;
						default_price.setBackgroundResource(R.drawable.sku_line_whrite);
						agent_price.setBackgroundResource(R.drawable.sku_line_red);
						defined_price.setBackgroundResource(R.drawable.sku_line_whrite);
						setPrice(size3Bean);
					}
				} catch (Exception e) {
				}

			}
		});
		// Reacts only on ACTION_DOWN and returns false, so the EditText still receives the touch
		// and takes focus. Without a style3 option the field is disabled, and every option tap
		// enables it again.
		defined_price.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						if (size3Bean == null) {
							Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
							defined_price.setEnabled(false);
						} else {
							market_price.setText("自定义：");
							isDefault = false;
							isAgent = false;
							isDefined = true;
							default_price.setBackgroundResource(R.drawable.sku_line_whrite);
							agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
							defined_price.setBackgroundResource(R.drawable.sku_line_red);
							/*
							 * 显示效果开始
							 */
							final int good_num_s = Integer.parseInt(good_num.getText().toString().trim());
							// 当初始化时如果只是在弹出框获得焦点填入文本，不改变数量才有初始化数量和价格
							if (StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
								total_new.setText(df.format(Double.parseDouble(defined_price.getText().toString().trim()) * good_num_s));
								if (Double.parseDouble(defined_price.getText().toString().trim()) > agent) {
									proportion_new.setText("" + df.format((Double.parseDouble(defined_price.getText().toString().trim()) - agent) * good_num_s));
								} else {
									proportion_new.setText("0.00");
								}
							} else {
								total_new.setText("0.00");
								proportion_new.setText("0.00");
							}
						}
					} catch (Exception e) {
					}
					break;
				}
				return false;
			}
		});
		// Limits the custom price to DECIMAL_DIGITS decimals as the user types.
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
				if (StringUtils.isNotEmpty(s.toString())) {
					try {
						Double price = Double.parseDouble(s.toString());
						int good_num_s = Integer.parseInt(good_num.getText().toString().trim());
						total_new.setText("" + price * good_num_s);
						proportion_new.setText("" + df.format((price - agent) * good_num_s));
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
		// Updates only the purchased-count label. Empty text is ignored, so clearing the field
		// leaves the last count shown.
		good_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNotEmpty(s.toString())) {
					buy_num_TV.setText("已购" + s.toString() + "件");
				}
			}
		});
		// Lowers num with a floor of 1 and then recomputes for the current mode. In default mode
		// with price 20, selling price 15 and quantity 3, the total is 60.00 and the profit 15.00.
		layout.findViewById(R.id.good_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (size3Bean == null) {
						Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
					} else {
						num--;
						if (num >= 1) {
							good_num.setText("" + num);
						} else {
							num = 1;
							good_num.setText("" + num);
						}
						// The quantity is read back from the field, not from num, so every later
						// figure uses what the field shows.
						int good_num_s = Integer.parseInt(good_num.getText().toString().trim());
						if (isDefined) {
							// An empty custom price throws NumberFormatException, and the catch
							// below leaves the totals unchanged.
							Double price = Double.parseDouble(defined_price.getText().toString().trim());
							total_new.setText(df.format(price * good_num_s));
							proportion_new.setText("" + df.format((price - agent) * good_num_s));
						} else if (isAgent) {
							total_s = agent;
							proportion_s = 0.00;
							total_new.setText(df.format(total_s * good_num_s));
							proportion_new.setText("0.00");
						} else if (isDefault) {
							total_s = Double.parseDouble(size3Bean.getPrice());
							proportion_s = getProportion(size3Bean);
							total_new.setText(df.format(total_s * good_num_s));
							proportion_new.setText(df.format(proportion_s * good_num_s));
						}
					}
				} catch (Exception e) {
				}

			}
		});

		// Raises num with the stock label as its upper bound. With stock 5 and num 5, num becomes
		// 6, is over 5, and drops back to 5.
		layout.findViewById(R.id.good_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (size3Bean == null) {
						Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
					} else {
						num++;
						// The stock is read from the label text after removing its prefix. The
						// label must hold a plain integer, otherwise parseInt throws and the catch
						// ends the click.
						String stock_s = stock.getText().toString().replace("库存：", "");
						if (num > Integer.parseInt(stock_s.trim())) {
							num--;
						}
						good_num.setText("" + num);
						int good_num_s = Integer.parseInt(good_num.getText().toString().trim());
						if (isDefined) {
							Double price = Double.parseDouble(defined_price.getText().toString().trim());
							total_new.setText(df.format(price * good_num_s));
							proportion_new.setText("" + df.format((price - agent) * good_num_s));
						} else if (isAgent) {
							total_s = agent;
							proportion_s = 0.00;
							total_new.setText(df.format(total_s * good_num_s));
							proportion_new.setText("0.00");
						} else if (isDefault) {
							total_s = Double.parseDouble(size3Bean.getPrice());
							proportion_s = getProportion(size3Bean);
							total_new.setText(df.format(total_s * good_num_s));
							proportion_new.setText("" + df.format(proportion_s * good_num_s));
						}
					}
				} catch (Exception e) {
				}
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets num before dismissing. The dismiss listener then clears the variant
				// selection.
				num = 1;
				dlg.dismiss();
			}
		});
		// Checks in order: the purchase limit, then that all three levels are picked and the
		// chosen style3 option has usable stock, then the custom price range. In any exception the
		// sheet stays open and nothing is reported.
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// A limit of zero or less disables the check. With limit 2 and quantity 3, the
					// alert is shown and no bean is built.
					if (Integer.parseInt(shopGoodsBean.getLimit_num()) > 0 && Integer.parseInt(good_num.getText().toString().trim()) > Integer.parseInt(shopGoodsBean.getLimit_num())) {
						AlertHelper.create1BTAlert(context, "已超过限购数量");
					} else if (is_not_first1 && is_not_first2 && is_not_first3 && Integer.parseInt(size3Bean.getUsable_qty()) > 0) {
						if (isDefined) {
							if (StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
								// A custom price must satisfy agent <= price <= marketPtice, the
								// default price of the chosen SKU.
								if (Double.parseDouble(defined_price.getText().toString().trim()) < agent) {
									Toast.makeText(context, "自定义价格不得低于代理价", Toast.LENGTH_SHORT).show();
									return;
								} else if (Double.parseDouble(defined_price.getText().toString().trim()) > marketPtice) {
									Toast.makeText(context, "自定义价格不得大于默认价", Toast.LENGTH_SHORT).show();
									return;
								}
							} else {
								Toast.makeText(context, "自定义价格为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// This local variable hides the static field of the same name, so the
						// static field is never filled here.
						QuickGoodsBean quickGoodsBean = new QuickGoodsBean();
						quickGoodsBean.setNum(good_num.getText().toString().trim());
						Logger.i("QuickAddActionSheet3-----" + "数量：" + quickGoodsBean.getNum());
						// Agent mode submits the option's selling price, default mode its price,
						// and custom mode the typed text.
						if (isAgent) {
							quickGoodsBean.setSelling_price(size3Bean.getSelling_price());
						} else if (isDefault) {
							quickGoodsBean.setSelling_price(size3Bean.getPrice());
						} else if (isDefined) {
							quickGoodsBean.setSelling_price(defined_price.getText().toString().trim());
						}
						// Commit takes the picture from the chosen style1 option. The gift path
						// instead takes the first product thumbnail.
						quickGoodsBean.setPic(size1Bean.getPic_path());
						quickGoodsBean.setHas_invoice(shopGoodsBean.getHas_invoice());
						quickGoodsBean.setIs_freightfree(shopGoodsBean.getIs_freightfree());
						quickGoodsBean.setProduct_id(shopGoodsBean.getProduct_id());
						quickGoodsBean.setDescription(shopGoodsBean.getName());
						// Joins the three values with slashes and skips empty ones. For example,
						// "Red", "L" and "" give "Red/L".
						quickGoodsBean.setSize(size1Bean.getStyle1_value() + getStyle2_value(size2Bean.getStyle2_value()) + getStyle3_value(size3Bean.getStyle3_value()));
						quickGoodsBean.setSku_id(size3Bean.getSku_id());
						quickGoodsBean.setBrand_id(shopGoodsBean.getBrand_id());
						quickGoodsBean.setSupplier_id(shopGoodsBean.getSupplier_id());
						quickGoodsBean.setProduct_id(shopGoodsBean.getProduct_id());
						actionSheetSelected.onClick(3, quickGoodsBean, false);
						// num is reset and the sheet dismissed only after the callback returns
						// without throwing.
						num = 1;
						dlg.dismiss();
					} else {
						Toast.makeText(context, "请选择完商品属性", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		});
		// Same checks as commit. It also sets can_coupon (true only in default mode) and reports
		// isGift true to the callback.
		gift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Integer.parseInt(shopGoodsBean.getLimit_num()) > 0 && Integer.parseInt(good_num.getText().toString().trim()) > Integer.parseInt(shopGoodsBean.getLimit_num())) {
						AlertHelper.create1BTAlert(context, "已超过限购数量");
						return;
					}
					if (is_not_first1 && is_not_first2 && is_not_first3 && Integer.parseInt(size3Bean.getUsable_qty()) > 0) {
						if (isDefined) {
							if (StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
								if (Double.parseDouble(defined_price.getText().toString().trim()) < agent) {
									Toast.makeText(context, "自定义价格不得低于代理价", Toast.LENGTH_SHORT).show();
									return;
								} else if (Double.parseDouble(defined_price.getText().toString().trim()) > marketPtice) {
									Toast.makeText(context, "自定义价格不得大于默认价", Toast.LENGTH_SHORT).show();
									return;
								}
							} else {
								Toast.makeText(context, "自定义价格为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						QuickGoodsBean quickGoodsBean = new QuickGoodsBean();
						quickGoodsBean.setNum(good_num.getText().toString().trim());
						if (isAgent) {
							quickGoodsBean.setSelling_price(size3Bean.getSelling_price());
							quickGoodsBean.setCan_coupon(false);
						} else if (isDefault) {
							quickGoodsBean.setSelling_price(size3Bean.getPrice());
							quickGoodsBean.setCan_coupon(true);
						} else if (isDefined) {
							quickGoodsBean.setSelling_price(defined_price.getText().toString().trim());
							quickGoodsBean.setCan_coupon(false);
						}
						// The picture is left unset when the product has no thumbnails.
						if (shopGoodsBean.getThumb_pic().size() != 0) {// 数据是从列表中得到的，为了避免出错这里做个处理
							quickGoodsBean.setPic(shopGoodsBean.getThumb_pic().get(0));
						}
						quickGoodsBean.setHas_invoice(shopGoodsBean.getHas_invoice());
						quickGoodsBean.setIs_freightfree(shopGoodsBean.getIs_freightfree());
						quickGoodsBean.setProduct_id(shopGoodsBean.getProduct_id());
						quickGoodsBean.setDescription(shopGoodsBean.getName());
						quickGoodsBean.setSize(size1Bean.getStyle1_value() + getStyle2_value(size2Bean.getStyle2_value()) + getStyle3_value(size3Bean.getStyle3_value()));
						quickGoodsBean.setSku_id(size3Bean.getSku_id());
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

		// Anchors the window to the bottom. The keyboard resizes the window, and it stays hidden
		// when the sheet opens.
		Window w = dlg.getWindow();
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Taps outside the sheet do not close it. Only the cancel icon, a submit or the back key
		// close it, and the back key reaches cancelListener when one is given.
		dlg.setCanceledOnTouchOutside(false);
		if (cancelListener != null)
			dlg.setOnCancelListener(cancelListener);
		dlg.setContentView(layout);
		dlg.show();
		// Added after show, and runs on any dismissal. Clearing size3Bean and the flags here is
		// what blocks the price modes again on the next sheet, since showSheet does not clear
		// size3Bean.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				size3Bean = null;
				is_not_first1 = false;
				is_not_first2 = false;
				is_not_first3 = false;
			}
		});
		return dlg;

	}

	/**
	 * Parses the selling price. A non-numeric string throws NumberFormatException.
	 */
	private static Double getAgentprice(String selling_price) {
		return Double.parseDouble(selling_price);
	}

	/**
	 * Profit per unit in default mode, as price minus selling price. For example, 20 minus 15
	 * gives 5.
	 */
	private static Double getProportion(Style3Bean sizeBean) {
		return Double.parseDouble(sizeBean.getPrice()) - Double.parseDouble(sizeBean.getSelling_price());
	}

	/**
	 * 填充style1
	 * */
	private static void fillStyle1(final Context context, final List<Style1Bean> style1_List, final ShopGoodsBean shopGoodsBean) {
		// An empty list hides level 1, and then nothing is built below it, so levels 2 and 3 keep
		// the layout's state.
		if (style1_List.size() != 0) {

			style1_container.setVisibility(View.VISIBLE);
			style1_FL.removeAllViews();
			for (int i = 0; i < style1_List.size(); i++) {
				Style1Bean style1Bean = style1_List.get(i);

				LinearLayout sku_LL = (LinearLayout) inflater.inflate(R.layout.item_sku_in_detail, null);
				TextView skuView = (TextView) sku_LL.findViewById(R.id.text);
				skuView.setText(style1Bean.getStyle1_value());
				// removeAllViews above keeps the child count below the list size throughout the
				// loop, so every option is added and tagged with its index. The click listener
				// reads that tag.
				if (style1_FL.getChildCount() < style1_List.size()) {// 防止重复添加
					style1_FL.addView(sku_LL);
					sku_LL.setTag(i);
				}
				sku_LL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping an option resets the quantity to 1, shows that option's picture
						// and rebuilds level 2 from that option's style2 list.
						tip_text.setVisibility(View.GONE);// 点击了就隐藏tip
						int skupos = (int) v.getTag();
						is_not_first1 = true;
						defined_price.setEnabled(true);
						index1 = skupos;
						ImageLoader.getInstance().displayImage(style1_List.get(skupos).getPic_path(), pic);
						good_num.setText("1");
						num = 1;
						size1Bean = style1_List.get(skupos);
						size1Bean.setPic_path(style1_List.get(skupos).getPic_path());// 设置新的路径
						position = skupos;
						v.setSelected(true);
						fillStyle2(context, size1Bean.getStyle2_list(), style1_List, shopGoodsBean);// 点击后刷新style2数据
						// Clears selection on every sibling, so only the tapped option stays
						// highlighted.
						for (int i = 0; i < style1_FL.getChildCount(); i++) {// 循环重置position以外的views使它们取消选择
							View child = style1_FL.getChildAt(i);
							if (i == skupos) {// 跳过position的view
								child.setSelected(true);
								continue;
							}
							child.setSelected(false);
						}
					}
				});
				// 循环时参照position渲染view,style1
				if (is_not_first1) {
					if (i == 0) {
						position = 0;
						size1Bean = style1_List.get(i);
						sku_LL.setSelected(true);
						// 默认选中第一项，并渲染style2
						fillStyle2(context, size1Bean.getStyle2_list(), style1_List, shopGoodsBean);
					}
				} else {
					// On the first build, level 2 is rebuilt once for each level-1 option, always
					// from the first option's list. The final state is therefore level 2 for the
					// first option, with nothing highlighted.
					size1Bean = style1_List.get(0);
					// 默认选中第一项，并渲染style2
					fillStyle2(context, size1Bean.getStyle2_list(), style1_List, shopGoodsBean);
				}

			}

		} else {
			style1_container.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充style2
	 * */
	private static void fillStyle2(final Context context, final List<Style2Bean> style2_List, final List<Style1Bean> style1_List, final ShopGoodsBean shopGoodsBean) {
		// An empty list hides level 2, and level 3 is not rebuilt.
		if (style2_List.size() != 0) {

			style2_container.setVisibility(View.VISIBLE);
			style2_FL.removeAllViews();
			for (int i = 0; i < style2_List.size(); i++) {
				Style2Bean style2Bean = style2_List.get(i);

				LinearLayout sku_LL = (LinearLayout) inflater.inflate(R.layout.item_sku_in_detail, null);
				TextView skuView = (TextView) sku_LL.findViewById(R.id.text);
				skuView.setText(style2Bean.getStyle2_value());
				if (style2_FL.getChildCount() < style2_List.size()) {// 防止重复添加
					style2_FL.addView(sku_LL);
					sku_LL.setTag(i);
				}
				sku_LL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping an option resets the quantity, shows the option's picture and
						// rebuilds level 3 from its style3 list.
						tip_text.setVisibility(View.GONE);// 点击了就隐藏tip
						int skupos = (int) v.getTag();
						is_not_first2 = true;
						defined_price.setEnabled(true);
						ImageLoader.getInstance().displayImage(style2_List.get(skupos).getPic_path(), pic);
						index2 = skupos;
						good_num.setText("1");
						num = 1;
						size2Bean = style2_List.get(skupos);
						position = skupos;
						v.setSelected(true);
						fillStyle3(context, size2Bean.getStyle3_list(), style2_List, style1_List, shopGoodsBean);// 点击后刷新style3数据
						for (int i = 0; i < style2_FL.getChildCount(); i++) {// 循环重置position以外的views使它们取消选择
							View child = style2_FL.getChildAt(i);
							if (i == skupos) {// 跳过position的view
								child.setSelected(true);
								continue;
							}
							child.setSelected(false);
						}
					}
				});
				// 循环时参照position渲染view,style2
				if (is_not_first2) {
					// When level 2 was tapped before, the rebuild reselects the option at index2
					// and rebuilds level 3 for it. If the new list is shorter than index2, nothing
					// is reselected in this pass.
					if (i == index2) {
						position = index2;
						size2Bean = style2_List.get(i);
						fillStyle3(context, size2Bean.getStyle3_list(), style2_List, style1_List, shopGoodsBean);// 刷新style3数据
						sku_LL.setSelected(true);
					}
				} else {
					// Before any level-2 tap, the first option supplies level 3 without being
					// highlighted.
					size2Bean = style2_List.get(0);
					fillStyle3(context, size2Bean.getStyle3_list(), style2_List, style1_List, shopGoodsBean);// 刷新style3数据
				}

			}

		} else {
			style2_container.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充style3
	 * */
	private static void fillStyle3(final Context context, final List<Style3Bean> style3_List, final List<Style2Bean> style2_List, final List<Style1Bean> style1_List, final ShopGoodsBean shopGoodsBean) {
		// An empty list hides level 3.
		if (style3_List.size() != 0) {

			style3_container.setVisibility(View.VISIBLE);
			style3_FL.removeAllViews();
			for (int i = 0; i < style3_List.size(); i++) {
				Style3Bean style3Bean = style3_List.get(i);

				LinearLayout sku_LL = (LinearLayout) inflater.inflate(R.layout.item_sku_in_detail, null);
				TextView skuView = (TextView) sku_LL.findViewById(R.id.text);
				// Out-of-stock options are greyed out only once levels 1 and 2 have both been
				// tapped. Only the exact text "0" counts as zero stock.
				if (is_not_first1 && is_not_first2) {
					if (style3_List.get(i).getUsable_qty().equals("0")) {
						sku_LL.setBackgroundResource(R.drawable.no_stock_bg);
						skuView.setTextColor(context.getResources().getColor(R.color.light_grey));
					}
				}
				skuView.setText(style3Bean.getStyle3_value());
				if (style3_FL.getChildCount() < style3_List.size()) {// 防止重复添加
					style3_FL.addView(sku_LL);
					sku_LL.setTag(i);
				}
				sku_LL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tip_text.setVisibility(View.GONE);// 点击了就隐藏tip
						defined_price.setEnabled(true);
						int skupos = (int) v.getTag();
						// A zero-stock option still becomes size3Bean but leaves is_not_first3
						// false, so commit and gift refuse it. Before levels 1 and 2 are both
						// tapped, any option counts as chosen.
						if (is_not_first1 && is_not_first2) {
							if (style3_List.get(skupos).getUsable_qty().equals("0")) {
								Toast.makeText(context, "库存为0", Toast.LENGTH_SHORT).show();
								is_not_first3 = false;
							} else {
								is_not_first3 = true;
							}
						} else {
							is_not_first3 = true;
						}
						index3 = skupos;
						good_num.setText("1");
						num = 1;
						size3Bean = style3_List.get(skupos);
						position = skupos;
						v.setSelected(true);
						// Stock and price are shown only when both earlier levels were tapped.
						// agent and marketPtice below are set in either case.
						if (is_not_first1 && is_not_first2) {
							stock.setText("库存：" + size3Bean.getUsable_qty());
							setPrice(size3Bean);
						}
						agent = getAgentprice(size3Bean.getSelling_price());
						marketPtice = Double.parseDouble(size3Bean.getPrice());
						for (int i = 0; i < style3_FL.getChildCount(); i++) {// 循环重置position以外的views使它们取消选择
							View child = style3_FL.getChildAt(i);
							if (i == skupos) {// 跳过position的view
								// The tapped option stays highlighted only when it counts as
								// chosen, so a zero-stock option shows no selection.
								if (is_not_first3) {
									child.setSelected(true);
								}
								continue;
							}
							child.setSelected(false);
						}
					}
				});
				// 循环时参照position渲染view,style3
				if (is_not_first3 && i == index3) {
					position = index3;
					size3Bean = style3_List.get(i);
					sku_LL.setSelected(true);
					stock.setText("库存：" + size3Bean.getUsable_qty());
					setPrice(size3Bean);
					agent = getAgentprice(size3Bean.getSelling_price());
					marketPtice = Double.parseDouble(size3Bean.getPrice());
				}

			}

		} else {
			style3_container.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置市场价格|代理价
	 * */
	private static void setPrice(Style3Bean size3Bean) {

		// Agent mode: the total is the selling price times the quantity, and profit is zero. For
		// selling price 15 and quantity 2 the total is 30.00.
		if (isAgent) {
			market_price.setText("代理价：" + size3Bean.getSelling_price());
			int good_num_s = Integer.parseInt(good_num.getText().toString().trim());
			total_new.setText(df.format(Double.parseDouble(size3Bean.getSelling_price()) * good_num_s));
			proportion_new.setText("0.00");
		} else if (isDefault) {
			// Default mode: this also refreshes marketPtice. The total is the unformatted string
			// of price times quantity, and profit uses getProportion.
			marketPtice = Double.parseDouble(size3Bean.getPrice());
			int good_num_s = Integer.parseInt(good_num.getText().toString().trim());
			total_new.setText("" + marketPtice * good_num_s);
			proportion_new.setText(df.format(getProportion(size3Bean) * good_num_s));
			market_price.setText("默认价：" + size3Bean.getPrice());
		} else if (isDefined) {
			// Custom mode: when the price is at or below agent, the profit text keeps its previous
			// value. Empty or invalid text sets both figures to 0.00.
			try {
				int good_num_s = Integer.parseInt(good_num.getText().toString().trim());
				total_new.setText("" + Double.parseDouble(defined_price.getText().toString()) * good_num_s);
				if (Double.parseDouble(defined_price.getText().toString()) > agent) {
					proportion_new.setText("" + df.format((Double.parseDouble(defined_price.getText().toString()) - agent) * good_num_s));
				}
			} catch (NumberFormatException e) {
				total_new.setText("0.00");
				proportion_new.setText("0.00");
			}
			market_price.setText("自定义价：" + defined_price.getText().toString().trim());
		}
	}

	/**
	 * An empty value gives an empty string, otherwise the value prefixed with "/". getStyle3_value
	 * works the same way.
	 */
	private static String getStyle2_value(String style2_value) {
		if (StringUtils.isEmpty(style2_value)) {
			return "";
		} else {
			return "/" + style2_value;
		}
	}

	private static String getStyle3_value(String style3_value) {
		if (StringUtils.isEmpty(style3_value)) {
			return "";
		} else {
			return "/" + style3_value;
		}
	}

	/**
	 * 限制输入小数的简便方式
	 */
	static InputFilter lengthfilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			// Empty source means a deletion, which is always allowed.
			if ("".equals(source.toString())) {// 删除等特殊字符，直接返回
				return null;
			}
			String dvalue = dest.toString();
			// Looks only at the text already there and ignores the cursor position. "12." splits
			// into one part, because Java drops the trailing empty piece, so typing a decimal
			// digit after the point is allowed.
			String[] splitArray = dvalue.split("\\.");
			if (splitArray.length > 1) {

				String dotValue = splitArray[1];
				// dest "12.3" gives diff 0, so a typed "4" is accepted and makes "12.34". dest
				// "12.34" gives diff 1, so a typed "5" is cut to "" and rejected. Once two
				// decimals exist, digits typed anywhere in the field are cut.
				int diff = (dotValue.length() + 1) - DECIMAL_DIGITS;
				if (diff > 0) {
					return source.subSequence(start, end - diff);
				}
			}
			return null;
		}
	};

}
