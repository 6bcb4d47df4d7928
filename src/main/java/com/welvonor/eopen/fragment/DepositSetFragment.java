/*
 * Shows the merchant's bound bank cards in a list and lets the user either pick one or open it for
 * editing. Each onResume calls getBankList, whose callback replaces banklist, toggles the
 * empty-state footer and redraws BankAdapter, which reads banklist directly. The host activity's
 * intent sets the behaviour: isgetBank_alipay turns a row click into returning the card to the
 * caller, bank_num decides whether a progress dialog is made, and isDeposit is passed on when
 * adding a card. onCreate must run before onCreateView, since cardInit and the adapter use the
 * inflater it stores.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BankBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.BankBindActivity;
import com.welvonor.eopen.ui.mine.BankUpdateActivity;
import com.welvonor.eopen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DepositSetFragment extends Fragment{

    private int title;

    private BankAdapter bankAdapter;

    private RelativeLayout add_bank;
    private RelativeLayout add_alipay;

    private String[] levels = {};
    private String[] bankid = {};

    View view;

    private LayoutInflater inflater;
    private MyApp myApp;
    private SharedPreferences sp;
    private String token;
    private String merchant_id;
    private ListView bank_list,alipay_list;
    private List<BankBean> alpaylist = new ArrayList<BankBean>();
    private List<BankBean> banklist = new ArrayList<BankBean>();
    /**
     * When true, tapping a row hands the chosen BankBean back to the calling activity instead of
     * opening BankUpdateActivity; it is false when the intent lacks the extra.
     */
    private Boolean isgetBank_alipay = false;
    private String bank_num;
    /**
     * Progress dialog; stays null unless bank_num is non-empty and not "0", so every network
     * callback checks for null before dismissing it.
     */
    private Dialog windowsBar;
    private View no_msg_rl;
    private View no_RL;
    private String load_str;
    private TextView no_text;
    private String bankId;
    private boolean isDeposit;

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume covers the first display and also refreshes the list after
        // returning from BankBindActivity or BankUpdateActivity.
        getBankList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "title" as an Integer; a missing entry makes the unboxing to int
        // fail.
        title = (Integer) getArguments().get("title");

        inflater = LayoutInflater.from(getActivity());

        myApp = (MyApp)getActivity().getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();

        // These flags come from the host activity's intent, not from the fragment arguments, so
        // every fragment in that activity sees the same values.
        isgetBank_alipay = getActivity().getIntent().getBooleanExtra("isgetBank_alipay", false);
        bank_num = getActivity().getIntent().getStringExtra("bank_num");

        isDeposit = getActivity().getIntent().getBooleanExtra("isDeposit",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_banklist, null);

        // cardInit runs before setAdapter so the footer is added to the list first; it relies on
        // the inflater stored in onCreate.
        cardInit();

        bankAdapter = new BankAdapter();

        // Example: bank_num "2" creates the dialog, while null, "" or "0" leave windowsBar null.
        if(StringUtils.isNotEmpty(bank_num)){
            if(!bank_num.equals("0")){
                windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
            }
        }

        bank_list.setAdapter(bankAdapter);

        return view;
    }

    public void cardInit(){
        bank_list = (ListView)view.findViewById(R.id.bank_list);

        add_bank = (RelativeLayout)view.findViewById(R.id.add_bank);
        add_bank.setOnClickListener(cardOnclick);

        // The footer is always attached; getBankList only shows or hides its inner no_RL, so the
        // list never gains or loses the footer itself.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView)no_msg_rl.findViewById(R.id.no_text);
        bank_list.addFooterView(no_msg_rl);
    }

    public void getBankList(){
        // Replies arrive through ApiCallback, and all three paths dismiss windowsBar if it is
        // showing.
        MyNet.Inst().accountList(getActivity(), merchant_id, token
                , "1", new ApiCallback() {

                    @Override
                    public void onNetError(String data) {
                        if(windowsBar != null){
                            if(windowsBar.isShowing()){
                                windowsBar.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {
                        if(windowsBar != null){
                            if(windowsBar.isShowing()){
                                windowsBar.dismiss();
                            }
                        }
                        try {

                            // The field is replaced with a new list rather than filled, which
                            // works because BankAdapter reads banklist on every call; if parsing
                            // throws, the old list and footer state stay.
                            banklist = JSON.parseArray(data.getString("data"), BankBean.class);
                            // An empty list shows the footer with a "no bank card bound yet"
                            // message; otherwise the footer is hidden and its text cleared.
                            if(banklist.size() == 0){
                                no_RL.setVisibility(View.VISIBLE);
                                load_str = "暂未绑定银行卡";
                            }else{
                                no_RL.setVisibility(View.GONE);
                                load_str = "";
                            }
                            bankAdapter.notifyDataSetChanged();
                            no_text.setText(load_str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        if(windowsBar != null){
                            if(windowsBar.isShowing()){
                                windowsBar.dismiss();
                            }
                        }
                        // Shows the server's msg field in a single-button alert; the list keeps
                        // whatever it held before.
                        AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
                    }
                });
    }

    /**
     * Adapter over the outer banklist field; getItemId uses the row position as the id.
     */
    public class BankAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return banklist.size();
        }

        @Override
        public Object getItem(int position) {
            return banklist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view gets its TextViews cached in a ViewHolder tag, and a
            // reused view takes them back from the tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.activity_banklist_item, null);
                holder = new ViewHolder();
                holder.bankuser_name = (TextView)convertView.findViewById(R.id.bankuser_name);
                holder.bank_name = (TextView)convertView.findViewById(R.id.bank_name);
                holder.bank_num = (TextView)convertView.findViewById(R.id.bank_num);

                holder.bank_item = (LinearLayout)convertView.findViewById(R.id.bank_item);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            holder.bankuser_name.setText(banklist.get(position).getCard_name());
            holder.bank_name.setText(banklist.get(position).getBank_name());
            holder.bank_num.setText(banklist.get(position).getCard_no());

            // A fresh listener is set on every bind so the captured position matches the row now
            // shown.
            holder.bank_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    BankBean bankBean = banklist.get(position);
                    // Selection mode: the card is put into the activity's own intent under
                    // "bankBean" and returned with result code 123, then the activity closes.
                    if(isgetBank_alipay){
                        Intent intent = getActivity().getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bankBean", bankBean);
                        intent.putExtras(bundle);
                        getActivity().setResult(123, intent);
                        getActivity().finish();
                    }else{
                        // Edit mode: opens BankUpdateActivity with the card; onResume reloads the
                        // list on return.
                        Intent intent = new Intent(getActivity(),BankUpdateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bankBean", bankBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder{
            TextView bankuser_name;
            TextView bank_name;
            TextView bank_num;
            LinearLayout bank_item;
        }

    }

    /**
     * Starting through getActivity() delivers the result for request code 123 to the host
     * activity's onActivityResult, not to this fragment; the current card count and isDeposit go
     * along as extras.
     */
    View.OnClickListener cardOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity(),BankBindActivity.class);
            intent.putExtra("banklistsize", banklist.size());
            intent.putExtra("isDeposit",isDeposit);
            getActivity().startActivityForResult(intent, 123);
        }
    };
}
