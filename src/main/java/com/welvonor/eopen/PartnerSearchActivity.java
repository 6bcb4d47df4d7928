/*
 * Searches a merchant's partners by a typed query and shows the matches in a paged list with
 * pull-to-refresh and load-more. A search click or a refresh resets the paging state through
 * refreshData, which calls loadingData to request one page from MyNet. The shared ApiCallback then
 * appends that page to list, switches between the list and the empty view, and decides whether
 * another page may be fetched. The click handler, the swipe callbacks and the network callback all
 * share the fields pageIndex, isLoading, noMoreData, isRefresh and isClear. PItemListAdpater draws
 * each row from list and opens either a chat or a detail screen for it.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.yst.YoukeApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.im.contacts.ParterDetailActivity;

public class PartnerSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
    private LayoutInflater inflater;
    private SupplierBean suppliersBean;
    private Handler mHandler;
    private RelativeLayout left_RL;
    private MyApp myApp;
    private String merchant_id;
    private String token;
    private PItemListAdpater adapter;
    /**
     * The 1-based number of the next page to request. refreshData sets it to 1, and it goes up
     * only after a page arrives that leaves more results to fetch.
     */
    private int pageIndex;
    private TextView searchbutton;
    private Dialog dialog;
    private EditText content;
    private String  search_name;
    /**
     * The page size sent with each request. refreshData fixes it at 20, so it stays 0 until the
     * first search.
     */
    private int pageNumber;
    /**
     * When true, the next successful response clears list before adding its page, so a new query
     * replaces the old rows instead of adding to them.
     */
    private boolean isClear;
    /**
     * The total reported by the last response. It is compared with the size of list to tell
     * whether more pages remain.
     */
    private int totalResult;
    private SwipeRefreshLayout id_swipe_ly;
    private ListView id_listview;
    private List<GroupMemberBean> list = new ArrayList<GroupMemberBean>();
    /**
     * Chooses whether callbacks close the pull-to-refresh indicator or the load-more indicator.
     * onRefresh sets it true, onLoadMore sets it false, and a search click leaves it as it was.
     */
    private boolean isRefresh;
    private View non_partner_rl;

    /**
     * Set once every result is held. loadingData and onLoadMore make no request while it is true,
     * and only refreshData clears it.
     */
    private boolean noMoreData;
    private int visibleLastIndex;
    private int visibleItemCount;
    /**
     * Blocks a second request while one is in flight. It is cleared by errors, by refreshData, or
     * when a page leaves more to fetch.
     */
    private boolean isLoading;
    private final LatestRequest latest = new LatestRequest();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partners_search_list);
        inflater = getLayoutInflater();
        mHandler = new Handler();
        myApp = (MyApp) getApplicationContext();
        // The merchant id and token are read once here and reused for every page request.
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        initView();
    }

    private void initView() {
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        searchbutton = (TextView) findViewById(R.id.search_TV);
        content = (EditText) findViewById(R.id.order_ET);
        id_swipe_ly = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        id_listview = (ListView) findViewById(R.id.id_listview);
        non_partner_rl =  findViewById(R.id.non_partner_rl);
        id_swipe_ly.setOnRefreshListener(this);
        id_swipe_ly.setOnLoadListener(this);
        searchbutton.setOnClickListener(search);
        adapter = new PItemListAdpater();
        id_listview.setAdapter(adapter);
        left_RL.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }

    View.OnClickListener search = new View.OnClickListener() {

        public void onClick(View v) {
            // A new progress dialog is made on each click, and every callback path dismisses it if
            // it is showing. An empty query dismisses it at once and shows an alert instead of
            // searching.
            dialog = null;
            dialog = ProgressBarHelper.createWindowsBar(PartnerSearchActivity.this);
            search_name=content.getText().toString().trim();
            // The query is trimmed, so input of only spaces counts as empty. It is kept in a field
            // because onRefresh and later pages reuse it.
            if(StringUtils.isNotEmpty(search_name)){
                refreshData();
            }else{
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(PartnerSearchActivity.this, "查询内容不能为空");
            }
            
        }
    };

    ApiCallback callback = new ApiCallback() {

        // Closes whichever indicator isRefresh selects with a failure message and clears
        // isLoading, so the same page can be asked for again. The alert is created only while
        // netAlert is still null.
        public void onNetError(String resStr) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            isLoading = false;
            if (isRefresh) {
                id_swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                id_swipe_ly.setLoading(false, "加载失败");
            }
            if (null == netAlert) {
                netAlert = AlertHelper.create1BTAlert(PartnerSearchActivity.this, resStr);
            }

        }

        public void onDataSuccess(JSONObject obj) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                if (isClear) {
                    list.clear();
                }
                 // A total that is not numeric throws NumberFormatException, which is caught
                 // below, so the rest of this handler is skipped.
                 totalResult = Integer.parseInt(obj.getJSONObject("data").getString("total"));
                 // A total of zero shows the empty view and hides the list. In that case isClear
                 // stays set and no indicator message is posted.
                 if(totalResult==0){
                     non_partner_rl.setVisibility(View.VISIBLE);
                     id_swipe_ly.setVisibility(View.GONE);
                 }else{
                     non_partner_rl.setVisibility(View.GONE);
                     id_swipe_ly.setVisibility(View.VISIBLE);
                     list.addAll(JSON.parseArray(obj.getJSONObject("data").getString("list"), GroupMemberBean.class));
                     adapter.notifyDataSetChanged();
                     
                     // Pages after the first are added to the end of list.
                     isClear = false;
                     if (isRefresh) {
                         id_swipe_ly.setRefreshing(false, "刷新成功");
                     } else {
                         id_swipe_ly.setLoading(false, "加载成功");
                     }
                 }
                 // Stop paging when nothing came back, the first page is not full, or all results are loaded
                 if (list.size() == 0 || (pageIndex ==1&& totalResult < pageNumber) || (pageIndex ==1&&totalResult == pageNumber) || list.size() == totalResult) {
                     {
                         // Example with pageNumber 20 and a total of 45: page 1 leaves 20 of 45,
                         // so pageIndex becomes 2; page 2 leaves 40, so it becomes 3; page 3
                         // brings list to 45, which equals the total and sets this flag. A total
                         // of 15 or 20 stops after page 1.
                         noMoreData = true;
                         adapter.notifyDataSetChanged();
                     }
                 } else {
                     // The index goes up only on success, so a failed page is requested again with
                     // the same index.
                     pageIndex++;
                     isLoading = false;
                 }
                 
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        // Does the same cleanup as a network error but shows no alert.
        public void onDataError(JSONObject obj) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            isLoading = false;
            if (isRefresh) {
                id_swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                id_swipe_ly.setLoading(false, "加载失败");
            }
        }
    };

    @Override
    public void onLoadMore() {
        // When nothing remains, no request is made. The load indicator closes after a one-second
        // delay with a no-more message.
        if (noMoreData) {
             new Handler().postDelayed(new Runnable() {

                 @Override
                 public void run() {
                     id_swipe_ly.setLoading(false, "没有更多");
                 }
             }, 1000);
             if (dialog != null && dialog.isShowing()) {
                 dialog.dismiss();
         }
            
        } else {
            // The result of this load is reported through setLoading rather than setRefreshing.
            isRefresh = false;
            loadingData();
        }
    }

    @Override
    public void onRefresh() {
         // Refresh waits two seconds before acting. Before any search, search_name is null, so
         // isNotEmpty is false and the list is hidden instead of requested.
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 isRefresh = true;
                 if(StringUtils.isNotEmpty(search_name)){
                     id_swipe_ly.setVisibility(View.VISIBLE);
                     refreshData();
                 }else{
                     id_swipe_ly.setVisibility(View.GONE);
                 }
             }
         }, 2000);
    }
 
     /**
      * Resets paging for a fresh first page. The flags must be cleared before loadingData, because
      * its guard checks isLoading and noMoreData.
      */
     private void refreshData() {
         isClear = true;
         latest.next();
         pageIndex = 1;
         pageNumber = 20;
         isLoading = false;
         noMoreData = false;
         visibleLastIndex = 0;
         visibleItemCount = 0;
         loadingData();
     }

    private void loadingData() {
        
        // Requests are skipped while one is in flight or after the last page, so repeated swipes
        // cannot stack duplicate loads.
        if (!isLoading&&!noMoreData) {
            isLoading = true;
            // Sends pageNumber as the page size, pageIndex as the page and search_name as the
            // query, with the callback passed through latest.only.
            MyNet.Inst().myPartners(this, token, merchant_id, 0, pageNumber, pageIndex,search_name, latest.only(callback));
        }
        
    }

    /**
     * Reads list directly, so every change to list must be followed by notifyDataSetChanged.
     */
    public class PItemListAdpater extends BaseAdapter {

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
            return position;
        }

        class ViewHolder {
            CircleImageView quickContactBadge;
            TextView name;
            TextView number;
            TextView huoli;
            TextView chat_textview;
            RelativeLayout item;
            View top;
        }

        private void fillHolder(ViewHolder holder, View parent) {
            holder.name = (TextView) parent.findViewById(R.id.name);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Inflates and caches the row views only for a new row. Recycled rows get their holder
            // back from the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_partner_itemlist_item, null);

                fillHolder(holder, convertView);
                holder.quickContactBadge=(CircleImageView) convertView.findViewById(R.id.qcb);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.huoli = (TextView) convertView.findViewById(R.id.huoli);
                holder.chat_textview=(TextView)convertView.findViewById(R.id.chat_textview);
                holder.item=(RelativeLayout)convertView.findViewById(R.id.item);
               
                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text, visibility and listeners are set again on every call because rows are reused.
            // Each listener captures the final position of this bind.
            holder.huoli.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.VISIBLE);
            holder.name.setText(list.get(position).getReal_name()+"  "+list.get(position).getPartner_mobile());
            holder.number.setText("团队："+list.get(position).getPartner_num()+"人");
            holder.huoli.setText("销售额："+list.get(position).getSelling_prices()+"元");
            holder.chat_textview.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Opens a one-to-one chat with the partner id of this row.
                    YoukeApi.getInstance(PartnerSearchActivity.this).showDot2DotChatUserMsg(list.get(position).getPartner_id());
                }
            });
            // When there is no logo, any pending image load is cancelled before the placeholder is
            // set, so a reused row does not later show the previous partner's picture.
            if (list.get(position).getPartner_logo() != null) {
                ImageLoader.getInstance().displayImage(list.get(position).getPartner_logo(), holder.quickContactBadge);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
                holder.quickContactBadge.setImageDrawable(null);
                holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
            }

            holder.item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PartnerSearchActivity.this, ParterDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the row's bean under the key suppliersBean, cast
                    // to Serializable for the bundle.
                    bundle.putSerializable("suppliersBean", (Serializable) list.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

}
