/*
 * Lets a merchant create an invite code by choosing a supplier, an agent level, a validity period
 * and a name, and then copy it, share it as a short link, or show and save it as a QR code. On
 * start the supplier list is fetched and the first supplier is selected, which chains a request
 * for that supplier's levels; picking another supplier requests its levels again. Generating a
 * code stores the code, the QR URL and the logo URL in fields that the copy, share and QR popup
 * handlers read, so those actions refuse to run until a code has been generated. The QR popup
 * encodes the URL plus the code, downloads the logo on a worker thread and hands it back through a
 * Handler for compositing and saving.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CodeBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the current selections as ids (supplyId, levelId, timeString) next to the names shown on
 * the buttons; the name arrays are rebuilt from the server lists so that index i in a name array
 * matches index i in its bean list.
 */
public class NewInviteCodeActivity extends BaseActivity {
	private TextView top_tittle, right_text, code_text, time_list;
	private View right_RL, left_RL;
	private LinearLayout copycode;
	private Button supply_text, level_text;
	private View code_button, share_LL, copy_LL;
	private EditText unm_name;
	private String token;

	private SharedPreferences sp;
	private String merchant_id;
	private View ws_invite1;
	private Bitmap image2;
	private MyApp myApp;
	private Bitmap bitmap1;
	private Dialog dialog;
	String supply_select, pinpai_select, level_select, time_select;

	private String[] supplyname = {};
	private String[] pinpainame = {};
	private String[] pinpaiid = {};
	private String[] levelname = {};
	/**
	 * Labels and hours are parallel arrays: entry i of timeId is the hour count for label i, e.g.
	 * 30 days times 24 gives 720 and 7 days gives 168.
	 */
	private String[] timeArray = { "30天", "7天", "1天", "1小时" };
	private String[] timeId = { "720", "168", "24", "1" };
	/**
	 * Defaults to the 30-day value, so a code can be requested even if no period is picked.
	 */
	private String timeString = "720";

	/**
	 * Size in pixels of the QR shown in the popup and saved to disk.
	 */
	private static final int QR_WIDTH = 200;
	private static final int QR_HEIGHT = 200;
	// 中间小图标的半宽
	private static final int IMAGE_HALFWIDTH = 30;// 宽度值，影响中间图片大小

	private String supplyId;
	private String supplier_logo;
	private String levelId;
	private String pinpaiId;
	/**
	 * Logo downloaded on the worker thread; it stays null when there is no logo URL or the
	 * download fails, and then the save handler writes the plain QR.
	 */
	private Bitmap bitmap3;
	private String imglogo;

	/**
	 * Set to the generated code and used in the saved file name.
	 */
	private String picname;

	private File file;

	/**
	 * Result of mergeBitmap, written to disk when a logo was downloaded.
	 */
	private Bitmap addFrameToImage;

	/**
	 * QR content from the server; getContentAndqcg appends the invite code to it once.
	 */
	private String imgurl;

	/**
	 * Logo scaled to 60x60 by the handler and read pixel by pixel in createBitmap; holds the
	 * launcher icon when there is no logo URL.
	 */
	private Bitmap bitmap;

	/**
	 * Supplier and level beans as returned by the server, index-aligned with supplyname and
	 * levelname.
	 */
	List<CodeBean> supply_list = new ArrayList<CodeBean>();
	List<CodeBean> level_list = new ArrayList<CodeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newinvite);
		// Merchant id, preferences and token are read once from the application object; token and
		// merchant_id are sent with every request below.
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		initView();
	}

	public void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("新增邀请码");
		right_text.setText("邀请历史");
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Partners keep the invite history link; any other invite hides it.
				boolean is_partner = bundle.getBoolean("is_partner", false);
				if(is_partner){
					top_tittle.setText("合伙人邀请");
				}else {
					top_tittle.setText("分销邀请");
					right_RL.setVisibility(View.GONE);
				}
			}
		}

		ws_invite1 = findViewById(R.id.ws_invite1);
		left_RL.setOnClickListener(leftOnClick);
		ws_invite1.setOnClickListener(addqcg);
		right_RL.setOnClickListener(rightOnClick);
		supply_text = (Button) findViewById(R.id.supply_text);
		level_text = (Button) findViewById(R.id.level_text); 
		// The level button stays disabled until the supplier list loads with at least one entry.
		level_text.setClickable(false);
		code_text = (TextView) findViewById(R.id.code_text);
		code_button = findViewById(R.id.code_button);
		time_list = (TextView) findViewById(R.id.time_list);
		time_list.setOnClickListener(time_click);

		share_LL = findViewById(R.id.share_LL);
		copy_LL = findViewById(R.id.copy_LL);
		unm_name = (EditText) findViewById(R.id.unm_name);
		copy_LL.setOnClickListener(copycodeOnclick);
		code_button.setOnClickListener(codeOnclick);
		share_LL.setOnClickListener(inviteOnclick);
        supply_text.setOnClickListener(sheetExpress_click);
        level_text.setOnClickListener(level_click);
        // Starts the supplier request, which in turn loads the levels of the first supplier.
        getchooseSuppliers();

	}
	 /**
	  * Created with the activity, so it is bound to the main thread's looper and handleMessage
	  * runs there; the logo download thread in getContentAndqcg posts to it instead of touching
	  * the views itself.
	  */
	 private Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 1:
	            	 if(bitmap3==null){
	            		 
	            	 }else{
	            		  //缩放图片
				            Matrix m = new Matrix();  
				            // Scales the logo to exactly 60x60 whatever its size, e.g. 300x150
				            // gives sx 0.2 and sy 0.4; createBitmap later reads pixels at offsets
				            // 1 to 59 from this image.
				            float sx = (float) 60/bitmap3.getWidth();  
				            float sy = (float) 60/bitmap3.getHeight();  
				            m.setScale(sx, sy);//先缩放  
				            bitmap = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), m, false);
				            try {
								// The URL's bytes in the platform charset are reread as
								// ISO-8859-1, so each byte becomes one char before encoding.
								createBitmap(new String(imgurl.getBytes(),"ISO-8859-1"));
							} catch (Exception e) {
								e.printStackTrace();
							} 
				           
	            	 }
	                }
	            }
	        };
	/** 显示邀请二维码弹窗 */
	OnClickListener addqcg = new OnClickListener() {

		@Override
		public void onClick(View view) {

			getContentAndqcg();
		}
	};
	/** 左侧的关闭 */
	OnClickListener leftOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();
		}
	};
	OnClickListener rightOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(NewInviteCodeActivity.this,
					WsInviteActivity.class);
			startActivity(intent);

		}
	};
	OnClickListener copycodeOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String code = code_text.getText().toString();
			// Empty text or the placeholder shown before generation means no code exists yet.
			if (code.equals("") || "待生成".equals(code)) {
				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请完善信息再添加!");
			} else {
				// ClipData arrived in API 11; older devices only have the text-only clipboard in
				// android.text.
				if (Build.VERSION.SDK_INT  < 11) {
					ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);

					clipboard.setText(code);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// The code serves as both the clip label and its text.
					ClipData clip = ClipData.newPlainText(code, code);
					clipboard.setPrimaryClip(clip);
				}
				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "复制成功！");
			}
		}

	};
	/** 生成邀请码点击事件 */
	OnClickListener codeOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// timeString starts as 720 and is only ever replaced by values from timeId, so in
			// practice the check turns on the name, supplier and level fields.
			if (StringUtils.isNotEmpty(unm_name.getText().toString().trim())
					&& StringUtils.isNotEmpty(
							supply_text.getText().toString().trim())
					&& StringUtils.isNotEmpty(
							level_text.getText().toString().trim())
					&& StringUtils.isNotEmpty(timeString)) {
				getinviteCode();
			}else {
				
				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请完善信息");
			}
		}
	};
	/** 点击分享 */
	OnClickListener inviteOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String getCode = code_text.getText().toString().trim();
			if (StringUtils.isEmpty(getCode) || "待生成".equals(getCode)) {
				AlertHelper.create1BTAlert(
						NewInviteCodeActivity.this, "请先生成邀请码");
				return;
			} else {
				// The server turns the code into a short link, returned in the data field and used
				// as the share URL; the share text includes the name entered in unm_name.
				MyNet.Inst().shortLink(NewInviteCodeActivity.this, token,
						merchant_id, getCode, new ApiCallback() {

							@Override
							public void onNetError(String msg) {
								AlertHelper.create1BTAlert(NewInviteCodeActivity.this, msg);
							}

							@Override
							public void onDataSuccess(JSONObject data) {
								try {
									Share share = new Share();
									share.showShare(
											NewInviteCodeActivity.this,
											"合伙人邀请",
											"合伙人邀请("
													+ unm_name.getText()
															.toString() + ")人",
											data.getString("data"),
											"http://www.shop-images.example/resource/images/logo.png");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onDataError(JSONObject data) {
								AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data.getString("msg"));
							}
						});
			}

		}
	};
	/** 点击选择有效时间 */
	OnClickListener time_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The validity labels are a fixed non-empty array, so the picker normally opens.
			if (timeArray == null || timeArray.length <= 0) {
				AlertHelper.create1BTAlert(
						NewInviteCodeActivity.this, "没有时间可以选择");
				return;
			}
			showtimeSheetDailog();
		}
	};
	/** 点击选择等级 */
	OnClickListener level_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no levels loaded the tap is ignored without a message; the null check also
			// covers the error path of getagentLevel, which sets levelname to null.
			if (levelname == null || levelname.length <= 0) {
				
			} else {
				showlevelSheetDailog();
			}
		}
	};
	//供应商选择
    OnClickListener sheetExpress_click  = new OnClickListener() {
		@Override
		public void onClick(View v) {
              if(supplyname==null||supplyname.length<=0){
            	  AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "没有供应商，没有等级");
            	  
              }else{
            	  showExpressSheetDailog();
              }
		}
	};
	private void getContentAndqcg() {
			// imgurl is only set by a successful getinviteCode, so this doubles as the check that
			// a code exists.
			if(StringUtils.isNotEmpty(imgurl)){
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				ViewGroup menuView = (ViewGroup) inflater.inflate(
						R.layout.window, null, true);
				// Full-screen and focusable so it takes all touches; together with the background
				// drawable and outside-touchable below, taps outside it dismiss it.
				final PopupWindow mPop = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, true);
				TextView shop_name = (TextView) menuView
						.findViewById(R.id.brand);
				ImageView image_view2 = (ImageView) menuView
						.findViewById(R.id.image_view2);
				shop_name.setText(supply_text.getText());
				if (!StringUtils.isEmpty(imglogo)){
					ImageLoader.getInstance().displayImage(imglogo,
							image_view2);
	                
				}
				ImageView image = (ImageView) menuView
						.findViewById(R.id.image_view);
		
						// The contains check keeps the code from being appended a second time when
						// the popup is reopened for the same URL.
						if (StringUtils.isNotEmpty(code_text.getText().toString())
								&& !imgurl.contains("##yaoqingma=")) {
							imgurl = imgurl + "##yaoqingma=" + code_text.getText().toString();
						}
						System.err.println(imgurl+">>>>>");
						code_text.getText().toString();
						// Draws the plain 200x200 QR into the popup and keeps it as the base image
						// for saving.
						image2 = createImage(image);
						if (!StringUtils.isEmpty(imglogo)){
							ImageLoader.getInstance().displayImage(imglogo,
									image_view2);
						}
						
						if(StringUtils.isEmpty(imglogo)){
							// Without a logo URL the launcher icon fills the logo field and no
							// handler message is sent, so bitmap3 stays as it was.
							bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
			
						}else{
							// 后台线程下载logo，完成后通知handler
							new Thread(){

								@Override
								public void run() {
									super.run();
									bitmap3 = getHttpBitmap(imglogo);
				           
				            Message msg = Message.obtain();
				            msg.what = 1;
				            handler.sendMessage(msg);
								}
								
							}.start();				           
										}
			mPop.setContentView(menuView);// 设置popView
			mPop.setAnimationStyle(R.style.AnimationPreview);// 设置动画
			mPop.setFocusable(true);
			mPop.setBackgroundDrawable(new BitmapDrawable());
			mPop.setOutsideTouchable(true);
			mPop.showAtLocation(ws_invite1, Gravity.CENTER, 0, 0);
			// Dims the activity behind the popup; poponDismissListener restores full opacity when
			// it closes.
			backgroundAlpha(0.5f);
			View copy_cramre = (View) menuView.findViewById(R.id.copy_cramre);

			// 点击背景关闭弹窗
			menuView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mPop.isShowing()) {
						mPop.dismiss();
					}
				}
			});
			mPop.setOnDismissListener(new poponDismissListener());
			copy_cramre.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// Composites the downloaded logo in the centre of the QR; the result is
						// only written below when bitmap3 is non-null.
						addFrameToImage = mergeBitmap(image2, bitmap3) ;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 先判断是否被SD卡准备好
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// 获取SD卡根目录
						File sdCardDir = Environment
								.getExternalStorageDirectory();
						file = new File(sdCardDir,
								"image_wei" + picname + ".jpg");
					} else {
						File baseFile = new File(
								"/data/data/com.example.invite/temp", "image_wei"
										+ picname + ".jpg");
						if (!baseFile.getParentFile().exists()) {
							baseFile.getParentFile().mkdirs();
						}
						file = baseFile;
					}
					FileOutputStream outStream = null;
					try {
						outStream = new FileOutputStream(file);
						// bitmap3 null means no logo was downloaded, so the plain QR is written
						// instead of the composite.
						if (bitmap3 == null)
							image2.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
						else
							addFrameToImage.compress(Bitmap.CompressFormat.JPEG,
									100, outStream);
						outStream.flush();
						outStream.close();
						
						// The media scan makes the new JPEG visible to gallery apps; the popup
						// closes and the success alert shows only after the write succeeds.
						scanPhoto(file.getAbsolutePath());
						mPop.dismiss();
						AlertHelper.create1BTAlert(
								NewInviteCodeActivity.this, "保存成功");
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (outStream != null) {
							try {
								outStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}
			});

			}else {
				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请先生成邀请码");
			}
		

	}

	/**
	 * Sets the whole window's alpha, from 0.0 transparent to 1.0 opaque.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/** 通知媒体库扫描保存到本地的图片 */
	private void scanPhoto(String imgFileName) {
		// Broadcasts the file URI so the media store indexes the saved image.
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imgFileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	/** 合成图片 */
	private Bitmap mergeBitmap(Bitmap bitmap_background, Bitmap bitmap_foreground) {
		// With no background there is nothing to draw on, so null is returned.
		if (bitmap_background == null) {
			return null;
		}
		Bitmap bitmap = null;
		int background_width = bitmap_background.getWidth();
		int background_height = bitmap_background.getHeight();
		bitmap = Bitmap.createBitmap(background_width, background_height,
				Bitmap.Config.ARGB_8888);
		Bitmap createBitmap = null;
		try {
			// The foreground is shrunk to a tenth, e.g. a 600x600 logo becomes 60x60.
			createBitmap = small(bitmap_foreground);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int bitmap_foreground_width = createBitmap.getWidth();
		int bitmap_foreground_height = createBitmap.getHeight();
		Canvas cv = new Canvas(bitmap);
		cv.drawBitmap(bitmap_background, 0, 0, null);
		// Centres the foreground: with a 200x200 QR and a 60x60 logo it is drawn at (70, 70).
		cv.drawBitmap(createBitmap,
				(background_width - bitmap_foreground_width) / 2,
				(background_height - bitmap_foreground_height) / 2, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return bitmap;
	}

	/** 图片缩放 */
	private Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Scales both axes to 10 percent with filtering; if createBitmap throws, the method
		// returns null.
		matrix.postScale(0.1f, 0.1f);
		Bitmap resizeBmp = null;
		try {
			resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBmp;

	}

    /**
     * 请求商家接口
     */
    public void getchooseSuppliers(){
    	// One progress dialog is created lazily and shared with getagentLevel; every callback
    	// dismisses it if it is showing.
    	if (dialog == null) {
			dialog = ProgressBarHelper.createWindowsBar(this);
		}
    	MyNet.Inst().chooseSuppliers(this, token, merchant_id, new ApiCallback() {
			
			@Override
			public void onNetError(String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, msg);
				
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					// Each supplier bean gives a name for the picker plus a merchant id and logo
					// for the selection.
					supply_list = JSON.parseArray(data.getString("data"),
							CodeBean.class);
					if(supply_list.size()!=0){
						level_text.setClickable(true);
						supply_text.setClickable(true);
						supplyname = new String[supply_list.size()];
					    for(int i=0;i<supply_list.size();i++){
					    	supplyname[i]=supply_list.get(i).getMerchant_name().toString();
					    	// Inside the loop this sets the first name each time, so the button
					    	// ends on the default supplier.
					    	supply_text.setText(supplyname[0]);
					    }
							// Selects the first supplier by default and loads its levels;
							// getagentLevel does nothing until supplyId is set.
							supplyId=supply_list.get(0).getMerchant_id();
					    	supplier_logo=supply_list.get(0).getLogo();
						getagentLevel();
					}else{
						// With no suppliers both pickers are disabled and levels are never
						// requested.
						AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "没有商家供选择,无法选择等级");
						level_text.setClickable(false);
						supply_text.setClickable(false);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data.getString("msg"));
			}
		} );
    }
    /**
   	 * 根据图片地址下载图片并转化为Bitmap
   	 * 
   	 * @param urlpath
   	 * @return Bitmap
   	 */
   	public Bitmap getHttpBitmap(String urlpath) {
   		Bitmap bitmap = null;
   		HttpURLConnection conn = null;
   		InputStream is = null;
   		try {
   			URL url = new URL(urlpath);
   			conn = (HttpURLConnection) url.openConnection();
   			// Connect timeout of 5000 ms; any failure, including a malformed URL, is caught and
   			// leaves the result null, and the finally block closes the stream and connection
   			// either way.
   			conn.setConnectTimeout(5 * 1000);
   			conn.setDoInput(true);
   			conn.connect();
   			is = conn.getInputStream();
   			// decodeStream returns null for data it cannot decode as an image.
   			bitmap = BitmapFactory.decodeStream(is);
   			Log.i("TAG", "*********bitmap****" + bitmap);
   			is.close();
   			conn.disconnect();
   		} catch (Exception e) {
   			e.printStackTrace();
   		} finally {
   			if (is != null) {
   				try {
   					is.close();
   				} catch (Exception e) {
   					e.printStackTrace();
   				}
   			}
   			if (conn != null) {
   				conn.disconnect();
   			}
   		}
   		return bitmap;
   	}
    /**
     * 获取代理等级接口
     */
     public void getagentLevel(){
     	  if (dialog == null) {
  			dialog = ProgressBarHelper.createWindowsBar(this);
  			}
     	  // Skipped entirely while no supplier is selected, leaving any earlier levels in place.
     	  if(supplyId!=null){
     		  MyNet.Inst().agentLevel( this, this.token, this.merchant_id, supplyId,new ApiCallback() {
     			
     			@Override
     			public void onNetError(String msg) {
     				if (dialog != null && dialog.isShowing()) {
     					dialog.dismiss();
     				}
     				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请完善信息再添加!");
     			}
     			
     			@Override
     			public void onDataSuccess(JSONObject data) {
     				if (dialog != null && dialog.isShowing()) {
     					dialog.dismiss();
     				}
     		    	// The bean list and the name array are replaced together so names stay
     		    	// index-aligned with beans.
     		    	level_list.clear();
     	  	        levelname=null;
     	  			level_list = JSON.parseArray(data.getString("data"),CodeBean.class);
     				// Defaults to the first level; an empty list clears the label, which makes the
     				// generate check fail.
     				if (level_list.size() > 0) {
     					level_text.setText(level_list.get(0).getAgent_level_name().toString());
     					levelId=level_list.get(0).getAgent_level().toString();
     				} else {
     					level_text.setText("");
     				}
     				levelname = new String[level_list.size()];
     				for(int i=0;i<level_list.size();i++){
     					levelname[i]=level_list.get(i).getAgent_level_name().toString();
     					
     				}
     			}
     			
     			@Override
     			public void onDataError(JSONObject data) {
     				if (dialog != null && dialog.isShowing()) {
     					dialog.dismiss();
     				}
     				level_list.clear();
     				// Leaves levelname null and the label empty, so the generate check fails until
     				// levels load again.
     				levelname=null;
     				level_text.setText("");
     				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data.getString("msg"));
     			}
     		});
     	  }
         
     }
    /**
     * 生成邀请码接口
     */
    public void getinviteCode(){
        // A local dialog shadows the shared field, so this request gets its own progress bar.
        final Dialog dialog = ProgressBarHelper.createWindowsBar(this);
     	// Sends type 1, the chosen supplier and level ids, the entered name and the validity in
     	// hours.
     	MyNet.Inst().inviteCode(this, token, merchant_id, "1",supplyId, levelId, unm_name.getText().toString(), timeString,new ApiCallback() {
			
			@Override
			public void onNetError(String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, msg);
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					// These values feed the copy, share and QR popup actions; the code also
					// becomes part of the saved file name.
					code_text.setText(data.getJSONObject("data").getString("code"));
					picname=data.getJSONObject("data").getString("code");
					imgurl = data.getJSONObject("data").getString("url");
					imglogo = data.getJSONObject("data").getString("logo");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data.getString("msg"));
			}
		});
       
    }
    /** 选择有效时间 */
	
	private void showtimeSheetDailog(){
   	 AddressQuickActionSheet.showExpressSheet(this, timeArray, new AddressQuickActionSheet.OnActionExpressSheetSelected() {
   		 @Override
   		 public void onClick(String express_str){
   			 time_list.setText(express_str);
   			 // Maps the picked label back to its hour count, e.g. 7天 sets timeString to 168.
   			 for(int i=0;i<timeArray.length;i++){
   				 if(express_str.equals(timeArray[i])){
   					 timeString=timeId[i];
   				 }
   			 }
   		 }
   	 });
    }
	
	private void showlevelSheetDailog(){
	   	 // Levels belong to a supplier, so the picker needs a supplier name first.
	   	 if(StringUtils.isEmpty(supply_text.getText())){
	   		 AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请先选择供应商");
	   		 return;
	   	 }
	   	if(levelname.length>0 && levelname != null){
	   		 AddressQuickActionSheet.showExpressSheet(this, levelname, new AddressQuickActionSheet.OnActionExpressSheetSelected() {
	   			 @Override
	   			 public void onClick(String express_str){
	   				 level_text.setText(express_str);
	   				 // Takes the bean at the same index as the picked name; if names repeat, the
	   				 // last match wins.
	   				 for(int i=0;i<levelname.length;i++){
	   					 if(levelname[i].equals(express_str)){
	   						 levelId=level_list.get(i).getAgent_level();
	   					 }
	   				 }
	   			 }
	   		 });
	   		 
	   	 }else{
	   		 AlertHelper.create1BTAlert(this, "没有等级");
	   	 }
	    }
	/** 生成二维码 */
	private Bitmap createImage(ImageView qr_img) {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// The QR encodes imgurl, which by now carries the appended invite code.
			String text = imgurl;
			if (text == null || "".equals(text) || text.length() < 1) {

			}

			BitMatrix m = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH,
					QR_HEIGHT);

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint makes non-ASCII characters in the URL encode as UTF-8 bytes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Row-major layout: pixel (x, y) sits at y*200+x, e.g. (3, 2) at index
						// 403; set modules are opaque black and the rest opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			bitmap1 = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);

			bitmap1.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			// Shown in the popup and also returned as the base image for saving.
			qr_img.setImageBitmap(bitmap1);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap1;
	}
	
	private void showExpressSheetDailog() {
		if(supplyname.length!=0){
			
			AddressQuickActionSheet.showExpressSheet(this, supplyname,
					new AddressQuickActionSheet.OnActionExpressSheetSelected() {
						@Override
						public void onClick(String express_str) {
						    supply_text.setText(express_str);
						    // Maps the picked name to its supplier bean, with the last match
						    // winning on duplicates, then reloads levels for that supplier, which
						    // replaces the current level choice.
						    for(int i=0;i<supplyname.length;i++){
						    	if(supplyname[i].equals(express_str)){
						    		supplyId=supply_list.get(i).getMerchant_id();
						    		supplier_logo=supply_list.get(i).getLogo();
						    	}
						    }
						    getagentLevel();
						}
					});
		}else{
			AlertHelper.create1BTAlert(this, "没有供应商，无等级");
		}
		
	}
	// 生成中间嵌有logo的二维码图片，logo取自bitmap
	public Bitmap createBitmap(String url) {
	    Bitmap bitmap = null;
	    BitMatrix matrix = null;
	    try {
	        /* 
	         * 1000,1000是二维码的宽高 
	         */
	        matrix = new MultiFormatWriter().encode(url,
	                BarcodeFormat.QR_CODE, 1000, 1000);
	    } catch (WriterException e1) {
	        e1.printStackTrace();
	        return null;
	    }
	    int width = matrix.getWidth();// 图片的宽度
	    int height = matrix.getHeight();// 图片的高度 
	     int halfW = width / 2;// 图片宽度的一半  
	     int halfH = height / 2;// 图片高度的一半  
	     int[] pixels = new int[width * height];// 创建一个二维码的像素数组  
	      
	     for (int y = 0; y < height; y++) {// 双for循环遍历每一个像素  
	         for (int x = 0; x < width; x++) {  
	              // A 59x59 square around the centre is filled from the logo: with width 1000,
	              // halfW is 500 and x runs from 471 to 529, so logo x offsets run from 1 to 59,
	              // inside the 60x60 bitmap made by the handler.
	              if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH  
	                      && y > halfH - IMAGE_HALFWIDTH  
	                      && y < halfH + IMAGE_HALFWIDTH) {  
	                  pixels[y * width + x] = this.bitmap.getPixel(x - halfW  
	                          + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);  
	              } else if (matrix.get(x, y)) {  
	                  // Unset modules outside the logo keep the array's default 0, which is fully
	                  // transparent rather than white.
	                  pixels[y * width + x] = 0xff000000;// 0Xff是不透明度，即ARGB中的A，后面的六位是RGB  
	             }
	         }  
	     }  
	      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建了一个width,height大小的二维码图片  
	      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);// 设置像素，形成一个带有logo的二维码图片  
	        
	      return bitmap;  
	 }  
}
