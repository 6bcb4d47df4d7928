/*
 * Adds an order button to the Rong IM chat input's extension panel and sends the chosen order into
 * a conversation as an RYOrderMessage. onPluginClick opens IMOrderActivity with the current
 * conversation's target id and type and waits for a result. onActivityResult reads the
 * OrderGoodsBean, target id and type from the returned intent, then builds a JSON string with the
 * keys RYOrderMessageProvider reads. It sends the message on a new thread through RongIMClient.
 * The target id and type taken from the result intent decide where the message goes.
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
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.ui.shop.order.IMOrderActivity;
import com.welvonor.eopen.utils.StringUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class RYSendOrder extends InputProvider.ExtendProvider {
    /**
     * Filled from the result intent in onActivityResult and then read by the sending thread; the
     * conversation type is kept as the string built by concatenation in onPluginClick.
     */
    String getTargetId,getConversationType;
    HandlerThread mWorkThread;
    Handler mUploadHandler;
    private MyApp myApp;

    public RYSendOrder(RongContext context) {
        super(context);
        mWorkThread = new HandlerThread("RongDemo");
        mWorkThread.start();
        mUploadHandler = new Handler(mWorkThread.getLooper());
        // The cast requires the application object to be a MyApp, whose user name is written into
        // each order message.
        myApp= (MyApp) context.getApplicationContext();
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(R.drawable.rongyun_order);
        return drawable;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.rongyun_order);
    }

    @Override
    public void onPluginClick(View view) {
        Intent intent=new Intent(getContext(), IMOrderActivity.class);
        // The flag tells IMOrderActivity that it was opened from a chat. The target id and type
        // are sent along because onActivityResult reads them back from the result intent.
        intent.putExtra("is_imOrder",true);//标记为从聊天中选择订单
        intent.putExtra("getTargetId", getCurrentConversation().getTargetId());
        // The type is turned into a string by concatenation, the same way onActivityResult builds
        // the GROUP and PRIVATE strings it compares against.
        intent.putExtra("getConversationType", ""+getCurrentConversation().getConversationType());
        // The value 66 is used as the request code here; onActivityResult acts on a result code of
        // the same value.
        startActivityForResult(intent,66);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch tests resultCode, not requestCode. Only a result code of 66 leads to a send;
        // any other code goes straight to the superclass call.
        switch (resultCode){
            case 66://选择的订单
                OrderGoodsBean orderGoodsBean=(OrderGoodsBean) data.getSerializableExtra("orderBean");
                getTargetId=data.getStringExtra("getTargetId");
                getConversationType=data.getStringExtra("getConversationType");
                // The bean, the target id and the conversation type must all be present; otherwise
                // no message is built or sent.
                if(((OrderGoodsBean)data.getSerializableExtra("orderBean") !=null)
                        && StringUtils.isNotEmpty(getTargetId) && StringUtils.isNotEmpty(getConversationType)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // These keys match what RYOrderMessageProvider reads; username is also
                        // added, but that provider does not display it.
                        jsonObject.put("title", orderGoodsBean.getOrder_sn());//订单号
                        jsonObject.put("price",orderGoodsBean.getOrder_amount());//订单价格
                        jsonObject.put("img_url", orderGoodsBean.getProduct_thumb());//订单图片地址
                        jsonObject.put("state", orderGoodsBean.getOrder_type());//订单状态
                        jsonObject.put("username",myApp.getUserName());//用户名称
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final  RYOrderMessage content  = RYOrderMessage.obtain(jsonObject.toString());//以JSON内容构建消息
                    // Each selected order starts its own thread for the send.
                    new Thread() {
                        @Override
                        public void run() {
                            //发送消息。RYOrderMessage 融云订单消息类。"你收到一条订单消息"消息的简要描述。
                            if(RongIM.getInstance().getRongIMClient()!=null){
                                // The stored type string is compared with GROUP and PRIVATE, each
                                // built by the same concatenation. A type matching neither is not
                                // sent.
                                if(getConversationType.equals(""+Conversation.ConversationType.GROUP)){//获取会话类型，群聊。
                                    // The fixed text is the same as the provider's
                                    // conversation-list summary; both callbacks only log the
                                    // outcome under the ExtendProvider tag.
                                    RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.GROUP, getTargetId, content, "你收到一条订单消息", "", new RongIMClient.SendMessageCallback() {
                                        @Override
                                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                            Log.d("ExtendProvider", "onError--" + errorCode);
                                        }
                                        @Override
                                        public void onSuccess(Integer integer) {
                                            Log.d("ExtendProvider", "onSuccess--" + integer);
                                        }
                                    });
                                }else if(getConversationType.equals(""+Conversation.ConversationType.PRIVATE)){//私聊。
                                    RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, getTargetId, content, "你收到一条订单消息", "", new RongIMClient.SendMessageCallback() {
                                        @Override
                                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                            Log.d("ExtendProvider", "onError--" + errorCode);
                                        }
                                        @Override
                                        public void onSuccess(Integer integer) {
                                            Log.d("ExtendProvider", "onSuccess--" + integer);
                                        }
                                    });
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
