/*
 * Shows the partner details for the supplier id passed as the "supply_id" extra, with the partner
 * count in a header line. On creation RefreshData resets the paging and calls loadingMore.
 * loadingMore requests one page from mypartnertable, appends it to the shared list, updates the
 * header and the empty-state footer, and then calls itself for the next page. This repeats while a
 * page has rows and the list is below the total, so every page loads without any scrolling.
 * TeamAdapter reads the same list that the callbacks fill.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SypplyTeamBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SupplyTeamActivity extends BaseActivity {
    private LayoutInflater inflater;
    private MyListView team_listview;
    private TextView name;
    private TeamAdapter teamAdapter;
    private View left_RL;
    private String merchant_id;
    private MyApp myApp;
    private TextView top_tittle;
    private TextView right_text;
    private SharedPreferences setting;
    private SharedPreferences.Editor edit;
    private SharedPreferences sp;
    List<SypplyTeamBean> list = new ArrayList<SypplyTeamBean>();
    int totalResult;
    private String token;
    int pageIndex = 1;
    int pageNumber = 20;
    private Boolean isClear = false;
    /**
     * no_msg_rl is the footer added under the list; no_RL inside it is shown only when there are
     * no rows, and no_text holds its message.
     */
    private View no_msg_rl, no_RL;
    private TextView no_text;
    String load_str;
    private String supply_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplyteam);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        setting = myApp.getSettings();
        sp = myApp.getMustElement();
        edit = sp.edit();
        token = myApp.getToken();
        Intent intent = getIntent();
        supply_id = intent.getStringExtra("supply_id");
        initView();

    }

    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        right_text = (TextView) findViewById(R.id.right_text);
        left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("明细");
        team_listview = (MyListView) findViewById(R.id.team_listview);
        name = (TextView) findViewById(R.id.name);
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        // The footer is added before setAdapter because older Android versions allow addFooterView
        // only before an adapter is set.
        team_listview.addFooterView(no_msg_rl);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        teamAdapter = new TeamAdapter();
        team_listview.setAdapter(teamAdapter);
        RefreshData();
    }


    public void loadingMore() {
        MyNet.Inst().mypartnertable(this, token, merchant_id, supply_id, pageIndex, new ApiCallback() {

            @Override
            public void onDataSuccess(JSONObject response) {
                // The response's "data" string is parsed again as an object: its inner "data"
                // holds this page's rows and its "total" holds the full count.
                List<SypplyTeamBean> page = JSON.parseArray(JSON.parseObject(response.getString("data")).getString("data"), SypplyTeamBean.class);
                list.addAll(page);
                totalResult = Integer.parseInt(JSON.parseObject(response.getString("data")).getString("total"));
                if (StringUtils.isNotEmpty(totalResult+"")){
                    // The header shows the total reported by the server, not the number of rows
                    // loaded so far.
                    name.setText("合伙人(" + totalResult + ")");
                }
                if (list.size()==0){
                    no_RL.setVisibility(View.VISIBLE);
                }else {
                    no_RL.setVisibility(View.GONE);
                }
                teamAdapter.notifyDataSetChanged();
                isClear = false;
                // These are the same end conditions the supplier search uses. Once they are met,
                // the footer shows the no-details message if nothing loaded and is blank
                // otherwise.
                if (list.size() == 0 || (pageIndex==1&&totalResult < pageNumber) || (pageIndex==1&&totalResult == pageNumber) || list.size() == totalResult) {
                    if (teamAdapter.getCount() == 0) {
                        load_str = "抱歉,暂时没有明细~";//如果ListView没有数据
                    } else {
                        load_str = "";
                    }
                    no_text.setText(load_str);
                    teamAdapter.notifyDataSetChanged();
                }
                // Advances on every successful response. The next page is requested until the
                // list holds the total.
                pageIndex++;
                // Example with a total of 45: pages of 20, 20 and 5 bring the list to 45, and the
                // chain stops. An empty page also stops it while the list is still short, so it
                // cannot repeat the same request forever.
                if (page.size() > 0 && list.size() < totalResult) {
                    loadingMore();
                }
            }

            @Override
            public void onDataError(JSONObject response) {
                // The empty message appears only if nothing has loaded; rows already shown stay,
                // and no further page is requested.
                if (list.size() == 0) {
                    no_text.setText("抱歉,暂时没有明细~");
                    no_RL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNetError(String error) {
                // A network error shows an alert and ends the page chain, because loadingMore is
                // not called again.
                AlertHelper.create1BTAlert(SupplyTeamActivity.this, error);
            }

        });
    }

    /**
     * Resets the total and paging before the first request, so loadingMore starts from page 1.
     */
    public void RefreshData() {
        isClear = true;
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
            loadingMore();

    }

    /**
     * Binds each partner row's four text fields from the shared list and reuses recycled rows
     * through a ViewHolder kept on the view's tag.
     */
    class TeamAdapter extends BaseAdapter {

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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_supplyteam_item, null);
                viewHolder = new ViewHolder();
                viewHolder.num = (TextView) view.findViewById(R.id.num);
                viewHolder.sale_num = (TextView) view.findViewById(R.id.sale_num);
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.income = (TextView) view.findViewById(R.id.income);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The row values are set as text exactly as the bean returns them, with no formatting.
            viewHolder.income.setText(list.get(i).getDistributor_rebate());
            viewHolder.sale_num.setText(list.get(i).getDistributor_selling());
            viewHolder.num.setText(list.get(i).getDistributor_num());
            viewHolder.name.setText(list.get(i).getName());

            return view;
        }

        class ViewHolder {
            TextView num;
            TextView sale_num;
            TextView name;
            TextView income;
        }
    }

}
