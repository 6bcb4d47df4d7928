/*
 * Renders the signed-in user's "mine" page. onCreate reads the credentials and the preferences
 * object from MyApp and wires the views, and every onResume asks MyNet for the user record to fill
 * in the avatar, the name, the counters and the optional rows. A private "fansnumber" preference
 * keeps the fan count the user last acknowledged. When the server reports more fans than that, a
 * red dot shows until the fans counter is tapped. onClick sends each row to its own screen. An
 * update path compares the server's version with the installed versionCode, then offers a dialog
 * that downloads an APK with FinalHttp and hands it to the package installer.
 */
package com.welvonor.eopen.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SettingActivity;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SpInforBean;
import com.welvonor.eopen.bean.UpdateInfo;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.FouceItemActivity;
import com.welvonor.eopen.ui.shop.order.OrderManageActivity;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.webview.GiftWebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Registers itself as the click listener for every tappable row, so all navigation passes through
 * the single onClick switch.
 */
public class UserMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView top_tittle;
    private View left_RL;
    private CircleImageView iv_user_icon;
    private View taobao_RL;
    private TextView tv_user_name, tv_user_info, tv_user_focus, tv_user_fans, tv_user_story;
    private View rlyt_user_main, red_point, rlyt_user_after_sale;
    private RelativeLayout rlyt_user_my_account, rlyt_user_account_safe, rlyt_user_my_collection,
            rlyt_user_my_favorite, rlyt_user_my_coupon, rlyt_user_my_wish, rlyt_user_buyer_order,
            rlyt_user_marketing_tool, rlyt_user_marketing_act, rlyt_user_vip_invite, rlyt_user_more;
    private TextView tv_user_version;
    private ImageView iv_dot_marketing_act, sex_img;
    private SharedPreferences sp;
    /**
     * These are filled in onCreate from MyApp and reused for each user-info request and for the
     * TaoBao link.
     */
    private String merchant_id, token, follow_total, fans_total, story_total, wishUrl, owner_id;
    private UpdateInfo updateInfo;
    private TextView cancel_BT, confirm_BT, msg_TV;
    AlertDialog downloadalert;
    private LayoutInflater inflater;
    /**
     * Shared by two writers: Isvisi sets it from the user record and the TaoBao click overwrites
     * it, so the marketing-activity row forwards whichever value was written last.
     */
    protected String url;
    private MyApp myApp;
    private View update_item;
    private File file;
    /**
     * Latest fan count from the server, kept so that tapping the fans counter can record it as
     * seen.
     */
    private int fans_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        inflater = getLayoutInflater();
        myApp = (MyApp) getApplicationContext();
        // Kept for storing the downloaded APK path under "file_path" before an update download
        // starts.
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        // Runs after myApp is assigned, because initView reads the version name from it.
        initView();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the profile on every resume, so counts and the red dot are refreshed whenever
        // the user returns from a child screen.
        Isvisi();

    }


    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        red_point = findViewById(R.id.red_point);
        left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("我的");
        top_tittle.setTextSize(20);
        // The main tab has no back button, so the left slot is hidden.
        left_RL.setVisibility(View.GONE);
        iv_user_icon = (CircleImageView) findViewById(R.id.iv_user_icon);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_info = (TextView) findViewById(R.id.tv_user_info);
        tv_user_focus = (TextView) findViewById(R.id.tv_user_focus);
        tv_user_fans = (TextView) findViewById(R.id.tv_user_fans);
        tv_user_story = (TextView) findViewById(R.id.tv_user_story);
        rlyt_user_main = findViewById(R.id.rlyt_user_main);
        rlyt_user_my_account = (RelativeLayout) findViewById(R.id.rlyt_user_my_account);
        rlyt_user_account_safe = (RelativeLayout) findViewById(R.id.rlyt_user_account_safe);
        rlyt_user_my_collection = (RelativeLayout) findViewById(R.id.rlyt_user_my_collection);
        rlyt_user_my_favorite = (RelativeLayout) findViewById(R.id.rlyt_user_my_favorite);
        rlyt_user_my_coupon = (RelativeLayout) findViewById(R.id.rlyt_user_my_coupon);
        rlyt_user_my_wish = (RelativeLayout) findViewById(R.id.rlyt_user_my_wish);
        rlyt_user_buyer_order = (RelativeLayout) findViewById(R.id.rlyt_user_buyer_order);
        rlyt_user_after_sale = findViewById(R.id.rlyt_user_after_sale);
        rlyt_user_marketing_tool = (RelativeLayout) findViewById(R.id.rlyt_user_marketing_tool);
        rlyt_user_marketing_act = (RelativeLayout) findViewById(R.id.rlyt_user_marketing_act);
        iv_dot_marketing_act = (ImageView) findViewById(R.id.iv_dot_marketing_act);
        rlyt_user_vip_invite = (RelativeLayout) findViewById(R.id.rlyt_user_vip_invite);
        rlyt_user_more = (RelativeLayout) findViewById(R.id.rlyt_user_more);
        taobao_RL = findViewById(R.id.taobao_RL);
        sex_img = (ImageView) findViewById(R.id.sex_img);
        tv_user_version = (TextView) findViewById(R.id.tv_user_version);

        // Shows the app's version name, e.g. "V 2.1", beneath the menu.
        tv_user_version.setText("V " + myApp.getVersionName());

        setListeners();
    }

    private void setListeners() {

        // Only views registered here reach onClick; a new row needs both a line here and a case in
        // the switch.
        rlyt_user_main.setOnClickListener(this);
        tv_user_focus.setOnClickListener(this);
        tv_user_fans.setOnClickListener(this);
        tv_user_story.setOnClickListener(this);
        rlyt_user_my_account.setOnClickListener(this);
        rlyt_user_account_safe.setOnClickListener(this);
        rlyt_user_my_collection.setOnClickListener(this);

        rlyt_user_my_favorite.setOnClickListener(this);
        rlyt_user_my_coupon.setOnClickListener(this);
        rlyt_user_my_wish.setOnClickListener(this);
        rlyt_user_buyer_order.setOnClickListener(this);
        rlyt_user_after_sale.setOnClickListener(this);
        rlyt_user_marketing_tool.setOnClickListener(this);
        rlyt_user_marketing_act.setOnClickListener(this);
        rlyt_user_vip_invite.setOnClickListener(this);
        rlyt_user_more.setOnClickListener(this);
        taobao_RL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rlyt_user_my_account:
                intent = new Intent(UserMainActivity.this, MyAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_user_main:
                intent = new Intent(UserMainActivity.this, HomePageActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_focus:
                startActivity(new Intent(UserMainActivity.this, FouceItemActivity.class));
                break;
            case R.id.tv_user_fans:
                // Records the current count as seen only while the dot is showing. Example: stored
                // 10, server 12, dot visible; the tap stores 12, and the next resume finds 12 < 12
                // false and keeps the dot hidden.
                if (red_point.getVisibility() == View.VISIBLE) {
                    setNumber(fans_number);
                }
                red_point.setVisibility(View.GONE);
                startActivity(new Intent(UserMainActivity.this, FansItemActivity.class));
                break;
            case R.id.tv_user_story:
                startActivity(new Intent(UserMainActivity.this, HomePageActivity.class));
                break;
            case R.id.rlyt_user_account_safe:
                intent = new Intent(UserMainActivity.this, UserActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_user_my_collection:
                intent = new Intent(UserMainActivity.this, MyCollectShoptActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_user_my_favorite:
                intent = new Intent(UserMainActivity.this, MyFavoriteActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_user_my_wish:
                // Opens nothing while wishUrl is empty; Isvisi also hides this row in that case.
                if (StringUtils.isNotEmpty(wishUrl)) {
                    intent = new Intent(UserMainActivity.this, GiftWebViewActivity.class);
                    intent.putExtra("wishUrl", wishUrl);
                    startActivity(intent);
                }
                break;
            case R.id.rlyt_user_my_coupon:
                intent = new Intent(UserMainActivity.this, MyRecivedCouponActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_user_buyer_order:
                intent = new Intent(UserMainActivity.this, OrderManageActivity.class);
                intent.putExtra("order_type", 3);
                startActivity(intent);
                break;
            case R.id.rlyt_user_marketing_tool:
                intent = new Intent(UserMainActivity.this, MarketingToolsActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_user_marketing_act:
                intent = new Intent(UserMainActivity.this, MarketingActActivity.class);
                // Passes the url from the last profile response, or the TaoBao URL if that row was
                // tapped since.
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.rlyt_user_vip_invite:
                intent = new Intent(UserMainActivity.this, VipInvitetionActivity.class);
                startActivity(intent);
                break;
            case R.id.taobao_RL:
                // Builds the URL from owner_id at tap time and stores it in the shared url field.
                url = MyNet.Inst().getTaoBaoMoveUrl(owner_id);
                intent = new Intent(UserMainActivity.this, TaoBaoMoveActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.rlyt_user_more:
                intent = new Intent(UserMainActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 获取版本号(内部识别号)
    public int getVersionCode() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Fetches update metadata. Network and data errors are silently ignored, so a failed check
     * shows nothing.
     */
    private void Edition() {
        MyNet.Inst().Edition(this, new ApiCallback() {

            @Override
            public void onNetError(String errorMsg) {

            }

            @Override
            public void onDataSuccess(final JSONObject json) {
                try {
                    // Keeps the parsed record in a field because showUpdateDialog and the download
                    // callbacks read its message and path.
                    updateInfo = JSON.parseObject(json.getString("data"), UpdateInfo.class);
                    // A non-numeric server version makes parseInt throw, and the catch below
                    // swallows it. Example: installed 5 and server "6" shows the dialog; server
                    // "5" does not.
                    if (getVersionCode() < Integer.parseInt(updateInfo.getVersion())) {
                        // Prevents a second dialog from stacking on top of one that is already
                        // showing.
                        if (downloadalert == null || !downloadalert.isShowing()) {
                            showUpdateDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject json) {


            }
        });
    }

    /**
     * Loads the profile with merchant_id and token. A network error or a data error is shown in a
     * single-button alert carrying the message.
     */
    private void Isvisi() {

        MyNet.Inst().userInfo(this, merchant_id, token, new ApiCallback() {

            @Override
            public void onNetError(String errorMsg) {
                AlertHelper.create1BTAlert(UserMainActivity.this, errorMsg);
            }

            @Override
            public void onDataSuccess(final JSONObject json) {

                try {
                    // Parses the "data" object into SpInforBean. Every view update below is inside
                    // one try, so an exception partway through leaves the later views with their
                    // previous state.
                    SpInforBean spInForBean = JSON.parseObject(json.getJSONObject("data").toString(),
                            SpInforBean.class);
                    String portrait = spInForBean.getPortrait();
                    ImageLoader.getInstance().displayImage(portrait, iv_user_icon);
                    tv_user_name.setText(spInForBean.getNick());
                    tv_user_info.setText(spInForBean.getSignature());
                    // parseInt throws on a non-numeric role_type, and that skips everything after
                    // it except the avatar, name and signature already set.
                    int role_type = Integer.parseInt(spInForBean.getRole_type());
                    url = spInForBean.getUrl();
                    int number_f = Integer.parseInt(spInForBean.getFans_total());
                    fans_number = number_f;
                    // Defaults to 0 when nothing has been stored, so a first launch with any fans
                    // shows the dot.
                    int number_s = getNumber(0);
                    // Example: stored 7, server 9 shows the dot and leaves the stored value at 7
                    // until the fans counter is tapped.
                    if (number_s < number_f) {
                        red_point.setVisibility(View.VISIBLE);
                    } else {
                        red_point.setVisibility(View.GONE);
                        // When the server count is not higher, the stored value follows it,
                        // including downward. Example: stored 8 and server 5 stores 5, so a later
                        // rise to 6 shows the dot again.
                        setNumber(number_f);
                    }
                    // The labels read "关注 (n)", "粉丝 (n)" and "故事 (n)", with the raw server strings
                    // inserted.
                    follow_total = "关注 (" + spInForBean.getFollow_total() + ")";
                    fans_total = "粉丝 (" + spInForBean.getFans_total() + ")";
                    story_total = "故事 (" + spInForBean.getStory_total() + ")";
                    tv_user_focus.setText(follow_total);
                    tv_user_fans.setText(fans_total);
                    tv_user_story.setText(story_total);

                    // Only role_type 2 shows the marketing-tools row; any other number hides it.
                    if (role_type == 2) {
                        rlyt_user_marketing_tool.setVisibility(View.VISIBLE);
                    } else {
                        rlyt_user_marketing_tool.setVisibility(View.GONE);
                    }
                    // Sex "2" shows the girl icon and "1" the boy icon, with surrounding
                    // whitespace ignored; any other value hides the icon.
                    if (spInForBean.getSex().trim().equals("2")) {
                        sex_img.setVisibility(View.VISIBLE);
                        sex_img.setBackgroundResource(R.drawable.girl);
                    } else if (spInForBean.getSex().trim().equals("1")) {
                        sex_img.setVisibility(View.VISIBLE);
                        sex_img.setBackgroundResource(R.drawable.boy);
                    } else {
                        sex_img.setVisibility(View.GONE);
                    }
                    // An empty wish hides the row but does not clear wishUrl, so a value from an
                    // earlier load stays in the field.
                    if (StringUtils.isNotEmpty(spInForBean.getWish())) {
                        wishUrl = spInForBean.getWish();
                        rlyt_user_my_wish.setVisibility(View.VISIBLE);
                    } else {
                        rlyt_user_my_wish.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject json) {
                AlertHelper.create1BTAlert(UserMainActivity.this, json.getString("msg"));
            }
        });
    }

    /**
     * Requires updateInfo to be set first. It inflates the update layout, renders the message as
     * scrollable HTML, confirm starts the download and cancel only dismisses.
     */
    private void showUpdateDialog() {
        update_item = inflater.inflate(R.layout.update_item, null);
        msg_TV = (TextView) update_item.findViewById(R.id.msg_TV);
        confirm_BT = (TextView) update_item.findViewById(R.id.confirm_BT);
        cancel_BT = (TextView) update_item.findViewById(R.id.cancel_BT);
        // Html.fromHtml lets the server format the release notes with simple tags.
        msg_TV.setText(Html.fromHtml(updateInfo.getMessage()));
        msg_TV.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The dialog is kept in downloadalert so Edition can detect that one is already showing
        // and the callbacks can dismiss it.
        downloadalert = new AlertDialog.Builder(this).setView(update_item).create();
        downloadalert.show();
        confirm_BT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Saves to the root of external storage when it is mounted, and otherwise to a
                // fixed internal temp directory whose parent folders are created first.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    file = new File(Environment
                            .getExternalStorageDirectory(),
                            "WeHelper.apk");

                } else {
                    file = new File(
                            "/data/data/com.xijie.zhangxiaobao/temp",
                            "WeHelper.apk");
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                }
                // Records the APK's absolute path under "file_path" before downloading; commit
                // writes synchronously.
                SharedPreferences.Editor edit = sp
                        .edit();
                edit.putString(
                        "file_path",
                        file.getAbsolutePath());
                edit.commit();
                FinalHttp finalHttp = new FinalHttp();
                // Downloads from the server-provided path straight into the chosen file, and the
                // callbacks below report the result on the dialog.
                finalHttp.download(updateInfo.getPath(),
                        file.getAbsolutePath(),
                        new AjaxCallBack<File>() {

                            @Override
                            public void onFailure(Throwable t,
                                                  String strMsg) {
                                super.onFailure(t, strMsg);
                                Toast.makeText(
                                        getApplicationContext(),
                                        "下载失败", Toast.LENGTH_SHORT)
                                        .show();
                                // On failure the user gets a short toast and the dialog closes; a
                                // later resume with the same state would need Edition to run again
                                // to reopen it.
                                downloadalert.dismiss();
                                if (t != null) {
                                    t.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoading(long count,
                                                  long current) {
                                super.onLoading(count, current);
                                // Multiplies before dividing so integer math keeps precision, and
                                // long arithmetic avoids overflow on large files. Example: 512 of
                                // 2048 bytes gives 25.
                                int progress = (int) ((current * 100) / count);
                                // Replaces the release notes with a centered progress line for the
                                // rest of the download.
                                msg_TV.setText("下载进度:" + progress + "%");
                                msg_TV.setGravity(Gravity.CENTER);

                            }

                            @Override
                            public void onSuccess(File t) {
                                Intent i = new Intent(
                                        Intent.ACTION_VIEW);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setDataAndType(
                                        Uri.parse("file://"
                                                + file.toString()),
                                        "application/vnd.android.package-archive");
                                startActivity(i);
                                // Ends this app's process right after launching the installer, so
                                // the call to super below may never run.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                super.onSuccess(t);
                            }

                        });

            }
        });
        cancel_BT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closes the dialog without any download or state change.
                downloadalert.dismiss();

            }
        });

    }

    /**
     * Deletes the path as a single file or as a whole directory through DeleteFileUtil; a path
     * that does not exist is left alone.
     */
    public void DeleteFolder(String sPath) {
        {
            File file = new File(sPath);
            if (file.exists()) {

                if (file.isFile()) {
                    DeleteFileUtil.deleteFile(sPath);
                } else {
                    DeleteFileUtil.deleteDirectory(sPath);
                }

            }
        }
    }

    /**
     * Stores the acknowledged fan count in the private "fansnumber" file under the key of the same
     * name; commit blocks until it is written.
     */
    private void setNumber(int s) {
        SharedPreferences share = getSharedPreferences("fansnumber", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("fansnumber", s);
        editor.commit();
    }

    /**
     * Returns the stored count, or the given default when none has been saved.
     */
    private int getNumber(int s) {
        SharedPreferences share = getSharedPreferences("fansnumber", Context.MODE_PRIVATE);
        return share.getInt("fansnumber", s);
    }
}
