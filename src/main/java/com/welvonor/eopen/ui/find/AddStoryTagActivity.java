/*
 * Lets the user pick up to three story tags and returns them to the activity that started it. Tags
 * come from a history list, from a paged hot list, or are created on the server through an input
 * dialog. On start, history tags load first and then hot tags. Each fetched tag becomes a
 * clickable TextView in a flow layout, and its name-to-id pair goes into that list's map, which
 * getWantView reads on click. Chosen tags are drawn in the TagCloudLinkView and kept in tempList
 * and temTagMap until deleted. Saving returns temTagMap with result code 3.
 */
package com.welvonor.eopen.ui.find;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.TagBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.Tag;
import com.welvonor.eopen.view.TagCloudLinkView;
import com.welvonor.eopen.view.XCFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddStoryTagActivity extends BaseActivity {
    /**
     * These three lists give the item counts of the three adapter classes at the end of this
     * class; no method here adds to them.
     */
    private List<String> hostoryList = new ArrayList<String>();
    private List<String> hotList = new ArrayList<String>();
    private List<String> addList = new ArrayList<String>();

    /**
     * The intent that started this activity, reused as the result intent so the caller gets back
     * its own extras plus temTagMap.
     */
    private Intent newIntent;

    private TextView clear_tag;
    private TextView tag_add;
    private TextView tag_next;
    private TextView image_add;

    private List<TagBean> hotTaglist = new ArrayList<TagBean>();
    private List<TagBean> historyTaglist = new ArrayList<TagBean>();

    private XCFlowLayout hot_FL;
    private XCFlowLayout his_FL;
    private AddGridsAdapter addGridsAdapter;
    private HotGridAdapter hotGridAdapter;
    private HistoryGridAdapter historyGridAdapter;

    private SharedPreferences sp;
    private MyApp myApp;
    private LayoutInflater inflater;
    private String merchant_id;
    private String user_id;
    private String token;
    /**
     * Page number for the hot-tag request, starting at 1. The next button raises it and a network
     * error lowers it again, but never below 1. For example, on page 2 a press asks for page 3,
     * and if that request fails Index goes back to 2.
     */
    private int Index = 1;

    /**
     * Set by the next button. If history is then reloaded, the history list and map are emptied
     * before the request, and a successful history load sets this back to false.
     */
    private Boolean isClear = false;

    /**
     * Holds the chosen tags as name to id and is the only thing returned. Keyed by name; a name
     * already chosen from the lists is not picked again.
     */
    private Map<String, String> temTagMap = new HashMap<>();
    /**
     * Name to id for the loaded history tags, filled from each response; getWantView looks up a
     * clicked history name here.
     */
    private Map<String, String> hisTagMap = new HashMap<>();
    /**
     * Name to id for the hot page now shown. The next button clears it together with the hot
     * views, so only the current page's names resolve.
     */
    private Map<String, String> hotTagMap = new HashMap<>();

    /**
     * Names of the chosen tags. Its size enforces the three-tag limit, where a size above 2
     * refuses a new tag. getWantView uses it to block duplicates, and saving needs it to be
     * non-empty.
     */
    private List<String> tempList = new ArrayList<String>();
    /**
     * Every chosen name is appended, but the delete listeners never remove from it. After the
     * first pick it stays non-empty, so tag_add stays hidden and image_add stays shown.
     */
    private List<String> tList = new ArrayList<String>();



    /**
     * Name and id of the last tag created through the dialog, taken from the server response
     * rather than from the typed text.
     */
    String tag;
    String id;
    ImageView add_jia;
    ViewGroup.MarginLayoutParams addLp;
    /**
     * Cloud view that shows the chosen tags and reports deletions through the listener set on each
     * add.
     */
    private TagCloudLinkView test;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstorytag);
        inflater = LayoutInflater.from(this);
        // The application object supplies the token and the merchant and user ids sent with every
        // request in this class.
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        user_id = myApp.getUser_id();
        // Runs after the ids are read, because initView starts the network loads that need them.
        initView();
    }

    public void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        TextView right_text = (TextView) findViewById(R.id.right_text);
        View left_RL = findViewById(R.id.left_RL);
        View right_RL = findViewById(R.id.right_RL);
        top_tittle.setText("加标签");
        right_text.setText("保存");

        test = (TagCloudLinkView) findViewById(R.id.test);

        hot_FL = (XCFlowLayout) findViewById(R.id.hot_FL);
        his_FL = (XCFlowLayout) findViewById(R.id.his_FL);

        tag_add = (TextView) findViewById(R.id.tag_add);
        clear_tag = (TextView) findViewById(R.id.clear_tag);
        tag_next = (TextView) findViewById(R.id.tag_next);
        clear_tag.setOnClickListener(clearTagOnClick);

        tag_next.setOnClickListener(nextOnClick);
        // The text add button is shown until the first tag is chosen; after that, image_add takes
        // its place with the same listener.
        tag_add.setVisibility(View.VISIBLE);
        tag_add.setOnClickListener(addTagOnClick);
        newIntent = getIntent();
        image_add = (TextView) findViewById(R.id.image_add);

        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one chosen tag. The HashMap behind temTagMap is
                // Serializable, so it can go into the bundle as is.
                if(tempList.size()>0){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("temTagMap", (Serializable) temTagMap);
                    newIntent.putExtras(bundle);
                    setResult(3,newIntent);
                    finish();
                }else{
                    AlertHelper.create1BTAlert(AddStoryTagActivity.this, "未添加标签");
                }
            }
        });
        // Starts the load chain: history first, then hot tags.
        loadMore();
    }

    public void loadMore() {
        getHistoryloadMore();
    }

    /**
     * Loads the history tags, then chains into the hot-tag load on success or a network error. A
     * data error therefore leaves the hot list empty as well.
     */
    public void getHistoryloadMore() {
        // Only the list and the map are emptied here; views already in his_FL are not removed.
        if (isClear) {
            historyTaglist.clear();
            hisTagMap.clear();
        }
        MyNet.Inst().storyhistorytagget(this, token, merchant_id, user_id, "5", new ApiCallback() {
            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(AddStoryTagActivity.this, data);
                getHotloadMore();
            }

            @Override
            public void onDataSuccess(JSONObject data) {

                // The response's data array replaces the list. Because the map is keyed by name,
                // two tags with the same name keep the id of the later one.
                historyTaglist = JSON.parseArray(data.getString("data"), TagBean.class);
                for (int i = 0; i < historyTaglist.size(); i++) {
                    hisTagMap.put(historyTaglist.get(i).getTag_name(), historyTaglist.get(i).getTag_id());
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    // MarginLayoutParams margins are in pixels, so each tag view gets 5 px of
                    // space on every side.
                    lp.leftMargin = 5;
                    lp.rightMargin = 5;
                    lp.topMargin = 5;
                    lp.bottomMargin = 5;
                    final TextView hisView = new TextView(AddStoryTagActivity.this);
                    hisView.setText(historyTaglist.get(i).getTag_name());
                    hisView.setTextColor(Color.BLACK);
                    hisView.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));
                    his_FL.addView(hisView, lp);
                    hisView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A size above 2 means three tags are already chosen. At size 3 the
                            // tap is refused; at size 2 it adds the third.
                            if (tempList.size()>2) {
                                AlertHelper.create1BTAlert(AddStoryTagActivity.this, "最多添加三个标签");
                            } else {
                                getWantView(hisView.getText().toString(), hisTagMap);
                            }

                        }
                    });
                }
                isClear = false;
                // Runs only after the history views are built, so the hot tags load second.
                getHotloadMore();
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(AddStoryTagActivity.this, data.getString("msg"));
            }
        });
    }

    View.OnClickListener addTagOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog passes the typed text to onConfirm; onCancel does nothing.
            AlertHelper.create2EditAlert(AddStoryTagActivity.this, "确定", "取消", "2", "添加标签", new AlertCallback() {
                private Dialog windowsBar;

                @Override
                public void onConfirm(final String data) {
                    // Empty input returns silently without showing the progress bar.
                    if (StringUtils.isNotEmpty(data)) {
                        // The progress bar is created before the checks, so each branch below must
                        // dismiss it itself.
                        windowsBar = ProgressBarHelper.createWindowsBar(AddStoryTagActivity.this);
                        // Names longer than 9 characters are refused before any request. For
                        // example, 10 characters are rejected and 9 are accepted.
                        if (data.length() > 9) {
                            AlertHelper.create1BTAlert(AddStoryTagActivity.this, "标签最长9个字");
                            windowsBar.dismiss();
                        }
                        else if (tempList.size() > 2) {
                            AlertHelper.create1BTAlert(AddStoryTagActivity.this, "最多添加三个标签");
                            windowsBar.dismiss();
                        }
                        else{
                            MyNet.Inst().storytagadd(AddStoryTagActivity.this, token, merchant_id, user_id, data, new ApiCallback() {
                                @Override
                                public void onNetError(String data) {
                                    windowsBar.dismiss();
                                    AlertHelper.create1BTAlert(AddStoryTagActivity.this, data);
                                }

                                @Override
                                public void onDataSuccess(final JSONObject data) {
                                    // The limit is checked again after the server has created the
                                    // tag. When it fails, the new tag exists on the server but is
                                    // not added here.
                                    if (tempList.size()>2) {
                                        AlertHelper.create1BTAlert(AddStoryTagActivity.this, "最多添加三个标签");
                                        windowsBar.dismiss();
                                    }
                                    else{
                                        windowsBar.dismiss();
                                        tag = data.getJSONObject("data").getString("tag_name");
                                        id = data.getJSONObject("data").getString("id");
                                        temTagMap.put(tag,id);
                                        // The server id must be a decimal integer within int
                                        // range, or parseInt throws NumberFormatException.
                                        int i = Integer.parseInt(id);
                                        test.add(new Tag(i,tag));
                                        // drawTags is called after add so the new tag appears in
                                        // the cloud.
                                        test.drawTags();
                                        tempList.add(tag);
                                        tList.add(tag);
                                        // tList has just been appended to, so this branch always
                                        // runs here.
                                        if(tList.size()>0){
                                            tag_add.setVisibility(View.GONE);
                                            image_add.setVisibility(View.VISIBLE);

                                            image_add.setOnClickListener(addTagOnClick);
                                        }
                                        else{
                                            image_add.setVisibility(View.VISIBLE);
                                            image_add.setOnClickListener(addTagOnClick);
                                        }
                                        // On delete, the tag is removed from tempList and
                                        // temTagMap by its text, which frees a slot under the
                                        // three-tag limit.
                                        test.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
                                            @Override
                                            public void onTagDeleted(Tag tag, int position) {
                                                tempList.remove(tag.getText());
                                                temTagMap.remove(tag.getText());
                                                if(tList.size()>0){
                                                    tag_add.setVisibility(View.GONE);
                                                    image_add.setVisibility(View.VISIBLE);
                                                    image_add.setOnClickListener(addTagOnClick);
                                                }
                                                else{
                                                    System.out.println("2222");
                                                    image_add.setVisibility(View.VISIBLE);
                                                    image_add.setOnClickListener(addTagOnClick);
                                                }
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onDataError(JSONObject data) {
                                    windowsBar.dismiss();
                                    AlertHelper.create1BTAlert(AddStoryTagActivity.this, data.getString("msg"));
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    };
    /**
     * Asks the server to delete the history. On success only the history views are removed;
     * historyTaglist and hisTagMap keep their entries.
     */
    View.OnClickListener clearTagOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyNet.Inst().storyhistorytagdel(AddStoryTagActivity.this, token, merchant_id, user_id, new ApiCallback() {
                @Override
                public void onNetError(String data) {
                    AlertHelper.create1BTAlert(AddStoryTagActivity.this, data);
                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    AlertHelper.create1BTAlert(AddStoryTagActivity.this, data.getString("msg"));
                    his_FL.removeAllViews();

                }

                @Override
                public void onDataError(JSONObject data) {
                    AlertHelper.create1BTAlert(AddStoryTagActivity.this, data.getString("msg"));
                }
            });
        }
    };
    /**
     * Clears the hot panel and its map before fetching, so the next page replaces the current one
     * instead of being appended. isClear is set just before the check, so the clearing always
     * runs.
     */
    View.OnClickListener nextOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isClear = true;
            Index++;
            if (isClear) {
                hotTaglist.clear();
                hotTagMap.clear();
                hot_FL.removeAllViews();
            }
            getHotloadMore();
        }
    };

    public void getHotloadMore() {
        // Requests page Index with 5 tags per page.
        MyNet.Inst().storyhottagget(this, token, merchant_id, Index, 5, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(AddStoryTagActivity.this, data);
                // Rolls the page back so the next press asks for the same page again.
                if (Index > 1) {
                    Index--;
                }
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                System.out.println("热门" + data);
                // The hot list and map are refilled from the response; the views are added to
                // hot_FL, which the next button empties.
                hotTaglist = JSON.parseArray(data.getString("data"), TagBean.class);
                for (int i = 0; i < hotTaglist.size(); i++) {
                    hotTagMap.put(hotTaglist.get(i).getTag_name(), hotTaglist.get(i).getTag_id());
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    lp.leftMargin = 5;
                    lp.rightMargin = 5;
                    lp.topMargin = 5;
                    lp.bottomMargin = 5;
                    final TextView hotView = new TextView(AddStoryTagActivity.this);
                    hotView.setText(hotTaglist.get(i).getTag_name());
                    hotView.setTextColor(Color.BLACK);
                    hotView.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));
                    hot_FL.addView(hotView, lp);
                    hotView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tempList.size()>2) {
                                AlertHelper.create1BTAlert(AddStoryTagActivity.this, "最多添加三个标签");
                            } else {
                                getWantView(hotView.getText().toString(),hotTagMap);
                            }

                        }
                    });
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(AddStoryTagActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Adds a tag chosen from the history or hot list. A name already in tempList returns with no
     * change. The cloud Tag always gets id 1, while the real id comes from the given map and goes
     * into temTagMap. If the name is missing from the map, a null id is stored.
     */
    public void getWantView(String tag, final Map<String,String> map) {
        if (tempList.contains(tag)) {
            return;
        }
        test.add(new Tag(1, tag));
        test.drawTags();
        tempList.add(tag);
        tList.add(tag);
        if (tList.size() > 0) {
            tag_add.setVisibility(View.GONE);
            image_add.setVisibility(View.VISIBLE);
            image_add.setOnClickListener(addTagOnClick);
        } else {
            image_add.setVisibility(View.VISIBLE);
            image_add.setOnClickListener(addTagOnClick);
        }
        // The id stored here is what the caller receives for this name when the user saves.
        temTagMap.put(tag,map.get(tag));
        // The listener removes the deleted tag from tempList and temTagMap by its text; tList
        // keeps it.
        test.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int position) {
                tempList.remove(tag.getText());
                temTagMap.remove(tag.getText());
                if (tList.size() > 0) {
                    tag_add.setVisibility(View.GONE);
                    image_add.setVisibility(View.VISIBLE);
                    image_add.setOnClickListener(addTagOnClick);
                } else {
                    System.out.println("3333");
                    image_add.setVisibility(View.VISIBLE);
                    image_add.setOnClickListener(addTagOnClick);
                }
            }
        });
    }

    /**
     * Inflates a new item view on every call without reusing convertView, and labels it with the
     * addList entry at that position.
     */
    class AddGridsAdapter extends BaseAdapter implements ListAdapter {

        @Override
        public int getCount() {
            return addList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view = inflater.inflate(R.layout.activity_addtag_item, null);
            TextView tag = (TextView) view.findViewById(R.id.tag);
            tag.setText(addList.get(position));
            return view;
        }
    }

    /**
     * Counts come from hotList, and each call inflates an item view with no text set on it.
     */
    class HotGridAdapter extends BaseAdapter implements ListAdapter {

        @Override
        public int getCount() {
            return hotList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view = inflater.inflate(R.layout.activity_addtag_item, null);
            TextView view1 = (TextView) view.findViewById(R.id.tag);
            return view;
        }
    }

    /**
     * Counts come from hostoryList, and each call inflates an item view with no text set on it.
     */
    class HistoryGridAdapter extends BaseAdapter implements ListAdapter {

        @Override
        public int getCount() {
            return hostoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = inflater.inflate(R.layout.activity_addtag_item, null);
            final TextView view1 = (TextView) view.findViewById(R.id.tag);
            return view;
        }
    }

}
