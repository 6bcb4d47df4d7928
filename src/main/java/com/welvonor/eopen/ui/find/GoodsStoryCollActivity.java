/*
 * Shows a paged, pull-to-refresh list of stories tied to one product (product_id from the
 * launching intent) and lets the user reprint a story onto that product, like it, share it, open
 * its details or pictures, and reply to its comments. refreshData and loadingMore send page
 * requests whose results all arrive in the shared callback field, which appends to list, updates
 * the adapter and advances page. The Myflush instance handed to the adapter routes taps on list
 * items back here; each handler changes list entries in place and pushes the whole list to the
 * adapter again. The reply handlers fill discuss_reply, index and comment_id before showDiscuss
 * opens the input popup, and the send button in that popup reads them. Leaving through the
 * title-bar back button or the back key returns result code 208 with an ischange flag, which
 * becomes true once a reprint succeeds.
 */
package com.welvonor.eopen.ui.find;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.GoodStoryAdapter;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BigPicBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsStoryCollActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {

    private ListView listview;
    private LayoutInflater inflater;
    /**
     * title is set to 1 in onCreate and passed to the adapter; index is the list slot of the story
     * being replied to, set by the reply handlers and read by the send button.
     */
    private int position, title, index;
    private CircleImageView top_photo;
    /**
     * Stories gathered across all loaded pages; the first response after refreshData clears it,
     * because refreshData sets isClear.
     */
    private List<FriendBean> list = new ArrayList<FriendBean>();
    String search_name = "";
    private FriendBean discuss_friend, sharefriend;
    private ReplyBean discuss_reply;
    private SwipeRefreshLayout swipe_fragment_story;
    private ListView lv_fragment_story;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Dialog dialog;
    private MyApp myApp;
    private GoodStoryAdapter adpter;
    /**
     * page is the next page to request, starting at 1; page_num is the page size and is also used
     * in the end-of-data test.
     */
    int page = 1;
    int page_num = 20;
    private String comment_id = "";
    private Boolean is_item = false;
    public List<PicBean> pics = new ArrayList<PicBean>();
    private List<PicBean> img_uri = new ArrayList<PicBean>();
    private List<PicBean> pic = new ArrayList<PicBean>();

    private String user_id, owner_id, merchant_id, token, userName, product_id;
    private SharedPreferences sp;

    private View no_msg_rl;
    private View no_RL, no_img;
    private TextView no_text;
    private boolean ischange = false;

    private String load_str = "";
    private boolean isRefresh = false;
    /**
     * Set while a page request is in flight so that loadingMore drops repeated calls.
     */
    boolean isLoading = false;
    private int totalResult = 0;
    private View left_RL;
    boolean noMoreData = false;
    int pageIndex = 1, pageNumber = 20;
    private Boolean isClear = false;
    /**
     * refreshData calls next() on it before every restart, and loadingMore passes the shared
     * callback through only() for every page request.
     */
    private final LatestRequest latest = new LatestRequest();
    View invite_code;
    private InputMethodManager manager;
    private PopupWindow editWindow;
    private View view, editView;// 输入框
    private EditText replyEdit;
    private Button sendBtn;
    private int widthOffset;
    int heightOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodstorycoll_show);
        WindowManager wm = this.getWindowManager();
        // Width given to each picture cell: screen width minus 75dp and two 5dp gaps, split three
        // ways; for example, 1080px at density 3 gives (1080 - 225 - 30) / 3 = 275px.
        widthOffset = (wm.getDefaultDisplay().getWidth() - DbTOPxUtil.dip2px(this, 75) - DbTOPxUtil.dip2px(this, 5) * 2) / 3;

        Intent intent = getIntent();
        if (intent != null) {
            // product_id goes with every page request and with every reprint request.
            product_id = intent.getStringExtra("product_id");
        }
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        user_id = myApp.getUser_id();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        userName = myApp.getUserName();
        // title and the session values above must be set before intiView, because the adapter is
        // built there from owner_id, userName, title and widthOffset.
        title = 1;
        intiView();
    }

    private void intiView() {
        // The reply popup is built first, so replyEdit and editWindow exist before any list item
        // can call showDiscuss.
        initPopWindow();
        View left_RL = this.findViewById(R.id.left_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = getIntent();
                intent.putExtra("ischange", ischange);
                // Result code 208 plus ischange lets the caller know whether a reprint happened
                // while this screen was open.
                setResult(208, intent);
                finish();
            }
        });
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        no_img = no_msg_rl.findViewById(R.id.no_img);
        swipe_fragment_story = (SwipeRefreshLayout) findViewById(R.id.swipe_fragment_story);
        lv_fragment_story = (ListView) findViewById(R.id.lv_fragment_story);
        // The empty-state footer is added before setAdapter; older Android versions require
        // footers to be added first.
        lv_fragment_story.addFooterView(no_msg_rl);
        swipe_fragment_story.setOnRefreshListener(this);
        swipe_fragment_story.setOnLoadListener(this);
        adpter = new GoodStoryAdapter(this, owner_id, userName, title, widthOffset, new Myflush());
        lv_fragment_story.setAdapter(adpter);
        dialog = null;
        dialog = ProgressBarHelper.createWindowsBar(GoodsStoryCollActivity.this);
        refreshData();
    }

    /**
     * One callback serves every page request; isRefresh chooses whether it stops the pull-down
     * refresh indicator or the load-more indicator.
     */
    ApiCallback callback = new ApiCallback() {

        @Override
        public void onNetError(String arg0) {
            if (isRefresh) {
                swipe_fragment_story.setRefreshing(false, "刷新成功");
            } else {
                swipe_fragment_story.setLoading(false, "加载成功");
            }
            // Clearing isLoading lets the next pull retry the same page, because page is not
            // advanced on failure.
            isLoading = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        }

        @Override
        public void onDataSuccess(JSONObject result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // With isClear set, the first page after a refresh replaces the old rows instead of
            // being added to them.
            if (isClear) {
                list.clear();
            }
            String totalResponse = "";
            try {
                // The response holds a data object with a numeric total and an inner data array of
                // stories; a total that is not a number jumps to the catch below, which skips
                // page++ and the isLoading reset, so later loads are held off until refreshData
                // clears isLoading.
                totalResponse = result.getString("data");
                JSONObject totalObject = JSON.parseObject(totalResponse);
                totalResult = Integer.parseInt(totalObject.getString("total"));
                list.addAll(JSON.parseArray(result.getJSONObject("data").getString("data"), FriendBean.class));
                // An empty result shows the footer placeholder with its text; otherwise the footer
                // is hidden.
                if (list.size() == 0) {
                    swipe_fragment_story.setVisibility(View.VISIBLE);
                    no_msg_rl.setVisibility(View.VISIBLE);
                    no_RL.setVisibility(View.VISIBLE);
                    no_img.setVisibility(View.INVISIBLE);
                    no_text.setText("没有故事可以搬用哦~");
                } else {
                    swipe_fragment_story.setVisibility(View.VISIBLE);
                    no_RL.setVisibility(View.GONE);
                    no_msg_rl.setVisibility(View.GONE);
                }
                // widthOffset is written onto every picture of every story, earlier pages
                // included, on each response.
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < list.get(i).getPic().size(); j++) {
                        list.get(i).getPic().get(j).setWidthOffset(widthOffset);
                    }
                }
                adpter.setData(list);
                adpter.notifyDataSetChanged();
                if (isRefresh) {
                    swipe_fragment_story.setRefreshing(false, "刷新成功");
                } else {
                    swipe_fragment_story.setLoading(false, "加载成功");
                }

                isClear = false;
                // End of data is reached when nothing loaded, when the first page's total is at
                // most page_num, or when the loaded count equals total. For example, with total 45
                // and page_num 20, the list grows 20, 40, 45, and the third page sets noMoreData.
                if (list.size() == 0 ||
                        page == 1 && totalResult < page_num ||
                        page == 1 && totalResult == page_num ||
                        list.size() == totalResult) {
                    noMoreData = true;
                    if (adpter.getCount() == 0) {
                        load_str = "没有故事可以搬用哦~";
                    } else {
                        load_str = "";
                    }
                    no_text.setText(load_str);
                    isLoading = true;

                }
                // page moves on after each successful response, so the next loadingMore asks for
                // the following page; isLoading is cleared here either way, and noMoreData is what
                // stops further loads.
                page++;
                isLoading = false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            adpter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(JSONObject arg0) {
            // On a server error, page is not advanced and the placeholder row is shown again.
            if (isRefresh) {
                swipe_fragment_story.setRefreshing(false, "刷新成功");
            } else {
                swipe_fragment_story.setLoading(false, "加载成功");
            }
            isLoading = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            load_str = "没有发现";
            no_RL.setVisibility(View.VISIBLE);
            adpter.notifyDataSetChanged();
        }
    };

    /**
     * Restarts paging at page 1. isLoading and noMoreData must be reset first, because loadingMore
     * returns early if either is set. The old rows stay visible until the first response clears
     * them.
     */
    private void refreshData() {
        latest.next();
        isClear = true;
        page = 1;
        page_num = 20;
        isLoading = false;
        noMoreData = false;
        loadingMore();
    }

    /**
     * isLoading is set before the request goes out, so repeated onLoadMore calls are dropped until
     * the callback clears it.
     */
    private void loadingMore() {
        if (isLoading || noMoreData) {
            return;
        }
        isLoading = true;
        MyNet.Inst().getStoryOfproduct(this, token, merchant_id, product_id, owner_id, 2, page, page_num, latest.only(callback));
    }

    /**
     * 初始化评论的弹框
     */
    private void initPopWindow() {
        editView = inflater.inflate(R.layout.friend__replay_input, null);
        // The popup is built once and is focusable; with a background drawable and outside touch
        // enabled, touching outside it dismisses it.
        editWindow = new PopupWindow(editView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        editWindow.setOutsideTouchable(true);
        replyEdit = (EditText) editView.findViewById(R.id.reply_ET);

        sendBtn = (Button) editView.findViewById(R.id.send_msg);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            private FriendBean friend;

            @Override
            public void onClick(View v) {
                // Sending needs non-blank text and a discuss_reply prepared by one of the reply
                // handlers; otherwise the tap does nothing.
                if (StringUtils.isNotEmpty(replyEdit.getText().toString().trim()) && discuss_reply != null) {
                    String content = replyEdit.getText().toString().trim();
                    // In the is_item branch, the reply handlers have already set the nick, type
                    // and story id; the other branch fills them for a top-level comment on
                    // discuss_friend.
                    if (is_item) {
                        discuss_reply.setComment(content);
                        // Removing and re-adding at index swaps in the updated story; the new
                        // comment goes to the head of its comment list.
                        friend = list.remove(index);
                        friend.getComment_list().add(0, discuss_reply);
                        list.add(index, friend);
                    } else {
                        discuss_reply.setComment(content);
                        discuss_reply.setComment_nick(userName);
                        discuss_reply.setType("0");
                        discuss_reply.setStory_id(discuss_friend.getId());
                        friend = list.remove(index);
                        friend.getComment_list().add(0, discuss_reply);
                        list.add(index, friend);
                    }
                    adpter.setData(list);
                    adpter.notifyDataSetChanged();
                    replyEdit.setText("");
                    editWindow.dismiss();
                    // The list is updated locally first, then the comment is sent to the server.
                    addReply(discuss_reply);
                }

            }

        });
    }

    /**
     * 添加点赞的网络请求
     * 
     * @param friendBean 点赞的对象
     */
    private void addFavorite(FriendBean friendBean) {
        // The callbacks do nothing, so the count and state changed locally by toParise stay as
        // they are whatever the server answers.
        MyNet.Inst().addFavorite(this, token, merchant_id, owner_id, friendBean.getId(), new ApiCallback() {

            @Override
            public void onNetError(String arg0) {
            }

            @Override
            public void onDataSuccess(JSONObject arg0) {
            }

            @Override
            public void onDataError(JSONObject arg0) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity with the same result as the back button in the
        // title bar.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = getIntent();
        intent.putExtra("ischange", ischange);
        setResult(208, intent);
        finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callbacks the adapter invokes for taps on list items; each tapped view's tag carries the
     * bean it belongs to.
     */
    private class Myflush implements FlushListView {

        @Override
        public void flush() {
        }

        @Override
        public void showDiscussDialog(View v) {
            // 进入新的界面
            discuss_friend = (FriendBean) v.getTag();

            Intent intent = new Intent(GoodsStoryCollActivity.this, TopicDetailActivity.class);
            intent.putExtra("story_id", discuss_friend.getId());
            intent.putExtra("owner_id", discuss_friend.getOwner_id());
            startActivity(intent);
        }

        @Override
        public void toParise(View v) {
            FriendBean friend = (FriendBean) v.getTag();
            String total = friend.getFavorite_total();// 点赞个数
            TextView praise_text = (TextView) v.findViewById(R.id.favorite_text);

            // The enabled state of favorite_text serves as the like toggle: enabled means liked
            // before this tap. For example, with total "5" an enabled tap gives "4" and sends
            // delFavorite. favorite_total must be a decimal string for parseInt.
            boolean enabled = praise_text.isEnabled();
            praise_text.setEnabled(!enabled);
            if (enabled) {// 可用是true，没有从未添加过to 0 点赞
                friend.setIs_favorite("0");
                friend.setFavorite_total((Integer.parseInt(total) - 1) + "");
                delFavorite(friend);
            } else {
                friend.setIs_favorite("1");// 显示已赞，从0变成1
                friend.setFavorite_total((Integer.parseInt(total) + 1) + "");// 从原来的总数加一
                addFavorite(friend);
            }
            // The bean's stored position is used as its list index, so it must match the bean's
            // slot in list.
            int index = friend.getPosition();
            list.remove(index);
            list.add(index, friend);
            adpter.setData(list);
            adpter.notifyDataSetChanged();
        }

        /**
         * 搬用
         */
        @Override
        public void setFoucus(View v) {
            // Reprints the tapped story onto product_id. A local variable is used here, not the
            // sharefriend field; success marks ischange and reloads from page 1, and errors are
            // shown in a one-button alert.
            FriendBean sharefriend = (FriendBean) v.getTag();
            MyNet.Inst().storyReprint(GoodsStoryCollActivity.this, token, merchant_id, product_id, sharefriend.getId(), new ApiCallback() {

                @Override
                public void onNetError(String arg0) {
                    AlertHelper.create1BTAlert(GoodsStoryCollActivity.this, arg0);
                }

                @Override
                public void onDataSuccess(JSONObject arg0) {
                    ischange = true;
                    refreshData();
                }

                @Override
                public void onDataError(JSONObject arg0) {
                    AlertHelper.create1BTAlert(GoodsStoryCollActivity.this, arg0.getString("msg"));
                }
            });
        }

        /***
         * 点击分享
         */
        @Override
        public void toShare(View v) {
            sharefriend = (FriendBean) v.getTag();
            String title;
            // Title, content and logo each fall back from share_info to the story's own nick,
            // message and photo; sharing goes ahead only when all three and the url are non-empty.
            if (StringUtils.isNotEmpty(sharefriend.getShare_info().getTitle())) {
                title = sharefriend.getShare_info().getTitle();
            } else {
                title = sharefriend.getNick();
            }
            String content;
            if (StringUtils.isNotEmpty(sharefriend.getShare_info().getContent())) {
                content = sharefriend.getShare_info().getContent();
            } else {
                content = sharefriend.getMessage();
            }

            String logo;
            if (StringUtils.isNotEmpty(sharefriend.getShare_info().getLogo())) {
                logo = sharefriend.getShare_info().getLogo();
            } else {
                logo = sharefriend.getPhoto();
            }
            if (StringUtils.isNotEmpty(title) &&
                    StringUtils.isNotEmpty(content) &&
                    StringUtils.isNotEmpty(sharefriend.getUrl()) &&
                    StringUtils.isNotEmpty(logo)) {
                Share share = new Share();
                share.showShare(GoodsStoryCollActivity.this, title, content, sharefriend.getUrl(), logo);
            } else {
                AlertHelper.create1BTAlert(GoodsStoryCollActivity.this, "分享失败");
            }
        }

        @Override
        public void dynamic(View v) {
            // 进入新的界面
            discuss_friend = (FriendBean) v.getTag();
            Intent intent = new Intent(GoodsStoryCollActivity.this, TopicDetailActivity.class);
            intent.putExtra("story_id", discuss_friend.getId());
            intent.putExtra("owner_id", discuss_friend.getOwner_id());
            startActivity(intent);
        }

        /**
         * 切换 回复评论
         */
        @Override
        public void ReplytoReplyItem(View v) {
            // Replies to the user named as comment_at_nick in the tapped reply; nothing is
            // prepared when that nickname matches the current user's. Type "1" marks a reply to a
            // comment, and comment_id is kept for addReply.
            is_item = true;
            ReplyBean reply = (ReplyBean) v.getTag();
            position = reply.getPosition();
            index = reply.getIndex();

            if (!reply.getComment_at_nick().trim().equals(userName)) {
                discuss_reply = new ReplyBean();
                // The popup opens before discuss_reply is filled in, which works because the send
                // button can only be tapped after this method returns.
                showDiscuss("回复" + reply.getComment_at_nick());
                discuss_reply.setComment_nick(userName);
                discuss_reply.setComment_at_nick(reply.getComment_at_nick());
                discuss_reply.setUser_id(owner_id);
                discuss_reply.setComment_at_user_id(reply.getComment_at_user_id());
                discuss_reply.setType("1");

                comment_id = reply.getId();
                discuss_reply.setStory_id(reply.getStory_id());
            }
        }

        private void delFavorite(FriendBean friendBean) {
            MyNet.Inst().delFavorite(GoodsStoryCollActivity.this, token, merchant_id, owner_id, friendBean.getId(), new ApiCallback() {
                @Override
                public void onNetError(String arg0) {
                }

                @Override
                public void onDataSuccess(JSONObject arg0) {

                }

                @Override
                public void onDataError(JSONObject arg0) {

                }
            });

        }

        /**
         * 点击故事展示的ICON图标
         */
        @Override
        public void toUserCenter(View v) {
            FriendBean friend = (FriendBean) v.getTag();
            if (friend.getOwner_id().trim().equals(owner_id)) {
            }
        }

        @Override
        public void Delcarry(View v) {

        }

        @Override
        public void SendtoReplyItem(final ReplyBean reply) {
            // Like ReplytoReplyItem, but the target is the reply's own author (comment_nick and
            // user_id) instead of its at-nick user.
            is_item = true;
            position = reply.getPosition();
            index = reply.getIndex();

            if (!reply.getComment_nick().trim().equals(userName)) {
                discuss_reply = new ReplyBean();
                showDiscuss("回复" + reply.getComment_nick());
                discuss_reply.setComment_nick(userName);
                discuss_reply.setComment_at_nick(reply.getComment_nick());
                discuss_reply.setUser_id(owner_id);
                discuss_reply.setComment_at_user_id(reply.getUser_id());
                discuss_reply.setType("1");

                comment_id = reply.getId();
                discuss_reply.setStory_id(reply.getStory_id());
            }
        }

        @Override
        public void deleteTopic(View v) {
        }

        @Override
        public void showBigImg(View v) {
            BigPicBean bigPicBean = (BigPicBean) v.getTag();
            Bundle bundle = new Bundle();
            // The preview gets every picture path of the item, the index to start from, and the
            // "save" flag.
            bundle.putSerializable("pics", (Serializable) bigPicBean.getPaths());
            bundle.putInt("position", bigPicBean.getPicBean().getPosition());
            bundle.putString("save", "save");
            CommonUtils.launchActivity(GoodsStoryCollActivity.this, PhotoPreviewActivity.class, bundle);
        }

        @Override
        public void moreLook(View v) {
            FriendBean friendBean = (FriendBean) v.getTag();

            // The story is taken out at its stored position, flagged with isMoreLook, and put back
            // at the same slot, then the list is pushed to the adapter again.
            FriendBean removeFriendObject = list.remove(friendBean.getPosition());
            removeFriendObject.setIsMoreLook(true);
            list.add(removeFriendObject.getPosition(), removeFriendObject);
            adpter.setData(list);
            adpter.notifyDataSetChanged();
        }

        @Override
        public void DelReply(View v) {

        }

    }

    private void showDiscuss(String hint) {
        // 弹出软件盘
        replyEdit.setFocusable(true);
        replyEdit.requestFocus();
        replyEdit.setHint(hint);
        editWindow.setFocusable(true);
        // Each setSoftInputMode call sets the whole mode, so adjust-resize is the mode that stays
        // in effect.
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editWindow.showAtLocation(swipe_fragment_story, Gravity.BOTTOM, 0, 0);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled when the popup opens and toggled again when it is dismissed; the
        // dismiss listener is set again on every call.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

    }

    private void addReply(ReplyBean reply2) {
        // comment_id is the one stored by the last reply handler, so it identifies the comment
        // being answered.
        MyNet.Inst().Storycommentadd(this, token, merchant_id, owner_id, reply2.getStory_id(), reply2.getComment(), reply2.getType(), comment_id, reply2.getComment_at_user_id(), new ApiCallback() {

            @Override
            public void onNetError(String data) {
            }

            @Override
            public void onDataSuccess(JSONObject data) {
            }

            @Override
            public void onDataError(JSONObject data) {
            }
        });
    }

    @Override
    public void onLoadMore() {
        // With no more data, the load indicator is stopped after one second with a no-more message
        // instead of sending a request.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    swipe_fragment_story.setLoading(false, "没有更多");
                }
            }, 1000);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            // Clearing isRefresh makes the callback stop the load-more indicator rather than the
            // refresh indicator.
            isRefresh = false;
            loadingMore();
        }
    }

    @Override
    public void onRefresh() {
        // The reload starts two seconds after the pull; isRefresh is set inside the delayed task,
        // just before refreshData.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }
}
