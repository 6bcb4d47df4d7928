/*
 * Shows the pictures whose URLs arrive in the intent extra "pic_list" as a grid with a check mark
 * on each, plus an editable caption that can carry the link from "textUrl" in square brackets. The
 * share button checks that at least one picture is ticked and the caption is at most 200
 * characters, then renders the link as a QR bitmap and copies the caption to the clipboard. A
 * background thread downloads each ticked picture, stacks it above a scaled drawable banner and
 * saves it as a JPEG, which is then announced to the media scanner. Selection state lives in
 * wait_check, indexed in step with goods_list_show. Tapping a picture opens a full-screen preview
 * and downloads it into uBitmap, which the handler scales into the logo bitmap that createBitmap
 * reads.
 */
package com.welvonor.eopen;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.utils.DbTOPxUtil;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ShareStoryActivity extends BaseActivity{
	/**
	 * Picture URLs in grid order, replaced in onCreate by the intent list; initData appends a null
	 * entry that the adapter draws as the trailing add tile.
	 */
	private List<String> goods_list_show = new ArrayList<String>();
	private EditText message;
	private MyGridView goods_GV;
	private MyApp myApp;
	private GridGoodsAdapter gridGoodsAdapter;
	private LayoutInflater inflater;
	private int screen_widthOffset;
	private int widthOffset;
	private int heightOffset;
	private ImageView good_add_IB;
	private TextView limit_textview;
	/**
	 * Starts empty and only receives the null appended by initData.
	 */
	private ArrayList<UploadGoodsBean> good_uri = new ArrayList<UploadGoodsBean>();
	private TextView share_TextView;
	private SwitchButton switch_button;
	private Boolean isAddInfo = false;
	/**
	 * Longest caption length, in characters, that the share button accepts.
	 */
	int num = 200;
	private Boolean is_allcheck = false;
	/**
	 * One selection flag per picture, indexed like goods_list_show; initView fills it before
	 * initData appends the null tile, so at first it has one entry fewer than the grid.
	 */
	private List<Boolean> wait_check = new ArrayList<Boolean>();
	private String textUrl;
	ImageView all_check;
	Bitmap bitmap_img;
	private String messageString;
	int checknum = 0;
	private Boolean is_check;
	/**
	 * Caption length recorded by the text watcher after each change; it stays 0 until the caption
	 * first changes.
	 */
	int realNum;
	int length;
	/**
	 * Must run after initView, because the adapter it refreshes is created there and wait_check
	 * has already been sized from the list without this null.
	 */
	private void initData() {
		goods_list_show.add(null);
		good_uri.add(null);
		gridGoodsAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharestory);
		inflater = LayoutInflater.from(this);
		Config.ScreenMap = Config.getScreenSize(this, this);
		WindowManager wm1 = this.getWindowManager();
		Display display = wm1.getDefaultDisplay();
		// Side of one square grid cell: the screen width minus 20 dp and three 4 dp gaps, split
		// over four columns. If dip2px returns 60 and 12, a 1080-pixel screen gives (1080 - 60 -
		// 36) / 4 = 246.
		screen_widthOffset = (display.getWidth()-DbTOPxUtil.dip2px(this, 20)-DbTOPxUtil.dip2px(this, 4) * 3)/ 4;
		Intent intent = getIntent();
		// Requires the "pic_list" extra: initView reads the list's size, and with no extra the
		// list is null.
		goods_list_show = (List<String>) getIntent().getSerializableExtra("pic_list");
		qr_url = intent.getStringExtra("textUrl");
		messageString = intent.getStringExtra("content");
		initView();
		initData();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 获取从子线程传递过来的消息
			JSONObject obj = (JSONObject) msg.obj;
			// what == 2 is posted after a tapped picture is downloaded. It scales uBitmap to a
			// 2 * IMAGE_HALFWIDTH square and keeps it in bitmap, the centre logo that createBitmap
			// reads. Example: 600x400 gives sx 0.1 and sy 0.15, so the result is 60x60.
			if (msg.what == 2) {
				if (uBitmap != null) {
					Matrix matrix = new Matrix();
					float sx = ((float) (2 * IMAGE_HALFWIDTH) / uBitmap.getWidth());
					float sy = ((float) (2 * IMAGE_HALFWIDTH) / uBitmap.getHeight());
					matrix.setScale(sx, sy);
					bitmap = Bitmap.createBitmap(uBitmap, 0, 0, uBitmap.getWidth(),
							uBitmap.getHeight(), matrix, false);

				}
			}
		}

	};
	
	/**
	 * Size in pixels of the QR bitmap built by createImage.
	 */
	private static final int QR_WIDTH = 300, QR_HEIGHT = 300;
	/**
	 * 用于存放中间图片的全局变量
	 */
	private Bitmap bitmap;
	/**
	 * Picture fetched by the preview thread; the handler reads it on the main thread after the
	 * what == 2 message arrives.
	 */
	private Bitmap uBitmap;
	private Bitmap bitmap1;

	private static final int IMAGE_HALFWIDTH = 30;// 宽度值，影响中间图片大小
	private String qr_url;
	
	public void initView(){
		TextView top_tittle = (TextView) this.findViewById(R.id.top_tittle);
		final View left_RL = (View) this.findViewById(R.id.left_RL);
		top_tittle.setText("图文分享");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		all_check = (ImageView)this.findViewById(R.id.all_check);
		limit_textview = (TextView)findViewById(R.id.limit_textview);
		share_TextView = (TextView)findViewById(R.id.share_TextView);
		message = (EditText)findViewById(R.id.message);
		switch_button = (SwitchButton)findViewById(R.id.switch_button);
		goods_GV = (MyGridView)findViewById(R.id.goods_GV);
		gridGoodsAdapter = new GridGoodsAdapter();
		goods_GV.setAdapter(gridGoodsAdapter);
		all_check.setOnClickListener(all_checkOnClick);
		for(int i = 0; i < goods_list_show.size(); i++){
			wait_check.add(false);
		}
		// The watcher is added before setText below, so the initial caption also updates the
		// counter and realNum.
		message.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				limit_textview.setText(s.length()+"");
				// onTextChanged runs before afterTextChanged, so temp already holds the new text
				// at this point.
				realNum = temp.length();
				
			}
		});
		// With no "content" extra, the caption starts empty and no link is added.
		if(StringUtils.isNotEmpty(messageString)){
			message.setText(messageString+"["+qr_url+"]");
		}
		// Checked before the listener is attached, so this call does not append the link a second
		// time.
		switch_button.setChecked(true);
		switch_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isAddInfo = true;
					if(StringUtils.isNotEmpty(message.getText().toString())){
					// Each switch-on appends another "[url]", so toggling on twice leaves two
					// copies; the off branch below removes every copy.
					message.setText(message.getText().toString() + "["+qr_url+"]");
				}else{
					AlertHelper.create1BTAlert(ShareStoryActivity.this, "链接不存在");
				}
				}else{
					isAddInfo = false;
					// String.replace removes all occurrences, so "hi[u][u]" becomes "hi".
					message.setText(message.getText().toString().replace("["+qr_url+"]", ""));
				}
			}
		});
		
		share_TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts the ticked pictures anew on each press; after select-all, the count also
				// includes the flag for the trailing tile.
				checknum = 0;
				for(int i = 0; i < wait_check.size(); i++){
					if(wait_check.get(i)){
						checknum++;
					}
				}
				// realNum is compared instead of the EditText's current length, so a caption that
				// has never changed passes this check as 0.
				if(realNum > num){
					AlertHelper.create1BTAlert(ShareStoryActivity.this, "文字描述过长,请修改");
				}else{
					if(checknum == 0){
						AlertHelper.create1BTAlert(ShareStoryActivity.this, "请选择图片");
					}else{
						// The QR bitmap is built on the main thread before the worker starts; the
						// worker reads it from the dBitmap field.
						dBitmap = createImage(qr_url);
						// Runs the downloads off the main thread, because the network calls in
						// getHttpBitmap are not allowed on it. The dialog below appears without
						// waiting for this thread.
						new Thread() {
							public void run() {
								super.run();
								for(int i = 0; i <wait_check.size(); i++ ){
									if(wait_check.get(i)){
										// This local uBitmap shadows the field, so the preview
										// download and this loop do not overwrite each other's
										// picture. A failed download returns null and the picture
										// is skipped.
										Bitmap uBitmap = getHttpBitmap(goods_list_show.get(i));
										if(dBitmap != null && uBitmap != null){
											System.out.println("bitmap" + uBitmap +"");
											System.out.println("uBitmap" + uBitmap +"");
											System.out.println("-i-"+i);
											save(uBitmap, dBitmap);
										}
									}
									
								}
								
							};
						}.start();
						// Only a non-empty caption is copied to the clipboard.
						String text = message.getText().toString();
						if(StringUtils.isNotEmpty(text)){
							int currentapiVersion=android.os.Build.VERSION.SDK_INT;
							// ClipData and android.content.ClipboardManager exist only from API
							// 11, so older devices use the text-only
							// android.text.ClipboardManager.
							if(currentapiVersion < 11){
								ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(text);
							}else{
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText(text,text);
								clipboard.setPrimaryClip(clip);
							}
						}
						AlertHelper.createDialog_share(ShareStoryActivity.this, inflater);
					}
					
				}
				
			}
		});
		
	}
	
	/**
	 * Returns null when background is null. Otherwise it returns a copy of background with a white
	 * strip below it, as tall as the unscaled banner, and the banner at 0.4 scale is centred in
	 * that strip. Example: an 800x600 picture and a 500x200 banner give an 800x800 result, with a
	 * 200x80 banner drawn at (300, 600).
	 */
	private Bitmap mergeBitmap(Bitmap background,Bitmap foreground){
		Bitmap newbackground = null;
		if(background == null){
			System.out.println("----background == null---");
		}else{
			int bgWidth = background.getWidth();
			int bgHeight = background.getHeight();
			bitmap_img = ((BitmapDrawable)getResources().getDrawable(R.drawable.diankai_img)).getBitmap();
			int bitmap_width = bitmap_img.getWidth();
			int bitmap_height = bitmap_img.getHeight();
			// The extra height uses the unscaled banner height, so the 0.4-scaled banner leaves
			// white space beneath it.
			newbackground = Bitmap.createBitmap(bgWidth, bgHeight+ bitmap_height, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(newbackground);
			cv.drawColor(Color.WHITE);
			cv.drawBitmap(background, 0, 0, null);
			Bitmap bitmap_img1 = small_img(bitmap_img);
			// The x offset centres the scaled banner: (bgWidth - bannerWidth) / 2.
			cv.drawBitmap(bitmap_img1, (bgWidth - bitmap_img1.getWidth())/2, bgHeight, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		return newbackground;
	}
	
	private Bitmap addFrameToImage;
	public void save(Bitmap uBitmap, Bitmap dBitmap){
		try{
			addFrameToImage = mergeBitmap(uBitmap, dBitmap);
			File file = null;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				// The name is a random integer from 100000 to 1000000 followed by "dk.jpg"; for
				// example, a random value of 0.5 gives (4.5 + 1) * 100000 = 550000.
				file = new File(Environment.getExternalStorageDirectory()+"/diankai/"+Math.round((Math.random()*9.0+1)* 100000)+"dk.jpg");
			}else{
				file = new File("/data/data/com.welvonor.ediankai/temp",Math.round((Math.random()*9.0+1)*100000)+"dk.jpg");
			}
			File dir = file.getParentFile();
			if(!dir.exists()){
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			// When uBitmap is present, the merged picture is written; otherwise the QR bitmap is
			// written. Any exception ends the save after printing its stack trace, and the media
			// scan is then skipped.
			if(uBitmap != null){
				addFrameToImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}else{
				dBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
			out.close();
			
			// The broadcast asks the media scanner to index the new JPEG so that gallery apps can
			// list it.
			scanPhoto(file.getAbsolutePath());
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private static final int CROP_IMAGE = 5003;
	
	private void scanPhoto(String imgFileName){
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imgFileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}
	private Bitmap dBitmap;
	/**
	 * Renders url as a black-on-white QR bitmap, like createImage(String), and also shows the
	 * result in image.
	 */
	private Bitmap createImage(ImageView image,String url) {
		try {
			QRCodeWriter writer = new QRCodeWriter();

			String text = url;

			if (text == null || "".equals(text) || text.length() < 1) {
			}
			// 把输入的文本转为二维码
			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);

			System.out.println("w:" + martix.getWidth() + "h:"
					+ martix.getHeight());
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer1 = new QRCodeWriter();
			BitMatrix bitMatrix = writer1.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH,
					QR_HEIGHT, hints);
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
			image.setImageBitmap(bitmap1);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap1;
	}

	/**
	 * Encodes str as a 1000x1000 QR code and overwrites a centred 60x60 window with the logo held
	 * in the bitmap field. That field is set only by the handler, after a preview download, so it
	 * must be filled before this method is called.
	 */
	public Bitmap createBitmap(String str) {
		Bitmap bitmap = null;
		try {
			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE,
					1000, 1000);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int halfW = width / 2;
			int halfH = height / 2;
			int[] pixels = new int[width * height];
			
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The bounds are exclusive, so with a 1000-pixel width x runs from 471 to 529
					// and maps to logo columns 1 to 59.
					if (x > halfW - IMAGE_HALFWIDTH
							&& x < halfW + IMAGE_HALFWIDTH
							&& y > halfH - IMAGE_HALFWIDTH
							&& y < halfH + IMAGE_HALFWIDTH) {
						pixels[y * width + x] = this.bitmap.getPixel(x - halfW
								+ IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
					} else {
						// Dark modules become opaque black; light modules keep the array's default
						// of 0, which is fully transparent in ARGB_8888.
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
		}
		return bitmap;
	}
	
	/**
	 * Downloads and decodes one image URL on the calling thread and returns null on any failure,
	 * including a null or malformed URL. The stream and connection are released in finally whether
	 * or not decoding succeeds.
	 */
	public Bitmap getHttpBitmap(String data){
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream inputstream = null;
		try{
			URL url = new URL(data);
			connection = (HttpURLConnection)url.openConnection();
			// The 5000 ms limit covers only making the connection; reading has no timeout set.
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);
			connection.connect();
			inputstream = connection.getInputStream();
			Log.i("TAG", "*********inputstream**"+inputstream);
			bitmap = BitmapFactory.decodeStream(inputstream);
			Log.i("TAG", "*********bitmap****"+bitmap);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(inputstream != null){
				try{
					inputstream.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(connection != null){
				connection.disconnect();
			}
		}
		return bitmap;
	}
	
	/**
	 * Toggles select-all and rebuilds wait_check with one flag per entry of goods_list_show, which
	 * now includes the trailing null tile, so afterwards the list is as long as the grid.
	 */
	OnClickListener all_checkOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			wait_check.clear();
			is_allcheck = !is_allcheck;
			all_check.setSelected(is_allcheck);
			if(is_allcheck){
				wait_check.clear();
				for(int i =0; i < goods_list_show.size(); i++){
					wait_check.add(true);
				}
			}else{
				wait_check.clear();
				for(int i =0; i < goods_list_show.size(); i++){
					wait_check.add(false);
				}
			}
			gridGoodsAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Builds the grid cells straight from goods_list_show and wait_check; it does not use getItem.
	 */
	class GridGoodsAdapter extends BaseAdapter implements ListAdapter {

		@Override
		public int getCount() {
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

		class ViewHolder {
			ImageView add_IB;
			View LL;
			ImageView check_IV;
		}

		/**
		 * Inflates a new cell on every call instead of reusing convertView, and sizes it as a
		 * square of screen_widthOffset pixels.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = inflater.inflate(
					R.layout.activity_sharefigure_gridview_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					screen_widthOffset, screen_widthOffset);

			view.setLayoutParams(param);
			good_add_IB = (ImageView) view.findViewById(R.id.add_IB);
			final ImageView check_IV = (ImageView) view.findViewById(R.id.check_IV);
			try{
				// Records the size of the image view once it has been laid out, then removes
				// itself so it runs only once; removeGlobalOnLayoutListener is the name the call
				// had before API 16.
				good_add_IB.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								widthOffset = good_add_IB.getWidth();
								heightOffset = good_add_IB.getHeight();
								if (android.os.Build.VERSION.SDK_INT < 16) {
									good_add_IB
											.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									good_add_IB
											.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
							}
						});
			}catch(Exception ex){
				
			}
			
			// The last position is the null tile appended by initData. It shows an add image and
			// has no check mark, so wait_check is never indexed at this position.
			if (position == goods_list_show.size() - 1) {
				check_IV.setVisibility(View.GONE);
				good_add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
			} else {
				if (StringUtils.isNotEmpty(goods_list_show.get(position))) {
					ImageLoader.getInstance().displayImage(goods_list_show.get(position), good_add_IB);
				}
				// The check mark shows the stored flag; the tap listener below flips that flag in
				// place and redraws the grid.
				check_IV.setSelected(wait_check.get(position));
				check_IV.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing the flag and inserting the negation at the same index keeps
						// wait_check aligned with goods_list_show.
						is_check = wait_check.get(position);
						wait_check.remove(position);
						wait_check.add(position, !is_check);
						gridGoodsAdapter.notifyDataSetChanged();
					}
				});
				good_add_IB.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						LayoutInflater layoutinflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
						final ViewGroup menuView = (ViewGroup) layoutinflater.inflate(R.layout.activity_sharestory_window, null,true);
						// A full-screen, focusable popup that previews the tapped picture; tapping
						// anywhere on it dismisses it.
						final PopupWindow mPop = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT, true);
						mPop.setFocusable(true);
						final ImageView good_pic = (ImageView)menuView.findViewById(R.id.good_pic);
						ImageLoader.getInstance().displayImage(goods_list_show.get(position), good_pic);
						menuView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mPop.isShowing()) {
									mPop.dismiss();
								}
							}
						});
						final Bitmap bitmap_;
						// An empty URL falls back to the launcher icon; otherwise the picture is
						// fetched on a worker thread, and the what == 2 message hands it to the
						// handler for scaling.
						if(StringUtils.isEmpty(goods_list_show.get(position))){
							bitmap_ = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
						}else{
							new Thread() {
								public void run() {
									super.run();
									uBitmap = getHttpBitmap(goods_list_show.get(position));
									System.out.println("uBitmap--------------"+uBitmap+"");
									Message msg = Message.obtain();
									msg.what = 2;
									handler.sendMessage(msg);

								};
							}.start();
							
						}
						mPop.setContentView(menuView);
						mPop.setAnimationStyle(R.style.AnimationPreview);
						mPop.setBackgroundDrawable(new BitmapDrawable());
						mPop.setOutsideTouchable(true);
						mPop.showAtLocation(goods_GV, Gravity.CENTER, 0, 0);
						// Dims the activity window while the popup is shown; poponDismissListener
						// restores full opacity.
						backgroundAlpha(0.5f);
						
						gridGoodsAdapter.notifyDataSetChanged();
						mPop.setOnDismissListener(new poponDismissListener());
					}
				});
			}

			return view;
		}
	}
	
	
	/**
	 * Sets the opacity of the whole activity window, from 0 (invisible) to 1 (opaque).
	 */
	public void backgroundAlpha(float bgAlpha)
	{
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.alpha = bgAlpha;
	    getWindow().setAttributes(lp);
	}
	
	/**
	 * Restores window opacity to 1 when the preview popup closes.
	 */
	class poponDismissListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
		
	}
	
	
	/**
	 * Returns the QR bitmap for url at QR_WIDTH x QR_HEIGHT. If encoding throws WriterException,
	 * the stack trace is printed and whatever bitmap1 held before is returned, which is null on
	 * the first call.
	 */
	private Bitmap createImage(String url) {
		try {
			QRCodeWriter writer = new QRCodeWriter();

			String text = url;

			if (text == null || "".equals(text) || text.length() < 1) {
			}
			// 把输入的文本转为二维码
			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);

			System.out.println("w:" + martix.getWidth() + "h:"
					+ martix.getHeight());
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// Only this second, UTF-8-hinted encoding is used for the pixels; the first matrix
			// serves only the size printout.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer1 = new QRCodeWriter();
			BitMatrix bitMatrix = writer1.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH,
					QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// Fills the pixels row by row, so pixel (x, y) sits at index y * 300 + x; for example,
			// (5, 2) is index 605.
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
		// The result is also kept in the bitmap1 field, so a later call that fails returns this
		// bitmap again.
		return bitmap1;
	}
	
	/**
	 * Returns a filtered copy scaled to 40 percent, so a 500x200 banner becomes 200x80.
	 */
	private Bitmap small_img(Bitmap bitmap){
		Matrix matrix = new Matrix();
		matrix.postScale(0.4f, 0.4f);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}
	
}
