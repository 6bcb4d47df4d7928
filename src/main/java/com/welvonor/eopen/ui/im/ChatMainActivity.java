/*
 * Shows the user's group and private chat conversations from the RongIM client in a
 * swipe-to-delete list, with a removable intro header and a popup of chat actions.
 * refreshRongYunData runs on create, on every resume and on a conversation broadcast. It rebuilds
 * conversationList from the client's local conversations, then asks the server through MyNet for
 * group names and logos and for member names, avatars and states. Each reply is merged into the
 * matching rows by target id. ImAdapter renders straight from conversationList, so each change to
 * that list is followed by notifyDataSetChanged, and the receiver registered on the application
 * context in onCreate is unregistered in onDestroy.
 */
package com.welvonor.eopen.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RongYunConversationGroupBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.swipemenulistview.SwipeMenu;
import com.welvonor.eopen.swipemenulistview.SwipeMenuCreator;
import com.welvonor.eopen.swipemenulistview.SwipeMenuItem;
import com.welvonor.eopen.swipemenulistview.SwipeMenuListView;
import com.welvonor.eopen.ui.im.contacts.ContactInviteActivity;
import com.welvonor.eopen.ui.im.contacts.ContactNewActivity;
import com.welvonor.eopen.ui.im.contacts.WeChatActivity;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.MySwipeMenuListView;
import com.welvonor.eopen.webview.WebViewRongYunActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMainActivity extends BaseActivity {


    /**
     * List of conversation rows. While the intro header is attached, the positions it reports to
     * item clicks are one higher than the index in conversationList.
     */
    private MySwipeMenuListView smlv_chatlist;

    private MyApp myApp;
    private String token, merchant_id;
    private SharedPreferences sp;
    ImAdapter imAdapter;
    RelativeLayout rl_title_items;
    private TextView tv_groupchat_add;
    private PopupWindow chat_popup;
    /**
     * Set to true by every refresh. While true, getGroup empties the rows, the id buffers and the
     * temp reply lists before refilling them, so rows from an earlier refresh are not kept twice.
     */
    private Boolean isClear = false;
    /**
     * Raw conversations returned by the RongIM client, replaced on each getGroup call.
     */
    private List<Conversation> GrongyunList = new ArrayList<>();
    /**
     * Rows the adapter draws. Their index is shared by getView, the item click handler and the
     * swipe-delete handler.
     */
    List<RongYunConversationGroupBean> conversationList = new ArrayList<>();
    /**
     * Parsed server replies for the group lookup and the member lookup, matched against
     * conversationList by id.
     */
    List<RongYunConversationGroupBean> tempGroup = new ArrayList<>();
    List<RongYunConversationGroupBean> tempMember = new ArrayList<>();

    /**
     * sb1 collects group target ids and sb2 collects private target ids, each id prefixed with a
     * comma, and both are emptied at the start of a refresh.
     */
    StringBuffer sb1 = new StringBuffer();
    StringBuffer sb2 = new StringBuffer();
    /**
     * Comma-joined ids sent to the server lookups. Each is reset to an empty string once its reply
     * has been handled.
     */
    String groupIdString = "";
    String memberIdString = "";
    /**
     * Flipped on every tap of the add button and set back to true when the popup is dismissed.
     */
    private Boolean enabled = true;
    View title_view, ll_chat_items, iv_isVisible;
    /**
     * True while the intro header is in the list. The item click handler subtracts one from the
     * position only in that case.
     */
    private Boolean isHead = true;
    TextView tv_newpartnernum;
    /**
     * Read from the launching intent's "isNew" extra, defaulting to false, to decide whether the
     * new partner badge starts visible.
     */
    private Boolean isNew = false;
    String applys_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Token and merchant id are read once here, and every server lookup in getGroup sends
        // them.
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        // The header is inflated before initView runs, because initView adds it to the list. It is
        // inflated with no parent.
        title_view = getLayoutInflater().inflate(R.layout.activity_rychat_title, null);
        ll_chat_items = title_view.findViewById(R.id.ll_chat_items);
        iv_isVisible = title_view.findViewById(R.id.iv_isVisible);
        isNew = getIntent().getBooleanExtra("isNew", false);

        initView();
        initReceiver();
        // This must come after initView, which is where tv_newpartnernum is looked up.
        if (isNew) {
            tv_newpartnernum.setVisibility(View.VISIBLE);
        } else {
            tv_newpartnernum.setVisibility(View.GONE);
        }

        // Tapping the header opens the web view activity at the address MyNet.local builds from
        // WX_INTRO.
        title_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ChatMainActivity.this, WebViewRongYunActivity.class);
                intent.putExtra("url", MyNet.local(BroadcastDefine.WX_INTRO));
                startActivity(intent);
            }
        });

        // The close icon detaches the header for this activity's lifetime. Clearing isHead keeps
        // click positions aligned with list indexes: with the header present, tapping the first
        // conversation reports position 1, which becomes index 0.
        iv_isVisible.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                smlv_chatlist.removeHeaderView(title_view);
                isHead = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the screen returns to the front, so rows and unread counts follow the
        // client's current state. On first launch it comes after the refresh already done inside
        // initView.
        refreshRongYunData();
    }

    @Override
    protected void onDestroy() {
        // Uses the same application context that initReceiver registered on. Android throws
        // IllegalArgumentException when unregistering a receiver that context never registered.
        getApplicationContext().unregisterReceiver(bReceiver);
        super.onDestroy();
    }

    /**
     * Wires the title bar, the add-button popup, the conversation list with its header and
     * adapter, item clicks and swipe delete. It is called once from onCreate, after title_view
     * exists.
     */
    public void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        tv_groupchat_add = (TextView) findViewById(R.id.right_text);
        View left_RL = findViewById(R.id.left_RL);

        top_tittle.setText("聊天");

        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The left title button opens the contacts screen.
                Intent intent = new Intent(ChatMainActivity.this, ContactNewActivity.class);
                startActivity(intent);
            }
        });

        tv_newpartnernum = (TextView) findViewById(R.id.tv_newpartnernum);

        tv_groupchat_add.setBackgroundResource(R.drawable.groupchat_addicon);

        tv_groupchat_add.setOnClickListener(new View.OnClickListener() {  //加号按钮

            @Override
            public void onClick(View arg0) {
                // Each tap either closes an open popup, re-enabling the button, or disables the
                // button and builds a fresh popup anchored below it.
                enabled = !enabled;
                if (chat_popup != null && chat_popup.isShowing()) {
                    chat_popup.dismiss();
                    tv_groupchat_add.setEnabled(true);
                } else {
                    // The button stays disabled while the popup is open. The onDismiss listener
                    // re-enables it however the popup closes.
                    tv_groupchat_add.setEnabled(false);
                    View popupWindow_view = ChatMainActivity.this.getLayoutInflater().inflate(R.layout.popview_addchat, null);
                    // A new popup and view are created on every open, replacing the previous
                    // reference.
                    chat_popup = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    chat_popup.setFocusable(true);
                    // The popup is focusable and has a background drawable, so a touch outside it
                    // dismisses it.
                    chat_popup.setBackgroundDrawable(new BitmapDrawable());
                    chat_popup.showAsDropDown(tv_groupchat_add, 0, 0);

                    chat_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            enabled = true;
                            tv_groupchat_add.setEnabled(true);
                        }
                    });
                    // Each of the four actions starts its activity and then calls popudismiss,
                    // which closes the popup and restores the button.
                    View rl_addgroup = popupWindow_view.findViewById(R.id.rl_addgroup);
                    View rl_mygroup = popupWindow_view.findViewById(R.id.rl_mygroup);
                    View rl_wxchat = popupWindow_view.findViewById(R.id.rl_wxchat);
                    View rl_invite = popupWindow_view.findViewById(R.id.rl_invite);
                    rl_wxchat.setOnClickListener(new View.OnClickListener() {  //微信连接

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(ChatMainActivity.this, WeChatActivity.class);
                            startActivity(intent);
                            popudismiss();
                        }
                    });
                    rl_invite.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(ChatMainActivity.this, ContactInviteActivity.class);
                            startActivity(intent);
                            popudismiss();
                        }
                    });
                    rl_addgroup.setOnClickListener(new View.OnClickListener() {  //创建群

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(ChatMainActivity.this, RongYunGroupCreatActivity.class);
                            startActivity(intent);
                            popudismiss();
                        }
                    });
                    rl_mygroup.setOnClickListener(new View.OnClickListener() {  //我的群

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(ChatMainActivity.this, RongYunMyGroupActivity.class);
                            startActivity(intent);
                            popudismiss();
                        }
                    });
                }
            }

        });
        smlv_chatlist = (MySwipeMenuListView) findViewById(R.id.smlv_chatlist);

        // The header is added before the adapter is set, an order ListView requires on older
        // Android versions.
        smlv_chatlist.addHeaderView(title_view);
        imAdapter = new ImAdapter();
        smlv_chatlist.setAdapter(imAdapter);

        // First fill of the list. refreshRongYunData sets isClear so the rows are rebuilt from
        // scratch.
        refreshRongYunData();

        //点击聊天内容跳转界面
        smlv_chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Adjusts the reported position for the header. For example, position 3 becomes
                // index 2 while the header is shown.
                if (isHead) {
                    position = position - 1;
                }
                // The row stores its type as a string made by the same enum-to-string conversion,
                // so the comparison is done on strings. A type other than GROUP or PRIVATE opens
                // nothing.
                if (conversationList.get(position).getConversationType().equals(Conversation.ConversationType.GROUP + "")) {
                    RongIM.getInstance().startGroupChat(ChatMainActivity.this, conversationList.get(position).getTargetId(), conversationList.get(position).getConversationTitle());
                } else if (conversationList.get(position).getConversationType().equals(Conversation.ConversationType.PRIVATE + "")) {
                    RongIM.getInstance().startPrivateChat(ChatMainActivity.this, conversationList.get(position).getTargetId(), conversationList.get(position).getConversationTitle());
                }
            }
        });
        // Builds one red delete item for every row. Being the only item, it arrives as index 0 in
        // the menu click handler.
        SwipeMenuCreator creator = new SwipeMenuCreator() {   //滑动删除创建

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DbTOPxUtil.dip2px(ChatMainActivity.this, 70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(13);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        smlv_chatlist.setMenuCreator(creator);
        // Deletes a row by asking the RongIM client to remove the conversation by type and target
        // id. The row leaves conversationList only in the success callback, which runs later, so
        // position is captured as final.
        smlv_chatlist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        if (conversationList.get(position).getConversationType().equals(Conversation.ConversationType.GROUP + "")) {
                            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.GROUP, conversationList.get(position).getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    // Removal and refresh exceptions are swallowed here. If the
                                    // list was rebuilt between the request and the callback, the
                                    // captured index may point elsewhere or past the end.
                                    try {
                                        conversationList.remove(position);
                                        imAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {

                                    }
                                }

                                // On error nothing changes, so the row stays in the list.
                                @Override
                                public void onError(RongIMClient.ErrorCode e) {

                                }
                            });
                        } else if (conversationList.get(position).getConversationType().equals(Conversation.ConversationType.PRIVATE + "")) {
                            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, conversationList.get(position).getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    try {
                                        conversationList.remove(position);
                                        imAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {

                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * 刷新
     */
    public void refreshRongYunData() {
        // Marks the next getGroup call as a full rebuild, then runs it.
        isClear = true;
        getGroup();


    }

    /**
     * Reads the conversations synchronously, rebuilds every row with type, target id, unread
     * count, time and a preview, and gathers group and private ids. It then fires the two server
     * lookups, whose callbacks fill in names and images asynchronously. The two callbacks may
     * finish in either order; each writes only its own fields, then notifies the adapter.
     */
    public void getGroup() {

        if (isClear && GrongyunList != null) {
            GrongyunList.clear();
        }

        // A synchronous query for GROUP and PRIVATE conversations. The result is checked for null
        // below.
        GrongyunList = RongIMClient.getInstance().getConversationList(Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);
        if (isClear) {
            // Rows are cleared and the adapter notified at once, so the list shows empty until the
            // refill below notifies it again.
            conversationList.clear();
            imAdapter.notifyDataSetChanged();
            // Emptying the buffers stops ids from the previous refresh from being sent again.
            sb1.setLength(0);
            sb2.setLength(0);
        }
        if (GrongyunList != null && GrongyunList.size() > 0) {
            for (int i = 0; i < GrongyunList.size(); i++) {

                RongYunConversationGroupBean bean = new RongYunConversationGroupBean();
                // The type is stored as a string, which is what the click, delete and getView
                // branches compare against.
                bean.setConversationType(GrongyunList.get(i).getConversationType() + "");
                bean.setTargetId(GrongyunList.get(i).getTargetId());
                bean.setUnreadMessageCount(GrongyunList.get(i).getUnreadMessageCount());
                bean.setReceivedTime(GrongyunList.get(i).getReceivedTime());

                // Maps the latest message to the preview text. A text message shows its content,
                // and each other listed type shows a fixed label. A message of an unlisted type
                // leaves the preview unset on the new bean.
                if (GrongyunList.get(i).getLatestMessage() instanceof TextMessage) {
                    bean.setLatestMessage(((TextMessage) GrongyunList.get(i).getLatestMessage()).getContent());
                }
                if (GrongyunList.get(i).getLatestMessage() instanceof VoiceMessage) {
                    bean.setLatestMessage("语音消息");
                }
                if (GrongyunList.get(i).getLatestMessage() instanceof RichContentMessage) {
                    bean.setLatestMessage("图文消息");
                }
                if (GrongyunList.get(i).getLatestMessage() instanceof ImageMessage) {
                    bean.setLatestMessage("图片消息");
                }
                if (GrongyunList.get(i).getLatestMessage() instanceof LocationMessage) {
                    bean.setLatestMessage("地理位置消息");
                }
                if (GrongyunList.get(i).getLatestMessage() instanceof InformationNotificationMessage) {
                    bean.setLatestMessage("系统消息");
                }
                if (GrongyunList.get(i).getLatestMessage() instanceof RYProductMessage) {
                    bean.setLatestMessage("商品消息");
                }
                if (GrongyunList.get(i).getLatestMessage() instanceof RYOrderMessage) {
                    bean.setLatestMessage("订单消息");
                }

                // Rows are appended in the order the client returned, so row indexes follow that
                // order.
                conversationList.add(bean);

                if (GrongyunList.get(i).getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    // For group targets g1 then g2, sb1 becomes ",g1,g2" and substring(1) gives
                    // "g1,g2".
                    sb1.append("," + GrongyunList.get(i).getTargetId());
                    groupIdString = sb1.toString().substring(1);
                } else if (GrongyunList.get(i).getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                    sb2.append("," + GrongyunList.get(i).getTargetId());
                    memberIdString = sb2.toString().substring(1);
                }
            }


            // The group lookup is sent only when at least one group id was collected.
            if (StringUtils.isNotEmpty(groupIdString) && conversationList.size() > 0) {
                MyNet.Inst().btgroups(ChatMainActivity.this, token, merchant_id, groupIdString, new ApiCallback() {

                    @Override
                    public void onNetError(String error) {
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {

                        try {
                            if (isClear) {
                                tempGroup.clear();
                            }
                            // The reply's "data" field is parsed as a JSON array of beans. A parse
                            // failure lands in the catch, leaving the group rows without names or
                            // logos and groupIdString not reset.
                            tempGroup.addAll(JSON.parseArray(data.getString("data"), RongYunConversationGroupBean.class));
                            // Checks every reply against every row. A matching group_id copies the
                            // group name into both title and group_name, and copies the logo.
                            for (int j = 0; j < tempGroup.size(); j++) {
                                for (int j2 = 0; j2 < conversationList.size(); j2++) {
                                    if (tempGroup.get(j).getGroup_id().equals(conversationList.get(j2).getTargetId())) {
                                        conversationList.get(j2).setConversationTitle(tempGroup.get(j).getGroup_name());
                                        conversationList.get(j2).setGroup_logo(tempGroup.get(j).getGroup_logo());
                                        conversationList.get(j2).setGroup_name(tempGroup.get(j).getGroup_name());
                                    }
                                }
                            }
                            // Group rows are redrawn, and the id string is cleared only after a
                            // successful merge.
                            imAdapter.notifyDataSetChanged();
                            groupIdString = "";
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        // Server-reported errors are shown in a one-button alert with the reply's
                        // "msg" text.
                        AlertHelper.create1BTAlert(ChatMainActivity.this, data.getString("msg"));
                    }
                });
            }

        }

        // This sits outside the conversation check. When the client returned no conversations, the
        // rows were just cleared, so the size check skips the request.
        if (StringUtils.isNotEmpty(memberIdString) && conversationList.size() > 0) {
            MyNet.Inst().btusers(ChatMainActivity.this, token, merchant_id, memberIdString, new ApiCallback() {

                @Override
                public void onNetError(String error) {
                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    if (isClear) {
                        tempMember.clear();
                    }
                    try {
                        tempMember.addAll(JSON.parseArray(data.getString("data"), RongYunConversationGroupBean.class));
                        for (int j = 0; j < tempMember.size(); j++) {
                            for (int j2 = 0; j2 < conversationList.size(); j2++) {
                                // A matching user_id copies the name, avatar, auth_name and
                                // time_out used by the private-row branch of getView.
                                if (tempMember.get(j).getUser_id().equals(conversationList.get(j2).getTargetId())) {
                                    conversationList.get(j2).setConversationTitle(tempMember.get(j).getUser_name());
                                    conversationList.get(j2).setLogo(tempMember.get(j).getLogo());
                                    conversationList.get(j2).setUser_name(tempMember.get(j).getUser_name());
                                    conversationList.get(j2).setAuth_name(tempMember.get(j).getAuth_name());
                                    conversationList.get(j2).setTime_out(tempMember.get(j).getTime_out());
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Unlike the group reply, this redraw and the id reset run even when parsing
                    // failed.
                    imAdapter.notifyDataSetChanged();
                    memberIdString = "";
                }

                @Override
                public void onDataError(JSONObject data) {
                    AlertHelper.create1BTAlert(ChatMainActivity.this, data.getString("msg"));
                }
            });
        }
    }

    /**
     * 64----刷新会话列表、68----显示新伙伴提示、69----隐藏新伙伴提示
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The "type" extra selects the action, and a missing extra falls back to TYPE_NONE,
            // which matches no branch.
            int t = arg1.getIntExtra("type", BroadcastDefine.TYPE_NONE);
            if (t == BroadcastDefine.TYPE_IM_CONVERSATION) {
                refreshRongYunData();
            } else if (t == BroadcastDefine.CHAT_YES_NEWPATNER) {//显示
                // Shows the new partner badge, printing a debug line.
                System.out.println("显示");
                tv_newpartnernum.setVisibility(View.VISIBLE);
            } else if (t == BroadcastDefine.CHAT_NO_NEWPATNER) {
                tv_newpartnernum.setVisibility(View.GONE);
                System.out.println("隐藏");
            }
        }

    };

    /**
     * Adapter indexes map one-to-one onto conversationList. The ListView itself adds the header's
     * offset before calling back into click handlers.
     */
    class ImAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public Object getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids change whenever rows are removed or
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row layout only when no recycled view is offered, and caches its child
            // views in a ViewHolder tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ChatMainActivity.this).inflate(R.layout.activity_chat_item, null);
                holder.chat_content = (TextView) convertView.findViewById(R.id.chat_content);
                holder.chat_name = (TextView) convertView.findViewById(R.id.chat_name);
                holder.chat_num = (TextView) convertView.findViewById(R.id.chat_num);
                holder.qcb = (CircleImageView) convertView.findViewById(R.id.qcb);
                holder.cv_wxstate = (CircleImageView) convertView.findViewById(R.id.cv_wxstate);
                holder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);
                holder.tv_band = (TextView) convertView.findViewById(R.id.tv_band);
                holder.items = (RelativeLayout) convertView.findViewById(R.id.items);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Group rows fall back to an empty name and the default group logo. This way, a
            // recycled view does not show the previous row's name or image.
            if (conversationList.get(position).getConversationType().equals(Conversation.ConversationType.GROUP + "")) {
                // If group_name is empty the name is cleared.
                if (StringUtils.isNotEmpty(conversationList.get(position).getGroup_name())) {
                    holder.chat_name.setText(conversationList.get(position).getGroup_name());
                } else {
                    holder.chat_name.setText("");
                }
                if (StringUtils.isNotEmpty(conversationList.get(position).getGroup_logo())) {
                    ImageLoader.getInstance().displayImage(conversationList.get(position).getGroup_logo(), holder.qcb);
                } else {
                    holder.qcb.setImageResource(R.drawable.group_default_logo);
                }
                holder.chat_content.setText(conversationList.get(position).getLatestMessage());
                // receivedTime is converted by TimeUtil.getTime and then formatted for display by
                // handTime.
                holder.chat_time.setText(TimeUtil.handTime(TimeUtil.getTime(conversationList.get(position).getReceivedTime())));
                // An unread count of 0 hides the badge, 100 or more shows "99+", and anything else
                // shows the number. For example, 7 shows "7" and 150 shows "99+".
                if (conversationList.get(position).getUnreadMessageCount() == 0) {
                    holder.chat_num.setVisibility(View.GONE);
                } else if (conversationList.get(position).getUnreadMessageCount() >= 100) {
                    holder.chat_num.setVisibility(View.VISIBLE);
                    holder.chat_num.setText("99+");
                } else {
                    holder.chat_num.setVisibility(View.VISIBLE);
                    holder.chat_num.setText(conversationList.get(position).getUnreadMessageCount() + "");
                }
                // Group rows never show the state icon or the auth badge.
                holder.cv_wxstate.setVisibility(View.GONE);
                holder.tv_band.setVisibility(View.GONE);
            } else if (conversationList.get(position).getConversationType().equals(Conversation.ConversationType.PRIVATE + "")) {
                holder.chat_time.setText(TimeUtil.handTime(TimeUtil.getTime(conversationList.get(position).getReceivedTime())));
                holder.chat_content.setText(conversationList.get(position).getLatestMessage());
                if (conversationList.get(position).getUnreadMessageCount() == 0) {
                    holder.chat_num.setVisibility(View.GONE);
                } else if (conversationList.get(position).getUnreadMessageCount() >= 100) {
                    holder.chat_num.setVisibility(View.VISIBLE);
                    holder.chat_num.setText("99+");
                } else {
                    holder.chat_num.setVisibility(View.VISIBLE);
                    holder.chat_num.setText(conversationList.get(position).getUnreadMessageCount() + "");
                }
                // The pattern matches when the target id contains at least one ASCII letter
                // anywhere. For example, "UNITEUSER_8" and "abc12" match while "4521" does not.
                String regex = ".*[a-zA-Z]+.*";
                Matcher m = Pattern.compile(regex).matcher(conversationList.get(position).getTargetId());
                if (m.matches()) {//Targetid含字母时：含UNITEUSER_的按用户显示，否则为游客；不含字母的是商家
                    if (conversationList.get(position).getTargetId().contains("UNITEUSER_")) {
                        // The name is set only when one is present. Otherwise the text view keeps
                        // its earlier value.
                        if (StringUtils.isNotEmpty(conversationList.get(position).getUser_name())) {
                            holder.chat_name.setText(conversationList.get(position).getUser_name());
                        }
                        if (StringUtils.isNotEmpty(conversationList.get(position).getLogo())) {
                            ImageLoader.getInstance().displayImage(conversationList.get(position).getLogo(), holder.qcb);
                        } else {
                            holder.qcb.setImageResource(R.drawable.person_default_logo);
                        }
                        if (StringUtils.isNotEmpty(conversationList.get(position).getAuth_name())) {
                            holder.tv_band.setVisibility(View.VISIBLE);
                            holder.tv_band.setText(conversationList.get(position).getAuth_name());
                        } else {
                            holder.tv_band.setVisibility(View.GONE);
                        }
                        // A time_out of "0" shows the grey state background and "1" the green one.
                        // Any other non-empty value shows the icon with its background left as it
                        // was.
                        if (StringUtils.isNotEmpty(conversationList.get(position).getTime_out())) {
                            holder.cv_wxstate.setVisibility(View.VISIBLE);
                            if (conversationList.get(position).getTime_out().equals("0")) {
                                holder.cv_wxstate.setBackgroundResource(R.drawable.chat_item__hui);
                            } else if (conversationList.get(position).getTime_out().equals("1")) {
                                holder.cv_wxstate.setBackgroundResource(R.drawable.chat_item_green);
                            }
                        } else {
                            holder.cv_wxstate.setVisibility(View.GONE);
                        }
                    } else {
                        // Guest rows set the name and avatar and hide the badge and state views.
                        holder.chat_name.setText("游客");
                        holder.qcb.setImageResource(R.drawable.person_default_logo);
                        holder.cv_wxstate.setVisibility(View.GONE);
                        holder.tv_band.setVisibility(View.GONE);
                    }
                } else {
                    // Ids without letters use the member lookup's name and avatar, falling back to
                    // the default person logo, and hide the state icon and auth badge.
                    if (StringUtils.isNotEmpty(conversationList.get(position).getUser_name())) {
                        holder.chat_name.setText(conversationList.get(position).getUser_name());
                    }
                    if (StringUtils.isNotEmpty(conversationList.get(position).getLogo())) {
                        ImageLoader.getInstance().displayImage(conversationList.get(position).getLogo(), holder.qcb);
                    } else {
                        holder.qcb.setImageResource(R.drawable.person_default_logo);
                    }
                    holder.cv_wxstate.setVisibility(View.GONE);
                    holder.tv_band.setVisibility(View.GONE);
                }

            }

            return convertView;
        }


        /**
         * Holds the child views found once per inflated row, so getView skips repeated
         * findViewById calls on recycled views.
         */
        class ViewHolder {

            TextView chat_name;
            TextView chat_content;
            TextView chat_num;
            TextView group_name;
            TextView textView;
            TextView group_num;
            CircleImageView qcb;
            TextView chat_time, tv_band;
            CircleImageView cv_wxstate;
            RelativeLayout items;
        }
    }

    /**
     * Registers on the application context for the "com.welvonor.eopen.broadcast" action.
     * onDestroy unregisters on that same context.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        getApplicationContext().registerReceiver(bReceiver, intentFilter);

    }

    /**
     * Acts only when the popup is open. It re-enables the add button before dismissing, and the
     * popup's onDismiss listener then also resets enabled.
     */
    private void popudismiss() {
        if (chat_popup != null && chat_popup.isShowing()) {
            tv_groupchat_add.setEnabled(true);
            chat_popup.dismiss();
        }
    }

}
