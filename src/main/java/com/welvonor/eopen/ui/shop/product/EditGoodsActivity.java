/*
 * Loads one existing product by id, shows its pictures, category, brand, price, description, flags
 * and stock rows in an edit form, and sends the edited values back. onCreate reads the intent
 * extras and calls initView, which wires the listeners and calls initData; the detail request then
 * calls getCats, which calls getBand, and that chain shares the windowsBar progress bar. img_uri
 * feeds the picture grid, the picker result and the submit, and ends in a null entry that stands
 * for the add cell. mygoods_list holds the stock rows, which the list's text watchers edit in
 * place. On submit, the rows are serialized to JSON and sent as a multipart upload if any picture
 * is local, otherwise by a plain API call.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PhotoSelectorActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BandBean;
import com.welvonor.eopen.bean.DeviceBean;
import com.welvonor.eopen.bean.LeiMuBean;
import com.welvonor.eopen.bean.MyAddGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditGoodsActivity extends BaseActivity {
	private View add_RL;
	private EditText name_ET;
	private TextView classify_TV;
	private EditText market_ET;
	private TextView band_TV;
	private EditText description_ET;
	private MyListView listview;
	private MyGridView my_goods_GV;
	
	private GridGoodsAdapter gridGoodsAdapter;
	private MyListAdapter listAdapter;
	
	/**
	 * Set to true during submit when any picture in img_uri is local; it picks the multipart
	 * upload path over the plain edit request.
	 */
	private Boolean is_edit=false;
	private Boolean is_del=false;
	/**
	 * Stock rows, one per list item; MyListAdapter writes typed text into these beans, and submit
	 * serializes the whole list into stock_list.
	 */
	private List<MyAddGoodsBean> mygoods_list=new ArrayList<MyAddGoodsBean>();
	private MyAddGoodsBean myAddGoodsBean;
	private List<LeiMuBean> leimu_list=new ArrayList<LeiMuBean>();
	private List<BandBean> band_list=new ArrayList<BandBean>();
	private LeiMuBean leiMuBean;
	private BandBean bandBean;
	/**
	 * leimu and band hold the names shown in the pick sheets, and the maps turn a picked name back
	 * into its bean; two entries with the same name share one map key, so the later one wins.
	 */
	private String[] leimu;
	private String[] band;
	private Map<String, LeiMuBean> leimu_map=new HashMap<String,LeiMuBean>();
	private Map<String, BandBean> band_map=new HashMap<String,BandBean>();
	/**
	 * cid and brand_id are the values actually sent; they start empty, are filled from the product
	 * detail, and change when the user picks a category or brand.
	 */
	private String cid = "";
	private String brand_id = "";
	/**
	 * "1" blocks adding stock rows and shows an alert instead; onCreate falls back to "0" when the
	 * extra is missing or empty.
	 */
	private String is_fx;
	
	private ImageView add_IB;
	
	/**
	 * Side length in pixels of each square picture cell, computed in initView.
	 */
	private int widthOffset;
	
	private String name_str;
	private String description_str;
	private String market_str;
	private String stock_list;
	
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private String mobile;
	private String product_id;
	private String consignee;
	
	/**
	 * Pictures in grid order: server pictures have getIsNet true, picked local files false, and
	 * the last entry is null once the list has been built, marking the add cell that getCount
	 * still counts.
	 */
	private ArrayList<UploadGoodsBean> img_uri=new ArrayList<UploadGoodsBean>();
	
	private int heightOffset;
	private Display display;
	private int takeindex=0;
	/**
	 * Paths in take_list are deleted together with the picture files in onDestroy and after a
	 * successful upload.
	 */
	private List<String> take_list=new ArrayList<String>();
	
	private LayoutInflater inflater;
	
	private Dialog windowsBar;
	private DeviceBean deviceBean;
	private ShopGoodsBean shopGoodsBean;
	/**
	 * Flag strings, "1" or "0", mirrored from the two switches and sent unchanged to the server.
	 */
	private String has_invoice="0";
	private String is_freightfree="0";
	private SwitchButton switch_invoice;
	private SwitchButton switch_express;
	private CustomAlertDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_goods);	
		inflater=LayoutInflater.from(this);
		// Stores the SDK level, parsed from the Build.VERSION.SDK string, and the screen size in
		// static Config fields.
		Config.VersionCode=Integer.valueOf(Build.VERSION.SDK);
		Config.ScreenMap=Config.getScreenSize(this, this);
		
		myApp=(MyApp) getApplicationContext(); 
		sp=myApp.getMustElement();
		token=myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		
		
		// product_id is passed to the detail, edit and picture-delete requests.
		product_id=getIntent().getStringExtra("product_id");
		is_fx=getIntent().getStringExtra("is_fx");
		if (StringUtils.isEmpty(is_fx)) {
			is_fx="0";
		}
		
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands each non-null img_uri path and each take_list path to DeleteFileUtil.DeleteFolder;
		// the null add cell is skipped, and take_list is walked only when img_uri is non-empty.
		if(img_uri!=null&&img_uri.size()!=0){
			for (int i = 0; i < img_uri.size(); i++) {
				if (img_uri.get(i)!=null) {
					DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
				}
			}
			for (int i = 0; i < take_list.size(); i++) {
				if (take_list.get(i)!=null) {
					DeleteFileUtil.DeleteFolder(take_list.get(i));
				}
			}
		}
	}
	private void initView() {
		WindowManager manager=getWindowManager();
		display=manager.getDefaultDisplay();
		// Screen width minus two 5dp margins, split into four columns; for example, a 1080px
		// screen where 5dp is 15px gives (1080 - 30) / 4 = 262px per cell.
		widthOffset=(display.getWidth()-DbTOPxUtil.dip2px(this, 5)*2)/4;
		
		TextView top_tittle=(TextView) findViewById(R.id.top_tittle);   
		TextView right_text=(TextView) findViewById(R.id.right_text);
		View left_RL=findViewById(R.id.left_RL);
		View right_RL=findViewById(R.id.right_RL);
		top_tittle.setText("编辑商品");
		right_text.setText("完成");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Result 110 means the screen was left without saving, and 187 is set after a
				// successful save.
				setResult(110);
				finish();
			}
		});
		right_RL.setOnClickListener(submit);
		
		add_RL=findViewById(R.id.add_RL);
		name_ET=(EditText) findViewById(R.id.name_ET);
		classify_TV=(TextView) findViewById(R.id.classify_TV);
		market_ET=(EditText) findViewById(R.id.market_ET);
		band_TV=(TextView) findViewById(R.id.band_TV);
		description_ET=(EditText) findViewById(R.id.description_ET);
		listview=(MyListView) findViewById(R.id.listview);
		my_goods_GV=(MyGridView) findViewById(R.id.my_goods_GV);
		switch_invoice=(SwitchButton) findViewById(R.id.switch_invoice);
		switch_express=(SwitchButton) findViewById(R.id.switch_express);
		
		gridGoodsAdapter=new GridGoodsAdapter();
		listAdapter=new MyListAdapter();
		listview.setAdapter(listAdapter);
		my_goods_GV.setAdapter(gridGoodsAdapter);
		
		add_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A normal product gets a new empty row marked deletable so its delete button
				// shows; a product with is_fx "1" only gets the alert.
				if (is_fx.equals("1")) {
					showAdlert();
				}else{
					MyAddGoodsBean myAddGoodsBean = new MyAddGoodsBean();
					myAddGoodsBean.setIs_del(true);
					mygoods_list.add(myAddGoodsBean);
					listAdapter.notifyDataSetChanged();
				}
			
			}
		});
		
		classify_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The sheet lists leimu, which getCats fills; picking a name looks up its bean,
				// clears brand_id and the brand text, and reloads brands for the new cid.
				AddressQuickActionSheet.showContactSheet(EditGoodsActivity.this, leimu, new AddressQuickActionSheet.OnActionExpressSheetSelected() {

					@Override
					public void onClick(String express_str) {
						classify_TV.setText(express_str);
						leiMuBean=leimu_map.get(express_str);
						cid=leiMuBean.getCid();
						brand_id="";
						band_TV.setText("");
						
						getBand();
					}
				});
			}
		});
		
		band_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// bandBean is set only when getBand loads at least one brand, so the sheet opens
				// only after a non-empty brand list has arrived.
				if (bandBean != null) {
					AddressQuickActionSheet.showContactSheet(EditGoodsActivity.this, band, new AddressQuickActionSheet.OnActionExpressSheetSelected() {
						
						@Override
						public void onClick(String express_str) {
							band_TV.setText(express_str);
							bandBean=band_map.get(express_str);
							brand_id=bandBean.getBrand_id();
						}
					});
				}
			}
		});
		
		switch_invoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					has_invoice="1";
				}else{
					has_invoice="0";
				}
			}
		});
		
		switch_express.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					is_freightfree="1";
				}else{
					is_freightfree="0";
				}
			}
		});
		// The bar is dismissed by whichever step of the detail, category and brand chain ends it:
		// getBand on success, or any step's error callback.
		windowsBar=null;
		windowsBar=ProgressBarHelper.createWindowsBar(EditGoodsActivity.this);
		
		initData();
	}
	
	private void initData() {
		MyNet.Inst().Productdetail(this, token, merchant_id, product_id, new ApiCallback() {

			@Override
			public void onNetError(String msg) {
				if (windowsBar!=null&&windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditGoodsActivity.this, msg);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					// The detail arrives as a JSON string under "data" and is parsed with
					// fastjson; each thumbnail becomes a server picture entry.
					shopGoodsBean=JSON.parseObject(data.getString("data"), ShopGoodsBean.class);
					
					for (int i = 0; i < shopGoodsBean.getThumb_pic().size(); i++) {
						img_uri.add(new UploadGoodsBean(shopGoodsBean.getThumb_pic().get(i),true));
					}
					// The null entry goes last so the grid draws the add cell after every real
					// picture.
					img_uri.add(null);
					cid=shopGoodsBean.getCid();
					brand_id=shopGoodsBean.getBrand_id();
					
					//赋值操作
					classify_TV.setText(shopGoodsBean.getCategory());
					band_TV.setText(shopGoodsBean.getBrand_name());
					name_ET.setText(shopGoodsBean.getName());
					market_ET.setText(shopGoodsBean.getPrice());
					description_ET.setText(shopGoodsBean.getDetail());
					
					// "0" leaves the switch off and any other value turns it on.
					if (shopGoodsBean.getHas_invoice().equals("0")) {
						switch_invoice.setChecked(false);
					}else{
						switch_invoice.setChecked(true);
					}
					if (shopGoodsBean.getIs_freightfree().equals("0")) {
						switch_express.setChecked(false);
					}else{
						switch_express.setChecked(true);
					}
					
					for (int i = 0; i < shopGoodsBean.getStocks().size(); i++) {
						myAddGoodsBean = new MyAddGoodsBean();
						myAddGoodsBean.setPrice(shopGoodsBean.getStocks().get(i).getPrice());
						// The SKU text is style1 followed by "/style2" and "/style3" when those
						// are non-empty; for example, "Red", "L" and "" give "Red/L".
						myAddGoodsBean.setSku_str(shopGoodsBean.getStocks().get(i).getStyle1_value()+getStyle2_value(shopGoodsBean.getStocks().get(i).getStyle2_value())+getStyle3_value(shopGoodsBean.getStocks().get(i).getStyle3_value()));
						// Rows with no style2 value get a delete button, while rows with a second
						// style are kept; for example, "Red" is deletable and "Red/L" is not.
						if(StringUtils.isEmpty(shopGoodsBean.getStocks().get(i).getStyle2_value())){
							myAddGoodsBean.setIs_del(true);
						}else{
							myAddGoodsBean.setIs_del(false);
						}
						myAddGoodsBean.setStock_num(shopGoodsBean.getStocks().get(i).getUsable_qty());
						mygoods_list.add(myAddGoodsBean);
					}
					listAdapter.notifyDataSetChanged();
					gridGoodsAdapter.notifyDataSetChanged();
					
					// Continues the load chain; categories are fetched only after the detail has
					// filled the form.
					getCats();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDataError(JSONObject msg) {
				if (windowsBar!=null&&windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditGoodsActivity.this, msg.getString("msg"));
			}
		});
	}
	
	View.OnClickListener submit=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			name_str=name_ET.getText().toString().trim();
			description_str=description_ET.getText().toString().trim();
			market_str=market_ET.getText().toString().trim();
			// Captures the rows as they are at click time, including any text the watchers have
			// just written.
			stock_list=JSON.toJSONString(mygoods_list);
			
			// leiMuBean and bandBean are only set by getCats and getBand, so the click does
			// nothing, with no alert, until both loads have returned at least one entry.
			if (leiMuBean!=null&&bandBean!=null) {
				if (checkString(name_str,market_str,description_str,leiMuBean,bandBean,mygoods_list)) {
					
					//检验图片是不是本地
					for (int i = 0; i < img_uri.size()-1; i++) {
						if (!img_uri.get(i).getIsNet()) {
							is_edit=true;
						}
					}
					if (is_edit) {
						// The count includes the null add cell, so 5 pictures plus the add cell
						// (6) pass, while 6 pictures (7) show the toast; this limit is checked
						// only on the upload path.
						if (img_uri.size()<7) {
							// This overload takes no callback and returns a UrlBean, whose
							// version, time, noncestr and API URI are copied into the multipart
							// request together with the form fields.
							UrlBean urlBean = MyNet.Inst().Editproduct(EditGoodsActivity.this, token, merchant_id, product_id,name_str, cid, brand_id, market_str, stock_list, description_str,has_invoice,is_freightfree);
							
							
							Map<String, String> map = new HashMap<String, String>();
							map.put("version", urlBean.getVersion());
							map.put("time", urlBean.getTime());
							map.put("noncestr", urlBean.getNoncestr());
							map.put("token", token);
							map.put("product_id", product_id);
							map.put("name", name_str);
							map.put("price", market_str);
							map.put("cid", cid);
							map.put("brand_id", brand_id);
							map.put("stock_list", stock_list);
							map.put("detail_info", description_str);
							map.put("merchant_id", merchant_id);
							map.put("has_invoice", has_invoice);
							map.put("is_freightfree", is_freightfree);
							progressDialog = new CustomAlertDialog(EditGoodsActivity.this);
							// Sends img_uri under the "product_pics" field with map as the form
							// fields, while progressDialog shows progress.
							HttpMultipartPost httpMultipartPost = new HttpMultipartPost(EditGoodsActivity.this,progressDialog,urlBean.getApiUri(), "product_pics", img_uri, map, new UploadCallback() {
								@Override
								public void onSuccessData(JSONObject data) {
									AlertHelper.create1BTAlert(EditGoodsActivity.this, data.getString("msg"),new AlertCallback() {
										
										@Override
										public void onConfirm(String data) {
											// A product whose is_love is "1" triggers a handpick
											// refresh broadcast before the screen closes with 187.
											if (shopGoodsBean.getIs_love().equals("1")) {
												sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_HANDPICK_REFRESH));
											}
											setResult(187);
											finish(); 
										}
										
										@Override
										public void onCancel() {
											
										}
									});
									// After a successful upload, each non-null picture path and
									// each take_list path goes to DeleteFolder, the same pass that
									// onDestroy makes.
									for (int i = 0; i < img_uri.size(); i++) {
										if (img_uri.get(i)!=null) {
											DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
										}
									}
									for (int i = 0; i < take_list.size(); i++) {
										if (take_list.get(i)!=null) {
											DeleteFileUtil.DeleteFolder(take_list.get(i));
										}
									}
								}

								@Override
								public void onEorrData(JSONObject data) {
									AlertHelper.create1BTAlert(EditGoodsActivity.this, data.getString("msg"));
								}
							});
							httpMultipartPost.execute();
						}else{
							Toast.makeText(EditGoodsActivity.this, "最多上传5张", Toast.LENGTH_SHORT).show();
						}
					}else{
						// No local pictures, so only the form fields and stock rows are sent,
						// behind a new progress bar.
						windowsBar=ProgressBarHelper.createWindowsBar(EditGoodsActivity.this);
						MyNet.Inst().Editproduct(EditGoodsActivity.this, token, merchant_id, product_id,name_str, cid, brand_id, market_str, stock_list, description_str,has_invoice,is_freightfree, new ApiCallback() {

							@Override
							public void onNetError(String msg) {
								
								if (windowsBar!=null&&windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(EditGoodsActivity.this, msg);
							}

							@Override
							public void onDataSuccess(JSONObject data) {
								try {
									if (windowsBar!=null&&windowsBar.isShowing()) {
										windowsBar.dismiss();
									}
									AlertHelper.create1BTAlert(EditGoodsActivity.this, data.getString("msg"),new AlertCallback() {
										
										@Override
										public void onConfirm(String data) {
											if (shopGoodsBean.getIs_love().equals("1")) {
												sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_HANDPICK_REFRESH));
											}
											setResult(187);
											finish();
										}
										
										@Override
										public void onCancel() {
											
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onDataError(JSONObject msg) {
								if (windowsBar!=null&&windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(EditGoodsActivity.this, msg.getString("msg"));
							}
						});
					}
				}
			}
			
		}
	};
	
	/**
	 * Returns true only when the basic fields and every stock row are filled in; description is
	 * not checked. A failure shows one alert, and the later row check is skipped when the basic
	 * check has already failed.
	 */
	private Boolean checkString(String name,String market,String description,LeiMuBean leimu_str,BandBean band_str,List<MyAddGoodsBean> mygoods_list) {
		Boolean is_full=true;
		//筛查基础信息是否完整
		if (leimu_str!=null&&band_str!=null) {
			// The brand check reads brand_id, the value actually sent. It comes from the product
			// until the user picks a brand and is cleared when the category changes.
			if(StringUtils.isEmpty(name)||StringUtils.isEmpty(cid)||StringUtils.isEmpty(brand_id)||StringUtils.isEmpty(market)){
				is_full=false;
				AlertHelper.create1BTAlert(this, "请完整信息");
			}
		}
		
		//筛查商品规格是否完整
		if (is_full) {
			// Every row needs SKU text, price and stock; an empty list passes this check.
			for (int i = 0; i < mygoods_list.size(); i++) {
				if (StringUtils.isEmpty(mygoods_list.get(i).getSku_str())||StringUtils.isEmpty(mygoods_list.get(i).getPrice())||StringUtils.isEmpty(mygoods_list.get(i).getStock_num())) {
					is_full=false;
				}
			}
			if (!is_full) {
				AlertHelper.create1BTAlert(this, "请完整信息");
			}
		}
		return is_full;
	}
	
	/**
	 * Fetches the categories, fills leimu and leimu_map in server order, makes the first category
	 * the default leiMuBean, then loads brands for the current cid.
	 */
	private void getCats(){
		MyNet.Inst().Getcats(EditGoodsActivity.this, token, merchant_id, new ApiCallback() {
			
			@Override
			public void onNetError(String data) {
				if (windowsBar!=null&&windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditGoodsActivity.this, data);
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				// An empty category list leaves leiMuBean as it was, which is null on first load,
				// so submit stays blocked.
				leimu_list=JSON.parseArray(data.getString("data"), LeiMuBean.class);
				leimu=new String[leimu_list.size()];
				for (int i = 0; i < leimu_list.size(); i++) {
					if (i == 0) {
						leiMuBean=leimu_list.get(i);
					}
					leimu[i]=leimu_list.get(i).getName();
					leimu_map.put(leimu_list.get(i).getName(), leimu_list.get(i));
				}	
				getBand();
			}
			
			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar!=null&&windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditGoodsActivity.this, data.getString("msg"));
			}
		});
	}
	
	private void getBand(){
		
		// Uses the current cid, from the product on first load or from the category just picked.
		MyNet.Inst().Catstylebrands(EditGoodsActivity.this, token, merchant_id, cid, new ApiCallback() {
			
			@Override
			public void onNetError(String data) {
				if (windowsBar!=null&&windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditGoodsActivity.this, data);
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				// The brands sit under data.brands; band_list and band are replaced, while
				// band_map is only added to, so names from an earlier category stay mapped.
				band_list=JSON.parseArray(data.getJSONObject("data").getString("brands"), BandBean.class);
				
				band=new String[band_list.size()];
				for (int i = 0; i < band_list.size(); i++) {
					if (i == 0) {
						bandBean=band_list.get(i);
					}
					band[i]=band_list.get(i).getBrand_name();
					band_map.put(band_list.get(i).getBrand_name(), band_list.get(i));
				}
				if (windowsBar!=null&&windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar!=null&&windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(EditGoodsActivity.this, data.getString("msg"));
			}
		});
		
	}
	
	/**
	 * Shown instead of adding a stock row when is_fx is "1".
	 */
	private void showAdlert() {
		AlertHelper.create1BTAlert(EditGoodsActivity.this, "该商品已设置分销价并已铺货，如需添加商品规格，请登录电脑端进行操作");
	}
	
	/**
	 * One square cell per img_uri entry; the last cell is the add button, which opens the photo
	 * picker with request code 0.
	 */
	class GridGoodsAdapter extends BaseAdapter implements ListAdapter{

		@Override
		public int getCount() {
			return img_uri.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// A new cell is inflated on every call, and add_IB is overwritten with the image view
			// of the cell built most recently.
			convertView=inflater.inflate(R.layout.grid_last_item, null);
			
			add_IB=(ImageView) convertView.findViewById(R.id.add_IB);
			ImageView delete_IV=(ImageView) convertView.findViewById(R.id.delete_IV);
			AbsListView.LayoutParams param=new AbsListView.LayoutParams(widthOffset, widthOffset);
			convertView.setLayoutParams(param);
			
			// Matches the trailing null entry: no delete icon, only the add image.
			if (position==img_uri.size()-1) {
				
				delete_IV.setVisibility(View.GONE);
				add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
				add_IB.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						CommonUtils.launchActivityForResult(EditGoodsActivity.this, PhotoSelectorActivity.class, 0);
					}
				});
			}else{
				if (img_uri.get(position).getIsNet()) {
					ImageLoader.getInstance().displayImage(img_uri.get(position).getUrl(), add_IB);
				}else{
					ImageLoader.getInstance().displayImage("file://"+img_uri.get(position).getUrl(), add_IB);
				}
				
				delete_IV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Server pictures are deleted remotely, and the result is recorded in
						// is_del. The entry is removed from the grid only after the server
						// confirms; a failure is shown to the user.
						if (img_uri.get(position).getIsNet()) {
							// The entry is captured by reference so that remove(pic) still finds
							// it if the list has shifted before the server answers.
							final UploadGoodsBean pic=img_uri.get(position);
							MyNet.Inst().Productpicdel(EditGoodsActivity.this, token, product_id, merchant_id, pic.getUrl(), new ApiCallback() {
								
								@Override
								public void onNetError(String data) {
									AlertHelper.create1BTAlert(EditGoodsActivity.this, data);
								}
								
								@Override
								public void onDataSuccess(JSONObject data) {
									is_del=true;
									img_uri.remove(pic);
									gridGoodsAdapter.notifyDataSetChanged();
								}
								
								@Override
								public void onDataError(JSONObject data) {
									AlertHelper.create1BTAlert(EditGoodsActivity.this, data.getString("msg"));
								}
							});
						}else{
							// A local picture leaves at once: its file is deleted and the entry is
							// removed by position.
							DeleteFileUtil.deleteFile(img_uri.get(position).getUrl());
							img_uri.remove(position);
							gridGoodsAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			return convertView;
		}
		class ViewHolder{
			View LL;
			ImageView add_IB,delete_IV;
			TextView sku_TV,account_TV;
		}
	}

	/**
	 * One editable row per mygoods_list entry; each row's text watchers write back into the bean
	 * at the position the row was built for.
	 */
	class MyListAdapter extends BaseAdapter{
		private ViewHolder holder;
			
		@Override
		public int getCount() {
			return mygoods_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mygoods_list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// A fresh view, and so fresh watchers, is built on every call, so watchers from an
			// earlier binding do not pile up on a reused view.
			view=inflater.inflate(R.layout.add_mygoods_list_item, null);
			holder=new ViewHolder();
			
			holder.size_ET=(EditText) view.findViewById(R.id.size_ET);
			holder.price_ET=(EditText) view.findViewById(R.id.price_ET);
			holder.stock_ET=(EditText) view.findViewById(R.id.stock_ET);
			holder.delete_RL=view.findViewById(R.id.delete_RL);
			// New empty rows have no values, so their fields are left blank and nothing from a
			// previous row leaks into them.
			if (StringUtils.isNotEmpty(mygoods_list.get(position).getPrice())||StringUtils.isNotEmpty(mygoods_list.get(position).getSku_str())||StringUtils.isNotEmpty(mygoods_list.get(position).getStock_num())) {  
				holder.size_ET.setText(mygoods_list.get(position).getSku_str());
				holder.price_ET.setText(mygoods_list.get(position).getPrice());
				holder.stock_ET.setText(mygoods_list.get(position).getStock_num());
			}
			// The first row never shows a delete button; other rows show it only when getIs_del is
			// true, and the final branch decides, not the first VISIBLE.
			if (position!=0) {
				holder.delete_RL.setVisibility(View.VISIBLE);
				if (mygoods_list.get(position).getIs_del()) {
					holder.delete_RL.setVisibility(View.VISIBLE);
				}else{
					holder.delete_RL.setVisibility(View.GONE);
				}
			}else{
				holder.delete_RL.setVisibility(View.GONE);
			}
			
			holder.delete_RL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removes by the position captured at bind time, then rebinds all rows so each
					// one picks up its new position.
					mygoods_list.remove(position);
					listAdapter.notifyDataSetChanged();
				}
			});
			
			holder.size_ET.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// The trimmed text is stored on every change, so the bean always holds what
					// submit will serialize.
					mygoods_list.get(position).setSku_str(s.toString().trim());
				}
			});
			
			holder.price_ET.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					mygoods_list.get(position).setPrice(s.toString().trim());
				}
			});
			
			holder.stock_ET.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					mygoods_list.get(position).setStock_num(s.toString().trim());
				}
			});
			return view;
		}
		class ViewHolder{
			View delete_RL;
			EditText size_ET,price_ET,stock_ET; 
		}
	}
	private Bitmap bitmap,toke_bitmap,up_bitmap;
	private Drawable drawable;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the add cell; any other code only falls through to the super
		// call.
		switch (requestCode) {
			case 0:
				if (data!=null) {
					// The picker returns its chosen file paths as a serializable list under
					// "photos".
					List<String> paths = (List<String>) data.getExtras().getSerializable("photos");
					
					//删除add_item项目
					if (img_uri.size()>0) {
						// This drops the trailing null add-cell so that new pictures are inserted
						// before it, and the img_uri.add(null) below puts it back at the end. If the
						// detail request never filled the list, nothing is removed and the list ends
						// up as the new pictures plus the null.
						img_uri.remove(img_uri.size()-1);
					}
					for (int i = 0; i < paths.size(); i++) {
						// Picked files are stored as local entries, which later makes submit
						// choose the multipart upload.
						img_uri.add(new UploadGoodsBean(paths.get(i),false));
					}
					img_uri.add(null);
					gridGoodsAdapter.notifyDataSetChanged();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Message 1 only redraws the picture grid.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {  
            case 1:   
            	gridGoodsAdapter.notifyDataSetChanged();
                //更新界面  
              break;

            }  
			
		};
	};
	/**
	 * Blocking download with a 5-second connect timeout that decodes the response into a Bitmap;
	 * any exception is printed and null returned. Android does not allow network access on the
	 * main thread, so this must run on a background thread.
	 */
	public Bitmap getHttpBitmap(String url) {
		
		URL myFileUrl = null;  
        Bitmap bitmap = null;  
        try {  
            myFileUrl = new URL(url);  
            HttpURLConnection conn = (HttpURLConnection)
                    myFileUrl.openConnection();  
            conn.setConnectTimeout(5000);  
            conn.setDoInput(true); 
            conn.connect();
            InputStream is = conn.getInputStream();
            
            Log.i("TAG", "*********inputstream**"+is);
            
            bitmap = BitmapFactory.decodeStream(is);
            
            Log.i("TAG", "*********bitmap****"+bitmap);
            
            is.close();  
            conn.disconnect();
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
		
		return bitmap;
	}
	
	

	@Override
	public void onBackPressed() {
		// Back first closes the upload dialog, then the progress bar, and leaves with result 110
		// only when neither is showing.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}else if(windowsBar!=null&&windowsBar.isShowing()) {
			windowsBar.dismiss();
		}else{
			setResult(110);
			super.onBackPressed();
		}
	}
	
	
	/**
	 * Returns "/value" for a non-empty value and "" otherwise, so missing styles add nothing to
	 * the SKU text; getStyle3_value below works the same way.
	 */
	private String getStyle2_value(String str){
		return StringUtils.isEmpty(str)?"":"/"+str;
	}
	
	private String getStyle3_value(String str){
		return StringUtils.isEmpty(str)?"":"/"+str;
	}
}
