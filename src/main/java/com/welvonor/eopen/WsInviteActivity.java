/*
 * Shows the merchant's invite codes as a paged list with pull-to-refresh and load-more, and offers
 * per-row actions to copy, cancel, share or save a QR image. loadingMore fetches one page through
 * MyNet.codelist and appends it to list, while refreshData resets the paging fields so the next
 * reply replaces list. Paging state (pageIndex, noMoreData, isClear, isRefresh) is shared by both
 * swipe callbacks and the network callbacks. The QR popup sets the shared myshopUrl before
 * createImage reads it. A background logo download fills bitmap3, which the save button reads when
 * pressed.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SupplyCodeBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnLoadListener;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnRefreshListener;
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

import org.apache.commons.lang3.StringUtils;

public class WsInviteActivity extends BaseActivity implements OnRefreshListener, OnLoadListener {
	private TextView top_tittle;
	private View left_RL;
	private View non_partner_rl;
	private MyAdapter adapter;
	private View invite_code_button;
	private MyApp myApp;
	private SharedPreferences sp1;
	private String merchant_id;
	private String token;
	private SharedPreferences sp;
	private Editor edit;
	private Handler mHandler;
	private ArrayList<SupplyCodeBean> list;
	private TextView right_text;
	private LinearLayout copycode;
	private LayoutInflater inflater;
	private View parentView;
	private int width;
	/**
	 * Page number requested next; it starts at 1, goes up by one after each non-empty successful
	 * reply, and is reset to 1 by refreshData.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	boolean isLoading = false;
	/**
	 * Once true, loadingMore sends no request and onLoadMore only shows the end-of-list label,
	 * until refreshData clears it.
	 */
	boolean noMoreData = false;;
	private String load_str;
	private boolean isRefresh;
	/**
	 * Set by refreshData so the next successful reply empties list before appending; reset to
	 * false after a reply with a non-zero total.
	 */
	private Boolean isClear = false;
	private Integer totalResult = 0; 
	private ListView listview;
	private SwipeRefreshLayout swipe_ly;
	private int visibleLastIndex;
	private int visibleItemCount; 
	private Dialog dialog;
	private String myshopUrl;
	/**
	 * Centre image read by createBitmap; the handler fills it with the logo scaled to 60x60, and
	 * the popup fills it with the launcher icon when a row has no logo.
	 */
	private Bitmap bitmap;
	private ImageView image;
	private Bitmap bitmap1;
	/**
	 * Centre window is the pixels strictly inside the centre ±30, so 59 per side; they read bitmap
	 * indices 1 to 59, so bitmap must be at least 60 pixels wide and high.
	 */
	private static final int IMAGE_HALFWIDTH = 30;
	private static final int QR_WIDTH = 200, QR_HEIGHT = 200;
	private Bitmap addFrameToImage;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private File file;

	/**
	 * Encodes contents into a 1000x1000 QR matrix and builds an ARGB bitmap: the centre square
	 * comes from bitmap, dark modules are opaque black, and every other pixel stays 0, which is
	 * fully transparent. It returns null on WriterException.
	 */
	public Bitmap createBitmap(String contents) {
		try {
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode(contents, BarcodeFormat.QR_CODE, 1000, 1000);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			int halfW = width / 2;
			int halfH = height / 2;
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// the centre square is taken from the logo bitmap
					if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
							&& y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {

						// With width 1000, halfW is 500, so x = 471 reads logo column 1 and x =
						// 529 reads column 59.
						pixels[y * width + x] = bitmap.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
					} else if (bitMatrix.get(x, y)) {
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
	 * Built as a field of the activity on the main thread, so messages are handled there. A what
	 * == 1 message comes from the logo download thread. When bitmap3 is null nothing happens;
	 * otherwise it is scaled to 60x60 and used as the centre of createBitmap.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (bitmap3 != null) {
					Matrix matrix = new Matrix();
					// Each axis is scaled on its own, so a 120x80 logo gets factors 0.5 and 0.75
					// and always ends up 60x60, whatever its aspect ratio.
					float scaleWidht = (float) (60) / bitmap3.getWidth();
					float scaleHeight = (float) (60) / bitmap3.getHeight();
					matrix.setScale(scaleWidht, scaleHeight);
					bitmap = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), matrix,
							false);
					try {
						// The link's bytes in the platform default charset are re-read as
						// ISO-8859-1 before encoding.
						bitmap2 = createBitmap(new String(myshopUrl.getBytes(), "ISO-8859-1"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wsintivite);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		list = new ArrayList<SupplyCodeBean>();
		sp1 = this.getSharedPreferences("test", Context.MODE_PRIVATE);
		inflater = getLayoutInflater();
		// parentView is a second, unattached inflation of the same layout, not the view that
		// setContentView puts on screen.
		parentView = inflater.inflate(R.layout.activity_wsintivite, null);

		myApp = (MyApp) WsInviteActivity.this.getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		myApp.getSettings();
		sp = myApp.getMustElement();
		edit = sp.edit();
		token = myApp.getToken();

		// Used by onRefresh to delay the reload.
		mHandler = new Handler();
		getIntent();
		initView();

	}

	/**
	 * Binds the views and the list adapter and wires the back and new-code buttons. The new-code
	 * button opens NewInviteCodeActivity with is_partner false and closes this screen. Last, it
	 * creates the progress dialog and loads the first page.
	 */
	private void initView() {
		top_tittle = (TextView) this.findViewById(R.id.top_tittle);
		left_RL = (View) this.findViewById(R.id.left_RL);
		non_partner_rl = (View) this.findViewById(R.id.non_partner_rl);
		invite_code_button = (View) this.findViewById(R.id.invite_code_button_test);

		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.id_listview);

		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		top_tittle.setText("邀请历史");
		left_RL.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		invite_code_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(WsInviteActivity.this, NewInviteCodeActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("is_partner", false);
				it.putExtras(b);
				startActivity(it);
				finish();
			}
		});

		dialog = null;
		// Each loadingMore callback dismisses this dialog if it is showing.
		dialog = ProgressBarHelper.createWindowsBar(WsInviteActivity.this);
		refreshData();
	}

	/**
	 * Requests page pageIndex with pageNumber rows. When noMoreData is true it sends no request
	 * and only clears load_str.
	 */
	private void loadingMore() {
		if (noMoreData == false) {
			MyNet.Inst().codelist(WsInviteActivity.this, token, merchant_id, pageIndex, pageNumber,
					new ApiCallback() {
						@Override
						public void onNetError(String error) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							isLoading = false;
							// isRefresh decides which indicator stops: the pull-down refresh
							// header or the load-more footer.
							if (isRefresh) {
								swipe_ly.setRefreshing(false, "刷新失败");
							} else {
								swipe_ly.setLoading(false, "加载失败");
							}
							// The error alert appears only while netAlert is null.
							if (netAlert == null)
								AlertHelper.create1BTAlert(WsInviteActivity.this, error);
						}

						@Override
						public void onDataSuccess(JSONObject outData) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								if (isClear) {
									list.clear();
								}
								// A missing field or a non-numeric total throws here; the catch
								// below only dismisses the dialog, so list and the swipe
								// indicators are left as they were.
								totalResult = Integer.parseInt(outData.getJSONObject("data").getString("total"));
								// A zero total shows the empty-state view and hides the list;
								// pageIndex is not advanced in this branch.
								if (totalResult == 0) {
									non_partner_rl.setVisibility(View.VISIBLE);
									swipe_ly.setVisibility(View.GONE);
								} else {
									non_partner_rl.setVisibility(View.GONE);
									swipe_ly.setVisibility(View.VISIBLE);
									list.addAll(JSON.parseArray(outData.getJSONObject("data").getString("list"),
											SupplyCodeBean.class));
									adapter.notifyDataSetChanged();
									isClear = false;
									// End-of-data test. With total 45 and 20 per page, list
									// reaches 20 then 40, and on page 3 it reaches 45, which
									// equals the total and sets noMoreData. A total of 20 or less
									// stops after page 1.
									if (list.size() == 0
											|| (pageIndex == 1 && totalResult.intValue() < pageNumber)
											|| (pageIndex == 1 && totalResult.intValue() == pageNumber)
											|| list.size() == totalResult.intValue()) {
										noMoreData = true;
										isLoading = true;
									} else {
										noMoreData = false;
									}
									if (isRefresh) {
										swipe_ly.setRefreshing(false, "刷新成功");
									} else {
										swipe_ly.setLoading(false, "加载成功");
									}
									pageIndex++;
									isLoading = false;
								}
							} catch (Exception e) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}

						@Override
						public void onDataError(JSONObject outData) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							isLoading = false;
							if (isRefresh) {
								swipe_ly.setRefreshing(false, "刷新失败");
							} else {
								swipe_ly.setLoading(false, "加载失败");
							}
							if (netAlert == null)
								AlertHelper.create1BTAlert(WsInviteActivity.this, outData.getString("msg"));
						}
					});
		} else {
			load_str = "";
		}
	}

	/**
	 * Resets paging to page 1 and sets isClear so the next success replaces list instead of
	 * appending to it, then loads.
	 */
	private void refreshData() {
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingMore();
	}

	/**
	 * Dims or restores the whole window; the QR popup sets 0.5 and poponDismissListener sets it
	 * back to 1.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	class poponDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * Broadcasts a media-scan request for the saved file so gallery apps can list it.
	 */
	private void scanPhoto(String imgFileName) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imgFileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	/**
	 * Returns a new ARGB bitmap the size of backBitmap, with forBitmap shrunk to 10% drawn at its
	 * centre. For example, a 200x200 QR with a 600x400 logo gets a 60x40 logo at (70, 80). It
	 * returns null when backBitmap is null. When small returns null, the getWidth call throws to
	 * the caller, whose catch handles it.
	 */
	private Bitmap mergeBitmap(Bitmap backBitmap, Bitmap forBitmap) {
		Bitmap front = null;
		Bitmap temp = null;
		if (backBitmap == null) {
			return null;
		} else {
			Bitmap bitmap = backBitmap;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			try {
				front = small(forBitmap);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			int fw = front.getWidth();
			int fh = front.getHeight();
			Canvas cv = new Canvas(temp);
			cv.drawBitmap(bitmap, 0, 0, null);
			cv.drawBitmap(front, (w - fw) / 2, (h - (fh)) / 2, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		return temp;
	}

	/**
	 * Scales both sides to 10% with filtering; it returns null if createBitmap throws, for example
	 * on a null input.
	 */
	private Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.1f, 0.1f);
		Bitmap resizeBmp = null;
		try {

			resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}

	/**
	 * Blocking HTTP fetch with a 5-second connect timeout, decoded by BitmapFactory. It returns
	 * null on any exception or if the stream cannot be decoded. It must run off the main thread,
	 * since Android throws on network use there and the catch would turn that into null.
	 */
	public Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			Log.i("TAG", "*********bitmap****" + bitmap);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Encodes myshopUrl as a 200x200 QR, puts it into bitmap1, shows it in im and returns it. On
	 * WriterException it returns whatever bitmap1 already held, which may be null or an earlier
	 * code.
	 */
	private Bitmap createImage(ImageView im) {
		try {
			QRCodeWriter writer = new QRCodeWriter();

			String text = myshopUrl;
			if (text == null || "".equals(text) || text.length() < 1) {
			}
			writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The UTF-8 hint lets non-Latin characters in the link be encoded.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			for (int y = 0; y < QR_HEIGHT; y++) {

				for (int x = 0; x < QR_WIDTH; x++) {
					if (matrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}

					else {
						// Light modules are opaque white here, unlike createBitmap. That matters
						// because this bitmap may be saved as JPEG, which has no alpha channel.
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}

				}
			}
			bitmap1 = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap1.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			im.setImageBitmap(bitmap1);
			return bitmap1;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap1;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.salesinivite_item, null);
				holder = new ViewHolder();
				holder.supply_name = (TextView) convertView.findViewById(R.id.supply_name);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.invite_code = (TextView) convertView.findViewById(R.id.invite_code);
				holder.start_time = (TextView) convertView.findViewById(R.id.start_time);
				holder.end_time = (TextView) convertView.findViewById(R.id.end_time);
				holder.share = (LinearLayout) convertView.findViewById(R.id.share);
				holder.qcg = (LinearLayout) convertView.findViewById(R.id.qcg);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.item = convertView.findViewById(R.id.item);
				holder.tool_RL = convertView.findViewById(R.id.tool_RL);
				holder.destroy = convertView.findViewById(R.id.destroy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.supply_name.setText(list.get(position).getMerchant_name());
			// Only status "1" shows the active label and the tool row that holds the cancel
			// button. "2", "3" and any other value show the expired label and hide the tools. A
			// null status throws here.
			if (list.get(position).getStatus().equals("1")) {
				holder.state.setText("生效中");
				holder.tool_RL.setVisibility(View.VISIBLE);
			} else if (list.get(position).getStatus().equals("2")) {
				holder.state.setText("已失效");
				holder.tool_RL.setVisibility(View.GONE);
			} else if (list.get(position).getStatus().equals("3")) {
				holder.state.setText("已失效");
				holder.tool_RL.setVisibility(View.GONE);
			} else {
				holder.state.setText("已失效");
				holder.tool_RL.setVisibility(View.GONE);
			}
			holder.level.setText(list.get(position).getAgent_level_name());
			holder.invite_code.setText(list.get(position).getInvite_code() + "（点击复制）");
			holder.start_time.setText("生成时间 :" + list.get(position).getAdd_time());
			holder.end_time.setText("结束时间 :" + list.get(position).getEnd_time());
			holder.count.setText("使用次数：" + list.get(position).getUse_num() + "/" + list.get(position).getTotal_num());
			holder.invite_code.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String code = list.get(position).getInvite_code();
					// Below API 11 it uses android.text.ClipboardManager. Newer versions put a
					// ClipData whose label and text are both the code.
					if (Build.VERSION.SDK_INT < 11) {
						ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
								.getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(code);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
								.getSystemService(CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData.newPlainText(code, code);
						clipboard.setPrimaryClip(clip);
					}
					AlertHelper.create1BTAlert(WsInviteActivity.this, "复制成功！");

				}
			});
			holder.destroy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// After confirmation it sends a cancel request with the row's id. Success
					// reloads from page 1, a data error shows the server message, and network
					// errors are ignored.
					AlertHelper.create2BTAlerttest(WsInviteActivity.this, "作废确认", "邀请码作废后无法恢复，确认作废?", "确定", "取消",
							new AlertCallback() {
								@Override
								public void onConfirm(String id) {
									MyNet.Inst().Codecancel(WsInviteActivity.this, token, merchant_id,
											list.get(position).getId(), new ApiCallback() {
												@Override
												public void onNetError(String error) {
												}

												@Override
												public void onDataSuccess(JSONObject outData) {
													// A fresh progress dialog is made so the reload's
													// callbacks have one to dismiss.
													dialog = null;
													dialog = ProgressBarHelper
															.createWindowsBar(WsInviteActivity.this);
													refreshData();
												}

												@Override
												public void onDataError(JSONObject outData) {
													AlertHelper.create1BTAlert(WsInviteActivity.this,
															outData.getString("msg"));
												}
											});
								}

								@Override
								public void onCancel() {
								}
							});
				}
			});
			holder.qcg.setOnClickListener(new OnClickListener() {
				private ImageView image_view2;
				private CircleImageView shop_img;
				private TextView shop_name;
				private TextView shop_type;
				private Bitmap image2;

				public void onClick(View object) {
					// Without a link the click does nothing.
					if (StringUtils.isNotEmpty(list.get(position).getLink())) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.window, null, true);
						final PopupWindow mPop = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, true);
						if (list.get(position).getLink() != null) {
							// myshopUrl is the shared field that createImage and the handler
							// encode, so it must be set before createImage runs.
							myshopUrl = list.get(position).getLink();
						}
						shop_name = (TextView) menuView.findViewById(R.id.brand);
						image_view2 = (ImageView) menuView.findViewById(R.id.image_view2);
						if (!StringUtils.isEmpty(list.get(position).getLogo())) {
							ImageLoader.getInstance().displayImage(list.get(position).getLogo(), image_view2);
						}
						shop_name.setText(list.get(position).getMerchant_name());
						image = (ImageView) menuView.findViewById(R.id.image_view);
						// The plain 200x200 QR is built right away; the logo, if any, arrives
						// later on another thread.
						image2 = createImage(image);
						if (StringUtils.isNotEmpty(list.get(position).getLogo())) {
							ImageLoader.getInstance().displayImage(list.get(position).getLogo(), image_view2);
						}
						// With no logo, the launcher icon goes into bitmap and bitmap3 is
						// cleared. With a logo, the download runs on its own thread because
						// getHttpBitmap does network I/O.
						if (StringUtils.isEmpty(list.get(position).getLogo())) {
							bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
							bitmap3 = null;

						} else {
							// The thread writes bitmap3 and then messages the handler. The save
							// button reads bitmap3 whenever it is pressed, whether or not the
							// download has finished.
							new Thread() {
								@Override
								public void run() {
									super.run();
									bitmap3 = getHttpBitmap(list.get(position).getLogo());
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);

								}
							}.start();
						}
						mPop.setContentView(menuView);
						mPop.setAnimationStyle(R.style.AnimationPreview);
						mPop.setFocusable(true);
						// A non-null background is what lets outside touches dismiss a PopupWindow
						// on older Android versions.
						mPop.setBackgroundDrawable(new BitmapDrawable());
						mPop.setOutsideTouchable(true);
						mPop.showAtLocation(holder.qcg, Gravity.CENTER, 0, 0);
						backgroundAlpha(0.5f);
						View copy_cramre = menuView.findViewById(R.id.copy_cramre);
						// Tapping anywhere on the popup's content closes it.
						menuView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mPop.isShowing()) {
									mPop.dismiss();
								}
							}
						});
						copy_cramre.setOnClickListener(new OnClickListener() {

							public void onClick(View object) {
								try {
									// Puts the 10% logo on the QR; if this throws, addFrameToImage
									// keeps its earlier value.
									addFrameToImage = mergeBitmap(image2, bitmap3);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Saves to the external storage root when it is mounted, otherwise
								// to a fixed internal directory that is created if missing. The
								// file name includes the invite code, so saving the same code
								// again overwrites its file.
								if (android.os.Environment.getExternalStorageState()
										.equals(android.os.Environment.MEDIA_MOUNTED)) {
									file = new File(android.os.Environment.getExternalStorageDirectory(),
											"image_wei" + list.get(position).getInvite_code() + ".jpg");
								} else {
									file = new File("/data/data/com.sample.invite/temp", "image_wei"
											+ list.get(position).getInvite_code() + ".jpg");
									if (!file.getParentFile().exists()) {
										file.getParentFile().mkdirs();
									}
								}
								try {
									FileOutputStream out = new FileOutputStream(file);
									// With a downloaded logo the merged image is written;
									// otherwise the plain QR is.
									if (bitmap3 != null) {
										addFrameToImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
									} else {
										image2.compress(Bitmap.CompressFormat.JPEG, 100, out);
									}
									out.flush();
									out.close();
									// These steps run only if the write succeeded; an I/O error is
									// just logged and the popup stays open.
									scanPhoto(file.getAbsolutePath());
									mPop.dismiss();
									AlertHelper.create1BTAlert(WsInviteActivity.this, "保存成功");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						// Restores full window brightness however the popup closes.
						mPop.setOnDismissListener(new poponDismissListener());
					}
				}
			});
			// Shares the row's link with a fixed title and image; an empty link shows a failure
			// alert instead.
			holder.share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isNotEmpty(list.get(position).getLink())) {
						Share share = new Share();
						share.showShare(WsInviteActivity.this, "分销邀请", "分销邀请", list.get(position).getLink(),
								"http://www.shop.example/resource/images/share_logo.png");
					} else {
						AlertHelper.create1BTAlert(WsInviteActivity.this, "分享失败");
					}
				}
			});
			if (position == list.size()) {
				holder.item.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	class ViewHolder {
		TextView supply_name;
		TextView state;
		TextView level;
		TextView invite_code;
		TextView start_time;
		TextView end_time;
		TextView count;

		LinearLayout share;
		LinearLayout qcg;
		View item, tool_RL, destroy;
		ImageView image;
	}

	@Override
	public void onLoadMore() {
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
		} else {
			isRefresh = false;
			loadingMore();
		}
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}
}
