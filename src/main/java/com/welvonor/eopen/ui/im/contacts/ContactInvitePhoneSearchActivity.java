/*
 * Searches the device contacts for phone rows whose display name contains the typed text and lists
 * each match with an SMS invite button. The search button trims the text field, shows an alert for
 * empty input, and otherwise runs getSearch, which fills two static parallel lists that the
 * adapter reads by position. The isClear flag makes every search after the first in an instance
 * empty the lists before refilling them. The "share" extra chooses the SMS draft body, as on the
 * full contact list.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.utils.StringUtils;

import java.util.ArrayList;

/** 
* 
* Description: 邀请通讯录好友
*/
public class ContactInvitePhoneSearchActivity extends BaseActivity {
	
	Context mContext = null;
	
	/**
	 * These lists are static, so their contents outlive one activity instance and are shared by
	 * every instance. onCreate empties them, so the first search of an instance starts from
	 * empty lists.
	 */
	private static ArrayList<String> mContactsName = new ArrayList<String>();
	private static ArrayList<String> mContactsNumber = new ArrayList<String>();
	/**
	 * Static like the lists, and replaced by a new adapter in each onCreate.
	 */
	static MyListAdapter myAdapter = null;
	/**
	 * Stays false until the first search finishes; onCreate has already emptied the lists, so that
	 * search needs no clearing.
	 */
	private Boolean isClear=false;
	private String share="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share=getIntent().getStringExtra("share");
		mContext = this;
		mContactsName.clear();
		mContactsNumber.clear();
		// The layout and initView must run before the adapter and listeners are attached to the
		// views.
		setContentView(R.layout.activity_contactinvitephonesearch);
		initView();
		myAdapter = new MyListAdapter();
		lv_phone_search.setAdapter(myAdapter);
		searchbutton.setOnClickListener(search);
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				ContactInvitePhoneSearchActivity.this.finish();
			}
		});
	}

	/**
	 * Input is trimmed first, so text made only of spaces counts as empty and triggers the alert.
	 */
	View.OnClickListener search=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			search_name = content.getText().toString().trim();
			if(StringUtils.isNotEmpty(search_name)){
				getSearch(search_name);
			}else{
				AlertHelper.create1BTAlert(ContactInvitePhoneSearchActivity.this,"查询内容不能为空");
			}
		}
	};
	private EditText content;
	private TextView searchbutton;
	private String search_name;
	private ListView lv_phone_search;
	private RelativeLayout left_RL;
	private Dialog dialog;
	public void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		lv_phone_search = (ListView) findViewById(R.id.lv_phone_search);
		searchbutton = (TextView) findViewById(R.id.search_TV);
		content = (EditText) findViewById(R.id.order_ET);
	}

			/**
			 * Appends every phone row whose display name matches key, notifying the adapter after
			 * each row.
			 */
			private void getSearch(String key) {
				//每次搜索前先把数据清空，避免数据重复
				if(isClear){
					mContactsName.clear();
					mContactsNumber.clear();
				}
				// The query uses "LIKE ?" with "%" + key + "%", so a name containing key anywhere
				// matches: "an" matches "Ann" and "Dan", since SQLite LIKE ignores ASCII case. The
				// key goes in as a selection argument, so quotes in it are not inserted into the
				// SQL, but "%" or "_" typed by the user still act as wildcards.
				Cursor cursor = null;
				//搜索需要用到的数据
				String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
				
				//查找获得数据的集合
				cursor= getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projection, //查询的字段
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", //查询的条件
						new String[] { "%" + key + "%" }, //查询的条件值
						null); //排序
				//循环放到集合中
				while (cursor.moveToNext()) {
					// Indexes follow the projection order: 0 is the display name and 1 is the
					// number.
					String number = cursor.getString(1);
					String name = cursor.getString(0);
					mContactsName.add(name);
					mContactsNumber.add(number);
					myAdapter.notifyDataSetChanged();
				}
				// Set only after the loop, so the lists are cleared at the start of the next
				// search.
				isClear=true;
				cursor.close();
			}
			
			/**
			 * Works like the list adapter on the contacts screen, reading the static name and
			 * number lists by position.
			 */
			class MyListAdapter extends BaseAdapter {
				
				@Override
				public int getCount() {
					return mContactsName.size();
				}
			
				@Override
				public boolean areAllItemsEnabled() {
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
						convertView = LayoutInflater.from(ContactInvitePhoneSearchActivity.this).inflate(R.layout.activity_contact_invitephone_item, null);
						holder = new ViewHolder();
						holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
						holder.tv_invite = (TextView) convertView.findViewById(R.id.tv_invite);
					} 
					// The number is read later, when invite is tapped, so a later search that
					// refills the lists changes which number this row's button uses.
					holder.tv_name.setText(mContactsName.get(position));
					
					// Builds an "smsto:" URI from the number at this row's position; ACTION_SENDTO
					// opens a messaging app with the recipient filled and sms_body as the draft.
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
