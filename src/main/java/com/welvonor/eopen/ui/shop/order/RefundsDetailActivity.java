/*
 * Shows the details of one return/refund request. The activity reads an "id" extra plus the token
 * and merchant id held by MyApp, and sends them to orderReturnDetail. On success it fills the text
 * views from the parsed RefundsDetailBean and swaps the bean's picture list into img_uri, which
 * GridGoodsAdapter reads on every call. Tapping a grid thumbnail opens a full-screen popup that
 * shows the same image; tapping the popup closes it. initView must run after setContentView,
 * because it looks up views in that layout.
 */
package com.welvonor.eopen.ui.shop.order;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RefundsDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RefundsDetailActivity extends BaseActivity {
    /**
     * Each of these views is filled from one bean getter in onDataSuccess; until the response
     * arrives they keep whatever the layout defines.
     */
    private TextView order_sn, return_status_name, consignee,//收件人
            return_money, express_fee,//快递费
            reason_msg, operate_name,//经手人
            return_mode_name, delever_ordersn, delever_name,//快递单号
            create_date, update_date, reason_name, mobile;
    private TextView top_tittle, right_RL;
    private View left_RL;
    private RefundsDetailBean refundsBean;

    /**
     * Starts as an empty list, so the grid reports zero items before the response arrives.
     * onDataSuccess replaces the reference rather than adding to it.
     */
    private List<String> img_uri = new ArrayList<String>();
    private MyApp myApp;
    private SharedPreferences sp;
    /**
     * token and merchant_id come from MyApp and id comes from the launching intent; all three go
     * unchanged into the detail request.
     */
    private String token, merchant_id, id;
    private Dialog windowsBar;
    private MyGridView goods_GV;
    private LayoutInflater inflater;
    GridGoodsAdapter gridAdapter;
    String[] pic;
    String[] imgArray;
    private int degree;
    private int heightOffset;
    private int widthOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refoundsdetail);
        inflater = LayoutInflater.from(this);
        // inflater is assigned first because the grid adapter created in initView inflates its
        // cells with it.
        initView();
    }

    private void initView() {
        // If the caller sent no "id" extra, this is null and is passed as is to the request.
        id = getIntent().getStringExtra("id");
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_text);
        right_RL = (TextView) findViewById(R.id.right_text);
        top_tittle.setText("退货/退款详情");
        top_tittle.setTextSize(20);
        left_RL.setOnClickListener(left);

        order_sn = (TextView) findViewById(R.id.order_sn);
        return_status_name = (TextView) findViewById(R.id.return_status_name);
        return_money = (TextView) findViewById(R.id.return_money);
        express_fee = (TextView) findViewById(R.id.express_fee);
        reason_msg = (TextView) findViewById(R.id.reason_msg);
        operate_name = (TextView) findViewById(R.id.operate_name);
        consignee = (TextView) findViewById(R.id.consignee);
        mobile = (TextView) findViewById(R.id.mobile);
        create_date = (TextView) findViewById(R.id.create_date);
        update_date = (TextView) findViewById(R.id.update_date);
        return_mode_name = (TextView) findViewById(R.id.return_mode_name);
        delever_ordersn = (TextView) findViewById(R.id.delever_ordersn);
        delever_name = (TextView) findViewById(R.id.delever_name);
        reason_name = (TextView) findViewById(R.id.reason_name);
        goods_GV = (MyGridView) findViewById(R.id.goods_GV);
        // The adapter is attached before getData starts, so the notifyDataSetChanged call in the
        // success callback has a grid to refresh.
        gridAdapter = new GridGoodsAdapter();
        goods_GV.setAdapter(gridAdapter);
        // The dialog is created before the request; each of the three callbacks dismisses it,
        // whichever way the call ends.
        windowsBar = ProgressBarHelper.createWindowsBar(this);
        getData();
    }

    public void getData() {
        MyNet.Inst().orderReturnDetail(this, merchant_id, token, id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(RefundsDetailActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                windowsBar.dismiss();
                try {
                    // The "data" field holds the record as a JSON string and is parsed into the
                    // bean. Any exception from parsing or from the setters below lands in the
                    // catch, which can leave views partly filled.
                    refundsBean = JSON.parseObject(data.getString("data"),RefundsDetailBean.class);
                    // From here on the adapter reads the bean's own picture list through img_uri.
                    img_uri = refundsBean.getProduct_pic();
                    order_sn.setText(refundsBean.getOrder_sn());
                    return_status_name.setText(refundsBean.getReturn_status_name());
                    return_mode_name.setText(refundsBean.getReturn_mode_name());
                    return_money.setText(refundsBean.getReturn_money());
                    express_fee.setText(refundsBean.getExpress_fee());
                    operate_name.setText(refundsBean.getOperate_name());
                    consignee.setText(refundsBean.getConsignee());
                    mobile.setText(refundsBean.getMobile());
                    consignee.setText(refundsBean.getConsignee());
                    mobile.setText(refundsBean.getMobile());
                    create_date.setText(refundsBean.getCreate_date());
                    update_date.setText(refundsBean.getUpdate_date());
                    reason_name.setText(refundsBean.getReason_name());
                    delever_ordersn.setText(refundsBean.getDelivery_sn());
                    delever_name.setText(refundsBean.getLogistics_company_name());

                    // A null or empty reason shows the placeholder "无" instead of a blank field.
                    if (refundsBean.getReason_msg() == null || refundsBean.getReason_msg().equals("")) {
                        reason_msg.setText("无");
                    } else {
                        reason_msg.setText(refundsBean.getReason_msg());
                    }
                    // Needed because img_uri now points to a different list; the grid queries
                    // getCount and getView again.
                    gridAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // The failure is only printed, and no alert is shown.
                    e.printStackTrace();
                }

            }

            @Override
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                // A server-side error is shown through the response's "msg" field.
                AlertHelper.create1BTAlert(RefundsDetailActivity.this, data.getString("msg"));

            }
        });
    }

    private Bitmap bitmap;


    View.OnClickListener left = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Holds no data of its own and indexes the activity's img_uri directly, so the grid follows
     * whatever list that field currently refers to.
     */
    class GridGoodsAdapter extends BaseAdapter implements ListAdapter {
        private int position;


        @Override
        public int getCount() {
            return img_uri.size();
        }

        @Override
        public Object getItem(int position) {
            return img_uri.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Stores the last requested position; the click handler below uses the final parameter
            // instead of this field.
            this.position = position;
            convertView = inflater.inflate(R.layout.grid_return_detail, null);

            final ImageView add_IB = (ImageView) convertView.findViewById(R.id.add_IB);

            // A null entry leaves that cell's image empty instead of handing null to the loader.
            if (img_uri.get(position) != null) {
                ImageLoader.getInstance().displayImage(img_uri.get(position), add_IB);

            }


            // Each tap builds a new popup, so nothing carries over between previews.
            add_IB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);

                    ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.refund_pop_window, null, true);

                    // MATCH_PARENT in both directions with focus on makes the preview cover the
                    // whole screen and take key events.
                    final PopupWindow mPop = new PopupWindow(menuView, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT, true);
                    ImageView image_view = (ImageView) menuView.findViewById(R.id.image_view);
                    if (img_uri.get(position) != null) {
                        ImageLoader.getInstance().displayImage(img_uri.get(position), image_view);
                    }

                    mPop.setContentView(menuView);
                    mPop.setAnimationStyle(R.style.AnimationPreview);

                    mPop.setFocusable(true);

                    // On older platform versions a PopupWindow closes on an outside touch or the
                    // back key only when it has a background, which is why an empty BitmapDrawable
                    // is set.
                    mPop.setBackgroundDrawable(new BitmapDrawable());

                    // Any tap on the popup's content closes it; the isShowing check stops a second
                    // dismiss.
                    menuView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (mPop.isShowing()) {
                                mPop.dismiss();
                            }
                        }
                    });
                    mPop.setOutsideTouchable(true);
                    // The thumbnail only supplies the window to attach to; CENTER with zero
                    // offsets puts the popup in the middle of the screen.
                    mPop.showAtLocation(add_IB,
                            Gravity.CENTER, 0, 0);

                }
            });
            return convertView;

    }


        /**
         * Sets the alpha of the whole activity window: 1.0 is opaque and 0.5 is half transparent.
         */
        public void backgroundAlpha(float bgAlpha) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = bgAlpha;
            getWindow().setAttributes(lp);
        }

        class ViewHolder {
            ImageView add_IB;
        }
    }

}
