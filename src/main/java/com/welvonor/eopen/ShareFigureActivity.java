/*
 * Builds a share screen for one product: a grid of product image URLs passed in by the starting
 * intent, each with a selection mark, plus a trailing add tile, four checkboxes that choose which
 * of QR code, product name, shop info and price go into the picture, and an editable message that
 * can carry the link in brackets. Tapping a product image opens a full-screen preview popup; a
 * background thread downloads that image, and the main-thread handler shrinks it and sets it in
 * the centre of a large QR code in the popup. Tapping share checks message length and selection,
 * then a worker thread downloads each selected image, composes it with the QR code and chosen text
 * in mergeBitmap, and saves a JPEG that is announced to the media scanner. At the same time the
 * main thread copies the message to the clipboard and opens the share dialog. The is_* flags,
 * wait_check and several bitmap fields are shared between the listeners, the preview, the handler
 * and the composer.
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
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.view.CircleImageView;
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

public class ShareFigureActivity extends BaseActivity{
	/**
	 * Image URLs from the "pic_list" extra; initData appends a null entry that the grid draws as
	 * the add tile, so the last index never holds a product.
	 */
	private List<String> goods_list_show = new ArrayList<String>();
	private LayoutInflater inflater;
	private GridGoodsAdapter gridGoodsAdapter;
	private MyGridView goods_GV;
	private ImageView add_IB, good_add_IB;
	/**
	 * Scaled copy of the downloaded product image, 2 * IMAGE_HALFWIDTH pixels square, written by
	 * the handler and read by createBitmap for the centre of the QR code.
	 */
	private Bitmap bitmap;
	/**
	 * screen_widthOffset is the side of each square grid cell; the other two are refreshed from
	 * the image view's size on each layout pass.
	 */
	private int widthOffset,heightOffset,screen_widthOffset;
	private Boolean isAddInfo = true;
	private SwitchButton switch_button;
	private EditText message;
	private TextView share_TextView;
	private TextView limit_textview;
	private CheckBox qr, product_name , shop_info, product_price;
	/**
	 * Each flag starts true and changes only in its checkbox listener; mergeBitmap and the preview
	 * popup read them to decide what to draw.
	 */
	private Boolean is_qr = true, is_product_name = true, is_shop_info = true, is_product_price = true ;
	/**
	 * dBitmap holds the plain QR code from createImage, and uBitmap the last image downloaded for
	 * the preview popup.
	 */
	private Bitmap dBitmap,uBitmap,bitmap1,bitmap_img;
	private String qr_url ;
	private String messageString;
	private String product_nameString;
	private String price;
	private String yuan_price ;
	private String shop_infoStirng; 
	/**
	 * Side of the square crop taken by small, written there just before use.
	 */
	int length;
	/**
	 * num is the longest message the share button accepts; realNum is the current message length
	 * kept by the text watcher.
	 */
	int num = 200;
	int realNum;
	int checknum=0;
	/**
	 * With 30 the image set into the QR code is 60 by 60 pixels; QR_WIDTH and QR_HEIGHT size the
	 * plain codes made by createImage.
	 */
	private static final int IMAGE_HALFWIDTH = 30;
	private static final int QR_WIDTH = 300, QR_HEIGHT = 300;
	ImageView qr_pic;
	private static final int CROP_IMAGE= 5003;
	private Bitmap addFrameToImage; //最终的图片,
	ImageView all_check;
	private Boolean is_check;
	private Boolean is_allcheck = false;
	/**
	 * One selection flag per grid position, index-aligned with goods_list_show and flipped by the
	 * check marks or the select-all button.
	 */
	private List<Boolean> wait_check = new ArrayList<Boolean>(); //待选中	


	/**
	 * Created on the main thread while the activity is built, so messages sent from the download
	 * threads are handled there and can touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			JSONObject obj = (JSONObject) msg.obj;
			// What 2 is sent by the preview thread only after it has assigned uBitmap.
			if(msg.what == 2){
				final Bitmap src = uBitmap;
				if(src != null){
				    Matrix matrix = new Matrix();  
				    // The scale maps any image size to 60 pixels on each side; a 400 by 300 image
				    // gives sx = 0.15 and sy = 0.2, so its aspect ratio is not kept.
				    float sx = (float) 2 * IMAGE_HALFWIDTH / src.getWidth();
				    float sy = (float) 2 * IMAGE_HALFWIDTH / src.getHeight();
				    matrix.setScale(sx, sy);
					// bitmap must be set before createBitmap runs, since createBitmap reads its
					// pixels for the QR code centre.
					bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);	
					try {
						// The URL bytes in the platform charset are read back as ISO-8859-1, one
						// char per byte, before encoding; qr_pic is whichever popup view was
						// opened last.
						qr_pic.setImageBitmap(createBitmap(new String(qr_url.getBytes(), "ISO-8859-1")));
					} catch (Exception e) {
					e.printStackTrace();
					}
				}
			}	
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharefigure);
		inflater = LayoutInflater.from(this);
		Config.ScreenMap = Config.getScreenSize(this, this);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Four cells across with 20 dp of margin and three 4 dp gaps; if dip2px returns 60 and 12
		// on a 1080-pixel-wide display, the cell side is (1080 - 60 - 36) / 4 = 246.
		screen_widthOffset = (display.getWidth()-DbTOPxUtil.dip2px(this, 20)-DbTOPxUtil.dip2px(this, 4)*3)/4;
		Intent intent = getIntent();
		// The extra is cast to a list of strings; the list is later grown by initData, so it must
		// be a modifiable list.
		goods_list_show = (List<String>) getIntent().getSerializableExtra("pic_list");
		shop_infoStirng  = intent.getStringExtra("shopName");
		qr_url = intent.getStringExtra("textUrl");
		product_nameString = intent.getStringExtra("product_name");
		price = "￥"+intent.getStringExtra("price");
		yuan_price = "原价"+intent.getStringExtra("yuan_price");
			// Always begins with a fixed prefix, so it is never empty even when the product name
			// extra is missing.
			messageString = "朋友们快来看看我出售宝贝:" + product_nameString ;
		
		initView();
		initData();
		
	}
	
	private void initData(){
		// Runs after initView, so wait_check has one fewer entries than goods_list_show; the extra
		// position is the add tile, which never reads wait_check.
		goods_list_show.add(null);
		gridGoodsAdapter.notifyDataSetChanged();
	}
	
	public void initView(){
		final TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("图文分享");
		left_RL.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ShareFigureActivity.this.finish();			
			}
			
		});
		
		/* Begin Init Widget */
		all_check = (ImageView) this.findViewById(R.id.all_check);
		limit_textview = (TextView) this.findViewById(R.id.limit_textview);
		qr = (CheckBox) this.findViewById(R.id.qr);
		product_name = (CheckBox) this.findViewById(R.id.product_name);
		shop_info = (CheckBox) this.findViewById(R.id.shop_info);
		product_price = (CheckBox) this.findViewById(R.id.product_price);
		share_TextView = (TextView) this.findViewById(R.id.share_TextView);
		message = (EditText) this.findViewById(R.id.message);
		switch_button = (SwitchButton) this.findViewById(R.id.switch_button);
		goods_GV = (MyGridView) this.findViewById(R.id.goods_GV);

		gridGoodsAdapter = new GridGoodsAdapter();
		goods_GV.setAdapter(gridGoodsAdapter);
		all_check.setOnClickListener(all_checkOnClick);
		
		// Sized while goods_list_show still holds only product URLs, every image starting
		// unselected.
		for (int i = 0; i < goods_list_show.size(); i++) {
			wait_check.add(false);
		}
		/*End Init Widget*/
		qr.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked ) { 
					is_qr = true;
				} else {
					is_qr = false; 
				}
			}
		});
		product_name.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked ) { 
					is_product_name = true;
				} else {
					is_product_name = false; 
				}
			}
		});
		shop_info.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked ) { 
					is_shop_info = true;
				} else {
					is_shop_info = false; 
				}
			}
		});
		product_price.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked ) { 
					is_product_price = true;
				} else {
					is_product_price = false; 
				}
			}
		});
		
		
		// Tracks the message length both for the counter label and for the share length check.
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
				limit_textview.setText(""+s.length());
				// temp is the same text that afterTextChanged receives, captured in onTextChanged.
				realNum = temp.length();
			}
		});
		

		// The watcher is already attached here, so this setText also sets realNum and the counter
		// before any user edit.
		if (StringUtils.isNotEmpty(messageString)) {
			message.setText(messageString+"["+qr_url+"]");
		}
		// Set before the listener is attached, so the initial check does not append a second
		// bracketed link to the message.
		switch_button.setChecked(true);
		switch_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked ) { 
					isAddInfo= true;
					if (StringUtils.isNotEmpty(message.getText().toString())) {
						// Appends the link again only when the message is not empty; otherwise an
						// alert is shown and isAddInfo still becomes true.
						message.setText(message.getText().toString()+"["+qr_url+"]");
					} else {
						AlertHelper.create1BTAlert(ShareFigureActivity.this, "链接不存在");
					}
				} else {
					isAddInfo = false;
					// String.replace removes every occurrence of the bracketed link, not just the
					// last one.
					message.setText(message.getText().toString().replace("["+qr_url+"]", ""));
				}
			}
		});
		share_TextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				/*begin 点击生成图文 check是否选中图片*/
				checknum = 0;
				// Counts selected images; wait_check is read here on the main thread before any
				// worker starts.
				for(int i=0;i<wait_check.size();i++){
					if(wait_check.get(i)){
						checknum++;
					}
				}
				// Length is checked first, so an overlong message is reported even if no image is
				// selected; for example 201 characters fails, 200 passes.
				if(realNum > num){
					AlertHelper.create1BTAlert(ShareFigureActivity.this, "文字描述过长,请修改");
				}else if(checknum == 0){
					AlertHelper.create1BTAlert(ShareFigureActivity.this, "请选择图片");
				}else{
					/*end */
					dBitmap = createImage(qr_url);
					try{
						// Downloads and saves run one selected image at a time off the main
						// thread; an image that fails to download is skipped because save runs
						// only when both bitmaps are non-null.
						new Thread(){
							public void run() {
								super.run();
								for(int i=0;i<wait_check.size();i++){
									if(wait_check.get(i)){
										// This local shadows the uBitmap field, so the preview
										// popup's image is not changed by sharing.
										Bitmap uBitmap = getHttpBitmap(goods_list_show.get(i));
										if(dBitmap != null && uBitmap != null){
											save(uBitmap,dBitmap);
										}	
									}
								}
							};
						}.start();
					}catch(Exception e){
					}
					
					// Clipboard copy and dialog happen right away and do not wait for the worker
					// thread to finish saving.
					String code=message.getText().toString();
					if(StringUtils.isNotEmpty(code)){
						// Below API 11 only the older text clipboard exists; from 11 on the text
						// is wrapped in a ClipData whose label is also the text.
						if(Build.VERSION.SDK_INT < 11){
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
							clipboard.setText(code);
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText(code,code);
							clipboard.setPrimaryClip(clip);
						}
					}
					AlertHelper.createDialog_share(ShareFigureActivity.this, inflater);
				}
			}
		});
	 }
	
	
	//合成分享图片：商品图下方加上二维码和所选的文字信息
	private Bitmap mergeBitmap(Bitmap background, Bitmap foreground){
		// Returns null when background is null; otherwise it returns a new bitmap as wide as the
		// product image with the QR band and a footer image below it.
		Bitmap newbackground = null;
		if(background == null){
			System.out.println("----background == null---");
		}else{
			WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int widthPixels = outMetrics.widthPixels;
			int heightPixels = outMetrics.heightPixels;
			int bgWidth = background.getWidth(); 
			int bgHeight = background.getHeight();

			// The QR code is cropped to a square and scaled by 0.8; a 300 by 300 code becomes 240
			// by 240, and fgWidth and fgHeight then place text beside it.
			Bitmap nforeground = small(foreground);
			int fgWidth = nforeground.getWidth();
			int fgHeight = nforeground.getHeight();
			
		    bitmap_img = ((BitmapDrawable)getResources().getDrawable(R.drawable.diankai_img)).getBitmap();
			int img_pic_width = bitmap_img.getWidth();
			int img_pic_height = bitmap_img.getHeight();
			
			// Height is product image plus QR band plus footer; for an 800 by 600 image, a
			// 240-pixel band and a 100-pixel footer drawable, the canvas is 800 by 940.
			newbackground = Bitmap.createBitmap(bgWidth, bgHeight+fgHeight+img_pic_height, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(newbackground);
			cv.drawColor(Color.WHITE);
		    cv.drawBitmap(background, 0, 0, null);
		    
		    Bitmap bitmap_img1 = small_img(bitmap_img);
		    // The footer is drawn at 0.4 scale, centred horizontally below the band; in the
		    // example a 200 by 100 drawable becomes 80 by 40 at x = (800 - 80) / 2 = 360, y = 840.
		    cv.drawBitmap(bitmap_img1, (bgWidth-bitmap_img1.getWidth())/2, bgHeight+fgHeight, null);
		    
		    
		    
		    // Black bold text for names, shop info and original price; the second paint is red and
		    // is used only for the sale price.
		    TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG|
		    		TextPaint.DEV_KERN_TEXT_FLAG);
		    textPaint.setDither(true);                   //获取跟清晰的图像采样 
		    textPaint.setFilterBitmap(true);             //过滤一些 
		    textPaint.setTypeface(Typeface.DEFAULT_BOLD);      
		    textPaint.setColor(Color.BLACK); 
		    textPaint.setStrokeWidth(3); 
		    textPaint.setTextSize((float)20.0); 
		    
		    TextPaint textPaint2 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG|
		    		TextPaint.DEV_KERN_TEXT_FLAG);
		    textPaint2.setDither(true);                   //获取跟清晰的图像采样 
		    textPaint2.setFilterBitmap(true);             //过滤一些 
		    textPaint2.setTypeface(Typeface.DEFAULT_BOLD);      
		    textPaint2.setColor(Color.RED); 
		    textPaint2.setStrokeWidth(3); 
		    textPaint2.setTextSize((float)20.0); 
		    
		    // Each branch tests all four flags, so at most one runs and cv.translate is applied
		    // only once. All flags off draw nothing in the band.
		    if(is_qr && !is_product_name && !is_shop_info && !is_product_price){
				 // QR code alone sits at the left of the band with nothing beside it.
				 cv.drawBitmap(nforeground, 0, bgHeight, null);
		    }
		    if (is_product_name && !is_qr && !is_shop_info && !is_product_price) {
		    	// The wrap width leaves room for the QR column even when it is not drawn; on an
		    	// 800-wide canvas with fgWidth 240, lines wrap at 560 pixels.
		    	StaticLayout myStaticLayout = new StaticLayout(product_nameString, textPaint, cv.getWidth()-fgWidth, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);  
				// StaticLayout draws from the canvas origin, so translate moves it to 100 pixels
				// below the product image; it comes last in its branch because the translate also
				// shifts anything drawn afterwards.
				cv.translate(0, bgHeight+100);  
				myStaticLayout.draw(cv); 
		    } 
		    if (is_shop_info && !is_product_name && !is_qr && !is_product_price) {
		    	// drawText takes a baseline y, so the text sits with its baseline 100 pixels into
		    	// the band, starting fgWidth in from the left.
		    	cv.drawText(shop_infoStirng, fgWidth, bgHeight+100, textPaint);
		    } 
		    if (is_product_price && !is_product_name && !is_shop_info && !is_qr) {
		    	cv.drawText(price, fgWidth, bgHeight+100, textPaint2);
		    	// The original price starts where the sale price ends, measured with the black
		    	// paint; both paints share one size and typeface.
		    	cv.drawText(yuan_price, fgWidth+textPaint.measureText(price), bgHeight+100, textPaint);
		    } 
		    // With the QR code on the left, text starts at x = fgWidth and the name is translated
		    // to one third of the band height.
		    if (is_qr && is_product_name && !is_shop_info && !is_product_price) {
				 cv.drawBitmap(nforeground, 0, bgHeight, null);
				 StaticLayout myStaticLayout = new StaticLayout(product_nameString, textPaint, cv.getWidth()-fgWidth, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);  
				 cv.translate(fgWidth, bgHeight+ fgHeight/3 );  
				 myStaticLayout.draw(cv); 
		    }
		    if (is_qr && is_shop_info && !is_product_name && !is_product_price) {
		    	cv.drawBitmap(nforeground, 0, bgHeight, null);
		    	cv.drawText(shop_infoStirng, fgWidth, bgHeight+ fgHeight/3 , textPaint);
		    }
		    if (is_qr && is_product_price && !is_shop_info && !is_product_name) {
		    	cv.drawBitmap(nforeground, 0, bgHeight, null);
		    	cv.drawText(price, fgWidth, bgHeight+ fgHeight/3 , textPaint2);
		    	cv.drawText(yuan_price, fgWidth+textPaint.measureText(price), bgHeight+ fgHeight/3 , textPaint);
		    } 
		    // Without the QR code, rows fall at quarters of the band; with fgHeight 240 the shop
		    // text baseline is at 60, the rule at 120 and the name block starts at 180.
		    if (is_product_name && is_shop_info && !is_qr && !is_product_price) {
		    	cv.drawText(shop_infoStirng, 0, bgHeight+fgHeight/4, textPaint);
		    	cv.drawLine(0, bgHeight+ fgHeight*2/4, bgWidth-100, bgHeight+ fgHeight*2/4, textPaint);
				StaticLayout myStaticLayout = new StaticLayout(product_nameString, textPaint, cv.getWidth()-fgWidth, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);  
				cv.translate(0, bgHeight+ fgHeight*3/4 );  
				myStaticLayout.draw(cv); 
		    }
		    
		    // The name is drawn last at the first quarter, after the price row at three quarters,
		    // because the translate would shift the price otherwise.
		    if (is_product_name && is_product_price && !is_qr && !is_shop_info) {
		    	cv.drawLine(0, bgHeight+ fgHeight*2/4, bgWidth-100, bgHeight+ fgHeight*2/4, textPaint);
			    cv.drawText(price, 0, bgHeight+ fgHeight*3/4 , textPaint2);
		    	cv.drawText(yuan_price, textPaint.measureText(price), bgHeight+ fgHeight*3/4 , textPaint);
				StaticLayout myStaticLayout = new StaticLayout(product_nameString, textPaint, cv.getWidth()-fgWidth, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);  
				cv.translate(0, bgHeight+ fgHeight/4 );  
				myStaticLayout.draw(cv); 
		    }
		    // Shop info on the first quarter, a rule at half height and the price row at three
		    // quarters, all from the left edge.
		    if (is_shop_info && is_product_price && !is_qr && !is_product_name) {
		    	cv.drawText(shop_infoStirng, 0, bgHeight+fgHeight/4, textPaint);
		    	cv.drawLine(0, bgHeight+ fgHeight*2/4, bgWidth-100, bgHeight+ fgHeight*2/4, textPaint);
			    cv.drawText(price, 0, bgHeight+ fgHeight*3/4 , textPaint2);
		    	cv.drawText(yuan_price, textPaint.measureText(price), bgHeight+ fgHeight*3/4 , textPaint);
		    }
		    // Same rows as the shop-and-name case but shifted right of the QR code, with the rule
		    // running from fgWidth to the canvas edge.
		    if (is_qr && is_product_name && is_shop_info && !is_product_price) {
				 cv.drawBitmap(nforeground, 0, bgHeight, null);
			    	cv.drawLine(fgWidth, bgHeight+ fgHeight*2/4, bgWidth, bgHeight+ fgHeight*2/4, textPaint);
			    	cv.drawText(shop_infoStirng, fgWidth, bgHeight+fgHeight/4, textPaint);
					StaticLayout myStaticLayout = new StaticLayout(product_nameString, textPaint, cv.getWidth()-fgWidth, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);  
					cv.translate(fgWidth, bgHeight+ fgHeight*3/4 );  
					myStaticLayout.draw(cv); 
		    }
		    if (is_qr && is_shop_info && is_product_price && !is_product_name) {
				 cv.drawBitmap(nforeground, 0, bgHeight, null);
			    	cv.drawText(shop_infoStirng, fgWidth, bgHeight+fgHeight/4, textPaint);
			    	cv.drawLine(fgWidth, bgHeight+ fgHeight*2/4, bgWidth, bgHeight+ fgHeight*2/4, textPaint);
				    cv.drawText(price, fgWidth , bgHeight+ fgHeight*3/4 , textPaint2);
			    	cv.drawText(yuan_price, fgWidth+textPaint.measureText(price), bgHeight+ fgHeight*3/4 , textPaint);
		    }
		    // Name at the first quarter and price at three quarters, both beside the QR code; the
		    // name is drawn last because of the translate.
		    if (is_qr && is_product_name && is_product_price && !is_shop_info) {
				 cv.drawBitmap(nforeground, 0, bgHeight, null);
			    	cv.drawLine(fgWidth, bgHeight+ fgHeight*2/4, bgWidth, bgHeight+ fgHeight*2/4, textPaint);
				    cv.drawText(price, fgWidth , bgHeight+ fgHeight*3/4 , textPaint2);
			    	cv.drawText(yuan_price, fgWidth+textPaint.measureText(price), bgHeight+ fgHeight*3/4 , textPaint);
					StaticLayout myStaticLayout = new StaticLayout(product_nameString, textPaint, cv.getWidth()-fgWidth, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);  
					cv.translate(fgWidth, bgHeight+ fgHeight/4 );  
					myStaticLayout.draw(cv); 
		    }
		    // With three text items the band is split in sixths; with fgHeight 240 the shop
		    // baseline is at 40, the name starts at 80 and the price baseline is at 200.
		    if (is_product_name && is_shop_info && is_product_price && !is_qr) {
		    	cv.drawText(shop_infoStirng, 0, bgHeight+fgHeight/4, textPaint);
			    cv.drawText(price, 0 , bgHeight+ fgHeight*5/6 , textPaint2);
		    	cv.drawText(yuan_price, 0+textPaint.measureText(price), bgHeight+ fgHeight*5/6 , textPaint);
				StaticLayout myStaticLayout = new StaticLayout(product_nameString, textPaint, cv.getWidth()-fgWidth, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);  
				cv.translate(0, bgHeight+ fgHeight*2/6 );  
				myStaticLayout.draw(cv); 
		    }
			 // All four items: QR code left, shop info, wrapped name and the price row stacked
			 // beside it on the same sixths.
			 if (is_product_name && is_shop_info && is_product_price && is_qr ) {
				 cv.drawBitmap(nforeground, 0, bgHeight, null);
			    	cv.drawText(shop_infoStirng, fgWidth, bgHeight+ fgHeight/6, textPaint);
			    	cv.drawLine(fgWidth+textPaint.measureText(price), bgHeight+fgHeight*5/6-(fgWidth+textPaint.measureText(price)/2), fgWidth+textPaint.measureText(price), bgHeight+fgHeight*5/6-(fgWidth+textPaint.measureText(price)/2), textPaint);
				    cv.drawText(price, fgWidth , bgHeight+ fgHeight*5/6 , textPaint2);
			    	cv.drawText(yuan_price, fgWidth+textPaint.measureText(price), bgHeight+ fgHeight*5/6 , textPaint);
					StaticLayout myStaticLayout = new StaticLayout(product_nameString, textPaint, cv.getWidth()-fgWidth, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);  
					cv.translate(fgWidth, bgHeight+ fgHeight*2/6 );  
					myStaticLayout.draw(cv); 
		    }
		    cv.save( Canvas.ALL_SAVE_FLAG );
		    cv.restore();
		}
		return newbackground;
	}
	
	
	//保存图片
	public synchronized void save(Bitmap uBitmap, Bitmap dBitmap){
		// Synchronized on the activity, so two callers cannot compose and write at once and
		// addFrameToImage is not overwritten mid-save.
		try {
			addFrameToImage = mergeBitmap(uBitmap,dBitmap);
			
			File file;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The name is a random number from 100000 to 1000000; a random value of 0.5 gives
				// (4.5 + 1) * 100000 = 550000 and the file 550000dk.jpg.
				file = new File(Environment.getExternalStorageDirectory() + "/diankai/" +  Math.round((Math.random() * 9 + 1) * 100000) + "dk.jpg");
				file.getParentFile().mkdirs();
			} else {
				// Without mounted external storage the image goes to a temp folder under an app
				// data path, with a different suffix.
				file = new File("/data/data/com.welvonor.ediankai/temp", Math.round((Math.random() * 9 + 1) * 100000) + "dk2.jpg");
				if (!file.exists()) {
					file.getParentFile().mkdirs();
				}
			}

			FileOutputStream out = new FileOutputStream(file);
			// The merged image is written when a product image exists; otherwise the plain QR code
			// alone is saved, at JPEG quality 100.
			if(uBitmap != null){
				addFrameToImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}else{
				dBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
			out.close();
			System.out.println("1111111111");
			// The scan runs only after the stream is closed, so the gallery sees the finished
			// file; any exception skips it and is only printed.
			scanPhoto(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 一图片生成后(保存后)刷新手机相册
	 * @param imgFileName 文件路径
	 */
	private void scanPhoto(String imgFileName) {
	        // Broadcasts a media scan for one file so the saved image appears in the device
	        // gallery.
	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        File file = new File(imgFileName);
	        Uri contentUri = Uri.fromFile(file);
	        mediaScanIntent.setData(contentUri);
	        this.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Makes a 300 by 300 black-and-white QR code of the URL, shows it in the given view and
	 * returns it through the bitmap1 field.
	 */
	private Bitmap createImage(ImageView qr_img, String url){
	try {
		QRCodeWriter writer = new QRCodeWriter();
		String text = url;
		if (text != null && !"".equals(text)) {
			text.length();
		}
		// This first encoding without hints is used only for the size log below.
		BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
		System.out.println("w:" + martix.getWidth() + "h:"+ martix.getHeight());
		
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
	    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
	    // The bitmap is built from this UTF-8 encoding, so non-ASCII URLs are encoded as UTF-8
	    // bytes.
	    BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
	    int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
	    
	  //下面这里按照二维码的算法，逐个生成二维码的图片，
	    for (int y = 0; y < QR_HEIGHT; y++) {
	        for (int x = 0; x < QR_WIDTH; x++) {
	            if (bitMatrix.get(x, y)) {
	                pixels[y * QR_WIDTH + x] = 0xff000000;
	            } else {
	                pixels[y * QR_WIDTH + x] = 0xffffffff;
	            }
	        }
	    }
	    bitmap1 = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,    Bitmap.Config.ARGB_8888);
	    bitmap1.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		qr_img.setImageBitmap(bitmap1);
	} catch (WriterException e) {
		e.printStackTrace();
	}
	// On a WriterException the view is not updated and the previous bitmap1, or null if none was
	// made, is returned.
	return bitmap1;
}
	
	/**
	 * Builds a 1000 by 1000 QR code whose centre shows the 60 by 60 bitmap field; this.bitmap must
	 * be set first, as the handler does.
	 */
	public Bitmap createBitmap(String str) {
		Bitmap bitmap = null;
		try {
			MultiFormatWriter writer = new MultiFormatWriter();
			//大图
			BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, 1000, 1000);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			
			int halfW = width / 2;
			int halfH = height / 2;
			
			int[] pixels = new int[width * height];
			
			for (int y = 0; y < height; y++) {
			    for (int x = 0; x < width; x++) {
			        // Strict bounds make a 59-pixel window; with halfW 500 it covers x 471 to 529,
			        // read from bitmap columns 1 to 59, so the image's outer row and column are
			        // not used.
			        if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
			                && y > halfH - IMAGE_HALFWIDTH
			                && y < halfH + IMAGE_HALFWIDTH) {
			            pixels[y * width + x] = this.bitmap.getPixel(x - halfW
			                    + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
			        } else {
			            // Unset modules keep the array default of 0, which is transparent, so this
			            // code has no white background.
			            if (matrix.get(x, y)) {
			                pixels[y * width + x] = 0xff000000;
			            }
			        }

			    }
			}
			bitmap = Bitmap.createBitmap(width, height,
			        Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Returns null when encoding fails.
		return bitmap;
	}
	
	/**
	 * Blocking download and decode of one image URL; it is called only from worker threads because
	 * network calls are not allowed on the main thread.
	 */
	public Bitmap getHttpBitmap(String data) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(data);
			conn = (HttpURLConnection) url.openConnection();
			// Five seconds to connect; no read timeout is set, so a slow stream can hold the
			// worker thread.
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			Log.i("TAG", "*********inputstream**"+is);
			// decodeStream returns null for data that is not an image, which callers treat as a
			// failed download.
			bitmap = BitmapFactory.decodeStream(is);
			
			Log.i("TAG", "*********bitmap****"+bitmap);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			// Any failure, including a malformed or null URL, is printed and null is returned.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
	
	
    /**
     * Grid adapter over goods_list_show: product tiles with a selection mark and a preview on tap,
     * plus the final add tile.
     */
    class GridGoodsAdapter extends BaseAdapter implements ListAdapter{
		class ViewHolder {
			View LL;
			ImageView add_IB;
			ImageView check_IV;
		}
		
		public int getCount() {
			// Counts the trailing null entry too, so the add tile is always the last cell.
			return goods_list_show.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			 // A new view is inflated on every call and convertView is not reused, so no listener
			 // from an earlier position is left on a recycled view.
			 convertView = inflater.inflate(R.layout.activity_sharefigure_gridview_item, null);
			 // Every cell is square with the side computed in onCreate.
			 AbsListView.LayoutParams param = new AbsListView.LayoutParams(screen_widthOffset, screen_widthOffset);
			 convertView.setLayoutParams(param);
			 good_add_IB = (ImageView) convertView.findViewById(R.id.add_IB);
			 final ImageView check_IV = (ImageView) convertView.findViewById(R.id.check_IV);

			try{
				// The listener reads the good_add_IB field when layout happens, which is the view
				// from the latest getView call, then removes itself so it runs once.
				good_add_IB.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						widthOffset = good_add_IB.getWidth();
						heightOffset = good_add_IB.getHeight();
						if(Build.VERSION.SDK_INT < 16){
							good_add_IB.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							good_add_IB.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
			}catch(Exception e){}
			
			// The last position is the add tile: no check mark and a fixed background, with no
			// click listener attached here.
			if(position == goods_list_show.size()-1){
				check_IV.setVisibility(View.GONE);
				good_add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
			}else{
					if(StringUtils.isNotEmpty(goods_list_show.get(position))){
						ImageLoader.getInstance().displayImage(goods_list_show.get(position), good_add_IB);	
					}
				// Selected state mirrors wait_check, so positions must stay aligned with
				// goods_list_show.
				check_IV.setSelected(wait_check.get(position));
				check_IV.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// Toggles by replacing the entry at the same index, then redraws the grid
						// so the mark updates.
						is_check = wait_check.get(position);
						wait_check.remove(position);
						wait_check.add(position, !is_check);
						gridGoodsAdapter.notifyDataSetChanged();
					}
				});
				
				good_add_IB.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Full-screen focusable popup that previews the share picture for this
						// product with the current checkbox choices.
						final ViewGroup menuView = (ViewGroup) ((LayoutInflater)ShareFigureActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.activity_sharefigure_window, null,true);
						final PopupWindow mPop = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
						mPop.setFocusable(true);
						TextView shop_name = (TextView) menuView.findViewById(R.id.shop_name);
						TextView product_name = (TextView) menuView.findViewById(R.id.product_name);
						TextView tv_price = (TextView) menuView.findViewById(R.id.tv_price);
						TextView tv_yuan_price = (TextView) menuView.findViewById(R.id.tv_yuan_price);
						RelativeLayout shop_name_RL = (RelativeLayout) menuView.findViewById(R.id.shop_name_RL);
						CircleImageView picture = (CircleImageView) menuView.findViewById(R.id.picture);
						ImageView good_pic = (ImageView) menuView.findViewById(R.id.good_pic);
						ImageLoader.getInstance().displayImage(goods_list_show.get(position), good_pic);	
						// Stored in the field so the handler later puts the QR code with the
						// product image into this popup's view.
						qr_pic = (ImageView) menuView.findViewById(R.id.qr_pic);
						LinearLayout price_LL = (LinearLayout) menuView.findViewById(R.id.price_LL);
						
							// The blocks below overlap; each only turns views on, so every view
							// whose flag is set ends visible, and a view whose flag is off keeps
							// its layout default unless all four flags are off.
							if(is_product_name && is_shop_info && is_product_price && is_qr){
								qr_pic.setVisibility(View.VISIBLE);
								shop_name_RL.setVisibility(View.VISIBLE);
								shop_name.setText(shop_infoStirng);
								ImageLoader.getInstance().displayImage(goods_list_show.get(position), picture);	
								price_LL.setVisibility(View.VISIBLE);
								tv_price.setText(price);
								tv_yuan_price.setText(yuan_price);
								tv_yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
							
							 if(!is_product_name && !is_shop_info && !is_product_price && !is_qr){
								qr_pic.setVisibility(View.GONE);
								product_name.setVisibility(View.GONE);
								shop_name_RL.setVisibility(View.GONE);
								price_LL.setVisibility(View.GONE);
								
							}
							
							// Shows the plain QR code at once, replaced later by the handler once
							// the product image arrives; dBitmap is also refreshed here.
							if(is_qr){
								qr_pic.setVisibility(View.VISIBLE);
								 dBitmap = createImage(qr_pic,qr_url);
							}
							if(is_product_name){
								product_name.setVisibility(View.VISIBLE);
								product_name.setText(product_nameString);
							}
							if(is_shop_info){
								shop_name_RL.setVisibility(View.VISIBLE);
								shop_name.setText(shop_infoStirng);
								ImageLoader.getInstance().displayImage(goods_list_show.get(position), picture);	
							}
							if(is_product_price){
								price_LL.setVisibility(View.VISIBLE);
								tv_price.setText(price);
								tv_yuan_price.setText(yuan_price);
								tv_yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
							if(is_qr && is_product_name){
								qr_pic.setVisibility(View.VISIBLE);
								dBitmap = createImage(qr_pic,qr_url);
								product_name.setVisibility(View.VISIBLE);
								product_name.setText(product_nameString);
								
							}
							if(is_qr && is_shop_info){
								qr_pic.setVisibility(View.VISIBLE);
								dBitmap = createImage(qr_pic,qr_url);
								shop_name_RL.setVisibility(View.VISIBLE);
								shop_name.setText(shop_infoStirng);
								ImageLoader.getInstance().displayImage(goods_list_show.get(position), picture);	
							}
							if(is_qr && is_product_price){
								qr_pic.setVisibility(View.VISIBLE);
								dBitmap = createImage(qr_pic,qr_url);
								price_LL.setVisibility(View.VISIBLE);
								tv_price.setText(price);
								tv_yuan_price.setText(yuan_price);
								tv_yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
							if(is_product_name && is_shop_info){
								product_name.setVisibility(View.VISIBLE);
								product_name.setText(product_nameString);
								shop_name_RL.setVisibility(View.VISIBLE);
								shop_name.setText(shop_infoStirng);
								ImageLoader.getInstance().displayImage(goods_list_show.get(position), picture);	
							}
							if(is_product_name && is_product_price){
								product_name.setVisibility(View.VISIBLE);
								product_name.setText(product_nameString);
								price_LL.setVisibility(View.VISIBLE);
								tv_price.setText(price);
								tv_yuan_price.setText(yuan_price);
								tv_yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
							if(is_shop_info && is_product_price){
								shop_name_RL.setVisibility(View.VISIBLE);
								shop_name.setText(shop_infoStirng);
								ImageLoader.getInstance().displayImage(goods_list_show.get(position), picture);	
								price_LL.setVisibility(View.VISIBLE);
								tv_price.setText(price);
								tv_yuan_price.setText(yuan_price);
								tv_yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
							if(is_qr && is_product_name && is_shop_info){
								qr_pic.setVisibility(View.VISIBLE);
								dBitmap = createImage(qr_pic,qr_url);
								product_name.setVisibility(View.VISIBLE);
								product_name.setText(product_nameString);
								shop_name_RL.setVisibility(View.VISIBLE);
								shop_name.setText(shop_infoStirng);
								ImageLoader.getInstance().displayImage(goods_list_show.get(position), picture);	
							}
							if(is_qr && is_product_name && is_product_price){
								qr_pic.setVisibility(View.VISIBLE);
								dBitmap = createImage(qr_pic,qr_url);
								product_name.setVisibility(View.VISIBLE);
								product_name.setText(product_nameString);
								price_LL.setVisibility(View.VISIBLE);
								tv_price.setText(price);
								tv_yuan_price.setText(yuan_price);
								tv_yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
							if(is_product_name && is_shop_info && is_product_price){
								shop_name_RL.setVisibility(View.VISIBLE);
								shop_name.setText(shop_infoStirng);
								ImageLoader.getInstance().displayImage(goods_list_show.get(position), picture);	
								price_LL.setVisibility(View.VISIBLE);
								tv_price.setText(price);
								tv_yuan_price.setText(yuan_price);
								tv_yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}

						
						menuView.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (mPop.isShowing()) {
									mPop.dismiss();// 关闭
								}
							}
						});
						// An empty URL starts no download, so the popup keeps the plain QR code.
						if(StringUtils.isEmpty(goods_list_show.get(position))){
							((BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
						}else{
							new Thread(){
								@Override
								public void run() {
									super.run();
									// Written from the worker thread and read by the handler after
									// the message arrives, so the message is sent only after the
									// assignment.
									uBitmap = getHttpBitmap(goods_list_show.get(position));
									System.out.println(
											"uBitmap--------------" + String.valueOf(uBitmap));
									Message msg = Message.obtain();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}.start();
							
							
						}
						// Tapping anywhere on the popup content dismisses it, and the empty
						// background drawable with outside touch lets taps outside close it too.
						mPop.setContentView(menuView);
						// 动画效果
						mPop.setAnimationStyle(R.style.AnimationPreview);
						mPop.setBackgroundDrawable(new BitmapDrawable());
						mPop.setOutsideTouchable(true);
						// 设置菜单显示的位置
						mPop.showAtLocation(goods_GV, Gravity.CENTER, 0, 0);
						// 设置背景颜色变暗
						backgroundAlpha(0.5f);
						// Dims the activity window to half opacity; the dismiss listener restores
						// it.
						gridGoodsAdapter.notifyDataSetChanged();
						// 添加pop窗口关闭事件
						mPop.setOnDismissListener(new poponDismissListener());
					}
					
					
				});
			}
			return convertView;
			}
	}
	
	/**
	 * Same QR generation as the view overload but without touching any view; used by sharing to
	 * fill dBitmap.
	 */
	private Bitmap createImage(String url){
	try {
		QRCodeWriter writer = new QRCodeWriter();
		String text = url;
		if (text != null && !"".equals(text)) {
			text.length();
		}
		BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
		System.out.println("w:" + martix.getWidth() + "h:"+ martix.getHeight());
		
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
	    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
	    BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
	    int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
	    
	  //下面这里按照二维码的算法，逐个生成二维码的图片，
	    for (int y = 0; y < QR_HEIGHT; y++) {
	        for (int x = 0; x < QR_WIDTH; x++) {
	            if (bitMatrix.get(x, y)) {
	                pixels[y * QR_WIDTH + x] = 0xff000000;
	            } else {
	                pixels[y * QR_WIDTH + x] = 0xffffffff;
	            }
	        }
	    }
	    bitmap1 = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,    Bitmap.Config.ARGB_8888);
	    bitmap1.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
	} catch (WriterException e) {
		e.printStackTrace();
	}
	return bitmap1;
}
	
	
	/**
	 * Restores full window opacity when a preview popup closes.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}

	}

	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, from 0 transparent to 1 opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	//选择全部监听器
	OnClickListener all_checkOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Rebuilds wait_check with one entry per goods_list_show element, including the
			// trailing add-tile entry, all set to the new select-all state.
			wait_check.clear();
			is_allcheck = !is_allcheck;
		   all_check.setSelected(is_allcheck);
		   if(is_allcheck){
			   wait_check.clear();
			   
			   for (int i = 0; i < goods_list_show.size(); i++) {
				   wait_check.add(true);
			   }
		   }else{
			   wait_check.clear();
			   for (int i = 0; i < goods_list_show.size(); i++) {
				   wait_check.add(false);
			   }
		   }
			gridGoodsAdapter.notifyDataSetChanged();
		}
	};
	
	
	/**
	 * Crops a square from the top-left corner with side equal to the shorter edge, then scales by
	 * 0.8; a 300 by 200 bitmap gives a 160 by 160 result.
	 */
	private Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.8f,0.8f); //长和宽放大缩小的比例
		
		if(bitmap.getWidth()>=bitmap.getHeight()){
			length = bitmap.getHeight();
		}else if(bitmap.getWidth()<bitmap.getHeight()){
			length = bitmap.getWidth();
		}
		
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,length,length,matrix,true);
		return resizeBmp;
	}
	
	/**
	 * Scales the whole bitmap to 0.4 of its size with filtering; a 200 by 100 drawable becomes 80
	 * by 40.
	 */
	private Bitmap small_img(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.4f,0.4f); //长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
		return resizeBmp;
	}
}
