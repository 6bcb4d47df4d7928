/*
 * Hosts the chat SDK's ConversationFragment for a group or private chat named by the launch
 * intent's data URI, and sets up the title bar around it. onCreate runs initView first, because it
 * loads the views, token and merchant id that getIntentDate and the network calls rely on.
 * getIntentDate then wires the title buttons by conversation type and fetches group or user info
 * for the title. For private chats it registers a send listener that forwards each sent message to
 * one of two server calls, chosen by the title query parameter. getIsAt fills title_list for the
 * add-members button, and getHis scans local history to show a product card.
 */
package com.welvonor.eopen.ui.im;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.ProductMessageBean;
import com.welvonor.eopen.bean.RongYunGroupMemberBean;
import com.welvonor.eopen.bean.RongYunQueryGroupBean;
import com.welvonor.eopen.bean.UrlBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.ProfileNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConversationActivity extends FragmentActivity{
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	private String mTargetId;
	/**
	 * Read from the intent alongside mTargetId, but no shown code uses it afterwards.
	 */
	private String mTargetIds;
	private Conversation.ConversationType mConversationType;

	private String merchant_id;

	private ImageView product_pic;
	private TextView product_name;
	private TextView product_price;
	LinearLayout product_items;
	/**
	 * Holds the product parsed by the latest ProfileNotificationMessage that getHis processes; the
	 * card's click listener reads this field when clicked, not when it is registered.
	 */
	ProductMessageBean productMessageBean;
	String jsonString;
	RelativeLayout rl_close;
	TextView top_tittle;
	TextView right_text;
	TextView right_text2;
	View right_RL;
	private UrlBean headBean;
	private String name;
	private String own_id;
	private String username;


	/**
	 * Starts as an empty bean and is replaced only when get_user_info succeeds, so the supplier
	 * save path sends whatever name and logo it holds at send time.
	 */
	RongYunGroupMemberBean rongYunGroupMemberBean  = new RongYunGroupMemberBean();
	RongYunQueryGroupBean rongYunQueryGroupBean  = new RongYunQueryGroupBean();
	/**
	 * Filled asynchronously by getIsAt; right_text2 opens the member screen only once this list is
	 * non-empty.
	 */
	private List<GroupBean> title_list= new ArrayList<GroupBean>();
	/**
	 * Shared by both send listeners and overwritten on every forwarded message with the content
	 * code: 1 text, 2 voice, 3 image, 6 product, 7 order.
	 */
	private String typeString = "";
	Message message = new Message();
	List<Message> list = new ArrayList<Message>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);

		// Must run before getIntentDate, which calls setBackgroundResource on right_text and uses
		// right_RL and merchant_id that initView assigns.
		initView();
		Intent intent = getIntent();
		getIntentDate(intent);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		// own_id and username are assigned after the send listener is registered, but they are
		// only read inside onSent, which runs when a message is sent after onCreate has finished.
		own_id = myApp.getOwner_id();
		username = myApp.getUserName();

	}
	public void initView() {
		// The left button and onBackPressed both send the same TYPE_IM_CONVERSATION broadcast
		// before closing, so either exit notifies the same receivers.
		View left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text2 = (TextView) findViewById(R.id.right_text2);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		product_pic = (ImageView)findViewById(R.id.product_pic);
		product_name = (TextView)findViewById(R.id.product_name);
		product_price = (TextView)findViewById(R.id.product_price);
		product_items = (LinearLayout)findViewById(R.id.product_items);
		rl_close = (RelativeLayout) findViewById(R.id.rl_close);

		// Starts the partner-group request as soon as the views exist, so title_list may already
		// be loaded by the time right_text2 is tapped.
		getIsAt();
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_IM_CONVERSATION));
				finish();
			}
		});
	}
	private void getIntentDate(Intent intent) {
		// getData() must be non-null; the conversation type comes from the URI path, not from
		// extras.
		mTargetId = intent.getData().getQueryParameter("targetId");
		mTargetIds = intent.getData().getQueryParameter("targetIds");
		// Upper-cases the last path segment to match an enum constant name, e.g.
		// ".../conversation/private" gives PRIVATE; a segment with no matching constant makes
		// valueOf throw IllegalArgumentException.
		mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
		name = intent.getData().getQueryParameter("title");
		// Only the GROUP and PRIVATE branches configure anything; any other type leaves the
		// buttons without listeners and never sets the fragment URI.
		if (mConversationType.equals(Conversation.ConversationType.GROUP)) {//群聊
			right_text.setBackgroundResource(R.drawable.chat_group_detail);
			right_RL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ConversationActivity.this,RongYunGroupChatQueryActivity.class);
					intent.putExtra("group_id",mTargetId);
					intent.putExtra("title", top_tittle.getText().toString());
					startActivity(intent);
				}
			});
			getMemberGroupLoadMore(mTargetId);
			enterFragment(mConversationType, mTargetId);

		}else if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {//私聊
			right_text.setBackgroundResource(R.drawable.chat_person_detail);
			// Matches any id containing at least one ASCII letter: "10023" does not match, so
			// right_text2 is shown, while "UNITEUSER_7" matches, so both buttons are hidden.
			String regex = ".*[a-zA-Z]+.*";
			Matcher m = Pattern.compile(regex).matcher(mTargetId);
			if (m.matches()){
				right_text2.setVisibility(View.GONE);
				right_text.setVisibility(View.GONE);
			}else {
				right_text2.setVisibility(View.VISIBLE);
			}

			right_RL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ConversationActivity.this,RongYunGroupMemberDetailActivity.class);
					intent.putExtra("user_id",mTargetId);
					intent.putExtra("title", top_tittle.getText().toString());
					startActivity(intent);
				}
			});

			right_text2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Passes an empty group_id plus this person's id and name with isCreatGroup
					// set, so the member screen starts a new group from this private chat.
					if (title_list.size()>0) {
						Intent intent = new Intent(ConversationActivity.this,RongYunMemberActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("title_list",(Serializable) title_list);
						bundle.putString("group_id","");
						bundle.putString("private_person_id",mTargetId);
						bundle.putString("private_person_name",top_tittle.getText().toString());
						bundle.putBoolean("isCreatGroup",true);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						AlertHelper.create1BTAlert(ConversationActivity.this, "抱歉,没有可以添加的群成员");
						return;
					}
					// finish() runs only after the member screen is started; the alert path
					// returns first, so this screen stays open.
					finish();
				}
			});
			// The title request and fragment setup run independently, so the chat can show before
			// the name arrives.
			getMemberInfoLoadMore(mTargetId);
			enterFragment(mConversationType, mTargetId);

			// The literal title "供应商" selects the listener that saves messages through
			// imaddmessage; any other title selects the one that forwards through apptowx.
			if(name.equals("供应商")){
				// The listener is set on the RongIM singleton instance, not on this activity or
				// its fragment.
				RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() { // 当自己发送消息时
					//消息发送前监听器处理接口。
					@Override
					public Message onSend(Message message) {
						//按照自己的需求对消息进行修改
						MessageContent mMessageContent = message.getContent();
						if (mMessageContent instanceof TextMessage) {
							TextMessage mTextMsg = (TextMessage) mMessageContent;
							// Every outgoing text message gets a fresh random UUID string as its
							// extra; other content types pass through unchanged.
							mTextMsg.setExtra(UUID.randomUUID().toString());
						}
						return message;
					}
					//消息发送后监听器处理接口。
					@Override
					public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
						// The failure branches only hold comments, so forwarding below happens
						// whether or not the send succeeded.
						if (message.getSentStatus() == Message.SentStatus.FAILED) {
							if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
								//不在聊天室
							} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
								//不在讨论组
							} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
								//不在群组
							} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
								//你在对方的黑名单中
							}
						}
						// Only private-conversation messages are saved; rich content is matched
						// but nothing is sent for it.
						if (message.getConversationType().equals(Conversation.ConversationType.PRIVATE)){
							MessageContent messageContent =  message.getContent();
							if (messageContent instanceof TextMessage) {//文字
								TextMessage   textMessage = (TextMessage) messageContent;
								typeString = "1";
								getSave(mTargetId,rongYunGroupMemberBean.getName(),rongYunGroupMemberBean.getLogo(),typeString,textMessage.getContent(),"");
							} else if (messageContent instanceof ImageMessage) {//图片
								ImageMessage imageMessage = (ImageMessage) messageContent;
								typeString = "3";
								// Both the plain remote URI string and its Base64 form (platform
								// default charset, no line breaks) are sent, in the content and
								// base64 arguments.
								String image = Base64.encodeToString(imageMessage.getRemoteUri().toString().getBytes(), Base64.NO_WRAP);
								getSave(mTargetId,rongYunGroupMemberBean.getName(),rongYunGroupMemberBean.getLogo(),typeString,imageMessage.getRemoteUri().toString(),image);

							} else if (messageContent instanceof VoiceMessage) { //语音
								VoiceMessage voiceMessage = (VoiceMessage) messageContent;
								typeString = "2";
								byte[] voiceBytes = readBytes(voiceMessage.getUri().getPath());
								// The voice file bytes are encoded exactly as stored.
								String recording  = Base64.encodeToString(voiceBytes, Base64.NO_WRAP);
								getSave(mTargetId,rongYunGroupMemberBean.getName(),rongYunGroupMemberBean.getLogo(),typeString,recording,"");

							}else if (messageContent instanceof RichContentMessage) {//图文
								RichContentMessage richContentMessage = (RichContentMessage) messageContent;
							}
						}
						return true;
					}

				});
			}else{
				RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() { // 当自己发送消息时
					//消息发送前监听器处理接口。
					@Override
					public Message onSend(Message message) {
						//按照自己的需求对消息进行修改
						MessageContent mMessageContent = message.getContent();
						if (mMessageContent instanceof TextMessage) {
							TextMessage mTextMsg = (TextMessage) mMessageContent;
							mTextMsg.setExtra(UUID.randomUUID().toString());
						}
						return message;
					}
					//消息发送后监听器处理接口。
					@Override
					public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
						// As in the supplier listener, a failed send still falls through to
						// forwarding.
						if (message.getSentStatus() == Message.SentStatus.FAILED) {
							if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
								//不在聊天室
							} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
								//不在讨论组
							} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
								//不在群组
							} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
								//你在对方的黑名单中
							}
						}
						if (message.getConversationType().equals(Conversation.ConversationType.PRIVATE)){
							MessageContent messageContent =  message.getContent();
							if (messageContent instanceof TextMessage) {//文字
								TextMessage   textMessage = (TextMessage) messageContent;
								typeString = "1";
								// With a non-empty username the text is prefixed, e.g. user "u1"
								// sending "hi" forwards "u1:hi".
								if(StringUtils.isNotEmpty(username)){
									getToWx(own_id,mTargetId,typeString,username+":"+textMessage.getContent());
								}else {
									getToWx(own_id,mTargetId, typeString, textMessage.getContent());
								}
							} else if (messageContent instanceof RYProductMessage) {//商品
								RYProductMessage productMessage = (RYProductMessage) messageContent;
								typeString = "6";
								getToWx(own_id,mTargetId,typeString,productMessage.getContent());
							}else if (messageContent instanceof RYOrderMessage) {//订单
								RYOrderMessage orderMessage = (RYOrderMessage) messageContent;
								typeString = "7";
								getToWx(own_id,mTargetId,typeString,orderMessage.getContent());
							}else if (messageContent instanceof ImageMessage) {//图片
								ImageMessage imageMessage = (ImageMessage) messageContent;
								typeString = "3";
								// Unlike the save path, only the Base64 form of the remote URI
								// string is forwarded, not the raw URI.
								String image = Base64.encodeToString(imageMessage.getRemoteUri().toString().getBytes(), Base64.NO_WRAP);
								getToWx(own_id,mTargetId, typeString, image);

							} else if (messageContent instanceof VoiceMessage) { //语音
								VoiceMessage voiceMessage = (VoiceMessage) messageContent;
								typeString = "2";
								// The voice file is read as text lines joined without separators,
								// not as raw bytes.
								String listString = read(voiceMessage.getUri().getPath());
								getToWx(own_id,mTargetId,typeString,listString);

							}else if (messageContent instanceof RichContentMessage) {//图文
								RichContentMessage richContentMessage = (RichContentMessage) messageContent;
							}
						}
						return true;
					}

				});
			}
		}

	}
	private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", mTargetId).build();
		fragment.setUri(uri);
	}

	/**
	 * On success the title becomes the group name from the response's data object; network errors
	 * are ignored, and data errors show the server's msg in an alert.
	 */
	public void getMemberGroupLoadMore(String group_id) {
		MyNet.Inst().get_group_info(this,token,merchant_id,group_id,"1", new ApiCallback() {
			@Override
			public void onNetError(String data) {
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				rongYunQueryGroupBean  = JSON.parseObject(data.getString("data"),RongYunQueryGroupBean.class);
				top_tittle.setText(rongYunQueryGroupBean.getGroup_name());
			}
			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(ConversationActivity.this, data.getString("msg"));
			}
		});
	}

	/**
	 * Three outcomes: an id with letters and "UNITEUSER_" or an id with no letters fetches user
	 * info; an id with letters but no "UNITEUSER_" is titled "游客" and loads history immediately
	 * with no request.
	 */
	public void getMemberInfoLoadMore(final String user_id) {
		String regex = ".*[a-zA-Z]+.*";
		Matcher m = Pattern.compile(regex).matcher(user_id);
		if (m.matches()){//id中含字母
			if (user_id.contains("UNITEUSER_")){
				MyNet.Inst().get_user_info(this,token,merchant_id, user_id, new ApiCallback() {
					@Override
					public void onNetError(String data) {
					}
					@Override
					public void onDataSuccess(JSONObject data) {
						rongYunGroupMemberBean  = JSON.parseObject(data.getString("data"),RongYunGroupMemberBean.class);
						top_tittle.setText(rongYunGroupMemberBean.getName());
						// History is scanned only after the user bean has arrived, so a failed or
						// dropped request leaves the product card hidden.
						getHis();
					}
					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(ConversationActivity.this, data.getString("msg"));
					}
				});
			}else{//游客
				top_tittle.setText("游客");
				getHis();
				return;
			}
		}else {
			MyNet.Inst().get_user_info(this,token,merchant_id, user_id, new ApiCallback() {
				@Override
				public void onNetError(String data) {
				}
				@Override
				public void onDataSuccess(JSONObject data) {
					rongYunGroupMemberBean = JSON.parseObject(data.getString("data"), RongYunGroupMemberBean.class);
					top_tittle.setText(rongYunGroupMemberBean.getName());
					getHis();
				}
				@Override
				public void onDataError(JSONObject data) {
					AlertHelper.create1BTAlert(ConversationActivity.this, data.getString("msg"));
				}
			});
		}
	}

	/**
	 * Fire-and-forget save through imaddmessage; results go only to standard output, and network
	 * errors are silently ignored.
	 */
	public void getSave(final String uid, final String name, String portrait_url,
						final String message_type,final String content,final String base64
	) {
		MyNet.Inst().imaddmessage(this, token, merchant_id, uid,name,portrait_url,message_type,content,base64, new ApiCallback() {
			@Override
			public void onNetError(String data) {
			}
			@Override
			public void onDataSuccess(JSONObject data) {

				System.out.println("保存成功");
			}
			@Override
			public void onDataError(JSONObject data) {
				System.out.println("保存失败");
			}
		});
	}

	/**
	 * Fire-and-forget forward through apptowx; the response is only printed.
	 */
	public void getToWx(String owner_id,String touser_id,String content_type, String data) {
		MyNet.Inst().apptowx(this,token, merchant_id,owner_id,touser_id,content_type,data,new ApiCallback() {
			@Override
			public void onNetError(String data) {
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				System.out.println("微信聊天---"+data);
			}
			@Override
			public void onDataError(JSONObject data) {
				System.out.println("onDataError微信聊天---"+data);
			}
		});
	}

	/**
	 * Returns "" when the file is missing; otherwise returns the lines concatenated with
	 * separators dropped, e.g. "ab\ncd" becomes "abcd", and after an exception returns whatever
	 * lines were read before it.
	 */
	public static String read(String path) {
		String result = "";
		File file = new File(path);
		if (file.exists()) {
			try {
				FileReader fileReader = new FileReader(file);
				BufferedReader reader = new BufferedReader(fileReader);
				String line;
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				fileReader.close();
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Copies the file in 4096-byte chunks; returns an empty array when the file is missing or any
	 * read fails, since data is assigned only after the loop completes.
	 */
	private static byte[] readBytes(String path) {
		byte[] data = new byte[0];
		File file = new File(path);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				data = out.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_IM_CONVERSATION));
		finish();
	}

	public void getIsAt() {
		// Appends the nested data.data array to title_list, so each call adds to what is already
		// there.
		MyNet.Inst().myPartnerGroup(this, token,merchant_id,"1", "1000","2" ,new ApiCallback() {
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

			}
		});
	}

	/**
	 * Runs only for private chats, after the user info request succeeds or at once for guest ids.
	 */
	public void getHis(){
		if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
			// Asks the client for at most 999 local messages; a null result means there is nothing
			// to scan.
			if (RongIM.getInstance().getRongIMClient().getHistoryMessages(Conversation.ConversationType.PRIVATE, mTargetId, -1, 999) == null) {
				return;
			}

			list.addAll(RongIM.getInstance().getRongIMClient().getHistoryMessages(Conversation.ConversationType.PRIVATE, mTargetId, -1, 999));

			for (int i = 0; i < list.size(); i++) {
				Message historyMessage = list.get(i);
				MessageContent messageContent =  historyMessage.getContent();

				// Each ProfileNotificationMessage shows the card and overwrites its fields, so the
				// last matching message in the list decides what the card shows and where a tap
				// leads.
				if (messageContent instanceof ProfileNotificationMessage) {
					product_items.setVisibility(View.VISIBLE);
					jsonString = ((ProfileNotificationMessage) messageContent).getData();
					productMessageBean = JSON.parseObject(jsonString,ProductMessageBean.class);
					// Empty image, title or price fields leave the view's previous contents in
					// place.
					if (StringUtils.isNotEmpty(productMessageBean.getImg_url())) {
						ImageLoader.getInstance().displayImage(productMessageBean.getImg_url(), product_pic);
					}
					if (StringUtils.isNotEmpty(productMessageBean.getTitle())) {
						product_name.setText(productMessageBean.getTitle());
					}
					if (StringUtils.isNotEmpty(productMessageBean.getPrice())) {
						product_price.setText(productMessageBean.getPrice());
					}
					product_items.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(ConversationActivity.this,GoodsWebViewActivity.class);
							intent.putExtra("is_share", false);//判断是否有分享按钮的布尔值
							intent.putExtra("url", productMessageBean.getUrl());
							startActivity(intent);
						}
					});
					rl_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Closing only hides the card; it reappears if getHis runs again and
							// finds a product message.
							product_items.setVisibility(View.GONE);
						}
					});
				}
			}
		}
	}
}
