/*
 * Lists the device's contact phone rows that have a non-empty number, each showing the contact
 * name and an invite button that opens the messaging app addressed to that number. onCreate builds
 * the screen, adds a tappable search header that opens the search screen with the same "share"
 * text, then loads contacts into two parallel lists that the adapter reads by position. Index n in
 * the name list and index n in the number list always come from the same cursor row, and the
 * invite click relies on that to pick the number. The SMS body is the share text when it is
 * non-empty, otherwise a fixed editable placeholder.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.utils.StringUtils;

import java.util.ArrayList;

/** 
* 
* Description: 邀请通讯录好友
*/
public class ContactInvitePhoneActivity extends BaseActivity {
	
	Context mContext = null;
	/**
	 * Parallel to mContactsNumber: both are appended together in getPhoneContacts, so their sizes
	 * and indexes stay matched.
	 */
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	MyListAdapter myAdapter = null;
	/**
	 * Text from the launching intent; it is forwarded to the search screen and used as the SMS
	 * draft body.
	 */
	String share="";
	private View search_left_LL;
	private View search_LL;
	private View search_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and initView must come first because lv_phone is used below.
		setContentView(R.layout.activity_contact_invitephone);
		initView();
		share=getIntent().getStringExtra("share");
		mContext = ContactInvitePhoneActivity.this;
		//获得搜索的头布局
		search_view = getLayoutInflater().inflate(R.layout.search_view, null);
		search_LL = search_view.findViewById(R.id.search_LL);
		search_left_LL= search_view.findViewById(R.id.search_left_LL);
		// Hides the left part of the shared search layout on this screen.
		search_left_LL.setVisibility(View.GONE);
		//这个搜索栏集成了布局，当点击的时候跳到另外一个activity,当然也可以直接在上面进行搜索
		search_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactInvitePhoneActivity.this, ContactInvitePhoneSearchActivity.class);
				intent.putExtra("share", share);
				startActivity(intent);
			}
		});
		myAdapter = new MyListAdapter();
		// The header is added before the adapter is set, which older Android releases require; it
		// occupies list row 0 ahead of the contact rows.
		lv_phone.addHeaderView(search_view);
		lv_phone.setAdapter(myAdapter);
		// Needs mContext, which is assigned above, and myAdapter, which it notifies after each
		// row.
		getPhoneContacts();
		super.onCreate(savedInstanceState);
	}
	private ListView lv_phone;
	public void initView() {
		TextView top_tittle=(TextView)findViewById(R.id.top_tittle);
		View left_RL=findViewById(R.id.left_RL);
		top_tittle.setText("手机通讯录邀请");
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ContactInvitePhoneActivity.this.finish();
			}
		});
		lv_phone = (ListView) findViewById(R.id.lv_phone);
	}

	//得到手机通讯录联系人信息  
		private void getPhoneContacts() {
			// No selection and no sort order, so every phone row comes back in the provider's
			// default order.
			ContentResolver resolver = mContext.getContentResolver();
			// 获取手机联系人
			Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, null);

			// A null cursor leaves both lists empty and the list shows only the search header.
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					//得到手机号码
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					//当手机号码为空的或者为空字段 跳过当前循环

					if (TextUtils.isEmpty(phoneNumber))
						continue;
					
					//得到联系人名称
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					
					//得到联系人ID
					Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				

					//得到联系人头像ID
					Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
					
					// Only rows with a non-empty number get here; a contact with two numbers
					// yields two entries with the same name. The contact and photo IDs read above
					// are not stored.
					mContactsName.add(contactName);
					mContactsNumber.add(phoneNumber);
					myAdapter.notifyDataSetChanged();
					}
					// Runs after the loop, inside the null check.
					phoneCursor.close();
				}
		}

			/**
			 * The column order here fixes the index constants below; reordering it means updating
			 * all four of them.
			 */
			private static final String[] PHONES_PROJECTION = new String[] {
				Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };
	
			private static final int PHONES_DISPLAY_NAME_INDEX = 0;
			
			private static final int PHONES_NUMBER_INDEX = 1;
			
			private static final int PHONES_PHOTO_ID_INDEX = 2;
			
			private static final int PHONES_CONTACT_ID_INDEX = 3;
			
			/**
			 * Rows are built from the two lists by position; getItem and getItemId both just
			 * return the position.
			 */
			class MyListAdapter extends BaseAdapter {
		
				@Override
				public int getCount() {
					return mContactsName.size();
				}
				
				@Override
				public boolean areAllItemsEnabled() {
					// Returning false makes ListView ask isEnabled for each row, which BaseAdapter
					// answers true by default.
					return false;
				}
				
				@Override
				public Object getItem(int position) {
					return position;
				}
			
				@Override
				public long getItemId(int position) {
					return position;
				}
			
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					ViewHolder holder = null;
					if (null == convertView || position < mContactsNumber.size()) {
						convertView = LayoutInflater.from(ContactInvitePhoneActivity.this).inflate(R.layout.activity_contact_invitephone_item, null);
						holder = new ViewHolder();
						holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
						holder.tv_invite = (TextView) convertView.findViewById(R.id.tv_invite);
					} 
					// The name is set now, but the number is read only when invite is tapped, so
					// both lists must still hold this position at that moment.
					holder.tv_name.setText(mContactsName.get(position));
					
					// The listener captures position: tapping invite on row 3 builds "smsto:" plus
					// mContactsNumber.get(3), and ACTION_SENDTO with that URI opens a messaging
					// app with the recipient filled and sms_body as the draft.
					holder.tv_invite.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							if(StringUtils.isNotEmpty(share)){
								Uri smsToUri = Uri.parse("smsto:" + mContactsNumber.get(position));
								Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
								intent.putExtra("sms_body", share);
								startActivity(intent);
							}else{
								Uri smsToUri = Uri.parse("smsto:" + mContactsNumber.get(position));
								Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
								intent.putExtra("sms_body", "内容可编辑");
								startActivity(intent);
							}
						}
					});
					return convertView;
				}
				
				
				class ViewHolder {
					TextView tv_name;
					TextView tv_invite;
				}
			}
		}
