/*
 * Shows one user's profile page: a header filled by the storymine request and one list that holds
 * either that user's stories or products, chosen by title through two radio buttons. Each resume
 * calls loadMore, whose success calls refreshData; that resets the shared paging flags, installs a
 * fresh adapter and starts loadingMore or ploadingMore, whose callbacks fill mList or the product
 * lists. Changing the avatar or background runs img, update, the camera or gallery, a crop result
 * under request 5003, a worker-thread upload and the handler, which reloads the header. isOther
 * decides which ids are sent and which controls show.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.DetailBean;
import com.welvonor.eopen.bean.HpProductBean;
import com.welvonor.eopen.bean.HpProductBean2;
import com.welvonor.eopen.bean.HpStoryBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.ActionSheet.OnActionSheetSelected;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.net.UploadHelper;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.ScreenTools;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomImageView;
import com.welvonor.eopen.view.LazyViewPager;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.view.NineGridlayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements both swipe listeners: onRefresh reloads the current tab from the first page after a
 * delay, and onLoadMore fetches the next story page or just ends the indicator.
 */
public class HomePageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener
{
    /**
     * Application object; onCreate reads the token, merchant id, user id, fallback owner id and
     * the preferences from it, and the follow and list requests read getOwner_id from it again.
     */
    private MyApp myApp;

    private RadioButton story_RB;
    private RadioButton product_RB;
    RadioButton chat_RB;
    RadioButton contact_RB;

    private TextView    update_title_textView,
                        add_history;
    private View        no_msg_rl,
                        no_RL;
    private LayoutInflater inflater;
    DetailBean          detailBean;
    private Dialog dialog;
    View    right_RL,
            invite_code,
            head_view;
    private TextView motto, name, story_number, follow_number, fans_number,no_text,shop_name, shop_des;
    private RelativeLayout shop_RL;
    private String tag_textString, load_str, del_type;
    private CircleImageView user_img;
    private CircleImageView logo_img;
    private ImageView image_bg, sex_imageview;
    private RelativeLayout bg_rl;
    private SwipeRefreshLayout swipe_ly;
    private MyListView story_list;
    private Handler mHandler;

    /**
     * owner_id starts as the intent's user_id extra and falls back to myApp.getOwner_id when that
     * extra is empty; token, merchant_id and user_id come from myApp.
     */
    private String  owner_id,
            user_id,
            token,
            merchant_id;
    /**
     * Absolute file path of the cropped image, set in onActivityResult for request 5003; the
     * upload threads read it and the handler deletes that file once a result arrives.
     */
    private String bitmap_url;
    /**
     * Chosen in img: false for the avatar (sheet item 0), true for the background (item 1). It
     * picks which upload runs and which view the handler fills with the returned URL.
     */
    private boolean isBackground = false;
    private boolean is_success = false;
    /**
     * isOther comes from the intent and marks someone else's page: it hides the share and delete
     * controls, turns the header button into follow or unfollow and changes the ids sent for the
     * lists. isClear is set by refreshData and refreshProduct and cleared by the list callbacks
     * after they empty their lists.
     */
    private Boolean isOther = false, isfouce = false, isClear = false;
    /**
     * Merchant id of the displayed profile, copied from detailBean on every successful loadMore.
     */
    public String otherMerchant_id;

    /**
     * Request parameters from useredit for the avatar and background uploads; each is set on the
     * main thread just before its upload thread starts, and that thread reads it.
     */
    private UrlBean headBean,bgBean;

    private SharedPreferences sp;

    /**
     * Story paging state: pageIndex is the next page to ask for, starting at 1 and rising by one
     * after each successful page; pageNumber is the page size, reset to 20 by refreshData.
     */
    int pageIndex = 1;
    int pageNumber = 20;
    /**
     * Total story count reported by the server in data.total; compared with the size of mList to
     * decide noMoreData.
     */
    int totalResult;
    /**
     * isLoading blocks a second request while one is pending; noMoreData blocks further story
     * pages until refreshData resets it. The story and product loaders share both flags.
     */
    boolean isLoading = false, noMoreData = false;

    public LazyViewPager homepage_viewpager;
    public List<PicBean> pics = new ArrayList<>();
    /**
     * true when the list load came from pull-to-refresh, false when it came from load-more; the
     * callbacks use it to end the matching swipe_ly indicator.
     */
    private boolean isRefresh = false;
    /**
     * Kept after the first network error, so later errors in loadMore and pcallback add no further
     * alerts while it is non-null.
     */
    SweetAlertDialog netAlert;

    /**
     * Thumbnails backing GridGoodsAdapter, one grid cell per entry.
     */
    private List<PicBean> img_uri = new ArrayList<>();
    /**
     * Story rows for StoryAdapter; emptied on a refresh and then appended one page at a time by
     * callback.
     */
    private List<HpStoryBean> mList = new ArrayList<>();
    /**
     * productList holds the products as parsed; new_productList holds the same products paired two
     * per row for HpProductAdpater, so n products give (n + 1) / 2 rows, for example 5 products
     * give 3 rows.
     */
    private List<HpProductBean> productList = new ArrayList<>();
    private List<HpProductBean2> new_productList = new ArrayList<>();
    private StoryAdapter adpter;
    HpProductAdpater productAdapter;
    /**
     * Selects the tab: 0 shows stories through StoryAdapter, 1 shows products through
     * HpProductAdpater; refreshData, loadData and loadMore branch on it.
     */
    int title = 0;

    PicBean pc;
    private Dialog progressDialog;
    GridGoodsAdapter gridAdapter;

    /**
     * Receives the upload result that goUploadhead or goUploadBg post from their worker thread, so
     * the view updates and alerts run on the main thread, which created this handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            JSONObject object = (JSONObject) msg.obj;
            try
            {
                // The cropped file is removed before the result is examined, so it is deleted on
                // success and on a server error code alike.
                if (StringUtils.isNotEmpty(bitmap_url))
                {
                    deleteFile(bitmap_url);
                }
                // A code of "0" means the server took the image; data then holds the new image URL
                // and msg the text for the alert.
                if (object.getString("code").trim().equals("0"))
                {
                    if (isBackground)
                    {
                        ImageLoader.getInstance().displayImage(object.getString("data"), image_bg);
                    }
                    else
                    {
                        // For the avatar the URL is also stored under userlogo in the preferences
                        // taken from myApp, so any reader of that key gets the new picture.
                        ImageLoader.getInstance().displayImage(object.getString("data"), user_img);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("userlogo", object.getString("data"));
                        editor.commit();
                    }
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    AlertHelper.create1BTAlert(HomePageActivity.this, object.getString("msg"));
                    // Reloads the profile, which in turn reloads the current tab through
                    // refreshData.
                    loadMore();
                }
                else
                {
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    AlertHelper.create1BTAlert(HomePageActivity.this, object.getString("msg"));
                }
            }
            catch (Exception e)
            {
                // Reached when the result can't be read, for example a null result, on which
                // getString throws; only the progress dialog is closed and no alert is shown.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The application cast and the reads below must come before initView and before onResume
        // calls loadMore, which sends these values.
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        setContentView(R.layout.activity_homepage);
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        user_id = myApp.getUser_id();
        // The id of the profile to show, supplied by the caller; the isOther extra tells whether
        // it belongs to someone else.
        owner_id = getIntent().getStringExtra("user_id");
        isOther = getIntent().getBooleanExtra("isOther", false);

        // With no user_id extra, the page shows the signed-in owner's own profile.
        if (StringUtils.isEmpty(owner_id))
        {
            owner_id = myApp.getOwner_id();
        }
        inflater = LayoutInflater.from(this);
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void initView()
    {
        shop_RL = (RelativeLayout) findViewById(R.id.shop_RL);
        logo_img= (CircleImageView) findViewById(R.id.logo_img);
        shop_name= (TextView) findViewById(R.id.shop_name);
        shop_des= (TextView) findViewById(R.id.shop_des);
        // The header layout is inflated without a parent and attached to the list below, so its
        // views are looked up through head_view rather than through findViewById.
        head_view = getLayoutInflater().inflate(R.layout.activity_homepage_head, null);
        TextView view1 = (TextView) head_view.findViewById(R.id.top_tittle);
        View left_RL = head_view.findViewById(R.id.left_RL);
        right_RL = head_view.findViewById(R.id.right_RL);
        left_RL.setOnClickListener(left);
        right_RL.setOnClickListener(right);
        image_bg = (ImageView) head_view.findViewById(R.id.image_bg);
        bg_rl = (RelativeLayout) head_view.findViewById(R.id.bg_rl);
        add_history = (TextView) head_view.findViewById(R.id.add_history);
        motto = (TextView) head_view.findViewById(R.id.motto);
        name = (TextView) head_view.findViewById(R.id.name);
        story_number = (TextView) head_view.findViewById(R.id.story_number);
        follow_number = (TextView) head_view.findViewById(R.id.follow_number);
        fans_number = (TextView) head_view.findViewById(R.id.fans_number);
        user_img = (CircleImageView) head_view.findViewById(R.id.user_img);
        // Default action opens AddStoryActivity; on another user's page loadMore replaces this
        // listener with follow or unfollow.
        add_history.setOnClickListener(add_historyOnListener);
        story_RB = (RadioButton) head_view.findViewById(R.id.story_RB);
        product_RB = (RadioButton) head_view.findViewById(R.id.product_RB);
        sex_imageview = (ImageView) head_view.findViewById(R.id.sex_imageview);
        update_title_textView = (TextView) head_view.findViewById(R.id.update_title_textView);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
        // The footer carries the empty-state text that the list callbacks set, and it is shown
        // when their list is empty.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        story_list = (MyListView) findViewById(R.id.story_list);
        // Header and footer are added here, before refreshData sets any adapter, and they stay in
        // place across the adapter swaps between tabs.
        story_list.addHeaderView(head_view);
        story_list.addFooterView(no_msg_rl);
        // Opens the shop page with the shop URL, logo, description and name; without a shop URL
        // only the failure alert is shown.
        shop_RL.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // detailBean is assigned only in loadMore's success callback; the other listeners
                // that read it depend on that having run.
                if(detailBean != null && StringUtils.isNotEmpty(detailBean.getShop_url()))
                {
                    Intent intent = new Intent(HomePageActivity.this, WebViewHomePageActivity.class);
                    intent.putExtra("shop_url", detailBean.getShop_url());
                    intent.putExtra("shop_logo", detailBean.getShop_logo());
                    intent.putExtra("shop_desc", detailBean.getShop_desc());
                    intent.putExtra("shop_name", detailBean.getShop_name());
                    startActivity(intent);

                } else
                {
                    AlertHelper.create1BTAlert(HomePageActivity.this, "分享失败");
                }

            }
        });
        // Opens the edit sheet on any page; the avatar tap below opens it only on the user's own
        // page.
        update_title_textView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                img();
            }
        });
        user_img.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Another user's avatar does nothing when tapped.
                if (!isOther)
                {
                    img();
                }
            }
        });
        // Switching tab only sets title and reloads; refreshData clears the paging state, installs
        // a new StoryAdapter and requests page 1.
        story_RB.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                title = 0;
                refreshData();
                shop_RL.setVisibility(View.GONE);
            }
        });
        // The product tab also shows the shop row, which opens the shop page when detailBean has a
        // shop URL.
        product_RB.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                title = 1;
                refreshData();
                shop_RL.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every resume reloads the profile and, through its success path, the current tab, so
        // changes made in HpUpdateActivity, AddStoryActivity or the detail screens appear on
        // return.
        loadMore();

    }

    /**
     * Fetches the profile with storymine and fills the header. On success it calls refreshData
     * even when the parsed bean is null, so the list is reloaded after every profile load; on a
     * network error neither happens.
     */
    public void loadMore()
    {
        MyNet.Inst().storymine(this, token, merchant_id, user_id, owner_id, new ApiCallback()
        {
            @Override
            public void onNetError(String data)
            {
                // Only the first network error creates an alert; while netAlert is non-null, later
                // errors are silent.
                if (netAlert == null)
                {
                    netAlert = AlertHelper.create1BTAlert(HomePageActivity.this, data);
                }
            }

            @Override
            public void onDataSuccess(JSONObject data)
            {
                // The profile is the JSON string under data; each listener that reads detailBean
                // sees this latest copy.
                detailBean = JSON.parseObject(data.getString("data"), DetailBean.class);
                if (detailBean != null)
                {
                    otherMerchant_id = detailBean.getMerchant_id();
                    // An empty sex or "0" leaves the icon as it is; "1" picks the boy drawable and
                    // any other value the girl drawable.
                    if (StringUtils.isNotEmpty(detailBean.getSex()) && !detailBean.getSex().equals("0"))
                    {
                        if (detailBean.getSex().equals("1"))
                            sex_imageview.setImageResource(R.drawable.boy);
                        else
                            sex_imageview.setImageResource(R.drawable.girl);
                    }

                    if (StringUtils.isNotEmpty(detailBean.getNick()))
                    {
                        name.setText(detailBean.getNick());
                    }

                    if (StringUtils.isNotEmpty(detailBean.getMotto()))
                        motto.setText(detailBean.getMotto());

                    if (StringUtils.isNotEmpty(detailBean.getFans_total()))
                    {
                        // Counts are shown in parentheses, so a fans_total of "12" displays as
                        // "(12)"; an empty count leaves the previous text.
                        fans_number.setText("(" + detailBean.getFans_total() + ")");
                    }
                    if (StringUtils.isNotEmpty(detailBean.getFollow_total()))
                    {
                        follow_number.setText("(" + detailBean.getFollow_total() + ")");
                    }
                    if (StringUtils.isNotEmpty(detailBean.getStory_total()))
                    {
                        story_number.setText("(" + detailBean.getStory_total() + ")");

                    }
                    // A null photo URL falls back to the default portrait set as background; an
                    // empty but non-null URL still goes to ImageLoader.
                    if (detailBean.getPhoto() != null)
                    {
                        ImageLoader.getInstance().displayImage(detailBean.getPhoto(), user_img);
                    }
                    else
                        user_img.setBackgroundResource(R.drawable.kehu_photo);
                    if (detailBean.getBackground() != null)
                    {
                        ImageLoader.getInstance().displayImage(detailBean.getBackground(), image_bg);
                    } else
                        image_bg.setBackgroundResource(R.drawable.homepage_bg);
                    if (detailBean.getShop_logo() != null)
                        ImageLoader.getInstance().displayImage(detailBean.getShop_logo(), logo_img);
                    if (StringUtils.isNotEmpty(detailBean.getShop_name()))
                        shop_name.setText(detailBean.getShop_name());
                    if (StringUtils.isNotEmpty(detailBean.getShop_desc()))
                        shop_des.setText(detailBean.getShop_desc());

                    // Keeps the shop row in step with the tab, since this block runs again after
                    // each resume.
                    if (title == 0)
                    {
                        shop_RL.setVisibility(View.GONE);
                    }
                    else
                        shop_RL.setVisibility(View.VISIBLE);
                    // On someone else's page the share button is hidden and the header button
                    // follows is_follow: "1" shows the followed text and unfollows on tap, any
                    // other value shows follow and follows on tap.
                    if (isOther)
                    {
                        right_RL.setVisibility(View.GONE);
                        if (detailBean.getIs_follow().equals("1"))
                        {
                            add_history.setText("已关注");
                            // After either call succeeds, addfouse reloads the profile, and this
                            // block then installs the listener for the new state.
                            add_history.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View arg0)
                                {
                                    storycancelfollowuser();
                                }
                            });
                        }
                        else
                        {
                            add_history.setText("+关注");
                            add_history.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View arg0)
                                {
                                    storyfollowuser();
                                }
                            });
                        }
                    }
                    else
                    {
                        // On the user's own page the header button shows the publish text and
                        // keeps the AddStoryActivity listener set in initView.
                        right_RL.setVisibility(View.VISIBLE);
                        add_history.setText("发表故事");
                    }
                    // The header background area becomes visible only once a profile has been
                    // parsed.
                    bg_rl.setVisibility(View.VISIBLE);
                }
                refreshData();
            }

            @Override
            public void onDataError(JSONObject data)
            {
                AlertHelper.create1BTAlert(HomePageActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Shows the edit sheet. Items 0 and 1 set isBackground and go on to the photo source sheet;
     * items 2, 3 and 4 open HpUpdateActivity with homepageSet codes 19, 20 and 21, passing the
     * current nick to 19 and motto to 21.
     */
    private void img()
    {
        ActionSheet.showUpdateInfoSheet(HomePageActivity.this, new OnActionSheetSelected()
        {
            @Override
            public void onClick(int whichButton)
            {
                Intent intent = new Intent(HomePageActivity.this, HpUpdateActivity.class);
                switch (whichButton)
                {
                    case 0:
                        isBackground = false;
                        update();
                        break;
                    case 1:
                        isBackground = true;
                        update();
                        break;
                    case 2:
                        intent.putExtra("homepageSet", 19);
                        intent.putExtra("content",detailBean.getNick());
                        // The edited value appears when this activity resumes and loadMore reloads
                        // the profile.
                        startActivityForResult(intent, 19);
                        break;
                    case 3:
                        intent.putExtra("homepageSet", 20);
                        startActivityForResult(intent, 20);
                        break;
                    case 4:
                        intent.putExtra("homepageSet", 21);
                        intent.putExtra("content",detailBean.getMotto());
                        startActivityForResult(intent, 21);
                        break;

                    default:
                        break;
                }
            }
        }, new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface arg0)
            {
            }
        });
    }

    /**
     * Asks for the image source for the upload already chosen in img: item 0 takes a photo, item 1
     * picks one from the gallery.
     */
    private void update()
    {
        ActionSheet.showPhotoSheet(HomePageActivity.this, new OnActionSheetSelected()
        {
            @Override
            public void onClick(int whichButton)
            {
                switch (whichButton)
                {
                    case 0:
                        showTakePicture();
                        break;
                    case 1:
                        showChoosePicture();
                        break;
                    default:
                        break;
                }
            }
        }, new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface arg0)
            {
            }
        });
    }

    private void showTakePicture()
    {
        // The output URI is kept in the static ImageUtils.imageUriFromCamera because the camera
        // writes the picture there; onActivityResult reads it back for request 5001 instead of
        // using the result intent.
        ImageUtils.imageUriFromCamera = ImageUtils.createImagePathUri(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);
        startActivityForResult(intent, 5001);
    }

    private void showChoosePicture()
    {
        // Gallery pick; the result comes back under request code 1 with the chosen image's URI in
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Requests 1 and 5001 send the picked or captured image to ImageUtils.cropImage; 5003 is
        // the case that reads ImageUtils.cropImageUri and starts the upload.
        switch (requestCode)
        {
            case 1:
                // A cancelled pick returns null data and is skipped; the result code is not
                // checked on this path.
                if (data != null)
                {
                    if (isBackground)
                    {
                        ImageUtils.cropImage(this, data.getData(), false);
                    }
                    else
                    {
                        ImageUtils.cropImage(this, data.getData(), false);
                    }
                }
                break;
            case 5001:
                // -1 is Activity.RESULT_OK, so a cancelled capture is skipped.
                if (ImageUtils.imageUriFromCamera != null && resultCode == -1)
                {
                    if (isBackground)
                    {
                        ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera, false);
                    }
                    else
                    {
                        ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera, false);
                    }
                }
                break;
            case 5003:
                if (ImageUtils.cropImageUri != null && data != null && resultCode == -1)
                {
                    // The progress dialog is created before the upload starts so that the handler
                    // can dismiss it when the result arrives.
                    progressDialog = null;
                    progressDialog = ProgressBarHelper.createWindowsBar(this);
                    // The crop result is a content URI while the upload takes a file path, so the
                    // URI is resolved through MediaStore first.
                    bitmap_url = getAbsoluteImagePath(ImageUtils.cropImageUri);
                    System.out.println("--bitmap_url-" + bitmap_url);
                    // isBackground, set in img before the sheets were shown, decides which upload
                    // and form field the file goes to.
                    if (isBackground)
                    {
                        goUploadBg();
                    }
                    else
                    {
                        goUploadhead();
                    }

                }
                break;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gets request parameters from useredit on the main thread, then posts the image from a new
     * thread so the network call stays off the main thread. The result is handed to handler as a
     * Message.
     */
    private void goUploadhead()
    {
        headBean = MyNet.Inst().useredit(this, token, merchant_id);
        new Thread()
        {
            // files is a field of the thread object, filled in run; it maps the form field name to
            // the local file path.
            private Map<String, String> files;

            public void run()
            {
                files = new HashMap<>();
                // The form field name tells the server which image this is; goUploadBg sends the
                // same request with the name background.
                files.put("portrait", bitmap_url);
                Map<String, String> map = new HashMap<>();
                // headBean's version, time and noncestr go with merchant_id and token as plain
                // form fields.
                map.put("version", headBean.getVersion());
                map.put("time", headBean.getTime());
                map.put("noncestr", headBean.getNoncestr());
                map.put("merchant_id", merchant_id);
                map.put("token", token);
                try
                {
                    JSONObject result = UploadHelper.postFile(headBean.getApiUri(), map, files);
                    System.out.println("头像" + result);
                    Message message = new Message();
                    message.obj = result;
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                    // On an exception no message is sent, so the handler doesn't run and the
                    // cropped file stays on disk.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            ;
        }.start();

    }

    /**
     * Same flow as goUploadhead, with bgBean and the field name background; because isBackground
     * is true, the handler shows the returned URL in image_bg.
     */
    private void goUploadBg()
    {
        bgBean = MyNet.Inst().useredit(this, token, merchant_id);
        new Thread()
        {
            private Map<String, String> files;

            public void run()
            {
                files = new HashMap<>();
                files.put("background", bitmap_url);
                Map<String, String> map = new HashMap<>();
                map.put("version", bgBean.getVersion());
                map.put("time", bgBean.getTime());
                map.put("noncestr", bgBean.getNoncestr());
                map.put("merchant_id", merchant_id);
                map.put("token", token);
                try
                {
                    JSONObject result = UploadHelper.postFile(bgBean.getApiUri(), map, files);
                    Message message = new Message();
                    message.obj = result;
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            ;
        }.start();

    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of its first row. The URI
     * must point to a MediaStore row that has that column; managedQuery ties the cursor's lifetime
     * to this activity.
     */
    public String getAbsoluteImagePath(Uri uri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, proj,
                null,
                null,
                null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Deletes a path of either kind: a file directly, a directory through deleteDirectory; a
     * missing path does nothing.
     */
    public void DeleteFolder(String sPath)
    {
        File file = new File(sPath);
        if (file.exists())
        {
            if (file.isFile())
            {
                deleteFile(sPath);
            }
            else
            {
                deleteDirectory(sPath);
            }
        }
    }

    /**
     * Overrides Context.deleteFile so it takes an absolute path rather than a name in app storage;
     * callers here ignore the returned value.
     */
    @Override
    public boolean deleteFile(String sPath)
    {
        File file = new File(sPath);
        if (file.isFile() && file.exists())
        {
            file.delete();
        }
        return false;
    }

    /**
     * Deletes depth first, emptying each subdirectory before removing it, because File.delete
     * removes only empty directories.
     */
    public void deleteDirectory(String sPath)
    {
        File dirFile = new File(sPath);
        File[] files = dirFile.listFiles();

        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isFile())
            {
                deleteFile(files[i].getAbsolutePath());
            }
            else
            {
                deleteDirectory(files[i].getAbsolutePath());
            }
        }
        dirFile.delete();
    }
    public void storycancelfollowuser()
    {
        // Both follow calls send myApp.getOwner_id as the follower and the intent's raw user_id
        // extra as the followed user, not the owner_id fallback.
        Intent intent = getIntent();
        MyNet.Inst().Followcancel(this, token, merchant_id, myApp.getOwner_id(), intent.getStringExtra("user_id"), addfouse);
    }
    public void storyfollowuser()
    {
        Intent intent = getIntent();
        MyNet.Inst().Followadd(this, token, merchant_id, myApp.getOwner_id(), intent.getStringExtra("user_id"), addfouse);
    }

    /**
     * Shared by follow and unfollow; a success reloads the profile, so is_follow and the header
     * button then match the server.
     */
    ApiCallback addfouse = new ApiCallback()
    {
        @Override
        public void onNetError(String data)
        {
        }

        @Override
        public void onDataSuccess(JSONObject data)
        {
            loadMore();
        }

        @Override
        public void onDataError(JSONObject data)
        {
            AlertHelper.create1BTAlert(HomePageActivity.this, data.getString("msg"));
        }
    };

    /**
     * Handles one page of stories requested by loadingMore, appending it to mList and updating the
     * footer and the paging flags.
     */
    ApiCallback callback = new ApiCallback()
    {
        @Override
        public void onNetError(String data)
        {
            // Clears the busy flag so a later refresh or scroll can retry; the swipe indicator is
            // not ended here.
            isLoading = false;
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
        }

        @Override
        public void onDataSuccess(JSONObject data)
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            try
            {
                // After refreshData the first page replaces the old list; later pages append to
                // it.
                if (isClear)
                {
                    mList.clear();
                }
                if (data != null)
                {
                    JSONObject jsonObject = JSON.parseObject(data.getString("data"));
                    // The response nests: data is a JSON string whose total is the full story
                    // count and whose own data field is this page's array.
                    totalResult = Integer.parseInt(jsonObject.getString("total"));
                    mList.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), HpStoryBean.class));
                    adpter.notifyDataSetChanged();
                    if (isRefresh)
                    {
                        swipe_ly.setRefreshing(false, "刷新成功");
                    }
                    else
                    {
                        swipe_ly.setLoading(false, "加载成功");
                    }
                    isClear = false;
                    if (mList.size() == 0)
                    {
                        no_RL.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        no_RL.setVisibility(View.GONE);
                    }
                    // && binds tighter than ||, so this reads: empty list, or page 1 with total at
                    // most pageNumber, or all stories loaded. With pageNumber 20, total 15 stops
                    // after page 1; total 45 stops after page 3, when mList reaches 45.
                    if (mList.size() == 0 || pageIndex == 1 && totalResult < pageNumber || pageIndex == 1 && totalResult == pageNumber
                            || mList.size() == totalResult)
                    {
                        noMoreData = true;
                        // On an empty adapter the footer shows the no-stories text; otherwise the
                        // footer text is cleared.
                        if (adpter.getCount() == 0)
                        {
                            load_str = "没有故事";
                        }
                        else
                        {
                            load_str = "";
                        }
                        isLoading = true;
                        no_text.setText(load_str);
                        adpter.notifyDataSetChanged();
                    }
                    // pageIndex advances after every successful page and isLoading ends false, so
                    // noMoreData alone stops further requests.
                    pageIndex = pageIndex + 1;
                    isLoading = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataError(JSONObject data)
        {
            // The swipe indicator is ended with the same texts as on success, then the server's
            // msg is shown.
            isLoading = false;
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            if (isRefresh)
            {
                swipe_ly.setRefreshing(false, "刷新成功");
            }
            else
            {
                swipe_ly.setLoading(false, "加载成功");
            }
            AlertHelper.create1BTAlert(HomePageActivity.this, data.getString("msg"));
        }
    };

    /**
     * Requests the next page of stories. The progress dialog is recreated before the guard; while
     * a load is pending or no data remains, it returns without a request.
     */
    public void loadingMore()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = null;
        dialog = ProgressBarHelper.createWindowsBar(HomePageActivity.this);
        try
        {
            if (isLoading || noMoreData)
            {
                return;
            }
            else
            {
                isLoading = true;
                // On another user's page the viewer is myApp.getOwner_id and the profile is the
                // intent's user_id; on the own page owner_id and user_id are sent. Both pass
                // pageIndex and pageNumber.
                if (isOther)
                {
                    MyNet.Inst().storymystory(this, token, merchant_id, myApp.getOwner_id(), getIntent().getStringExtra("user_id"),
                            pageIndex, pageNumber, callback);
                }
                else
                {
                    MyNet.Inst().storymystory(this, token, merchant_id, owner_id, user_id, pageIndex, pageNumber, callback);
                }
            }
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Handles the product list from ploadingMore, which sends no page arguments, so one response
     * holds the whole list; it is then paired into rows for the adapter.
     */
    ApiCallback pcallback = new ApiCallback()
    {
        @Override
        public void onNetError(String data)
        {
            // Like callback, but a network error also shows netAlert, once.
            isLoading = false;
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            if (netAlert == null)
            {
                netAlert = AlertHelper.create1BTAlert(HomePageActivity.this, data);
                netAlert.show();
            }
        }

        @Override
        public void onDataSuccess(JSONObject data)
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            try
            {
                if (isClear)
                {
                    productList.clear();
                    new_productList.clear();
                }
                if (data != null)
                {
                    // ploadingMore runs only after isClear is set, so productList is rebuilt from
                    // empty each time. Rows hold two products each. Five products
                    // give rows (0,1), (2,3) and (4), and an odd count leaves the last row's
                    // second slot unset.
                    productList.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), HpProductBean.class));

                    // Group the products two per row for the grid-style list
                    if (productList.size() == 1)
                    {
                        // The branches for one to six products spell out the same pairing that the
                        // loop below builds for seven or more; one product makes a single row with
                        // only slot 1 set.
                        HpProductBean2 pb1 = new HpProductBean2();
                        pb1.setProduct_name1(productList.get(0).getProduct_name());
                        pb1.setProduct_id1(productList.get(0).getProduct_id());
                        pb1.setProduct_price1(productList.get(0).getProduct_price());
                        pb1.setProduct_img1(productList.get(0).getProduct_img());
                        pb1.setProduct_url1(productList.get(0).getProduct_url());
                        pb1.setFavorite_total1(productList.get(0).getFavorite_total());
                        pb1.setMerchant_id1(productList.get(0).getMerchant_id());
                        pb1.setIs_favorite1(productList.get(0).getIs_favorite());
                        new_productList.add(pb1);
                    }
                    else if (productList.size() == 2)
                    {
                        HpProductBean2 pb1 = new HpProductBean2();
                        pb1.setProduct_name1(productList.get(0).getProduct_name());
                        pb1.setProduct_id1(productList.get(0).getProduct_id());
                        pb1.setProduct_price1(productList.get(0).getProduct_price());
                        pb1.setProduct_img1(productList.get(0).getProduct_img());
                        pb1.setProduct_url1(productList.get(0).getProduct_url());
                        pb1.setFavorite_total1(productList.get(0).getFavorite_total());
                        pb1.setMerchant_id1(productList.get(0).getMerchant_id());
                        pb1.setIs_favorite1(productList.get(0).getIs_favorite());
                        pb1.setProduct_name2(productList.get(1).getProduct_name());
                        pb1.setProduct_id2(productList.get(1).getProduct_id());
                        pb1.setProduct_price2(productList.get(1).getProduct_price());
                        pb1.setProduct_img2(productList.get(1).getProduct_img());
                        pb1.setProduct_url2(productList.get(1).getProduct_url());
                        pb1.setFavorite_total2(productList.get(1).getFavorite_total());
                        pb1.setMerchant_id2(productList.get(1).getMerchant_id());
                        pb1.setIs_favorite2(productList.get(1).getIs_favorite());
                        new_productList.add(pb1);
                    }
                    else if (productList.size() == 3)
                    {
                        HpProductBean2 pb1 = new HpProductBean2();
                        pb1.setProduct_name1(productList.get(0).getProduct_name());
                        pb1.setProduct_id1(productList.get(0).getProduct_id());
                        pb1.setProduct_price1(productList.get(0).getProduct_price());
                        pb1.setProduct_img1(productList.get(0).getProduct_img());
                        pb1.setProduct_url1(productList.get(0).getProduct_url());
                        pb1.setFavorite_total1(productList.get(0).getFavorite_total());
                        pb1.setMerchant_id1(productList.get(0).getMerchant_id());
                        pb1.setIs_favorite1(productList.get(0).getIs_favorite());
                        pb1.setProduct_name2(productList.get(1).getProduct_name());
                        pb1.setProduct_id2(productList.get(1).getProduct_id());
                        pb1.setProduct_price2(productList.get(1).getProduct_price());
                        pb1.setProduct_img2(productList.get(1).getProduct_img());
                        pb1.setProduct_url2(productList.get(1).getProduct_url());
                        pb1.setFavorite_total2(productList.get(1).getFavorite_total());
                        pb1.setMerchant_id2(productList.get(1).getMerchant_id());
                        pb1.setIs_favorite2(productList.get(1).getIs_favorite());
                        new_productList.add(pb1);

                        HpProductBean2 pb2 = new HpProductBean2();
                        pb2.setProduct_name1(productList.get(2).getProduct_name());
                        pb2.setProduct_id1(productList.get(2).getProduct_id());
                        pb2.setProduct_price1(productList.get(2).getProduct_price());
                        pb2.setProduct_img1(productList.get(2).getProduct_img());
                        pb2.setProduct_url1(productList.get(2).getProduct_url());
                        pb2.setFavorite_total1(productList.get(2).getFavorite_total());
                        pb2.setMerchant_id1(productList.get(2).getMerchant_id());
                        pb2.setIs_favorite1(productList.get(2).getIs_favorite());
                        new_productList.add(pb2);
                    }
                    else if (productList.size() == 4)
                    {
                        HpProductBean2 pb1 = new HpProductBean2();
                        pb1.setProduct_name1(productList.get(0).getProduct_name());
                        pb1.setProduct_id1(productList.get(0).getProduct_id());
                        pb1.setProduct_price1(productList.get(0).getProduct_price());
                        pb1.setProduct_img1(productList.get(0).getProduct_img());
                        pb1.setProduct_url1(productList.get(0).getProduct_url());
                        pb1.setFavorite_total1(productList.get(0).getFavorite_total());
                        pb1.setMerchant_id1(productList.get(0).getMerchant_id());
                        pb1.setIs_favorite1(productList.get(0).getIs_favorite());
                        pb1.setProduct_name2(productList.get(1).getProduct_name());
                        pb1.setProduct_id2(productList.get(1).getProduct_id());
                        pb1.setProduct_price2(productList.get(1).getProduct_price());
                        pb1.setProduct_img2(productList.get(1).getProduct_img());
                        pb1.setProduct_url2(productList.get(1).getProduct_url());
                        pb1.setFavorite_total2(productList.get(1).getFavorite_total());
                        pb1.setMerchant_id2(productList.get(1).getMerchant_id());
                        pb1.setIs_favorite2(productList.get(1).getIs_favorite());
                        new_productList.add(pb1);

                        HpProductBean2 pb2 = new HpProductBean2();
                        pb2.setProduct_name1(productList.get(2).getProduct_name());
                        pb2.setProduct_id1(productList.get(2).getProduct_id());
                        pb2.setProduct_price1(productList.get(2).getProduct_price());
                        pb2.setProduct_img1(productList.get(2).getProduct_img());
                        pb2.setProduct_url1(productList.get(2).getProduct_url());
                        pb2.setFavorite_total1(productList.get(2).getFavorite_total());
                        pb2.setMerchant_id1(productList.get(2).getMerchant_id());
                        pb2.setIs_favorite1(productList.get(2).getIs_favorite());
                        pb2.setProduct_name2(productList.get(3).getProduct_name());
                        pb2.setProduct_id2(productList.get(3).getProduct_id());
                        pb2.setProduct_price2(productList.get(3).getProduct_price());
                        pb2.setProduct_img2(productList.get(3).getProduct_img());
                        pb2.setProduct_url2(productList.get(3).getProduct_url());
                        pb2.setFavorite_total2(productList.get(3).getFavorite_total());
                        pb2.setMerchant_id2(productList.get(3).getMerchant_id());
                        pb2.setIs_favorite2(productList.get(3).getIs_favorite());
                        new_productList.add(pb2);
                    }
                    else if (productList.size() == 5)
                    {
                        HpProductBean2 pb1 = new HpProductBean2();
                        pb1.setProduct_name1(productList.get(0).getProduct_name());
                        pb1.setProduct_id1(productList.get(0).getProduct_id());
                        pb1.setProduct_price1(productList.get(0).getProduct_price());
                        pb1.setProduct_img1(productList.get(0).getProduct_img());
                        pb1.setProduct_url1(productList.get(0).getProduct_url());
                        pb1.setFavorite_total1(productList.get(0).getFavorite_total());
                        pb1.setMerchant_id1(productList.get(0).getMerchant_id());
                        pb1.setIs_favorite1(productList.get(0).getIs_favorite());
                        pb1.setProduct_name2(productList.get(1).getProduct_name());
                        pb1.setProduct_id2(productList.get(1).getProduct_id());
                        pb1.setProduct_price2(productList.get(1).getProduct_price());
                        pb1.setProduct_img2(productList.get(1).getProduct_img());
                        pb1.setProduct_url2(productList.get(1).getProduct_url());
                        pb1.setFavorite_total2(productList.get(1).getFavorite_total());
                        pb1.setMerchant_id2(productList.get(1).getMerchant_id());
                        pb1.setIs_favorite2(productList.get(1).getIs_favorite());
                        new_productList.add(pb1);

                        HpProductBean2 pb2 = new HpProductBean2();
                        pb2.setProduct_name1(productList.get(2).getProduct_name());
                        pb2.setProduct_id1(productList.get(2).getProduct_id());
                        pb2.setProduct_price1(productList.get(2).getProduct_price());
                        pb2.setProduct_img1(productList.get(2).getProduct_img());
                        pb2.setProduct_url1(productList.get(2).getProduct_url());
                        pb2.setFavorite_total1(productList.get(2).getFavorite_total());
                        pb2.setMerchant_id1(productList.get(2).getMerchant_id());
                        pb2.setIs_favorite1(productList.get(2).getIs_favorite());
                        pb2.setProduct_name2(productList.get(3).getProduct_name());
                        pb2.setProduct_id2(productList.get(3).getProduct_id());
                        pb2.setProduct_price2(productList.get(3).getProduct_price());
                        pb2.setProduct_img2(productList.get(3).getProduct_img());
                        pb2.setProduct_url2(productList.get(3).getProduct_url());
                        pb2.setFavorite_total2(productList.get(3).getFavorite_total());
                        pb2.setMerchant_id2(productList.get(3).getMerchant_id());
                        pb2.setIs_favorite2(productList.get(3).getIs_favorite());
                        new_productList.add(pb2);

                        HpProductBean2 pb3 = new HpProductBean2();
                        pb3.setProduct_name1(productList.get(4).getProduct_name());
                        pb3.setProduct_id1(productList.get(4).getProduct_id());
                        pb3.setProduct_price1(productList.get(4).getProduct_price());
                        pb3.setProduct_img1(productList.get(4).getProduct_img());
                        pb3.setProduct_url1(productList.get(4).getProduct_url());
                        pb3.setFavorite_total1(productList.get(4).getFavorite_total());
                        pb3.setMerchant_id1(productList.get(4).getMerchant_id());
                        pb3.setIs_favorite1(productList.get(4).getIs_favorite());
                        new_productList.add(pb3);
                    }
                    else if (productList.size() == 6)
                    {
                        HpProductBean2 pb1 = new HpProductBean2();
                        pb1.setProduct_name1(productList.get(0).getProduct_name());
                        pb1.setProduct_id1(productList.get(0).getProduct_id());
                        pb1.setProduct_price1(productList.get(0).getProduct_price());
                        pb1.setProduct_img1(productList.get(0).getProduct_img());
                        pb1.setProduct_url1(productList.get(0).getProduct_url());
                        pb1.setFavorite_total1(productList.get(0).getFavorite_total());
                        pb1.setMerchant_id1(productList.get(0).getMerchant_id());
                        pb1.setIs_favorite1(productList.get(0).getIs_favorite());
                        pb1.setProduct_name2(productList.get(1).getProduct_name());
                        pb1.setProduct_id2(productList.get(1).getProduct_id());
                        pb1.setProduct_price2(productList.get(1).getProduct_price());
                        pb1.setProduct_img2(productList.get(1).getProduct_img());
                        pb1.setProduct_url2(productList.get(1).getProduct_url());
                        pb1.setFavorite_total2(productList.get(1).getFavorite_total());
                        pb1.setMerchant_id2(productList.get(1).getMerchant_id());
                        pb1.setIs_favorite2(productList.get(1).getIs_favorite());
                        new_productList.add(pb1);

                        HpProductBean2 pb2 = new HpProductBean2();
                        pb2.setProduct_name1(productList.get(2).getProduct_name());
                        pb2.setProduct_id1(productList.get(2).getProduct_id());
                        pb2.setProduct_price1(productList.get(2).getProduct_price());
                        pb2.setProduct_img1(productList.get(2).getProduct_img());
                        pb2.setProduct_url1(productList.get(2).getProduct_url());
                        pb2.setFavorite_total1(productList.get(2).getFavorite_total());
                        pb2.setMerchant_id1(productList.get(2).getMerchant_id());
                        pb2.setIs_favorite1(productList.get(2).getIs_favorite());
                        pb2.setProduct_name2(productList.get(3).getProduct_name());
                        pb2.setProduct_id2(productList.get(3).getProduct_id());
                        pb2.setProduct_price2(productList.get(3).getProduct_price());
                        pb2.setProduct_img2(productList.get(3).getProduct_img());
                        pb2.setProduct_url2(productList.get(3).getProduct_url());
                        pb2.setFavorite_total2(productList.get(3).getFavorite_total());
                        pb2.setMerchant_id2(productList.get(3).getMerchant_id());
                        pb2.setIs_favorite2(productList.get(3).getIs_favorite());
                        new_productList.add(pb2);

                        HpProductBean2 pb3 = new HpProductBean2();
                        pb3.setProduct_name1(productList.get(4).getProduct_name());
                        pb3.setProduct_id1(productList.get(4).getProduct_id());
                        pb3.setProduct_price1(productList.get(4).getProduct_price());
                        pb3.setProduct_img1(productList.get(4).getProduct_img());
                        pb3.setProduct_url1(productList.get(4).getProduct_url());
                        pb3.setFavorite_total1(productList.get(4).getFavorite_total());
                        pb3.setMerchant_id1(productList.get(4).getMerchant_id());
                        pb3.setIs_favorite1(productList.get(4).getIs_favorite());
                        pb3.setProduct_name2(productList.get(5).getProduct_name());
                        pb3.setProduct_id2(productList.get(5).getProduct_id());
                        pb3.setProduct_price2(productList.get(5).getProduct_price());
                        pb3.setProduct_img2(productList.get(5).getProduct_img());
                        pb3.setProduct_url2(productList.get(5).getProduct_url());
                        pb3.setFavorite_total2(productList.get(5).getFavorite_total());
                        pb3.setMerchant_id2(productList.get(5).getMerchant_id());
                        pb3.setIs_favorite2(productList.get(5).getIs_favorite());
                        new_productList.add(pb3);
                    }
                    else if (productList.size() >= 7)
                    {
                        // Steps by two: i fills slot 1 and i + 1 fills slot 2 when it exists.
                        // Seven products give i = 0, 2, 4, 6, so four rows, the last with slot 1
                        // only.
                        for (int i = 0; i < productList.size(); i += 2)
                        {
                            HpProductBean2 pb = new HpProductBean2();
                            pb.setProduct_name1(productList.get(i).getProduct_name());
                            pb.setProduct_id1(productList.get(i).getProduct_id());
                            pb.setProduct_price1(productList.get(i).getProduct_price());
                            pb.setProduct_img1(productList.get(i).getProduct_img());
                            pb.setProduct_url1(productList.get(i).getProduct_url());
                            pb.setFavorite_total1(productList.get(i).getFavorite_total());
                            pb.setMerchant_id1(productList.get(i).getMerchant_id());
                            pb.setIs_favorite1(productList.get(i).getIs_favorite());
                            if (i + 1 < productList.size())
                            {
                                pb.setProduct_name2(productList.get(i + 1).getProduct_name());
                                pb.setProduct_id2(productList.get(i + 1).getProduct_id());
                                pb.setProduct_price2(productList.get(i + 1).getProduct_price());
                                pb.setProduct_img2(productList.get(i + 1).getProduct_img());
                                pb.setProduct_url2(productList.get(i + 1).getProduct_url());
                                pb.setFavorite_total2(productList.get(i + 1).getFavorite_total());
                                pb.setMerchant_id2(productList.get(i + 1).getMerchant_id());
                                pb.setIs_favorite2(productList.get(i + 1).getIs_favorite());
                            }
                            new_productList.add(pb);
                        }
                    }
                }
                // The indicator is ended on every success, whether or not data was present.
                if (isRefresh)
                {
                    swipe_ly.setRefreshing(false, "刷新成功");
                }
                else
                {
                    swipe_ly.setLoading(false, "加载成功");
                }
                // An empty product list shows the footer with the no-products text; otherwise the
                // footer is hidden.
                if (productList.size() == 0)
                {
                    load_str = "没有商品";
                    no_RL.setVisibility(View.VISIBLE);

                }
                else
                {
                    load_str = "";
                    no_RL.setVisibility(View.GONE);

                }
                no_text.setText(load_str);
                productAdapter.notifyDataSetChanged();

                // noMoreData is left as it is; on the product tab loadData ends the load indicator
                // without another request.
                isLoading = false;
                isClear = false;
            }
            catch (Exception e)
            {

            }

        }

        @Override
        public void onDataError(JSONObject data)
        {
            // Frees the busy flag and closes the progress dialog before showing the server's msg.
            isLoading = false;
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            AlertHelper.create1BTAlert(HomePageActivity.this, data.getString("msg"));
        }
    };
    /**
     * Starts the single product request under the same isLoading and noMoreData guard as
     * loadingMore, with the same id choice for isOther.
     */
    public void ploadingMore()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = null;
        dialog = ProgressBarHelper.createWindowsBar(HomePageActivity.this);
        try
        {
            if (isLoading || noMoreData)
            {
                return;
            }
            else
            {
                // Set before the request, so a second call during the wait returns at the guard.
                isLoading = true;
                if (isOther)
                {
                    MyNet.Inst().storymyproduct(this, token, merchant_id, myApp.getOwner_id(), getIntent().getStringExtra("user_id"), pcallback);
                }
                else
                {
                    MyNet.Inst().storymyproduct(this, token, merchant_id, owner_id, user_id, pcallback);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onRefresh()
    {
        // Waits two seconds, then marks the load as a refresh and reloads the current tab from
        // page 1; the callbacks end the refresh indicator.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore()
    {
        // With nothing left to load, the indicator ends after one second with the no-more text,
        // and any progress dialog is closed.
        if (noMoreData)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
            if (dialog != null)
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        }
        else
        {
            // isRefresh false makes the callback end the load indicator rather than the refresh
            // one.
            isRefresh = false;
            loadData();
        }
    }

    /**
     * Resets the shared paging state, so the next callback empties its list before adding, and
     * installs a new adapter for the current tab before starting its request.
     */
    private void refreshData()
    {
        isClear = true;
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        // isLoading is cleared here, so a reload starts even if an earlier request has not
        // answered yet.
        isLoading = false;
        noMoreData = false;

        if (title == 0)
        {
            adpter = new StoryAdapter();
            story_list.setAdapter(adpter);
            loadingMore();
        }
        else
        {
            productAdapter = new HpProductAdpater();
            story_list.setAdapter(productAdapter);
            ploadingMore();
        }
    }

    /**
     * Load-more only pages stories; on the product tab, which loads everything in one request, it
     * just ends the indicator after one second.
     */
    private void loadData()
    {
        if (title == 0)
            loadingMore();
        else
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
    }
    /**
     * Product-only version of refreshData, used after a favorite change so that the product tab
     * reloads whatever title holds.
     */
    private void refreshProduct()
    {
        isClear = true;
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        productAdapter = new HpProductAdpater();
        story_list.setAdapter(productAdapter);
        ploadingMore();
    }
    /**
     * Sends the favorite change for the row's slot-1 product with that product's merchant id; type
     * comes from the tapped cell, "1" when it is already a favorite and "0" otherwise. A success
     * reloads the whole product list.
     */
    public void productFavoriteedit1(HpProductBean2 hp, String type)
    {
        MyNet.Inst().productfavoriteedit(this, token, merchant_id, owner_id, hp.getProduct_id1(),
                hp.getMerchant_id1(), type, new ApiCallback()
                {
                    @Override
                    public void onNetError(String data)
                    {
                    }

                    @Override
                    public void onDataSuccess(JSONObject data)
                    {
                        refreshProduct();
                    }

                    @Override
                    public void onDataError(JSONObject data)
                    {
                        AlertHelper.create1BTAlert(HomePageActivity.this, data.getString("msg"));
                    }
                });
    }
    /**
     * Same as productFavoriteedit1, for the slot-2 product of the row.
     */
    public void productFavoriteedit2(HpProductBean2 hp, String type)
    {
        MyNet.Inst().productfavoriteedit(this, token, merchant_id, owner_id, hp.getProduct_id2(),
                hp.getMerchant_id2(), type, new ApiCallback()
                {
                    @Override
                    public void onNetError(String data)
                    {
                    }

                    @Override
                    public void onDataSuccess(JSONObject data)
                    {
                        refreshProduct();
                    }

                    @Override
                    public void onDataError(JSONObject data)
                    {
                        AlertHelper.create1BTAlert(HomePageActivity.this, data.getString("msg"));
                    }
                });
    }

    OnClickListener left = new OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // The back arrow in the header closes this page.
            finish();
        }
    };

    OnClickListener right = new OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // Sharing needs nick, motto, shop_url and background all non-empty; the share itself
            // sends nick, motto, url and photo.
            if (!(StringUtils.isEmpty(detailBean.getNick()) || StringUtils.isEmpty(detailBean.getMotto()) || StringUtils.isEmpty(detailBean
                    .getShop_url()) || StringUtils.isEmpty(detailBean.getBackground())))
            {
                Share share = new Share();
                share.showShare(HomePageActivity.this, detailBean.getNick(), detailBean.getMotto(), detailBean.getUrl(), detailBean.getPhoto());
            }
            else
            {
                AlertHelper.create1BTAlert(HomePageActivity.this, "分享失败！");
            }
        }
    };

    OnClickListener add_historyOnListener = new OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // Opens the story composer; on another user's page loadMore has replaced this
            // listener.
            Intent intent = new Intent(HomePageActivity.this, AddStoryActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Grid of thumbnails over img_uri, one cell per entry, loading img_thumb when it is not null.
     */
    class GridGoodsAdapter extends BaseAdapter implements ListAdapter
    {
        private PicBean ph;

        @Override
        public int getCount()
        {
            return img_uri.size();
        }

        @Override
        public Object getItem(int position)
        {
            return img_uri.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new Holder is made on every call but is kept only when a view is inflated; a
            // recycled view uses the holder stored in its tag.
            Holder holder = new Holder();
            View view = convertView;
            if (null == view)
            {
                view = inflater.inflate(R.layout.grid_return_detail, null);
                holder.imageView = (ImageView) view.findViewById(R.id.add_IB);
                view.setTag(holder);
            }
            else
            {
                holder = (Holder) view.getTag();
            }
            // ph is a field, so it holds the item of the latest getView call.
            ph = img_uri.get(position);

            if (ph.getImg_thumb() != null)
            {

                ImageLoader.getInstance().displayImage(ph.getImg_thumb(), holder.imageView);
            }

            return view;
        }

        private class Holder
        {
            public ImageView imageView;
        }
    }

    /**
     * Each row holds two product cells. Slot-1 data (the getters ending in 1) fills the views
     * without a suffix, and slot-2 data (ending in 2) fills the views ending in 1.
     */
    public class HpProductAdpater extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return new_productList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return new_productList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Finds both cells' views once per inflated row; getView stores the holder in the row's
         * tag for reuse.
         */
        private void fillHolder(ViewHolder h, View v)
        {
            h.heart = (TextView) v.findViewById(R.id.heart);
            h.name = (TextView) v.findViewById(R.id.name);
            h.price = (TextView) v.findViewById(R.id.price);
            h.favourite_number = (TextView) v.findViewById(R.id.favourite_number);
            h.mIcon = (ImageView) v.findViewById(R.id.grid_icon);
            h.fans_LL = (LinearLayout) v.findViewById(R.id.fans_LL);
            h.gridView_item_LL = (LinearLayout) v.findViewById(R.id.gridView_item_LL);

            h.heart1 = (TextView) v.findViewById(R.id.heart1);
            h.name1 = (TextView) v.findViewById(R.id.name1);
            h.price1 = (TextView) v.findViewById(R.id.price1);
            h.favourite_number1 = (TextView) v.findViewById(R.id.favourite_number1);
            h.mIcon1 = (ImageView) v.findViewById(R.id.grid_icon1);
            h.fans_LL1 = (LinearLayout) v.findViewById(R.id.fans_LL1);
            h.gridView_item_LL1 = (LinearLayout) v.findViewById(R.id.gridView_item_LL1);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_hp, null);
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Prices get a currency sign prefix, so "9.9" shows as "￥9.9"; an empty price leaves
            // the text as it was.
            if (StringUtils.isNotEmpty(new_productList.get(position).getProduct_price1()))
                holder.price.setText("￥" + new_productList.get(position).getProduct_price1());
            holder.name.setText(new_productList.get(position).getProduct_name1());
            holder.favourite_number.setText(new_productList.get(position).getFavorite_total1());
            if (new_productList.get(position).getProduct_img1() != null)
                ImageLoader.getInstance().displayImage(new_productList.get(position).getProduct_img1(), holder.mIcon);
            else
                holder.mIcon.setBackgroundResource(R.drawable.no_img);
            // The heart shows only when is_favorite1 is set; it is enabled for "1" and disabled
            // for any other number.
            if (StringUtils.isNotEmpty(new_productList.get(position).getIs_favorite1()))
            {
                holder.heart.setVisibility(View.VISIBLE);
                if (Integer.parseInt(new_productList.get(position).getIs_favorite1()) == 1)
                {
                    holder.heart.setEnabled(true);
                }
                else
                    holder.heart.setEnabled(false);
            }
            // The listeners capture position and read new_productList at tap time; a type of "1"
            // means the product is currently a favorite.
            holder.fans_LL.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    String type;
                    if (Integer.parseInt(new_productList.get(position).getIs_favorite1()) == 1)
                        type = "1";
                    else
                        type = "0";
                    HpProductBean2 hp = new_productList.get(position);
                    productFavoriteedit1(hp, type);
                }
            });
            // Opens the product page with the slot-1 name, image and URL.
            holder.gridView_item_LL.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Intent intent = new Intent(HomePageActivity.this, WebViewHomePageActivity.class);
                    intent.putExtra("product_name", new_productList.get(position).getProduct_name1());
                    intent.putExtra("product_img", new_productList.get(position).getProduct_img1());
                    intent.putExtra("product_url", new_productList.get(position).getProduct_url1());
                    startActivity(intent);
                }
            });
            // Slot 2 is left unset on the last row of an odd count; the empty checks here and in
            // fans_LL1 cover that cell.
            if (StringUtils.isNotEmpty(new_productList.get(position).getProduct_price2()))
                holder.price1.setText("￥" + new_productList.get(position).getProduct_price2());
            holder.name1.setText(new_productList.get(position).getProduct_name2());
            holder.favourite_number1.setText(new_productList.get(position).getFavorite_total2());
            if (new_productList.get(position).getProduct_img2() != null)
                ImageLoader.getInstance().displayImage(new_productList.get(position).getProduct_img2(), holder.mIcon1);
            else
                holder.mIcon1.setBackgroundResource(R.drawable.no_img);
            if (StringUtils.isNotEmpty(new_productList.get(position).getIs_favorite2()))
            {
                holder.heart1.setVisibility(View.VISIBLE);
                if (Integer.parseInt(new_productList.get(position).getIs_favorite2()) == 1)
                {
                    holder.heart1.setEnabled(true);
                }
                else
                    holder.heart1.setEnabled(false);
            }
            holder.gridView_item_LL1.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Intent intent = new Intent(HomePageActivity.this, WebViewHomePageActivity.class);
                    intent.putExtra("product_url", new_productList.get(position).getProduct_url2());
                    intent.putExtra("product_name", new_productList.get(position).getProduct_name2());
                    intent.putExtra("product_img", new_productList.get(position).getProduct_img2());
                    startActivity(intent);
                }
            });
            holder.fans_LL1.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    String type;
                    // An empty is_favorite2, as in an unset slot 2, returns before parseInt runs.
                    if (StringUtils.isEmpty(new_productList.get(position).getIs_favorite2()))
                        return;
                    if (Integer.parseInt(new_productList.get(position).getIs_favorite2()) == 1)
                        type = "1";
                    else
                        type = "0";
                    HpProductBean2 hp = new_productList.get(position);
                    productFavoriteedit2(hp, type);
                }
            });

            return convertView;
        }

        class ViewHolder
        {
            protected TextView heart;
            protected TextView name;
            protected TextView favourite_number;
            protected TextView price;
            protected ImageView mIcon;
            LinearLayout fans_LL;
            LinearLayout gridView_item_LL;

            protected TextView heart1;
            protected TextView name1;
            protected TextView favourite_number1;
            protected TextView price1;
            protected ImageView mIcon1;
            LinearLayout fans_LL1;
            LinearLayout gridView_item_LL1;
        }
    }

    /**
     * One row per story in mList, showing date, location, tags, text, counts and pictures, with
     * buttons for favorite, delete, comments and detail.
     */
    public class StoryAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.fragment_homepage_story_item, null);
                holder = new ViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.localtion = (TextView) convertView.findViewById(R.id.localtion);
                holder.tag_text = (TextView) convertView.findViewById(R.id.tag_text);
                holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
                holder.favorite_num = (TextView) convertView.findViewById(R.id.favorite_num);
                holder.discuss_num = (TextView) convertView.findViewById(R.id.discuss_num);
                holder.favorite_text = (TextView) convertView.findViewById(R.id.favorite_text);
                holder.delete_LL = (LinearLayout) convertView.findViewById(R.id.delete_LL);
                holder.favuor_LL = (LinearLayout) convertView.findViewById(R.id.favuor_LL);
                holder.discuss_LL = (LinearLayout) convertView.findViewById(R.id.discuss_LL);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);
                holder.time_RL = (RelativeLayout) convertView.findViewById(R.id.time_RL);
                holder.content_LL = (LinearLayout) convertView.findViewById(R.id.content_LL);
                holder.comment_RL = (RelativeLayout) convertView.findViewById(R.id.comment_RL);
                holder.images = (NineGridlayout) convertView.findViewById(R.id.iv_ngrid_layout);
                holder.iv_oneimage = (CustomImageView) convertView.findViewById(R.id.iv_oneimage);

                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
            // add_time is formatted by TimeUtil.handTime; empty values clear the text so that
            // recycled rows don't keep an old date.
            if (StringUtils.isNotEmpty(mList.get(position).getAdd_time()))
                holder.date.setText(TimeUtil.handTime(mList.get(position).getAdd_time()));
            else
                holder.date.setText("");
            if (StringUtils.isNotEmpty(mList.get(position).getLocation()))
                holder.localtion.setText(mList.get(position).getLocation());
            else
                holder.localtion.setText("");
            {
                // Tags are joined as "#name" pieces, the leading "#" is cut and then added back,
                // so tags a and b show "#a#b". A null tag list leaves tag_text as it was.
                StringBuffer sb = new StringBuffer();
                if (mList.get(position).getTag() != null)
                {
                    if (mList.get(position).getTag().size() > 0)
                    {
                        for (int i = 0; i < mList.get(position).getTag().size(); i++)
                        {
                            sb.append("#" + mList.get(position).getTag().get(i).getTag_name());
                            tag_textString = sb.toString().substring(1);
                            holder.tag_text.setVisibility(View.VISIBLE);
                            holder.tag_text.setText("#" + tag_textString);
                        }
                    }
                    else
                    {
                        holder.tag_text.setVisibility(View.GONE);
                    }
                }
            }

            if (StringUtils.isNotEmpty(mList.get(position).getMessage()))
                holder.content_text.setText(mList.get(position).getMessage());
            else
                holder.content_text.setText("");
            if (StringUtils.isNotEmpty(mList.get(position).getFavorite_total()))
                holder.favorite_num.setText(mList.get(position).getFavorite_total());
            else
                holder.favorite_num.setText("0");
            if (StringUtils.isNotEmpty(mList.get(position).getComment_total()))
                holder.discuss_num.setText(mList.get(position).getComment_total());
            else
                holder.discuss_num.setText("0");

            // No pictures hide both image views; exactly one uses the single sized view; two or
            // more go to the nine-cell grid.
            if (listIsEmpty(mList.get(position).getPic()))
            {
                holder.images.setVisibility(View.GONE);
                holder.iv_oneimage.setVisibility(View.GONE);
            }
            else if (mList.get(position).getPic().size() == 1)
            {
                // The picture list rides on the view's tag, so a click opens ImagePagerActivity at
                // index 0 with the list last bound to this view.
                holder.iv_oneimage.setTag(mList.get(position).getPic());
                holder.iv_oneimage.setVisibility(View.VISIBLE);
                holder.images.setVisibility(View.GONE);
                final ViewHolder holder1 = holder;
                handlerOneImage(holder1, mList.get(position).getPic().get(0));

                holder.iv_oneimage.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        @SuppressWarnings("unchecked")
                        ArrayList<PicBean> list = (ArrayList<PicBean>) holder1.iv_oneimage.getTag();
                        Intent intent = new Intent(HomePageActivity.this, ImagePagerActivity.class);

                        intent.putExtra("pics", list);
                        intent.putExtra("position", 0);
                        startActivity(intent);
                    }
                });
            }
            else
            {
                holder.iv_oneimage.setVisibility(View.GONE);
                holder.images.setVisibility(View.VISIBLE);
                // The cast requires getPic to return an ArrayList.
                ArrayList<PicBean> list = (ArrayList<PicBean>) mList.get(position).getPic();
                holder.images.setImagesData(list, HomePageActivity.this);
            }
            // is_favorite must parse as an integer; "1" enables favorite_text and any other number
            // disables it.
            if (Integer.parseInt(mList.get(position).getIs_favorite()) == 1)
            {
                holder.favorite_text.setEnabled(true);
            }
            else
                holder.favorite_text.setEnabled(false);
            holder.favuor_LL.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Removes the favorite when it is set and adds it otherwise; either success
                    // reloads the stories from page 1 through refreshData.
                    if (Integer.parseInt(mList.get(position).getIs_favorite()) == 1)
                    {
                        MyNet.Inst().delFavorite(HomePageActivity.this, token, merchant_id, user_id, mList.get(position).getId(), new ApiCallback()
                        {
                            @Override
                            public void onNetError(String data)
                            {
                            }

                            @Override
                            public void onDataSuccess(JSONObject data)
                            {
                                refreshData();
                            }

                            @Override
                            public void onDataError(JSONObject data)
                            {
                                AlertHelper.create1BTAlert(HomePageActivity.this, data.getString("msg"));
                            }
                        });
                    }
                    else
                    {
                        MyNet.Inst().addFavorite(HomePageActivity.this, token, merchant_id, user_id, mList.get(position).getId(), new ApiCallback()
                        {
                            @Override
                            public void onNetError(String data)
                            {
                            }

                            @Override
                            public void onDataSuccess(JSONObject data)
                            {
                                refreshData();
                            }

                            @Override
                            public void onDataError(JSONObject data)
                            {
                                AlertHelper.create1BTAlert(HomePageActivity.this, data.getString("msg"));
                            }
                        });
                    }
                }
            });
            // Only the own page shows the delete button.
            if (isOther)
            {
                holder.delete_LL.setVisibility(View.GONE);
            }
            else
                holder.delete_LL.setVisibility(View.VISIBLE);
            holder.delete_LL.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    MyNet.Inst().DeleteTopic(HomePageActivity.this, token, merchant_id, mList.get(position).getOwner_id(),
                            mList.get(position).getId(), new ApiCallback()
                    {
                        @Override
                        public void onNetError(String data)
                        {
                        }

                        @Override
                        public void onDataSuccess(JSONObject data)
                        {
                            // position is the index captured when the row was bound; the row is
                            // dropped locally without a reload, then a broadcast built by
                            // BroadcastDefine is sent.
                            mList.remove(position);
                            adpter.notifyDataSetChanged();

                            Intent intent = BroadcastDefine.createIntent(41);
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onDataError(JSONObject data)
                        {
                            AlertHelper.create1BTAlert(HomePageActivity.this, data.getString("msg"));
                        }
                    });
                }
            });
            // The comment area and the whole row both open TopicDetailActivity for the same story
            // and owner.
            holder.discuss_LL.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Intent intent = new Intent(HomePageActivity.this, TopicDetailActivity.class);
                    intent.putExtra("story_id", mList.get(position).getId());
                    intent.putExtra("owner_id", mList.get(position).getOwner_id());
                    startActivity(intent);
                }
            });
            holder.item.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Intent intent = new Intent(HomePageActivity.this, TopicDetailActivity.class);
                    intent.putExtra("story_id", mList.get(position).getId());
                    intent.putExtra("owner_id", mList.get(position).getOwner_id());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder
        {
            CircleImageView qcb;
            TextView date, localtion, tag_text, content_text, favorite_num, discuss_num;
            TextView favorite_text;
            LinearLayout delete_LL, favuor_LL, discuss_LL, item, content_LL;
            RelativeLayout time_RL, items, comment_RL;
            NineGridlayout images;
            CustomImageView iv_oneimage;
        }
    }

    /**
     * Returns true for null or empty, so callers needn't check for null before reading the size.
     */
    private boolean listIsEmpty(List list)
    {
        if (list == null || list.size() <= 0)
        {
            return true;
        }
        else
            return false;
    }

    /**
     * Working values for the load callback in handlerOneImage; they are fields, so each completed
     * load overwrites them.
     */
    int imageHeight;
    int imageWidth;
    int totalWidth;

    /**
     * Sizes the single-picture view. On models matching the Build.MODEL check the thumbnail is
     * shown as it is. Otherwise the bitmap is loaded first, its size doubled, and its longer side
     * capped at totalWidth, keeping the aspect ratio with integer division.
     */
    private void handlerOneImage(final StoryAdapter.ViewHolder viewHolder, final PicBean image)
    {

        if (Build.MODEL.trim().contains("Lenovo"))
        {
            ImageLoader.getInstance().displayImage(image.getImg_thumb(), viewHolder.iv_oneimage);
        }
        else
        {

            ScreenTools screentools = ScreenTools.instance(this);
            // totalWidth is the screen width less screentools.dip2px(80); for example, a 1080 px
            // screen with dip2px giving 240 yields 840.
            totalWidth = screentools.getScreenWidth() - screentools.dip2px(80);
            ImageLoader.getInstance().loadImage(image.getImg_thumb(), new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    imageWidth = loadedImage.getWidth() * 2;
                    imageHeight = loadedImage.getHeight() * 2;
                    // Portrait or square: cap the height. A 300x600 bitmap doubles to 600x1200,
                    // and with totalWidth 840 it becomes 420x840.
                    if (imageWidth <= imageHeight)
                    {
                        if (imageHeight > totalWidth)
                        {
                            imageWidth = imageWidth * totalWidth / imageHeight;
                            imageHeight = totalWidth;
                        }
                    }
                    else
                    {
                        // Landscape: cap the width. 500x200 doubles to 1000x400 and becomes
                        // 840x336; a doubled size within totalWidth is kept as it is.
                        if (imageWidth > totalWidth)
                        {
                            imageHeight = imageHeight * totalWidth / imageWidth;
                            imageWidth = totalWidth;
                        }
                    }

                    ViewGroup.LayoutParams layoutparams = viewHolder.iv_oneimage.getLayoutParams();
                    layoutparams.height = imageHeight;
                    layoutparams.width = imageWidth;
                    viewHolder.iv_oneimage.setLayoutParams(layoutparams);
                    viewHolder.iv_oneimage.setClickable(true);
                    // FIT_XY stretches the image into the computed box, and the same URL is then
                    // displayed into the view.
                    viewHolder.iv_oneimage.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.getInstance().displayImage(image.getImg_thumb(), viewHolder.iv_oneimage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }
            });
        }
    }
}
