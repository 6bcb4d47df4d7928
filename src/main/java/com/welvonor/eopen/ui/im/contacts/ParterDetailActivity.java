/*
 * Shows one partner's profile and the brands they work with. It reads the GroupMemberBean passed
 * in the intent under "suppliersBean" and fills the title, the name with its optional note, the
 * phone and the avatar. It then calls myPartnerDetail and shows the returned SupplierBean rows
 * through ParteAdapter. The shared list field links the two: the network callback replaces it, and
 * the adapter reads it on every call. Tapping the note opens an edit dialog; a confirmed value
 * goes to accountfriend, and on success the name line is rebuilt and a partner-contact broadcast
 * is sent.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.bean.OrderProductBean;
import com.welvonor.eopen.bean.SaleBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息页
 */
public class ParterDetailActivity extends BaseActivity {
    private TextView levelText;//用户等级
    private TextView nameText;//用户名字
    private TextView tv_partner_nick;//修改备注
    private TextView phoneText;//电话号码
    private TextView tv_phone;//电话号码可点击
    private TextView brans_num;//与我合作品牌（个数）
    private CircleImageView wsuser_img;//头像
    private RelativeLayout ws_updateimage;//更改头像RelativeLayout
    private TextView wsuser_shopname;//门店名称
    private RelativeLayout level_RL;//用户等级RelativeLayout
    private TextView wsuser_stateText;//状态
    private RelativeLayout infor;//消息按钮
    private RelativeLayout call;//电话按钮
    private TextView orederText;//订单数量
    private TextView addressText;//用户地址
    private TextView contribution;//贡献度
    private RelativeLayout salenumRelativeLayout;//销售明细按钮
    private TextView wsuser_salenum;//销售明细短信显示
    private TextView ws_name_numText;//销售明细显示
    private View left_RL;
    private TextView top_tittle;
    private Dialog dialog;
    private Button deleteGroup; //申请脱离
    private LayoutInflater inflater;
    private MyApp myApp;
    private SharedPreferences sp;
    private String token;
    String tagId;
    private String address;
    private String phone;
    private String name;
    private String merchant_id;
    private String member_id;
    private String trade_num;
    private String ktStatue;
    private String province;
    private String city;
    private String district;
    private String street;
    private ListView contact_parter_list;
    private TextView right_RL;
    ParteAdapter parteAdapter;
    /**
     * 列表页面相关参数
     */
    String searchKeywords;//搜索关键字
    GroupMemberBean groupMembeBean;//接收的数据
    OrderProductBean orderProductBean;
    int pageIndex = 1;//当前页index
    int pageNumber = 20;//每页显示条数
    boolean isLoading = false;//是否发生数据请求
    boolean noMoreData = false;//没有数据
    private List<SaleBean> sale_list = new ArrayList<>();//营销活动列表数据
    private Boolean isFirst;//是否第一次进入页面
    private Boolean isAll;//是否显示除已完成以外的订单
    Boolean isFreeze = true;//是否进入冻结状态

    /**
     * Brands cooperating with this partner. loadMore's success callback replaces this reference,
     * and the adapter always reads the field rather than keeping its own copy, so one
     * notifyDataSetChanged is enough to show the new rows.
     */
    private List<SupplierBean> list = new ArrayList<>();


    /**
     * 单击事件 返回
     */
    View.OnClickListener left = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ParterDetailActivity.this.finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wsuser);
        inflater = LayoutInflater.from(this);
        // The adapter and inflater must exist before initView, because initView attaches the
        // adapter to the ListView and loadMore later notifies it.
        parteAdapter = new ParteAdapter();
        initView();
    }

    /**
     * 封装视图
     */
    private void initView() {
        // The cast requires the application class to be MyApp; token and merchant_id are read once
        // here and reused by both network requests below.
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        right_RL = (TextView) findViewById(R.id.right_text);
        SwitchButton button = (SwitchButton) findViewById(R.id.switch_login);
        /**
         * 依次取得控件id
         */
        levelText = (TextView) findViewById(R.id.wsuser_level);
        nameText = (TextView) findViewById(R.id.wsuser_name);
        tv_partner_nick = (TextView) findViewById(R.id.tv_partner_nick);
        phoneText = (TextView) findViewById(R.id.wsuser_number);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        brans_num = (TextView) findViewById(R.id.brans_num);
        wsuser_img = (CircleImageView) findViewById(R.id.wsuser_img);
        ws_updateimage = (RelativeLayout) findViewById(R.id.ws_updateimage);
        level_RL = (RelativeLayout) findViewById(R.id.level_RL);
        call = (RelativeLayout) findViewById(R.id.call);
        contact_parter_list = (ListView) findViewById(R.id.contact_parter_list);
        contact_parter_list.setAdapter(parteAdapter);

        /**
         * 点击修改备注
         */
        tv_partner_nick.setOnClickListener(partner_nickOnClick);
        left_RL.setOnClickListener(left);
        /**
         * 接收数据groupMembeBean
         */
        groupMembeBean = (GroupMemberBean) getIntent().getSerializableExtra("suppliersBean");
        // The title, phone and name are filled only when the intent carried a bean.
        if (groupMembeBean != null) {
            top_tittle.setText(groupMembeBean.getReal_name());
            phoneText.setText(groupMembeBean.getPartner_mobile());
            // ACTION_CALL places the call directly instead of opening the dialer, which on Android
            // needs the CALL_PHONE permission; an empty number makes the tap do nothing.
            tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(groupMembeBean.getPartner_mobile())) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + groupMembeBean.getPartner_mobile()));
                        // 告知要call的电话号码
                        startActivity(intent);  // 真正启动activity
                    }
                }
            });

            // Builds the display name, e.g. real name "Li" with note "Boss" gives "Li(Boss)"; with
            // no note only "Li" is shown.
            if (StringUtils.isNotEmpty(groupMembeBean.getPartner_nick())) {
                nameText.setText(groupMembeBean.getReal_name() + "(" + groupMembeBean.getPartner_nick() + ")");
            } else {
                nameText.setText(groupMembeBean.getReal_name());
            }
        }


        /**
         * 合伙人头像
         */
        if (StringUtils.isEmpty(groupMembeBean.getPartner_logo())) {
            wsuser_img.setImageResource(R.drawable.kehu_photo);
        } else {
            ImageLoader.getInstance().displayImage(groupMembeBean.getPartner_logo(), wsuser_img);
        }

        // The request starts last, because its callback writes to brans_num and parteAdapter,
        // which must already be set up.
        loadMore();

    }

    /**
     * 合作品牌列表适配器
     */
    public class ParteAdapter extends BaseAdapter {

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
            // The row position doubles as the id, so ids are not stable across reloads of the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and its child views are looked up only when no recycled view is
            // given; the ViewHolder stored in the tag saves repeated findViewById calls. Inflating
            // with a null parent means the root's XML layout params are not applied.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_contact_suppliers_item, null);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.brand_name = (TextView) convertView.findViewById(R.id.brand_name);
                viewHolder.level = (TextView) convertView.findViewById(R.id.level);
                viewHolder.state = (TextView) convertView.findViewById(R.id.state);
                viewHolder.start_time = (TextView) convertView.findViewById(R.id.start_time);
                viewHolder.sale = (TextView) convertView.findViewById(R.id.sale);
                viewHolder.team = (TextView) convertView.findViewById(R.id.team);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            /**
             * 进行赋值
             */
            if (list.size() == 0) {
                // This check in getView runs only while rows are being drawn; an empty result is
                // also labelled where the list is loaded.
                brans_num.setText("与我合作的品牌（暂无）");
            }

            // Every field comes from list.get(position), so position must be below list.size(),
            // which getCount guarantees.
            viewHolder.brand_name.setText(list.get(position).getSupplier_name());
            viewHolder.level.setText(list.get(position).getAgent_level_name());
            /**
             * 状态
             */
            viewHolder.state.setText(list.get(position).getStatus_name());
            viewHolder.start_time.setText(list.get(position).getStart_date());
            // Appends the currency unit to the sales figure, e.g. 1200 becomes "1200元"; the next
            // line adds the people unit to the distributor count, e.g. 8 becomes "8人".
            viewHolder.sale.setText(list.get(position).getSelling()+"元");
            viewHolder.team.setText(list.get(position).getDistributor_num()+"人");

            return convertView;
        }

        /**
         * 获取viewHolder
         */
        class ViewHolder {
            TextView brand_name;
            TextView level;
            TextView state;
            TextView start_time;
            TextView sale;
            TextView team;
            TextView tuijianren;
        }
    }

    /**
     * 加载合作品牌列表
     */
    public void loadMore() {
        // A new progress dialog is created and kept in the field so that each of the three
        // callbacks can dismiss it; the isShowing check keeps a dismiss from running on a dialog
        // that is already closed.
        dialog = ProgressBarHelper.createWindowsBar(this);
        // The partner id comes from the bean received in initView, so this must run after that
        // bean is read.
        MyNet.Inst().myPartnerDetail(this, token, merchant_id, groupMembeBean.getPartner_id(), "0", new ApiCallback() {
            @Override
            public void onNetError(String s) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                AlertHelper.create1BTAlert(ParterDetailActivity.this, s);
            }

            @Override
            public void onDataSuccess(JSONObject jsonObject) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                try {
                    // A "code" of "0" marks success; any other code shows the server's "msg". Any
                    // exception thrown while parsing is printed and swallowed, so the list keeps
                    // its previous contents.
                    if (jsonObject.getString("code").equals("0")) {
                        // parseArray returns a new list that replaces the field; an empty array
                        // also sets the brand-count label to its "none" text.
                        list = JSON.parseArray(jsonObject.getString("data"), SupplierBean.class);
                        if (list.size() == 0) {
                            brans_num.setText("与我合作的品牌（暂无）");
                        }
                        parteAdapter.notifyDataSetChanged();
                    } else {
                        AlertHelper.create1BTAlert(ParterDetailActivity.this, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject jsonObject) {
                // Server-side errors show the returned "msg" in a one-button alert after the
                // progress dialog closes.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                AlertHelper.create1BTAlert(ParterDetailActivity.this, jsonObject.getString("msg"));
            }
        });
    }

    /**
     * 修改备注
     */
    View.OnClickListener partner_nickOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The edit dialog returns the typed text to onConfirm; cancelling sends no request and
            // changes nothing.
            AlertHelper.create2EditAlert(ParterDetailActivity.this, "确定", "取消", "0", "请输入新的备注名称", new AlertCallback() {
                private Dialog windowsBar;

                @Override
                public void onConfirm(String data) {
                    // Copied into a final local so the nested ApiCallback can rebuild the name
                    // with the value the user confirmed.
                    final String accountFriendNick = data;
                    // The progress dialog is kept in the anonymous callback's own field rather
                    // than the activity's dialog field, so it does not replace the one loadMore
                    // uses.
                    windowsBar = ProgressBarHelper.createWindowsBar(ParterDetailActivity.this);
                    MyNet.Inst().accountfriend(ParterDetailActivity.this, token, merchant_id, groupMembeBean.getPartner_id(), "" + data, new ApiCallback() {
                        @Override
                        public void onNetError(String s) {
                            // A network failure only closes the progress dialog; the displayed
                            // name stays unchanged.
                            windowsBar.dismiss();
                        }

                        @Override
                        public void onDataSuccess(JSONObject jsonObject) {
                            windowsBar.dismiss();

                            // The server message is shown on success as well, and the name is
                            // updated locally rather than reloaded.
                            AlertHelper.create1BTAlert(ParterDetailActivity.this, jsonObject.getString("msg"));
                            // An empty confirmed note shows the real name alone, which removes any
                            // earlier "(note)" suffix.
                            if (StringUtils.isNotEmpty(accountFriendNick)) {
                                nameText.setText(groupMembeBean.getReal_name() + "(" + accountFriendNick + ")");
                            } else {
                                nameText.setText(groupMembeBean.getReal_name());
                            }
                            // Limits the name view's width to 15 ems.
                            nameText.setMaxEms(15);
                            // Tells receivers registered for the partner-contact broadcast type
                            // that this partner's data changed.
                            sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CONTACT_PARTER));
                        }

                        @Override
                        public void onDataError(JSONObject jsonObject) {
                            windowsBar.dismiss();
                            AlertHelper.create1BTAlert(ParterDetailActivity.this, jsonObject.getString("msg"));
                        }
                    });

                }

                @Override
                public void onCancel() {

                }
            });
        }
    };
}
