/*
 * Builds a share page for one product from launch extras (image URL, shop name, link, product
 * name, prices) and draws the link as a QR code on it. The save button writes a screenshot of the
 * page to a timestamped JPEG under external storage, with the title bar hidden during the capture.
 * Other helpers compose a poster bitmap, fetch a remote image, dim the window and overlay a small
 * logo on a 1000-pixel QR code. That overlay path is ordered: handler case 2 builds the field
 * bitmap from uBitmap, and only then calls createBitmap, which reads it.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.utils.ScreenShot;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

public class ShareFigureQrActivity extends BaseActivity {
	ImageView qr_pic;
	/**
	 * Used twice: as the full side, in pixels, that the handler scales the logo to, and as the
	 * half-width of the center window in createBitmap.
	 */
	private static final int IMAGE_HALFWIDTH = 30;// 宽度值，影响中间图片大小
	private String qr_url;// 二维码链接
	File filePath;// 图片位置
	private Bitmap dBitmap;
	private CheckBox qr;
	String p1;
	String p2;
	private CheckBox shop_info;
	ImageView all_check;
	private CheckBox product_price;
	private CheckBox product_name;
	private EditText message;
	private Bitmap bitmap;// 二维码中间的小图
	/**
	 * Holds the last QR code createImage made; createImage returns this previous value when the
	 * URL is empty or encoding fails, which is null before any success.
	 */
	private Bitmap bitmap1;// 二维码
	private Bitmap bitmap_img;// 店开标志
	private Bitmap addFrameToImage;
	int num = 300;
	int realNum;
	private LinearLayout title_LL;
	View title_line;
	private TextView share_TextView;
	/**
	 * Side of the square crop that small and smallProuduct compute and then read back within the
	 * same call.
	 */
	int length;
	private String messageString;
	private SwitchButton switch_button;
	private static final int QR_WIDTH = 300;// 生成的二维码的宽度，可以根据自己的需求调整
	private static final int QR_HEIGHT = 300;// 生成的二维码的高度，可以根据自己的需求调整
	private static final int CROP_IMAGE = 5003;
	private Bitmap uBitmap;
	int checknum = 0;
	/**
	 * Created during field setup, so it runs on the thread that built the activity; only message
	 * code 2 does any work.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject obj = (JSONObject) msg.obj;
			switch (msg.what) {
			case 2:
				if (uBitmap != null) {
					Matrix matrix = new Matrix();
					// The two separate factors force uBitmap to exactly IMAGE_HALFWIDTH by
					// IMAGE_HALFWIDTH whatever its shape; e.g. a 120x60 image gets sx 0.25 and sy
					// 0.5.
					float sx = (float) IMAGE_HALFWIDTH / uBitmap.getWidth();
					float sy = (float) IMAGE_HALFWIDTH / uBitmap.getHeight();
					matrix.setScale(sx, sy);
					bitmap = Bitmap.createBitmap(uBitmap, 0, 0,
							uBitmap.getWidth(), uBitmap.getHeight(), matrix,
							false);

					// Rebuilding the URL from its UTF-8 bytes read as ISO-8859-1 turns each byte
					// into one char before encoding; the result replaces the code initView showed.
					try {
						qr_pic.setImageBitmap(createBitmap(new String(qr_url
								.getBytes(), "ISO-8859-1")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	private MyApp myApp;
	private SharedPreferences sp;
	private String shop_logo;
	CircleImageView picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_figureqr);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		// Shop logo URL from the application object; it is displayed only when non-empty.
		shop_logo = myApp.getShoplogo();
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		bpic = intent.getStringExtra("bpic");
		shop_infoStirng = intent.getStringExtra("shopName");
		qr_url = intent.getStringExtra("textUrl");
		product_nameString = intent.getStringExtra("product_name");
		// If an extra is missing, string concatenation shows "null" after the prefix.
		price = "￥" + intent.getStringExtra("price");
		yuan_price = "原价" + intent.getStringExtra("yuan_price");
		initView();
	}

	private String bpic;
	private String shop_infoStirng;
	private String product_nameString;
	private String price;
	private String yuan_price;
	private LayoutInflater inflater;

	public void initView() {

		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("保存二维码");
		right.setText("保存");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_line = findViewById(R.id.title_line);
		title_LL = (LinearLayout) findViewById(R.id.title_LL);
		TextView shop_name = (TextView) findViewById(R.id.shop_name);
		TextView product_name = (TextView) findViewById(R.id.product_name);
		TextView tv_price = (TextView) findViewById(R.id.tv_price);
		TextView tv_yuan_price = (TextView) findViewById(R.id.tv_yuan_price);
		ImageView good_pic = (ImageView) findViewById(R.id.good_pic);
		picture = (CircleImageView) findViewById(R.id.picture);
		qr_pic = (ImageView) findViewById(R.id.qr_pic);
		product_name.setText(product_nameString);
		// Draws the code into qr_pic as a side effect; dBitmap gets the same bitmap, or null when
		// the URL is empty.
		dBitmap = createImage(qr_pic, qr_url);
		shop_name.setText(shop_infoStirng);
		ImageLoader.getInstance().displayImage(bpic, good_pic);
		if (StringUtils.isNotEmpty(shop_logo)) {
			ImageLoader.getInstance().displayImage(shop_logo, picture);// 店铺logo
		}
		tv_price.setText(price);
		tv_yuan_price.setText(yuan_price);
		tv_yuan_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 直线

		// 截屏保存二维码页面
		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog windowsBar = ProgressBarHelper
						.createWindowsBar(ShareFigureQrActivity.this);
				String sdStatus = Environment.getExternalStorageState();
				// Both branches build the same path: "/diankai/", a 14-digit timestamp, then
				// "dk.jpg"; only the unmounted branch creates the folder, and only when the file
				// does not exist yet.
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					// 外部存储卡
					p1 = Environment
							.getExternalStorageDirectory()
							+ "/diankai/"
							+ getCharacterAndNumber()
							+ "dk"
							+ ".jpg";
					filePath = new File(p1);
					System.out.println("图库");
				} else {
					File extDir = Environment.getExternalStorageDirectory();
					String filename = "/diankai/" + getCharacterAndNumber()
							+ "dk" + ".jpg";
					filePath = new File(extDir, filename);
					System.out.println("内部存储");
					if (!filePath.exists()) {
						filePath.getParentFile().mkdirs();
					}
				}
				// Title bar and divider are hidden so the capture shows only the page body, and
				// are shown again once shoot returns.
				title_line.setVisibility(View.GONE);
				title_LL.setVisibility(View.GONE);

				ScreenShot.shoot(ShareFigureQrActivity.this, filePath,
						windowsBar);
				title_LL.setVisibility(View.VISIBLE);
				title_line.setVisibility(View.VISIBLE);
			}
		});

	}

	// 合成两张图片
	private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
		// secondBitmap must be non-null, since small reads its size.
		if (firstBitmap == null) {
			return null;
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		// The output keeps the base width and stacks base, cropped QR band and the badge's
		// unscaled height; e.g. 600 + 240 + 100 = 940.
		int bgWidth = firstBitmap.getWidth();
		int bgHeight = firstBitmap.getHeight();
		secondBitmap = small(secondBitmap);
		int fgWidth = secondBitmap.getWidth();
		int fgHeight = secondBitmap.getHeight();
		// 店开图片
		bitmap_img = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.diankai_img)).getBitmap();
		bitmap_img.getWidth();
		int imgHeight = bitmap_img.getHeight();
		// 创建画布
		Bitmap bitmap = Bitmap.createBitmap(bgWidth, (bgHeight + fgHeight + imgHeight),
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bitmap);
		cv.drawColor(Color.WHITE);
		// 底图
		cv.drawBitmap(firstBitmap, 0, 0, null);
		// small_img shrinks the badge to 0.9, so it fits the reserved strip; it is centered
		// horizontally right under the QR band.
		Bitmap bitmap_img1 = small_img(bitmap_img);
		cv.drawBitmap(bitmap_img1,
				(bgWidth - bitmap_img1.getWidth()) / 2,
				bgHeight + fgHeight,
				null);
		// 文字
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG // 抗锯齿
				| Paint.DEV_KERN_TEXT_FLAG); // 字距调整
		// 抗抖动
		textPaint.setDither(true);
		//位图过滤
		textPaint.setFilterBitmap(true);
		//粗体设置
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.BLACK);// 画笔颜色
		textPaint.setStrokeWidth(3);
		textPaint.setTextSize(23);// 画笔字体大小
		TextPaint textPaint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG // 抗锯齿
				| Paint.DEV_KERN_TEXT_FLAG); // 字距调整
		// 抗抖动
		textPaint1.setDither(true);
		//位图过滤
		textPaint1.setFilterBitmap(true);
		//设置字体style
		textPaint1.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint1.setColor(Color.RED);// 画笔颜色
		textPaint1.setStrokeWidth(3);
		textPaint1.setTextSize(23);// 画笔字体大小
		/**** 加入文字操作 ***/
		// 二维码
		cv.drawBitmap(secondBitmap, 0, bgHeight,
				null);
		cv.drawText(shop_infoStirng,
				secondBitmap.getWidth() ,
				bgHeight + secondBitmap.getHeight() / 6,
				textPaint);
		cv.drawLine(secondBitmap.getWidth() + textPaint.measureText(price), bgHeight + secondBitmap.getHeight() * 5 / 6 - (secondBitmap.getWidth() + textPaint.measureText(price) / 2),
				secondBitmap.getWidth() + textPaint.measureText(price), bgHeight + secondBitmap.getHeight() * 5 / 6 - (secondBitmap.getWidth() + textPaint.measureText(price) / 2), textPaint);
		cv.drawText(price,
				secondBitmap.getWidth() ,
				bgHeight + secondBitmap.getHeight() * 5 / 6,
				textPaint1);
		// The original price starts where the current price ends; the width is measured with the
		// black paint, which has the same typeface and size as the red one.
		cv.drawText(yuan_price, secondBitmap.getWidth() + textPaint.measureText(price), bgHeight
				+ secondBitmap.getHeight() * 5 / 6, textPaint);
		StaticLayout myStaticLayout = new StaticLayout(product_nameString, 
				textPaint, 
				cv.getWidth(), 
				Layout.Alignment.ALIGN_NORMAL, 
				1.0F, 
				0.0F, //行距
				false);
		// StaticLayout draws from the origin, so the canvas is shifted to the QR's right edge and
		// 2/6 down first; lines wrap at the full canvas width.
		cv.translate(secondBitmap.getWidth(), bgHeight + secondBitmap.getHeight() * 2 / 6);
		myStaticLayout.draw(cv);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return bitmap;
	}

	/**
	 * 生成二维码bitmap
	 * 
	 * @param url
	 *            二维码的url
	 */
	private Bitmap createImage(ImageView qr_img, String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return bitmap1;
			}
			QRCodeWriter writer = new QRCodeWriter();
			// This first encode only feeds the log; the hinted encode below is the one drawn,
			// since without the hint zxing encodes text as ISO-8859-1.
			BitMatrix martix = writer.encode(url, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);
			System.out.println("w:" + martix.getWidth() + "h:"
					+ martix.getHeight());
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Row-major buffer: pixel (x, y) sits at y * QR_WIDTH + x; dark modules are opaque
			// black and light ones opaque white. Only WriterException is caught.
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
					Bitmap.Config.ARGB_4444);
			bitmap1.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			qr_img.setImageBitmap(bitmap1);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap1;
	}

	/**
	 * 生成二维码
	 * 
	 * @param content
	 *            二维码的url
	 */
	public Bitmap createBitmap(String content) {
		Bitmap qrBitmap = null;
		try {
			// Light modules stay 0 in pixels, i.e. fully transparent rather than white. The field
			// bitmap must be set before this call; with width 1000 the window is x from 471 to
			// 529, and x = 471 reads logo column 1.
			BitMatrix matrix = new MultiFormatWriter().encode(content,
					BarcodeFormat.QR_CODE, 1000, 1000);
			// 二维码的宽度
			int width = matrix.getWidth();
			// 二维码的高度
			int height = matrix.getHeight();
			// 二维码的中心点，中间的logo以此为中心
			int halfW = width / 2;
			int halfH = height / 2;
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// 二维码中间将X轴左边30个像素和右边三十个像素，
					// Y轴上边三十个像素到下边30个像素，主要用于放二维码logo
					if (x > halfW - IMAGE_HALFWIDTH
							&& x < halfW + IMAGE_HALFWIDTH
							&& y > halfH - IMAGE_HALFWIDTH
							&& y < halfH + IMAGE_HALFWIDTH) {
						pixels[y * width + x] = bitmap.getPixel(x - halfW
								+ IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
					} else {
						// 此处依据二维码的特征，生成二维码的图片。
						if (matrix.get(x, y)) {
							pixels[y * width + x] = 0xff000000;
						}
					}
				}
			}
			qrBitmap = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return qrBitmap;
	}

	/**
	 * 获取服务器图片
	 * 
	 * @param data
	 *            图片地址
	 */
	public Bitmap getHttpBitmap(String data) {
		// Blocks the calling thread, with a 5-second connect timeout only; any exception or
		// undecodable data yields null, and the finally block closes the stream and disconnects.
		Bitmap bitmap = null;
		try {
			URL url1 = new URL(data);
			HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = null;
			try {
				is = conn.getInputStream();
				Log.i("TAG", "*********inputstream**" + is);
				bitmap = BitmapFactory.decodeStream(is);
				Log.i("TAG", "*********bitmap****" + bitmap);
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
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	// poppupwindow 透明层
	public void backgroundAlpha(float bgAlpha) {
		// Dims the whole window; poponDismissListener sets it back to fully opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1);
		}
	}

	/** 图片名 */
	public static String getCharacterAndNumber() {
		// Device-local time to the second, so two saves within one second get the same file name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	public static String getFileName() {
		String fileNameRandom = null;
		fileNameRandom = getCharacterAndNumber();
		return fileNameRandom;
	}

	/*** 缩放功能 ***/
	private Bitmap small(Bitmap bitmap) {
		// Crops the top-left square with side min(width, height), then scales by 0.8; e.g. 400x300
		// gives a 300x300 crop, then 240x240.
		Matrix matrix = new Matrix();
		matrix.postScale(0.8f, 0.8f); // 长和宽放大缩小的比例
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			length = bitmap.getHeight();
		} else {
			if (bitmap.getWidth() < bitmap.getHeight()) {
				length = bitmap.getWidth();
			}
		}
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, length, length,
				matrix, true);
		return resizeBmp;
	}

	private Bitmap small_img(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// The two post-scales compose to 0.9; e.g. 200x100 becomes 180x90.
		matrix.postScale(0.5f, 0.5f);
		matrix.postScale(1.8f, 1.8f);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		return resizeBmp;
	}

	/**
	 * Same crop and scale as small, and it writes the same length field.
	 */
	private Bitmap smallProuduct(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.8f, 0.8f); // 长和宽放大缩小的比例
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			length = bitmap.getHeight();
		} else {
			if (bitmap.getWidth() < bitmap.getHeight()) {
				length = bitmap.getWidth();
			}
		}
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, length, length,
				matrix, true);
		return resizeBmp;
	}

}
