/*
 * Lets the user choose product images from a grid, edit share text and a link, then save the
 * chosen images to the album and copy the text to the clipboard. The image URLs, the link and the
 * starting text come from the launching Intent; initData appends a null placeholder that becomes
 * the grid's last cell. The adapter and the select-all button both write wait_check, which holds
 * one selected flag per grid position and is read by the share button. On share, a background
 * thread downloads each selected URL and passes it to save, which uses mergeBitmap to stack the
 * photo above a scaled resource image, then saves the result to the album. Tapping an image opens
 * a full-screen preview and downloads it in the background; the handler keeps a 30x30 copy in the
 * bitmap field, which createBitmap reads for its centre patch.
 */
package com.welvonor.eopen.ui.shop.product;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.SwitchButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class ShareStoryActivity extends BaseActivity {
	private LayoutInflater inflater;
	private TextView share_TextView,limit_textview;
	private SwitchButton switch_button;
	private MyApp myApp;
	
	/**
	 * Size of a grid item's image view, recorded by the layout listener in getView.
	 */
	private int widthOffset;
	private int heightOffset;
	/**
	 * Side in pixels of each square grid cell, worked out in onCreate.
	 */
	private int screen_widthOffset;
	
	/**
	 * 30x30 copy of the last previewed image, made by the handler and read by createBitmap.
	 */
	private Bitmap bitmap;
	private Bitmap bitmap1;
	/**
	 * Target of the preview download thread, read by the handler on the main thread.
	 */
	private Bitmap uBitmap;
	/**
	 * QR bitmap of qr_url, built when sharing and passed to save for each selected image.
	 */
	private Bitmap dBitmap;
	private Bitmap addFrameToImage;

	private String qr_url;
	private EditText message;
	private ImageView add_IB,good_add_IB;
	private String messageString;
	private MyGridView goods_GV;
	private GridGoodsAdapter gridGoodsAdapter;
	/**
	 * Image URLs from the Intent, indexed like the grid positions and like wait_check.
	 */
	private List<String> goods_list_show=new ArrayList<String>();
	private ArrayList<UploadGoodsBean> good_uri=new ArrayList<UploadGoodsBean>();

	private static final int IMAGE_HALFWIDTH = 30;// 宽度值，影响中间图片大小
	private static final int QR_WIDTH = 300, QR_HEIGHT = 300;
	private Boolean isAddInfo=false;
	private Boolean is_check;
	/**
	 * realNum is the text length captured by the watcher; the share button compares it with num.
	 */
	int realNum,length;
	int num=200;
	private static final int CROP_IMAGE = 5003;
	ImageView all_check;
	private Boolean is_allcheck=false;
	/**
	 * Selected flag per grid position; entries are replaced, never mutated, because Boolean is
	 * immutable.
	 */
	private List<Boolean>  wait_check=new ArrayList<Boolean>();
	private String textUrl;
	int checknum=0;
	Bitmap bitmap_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharestory);
		inflater=LayoutInflater.from(this);
		Config.ScreenMap = Config.getScreenSize(this, ShareStoryActivity.this);
		WindowManager windowManager =ShareStoryActivity.this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Four cells per row with three 4dp gaps and 20dp of margin; if dip2px returns 60 and 12,
		// a 1080-pixel display gives (1080-60-36)/4 = 246.
		screen_widthOffset= (display.getWidth()-DbTOPxUtil.dip2px(ShareStoryActivity.this, 20)-DbTOPxUtil.dip2px(ShareStoryActivity.this, 4)*3)/4;
		Intent intent=getIntent();
		goods_list_show=(List<String>) getIntent().getSerializableExtra("pic_list");
		qr_url=intent.getStringExtra("textUrl");
		messageString=intent.getStringExtra("content");
		initView();
		initData();
	}
	
	private void initData(){
		// The trailing null is the placeholder cell that getView hides at position size()-1.
		goods_list_show.add(null);
		good_uri.add(null);
		gridGoodsAdapter.notifyDataSetChanged();
	}
	
	public void initView() {
		TextView top_tittle=(TextView) findViewById(R.id.top_tittle);
		View left_RL=findViewById(R.id.left_RL);
		top_tittle.setText("图文分享");
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		all_check=(ImageView) findViewById(R.id.all_check);
		limit_textview=(TextView) findViewById(R.id.limit_textview);
		share_TextView=(TextView) findViewById(R.id.share_TextView);
		message = (EditText) findViewById(R.id.message);
		switch_button=(SwitchButton) findViewById(R.id.switch_button);
		goods_GV=(MyGridView) findViewById(R.id.goods_GV);

		gridGoodsAdapter = new GridGoodsAdapter();
		goods_GV.setAdapter(gridGoodsAdapter);
		all_check .setOnClickListener(all_checkOnClick);
		// Runs before initData appends the placeholder, so at first wait_check has one entry fewer
		// than goods_list_show.
		for(int i=0;i<goods_list_show.size();i++){
			wait_check.add(false);
		}
		message.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the latest text so afterTextChanged can store its length in realNum.
				temp=s;  
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { 
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {  
				limit_textview.setText(""+s.length());
				realNum=temp.length();   
				
			}
		});

		if(StringUtils.isNotEmpty(messageString)){
			// Appends the link in brackets so the switch listener can find and strip exactly this
			// "[url]" form later.
			message.setText(messageString+"["+qr_url+"]");
		}
		// Called before the listener is attached, so it does not append the link a second time.
		switch_button.setChecked(true);
		switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					isAddInfo = true;
					if(StringUtils.isNotEmpty(message.getText().toString())){
						message.setText(message.getText().toString()+"["+qr_url+"]");
					}else{
						AlertHelper.create1BTAlert(ShareStoryActivity.this, "链接不存在");
					}
					
				}else{
					isAddInfo = false;
					// Removes every "[url]" occurrence, including copies added by earlier toggles.
					message.setText(message.getText().toString().replace("["+qr_url+"]", ""));
				}
			}
		});

		share_TextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recounted on each tap from wait_check; with 3 of 5 flags true, checknum is 3.
				checknum=0;
				for(int i=0;i<wait_check.size();i++){
					if(wait_check.get(i)){
						checknum++;
					}
				}
				// Text longer than num (200) blocks sharing before any image is checked.
				if(realNum>num){
					AlertHelper.create1BTAlert(ShareStoryActivity.this, "文字描述过长,请修改");
				}else if(checknum==0){
					AlertHelper.create1BTAlert(ShareStoryActivity.this, "请选择图片");
				}else{
					// Built on the main thread before the worker starts, so the worker reads a
					// finished bitmap.
					dBitmap=createImage(qr_url);
					// Network access cannot run on the main thread on Android, so downloads and
					// saves happen here, one selected index after another.
					new Thread(){
						public void run() {
							super.run();
							for(int i=0;i<wait_check.size();i++){
								if(wait_check.get(i)){
									Bitmap uBitmap = getHttpBitmap(goods_list_show.get(i));
									// Images that fail to download return null and are skipped
									// without a message.
									if(dBitmap!=null&&uBitmap!=null){
										System.out.println("bitmap"+String.valueOf(uBitmap));
										System.out.println("uBitmap"+String.valueOf(uBitmap));
										System.out.println("-i-"+i);
										save(uBitmap,dBitmap);
									}

								}

							}
						};
					}.start();
					// Clipboard copy and the share dialog run at once, without waiting for the
					// download thread to finish.
					String code=message.getText().toString();
					if(StringUtils.isNotEmpty(code)){
						// Before Honeycomb only the android.text ClipboardManager exists; later
						// versions use ClipData.
						if(Build.VERSION .SDK_INT  < Build.VERSION_CODES.HONEYCOMB){ 
							//低版本 
							ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(ShareStoryActivity.this.CLIPBOARD_SERVICE);  
							clipboard.setText(code);  
						} else { 
							//高版本 
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(ShareStoryActivity.this.CLIPBOARD_SERVICE);  
							ClipData clip;
							clip = ClipData.newPlainText(code, code);
							clipboard.setPrimaryClip(clip);  
						}
					}

					AlertHelper.createDialog_share(ShareStoryActivity.this,inflater);
				}
			}
		});
		
	}
	/**
	 * Runs on the main thread; what 2 comes from the preview download thread after uBitmap is set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			JSONObject obj = (JSONObject) msg.obj;
			if (msg.what == 2) {
				if (uBitmap!= null) {
					Matrix matrix = new Matrix();
					// Scales each axis on its own to reach 30x30; a 600x400 image gets factors
					// 0.05 and 0.075, so the aspect ratio is not kept.
					final float scaleWidht = ((float) 30 / uBitmap.getWidth());
					final float scaleHeight = ((float) 30 / uBitmap.getHeight());
					matrix.setScale(scaleWidht, scaleHeight);
					bitmap = Bitmap.createBitmap(uBitmap, 0, 0, uBitmap.getWidth(), uBitmap.getHeight(), matrix, false);
				}
			}
		}
	};

	/**
	 * Returns null when backBitmap is null; otherwise the image is taller than backBitmap by the
	 * full height of the resource image.
	 */
	private Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
		if (backBitmap == null) {
			System.out.println("----background == null---");
			return null;
		}
		Bitmap newbackBitmap = backBitmap;
		int bgWidth = backBitmap.getWidth();
		int bgHeight = backBitmap.getHeight();
		 bitmap_img = ((BitmapDrawable)(this.getResources().getDrawable(R.drawable.diankai_img))).getBitmap();  
		int bitmap_imgWidth=bitmap_img.getWidth();
		int bitmap_imgHeight=bitmap_img.getHeight();
		// 创建一个与原图同宽、高度加上底部图片高度的新位图
		newbackBitmap = Bitmap.createBitmap(bgWidth, bgHeight+bitmap_imgHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbackBitmap);
		// White fill shows around the scaled resource image in the extra strip below the
		// background.
		cv.drawColor(Color.WHITE);
		cv.drawBitmap(backBitmap, 0, 0, null);//在 0，0坐标开始画入bg  
		Bitmap bitmap_img1=small_img(bitmap_img);
		cv.drawBitmap(bitmap_img1,(bgWidth-bitmap_img1.getWidth())/2, bgHeight, null);
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存  
		cv.restore();// 恢复   
		return newbackBitmap;  
	}

	/**
	 * Called from the share thread, so the toast is posted back to the UI thread; any exception is
	 * only printed.
	 */
	public void save(Bitmap uBitmap, Bitmap dBitmap) {
		String appHome = Environment.getExternalStorageDirectory().getAbsolutePath() + "/diankai/";
		// mkdir makes just the last folder and its result is ignored, so a folder that already
		// exists is fine.
		createDir(appHome);
		try {
			addFrameToImage = mergeBitmap(uBitmap,dBitmap);
			ImageUtils.saveToAlbum(ShareStoryActivity.this, addFrameToImage);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ShareStoryActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap createBitmap(String content) {
		Bitmap bitmap;
		try {
			// Encodes a 1000x1000 QR matrix and keeps black modules; other pixels stay 0, so they
			// are transparent.
			BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 1000, 1000);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int halfW = width / 2;
			int halfH = height / 2;
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Bounds are exclusive, so with halfW 500 the window is x 471 to 529 and
					// getPixel x offsets run from 1 to 59.
					if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
						pixels[y * width + x] = this.bitmap.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
					} else {
						if (matrix.get(x, y)) {
							pixels[y * width + x] = 0xff000000;
						}
					}
				}
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}


	/**
	 * Blocking download; returns null on any exception or when the stream is not a decodable
	 * image, so it must run off the main thread.
	 */
	public Bitmap getHttpBitmap(String url){
		Bitmap bitmap = null;
		HttpURLConnection urlConn = null;
		InputStream is = null;
		try {
			// 新建一个URL对象  
			URL u = new URL(url);
			// 打开一个HttpURLConnection连接 
			urlConn = (HttpURLConnection) u.openConnection();
			// 设置超时并允许输入  
			urlConn.setConnectTimeout(5000);
			urlConn.setDoInput(true);
			// 开始连接 
			urlConn.connect();
			// 得到图片的二进制数据，以inputstream形式得到  
			is = urlConn.getInputStream();
			// 利用BitmapFactory的解码功能，生成一个Bitmap对象  
			Log.i("TAG", "*********inputstream**"+is);
			// Without a read timeout, only the 5-second connect limit bounds how long this waits.
			bitmap = BitmapFactory.decodeStream(is);   
			Log.i("TAG", "*********bitmap****"+bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭输入流连接  
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 关闭连接  
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		// 返回位图对象  
		return bitmap;
	}

	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {

		@Override
		public int getCount() {
			// Includes the trailing null placeholder cell.
			return goods_list_show.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new item on every call, so each cell gets fresh listeners bound to its
			// own position.
			convertView = inflater.inflate(R.layout.activity_sharefigure_gridview_item,
					null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(screen_widthOffset, screen_widthOffset);
			convertView.setLayoutParams(param);
			good_add_IB=(ImageView) convertView.findViewById(R.id.add_IB);
			ImageView check_IV=(ImageView) convertView.findViewById(R.id.check_IV);
			
			try {
				good_add_IB.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							
							@Override
							public void onGlobalLayout() {
								// Records the image view size once, then removes itself; the
								// pre-Jelly Bean removal method has a different name.
								widthOffset = good_add_IB.getWidth();
								heightOffset = good_add_IB.getHeight();
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									good_add_IB.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								} else {
									good_add_IB.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
								
							}
						});
			} catch (Exception e) {
			}

			// Last position is the placeholder: both the image and the checkmark are hidden.
			if(position==goods_list_show.size()-1){
				check_IV.setVisibility(View.GONE);
				good_add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
				good_add_IB.setVisibility(View.GONE);
			}else {
				if(StringUtils.isNotEmpty(goods_list_show.get(position))){
					ImageLoader.getInstance().displayImage(goods_list_show.get(position),good_add_IB);
				}
					// Needs wait_check to have an entry for this position, or get throws
					// IndexOutOfBoundsException.
					check_IV.setSelected(wait_check.get(position));
					check_IV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							is_check=wait_check.get(position);
							// Replaces the flag at the same index so the list length and index
							// pairing stay fixed.
							wait_check.remove(position);
							wait_check.add(position,!is_check);
							gridGoodsAdapter.notifyDataSetChanged();
						}
					});
					
					
					good_add_IB.setOnClickListener(new View.OnClickListener() {

						
						@Override
						public void onClick(View v) {
							LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(R.layout.activity_sharestory_window, null, true);
							// Full-screen focusable popup; tapping anywhere on its content
							// dismisses it.
							final PopupWindow mPop = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
							mPop.setFocusable(true);
							ImageView good_pic=(ImageView) menuView.findViewById(R.id.good_pic);
							ImageLoader.getInstance().displayImage(goods_list_show.get(position), good_pic);
							menuView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (mPop.isShowing()) {
										mPop.dismiss();
									}
								}
							});
							// For empty URLs the launcher icon is loaded but the result is not
							// used.
							if(StringUtils.isEmpty(goods_list_show.get(position))){
								((BitmapDrawable)(getResources().getDrawable(R.drawable.ic_launcher))).getBitmap();  
							}else{
								new Thread() {
									public void run() {
										super.run();
										// Writes the shared uBitmap field; the handler scales
										// whatever it holds when message 2 arrives.
										uBitmap = getHttpBitmap(goods_list_show.get(position));
										System.out.println("uBitmap--------------"+String.valueOf(uBitmap));
										Message msg = Message.obtain();										
										msg.what = 2;
										handler.sendMessage(msg);
										
									};
								}.start();
							}

							mPop.setContentView(menuView);
							mPop.setAnimationStyle(R.style.AnimationPreview);
							// A background drawable lets setOutsideTouchable dismiss the popup on
							// older Android versions.
							mPop.setBackgroundDrawable(new BitmapDrawable());
							mPop.setOutsideTouchable(true);
							mPop.showAtLocation(goods_GV, Gravity.CENTER, 0, 0);
							// Dims the window to half; poponDismissListener restores full alpha
							// when the popup closes.
							backgroundAlpha(0.5f);
							gridGoodsAdapter.notifyDataSetChanged();
							mPop.setOnDismissListener(new poponDismissListener());
						}
					});

			}
			return convertView;
		}

		class ViewHolder {
			View LL;
			ImageView add_IB;
			ImageView check_IV;
		}
		
	}

	

	View.OnClickListener all_checkOnClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Rebuilds the flags to goods_list_show.size(), including the placeholder, all true or
			// all false by the new state.
			wait_check.clear();
			is_allcheck=!is_allcheck;
			all_check.setSelected(is_allcheck);

			if(is_allcheck){
				wait_check.clear();
				for(int i=0;i<goods_list_show.size();i++){
					wait_check.add(true);
				}
			}else{
				wait_check.clear();
				for(int i=0;i<goods_list_show.size();i++){
					wait_check.add(false);
				}
			}
			gridGoodsAdapter.notifyDataSetChanged();
		}};

	/**
	 * Undoes the 0.5 dimming applied when the preview opens.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
			
		}
	}

	/**
	 * Sets the whole window's alpha, which dims the activity behind the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	/**
	 * Renders the link as a 300x300 black-on-white QR code; on WriterException it returns what
	 * bitmap1 held before, null on the first call.
	 */
	private Bitmap createImage(String url){
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// 把输入的文本转为二维码
			BitMatrix martix = writer.encode(url, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);

			System.out.println("w:" + martix.getWidth() + "h:"
					+ martix.getHeight());

			// Only this UTF-8 encode is drawn; the earlier matrix is used just for logging its
			// size.
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			bitmap1 = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);

			bitmap1.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);


			
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap1;
		
	}

	/**
	 * Shrinks both sides to 40% with filtering; 500x200 becomes 200x80.
	 */
	private Bitmap small_img(Bitmap bitmap){
		Matrix matrix = new Matrix();
		matrix.postScale(0.4f, 0.4f);

		return Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(), bitmap.getHeight(),matrix,true);
	}
	public File createDir(String dirpath) {
		File dir = new File(dirpath);
		dir.mkdir();
		return dir;
	}

	
}
