/*
 * Shows a swipeable gallery of supplier cards, each with a logo, two names and a QR image, and
 * lets the user save or share a screenshot of the selected card. onCreate reads the screen size
 * and attaches an adapter that starts out empty; initView then binds the header and action views
 * and requests the supplier codes. The callback appends the parsed beans to list, inflates one
 * card per bean into images_views, refreshes the adapter, and only then wires the save and share
 * buttons. Each button runs getSave first, which sets posi and imagePath; the share handlers read
 * both afterwards.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SupplierCodesBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.ScreenShot;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.GalleryFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WeChatActivity extends BaseActivity 
{
	private ImageAdapter adapter;
	Bitmap bitmap;
	/**
	 * Kept in the same order as images_views, so one gallery position indexes both the bean and
	 * its card view.
	 */
	private ArrayList<SupplierCodesBean> list = new ArrayList<SupplierCodesBean>();
	private ArrayList<View> images_views = new ArrayList<View>();
	LinearLayout ll_wxshare, ll_friendshare, ll_save,botton_share;
	private int width;
	private int height;
	private MyApp myApp;
	private String merchant_id;
	private String token;
	private String owner_id;
	/**
	 * Assigned only in getSave, from the gallery's current selection; it stays 0 until a button is
	 * pressed.
	 */
	private int posi;
	String  imagePath;
	File filePath;
	TextView tv_intro;
	View first ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gallery);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// width drives every card and image size built in the callback.
		width = display.getWidth();
		height = display.getHeight();
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		owner_id = myApp.getOwner_id();
		// The adapter reads images_views directly, so the gallery shows nothing until the callback
		// fills the list and calls notifyDataSetChanged.
		adapter = new ImageAdapter();
		GalleryFlow galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setSpacing(50);
		galleryFlow.setAdapter(adapter);
		initView();

	}

	public void initView() {
		 TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		 TextView right_text = (TextView) findViewById(R.id.right_text);
		 TextView left_text = (TextView) findViewById(R.id.left_text);
		 RelativeLayout left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		 RelativeLayout right_RL = (RelativeLayout) findViewById(R.id.right_RL);
		 top_tittle.setText("发起微信聊天");
		 left_RL.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View arg0) {
		 finish();
		 }
		 });
		ll_wxshare = (LinearLayout) findViewById(R.id.ll_wxshare);
		ll_friendshare = (LinearLayout) findViewById(R.id.ll_friendshare);
		ll_save = (LinearLayout) findViewById(R.id.ll_save);
		botton_share = (LinearLayout) findViewById(R.id.botton_share);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		first = findViewById(R.id.first);
		// The request is started last, after the button fields are bound, because the callback
		// attaches listeners to those fields.
		loadMore();

	}

	private void loadMore() {
		MyNet.Inst().suppliercodes(this, token, merchant_id, callback);
	}

	public static String getCharacterAndNumber() {
		String rel = "";
		// The pattern has second precision and yields a 14-digit string, which getSave places
		// before "dk.jpg" to build the image file name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		rel = formatter.format(curDate);
		return rel;
	}

	public void getSave(Boolean isToast) {
		// The dialog is not shown or closed here; it is passed to ScreenShot.public_num_shoot
		// along with the target file.
		Dialog windowsBar = ProgressBarHelper.createWindowsBar(this);
		File extDir ;
		// imagePath is assigned only when storage is mounted. The other branch builds filePath
		// from the external directory and creates its parent folder, but leaves imagePath
		// unchanged. The share handlers require imagePath to be non-empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			imagePath = Environment.getExternalStorageDirectory() + "/diankai/"
					+  getCharacterAndNumber() + "dk.jpg";
			filePath = new File(imagePath);
			System.out.println("图库");
		}else{
			extDir = Environment.getExternalStorageDirectory();
			String filename = "diankai/"
					+ getCharacterAndNumber() + "dk.jpg";
			 filePath = new File(extDir, filename);
			System.out.println("内部存储");
			if (!filePath.getParentFile().exists()) {
				filePath.getParentFile().mkdirs();
			}
		}
		posi = ((GalleryFlow) findViewById(R.id.Gallery01)).getSelectedItemPosition();
		// hide everything but the current card while the screenshot is taken
		tv_intro.setVisibility(View.GONE);
		botton_share.setVisibility(View.GONE);
		first.setVisibility(View.GONE);
		// Only the direct neighbours of the selected card are hidden. With 5 cards and posi 2,
		// cards 1 and 3 are hidden. At posi 0 only card 1 is hidden, and nothing is hidden when
		// there is just one card.
		if (posi == 0) {
			if (images_views.size()==1)
			{
				
			}else {
				images_views.get(1).setVisibility(View.INVISIBLE);
			}
		} else if (posi == images_views.size() - 1) {
			images_views.get(images_views.size() - 2).setVisibility(
					View.INVISIBLE);
		} else {
			images_views.get(posi - 1).setVisibility(View.INVISIBLE);
			images_views.get(posi + 1).setVisibility(View.INVISIBLE);
		}
		
		// The shot is taken while the neighbours and the header views are hidden. Everything is
		// restored right after this call returns.
		ScreenShot.public_num_shoot(this, filePath, windowsBar, isToast);
		botton_share.setVisibility(View.VISIBLE);
		first.setVisibility(View.VISIBLE);
		tv_intro.setVisibility(View.VISIBLE);
		// Restores exactly the views hidden above, using the same posi cases so that visibility
		// stays balanced.
		if (posi == 0) {
			if (images_views.size()==1)
			{
				
			}else{
			images_views.get(1).setVisibility(View.VISIBLE);
			}
		} else if (posi == images_views.size() - 1) {
			images_views.get(images_views.size() - 2).setVisibility(
					View.VISIBLE);
		} else {
			images_views.get(posi - 1).setVisibility(View.VISIBLE);
			images_views.get(posi + 1).setVisibility(View.VISIBLE);
		}
	}

	ApiCallback callback = new ApiCallback() {
		private int totalResult;

		@Override
		public void onNetError(String msg) {
			AlertHelper.create1BTAlert(WeChatActivity.this, msg);
		}

		@Override
		public void onDataSuccess(JSONObject jo) {
			// The new beans are appended first, and the loop then builds a card for every entry in
			// list.
			list.addAll(JSON.parseArray(jo.getString("data"),
					SupplierCodesBean.class));
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					View view = getLayoutInflater().inflate(R.layout.myview,
							null);
					// Card width is three fifths of the screen. With a 1080 px screen, w = 648,
					// the logo is 648/7 = 92 px square, and the QR image is 648*3/7 = 277 px
					// square after integer division.
					final int w = width * 3 / 5;
					CircleImageView ImageView_logo = (CircleImageView) view
							.findViewById(R.id.ImageView_logo);
					TextView text_name = (TextView) view
							.findViewById(R.id.text_name);
					TextView text_brand = (TextView) view
							.findViewById(R.id.text_brand);
					ImageView ImageView_qcg = (ImageView) view
							.findViewById(R.id.ImageView_qcg);
					ViewGroup.LayoutParams para = ImageView_logo.getLayoutParams();
					para.width = w / 7;
					para.height = w / 7;
					ImageView_logo.setLayoutParams(para);
					ViewGroup.LayoutParams para1 = ImageView_qcg.getLayoutParams();
					para1.width = w * 3/7;
					para1.height = w * 3/7;
					ImageView_qcg.setLayoutParams(para1);
					if (StringUtils.isNotEmpty(list.get(i).getSupplier_name())) {
						text_name.setText(list.get(i).getSupplier_name());
					}
					if (StringUtils.isNotEmpty(list.get(i).getAuth_name())) {
						text_brand.setText(list.get(i).getAuth_name());
					}
					if (StringUtils.isNotEmpty(list.get(i).getSupplier_photo())) {
						ImageLoader.getInstance().displayImage(
								list.get(i).getSupplier_photo(),
								ImageView_logo);
					}
					if (StringUtils.isNotEmpty(list.get(i).getPath())) {
						ImageLoader.getInstance().displayImage(list.get(i).getPath(),
								ImageView_qcg);
					}

					// Each card is w wide and four fifths of the screen width tall; on a 1080 px
					// screen that is 648 x 864 px.
					view.setLayoutParams(new Gallery.LayoutParams(width * 3 / 5, width * 4 / 5));
					images_views.add(view);
				}
				// Tells the gallery that images_views has grown, so it requests the new cards
				// through getView.
				adapter.notifyDataSetChanged();
				
				//分享微信好友
				ll_wxshare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getSave(false);
						// The check runs after getSave, so it sees the posi and imagePath that
						// call just set. A missing name, QR path or image path shows the failure
						// alert instead of sharing.
						if (StringUtils.isNotEmpty(list.get(posi).getSupplier_name()) && StringUtils.isNotEmpty(list.get(posi).getPath()) && StringUtils.isNotEmpty(imagePath)) {

							Share share = new Share();
							share.ShareWx_One(WeChatActivity.this,
									list.get(posi).getSupplier_name(), list.get(posi)
											.getSupplier_name(),
									list.get(posi).getPath(),imagePath);
							
						} else {
							AlertHelper.create1BTAlert(WeChatActivity.this, "分享失败");
						}
					}
				});
				//分享微信朋友圈
				ll_friendshare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getSave(false);						
						// Same flow as the friend share, but it sends the card through
						// ShareWxF_One.
						if (StringUtils.isNotEmpty(list.get(posi).getSupplier_name()) && StringUtils.isNotEmpty(list.get(posi).getPath()) && StringUtils.isNotEmpty(imagePath)) {
							Share share = new Share();
							share.ShareWxF_One(WeChatActivity.this,
									list.get(posi).getSupplier_name(), list.get(posi)
											.getSupplier_name(),
									list.get(posi).getPath(),imagePath);
						} else {
							AlertHelper.create1BTAlert(WeChatActivity.this, "分享失败");
						}
					}
				});
				//保存
				ll_save.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Passing true lets ScreenShot report the save to the user. The share
						// handlers pass false.
						getSave(true);
					}
				});
			} else {
				// With no cards, the server's msg is shown and the three buttons get no listeners.
				AlertHelper
				.create1BTAlert(WeChatActivity.this, jo.getString("msg"));
			}

		}

		@Override
		public void onDataError(JSONObject jo) {
			// A response the API layer treats as an error has its msg shown; the list and the
			// gallery stay unchanged.
			AlertHelper.create1BTAlert(WeChatActivity.this, jo.getString("msg"));
		}
	};

	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images_views.size();
		}


		@Override
		public Object getItem(int position) {
			return images_views.get(position);
		}

		@Override
		public long getItemId(int position) {
			// posi is taken from the gallery selection in getSave, which the share buttons call
			// before reading it.
			return position;
		}


		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The prebuilt card views are returned directly and convertView is ignored, so each
			// position always shows the same view object.
			return images_views.get(position);
		}
	}

}
