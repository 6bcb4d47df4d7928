/*
 * Shows one partner's profile (name, nickname, phone and avatar) from a GroupMemberBean passed in
 * the launching Intent, and lists the brands that partner works with. onCreate builds the inflater
 * and adapter, then initView fills the header from the bean and calls loadMore. loadMore fetches
 * the brand list from the server, replaces the shared list field and tells ParteAdapter to redraw.
 * Tapping the nickname opens an edit dialog; a confirmed name is sent to the server, and on
 * success the header is rewritten and a broadcast is sent. Tapping the phone row starts a call,
 * and the back area closes the screen.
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
import com.welvonor.eopen.bean.ContactParternSupplyBean;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.bean.OrderProductBean;
import com.welvonor.eopen.bean.SaleBean;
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

public class ContactParterDetailActivity extends BaseActivity {

    GroupMemberBean groupMembeBean;
    ParteAdapter parteAdapter;
    private LayoutInflater inflater;
    private TextView top_tittle;
    private View left_RL;
    private TextView right_RL;
    private CircleImageView wsuser_img;
    private RelativeLayout ws_updateimage;
    private TextView ws_name_numText;
    private TextView nameText;
    private TextView phoneText;
    private TextView wsuser_stateText;
    private RelativeLayout level_RL;
    private TextView levelText;
    private RelativeLayout call;
    private MyApp myApp;
    private SharedPreferences sp;
    private String merchant_id;

    String searchKeywords;//搜索关键字
    String tagId;//分组id
    OrderProductBean orderProductBean;
    private Dialog dialog;
    private RelativeLayout salenumRelativeLayout;
    private TextView wsuser_salenum;
    private TextView orederText;
    private TextView addressText;
    private ListView contact_parter_list;
    private TextView wsuser_shopname;
    private String name;
    private String address;
    private String phone;
    private String trade_num;
    private String city;
    private String province;
    private String district;
    private String street;
    private TextView contribution;
    private RelativeLayout infor;
    private String ktStatue;
    private String member_id;
    int pageIndex = 1;
    int pageNumber = 20;
    boolean isLoading = false;
    boolean noMoreData = false;
    private List<SaleBean> sale_list = new ArrayList<SaleBean>();
    Boolean isFreeze = true;
    private Boolean isFirst;
    private Boolean isAll;
    private String token;
    private Button deleteGroup;
    private TextView tv_phone;
    private TextView tv_partner_nick;
    private TextView brans_num;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because every findViewById there looks up
        // views in this layout.
        setContentView(R.layout.activity_wsuser);
        // The inflater and adapter are created before initView because initView attaches the
        // adapter to the list view, and ParteAdapter.getView inflates rows with this inflater.
        inflater = LayoutInflater.from(this);
        parteAdapter = new ParteAdapter();
        initView();
    }

    /**
     * Holds the brand rows that ParteAdapter reads on every call. loadMore replaces the whole
     * object rather than adding to it, so the adapter always reads this field and keeps no
     * reference of its own.
     */
    private List<ContactParternSupplyBean> list = new ArrayList<ContactParternSupplyBean>();


    private void initView() {
        // Merchant id and token come from the application object and are sent with both server
        // calls on this screen.
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        right_RL = (TextView) findViewById(R.id.right_text);
        final SwitchButton bt = (SwitchButton) findViewById(R.id.switch_login);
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
        tv_partner_nick.setOnClickListener(partner_nickOnClick);
        left_RL.setOnClickListener(left);
        // The partner comes from the Intent extra "suppliersBean"; the header, the call action and
        // the request in loadMore all read from it.
        groupMembeBean = (GroupMemberBean) getIntent().getSerializableExtra("suppliersBean");

        if (groupMembeBean != null) {
            top_tittle.setText(groupMembeBean.getReal_name());
            phoneText.setText(groupMembeBean.getPartner_mobile());
            // The call starts only when the mobile number is non-empty, so an empty number gives a
            // tap that does nothing. ACTION_CALL dials at once instead of opening the dialer.
            tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (StringUtils.isNotEmpty(groupMembeBean.getPartner_mobile())) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + groupMembeBean.getPartner_mobile()));
                        startActivity(intent);
                    }
                }

            });
            // The nickname goes in parentheses after the real name; for example, real name "Li"
            // and nickname "Boss" give "Li(Boss)". With no nickname, only the real name is shown.
            if (StringUtils.isNotEmpty(groupMembeBean.getPartner_nick())) {
                nameText.setText(groupMembeBean.getReal_name() + "(" + groupMembeBean.getPartner_nick() + ")");
            } else {
                nameText.setText(groupMembeBean.getReal_name());
            }

        }
        // An empty logo URL shows the bundled default photo; any other value is loaded
        // asynchronously by the shared ImageLoader into the circular view.
        if (StringUtils.isEmpty(groupMembeBean.getPartner_logo())) {
            wsuser_img.setImageResource(R.drawable.kehu_photo);
        } else {
            ImageLoader.getInstance().displayImage(groupMembeBean.getPartner_logo(), wsuser_img);
        }
        // Runs last, after the adapter is attached, so the server result can be drawn as soon as
        // it arrives.
        loadMore();
    }

    View.OnClickListener left = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            finish();
        }

    };

    /**
     * Shows a progress dialog, then requests this partner's details with the fixed argument "0".
     * Each callback closes the dialog first so it never stays over an alert.
     */
    public void loadMore() {
        dialog = ProgressBarHelper.createWindowsBar(ContactParterDetailActivity.this);

        MyNet.Inst().myPartnerDetail(this, token, merchant_id, groupMembeBean.getPartner_id(), "0", new ApiCallback() {

            @Override
            public void onNetError(String data) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(ContactParterDetailActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // Only code "0" counts as success; any other code shows the server's msg text
                    // in a one-button alert.
                    if (data.getString("code").equals("0")) {
                        // The "data" string is parsed as a JSON array of ContactParternSupplyBean
                        // and replaces the whole list, so calling this again reloads the list
                        // instead of adding to it.
                        list = JSON.parseArray(data.getString("data"), ContactParternSupplyBean.class);
                        parteAdapter.notifyDataSetChanged();
                        // With zero brands, the heading reads "brands working with me (none)".
                        // With one or more, the heading text is not changed here.
                        if (list.size() == 0) {
                            brans_num.setText("与我合作的品牌（" + "暂无" + "）");
                        }
                    } else {
                        AlertHelper.create1BTAlert(ContactParterDetailActivity.this, data.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AlertHelper.create1BTAlert(ContactParterDetailActivity.this, "数据解析失败");
                }

            }

            @Override
            public void onDataError(JSONObject data) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }
                AlertHelper.create1BTAlert(ContactParterDetailActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Opens a two-button edit dialog for a new nickname. Cancel does nothing, and confirm sends
     * the text to the server as this partner's new remark name.
     */
    View.OnClickListener partner_nickOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            AlertHelper.create2EditAlert(ContactParterDetailActivity.this, "确定", "取消", "0", "请输入新的备注名称", new AlertCallback() {
                private Dialog windowsBar;

                @Override
                public void onConfirm(String name) {
                    // The progress bar is kept in a field of the callback object so that each of
                    // the three network callbacks below can close it.
                    windowsBar = ProgressBarHelper.createWindowsBar(ContactParterDetailActivity.this);

                    // name + "" always passes a String; a null name would become the text "null".
                    MyNet.Inst().accountfriend(ContactParterDetailActivity.this, token, merchant_id, groupMembeBean.getPartner_id(), name + "", new ApiCallback() {

                        @Override
                        public void onNetError(String data) {
                            // A network failure only closes the progress bar; unlike loadMore, no
                            // alert is shown here.
                            windowsBar.dismiss();

                        }

                        @Override
                        public void onDataSuccess(JSONObject data) {
                            windowsBar.dismiss();
                            // Shows the server's message first, then rewrites the header using the
                            // same "real(nick)" format that initView uses.
                            AlertHelper.create1BTAlert(ContactParterDetailActivity.this, data.getString("msg"));
                            nameText.setText(groupMembeBean.getReal_name() + "(" + name + ")");
                            // Caps the name text at 15 ems so a long nickname does not push the
                            // header wider.
                            nameText.setMaxEms(15);
                            // Sends the contact-partner broadcast defined in BroadcastDefine so
                            // that receivers of that type learn the nickname changed.
                            sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CONTACT_PARTER));
                        }

                        @Override
                        public void onDataError(JSONObject data) {
                            windowsBar.dismiss();
                            AlertHelper.create1BTAlert(ContactParterDetailActivity.this, data.getString("msg"));

                        }

                    });
                }


                @Override
                public void onCancel() {
                }
            });


        }
    };


    /**
     * Draws one row per brand in list. getItemId returns the position itself, so ids are not
     * stable across reloads.
     */
    public class ParteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's list field on each call, so a reassignment in loadMore shows up
            // after notifyDataSetChanged.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Standard view recycling: a new row is inflated only when there is no convertView to
            // reuse. Its child views are found once and kept in a ViewHolder stored as the row's
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_contact_suppliers_item, null);
                mHolder = new ViewHolder();
                mHolder.brand_name = (TextView) convertView.findViewById(R.id.brand_name);
                mHolder.level = (TextView) convertView.findViewById(R.id.level);
                mHolder.state = (TextView) convertView.findViewById(R.id.state);
                mHolder.start_time = (TextView) convertView.findViewById(R.id.start_time);
                mHolder.sale = (TextView) convertView.findViewById(R.id.sale);
                mHolder.team = (TextView) convertView.findViewById(R.id.team);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // All six texts are set on every call, because a recycled row still shows the previous
            // brand's values until they are overwritten.
            mHolder.brand_name.setText(list.get(position).getSupplier_name());
            mHolder.level.setText(list.get(position).getAgent_level_name());
            mHolder.state.setText(list.get(position).getStatus_name());
            mHolder.start_time.setText(list.get(position).getStart_date());
            // Units are appended as text: a selling value of 1200 shows "1200元", and a distributor
            // count of 8 shows "8人".
            mHolder.sale.setText(list.get(position).getSelling() + "元");
            mHolder.team.setText(list.get(position).getDistributor_num() + "人");

            return convertView;
        }

        /**
         * Caches the row's child views so that getView avoids repeated findViewById lookups on
         * recycled rows.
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


}
