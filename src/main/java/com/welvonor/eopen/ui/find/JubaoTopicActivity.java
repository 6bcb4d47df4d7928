/*
 * Shows a single-choice list of report reasons fetched from the server and submits the chosen one
 * against a story. onCreate reads the token, merchant id and owner id from the application and
 * story_id from the intent, then initView wires the list and starts the reason fetch. list and
 * list_check are parallel lists: each reason text has its checked flag at the same index, the
 * adapter reads both, and a row tap rewrites list_check so only that index is true. The commit
 * button copies the checked text into reason and calls addReply, which sends it and closes the
 * screen once the user confirms the success alert.
 */
package com.welvonor.eopen.ui.find;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报列表
 * 
 */
public class JubaoTopicActivity extends BaseActivity {
	private MyApp myApp;
	private static final String TAG = "MainActivity";
	private ListView listview;// 列表

	private View left_RL;
	private String reason;
	private String load_str;
	private SlideAdapter adapter;
	/**
	 * Reason texts from the server; list_check keeps one flag per entry at the same index, so both
	 * lists must always grow together.
	 */
	private List<String> list = new ArrayList<String>();
	private List<Boolean> list_check = new ArrayList<Boolean>();
	private String merchant_id;
	private String token;
	private String story_id;
	private String user_id;
	private Dialog windowsBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jubaotopic);

		myApp = (MyApp) getApplication();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// The story being reported; addReply passes it to the request unchanged.
		story_id = getIntent().getStringExtra("story_id");
		user_id = myApp.getOwner_id();
		initView();
	}

	private void initView() {

		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("投诉举报");// 标题

		listview = (ListView) findViewById(R.id.listview);
		View commit_text = findViewById(R.id.commit_text);

		// 返回
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scans every flag and keeps the text of the last checked one; since a row tap
				// leaves at most one true, that is the single selection. If nothing is checked,
				// reason keeps its earlier value (null on first open) and the request is still
				// sent.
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
		windowsBar = ProgressBarHelper.createWindowsBar(JubaoTopicActivity.this);

		// Starts the reason fetch; rows arrive later through callback.
		loadMore();
	}

	/**
	 * 举报
	 */
	private void loadMore() {
		MyNet.Inst().storyreportget(JubaoTopicActivity.this, token,
				merchant_id, callback);
	}

	/**
	 * Callback for the reason fetch; each branch first dismisses the progress dialog if it is
	 * showing.
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(JubaoTopicActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject result) {
			try {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// Each array element is appended together with a false flag, keeping list and
				// list_check the same length. Example: three reasons from the server give list of
				// size 3 and list_check [false, false, false]. Any exception in this block is
				// caught and ignored, so rows already appended stay but the adapter is not
				// notified.
				for (int i = 0; i < result.getJSONArray("data").size(); i++) {
					list.add(result.getJSONArray("data").getString(i));
					list_check.add(false);

				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
		}

		@Override
		public void onDataError(JSONObject result) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(JubaoTopicActivity.this,
					result.getString("msg"));
		}
	};

	/**
	 * 加回复
	 */

	private void addReply() {
		// Sends the chosen reason for story_id with the fixed "2" and two empty strings; on
		// success the server message is shown and finish runs only from the alert's confirm, while
		// cancel does nothing.
		MyNet.Inst().Storycommentadd(JubaoTopicActivity.this, token,
				merchant_id, user_id, story_id, reason, "2", "", "",
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(JubaoTopicActivity.this, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						AlertHelper.create1BTAlert(JubaoTopicActivity.this,
								data.getString("msg"), new AlertCallback() {
									@Override
									public void onConfirm(String data) {
										finish();
									}

									@Override
									public void onCancel() {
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

	/**
	 * Adapter over list; getView also reads list_check at the same position, so list_check must be
	 * at least as long as list.
	 */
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
			ViewHolder holder = null;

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
			holder.tv_group_name.setText(list.get(position));
			holder.cb.setChecked(list_check.get(position));
			// A fresh listener is set on every bind because a recycled row may now show a
			// different position, and the captured final position must match the current row.
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rebuilds all flags from scratch with true only at the tapped index. Example:
					// tapping row 1 of 3 gives [false, true, false]; notifyDataSetChanged then
					// redraws every checkbox.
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
}
