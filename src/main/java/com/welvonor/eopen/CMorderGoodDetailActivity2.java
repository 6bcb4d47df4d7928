/*
 * Shows the booking codes handed over in the launching Intent as a list, one row per CardBean, and
 * lets the user copy, use, refund or share each code. onCreate reads session values from MyApp and
 * reads the order values and the card list from the Intent into fields, then binds CodeAdapter.
 * For each row, getView picks the undone or the done layout by status_name and can_type. Row
 * listeners read card_codeList and the activity fields only when clicked, so they see whatever
 * onCreate stored. The header's right button shares the whole order through Share using Card_str,
 * Card_url and imgPath.
 */
package com.welvonor.eopen;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CardBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CMorderGoodDetailActivity2 extends BaseActivity {

    private MyApp myApp;
    private TextView top_tittle, right_text;
    private View left_RL,right_RL;
    private LayoutInflater inflater;

    private ListView cmorderlistview;

    /**
     * Backing list for CodeAdapter, filled once in onCreate from the Serializable extra; the
     * positions passed to getView index straight into it.
     */
    private List<CardBean> card_codeList = new ArrayList<CardBean>();
    CodeAdapter codeAdapter;

    /**
     * token and merchant_id come from MyApp and, with supplier_id from the Intent, are sent with
     * each appointment request; Card_str and Card_url feed only the share-all button.
     */
    private String token, merchant_id, Card_str, Card_url, supplier_id;
    private SharedPreferences sp;

    /**
     * Taken from the Intent and forwarded unchanged to ReturnOrderActivity by every refund button,
     * so all rows send the same price and expense.
     */
    private String expense, price;
    /**
     * Image path passed to every share call, both share-all and per-row.
     */
    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run after setContentView, since it looks up the views of activity_cmordercode;
        // it only attaches listeners, which read the fields assigned below when clicked, so
        // running it before they are set is fine.
        setContentView(R.layout.activity_cmordercode);
        inflater = LayoutInflater.from(this);
        init();
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();

        Intent intent = getIntent();
        price = intent.getStringExtra("price");
        expense = intent.getStringExtra("expense");
        imgPath=intent.getStringExtra("imgPath");


        Card_str = intent.getStringExtra("Card_str");
        Card_url = intent.getStringExtra("Card_url");
        supplier_id = intent.getStringExtra("supplier_id");

        // The extra must hold a List of CardBean: a missing extra makes addAll throw
        // NullPointerException, and the cast is unchecked, so wrong element types only fail later
        // when getView calls the bean getters.
        card_codeList.addAll((List<CardBean>) intent.getSerializableExtra("card_codeList"));

        codeAdapter=new CodeAdapter();
        cmorderlistview.setAdapter(codeAdapter);
        codeAdapter.notifyDataSetChanged();

    }

    /**
     * Looks up the header views and sets the title and right-button label; the back area simply
     * finishes the activity.
     */
    public void init(){
        cmorderlistview = (ListView)findViewById(R.id.cmorderlistview);

        top_tittle = (TextView) findViewById(R.id.top_tittle);
        right_text = (TextView) findViewById(R.id.right_text);

        left_RL = findViewById(R.id.left_RL);
        right_RL = findViewById(R.id.right_RL);
        top_tittle.setText("预约码");
        right_text.setText("分享全部");
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CMorderGoodDetailActivity2.this.finish();
            }
        });

        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the whole order, passing Card_str as both text arguments plus Card_url
                // and imgPath; the row share buttons call the same method with per-code values.
                Share share = new Share();
                /**
                 * cmOrderGoodDetailActivity 分享
                 */
                share.cmShowShare(CMorderGoodDetailActivity2.this, Card_str, Card_str, Card_url,imgPath);
            }
        });

    }

    /**
     * Binds card_codeList to rows of cmorder_detail_item2; each row holds both an undone and a
     * done layout, and each branch in getView shows one of them and hides the other.
     */
    class CodeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return card_codeList.size();
        }

        @Override
        public Object getItem(int position) {
            return card_codeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * u_ views belong to the undone layout and d_ views to the done layout; both sets are
         * looked up once per inflated view and reused when ListView recycles it.
         */
        class ViewHolder {
            TextView u_status_name, u_time, u_code, u_codename, u_refund, u_share;
            TextView d_status_name, d_time, d_code, d_codename, d_refund, d_share;
            LinearLayout undone, done;
        }

        private void fillHolder(ViewHolder h, View v) {
            h.u_status_name = (TextView) v.findViewById(R.id.u_status_name);
            h.u_time = (TextView) v.findViewById(R.id.u_time);
            h.u_code = (TextView) v.findViewById(R.id.u_code);
            h.u_codename = (TextView) v.findViewById(R.id.u_codename);
            h.u_refund = (TextView) v.findViewById(R.id.u_refund);
            h.u_share = (TextView) v.findViewById(R.id.u_share);

            h.d_status_name = (TextView) v.findViewById(R.id.d_status_name);
            h.d_time = (TextView) v.findViewById(R.id.d_time);
            h.d_code = (TextView) v.findViewById(R.id.d_code);
            h.d_codename = (TextView) v.findViewById(R.id.d_codename);
            h.d_refund = (TextView) v.findViewById(R.id.d_refund);
            h.d_share = (TextView) v.findViewById(R.id.d_share);

            h.undone = (LinearLayout) v.findViewById(R.id.undone);
            h.done = (LinearLayout) v.findViewById(R.id.done);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cmorder_detail_item2, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Refund text is set on both layouts before branching so a recycled view never keeps
            // another row's label; getCan_type must not be null, since equals is called on it.
            if (card_codeList.get(position).getCan_type().equals("2")) {
                holder.d_refund.setText("退款中");
                holder.u_refund.setText("退款中");
            } else {
                holder.d_refund.setText("退款");
                holder.u_refund.setText("退款");
            }

            // Branch order decides mixed cases: a code whose status is "未使用" gets the undone
            // layout even when can_type is "2". The second branch takes "已预约", "已使用" or any status
            // with can_type "2", so a "已取消" code with can_type "2" is drawn there with underline
            // and copy listener. The last branch therefore only sees cancelled codes with another
            // can_type.
            if (card_codeList.get(position).getStatus_name().equals("未使用")) {
                holder.undone.setVisibility(View.VISIBLE);
                holder.done.setVisibility(View.GONE);
                // Shows the first ten characters of create_time; a value shorter than ten
                // characters makes substring throw StringIndexOutOfBoundsException.
                holder.u_time.setText(card_codeList.get(position).getCreate_time().substring(0, 10));
                holder.u_code.setText(card_codeList.get(position).getCard_code());
                // Adds the underline flag to the paint's existing flags.
                holder.u_code.setPaintFlags(holder.u_code.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Listeners are reattached on every bind because recycled views keep the previous
                // row's listeners; each captures the final position and reads the list again when
                // clicked.
                holder.u_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = card_codeList.get(position).getCard_code();
                        if (StringUtils.isNotEmpty(code)) {
                            // API levels below 11 lack ClipData, so the older text
                            // ClipboardManager is used; from 11 on the code is set as a plain-text
                            // clip labelled with the code itself. An empty or null code copies
                            // nothing and shows no alert.
                            if (Build.VERSION.SDK_INT < 11) {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(code);
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(code, code);
                                clipboard.setPrimaryClip(clip);
                            }
                            AlertHelper.create1BTAlert(CMorderGoodDetailActivity2.this, "复制成功");
                        }
                    }
                });
                // In the undone layout the status view acts as a use button, so it gets a fixed
                // label instead of the row's status_name.
                holder.u_status_name.setText("使用");
                holder.u_status_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the row's code with the session merchant_id and token and the
                        // Intent's supplier_id; on success the string under "data" in the response
                        // becomes the "codeurl" extra for WebViewActivity.
                        MyNet.Inst().appointment(CMorderGoodDetailActivity2.this, merchant_id, token, card_codeList.get(position).getCard_code(), supplier_id, new ApiCallback() {

                            @Override
                            public void onNetError(String data) {
                            }

                            @Override
                            public void onDataSuccess(JSONObject data) {
                                Intent intent = new Intent(CMorderGoodDetailActivity2.this, WebViewActivity.class);
                                intent.putExtra("codeurl", data.getString("data"));
                                startActivity(intent);
                            }

                            @Override
                            public void onDataError(JSONObject data) {
                            }
                        });
                    }
                });
                holder.u_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refund passes the activity-wide price and expense with this row's
                        // order_product_id, the only per-code value ReturnOrderActivity receives
                        // from here.
                        Intent intent2 = new Intent(CMorderGoodDetailActivity2.this, ReturnOrderActivity.class);
                        intent2.putExtra("price", price);
                        intent2.putExtra("expense", expense);
                        intent2.putExtra("order_product_id", card_codeList.get(position).getOrder_product_id());

                        startActivity(intent2);
                    }
                });
                holder.u_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Share share = new Share();
                        // Per-code share: getStr() fills both text arguments and getUrl() the
                        // link, with the same imgPath as share-all.
                        share.cmShowShare(CMorderGoodDetailActivity2.this, card_codeList.get(position).getStr(), card_codeList.get(position).getStr(), card_codeList.get(position).getUrl(),imgPath);
                    }
                });
            } else if (card_codeList.get(position).getStatus_name().equals("已预约") || card_codeList.get(position).getStatus_name().equals("已使用") || card_codeList.get(position).getCan_type().equals("2")) {
                holder.undone.setVisibility(View.GONE);
                holder.done.setVisibility(View.VISIBLE);
                holder.d_time.setText(card_codeList.get(position).getCreate_time().substring(0, 10));
                holder.d_code.setText(card_codeList.get(position).getCard_code());
                holder.d_status_name.setText(card_codeList.get(position).getStatus_name());
                // The underline is OR-ed back in because a recycled view may come from the
                // cancelled branch, which clears it.
                holder.d_code.setPaintFlags(holder.d_code.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.d_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = card_codeList.get(position).getCard_code();
                        if (StringUtils.isNotEmpty(code)) {
                            if (Build.VERSION.SDK_INT < 11) {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(code);
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(code, code);
                                clipboard.setPrimaryClip(clip);
                            }
                            AlertHelper.create1BTAlert(CMorderGoodDetailActivity2.this, "复制成功");
                        }
                    }
                });
                holder.d_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent2 = new Intent(CMorderGoodDetailActivity2.this, ReturnOrderActivity.class);
                        intent2.putExtra("price", price);
                        intent2.putExtra("expense", expense);
                        intent2.putExtra("order_product_id", card_codeList.get(position).getOrder_product_id());

                        startActivity(intent2);
                    }
                });
                holder.d_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Share share = new Share();
                        share.cmShowShare(CMorderGoodDetailActivity2.this, card_codeList.get(position).getStr(), card_codeList.get(position).getStr(), card_codeList.get(position).getUrl(),imgPath);
                    }
                });

            } else if (card_codeList.get(position).getStatus_name().equals("已取消")) {
                // Cancelled codes get refund and share actions but no copy listener or underline;
                // any left on a recycled d_code are cleared here.
                holder.undone.setVisibility(View.GONE);
                holder.done.setVisibility(View.VISIBLE);
                holder.d_time.setText(card_codeList.get(position).getCreate_time().substring(0, 10));
                holder.d_code.setText(card_codeList.get(position).getCard_code());
                holder.d_code.setPaintFlags(holder.d_code.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                holder.d_code.setOnClickListener(null);
                holder.d_status_name.setText(card_codeList.get(position).getStatus_name());

                // Cancelled codes keep the same refund and share actions as the other done rows.
                holder.d_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent2 = new Intent(CMorderGoodDetailActivity2.this, ReturnOrderActivity.class);
                        intent2.putExtra("price", price);
                        intent2.putExtra("expense", expense);
                        intent2.putExtra("order_product_id", card_codeList.get(position).getOrder_product_id());

                        startActivity(intent2);
                    }
                });
                holder.d_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Share share = new Share();
                        share.cmShowShare(CMorderGoodDetailActivity2.this, card_codeList.get(position).getStr(), card_codeList.get(position).getStr(), card_codeList.get(position).getUrl(),imgPath);
                    }
                });
            }
            return convertView;
        }
    }
}
