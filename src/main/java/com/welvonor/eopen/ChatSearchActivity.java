/*
 * Searches the user's chat contacts locally: onCreate asks YoukeApi for the contact list once and
 * keeps it in mList, and each press of the search button filters mList by name into sList, which
 * SearchAdapter shows. The search click shows a progress dialog, which loadingMore dismisses as
 * soon as it starts before filling sList and toggling the footer's no-result view and message.
 * Tapping a result opens ActivityChat with that contact's details as extras.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.beans.ChatUserListBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChatSearchActivity extends BaseActivity {
    private LinearLayout cancle_LL;
    private float y;
    private View no_RL;
    private RelativeLayout left_RL;
    private View no_msg_rl;
    private ListView chat_list;
    private TextView no_text;
    private EditText order_ET;
    private TextView search_TV;
    private LayoutInflater inflater;
    private LinearLayout ui;
    private int height;
    private SwipeRefreshLayout swipe_ly;
    private String load_str;
    /**
     * mList holds every contact fetched by loadMore and is replaced as a whole on success; sList
     * holds the current matches and is the adapter's data.
     */
    List<ChatUserListBean> mList = new ArrayList<ChatUserListBean>();
    List<ChatUserListBean> sList = new ArrayList<ChatUserListBean>();
    SearchAdapter searchAdapter;
    private String searchContent;
    private Dialog windowsBar;
    boolean isLoading = false;
    boolean noMoreData = false;
    private Boolean isClear = false;

    private boolean isRefresh=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_seach);
        inflater = LayoutInflater.from(this);
        // loadMore runs before init, so the contact request is issued before the views are looked
        // up; its success handler only assigns mList and touches no view.
        loadMore();
        init();
    }

    /**
     * 获取全部聊天联系人，供本地搜索使用
     */
    public void loadMore(){
        // If a search runs before onSucess has been called, it filters the initial empty list and
        // finds nothing.
        YoukeApi.getInstance(this).getMyMessageDataList(0, 1000000000, new ChatUserListDao.IUserMessageList() {
            @Override
            public void onFailed(String failedMsg) {
                // On failure mList stays empty, so the failure is reported here; a search then finds
                // no contact.
                System.out.println("ChatSearchActivity获取搜素列表失败："+failedMsg);
                AlertHelper.create1BTAlert(ChatSearchActivity.this, failedMsg);
            }

            @Override
            public void onSucess(List<ChatUserListBean> chatUserListBeans) {
                // The returned list object itself becomes mList; later searches read from it
                // directly.
                mList = chatUserListBeans;
            }
        });
    }

    public void init(){
        searchAdapter = new SearchAdapter();
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        chat_list = (ListView) findViewById(R.id.chat_list);
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView; it stays in the list and only its no_RL child is shown or hidden.
        chat_list.addFooterView(no_msg_rl);
        chat_list.setAdapter(searchAdapter);
        order_ET = (EditText) findViewById(R.id.order_ET);
        search_TV = (TextView) findViewById(R.id.search_TV);
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        search_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new progress dialog is created on every press; loadingMore or the empty-input
                // path below dismisses it.
                windowsBar = null;
                windowsBar = ProgressBarHelper.createWindowsBar(ChatSearchActivity.this);
                // Input is trimmed, so text made only of spaces counts as empty and raises the
                // alert instead of searching.
                searchContent = order_ET.getText().toString().trim();
                if (StringUtils.isNotEmpty(searchContent)) {
                    // isClear is only ever set true, here, so each search starts from an empty
                    // sList instead of adding to the previous matches.
                    isClear = true;
                    loadingMore();
                } else {
                    AlertHelper.create1BTAlert(ChatSearchActivity.this, "查询内容不能为空");
                    if (windowsBar != null && windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                }
            }
        });

        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSearchActivity.this.finish();
            }
        });
    }

    public void loadingMore(){


        if (windowsBar != null && windowsBar.isShowing()) {
            windowsBar.dismiss();
        }


        if (isClear) {
            sList.clear();
        }

        // Matching is a case-sensitive substring test on getName, which must not be null; for
        // example a query of "ab" keeps a contact named "xabc" but not "xABc".
        for(int i = 0; i < mList.size(); i++) {
            if(mList.get(i).getName().indexOf(searchContent)>=0){
                sList.add(mList.get(i));
            }
        }
        searchAdapter.notifyDataSetChanged();

        // sList.size() and the adapter count are the same value, so the no-result view and its
        // message always switch together.
        if (sList.size() == 0) {
            no_RL.setVisibility(View.VISIBLE);
        } else {
            no_RL.setVisibility(View.GONE);
        }
        if (searchAdapter.getCount() == 0) {
            load_str = "没有找到该联系人";
        } else {
            load_str = "";
        }
        no_text.setText(load_str);

    }


    /**
     * Binds sList to activity_chatlist_item rows, reusing a ViewHolder stored in each recycled
     * view's tag.
     */
    public class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sList.size();
        }

        @Override
        public Object getItem(int position) {
            return sList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_chatlist_item, null);
                holder = new ViewHolder();
                holder.chat_content = (TextView) convertView.findViewById(R.id.chat_content);
                holder.chat_name = (TextView) convertView.findViewById(R.id.chat_name);
                holder.chat_num = (TextView) convertView.findViewById(R.id.chat_num);
                holder.qcb = (CircleImageView) convertView.findViewById(R.id.qcb);
                holder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);
                holder.items = (RelativeLayout) convertView.findViewById(R.id.items);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A count of "0" hides the badge. An empty or null count hides it as well.
            if (StringUtils.isNotEmpty(sList.get(position).getMsgCnt())){
                if ("0".equals(sList.get(position).getMsgCnt())) {
                    holder.chat_num.setVisibility(View.GONE);
                } else {
                    holder.chat_num.setVisibility(View.VISIBLE);
                    holder.chat_num.setText(sList.get(position).getMsgCnt());
                }
            } else {
                holder.chat_num.setVisibility(View.GONE);
            }

            // With no photo, any pending ImageLoader request for this recycled view is cancelled
            // so an earlier row's image cannot arrive later, then the drawable is cleared so the
            // placeholder background shows.
            if (sList.get(position).getUserPhoto() == null) {
                ImageLoader.getInstance().cancelDisplayTask(holder.qcb);
                holder.qcb.setImageDrawable(null);
                holder.qcb.setBackgroundResource(R.drawable.kehu_photo);
            } else {
                ImageLoader.getInstance().displayImage(sList.get(position).getUserPhoto(), holder.qcb);
            }
            holder.chat_time.setText(sList.get(position).getLastMsgDate());
            holder.chat_content.setText(sList.get(position).getLastMsg());
            holder.chat_name.setText(sList.get(position).getName());

            // The listener is set on every bind and reads sList when clicked, so it uses whatever
            // match list is current then.
            holder.items.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatUserListBean info = sList.get(position);
                    Intent intent = new Intent(ChatSearchActivity.this, ActivityChat.class);
                    // Reads the bean's public fields directly, not its getters, to fill the chat
                    // screen's extras.
                    intent.putExtra("no", info.openfireId);
                    intent.putExtra("name", info.name);
                    intent.putExtra("img", info.userPhoto);
                    intent.putExtra("tell", info.tell);
                    intent.putExtra("online", info.online);
                    intent.putExtra("1", "1");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView chat_content, chat_name, chat_num,
                    chat_time;
            CircleImageView qcb;
            RelativeLayout items;
        }


    }
}
