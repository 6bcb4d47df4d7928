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
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only holder for the widgets and selection state of the sheet being shown; a second
 * showSheet call rebinds every field to the new sheet's views.
 */
public class QuickAddActionSheet2 {

    /**
     * Set in showSheet and reused by fillStyle1 and fillStyle2 to inflate chips, so those two must
     * only run after showSheet has assigned it.
     */
    private static LayoutInflater inflater;
    private static ImageView mCancel;
    private static ImageView pic;
    /**
     * The stock label holds text of the form "库存：N", which the plus button parses back to get its
     * upper bound for the quantity.
     */
    private static TextView description, market_price, stock, commit, gift;
    private static View style1_container, style2_container, style3_container;// 款式1，2，3容器
    private static TextView style1_TV, style2_TV, style3_TV, tip_text;// 款式1，2，3的标题
    private static FlowLayout style1_FL, style2_FL, style3_FL;
    private static EditText good_num;
    private static QuickGoodsBean quickGoodsBean;
    private static Map<String, SkuBean> skuMap = new HashMap<String, SkuBean>();
    /**
     * Quantity counter mirrored into good_num; set back to 1 by the cancel button, by both submit
     * paths and whenever any chip is tapped.
     */
    private static int num = 1;
    /**
     * The three mode flags are always written together, so exactly one is true from showSheet on;
     * setPrice checks them in the order agent, default, custom.
     */
    private static Boolean isDefault = false;// 默认价是否选中
    private static Boolean isAgent = false;// 代理价是否选中
    private static Boolean isDefined = false;// 自定义价格是否选中

    /**
     * Default price of the chosen second-level option, parsed from getPrice; it is the upper bound
     * a custom price may reach on submit.
     */
    private static Double marketPtice;// 市场价
    /**
     * Selling price of the chosen second-level option; it is the lower bound for a custom price
     * and is subtracted from it to get custom profit.
     */
    private static double agent;// 代理价
    /**
     * Per-unit price and profit last used by the plus and minus buttons; only those handlers write
     * them.
     */
    private static Double total_s = 0.0;// 小计总额
    private static Double proportion_s = 0.0;// 小计总利润
    private static TextView default_price, agent_price, limit_num_TV, buy_num_TV;// 默认价，代理价,
    private static EditText defined_price;// 自定义价格
    private static TextView total_new, proportion_new;// 总计,利润
    /**
     * Index of the chip last tapped or restored, from either level.
     */
    private static int position;

    /**
     * Read by lengthfilter to cap digits after the decimal point.
     */
    private static final int DECIMAL_DIGITS = 2;// 小数点后保留位数
    /**
     * The chosen first- and second-level options; size2Bean being null means no second-level
     * choice yet, and it is nulled again on dismiss.
     */
    private static Style1Bean size1Bean;
    private static Style2Bean size2Bean;

    /**
     * is_not_first1 becomes true once a first-level chip is tapped; is_not_first2 once a
     * second-level chip with stock is tapped. Both submit buttons require both.
     */
    private static Boolean is_not_first1 = false, is_not_first2 = false;
    /**
     * index2 holds the last tapped second-level position so fillStyle2 can reselect it after a
     * rebuild; index1 is the position fillStyle1 restores.
     */
    private static int index1 = -1, index2 = -1;
    private static View limit_LL;// 最大购买数量容器

    /**
     * Created per showSheet with pattern "0.00", so 12.5 is shown as "12.50" and 3 as "3.00".
     */
    private static DecimalFormat df;

    /**
     * Blocks instances; every member is used statically.
     */
    private QuickAddActionSheet2() {
    }

    /** The older form, without the cart mode: the sheet buys directly (is_cart false). */
    public static Dialog showSheet(Context context, ShopGoodsBean shopGoodsBean, List<Style1Bean> style1_list, Boolean is_gift,
            OnActionSheetSelected2 actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        // Same sheet in direct-buy mode: the submit button reads "直接购买" and the gift button
        // follows is_gift.
        return showSheet(context, shopGoodsBean, style1_list, is_gift, false, actionSheetSelected, cancelListener);
    }

    /**
     * Builds, wires and shows the sheet, returning the shown Dialog. Needs a limit_num that parses
     * as an int and at least one stock entry, or showSheet throws before the dialog appears; if
     * the product has thumbnails, style1_list must also be non-empty.
     */
    @SuppressWarnings("deprecation")
    public static Dialog showSheet(final Context context, final ShopGoodsBean shopGoodsBean, final List<Style1Bean> style1_list, Boolean is_gift, Boolean
            is_cart, final OnActionSheetSelected2 actionSheetSelected,
            DialogInterface.OnCancelListener cancelListener) {
        final Dialog dlg = new Dialog(context, R.style.ActionSheet);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.quickadd_actionsheet, null);
        // A minimum width far above any screen width makes the content stretch to the full width
        // the window allows.
        view.setMinimumWidth(10000);

        // Reset per open, since the static values may still hold the previous sheet's choices.
        index1 = 0;
        index2 = 0;
        is_not_first1 = false;
        is_not_first2 = false;

        df = new DecimalFormat("0.00");

        total_new = (TextView) view.findViewById(R.id.total_new);
        proportion_new = (TextView) view.findViewById(R.id.proportion_new);
        agent_price = (TextView) view.findViewById(R.id.agent_price);// 代理价
        default_price = (TextView) view.findViewById(R.id.default_price);// 默认价格
        defined_price = (EditText) view.findViewById(R.id.defined_price);// 自定义价格
        tip_text = (TextView) view.findViewById(R.id.tip_text);
        limit_LL = view.findViewById(R.id.limit_LL);
        limit_num_TV = ((TextView) view.findViewById(R.id.limit_num_TV));
        buy_num_TV = ((TextView) view.findViewById(R.id.buy_num_TV));
        // A positive limit shows the limit row; "已购 1件" matches the starting quantity of 1, and
        // the quantity watcher keeps it current. A non-numeric limit makes parseInt throw out of
        // showSheet.
        if (Integer.parseInt(shopGoodsBean.getLimit_num()) > 0) {
            limit_LL.setVisibility(View.VISIBLE);
            limit_num_TV.setText("限购： " + shopGoodsBean.getLimit_num() + "件  ");
            buy_num_TV.setText("已购 1件");
        } else {
            limit_LL.setVisibility(View.GONE);
        }

        // Default price mode is preselected; until an option is chosen the totals show the
        // product's minimum selling price and minimum profit.
        isAgent = false;
        isDefined = false;
        isDefault = true;

        total_new.setText(shopGoodsBean.getMin_selling_price());// 默认总额
        proportion_new.setText(shopGoodsBean.getMin_profit());// 默认利润

        default_price.setBackgroundResource(R.drawable.sku_line_red);
        agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
        defined_price.setBackgroundResource(R.drawable.sku_line_whrite);

        mCancel = (ImageView) view.findViewById(R.id.cancel);
        pic = (ImageView) view.findViewById(R.id.pic);
        description = (TextView) view.findViewById(R.id.description);
        market_price = (TextView) view.findViewById(R.id.price);
        stock = (TextView) view.findViewById(R.id.stock);
        commit = (TextView) view.findViewById(R.id.commit);
        gift = (TextView) view.findViewById(R.id.gift);// 赠品

        // Cart mode always hides the gift button; direct-buy mode shows it only when is_gift is
        // true. INVISIBLE keeps its space in the layout.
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
        style1_container = view.findViewById(R.id.style1_container);
        style1_FL = (FlowLayout) view.findViewById(R.id.style1_FL);
        style2_container = view.findViewById(R.id.style2_container);
        style2_FL = (FlowLayout) view.findViewById(R.id.style2_FL);
        style3_container = view.findViewById(R.id.style3_container);
        style3_FL = (FlowLayout) view.findViewById(R.id.style3_FL);

        style1_TV = (TextView) view.findViewById(R.id.style1_TV);
        style2_TV = (TextView) view.findViewById(R.id.style2_TV);
        style3_TV = (TextView) view.findViewById(R.id.style3_TV);

        // Level titles come from the first stock entry, so getStocks() must not be empty.
        style1_TV.setText(shopGoodsBean.getStocks().get(0).getStyle1_name());
        style2_TV.setText(shopGoodsBean.getStocks().get(0).getStyle2_name());
        style3_TV.setText(shopGoodsBean.getStocks().get(0).getStyle3_name());
        // Prompt naming all three levels; it is hidden as soon as any second-level chip is tapped.
        tip_text.setText("请选择" + shopGoodsBean.getStocks().get(0).getStyle1_name() + " " + shopGoodsBean.getStocks().get(0).getStyle2_name() + " " +
                shopGoodsBean.getStocks().get(0).getStyle3_name());

        style1_container.setVisibility(View.VISIBLE);
        style2_container.setVisibility(View.VISIBLE);
        // The third-level row is always hidden here, so only two levels can be picked.
        style3_container.setVisibility(View.GONE);
        good_num = (EditText) view.findViewById(R.id.good_num);

        // Shows the first option's picture only when the product has thumbnails;
        // style1_list.get(0) then needs a non-empty list.
        if (shopGoodsBean.getThumb_pic().size() != 0) {
            ImageLoader.getInstance().displayImage(style1_list.get(0).getPic_path(), pic);
        }

        description.setText(shopGoodsBean.getName());
        // Puts the cursor after the quantity digits, e.g. position 1 for num 1.
        good_num.setSelection(("" + num).length());

        // Builds the first-level chips, which in turn fill the second level.
        fillStyle1(context, style1_list, shopGoodsBean);

        // Switches to default price mode. Exceptions from parsing are caught and dropped, leaving
        // the labels as they were.
        default_price.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (size2Bean == null) {
                        Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
                    } else {
                        isDefault = true;
                        isAgent = false;
                        isDefined = false;
                        default_price.setBackgroundResource(R.drawable.sku_line_red);
                        agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
                        defined_price.setBackgroundResource(R.drawable.sku_line_whrite);

                        setPrice(size2Bean);
                    }
                } catch (Exception e) {
                }

            }
        });

        // Switches to agent price mode; setPrice then shows the selling price times quantity with
        // zero profit.
        agent_price.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (size2Bean == null) {
                        Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
                    } else {
                        isDefault = false;
                        isAgent = true;
                        isDefined = false;
                        default_price.setBackgroundResource(R.drawable.sku_line_whrite);
                        agent_price.setBackgroundResource(R.drawable.sku_line_red);
                        defined_price.setBackgroundResource(R.drawable.sku_line_whrite);

                        setPrice(size2Bean);
                    }
                } catch (Exception e) {
                }
            }
        });

        // On press, a missing second-level choice shows a toast and disables the custom field
        // until any chip is tapped again; otherwise it switches to custom mode and recomputes
        // totals from whatever is already typed.
        defined_price.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            if (size2Bean == null) {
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

                                // Quantity is read from the field rather than from num, so what
                                // the user typed counts.
                                int import_num = Integer.parseInt(good_num.getText().toString().trim());
                                if (StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
                                    // Example: custom 12.5, quantity 2, agent 10 gives total
                                    // "25.00" and profit (12.5 − 10) × 2 = "5.00"; a price at or
                                    // below agent shows profit "0.00".
                                    total_new.setText("" + df.format(Double.parseDouble(defined_price.getText().toString().trim()) * import_num));
                                    if (Double.parseDouble(defined_price.getText().toString().trim()) > agent) {
                                        proportion_new.setText("" + df.format((Double.parseDouble(defined_price.getText().toString().trim()) - agent) *
                                                import_num));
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

                    default:
                        break;
                }
                // Returning false lets the EditText still handle the touch, so it gains focus and
                // opens the keyboard.
                return false;
            }
        });

        // Caps the custom price at DECIMAL_DIGITS digits after the point while typing.
        defined_price.setFilters(new InputFilter[]{lengthfilter});

        defined_price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text leaves the totals as they were; text that does not parse, such as a
                // lone ".", is dropped by the catch. Here the total is plain Double-to-String, so
                // 12.5 × 2 shows "25.0".
                if (StringUtils.isNotEmpty(s.toString())) {
                    try {
                        Double temp = Double.parseDouble(s.toString());
                        int import_num = Integer.parseInt(good_num.getText().toString().trim());
                        total_new.setText("" + temp * import_num);
                        proportion_new.setText("" + df.format((temp - agent) * import_num));
                        market_price.setText("自定义：" + s.toString());
                    } catch (NumberFormatException e) {
                    }
                }
                // Runs on every text change, filled or not, so any edit of the field selects
                // custom mode.
                isDefault = false;
                isAgent = false;
                isDefined = true;
                default_price.setBackgroundResource(R.drawable.sku_line_whrite);
                agent_price.setBackgroundResource(R.drawable.sku_line_whrite);
                defined_price.setBackgroundResource(R.drawable.sku_line_red);
            }
        });

        // Only mirrors the quantity into the limit row's "已购N件" label; totals are refreshed by the
        // plus and minus buttons, not here.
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


        // Lowers the quantity but never below 1: at num 1 it drops to 0 and is set back to 1.
        view.findViewById(R.id.good_minus).setOnClickListener(new OnClickListener() {
            // 减
            @Override
            public void onClick(View v) {
                try {
                    if (size2Bean == null) {
                        Toast.makeText(context, "请先选择商品属性", Toast.LENGTH_SHORT).show();
                    } else {
                        num--;
                        if (num >= 1) {
                            good_num.setText("" + num);
                        } else {
                            num = 1;
                            good_num.setText("" + num);
                        }
                        int import_num = Integer.parseInt(good_num.getText()
                                .toString().trim());

                        // Custom mode parses the field directly, so an empty field throws, is
                        // caught, and leaves the totals unchanged while the quantity has already
                        // moved.
                        if (isDefined) {
                            Double temp = Double.parseDouble(defined_price
                                    .getText().toString().trim());
                            total_new.setText("" + df.format(temp * import_num));
                            proportion_new.setText(""
                                    + df.format((temp - agent) * import_num));
                        } else if (isAgent) {
                            // Agent mode: unit price is the agent price and profit stays zero.
                            total_s = agent;
                            proportion_s = 0.0;
                            total_new
                                    .setText("" + df.format(total_s * import_num));
                            proportion_new.setText("0.00");
                        } else if (isDefault) {
                            // Default mode example: price 20, selling price 15, quantity 3 gives
                            // total "60.00" and profit (20 − 15) × 3 = "15.00".
                            total_s = Double.parseDouble(size2Bean.getPrice());// 总计
                            proportion_s = getProportion(size2Bean);// 利润
                            total_new
                                    .setText("" + df.format(total_s * import_num));
                            proportion_new.setText(""
                                    + df.format(proportion_s * import_num));
                        }

                    }
                } catch (Exception e) {
                }
            }
        });

        // 添加
        view.findViewById(R.id.good_plus).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (size2Bean == null) {
                                Toast.makeText(context, "请先选择商品属性",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Raises the quantity up to the stock shown in the stock label,
                                // written by fillStyle2: with "库存：5" and num 5, num goes to 6 and
                                // back to 5.
                                num++;
                                String s = stock.getText().toString()
                                        .replace("库存：", "");

                                if (num > Integer.parseInt(s.trim())) {
                                    num--;
                                }
                                good_num.setText("" + num);
                                int import_num = Integer.parseInt(good_num
                                        .getText().toString().trim());// 先获取数
                                if (isDefined) {
                                    Double temp = Double.parseDouble(defined_price
                                            .getText().toString().trim());
                                    total_new.setText("" + df.format(temp * import_num));
                                    proportion_new.setText(""
                                            + df.format((temp - agent) * import_num));
                                } else if (isAgent) {
                                    total_s = agent;
                                    proportion_s = 0.0;// 利润为0
                                    total_new
                                            .setText("" + df.format(total_s * import_num));
                                    proportion_new.setText("0.00");
                                } else if (isDefault) {
                                    total_s = Double.parseDouble(size2Bean.getPrice());// 总计
                                    proportion_s = getProportion(size2Bean);// 利润
                                    total_new
                                            .setText("" + df.format(total_s * import_num));
                                    proportion_new.setText(""
                                            + df.format(proportion_s * import_num));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });

        // Resets the quantity before dismissing; the dismiss listener clears the selection.
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                num = 1;
                dlg.dismiss();
            }
        });

        /** 提交：加入购物车或直接购买 */
        commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks run in order: purchase limit, then both levels chosen and stock above
                    // zero, then custom price bounds. Example: limit 2 and quantity 3 shows an
                    // alert and keeps the sheet open.
                    if (Integer.parseInt(shopGoodsBean.getLimit_num()) > 0 && Integer.parseInt(good_num.getText().toString().trim()) > Integer.parseInt
                            (shopGoodsBean.getLimit_num())) {
                        AlertHelper.create1BTAlert(context, "已超过限购数量");
                        return;
                    } else if (is_not_first1 && is_not_first2 && Integer.parseInt(size2Bean.getUsable_qty()) > 0) {

                        // Custom mode needs a non-empty price before the bounds are checked.
                        if (isDefined) {
                            if (!StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
                                Toast.makeText(context, "自定义价格为空", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // A custom price must lie between the agent price and marketPtice,
                                // with both ends allowed. marketPtice is the default price of the
                                // chosen second-level option.
                                if (Double.parseDouble(defined_price.getText().toString().trim()) < agent) {
                                    Toast.makeText(context, "自定义价格不得低于代理价", Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (Double.parseDouble(defined_price.getText().toString().trim()) > marketPtice) {
                                    Toast.makeText(context, "自定义价格不得大于默认价", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                        }

                        // A new local bean per submit; it shadows the static field of the same
                        // name.
                        QuickGoodsBean quickGoodsBean = new QuickGoodsBean();
                        quickGoodsBean.setNum(good_num.getText().toString().trim());
                        Logger.i("QuickAddActionSheet2-----数量：" + quickGoodsBean.getNum());

                        // Agent mode sends the selling price and forbids coupons, default mode
                        // sends the default price and allows them, custom mode sends the typed
                        // text and forbids them.
                        if (isAgent) {
                            quickGoodsBean.setSelling_price(size2Bean.getSelling_price());
                            quickGoodsBean.setCan_coupon(false);
                        } else if (isDefault) {
                            System.out.println("size2Bean.getPrice()   ----  " + size2Bean.getPrice());
                            quickGoodsBean.setSelling_price(size2Bean.getPrice());
                            quickGoodsBean.setCan_coupon(true);
                        } else if (isDefined) {
                            quickGoodsBean.setSelling_price(defined_price.getText().toString().trim());
                            quickGoodsBean.setCan_coupon(false);
                        }
                        // The picture comes from the chosen first-level option, whereas the gift
                        // path takes the product's first thumbnail.
                        quickGoodsBean.setPic(size1Bean.getPic_path());
                        quickGoodsBean.setHas_invoice(shopGoodsBean.getHas_invoice());
                        quickGoodsBean.setIs_freightfree(shopGoodsBean.getIs_freightfree());
                        quickGoodsBean.setProduct_id(shopGoodsBean.getProduct_id());
                        quickGoodsBean.setDescription(shopGoodsBean.getName());

                        // Example: "Red" and "L" give "Red/L"; an empty second-level value gives
                        // just "Red".
                        quickGoodsBean.setSize(size1Bean.getStyle1_value() +
                                getStyle2_value(size2Bean.getStyle2_value()));

                        quickGoodsBean.setSku_id(size2Bean.getSku_id());
                        quickGoodsBean.setBrand_id(shopGoodsBean.getBrand_id());
                        quickGoodsBean.setSupplier_id(shopGoodsBean.getSupplier_id());
                        quickGoodsBean.setProduct_id(shopGoodsBean.getProduct_id());

                        // whichButton is 3 and is_gift is false here; the callback runs before the
                        // quantity reset and dismiss.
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

        /** 赠品操作 */
        gift.setOnClickListener(new OnClickListener() {

            // Same checks and bean as the submit button, but coupon permission is not set, the
            // picture is the first product thumbnail, and the callback gets is_gift true.
            @Override
            public void onClick(View v) {
                try {
                    if (Integer.parseInt(shopGoodsBean.getLimit_num()) > 0 && Integer.parseInt(good_num.getText().toString().trim()) > Integer.parseInt
                            (shopGoodsBean.getLimit_num())) {
                        AlertHelper.create1BTAlert(context, "已超过限购数量");
                        return;
                    }
                    // Runs only after the limit check returns early on excess quantity.
                    if (is_not_first1 && is_not_first2 && Integer.parseInt(size2Bean.getUsable_qty()) > 0) {
                        if (isDefined) {
                            if (!StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
                                Toast.makeText(context, "自定义价格为空", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (Double.parseDouble(defined_price.getText().toString().trim()) < agent) {
                                    Toast.makeText(context, "自定义价格不得低于代理价", Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (Double.parseDouble(defined_price.getText().toString().trim()) > marketPtice) {
                                    Toast.makeText(context, "自定义价格不得大于默认价", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }

                        QuickGoodsBean quickGoodsBean = new QuickGoodsBean();
                        quickGoodsBean.setNum(good_num.getText().toString().trim());
                        if (isAgent) {
                            quickGoodsBean.setSelling_price(size2Bean.getSelling_price());
                        } else if (isDefault) {
                            quickGoodsBean.setSelling_price(size2Bean.getPrice());
                        } else if (isDefined) {
                            quickGoodsBean.setSelling_price(defined_price.getText().toString().trim());
                        }
                        // With no thumbnails the bean's picture stays unset.
                        if (shopGoodsBean.getThumb_pic().size() != 0) {
                            quickGoodsBean.setPic(shopGoodsBean.getThumb_pic().get(0));
                        }
                        quickGoodsBean.setHas_invoice(shopGoodsBean.getHas_invoice());
                        quickGoodsBean.setIs_freightfree(shopGoodsBean.getIs_freightfree());
                        quickGoodsBean.setProduct_id(shopGoodsBean.getProduct_id());
                        quickGoodsBean.setDescription(shopGoodsBean.getName());

                        quickGoodsBean.setSize(size1Bean.getStyle1_value() +
                                getStyle2_value(size2Bean.getStyle2_value()));

                        quickGoodsBean.setSku_id(size2Bean.getSku_id());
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


        // The window resizes for the soft keyboard and opens with the keyboard hidden.
        Window w = dlg.getWindow();
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Anchors the window at the bottom edge with x 0 and y offset cMinY, applied through
        // onWindowAttributesChanged.
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMinY = -1000;
        lp.y = cMinY;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // Touches outside do not close the sheet; the back key still cancels it and runs
        // cancelListener if one was given.
        dlg.setCanceledOnTouchOutside(false);

        if (cancelListener != null)
            dlg.setOnCancelListener(cancelListener);
        dlg.setContentView(view);

        dlg.show();

        // Set after show; clears the second-level choice and both flags so the next sheet starts
        // unselected. num and the price-mode flags are reset elsewhere.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                size2Bean = null;
                is_not_first1 = false;
                is_not_first2 = false;
            }
        });

        return dlg;

    }

    /*根据size2计算代理价*/
    private static Double getAgentprice(String selling_price) {
        // Plain parse of the selling price string; a non-numeric value throws
        // NumberFormatException to the caller.
        return Double.parseDouble(selling_price);
    }


    /*根据size2计算小计利润*/
    private static Double getProportion(Style2Bean sizeBean) {
        // Per-unit profit in default mode: price minus selling price, e.g. "20" and "15" give 5.0.
        return Double.parseDouble(sizeBean.getPrice()) - Double.parseDouble(sizeBean.getSelling_price());
    }

    /**
     * Receives the submitted item; both submit buttons pass whichButton 3 and use is_gift to tell
     * a gift from a purchase.
     */
    public interface OnActionSheetSelected2 {
        void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_gift);
    }

    /*款式1*/
    private static void fillStyle1(final Context context, final List<Style1Bean> style1_List, final ShopGoodsBean shopGoodsBean) {
        // Builds one chip per first-level option, tagged with its index, after clearing old chips;
        // an empty list hides the row and leaves the second level untouched.
        if (style1_List.size() != 0) {
            style1_container.setVisibility(View.VISIBLE);
            style1_FL.removeAllViews();

            for (int i = 0; i < style1_List.size(); i++) {
                final Style1Bean style1Bean = style1_List.get(i);
                LinearLayout sku_LL = (LinearLayout) inflater
                        .inflate(R.layout.item_sku_in_detail, null);
                TextView skuView = (TextView) sku_LL.findViewById(R.id.text);
                skuView.setText(style1Bean.getStyle1_value());

                // The row was just cleared, so this check lets every chip in; the tag is only set
                // on added chips, which the click handler relies on.
                if (style1_FL.getChildCount() < style1_List.size()) {
                    style1_FL.addView(sku_LL);
                    sku_LL.setTag(i);
                }

                sku_LL.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 写入参数到实体类中
                        int skupos = (Integer) v.getTag();
                        // Marks the first level as chosen, which also turns on zero-stock greying
                        // and refusal in fillStyle2, and re-enables the custom field a touch may
                        // have disabled.
                        is_not_first1 = true;
                        defined_price.setEnabled(true);

                        ImageLoader.getInstance().displayImage(style1_List.get(skupos).getPic_path(), pic);
                        // Changing the first-level option always resets the quantity to 1.
                        good_num.setText("1");
                        num = 1;

                        size1Bean = style1_List.get(skupos);
                        size1Bean.setPic_path(style1_List.get(skupos).getPic_path());
                        position = skupos;

                        v.setSelected(true);

                        // 款式2
                        fillStyle2(context, size1Bean.getStyle2_list(), style1_List, shopGoodsBean);

                        // 颜色选中,其他的跟着色消失
                        for (int i = 0; i < style1_FL.getChildCount(); i++) {
                            View childAt = style1_FL.getChildAt(i);
                            if (i == skupos) {
                                childAt.setSelected(true);
                            } else {
                                childAt.setSelected(false);
                            }
                        }
                    }
                });

                // 已点击过则恢复选中项,否则默认取第一个
                if (is_not_first1) {
                    // Restores the chip at index1 as chosen and fills the second level from it.
                    if (i == index1) {
                        position = index1;
                        size1Bean = style1_List.get(i);

                        // 款式2
                        fillStyle2(context, size1Bean.getStyle2_list(), style1_List, shopGoodsBean);
                        sku_LL.setSelected(true);
                    }
                } else {
                    // Before any tap, the first option becomes size1Bean; this runs on every
                    // iteration, so the second level is rebuilt each time from entry 0.
                    size1Bean = style1_List.get(0);
                    fillStyle2(context, size1Bean.getStyle2_list(), style1_List, shopGoodsBean);
                }
            }
        } else {
            style1_container.setVisibility(View.GONE);
        }
    }

    /*款式2*/
    private static void fillStyle2(final Context context, final List<Style2Bean> style2_List, final List<Style1Bean> style1_List, final
    ShopGoodsBean shopGoodsBean) {
        // Rebuilds the second-level chips for one first-level option; an empty list hides the row.
        if (style2_List.size() != 0) {
            style2_container.setVisibility(View.VISIBLE);
            style2_FL.removeAllViews();
            // Drops a stale choice: with index2 3 and a new list of 2 entries, the selection and
            // size2Bean are cleared, so price buttons ask for a choice again.
            if (is_not_first2 && index2 >= style2_List.size()) {
                is_not_first2 = false;
                size2Bean = null;
            }

            for (int i = 0; i < style2_List.size(); i++) {
                Style2Bean style2Bean = style2_List.get(i);
                LinearLayout sku_LL = (LinearLayout) inflater
                        .inflate(R.layout.item_sku_in_detail, null);
                TextView skuView = (TextView) sku_LL.findViewById(R.id.text);



                // 库存为0
                if (is_not_first1) {
                    // Zero-stock chips are greyed only after a first-level tap, and only when the
                    // quantity string is exactly "0".
                    if (style2_List.get(i).getUsable_qty().equals("0")) {
                        sku_LL.setBackgroundResource(R.drawable.no_stock_bg);
                        skuView.setTextColor(context.getResources().getColor(R.color.light_grey));
                    }
                }
                skuView.setText(style2Bean.getStyle2_value());

                // The row was cleared above, so each chip is added and tagged with its list index.
                if (style2_FL.getChildCount() < style2_List.size()) {
                    style2_FL.addView(sku_LL);
                    sku_LL.setTag(i);
                }

                sku_LL.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the prompt and re-enables the custom field on any tap.
                        tip_text.setVisibility(View.GONE);
                        defined_price.setEnabled(true);
                        // 写入参数到实体类中
                        int skupos = (Integer) v.getTag();
                        // After a first-level tap, a zero-stock chip still becomes size2Bean and
                        // index2, but is_not_first2 stays false, so it is not highlighted and
                        // submit is refused. Before that tap, any chip counts as chosen.
                        if (is_not_first1) {
                            if (style2_List.get(skupos).getUsable_qty().equals("0")) {
                                Toast.makeText(context, "库存为0", Toast.LENGTH_SHORT).show();
                                is_not_first2 = false;
                            } else {
                                is_not_first2 = true;
                            }
                        } else {
                            is_not_first2 = true;
                        }
                        index2 = skupos;

                        good_num.setText("1");
                        num = 1;
                        size2Bean = style2_List.get(skupos);
                        position = skupos;
                        v.setSelected(true);

                        // 行情价&&利润价:初始都是默认
                        if (is_not_first1) {
                            // Stock label and price labels are refreshed only once the first level
                            // was tapped.
                            stock.setText("库存：" + size2Bean.getUsable_qty());
                            // 价格信息
                            setPrice(size2Bean);
                        }
                        // The price bounds follow the tapped chip even when it has no stock.
                        agent = getAgentprice(size2Bean.getSelling_price());
                        marketPtice = Double.parseDouble(size2Bean.getPrice());

                        // 颜色选中,其他的跟着色消失
                        for (int i = 0; i < style2_FL.getChildCount(); i++) {
                            View childAt = style2_FL.getChildAt(i);
                            if (i == skupos) {
                                // Only a valid choice is highlighted; all other chips are always
                                // cleared.
                                if (is_not_first2) {
                                    childAt.setSelected(true);
                                }
                            } else {
                                childAt.setSelected(false);
                            }
                        }
                    }
                });

                // 已点击过则恢复选中项
                if (is_not_first2) {
                    // Reselects the chip at the same index in the rebuilt list, which may be a
                    // different value than before, and refreshes stock, prices and bounds from it.
                    if (i == index2) {
                        position = index2;
                        size2Bean = style2_List.get(i);

                        sku_LL.setSelected(true);
                        // 库存
                        stock.setText("库存：" + size2Bean.getUsable_qty());
                        // 价格信息
                        setPrice(size2Bean);

                        agent = getAgentprice(size2Bean.getSelling_price());
                        marketPtice = Double.parseDouble(size2Bean.getPrice());
                    }
                }
            }
        } else {
            style2_container.setVisibility(View.GONE);
        }
    }

    /*根据3种选中状态，给予不同的属性赋值*/
    private static void setPrice(Style2Bean size2Bean) {
        // Agent mode example: selling price "15" and quantity 2 give total "30.00" and profit
        // "0.00".
        if (isAgent) {
            market_price.setText("代理价：" + size2Bean.getSelling_price());
            int import_num = Integer.parseInt(good_num.getText().toString()
                    .trim());
            total_new.setText(""
                    + df.format(Double.parseDouble(size2Bean.getSelling_price())
                    * import_num));
            proportion_new.setText("0.00");

        } else if (isDefault) {
            // Default mode also refreshes marketPtice; the total is plain Double-to-String, so 20
            // × 2 shows "40.0", while profit uses df.
            marketPtice = Double.parseDouble(size2Bean.getPrice());// 市场价
            int import_num = Integer.parseInt(good_num.getText().toString().trim());
            total_new.setText("" + marketPtice * import_num);// 总计
            proportion_new.setText(df.format(getProportion(size2Bean) * import_num));
            market_price.setText("默认价：" + size2Bean.getPrice());
        } else if (isDefined && StringUtils.isNotEmpty(defined_price.getText().toString().trim())) {
            int import_num = Integer.parseInt(good_num.getText().toString()
                    .trim());
            total_new.setText(""
                    + Double.parseDouble(defined_price.getText().toString())
                    * import_num);// 总计
            if (Double.parseDouble(defined_price.getText().toString()) > agent) {
                proportion_new.setText(""
                        + df
                        .format((Double.parseDouble(defined_price
                                .getText().toString()) - agent)
                                * import_num));
            }

            market_price.setText("自定义价："
                    + defined_price.getText().toString().trim());
        }
    }

    /*自定义编辑框小数点后位数过滤器*/
    static InputFilter lengthfilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Keeps the custom price to two decimal places. Returning null accepts the typed text,
            // and returning a shorter slice of it drops the excess. Only input after the point is
            // limited: with "12.3" the fraction has one digit, so diff is 1 + 1 − 2 = 0
            // and one more digit is accepted; with "12.34" diff is 1, so a one-character insertion
            // is cut to nothing.
            String dValue = dest.toString();
            CharSequence temp = null;
            // Empty source, as for deletions, is always accepted unchanged.
            if (!"".equals(source.toString())) {
                int dot = dValue.indexOf('.');
                // Only inserts after an existing point are limited; text before the point and the
                // point itself pass through.
                if (dot >= 0 && dstart > dot) {
                    int diff = dValue.length() - dot - 1 - (dend - dstart) + (end - start) - DECIMAL_DIGITS;
                    if (diff > 0) {
                        // Math.max keeps the slice from ending before it starts. Example: pasting
                        // "567" into "12.3" gives diff 1 + 3 − 2 = 2, so only "5" is kept, giving
                        // "12.35".
                        temp = source.subSequence(start, Math.max(start, end - diff));
                    }
                }
            }

            return temp;
        }
    };

    /**
     * Returns the value with a leading slash for the size label, or "" when StringUtils.isEmpty
     * accepts it as empty.
     */
    private static String getStyle2_value(String style2_value) {
        if (StringUtils.isEmpty(style2_value)) {
            return "";
        } else {
            return "/" + style2_value;
        }
    }

    /**
     * Same slash-prefix rule for a third-level value.
     */
    private static String getStyle3_value(String style3_value) {
        if (StringUtils.isEmpty(style3_value)) {
            return "";
        } else {
            return "/" + style3_value;
        }
    }

}
