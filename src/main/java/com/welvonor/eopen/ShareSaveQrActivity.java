/*
 * Shows a QR code for the shop link passed in by the caller and lets the user save the screen as
 * an image. On start, the link is encoded into a 300x300 QR code that is shown at once. A
 * background thread downloads the logo and posts message 2 to the handler. The handler scales the
 * logo into the `bitmap` field and redraws a 1000x1000 QR code with the logo in its centre. The
 * edit button opens the description editor, and its result replaces the description text. The save
 * button captures the screen to a timestamped file, while `save` can compose and write a merged
 * poster image.
 */
package com.welvonor.eopen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.utils.ScreenShot;
import com.welvonor.eopen.view.CircleImageView;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.shop.product.ShareSaveQrEditActivity;

public class ShareSaveQrActivity extends BaseActivity {
	private MyApp myApp;
	private SharedPreferences sp;
	private String merchant_id;
	private String token;

	private String myshopUrl = "";
	private String logo_url = ""; // 获取图片的url网址
	String shopDesString = "";
	private TextView shop_name, shop_des;
	/**
	 * Logo scaled to 60x60 by the handler; `createBitmap` reads its pixels, so it must be set
	 * before that call.
	 */
	private Bitmap bitmap;
	private ImageView image_view_big;
	private Bitmap shop_bitmap;
	private Bitmap mergedBitmap;
	private int length;
	private static final int QR_WIDTH = 300;
	private static final int QR_HEIGHT = 300;
	private Bitmap bitmap1, bitmap3;
	/**
	 * Half the side of the centre square that the logo fills, so the logo is drawn at 2 * 30 = 60
	 * pixels a side.
	 */
	private static final int IMAGE_HALFWIDTH = 30;// 设置logo图片的宽度的一半
	TextView edit;
	private String shopname = "";
	private LinearLayout title_LL;
	View title_line;
	private Bitmap bitmap_img;
	private CircleImageView qcb;
	String savePath;
	String savePath2;
	File filePath;
	private String user_name;
	String string = "扫描二维码立即购买超值宝贝";
	/** 剪切图片 */
	private static final int CROP_IMAGE = 5003;
	private String check_code;
	private String agent_member_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		Intent intent = getIntent();
		myshopUrl = intent.getStringExtra("myshopUrl");
		logo_url = intent.getStringExtra("logo_url");
		shopDesString = intent.getStringExtra("shopDesString");
		shopname = intent.getStringExtra("shopname");
		initView();
	}

	/** 初始化界面 ***/
	public void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("保存二维码");
		right_text.setText("保存");
		title_line = findViewById(R.id.title_line);
		title_LL = (LinearLayout) findViewById(R.id.title_LL);
		qcb = (CircleImageView) findViewById(R.id.qcb);
		image_view_big = (ImageView) findViewById(R.id.image_view_big);
		shop_des = (TextView) findViewById(R.id.shop_des);
		shop_name = (TextView) findViewById(R.id.shop_name);
		edit = (TextView) findViewById(R.id.edit);
		shop_des.setText(shopDesString);
		shop_name.setText(shopname);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Opens the editor with request code 0 and the current description; the edited text comes
		// back through `onActivityResult`.
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ShareSaveQrActivity.this, ShareSaveQrEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", shop_des.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		// Shows the plain QR code straight away; the handler later replaces it with the logo
		// version once the download finishes.
		shop_bitmap = createImage(image_view_big, myshopUrl);
		ImageLoader.getInstance().displayImage(logo_url, qcb);

		if (StringUtils.isEmpty(logo_url)) {
			BitmapDrawable bd1 = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
			bd1.getBitmap();
		} else {
			// The download runs off the main thread because Android rejects network calls on it;
			// the result travels back through the `bitmap3` field and a message with `what` 2.
			new Thread() {
				@Override
				public void run() {
					super.run();
					bitmap3 = getHttpBitmap(logo_url);
					Message msg = Message.obtain();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}.start();
		}
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Either branch writes to a "diankai" folder under external storage, named from
				// the current second plus "dk.jpg".
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory() + "/diankai/"
							+ getCharacterAndNumber() + "dk.jpg";
					filePath = new File(savePath);
					System.out.println("图库");
				} else {
					File extDir = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
					String filename = "diankai/"
							+ getCharacterAndNumber() + "dk.jpg";
					filePath = new File(extDir, filename);
					System.out.println("内部存储");
					if (!filePath.getParentFile().exists()) {
						filePath.getParentFile().mkdirs();
					}
				}
				// The title bar, its divider and the edit button are hidden so they are left out
				// of the capture, then shown again as soon as `shoot` returns.
				title_line.setVisibility(View.GONE);
				title_LL.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				ScreenShot.shoot(ShareSaveQrActivity.this, filePath,
						ProgressBarHelper.createWindowsBar(ShareSaveQrActivity.this));
				title_LL.setVisibility(View.VISIBLE);
				edit.setVisibility(View.VISIBLE);
				title_line.setVisibility(View.VISIBLE);
			}
		});
	}

	/**** 两个bitmap合成一张BITMAP ****/
	public void save(Bitmap uBitmap, Bitmap dBitmap) {
		try {
			mergedBitmap = mergeBitmap(uBitmap, dBitmap);
			File file;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				file = new File(Environment.getExternalStorageDirectory(),
						getCharacterAndNumber() + "dk_shop.jpg");
			} else {
				file = new File("/data/data/com.welvonor.ediankai/temp", getCharacterAndNumber()
						+ "dk_shop.jpg");
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
			}
			FileOutputStream out = new FileOutputStream(file);
			if (uBitmap != null) {
				mergedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} else {
				dBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
			out.close();
			scanPhoto(file.getAbsolutePath()); // 保存图片后发送广播通知更新数据库
			AlertHelper.create1BTAlert(this, "图片已保存图库");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timestamp to the second, e.g. "20240131235959". Two calls within the same second give the
	 * same name, so a later file with the same suffix replaces the earlier one.
	 */
	public static String getCharacterAndNumber() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	public static String getFileName() {
		return getCharacterAndNumber();
	}

	/**
	 * Returns null when `background1` is null. Otherwise it builds a white, screen-sized canvas
	 * and draws the following in order: the background scaled by 1.5 and centred; the rounded
	 * foreground shrunk to 0.4, with its top edge 400 pixels above mid-screen; the fixed caption
	 * 400 pixels above the bottom; the app image 300 pixels above the bottom; and the description
	 * text.
	 */
	private Bitmap mergeBitmap(Bitmap background1, Bitmap foreground) {
		Bitmap newbackground;
		if (background1 == null) {
			newbackground = null;
			return newbackground;
		} else {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int mScreenWidth = outMetrics.widthPixels; // 获取屏幕分辨率宽
			int mScreenHeight = outMetrics.heightPixels; // 获取屏幕分辨率高
			newbackground = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(newbackground);
			cv.drawColor(Color.WHITE);
			Bitmap background = big(background1);

			int bgWidth = background.getWidth();
			int bgHeight = background.getHeight();
			Bitmap newforeground = small(getRoundedCornerBitmap(foreground)); // 中间bitmap

			int fgWidth = newforeground.getWidth();
			int fgHeight = newforeground.getHeight();
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setDither(true); // 获取跟清晰的图像采样
			textPaint.setFilterBitmap(true);// 过滤一些
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setColor(Color.BLACK);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setStrokeWidth(3.0f);
			textPaint.setTextSize(25f);

			cv.drawBitmap(background, (mScreenWidth - bgWidth) / 2, (mScreenHeight - bgHeight) / 2,
					null);
			cv.drawBitmap(newforeground, (mScreenWidth - fgWidth) / 2, mScreenHeight / 2 - 400,
					null);
			// With centre alignment the x value is the text's midpoint; subtracting the character
			// count shifts it left by only a few pixels, e.g. 1080 - 13 = 1067, halved to 533.
			cv.drawText(string, (mScreenWidth - string.length()) / 2, mScreenHeight - 400,
					textPaint);

			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.diankai_img);
			bitmap_img = bd.getBitmap();
			Bitmap bitmap_img1 = small_img(bitmap_img);
			cv.drawBitmap(bitmap_img1, (mScreenWidth - bitmap_img1.getWidth()) / 2, mScreenHeight
							- 300, null);

			// The layout wraps the description to the full canvas width. The canvas is then
			// shifted by half of (screen width minus character count) horizontally and to 230
			// pixels above mid-screen before it is drawn.
			StaticLayout myStaticLayout = new StaticLayout(shop_des.getText().toString(), textPaint,
					cv.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
			cv.translate((mScreenWidth - shop_des.getText().toString().length()) / 2,
					mScreenHeight / 2 - 230);
			myStaticLayout.draw(cv);

			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		return newbackground;
	}

	/**
	 * Crops the top-left square whose side is the shorter edge, then scales it by 0.4; e.g.
	 * 200x300 becomes 200x200, then 80x80. The side is kept in the shared `length` field.
	 */
	private Bitmap small(Bitmap bitmap) { // 设置当前的logo的大小
		Matrix matrix = new Matrix();
		matrix.postScale(0.4f, 0.4f); // 长和宽放大缩小的比例
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			length = bitmap.getHeight();
		} else if (bitmap.getWidth() < bitmap.getHeight()) {
			length = bitmap.getWidth();
		}
		return Bitmap.createBitmap(bitmap, 0, 0, length, length, matrix, true);
	}

	private Bitmap small_img(Bitmap bitmap) { // 设置当前的logo的大小
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f); // 长和宽放大缩小的比例
		// The two scales multiply, so the net factor is 0.9; e.g. 100x40 becomes 90x36.
		matrix.postScale(1.8f, 1.8f); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
	}

	/**
	 * Same square crop as `small` but scaled by 1.5; e.g. 200x300 becomes 200x200, then 300x300.
	 */
	private Bitmap big(Bitmap bitmap) { // 设置当前的logo的大小
		Matrix matrix = new Matrix();
		matrix.postScale(1.5f, 1.5f); // 长和宽放大缩小的比例
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			length = bitmap.getHeight();
		} else if (bitmap.getWidth() < bitmap.getHeight()) {
			length = bitmap.getWidth();
		}
		return Bitmap.createBitmap(bitmap, 0, 0, length, length, matrix, true);
	}

	/**
	 * Encodes the text into a 300x300 QR code with black modules on white and shows it in
	 * `qr_img`. On a `WriterException` the trace is printed and `bitmap1` is returned as it
	 * stands.
	 */
	private Bitmap createImage(ImageView qr_img, String s) {
		String qrString = s; // 要转换的文本
		try {
			QRCodeWriter writer = new QRCodeWriter();
			if (qrString == null || "".equals(qrString) || qrString.length() < 1) {
			}
			// 把输入的文本转为二维码
			BitMatrix martix = writer.encode(qrString, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			System.out.println("w:" + martix.getWidth() + "h:" + martix.getHeight());
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(qrString, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT, hints);
			// Row-major ARGB buffer: the pixel at (x, y) sits at index y * 300 + x.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}

					else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}

				}
			}

			bitmap1 = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap1.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			qr_img.setImageBitmap(bitmap1);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap1;
	}

	/**
	 * Broadcasts a media scan request for the file so that gallery apps pick it up.
	 */
	private void scanPhoto(String imgFileName) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imgFileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/***** 获取服务器图片 ********/
	public Bitmap getHttpBitmap(String data) {
		Bitmap bitmap = null;
		URL url;
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			url = new URL(data);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);
			connection.connect();
			is = connection.getInputStream();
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
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * The handler is created during activity construction on the main thread, so `handleMessage`
	 * runs there and may update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			if (msg.what == 2) {

				if (bitmap3 == null) {
				} else {
					// 缩放logo，使其填满二维码中间的区域
					Matrix matrix = new Matrix();
					// Per-axis scale to fill a 60x60 square; e.g. a 120x240 logo gets sx 0.5 and
					// sy 0.25. The aspect ratio is not kept.
					float sx = (float) 2 * IMAGE_HALFWIDTH / bitmap3.getWidth();
					float sy = (float) 2 * IMAGE_HALFWIDTH / bitmap3.getHeight();
					matrix.setScale(sx, sy);
					bitmap = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(),
							bitmap3.getHeight(), matrix, false);
					try {
						// Each byte of the link in the default charset is reread as one ISO-8859-1
						// character before encoding.
						image_view_big.setImageBitmap(createBitmap(new String(myshopUrl.getBytes(), "ISO-8859-1")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/***** 合成的 Bitmap ********/
	public Bitmap createBitmap(String str) {
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 1000,
					1000);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int halfW = width / 2;
			int halfH = height / 2;
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The bounds are exclusive, so with width 1000 the square covers x and y from
					// 471 to 529. That maps to logo coordinates 1 to 59, inside the 60x60 logo.
					if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
							&& y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
						pixels[y * width + x] = bitmap.getPixel(x - halfW + IMAGE_HALFWIDTH, y
								- halfH + IMAGE_HALFWIDTH);
					} else {
						if (matrix.get(x, y)) {
							pixels[y * width + x] = 0xff000000;
						}
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**** 获取圆形Bitmap ********/
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output;
		// 创建一个和原始图片一样大小位图
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// 创建带有位图output的画布
		Canvas canvas = new Canvas(output);
		// 创建画笔
		final Paint paint = new Paint();
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final int m = w > h ? h : w;
		final Rect rect = new Rect(0, 0, m,
				m);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The radius is half the square's diagonal; e.g. m = 100 gives (int)(141.42 / 2) = 70.
		int r = (int) (Math.sqrt((m * m) * 2.0) / 2.0);

		canvas.drawRoundRect(rectF, r, r, paint);

		// `SRC_IN` keeps the source image only where the rounded shape was already drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 0:
			if (data != null) {
				String name = data.getExtras().getString("name");
				shop_des.setText(name);

			}
			break;
		default:
			break;
		}
	}

}
