/*
 * Lets the user pick goods images to link, from either their own brands or an upstream supplier's
 * brands, and hands the picked images back to the caller. On creation two brand requests are
 * issued, one keyed by supplier_id and one by owner_id; each stores the returned list with an "all
 * brands" entry put in front. Tapping a section opens SelectGoodsActivity with that list under
 * request code 111 or 222. Its result becomes imaview, which feeds the horizontal image strip
 * through MyAdapter. upData then decides whether the button bar shows and what the ok button
 * returns.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopBandListBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectRelGoodActivity extends BaseActivity {
    private MyApp myApp;
    private Handler mHandler;
    private String owner_id, merchant_id, token;
    /**
     * Starts as "0"; getBandList sends it as the supplier key, and the help-sale tap forwards it
     * to SelectGoodsActivity.
     */
    private String supplier_id = "0";
    /**
     * Once loaded, each list holds a "全部品牌" entry with an empty brand id at index 0, followed by
     * the brands the server returned under "up".
     */
    private ArrayList<ShopBandBean> up_title_list, own_title_list;
    private  MyAdapter adapter;
    /**
     * Images picked in SelectGoodsActivity. It is null until a result arrives; MyAdapter then
     * shows zero items and upData has nothing to return.
     */
    private  List<ShopGoodsBean> imaview;
    private LinearLayout button_ll;
    private Intent intent;
    private HorizontalListView horizontalListView;
    private RelativeLayout own_tran_RL,helpsale_RL,choice_RL,recently_RL;
    private TextView own_tran_TV,own_tran_text, helpsale_TV,helpsale_sale,recently_TV,goods,qudao;

    private EditText searchcontent;
    private View contact_search, parentView, ok;
    /**
     * is_myfirst gates the retry in the own-brand click handler; getBandList sets is_first to
     * false.
     */
    Boolean is_first = true, is_myfirst = true;

    private LayoutInflater inflater;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chiocerel_good);
        inflater = getLayoutInflater();
        parentView = inflater.inflate(R.layout.activity_chiocerel_good, null);
        mHandler = new Handler();
        // Session values are read once from the application object and reused by every brand
        // request.
        myApp = (MyApp) getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        token = myApp.getToken();
        button_ll = (LinearLayout) findViewById(R.id.button_ll);
        // initData runs before initView, so both brand requests are issued before the click
        // handlers exist; the handlers still check for a null list.
        initData();
        initView();

    }

    private void initData() {
        getBandList();
        getmyBandList();
    }
    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        TextView right_text = (TextView) findViewById(R.id.right_text);
        TextView left_text = (TextView) findViewById(R.id.left_text);
        RelativeLayout left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        RelativeLayout right_RL = (RelativeLayout) findViewById(R.id.right_RL);
        ok = findViewById(R.id.ok);
        horizontalListView = (HorizontalListView)findViewById(R.id.bottomHorizontalListView);
        qudao = (TextView) findViewById(R.id.qudao);
        recently_RL = (RelativeLayout) findViewById(R.id.Recently_RL);
        recently_TV = (TextView) findViewById(R.id.Recently_TV);
        goods = (TextView) findViewById(R.id.goods);
        //自营转载

        own_tran_RL     = (RelativeLayout) findViewById(R.id.own_tran_RL);
        own_tran_TV     = (TextView) findViewById(R.id.own_tran_TV);
        own_tran_text   = (TextView) findViewById(R.id.own_tran_text);
        //帮助转载

        helpsale_RL     = (RelativeLayout) findViewById(R.id.helpsale_RL);
        helpsale_TV     = (TextView) findViewById(R.id.helpsale_TV);
        helpsale_sale   = (TextView) findViewById(R.id.helpsale_sale);
        choice_RL   = (RelativeLayout) findViewById(R.id.choice_RL);
        // The adapter is bound before any image is chosen and reports zero items until
        // onActivityResult sets imaview.
        adapter = new MyAdapter();
        horizontalListView.setAdapter(adapter);
        top_tittle.setText("选择关联商品");
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hidden at start; onActivityResult and upData show it again once a selection exists.
        button_ll.setVisibility(View.GONE);
        own_tran_RL.setOnClickListener(new View.OnClickListener() {//自营转载
            @Override
            public void onClick(View v) {
                // A size above one means at least one real brand besides the "all brands" entry.
                // For example, two brands from the server give a size of 3 and open the picker.
                if(own_title_list != null && !own_title_list.isEmpty() && own_title_list.size()>1){
                    Intent intent = new Intent(SelectRelGoodActivity.this,
                            SelectGoodsActivity.class);
                    intent.putExtra("title",own_title_list);
                    intent.putExtra("supplier_id",owner_id);
                    intent.putExtra("ziying",true);
                    startActivityForResult(intent,222);
                }else if(is_myfirst){
                    getmyBandList();
                    if(own_title_list != null && own_title_list.size() == 1){
                        AlertHelper.create1BTAlert(SelectRelGoodActivity.this,"没有品牌");
                    }
                }
            }
        });
        helpsale_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the own-brand handler, but it uses supplier_id and request code
                // 111, and no flag gates the retry.
                if(up_title_list != null && !up_title_list.isEmpty() && up_title_list.size()>1){
                    Intent intent = new Intent(SelectRelGoodActivity.this,
                            SelectGoodsActivity.class);
                    intent.putExtra("title",up_title_list);
                    intent.putExtra("supplier_id",supplier_id);
                    intent.putExtra("ziying",false);
                    startActivityForResult(intent,111);
                }else{
                    getBandList();
                    if(up_title_list != null && up_title_list.size() == 1){
                        AlertHelper.create1BTAlert(SelectRelGoodActivity.this,"没有品牌");
                    }
                }
            }
        });
        // imaview is still null here, so the button bar stays hidden and ok simply finishes.
        upData();
    }
   //上架品牌
    private void getBandList() {
        // Parses the "data" string into a ShopBandListBean and keeps only its up list. A parse
        // failure is printed, and the "all brands" insert is skipped.
        MyNet.Inst().Brandlist(SelectRelGoodActivity.this, token, merchant_id, supplier_id, new ApiCallback() {
            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    ShopBandListBean shopBandListBean = JSON.parseObject(data.getString("data"),ShopBandListBean.class);
                    up_title_list = shopBandListBean.getUp();
                    ShopBandBean bandBean = new ShopBandBean();
                    bandBean.setBrand_name("全部品牌");
                    bandBean.setBrand_id("");
                    // Put at index 0 so the picker's first entry stands for all brands; this is
                    // why the click handlers require a size above one.
                    up_title_list.add(0,bandBean);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
            }

            @Override
            public void onNetError(String data) {
                // Only one network alert is kept in netAlert, so repeated failures do not stack
                // dialogs.
                if(netAlert==null){
                    netAlert = AlertHelper.create1BTAlert(SelectRelGoodActivity.this, data);
                }
            }
        });
        // Set right after the request is issued.
        is_first = false;
    }
    private void getmyBandList() {
        // Same flow as getBandList, but keyed by owner_id and filling own_title_list for the
        // own-brand section.
        MyNet.Inst().Brandlist(SelectRelGoodActivity.this, token, merchant_id, owner_id, new ApiCallback() {
            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    ShopBandListBean shopBandListBean = JSON.parseObject(data.getString("data"),ShopBandListBean.class);
                    own_title_list = shopBandListBean.getUp();
                    ShopBandBean bandBean = new ShopBandBean();
                    bandBean.setBrand_name("全部品牌");
                    bandBean.setBrand_id("");
                    own_title_list.add(0,bandBean);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
            }

            @Override
            public void onNetError(String data) {
                if(netAlert==null){
                    netAlert = AlertHelper.create1BTAlert(SelectRelGoodActivity.this, data);
                }
            }
        });
    }
    private void upData(){
        // Both branches replace the ok listener, so the latest call decides whether ok returns a
        // selection or just closes.
        if(imaview != null){
            button_ll.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectRelGoodActivity.this,DynamicActivity.class);
                    ArrayList list = new ArrayList<>() ;
                    // The picked list becomes the single element of an outer list under
                    // "image_list". This is the same shape onActivityResult reads from
                    // SelectGoodsActivity.
                    list.add(imaview);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList ("image_list",list);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }else{
            button_ll.setVisibility(View.GONE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 comes from the help-sale picker and 222 from the own-brand picker; both are handled
        // the same way.
        switch (requestCode) {
            case 111: // 帮转图集
                if (null != data) {
                    button_ll.setVisibility(View.VISIBLE);
                    // Expects an outer list whose first element is the selected goods list. A null
                    // data intent or a missing list leaves the current selection as it is.
                    ArrayList<List<ShopGoodsBean>> list = (ArrayList<List<ShopGoodsBean>>) data
                            .getExtras().getSerializable("image_list");
                    if (null != list) {
                         imaview = list.get(0);
                        adapter.notifyDataSetChanged();
                        // upData rebinds ok so that it now returns this selection.
                        upData();
                    }
                }
                break;
            case 222: // 自营图集
                if (null != data) {
                    button_ll.setVisibility(View.VISIBLE);
                    ArrayList<List<ShopGoodsBean>> list = (ArrayList<List<ShopGoodsBean>>) data
                            .getExtras().getSerializable("image_list");
                    if (null != list) {
                        imaview = list.get(0);
                        adapter.notifyDataSetChanged();
                        upData();
                    }
                }
                break;
            default:
                break;
        }
    }
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null selection counts as zero items, so the strip is empty before the first
            // result.
            return imaview == null ? 0 : imaview.size();
        }

        @Override
        public Object getItem(int position) {
            return imaview.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = null;
            if (convertView == null) {
                View view = inflater.inflate(R.layout.image_item, null);
                image = (ImageView) view.findViewById(R.id.image);
            } else {
                image = (ImageView) convertView.findViewById(R.id.image);
            }
            // Each cell loads the item's getSpic URL through the universal image loader singleton.
            ImageLoader.getInstance().displayImage(imaview.get(position).getSpic(), image);
            return image;
        }
    }

}
