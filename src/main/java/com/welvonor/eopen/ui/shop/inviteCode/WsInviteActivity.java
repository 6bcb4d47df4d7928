/*
 * Shows the current merchant's invite codes as a paged list fetched from the server, with
 * pull-to-refresh and load-more both going through refreshData and loadingMore and sharing the
 * paging state (pageIndex, noMoreData, isClear, isRefresh). Each row lets the user copy its code,
 * cancel it after a confirmation and then reload from page one, share it, or open a popup with a
 * QR code of its link. The popup downloads the logo on a background thread and hands it to the
 * main-thread handler, which scales it. Saving from the popup merges a shrunk logo into the QR
 * bitmap and writes the result to the album. A server total of zero hides the list and shows a
 * placeholder view instead.
 */
package com.welvonor.eopen.ui.shop.inviteCode;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.partner.NewInviteCodeActivity;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.QrUtils;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class WsInviteActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {
    private Dialog dialog;
    private LayoutInflater inflater;
    private String merchant_id;
    private ListView listview;
    private SwipeRefreshLayout swipe_ly;
    /**
     * 1-based number of the next page to request. It is incremented only after a non-empty
     * successful page and reset to 1 by refreshData.
     */
    int pageIndex = 1;
    int pageNumber = 20;
    boolean isLoading = false;
    /**
     * Once true, loadingMore makes no request and onLoadMore only closes the loading indicator.
     * Only refreshData or a later successful page sets it back to false.
     */
    boolean noMoreData = false;

    /**
     * Set by refreshData so that the next successful response empties the list before appending.
     * The old rows therefore stay visible while the request is in flight.
     */
    private Boolean isClear = false;
    private ArrayList<ContactSupplierBean> list;
    private MyAdapter adapter;
    private TextView top_tittle;
    private View left_RL;
    private View right_RL;
    private TextView right_text;
    private MyApp myApp;

    private View non_partner_rl;

    private View invite_code_button;

    private String token;

    private String load_str;
    private int visibleLastIndex; // 最后的可视项索引
    private int visibleItemCount; // 当前窗口可见项总数
    private Handler mHandler;
    private boolean isRefresh;

    private SharedPreferences.Editor edit;
    private SharedPreferences sp;
    private EditText unm_name;
    private View parentView;
    /**
     * Total item count reported by the server, parsed from the "total" field of the response data.
     */
    private Integer totalResult = 0;
    private ImageView qr_img;
    private ImageView image;
    /**
     * Size in pixels of the popup's QR code built with QrUtils. The saved image keeps this 200x200
     * size.
     */
    private static final int QR_WIDTH = 200;
    private static final int QR_HEIGHT = 200;
    private static final String SAVE_REAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String myshopUrl;
    private Bitmap addFrameToImage;
    /**
     * Logo scaled to 60x60 by the handler and read pixel by pixel by createBitmap. When the item
     * has no logo, it holds the launcher icon instead.
     */
    private Bitmap bitmap;
    private Bitmap bitmap1;
    private SharedPreferences sp1;
    private LinearLayout copycode;
    private File file;
    private Bitmap bitmap2;
    /**
     * Raw logo bitmap for the open popup. It is null while the download is pending or after a
     * failed download, and is merged into the QR code when saving.
     */
    private Bitmap bitmap3;
    /**
     * Half the side length of the square in the middle of createBitmap's QR code that is filled
     * from the logo. The handler scales the logo to 2 * 30 = 60 px to match.
     */
    private static final int IMAGE_HALFWIDTH = 30;
    String p1;
    String p2;

    /**
     * 二维码中间加图片
     *
     * @param url
     */
    public Bitmap createBitmap(String url) {
        // Encodes url as a QR code and overwrites a central square with pixels from the `bitmap`
        // field. It returns null if encoding throws WriterException. `bitmap` must be at least
        // 60x60 before this runs, and the handler scales it to exactly that size.
        Bitmap bit = null;
        // 生成二维码
        try {
            MultiFormatWriter m = new MultiFormatWriter();
            BitMatrix b = m.encode(url, BarcodeFormat.QR_CODE, 1000, 1000);
            int width = b.getWidth();
            int height = b.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;

            // New int arrays are zero-filled, so light modules stay fully transparent rather than
            // white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Both bounds are strict. With a 1000-pixel matrix, halfW is 500, so x runs
                    // from 471 to 529 and maps to logo columns 1 to 59 through x - 500 + 30. Rows
                    // map the same way.
                    if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                            && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
                        pixels[y * width + x] = bitmap.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else {
                        if (b.get(x, y)) {
                            // Dark modules become opaque black in ARGB.
                            pixels[y * width + x] = 0xff000000;
                        }
                    }

                }
            }
            bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bit.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bit;
    }

    /**
     * Created in a field initializer during activity construction, so it runs messages on the main
     * thread. It receives what == 1 from the logo download thread and does nothing when the
     * download produced no bitmap.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.what == 1) {
                if (bitmap3 != null) {
                    Matrix m = new Matrix();
                    // Scale factors map the logo to 60x60. For example, a 120x240 logo gets sx =
                    // 0.5 and sy = 0.25.
                    float sx = (float) 2 * 30 / bitmap3.getWidth();
                    float sy = (float) 2 * 30 / bitmap3.getHeight();
                    m.setScale(sx, sy);
                    bitmap = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), m, false);
                    try {
                        // Each byte of the URL's default-charset encoding becomes one ISO-8859-1
                        // char, so the QR encoder writes those bytes unchanged. The QR code is
                        // built from myshopUrl, which the popup sets before starting the download.
                        bitmap2 = createBitmap(new String(myshopUrl.getBytes(), "ISO-8859-1"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };
    private int width;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wsintivite);
        WindowManager wm = this.getWindowManager();
        // Screen width in pixels, read from the default display.
        width = wm.getDefaultDisplay().getWidth();
        list = new ArrayList<>();
        sp1 = getSharedPreferences("test", MODE_PRIVATE);
        inflater = this.getLayoutInflater();
        // Inflates a second copy of the layout, kept in parentView and separate from the content
        // view set above.
        parentView = inflater.inflate(R.layout.activity_wsintivite, null);
        myApp = (MyApp) getApplicationContext();
        // merchant_id and token are read from the application object before initView, because
        // initView starts the first request, which sends both.
        merchant_id = myApp.getMerchant_id();
        myApp.getSettings();
        sp = myApp.getMustElement();
        edit = sp.edit();
        token = myApp.getToken();
        mHandler = new Handler();
        getIntent();
        initView();
    }

    private void initView() {

        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        non_partner_rl = findViewById(R.id.non_partner_rl);
        // Button that opens NewInviteCodeActivity with is_partner set to false and closes this
        // screen.
        invite_code_button = findViewById(R.id.invite_code_button_test);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        listview = (ListView) findViewById(R.id.id_listview);

        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        top_tittle.setText("邀请历史");
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        invite_code_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WsInviteActivity.this, NewInviteCodeActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("is_partner", false);
                intent.putExtras(b);
                startActivity(intent);
                finish();

            }
        });

        dialog = null;
        // The progress dialog is created before the first load. Each loadingMore callback
        // dismisses it if it is showing.
        dialog = ProgressBarHelper.createWindowsBar(WsInviteActivity.this);
        refreshData();

    }

    /**
     * Requests page pageIndex of pageNumber items unless noMoreData is set. Each callback ends
     * whichever indicator isRefresh selects: the refresh indicator for pull-to-refresh, the
     * loading indicator otherwise. Errors show the message in an alert.
     */
    private void loadingMore() {
        if (!noMoreData) {
            MyNet.Inst().codelist(WsInviteActivity.this, token, merchant_id, pageIndex, pageNumber, new ApiCallback() {

                @Override
                public void onNetError(String content) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    isLoading = false;
                    if (isRefresh) {
                        swipe_ly.setRefreshing(false, "刷新失败");
                    } else {
                        swipe_ly.setLoading(false, "加载失败");
                    }
                    AlertHelper.create1BTAlert(WsInviteActivity.this, content);
                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        // The clear happens before the total is checked, so a refresh that returns
                        // zero items still empties the list.
                        if (isClear) {
                            list.clear();
                        }
                        // A missing field or a non-numeric total throws here and falls into the
                        // parse-failure branch below.
                        totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                        if (totalResult == 0) {
                            non_partner_rl.setVisibility(View.VISIBLE);
                            swipe_ly.setVisibility(View.GONE);
                        } else {
                            non_partner_rl.setVisibility(View.GONE);
                            swipe_ly.setVisibility(View.VISIBLE);
                            list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"),
                                    ContactSupplierBean.class));
                            adapter.notifyDataSetChanged();
                            isClear = false;
                            // 判断是否已经没有更多数据
                            if (!(list.size() != 0 && (pageIndex != 1 || totalResult >= pageNumber))
                                    || (pageIndex == 1 && totalResult == pageNumber)
                                    || !(list.size() != totalResult)) {
                                noMoreData = true;
                                isLoading = true;
                            } else {
                                noMoreData = false;
                            }
                            if (isRefresh) {
                                swipe_ly.setRefreshing(false, "刷新成功");
                            } else {
                                swipe_ly.setLoading(false, "加载成功");
                            }
                            // The page counter advances only here, so a failed or empty request
                            // retries the same page next time.
                            pageIndex++;
                            isLoading = false;
                        }
                    } catch (Exception e) {
                        // A parse failure dismisses the dialog, redraws the list and ends the
                        // indicator. pageIndex is left as it was.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        adapter.notifyDataSetChanged();
                        isLoading = false;
                        if (isRefresh) {
                            swipe_ly.setRefreshing(false, "刷新失败");
                        } else {
                            swipe_ly.setLoading(false, "加载失败");
                        }
                        AlertHelper.create1BTAlert(WsInviteActivity.this, "数据解析失败");
                    }
                }

                @Override
                public void onDataError(JSONObject data) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    isLoading = false;
                    if (isRefresh) {
                        swipe_ly.setRefreshing(false, "刷新失败");
                    } else {
                        swipe_ly.setLoading(false, "加载失败");
                    }
                    // The server's error object is expected to carry a "msg" field, which is shown
                    // as is.
                    AlertHelper.create1BTAlert(WsInviteActivity.this, data.getString("msg"));

                }
            });
        } else {

            // Load-more requests after the last page make no network call.
            load_str = "";
        }

    }

    /**
     * Resets all paging state to the first page of 20 and starts a load. Callers that want the
     * progress dialog create it before calling, as initView and the cancel callback do.
     */
    private void refreshData() {

        isClear = true;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        visibleLastIndex = 0;
        visibleItemCount = 0;
        loadingMore();

    }

    /**
     * Caches a row's child views on the row view through its tag, so getView avoids repeated
     * findViewById on reused rows.
     */
    class ViewHolder {

        ImageView image;
        View tool_RL;
        View item;
        LinearLayout qcg;
        LinearLayout share;
        TextView count, supply_name, state, level, invite_code, start_time, end_time;
        View destroy;
    }

    class MyAdapter extends BaseAdapter {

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

        /**
         * Rows are recycled: a new view is inflated only when convertView is null, and its holder
         * is otherwise read back from the tag. Every listener captures position and reads
         * list.get(position) at click time, so it sees whichever item is at that index then.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.salesinivite_item, null);

                holder = new ViewHolder();

                holder.supply_name = (TextView) convertView.findViewById(R.id.supply_name);
                holder.state = (TextView) convertView.findViewById(R.id.state);
                holder.level = (TextView) convertView.findViewById(R.id.level);
                holder.invite_code = (TextView) convertView.findViewById(R.id.invite_code);
                holder.start_time = (TextView) convertView.findViewById(R.id.start_time);
                holder.end_time = (TextView) convertView.findViewById(R.id.end_time);
                holder.share = (LinearLayout) convertView.findViewById(R.id.share);
                holder.qcg = (LinearLayout) convertView.findViewById(R.id.qcg);

                holder.count = (TextView) convertView.findViewById(R.id.count);

                holder.item = convertView.findViewById(R.id.item);
                holder.tool_RL = convertView.findViewById(R.id.tool_RL);

                holder.destroy = convertView.findViewById(R.id.destroy);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.supply_name.setText(list.get(position).getMerchant_name());
            // Only status "1" counts as active and shows the tool area. Statuses "2", "3" and any
            // other value show the same inactive text with the tools hidden.
            if (list.get(position).getStatus().equals("1")) {
                holder.state.setText("生效中");
                holder.tool_RL.setVisibility(View.VISIBLE);

            } else if (list.get(position).getStatus().equals("2") || list.get(position).getStatus().equals("3")) {
                holder.state.setText("已失效");
                holder.tool_RL.setVisibility(View.GONE);

            } else {
                holder.state.setText("已失效");
                holder.tool_RL.setVisibility(View.GONE);
            }

            holder.level.setText(list.get(position).getAgent_level_name());

            holder.invite_code.setText(list.get(position).getInvite_code() + "（点击复制）");
            holder.start_time.setText("生成时间 :" + list.get(position).getAdd_time());
            holder.end_time.setText("结束时间 :" + list.get(position).getEnd_time());

            // Shown as used count over total count, for example 3/10.
            holder.count.setText("使用次数：" + list.get(position).getUse_num() + "/" + list.get(position).getTotal_num());

            holder.invite_code.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String invite_code = list.get(position).getInvite_code();
                    // Before Honeycomb only the text-based clipboard exists. Newer versions use
                    // ClipData, with the code itself as its label.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
                                .getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(invite_code);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
                                .getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(invite_code, invite_code);
                        clipboard.setPrimaryClip(clip);
                    }

                    AlertHelper.create1BTAlert(WsInviteActivity.this, "复制成功！");
                }
            });

            holder.destroy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // On confirmation, the code is cancelled on the server by its id. On success,
                    // the progress dialog is recreated and the whole list reloads from page 1.
                    // Network or server errors only show an alert and leave the list unchanged.
                    AlertHelper.create2BTAlerttest(WsInviteActivity.this, "作废确认", "邀请码作废后无法恢复，确认作废?", "确定", "取消",
                            new AlertCallback() {

                                @Override
                                public void onConfirm(String content) {

                                    MyNet.Inst().Codecancel(WsInviteActivity.this, token, merchant_id,
                                            list.get(position).getId(), new ApiCallback() {

                                                @Override
                                                public void onNetError(String content) {
                                                    AlertHelper.create1BTAlert(WsInviteActivity.this, content);
                                                }

                                                @Override
                                                public void onDataSuccess(JSONObject data) {

                                                    dialog = null;
                                                    dialog = ProgressBarHelper.createWindowsBar(WsInviteActivity.this);
                                                    refreshData();

                                                }

                                                @Override
                                                public void onDataError(JSONObject data) {
                                                    AlertHelper.create1BTAlert(WsInviteActivity.this,
                                                            data.getString("msg"));
                                                }
                                            });

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });

            // Final copy of the holder so the anonymous listener can anchor the popup on this
            // row's qcg view.
            final ViewHolder holder1 = holder;
            // The listener's own fields hold popup views and the 200x200 QR bitmap for the most
            // recent popup opened from this row.
            holder.qcg.setOnClickListener(new View.OnClickListener() {
                private Bitmap image2;
                private ImageView image_view2;
                private CircleImageView shop_img;
                private TextView shop_name;
                private TextView shop_type;

                @Override
                public void onClick(View arg0) {

                    // Nothing happens for items without a link.
                    if (StringUtils.isNotEmpty(list.get(position).getLink())) {

                        ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(
                                LAYOUT_INFLATER_SERVICE)).inflate(R.layout.window, null, true);
                        final PopupWindow mPop = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, true);
                        if (list.get(position).getLink() != null) {
                            // myshopUrl is an activity-wide field, shared with the handler that
                            // later builds createBitmap's QR code for the same link.
                            myshopUrl = list.get(position).getLink();
                        }

                        shop_name = (TextView) menuView.findViewById(R.id.brand);
                        image_view2 = (ImageView) menuView.findViewById(R.id.image_view2);

                        if (!StringUtils.isEmpty(list.get(position).getLogo())) {
                            ImageLoader.getInstance().displayImage(list.get(position).getLogo(), image_view2);
                        }
                        shop_name.setText(list.get(position).getMerchant_name());
                        image = (ImageView) menuView.findViewById(R.id.image_view);
                        if (StringUtils.isNotEmpty(myshopUrl)) {
                            image2 = QrUtils.createImage(myshopUrl, QR_WIDTH, QR_HEIGHT);
                            if (image2 != null) {
                                image.setImageBitmap(image2);
                            }
                        } else {
                            // When there is no URL, the popup still opens without a QR code, after
                            // this alert.
                            AlertHelper.create1BTAlert(WsInviteActivity.this, "网络不好，请查看");
                        }

                        if (StringUtils.isNotEmpty(list.get(position).getLogo())) {

                            ImageLoader.getInstance().displayImage(list.get(position).getLogo(), image_view2);
                        }

                        if (StringUtils.isEmpty(list.get(position).getLogo())) {
                            // With no logo, `bitmap` and the bitmap3 drawn when saving fall back to
                            // the launcher icon.
                            bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
                            bitmap3 = bitmap;
                        } else {
                            // Clearing bitmap3 before the download starts means a save pressed
                            // before the download finishes stores the plain QR code.
                            bitmap3 = null;
                            // The logo is fetched off the main thread. The handler always receives
                            // message 1, even when the download returned null.
                            new Thread() {
                                public void run() {
                                    super.run();
                                    bitmap3 = getHttpBitmap(list.get(position).getLogo());
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }

                            }.start();
                        }
                        mPop.setContentView(menuView);
                        mPop.setAnimationStyle(R.style.AnimationPreview);
                        mPop.setFocusable(true);
                        // A background drawable is set so the popup can be dismissed by touches
                        // outside it or by the back key.
                        mPop.setBackgroundDrawable(new BitmapDrawable());
                        mPop.setOutsideTouchable(true);
                        mPop.showAtLocation(holder1.qcg, Gravity.CENTER, 0, 0);
                        // Dims the whole activity window to half opacity while the popup is open.
                        // poponDismissListener restores it.
                        backgroundAlpha(0.5f);

                        View copy_cramre = menuView.findViewById(R.id.copy_cramre);

                        // A tap anywhere on the popup's root view closes it.
                        menuView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mPop.isShowing()) {
                                    mPop.dismiss();
                                }
                            }
                        });

                        copy_cramre.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mPop.dismiss();
                                // Saves the 200x200 QR code with the logo shrunk to 10 % and
                                // centred on it when the logo is available.
                                addFrameToImage = bitmap3 != null ? mergeBitmap(image2, bitmap3) : image2;
                                // If image2 is null, mergeBitmap returns null and that null is
                                // passed to the save call.
                                ImageUtils.saveToAlbum(WsInviteActivity.this, addFrameToImage);
                                Toast.makeText(WsInviteActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            }
                        });

                        mPop.setOnDismissListener(new poponDismissListener());
                    }

                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Each share field falls back to a default when the item's share info leaves
                    // it empty. The title falls back to the merchant name plus a fixed suffix, and
                    // the logo to a fixed image address.
                    String link = list.get(position).getLink();
                    String logo;
                    String title;
                    String content;

                    if (StringUtils.isNotEmpty(list.get(position).getShare_info().getLogo())) {
                        logo = list.get(position).getShare_info().getLogo();
                    } else {
                        logo = "http://www.shop.example/resource/images/logo.png";
                    }
                    if (StringUtils.isNotEmpty(list.get(position).getShare_info().getTitle())) {
                        title = list.get(position).getShare_info().getTitle();
                    } else {
                        title = list.get(position).getMerchant_name() + "发来合作伙伴邀请函";
                    }
                    if (StringUtils.isNotEmpty(list.get(position).getShare_info().getContent())) {
                        content = list.get(position).getShare_info().getContent();
                    } else {
                        content = "分销邀请";
                    }

                    System.err.println(">>>>>>>>>>>>>>>>>>>>>>>>" + logo);
                    // Share only proceeds when logo, title, link and content are all non-empty.
                    // Since logo, title and content always have defaults, in practice only an
                    // empty link leads to the "link is empty" alert.
                    if (StringUtils.isNotEmpty(logo) && StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(link)
                            & StringUtils.isNotEmpty(content)) {
                        Share share = new Share();
                        share.showShare(WsInviteActivity.this, title, content, list.get(position).getLink(), logo);
                    } else {

                        AlertHelper.create1BTAlert(WsInviteActivity.this, "链接为空");

                    }
                }
            });
            if (position == list.size()) {

                holder.item.setVisibility(View.GONE);

            }
            return convertView;
        }
    }

    /**
     * Sets the alpha of the whole activity window, from 0.0 for transparent to 1.0 for opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Attached to the QR popup so any way of closing it returns the window to full opacity.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Returns null when there is no background. Otherwise it draws the background into a new ARGB
     * bitmap of the same size and centres the foreground, shrunk by small, on top. For example, a
     * 200x200 QR code and a 300x300 logo give a 30x30 logo drawn at (85, 85).
     */
    private Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        if (backBitmap == null) {
            return null;
        }
        Bitmap newbackBmp = null;
        Bitmap newfrontBmp = null;
        int backBitmapWidth = backBitmap.getWidth(); // 背景图片的宽度
        int backBitmapHeight = backBitmap.getHeight(); // 背景图片的高度

        newbackBmp = Bitmap.createBitmap(backBitmapWidth, backBitmapHeight, Bitmap.Config.ARGB_8888);

        try {
            newfrontBmp = small(frontBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If small returned null, these calls fail. The caller only passes a front bitmap when
        // bitmap3 is non-null.
        int frontBitmapWidth2 = newfrontBmp.getWidth(); // 前景图片缩小后的宽度
        int frontBitmapHeight2 = newfrontBmp.getHeight(); // 前景图片缩小后的高度

        Canvas cv = new Canvas(newbackBmp);
        cv.drawBitmap(backBitmap, 0, 0, null); // 在 0，0坐标开始画入bg
        cv.drawBitmap(newfrontBmp, (backBitmapWidth - frontBitmapWidth2) / 2,
                (backBitmapHeight - frontBitmapHeight2) / 2, null); // 在中间
        cv.save(Canvas.ALL_SAVE_FLAG);

        cv.restore();
        return newbackBmp;
    }

    /**
     * Scales both sides to a tenth with filtering, so a 300x200 logo becomes 30x20. It returns
     * null if Bitmap.createBitmap throws.
     */
    private Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.1f, 0.1f); // 长和宽放大缩小的比例
        Bitmap resizeBmp = null;
        try {
            resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resizeBmp;
    }

    /**
     * Downloads and decodes an image with a 5-second connect timeout. It returns null on any
     * exception or when the data cannot be decoded, and always disconnects in finally. It blocks,
     * so it is only called from the popup's worker thread.
     */
    public Bitmap getHttpBitmap(String url) {

        URL myFileURL;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            myFileURL = new URL(url);
            conn = (HttpURLConnection) myFileURL.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            }
            Log.i("TAG", "*********bitmap****" + bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * When no more data is expected, the loading indicator is closed after one second with a "no
     * more" message. Otherwise isRefresh is cleared so the callbacks end the loading indicator,
     * not the refresh indicator.
     */
    @Override
    public void onLoadMore() {
        if (noMoreData) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }

            }, 1000);

        } else {
            isRefresh = false;
            loadingMore();

        }

    }

    /**
     * After a two-second delay, marks the request as a refresh so the callbacks end the refresh
     * indicator, then reloads from page 1. Unlike initView and the cancel path, no progress dialog
     * is created here.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefresh = true;
                refreshData();
            }

        }, 2000);
    }
}
