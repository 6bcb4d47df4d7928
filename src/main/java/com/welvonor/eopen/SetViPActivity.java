/*
 * Edits a product's VIP price, which must lie between the agent price and the retail price passed
 * in the intent, with both bounds allowed. Save parses all three values, rejects text that does
 * not parse or a price outside the range, and otherwise calls productvipprice. A success
 * broadcasts event 10, sets is_success and, once the alert is confirmed, finishes. The back key,
 * the top-left control and a confirmed save all finish with result code 123 and an is_success
 * extra, which stays false unless a save succeeded. lengthfilter caps the digits typed after the
 * decimal point.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置vip价格
 */
public class SetViPActivity extends BaseActivity {
    /**
     * Every price arrives as a string from the intent and is parsed only on save; a missing extra
     * stays null.
     */
    private String max_agent_price,
            token,
            merchant_id,
            product_id,
            highest_price, vipprice;
    private EditText vipprice_ET;
    private TextView max_agent_price_text, viptip_text;
    /**
     * Set to true only in the save success callback, and reported back to the caller on every
     * exit.
     */
    private Boolean is_success = false;

    private MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setvip);
        initData();
        initView();
    }

    private void initData() {
        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        product_id = getIntent().getStringExtra("product_id");
        highest_price = getIntent().getStringExtra("highest_price");
        max_agent_price = getIntent().getStringExtra("max_agent_price");
        vipprice = getIntent().getStringExtra("vip_price");

    }

    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        View right_RL = findViewById(R.id.right_RL);
        TextView right_text = (TextView) findViewById(R.id.right_text);
        top_tittle.setText("设置VIP价格");
        right_text.setText("保存");
        max_agent_price_text = (TextView) findViewById(R.id.max_agent_price_text);
        viptip_text = (TextView) findViewById(R.id.viptip_text);
        vipprice_ET = (EditText) findViewById(R.id.vipprice_ET);
        // A missing extra shows up as the text "null" in both hint lines, because string
        // concatenation turns a null into "null".
        max_agent_price_text.setText("(代理价:" + max_agent_price + ") (零售价:" + highest_price + ")");
        viptip_text.setText("VIP价格不得低于" + max_agent_price + "不得高于" + highest_price);
        vipprice_ET.setText(vipprice);
        if (StringUtils.isNotEmpty(vipprice)) {
            // Moves the cursor after the prefilled price, so typing appends to it.
            vipprice_ET.setSelection(vipprice.length());
        }
        vipprice_ET.setFilters(new InputFilter[]{lengthfilter});
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("is_success", is_success);
                setResult(123, intent);
                SetViPActivity.this.finish();
            }
        });
        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Example with agent price 50 and retail price 80: 40 and 90 are rejected, while
                // 50, 65 and 80 pass, because the checks use strict greater-than and less-than.
                String vip_price = vipprice_ET.getText().toString().trim();
                if (StringUtils.isNotEmpty(vip_price)) {
                    double price, highest, agent;
                    try {
                        price = Double.parseDouble(vip_price);
                        highest = Double.parseDouble(highest_price);
                        agent = Double.parseDouble(max_agent_price);
                    } catch (NumberFormatException | NullPointerException e) {
                        AlertHelper.create1BTAlert(SetViPActivity.this, "价格格式不正确");
                        return;
                    }
                    if (price > highest) {
                        AlertHelper.create1BTAlert(SetViPActivity.this, "价格不能大于零售价格");
                    } else if (price < agent) {
                        AlertHelper.create1BTAlert(SetViPActivity.this, "价格不能小于代理价");
                    } else
                        productvipprice(vip_price);
                } else {
                    AlertHelper.create1BTAlert(SetViPActivity.this, "价格不能为空");
                }
            }
        });
    }


    private void productvipprice(String vip_price) {
        MyNet.Inst().productvipprice(this, token, merchant_id, product_id, vip_price, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                // A network failure always shows an alert here, with no netAlert check, and leaves
                // is_success unchanged.
                AlertHelper.create1BTAlert(SetViPActivity.this, "网络错误，保存失败");
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                // The broadcast goes out before the alert, so listeners learn of the new price
                // even if the user never confirms.
                sendBroadcast(BroadcastDefine.createIntent(10));
                is_success = true;
                AlertHelper.create1BTAlert(SetViPActivity.this, data.getString("msg"), new AlertCallback() {
                    @Override
                    public void onConfirm(String data) {
                        Intent intent = new Intent();
                        intent.putExtra("is_success", is_success);
                        setResult(123, intent);
                        SetViPActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(SetViPActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Looks only at the text already present (dest): it counts the digits after the point and
     * trims new input when the edit lands after the point and those digits already fill
     * DECIMAL_DIGITS. With a limit of 2, typing "4" into "12.3" gives lens 1+1-2=0, so it is
     * accepted; typing "5" after the point in "12.34" gives lens 1, so subSequence(0, 0) returns
     * an empty string and the key is dropped.
     */
    static InputFilter lengthfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Deletions arrive with an empty source and always pass unchanged.
            if (!"".equals(source.toString())) {
                String temp = dest.toString();
                // split drops trailing empty strings, so "12." yields a single part and any input
                // is accepted until a digit follows the point.
                String[] bb = temp.split("\\.");
                if (bb.length > 1) { // 点后面有值的情况
                    String dec = (String) bb[1];// 若小数点后有值，则获取该值
                    int lens = dec.length() + 1 - DECIMAL_DIGITS;// 获取小数位数，和限制数比较

                    if (lens > 0 && dstart > temp.indexOf('.'))// 超过原限制位数
                    {
                        // Only input after the dot is cut; text typed before the dot is kept.
                        return source.subSequence(start, end - lens);// 截取新字符，保证原有位数不超过限制
                    } else
                        return null;
                } else
                    return null;
            } else {
                return null;
            }
        }
    };

    /**
     * A compile-time constant that is read only inside filter, so it being declared after
     * lengthfilter has no effect.
     */
    private static final int DECIMAL_DIGITS = 2;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("is_success", is_success);
        setResult(123, intent);
        this.finish();
    }

}
