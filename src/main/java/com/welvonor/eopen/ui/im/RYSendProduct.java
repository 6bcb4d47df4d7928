/*
 * Adds a product button to the Rong IM chat input's extension panel and sends the chosen product
 * into a conversation as an RYProductMessage. onPluginClick opens QuickBuyActivity with the
 * current conversation's target id and type and waits for a result. onActivityResult reads the
 * ShopGoodsBean, target id and type back from the returned intent and builds JSON with title,
 * price, img_url, url and username. It then sends the message from a new thread through
 * RongIMClient. RYProductMessageProvider later displays these fields and opens url when the bubble
 * is tapped.
 */
package com.welvonor.eopen.ui.im;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;
import com.welvonor.eopen.utils.StringUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class RYSendProduct extends InputProvider.ExtendProvider {
    Context context;
    private int REQUEST_CONTACT=20;
    /**
     * Set from the result intent in onActivityResult and read by the sending thread; the type is
     * the concatenated string form built in onPluginClick.
     */
    String getTargetId,getConversationType;
    HandlerThread mWorkThread;
    Handler mUploadHandler;
    private MyApp myApp;
    public RYSendProduct(RongContext context) {
        super(context);
        mWorkThread = new HandlerThread("RongDemo");
        mWorkThread.start();
        mUploadHandler = new Handler(mWorkThread.getLooper());
        // The cast requires the application object to be a MyApp, which supplies the user name
        // written into each product message.
        myApp= (MyApp) context.getApplicationContext();
    }
    @Override
    public Drawable obtainPluginDrawable(Context context) {
        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(R.drawable.rongyun_product);
        return drawable;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.rongyun_product);
    }

    @Override
    public void onPluginClick(View view) {
        Intent intent=new Intent(getContext(), QuickBuyActivity.class);
        // The flag tells QuickBuyActivity that it was opened from a chat. Target id and type go
        // with it because onActivityResult reads them back from the result intent.
        intent.putExtra("is_imProduct",true);//标记为从聊天中选择商品
        intent.putExtra("getTargetId", getCurrentConversation().getTargetId());
        // The type is passed as a concatenated string, matching the GROUP and PRIVATE strings
        // compared before sending.
        intent.putExtra("getConversationType", ""+getCurrentConversation().getConversationType());
        // The value 67 is used as the request code here; onActivityResult acts on a result code of
        // the same value.
        startActivityForResult(intent,67);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch tests resultCode. Only a result code of 67 sends a product; any other code
        // goes straight to the superclass call.
        switch (resultCode){
            case 67:
                ShopGoodsBean shopGoodsBean=(ShopGoodsBean) data.getSerializableExtra("productBean");
                getTargetId=data.getStringExtra("getTargetId");
                getConversationType=data.getStringExtra("getConversationType");
                // The bean, target id and conversation type must all be present, or nothing is
                // built or sent.
                if(((ShopGoodsBean)data.getSerializableExtra("productBean") !=null)
                        && StringUtils.isNotEmpty(getTargetId) && StringUtils.isNotEmpty(getConversationType)){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The keys match what RYProductMessageProvider reads. url is the link
                        // opened on tap, and it only opens when its scheme is http or https.
                        jsonObject.put("title", shopGoodsBean.getName());//商品名称
                        jsonObject.put("price", shopGoodsBean.getHighest_price());//商品价格
                        jsonObject.put("img_url", shopGoodsBean.getSpic());//商品图片地址
                        jsonObject.put("url", shopGoodsBean.getDetail_url());//商品详情地址
                        jsonObject.put("username",myApp.getUserName());//用户名称
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final  RYProductMessage content  = RYProductMessage.obtain(jsonObject.toString());//以JSON内容构建消息
                    // Each selected product starts its own thread for the send.
                    new Thread() {
                        @Override
                        public void run() {
                            //发送消息。RYProductMessage 融云商品消息类。"你收到一条商品消息"消息的简要描述。
                            if(RongIM.getInstance().getRongIMClient()!=null){
                                // GROUP and PRIVATE are turned into strings the same way as in
                                // onPluginClick; a type matching neither is not sent.
                                if(getConversationType.equals(""+Conversation.ConversationType.GROUP)){//获取会话类型，群聊。
                                    // The fixed text is the same as the provider's summary. This
                                    // overload takes one more argument after the callback, passed
                                    // as null, and the callbacks only log the result.
                                    RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.GROUP, getTargetId, content, "你收到一条商品消息", "", new RongIMClient.SendMessageCallback() {
                                        @Override
                                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                            Log.d("ExtendProvider", "onError--" + errorCode);
                                        }
                                        @Override
                                        public void onSuccess(Integer integer) {
                                            Log.d("ExtendProvider", "onSuccess--" + integer);
                                        }
                                    }, null);
                                }else if(getConversationType.equals(""+Conversation.ConversationType.PRIVATE)){//私聊。
                                    RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, getTargetId, content, "你收到一条商品消息", "", new RongIMClient.SendMessageCallback() {
                                        @Override
                                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                            Log.d("ExtendProvider", "onError--" + errorCode);
                                        }
                                        @Override
                                        public void onSuccess(Integer integer) {
                                            Log.d("ExtendProvider", "onSuccess--" + integer);
                                        }
                                    }, null);
                                }
                            }
                            super.run();
                        }
                    }.start();
                }
                break;
        }
        // The superclass is called for every result, after any send thread has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
