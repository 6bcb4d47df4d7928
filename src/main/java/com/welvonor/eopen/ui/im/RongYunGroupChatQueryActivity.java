/*
 * Shows and edits one chat group's settings. It loads the group from the server, fills in the
 * name, nickname, logo, member count and a grid of members, and keeps two RongIM conversation
 * switches in step: do-not-disturb and pin to top. onCreate reads session values and the
 * "group_id" and "title" extras before initView runs, and initView ends by calling loadMore.
 * loadMore's success callback attaches the listeners that depend on whether the current user
 * created the group, then calls getIsAt, which fills the list that the add-member button needs.
 * Results from the picture, rename and member screens come back through onActivityResult. A
 * broadcast receiver reloads the group until onDestroy unregisters it.
 */
package com.welvonor.eopen.ui.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.RongYunQueryGroupBean;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group state lives in fields that network callbacks, click listeners and onActivityResult all
 * share. Anonymous listeners read these fields when they are clicked, not when they are created,
 * so a reload changes what an existing listener sends.
 */
public class RongYunGroupChatQueryActivity extends BaseActivity {


    RelativeLayout rl_groupall, rl_grouplogo, rl_groupname;
    CircleImageView cv_groupicon;
    MyGridView mv_groupmember;
    SwitchButton sb_nomessage, sb_stick;
    TextView right_text;

    private MyApp myApp;
    private SharedPreferences sp;
    private Dialog dialog = null;

    private Boolean isClear = false;
    String token;
    LayoutInflater inflater;
    /**
     * Pixel width of one member cell. It is computed once in onCreate and copied into every loaded
     * member bean, and the adapter uses it for the cell width and for the image part of the cell
     * height.
     */
    int img_widthOffset;
    String merchant_id;
    String owner_id;
    private Button bt_name;
    private RelativeLayout rl_groupnick;
    private TextView tv_nickname, tv_groupchatname, tv_allnum;
    private TextView tv_groupchat_add, tv_groupchat_delete;
    /**
     * Filled by getIsAt after each successful group load. The add-member button checks only that
     * it is non-empty and passes it to the member picker.
     */
    private List<GroupBean> title_list = new ArrayList<>();
    /**
     * Group id from the launching intent. It keys the RongIM conversation calls and the
     * get_group_info request, while the server's own id goes into getGroup_idString.
     */
    private String group_idString = "";
    private String titleString = "";
    /**
     * Replaced on every successful load. The exit, dismiss and member-list listeners read its
     * group id and my_id at click time.
     */
    RongYunQueryGroupBean rongYunQueryGroupBean = new RongYunQueryGroupBean();
    /**
     * Backing list of the member grid. loadMore appends to it and clears it only once isClear is
     * true.
     */
    private List<RongYunQueryGroupMemberBean> groupMemberList = new ArrayList<RongYunQueryGroupMemberBean>();
    RongYunGroupMemberAdapter likeAdapter;


    /**
     * Holds at most one entry, the path of the latest cropped logo. When it is non-empty,
     * addGroupLoadMore uses the multipart upload instead of the plain request, and the file is
     * deleted after a successful upload or in onDestroy.
     */
    private ArrayList<UploadGoodsBean> img_uri = new ArrayList<>();

    /**
     * Absolute path of the cropped image on display. It lets a later crop with a different path
     * delete the earlier file before replacing it.
     */
    private String activity_logo;


    /**
     * getGroup_idString comes from the server response, getGroup_nameString is read from the name
     * view when Done is clicked, and getGroupNameString is the name returned by the rename screen
     * (request 60).
     */
    private String getGroup_idString, getGroup_nameString, getGroupNameString = "";
    private String getOwner_nameString = "";
    private String getOwner_nickString = "";
    /**
     * Owner nickname if present, otherwise owner name. It is shown on screen and handed to the
     * nickname screen.
     */
    private String nameString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rongyun_group_query);
        Config.ScreenMap = Config.getScreenSize(this, this);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        WindowManager wm = this.getWindowManager();

        Display display = wm.getDefaultDisplay();

        // Width left after three 10dp gaps, split four ways. For example, a 1080px display at a
        // scale where 10dp is 30px gives (1080 - 90) / 4 = 247 with integer division.
        img_widthOffset = (display.getWidth() - DbTOPxUtil.dip2px(this, 10) * 3) / 4;

        Intent intent = getIntent();
        // Both extras are read before initView, which uses titleString for the header and
        // group_idString for the RongIM reads and the first load.
        group_idString = intent.getStringExtra("group_id");
        titleString = intent.getStringExtra("title");

        // initView must run before initReceiver's broadcasts can call loadMore, because loadMore
        // writes to views that initView looks up.
        initView();

        initReceiver();
    }

    /**
     * Looks up views and attaches the listeners that do not depend on the group's data, reads the
     * local RongIM switch states, and starts the first load. The creator-only listeners are added
     * later in loadMore's callback.
     */
    public void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        right_text = (TextView) findViewById(R.id.right_text);
        View left_RL = findViewById(R.id.left_RL);
        View right_RL = findViewById(R.id.right_RL);

        // The header falls back to a fixed title when no "title" extra was passed.
        if (StringUtils.isNotEmpty(titleString)) {
            top_tittle.setText(titleString);
        } else {
            top_tittle.setText("修改群");
        }

        // 切换昵称界面
        rl_groupnick = (RelativeLayout) findViewById(R.id.rl_groupnick);
        // 全部群成员
        rl_groupall = (RelativeLayout) findViewById(R.id.rl_groupall);
        cv_groupicon = (CircleImageView) findViewById(R.id.cv_groupicon);
        rl_grouplogo = (RelativeLayout) findViewById(R.id.rl_grouplogo);
        rl_groupname = (RelativeLayout) findViewById(R.id.rl_groupname);
        tv_groupchatname = (TextView) findViewById(R.id.tv_groupchatname);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_allnum = (TextView) findViewById(R.id.tv_allnum);
        tv_groupchat_add = (TextView) findViewById(R.id.tv_groupchat_add);
        tv_groupchat_delete = (TextView) findViewById(R.id.tv_groupchat_delete);
        mv_groupmember = (MyGridView) findViewById(R.id.mv_groupmember);


        bt_name = (Button) findViewById(R.id.bt_name);
        sb_nomessage = (SwitchButton) findViewById(R.id.sb_nomessage);
        sb_stick = (SwitchButton) findViewById(R.id.sb_stick);

        left_RL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        right_RL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name comes from the on-screen view, which holds either the server name or
                // the text returned by the rename screen.
                getGroup_nameString = tv_groupchatname.getText().toString();
                // The alert mentions only the name, but the check also covers getGroup_idString,
                // which is set only by a successful loadMore.
                if (!StringUtils.isNotEmpty(getGroup_nameString) || getGroup_nameString.equals("") || !StringUtils.isNotEmpty(getGroup_idString) || getGroup_idString.equals("")) {
                    AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, "群名不能为空");
                } else {
                    addGroupLoadMore();
                }
            }
        });



        //切换昵称界面
        rl_groupnick.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the nickname screen without asking for a result. This screen refreshes
                // only when a matching broadcast arrives.
                Intent intent = new Intent(RongYunGroupChatQueryActivity.this, RongYunUpdateNickActivity.class);
                intent.putExtra("group_id", getGroup_idString);
                intent.putExtra("nick_name", nameString);
                startActivity(intent);

            }
        });
        // The pin state is read synchronously from the local conversation, and a missing
        // conversation counts as not pinned. Both RongIM blocks are skipped when the client is
        // unavailable, leaving the switches at their layout defaults.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            Conversation conversation = RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.GROUP, group_idString);
            if (conversation != null) {
                System.out.println("推荐状态--" + conversation.isTop());
                sb_stick.setChecked(conversation.isTop());
            } else {
                sb_stick.setChecked(false);
            }

        }
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            // The notification status arrives asynchronously. An error or a null status leaves the
            // switch unchanged.
            RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(Conversation.ConversationType.GROUP, group_idString, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    if (conversationNotificationStatus != null) {
                        System.out.println(conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                        sb_nomessage.setChecked(conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                    }

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
        //免打扰
        sb_nomessage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isChecked = ((SwitchButton) v).isChecked();
                // isChecked is the switch's new state: checked is DO_NOT_DISTURB, as the switch is
                // set from the stored status above.
                Conversation.ConversationNotificationStatus status = isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY;

                // The status goes to the group conversation named by the intent's group id, not
                // the server-returned id. A failure is reported with the RongIM error code as the
                // alert text.
                RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.GROUP, group_idString, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        System.out.println(conversationNotificationStatus);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, errorCode + "");
                    }
                });
            }
        });

        //置顶
        sb_stick.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * 设置当前会话置顶状态。
                 *
                 * @param type        会话类型
                 * @param targetId    目标Id
                 * @param isTop       要设置的值: true 为置顶，false 为取消置顶。
                 * @param callback    回调
                 */
                boolean isChecked = ((SwitchButton) v).isChecked();
                System.out.println("--推荐-操作-" + isChecked);
                // isChecked is the switch's new state, set above from isTop.
                RongIM.getInstance().getRongIMClient().setConversationToTop(Conversation.ConversationType.GROUP, group_idString, isChecked, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        System.out.println("-----成功--" + aBoolean);

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });

            }
        });

        //添加群成员
        tv_groupchat_add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // title_list stays empty until getIsAt has succeeded after a group load, so the
                // alert also appears when the button is pressed early. The picker's reply arrives
                // as request 61.
                if (title_list.size() > 0 && StringUtils.isNotEmpty(getGroup_idString) && !getGroup_idString.equals("")) {
                    Intent intent = new Intent(RongYunGroupChatQueryActivity.this, RongYunMemberActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("title_list", (Serializable) title_list);
                    b.putString("group_id", getGroup_idString);
                    intent.putExtras(b);
                    startActivityForResult(intent, 61);
                } else {
                    AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, "抱歉,没有可以添加的群成员");
                }
            }
        });
        // First load, made after every view and static listener is ready, because the callback
        // writes to these views.
        loadMore();
    }

    /**
     * Listens for the app-wide broadcast action and lets the receiver filter on the "type" extra.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvonor.eopen.broadcast");
        // Registered on the application context and unregistered in onDestroy. Both types 62 and
        // 63 reload the group; any other type, including a missing extra (default 101), is ignored.
        getApplicationContext().registerReceiver(bReceiver, filter);
    }

    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int t = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
            if (t == BroadcastDefine.TYPE_GROUP_CHAT_QUERY_REFRESH) {
                loadMore();
            } else if (t == BroadcastDefine.TYPE_IM_CHAT_UPDATENICK) {
                loadMore();
            }
        }
    };


    /**
     * Fetches the group with the session token, merchant id and intent group id. On success it
     * rebuilds every group view, the member grid and the role-dependent listeners, then chains
     * into getIsAt. Network and data errors show only an alert.
     */
    public void loadMore() {
        // Clearing happens before the request is sent, so on reloads the response fully replaces
        // the old members. On the first call isClear is still false and the list is empty anyway.
        if (isClear) {
            groupMemberList.clear();
        }

        MyNet.Inst().get_group_info(this, token, merchant_id, group_idString, new ApiCallback() {

            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data);
            }

            @SuppressWarnings("static-access")
            @Override
            public void onDataSuccess(JSONObject data) {
                // The response's "data" string is parsed into a new bean, which replaces the
                // previous one for every listener that reads it later.
                rongYunQueryGroupBean = JSON.parseObject(data.getString("data"), RongYunQueryGroupBean.class);

                getOwner_nameString = rongYunQueryGroupBean.getOwner_name();
                getOwner_nickString = rongYunQueryGroupBean.getOwner_nick();
                getGroup_idString = rongYunQueryGroupBean.getGroup_id();
                // Appends the members, which relies on the clear at the top of loadMore to avoid
                // duplicates on reloads.
                groupMemberList.addAll(rongYunQueryGroupBean.getUser_list());

                // Creator check: the creator gets the Done button and clickable logo and name
                // rows. Any other member has them hidden or made unclickable.
                if (rongYunQueryGroupBean.getCreate_id().equals(owner_id)) {
                    right_text.setVisibility(View.VISIBLE);
                    right_text.setText("完成");
                    rl_grouplogo.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            img();
                        }
                    });
                    rl_groupname.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The current name is passed only when present, and the rename
                            // screen's answer comes back through request code 60.
                            if (StringUtils.isNotEmpty(tv_groupchatname.getText())) {
                                Intent intent = new Intent(RongYunGroupChatQueryActivity.this, RongYunGroupChatUpdateActivity.class);
                                intent.putExtra("groupchatname", tv_groupchatname.getText());
                                startActivityForResult(intent, 60);
                            } else {
                                Intent intent = new Intent(RongYunGroupChatQueryActivity.this, RongYunGroupChatUpdateActivity.class);
                                startActivityForResult(intent, 60);
                            }
                        }
                    });
                } else {
                    right_text.setVisibility(View.GONE);
                    rl_grouplogo.setClickable(false);
                    rl_groupname.setClickable(false);
                }

                // A member's group nickname wins, and the account name is the fallback when the
                // nickname is empty.
                if (StringUtils.isNotEmpty(getOwner_nickString)) {
                    nameString = getOwner_nickString;
                } else {
                    nameString = getOwner_nameString;
                }

                tv_nickname.setText(nameString);

                // Once the user has renamed the group on this screen, reloads keep showing that
                // name instead of the server's.
                if (StringUtils.isNotEmpty(getGroupNameString)) {
                    tv_groupchatname.setText(getGroupNameString);
                } else {
                    tv_groupchatname.setText(rongYunQueryGroupBean.getGroup_name());
                }


                if (StringUtils.isNotEmpty(rongYunQueryGroupBean.getGroup_logo())) {
                    ImageLoader.getInstance().displayImage(rongYunQueryGroupBean.getGroup_logo(), cv_groupicon);
                }

                // The count comes from the server's user_num, which can differ from the grid,
                // since the adapter shows at most 40 cells.
                tv_allnum.setText("全部群成员(" + rongYunQueryGroupBean.getUser_num() + ")");

                // Set only after a success, so the next loadMore clears the list before fetching
                // again.
                isClear = true;
                // Gives each member bean the shared cell width, which the adapter reads through
                // getWidthOffset.
                for (int i = 0; i < groupMemberList.size(); i++) {
                    for (int j = 0; j < groupMemberList.size(); j++) {
                        groupMemberList.get(i).setWidthOffset(img_widthOffset);
                    }
                }
                // A fresh adapter is set on every load. It reads groupMemberList directly rather
                // than keeping a copy.
                likeAdapter = new RongYunGroupMemberAdapter();
                mv_groupmember.setAdapter(likeAdapter);
                likeAdapter.notifyDataSetChanged();

                rl_groupall.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends the whole member list, not just the first 40 shown in the grid,
                        // along with the server group id.
                        Intent intent = new Intent(RongYunGroupChatQueryActivity.this, RongYunGroupMemberMoreActivity.class);
                        intent.putExtra("groupMemberList", (Serializable) groupMemberList);
                        intent.putExtra("group_id", rongYunQueryGroupBean.getGroup_id());
                        startActivity(intent);
                    }
                });
                tv_groupchat_delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RongYunGroupChatQueryActivity.this, RongYunGroupChatDeleActivity.class);
                        intent.putExtra("groupMemberList", (Serializable) groupMemberList);
                        intent.putExtra("group_id", rongYunQueryGroupBean.getGroup_id());
                        startActivity(intent);
                    }
                });
                // Same creator test as above. The creator also gets the remove-member entry and a
                // dismiss action, while other members get an exit action using their own my_id
                // from the response.
                if (owner_id.equals(rongYunQueryGroupBean.getCreate_id())) {
                    tv_groupchat_delete.setVisibility(View.VISIBLE);
                    bt_name.setText("解除该群");
                    bt_name.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dismissGroup(rongYunQueryGroupBean.getGroup_id());
                        }
                    });

                } else {
                    tv_groupchat_delete.setVisibility(View.GONE);
                    bt_name.setText("退出该群");
                    bt_name.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            exitGroup(rongYunQueryGroupBean.getMy_id(), rongYunQueryGroupBean.getGroup_id());
                        }
                    });
                }
                // Runs only after a successful group load, so title_list is refreshed along with
                // each reload.
                getIsAt();
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Requests the partner group list with fixed string arguments, and replaces title_list with
     * the GroupBean array found at data.data. Network errors are ignored, and data errors show the
     * server's msg.
     */
    public void getIsAt() {
        MyNet.Inst().myPartnerGroup(this, token, merchant_id, "1", "1000", "2", new ApiCallback() {

            @Override
            public void onNetError(String data) {

            }

            @Override
            public void onDataSuccess(JSONObject data) {
                System.out.println("data---" + data);
                if (data != null) {
                    // title_list is cleared before addAll, so each reload replaces the previous
                    // response. The add-member button only checks that the list is
                    // non-empty.
                    title_list.clear();
                    title_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), GroupBean.class));
                }

            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
            }
        });
    }


    /**
     * Removes the given user from the group on the server. The dialog field is shared with
     * dismissGroup and is created only when it is null.
     */
    public void exitGroup(String user_id, String group_id) {
        if (dialog == null) {
            dialog = ProgressBarHelper.createWindowsBar(RongYunGroupChatQueryActivity.this);
        }
        MyNet.Inst().group_del_user(RongYunGroupChatQueryActivity.this, token, merchant_id, user_id, group_id, new ApiCallback() {

            @Override
            public void onNetError(String data) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On a network error, the field now holds the alert, so the next exit or dismiss
                // call reuses that dialog instead of creating a new progress bar.
                dialog = AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Shows the server's msg and closes the screen right after.
                AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
                finish();
            }

            @Override
            public void onDataError(JSONObject data) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Deletes the whole group on the server by id. It uses the same shared dialog and the same
     * dismiss-then-alert pattern as exitGroup, and finishes on success.
     */
    public void dismissGroup(String group_id) {
        if (dialog == null) {
            dialog = ProgressBarHelper.createWindowsBar(RongYunGroupChatQueryActivity.this);
        }
        MyNet.Inst().group_del(RongYunGroupChatQueryActivity.this, token, merchant_id, group_id, new ApiCallback() {

            @Override
            public void onNetError(String data) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
                finish();
            }

            @Override
            public void onDataError(JSONObject data) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Sheet index 0 starts the camera and index 1 the gallery. Any other index and a cancel do
     * nothing.
     */
    private void img() {
        ActionSheet.showPhotoSheet(this, new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        showTakePicture();
                        break;
                    case 1:
                        showChoosePicture();
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void showTakePicture() {
        // The output URI is stored in a static ImageUtils field so onActivityResult can find the
        // photo, since the camera branch there does not read the returned intent.
        ImageUtils.imageUriFromCamera = ImageUtils.createImagePathUri(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);
        startActivityForResult(intent, ImageUtils.GET_IMAGE_BY_CAMERA);
    }

    private void showChoosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 is matched by the gallery branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 当调用相机或相册或裁剪后所触发的方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picture flow: the gallery (1) or the camera result goes to cropImage, whose CROP_IMAGE
        // result updates the preview and img_uri. Code 60 carries the new group name, and code 61
        // carries the member picker's reply.
        switch (requestCode) {
            //相册
            case 1:
                // The gallery branch checks only for a non-null intent, not resultCode.
                if (data != null) {
                    ImageUtils.cropImage(this, data.getData(), true);
                }
                break;

            case 60:
                if (data != null) {
                    // The new name is kept in getGroupNameString so later reloads do not overwrite
                    // it with the server's name.
                    getGroupNameString = data.getExtras().getString("getGroupchatname");
                    tv_groupchatname.setText(getGroupNameString);
                }
                break;

            case 61:
                if (data != null) {
                    Bundle b = data.getExtras();
                    // The picker's reply is stored in three fields by these keys.
                    supply_name = b.getString("supplys_name");
                    supply_num = b.getString("supplys_num");
                    user_ids = b.getString("user_ids");
                }
                break;

            // 调用系统相机返回
            case ImageUtils.GET_IMAGE_BY_CAMERA:
                if (ImageUtils.imageUriFromCamera != null && resultCode == Activity.RESULT_OK) {
                    ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera, true);
                }
                break;
            //调用系统裁剪
            case ImageUtils.CROP_IMAGE:
                if (ImageUtils.cropImageUri != null && data != null && resultCode == Activity.RESULT_OK) {
                    // First crop: activity_logo is empty, so the image is shown and its path
                    // recorded. A later crop with a different path deletes the old file first. A
                    // crop with the same path changes nothing here, but img_uri is still rebuilt
                    // below.
                    if (StringUtils.isNotEmpty(activity_logo)) {
                        if (!ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri).equals(activity_logo)) {
                            DeleteFileUtil.deleteFile(activity_logo);
                            cv_groupicon.setImageBitmap(ImageUtils.convertToBitmap(ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri), 100, 100));
                            activity_logo = ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri);
                        }

                    } else {
                        cv_groupicon.setImageBitmap(ImageUtils.convertToBitmap(ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri), 100, 100));
                        activity_logo = ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri);
                    }
                    // Keeps exactly one entry, the latest crop, so only that file is uploaded as
                    // the group logo.
                    img_uri.clear();
                    img_uri.add(new UploadGoodsBean(activity_logo, false));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the same application context used in initReceiver. It then deletes any
        // cropped logo file still listed, for example when the screen closes without a successful
        // upload.
        getApplicationContext().unregisterReceiver(bReceiver);
        if (img_uri != null && img_uri.size() != 0) {
            for (int i = 0; i < img_uri.size(); i++) {
                if (img_uri.get(i) != null) {
                    DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
                }
            }
        }

    }

    /**
     * Saves the group name, and the logo if one was cropped. With no logo it makes the plain
     * rygroup request. Otherwise it builds a multipart post with the logo under the "group_logo"
     * field. Both paths finish the screen on success.
     */
    private void addGroupLoadMore() {
        if (img_uri.size() == 0) {
            MyNet.Inst().rygroup(this, token, merchant_id, getGroup_nameString, getGroup_idString, new ApiCallback() {

                @Override
                public void onNetError(String data) {
                    AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data);

                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
                    finish();
                }

                @Override
                public void onDataError(JSONObject data) {
                    AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
                }

            });
        } else {
            // This rygroup overload is used only to get the URL and the version, time and noncestr
            // values that are copied into the form fields.
            UrlBean url = MyNet.Inst().rygroup(this, token, merchant_id, getGroup_nameString, getGroup_idString);
            Map<String, String> params = new HashMap<String, String>();
            params.put("version", url.getVersion());
            params.put("time", url.getTime());
            params.put("noncestr", url.getNoncestr());
            params.put("token", token);
            params.put("merchant_id", merchant_id);
            params.put("group_name", getGroup_nameString);
            params.put("group_id", getGroup_idString);

            CustomAlertDialog progressDialog = new CustomAlertDialog(this);
            System.out.println("-uri-" + url.getApiUri());
            System.out.println("-img_uri-" + img_uri);
            HttpMultipartPost httpMultipartPost = new HttpMultipartPost(this, progressDialog, url.getApiUri(), "group_logo", img_uri, params, new UploadCallback() {

                @Override
                public void onSuccessData(JSONObject data) {
                    // After a successful upload the local files are deleted before the screen
                    // closes. On error they stay listed, so onDestroy still deletes them.
                    for (int i = 0; i < img_uri.size(); i++) {
                        if (img_uri.get(i) != null) {
                            DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
                        }
                    }
                    AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
                    finish();

                }

                @Override
                public void onEorrData(JSONObject data) {
                    AlertHelper.create1BTAlert(RongYunGroupChatQueryActivity.this, data.getString("msg"));
                }

            });
            httpMultipartPost.execute();
        }
    }

    /**
     * Set from the member picker's reply (request 61).
     */
    String supply_name, supply_num, user_ids;

    /**
     * Grid adapter over groupMemberList, which is read live from the activity, so calling
     * notifyDataSetChanged after a list change is enough.
     */
    class RongYunGroupMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Caps the grid at 40 cells. For example, 55 members give 40 cells and 12 members give
            // 12.
            return groupMemberList.size() <= 40 ? groupMemberList.size() : 40;
        }

        @Override
        public Object getItem(int position) {
            return groupMemberList == null ? null : groupMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rongyungroupmemberadapter_item, null);
                holder.imageView = (CircleImageView) convertView.findViewById(R.id.image);
                holder.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String nickString = "";
            // An empty nickname falls back to the account name.
            if (StringUtils.isNotEmpty(groupMemberList.get(position).getUser_nick())) {
                nickString = groupMemberList.get(position).getUser_nick();
            } else {
                nickString = groupMemberList.get(position).getUser_name();
            }
            // Names up to 6 characters are shown whole. Longer ones keep their first 5 characters
            // plus "..", so an 8-character name shows 5 characters followed by two dots.
            if (nickString.length() > 6) {
                holder.tv_member_name.setText(nickString.subSequence(0, 5) + "..");
            } else {
                holder.tv_member_name.setText(nickString);
            }
            // The cell is widthOffset wide and widthOffset plus the name view's max height tall,
            // so a 247px width gives a 247px square image area above the name.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(groupMemberList.get(position).getWidthOffset(), groupMemberList.get(position).getWidthOffset() + holder.tv_member_name.getMaxHeight());
            convertView.setLayoutParams(param);
            if (StringUtils.isNotEmpty(groupMemberList.get(position).getLogo())) {
                ImageLoader.getInstance().displayImage(groupMemberList.get(position).getLogo(), holder.imageView);
            } else {
                // Cancels any pending load so a recycled cell does not later receive the previous
                // member's picture, then shows the default person logo.
                ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundResource(R.drawable.person_default_logo);
            }


            // The final position is captured, and the listener looks up the member again at click
            // time to open their detail with their user id and account name.
            holder.imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RongYunGroupChatQueryActivity.this, RongYunGroupMemberDetailActivity.class);
                    intent.putExtra("user_id", groupMemberList.get(position).getUser_id());
                    intent.putExtra("title", groupMemberList.get(position).getUser_name());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the two child views in the cell's tag so reused cells skip findViewById.
         */
        private class Holder {
            public CircleImageView imageView;
            private TextView tv_member_name;
        }

    }
}
