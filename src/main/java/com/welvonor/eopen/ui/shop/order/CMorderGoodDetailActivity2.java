/*
 * Shows the booking codes of one order in a list and lets the user copy, use, refund or share each
 * code, or share the whole order. onCreate reads the order values and a serialized list of
 * CardBean from the launching Intent, copies the list into card_codeList, then binds CodeAdapter
 * to the list view. The adapter and every click listener read the activity's fields when they run,
 * so they see the values onCreate stores after init(). Each row shows either the undone panel or
 * the done panel, chosen from the code's status name and can_type.
 */
package com.welvonor.eopen.ui.shop.order;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CardBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class CMorderGoodDetailActivity2 extends BaseActivity {
    /**
     * Backing list for CodeAdapter; onCreate fills it once, and getCount, getItem and every row
     * listener index into it directly.
     */
    private List<CardBean> card_codeList = new ArrayList<>();
    private TextView top_tittle, right_text;
    private LayoutInflater inflater;
    private ListView cmorderlistview;
    CodeAdapter codeAdapter;
    private View right_RL, left_RL;
    /**
     * Copied from Intent extras in onCreate, and any missing extra stays null. Card_str and
     * Card_url feed the share-all button, price and expense go to the refund screen, supplier_id
     * goes with the appointment request, and imgPath goes with every share.
     */
    private String price, expense, supplier_id, imgPath, Card_str, Card_url;
    private MyApp myApp;
    private SharedPreferences sp;
    /**
     * Read from MyApp in onCreate and sent with each appointment request started from a row.
     */
    private String token, merchant_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmordercode);
        inflater = LayoutInflater.from(this);
        // init() must run before the adapter is set, because it assigns cmorderlistview; calling
        // setAdapter on the unassigned field would throw a NullPointerException.
        init();
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        Intent intent = getIntent();
        price = intent.getStringExtra("price");
        expense = intent.getStringExtra("expense");
        imgPath = intent.getStringExtra("imgPath");
        Card_str = intent.getStringExtra("Card_str");
        Card_url = intent.getStringExtra("Card_url");
        supplier_id = intent.getStringExtra("supplier_id");
        // getSerializableExtra returns null when the extra is absent, and addAll(null) throws a
        // NullPointerException, so the launching screen must always put "card_codeList". The cast
        // is unchecked, so a list holding other element types fails only when a row reads an
        // element.
        card_codeList.addAll((List<CardBean>) intent.getSerializableExtra("card_codeList"));
        codeAdapter = new CodeAdapter();
        cmorderlistview.setAdapter(codeAdapter);
        codeAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the header views and sets the title and right-hand text. The back area closes the
     * activity. The right area shares the whole order, passing Card_str twice with Card_url and
     * imgPath; these fields are read at click time, not when init runs.
     */
    public void init() {
        cmorderlistview = findViewById(R.id.cmorderlistview);
        top_tittle = findViewById(R.id.top_tittle);
        right_text = findViewById(R.id.right_text);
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
                Share share = new Share();
                share.cmShowShare(CMorderGoodDetailActivity2.this, Card_str, Card_str, Card_url, imgPath);
            }
        });
    }

    /**
     * Builds one row per CardBean in card_codeList; the row position is used as the item id.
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
         * Looks up the fourteen row views once for each newly inflated row, so recycled rows reuse
         * the cached references instead of calling findViewById again.
         */
        private void fillHolder(ViewHolder holder, View convertView) {
            holder.u_status_name = (TextView) convertView.findViewById(R.id.u_status_name);
            holder.u_time = (TextView) convertView.findViewById(R.id.u_time);
            holder.u_code = (TextView) convertView.findViewById(R.id.u_code);
            holder.u_codename = (TextView) convertView.findViewById(R.id.u_codename);
            holder.u_refund = (TextView) convertView.findViewById(R.id.u_refund);
            holder.u_share = (TextView) convertView.findViewById(R.id.u_share);
            holder.d_status_name = (TextView) convertView.findViewById(R.id.d_status_name);
            holder.d_time = (TextView) convertView.findViewById(R.id.d_time);
            holder.d_code = (TextView) convertView.findViewById(R.id.d_code);
            holder.d_codename = (TextView) convertView.findViewById(R.id.d_codename);
            holder.d_refund = (TextView) convertView.findViewById(R.id.d_refund);
            holder.d_share = (TextView) convertView.findViewById(R.id.d_share);
            holder.undone = (LinearLayout) convertView.findViewById(R.id.undone);
            holder.done = (LinearLayout) convertView.findViewById(R.id.done);
        }

        class ViewHolder {
            TextView u_status_name, u_time, u_code, u_codename, u_refund, u_share;
            TextView d_status_name, d_time, d_code, d_codename, d_refund, d_share;
            LinearLayout undone, done;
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

            // Both refund labels are set on every call, so a recycled row never keeps the previous
            // code's label. Example: can_type "2" gives "退款中", and any other value gives "退款". A
            // null can_type throws here.
            if (card_codeList.get(position).getCan_type().equals("2")) {
                holder.d_refund.setText("退款中");
                holder.u_refund.setText("退款中");
            } else {
                holder.d_refund.setText("退款");
                holder.u_refund.setText("退款");
            }

            // The branch order decides the panel. "未使用" is tested first. The second branch also
            // takes any other status whose can_type is "2". "已取消" is reached only when neither
            // earlier test matches. Example: status "已取消" with can_type "2" goes to the second
            // branch and gets the underline and copy listener. A status matching none of the
            // branches leaves the recycled row's panels, texts and listeners unchanged.
            if (card_codeList.get(position).getStatus_name().equals("未使用")) //未使用
            {
                holder.undone.setVisibility(View.VISIBLE);
                holder.done.setVisibility(View.GONE);
                // Keeps the first ten characters of create_time; a string shorter than ten
                // characters throws StringIndexOutOfBoundsException.
                holder.u_time.setText(card_codeList.get(position).getCreate_time().substring(0, 10));
                holder.u_code.setText(card_codeList.get(position).getCard_code());
                // Adds the underline flag to the paint's existing flags.
                holder.u_code.setPaintFlags(holder.u_code.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
                // position is final so each listener looks up its own row's code at click time. An
                // empty code copies nothing and shows no alert. Below API 11 the text-only
                // ClipboardManager is used; otherwise a ClipData is built with the code as both
                // its label and its text.
                holder.u_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = card_codeList.get(position).getCard_code();
                        if (StringUtils.isNotEmpty(code)) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) getApplication()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(code);
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplication()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(code, code);
                                clipboard.setPrimaryClip(clip);
                            }
                            AlertHelper.create1BTAlert(CMorderGoodDetailActivity2.this, "复制成功");
                        }
                    }
                });
                // In this panel the status view shows the action label instead of the status.
                holder.u_status_name.setText("使用");
                holder.u_status_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On success, the response's "data" string is opened in WebViewActivity as
                        // "codeurl". Network and data errors are ignored, so a failed request
                        // gives the user no feedback.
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
                // The refund screen gets the order-level price and expense, plus this code's own
                // order_product_id.
                holder.u_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CMorderGoodDetailActivity2.this, ReturnOrderActivity.class);
                        intent.putExtra("price", price);
                        intent.putExtra("expense", expense);
                        intent.putExtra("order_product_id", card_codeList.get(position).getOrder_product_id());
                        startActivity(intent);
                    }
                });
                // Shares this code's str (passed twice) and url, together with the order's
                // imgPath.
                holder.u_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Share share = new Share();
                        share.cmShowShare(CMorderGoodDetailActivity2.this, card_codeList.get(position).getStr(), card_codeList.get(position).getStr(), card_codeList.get(position).getUrl(), imgPath);
                    }
                });
            } else if (card_codeList.get(position).getStatus_name().equals("已预约") || card_codeList.get(position).getStatus_name().equals("已使用") || card_codeList.get(position).getCan_type().equals("2")) {
                // Rows reaching this branch show their status name as given, e.g. "已预约" or "已使用",
                // or any status whose can_type is "2".
                holder.undone.setVisibility(View.GONE);
                holder.done.setVisibility(View.VISIBLE);
                holder.d_time.setText(card_codeList.get(position).getCreate_time().substring(0, 10));
                holder.d_code.setText(card_codeList.get(position).getCard_code());
                holder.d_status_name.setText(card_codeList.get(position).getStatus_name());
                // OR only adds the underline bit, so a row recycled from a cancelled row gets its
                // underline back here.
                holder.d_code.setPaintFlags(holder.d_code.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Copy behaviour matches the undone panel's code view, including the API-level
                // split and the empty-code check.
                holder.d_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = card_codeList.get(position).getCard_code();
                        if (StringUtils.isNotEmpty(code)) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) getApplication()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(code);
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplication()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(code, code);
                                clipboard.setPrimaryClip(clip);
                            }
                            AlertHelper.create1BTAlert(CMorderGoodDetailActivity2.this, "复制成功");
                        }
                    }
                });
                // The refund target and its extras are the same as in the undone panel.
                holder.d_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CMorderGoodDetailActivity2.this, ReturnOrderActivity.class);
                        intent.putExtra("price", price);
                        intent.putExtra("expense", expense);
                        intent.putExtra("order_product_id", card_codeList.get(position).getOrder_product_id());
                        startActivity(intent);
                    }
                });//退款
                // Sharing uses the same per-code arguments as the undone panel.
                holder.d_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Share share = new Share();
                        share.cmShowShare(CMorderGoodDetailActivity2.this, card_codeList.get(position).getStr(), card_codeList.get(position).getStr(), card_codeList.get(position).getUrl(), imgPath);
                    }
                });
            } else if (card_codeList.get(position).getStatus_name().equals("已取消")) {  //已取消
                // Cancelled rows use the done panel too, but with no copy listener or underline on
                // d_code; any left on a recycled d_code are cleared here.
                holder.undone.setVisibility(View.GONE);
                holder.done.setVisibility(View.VISIBLE);
                holder.d_time.setText(card_codeList.get(position).getCreate_time().substring(0, 10));
                holder.d_code.setText(card_codeList.get(position).getCard_code());
                // AND with the inverted flag clears only the underline bit and keeps every other
                // paint flag.
                holder.d_code.setPaintFlags(holder.d_code.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                holder.d_code.setOnClickListener(null);
                holder.d_status_name.setText(card_codeList.get(position).getStatus_name());
                // Cancelled rows keep the same refund and share listeners as the other panels, so
                // both stay active.
                holder.d_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CMorderGoodDetailActivity2.this, ReturnOrderActivity.class);
                        intent.putExtra("price", price);
                        intent.putExtra("expense", expense);
                        intent.putExtra("order_product_id", card_codeList.get(position).getOrder_product_id());
                        startActivity(intent);
                    }
                });//退款
                holder.d_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Share share = new Share();
                        share.cmShowShare(CMorderGoodDetailActivity2.this, card_codeList.get(position).getStr(), card_codeList.get(position).getStr(), card_codeList.get(position).getUrl(), imgPath);
                    }
                });
            }
            // The same view, now bound to this position, is returned for the ListView to display
            // or recycle.
            return convertView;
        }
    }
}
