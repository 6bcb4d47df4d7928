/*
 * Searches a user's stories by keyword and shows the results as a paged, pull-to-refresh list. A
 * search tap or a pull-down calls refreshData, which resets the paging state and starts a new
 * request sequence. loadingMore then sends one page request at a time through the shared callback,
 * which appends the parsed stories to mList, advances pageIndex and decides when no pages remain.
 * StoryAdapter renders mList, and its row actions (favorite toggle, delete, opening the detail,
 * image preview) call the network layer, then either reload from page 1 or remove a row on
 * success. The isOther extra picks whose stories are queried and whether delete is offered.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.HpStoryBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.TopicDetailActivity;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomImageView;
import com.welvonor.eopen.view.NineGridlayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as both listeners of swipe_ly in initView: a pull-down gesture reaches onRefresh and
 * a pull-up reaches onLoadMore.
 */
public class HomePageSearchActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private View search_TV;
    private EditText homepage_ET;
    private ListView story_search_list;
    private LayoutInflater inflater;
    private View no_msg_rl;
    private View no_RL;
    private TextView no_text;
    /**
     * Text for the empty-results footer, set only once the last page has arrived.
     */
    private String load_str;
    private SwipeRefreshLayout swipe_ly;
    private SharedPreferences sp;
    private MyApp myApp;
    private String merchant_id;
    private String token;
    private String user_id;
    private String owner_id;
    /**
     * Single adapter over mList; notifyDataSetChanged is called on it after each change to mList.
     */
    private StoryAdapter adpter;
    private String tag_textString;
    /**
     * Progress dialog created on each search tap; every path of the page callback dismisses it if
     * it is still showing.
     */
    private Dialog dialog;
    private String searchString;
    /**
     * True while the current request came from a pull-down refresh, so the callback stops the
     * refresh indicator instead of the load-more one; onLoadMore sets it back to false.
     */
    private boolean isRefresh = false;
    /**
     * Set by refreshData so the first successful response of a new sequence clears mList before
     * appending; reset to false after that response.
     */
    private Boolean isClear = false;

    /**
     * One-based index of the next page to request; refreshData sets it back to 1.
     */
    int pageIndex = 1;
    /**
     * Page size sent with each request and compared with the server's total to detect a result
     * that fits on one page.
     */
    int pageNumber = 20;
    /**
     * Guards loadingMore so only one page request is in flight; cleared by the network-error path,
     * the data-error path and a successful response that carries data.
     */
    boolean isLoading = false;
    /**
     * Set once the last page is known to have arrived; loadingMore then returns without a request
     * and onLoadMore only closes the indicator.
     */
    boolean noMoreData = false;

    private List<HpStoryBean> mList = new ArrayList<HpStoryBean>();
    /**
     * From the isOther intent extra; true means the stories of the owner_id extra are searched and
     * the delete action is hidden.
     */
    private Boolean isOther = false;
    /**
     * Server's total match count from the latest page response, compared with mList.size() to
     * detect the end.
     */
    int totalResult;
    /**
     * next() is called each time the search restarts from page 1, so older page responses are ignored.
     */
    private final LatestRequest latest = new LatestRequest();

    /**
     * Reads the session values (token, merchant id, user id) from the application object and the
     * owner_id and isOther extras before initView, because loadingMore and the row actions read
     * these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepagesearch);
        inflater = getLayoutInflater();
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        user_id = myApp.getUser_id();
        Intent intent = getIntent();
        owner_id = intent.getStringExtra("owner_id");
        isOther = intent.getBooleanExtra("isOther", false);
        initView();
    }

    /**
     * Wires the back button, the swipe layout listeners, the empty-results footer, the list
     * adapter and the search button.
     */
    private void initView() {
        View left_RL = findViewById(R.id.left_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        search_TV = findViewById(R.id.search_TV);
        homepage_ET = (EditText) findViewById(R.id.homepage_ET);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
        // Footer holding the no-results text. It is inflated with a null parent and attached to
        // the list below before setAdapter, which older Android versions require for footer views.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        story_search_list = (ListView) findViewById(R.id.story_search_list);
        story_search_list.addFooterView(no_msg_rl);
        adpter = new StoryAdapter();
        story_search_list.setAdapter(adpter);
        search_TV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Empty or whitespace-only input only shows an alert and sends nothing. Otherwise
                // the trimmed text becomes the query used by every later page request until the
                // next search.
                if (StringUtils.isEmpty(homepage_ET.getText().toString().trim())) {
                    AlertHelper.create1BTAlert(HomePageSearchActivity.this,
                            "输入为空");
                } else {
                    searchString = homepage_ET.getText().toString().trim();
                    // The results area and a progress dialog are shown, and the old no-results
                    // footer is hidden, before the first page is requested.
                    swipe_ly.setVisibility(View.VISIBLE);
                    dialog = null;
                    dialog = ProgressBarHelper
                            .createWindowsBar(HomePageSearchActivity.this);
                    no_RL.setVisibility(View.GONE);
                    refreshData();
                }
            }
        });
    }

    /**
     * Starts a new request sequence from page 1. latest.next() runs before loadingMore wraps the
     * new callback. isLoading is cleared so a request still pending from the old sequence does not
     * block the new one.
     */
    private void refreshData() {
        latest.next();
        isClear = true;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        loadingMore();
    }

    /**
     * Sends the request for pageIndex with pageNumber items and the current searchString. It
     * returns at once when a request is already running or all pages are loaded. The callback is
     * wrapped by latest.only, which ties the response to the current sequence.
     */
    public void loadingMore() {
        try {
            if (isLoading || noMoreData)
                return;
            isLoading = true;
            // The two branches differ only in the author id passed after the owner id: the
            // owner_id extra when viewing another user, otherwise the logged-in user's id.
            if (isOther) {
                MyNet.Inst().storymystory(this, token, merchant_id,
                        myApp.getOwner_id(), owner_id, pageIndex, pageNumber,
                        searchString, latest.only(callback));

            } else {
                MyNet.Inst().storymystory(this, token, merchant_id,
                        myApp.getOwner_id(), myApp.getUser_id(), pageIndex,
                        pageNumber, searchString, latest.only(callback));
            }
        } catch (Exception e) {

        }

    }

    /**
     * Treats null and zero-size lists alike, so rows with no picture list hide both image views.
     */
    private boolean listIsEmpty(List list) {
        if (list == null || list.size() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Shared page callback for every loadingMore request. Each path dismisses the progress dialog
     * and stops whichever swipe indicator isRefresh points to.
     */
    ApiCallback callback = new ApiCallback() {

        @Override
        public void onNetError(String data) {
            // Clearing isLoading lets the next pull-up retry the same pageIndex, which was not
            // advanced.
            isLoading = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }

        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // mList is cleared inside the success path, so during a refresh the old rows stay
                // visible until new data arrives.
                if (isClear) {
                    mList.clear();
                }
                if (data != null) {
                    // The response nests a JSON string under "data" that holds "total" and a
                    // second "data" array of stories; both are parsed from that inner object with
                    // fastjson.
                    totalResult = Integer.parseInt(JSON.parseObject(
                            data.getString("data")).getString("total"));
                    mList.addAll(JSON.parseArray(
                            JSON.parseObject(data.getString("data")).getString(
                                    "data"), HpStoryBean.class));
                    adpter.notifyDataSetChanged();
                    if (isRefresh) {
                        swipe_ly.setRefreshing(false, "刷新成功");
                    } else {
                        swipe_ly.setLoading(false, "加载成功");
                    }
                    isClear = false;
                    // End of results is one of three cases: mList is empty, the first page's total
                    // is at most pageNumber, or mList has reached the total. Example with total 45
                    // and pageNumber 20: page 1 gives 20 rows and page 2 gives 40. Page 3 gives
                    // 45, which equals totalResult, so noMoreData is set.
                    if (mList.size() == 0
                            || (pageIndex == 1 && totalResult < pageNumber)
                            || (pageIndex == 1 && totalResult == pageNumber)
                            || mList.size() == totalResult) {
                        noMoreData = true;
                        // The footer text shows only when no row exists at all; otherwise it is
                        // blanked and hidden.
                        if (adpter.getCount() == 0) {
                            load_str = "没有故事";
                            no_RL.setVisibility(View.VISIBLE);
                        } else {
                            load_str = "";
                            no_RL.setVisibility(View.GONE);
                        }
                        no_text.setText(load_str);
                        adpter.notifyDataSetChanged();
                    }
                    // pageIndex advances only here, after a page was appended, so a failed request
                    // leaves the same page to be asked for again.
                    pageIndex++;
                    isLoading = false;
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onDataError(JSONObject data) {
            // Same cleanup as a network error, plus an alert showing the server's "msg" field.
            isLoading = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(HomePageSearchActivity.this,
                    data.getString("msg"));
        }
    };

    /**
     * Waits 2000 ms on a new Handler, then marks the request as a refresh so the callback closes
     * the pull-down indicator, and restarts the search.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // When all pages are loaded no request is sent. The load indicator is closed after 1000 ms
        // with a status message, and any search dialog still showing is dismissed.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            // A pull-up is a load-more, so isRefresh is cleared before the next page is requested.
            isRefresh = false;
            loadingMore();
        }
    }

    /**
     * Adapter over mList; each row shows one story and gets fresh click handlers on every bind.
     */
    public class StoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given. Child views are found only on first inflation and
         * kept in a ViewHolder stored as the view's tag. Every bind sets each text, visibility and
         * listener again, because a recycled row still holds the previous story's state.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.fragment_homepage_story_item, null);
                holder = new ViewHolder();
                holder.date = ((TextView) convertView.findViewById(R.id.date));
                holder.transform = ((TextView) convertView
                        .findViewById(R.id.transform));
                holder.xian = convertView.findViewById(R.id.xian);
                holder.localtion = ((TextView) convertView
                        .findViewById(R.id.localtion));
                holder.tag_text = ((TextView) convertView
                        .findViewById(R.id.tag_text));
                holder.content_more = ((TextView) convertView
                        .findViewById(R.id.content_more));
                holder.content_text = ((TextView) convertView
                        .findViewById(R.id.content_text));
                holder.favorite_num = ((TextView) convertView
                        .findViewById(R.id.favorite_num));
                holder.discuss_num = ((TextView) convertView
                        .findViewById(R.id.discuss_num));
                holder.favorite_text = ((TextView) convertView
                        .findViewById(R.id.favorite_text));
                holder.delete_LL = (LinearLayout) convertView
                        .findViewById(R.id.delete_LL);
                holder.favuor_LL = (LinearLayout) convertView
                        .findViewById(R.id.favuor_LL);
                holder.discuss_LL = (LinearLayout) convertView
                        .findViewById(R.id.discuss_LL);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);
                holder.time_RL = (RelativeLayout) convertView
                        .findViewById(R.id.time_RL);
                holder.content_LL = (LinearLayout) convertView
                        .findViewById(R.id.content_LL);
                holder.comment_RL = (RelativeLayout) convertView
                        .findViewById(R.id.comment_RL);
                holder.images = (NineGridlayout) convertView
                        .findViewById(R.id.iv_ngrid_layout);
                holder.iv_oneimage = (CustomImageView) convertView
                        .findViewById(R.id.iv_oneimage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add time is formatted by TimeUtil.handTime; when it is missing, the date and
            // location fall back to empty text.
            if (StringUtils.isNotEmpty(mList.get(position).getAdd_time())) {
                holder.date.setText(TimeUtil.handTime(mList.get(position)
                        .getAdd_time()));
            } else {
                holder.date.setText("");
            }
            if (StringUtils.isNotEmpty(mList.get(position).getLocation())) {
                holder.localtion.setText(mList.get(position).getLocation());
            } else {
                holder.localtion.setText("");
            }

            // A reprint owner id of "0" marks an original story, which gets no reprint label.
            // Otherwise the label names the reprint source when one is given, or shows the short
            // form.
            if ("0".equals(mList.get(position).getReprint_owner_id())) {
                holder.transform.setText("");
            } else {
                if (StringUtils.isNotEmpty(mList.get(position).getReprint_name())) {
                    holder.transform.setText("搬用自—"
                            + mList.get(position).getReprint_name());
                } else {
                    holder.transform.setText("搬用");
                }
            }
            // Tags are joined as "#a#b". The builder starts with "#", substring(1) drops it, and
            // the "#" is prefixed again, so tags x and y give "#x#y". The text is rewritten on
            // each pass, and the last pass holds all the tags.
            StringBuffer sb = new StringBuffer();
            if (mList.get(position).getTag() != null) {
                if (mList.get(position).getTag().size() > 0) {
                    for (int i = 0; i < mList.get(position).getTag().size(); i++) {
                        sb.append("#" + mList.get(position).getTag().get(i)
                                .getTag_name());
                        tag_textString = sb.toString().substring(1);
                        holder.tag_text.setVisibility(View.VISIBLE);
                        holder.tag_text.setText("#" + tag_textString);
                    }

                } else {
                    holder.tag_text.setVisibility(View.GONE);
                }
            } else {
                holder.tag_text.setVisibility(View.GONE);
            }

            // Messages over 300 characters show their first 300 plus "..." and reveal the more
            // view; shorter ones show in full with the more view hidden.
            if (StringUtils.isNotEmpty(mList.get(position).getMessage())) {
                if (mList.get(position).getMessage().length() > 300) {
                    holder.content_text.setText(mList.get(position).getMessage()
                            .subSequence(0, 300) + "...");
                    holder.content_more.setVisibility(View.VISIBLE);
                } else {
                    holder.content_text.setText(mList.get(position).getMessage());
                    holder.content_more.setVisibility(View.GONE);
                }
            } else {
                holder.content_text.setText("");
                holder.content_more.setVisibility(View.GONE);
            }
            // Missing favorite or comment counts show "0".
            if (StringUtils.isNotEmpty(mList.get(position).getFavorite_total())) {
                holder.favorite_num.setText(mList.get(position)
                        .getFavorite_total());
            } else {
                holder.favorite_num.setText("0");
            }
            if (StringUtils.isNotEmpty(mList.get(position).getComment_total())) {
                holder.discuss_num.setText(mList.get(position)
                        .getComment_total());
            } else {
                holder.discuss_num.setText("0");
            }
            if (listIsEmpty(mList.get(position).getPic())) {
                holder.images.setVisibility(View.GONE);
                holder.iv_oneimage.setVisibility(View.GONE);
            } else {
                // A single picture uses the single image view. Its picture list is stored as the
                // view's tag, so the click handler reads the list of the story currently bound to
                // that recycled view.
                if (mList.get(position).getPic().size() == 1) {
                    holder.iv_oneimage.setTag(mList.get(position).getPic());
                    holder.iv_oneimage.setVisibility(View.VISIBLE);
                    holder.images.setVisibility(View.GONE);
                    holder.iv_oneimage.setImageUrl(mList.get(position).getPic()
                            .get(0).getImg_thumb());
                    final ViewHolder clickHolder = holder;
                    holder.iv_oneimage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Opens the preview with the picture list, starting at index 0, with a
                            // "save" entry in the bundle.
                            ArrayList<PicBean> list = (ArrayList<PicBean>) clickHolder.iv_oneimage
                                    .getTag();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("pics", list);
                            bundle.putInt("position", 0);
                            bundle.putString("save", "save");
                            CommonUtils.launchActivity(
                                    HomePageSearchActivity.this,
                                    PhotoPreviewActivity.class, bundle);
                        }
                    });
                } else {
                    // Two or more pictures go to the grid layout instead.
                    holder.iv_oneimage.setVisibility(View.GONE);
                    holder.images.setVisibility(View.VISIBLE);
                    ArrayList<PicBean> list = (ArrayList<PicBean>) mList
                            .get(position).getPic();
                    holder.images.setImagesData(list, HomePageSearchActivity.this);
                }
            }

            // An is_favorite of 1 enables favorite_text to mark the story as favorited; the click
            // handler below reads the same value to choose between delete and add.
            if (Integer.parseInt(mList.get(position).getIs_favorite()) == 1) {
                holder.favorite_text.setEnabled(true);
            } else {
                holder.favorite_text.setEnabled(false);
            }
            // Toggles the favorite on the server; either success reloads the search from page 1 so
            // the counts and state come from the server. Network errors are ignored and data
            // errors show the server message.
            holder.favuor_LL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (Integer.parseInt(mList.get(position).getIs_favorite()) == 1) {
                        MyNet.Inst().delFavorite(HomePageSearchActivity.this,
                                token, merchant_id, user_id,
                                mList.get(position).getId(), new ApiCallback() {

                                    @Override
                                    public void onNetError(String data) {

                                    }

                                    @Override
                                    public void onDataSuccess(JSONObject data) {
                                        refreshData();
                                    }

                                    @Override
                                    public void onDataError(JSONObject data) {
                                        AlertHelper.create1BTAlert(
                                                HomePageSearchActivity.this,
                                                data.getString("msg"));
                                    }
                                });

                    } else {
                        MyNet.Inst().addFavorite(HomePageSearchActivity.this,
                                token, merchant_id, user_id,
                                mList.get(position).getId(), new ApiCallback() {

                                    @Override
                                    public void onNetError(String data) {

                                    }

                                    @Override
                                    public void onDataSuccess(JSONObject data) {
                                        refreshData();
                                    }

                                    @Override
                                    public void onDataError(JSONObject data) {
                                        AlertHelper.create1BTAlert(
                                                HomePageSearchActivity.this,
                                                data.getString("msg"));
                                    }
                                });
                    }

                }
            });
            // Delete is shown only for the user's own stories, that is, when isOther is false.
            if (isOther) {
                holder.delete_LL.setVisibility(View.GONE);
            } else {
                holder.delete_LL.setVisibility(View.VISIBLE);
            }
            holder.delete_LL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    final HpStoryBean story = mList.get(position);
                    // Deletes by the story's own owner id and id; network errors are ignored and
                    // data errors show the server message.
                    MyNet.Inst().DeleteTopic(HomePageSearchActivity.this,
                            token, merchant_id,
                            mList.get(position).getOwner_id(),
                            mList.get(position).getId(), new ApiCallback() {

                                @Override
                                public void onNetError(String data) {

                                }

                                @Override
                                public void onDataSuccess(JSONObject data) {
                                    // story is the one captured when delete was tapped. The
                                    // row is removed locally without a reload, and a broadcast is
                                    // sent so other receivers hear of the deletion.
                                    mList.remove(story);
                                    adpter.notifyDataSetChanged();
                                    sendBroadcast(BroadcastDefine
                                            .createIntent(BroadcastDefine.TYPE_TOPIC_REFRESH));
                                }

                                @Override
                                public void onDataError(JSONObject data) {
                                    AlertHelper.create1BTAlert(
                                            HomePageSearchActivity.this,
                                            data.getString("msg"));
                                }
                            });
                }
            });

            // Both the comment area and the whole row open TopicDetailActivity with the story id
            // and owner id.
            holder.discuss_LL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(HomePageSearchActivity.this,
                            TopicDetailActivity.class);
                    intent.putExtra("story_id", mList.get(position).getId());
                    intent.putExtra("owner_id", mList.get(position)
                            .getOwner_id());
                    startActivity(intent);
                }
            });

            holder.item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(HomePageSearchActivity.this,
                            TopicDetailActivity.class);
                    intent.putExtra("story_id", mList.get(position).getId());
                    intent.putExtra("owner_id", mList.get(position)
                            .getOwner_id());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Child views of one row, looked up once on inflation and reused on every later bind of
         * that view.
         */
        class ViewHolder {
            TextView date;
            TextView transform;
            TextView localtion;
            TextView tag_text;
            TextView content_more;
            TextView content_text;
            TextView discuss_num;
            TextView favorite_text;
            TextView favorite_num;
            LinearLayout favuor_LL;
            LinearLayout discuss_LL;
            CircleImageView qcb;
            RelativeLayout time_RL;
            LinearLayout content_LL;
            RelativeLayout comment_RL;
            View xian;
            LinearLayout item;
            LinearLayout delete_LL;
            RelativeLayout items;
            NineGridlayout images; // 自定义图片gridlayout
            CustomImageView iv_oneimage;

        }
    }
}
