/*
 * Runs the screen for writing and posting a story with text, location, tags, mentioned members, up
 * to nine photos and up to six goods. Each picker is started with startActivityForResult under its
 * own request code (0 photos, 1 location, 2 members, 3 tags, 4 goods), and onActivityResult writes
 * the returned data into the shared fields that the submit listener later reads. The photo and
 * goods grids are backed by img_uri and goods_list, where a null entry at the end is the "add"
 * cell. Submitting sends the fields and the photo files in one multipart request. The draft text
 * is kept in ACache under "lastcontent" when the screen is left without posting, and local photo
 * files are deleted after a successful post and in onDestroy.
 */
package com.welvonor.eopen.ui.find;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.PhotoSelectorActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.ShopMainActivity;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.im.RongYunMemberActivity;
import com.welvonor.eopen.utils.ACache;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.SwitchButton;
import com.welvonor.eopen.view.Tag;
import com.welvonor.eopen.view.TagCloudLinkView;
import com.welvonor.eopen.view.XCFlowLayout;
import com.welvonor.eopen.view.XWEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AddStoryActivity extends BaseActivity{
	private ImageView add_IB;
	private RelativeLayout add_person_RL;
	/**
	 * Pixel side of each square cell in both grids, computed once in onCreate and applied in every
	 * getView.
	 */
	private int screen_widthOffset;
	private MyGridView my_imgs_GV;
	private MyGridView my_goods_GV;
	private RelativeLayout local_RL;
	private GridImgAdapter gridImgsAdapter;
	private GridGoodsAdapter gridGoodsAdapter;
	private TextView limit_textview;
	private LayoutInflater inflater;
	private RelativeLayout addTag_RL;
	private TextView at_name;
	private TextView location;
	private XWEditText message;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private String user_id;
	private MyApp myApp;
	/**
	 * File paths deleted together with the photo files, both in the handler's success branch and
	 * in onDestroy.
	 */
	private List<String> take_list = new ArrayList<String>();
	List<String> taglist = new ArrayList<String>();
	private Map<String, String> temTagMap = new HashMap<String, String>();
	/**
	 * Photo entries for the grid and the upload; a trailing null is the add cell and is present
	 * only while fewer than nine real photos are held.
	 */
	private ArrayList<UploadGoodsBean> img_uri = new ArrayList<UploadGoodsBean>();
	/**
	 * Selected goods with a trailing null add cell while fewer than six are held; may be replaced
	 * wholesale by the "list" extra when isAdd is set.
	 */
	private List<ShopGoodsBean> goods_list = new ArrayList<ShopGoodsBean>();
	/**
	 * Comma-joined ids rebuilt from goods_list on each goods picker result; add_product_ids holds
	 * ids passed in through the intent and is merged with this on submit.
	 */
	private String product_ids = "";
	private String add_product_ids = "";
	StringBuffer sb;
	private String locationString = "";
	private String messageString = "";
	private Boolean is_main;
	private TagCloudLinkView tagView;
	/**
	 * Comma-joined tag values sent as tag_list, rebuilt whenever tags are picked or one is
	 * deleted.
	 */
	private String tag_listString = "";
	String name;
	private XCFlowLayout tag_FL;
	private List<GroupBean> title_list = new ArrayList<GroupBean>();
	private Boolean isAdd = false;
	private ImageView good_add_IB;
	public List<ShopGoodsBean> nmygoodlist = new ArrayList<ShopGoodsBean>();
	private Boolean isFirst = true;
	private SwitchButton sb_isPrivate;
	private Boolean isPrivate = false;
	/**
	 * "1" when the private switch is on, otherwise "0"; sent as is_private.
	 */
	private String isPrivateString = "0";
	/**
	 * Comma-style user id string returned by the member picker, sent as at_user_ids; stays empty
	 * until members are picked.
	 */
	private String supply_id = "";
	private String supply_num;
	private String supply_name;
	private ACache mCache;
	ShopGoodsBean sg;
	private CustomAlertDialog progressDialog;
	/**
	 * On message 1, deletes the local photo and take_list files, then opens the shop main screen
	 * if the reply text reads as success, otherwise shows the reply's data.msg or the whole reply.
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
				for (int i = 0; i < take_list.size(); i++) {
					if (take_list.get(i)!=null) {
						DeleteFileUtil.DeleteFolder(take_list.get(i));
					}
				}
				if (object != null && object.toString().contains("code")) {
					// Success is judged on the JSON text: any ":0" in it counts, so a reply such
					// as {"code":0,...} goes to the main screen.
					if (object.toString().contains(":0")) {
						Intent intent = new Intent(AddStoryActivity.this, ShopMainActivity.class);
						startActivity(intent);
						finish();
					} else {
						AlertHelper.create1BTAlert(AddStoryActivity.this, object.getJSONObject("data").getString("msg"));
					}
				} else {
					AlertHelper.create1BTAlert(AddStoryActivity.this, object.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addstory);
		
		// Stores the screen size in a static field on Config, so any other code reading
		// Config.ScreenMap sees this value.
		Config.ScreenMap=Config.getScreenSize(this, this);
		inflater = LayoutInflater.from(this);
	
		WindowManager windowManager = getWindowManager();
	    Display display = windowManager.getDefaultDisplay();
	    screen_widthOffset = display.getWidth();
		// Four cells across with three 2dp gaps; e.g. a 1080 px screen where 2dp is 6 px gives
		// (1080 - 18) / 4 = 265 px per cell.
		screen_widthOffset = (screen_widthOffset - DbTOPxUtil.dip2px(this, 2) * 3) / 4;
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		user_id = myApp.getUser_id();
		mCache=ACache.get(this);

		Intent intent = getIntent();
	// Extras must be read before initView, which fills the location text and appends the add cells
	// to the lists read here.
	locationString = intent.getStringExtra("localString");
		is_main = intent.getBooleanExtra("is_main", false);
		isAdd = intent.getBooleanExtra("isAdd", false);
		// Only in add mode are the broadcast type to send after posting, the preset product ids
		// and the preset goods list taken from the intent.
		if (isAdd) {
			broadcastDefinetype = intent.getIntExtra("broadcastDefinetype", 0);
			add_product_ids = intent.getStringExtra("product_id");
			goods_list=(ArrayList<ShopGoodsBean>)intent.getSerializableExtra("list");
		}
		initView();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	public void initView() {
		
		 TextView top_tittle = (TextView)findViewById(R.id.top_tittle);
		 TextView right_text = (TextView)findViewById(R.id.right_text);
		 View left_RL=findViewById(R.id.left_RL);
		 View right_RL=findViewById(R.id.right_RL);
		 top_tittle.setText("发表故事");
		 right_text.setText("发表");
		 sb_isPrivate= (SwitchButton) findViewById(R.id.sb_isPrivate);
		 tagView = (TagCloudLinkView) findViewById(R.id.tagView);
		 message = (XWEditText) findViewById(R.id.message);
		 location = (TextView) findViewById(R.id.location);
		 at_name = (TextView) findViewById(R.id.at_name);
		 addTag_RL = (RelativeLayout) findViewById(R.id.addTag_RL);
		 local_RL = (RelativeLayout) findViewById(R.id.local_RL);
		 add_person_RL = (RelativeLayout) findViewById(R.id.add_person_RL);
		 limit_textview = (TextView) findViewById(R.id.limit_textview);
		 limit_textview.setText("0");
		 // Starts loading partner groups into title_list; the mention button checks that list, so
		 // it reports no members until the reply has arrived.
		 getIsAt();
		 if(locationString!=null){
			 location.setText(locationString);
		 }
		 // Restores the unsent draft saved when the screen was last left with text.
		 String lastcontentString=mCache.getAsString("lastcontent");
		 if (StringUtils.isNotEmpty(lastcontentString)) {
			message.setText(lastcontentString);
		}
		sb_isPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isPrivate = true;
					isPrivateString = "1";
				}else {
					isPrivate = false;
					isPrivateString = "0";
				}
			}
		});
		 
		 local_RL.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AddStoryActivity.this, AddNewLocaltionActivity.class);
					startActivityForResult(intent, 1);
				}
			});
		 add_person_RL.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					// Members can only be picked once getIsAt has filled title_list; an empty list
					// shows an alert instead of opening the picker.
					if (title_list.size()>0) {
						Intent intent = new Intent(AddStoryActivity.this,RongYunMemberActivity.class);
						Bundle bundle = new Bundle();  
					    bundle.putSerializable("title_list", (Serializable)title_list);  
					    bundle.putString("group_id", "");
					    intent.putExtras(bundle);
						startActivityForResult(intent, 2);
					}else {
						AlertHelper.create1BTAlert(AddStoryActivity.this, "抱歉,没有私密的人");
					}
					
				}
			});
		 addTag_RL.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddStoryActivity.this,
							AddStoryTagActivity.class);
					startActivityForResult(intent, 3);
				}
			});

		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is_main) {
					sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GO_TOPIC));
				}
				// Leaving with text saves it as the draft; leaving with an empty box keeps
				// whatever draft was already cached.
				if (message.getText().toString().length()>0) {
					mCache.remove("lastcontent");
					mCache.put("lastcontent", message.getText().toString());
				}
				finish();
			}
		});
		
		tag_FL=(XCFlowLayout) findViewById(R.id.tag_FL);
		
		right_RL.setOnClickListener(submit);
		my_imgs_GV = (MyGridView) findViewById(R.id.my_imgs_GV);
		gridImgsAdapter = new GridImgAdapter();
		my_imgs_GV.setAdapter(gridImgsAdapter);
		
		my_goods_GV = (MyGridView) findViewById(R.id.my_goods_GV);
		
		gridGoodsAdapter = new GridGoodsAdapter();
		my_goods_GV.setAdapter(gridGoodsAdapter);
		
		initData();
	}


	/**
	 * Appends the add cell to each list after any preset goods, so the grids show a "+" cell even
	 * when nothing is selected.
	 */
	private void initData() {
			img_uri.add(null);
			gridImgsAdapter.notifyDataSetChanged();
			
			goods_list.add(null);
			gridGoodsAdapter.notifyDataSetChanged();
		
	}
	 /**
	  * Broadcast type sent after a successful post; 0 means none, and it is only set from the
	  * intent in add mode.
	  */
	 private int broadcastDefinetype=0;
	View.OnClickListener submit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Text over 2000 characters is refused before any other check.
			if (message.getText().toString().length()>2000) {
				Toast.makeText(AddStoryActivity.this, "字数已超出限制", Toast.LENGTH_SHORT).show();
			}else {
				// img_uri holds at most nine photos plus the add cell, so lists of up to ten
				// entries pass here.
				if (img_uri.size()<11) {
					messageString = message.getText().toString();
					locationString=location.getText().toString();
					String submit_ids = product_ids;
					
					// Merges picked and preset ids, e.g. product_ids "3,5" and add_product_ids "7"
					// give "3,5,7"; with only preset ids those are sent alone.
					if (!add_product_ids.equals("")&&!product_ids.equals("")) {				
						submit_ids=product_ids+","+add_product_ids;
				
					}
					if (!add_product_ids.equals("")&&product_ids.equals("")) {				
						submit_ids=add_product_ids;
				
					}
					// A post needs text, or at least one real good, or at least one real photo;
					// the add cell is subtracted from each count before comparing.
					if (StringUtils.isNotEmpty(messageString)||(goods_list!=null&&goods_list.size()>(goods_list.contains(null)?1:0))||img_uri.size()>(img_uri.contains(null)?1:0)) {
						UrlBean urlBean = MyNet.Inst().storyadd(
								AddStoryActivity.this, token, merchant_id, user_id,locationString, messageString, tag_listString,isPrivateString,submit_ids);
						// TreeMap keeps the form fields ordered by key; version, time and noncestr
						// come from the UrlBean built for this same call.
						Map<String, String> map = new TreeMap<String, String>();
						map.put("version", urlBean.getVersion());
						map.put("time", urlBean.getTime());
						map.put("noncestr", urlBean.getNoncestr());
						map.put("token", token);
						map.put("merchant_id", merchant_id);
						map.put("c", "storyadd");
						map.put("owner_id", user_id);
						map.put("location", locationString);
						map.put("message", messageString);
						map.put("tag_list", tag_listString);
						map.put("is_private", isPrivateString);
						map.put("product_ids", submit_ids);
						// at_user_ids is sent only through this map and is empty unless members
						// were picked.
						map.put("at_user_ids", supply_id);
						progressDialog = new CustomAlertDialog(AddStoryActivity.this);
						// Uploads the img_uri entries under the part name "files" along with the
						// map fields, showing progressDialog while it runs.
						HttpMultipartPost httpMultipartPost = new HttpMultipartPost(AddStoryActivity.this, progressDialog, urlBean.getApiUri(), "files",
								img_uri, map, new UploadCallback() {

									@Override
									public void onSuccessData(JSONObject data) {

										// The local photo files are removed once the server
										// accepts the post, before the result alert is shown.
										for (int i = 0; i < img_uri.size(); i++) {
											if (img_uri.get(i)!=null) {
												DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
											}
										}
										
										if (is_main) {
											sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GO_TOPIC));
										}
										if (broadcastDefinetype!=0) {
											sendBroadcast(BroadcastDefine.createIntent(broadcastDefinetype));
										}
										// The draft is dropped on success so the next story starts
										// empty.
										mCache.remove("lastcontent");
										AlertHelper.create1BTAlert(AddStoryActivity.this, data.getString("msg"), new AlertCallback() {
											
											@Override
											public void onConfirm(String data) {
												// Returns result code 201 with Result=true to the
												// caller only after the user confirms the alert.
												Intent intent = getIntent();
												intent.putExtra("Result", true);
											setResult(201, intent);
												finish();
												
											}
											
											@Override
											public void onCancel() {
												
											}
										});
									}

									@Override
									public void onEorrData(JSONObject data) {
										AlertHelper.create1BTAlert(AddStoryActivity.this, data.getString("msg"));
									}
								});
						httpMultipartPost.execute();
					}else {
						AlertHelper.create1BTAlert(AddStoryActivity.this, "发布信息不完整");
					}
				}else {
					Toast.makeText(AddStoryActivity.this, "最多上传9张", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Builds each photo cell from img_uri: the null entry opens the photo picker, and any other
	 * entry shows its file with preview and delete actions.
	 */
	class GridImgAdapter extends BaseAdapter implements ListAdapter {
		class ViewHolder {
			
			View LL;
			ImageView add_IB;
			ImageView delete_IV;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
	
			// A new view is inflated for every position and convertView is not reused, so each
			// cell's listeners always capture the current position.
			View view = inflater.inflate(R.layout.activity_addstory_img_item, null);
			
			add_IB = (ImageView) view.findViewById(R.id.add_IB);
			ImageView delete_IV = (ImageView) view.findViewById(R.id.delete_IV);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					screen_widthOffset,screen_widthOffset 
					);
			view.setLayoutParams(param);
			
			// The null entry is drawn as the add cell with no delete icon.
			if(img_uri.get(position)==null){
				delete_IV.setVisibility(View.GONE);
				ImageLoader.getInstance()
				.displayImage("drawable://2130837615", add_IB);
				add_IB.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddStoryActivity.this,
								PhotoSelectorActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// Asks for only the remaining room; e.g. three photos plus the add cell
						// (size 4) allow 9 - 3 = 6 more.
						intent.putExtra("limit", 9-(img_uri.size()-1));
						startActivityForResult(intent, 0);
					}
				});
			}else {
				ImageLoader.getInstance()
					.displayImage("file://" + img_uri.get(position).getUrl(), add_IB);
				add_IB.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						List<PicBean> listItem = new ArrayList<PicBean>();
						// Passes only real photos to the preview; because the add cell sits at the
						// end, position is also the photo's index in this filtered list.
						for (int i = 0; i < img_uri.size(); i++) {
							
							if (img_uri.get(i)==null) {
								continue;
							}
							PicBean item = new PicBean();
							item.setImg(img_uri.get(i).getUrl());
							Log.i("fyg", "url:"+img_uri.get(i).getUrl());
							listItem.add(item);
						}
						Log.i("fyg", "position" + position);
						Bundle bundle = new Bundle();
						bundle.putSerializable("pics", (ArrayList<PicBean>) listItem);
						bundle.putInt("position", position);
						bundle.putString("save", "save");
						CommonUtils.launchActivity(AddStoryActivity.this, PhotoPreviewActivity.class,bundle);
					}
				});
				delete_IV.setOnClickListener(new View.OnClickListener() {
					private boolean is_addNull;
					@Override
					public void onClick(View v) {
						// After removing the photo, an add cell is appended only if none is left,
						// e.g. deleting one of nine full photos gives eight plus the add cell.
						is_addNull = true;
						String img_url  = img_uri.remove(position).getUrl();
						for (int i = 0; i < img_uri.size(); i++) {
							if (img_uri.get(i)==null) {
								is_addNull = false;
							}
						}
						if (is_addNull) {
							img_uri.add(null);
						}
						// The photo's local file is deleted as well as its grid entry.
						DeleteFileUtil.DeleteFolder(img_url);
						gridImgsAdapter.notifyDataSetChanged();
					}
				});
			}
			
			return view;
		}
	}
	/**
	 * Same pattern as the photo grid for goods: the null entry opens the goods picker, and other
	 * entries show the good's small picture with a delete action.
	 */
	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {
		class ViewHolder {
			
			View LL;
			ImageView add_IB;
			ImageView delete_IV;
		}

		@Override
		public int getCount() {
			return goods_list.size();
		}

		@Override
		public Object getItem(int position) {
			return goods_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
	
			// The outer good_add_IB field is reassigned for every cell drawn, so it ends up
			// pointing at the last cell built.
			View view = inflater.inflate(R.layout.activity_addgoods_img_item, null);
			
			good_add_IB = (ImageView) view.findViewById(R.id.add_IB);
			ImageView delete_IV = (ImageView) view.findViewById(R.id.delete_IV);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					screen_widthOffset,screen_widthOffset 
					);
			view.setLayoutParams(param);
			
			if(goods_list.get(position)==null){
				delete_IV.setVisibility(View.GONE);
				good_add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
				good_add_IB.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (goods_list.size()>1) {
							// Hands the selection to the picker without the add slot. The grid keeps
							// its slot until the result arrives under request code 4.
							ArrayList<ShopGoodsBean> selected_goods = new ArrayList<ShopGoodsBean>(goods_list);
							selected_goods.remove(null);
							Intent intent = new Intent(AddStoryActivity.this, SelectGoodsActivity.class);
							intent.putExtra("myselectNumber", 6);
							intent.putExtra("is_addHistory", true);
							intent.putExtra("goods_list",selected_goods);
							startActivityForResult(intent, 4);
						}else {
							Intent intent = new Intent(AddStoryActivity.this, SelectGoodsActivity.class);
							// Here the add cell is the only entry, so position is 0 and the picker
							// allows six.
							intent.putExtra("myselectNumber", (6-position));
							intent.putExtra("is_addHistory", true);
							startActivityForResult(intent, 4);
						}
					}
				});
			}else {
				// A good without a small picture URL leaves the cell showing the layout's default
				// image.
				if (StringUtils.isNotEmpty(goods_list.get(position).getSpic())) {
					ImageLoader.getInstance()
					.displayImage(goods_list.get(position).getSpic(), good_add_IB);
				}
				
				// Removes the good at this position and appends an add cell if none remains;
				// product_ids is not rebuilt here.
				delete_IV.setOnClickListener(new View.OnClickListener() {
					private boolean is_add = false;
					@Override
					public void onClick(View v) {
						is_add = true;
						goods_list.remove(position);
						
						for (int i = 0; i < goods_list.size(); i++) {
							if (goods_list.get(i)==null) {
								is_add = false;
							}
						}
						if (is_add) {
							goods_list.add(null);
						}
						gridGoodsAdapter.notifyDataSetChanged();
					}
				});
			}
			
			return view;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Photos: the last entry, the add cell, is dropped, the picked paths are appended, and the
		// add cell returns while fewer than nine remain; e.g. two photos plus the cell and three
		// picked give five plus the cell.
		case 0:
			if (data != null) {
				@SuppressWarnings("unchecked")
				List<String> paths = (List<String>) data
						.getExtras().getSerializable("photos");
				if (img_uri.size()>0) {
					img_uri.remove(img_uri.size()-1);
				}
				for (int i = 0; i < paths.size(); i++) {
					img_uri.add(new UploadGoodsBean(paths.get(i), false));
				}
				
				if (img_uri.size()<9) {					
					img_uri.add(null);
				}
				gridImgsAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (data != null) {
				name = data.getExtras().getString("name");
				location.setText(name);

			}
			break;
		// Members: stores the returned user ids and shows the names as "@a @b"; trim drops the
		// leading space added before the first name.
		case 2:
			if (data != null) {
				supply_id = data.getExtras().getString("user_ids");
				List<RongYunQueryGroupMemberBean> members = (List<RongYunQueryGroupMemberBean>) data.getExtras().getSerializable("getGroupMemberList");
				StringBuffer names = new StringBuffer();
				for (int i = 0; i < members.size(); i++) {
					names.append(" @" + members.get(i).getUser_name());
				}
				supply_name = names.toString().trim();
				at_name.setText(supply_name);
			}
			break;
		case 3:
			if (data != null) {
				// clear acts on the previous map, which is then replaced by the returned one; the
				// tag view is emptied first so the tags are not drawn twice.
				temTagMap.clear();
				tagView.removeAllViews();
				temTagMap= (Map<String, String>) data.getExtras().getSerializable("temTagMap");
				sb=new StringBuffer();
				if (temTagMap != null && temTagMap.size() > 0) {
					for (final Map.Entry<String, String> e : temTagMap.entrySet()) {
						tagView.add(new Tag(1
								,e.getKey().toString()));
						tagView.drawTags();
						sb.append(","+e.getValue());
						// Recomputed on each pass, so after the loop it holds every value joined
						// by commas, with substring(1) dropping the leading comma.
						tag_listString = sb.toString().substring(1);
						tagView.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
							
							@Override
							public void onTagDeleted(Tag tag, int index) {
								// Removes the key at the deleted index in the map's key order,
								// then rejoins the remaining values, using "" when none are left.
								temTagMap.remove(new ArrayList<String>(temTagMap.keySet()).get(index));
								StringBuffer tags = new StringBuffer();
								for (String value : temTagMap.values()) {
									tags.append(","+value);
								}
								tag_listString = tags.length()>0 ? tags.substring(1) : "";
							}
						});
					}
				}
			}
			break;
		// Goods: the list is replaced by the picker's "mygoodlist", the add cell is appended while
		// fewer than six are held, and product_ids is rebuilt from the real entries.
		case 4:
			if (data != null) {
				goods_list.clear();
				Bundle bundle = data.getExtras();
				goods_list.addAll((ArrayList<ShopGoodsBean>)bundle.get("mygoodlist"));
				if (goods_list.size()<6) {					
					goods_list.add(null);
				}
				gridGoodsAdapter.notifyDataSetChanged();
				StringBuffer stringBuffer=new StringBuffer();
				for (int i = 0; i<goods_list.size(); i++) {
					
					if (goods_list.get(i)!=null) {
						stringBuffer.append(","+goods_list.get(i).getProduct_id());
					}
				}
				// substring(1) drops the leading comma, e.g. ",12,15" becomes "12,15".
				product_ids= stringBuffer.toString().substring(1);
				gridGoodsAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Decodes the file at reduced size and then recompresses it to about 100 KB; the first decode
	 * only reads the bounds into outWidth and outHeight.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800;
		float ww = 480;
		int be = 1;
		// The sample factor comes from the longer side against 480x800, truncated, e.g. 4000x3000
		// gives 4000/480 = 8. Square images count as wide.
		if (w >= h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		// Images within 480x800 keep a factor of 1, so they decode at full size.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		newOpts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);
	}

	/**
	 * Re-encodes as JPEG and lowers quality in steps of 10 until the output is 100 KB or less,
	 * then decodes those bytes back into a Bitmap.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// The first pass inside the loop encodes again at 100; the quality then falls to 90, 80
		// and so on for the later passes.
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * The base back handling runs first; an open upload dialog is then dismissed, otherwise result
	 * code 110 is set and the screen closes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		} else {
			if (is_main) {
				sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GO_TOPIC));
			}
			setResult(110);
			finish();
		}
	}
	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; any other value, or a file that cannot
	 * be read, gives 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns a rotated copy and recycles the input, so callers must use only the returned bitmap;
	 * if the copy runs out of memory, the input is returned as it is.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
	/**
	 * Deletes local photo files when the screen is destroyed; take_list files are removed in the
	 * same pass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();  
		 // With no photo entries at all the method returns here, before the take_list loop.
		 if(img_uri==null||img_uri.size()==0){
			 return;
		 }
		 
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
	
	/**
	 * Requests partner groups and appends the parsed data.data array to title_list; a network
	 * error is ignored and a data error is shown as an alert.
	 */
	public void getIsAt() {
		MyNet.Inst().myPartnerGroup(this, token, merchant_id, "1", "1000",
				"2", new ApiCallback() {

					@Override
					public void onNetError(String data) {

					}

					@Override
					public void onDataSuccess(JSONObject data) {

						List<GroupBean> list = JSON.parseArray(data.getJSONObject("data").getString("data"),
								GroupBean.class);
						// Results are appended, not replacing earlier ones, so each call adds to
						// the groups passed to the member picker.
						title_list.addAll(list);
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(AddStoryActivity.this, data.getString("msg"));
					}
				});

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is consumed, because the method always returns true.
		if(keyCode==KeyEvent.KEYCODE_BACK){	
			if (message.getText().toString().length()>0) {
				mCache.remove("lastcontent");
				mCache.put("lastcontent", message.getText().toString());
				System.out.println("message.getText().toString()11"+message.getText().toString());
			}
			finish();
		}
		return true;
	}
	
	
	
	
}
