/*
 * An Android screen where a merchant builds a new product from a name, price, description,
 * category, brand, invoice and free-freight flags, a growing list of SKU rows (spec, price, stock)
 * and photos picked through PhotoSelectorActivity. On creation it loads categories from the
 * network, preselects the first one and then loads that category's brands; choosing another
 * category reloads the brands. SKU rows live in mygoods_list and are edited in place by
 * MyListAdapter's text watchers, while photos live in img_uri, where a null entry stands for the
 * camera cell that GridGoodsAdapter draws. Publishing validates the fields, gets request metadata
 * from MyNet and sends the fields and photos in one multipart post. Photo paths are handed to
 * DeleteFileUtil.DeleteFolder after a successful upload and again in onDestroy.
 */
package com.welvonor.eopen.ui.shop.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.welvonor.eopen.ShopMainActivity;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BandBean;
import com.welvonor.eopen.bean.LeiMuBean;
import com.welvonor.eopen.bean.MyAddGoodsBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddGoodsActivity extends BaseActivity {
	/**
	 * SKU rows shown by MyListAdapter; initData seeds one blank row, and row 0 has no delete
	 * button, so the list keeps at least one row.
	 */
	private List<MyAddGoodsBean> mygoods_list = new ArrayList<MyAddGoodsBean>();
	private MyGridView my_goods_GV;
	private GridGoodsAdapter gridGoodsAdapter;
	private EditText name_ET;
	private MyListView listview;
	private EditText market_ET;
	private EditText description_ET;
	private View add_RL;
	private ImageView add_IB;
	private MyListAdapter listAdapter;
	private LayoutInflater inflater;
	private String name_str;
	private String description_str;
	private String market_str;
	private Button classify_TV;
	private Button band_TV;
	private LeiMuBean leiMuBean;
	private List<LeiMuBean> leimu_list = new ArrayList<LeiMuBean>();
	private List<BandBean> band_list = new ArrayList<BandBean>();
	private String[] leimu;
	private String[] band;
	private Map<String, LeiMuBean> leimu_map = new HashMap<String, LeiMuBean>();
	private Map<String, BandBean> band_map = new HashMap<String, BandBean>();
	private BandBean bandBean;
	private SwitchButton switch_invoice;
	private SwitchButton switch_express;
	/**
	 * Picked photos in pick order, plus at most one trailing null that marks the camera cell;
	 * initData starts the list with only that null.
	 */
	private ArrayList<UploadGoodsBean> img_uri = new ArrayList<UploadGoodsBean>();
	private String token;
	private String merchant_id;
	private String stock_list;
	private CustomAlertDialog progressDialog;
	private MyApp myApp;
	/**
	 * Sent as the "has_invoice" form field; the invoice switch sets it to "1" or "0".
	 */
	private String has_invoice = "0";
	/**
	 * Sent as the "is_freightfree" form field; the express switch sets it to "1" or "0".
	 */
	private String is_freightfree = "0";
	/**
	 * For message 1 it passes every picked photo path to DeleteFolder, then reads the JSON reply
	 * in msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					JSONObject object = (JSONObject) msg.obj;
					for (int i = 0; i < img_uri.size(); i++) {
						if (img_uri.get(i)!=null) {
							DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
						}
					}
					// Success is a text match on the JSON: if the text holds "code" and ":0" (for
					// example {"code":0,...}) it opens ShopMainActivity and closes this screen;
					// otherwise it shows data.msg, or the whole reply when there is no "code".
					if (object!=null&&object.toString().contains("code")) {
						if (object.toString().contains(":0")) {
							Intent intent=new Intent(AddGoodsActivity.this,ShopMainActivity.class);
							startActivity(intent);
							finish();
							break;
						}
						AlertHelper.create1BTAlert(AddGoodsActivity.this, object.getJSONObject("data").getString("msg"));
						break;
					}
					AlertHelper.create1BTAlert(AddGoodsActivity.this, object.toString());
					break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_goods);
		inflater = LayoutInflater.from(this);
		Config.ScreenMap=Config.getScreenSize(this, this);
		myApp=(MyApp)this.getApplicationContext();
		myApp.getMustElement();
		token=myApp.getToken();
		merchant_id=myApp.getMerchant_id();
		
		// initData runs before initView, so its notify calls are skipped while listAdapter is
		// still null, and the adapters built in initView read the lists it has already seeded.
		initData();
		initView();
	}
	private void initData() {
		img_uri.add(null);
		MyAddGoodsBean addGoodsBean=new MyAddGoodsBean();
		addGoodsBean.setSku_str("");
		addGoodsBean.setStock_num("");
		addGoodsBean.setPrice("");
		mygoods_list.add(addGoodsBean);
		if (listAdapter!=null) {
			listAdapter.notifyDataSetChanged();
			gridGoodsAdapter.notifyDataSetChanged();
		}
		
		WindowManager wm =   this.getWindowManager();
	    display = wm.getDefaultDisplay();
	    // Side length of each square photo cell: screen width minus two 5dp margins, split into
	    // four columns. At 1080px wide and 3x density, 5dp is 15px, so (1080-30)/4 = 262px.
	    widthOffset=(display.getWidth()-2*DbTOPxUtil.dip2px(this, 5))/4;
	}
	private Display display;
	private int widthOffset;
	private void initView(){
		TextView top_tittle=(TextView)findViewById(R.id.top_tittle);
		TextView right_text=(TextView)findViewById(R.id.right_text);
		View left_RL=findViewById(R.id.left_RL);
		View right_RL=findViewById(R.id.right_RL);
		top_tittle.setText("添加商品");
		
		right_text.setText("发布");
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Result code 110 is also set by onBackPressed, so both ways of leaving without
				// publishing report the same code.
				AddGoodsActivity.this.setResult(110);
				finish();
			}
		});
		right_RL.setOnClickListener(submit);
		add_RL=findViewById(R.id.add_RL);
		name_ET=(EditText)findViewById(R.id.name_ET);
		classify_TV=(Button)findViewById(R.id.classify_TV);
		market_ET=(EditText)findViewById(R.id.market_ET);
		band_TV=(Button)findViewById(R.id.band_TV);
		description_ET=(EditText)findViewById(R.id.description_ET);
		listview=(MyListView)findViewById(R.id.listview);
		my_goods_GV=(MyGridView)findViewById(R.id.my_goods_GV);
		switch_invoice=(SwitchButton)findViewById(R.id.switch_invoice);
		switch_express=(SwitchButton)findViewById(R.id.switch_express);
		gridGoodsAdapter=new GridGoodsAdapter();
		my_goods_GV.setAdapter(gridGoodsAdapter);
		listAdapter=new MyListAdapter();
		listview.setAdapter(listAdapter);
		switch_invoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					has_invoice="1";
				}else{
					has_invoice="0";
				}
			}
		});
		switch_express.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					is_freightfree="1";
				}else{
					is_freightfree="0";
				}
			}
		});
		// Appends a blank SKU row; the new row's watchers write straight into this bean once the
		// list redraws.
		add_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyAddGoodsBean addGoodsBean=new MyAddGoodsBean();
				addGoodsBean.setSku_str("");
				addGoodsBean.setStock_num("");
				addGoodsBean.setPrice("");
				mygoods_list.add(addGoodsBean);
				listAdapter.notifyDataSetChanged();
			}
		});
		classify_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The sheet lists the names in leimu, and the chosen name is mapped back through
				// leimu_map. Names act as keys, so with two categories of the same name the later
				// one wins. A new category triggers getBand, which replaces the brand choice.
				AddressQuickActionSheet.showContactSheet(AddGoodsActivity.this,leimu, new AddressQuickActionSheet.OnActionExpressSheetSelected() {
					@Override
					public void onClick(String express_str) {
						classify_TV.setText(express_str);
						leiMuBean=leimu_map.get(express_str);
						getBand();
					}
				});
			}
		});
		band_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The brand sheet only opens while bandBean is set, so it stays closed until
				// getBand has loaded at least one brand.
				if (bandBean!=null) {
					AddressQuickActionSheet.showContactSheet(AddGoodsActivity.this,band, new AddressQuickActionSheet.OnActionExpressSheetSelected() {
						@Override
						public void onClick(String express_str) {
							band_TV.setText(express_str);
							bandBean=band_map.get(express_str);
						}
					});
				}
			}
		});
		
		// Starts the chain getCats, then getBand, that fills both pickers.
		getCats();
	}
	View.OnClickListener submit= new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Reads the form into fields and serializes every SKU row to JSON before validation,
			// because checkString and the upload both use these values.
			name_str=name_ET.getText().toString().trim();
			description_str=description_ET.getText().toString().trim();
			market_str=market_ET.getText().toString().trim();
			stock_list=JSON.toJSONString(mygoods_list);
			if(checkString(name_str,market_str,description_str,leiMuBean,bandBean,mygoods_list)){
				// With the placeholder kept at the end, a size of 1 means no photo has been picked
				// yet.
				if (img_uri.size()==1) {
					AlertHelper.create1BTAlert(AddGoodsActivity.this, "请添加图片");
				}else if(img_uri.size()<7){
					// Addproduct returns request metadata; its version, time, noncestr and API uri
					// are copied into the multipart form next to the product fields.
					UrlBean urlBean=MyNet.Inst().Addproduct(AddGoodsActivity.this, token, merchant_id, name_str, leiMuBean.getCid(), bandBean.getBrand_id(), market_str, stock_list, description_str,has_invoice,is_freightfree);
					Map<String, String> map = new HashMap<String, String>();
					map.put("version", urlBean.getVersion());
					map.put("time", urlBean.getTime());
					map.put("noncestr", urlBean.getNoncestr());
					map.put("token", token);
					map.put("merchant_id", merchant_id);
					map.put("name", name_str);
					map.put("cid", leiMuBean.getCid());
					map.put("brand_id", bandBean.getBrand_id());
					map.put("stock_list", stock_list);
					map.put("price", market_str);
					map.put("detail_info", description_str);
					map.put("pic_type", "1");
					map.put("has_invoice",has_invoice);
					map.put("is_freightfree",is_freightfree);
					  // Kept in a field so onBackPressed can close the upload progress instead of
					  // leaving the screen.
					  progressDialog=new CustomAlertDialog(AddGoodsActivity.this);
					// img_uri, placeholder included, is passed as the "product_pics" part together
					// with the text fields in map.
					HttpMultipartPost post =new HttpMultipartPost(AddGoodsActivity.this,progressDialog,urlBean.getApiUri(),"product_pics",img_uri,map,new UploadCallback() {
						@Override
						public void onSuccessData(JSONObject data) {
							// After a successful upload the photo paths are passed to
							// DeleteFolder, and confirming the server's message closes the screen.
							for (int i = 0; i < img_uri.size(); i++) {
								if (img_uri.get(i)!=null) {
									DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
								}
							}
							AlertHelper.create1BTAlert(AddGoodsActivity.this, data.getString("msg"), new AlertCallback() {
								@Override
								public void onConfirm(String data) {
									finish();
								}
								@Override
								public void onCancel() {
									
								}
							});
						}
						
						@Override
						public void onEorrData(JSONObject data) {
							AlertHelper.create1BTAlert(AddGoodsActivity.this, data.getString("msg"));
						}
					});
					post.execute();
					}else{
						// Reached when img_uri holds seven or more entries.
						Toast.makeText(AddGoodsActivity.this, "最多上传5张", Toast.LENGTH_SHORT).show();
					}
			}
			
		}
	};
	/**
	 * Returns false and shows one alert if the category, brand, name or price is missing, or if
	 * any SKU row has a blank spec, price or stock. The description is not checked. is_check keeps
	 * the second check from running after the first fails, so the user never sees two alerts.
	 */
	private Boolean checkString(
			String name_str, String market_str,String description_str,
			LeiMuBean leiMuBean, BandBean bandBean,List<MyAddGoodsBean> mygoods_list) {
		Boolean is_full=true;
		Boolean is_check=true;
		if(leiMuBean==null||bandBean==null||StringUtils.isEmpty(name_str)||StringUtils.isEmpty(leiMuBean.getCid())||StringUtils.isEmpty(bandBean.getBrand_id())||StringUtils.isEmpty(market_str)){
			is_check=false;
			AlertHelper.create1BTAlert(AddGoodsActivity.this, "请完整信息");
		}
		if(is_check){
			// Every row is scanned, and a single incomplete row fails the whole form.
			for(int i=0;i<mygoods_list.size();i++){
					if(StringUtils.isEmpty(mygoods_list.get(i).getSku_str())||StringUtils.isEmpty(mygoods_list.get(i).getPrice())||StringUtils.isEmpty(mygoods_list.get(i).getStock_num())){
						is_full=false;
					}
			}
			if(!is_full){
				is_check=false;
				AlertHelper.create1BTAlert(AddGoodsActivity.this, "请完整信息");
			}
		}
		
		return is_check;
	}
	/**
	 * Parses the "data" array into categories and fills both the name array for the sheet and the
	 * name-to-bean map. It preselects the first category and chains getBand. An empty array makes
	 * get(0) throw, and the catch then leaves no category selected. Data errors are ignored, and
	 * network errors are shown as an alert.
	 */
	private void getCats(){
		MyNet.Inst().Getcats(AddGoodsActivity.this, token, merchant_id, new ApiCallback() {
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					leimu_list=JSON.parseArray(data.getString("data"), LeiMuBean.class);
					leimu=new String[leimu_list.size()];
					for(int i=0;i<leimu_list.size();i++){
						leimu[i]=leimu_list.get(i).getName();
						leimu_map.put(leimu_list.get(i).getName(), leimu_list.get(i));
					}
					leiMuBean=leimu_list.get(0);
					classify_TV.setText(leimu_list.get(0).getName());
					getBand();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {
				
			}
			
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(AddGoodsActivity.this, data);
			}
		});
	}
	/**
	 * Needs leiMuBean to be set, since its cid picks the brands. getCats and the category sheet
	 * both set it before calling. Brands are read from data.brands and shown by name in band_TV.
	 */
	private void getBand(){
		MyNet.Inst().Catstylebrands(AddGoodsActivity.this, token, merchant_id, leiMuBean.getCid(), new ApiCallback() {
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					band_list=JSON.parseArray(data.getJSONObject("data").getString("brands"), BandBean.class);
					band=new String[band_list.size()];
					for(int i=0;i<band_list.size();i++){
						band[i]=band_list.get(i).getBrand_name();
						band_map.put(band_list.get(i).getBrand_name(), band_list.get(i));
					}
					// Preselects the first brand. An empty brand list throws here, the exception
					// is caught, and no brand stays selected.
					bandBean=null;
					band_TV.setText("");
					bandBean=band_list.get(0);
					band_TV.setText(band_list.get(0).getBrand_name());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {
				
			}
			
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(AddGoodsActivity.this, data);
			}
		});
	}
	/**
	 * Request 0 comes from the photo picker; the picked paths arrive in the "photos" extra. The
	 * result code is not checked, only whether data is present.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 0:
				if (data!=null) {
					List<String> paths =(List<String>) data.getExtras().getSerializable("photos");
					// drop the trailing "add" placeholder before appending the picked photos
					if (img_uri.size()>0) {
						img_uri.remove(img_uri.size()-1);
					}
					for(int i=0;i<paths.size();i++){
						img_uri.add(new UploadGoodsBean(paths.get(i), false));
					}
					// The camera cell comes back only while fewer than five photos are held. With
					// 2 photos plus the placeholder, picking 3 gives 2 + 3 = 5 entries, so no
					// placeholder is added and the grid is full.
					if (img_uri.size()<5) {
						img_uri.add(null);
					}
					gridGoodsAdapter.notifyDataSetChanged();
					}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Edits the SKU rows. Each getView inflates a fresh row and ignores convertView, so every row
	 * gets its own watchers bound to its position, and those watchers write back into
	 * mygoods_list.get(position).
	 */
	class MyListAdapter extends BaseAdapter {
		private ViewHolder holder;

		class ViewHolder {
			EditText size_ET;
			EditText price_ET;
			EditText stock_ET;
			View delete_RL;
		}
		@Override
		public int getCount() {
			return mygoods_list.size();
		}

		@Override
		public Object getItem(int position) {
			return mygoods_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.add_mygoods_list_item, null);
			holder = new ViewHolder();
			holder.size_ET = (EditText) view.findViewById(R.id.size_ET);
			holder.price_ET = (EditText) view.findViewById(R.id.price_ET);
			holder.stock_ET = (EditText) view.findViewById(R.id.stock_ET);
			holder.delete_RL = view.findViewById(R.id.delete_RL);
			view.setTag(holder);
			// Hiding delete on row 0 keeps the list from ever becoming empty.
			if (position != 0) {
				holder.delete_RL.setVisibility(View.VISIBLE);
			} else {
				holder.delete_RL.setVisibility(View.GONE);
			}
			holder.delete_RL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removing by position and redrawing rebuilds every row, so the rows after it
					// rebind their watchers to their new indexes.
					mygoods_list.remove(position);
					listAdapter.notifyDataSetChanged();
				}
			});
			holder.size_ET.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					mygoods_list.get(position).setSku_str(s.toString().trim());
				}
			});
			
			holder.price_ET.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					mygoods_list.get(position).setPrice(s.toString().trim());
				}
			});
			holder.stock_ET.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					mygoods_list.get(position).setStock_num(s.toString().trim());
				}
			});
			// Text is filled in after the watchers are attached, so each setText triggers
			// afterTextChanged, which stores the trimmed value back into the same row.
			holder.size_ET.setText(mygoods_list.get(position).getSku_str());
			String price = mygoods_list.get(position).getPrice();
			holder.price_ET.setText(price);
			holder.stock_ET.setText(mygoods_list.get(position).getStock_num());
			return view;
		}

	}
	/**
	 * Shows one square cell per img_uri entry. A null entry draws the camera icon and opens the
	 * picker, and any other entry shows its file with a delete button.
	 */
	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {
		class ViewHolder {
			ImageView delete_IV;
			ImageView add_IB;
			View LL;
			TextView sku_TV;
			TextView account_TV;
		}

		@Override
		public int getCount() {
				return img_uri.size();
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

			// Every call inflates a new cell and stores its image view in the activity's add_IB
			// field.
			View view = inflater.inflate(R.layout.grid_last_item, null);
			add_IB=(ImageView)view.findViewById(R.id.add_IB);
			ImageView delete_IV=(ImageView)view.findViewById(R.id.delete_IV);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(   
					widthOffset,widthOffset);
			view.setLayoutParams(param);
			// Only the null placeholder gets a click handler that opens the picker; photo cells
			// only react to their delete button.
			if (img_uri.get(position)==null) {
				delete_IV.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.camera_icon,add_IB);
				add_IB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(AddGoodsActivity.this,PhotoSelectorActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// Only the placeholder cell opens the picker, so size-1 is the photo
						// count. With 2 photos plus the placeholder the picker gets a limit of
						// 5-(3-1) = 3.
						intent.putExtra("limit", 5-(img_uri.size()-1));
						startActivityForResult(intent, 0);
					}
				});
			} else {
				ImageLoader.getInstance().displayImage("file://"+img_uri.get(position).getUrl(),add_IB);
				delete_IV.setOnClickListener(new View.OnClickListener() {
					private boolean is_addNull;

					@Override
					public void onClick(View arg0) {
						// Removes the photo and adds a placeholder if none is left. That case
						// comes up when the grid was full: 5 photos and no null become 4 photos
						// plus a new null. The removed path then goes to DeleteFolder.
						is_addNull=true;
						String img_url = img_uri.remove(position).getUrl();
						for (int i = 0; i < img_uri.size(); i++) {
								if (img_uri.get(i)==null) {
									is_addNull=false;
							}
						}
					if (is_addNull) {
						img_uri.add(null);
					}
					DeleteFileUtil.DeleteFolder(img_url);
					gridGoodsAdapter.notifyDataSetChanged();
					}
				});
			}
			return view;
		}

	}

	@Override
	public void onBackPressed() {
			// Back first closes a visible upload progress dialog; only a second back press leaves
			// the screen with result 110.
			if (progressDialog!=null&&progressDialog.isShowing()) {
				progressDialog.dismiss();
			}else{
				setResult(110);
				super.onBackPressed();
			}
	}
	@Override
	protected void onDestroy() {
		// Any photo paths still held, skipping the placeholder, are passed to DeleteFolder when
		// the screen is destroyed, whether or not an upload took place.
		super.onDestroy();
		if (img_uri!=null&&img_uri.size()!=0) {
			for (int i = 0; i < img_uri.size(); i++) {
				if (img_uri.get(i)!=null) {
					DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
				}
			}
		}
	}
}
