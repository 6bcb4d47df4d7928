/*
 * Creates a chat group from a name, an optional logo and picked members, then opens the new
 * group's chat. The member picker (request 61) fills groupMemberList and getUserId, and it only
 * opens once getIsAt has loaded title_list. When the user has cropped a logo, img_uri holds that
 * file and addGroupLoadMore uploads it directly. Otherwise a worker thread downloads the user's
 * logo and up to five member logos, and the main-thread handler merges them onto a background
 * image, saves it to a file and uploads that instead. A successful upload returns the group id;
 * the chat then opens at once, or after group_add_user has added the picked users.
 */
package com.welvonor.eopen.ui.im;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.CustomAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.bean.UploadGoodsBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.UploadCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.net.HttpMultipartPost;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.FileUtil;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongYunGroupCreatActivity extends BaseActivity {

	private String activity_logo;
	private UrlBean bgBean;
	private Bitmap bmp;
	CircleImageView cv_groupicon;
	Bitmap finalBitmap;
	RongYunGroupMemberAdapter likeAdapter;
	String merchant_id;
	MyGridView mv_groupmember;
	private MyApp myApp;
	private RelativeLayout rl_groupall;
	RelativeLayout rl_grouplogo;
	RelativeLayout rl_groupname;
	private RelativeLayout rl_nomessage;
	private RelativeLayout rl_stick;
	private SharedPreferences sp;
	String supply_name;
	String supply_num;
	private TextView tv_allnum;
	private TextView tv_groupchat_add;
	private TextView tv_groupchatname;
	String token;
	private String userLogo;
	private Dialog windowsBar;
	private String group_idString = "";
	/**
	 * Files sent under the "group_logo" form field. Every writer clears the list before adding, so
	 * it holds at most one entry. Its files are deleted after a successful upload and again in
	 * onDestroy.
	 */
	private ArrayList<UploadGoodsBean> img_uri = new ArrayList<>();
	/**
	 * Sent as the group_id form field on every create request; it starts empty.
	 */
	private String groupIdString = "";
	/**
	 * Comma-free id string returned by the member picker; while empty, creation opens the chat
	 * directly instead of first adding members.
	 */
	private String getUserId = "";
	/**
	 * Filled by getIsAt; the add-member button refuses to open the picker while this list is
	 * empty.
	 */
	private List<GroupBean> title_list = new ArrayList<GroupBean>();
	/**
	 * Replaced wholesale by the picker result; it feeds both the grid adapter and logo
	 * composition.
	 */
	private List<RongYunQueryGroupMemberBean> groupMemberList = new ArrayList<RongYunQueryGroupMemberBean>();
	LayoutInflater inflater;
	/**
	 * Pixel width of one member grid cell, computed in onCreate and copied onto each member.
	 */
	int img_widthOffset;
	String group_id = "";
	/**
	 * Scaled logos gathered by the worker thread: index 0 is the user's own logo, followed by at
	 * most five member logos.
	 */
	private ArrayList<Bitmap> bitList = new ArrayList<Bitmap>();
	String path_name = "";
	CustomAlertDialog progressDialog = null;
	/**
	 * True from the moment a composition thread starts until the handler has saved the result, so
	 * repeated taps on the finish button cannot start a second thread.
	 */
	private boolean composingLogo = false;
	/**
	 * Created with no looper argument during activity construction, so it runs on the main thread;
	 * the drawing, file write and upload start all happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Bitmap> bitList = (ArrayList<Bitmap>) msg.obj;
			for (int j = 0; j < bitList.size(); j++) {
				System.out.println("-bitList.get(j)-" + bitList.get(j) + "");
			}
			// Only the composition worker sends messages, always with what set to 2.
			if (msg.what == 2) {
				if (bitList != null) {
					// mergeBitmap yields null when the list has fewer than two entries or a needed
					// tile is null (for example a logo whose download failed). In that case the
					// plain background image is uploaded instead.
					finalBitmap = mergeBitmap(bmp, bitList);
					if (finalBitmap == null) {
						finalBitmap = bmp;
					}
					// Written at quality 100 to one fixed path, so each composition overwrites the
					// previous file.
					path_name = FileUtil.LOCAL_PATH + "/imlogo.jpg";
					FileUtil.writeImage(finalBitmap, path_name, 100);
					// Replaces any earlier entry so the multipart request carries exactly this
					// composed file.
					img_uri.clear();
					img_uri.add(new UploadGoodsBean(path_name, false));
					composingLogo = false;

					// rygroup returns the endpoint plus the version, time and nonce values, which
					// are copied into the form fields next to the group data.
					final UrlBean urlBean = MyNet.Inst().rygroup(RongYunGroupCreatActivity.this, token,
							merchant_id, tv_groupchatname.getText().toString(), groupIdString);
					Map<String, String> map = new HashMap<>();
					map.put("version", urlBean.getVersion());
					map.put("time", urlBean.getTime());
					map.put("noncestr", urlBean.getNoncestr());
					map.put("token", token);
					map.put("merchant_id", merchant_id);
					map.put("group_name", tv_groupchatname.getText().toString());
					map.put("group_id", groupIdString);

					progressDialog = new CustomAlertDialog(RongYunGroupCreatActivity.this);
					HttpMultipartPost httpMultipartPost = new HttpMultipartPost(RongYunGroupCreatActivity.this,
							progressDialog, urlBean.getApiUri(), "group_logo", img_uri, map, new UploadCallback() {

								@Override
								public void onSuccessData(JSONObject data) {

									// After success the local logo files have served their purpose
									// and are removed.
									for (int i = 0; i < img_uri.size(); i++) {
										if (img_uri.get(i) != null) {
											DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
										}
									}
									// The response's "data" field carries the id of the newly
									// created group.
									group_id = data.getString("data");

									// With no picked users, the chat opens and the activity closes
									// right away. Otherwise group_add_user adds them first and
									// opens the chat itself on success.
									if(getUserId.equals("")){
										if (RongIM.getInstance() != null) {
											RongIM.getInstance().startGroupChat(RongYunGroupCreatActivity.this,  group_id, "");
										}
										finish();
									}else{
										group_add_user(getUserId,  group_id);	
									}
									AlertHelper.create1BTAlert(RongYunGroupCreatActivity.this, data.getString("msg"));
							
								}

								@Override
								public void onEorrData(JSONObject data) {
									AlertHelper.create1BTAlert(RongYunGroupCreatActivity.this, data.getString("msg"));
								}
							});
					// Starts the request; the outcome arrives only through the two callbacks
					// above.
					httpMultipartPost.execute();
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rongyun_groupadd);
		
		inflater = LayoutInflater.from(this);
	    Config.ScreenMap = Config.getScreenSize(this, this); 
		
		WindowManager windowManager = getWindowManager();
		 Display display = windowManager.getDefaultDisplay();
		 // Screen width minus three 10dp gaps, split into four columns with integer division. For
		 // example, if the gap converts to 30 px on a 1080 px screen, the result is (1080 − 90) /
		 // 4 = 247.
		 img_widthOffset = ((display.getWidth() - (DbTOPxUtil.dip2px(this, 10.0F)*3)) / 4);

		myApp = (MyApp) getApplicationContext();
		// Session values are read once here and reused by every request this screen sends.
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		userLogo = myApp.getUserlogo();
		initView();
		// Loads the partner list early so the add-member button works by the time the user taps
		// it.
		getIsAt();
	}

	public void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("创建群聊");
		right_text.setText("完成");
		cv_groupicon = (CircleImageView) findViewById(R.id.cv_groupicon);
		rl_groupall = (RelativeLayout) findViewById(R.id.rl_groupall);
		rl_grouplogo = (RelativeLayout) findViewById(R.id.rl_grouplogo);
		rl_groupname = (RelativeLayout) findViewById(R.id.rl_groupname);
		tv_groupchatname = (TextView) findViewById(R.id.tv_groupchatname);
		rl_nomessage = (RelativeLayout) findViewById(R.id.rl_nomessage);
		rl_stick = (RelativeLayout) findViewById(R.id.rl_stick);
		tv_groupchat_add = (TextView) findViewById(R.id.tv_groupchat_add);
		tv_allnum = (TextView) findViewById(R.id.tv_allnum);
		mv_groupmember = (MyGridView) findViewById(R.id.mv_groupmember);

		rl_grouplogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img();
			}
		});
		rl_groupname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current name so the edit screen can prefill it; the new name comes
				// back on request 60.
				if(StringUtils.isNotEmpty(tv_groupchatname.getText())){
					Intent intent = new Intent(RongYunGroupCreatActivity.this, RongYunGroupChatUpdateActivity.class);
					intent.putExtra("groupchatname", tv_groupchatname.getText());
					startActivityForResult(intent, 60);
				}else{
					Intent intent = new Intent(RongYunGroupCreatActivity.this, RongYunGroupChatUpdateActivity.class);
					startActivityForResult(intent, 60);
				}
			}
		});
		
		tv_groupchat_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the member picker with an empty group_id because the group does not exist
				// yet; the selection returns on request 61.
				if (title_list.size() > 0) {
					Intent intent = new Intent(RongYunGroupCreatActivity.this, RongYunMemberActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("title_list", (Serializable) title_list);
					bundle.putString("group_id", "");
					intent.putExtras(bundle);
					startActivityForResult(intent, 61);
				} else {
					AlertHelper.create1BTAlert(RongYunGroupCreatActivity.this,"抱歉,没有可以添加的群成员");
				}
			}
		});
		
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "完成" button starts group creation.
				addGroupLoadMore();
			}
			
		});
	}

	/**
	 * Requires a non-empty group name. It then either composes a logo from avatars or uploads the
	 * cropped image the user picked, depending on whether img_uri is empty.
	 */
	private void addGroupLoadMore() {
		if(StringUtils.isNotEmpty(tv_groupchatname.getText().toString())){
			try {
				if (img_uri.size() == 0) {
					// A composition is already running, so this tap is ignored; the handler clears
					// the flag once the upload starts.
					if (composingLogo) {
						return;
					}
					composingLogo = true;
					// 如果传过来的图片为空，则把已有的群组图片组合成自定义群图片
					new Thread() {
						public void run() {
							// The user's logo is scaled to 0.8 and member logos to 0.2, so member
							// tiles are much smaller before merging. When a download returns null,
							// small catches the failure and adds null.
							bitList.add(small(getHttpBitmap(userLogo), 0.8f, 0.8f));
							Resources res = getResources();
							// The background is decoded here so the handler can use it both as the
							// canvas base and as the fallback.
							bmp = BitmapFactory.decodeResource(res, R.drawable.im_grouplogo_bg); //背景图片
							for (int j = 0; j < groupMemberList.size(); j++) {
								// Only the first five members (indices 0 to 4) are downloaded.
								if (j <= 4) {
									bitList.add(small(getHttpBitmap(groupMemberList.get(j).getLogo()), 0.2f, 0.2f));
								}
							}
							// The list goes back to the main thread, because drawing and the
							// upload start run in the handler.
							Message msg = Message.obtain();
							msg.obj = bitList;
							msg.what = 2;
							handler.sendMessage(msg);
						};
					}.start();
				} else {
					// 如果传过来的群组图片不为空，上传群组图片
					final UrlBean urlBean = MyNet.Inst().rygroup(RongYunGroupCreatActivity.this, token, merchant_id, tv_groupchatname.getText().toString(), groupIdString);
					// This builds the same request as the handler, but the file comes from the
					// crop flow in onActivityResult.
					Map<String, String> map = new HashMap<>();
					map.put("version", urlBean.getVersion());
					map.put("time", urlBean.getTime());
					map.put("noncestr", urlBean.getNoncestr());
					map.put("token", token);
					map.put("merchant_id", merchant_id);
					map.put("group_name", tv_groupchatname.getText().toString());
					map.put("group_id", groupIdString);

					progressDialog = new CustomAlertDialog(RongYunGroupCreatActivity.this);
					HttpMultipartPost httpMultipartPost = new HttpMultipartPost(RongYunGroupCreatActivity.this,
							progressDialog, urlBean.getApiUri(), "group_logo", img_uri, map, new UploadCallback() {

								@Override
								public void onSuccessData(JSONObject data) {
									for (int i = 0; i < img_uri.size(); i++) {
										if (img_uri.get(i) != null) {
											DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
										}
									}
									group_id = data.getString("data");

									if(getUserId.equals("")){
										if (RongIM.getInstance() != null) {
											RongIM.getInstance().startGroupChat(RongYunGroupCreatActivity.this,  group_id, "");
										}
										finish();
									}else{
										group_add_user(getUserId,  group_id);	
									}
									AlertHelper.create1BTAlert(RongYunGroupCreatActivity.this, data.getString("msg"));
								}

								@Override
								public void onEorrData(JSONObject data) {
									AlertHelper.create1BTAlert(RongYunGroupCreatActivity.this, data.getString("msg"));
								}
							});
					httpMultipartPost.execute();
				}
			} catch (Exception e) {
			}
		}else{
			// Creation is blocked until a name has been set through the edit screen.
			AlertHelper.create1BTAlert(this," 群名不能为空");
		}

	}

	private void img() {
		// Button 0 opens the camera and button 1 the gallery; cancelling the sheet does nothing.
		ActionSheet.showPhotoSheet(this, new ActionSheet.OnActionSheetSelected() {

			@Override
			public void onClick(int whichButton) {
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
		}, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	private void showTakePicture() {
		// 启动相机返回图片的系统界面
		ImageUtils.imageUriFromCamera = ImageUtils.createImagePathUri(this);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);
		startActivityForResult(intent, ImageUtils.GET_IMAGE_BY_CAMERA);
	}

	private void showChoosePicture() {
		// 选择本地文件
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The gallery result comes back on request code 1 and is forwarded to the cropper.
		startActivityForResult(intent, 1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both image sources route through cropImage, and only the CROP_IMAGE result finally sets
		// the logo. Codes 60 and 61 carry the new name and the picked members.
		switch (requestCode) {
		case 1:// 本地
			if (data != null) {
				ImageUtils.cropImage(this, data.getData(), true);
			}
			break;
		case 60:// 修改群名返回的数据
			if(data != null){
				Bundle b = data.getExtras();
				// The edit screen returns the name under the "getGroupchatname" extra.
				tv_groupchatname.setText(b.getString("getGroupchatname"));
			}
			break;
		case 61:// 添加群成员 查询群成员返回的数据
			if(data != null){
				Bundle b = data.getExtras();
				supply_name = b.getString("supplys_name");
				supply_num = b.getString("supplys_num");
				// A non-empty value here makes a successful creation call group_add_user before
				// opening the chat.
				getUserId = b.getString("user_ids");
				groupMemberList = (List<RongYunQueryGroupMemberBean>) b.getSerializable("getGroupMemberList");
				// A new adapter is bound each time, so the grid always reflects the list just
				// returned.
				likeAdapter = new RongYunGroupMemberAdapter();
				mv_groupmember.setAdapter(likeAdapter);
				likeAdapter.notifyDataSetChanged();
				
				// Each member gets the cell width that the adapter's getView uses to size its
				// view.
				for(int i = 0; i < groupMemberList.size(); i++){
					for (int j = 0; j <  groupMemberList.size(); j++) {
						groupMemberList.get(i).setWidthOffset(img_widthOffset);
					}
				}
				
				// The "all members" row, with its count and full-list link, is shown only when the
				// picker returned at least one member.
				if(groupMemberList.size() > 0){
					rl_groupall.setVisibility(View.VISIBLE);
					tv_allnum.setText("全部群成员 (" +groupMemberList.size()+")" );
					rl_groupall.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RongYunGroupCreatActivity.this, RongYunGroupMemberMoreActivity.class);
							intent.putExtra("groupMemberList", (Serializable) groupMemberList);
							startActivity(intent);
						}
					});
				}
			}
			
			break;
		case ImageUtils.GET_IMAGE_BY_CAMERA:// 相机
			if (ImageUtils.imageUriFromCamera != null && resultCode == RESULT_OK) {
				ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera, true);
			}
			break;
		case ImageUtils.CROP_IMAGE:
			// The crop is accepted only when it succeeded and produced a Uri.
			if (ImageUtils.cropImageUri != null && data != null && resultCode == RESULT_OK) {
				// When a logo was already chosen and the new crop has a different path, the old
				// file is deleted first. When the path is the same, the preview and the path stay
				// as they are.
				if(StringUtils.isNotEmpty(activity_logo)){
					if(!ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri).equals(activity_logo)){
						DeleteFileUtil.deleteFile(activity_logo);// 先删除原来的图片
						// The preview is decoded at 100×100 through convertToBitmap.
						cv_groupicon.setImageBitmap(convertToBitmap(ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri), 100, 100));
						activity_logo = ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri);
					}
				}else{
					cv_groupicon.setImageBitmap(convertToBitmap(ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri), 100, 100));
					activity_logo = ImageUtils.getAbsoluteImagePath(this, ImageUtils.cropImageUri);
				}
				// The single entry makes addGroupLoadMore upload this file instead of composing
				// one.
				img_uri.clear();
				img_uri.add(new UploadGoodsBean(activity_logo, false));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void getIsAt() {
		// The result is appended to title_list. Parse failures and network errors are ignored and
		// leave the list as it was, which keeps the member picker blocked if it was empty.
		MyNet.Inst().myPartnerGroup(RongYunGroupCreatActivity.this, token, merchant_id, "1", "1000","2",
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							title_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), GroupBean.class));
						} catch (Exception e) {
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(RongYunGroupCreatActivity.this, data.getString("msg"));
						
					}
				});
	}

	/**
	 * Decodes the file in two passes. The first reads only the size; the second subsamples, and
	 * the result is then stretched to exactly w×h without keeping the aspect ratio. For example, a
	 * 400×300 image with w=h=100 gives scales 4 and 3, so inSampleSize is 4 and decoding yields
	 * 100×75, which is then stretched to 100×100.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		// 返回为空
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		// An image that already fits leaves the scale at 0, and Android treats an inSampleSize of
		// 0 as 1, meaning full size.
		if (width > w || height > h) {
			// 缩放
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;

		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		// decodeFile returns null for a missing or undecodable file, which propagates to the
		// caller instead of reaching createScaledBitmap.
		if (decoded == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(decoded, w, h, true);

	}
	protected void onDestroy() {
		super.onDestroy();
		// Removes any logo file still queued, such as a crop or composite that was never uploaded.
		if (img_uri != null && img_uri.size() != 0) {
			for (int i = 0; i < img_uri.size(); i++) {
				if (img_uri.get(i) != null) {
					DeleteFileUtil.DeleteFolder(img_uri.get(i).getUrl());
				}
			}
		}
	}

	/**
	 * Adds the picked users to the freshly created group. Success opens the group chat and closes
	 * the activity. A server error shows the server's message, and a network error shows the raw
	 * error text.
	 */
	public void group_add_user(String user_id, final String group_id) {
		MyNet.Inst().group_add_user(RongYunGroupCreatActivity.this, token, merchant_id, user_id, group_id,  new ApiCallback() {

			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(RongYunGroupCreatActivity.this, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startGroupChat(RongYunGroupCreatActivity.this,  group_id, "");
				}
				finish();
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(RongYunGroupCreatActivity.this, data.getString("msg"));
			}
		});
	}

	/**
	 * Tiles the logos onto a square canvas. The tile side e is the largest long side among the
	 * tiles used. Two or three tiles use a (2e+2)-pixel canvas; four or more use a 2e canvas and
	 * draw only the first four. For example, an 80 px user logo and a 40 px member logo give e=80
	 * and a 162 px canvas, with tiles at (0,40)-(80,120) and (80,40)-(160,120). A single-entry
	 * list, or any null tile in the chosen branch, returns null.
	 */
	private Bitmap mergeBitmap(Bitmap background, ArrayList<Bitmap> aList) {
		Bitmap newbackground = null;
		int end_config;
		// The background's longer side defines the square source region that is stretched over the
		// whole canvas.
		int fgWidth_config_background = (background.getWidth() <= background.getHeight() ? background.getHeight() : background.getWidth());
		
		if (background == null) {
			return null;
		} else {
			if (aList.size() == 2) {
				Bitmap newforeground0 = aList.get(0);
				Bitmap newforeground1 = aList.get(1);
				if (newforeground0 != null && newforeground1 != null) {
					int fgWidth0_config = (newforeground0.getWidth() <= newforeground0.getHeight() ? newforeground0.getHeight() : newforeground0.getWidth());
					int fgWidth1_config = (newforeground1.getWidth() <= newforeground1.getHeight() ? newforeground1.getHeight() : newforeground1.getWidth());
					end_config = (fgWidth0_config <= fgWidth1_config ? fgWidth1_config : fgWidth0_config);
					newbackground = Bitmap.createBitmap(end_config * 2 + 2, end_config * 2 + 2, Bitmap.Config.ARGB_8888);
					//让其有一定的缝隙
					Canvas cv = new Canvas(newbackground);
					Paint paint = new Paint();
					//绘制背景
					Rect src_bg = new Rect(0, 0, fgWidth_config_background, fgWidth_config_background);
					Rect dst_bg = new Rect(0, 0, end_config * 2 + 2, end_config * 2 + 2);
					cv.drawBitmap(background, src_bg, dst_bg, paint);
					// 绘制前景
					Rect src0 = new Rect(0, 0, fgWidth0_config,fgWidth0_config);
					Rect src1 = new Rect(0, 0, fgWidth1_config,fgWidth1_config);
					RectF dst = new RectF(0,end_config/2,end_config,end_config*3/2);
					cv.drawBitmap(newforeground0, src0, dst, paint);
					RectF dst1 = new RectF(end_config, end_config/2, end_config * 2,end_config*3/2);
					cv.drawBitmap(newforeground1, src1, dst1, paint);
					// 融合处理
					cv.save(Canvas.ALL_SAVE_FLAG);
					// 恢复处理
					cv.restore();
				}

			} else if (aList.size() == 3) { // 第一个图片宽度 两个图的边长。第一个图片高度是第二、第三的上下位置
				Bitmap newforeground0 = aList.get(0);
				Bitmap newforeground1 = aList.get(1);
				Bitmap newforeground2 = aList.get(2);
				if (newforeground0 != null && newforeground1 != null && newforeground2 != null) {
					
					int fgWidth0_config = (newforeground0.getWidth() <= newforeground0.getHeight() ? newforeground0.getHeight() : newforeground0.getWidth());
					int fgWidth1_config = (newforeground1.getWidth() <= newforeground1.getHeight() ? newforeground1.getHeight() : newforeground1.getWidth());
					int fgWidth2_config = (newforeground2.getWidth() <= newforeground2.getHeight() ? newforeground2.getHeight() : newforeground2.getWidth());
					
					int end_config_fornt = (fgWidth0_config <= fgWidth1_config ? fgWidth1_config : fgWidth0_config);
					int end_config_end = (end_config_fornt <= fgWidth2_config ? fgWidth2_config : end_config_fornt);
					
					newbackground = Bitmap.createBitmap(end_config_end * 2+2 , end_config_end * 2 +2, Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(newbackground);
					//图片背景
					Paint paint = new Paint();
					Rect src_bg = new Rect(0, 0, fgWidth_config_background , fgWidth_config_background);
					Rect dst_bg = new Rect(0, 0, end_config_end * 2 + 2, end_config_end * 2 + 2);
					cv.drawBitmap(background, src_bg, dst_bg, paint);
					
					// 绘制前景
					Rect src0 = new Rect(0, 0, fgWidth0_config,fgWidth0_config);
					Rect src1 = new Rect(0, 0, fgWidth1_config,fgWidth1_config);
					Rect src2 = new Rect(0, 0, fgWidth2_config,fgWidth2_config);
					// With three tiles, the first is stretched across the full top row (2e × e)
					// and the other two share the bottom row.
					RectF dst0 = new RectF(0,0,end_config_end*2, end_config_end);
					cv.drawBitmap(newforeground0, src0, dst0, paint);
					RectF dst1 = new RectF(0, end_config_end, end_config_end, end_config_end*2);
					cv.drawBitmap(newforeground1, src1, dst1, paint);
					RectF dst2 = new RectF( end_config_end, end_config_end, end_config_end*2, end_config_end*2);
					cv.drawBitmap(newforeground2, src2, dst2, paint);
					// 融合处理
					cv.save(Canvas.ALL_SAVE_FLAG);
					// 恢复处理
					cv.restore();
				}

			} else if (aList.size() >= 4) {
				Bitmap newforeground0 = aList.get(0);
				Bitmap newforeground1 = aList.get(1);
				Bitmap newforeground2 = aList.get(2);
				Bitmap newforeground3 = aList.get(3);
				if (newforeground0 != null && newforeground1 != null && newforeground2 != null && newforeground3 != null) {
					
					int fgWidth0_config = (newforeground0.getWidth() <= newforeground0.getHeight() ? newforeground0.getHeight() : newforeground0.getWidth());
					int fgWidth1_config = (newforeground1.getWidth() <= newforeground1.getHeight() ? newforeground1.getHeight() : newforeground1.getWidth());
					int fgWidth2_config = (newforeground2.getWidth() <= newforeground2.getHeight() ? newforeground2.getHeight() : newforeground2.getWidth());
					int fgWidth3_config = (newforeground3.getWidth() <= newforeground3.getHeight() ? newforeground3.getHeight() : newforeground3.getWidth());
					
					int end_config_fornt = (fgWidth0_config <= fgWidth1_config ? fgWidth1_config : fgWidth0_config);
					int end_config_end = (fgWidth2_config <= fgWidth3_config ? fgWidth3_config : fgWidth2_config);
					end_config_end = (end_config_fornt <= end_config_end ? end_config_end : end_config_fornt);
	
					newbackground = Bitmap.createBitmap(end_config_end * 2, end_config_end * 2, Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(newbackground);
					Paint paint = new Paint();
					
					//图片背景
					Rect src_bg = new Rect(0, 0, fgWidth_config_background , fgWidth_config_background);
					RectF dst_bg = new RectF(0, 0, end_config_end * 2 + 2, end_config_end * 2 + 2);
					cv.drawBitmap(background, src_bg, dst_bg, paint);
					
					// 绘制前景
					
					Rect src0 = new Rect(0, 0, fgWidth0_config,fgWidth0_config);
					Rect src1 = new Rect(0, 0, fgWidth1_config,fgWidth1_config);
					Rect src2 = new Rect(0, 0, fgWidth2_config,fgWidth2_config);
					Rect src3 = new Rect(0, 0, fgWidth3_config,fgWidth3_config);
					// With four or more tiles the layout is a 2×2 grid in list order, so any
					// entries after index 3 are not drawn.
					RectF dst = new RectF(0,0,end_config_end, end_config_end);
					cv.drawBitmap(newforeground0, src0, dst, paint);
					RectF dst1 = new RectF(end_config_end,0, end_config_end*2, end_config_end);
					cv.drawBitmap(newforeground1, src1, dst1, paint);
					RectF dst2 = new RectF(0, end_config_end, end_config_end, end_config_end*2);
					cv.drawBitmap(newforeground2, src2, dst2, paint);
					RectF dst3 = new RectF(end_config_end, end_config_end, end_config_end*2, end_config_end*2);
					cv.drawBitmap(newforeground3, src3, dst3, paint);
	
					// 融合处理
					cv.save(Canvas.ALL_SAVE_FLAG);
					// 恢复处理
					cv.restore();
				}
	
			} else {
				Bitmap bitmap = aList.get(0);
			}
	
		}
		return newbackground;
	}

	/**
	 * Scales by the given factors with filtering; for example, a 500×500 bitmap at 0.2 becomes
	 * 100×100. A null input makes getWidth throw inside the try, which is caught, so the method
	 * returns null.
	 */
	private Bitmap small(Bitmap bitmap, float x, float y) {

		Bitmap resizeBmp = null;
		Matrix matrix = new Matrix();
		matrix.postScale(x, y); // 长和宽放大缩小的比例

		try {
			resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}

	/**
	 * 
	 * @param data
	 * @return 根据URl获取bitmap
	 */
	public Bitmap getHttpBitmap(String data) {
		URL url;
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			url = new URL(data);
			connection = (HttpURLConnection) url.openConnection();
			// Waits at most 5 seconds to connect and sets no read timeout. Any failure, including
			// a null or malformed URL, returns null. Because it blocks on the network, it is
			// called only from the composition thread.
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);
			connection.connect();
			// try-with-resources closes the stream, and the finally block disconnects even when
			// decoding fails.
			try (InputStream is = connection.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}
	
	/**
	 * Binds groupMemberList to the member grid, capped at 40 cells. Tapping an avatar opens a
	 * private chat with that member.
	 */
	class RongYunGroupMemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupMemberList.size() > 40?40:groupMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupMemberList == null ? null : groupMemberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are reused through a Holder stored in the view's tag, so a recycled view skips
			// inflation and lookups.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rongyungroupmemberadapter_item, null);
				holder.imageView = (CircleImageView) convertView.findViewById(R.id.image);
				holder.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Names longer than six characters are cut to their first five plus "..", so
			// "ABCDEFGH" shows as "ABCDE..".
			if(groupMemberList.get(position).getUser_name().length() > 6 ){
				holder.tv_member_name.setText(groupMemberList.get(position).getUser_name().subSequence(0, 5)+"..");
			}else{
				holder.tv_member_name.setText(groupMemberList.get(position).getUser_name());
			}
			
			// The cell is as wide as the member's stored offset and that much plus the name's max
			// height tall. It relies on onActivityResult having set the offset on every member.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(groupMemberList.get(position).getWidthOffset(), groupMemberList.get(position).getWidthOffset()+holder.tv_member_name.getMaxHeight());
			convertView.setLayoutParams(param);
			if(groupMemberList.get(position).getLogo() != null){
				ImageLoader.getInstance().displayImage(groupMemberList.get(position).getLogo(), holder.imageView);
			}else{
				// Cancelling the pending load stops a recycled view from later showing the
				// previous member's avatar; the default logo is used instead.
				ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
				holder.imageView.setImageDrawable(null);
				holder.imageView.setBackgroundResource(R.drawable.person_default_logo);
			}
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().startPrivateChat(RongYunGroupCreatActivity.this, groupMemberList.get(position).getUser_id(), groupMemberList.get(position).getUser_name());
					}
				}
			});
			return convertView;
		}

		private class Holder {
			public CircleImageView imageView;
			private TextView tv_member_name;
		}
	}

}
