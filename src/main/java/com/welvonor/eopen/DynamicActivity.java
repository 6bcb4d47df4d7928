/*
 * Screen for composing a post: the user types text, picks photos, and can optionally link goods
 * and choose a share scope; then it uploads everything as one multipart request. Photos live in
 * two lists kept index-aligned, img_uri for upload and img_list_show for thumbnails, each ending
 * in a null entry that the grid draws as the add tile. onCreate reads the session values from
 * MyApp. onActivityResult fills the photo lists, goodlist and supplier_id from the picker screens.
 * The sumit listener validates and sends through HttpMultipartPost; on success it deletes the
 * local image files and finishes with result 111.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 发动态
 * 1.上传图片，上传动态文字
 * 2.更新界面列表
 *
 */
public class DynamicActivity extends BaseActivity {
    private TextView top_tittle;
    private TextView right_text;
    private RelativeLayout left_RL;
    private TextView left_text;
    private RelativeLayout right_RL;
    private LayoutInflater inflater;
    private MyGoodsAdapter goodsAdapter;
    private MyGridView myGridView;
    int takeindex = 0;
    private List<String> take_list = new ArrayList<String>();
    private ImageView add_IB;
    private View add_pic;
    private File takefile;
    private String description_text;
    private EditText description_ET;
    private Handler mHandler;
    private int widthOffset;							//图片宽高偏移量
    private int heightOffset;
    private List<Bitmap> img_list_show = new ArrayList<Bitmap>();
    /**
     * Upload entries. This is empty until the first photo pick; after that the last element is
     * always null, matching the trailing null in img_list_show.
     */
    private ArrayList<UploadGoodsBean> img_uri = new ArrayList<UploadGoodsBean>();
    private String product="";//产品用逗号隔开
    private String merchant_id;
    private String owner_id;
    private String supplier_id = "";
    private MyApp myApp;
    private String token;
    private TextView icn;
    private MyListView listview;
    /**
     * Goods linked through SelectRelGoodActivity (request 5). This is null until that screen
     * returns, and it is replaced wholesale on each return.
     */
    private List<ShopGoodsBean> goodlist;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        // Stores the screen size in a static on Config, for code outside this activity to use.
        Config.ScreenMap = Config.getScreenSize(this, this);
        inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        mHandler = new Handler();
        // The merchant, owner and token are read once here and sent unchanged with every post from
        // this screen.
        myApp = (MyApp) getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        token = myApp.getToken();
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Seeds the grid with one null entry so it shows only the add tile before any photo is
        // picked.
        img_list_show.add(null);
    }

    /**
     * 初始化控件等
     */
    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        right_text = (TextView) findViewById(R.id.right_text);
        left_text = (TextView) findViewById(R.id.left_text);
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        right_RL = (RelativeLayout) findViewById(R.id.right_RL);
        description_ET = (EditText) findViewById(R.id.description_ET);
        add_pic = findViewById(R.id.add_pic);
        icn = (TextView) findViewById(R.id.icn);
        myGridView = (MyGridView) findViewById(R.id.MyGridView);
        goodsAdapter = new MyGoodsAdapter();
        myGridView.setAdapter(goodsAdapter);
        listview = (MyListView) findViewById(R.id.listview);
        icn.setOnClickListener(icnclick);

        top_tittle.setText("发动态");
        right_text.setText("发表");
        right_text.setOnClickListener(sumit);
        right_RL.setOnClickListener(choiceSupply);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 选择关联商品
     */
    View.OnClickListener icnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //关联商品
            Intent mIntent = new Intent(DynamicActivity.this, SelectRelGoodActivity.class);
            // Request code 5 is handled in onActivityResult, which sets goodlist and shows the
            // related-goods list.
            startActivityForResult(mIntent, 5);
        }
    };

    /**
     * 选择供应商
     */
    View.OnClickListener choiceSupply = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(DynamicActivity.this, SelectShareActivity.class);
            // Request code 6 returns the share scope as the "supplier_id" extra, which overwrites
            // supplier_id.
            startActivityForResult(mIntent, 6);
        }
    };

    /**
     * Reads the description_text field rather than the EditText, so the caller must copy the
     * trimmed input into it first, as sumit does. Shows an alert and returns false when the text
     * is null or empty.
     */
    protected boolean check() {
        boolean f = true;
        if (StringUtils.isEmpty(description_text)) {
            f = false;
            AlertHelper.create1BTAlert(this, "请完整信息");
        }
        return f;
    }

    /**
     * 发表点击了
     */
    View.OnClickListener sumit = new View.OnClickListener() {
        private String supplier_ids;
        // These fields belong to the listener, not to one click, so their values persist between
        // clicks.
        private String products;

        @Override
        public void onClick(View v) {
            description_text = description_ET.getText().toString().trim();
            boolean f = check();
            if (f) {
                // A size of 0 or 1 means no photo: either nothing was picked yet, or only the
                // trailing null placeholder is left.
                if (img_uri.size() <= 1) {
                    AlertHelper.create1BTAlert(DynamicActivity.this, "请添加图片");
                } else if (img_uri.size() < 11) {
                    StringBuffer self_buffer = new StringBuffer();
                    // Builds a leading-comma list and strips the first comma. For example, ids 3
                    // and 7 give ",3,7", so products becomes "3,7". products is assigned only
                    // inside this loop.
                    for (int i = 0; goodlist != null && i < goodlist.size(); i++) {
                        self_buffer.append("," + goodlist.get(i).getProduct_id());
                        products = self_buffer.toString().substring(1);
                    }
                    // The supplier sent is the chosen share scope, else the owner of the first related good.
                    supplier_ids = StringUtils.isEmpty(supplier_id) && goodlist != null && !goodlist.isEmpty() ? goodlist.get(0).getOwner_id() : supplier_id;
                    UrlBean urlBean = MyNet.Inst().AddTopic(DynamicActivity.this, token, merchant_id, owner_id, supplier_ids, description_text, products);
                    // The form carries the request's version, time and nonce from the UrlBean next
                    // to the post fields, so both are built from the same AddTopic call.
                    Map<String, String> map = new HashMap<>();
                    map.put("version", urlBean.getVersion());
                    map.put("time", urlBean.getTime());
                    map.put("noncestr", urlBean.getNoncestr());

                    map.put("token", token);
                    map.put("merchant_id", merchant_id);
                    map.put("owner_id", owner_id);
                    map.put("supplier_id", supplier_ids);
                    map.put("content", description_text);
                    map.put("product", products);


                    final CustomAlertDialog dialog = new CustomAlertDialog(DynamicActivity.this);
                    // Photos go under the "FILES" part name. img_uri still holds its trailing
                    // null, so null entries are left to HttpMultipartPost.
                    HttpMultipartPost post = new HttpMultipartPost(DynamicActivity.this, dialog, urlBean.getApiUri(), "FILES", img_uri, map, new UploadCallback() {
                        @Override
                        public void onSuccessData(JSONObject jb) {
                            // After a successful post, every picked image path is deleted from the
                            // device; null entries are skipped.
                            for (int i = 0; i < img_uri.size(); i++) {
                                if (img_uri.get(i) != null) {
                                    DeleteFolder(img_uri.get(i).getUrl());
                                }
                            }
                            AlertHelper.create1BTAlert(DynamicActivity.this, "发布成功");
                            // Sets result code 111 before finish() so the calling screen receives
                            // it.
                            setResult(111);
                            finish();
                        }

                        @Override
                        public void onEorrData(JSONObject jb) {
                            AlertHelper.create1BTAlert(DynamicActivity.this, jb.getString("msg"));
                        }
                    });
                    // The request starts only here. The callbacks above run once the upload
                    // completes.
                    post.execute();

                } else {
                    Toast.makeText(DynamicActivity.this, "最多上传9张", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 删除以该文件夹及此文件夹下面的所有文件
     *
     * @param sPath
     */
    public void DeleteFolder(String sPath) {
        // A missing path is ignored. A plain file is removed directly, and a directory is removed
        // with everything under it.
        File file = new File(sPath);
        if (!file.exists()) {
        } else { // 判断是否为文件
            if (file.isFile()) {
                deleteFile(sPath);
            } else { // 为目录时调用删除目录方法
                deleteDirectory(sPath);
            }
        }
    }

    @Override
    public boolean deleteFile(String sPath) {
        File file = new File(sPath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        return false;
    }

    public void deleteDirectory(String sPath) {
        // Children are deleted first because File.delete only removes empty directories; the
        // directory itself goes last.
        File dirFile = new File(sPath);
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                deleteFile(files[i].getAbsolutePath());
            } else {
                deleteDirectory(files[i].getAbsolutePath());
            }
        }
        dirFile.delete();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Photos picked with request code 0 (the picker's file paths) go on as case 4's
                // "filepaths".
                if (data == null) break;
                Bundle extras = data.getExtras();
                List<String> photos = (List<String>) extras.getSerializable("photos");
                // An early return here also skips super.onActivityResult at the end of the method.
                if (photos == null || photos.isEmpty()) return;
                ArrayList<String> paths = new ArrayList<String>();
                paths.clear();
                for (int i = 0; i < photos.size(); i++) {
                    paths.add(photos.get(i));
                }
                // There is no break after this case, so control falls into case 4 with the extras
                // just added.
                data.putStringArrayListExtra("filepaths", paths);

            case 4://多选图片
                if (data != null) {
                    // Drops the trailing null so that new paths are appended after the existing
                    // photos. For example, [a, b, null] plus pick c gives [a, b, c] here and [a,
                    // b, c, null] after the placeholder is re-added.
                    if (img_uri.size() > 0) img_uri.remove(img_uri.size() - 1);
                    img_list_show.clear();
                    // The picker's paths are appended, so earlier picks are kept.
                    ArrayList<String> paths_new = data.getStringArrayListExtra("filepaths");
                    for (int i = 0; i < paths_new.size(); i++) {
                        img_uri.add(new UploadGoodsBean(paths_new.get(i), false));
                    }
                    // Thumbnails are rebuilt for all photos, not just the new ones, and are
                    // decoded at the add tile's measured size from the grid's layout listener.
                    for (int i = 0; i < img_uri.size(); i++) {
                        if (img_uri.get(i) != null) {
                            Bitmap bitmap = convertToBitmap(img_uri.get(i).getUrl(), widthOffset, heightOffset);
                            img_list_show.add(bitmap);
                        }
                    }
                    // Both lists get their null placeholder back together, keeping the two lists
                    // index-aligned for the grid's delete handler.
                    img_list_show.add(null);//添加最后一张空白图片
                    img_uri.add(null);
                    goodsAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if (data != null) {
                    ArrayList<List<ShopGoodsBean>> elm = (ArrayList<List<ShopGoodsBean>>) data.getExtras().get("image_list");
                    if (elm != null) {
                        listview.setVisibility(View.VISIBLE);
                        // Only the first list inside the "image_list" extra is used. It replaces
                        // any goods linked before.
                        goodlist = elm.get(0);
                        updata();
                    }
                }
                break;
            case 6://分享范围
                // The value can be null if the extra is absent. sumit's StringUtils.isEmpty check
                // treats null like an empty string.
                if (data != null) supplier_id = data.getStringExtra("supplier_id");
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updata() {
        // A new adapter is set each time, so the list redraws from the current goodlist.
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
    }

    /**
     * Rows for the linked goods: each row shows the image, the name and a delete control.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodlist != null ? goodlist.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return goodlist != null ? goodlist.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.realtion_item, null);
                holder = new ViewHolder();
                holder.items = (RelativeLayout) convertView.findViewById(R.id.items);
                holder.img = (CircleImageView) convertView.findViewById(R.id.img);
                holder.good_name = (TextView) convertView.findViewById(R.id.good_name);
                holder.del = (TextView) convertView.findViewById(R.id.del);
                holder.xian=convertView.findViewById(R.id.xian);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (goodlist != null) {
                ImageLoader.getInstance().displayImage(goodlist.get(position).getSpic(), holder.img);
                holder.good_name.setText(goodlist.get(position).getName());
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the first element equal to the good at this position, then
                        // refreshes, which rebinds the remaining rows with their new positions.
                        goodlist.remove(goodlist.get(position));
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    class ViewHolder {
        RelativeLayout items;
        CircleImageView img;
        TextView good_name;
        View del;
        View xian;
    }
    /**
     * 选择的图片列表
     */
    class MyGoodsAdapter extends BaseAdapter implements ListAdapter {
        @Override
        public int getCount() {
            return img_list_show.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = inflater.inflate(R.layout.grid_last_item, null);
            add_IB = (ImageView) view.findViewById(R.id.add_IB);
            ImageView delete_IV = (ImageView) view.findViewById(R.id.delete_IV);
            try {
                // Records the cell image's size once, after layout, then unregisters. These values
                // become the target size for thumbnails decoded in onActivityResult.
                add_IB.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        widthOffset = add_IB.getWidth();      //获得组件宽高偏移量
                        heightOffset = add_IB.getHeight();
                        // Before Jelly Bean, the listener can only be removed through the older
                        // method name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            add_IB.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            add_IB.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            } catch (Exception e) {
            }
            // The last position always holds the null placeholder, so it is drawn as the add tile
            // with no delete button.
            if (position == (img_list_show.size() - 1)) {
                delete_IV.setVisibility(View.GONE);
                add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
                add_IB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //调用相册选择图片
                        CommonUtils.launchActivityForResult(DynamicActivity.this, PhotoSelectorActivity.class, 0);
                    }
                });
            } else {
                add_IB.setImageBitmap(img_list_show.get(position));
                //加载图片
                delete_IV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the same index from both lists keeps them aligned, because the
                        // null placeholder sits last in each. The photo's file is then deleted
                        // from storage.
                        String img_url = img_uri.remove(position).getUrl();
                        img_list_show.remove(position);
                        DeleteFolder(img_url);
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

        class ViewHolder {
            ImageView add_IB;
            ImageView delete_IV;
            TextView account_TV, sku_TV;
            View LL;
        }

    }

    /**
     * Decodes an image at roughly the target size, then stretches it to exactly w by h without
     * keeping the aspect ratio. Returns null if the file can't be decoded.
     */
    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image's dimensions, without allocating pixels.
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
// 获取这个图片的宽和高
        BitmapFactory.decodeFile(path, opts);
// 计算缩放比
        int width = opts.outWidth;
        int height = opts.outHeight;
        float scaleWidth = 0.f, scaleHeight = 0.f;
        // An image already within w and h keeps a scale of 0. BitmapFactory treats an inSampleSize
        // below 1 as 1, so it is decoded at full size.
        if (width > w || height > h) {
            scaleWidth = ((float) width) / w;
            scaleHeight = ((float) height) / h;
        }
        opts.inJustDecodeBounds = false;
        // Uses the larger ratio, truncated. For example, 4000x3000 into 200x200 gives ratios 20
        // and 15, so inSampleSize is 20 and the image decodes at 200x150 before being scaled to
        // 200x200.
        float scale = Math.max(scaleWidth, scaleHeight);
        opts.inSampleSize = (int) scale;
        // The decoded bitmap is kept in a local while it is scaled. The value returned is the new scaled bitmap.
        Bitmap src = BitmapFactory.decodeFile(path, opts);
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(src);
        if (src == null) return null;
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
