/*
 * Shows a paged list of comments for one story (id taken from the launching intent), loaded
 * through MyNet.storycommentget into the shared list that CommentAdapter renders. Pull-to-refresh
 * calls RefreshData, which resets the paging fields and reloads page one; pull-up calls
 * loadingMore for the next page. The flags isLoading, noMoreData, isClear and isRefresh, plus the
 * loadSeq counter, decide whether a request starts, whether the list is replaced or appended,
 * which swipe indicator stops, and which responses are dropped as stale. Tapping a row fills
 * discuss_reply and opens a bottom popup whose send button posts the reply through addReply, which
 * then reloads from page one; long-pressing one's own comment opens a dialog whose confirm copies
 * the text and whose cancel deletes it on the server.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CommentBean;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both swipe listeners so the SwipeRefreshLayout set up in initView can call onRefresh
 * and onLoadMore directly on this activity.
 */
public class HpCommentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout
        .OnLoadListener {
    private LayoutInflater inflater;
    /**
     * Backing data for CommentAdapter; pages are appended here, and it is emptied only when the
     * first response after a refresh arrives, so old rows stay visible while that request is
     * pending.
     */
    List<CommentBean> list = new ArrayList<CommentBean>();
    private TextView top_tittle, right_text;
    private View left_RL,no_RL;
    private MyApp myApp;
    private CommentAdapter commmentAdapter;
    private ListView comment_listview;
    private String merchant_id, owner_id;
    private SharedPreferences setting;
    private RelativeLayout reply_RL;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private String token;
    /**
     * A single ReplyBean reused for every reply: a row tap writes the target user, story id and
     * type into it, and the popup's send button adds the text before addReply reads it.
     */
    private ReplyBean discuss_reply = new ReplyBean();
    private Boolean isHistory = true;
    /**
     * Id of the last tapped comment, passed to Storycommentadd as the comment being answered; it
     * keeps its value after the reply is sent.
     */
    private String comment_id = "";
    private TextView no_text;
    private String comment_at_user_id = "";
    private String story_id;
    private SwipeRefreshLayout swipe_ly;
    String load_str;
    private View topLayout;
    private PopupWindow editWindow;
    private Button sendBtn;
    private EditText replyEdit;
    private InputMethodManager manager;
    private View no_msg_rl;
    int pageIndex = 1;    //页码
    int pageNumber = 20;    //每页有多少数据
    int totalResult; //总共有多少条数据
    boolean isLoading = false;   //是否正在访问网络
    boolean noMoreData = false;   //没有数据
    /**
     * Incremented at the start of each request; every callback compares it with the value it
     * captured and returns early if a newer request has started since, so only the latest response
     * touches the list.
     */
    private int loadSeq = 0;
    /**
     * Set by RefreshData so that the next successful response replaces the list instead of
     * appending to it; cleared again once that response is applied.
     */
    private Boolean isClear = false;
    /**
     * Picks which indicator a response stops: true stops the pull-down refresh, false stops the
     * pull-up load.
     */
    private boolean isRefresh = false;
    Timer mTimer;
    TimerTask mTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        inflater = LayoutInflater.from(this);
        // Session values are read from the application object once here, so later changes there
        // are not seen by this screen.
        myApp = (MyApp) getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        setting = myApp.getSettings();
        sp = myApp.getMustElement();
        edit = sp.edit();
        token = myApp.getToken();
        // getStringExtra returns null when the extra is absent, and that null is then sent as the
        // story id in every request.
        story_id = getIntent().getStringExtra("story_id");
        initView();
    }


    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        right_text = (TextView) findViewById(R.id.right_text);
        left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("评论");
        comment_listview = (ListView) findViewById(R.id.comment_listview);
        // The popup and its EditText must exist before any row can be tapped, because showDiscuss
        // works on editWindow and replyEdit.
        initPopWindow();
        reply_RL = (RelativeLayout) findViewById(R.id.reply_RL);
        topLayout = findViewById(R.id.circle);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        commmentAdapter = new CommentAdapter();
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
        // The empty-state view is added as a list footer before setAdapter, since older Android
        // versions reject addFooterView after an adapter is set.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        comment_listview.addFooterView(no_msg_rl);
        comment_listview.setAdapter(commmentAdapter);
        // Starts the first page load as a refresh, so the first response clears the still-empty
        // list.
        RefreshData();
    }

    public void loadingMore() {
        // A request starts only when none is running and the last response did not mark the end;
        // RefreshData resets both flags, so a refresh always gets through.
        if (!isLoading && !noMoreData) {
            isLoading = true;
            // Captured per request so the callbacks below can tell whether they still belong to
            // the latest load.
            final int seq = ++loadSeq;

            MyNet.Inst().storycommentget(this, token, merchant_id, story_id, pageIndex, pageNumber, new ApiCallback() {
                @Override
                public void onNetError(String data) {
                    if (seq != loadSeq) {
                        return;
                    }
                    // On a network error pageIndex is left unchanged, so the next pull-up asks for
                    // the same page again.
                    AlertHelper.create1BTAlert(HpCommentListActivity.this, data);
                    if (isRefresh) {
                        swipe_ly.setRefreshing(false, "刷新失败");
                    } else {
                        swipe_ly.setLoading(false, "加载失败");
                    }
                    isLoading = false;
                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    if (seq != loadSeq) {
                        return;
                    }
                    System.out.println("--data-" + data);
                    // Clearing here rather than in RefreshData keeps the old rows on screen until
                    // the replacement page has arrived.
                    if (isClear) {
                        list.clear();
                    }
                    // The response nests the page: its "data" string holds an object with a "data"
                    // array of comments and a "total" count, parsed twice here.
                    list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), CommentBean.class));
                    totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
                    // The footer's empty-state layout is visible only while no comments are
                    // loaded.
                    if (list.size() == 0) {
                        no_RL.setVisibility(View.VISIBLE);
                    } else {
                        no_RL.setVisibility(View.GONE);
                    }
                    commmentAdapter.notifyDataSetChanged();
                    if (isRefresh) {
                        swipe_ly.setRefreshing(false, "刷新成功");

                    } else {
                        swipe_ly.setLoading(false, "加载成功");

                    }
                    isClear = false;

                    // Worked example with pageNumber 20 and total 45: after page one the list
                    // holds 20 and page two 40, so loading goes on; page three brings it to 45,
                    // which equals the total and ends paging. With a total of 20 or less, page one
                    // ends it at once.
                    if (list.size() == 0 ||
                            (pageIndex == 1 && totalResult < pageNumber) ||
                            (pageIndex == 1 && totalResult == pageNumber) ||
                            list.size() == totalResult) {//第一页所有缓存数据不充满页，则不执行（没有足够的数据填满页）
                        noMoreData = true;
                        // The footer message is shown only when the list is empty; otherwise it is
                        // blanked so no stray text sits under the rows.
                        if (HpCommentListActivity.this.commmentAdapter.getCount() == 0) {
                            load_str = "抱歉,暂时没有评论";
                        } else {
                            load_str = "";
                        }
                        no_text.setText(load_str);
                        commmentAdapter.notifyDataSetChanged();

                    }
                    // The page index advances only after a successful response, so the next
                    // pull-up requests the following page.
                    pageIndex++;
                    isLoading = false;

                }

                @Override
                public void onDataError(JSONObject data) {
                    if (seq != loadSeq) {
                        return;
                    }

                    // Shows the server's message and clears isLoading, leaving pageIndex unchanged
                    // so the same page can be requested again.
                    AlertHelper.create1BTAlert(HpCommentListActivity.this, data.getString("msg"));
                    isLoading = false;
                }
            });
        }
    }


    /**
     * Resets paging to page one and marks the list for replacement; because isLoading is forced to
     * false, a request still in flight no longer blocks the new one, and its late answer is
     * dropped through loadSeq.
     */
    public void RefreshData() {

        isClear = true;//当刷新数据是需要把原有数据集合清空
        totalResult = 0;   //总共有多少条数据
        pageIndex = 1;    //页码
        pageNumber = 20;    //每页有多少数据
        isLoading = false;   //是否正在访问网络
        noMoreData = false;   //没有数据

        loadingMore();

    }

    /**
     * Inflates a fresh input layout and rebinds the replyEdit and sendBtn fields to it; this new
     * view is not placed in editWindow, which keeps the view built in initPopWindow.
     */
    public void reply_his(String hint) {
        View editView = inflater.inflate(R.layout.friend__replay_input, null);
        replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
        sendBtn = (Button) editView.findViewById(R.id.send_msg);
        replyEdit.setHint(hint);
        //回复
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isNotEmpty(replyEdit.getText().toString().trim()) && discuss_reply != null) {
                    String content = replyEdit.getText().toString().trim();
                    replyEdit.setText("");
                    editWindow.dismiss();
                    discuss_reply.setComment_at_user_id("");
                    discuss_reply.setComment("0");
                    replyEdit.setText(content);
                    editWindow.dismiss();
                    addReply(discuss_reply);
                }
            }
        });
    }

    /**
     * Builds the reply popup once; passing true as the last constructor argument makes it
     * focusable so its EditText can receive keyboard input.
     */
    private void initPopWindow() {
        View editView = inflater.inflate(R.layout.friend__replay_input, null);
        editWindow = new PopupWindow(editView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions.
        editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        editWindow.setOutsideTouchable(true);

        replyEdit = (EditText) editView.findViewById(R.id.reply_ET);
        sendBtn = (Button) editView.findViewById(R.id.send_msg);
        //回复
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-blank trimmed text is sent; the field is emptied and the popup
                // dismissed first, which also triggers the dismiss listener that hides the
                // keyboard.
                if (StringUtils.isNotEmpty(replyEdit.getText().toString().trim()) && discuss_reply != null) {
                    String content = replyEdit.getText().toString().trim();
                    replyEdit.setText("");
                    editWindow.dismiss();
                    // Adds only the text; the target user, story id and type were already written
                    // into discuss_reply by the row tap.
                    discuss_reply.setComment(content); //添加回复
                    addReply(discuss_reply);
                }
            }
        });
    }

    /**
     * Opens the reply popup at the screen bottom with the given hint and raises the keyboard.
     */
    private void showDiscuss(String hint) {
        replyEdit.setFocusable(true);//获取焦点
        replyEdit.requestFocus();
        replyEdit.setHint(hint);
        editWindow.setFocusable(true);//设置可以获取焦点
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // setSoftInputMode replaces the previous mode, so only the adjust-resize mode set here is
        // in effect.
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // topLayout serves only to give the popup a window to attach to; the position comes from
        // the bottom gravity.
        editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
        // toggleSoftInput flips the keyboard state, so one call here shows it and the matching
        // call in the dismiss listener hides it again.
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 切换键盘显示状态
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // 当点击PopupWindow以外位置使键盘消失
        editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 收起键盘
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Posts the reply using the comment_id field as the comment being answered; on success the
     * whole list is reloaded from page one so the new reply appears in server order.
     */
    private void addReply(ReplyBean discuss_reply) {
        MyNet.Inst().Storycommentadd(this, token, merchant_id, owner_id, discuss_reply.getStory_id(),
                discuss_reply.getComment(), discuss_reply.getType(), comment_id, discuss_reply.getComment_at_user_id(),
                new ApiCallback() {
                    @Override
                    public void onNetError(String data) {

                        AlertHelper.create1BTAlert(HpCommentListActivity.this, data);
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {

                        AlertHelper.create1BTAlert(HpCommentListActivity.this, data.getString("msg"));
                        // isRefresh keeps whatever value it last had, so the stopped indicator
                        // depends on how the previous load began.
                        RefreshData();
                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        AlertHelper.create1BTAlert(HpCommentListActivity.this, data.getString("msg"));
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The reload starts two seconds after the pull, and isRefresh is set only then, just
        // before the request begins.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isRefresh = true;
                RefreshData();
            }
        }, 2 * 1000);
    }

    @Override
    public void onLoadMore() {
        // When paging has ended, no request is made; the load indicator is simply stopped after
        // one second with a no-more message.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
        } else {
            // Marks this as a pull-up load so the callbacks stop the loading indicator rather than
            // the refresh one.
            isRefresh = false;
            loadingMore();
        }
    }


    /**
     * Renders the activity's list directly, so any change to list must be followed by
     * notifyDataSetChanged.
     */
    class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id, so ids shift when a row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the child views cached in its tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_comment_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.comment = (TextView) convertView.findViewById(R.id.comment);
                holder.qcb = (CircleImageView) convertView.findViewById(R.id.qcb);
                holder.items = (RelativeLayout) convertView.findViewById(R.id.items);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getUser_nick());
            holder.comment.setText(list.get(position).getComment());
            holder.time.setText(list.get(position).getAdd_time());
            // When the photo is null, any pending load is cancelled, the image is cleared and the
            // background is set to the default.
            if (list.get(position).getUser_photo() != null) {
                ImageLoader.getInstance().displayImage(list.get(position).getUser_photo(), holder.qcb);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.qcb);
                holder.qcb.setImageDrawable(null);
                holder.qcb.setBackgroundResource(R.drawable.kehu_photo);
            }
            //回复
            holder.items.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reply_RL.setVisibility(View.GONE);
                    isHistory = false;
                    comment_id = list.get(position).getId();
                    comment_at_user_id = list.get(position).getUser_id();
                    discuss_reply.setComment_at_user_id(comment_at_user_id);
                    discuss_reply.setStory_id(story_id);
                    // Tapping a row prepares a reply of type "1" aimed at that row's
                    // author; the popup then collects the text.
                    discuss_reply.setType("1");
                    showDiscuss("回复" + list.get(position).getUser_nick());
                }
            });
            holder.items.setOnLongClickListener(new View.OnLongClickListener() {
                private Dialog replyEditDialog;

                @Override
                public boolean onLongClick(View view) {
                    // Only comments whose user id matches the current owner id get the copy/delete
                    // dialog.
                    if (list.get(position).getUser_id().equals(myApp.getOwner_id())) {
                        replyEditDialog = AlertHelper.hpdeleteDialog(HpCommentListActivity.this, inflater, new AlertCallback() {
                            private String del_type;

                            @Override
                            public void onConfirm(String data) {
                                // Confirm copies the comment text to the clipboard.
                                String code = list.get(position).getComment();

                                // Before API 11 only the older android.text.ClipboardManager
                                // exists, so the platform service is cast according to the running
                                // version.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    //　　API 11以前
                                    ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService
                                            (Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(code);
                                } else {
                                    //　　API 11以后
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                                            getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The comment text is used both as the clip label and as its
                                    // content.
                                    ClipData clip = ClipData.newPlainText(code, code);
                                    clipboard.setPrimaryClip(clip);
                                }
                                Toast.makeText(HpCommentListActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                                replyEditDialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                replyEditDialog.dismiss();
                                // A comment that carries an at-nickname is deleted as type "1" (a
                                // reply), otherwise as type "0" (a top-level comment).
                                if (StringUtils.isNotEmpty(list.get(position).getComment_at_nick())) {
                                    del_type = "1";
                                } else {
                                    del_type = "0";
                                }
                                // The object is captured now so the success callback removes this
                                // comment even if positions have shifted by then.
                                final CommentBean target = list.get(position);
                                MyNet.Inst().Delstorycomment(HpCommentListActivity.this, myApp.getToken(),
                                        myApp.getMerchant_id(), list.get(position).getUser_id(),
                                        list.get(position).getId(), del_type, story_id, new ApiCallback() {
                                            @Override
                                            public void onNetError(String data) {
                                                AlertHelper.create1BTAlert(HpCommentListActivity.this, data);
                                            }

                                            @Override
                                            public void onDataSuccess(JSONObject data) {
                                                // The row is removed locally once the server
                                                // confirms the deletion.
                                                list.remove(target);
                                                commmentAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onDataError(JSONObject data) {
                                                AlertHelper.create1BTAlert(HpCommentListActivity.this, data.getString("msg"));
                                            }
                                        });

                            }
                        });
                        return true;
                    }
                    // For other users' comments, returning false leaves the long press unconsumed,
                    // so the row's click handler may also fire when the finger lifts.
                    return false;
                }
            });
            return convertView;
        }

        /**
         * Caches one row's child views; it is created once per inflated row and stored as that
         * view's tag.
         */
        class ViewHolder {
            TextView time, name;
            CircleImageView qcb;
            TextView comment;
            RelativeLayout items;

        }
    }


}
