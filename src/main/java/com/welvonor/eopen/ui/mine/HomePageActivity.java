/*
 * Shows a user's profile page and lets the owner change their avatar, background, nickname, sex
 * and motto. onCreate reads identity from MyApp and the launching intent, builds the views, then
 * calls loadMore. loadMore fills the header and, on its first success, installs the two-page
 * fragment adapter. An image change runs through action sheets, the camera or gallery, a crop, a
 * rotation fix and a re-save, then an upload on a worker thread. The upload's JSON result comes
 * back through handler to the main thread, which updates the image and reloads the profile. The
 * steps share detailBean, isBackground, bitmap_url and progressDialog, so each step relies on the
 * previous one having set them.
 */
package com.welvonor.eopen.ui.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GoodsBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.fragment.HomePageFragment;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.net.UploadHelper;
import com.welvonor.eopen.ui.find.AddStoryActivity;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.FileUtil;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.CustomViewPager;
import com.welvonor.eopen.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageActivity extends BaseActivity {
	/**
	 * Whose page is shown. It comes from the intent extra "user_id", or from MyApp's owner id when
	 * that extra is empty, and it is passed to loadMore and to each page fragment.
	 */
	private String owner_id;
	private ImageView image_bg;
	/**
	 * Comes from the intent extra "isOther" and defaults to false. When true, the page hides the
	 * share button, shows a follow toggle, and a tap on the avatar does nothing.
	 */
	private Boolean isOther = false;
	private TextView motto, name, follow_number, fans_number, story_number,
			update_title_textView;
	View invite_code;
	private RadioButton product_RB1, product_RB, story_RB1, story_RB;
	private RelativeLayout first;
	/**
	 * Height of the header layout first, measured once after layout. It stays 0 until then. The
	 * scroll listener compares scrollY against it.
	 */
	private int heightOffset;
	private int firstheight;
	private int tempY;
	private String tag_textString;
	private LayoutInflater inflater;
	private View no_RL, no_msg_rl;
	private TextView add_history, no_text;
	private Boolean isfouce = false;
	private CircleImageView user_img;
	private SharedPreferences sp;
	private String merchant_id, user_id;
	private ImageView sex_imageview;
	private String token;
	LinearLayout viewpage_title,viewpage_title2;
	private String load_str;
	private Dialog dialog;
	int imageHeight, imageWidth;
	int totalResult;
	int totalWidth;
	private Dialog progressDialog;
	private Handler mHandler;
	/**
	 * Static, so every instance of this activity shares it. The tab buttons set 0 for the story
	 * page and 1 for the product page, and it is used as the pager index.
	 */
	public static int type = 0;
	private Bundle data;
	public String otherMerchant_id;
	/**
	 * Profile parsed by loadMore; null until the first successful response. Read by the share
	 * listener, by img's edit intents and by each fragment's arguments.
	 */
	GoodsBean detailBean;
	private MyApp myApp;
	View right_RL;

	/**
	 * Set by img before update runs. After cropping it picks the upload method, and in handler it
	 * picks which view shows the returned URL.
	 */
	private boolean isBackground = false;
	private RelativeLayout bg_rl;
	/**
	 * Local path of the re-saved cropped image. Set in onActivityResult, sent by the upload
	 * threads, and deleted by handler once a result arrives.
	 */
	private String bitmap_url;
	/**
	 * Signing data from useredit (version, time, noncestr and the API URI) that the upload thread
	 * puts into the request.
	 */
	private UrlBean headBean, bgBean;

	public CustomViewPager viewpager;
	MyScrollView scrollviewid;
	private Boolean isClear = false;

	// 默认第一页
	int pageIndex = 1;
	// 默认20条数据
	int pageNumber = 20;
	// 加载更多线程是否在加载中
	boolean isLoading = false;
	boolean noMoreData = false;

	public List<PicBean> pics = new ArrayList<PicBean>();

	private boolean isRefresh = false;
	LinearLayout title_LL;
	int title = 0;
	private boolean is_success = false;
	SweetAlertDialog netAlert;
	private Boolean isHis = true;
	
	PicBean pc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Identity is read from MyApp before initView, and loadMore runs after it, because the
		// network callback writes into views that must already be found.
		super.onCreate(savedInstanceState);
		myApp=(MyApp) getApplicationContext();
		setContentView(R.layout.activity_homepage);
		sp = myApp.getMustElement();
		token=myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		user_id = myApp.getUser_id();
		owner_id = getIntent().getStringExtra("user_id");
		isOther = getIntent().getBooleanExtra("isOther", false);

		// With no user_id extra the page shows MyApp's owner, so opening the page without extras
		// shows the current user's own profile.
		if (StringUtils.isEmpty(owner_id)) {
			owner_id = myApp.getOwner_id();
		}
		inflater = LayoutInflater.from(this);
		initView();// 初始化view
		loadMore();// 加载用户信息
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created during field initialisation on the main thread, so its messages run there. The
	 * upload threads post their results here so that all view updates happen on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final JSONObject object = (JSONObject) msg.obj;
			try {
				// The re-saved local image is deleted as soon as any result arrives, whether the
				// upload succeeded or failed.
				if (StringUtils.isNotEmpty(bitmap_url)) {
					DeleteFileUtil.deleteFile(bitmap_url);
				}
				// A code of "0" means success, and the "data" field then holds the URL of the new
				// image.
				if (object.getString("code").trim().equals("0")) {
					if (isBackground) {
						ImageLoader.getInstance().displayImage(object.getString("data"), image_bg);
					} else {
						ImageLoader.getInstance().displayImage(object.getString("data"), user_img);
						// A new avatar URL is also saved under "userlogo". The chat user-info
						// provider is then registered again so it builds the user from MyApp's
						// owner id, merchant name and logo.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("userlogo", object.getString("data"));
						editor.commit();
						RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

							@Override
							public UserInfo getUserInfo(String arg0) {
								return new UserInfo(myApp.getOwner_id(),
										myApp.getMerchant_Name(),Uri.parse(myApp.getUserlogo()));
							}

						}, true);
					}
					// 取消提示框
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					AlertHelper.create1BTAlert(HomePageActivity.this,object.getString("msg"));
					// 更新页面内容
					loadMore();
				} else {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					AlertHelper.create1BTAlert(HomePageActivity.this,object.getString("msg"));

				}
			} catch (Exception e1) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				AlertHelper.create1BTAlert(HomePageActivity.this, "上传失败！");
			}
		}
	};

	/**
	 * 初始化view
	 */
	public void initView() {
		story_RB = (RadioButton) findViewById(R.id.story_RB);
		product_RB = (RadioButton) findViewById(R.id.product_RB);
		viewpager = (CustomViewPager) findViewById(R.id.homepage_viewpager);
		story_RB1 = (RadioButton) findViewById(R.id.story_RB1);
		product_RB1 = (RadioButton) findViewById(R.id.product_RB1);
		viewpage_title2 = (LinearLayout) findViewById(R.id.viewpage_title2);
		viewpage_title = (LinearLayout) findViewById(R.id.viewpage_title);
		
		scrollviewid = (MyScrollView) findViewById(R.id.scrollviewid);
		first = (RelativeLayout) findViewById(R.id.first);
		
		View left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		left_RL.setOnClickListener(left);
		right_RL.setOnClickListener(right);
		image_bg = (ImageView) findViewById(R.id.image_bg);
		bg_rl = (RelativeLayout) findViewById(R.id.bg_rl);
		add_history = (TextView) findViewById(R.id.add_history);
		motto = (TextView) findViewById(R.id.motto);
		name = (TextView) findViewById(R.id.name);
		story_number = (TextView) findViewById(R.id.story_number);
		follow_number = (TextView) findViewById(R.id.follow_number);
		fans_number = (TextView) findViewById(R.id.fans_number);
		user_img = (CircleImageView) findViewById(R.id.user_img);
		

		add_history.setOnClickListener(add_historyOnListener);
		
		sex_imageview = (ImageView) findViewById(R.id.sex_imageview);
		update_title_textView = (TextView) findViewById(R.id.update_title_textView);
		
		// The pages get their adapter once the profile has loaded: the product page needs detailBean.
		viewpager.setCurrentItem(0);

		// Each inline tab button also checks its twin in the sticky row, so both rows always show
		// the same selected page.
		story_RB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				type = 0;
				story_RB1.setChecked(true);
				viewpager.setCurrentItem(type);
			}
		});
		product_RB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				type = 1;
				product_RB1.setChecked(true);
				viewpager.setCurrentItem(type);

			}
		});

		// Measures the header once and then removes the listener, so later layouts do not reset
		// heightOffset. Versions before Jelly Bean only offer the older removal method name.
		first.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						heightOffset = first.getHeight();
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							first.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							first.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

					}
				});
		// Swaps the tab rows at the header's bottom edge. For example, with a header 600px tall,
		// scrollY 600 shows the sticky row viewpage_title2 and scrollY 599 shows the inline row
		// again. The sticky buttons' listeners are set again on each such event; each one checks
		// the matching inline button and moves the pager.
		scrollviewid
				.getViewTreeObserver()
				.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						int y = scrollviewid.getScrollY();
						if (y >= heightOffset) {
							viewpage_title.setVisibility(View.GONE);
							viewpage_title2.setVisibility(View.VISIBLE);
							
							
							
							story_RB1
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									story_RB.setChecked(true);
									type = 0;
									viewpager.setCurrentItem(type);

								}
							});

						product_RB1
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										product_RB.setChecked(true);
										type = 1;
										viewpager.setCurrentItem(type);
									}
								});
						} else {
							viewpage_title2.setVisibility(View.GONE);
							viewpage_title.setVisibility(View.VISIBLE);
						}
					}
				});
		// The title text always opens the edit sheet, but the avatar opens it only on the user's
		// own page.
		update_title_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				img();

			}

		});
		user_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isOther) {
					img();
				}

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 获取用户信息
	public void loadMore() {

		// Asks for the profile of owner_id on behalf of the logged-in merchant and user, and
		// passes the result to one of the three callbacks below.
		MyNet.Inst().storymine(this, token, merchant_id, user_id, owner_id,
				new ApiCallback() {

					public void onNetError(String message) {
						// Only the first network error shows an alert. After that netAlert is
						// non-null, so later network errors show nothing.
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									HomePageActivity.this, message);
						}
					}

					public void onDataSuccess(JSONObject data) {
						// The "data" field is parsed into a GoodsBean. If it parses to null,
						// nothing on the page changes.
						detailBean = JSON.parseObject(data.getString("data"),
								GoodsBean.class);

						if (detailBean != null) {
							// The adapter is created only once, so the fragments get the
							// detailBean from the first load. Later reloads update only the
							// header.
							if (viewpager.getAdapter() == null) {
								viewpager.setAdapter(new Adapter(getSupportFragmentManager()));
							}
							otherMerchant_id = detailBean.getMerchant_id();
							// Sex codes: an empty value or "0" leaves the icon as it is, "1" shows
							// the boy icon, and any other value shows the girl icon.
							if (StringUtils.isNotEmpty(detailBean.getSex())&&!detailBean.getSex().equals("0")) {
								// 0=保密 1=男 2=女
								if (detailBean.getSex().equals("1")) {

									sex_imageview.setImageResource(R.drawable.boy);

								} else {

									sex_imageview.setImageResource(R.drawable.girl);

								}
							}
							if (StringUtils.isNotEmpty(detailBean.getNick())) {
								name.setText(detailBean.getNick());// 昵称
							}
							if (StringUtils.isNotEmpty(detailBean.getMotto())) {
								motto.setText(detailBean.getMotto());// 座右铭
							}
							// Counts are shown in brackets; for example, a fans total of "12"
							// appears as "(12)".
							if (StringUtils.isNotEmpty(detailBean
									.getFans_total())) {
								fans_number.setText("("
										+ detailBean.getFans_total() + ")");// 粉丝
							}
							if (StringUtils.isNotEmpty(detailBean
									.getFollow_total())) {
								follow_number.setText("("
										+ detailBean.getFollow_total()
										+ ")");// 关注
							}
							if (StringUtils.isNotEmpty(detailBean
									.getStory_total())) {
								story_number.setText("("
										+ detailBean.getStory_total()// 故事
										+ ")");
							}

							// A null photo or background keeps the built-in default drawable
							// instead of loading a URL.
							if (detailBean.getPhoto()!= null) {
								
								ImageLoader.getInstance().displayImage(detailBean.getPhoto(), user_img);
								
							} else {
								user_img.setBackgroundResource(R.drawable.kehu_photo);
							}
							if (detailBean.getBackground() != null) {
								ImageLoader.getInstance().displayImage(detailBean.getBackground(),image_bg);
							} else {
								image_bg.setBackgroundResource(R.drawable.homepage_bg);
							}

							if (isOther) {// 看别人的主页
								
								right_RL.setVisibility(View.GONE);
								// An is_follow of "1" shows the followed label and makes a tap
								// unfollow; any other value makes a tap follow. Both actions
								// reload the page through addfouse, so the label and the action
								// flip only after the server replies.
								if (detailBean.getIs_follow().equals("1")) {
									add_history.setText("已关注");
									add_history
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {

													storycancelfollowuser();
												}

											});
								} else {
									add_history.setText("+关注");
									add_history
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {

													storyfollowuser();
												}

											});
								}

							} else {
								// On the user's own page, add_history keeps the add-story listener
								// set in initView and only its text changes here.
								right_RL.setVisibility(View.VISIBLE);
								add_history.setText("发表故事");

							}
							bg_rl.setVisibility(View.VISIBLE);// 背景层，显示背景；
						}

					}

					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(HomePageActivity.this,
								data.getString("msg"));

					}

				});
	}

	/**
	 * 发表故事
	 * 
	 */
	View.OnClickListener add_historyOnListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(HomePageActivity.this,
					AddStoryActivity.class);
			startActivity(intent);
		}

	};
	/**
	 * 点击分享
	 */
	View.OnClickListener right = new View.OnClickListener() {
		public void onClick(View v) {
			// Sharing needs a non-empty nick, motto, shop_url and background. It then shares the
			// nick, the motto, getUrl and the photo; otherwise it shows the share-failed alert.
			if (!StringUtils.isEmpty(detailBean.getNick())
					&& !StringUtils.isEmpty(detailBean.getMotto())
					&& !StringUtils.isEmpty(detailBean.getShop_url())
					&& !StringUtils.isEmpty(detailBean.getBackground())) {
				Share share = new Share();
				share.showShare(HomePageActivity.this, detailBean.getNick(),
						detailBean.getMotto(), detailBean.getUrl(),
						detailBean.getPhoto());
			} else {
				AlertHelper.create1BTAlert(HomePageActivity.this, "分享失败！");
			}

		}
	};

	/**
	 * 返回
	 */
	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			HomePageActivity.this.finish();

		}

	};

	/**
	 * 页面适配器
	 */
	class Adapter extends FragmentPagerAdapter {

		/**
		 * Always two pages. getItem creates a new HomePageFragment whose "title" is the position
		 * (0 for story, 1 for product), along with owner_id, isOther and detailBean. The activity
		 * fields data and fragment are overwritten on each call.
		 */
		public Adapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			data = new Bundle();
			data.putInt("title", position);
			data.putString("owner_id", owner_id);
			data.putBoolean("isOther", isOther);
			data.putSerializable("detailBean", detailBean);
			fragment = new HomePageFragment();
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
	}

	private HomePageFragment fragment;

	/**
	 * 对展现的图片进行更换 isOther：如果是本人就点头像进入。否则直接显示头像。
	 */
	private void img() {
		// Sheet choices: 0 changes the avatar and 1 the background, both through update. Choices
		// 2, 3 and 4 open HpUpdateActivity with homepageSet set to the same number as the request
		// code (19 nickname, 20 sex, 21 motto). When the profile has loaded, the nickname and
		// motto are filled in with their current values.
		ActionSheet.showUpdateInfoSheet(this,
				new ActionSheet.OnActionSheetSelected() {
					@Override
					public void onClick(int whichButton) {
						Intent intent = new Intent(HomePageActivity.this,
								HpUpdateActivity.class);
						switch (whichButton) {
						// 修改个性头像
						case 0:
							isBackground = false;
							update();
							break;
						// 修改个性背景
						case 1:
							isBackground = true;

							update();
							break;

						case 2:
							intent.putExtra("homepageSet", 19);
							if (detailBean != null) {
								intent.putExtra("content", detailBean.getNick());
							}

							startActivityForResult(intent, 19);
							break;

						case 3:
							intent.putExtra("homepageSet", 20);
							startActivityForResult(intent, 20);

							break;
						case 4:
							intent.putExtra("homepageSet", 21);
							if (detailBean != null) {
								intent.putExtra("content",
										detailBean.getMotto());
							}
							startActivityForResult(intent, 21);
							break;

						default:
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					// 如果点击取消按钮
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
	}

	private void update() {

		// Choice 0 takes a photo and choice 1 picks one from the gallery; cancelling does nothing,
		// so isBackground just stays as img set it.
		ActionSheet.showPhotoSheet(this, new ActionSheet.OnActionSheetSelected() {

			public void onClick(int whichButton) {

				switch (whichButton) {
				// 拍照
				case 0:
					showTakePicture();
					break;
				// 图库
				case 1:
					showChoosePicture();
					break;
				}

			}

		}, new DialogInterface.OnCancelListener() {

			// 如果点击取消按钮
			public void onCancel(DialogInterface dialog) {

			}

		});

	}

	// 调用相机
	private void showTakePicture() {
		// The target URI is kept in ImageUtils' static field, because the capture writes to
		// EXTRA_OUTPUT and onActivityResult reads the photo from that field, not from the returned
		// intent.
		ImageUtils.imageUriFromCamera = ImageUtils
				.createImagePathUri(HomePageActivity.this);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);
		startActivityForResult(intent, ImageUtils.GET_IMAGE_BY_CAMERA);
	}

	// 调用系统相册
	private void showChoosePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Request code 1 marks a gallery pick in onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * 返回时对图片的处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Image results go through two steps: a gallery or camera result starts a crop, and the
		// CROP_IMAGE result re-saves the image and uploads it. Codes 19 to 21 return edited
		// profile text.
		switch (requestCode) {

		case 1:
			if (data != null) {

				// Both branches make the same crop call; the avatar-or-background choice only
				// matters after cropping.
				if (isBackground) {
					ImageUtils.cropImage(HomePageActivity.this, data.getData(),
							false);
				} else {
					ImageUtils.cropImage(HomePageActivity.this, data.getData(),
							false);
				}
			}

			break;
		case ImageUtils.GET_IMAGE_BY_CAMERA:
			// A camera result needs RESULT_OK and a stored URI, while a gallery result only needs
			// a non-null intent.
			if (ImageUtils.imageUriFromCamera != null && resultCode == RESULT_OK) {

				if (isBackground) {
					ImageUtils.cropImage(HomePageActivity.this,
							ImageUtils.imageUriFromCamera, false);
				} else {
					ImageUtils.cropImage(HomePageActivity.this,
							ImageUtils.imageUriFromCamera, false);
				}
			}
			break;
		case ImageUtils.CROP_IMAGE:

			if (ImageUtils.cropImageUri != null && data != null
					&& resultCode == RESULT_OK) {// 图片剪切返回
				// A fresh progress dialog covers the upload; handler closes it when the result
				// arrives.
				progressDialog = null;
				progressDialog = ProgressBarHelper.createWindowsBar(this);
				bitmap_url = ImageUtils.getAbsoluteImagePath(this,
						ImageUtils.cropImageUri);

				// 图片有旋转角度时先转正再保存
				int degree = ImageUtils.getBitmapDegree(ImageUtils
						.getAbsoluteImagePath(HomePageActivity.this,
								ImageUtils.cropImageUri));
				// A non-zero rotation, for example 90, turns the decoded bitmap back before it is
				// written to a new file. With a rotation of 0 the decoded bitmap is written as it
				// is.
				if (degree != 0) {
					bitmap_url = cropMyImage(ImageUtils
							.rotateBitmapByDegree(
									ImageUtils.getimage(ImageUtils
											.getAbsoluteImagePath(
													HomePageActivity.this,
													ImageUtils.cropImageUri)),
									degree));
				} else {
					bitmap_url = cropMyImage(ImageUtils
							.getimage(ImageUtils
									.getAbsoluteImagePath(
											HomePageActivity.this,
											ImageUtils.cropImageUri)));
				}

				// The isBackground value set in img decides which form field the file is sent
				// under.
				if (isBackground) {
					goUploadBg();
				} else {
					goUploadhead();
				}
			}
			break;
		case 19:// 个性昵称

			// Results 19 to 21 update only the on-screen text or icon and do not reload the
			// profile. A new nickname also registers the chat user-info provider again so it uses
			// that nickname.
			if (data != null) {
				final String nicknameString = data
						.getStringExtra("nicknameString");
				name.setText(nicknameString);// 将昵称显示在昵称位置

				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

					@Override
					public UserInfo getUserInfo(String arg0) {
						return new UserInfo(myApp.getOwner_id(),
								nicknameString,Uri.parse(myApp.getUserlogo()));
					}
				}, true);

			}
			break;
		case 20:// 个性性别
			if (data != null) {
				final String sexInt = data.getStringExtra("sexInt");
				// A sex result of "0" leaves the icon unchanged; otherwise the same rule as in
				// loadMore applies.
				if (!sexInt.equals("0")) {

					if (sexInt.equals("1")) {
						sex_imageview.setImageResource(R.drawable.boy);
					} else {
						sex_imageview.setImageResource(R.drawable.girl);
					}
				}
			}

			break;
		case 21:// 个性座右铭

			if (data != null) {
				final String mottoString = data.getStringExtra("mottoString");
				motto.setText(mottoString);// 将座右铭显示 。

			}

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传头像图片
	 */
	private void goUploadhead() {
		// Gets the signing data on the main thread, then a worker thread posts the file as
		// "portrait" with the signed parameters. On success, handler receives the JSON result; on
		// an exception, no message is sent.
		headBean= MyNet.Inst().useredit(this, token, merchant_id);
		new Thread() {
			private Map<String, String> files;

			@Override
			public void run() {
				files = new HashMap<String, String>();
				files.put("portrait", bitmap_url);

				Map<String, String> params = new HashMap<String, String>();
				params.put("version", headBean.getVersion());
				params.put("time", headBean.getTime());
				params.put("noncestr", headBean.getNoncestr());
				params.put("merchant_id",merchant_id);
				params.put("token",token);
				try {

					JSONObject result = UploadHelper
							.postFile(headBean.getApiUri(), params, files);
					Message msg = new Message();
					msg.obj = result;
					handler.sendMessage(msg);

				} catch (Exception e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 上传背景图片
	 */
	private void goUploadBg() {
		// Same flow as goUploadhead, but the file is sent under the "background" field.
		bgBean=MyNet.Inst().useredit(this, token, merchant_id);
		new Thread() {

			private Map<String, String> files;

			@Override
			public void run() {
				files = new HashMap<String, String>();
				files.put("background", bitmap_url);

				Map<String, String> params = new HashMap<String, String>();

				params.put("version", bgBean.getVersion());
				params.put("time", bgBean.getTime());
				params.put("noncestr", bgBean.getNoncestr());
				params.put("merchant_id", merchant_id);
				params.put("token", token);

				try {

					JSONObject result = UploadHelper
							.postFile(bgBean.getApiUri(), params, files);
					Message msg = new Message();
					msg.obj = result;
					handler.sendMessage(msg);

				} catch (Exception e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 删除一个文件夹及下面的所有文件 */
	public void DeleteFolder(String sPath) {
		// A path to a file is deleted as a file and a path to a directory as a directory. A path
		// that does not exist is left alone.
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (file.exists()) {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				DeleteFileUtil.deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				DeleteFileUtil.deleteDirectory(sPath);
			}
		}

	}

	/**
	 * 取消关注
	 */
	public void storycancelfollowuser() {
		// The target is the raw "user_id" intent extra, not owner_id with its fallback, and the
		// follower is MyApp's owner id.
		MyNet.Inst().Followcancel(HomePageActivity.this, token, merchant_id,
				myApp.getOwner_id(),
				getIntent().getStringExtra("user_id"), addfouse);
	}

	/**
	 * 添加关注
	 */
	public void storyfollowuser() {
		MyNet.Inst().Followadd(HomePageActivity.this, token, merchant_id,
				myApp.getOwner_id(),
				getIntent().getStringExtra("user_id"), addfouse);
	}

	/**
	 * Shared by follow and unfollow. Success reloads the profile so the button's label and action
	 * flip, network errors are silently ignored, and server errors show the server's message.
	 */
	ApiCallback addfouse = new ApiCallback() {

		public void onNetError(String message) {

		}

		public void onDataSuccess(JSONObject data) {
			loadMore();

		}

		public void onDataError(JSONObject data) {
			AlertHelper.create1BTAlert(HomePageActivity.this,
					data.getString("msg"));

		}
	};

	// 对上传的图片进行处理
	private String cropMyImage(Bitmap cropImage) {

		// Writes the bitmap to FileUtil.LOCAL_PATH/<current millis>.jpg and returns that path. A
		// null bitmap writes nothing and returns null, which then becomes the upload's file path.
		String path_name = null;

		if (cropImage != null) {

			path_name = FileUtil.LOCAL_PATH + "/" + System.currentTimeMillis()
					+ ".jpg";
			FileUtil.writeImage(cropImage, path_name, 100);
		}

		return path_name;
	}

}
