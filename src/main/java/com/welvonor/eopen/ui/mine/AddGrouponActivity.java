/*
 * Screen for creating a group-buy (拼团) campaign: the user names it, picks start and end times, one
 * goods item, an optional cropped cover image, a price, a commission and a group size, then
 * submits. Picker results come back through onActivityResult keyed by request code and fill
 * product_ids, mygoodlist, img_uri and activity_logo, which next_click later reads together with
 * the text inputs. Submission goes through MyNet as a plain API call when no cover image is held,
 * or as a multipart upload carrying the image otherwise. The top-left control, the back button and
 * the success alerts all return result code 187 with an is_success extra. Local cover files are
 * deleted after a successful upload and again when the activity is destroyed.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CouponBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DateTimePickDialogUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建拼团
 */
public class AddGrouponActivity extends BaseActivity {
    private MyApp myApp;
    private SharedPreferences sp;
    private ArrayList<CouponBean> level_list = new ArrayList<CouponBean>();//下发级别数据
    private ArrayList<CouponBean> fields_list = new ArrayList<CouponBean>();//已选择下发级别数据
    private View start_RL;
    private View end_RL;
    private View next_bt;
    private TextView start_text;
    private TextView end_text;
   private EditText groupon_name; //输入拼团名字

    /**
     * token and merchant_id are captured once in onCreate from MyApp and sent with every request
     * this screen makes.
     */
    private String token;
    private String merchant_id;
    private EditText groupon_price_ET;//拼团价
    private String tprice = "";//拼团价
    private SwitchButton switch_brocast;
    /**
     * Sent as the broadcast parameter; it starts at "1" because initView sets the switch checked,
     * and the switch listener keeps the two in step.
     */
    private String broadcast = "1";//1开启 0关闭
    private EditText pepnum_ET;//成团人数
    private String ticheng = "" ;
    private String pepnum = "" ;
    private ImageView activity_delete_IV;
    private EditText prefix_ET;//卡号前缀
    private EditText password_ET;//支付密码
    private View rule_RL;
    private TextView level_title;//级别
    /**
     * Comma-joined agent levels built from the level picker reply (request 111); empty when
     * nothing is chosen. It is included in the multipart form fields.
     */
    private String level_ids = ""; //id集合
    /**
     * title, the times, the price, the commission and the group size are overwritten from the
     * inputs on each submit click.
     */
    private String title ;
    private String start_time ;
    private String end_time ;
    /**
     * Set from the goods picker reply (request 4) and sent under the key product_id.
     */
    private String product_ids ;
    private String initStartDateTime ;
    private String initEndDateTime ;
    /**
     * Reported to the caller with result code 187; it becomes true only after the server accepts
     * the campaign.
     */
    private Boolean is_success = false ;
    /**
     * Filled from the goods picker reply; its first entry supplies the thumbnail.
     */
    public ArrayList<ShopGoodsBean> mygoodlist = new ArrayList<>(); //商品添加数据
    /**
     * Holds at most one entry, the cropped cover file, because the crop result clears it before
     * adding. Its size decides which submit path next_click takes.
     */
    private ArrayList<UploadGoodsBean> img_uri =  new ArrayList<>();//图片数据


    private View range_name_RL;

    private EditText master_coupon_ET; //提成


    private View substract_LL;

    private View goods_RL; //商品
    private ImageView goods_iv; //商品图片
    private TextView goods_title;//商品标题

    private TextView activity_title; //封面标题

    private View activity_RL;  //封面选择
    private ImageView activity_iv; //封面图片
    /**
     * Absolute path of the current cropped cover file; each new crop is compared with it so an
     * unchanged path is not deleted.
     */
    private String activity_logo; //封面路径


   // 限制小数点后最多两位
    static InputFilter lengthfilter = new InputFilter() {
        // Returns null to accept the edit as typed, or a shortened copy of the inserted text when
        // the edit would leave more than DECIMAL_DIGITS digits after the dot. Deletions arrive
        // with an empty source and pass untouched.
        public CharSequence filter(CharSequence source, int start, int end1, Spanned dest, int dstart, int dend) {
            CharSequence sequence = null;
            if (!"".equals(source.toString())){
                String text = dest.toString();
                int dot = text.indexOf('.');
                if (dot >= 0 && dstart > dot){
                    // Counts the digits after the first dot that remain once the replaced range is
                    // removed, plus the characters being inserted there. For "12.34" with one typed
                    // digit that is 2 + 1 - 2 = 1, so one character is cut from the typed input.
                    // Edits before the dot are not limited.
                    int dec = text.length() - dot - 1 - (dend - dstart) + (end1 - start) - DECIMAL_DIGITS;
                    if(dec>0){
                        sequence = source.subSequence(start, Math.max(start, end1-dec));
                    }
                }
            }
            return  sequence;
        }
    };
    /**
     * This is a compile-time constant, so the filter above sees 2 even though the filter field is
     * initialised first.
     */
    private static final int DECIMAL_DIGITS = 2;

    Field mField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgroupon);
        Config.ScreenMap = Config.getScreenSize(this, this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        // MyApp is the application object; the token and merchant id are read once here and never
        // refreshed while the screen is open.
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        initView();
    }

    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("创建拼团");
        // Returns result 187 with the current is_success so the caller can tell whether a campaign
        // was created before the screen closed.
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("is_success", is_success);
                setResult(187, intent);
                finish();
            }
        });

        start_RL = findViewById(R.id.start_RL);
        end_RL = findViewById(R.id.end_RL);
        next_bt = findViewById(R.id.next_bt);

        range_name_RL = findViewById(R.id.range_name_RL);

        substract_LL = findViewById(R.id.substract_LL);

        goods_RL = findViewById(R.id.goods_RL);
        goods_title = (TextView)findViewById(R.id.goods_title);
        activity_title = (TextView)findViewById(R.id.activity_title);
        goods_iv = (ImageView)findViewById(R.id.goods_iv);

        activity_RL = findViewById(R.id.activity_RL);
        groupon_price_ET = (EditText)findViewById(R.id.groupon_price);




        activity_iv = (ImageView)findViewById(R.id.activity_iv);
        activity_delete_IV = (ImageView)findViewById(R.id.activity_delete_IV);

        start_text = (TextView) findViewById(R.id.start_text);
        end_text = (TextView) findViewById(R.id.end_text);

        groupon_name = (EditText) findViewById(R.id.groupon_name); //输入拼团名字
        master_coupon_ET = (EditText)findViewById(R.id.master_coupon);

        pepnum_ET = (EditText)findViewById(R.id.pepnum_ET);
        prefix_ET = (EditText)findViewById(R.id.prefix_ET);


        rule_RL = findViewById(R.id.rule_RL);
        level_title = (TextView)findViewById(R.id.level_title);

        switch_brocast = (SwitchButton)findViewById(R.id.switch_brocast);
        switch_brocast.setChecked(true);

        // Both money inputs share one static filter limiting them to two decimal places; the
        // filter keeps no state between calls, so sharing it is possible.
        groupon_price_ET.setFilters(new InputFilter[] { lengthfilter });
        master_coupon_ET.setFilters(new InputFilter[] {lengthfilter});


        next_bt.setOnClickListener(next_click);

        goods_RL.setOnClickListener(sheetGoods_click);
        activity_RL.setOnClickListener(sheetActivity_click);

        switch_brocast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    broadcast = "1";
                } else {
                    broadcast =  "0";
                }
            }
        });

        start_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Each open seeds the picker with the current time rather than the previously
                    // picked value. The chosen value is written into start_text, which next_click
                    // reads back as start_time. Any exception from the picker is swallowed.
                    initStartDateTime = getTimeByCalendar();
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                            AddGrouponActivity.this, initStartDateTime);
                    dateTimePicKDialog.dateTimePicKDialog(start_text);

                } catch (Exception e) {
                }
            }
        });

        end_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    initEndDateTime = getTimeByCalendar();
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                            AddGrouponActivity.this, initEndDateTime);
                    dateTimePicKDialog.dateTimePicKDialog(end_text);

                } catch (Exception e) {
                }
            }
        });

        // Levels are fetched in the background as soon as the views are wired; the list stays
        // empty on any failure because both error callbacks do nothing.
        couponLevels();
    }
    private void couponLevels() {
        MyNet.Inst().couponLevels(this, token, merchant_id, new ApiCallback() {
            @Override
            public void onNetError(String data) { }

            @Override
            public void onDataSuccess(JSONObject data) {
                // The response's data field holds a JSON array string that is parsed into
                // CouponBean entries and appended without clearing the list.
                level_list.addAll(JSON.parseArray(data.getString("data"), CouponBean.class));
            }

            @Override
            public void onDataError(JSONObject data) { }
        });
    }

    /**
     * Returns true only when all seven values are non-empty; the cover image and the level
     * selection are not required here.
     */
    private Boolean checkString(String title,String start_time,String end_time,
                                     String product_ids,String tprice,String pepnum,String ticheng) {
        return (StringUtils.isNotEmpty(title)
                && StringUtils.isNotEmpty(start_time)
                && StringUtils.isNotEmpty(end_time)
                && StringUtils.isNotEmpty(product_ids)
                && StringUtils.isNotEmpty(tprice)
                && StringUtils.isNotEmpty(pepnum)
                && StringUtils.isNotEmpty(ticheng));
    }


    View.OnClickListener sheetGoods_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Request code 4: the picker is limited to one item and handed the is_tuan and
            // is_classify flags. Its reply is handled in onActivityResult.
            Intent intent = new Intent(AddGrouponActivity.this, SelectGoodsActivity.class);
            intent.putExtra("myselectNumber", 1); //个数
            intent.putExtra("is_tuan", true);
            intent.putExtra("is_classify", true);
            startActivityForResult(intent, 4);
        }
    };


    View.OnClickListener sheetActivity_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sheet button 0 opens the camera and button 1 the gallery; other indexes and
            // cancelling do nothing.
            ActionSheet.showPhotoSheet(AddGrouponActivity.this, new ActionSheet.OnActionSheetSelected() {
                @Override
                public void onClick(int whichButton) {
                    switch (whichButton) {
                        case 0:
                            showTakePicture();
                            break;

                        case 1:
                            showChoosePicture();
                            break;

                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });
        }
    };


    private void showTakePicture() {
        // The output URI is kept in a static field of ImageUtils because a camera given
        // EXTRA_OUTPUT writes to that URI and need not return it in the result intent.
        ImageUtils.imageUriFromCamera = ImageUtils.createImagePathUri(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);

        startActivityForResult(intent, ImageUtils.GET_IMAGE_BY_CAMERA);
    }

    private void showChoosePicture() {
        // Request code 1; the picked image's URI comes back in the result data and goes straight
        // to cropping.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");

        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch fills state that next_click or the views read later; super is still called
        // at the end for every request code.
        switch (requestCode) {
            case 1:
                // A null intent means nothing was picked, so cropping is skipped.
                if (data != null)
                    ImageUtils.cropImage(this, data.getData(), true);
                break;

            case ImageUtils.GET_IMAGE_BY_CAMERA:
                // Cropping runs only when the camera reported RESULT_OK, because the URI was
                // created before the camera ran and may point to nothing.
                if (ImageUtils.imageUriFromCamera != null && resultCode == RESULT_OK) {
                    ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera, true);
                }
                break;

            case ImageUtils.CROP_IMAGE:
                if (ImageUtils.cropImageUri != null && data != null && resultCode == RESULT_OK) {

                    // Example: a second crop at a new path deletes the old file at activity_logo,
                    // shows the new image and stores its path. A crop that returns the same path
                    // keeps the displayed image and the file.
                    if(StringUtils.isNotEmpty(activity_logo)){
                        if(!ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri).equals(activity_logo)){
                            DeleteFileUtil.DeleteFolder(activity_logo);
                            activity_iv.setImageBitmap(convertToBitmap(ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri), 100, 100));
                            activity_logo = ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri);
                        }
                    }else{
                        activity_iv.setImageBitmap(convertToBitmap(ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri), 100, 100));
                        activity_logo = ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri);
                    }
                    // img_uri is rebuilt on every crop so its single entry always matches
                    // activity_logo.
                    img_uri.clear();
                    img_uri.add(new UploadGoodsBean(activity_logo, false));

                    // Swaps the placeholder title for the preview and its delete icon.
                    activity_iv.setVisibility(View.VISIBLE);
                    activity_delete_IV.setVisibility(View.VISIBLE);
                    activity_title.setVisibility(View.GONE);
                }
                break;

            case 4:
                if(data!=null){
                    //返回所选商品和商品id
                    mygoodlist.clear();
                    // Replaces the previous selection. Only the first item is displayed, so the
                    // reply is expected to hold at least one goods entry.
                    mygoodlist.addAll((ArrayList<ShopGoodsBean>) data.getSerializableExtra("mygoodlist"));
                    product_ids = data.getStringExtra("product_ids");
                    ImageLoader.getInstance().displayImage(mygoodlist.get(0).getSpic(), goods_iv);
                    goods_iv.setVisibility(View.VISIBLE);
                    goods_title.setVisibility(View.GONE);
                }
                break;
            case 111://下发级别
                if(data!=null){
                    fields_list.clear();
                    fields_list.addAll((ArrayList<CouponBean>)data.getSerializableExtra("fields_list"));
                    if(fields_list.size()>0){
                        // Names and ids are joined with a leading comma that substring(1) removes:
                        // levels named A and B with ids 3 and 5 give the label "A,B" and level_ids
                        // "3,5".
                        StringBuffer buffer = new StringBuffer();
                        StringBuffer id_buffer = new StringBuffer();
                        for(int j=0;j<fields_list.size();j++){
                            buffer.append(","+fields_list.get(j).getAgent_level_name());
                            id_buffer.append(","+fields_list.get(j).getAgent_level());
                        }
                        level_title.setText(buffer.toString().substring(1));
                        level_ids = id_buffer.toString().substring(1);
                    }else{
                        level_title.setText("请选择下发级别");
                        level_ids = "";
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Decodes in two passes. The first reads only the dimensions; the second decodes with a sample
     * size taken from the larger ratio of image size to target size. The result is then stretched
     * to exactly w by h.
     */
    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 这里设置高质量

        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;

        int height = opts.outHeight;

        float scaleWidth = 0.f, scaleHeight = 0.f;

        // When the image already fits, both scales stay 0, so inSampleSize becomes 0, which
        // BitmapFactory treats as 1 (full size).
        if (width > w || height > h) {

            scaleWidth = ((float) width) / w;

            scaleHeight = ((float) height) / h;

        }

        opts.inJustDecodeBounds = false;

        float scale = Math.max(scaleWidth, scaleHeight);

        // Example: a 400x300 file with a 100x100 target gives scales 4 and 3, so inSampleSize 4
        // decodes about 100x75 before the final stretch. The cast truncates, so a scale of 2.5
        // becomes 2.
        opts.inSampleSize = (int)scale;

        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        // decodeFile returns null for a missing or unreadable file, and that null is passed on
        // instead of reaching createScaledBitmap.
        if (decoded == null) {
            return null;
        }

        return Bitmap.createScaledBitmap(decoded, w, h, true);

    }


    /**
     * Builds the current local time as year年month月day日 hour:minute with no zero padding, so minute
     * 5 shows as 5, not 05.
     */
    public String getTimeByCalendar() {
        String calendarTimeStr = null;

        // 获取Calendar对象（默认使用系统当前时间）
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);// 获取系统年份
        int month = cal.get(Calendar.MONTH) + 1;// 获取系统月份(Calendar对象返回的值是比实际少1的，所以加1)
        int day = cal.get(Calendar.DAY_OF_MONTH);// 获取系统日份
        // 24小时制
        int hour_24 = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // 注意此处返回的值范围是：1~7，其中1代表星期天，2代表星期一，以此类推
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        calendarTimeStr = year + "年" + month + "月" + day + "日 " + hour_24+":"+minute;
        return calendarTimeStr;
    }


    /**
     * 下一步
     */
    View.OnClickListener next_click = new View.OnClickListener() {
        // Both dialogs are fields of the listener so the async callbacks can dismiss or use them
        // after onClick has returned.
        private CustomAlertDialog progressDialog;
        private Dialog windowsBar;

        @Override
        public void onClick(View v) {
            // Inputs are re-read on every click and overwrite the activity fields that both
            // request paths send.
            title = groupon_name.getText().toString().trim();
            start_time = start_text.getText().toString().trim();
            end_time = end_text.getText().toString().trim();
            tprice = groupon_price_ET.getText().toString().trim();
            ticheng = master_coupon_ET.getText().toString().trim();
            pepnum = pepnum_ET.getText().toString().trim();
            if(checkString(title,start_time,end_time,product_ids,tprice,pepnum,ticheng)){
                // With no cover image, the campaign is sent as a plain API call behind a blocking
                // progress bar that every callback dismisses.
                if(img_uri.size()==0){
                    windowsBar = ProgressBarHelper.createWindowsBar(AddGrouponActivity.this);
                    MyNet.Inst().pintuanadd(AddGrouponActivity.this, token, merchant_id, title, tprice, ticheng,
                                start_time, end_time, product_ids, pepnum, broadcast, new ApiCallback() {
                                @Override
                                public void onNetError(String data) {
                                    windowsBar.dismiss();
                                }

                                @Override
                                public void onDataSuccess(JSONObject data) {
                                    windowsBar.dismiss();
                                    AlertHelper.create1BTAlert(AddGrouponActivity.this, data.getString("msg"), new AlertCallback() {
                                        @Override
                                        public void onConfirm(String data) {

                                            // On this path is_success is set only when the user
                                            // confirms the success alert, and it is then returned
                                            // with result code 187.
                                            is_success = true ;
                                            Intent intent = new Intent();
                                            intent.putExtra("is_success", is_success);
                                            setResult(187, intent);
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }

                                @Override
                                public void onDataError(JSONObject data) {
                                    windowsBar.dismiss();
                                    AlertHelper.create1BTAlert(AddGrouponActivity.this, data.getString("msg"));
                                }
                            });
                } else{
                    // With a cover image, MyNet supplies a UrlBean whose version, time, noncestr
                    // and API URI are copied into a multipart form alongside the same fields. The
                    // image list is sent under the part name pic.
                    UrlBean urlBean = MyNet.Inst().pintuanadd(token, merchant_id, title, tprice, ticheng,
                            start_time, end_time, product_ids, pepnum, level_ids, broadcast);

                    Map<String, String> map = new HashMap<>();
                    map.put("version", urlBean.getVersion());
                    map.put("time", urlBean.getTime());
                    map.put("noncestr", urlBean.getNoncestr());
                    map.put("token", token);
                    map.put("merchant_id", merchant_id);
                    map.put("title", title);
                    map.put("tprice", tprice);
                    map.put("ticheng", ticheng);
                    map.put("start_time", start_time);
                    map.put("end_time", end_time);
                    map.put("product_id", product_ids);
                    map.put("pepnum", pepnum);
                    map.put("level_ids", level_ids);
                    map.put("broadcast", broadcast);

                    progressDialog = new CustomAlertDialog(AddGrouponActivity.this);
                    HttpMultipartPost httpMultipartPost = new HttpMultipartPost(AddGrouponActivity.this, progressDialog, urlBean.getApiUri(), "pic", img_uri, map, new UploadCallback() {
                        @Override
                        public void onSuccessData(JSONObject data) {
                            // After a successful upload the local cover files are deleted. img_uri
                            // keeps its entries, so onDestroy runs the same deletion on those
                            // paths.
                            for(int i=0;i<img_uri.size();i++){ //删除图片
                                if (img_uri.get(i)!=null) {
                                    DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
                                }
                            }
                            // On this path is_success is set before the alert is shown, so it is
                            // already true even if the alert is never confirmed.
                            is_success = true;
                            AlertHelper.create1BTAlert(AddGrouponActivity.this,data.getString("msg"), new AlertCallback() {
                                @Override
                                public void onConfirm(String data) {
                                    Intent intent = new Intent();
                                    intent.putExtra("is_success", is_success);
                                    setResult(187,intent);
                                    finish();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                        }

                        @Override
                        public void onEorrData(JSONObject data) {
                            AlertHelper.create1BTAlert(AddGrouponActivity.this, data.getString("msg"));
                        }
                    });
                    // execute starts the upload, and its outcome arrives in the callbacks above.
                    httpMultipartPost.execute();
                }
            }else{
                AlertHelper.create1BTAlert(AddGrouponActivity.this, "请填完拼团信息");
            }
        }
    };

    /**
     * 选择下发级别
     */
    View.OnClickListener sheetLevel_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The level picker opens only after couponLevels has filled level_list; its reply
            // comes back as request 111.
            if(level_list.size()>0){
                Intent intent = new Intent(AddGrouponActivity.this,PickRangeActivity.class);
                intent.putExtra("level_list",level_list);
                intent.putExtra("is_level",true);
                intent.putExtra("name","下发级别");
                startActivityForResult(intent,111);
            }
        }
    };

    /**
     * 支付
     */
    View.OnClickListener pay_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(StringUtils.isEmpty(prefix_ET.getText().toString().trim())){
                    AlertHelper.create1BTAlert(AddGrouponActivity.this, "请填写卡号前缀");
            }else if(StringUtils.isEmpty(password_ET.getText().toString().trim())){
                    AlertHelper.create1BTAlert(AddGrouponActivity.this, "请填写支付密码");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Deletes the cover files when the screen goes away, so a cropped image that was never
        // submitted does not stay on disk.
        if(img_uri == null || img_uri.size() == 0)
            return;

        for(int i=0;i<img_uri.size();i++){ //删除图片
            if (img_uri.get(i)!=null) {
                DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Gives the same result as the top-left control: code 187 with the current is_success.
        Intent intent = new Intent();
        intent.putExtra("is_success", is_success);
        setResult(187,intent);
        finish();

        super.onBackPressed();
    }
}
