/*
 * Shows the stories attached to one product, whose id arrives in the "product_id" extra, and lets
 * the user act on each story. Pages of stories are fetched through MyNet into the shared list,
 * which GoodStoryAdapter draws. The shared callback appends each page, or replaces the list after
 * a refresh, and sets the paging flags that decide whether further loads are sent. Swipe refresh
 * resets paging to page 1, and swipe load requests the next page. Taps on items come back through
 * Myflush, which opens detail or image screens, toggles favorites, shares, carries a story or
 * opens the reply popup.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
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
import com.welvonor.eopen.adapter.GoodStoryAdapter;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BigPicBean;
import com.welvonor.eopen.bean.FriendBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 收藏商品的故事列表
 */
public class GoodsStoryCollActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    //inputmethodmanager对象
    private InputMethodManager manager;
    //popupWindow对象
    private PopupWindow editWindow;
    //editWindow的editview
    private View editView;
    private MyApp myApp;
    private SharedPreferences sp;
    private String token;
    private String user_id;
    private String merchant_id;
    /**
     * owner_id is sent as the acting user in every request here and is set as user_id on new
     * replies.
     */
    private String owner_id;
    //加载提示语
    private String load_str = "";
    private LayoutInflater inflater;
    private ListView listview;
    private EditText replyEdit;
    private Button sendBtn;
    private FriendBean discuss_friend;
    //回复信息bean类
    private ReplyBean discuss_reply;
    //进度框
    private Dialog dialog;
    private String userName;
    private String product_id;
    private int position;
    /**
     * Position in list of the story whose comment list receives a new reply. It is set by the
     * reply handlers from the tapped ReplyBean and read by the send button.
     */
    private int index;
    private int widthOffset;
    int heightOffset; //每张图片的宽高
    //分享bean类
    private FriendBean sharefriend;
    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout swipe_fragment_story;
    private SwipeRefreshLayout swipe_ly;
    private int title;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** 分页请求页 */
    int page = 1;
    /** 每页返回条数 */
    int page_num = 20;
    private String comment_id = "";
    /**
     * Chooses the send-button branch: true means a reply to a comment already filled in by a reply
     * handler, false means a reply to the story in discuss_friend.
     */
    private Boolean is_item = false;
    /**
     * Tells the callback whether to end the pull-to-refresh animation or the load-more animation.
     */
    private boolean isRefresh;
    /**
     * Guards loadingMore against sending a second request while one is pending. Every callback
     * path that reaches its end clears it.
     */
    boolean isLoading = false;
    private int totalResult = 0;
    /**
     * Set when the last page has been read. It makes loadingMore return at once and onLoadMore
     * only end the animation.
     */
    boolean noMoreData = false;
    int pageIndex = 1;
    int pageNumber = 20;
    /**
     * When true, the next successful response replaces list instead of appending to it.
     */
    private Boolean isClear = false;
    private View no_RL;
    private TextView no_text;
    private View no_msg_rl;
    private View no_img;
    private ListView lv_fragment_story;
    private GoodStoryAdapter adpter;
    View invite_code;
    private CircleImageView top_photo;
    /**
     * Backing data handed to the adapter. The handlers replace an item by removing it and
     * inserting it again at the same index, so indexes stored in beans must still match this list.
     */
    private List<FriendBean> list = new ArrayList<FriendBean>();
    String search_name = "";
    public List<PicBean> pics = new ArrayList<PicBean>();
    private List<PicBean> img_uri = new ArrayList<PicBean>();
    private List<PicBean> pic = new ArrayList<PicBean>();
    /**
     * Sent back to the calling screen as the "ischange" extra when the back key is pressed.
     */
    private boolean ischange = false;//数据是否有改变
    private View left_RL;
    private View right_RL;
    private View view;
    private int visibleItemCount;
    private int visibleLastIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodstorycoll_show);
        //获取屏幕的宽度
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // 每张图片的宽度（未使用）
        int itemWidth = (screenWidth - DbTOPxUtil.dip2px(this, 65) - 2 * DbTOPxUtil.dip2px(this, 3)) / 3;
        Intent inte = getIntent();
        if (inte != null) {
            // Without this extra product_id stays null, and that null is passed to the story
            // request and to storyCarry.
            product_id = inte.getStringExtra("product_id");
        }
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        user_id = myApp.getUser_id();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        userName = myApp.getUserName();
        title = 1;

        // Runs after the session fields are read, because the adapter and the first request use
        // them.
        intiView();
    }

    /***
     * 初始化控件
     */
    private void intiView() {
        // Built first so that replyEdit and sendBtn exist before any adapter callback can open the
        // popup.
        initPopWindow();

        //返回控件
        View left_RL = (View) findViewById(R.id.left_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                GoodsStoryCollActivity.this.finish();
            }
        });
        //无数据
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        no_img = no_msg_rl.findViewById(R.id.no_img);
        swipe_fragment_story = (SwipeRefreshLayout) findViewById(R.id.swipe_fragment_story);
        lv_fragment_story = (ListView) findViewById(R.id.lv_fragment_story);
        // The footer holds the empty-state message. It is added before setAdapter because ListView
        // on older platform versions rejects footers added afterwards.
        lv_fragment_story.addFooterView(no_msg_rl);
        swipe_fragment_story.setOnRefreshListener(this);
        swipe_fragment_story.setOnLoadListener(this);
        // Myflush receives every item action from the adapter.
        adpter = new GoodStoryAdapter(GoodsStoryCollActivity.this, owner_id, userName, title, widthOffset, new Myflush());
        lv_fragment_story.setAdapter(adpter);
        dialog = null;
        // Each callback path dismisses this dialog if it is showing.
        dialog = ProgressBarHelper.createWindowsBar(this);
        // isRefresh is still false here, so the first response ends the load-more animation rather
        // than the refresh one.
        refreshData();
    }

    /**
     * 刷新列表
     */
    private void refreshData() {
        // Resets every paging flag. Clearing isLoading lets a refresh start even while an earlier
        // page request is still pending.
        isClear = true;
        page = 1;
        page_num = 20;
        isLoading = false;
        noMoreData = false;
        loadingMore();
    }

    /**
     * 加载更多
     */
    private void loadingMore() {
        // A request already in flight, or a finished list, makes this call do nothing.
        if (isLoading || noMoreData) {
            return;
        }
        isLoading = true;
        // The result arrives in callback, which appends or replaces the page and clears isLoading.
        MyNet.Inst().getStoryOfproduct(GoodsStoryCollActivity.this, token, merchant_id, product_id, owner_id, 2, page, page_num, callback);
    }

    /**
     * 初始化popupWinow
     */
    private void initPopWindow() {
        editView = inflater.inflate(R.layout.friend__replay_input, null);
        // The last argument makes the popup focusable so the EditText can take keyboard input.
        editWindow = new PopupWindow(editView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so that touches outside the popup dismiss it, together with
        // setOutsideTouchable.
        editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        editWindow.setOutsideTouchable(true);
        replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
        sendBtn = (Button) editView.findViewById(R.id.send_msg);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            private FriendBean remove;

            @Override
            public void onClick(View view) {
                // Nothing happens unless the trimmed text is non-empty and a reply handler has
                // already prepared discuss_reply.
                if ((StringUtils.isNotEmpty(replyEdit.getText().toString().trim()))
                        && (discuss_reply != null)) {
                    String content = replyEdit.getText().toString().trim();
                    if (is_item) {
                        //对评论的回复
                        discuss_reply.setComment(content);
                        // Removing and re-adding at index swaps the story back in with the new
                        // reply at the head of its comment list. index must still be inside list.
                        remove = list.remove(index);
                        remove.getComment_list().add(0, discuss_reply);
                        list.add(index, remove);
                    } else {
                        //对故事的回复
                        discuss_reply.setComment(content);
                        discuss_reply.setComment_nick(userName);
                        //设置评论类型0：回复故事; 1：回复评论;
                        discuss_reply.setType("0");
                        //故事编号
                        discuss_reply.setStory_id(discuss_friend.getId());

                        remove = list.remove(index);
                        remove.getComment_list().add(0, discuss_reply);
                        list.add(index, remove);
                    }
                    // The list is redrawn locally before addReply is called with the same bean.
                    adpter.setData(list);
                    adpter.notifyDataSetChanged();

                    replyEdit.setText("");
                    editWindow.dismiss();
                    addReply(discuss_reply);

                }
            }
        });
    }

    private void addFavorite(FriendBean discuss_friend) {
        // The result is ignored in every case, so the favorite state already changed on screen
        // stays as it is even if this request fails.
        MyNet.Inst().addFavorite(GoodsStoryCollActivity.this, token, merchant_id, owner_id, discuss_friend.getId(), new ApiCallback() {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The ischange extra is put on the intent that started this screen, and that intent is
        // reused as the result data.
        Intent intent = getIntent();
        intent.putExtra("ischange", ischange);
        System.err.println("  -------- " + ischange);
        // The back key sends result code 208 with the ischange extra and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key sets result code 208 and finishes. super still runs afterwards for
            // every key.
            setResult(208, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One callback serves every page request, whether it comes from refresh, load more or the
     * carry action.
     */
    ApiCallback callback = new ApiCallback() {
        @Override
        public void onNetError(String data) {
            // On a network error the page is not advanced and isLoading is cleared, so the next
            // swipe retries the same page.
            if (isRefresh) {
                swipe_fragment_story.setRefreshing(false, "刷新成功");
            } else {
                swipe_fragment_story.setLoading(false, "加载成功");
            }
            isLoading = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            // 加载数据成功
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // isClear is set back to false further down only after parsing succeeds.
            if (isClear) {
                list.clear();
            }
            try {
                // Expects data.data to hold "total" as a numeric string and its own "data" as a
                // FriendBean array. A non-numeric total lands in the catch, which skips the rest
                // and leaves isClear and isLoading as they were.
                String jsonString = data.getString("data");
                JSONObject parseObject = JSON.parseObject(jsonString);
                totalResult = Integer.parseInt(parseObject.getString("total"));
                String string = data.getJSONObject("data").getString("data");
                list.addAll(JSON.parseArray(string, FriendBean.class));
                // An empty result shows the footer with its message. Otherwise the footer is
                // hidden.
                if (list.size() == 0) {
                    //没有发现货源故事
                    swipe_fragment_story.setVisibility(View.VISIBLE);
                    no_msg_rl.setVisibility(View.VISIBLE);
                    no_RL.setVisibility(View.VISIBLE);
                    no_img.setVisibility(View.INVISIBLE);
                    no_text.setText("没有故事可以搬运哦~");
                } else {
                    swipe_fragment_story.setVisibility(View.VISIBLE);
                    no_RL.setVisibility(View.GONE);
                    no_msg_rl.setVisibility(View.GONE);
                }
                //设置图片的宽高度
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
                // Decides whether this was the last page. With page_num 20 and total 45, page 1
                // gives 20 items and loading goes on. Page 2 gives 40 and loading goes on. Page 3
                // gives 45, which equals total, so loading stops. With a total of 15 or 20,
                // loading stops after page 1.
                if ((list.size() == 0) || ((page == 1) && (totalResult < page_num)) || ((page == 1)
                        && (totalResult == page_num)) || (list.size() == totalResult)) {
                    noMoreData = true;
                    if (adpter.getCount() == 0) {
                        //没有故事可以搬运哦～
                        load_str = "没有故事可以搬运哦~";
                    } else {
                        load_str = "";
                    }
                    no_text.setText(load_str);
                    // This value is overwritten three lines later, so noMoreData is the flag that
                    // actually stops further loads.
                    isLoading = true;
                }
                page++;
                isLoading = false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            adpter.notifyDataSetChanged();

        }

        @Override
        public void onDataError(JSONObject data) {
            // Clears isLoading and shows the empty-state row. The page number stays unchanged.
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
            //发生错误
            no_RL.setVisibility(View.VISIBLE);

            adpter.notifyDataSetChanged();
        }

    };

    private void showDiscuss(String hint) {
        // Focus is requested before the popup is shown so that the keyboard targets replyEdit.
        replyEdit.setFocusable(true);
        replyEdit.requestFocus();
        replyEdit.setHint(hint);
        editWindow.setFocusable(true);
        // setSoftInputMode replaces the whole mode, so ADJUST_RESIZE from the next call is the one
        // in force, which resizes the popup above the keyboard.
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editWindow.showAtLocation(swipe_fragment_story, Gravity.BOTTOM, 0, 0);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state: it opens it here and closes it again
        // in the dismiss listener.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭软键盘
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });


    }

    private void addReply(final ReplyBean replyBean) {


    }

    @Override
    public void onLoadMore() {
        // 加载更多.
        if (noMoreData) {
            // When every page is loaded, the load animation ends after one second with the "没有更多"
            // message and no request is sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_fragment_story.setLoading(false, "没有更多");
                }
            }, 1000);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        } else {
            // isRefresh is cleared so that the callback ends the load animation.
            isRefresh = false;
            loadingMore();
        }
    }

    @Override
    public void onRefresh() {
        //刷新更新数据.

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }

    /*
     * 自定义listview里item点击的回调接口
     */
    private class Myflush implements FlushListView {

        @Override
        public void flush() {


        }

        @Override
        public void showDiscussDialog(View v) {
            // Stores the tapped story in discuss_friend, which the story-reply branch of the send
            // button reads, then opens its detail screen.
            discuss_friend = (FriendBean) v.getTag();
            Intent intent = new Intent(GoodsStoryCollActivity.this, TopicDetailActivity.class);
            intent.putExtra("story_id", discuss_friend.getId());
            intent.putExtra("owner_id", discuss_friend.getOwner_id());
            startActivity(intent);
        }

        @Override
        public void DelReply(View v) {
        }

        @Override
        public void Delcarry(View v) {
        }

        @Override
        public void showBigImg(View v) {
            BigPicBean bigPicBean = (BigPicBean) v.getTag();
            Intent intent = new Intent(GoodsStoryCollActivity.this, ImagePagerActivity.class);
            // getPaths() must return a Serializable list for this cast and the extra to work.
            intent.putExtra("pics", (Serializable) bigPicBean.getPaths());
            intent.putExtra("position", bigPicBean.getPicBean().getPosition());
            startActivity(intent);

        }

        @Override
        public void toUserCenter(View v) {

            FriendBean tag = (FriendBean) v.getTag();
            String owner_id_get = tag.getOwner_id();
            owner_id_get.trim().equals(owner_id);
        }

        @Override
        public void ReplytoReplyItem(View v) {
            is_item = true;
            // Answers the user the tapped comment was addressed to (comment_at_nick). It does
            // nothing when that user is the current one.
            ReplyBean itembean = (ReplyBean) v.getTag();
            position = itembean.getPosition();
            index = itembean.getIndex();
            if (!itembean.getComment_at_nick().trim().equals(userName)) {
                // A new bean is created for each reply, so text left in an earlier unsent reply is
                // not carried over.
                discuss_reply = new ReplyBean();
                showDiscuss("回复" + itembean.getComment_at_nick());
                discuss_reply.setComment_nick(userName);
                discuss_reply.setComment_at_nick(itembean.getComment_at_nick());
                discuss_reply.setUser_id(owner_id);
                discuss_reply.setComment_at_user_id(itembean.getComment_at_user_id());
                //设置评论类型0：回复故事; 1：回复评论;
                discuss_reply.setType("1");
                comment_id = itembean.getId();
                discuss_reply.setStory_id(itembean.getStory_id());


            }

        }

        @Override
        public void SendtoReplyItem(ReplyBean itembean) {
            is_item = true;
            position = itembean.getPosition();
            index = itembean.getIndex();
            if (!itembean.getComment_nick().trim().equals(userName)) {
                discuss_reply = new ReplyBean();
                showDiscuss("回复" + itembean.getComment_nick());
                discuss_reply.setComment_nick(userName);
                discuss_reply.setComment_at_nick(itembean.getComment_nick());
                discuss_reply.setUser_id(owner_id);
                discuss_reply.setComment_at_user_id(itembean.getUser_id());
                //设置评论类型0：回复故事; 1：回复评论;
                discuss_reply.setType("1");
                comment_id = itembean.getId();
                discuss_reply.setStory_id(itembean.getStory_id());


            }

        }

        @Override
        public void toParise(View v) {
            // The enabled state of favorite_text is taken as the current liked flag. Tapping flips
            // it and moves the count by one, for example "12" becomes "11" on unlike. A
            // non-numeric total throws NumberFormatException.
            FriendBean friend = (FriendBean) v.getTag();
            String favorite_total = friend.getFavorite_total();
            TextView praise_text = (TextView) v.findViewById(R.id.favorite_text);
            boolean enabled = praise_text.isEnabled();
            praise_text.setEnabled(!enabled);
            if (enabled) {
                //取消点赞
                friend.setIs_favorite("0");
                friend.setFavorite_total((Integer.parseInt(favorite_total) - 1) + "");
                delFavorite(friend);
            } else {
                //点赞
                friend.setIs_favorite("1");
                friend.setFavorite_total((Integer.parseInt(favorite_total) + 1) + "");
                addFavorite(friend);
            }
            // Replaces the story at the position stored in its bean, so that position must match
            // its place in list.
            int index = friend.getPosition();
            list.remove(index);
            list.add(index, friend);
            adpter.setData(list);
            adpter.notifyDataSetChanged();
        }

        private void delFavorite(FriendBean friendBean) {
            // Like addFavorite, every response is ignored.
            MyNet.Inst().delFavorite(GoodsStoryCollActivity.this, token, merchant_id, owner_id, friendBean.getId(), new ApiCallback() {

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
        public void toShare(View v) {
            sharefriend = (FriendBean) v.getTag();
            // Sharing needs all four of nick, message, url and photo to be non-empty. Otherwise a
            // "分享失败" alert is shown.
            if (StringUtils.isNotEmpty(sharefriend.getNick()) && StringUtils.isNotEmpty(sharefriend.getMessage()) && StringUtils.isNotEmpty(sharefriend.getUrl()) && StringUtils.isNotEmpty(sharefriend.getPhoto())) {
                Share shareobj = new Share();
                shareobj.showShare(GoodsStoryCollActivity.this, sharefriend.getNick(), sharefriend.getMessage(), sharefriend.getUrl(), sharefriend.getPhoto());
            } else {
                AlertHelper.create1BTAlert(GoodsStoryCollActivity.this, "分享失败");
            }

        }

        @Override
        public void deleteTopic(View v) {
        }

        @Override
        public void dynamic(View v) {
            // Does the same as showDiscussDialog, including setting discuss_friend.
            discuss_friend = (FriendBean) v.getTag();
            Intent intent = new Intent(GoodsStoryCollActivity.this, TopicDetailActivity.class);
            intent.putExtra("story_id", discuss_friend.getId());
            intent.putExtra("owner_id", discuss_friend.getOwner_id());
            startActivity(intent);

        }

        @Override
        public void moreLook(View v) {

            FriendBean moreLookBean = (FriendBean) v.getTag();
            // Expands the tapped story by marking it and putting it back at its stored position.
            FriendBean removeBean = list.remove(moreLookBean.getPosition());
            removeBean.setIsMoreLook(true);
            list.add(removeBean.getPosition(), removeBean);
            adpter.setData(list);
            adpter.notifyDataSetChanged();

        }

        @Override
        public void setFoucus(View v) {
            FriendBean friendBean = (FriendBean) v.getTag();

            // Carries the tapped story onto the current product. On success it shows the server
            // message and reloads from page 1 through refreshData, and isRefresh keeps whatever
            // value the last swipe set.
            MyNet.Inst().storyCarry(GoodsStoryCollActivity.this, token, merchant_id, owner_id, product_id, friendBean.getId(), new ApiCallback() {

                @Override
                public void onNetError(String data) {
                    AlertHelper.create1BTAlert(GoodsStoryCollActivity.this, data);

                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    AlertHelper.create1BTAlert(GoodsStoryCollActivity.this, data.getString("msg"));
                    refreshData();
                }

                @Override
                public void onDataError(JSONObject data) {
                    // Server and network errors are shown to the user as alerts, and the list is
                    // left unchanged.
                    AlertHelper.create1BTAlert(GoodsStoryCollActivity.this, data.getString("msg"));
                }
            });
        }

    }

}
