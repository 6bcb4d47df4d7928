/*
 * Shows the merchant's partners as a list of groups, each of which expands into a nested list of
 * members that are fetched page by page, and opens TransferActivity for the member tapped.
 * onCreateView inflates the layout, and initView wires the adapter and swipe listeners and starts
 * the first group request. groupCallbank fills grouplist, and pull-to-refresh or load-more come
 * back in through refreshData or groupLoadingMore. On a header tap, GroupAdapter collapses the
 * other groups and loads the tapped group's members into fGroupPersonList, which
 * PartnerChilderAdapter displays. The fragment's isLoading, isRefresh, isClear and noMoreData
 * flags are shared between the swipe callbacks and groupCallbank.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.bean.TransferBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.TransferActivity;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TransferPartnerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {

    private ListView contactList;
    private LayoutInflater inflater;
    private MyApp myApp;
    /**
     * merchant_id and token are assigned only in onCreate and are passed to every group and member
     * request, so later changes to the app's values are not picked up by this fragment.
     */
    private String merchant_id;
    private View non_partner_rl;
    String token;
    private SwipeRefreshLayout swipe_ly;
    /**
     * Posts the delayed refresh and no-more-data callbacks on the thread that created this
     * fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Chooses which swipe indicator groupCallbank and stopIndicator close: it is true after
     * onRefresh's runnable runs and false after onLoadMore sends a request, and it keeps its last
     * value until the other gesture changes it.
     */
    private boolean isRefresh = false;
    /**
     * pageIndex is advanced after each non-empty group response, and pageNumber is compared with
     * total to decide noMoreData; neither is sent in the group request, which passes fixed string
     * arguments.
     */
    int pageIndex = 1;
    int pageNumber = 20;
    boolean isLoading = false;
    /**
     * Once true, groupLoadingMore sends nothing and onLoadMore only closes the footer; only
     * refreshData sets it back to false.
     */
    boolean noMoreData = false; //是否加载所有数据

    View view;
    GroupAdapter groupAdapter;
    /**
     * Progress dialog created in onCreate and created again before each member load-more; every
     * callback dismisses it only if it is non-null and showing.
     */
    private Dialog windowsBar;
    /**
     * Set by refreshData so the next group response replaces grouplist instead of appending to it;
     * groupCallbank clears it after adding a non-empty page.
     */
    private Boolean isClear = false; //是否清空数据
    boolean isSearch = false;//不是查询
    private int totalResult;
    SweetAlertDialog netAlert;
    Context context;
    Dialog dlg;
    String agent_member_id;
    String check_code;
    /**
     * Backing list of GroupAdapter; each GroupBean also carries its expanded flag, arrow flag and
     * member list, so row state survives view recycling.
     */
    private List<GroupBean> grouplist = new ArrayList<>();
    /**
     * One member list shared by all groups: a member request clears or extends it and then assigns
     * this same instance to the group that was loaded, so the contents belong to the group loaded
     * most recently.
     */
    private List<GroupMemberBean> fGroupPersonList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater, context and progress dialog are cached here before onCreateView runs, and
        // initView relies on context when it builds GroupAdapter.
        inflater = LayoutInflater.from(getActivity());
        myApp = (MyApp) (getActivity().getApplicationContext());
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        windowsBar = null;
        windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters from container are not applied to
        // the root view.
        view = inflater.inflate(
                R.layout.fragment_transfer_contacts_partner, null);
        // initView needs view to be assigned first, because it finds every child through it.
        initView();
        return view;
    }

    public void initView() {
        contactList = (ListView) view.findViewById(R.id.id_listview);
        non_partner_rl = view.findViewById(R.id.non_partner_rl);
        swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
        groupAdapter = new GroupAdapter(context);
        contactList.setAdapter(groupAdapter);

        contactList.setFocusable(false);
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);

        // The empty-state view starts hidden; groupCallbank shows it and hides the swipe layout
        // when the server reports a total of zero.
        non_partner_rl.setVisibility(View.GONE);
        // Sends the first group request with reset paging state; isRefresh is still false here, so
        // the first success closes the load indicator rather than the refresh one.
        refreshData();
    }

    /**
     * Handles every group-list response, whether it comes from the initial load, a refresh or a
     * load-more; each branch first dismisses the progress dialog.
     */
    ApiCallback groupCallbank = new ApiCallback() {
        @Override
        public void onNetError(String data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            // isLoading is cleared so the next pull can retry, and the refresh or load indicator
            // is stopped.
            isLoading = false;
            stopIndicator();
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            // isClear is true only after refreshData, so a refresh replaces the list while a
            // load-more appends to it.
            if (isClear) {
                grouplist.clear();
            }
            // The response's data value is parsed as an object holding total and a nested data
            // array; total must be a numeric string, or parseInt throws NumberFormatException.
            JSONObject jsonObject = JSON.parseObject(data.getString("data"));
            totalResult = Integer.parseInt(jsonObject.getString("total"));
            //判断合作商列表为0时格式切换
            if (totalResult == 0) {
                swipe_ly.setVisibility(View.GONE);
                non_partner_rl.setVisibility(View.VISIBLE);
            } else {
                grouplist.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"),
                        GroupBean.class));
                groupAdapter.notifyDataSetChanged();
                isClear = false;
                // Example: on the first page, with pageNumber 20 and total 15 or 20, the second or
                // third test sets noMoreData; with total 45, only the last test can stop loading,
                // once grouplist holds 45 entries.
                if (grouplist.size() == 0
                        || (pageIndex == 1 && totalResult < pageNumber)
                        || (pageIndex == 1 && totalResult == pageNumber)
                        || (grouplist.size() == totalResult)) {
                    noMoreData = true;
                }
                // isRefresh picks which indicator closes, this time with a success message.
                if (isRefresh) {
                    swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    swipe_ly.setLoading(false, "加载成功");
                }
                // pageIndex and isLoading advance only on a non-zero total, and the cleared
                // isLoading lets the next onLoadMore pass the groupLoadingMore guard.
                pageIndex++;
                isLoading = false;
            }
        }

        @Override
        public void onDataError(JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            isLoading = false;
            stopIndicator();
            // The indicator is stopped before the server's msg text is shown in a one-button
            // alert.
            AlertHelper.create1BTAlert(getActivity(),
                    data.getString("msg"));
        }
    };

    /**
     * Renders one row per GroupBean with a header, member count, arrow and nested member list;
     * header taps expand one group at a time and page that group's members in through
     * MyNet.mypartners.
     */
    public class GroupAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;
        /**
         * Each row has its own footer. footer_view and load_text refer to the footer of the row
         * whose header was clicked last.
         */
        private View footer_view;
        private TextView load_text;
        /**
         * Default footer text read from a throwaway footer in the constructor; it is put back
         * whenever more members remain to load.
         */
        private CharSequence load_more_text;
        private View view_item;
        /**
         * These fields shadow the fragment's fields of the same names, so member paging in the
         * click handlers below uses its own pageIndex, pageNumber, isClear and totalResult and
         * never touches the group-list paging state.
         */
        int total;
        boolean isLoading = false; //是否加载
        boolean noMoreData = false; //是否加载所有数据
        private Boolean isClear = false; //是否清空数据
        int totalResult;
        int pageIndex = 1;
        int pageNumber = 20;

        public GroupAdapter(Context Gcontext) {
            this.context = Gcontext;
            this.inflater = LayoutInflater.from(this.context);
            // This footer instance is used only to read the layout's default load_text text; rows
            // get their own footers in getView.
            footer_view = inflater.inflate(
                    R.layout.p_loadmore_footer, null);
            load_more_text = ((TextView) footer_view.findViewById(R.id.load_text)).getText();
        }

        @Override
        public int getCount() {
            return grouplist.size();
        }

        @Override
        public Object getItem(int position) {
            return grouplist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row view gets its holder and its own load-more footer; the footer is added
            // only here, so a recycled row never gains a second one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_transfer_group,
                        null);
                holder = new ViewHolder();
                holder.listView_item = (MyListView) convertView.findViewById(R.id.listView_item);
                holder.supply_name = (TextView) convertView.findViewById(R.id.supply_name);
                holder.supply_num = (TextView) convertView.findViewById(R.id.supply_num);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                holder.footer_view = inflater.inflate(R.layout.p_loadmore_footer, null);
                holder.listView_item.addFooterView(holder.footer_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.supply_name.setText(grouplist.get(position).getSupplier_name());
            holder.supply_num.setText(grouplist.get(position).getNum() + "人");

            // A fresh child adapter is built on every bind from the group's stored member list,
            // and the nested list's tag keeps it for the member callbacks; the fragment-level
            // mChilderAdapter is overwritten by each bind.
            mChilderAdapter = new PartnerChilderAdapter(context, grouplist.get(position).getGroupPersonList());
            holder.listView_item.setAdapter(mChilderAdapter);
            holder.listView_item.setTag(mChilderAdapter);
            // The row's own footer was added once when the row view was created. Its load_text
            // tag holds this row's child adapter.
            holder.footer_view.findViewById(R.id.load_text).setTag(mChilderAdapter);
            // Visibility follows the stored expanded flag, so a recycled row shows the state of
            // the group it now displays.
            if (grouplist.get(position).getIszhan()) {
                holder.listView_item.setVisibility(View.VISIBLE);
            } else {
                holder.listView_item.setVisibility(View.GONE);
            }
            // The header's tag points to the nested list, which is how the click handler reaches
            // it.
            holder.item.setTag(holder.listView_item);
            final ViewHolder holder1 = holder;
            holder.item.setOnClickListener(new View.OnClickListener() {
                private ListView tag;

                @Override
                public void onClick(View arg0) {
                    // The member callbacks read these adapter-wide fields when they run, so if
                    // another header is tapped before a response arrives, that response updates
                    // the newer row's footer.
                    footer_view = holder1.footer_view;
                    load_text = (TextView) footer_view.findViewById(R.id.load_text);
                    view_item = footer_view.findViewById(R.id.view_item);
                    // 展开当前分组，收起其余分组
                    for (int i = 0; i < grouplist.size(); i++) {
                        // Example with three groups where group 1 is open: tapping group 1 flips
                        // it to closed and leaves 0 and 2 closed, while tapping group 2 opens 2
                        // and closes 1.
                        if (i == position) {
                            grouplist.get(position).setIszhan(!grouplist.get(position).getIszhan());
                            grouplist.get(position).setIsArror(!grouplist.get(position).getIsArror());
                        } else {
                            grouplist.get(i).setIszhan(false);
                            grouplist.get(i).setIsArror(false);
                        }
                    }
                    // Rebinding redraws every row, which applies the closed state to the rows just
                    // collapsed.
                    groupAdapter.notifyDataSetChanged();
                    // The arrow's selected state mirrors the flipped flag right away, without
                    // waiting for the rebind.
                    holder1.arrow.setSelected(grouplist.get(position).getIsArror());
                    tag = (ListView) holder1.item.getTag();
                    if (grouplist.get(position).getIszhan()) {
                        tag.setVisibility(View.VISIBLE);
                        // Expanding always restarts member paging at page 1 and marks the list to
                        // be cleared, so a group opened again reloads from its start.
                        isClear = true;
                        pageIndex = 1;
                        pageNumber = 20;
                        // Sends pageNumber 20 and pageIndex 1 with the tapped group's supplier id;
                        // the callback captures position and tag, so it updates the group and
                        // nested list chosen at tap time.
                        MyNet.Inst().mypartners(context, token,
                                merchant_id, pageNumber, pageIndex, grouplist.get(position).getSupplier_id(), new ApiCallback() {
                                    // A network error leaves the footer and the member list as
                                    // they were.
                                    @Override
                                    public void onNetError(String data) {
                                    }

                                    @Override
                                    public void onDataSuccess(JSONObject data) {
                                        if (isClear) {
                                            fGroupPersonList.clear();
                                        }
                                        // The response's data object must hold a numeric total
                                        // string and a list array of members.
                                        totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                                        fGroupPersonList.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), GroupMemberBean.class));
                                        // The shared list instance is assigned to this group, so
                                        // the next bind of this row passes it to the row's new
                                        // child adapter.
                                        grouplist.get(position).setGroupPersonList(fGroupPersonList);
                                        // The nested list's tag holds the child adapter from that
                                        // row's most recent bind, which receives the list.
                                        PartnerChilderAdapter mPartnerChilderAdapter = (PartnerChilderAdapter) tag.getTag();
                                        mPartnerChilderAdapter.setData(fGroupPersonList);
                                        mPartnerChilderAdapter.notifyDataSetChanged();

                                        // An empty member list keeps the footer visible.
                                        if (fGroupPersonList.size() == 0) {
                                            footer_view.setVisibility(View.VISIBLE);
                                            footer_view.setPadding(0, 0, 0, 0);
                                        } else {
                                            // Example: total 35 with 20 members loaded leaves the
                                            // footer visible with the default text; once a second
                                            // page brings the size to 35, the footer is hidden,
                                            // and a negative top padding equal to its height
                                            // removes the space it took.
                                            if ((pageIndex == 1 && totalResult < pageNumber)
                                                    || (pageIndex == 1 && totalResult == pageNumber)
                                                    || (fGroupPersonList.size() == totalResult)) {
                                                footer_view.setVisibility(View.GONE);
                                                footer_view.setPadding(0, -footer_view.getHeight(), 0, 0);
                                            } else {
                                                footer_view.setVisibility(View.VISIBLE);
                                                load_text.setVisibility(View.VISIBLE);
                                                load_text.setText(load_more_text);
                                                footer_view.setPadding(0, 0, 0, 0);
                                            }
                                        }

                                        // Redraws the group rows; pageIndex then points at the
                                        // next page for the load-more tap, and isClear stays true
                                        // so a later expand replaces the list again.
                                        groupAdapter.notifyDataSetChanged();
                                        pageIndex++;
                                        isClear = true;
                                    }

                                    @Override
                                    public void onDataError(JSONObject data) {
                                        // On a server error the footer stays visible and shows a
                                        // fixed message in place of the load text.
                                        footer_view.setVisibility(View.VISIBLE);
                                        load_text.setText("暂无信息");
                                    }
                                });
                    } else {
                        // Collapsing only hides the nested list; loaded members stay in the
                        // group's bean.
                        tag.setVisibility(View.GONE);
                    }
                    groupAdapter.notifyDataSetChanged();
                    // Each header tap replaces this footer text's listener, which captures this
                    // position and tag, so a tap on it loads more for the group opened here.
                    load_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            windowsBar = null;
                            // A new progress dialog is created before each load-more request, and
                            // the callbacks dismiss whichever instance windowsBar refers to when
                            // they run.
                            windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
                            // Requests the page numbered by the adapter's pageIndex, which the
                            // expand callback has already moved past 1.
                            MyNet.Inst().mypartners(context, token,
                                    merchant_id, pageNumber, pageIndex, grouplist.get(position).getSupplier_id(), new ApiCallback() {
                                        @Override
                                        public void onNetError(String data) {
                                            if (windowsBar != null && windowsBar.isShowing()) {
                                                windowsBar.dismiss();
                                            }

                                        }

                                        @Override
                                        public void onDataSuccess(JSONObject data) {
                                            if (windowsBar != null && windowsBar.isShowing()) {
                                                windowsBar.dismiss();
                                            }
                                            totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                                            // This path appends without checking isClear, adding
                                            // the next page after the members already loaded.
                                            fGroupPersonList.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), GroupMemberBean.class));
                                            grouplist.get(position).setGroupPersonList(fGroupPersonList);
                                            PartnerChilderAdapter mPartnerChilderAdapter = (PartnerChilderAdapter) tag.getTag();
                                            mPartnerChilderAdapter.setData(fGroupPersonList);
                                            mPartnerChilderAdapter.notifyDataSetChanged();

                                            if (fGroupPersonList.size() == 0) {
                                                footer_view.setVisibility(View.VISIBLE);
                                                footer_view.setPadding(0, 0, 0, 0);
                                            } else {
                                                if ((pageIndex == 1 && totalResult < pageNumber)
                                                        || (pageIndex == 1 && totalResult == pageNumber)
                                                        || (fGroupPersonList.size() == totalResult)) {
                                                    footer_view.setVisibility(View.GONE);
                                                    footer_view.setPadding(0, -footer_view.getHeight(), 0, 0);
                                                } else {
                                                    footer_view.setVisibility(View.VISIBLE);
                                                    load_text.setVisibility(View.VISIBLE);
                                                    load_text.setText(load_more_text);
                                                    footer_view.setPadding(0, 0, 0, 0);
                                                }
                                            }
                                            // pageIndex moves to the following page only on
                                            // success, so after a failed load-more the next tap
                                            // asks for the same page again.
                                            pageIndex++;
                                        }

                                        @Override
                                        public void onDataError(JSONObject data) {
                                            if (windowsBar != null && windowsBar.isShowing()) {
                                                windowsBar.dismiss();
                                            }
                                            footer_view.setVisibility(View.VISIBLE);
                                            footer_view.setPadding(0, 0, 0, 0);
                                            load_text.setText("暂无信息");
                                        }
                                    });
                        }
                    });
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView supply_name;
            TextView supply_num;
            MyListView listView_item;
            View footer_view;
            ImageView arrow;
            LinearLayout item;
        }
    }

    PartnerChilderAdapter mChilderAdapter;

    /**
     * Lists one group's members and, on a tap, hands that member's logo, mobile, name and id to
     * TransferActivity.
     */
    public class PartnerChilderAdapter extends BaseAdapter {
        private Context context = null;
        private List<GroupMemberBean> list = new ArrayList<>();
        private LayoutInflater inflater;

        public PartnerChilderAdapter(Context context, List<GroupMemberBean> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list reference without copying it; callers pass the shared
         * fGroupPersonList, so later changes to it show after notifyDataSetChanged.
         */
        public void setData(List<GroupMemberBean> mList) {
            this.list = mList;
        }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_lv_transfer_child, null);
                holder.civ_transfer_partner = (CircleImageView) convertView.findViewById(R.id.civ_transfer_partner);
                holder.tv_transfer_partner_name = (TextView) convertView.findViewById(R.id.tv_transfer_partner_name);
                holder.tv_transfer_partner_phone = (TextView) convertView.findViewById(R.id.tv_transfer_partner_phone);
                holder.item_transfer_child = (LinearLayout) convertView.findViewById(R.id.item_transfer_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_transfer_partner_name.setText(list.get(position).getPartner_name());
            holder.tv_transfer_partner_phone.setText(list.get(position).getPartner_mobile());
            // With no logo, any pending load is cancelled and the image cleared, so a recycled row
            // neither keeps nor later receives the previous member's picture, and the default
            // photo is set as the background.
            if (list.get(position).getPartner_logo() != null) {
                ImageLoader.getInstance().displayImage(list.get(position).getPartner_logo(), holder.civ_transfer_partner);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.civ_transfer_partner);
                holder.civ_transfer_partner.setImageDrawable(null);
                holder.civ_transfer_partner.setBackgroundResource(R.drawable.kehu_photo);
            }
            holder.item_transfer_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is built at tap time from the current list, so it reflects the
                    // member now at this position.
                    TransferBean mTransferBean = new TransferBean();
                    mTransferBean.setLogo(list.get(position).getPartner_logo());
                    mTransferBean.setMobile(list.get(position).getPartner_mobile());
                    mTransferBean.setName(list.get(position).getPartner_name());
                    mTransferBean.setOwner_id(list.get(position).getPartner_id());
                    Intent intent = new Intent(context, TransferActivity.class);
                    // The bean travels in the Intent under the key mTransferBean, which putExtra
                    // accepts only for a Serializable or Parcelable type.
                    intent.putExtra("mTransferBean", mTransferBean);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }


        class ViewHolder {
            LinearLayout item_transfer_child;
            CircleImageView civ_transfer_partner;
            TextView tv_transfer_partner_name;
            TextView tv_transfer_partner_phone;
        }
    }

    /**
     * 请求合作商分组列表
     */
    private void groupLoadingMore() {
        // The guard drops calls while a request is in flight or after the last page; isLoading is
        // set before sending, so a second swipe cannot start an overlapping request.
        if(!isLoading && !noMoreData) {
            isLoading = true;
            // The paging arguments here are fixed strings rather than pageIndex and pageNumber, so
            // every call sends the same values.
            MyNet.Inst().myPartnerGroup(getActivity(), token, merchant_id, "1", "1000", "1", groupCallbank);
        }
    }

    /**
     * Both error callbacks call this to close whichever indicator isRefresh marks as active, with
     * a failure message.
     */
    private void stopIndicator() {
        if (isRefresh) {
            swipe_ly.setRefreshing(false, "刷新失败");
        } else {
            swipe_ly.setLoading(false, "加载失败");
        }
    }

    /**
     * Resets paging so the next response replaces the list; isLoading is cleared first, so the
     * groupLoadingMore guard lets this call through even while an earlier request is pending.
     */
    private void refreshData() {
        isClear = true;
        isLoading = false; //是否加载
        noMoreData = false; //是否加载所有数据
        pageIndex = 1;
        pageNumber = 20;
        groupLoadingMore();
    }

    @Override
    public void onRefresh() {
        //2秒后刷新数据
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This runs two seconds after the pull, and setting isRefresh here sends the
                // response's message to the refresh indicator.
                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // When all groups are loaded, the load indicator closes after one second with a no-more
        // message and no request is sent.
        if (noMoreData) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
        } else {
            // isRefresh is cleared so that the coming response closes the load indicator.
            isRefresh = false;
            groupLoadingMore();
        }
    }
}
