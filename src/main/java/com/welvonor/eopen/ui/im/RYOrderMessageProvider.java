/*
 * Renders the custom order message in the Rong IM chat list. The kit calls newView to inflate the
 * shared bubble layout and cache its child views in a ViewHolder kept as the view tag, then calls
 * bindView for each message to fill those views from the JSON string in the message content.
 * bindView reads the keys title, price, state and img_url, which RYSendOrder writes when it sends
 * an order. getContentSummary supplies fixed text for the conversation list, and the two click
 * callbacks do nothing.
 */
package com.welvonor.eopen.ui.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welvonor.eopen.R;
import com.welvonor.eopen.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * The tag registers this provider for RYOrderMessage content, so the kit renders messages of that
 * type with it.
 */
@ProviderTag(messageContent = RYOrderMessage.class)
public class RYOrderMessageProvider extends IContainerItemProvider.MessageProvider<RYOrderMessage> {
    /**
     * Holds the child views looked up once in newView, so bindView can reuse them on recycled
     * items without searching the layout again.
     */
    class ViewHolder {
        public ImageView product_pic;
        public TextView order_state;
        public RelativeLayout product_items;
        public TextView product_name;
        public TextView product_price;
    }

    Context context;

    /**
     * 绑定View与Item的数据
     *
     * @param v               整个Item的Layout。
     * @param position        Item位置。
     * @param orderMessage    融云订单消息类。
     * @param message         融云UIMessage。
     */
    @Override
    public void bindView(View v, int position, RYOrderMessage orderMessage, UIMessage message)
    {
        // The cast relies on v having been created by newView, which stores the holder as the tag.
        ViewHolder holder = (ViewHolder) v.getTag();
        // Outgoing messages get the right-hand bubble and incoming ones the left-hand bubble; both
        // branches set a background because a recycled view may still carry the other side's
        // bubble.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
            holder.product_items.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.product_items.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        if (orderMessage != null) {
            // Each field is parsed from the content JSON; for example, a title of A100 is shown as
            // 订单号:A100, and an empty or missing title leaves product_name as it was.
            if (StringUtils.isNotEmpty(JSON.parseObject(orderMessage.getContent()).getString("title"))) {
                holder.product_name.setText("订单号:" + JSON.parseObject(orderMessage.getContent()).getString("title"));
            }
            // The price is prefixed with a yuan sign, so a price of 9.90 is shown as ¥9.90.
            if (StringUtils.isNotEmpty(JSON.parseObject(orderMessage.getContent()).getString("price"))) {
                holder.product_price.setText("¥" + JSON.parseObject(orderMessage.getContent()).getString("price"));
            }
            // Unlike title and price, state also switches the row's visibility, so the state row
            // is hidden when the message has no state.
            if (StringUtils.isNotEmpty(JSON.parseObject(orderMessage.getContent()).getString("state"))) {
                holder.order_state.setVisibility(View.VISIBLE);
                holder.order_state.setText(JSON.parseObject(orderMessage.getContent()).getString("state"));
            } else {
                holder.order_state.setVisibility(View.GONE);
            }
            // With an image URL, the loader fetches the picture asynchronously into product_pic.
            if (StringUtils.isNotEmpty(JSON.parseObject(orderMessage.getContent()).getString("img_url"))) {
                ImageLoader.getInstance().displayImage(JSON.parseObject(orderMessage.getContent()).getString("img_url"), holder.product_pic);//加载图片
            } else {
                // Cancelling first stops a load still running for this recycled ImageView from
                // replacing the default logo, and clearing the drawable lets the background logo
                // show through.
                ImageLoader.getInstance().cancelDisplayTask(holder.product_pic);
                holder.product_pic.setImageDrawable(null);
                holder.product_pic.setBackgroundResource(R.drawable.default_logo);//没有图片就显示默认图片
            }
            holder.product_items.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                }
            });
        }
    }

    /**
     * 控制Item内容的布局
     *
     * @param context 上下文环境。
     * @param group   加载布局的ViewGroup。
     * @return 返回的View会直接作为Item的布局。
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflating with a null parent means the root's layout params from XML are not applied;
        // RYProductMessageProvider inflates the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_customize_message,null);
        ViewHolder holder = new ViewHolder();
        holder.product_pic = (ImageView) view.findViewById(R.id.product_pic);
        holder.product_name = (TextView) view.findViewById(R.id.product_name);
        holder.product_price = (TextView) view.findViewById(R.id.product_price);
        holder.order_state = (TextView) view.findViewById(R.id.order_state);
        holder.product_items = (RelativeLayout) view.findViewById(R.id.product_items);
        // Storing the holder as the tag is what lets bindView retrieve it later with getTag.
        view.setTag(holder);
        return view;
    }

    /**
     * 点击Item时执行的操作，根据具体业务点击事件。
     *
     * @param v               整个Item的Layout。
     * @param position        Item位置。
     * @param content         融云订单消息类。
     * @param message         融云UIMessage。
     */
    @Override
    public void onItemClick(View v, int position, RYOrderMessage content, UIMessage message) {

    }

    /**
     * 长按Item时执行的操作。
     *
     * @param v               整个Item的Layout。
     * @param position        Item位置。
     * @param content         融云订单消息类。
     * @param message         融云UIMessage。
     */

    @Override
    public void onItemLongClick(View v, int position,RYOrderMessage content, UIMessage message) {
    }

    /**
     * Item中消息内容的摘要显示到会话列表中
     * @param orderMessage        融云订单消息类。
     * @return                  消息内容摘要   RYOrderMessage.
     */
    @Override
    public Spannable getContentSummary(RYOrderMessage orderMessage) {
        // The summary is the same for every order message and does not depend on its content.
        return new SpannableString("你收到一条订单消息");
    }
}
