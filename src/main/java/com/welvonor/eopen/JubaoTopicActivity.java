/*
 * Lets the user pick one complaint reason for a story and send it as a report. On start it reads
 * the token and merchant id from the application and the story and user ids from the intent. It
 * then fetches the reason strings into list, adding a false entry to list_check for each so the
 * two lists stay index-aligned. Tapping a row rebuilds list_check with only that index true, and
 * the submit button reads the checked reason and posts it through addReply. A progress dialog
 * covers the initial fetch and is dismissed in each of its callbacks.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.List;

public class JubaoTopicActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	private MyApp myApp;
	private ListView listview;
	private SlideAdapter adapter;
	private List<String> list = new ArrayList<String>();
	private List<Boolean> list_check = new ArrayList<Boolean>();
	private View left_RL;
	private String group_id;
	private Dialog windowsBar;
	private String load_str;
	private String merchant_id;// 商户id
	private String token;
	private String story_id;
	private String user_id;
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jubaotopic);
		myApp = (MyApp) getApplication();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		story_id = getIntent().getStringExtra("story_id");
		user_id = getIntent().getStringExtra("user_id");
		initView();
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("投诉举报");
		listview = (ListView) findViewById(R.id.listview);
		View commit_text = findViewById(R.id.commit_text);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		commit_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If several rows were checked, the last one wins. If none is checked, reason is
				// null and the request is still sent.
				reason = null;
				for (int i = 0; i < list_check.size(); i++) {
					if (list_check.get(i)) {
						reason = list.get(i);
					}
				}
				addReply();
			}
		});
		adapter = new SlideAdapter();
		listview.setAdapter(adapter);
		windowsBar = null;
		// The dialog is created before loadMore so every callback of the fetch can dismiss it; the
		// report request in addReply does not use it.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		loadMore();
	}

	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(JubaoTopicActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			// If the response has no "data" array, the exception is caught with no message after
			// the dialog is dismissed, and the list stays as it was.
			try {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// Each reason string is appended with a matching false flag, so rows from an
				// earlier response would stay and new ones would follow them.
				for (int i = 0; i < data.getJSONArray("data").size(); i++) {
					list.add(data.getJSONArray("data").getString(i));
					list_check.add(false);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(JubaoTopicActivity.this,
					data.getString("msg"));
		}
	};

	private void loadMore() {
		// This is called once from initView, and the response arrives in callback above.
		MyNet.Inst().storyreportget(this, token, merchant_id, callback);
	}

	// 举报理由列表，单选
	private class SlideAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.belong_classify_item, null);
				holder = new ViewHolder();
				holder.tv_group_name = (TextView) convertView
						.findViewById(R.id.tv_group_name);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				holder.item = convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so both the text and the check state are set from the lists on
			// every call, not only when the row is inflated.
			holder.tv_group_name.setText(list.get(position));
			holder.cb.setChecked(list_check.get(position));
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clearing and refilling list_check on each tap keeps exactly one flag true.
					// For three reasons and a tap on row 1, it becomes false, true, false.
					list_check.clear();
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							list_check.add(true);
						} else {
							list_check.add(false);
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		public TextView tv_group_name;
		public CheckBox cb;
		public View item;
	}

	/**
	 * The report reuses the token, merchant id, user id and story id, and sends the chosen reason
	 * with fixed extra arguments. A data error shows the server message but, unlike success,
	 * leaves the screen open.
	 */
	private void addReply() {
		// A successful report shows the server message, and confirming it closes this screen. A
		// network error shows its message.
		MyNet.Inst().Storycommentadd(this, token, merchant_id, user_id,
				story_id, reason, "2", "", "", new ApiCallback() {

					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(JubaoTopicActivity.this, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						AlertHelper.create1BTAlert(JubaoTopicActivity.this,
								data.getString("msg"), new AlertCallback() {

									@Override
									public void onCancel() {

									}

									@Override
									public void onConfirm(String data) {
										finish();
									}
								});
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(JubaoTopicActivity.this,
								data.getString("msg"));
					}
				});
	}

}
