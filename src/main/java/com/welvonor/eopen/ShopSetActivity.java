/*
 * Shows and edits a merchant's shop settings screen. On every resume it loads merchant info from
 * the server and fills in the logo, background, description, contact line and a QR code of the
 * shop URL. Tapping a row opens an editor, or the camera or gallery for the background image. The
 * background flow runs pick, crop, rotate, write a JPEG, upload on a worker thread, and finally
 * the main-thread handler shows the returned image URL. The isBackground flag, set when a row is
 * tapped, carries through every later result callback to pick the target. The order-push switch
 * reports its state to the server and saves it locally only when the server accepts the change.
 */
package com.welvonor.eopen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.bean.SpInforBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.bean.UserBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.ActionSheet.OnActionSheetSelected;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.net.UploadHelper;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.ui.mine.ReFixActivity;
import com.welvonor.eopen.ui.mine.ReFixShopContactActivity;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.FileUtil;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.SwitchButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ShopSetActivity extends BaseActivity {
	private View parentView;
	private ImageView image;
	private MyApp myApp;
	private SharedPreferences sp, sp1;
	private LayoutInflater inflater;
	/**
	 * Mirrors the order-push switch, defaults to true when never saved, and is written to sp under
	 * "isorder_push" only after the server confirms a change.
	 */
	private boolean isorder_push = true;
	private SpInforBean spInForBean = null;
	private String merchant_name = "", shop_desc = "", shop_logo = "";
	private UrlBean bgBean, headBean;
	String token;
	private String merchant_id;
	/**
	 * Path of the JPEG written after cropping; the upload thread sends it, and it is deleted when
	 * the upload reply arrives or when the activity is destroyed.
	 */
	private String bitmap_url;
	/**
	 * Set when the logo or background row is tapped and read again in the camera, gallery and crop
	 * results and in the upload reply, so those steps act on the matching image.
	 */
	private boolean isBackground = false;
	private String login_name, check_code, post, agent_member_id;
	private TextView top_tittle, right_text;
	private String or_shopName;
	private SpInforBean spin;
	private String username;
	ImageView qr_image;
	private Dialog progressDialog;
	private TextView shopdis;
	private ImageView shop_img, shopbg_img, qr_img;
	String des = "";
	private RelativeLayout shopimg_RL, shopbgimg_RL, shopqr_RL;
	private View left_RL, right_RL, des_RL;
	private TextView contact_type, contact_name;
	private RelativeLayout contact_Rl;
	private UserBean userBean;
	private Bitmap bitmap;
	private Bitmap bitmap3;
	private SwitchButton switch_ordermsg_push;

    private String myshopUrl;
    private Bitmap bitmap1;

    // 选择sdcard上的图片
    private ImageView img2, img1;
    private static final int QR_HEIGHT = 300;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopset);
        parentView = getLayoutInflater().inflate(R.layout.activity_shopset, null);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        // Read before initView so the switch starts in the saved state.
        isorder_push = sp.getBoolean("isorder_push", true);
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        inflater = LayoutInflater.from(this);
        sp1 = getSharedPreferences("test1", MODE_PRIVATE);
        initView();
    }

    private ShopTextBean user;
    private static final int QR_WIDTH = 300;

    protected void onDestroy() {
        super.onDestroy();
        // Removes a cropped JPEG that is still on disk, for example when the activity closes
        // before an upload reply arrives.
        if (!StringUtils.isEmpty(bitmap_url) && bitmap_url != null) {
			DeleteFileUtil.deleteFile(bitmap_url);
		}
    }

	@SuppressLint("NewApi")
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
        left_RL =  findViewById(R.id.left_RL);
        right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("店铺设置");
		shop_img = (ImageView) findViewById(R.id.shop_img);
		shopbg_img = (ImageView) findViewById(R.id.shopbg_img);
		shopdis = (TextView) findViewById(R.id.shopdis);
        des_RL =  findViewById(R.id.des_RL);
		shopimg_RL = (RelativeLayout) findViewById(R.id.shopimg_RL);
		shopqr_RL = (RelativeLayout) findViewById(R.id.shopqr_RL);
		shopbgimg_RL = (RelativeLayout) findViewById(R.id.shopbgimg_RL);
		contact_Rl = (RelativeLayout) findViewById(R.id.contact_Rl);
		qr_img = (ImageView) findViewById(R.id.qr_img);
		contact_name = (TextView) findViewById(R.id.contact_name);
        left_RL.setOnClickListener(left);
        des_RL.setOnClickListener(shopdesOnclick);
        contact_Rl.setOnClickListener(contactOnclick);
        shopimg_RL.setOnClickListener(imgOnclick);
        shopbgimg_RL.setOnClickListener(imgbgOnclick);
        shopqr_RL.setOnClickListener(shopqrOnclick);

		// 选择sdcard上的图片
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);

		// 接单提醒
		switch_ordermsg_push = (SwitchButton) findViewById(R.id.switch_ordermsg_push);
		// The state is set before the listener is attached, so restoring the saved value does not
		// send a push request.
		switch_ordermsg_push.setChecked(isorder_push);
		switch_ordermsg_push.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked sends is_open 0 and unchecked sends 1; the field is updated first
				// because the success callback saves the field, not the argument.
				if (isChecked) {
					isorder_push = true;
					notice_orderpush(0);
				} else {
					isorder_push = false;
					notice_orderpush(1);
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes edits made in the child screens appear when the user
		// returns.
		getMerchantinfo();

	}

	private void upDateCenter() {
		MyNet.Inst().Merchantedit1(this, token, merchant_name, shop_desc, shop_logo, new ApiCallback() {

			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					AlertHelper.create1BTAlert(ShopSetActivity.this, data.getString("msg"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(ShopSetActivity.this, data.getString("msg"));
			}

			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(ShopSetActivity.this, data);
			}
		});
	}

	private void getMerchantinfo() {
		MyNet.Inst().Merchantinfo(this, token, merchant_id, new ApiCallback() {

			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					// Any parse error or missing field lands in the catch, which only prints it,
					// so the views keep their previous content.
					userBean = JSON.parseObject(data.getString("data"), UserBean.class);
					ImageLoader.getInstance().displayImage(userBean.getShop_logo(), shop_img);
					ImageLoader.getInstance().displayImage(userBean.getShop_background(), shopbg_img);
					// 店铺名称
					or_shopName = userBean.getMerchant_name();
					des = userBean.getShop_desc();
					// A missing description shows as unset, like an empty one.
					if (des == null || des.equals("")) {
						shopdis.setText("未设置");
					} else {
						shopdis.setText(des);
					}
					// 联系人
					contact_name.setText(userBean.getContactinfo_type() + " " + userBean.getContactinfo());
					// Runs after userBean is set because createImage reads the shop URL from it.
					createImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(ShopSetActivity.this, data.getString("msg"));
			}

			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(ShopSetActivity.this, data);
			}
		});
	}

	OnClickListener nameOnclick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ShopSetActivity.this, ReFixActivity.class);
			intent.putExtra("shopset", 14);
			intent.putExtra("shopname", or_shopName);
			startActivityForResult(intent, 14);
		}
	};
	OnClickListener shopdesOnclick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ShopSetActivity.this, ReFixActivity.class);
			// Request code 15 is matched in onActivityResult, where the returned "shop_des"
			// replaces the description label.
			intent.putExtra("shopset", 15);
			intent.putExtra("des", des);
			startActivityForResult(intent, 15);
		}
	};
	OnClickListener imgOnclick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			isBackground = false;
            // No result is awaited; the new logo appears through the onResume reload.
            Intent intent = new Intent(ShopSetActivity.this, HomePageActivity.class);
            startActivity(intent);
		}
	};
	OnClickListener imgbgOnclick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			isBackground = true;
			img();

		}
	};
	OnClickListener contactOnclick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ShopSetActivity.this, ReFixShopContactActivity.class);
			startActivityForResult(intent, 16);
		}
	};

	/**
	 * Blocking network read that must run off the main thread. It sets only a 5000 ms connect
	 * timeout, returns null on any failure, and always disconnects in finally.
	 */
	public Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.connect();
			try (InputStream is = conn.getInputStream()) {
				Log.i("TAG", "*********inputstream**" + is);
				bitmap = BitmapFactory.decodeStream(is);
			}
			Log.i("TAG", "*********bitmap****" + bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	OnClickListener shopqrOnclick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// 店铺二维码
			if (userBean != null && StringUtils.isNotEmpty(userBean.getShop_logo())
					&& StringUtils.isNotEmpty(userBean.getUrl()) && StringUtils.isNotEmpty(userBean.getShop_desc())) {
				Intent intent = new Intent(ShopSetActivity.this, ShareSaveQrActivity.class);
				intent.putExtra("shopname", userBean.getMerchant_name());
				intent.putExtra("myshopUrl", userBean.getUrl());
				intent.putExtra("logo_url", userBean.getShop_logo());
				intent.putExtra("shopDesString", userBean.getShop_desc());
				startActivity(intent);
			}
		}
	};

	private void img() {
		ActionSheet.showPhotoSheet(ShopSetActivity.this, new OnActionSheetSelected() {

			@Override
			public void onClick(int whichButton) {
				// Button 0 takes a photo and 1 picks from the gallery; any other index and cancel
				// do nothing.
				switch (whichButton) {
				case 0:
					showTakePicture();
					break;
				case 1:
					showChoosePicture();
					break;
				default:
					break;
				}
			}
		}, new OnCancelListener() {

			public void onCancel(DialogInterface arg0) {

			}
		});
	}

	private void showTakePicture() {
		// The output URI is kept in a static field because a capture with EXTRA_OUTPUT writes the
		// photo there and returns no image data in the result intent.
		ImageUtils.imageUriFromCamera = ImageUtils.createImagePathUri(this);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);
		startActivityForResult(intent, ImageUtils.GET_IMAGE_BY_CAMERA);
	}

	private void showChoosePicture() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
		innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 1 is handled by case 1 in onActivityResult.
		startActivityForResult(innerIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Text editors (15, 16) only update labels. Camera and gallery results both go to
		// cropping. The crop result is the only path that writes a file and uploads it.
		switch (requestCode) {
		case 14:
			if (data != null) {
				String shop_name = data.getStringExtra("shop_name");
			}
			break;
		case 15:
			if (data != null) {
				String shop_des = data.getStringExtra("shop_des");
				shopdis.setText(shop_des);
			}
			break;
		case 16:
			if (data != null) {
				String contact_str = data.getStringExtra("contact_str");
				contact_name.setText(contact_str);
			}
			break;
		case ImageUtils.GET_IMAGE_BY_CAMERA:
			// Needs RESULT_OK and the stored URI, since the camera result intent carries no image.
			if (ImageUtils.imageUriFromCamera != null && resultCode == RESULT_OK) {

				if (isBackground) {
					ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera, true);
				} else {
					ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera, false);
				}
			}
			break;
		case CROP_IMAGE:
			if (ImageUtils.cropImageUri != null && data != null && resultCode == RESULT_OK) {
				progressDialog = null;
				progressDialog = ProgressBarHelper.createWindowsBar(this);
				// Reads the EXIF rotation of the cropped file; for example, a photo tagged 90 is
				// rotated 90 degrees before saving so the uploaded image is upright, and 0 skips
				// rotation.
				int degree = ImageUtils.getBitmapDegree(ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri));
				if (degree != 0) {
					bitmap_url = cropMyImage(ImageUtils.rotateBitmapByDegree(
							ImageUtils.getimage(ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri)), degree));
				} else {
					bitmap_url = cropMyImage(
							ImageUtils.getimage(ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri)));
				}
				// The progress dialog created above stays open until the handler or the worker's
				// catch dismisses it.
				if (isBackground) {
					goUploadBg(bitmap_url);
				} else {
					goUploadhead(bitmap_url);
				}
			}
			break;
		case 1:
			// A cancelled pick returns null data and is ignored, so no resultCode check is needed
			// here.
			if (data != null) {
				if (isBackground) {
					ImageUtils.cropImage(this, data.getData(), true);
				} else {
					ImageUtils.cropImage(this, data.getData(), false);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void goUploadBg(final String pathName) {
		// Merchantedit returns the signing values (version, time, noncestr) and the API URI. The
		// thread sends them together with merchant_id, token and the file under the key
		// "background".
		bgBean = MyNet.Inst().Merchantedit(this, token, merchant_id, "", shop_desc);
		new Thread() {
			private Map<String, String> files1;

			@Override
			public void run() {
				this.files1 = new HashMap<>();
				// Reads the bitmap_url field, which holds the same path that was passed in as
				// pathName.
				files1.put("background", bitmap_url);
				Map<String, String> map1 = new HashMap<>();
				map1.put("version", bgBean.getVersion());
				map1.put("time", bgBean.getTime());
				map1.put("noncestr", bgBean.getNoncestr());
				map1.put("merchant_id", merchant_id);
				map1.put("token", token);
				try {
					JSONObject result = UploadHelper.postFile(bgBean.getApiUri(), map1, files1);
					Message message = new Message();
					message.obj = result;
					handler.sendMessage(message);
				} catch (Exception e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}

			}

		}.start();

	}

	private void goUploadhead(final String pathName) {
		headBean = MyNet.Inst().Merchantedit(this, token, merchant_id, "", shop_desc);
		new Thread() {
			private Map<String, String> files;

			@Override
			public void run() {
				this.files = new HashMap<>();
				// Same request as goUploadBg except that the file is sent under "shop_logo".
				files.put("shop_logo", bitmap_url);
				Map<String, String> map = new HashMap<>();
				map.put("version", headBean.getVersion());
				map.put("time", headBean.getTime());
				map.put("noncestr", headBean.getNoncestr());
				map.put("merchant_id", merchant_id);
				map.put("token", token);

				try {
					JSONObject result = UploadHelper.postFile(headBean.getApiUri(), map, files);
					Message message = new Message();
					message.obj = result;
					handler.sendMessage(message);
				} catch (Exception e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; upload messages arrive with what left at 0 and take the else branch.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			JSONObject object = (JSONObject) msg.obj;
			if (msg.what == 2) {
				if (bitmap3 != null) {
					Matrix matrix = new Matrix();
					float sx = (float) IMAGE_HALFWIDTH / bitmap3.getWidth();
					float sy = (float) IMAGE_HALFWIDTH / bitmap3.getHeight();
					matrix.setScale(sx, sy);
					bitmap = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), matrix, false);
					try {
						image.setImageBitmap(createBitmap(new String(myshopUrl.getBytes(), "ISO-8859-1")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				try {
					// The temporary file is deleted as soon as any reply arrives, whether the
					// upload succeeded or failed.
					if (StringUtils.isNotEmpty(bitmap_url)) {
						DeleteFileUtil.deleteFile(bitmap_url);
					}
					// Code "0" (after trim) means success, and "data" then holds the new image
					// URL, shown in the background or logo view according to isBackground.
					if (object.getString("code").trim().equals("0")) {
						if (isBackground) {
							ImageLoader.getInstance().displayImage(object.getString("data"), shopbg_img);
						} else {
							ImageLoader.getInstance().displayImage(object.getString("data"), shop_img);
						}
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} else {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// On a non-zero code the server's "msg" is shown after the dialog is
						// closed.
						AlertHelper.create1BTAlert(ShopSetActivity.this, object.getString("msg"));
					}
				} catch (Exception e) {
				}

			}

		}
	};

	/**
	 * 截取图片主要部分
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		// Takes the centred square. For example, 400x300 gives a side of 300 with left offset 50
		// and top 0, and 300x500 gives a side of 300 with top offset 100.
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();
		int wh = w > h ? h : w;// 裁切后所取的正方形宽
		int retX = w > h ? (w - h) / 2 : 0;// 裁切后所取的正方形区域左上角距原图左边距
		int y = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, retX, y, wh, wh, null, false);
	}

	/**
	 * Width is the square side and height a third of it, starting at the square's top edge. For
	 * example, 400x300 gives x 50 to 350, y 0 to 100, and 300x600 gives rows 150 to 250.
	 */
	public static Bitmap ImageCropbg(Bitmap bitmap) {

		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();
		int wh = w > h ? h : w;// 裁切后所取的正方形宽
		int hh = wh / 3;
		int retX = w > h ? (w - h) / 2 : 0;// 裁切后所取的正方形区域左上角距原图左边距
		int y = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, retX, y, wh, hh, null, false);
	}

	/**
	 * Returns early on an empty URL, leaving whatever QR image was shown before.
	 */
	private void createImage() {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			String myshopUrl = userBean.getUrl();
			if (myshopUrl == null || "".equals(myshopUrl) || myshopUrl.length() < 1) {
				return;
			}
			// 把输入的文本转为二维码
			BitMatrix matrix = writer.encode(myshopUrl, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");// 设置字符串编码以支持中文
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			// The UTF-8 hint lets non-ASCII characters in the URL be encoded.
			BitMatrix toMatrix = qrCodeWriter.encode(myshopUrl, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (toMatrix.get(x, y)) {
						// Row-major index y*QR_WIDTH+x over 300x300 = 90000 pixels; dark modules
						// are opaque black and light ones opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			qr_img.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	OnClickListener left = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Custom result code 200 is returned to the caller both here and on back press.
			setResult(200);
			finish();
		}
	};

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window behind a popup; poponDismissListener restores it to 1, fully opaque.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	private static final int CROP_IMAGE = 5003;

	Drawable drawable4;

	class poponDismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	private static final int IMAGE_HALFWIDTH = 30;

	public Bitmap createBitmap(String str) {
		try {
			// Encodes at 1000x1000; light modules stay 0, which is fully transparent in ARGB_8888.
			BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 1000, 1000);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int halfW = width / 2;
			int halfH = height / 2;
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Open square around the centre. With width 1000, halfW is 500, so x runs 471
					// to 529 and reads source columns 1 to 59 of the bitmap field, because the
					// local bitmap is declared only after the loop.
					if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
							&& y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
						pixels[y * width + x] = bitmap.getPixel(x - halfW + IMAGE_HALFWIDTH,
								y - halfH + IMAGE_HALFWIDTH);
					} else if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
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

	/**
	 * A null bitmap yields a null path. Otherwise the JPEG is written at quality 100 under
	 * FileUtil.LOCAL_PATH, named by the current millisecond time.
	 */
	private String cropMyImage(final Bitmap cropImage) {
		if (cropImage == null) {
			return null;
		}
		int quality = 100;
		String path_name = FileUtil.LOCAL_PATH + "/" + System.currentTimeMillis() + ".jpg";
		FileUtil.writeImage(cropImage, path_name, quality);
		return path_name;
	}

	private Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
		if (background == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		// 创建一个和原图一样大小的位图
		Bitmap newbackground = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
		// 获取位图的宽高
		foreground = small(foreground);
		int fgWidth = foreground.getWidth();
		int fgHeight = foreground.getHeight();

		Canvas cv = new Canvas(newbackground);
		// 0,0坐标开始画背景图
		cv.drawBitmap(background, 0, 0, null);
		// 前置图片的坐标设置
		int retX = (bgWidth - fgWidth) / 2;
		int retY = (bgHeight - fgHeight) / 2;
		cv.drawBitmap(foreground, retX, retY, null);

		// 存储新合成的位图
		cv.save(Canvas.ALL_SAVE_FLAG);
		// 关闭画布
		cv.restore();
		return newbackground;
	}

	private int length;

	private Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.02f, 0.02f);// 长和宽放大缩小的比例
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			length = bitmap.getHeight();
		} else if (bitmap.getWidth() < bitmap.getHeight()) {
			length = bitmap.getWidth();
		}
		return Bitmap.createBitmap(bitmap, 0, 0, length, length, matrix, true);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super so the caller receives 200.
		setResult(200);
		super.onBackPressed();
		finish();
	}

	/**
	 * is_open comes from the switch listener. On error the switch stays toggled but the preference
	 * is not saved, so the next launch restores the previous state.
	 */
	private void notice_orderpush(int is_open) {
		MyNet.Inst().pushopen(this, token, merchant_id, is_open, 2, new ApiCallback() {
			private Editor edit;

			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(ShopSetActivity.this, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {

				edit = sp.edit();
				edit.putBoolean("isorder_push", isorder_push);
				edit.commit();
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(ShopSetActivity.this, data.getString("msg"));
			}

		});
	}
}
