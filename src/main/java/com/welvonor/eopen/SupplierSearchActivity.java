/*
 * Lets the user filter a supplier list, handed in through the launching Intent, by a typed
 * substring and shows the matches. onCreate reads that list along with the app-level preferences
 * and token, then initView wires the back button, the search button and the list adapter. Pressing
 * search rebuilds check_suppiers_list from suppiers_list and switches between the result list and
 * an empty-state message. SuppierAdapter reads check_suppiers_list directly, so the
 * notifyDataSetChanged call after each rebuild is what refreshes the rows.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.bean.SupplierBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SupplierSearchActivity extends BaseActivity{
    private Style1Bean style1Bean;
    private MyApp myApp;
    private String token,load_str;
    private SharedPreferences sp;
    private LayoutInflater inflater;
    private Dialog windowsBar;
    private TextView msg_text;
    private EditText order_ET;
    private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
    private TextView search_TV;
    private View search_LL;
    private ListView listview;
    private Boolean isClear = false;
    private SuppierAdapter adapter;// 供应商列表适配器
    private Boolean is_add = true;
    private DecimalFormat df;
    int pageIndex = 1;//页面索引
    int pageNumber = 2;//页面大小
    boolean isLoading = false;
    boolean noMoreData = false;
    private int visibleLastIndex = 0;//滚动页的索引
    private int visibleItemCount;// 当前窗口显示条目的总数/当前获得的集合总数
    private Style2Bean style2Bean;
    private Style3Bean style3Bean;
    private String consignee;
    private String phone;
    private List<SupplierBean> suppiers_list = new ArrayList<SupplierBean>();
    private List<SupplierBean> check_suppiers_list = new ArrayList<SupplierBean>();
    private List<ShopGoodsBean> on_list = new ArrayList<ShopGoodsBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quickbuysearch);
		inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        df=new DecimalFormat("0.00");
        // The full supplier list arrives as a Serializable Intent extra. It is read once here, and
        // the search loop scans it again on every press.
        suppiers_list=(List<SupplierBean>) getIntent().getSerializableExtra("suppiers_list");
        initView();
	}

    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("供应商搜索");
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            finish();
            }
        });
        msg_text = (TextView) findViewById(R.id.msg_text);
        search_LL = findViewById(R.id.search_LL);
        listview = (ListView) findViewById(R.id.listview);
        search_TV = (TextView) findViewById(R.id.search_TV);
        search_TV.setText("搜索");
        order_ET = (EditText) findViewById(R.id.order_ET);
        search_TV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                windowsBar = null;
                // A new progress dialog is created on every press, and each branch below dismisses
                // it if it is showing before doing its own work.
                windowsBar = ProgressBarHelper.createWindowsBar(SupplierSearchActivity.this);
                // The text is trimmed before the check, so input made only of spaces counts as
                // empty and gets the "输入为空" alert instead of a search.
                if (!StringUtils.isEmpty(order_ET.getText().toString().trim())) {
                    if (windowsBar != null && windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                    // 按名称在本地筛选供应商
                    check_suppiers_list.clear();
                    for (int i=0;i<suppiers_list.size();i++){
                        // Matching is a case-sensitive substring test with String.contains on the
                        // trimmed query. For example, "Foods" matches "Acme Foods Co" but not
                        // "acme foods co".
                        if (suppiers_list.get(i).getSupplier_name().contains(order_ET.getText().toString().trim())){
                            check_suppiers_list.add(suppiers_list.get(i));
                        }
                    }
                    // With at least one match, the search area and message are hidden and the list
                    // is shown. With zero matches the list is hidden and the message comes back.
                    if (check_suppiers_list.size()!=0){
                        search_LL.setVisibility(View.GONE);
                        msg_text.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    }else{
                        search_LL.setVisibility(View.VISIBLE);
                        msg_text.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                    // The adapter keeps no copy of its own. This call makes the ListView query
                    // getCount and getView again against the rebuilt check_suppiers_list.
                    adapter.notifyDataSetChanged();
                } else {
                    if (windowsBar != null && windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                    AlertHelper.create1BTAlert(SupplierSearchActivity.this, "输入为空");
                }
            }
        });
        // initView runs in onCreate before any click can arrive, so the adapter already exists
        // when the search handler calls notifyDataSetChanged.
        adapter = new SuppierAdapter();
        listview.setAdapter(adapter);
    }

    // 供应商列表适配器
    class SuppierAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows the filtered list, so the list is empty until the first search
            // finds something.
            return check_suppiers_list.size();
        }

        @Override
        public Object getItem(int position) {
            return check_suppiers_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row position, not any supplier identifier.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row view is inflated and given a holder only when no recycled view is offered. A
            // recycled view reuses the holder stored in its tag, which avoids repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.choose_supplylist_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row, new or recycled, has its name text set here, so a reused view never keeps
            // the name from its earlier position.
            holder.description.setText(check_suppiers_list.get(position).getSupplier_name());
            return convertView;
        }

        /**
         * Looks up the row's two TextViews once per inflated view, and the holder then stores them
         * for reuse.
         */
        private void fillHolder(ViewHolder Holder, View convertView) {
            Holder.description = (TextView) convertView.findViewById(R.id.description);
            Holder.supplier_level = (TextView) convertView.findViewById(R.id.supplier_level);
        }

        /**
         * Caches the child views of one row view and is attached to that view through setTag.
         */
        class ViewHolder {
            TextView description;
            TextView supplier_level;
        }
    }
}
