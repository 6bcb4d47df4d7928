/*
 * Screen for creating or editing a product group, either a main group or a sub group under a
 * parent, and for attaching chosen products to it. initData reads session values from MyApp and
 * mode flags from the launching Intent, and initView then wires the name fields, a live name
 * preview and three click handlers. Save picks CreateGroup, UpdateGroup or AddGroupProduct from
 * is_main, is_create, is_edit and the shared is_success flag, and create or update chains into
 * AddGroupProduct when product_ids is set. Product ids arrive from SelectGoodsActivity through
 * onActivityResult, and the screen finishes with result code 110 on edit and back paths or 111 on
 * create paths.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

public class FillClassifyActivity extends BaseActivity {

    private MyApp myApp;
    private SharedPreferences sp;
    private String token;
    private String merchant_id;

    /**
     * Used only when creating a sub group, where it is sent as the parent; main groups are created
     * with "-1" instead.
     */
    private String parent_id;
    /**
     * Starts as the Intent value and is overwritten by CreateGroup's response, so a later
     * AddGroupProduct targets the newly created group.
     */
    private String group_id;
    private String group_name;
    private String tiltle;
    /**
     * is_create shows the product chooser and routes save to CreateGroup, is_main chooses between
     * the main-name and sub-name paths, and is_edit hides the field of the other level and relaxes
     * the main-save check.
     */
    private Boolean is_create;
    private Boolean is_main;
    private Boolean is_edit;

    private View left_RL, right_RL, choose_RL;
    private TextView right_text;
    private TextView tv_group_name;
    private TextView tv_goods_num;
    private EditText groupMainName_ET;
    private EditText groupMoreName_ET;
    /**
     * Set only in the is_main branch of save, then returned as the "group_name" extra by the back
     * paths and by AddGroupProduct's confirm.
     */
    private String group_main_name;
    private String group_more_name;
    /**
     * group_main_str and group_more_str together form the preview in tv_group_name; with main "A"
     * and an empty sub field the preview reads "A-全部".
     */
    private String group_main_str;
    private String group_more_str = "-全部";
    /**
     * Stays null until SelectGoodsActivity returns; when it is non-empty, a successful create or
     * update continues with AddGroupProduct.
     */
    private String product_ids;
    /**
     * Rebuilt on every accepted save; each network callback dismisses it only if it is still
     * showing.
     */
    private Dialog windowsBar;
    /**
     * Turns true after any create, update or add succeeds. In create mode a later save then skips
     * CreateGroup and only adds products, and the back paths attach the result extras only when it
     * is true.
     */
    private Boolean is_success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillclassify);

        // initData must run first because initView reads tiltle, group_name and the mode flags
        // that it fills in.
        initData();
        initView();
    }

    private void initData() {
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();

        MyApp.addActivity(this);

        parent_id = getIntent().getStringExtra("parent_id");
        group_id = getIntent().getStringExtra("group_id");
        group_name = getIntent().getStringExtra("group_name");
        tiltle = getIntent().getStringExtra("tiltle");
        is_create = getIntent().getBooleanExtra("is_create", false);
        is_main = getIntent().getBooleanExtra("is_main", false);
        is_edit = getIntent().getBooleanExtra("is_edit", false);
        // Normalized to "" so that the preview concatenation never starts with the text "null".
        group_main_str = getIntent().getStringExtra("group_main_name");
        if (StringUtils.isEmpty(group_main_str)) {
            group_main_str = "";
        }
    }

    private void initView() {
        TextView top_tittle = findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);

        right_RL = findViewById(R.id.right_RL);
        choose_RL = findViewById(R.id.choose_RL);
        right_text = findViewById(R.id.right_text);
        top_tittle.setText(tiltle);
        right_text.setText("保存");
        tv_group_name = findViewById(R.id.tv_group_name);
        tv_goods_num = findViewById(R.id.tv_goods_num);

        TextView groupMainName_TV = findViewById(R.id.groupMainName_TV);
        TextView groupMoreName_TV = findViewById(R.id.groupMoreName_TV);
        View msg2_TV = findViewById(R.id.msg2_TV);
        groupMainName_ET = findViewById(R.id.groupMainName_ET);
        groupMoreName_ET = findViewById(R.id.groupMoreName_ET);

        // Caps the main name at 6 characters and the sub name at 10; longer pasted input is cut to
        // these lengths.
        groupMainName_ET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        groupMoreName_ET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        // Products can be chosen only while creating, so product_ids stays null in the other modes
        // unless a result still arrives.
        if (is_create) {
            choose_RL.setVisibility(View.VISIBLE);
        } else {
            choose_RL.setVisibility(View.GONE);
        }

        // In edit mode only the field for the level being edited is shown, prefilled with
        // group_name and with the cursor placed after the last character.
        if (is_edit) {
            msg2_TV.setVisibility(View.GONE);
            if (is_main) {
                groupMainName_ET.setText(group_name);
                if (StringUtils.isNotEmpty(group_name)) {
                    tv_group_name.setText(group_name);
                    groupMainName_ET.setText(group_name);
                    groupMainName_ET.setSelection(groupMainName_ET.getText().length());
                }
                groupMoreName_TV.setVisibility(View.GONE);
                groupMoreName_ET.setVisibility(View.GONE);
            } else {
                groupMoreName_ET.setText(group_name);
                if (StringUtils.isNotEmpty(group_name)) {
                    tv_group_name.setText(group_name);
                    groupMoreName_ET.setText(group_name);
                    groupMoreName_ET.setSelection(groupMoreName_ET.getText().length());
                }
                groupMainName_TV.setVisibility(View.GONE);
                groupMainName_ET.setVisibility(View.GONE);
            }
        }

        // Non-empty trimmed main text updates group_main_str, refreshes the preview and enables
        // the sub field; empty text clears the preview but leaves group_main_str at its last
        // value.
        groupMainName_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNotEmpty(groupMainName_ET.getText().toString().trim())) {
                    group_main_str = groupMainName_ET.getText().toString().trim();
                    tv_group_name.setText(group_main_str + group_more_str);
                    groupMoreName_ET.setEnabled(true);
                } else {
                    tv_group_name.setText("");
                }
            }
        });

        // Unlike the main watcher, this one rewrites the preview on every change, falling back to
        // the "-全部" suffix when the field is empty.
        groupMoreName_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNotEmpty(groupMoreName_ET.getText().toString().trim())) {
                    // Example: main "A" and sub "B" preview "A-B". Clearing the sub field shows
                    // "-全部" and resets group_more_str to it for later main edits.
                    group_more_str = "-" + groupMoreName_ET.getText().toString().trim();
                    tv_group_name.setText(group_main_str + group_more_str);
                } else {
                    group_more_str = "-全部";
                    tv_group_name.setText(group_main_str + group_more_str);
                }
            }
        });

        // Top-left back button; it builds the same result as onBackPressed: code 110, with the
        // group_name and is_success extras only after a success.
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_success) {
                    Intent intent = new Intent();
                    intent.putExtra("group_name", group_main_name);
                    intent.putExtra("is_success", is_success);
                    setResult(110, intent);
                } else {
                    setResult(110);
                }
                FillClassifyActivity.this.finish();
            }
        });

        // Save handler. Each accepted save first opens the progress bar, and an empty trimmed name
        // shows a one-button alert without any network call.
        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Main level: in edit mode the main name alone is enough; otherwise both main and
                // sub names are required, because CreateGroup sends both.
                if (is_main) {
                    Boolean is_can = false;
                    group_main_name = groupMainName_ET.getText().toString().trim();
                    group_more_name = groupMoreName_ET.getText().toString().trim();
                    if (is_edit) {
                        if (StringUtils.isNotEmpty(group_main_name)) {
                            is_can = true;
                        }
                    } else {
                        if (StringUtils.isNotEmpty(group_main_name) && StringUtils.isNotEmpty(group_more_name)) {
                            is_can = true;
                        }
                    }

                    if (is_can) {
                        windowsBar = null;
                        windowsBar = ProgressBarHelper.createWindowsBar(FillClassifyActivity.this);
                        // After an earlier success in create mode, group_id already holds the new
                        // group, so a repeated save only adds products instead of creating a
                        // second group.
                        if (is_create && is_success) {
                            AddGroupProduct();
                        } else if (is_create) {
                            // A main group is created with "-1" as its parent id, with the sub
                            // field text passed as the second name.
                            CreateGroup(group_main_name, groupMoreName_ET.getText().toString().trim(), "-1");
                        } else {
                            // An unchanged name skips UpdateGroup. Example: group_name "A" and
                            // field "A" with no products chosen closes the bar and finishes
                            // without setting a result; with products chosen, it adds them to
                            // group_id.
                            if (group_main_name.equals(group_name)) {
                                if (StringUtils.isNotEmpty(product_ids)) {
                                    AddGroupProduct();
                                } else {
                                    windowsBar.dismiss();
                                    finish();
                                }
                            } else {
                                UpdateGroup(group_main_name);
                            }
                        }

                    } else {
                        AlertHelper.create1BTAlert(FillClassifyActivity.this, "名称不能为空");
                    }
                } else {
                    // Sub level: only the sub name is required; create sends it as the name with
                    // an empty second name and the parent_id from the Intent.
                    group_more_name = groupMoreName_ET.getText().toString().trim();
                    if (StringUtils.isNotEmpty(group_more_name)) {
                        windowsBar = null;
                        windowsBar = ProgressBarHelper.createWindowsBar(FillClassifyActivity.this);
                        if (is_create && is_success) {
                            AddGroupProduct();
                        } else if (is_create) {
                            CreateGroup(groupMoreName_ET.getText().toString().trim(), "", parent_id);
                        } else {
                            UpdateGroup(group_more_name);
                        }
                    } else {
                        AlertHelper.create1BTAlert(FillClassifyActivity.this, "名称不能为空");
                    }

                }

            }
        });

        // Opens product selection with request code 110; the chosen ids and count come back
        // through onActivityResult.
        choose_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillClassifyActivity.this, SelectGoodsActivity.class);
                intent.putExtra("myselectNumber", 100);
                intent.putExtra("is_need", true);
                intent.putExtra("is_classify", true);
                intent.putExtra("result_code", 110);
                FillClassifyActivity.this.startActivityForResult(intent, 110);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name, so the "group_name" extra below carries
     * exactly the name sent to the server. On success, chosen products are added next; otherwise
     * the server's msg is shown and confirming returns code 110.
     */
    private void UpdateGroup(final String group_main_name) {
        MyNet.Inst().UpdateGroup(this, token, merchant_id, group_main_name, group_id, new ApiCallback() {

            @Override
            public void onNetError(String data) {
                // On a network failure the bar is closed and the error is shown.
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(FillClassifyActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }

                is_success = true;

                if (StringUtils.isNotEmpty(product_ids)) {
                    AddGroupProduct();
                } else {
                    if (windowsBar != null && windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                    AlertHelper.create1BTAlert(FillClassifyActivity.this, data.getString("msg"), new AlertCallback() {
                        @Override
                        public void onConfirm(String data) {
                            is_success = true;
                            Intent intent = new Intent();
                            intent.putExtra("group_name", group_main_name);
                            intent.putExtra("is_success", is_success);
                            setResult(110, intent);
                            FillClassifyActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(FillClassifyActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * The response's "data" value is the new group id, which is stored in group_id before
     * AddGroupProduct runs. Without products, confirming the server message returns code 111 with
     * only is_success. A network error here just dismisses the bar, leaving is_success unchanged
     * so the user can save again.
     */
    private void CreateGroup(String group_main, String group_more, String parent_id) {
        MyNet.Inst().CreateGroup(this, token, merchant_id, group_main, group_more, parent_id, new ApiCallback() {

            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                is_success = true;
                group_id = data.getString("data");
                if (StringUtils.isNotEmpty(product_ids)) {
                    AddGroupProduct();
                } else {
                    if (windowsBar != null && windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                    AlertHelper.create1BTAlert(FillClassifyActivity.this, data.getString("msg"), new AlertCallback() {
                        @Override
                        public void onConfirm(String data) {
                            Intent intent = new Intent();
                            intent.putExtra("is_success", is_success);
                            setResult(111, intent);
                            FillClassifyActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(FillClassifyActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Attaches product_ids to group_id, with "" as the last argument. Confirming the server
     * message returns 110 with group_name for non-create modes, or 111 with only is_success when
     * creating.
     */
    private void AddGroupProduct() {
        MyNet.Inst().AddGroupsWhithProduct(this, token, merchant_id, product_ids, group_id, "", new ApiCallback() {

            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(FillClassifyActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                is_success = true;
                AlertHelper.create1BTAlert(FillClassifyActivity.this, data.getString("msg"), new AlertCallback() {
                    @Override
                    public void onConfirm(String data) {
                        if (!is_create) {
                            Intent intent = new Intent();
                            intent.putExtra("group_name", group_main_name);
                            intent.putExtra("is_success", is_success);
                            setResult(110, intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_success", is_success);
                            setResult(111, intent);
                        }
                        FillClassifyActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(FillClassifyActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Only request 110 with non-null data is read; product_num defaults to 0 when absent, and an
     * exception while reading keeps the earlier product_ids and count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (110 == requestCode) {
                try {
                    product_ids = data.getStringExtra("product_ids");
                    int product_num = data.getIntExtra("product_num", 0);
                    tv_goods_num.setText(product_num + "");
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Mirrors the top-left back button, so the system back key reports the same code 110 and
     * extras.
     */
    @Override
    public void onBackPressed() {
        if (is_success) {
            Intent intent = new Intent();
            intent.putExtra("group_name", group_main_name);
            intent.putExtra("is_success", is_success);
            setResult(110, intent);
        } else {
            setResult(110);
        }
        finish();
        super.onBackPressed();
    }
}
