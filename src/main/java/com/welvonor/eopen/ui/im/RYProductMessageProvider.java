/*
 * Renders the custom product message in the Rong IM chat list with the same bubble layout as the
 * order message. newView inflates the layout, caches its child views in a ViewHolder and keeps the
 * Context it was given. bindView fills the name, price and picture from the message's JSON content
 * and attaches a click listener. Tapping the bubble opens the product's url in
 * WebViewRongYunActivity when it uses the http or https scheme; otherwise it shows a one-button
 * alert. Both outcomes use the Context saved by newView, so newView must have run before any tap.
 * getContentSummary returns fixed text for the conversation list.
 */
package com.welvonor.eopen.ui.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.webview.WebViewRongYunActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Registers this provider for RYProductMessage content.
 */
@ProviderTag(messageContent = RYProductMessage.class)

public class RYProductMessageProvider extends IContainerItemProvider.MessageProvider<RYProductMessage> {

    class ViewHolder {
        public ImageView product_pic;
        public TextView order_state;
        public RelativeLayout product_items;
        public TextView product_name;
        public TextView product_price;
    }

    private String url;
    /**
     * Overwritten on each newView call with the Context passed in, then used by the click listener
     * to start the activity or show the alert.
     */
    Context contextThis;

    @Override
    public View newView(Context context, ViewGroup group) {
        contextThis=context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_customize_message,null);
        ViewHolder holder = new ViewHolder();
        holder.order_state = (TextView) view.findViewById(R.id.order_state);
        holder.product_pic = (ImageView) view.findViewById(R.id.product_pic);
        holder.product_name = (TextView) view.findViewById(R.id.product_name);
        holder.product_price = (TextView) view.findViewById(R.id.product_price);
        holder.product_items = (RelativeLayout) view.findViewById(R.id.product_items);
        view.setTag(holder);
        return view;
    }



    /**
     * Item中消息内容的摘要显示到会话列表中
     * @param productMessage 融云商品消息类。
     * @return 返回"你收到一条商品消息"
     */
    @Override
    public Spannable getContentSummary(RYProductMessage productMessage){
        return new SpannableString("你收到一条商品消息");
    }

    @Override
    public void onItemClick(View view, int position, RYProductMessage content, UIMessage message){

    }

    /**
     * 长按Item时执行的操作。
     */
    @Override
    public void onItemLongClick(View view, int position, RYProductMessage content, UIMessage uiMessage) {

    }

    /**
     * 绑定View与Item的数据
     *
     * @param v           整个Item的Layout。
     * @param position    Item位置。
     * @param productMessage      融云商品消息类。
     * @param message     融云UIMessage。
     */
    @Override
    public void bindView(View v, int position, RYProductMessage productMessage, UIMessage message) {
        // The holder comes from the tag set in newView.
        ViewHolder holder = (ViewHolder) v.getTag();
        // Sending side picks the right bubble and receiving side the left; both are set so a
        // recycled view does not keep the wrong side.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.product_items.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.product_items.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        // Product messages carry no state, so the state row is hidden on every bind.
        holder.order_state.setVisibility(View.GONE);
        // Unlike the order provider, this one clears each text when its field is empty, so a
        // recycled view does not show the previous message's name or price; setEms fixes the
        // name's width at 15 ems.
        if (StringUtils.isNotEmpty(JSON.parseObject(productMessage.getContent()).getString("title"))) {
            holder.product_name.setText(JSON.parseObject(productMessage.getContent()).getString("title"));
            holder.product_name.setEms(15);
        } else {
            holder.product_name.setText("");
        }
        // A price of 9.90 is shown as ¥9.90.
        if (StringUtils.isNotEmpty(JSON.parseObject(productMessage.getContent()).getString("price"))) {
            holder.product_price.setText("¥" + JSON.parseObject(productMessage.getContent()).getString("price"));
        } else {
            holder.product_price.setText("");
        }
        // Without an image URL, any pending load on this ImageView is cancelled and the default
        // logo shows through the cleared drawable.
        if (StringUtils.isNotEmpty(JSON.parseObject(productMessage.getContent()).getString("img_url"))) {
            ImageLoader.getInstance().displayImage(JSON.parseObject(productMessage.getContent()).getString("img_url"), holder.product_pic);//加载图片
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.product_pic);
            holder.product_pic.setImageDrawable(null);
            holder.product_pic.setBackgroundResource(R.drawable.default_logo);//没有图片就显示默认图片
        }
        // The url is read at bind time and captured by the listener, so each bubble opens the url
        // of its own message.
        final String url = JSON.parseObject(productMessage.getContent()).getString("url");
        holder.product_items.setOnClickListener(new View.OnClickListener() {//跳转到商品详情界面
            @Override
            public void onClick(View view) {
                // Any exception thrown while starting the activity or showing the alert is caught
                // and dropped here, so it does not escape the click handler.
                try {
                    // The emptiness test runs first, so isWebUrl is reached only when that test
                    // passes.
                    if (StringUtils.isNotEmpty(url) && isWebUrl(url)) {
                        Intent intent = new Intent(contextThis, WebViewRongYunActivity.class);
                        intent.putExtra("is_share", false);
                        intent.putExtra("url", url);
                        contextThis.startActivity(intent);
                    } else {
                        // The alert tells the user the details cannot be viewed here and should be
                        // checked in product management.
                        AlertHelper.create1BTAlert(contextThis, "无法查看详情，请在商品管理查看");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Trims the string, parses it as a Uri and accepts only the http and https schemes, compared
     * without regard to case. For example, HTTPS followed by a host and path, with leading spaces,
     * passes. A bare path has a null scheme and fails, because equalsIgnoreCase returns false for
     * null.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
