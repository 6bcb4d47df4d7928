/*
 * Lists suppliers, each with a nested list of its brands, in a side filter panel of
 * SelectGoodsActivity. setData stores the merchant and goods type and calls refreshData, which
 * resets the paging state and fetches through MyNet with a callback wrapped by latest; the reply
 * fills filter_list and redraws FilterAdapter. A broadcast carrying a new "type" refetches with
 * that type once a merchant is known. Tapping a supplier closes the panel and asks the activity to
 * filter goods by that supplier id.
 */
package com.welvonor.eopen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.adapter.SelectBandAdapter;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FilterBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class GoodSelectFilterFragment extends Fragment{
    /**
     * Cast in onCreate, so this fragment only works inside SelectGoodsActivity; row clicks and
     * each SelectBandAdapter call back into it.
     */
    private  SelectGoodsActivity parentActivity;
    private ListView listView;
    private FilterAdapter adapter;
    private LayoutInflater inflater;
    private ProgressBar pb;
    private View view;
    private MyApp myApp;
    private SharedPreferences sp;
    private String token;
    private String merchant_id;
    int pageIndex = 1;// 加载更多的页码，自1开始
    int pageNumber = 20;// 加载每页显示的条目数
    /**
     * Set by refreshData so the next successful reply replaces filter_list instead of appending to
     * it; cleared after that reply is applied.
     */
    private Boolean isClear = false;
    boolean isLoading = false;// 是否正在加载
    boolean noMoreData = false;// 是否已无数据可加载
    /**
     * Reset to 0 in refreshData and not assigned anywhere else here, so the first-page checks in
     * onDataSuccess compare against 0.
     */
    private int totalResult;
    /**
     * Goods type sent with the brand request; taken from GoodsSelectCenterFragment.goods_t in
     * setData and replaced by the "type" extra of each broadcast.
     */
    private int goods_t;
    private List<FilterBean> filter_list = new ArrayList<FilterBean>();
    private boolean isRefresh = false;
    private final LatestRequest latest = new LatestRequest();// 只传递最新一次refreshData的回复

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (SelectGoodsActivity) getActivity();
        Bundle mBundle = getArguments();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_filter, null);
        myApp = (MyApp)getActivity().getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        this.inflater = inflater;
        pb = (ProgressBar) view.findViewById(R.id.pb);
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new FilterAdapter();
        listView.setAdapter(adapter);
        initReceiver();
        return view ;
    }
    /**
     * Must be called after onCreateView, since refreshData shows pb, which is only looked up
     * there.
     */
    public  void  setData(String merchant_id){
        this.merchant_id = merchant_id;
        goods_t = GoodsSelectCenterFragment.goods_t;
        refreshData();
    }


    private  void  loadingData(){
        // The request carries "0" and the current goods_t; pageIndex and pageNumber are not sent.
        MyNet.Inst().Supplierbrands(getActivity(), token, merchant_id, goods_t, "0", latest.only(callback));
    }


    private void refreshData() {
        pb.setVisibility(View.VISIBLE);
        isClear = true;
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        // Advancing latest before the request ties the callback wrapped by only() to this round.
        latest.next();
        loadingData();
    }
    ApiCallback callback = new ApiCallback() {
        @Override
        public void onNetError(String data) {

        }

        @Override
        public void onDataSuccess(JSONObject data) {
                try {
                    if(isClear){
                        filter_list.clear();
                    }
                    filter_list.addAll(JSON.parseArray(data.getString("data"), FilterBean.class));
                    adapter.notifyDataSetChanged();
                    pb.setVisibility(View.GONE);
                    isClear = false;
                    // Example: a first reply with 5 suppliers has pageIndex 1 and totalResult 0,
                    // so 0 < 20 sets noMoreData; an empty reply sets it through the size check.
                    if (filter_list.size() == 0
                            || (pageIndex == 1 && totalResult < pageNumber)
                            || (pageIndex == 1 && totalResult == pageNumber)
                            || filter_list.size() == totalResult) {
                        noMoreData = true;
                    }
                    isLoading = false;
                    pageIndex++;
                }catch (Exception e){
                    // If parsing throws, isClear keeps its value and only the spinner and loading
                    // flag are reset.
                    e.printStackTrace();
                    pb.setVisibility(View.GONE);
                    isLoading = false;
                }
        }

        @Override
        public void onDataError(JSONObject data) {
            isLoading = false;
        }
    };

    private BroadcastReceiver bReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "type" extra falls back to BroadcastDefine.TYPE_NONE.
            goods_t = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
            // Before setData has supplied a merchant there is nothing to fetch, so only the
            // spinner is hidden.
            if (StringUtils.isNotEmpty(merchant_id)) {
                refreshData();
            } else {
                pb.setVisibility(View.INVISIBLE);
            }
        }
    };
    private void initReceiver(){
        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        // The receiver is registered on the application context and receives every
        // "com.welvonor.eopen.broadcast" intent sent in the app.
        getActivity().getApplicationContext().registerReceiver(bReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Registration happens in onCreateView and removal here, on the same application context,
        // so each view lifetime registers and removes the receiver once.
        getActivity().getApplicationContext().unregisterReceiver(bReceiver);
        super.onDestroyView();
    }
    class  FilterAdapter  extends  BaseAdapter{

        @Override
        public int getCount() {
            return filter_list.size();
        }

        @Override
        public Object getItem(int position) {
            return filter_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView ==null){
            convertView = inflater.inflate(R.layout.filter_supplier_item,null);
            holder = new ViewHolder();
            fillHolder(holder,convertView);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.supplier_text.setText(filter_list.get(position).getSupplier_name());
        // A new SelectBandAdapter is built on each bind with this row's position, supplier id and
        // brand list, so a recycled row never keeps another supplier's brands.
        holder.band_list.setAdapter(new SelectBandAdapter(getActivity(),position,filter_list.get(position).getSupplier_id(),filter_list.get(position).getList(),parentActivity));
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Acts only when the activity's sliding menu exists: it closes the right panel,
                // then filters goods by this supplier's id.
                if(parentActivity.mSlidingMenu != null){
                    parentActivity.showRight(false);
                    parentActivity.filterSupplier(filter_list.get(position).getSupplier_id());
                }

            }
        });

        return convertView;
        }
        /**
         * Looks up the row's views once, when the row view is first inflated, for the ViewHolder
         * tag.
         */
        private  void  fillHolder(ViewHolder h , View v){
            h.supplier_text = (TextView) v.findViewById(R.id.supplier_text);
            h.band_list= (MyListView) v.findViewById(R.id.band_list);
            h.item = v.findViewById(R.id.item);
        }
        class ViewHolder{
            TextView supplier_text;
            MyListView band_list;
            View  item ;
        }

    }
}
