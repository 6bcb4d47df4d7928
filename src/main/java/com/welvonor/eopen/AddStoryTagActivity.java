/*
 * Runs a screen where the user picks up to three story tags, from history tags, from hot tags
 * fetched in batches, or from new tags made in a text dialog, and returns them as a map from tag
 * name to id. On start it requests history tags and then hot tags, and turns each reply into
 * clickable TextViews in a flow layout. Each reply's names and ids also go into hisTagMap or
 * hotTagMap. Choosing a tag calls getWantView, which adds a removable chip to add_FL, puts a new
 * plus icon after it, and records the tag in tempList and temTagMap. Saving puts temTagMap into
 * the result Intent and finishes.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.TagBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.XCFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AddStoryTagActivity extends BaseActivity {
	private TextView tag_add;// 没有已添加标签时显示 否则gone
	private TextView clear_tag;

	private SharedPreferences sp;

	private HistoryGridAdapter historyGridAdapter;

	/**
	 * Backs HistoryGridAdapter's count; the same holds for hotList and addList with their
	 * adapters.
	 */
	private List<String> hostoryList = new ArrayList<String>();

	private HotGridAdapter hotGridAdapter;
	private List<String> hotList = new ArrayList<String>();

	private AddGridsAdapter addGridsAdapter;
	private List<String> addList = new ArrayList<String>();

	private LayoutInflater inflater;
	private Intent newIntent;

	// 历史标签列表
	private List<TagBean> historyTaglist = new ArrayList<TagBean>();
	// 热门标签列表
	private List<TagBean> hotTaglist = new ArrayList<TagBean>();

	private TextView tag_next;

	private XCFlowLayout add_FL;
	private XCFlowLayout hot_FL;
	private XCFlowLayout his_FL;

	// 当前热门Index
	private int Index = 1;

	/**
	 * Set by the change-batch handler and read by getHistoryloadMore to decide whether to empty
	 * the history list and map first; only a successful history load sets it back to false.
	 */
	private Boolean isClear = false;

	// 临时Map
	private Map<String, String> temTagMap = new HashMap<String, String>();
	// 历史标签map
	private Map<String, String> hisTagMap = new HashMap<String, String>();

	// 热门标签map
	private Map<String, String> hotTagMap = new HashMap<String, String>();

	/**
	 * Names of the chips now in add_FL; the three-tag cap and the save check both use its size,
	 * and removing a chip takes its name out.
	 */
	private List<String> tempList = new ArrayList<String>();
//添加标签数组
	private List<String> tList = new ArrayList<String>();

	private int widthOffset;

	private int heightOffset;
	/**
	 * Plus icon kept as the last child of add_FL; getWantView builds a new one each time without a
	 * listener, so each caller sets addTagOnClick on it right afterwards.
	 */
	ImageView add_jia;
	ViewGroup.MarginLayoutParams addLp;
	/**
	 * Name and id of the last tag the server created from the dialog, read out of the add reply.
	 */
	String tag;
	String id;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private String user_id;
	/**
	 * The token, merchant id and user id read here are passed to every MyNet request below, so
	 * they must be set before initView starts the loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addstorytag);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp)getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		user_id = myApp.getUser_id();
		initView();
	}

	public void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		findViewById(R.id.right_RL);
		top_tittle.setText("加标签");
		right_text.setText("保存");
		add_FL = (XCFlowLayout) findViewById(R.id.add_FL);
		hot_FL = (XCFlowLayout) findViewById(R.id.hot_FL);
		his_FL = (XCFlowLayout) findViewById(R.id.his_FL);

		tag_add = (TextView) findViewById(R.id.tag_add);
		clear_tag = (TextView) findViewById(R.id.clear_tag);
		tag_next = (TextView) findViewById(R.id.tag_next);
		tag_add.setOnClickListener(addTagOnClick);
		clear_tag.setOnClickListener(clearTagOnClick);
		tag_next.setOnClickListener(nextOnClick);

		newIntent = this.getIntent();
		left_RL.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				AddStoryTagActivity.this.finish();
			}
		});

		right_text.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (tempList.size() > 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("temTagMap",
							(Serializable) temTagMap);
					
					newIntent.putExtras(bundle);
					// The caller gets result code 3 with temTagMap under the key "temTagMap",
					// mapping each chosen name to its id; the cast works because the field is a
					// HashMap.
					setResult(3, newIntent);
					AddStoryTagActivity.this.finish();
					
				} else {
					// Saving with no chip in add_FL shows an alert and keeps the screen open.
					AlertHelper.create1BTAlert(AddStoryTagActivity.this, "未添加标签");
				}

			}
		});

		// This is the only place the first loads are started; hot tags follow from the history
		// callbacks rather than from here.
		loadMore();
	}

	public void loadMore() {
		// 获取历史标签，之后加载热门标签
		getHistoryloadMore();
	}

	// 获取历史标签
	public void getHistoryloadMore() {
		// The lists are emptied only when isClear is set, but his_FL's views are left as they are.
		if (isClear) {
			historyTaglist.clear();
			hisTagMap.clear();
		}

		// The string "5" is passed to the history request as it stands.
		MyNet.Inst().storyhistorytagget(AddStoryTagActivity.this, token,
				merchant_id, user_id, "5", new ApiCallback() {

					@Override
					public void onNetError(String error) {
						AlertHelper.create1BTAlert(AddStoryTagActivity.this, error);
						getHotloadMore();
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// 取到历史标签列表
						historyTaglist = JSON.parseArray(
								data.getString("data"), TagBean.class);
						// 标签输入框输出历史标签
						for (int i = 0; i < historyTaglist.size(); i++) {
							// If two history entries share a name, the later id replaces the
							// earlier one, and both still get a view.
							hisTagMap
									.put(historyTaglist.get(i).getTag_name(),
											historyTaglist.get(i).getTag_id());
							ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.leftMargin = 5;
							lp.rightMargin = 5;
							lp.topMargin = 5;
							lp.bottomMargin = 5;
							final TextView hisView = new TextView(
									AddStoryTagActivity.this);

							hisView.setText(historyTaglist.get(i).getTag_name());
							hisView.setTextColor(Color.BLACK);
							hisView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.textview_bg));
							his_FL.addView(hisView, lp);
							// 点击历史标签存入temp
							hisView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// With three chips chosen the size is 3, so the alert shows
									// and nothing is added; a size of 0 to 2 lets a fourth choice
									// through only up to three in all.
									if (tempList.size() > 2) {
										AlertHelper
												.create1BTAlert(
														AddStoryTagActivity.this,
														"最多添加三个标签");
									} else {
										getWantView(hisView.getText()
												.toString(), hisTagMap);
										// add_jia was just replaced inside getWantView, so the new
										// icon needs its listener here.
										add_jia.setOnClickListener(addTagOnClick);
									}
								}
							});

						}
						// Reset only after a successful history reply, so later reloads do not
						// clear the list again.
						isClear = false;
						// Hot tags are requested after the history request succeeds or fails on
						// the network. A history data error therefore leaves the hot section empty
						// too.
						getHotloadMore();

					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(AddStoryTagActivity.this,
								data.getString("msg"));

					}
				});

	}

	// 获取热门标签
	public void getHotloadMore() {
		// Index begins at 1 and goes up by one each time the change-batch button is pressed, so
		// each press asks for the next batch.
		MyNet.Inst().storyhottagget(AddStoryTagActivity.this, token,
				merchant_id, Index, 5, new ApiCallback() {

					@Override
					public void onNetError(String error) {
						AlertHelper.create1BTAlert(AddStoryTagActivity.this, error);
					}

					@Override
					public void onDataSuccess(JSONObject data) {

						System.out.println("热门" + data);
						// 取到热门标签
						hotTaglist = JSON.parseArray(data.getString("data"),
								TagBean.class);
						// 标签输入框输出热门标签
						for (int i = 0; i < hotTaglist.size(); i++) {
							// hotTagMap holds only the current batch, since the change-batch
							// handler clears it; tags chosen from an earlier batch keep their ids
							// because getWantView has already copied them into temTagMap.
							hotTagMap.put(hotTaglist.get(i).getTag_name(),
									hotTaglist.get(i).getTag_id());
							final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.leftMargin = 5;
							lp.rightMargin = 5;
							lp.topMargin = 5;
							lp.bottomMargin = 5;
							final TextView hotView = new TextView(
									AddStoryTagActivity.this);
							hotView.setText(hotTaglist.get(i).getTag_name());
							hotView.setTextColor(Color.BLACK);
							hotView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.textview_bg));
							// Views are added after any that are already there; hot_FL is emptied
							// only by the change-batch handler.
							hot_FL.addView(hotView, lp);
							// 点击热门标签存入temp
							hotView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (tempList.size() > 2) {
										AlertHelper
												.create1BTAlert(
														AddStoryTagActivity.this,
														"最多添加三个标签");
									} else {
										getWantView(hotView.getText()
												.toString(), hotTagMap);
										// Same as for history tags: add_jia is now a new ImageView
										// and needs the listener again.
										add_jia.setOnClickListener(addTagOnClick);
				
									}

								}
							});
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(AddStoryTagActivity.this,
								data.getString("msg"));
					}
				});
	}

	// 添加标签 文字点击事件
	View.OnClickListener addTagOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Opens a two-button text dialog; on confirm, an empty entry does nothing, and an
			// entry of more than 9 chars (String.length counts UTF-16 units) gets an alert before
			// any request is sent.
			AlertHelper.create2EditAlert(AddStoryTagActivity.this, "确定", "取消",
					"2", "添加标签", new AlertCallback() {
						private Dialog createWindowsBar;

						public void onConfirm(String data) {
							// 判断内容是否为空

							if (StringUtils.isNotEmpty(data)) {
								// The progress dialog appears before the length check, so each
								// branch below, including the too-long case, must dismiss it.
								createWindowsBar = ProgressBarHelper
										.createWindowsBar(AddStoryTagActivity.this);
								if (data.length() > 9) {
									AlertHelper.create1BTAlert(
											AddStoryTagActivity.this, "标签最长9个字");
									createWindowsBar.dismiss();
								} else {
									MyNet.Inst().storytagadd(
											AddStoryTagActivity.this, token,
											merchant_id, user_id, data,
											new ApiCallback() {

												@Override
												public void onNetError(
														String data) {
													createWindowsBar.dismiss();
													AlertHelper
															.create1BTAlert(
																	AddStoryTagActivity.this,
																	data);
												}

												@Override
												public void onDataSuccess(
														JSONObject data) {

													// The cap is checked only after storytagadd reports
													// success; if three chips are already chosen, the
													// reply's tag is not shown or recorded here.
													if (tempList.size() > 2) {
														AlertHelper
																.create1BTAlert(
																		AddStoryTagActivity.this,
																		"最多添加三个标签");
														createWindowsBar
																.dismiss();
													} else {
														createWindowsBar
																.dismiss();
														// The new tag's name and id come from the reply's
														// "data" object, under the keys "tag_name" and "id".
														tag = data
																.getJSONObject(
																		"data")
																.getString(
																		"tag_name");
														id = data
																.getJSONObject(
																		"data")
																.getString("id");
														// The id is stored before getWantView(String) runs,
														// because that overload does not touch temTagMap.
														temTagMap.put(tag, id);
														getWantView(tag);
														add_jia.setOnClickListener(addTagOnClick);
													}
												}

												@Override
												public void onDataError(
														JSONObject data) {
													createWindowsBar.dismiss();
													AlertHelper.create1BTAlert(
															AddStoryTagActivity.this,
															data.getString("msg"));

												}
											});

								}

							}
						}

						@Override
						public void onCancel() {

						}
					});
		}

	};

	// 清除标签 按钮点击事件
	View.OnClickListener clearTagOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Sends a request to delete the history tags, and shows the server's "msg" on both
			// success and data error; his_FL and the history maps are not changed here.
			MyNet.Inst().storyhistorytagdel(AddStoryTagActivity.this, token,
					merchant_id, user_id, new ApiCallback() {

						@Override
						public void onNetError(String data) {

							AlertHelper.create1BTAlert(AddStoryTagActivity.this, data);
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							AlertHelper.create1BTAlert(AddStoryTagActivity.this,
									data.getString("msg"));

						}

						@Override
						public void onDataError(JSONObject data) {
							AlertHelper.create1BTAlert(AddStoryTagActivity.this,
									data.getString("msg"));

						}
					});

		}

	};

	// 换一批 按钮点击事件
	View.OnClickListener nextOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Because isClear is set to true just before the check, the block below runs on every
			// press.
			isClear = true;
			Index++;

			if (isClear) {
				hotTaglist.clear();
				hotTagMap.clear();

				// Removes the previous batch's views so the next reply's views replace them
				// instead of being added after them.
				hot_FL.removeAllViews();

			}
			getHotloadMore();

		}

	};

	// 生成标签view并添加到add_FL
	public void getWantView(String tag, Map<String, String> map) {
		// A tag already in tempList is ignored, so tapping the same history or hot tag twice adds
		// only one chip.
		if (tempList.contains(tag)) {
			return;
		}

		addLp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addLp.leftMargin = 5;
		addLp.rightMargin = 5;
		addLp.topMargin = 5;
		addLp.bottomMargin = 5;
		final TextView add_textview = new TextView(AddStoryTagActivity.this);
		add_textview.setText(tag);
		add_textview.setTextColor(Color.WHITE);
		add_textview.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.add_textview_bg2));
		add_textview.setGravity(Gravity.CENTER);
		add_FL.addView(add_textview, addLp);
		// add_jia is null before the first tag; after that, the old icon is removed so that the
		// new one ends up after the chip just added.
		if (add_jia != null) {

			add_FL.removeView(add_jia);
		}
		add_jia = new ImageView(AddStoryTagActivity.this);
		add_jia.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.add_textview_bg));
		add_FL.addView(add_jia, addLp);

		// 添加标签数组
		tempList.add(tag);
		// tList only grows here, and the icon-visibility checks below read it.
		tList.add(tag);

		// 判断添加icon是否显示
		if (tList.size() > 0) {
			tag_add.setVisibility(View.GONE);
			add_jia.setVisibility(View.VISIBLE);
		} else {
			tag_add.setVisibility(View.VISIBLE);
			add_jia.setVisibility(View.GONE);
		}
		// The id comes from the map the caller passes in (history or hot); a name that is missing
		// from it is stored with a null id.
		temTagMap.put(tag, map.get(tag));

		// 已添加标签点击事件,单击后移除该标签
		add_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Removing a chip takes out its view, its tempList entry and its temTagMap entry,
				// which lowers the count used by the three-tag cap and the save check.
				add_FL.removeView(add_textview);
				tempList.remove(tag);
				temTagMap.remove(tag);
				if (tList.size() > 0) {
					tag_add.setVisibility(View.GONE);
				} else {
					tag_add.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	
	/**
	 * Used for tags the server has just created; it builds the chip the same way as the overload
	 * above, but it has no duplicate check and does not write temTagMap, so the caller stores the
	 * id first.
	 */
	public void getWantView(String tag) {
		addLp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addLp.leftMargin = 5;
		addLp.rightMargin = 5;
		addLp.topMargin = 5;
		addLp.bottomMargin = 5;
		final TextView add_textview = new TextView(AddStoryTagActivity.this);
		add_textview.setText(tag);
		add_textview.setTextColor(Color.WHITE);
		add_textview.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.add_textview_bg2));
		add_textview.setGravity(Gravity.CENTER);
		// Each chip is added before the icon is moved, so the order in add_FL stays chips first
		// and the plus icon last.
		add_FL.addView(add_textview, addLp);
		if (add_jia != null) {

			add_FL.removeView(add_jia);
		}
		add_jia = new ImageView(AddStoryTagActivity.this);
		add_jia.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.add_textview_bg));
		add_FL.addView(add_jia, addLp);

		// 添加标签数组
		tempList.add(tag);
		tList.add(tag);

		// 判断添加icon是否显示
		if (tList.size() > 0) {
			tag_add.setVisibility(View.GONE);
			add_jia.setVisibility(View.VISIBLE);
		} else {
			tag_add.setVisibility(View.VISIBLE);
			add_jia.setVisibility(View.GONE);
		}

		// 已添加标签点击事件,单击后移除该标签
		add_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				add_FL.removeView(add_textview);
				tempList.remove(tag);
				temTagMap.remove(tag);
				if (tList.size() > 0) {
					tag_add.setVisibility(View.GONE);
				} else {
					tag_add.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * A BaseAdapter over addList: getCount gives the list size, getItem gives null, the item id is
	 * the position, and getView inflates a new item each call without reusing convertView.
	 */
	class AddGridsAdapter extends BaseAdapter implements ListAdapter {

		// 获取数据的数量
		public int getCount() {
			return addList.size();
		}

		// 获取数据item
		public Object getItem(int position) {
			return null;
		}

		// 获取数据的ID
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated every time, and its tag TextView shows the string at that
			// position.
			View view = inflater.inflate(R.layout.activity_addtag_item, null);
			TextView tag = (TextView) view.findViewById(R.id.tag);
			tag.setText((String) addList.get(position));
			return view;
		}

	}

	/**
	 * Built like AddGridsAdapter, but over hostoryList; getView returns the inflated row without
	 * setting its text.
	 */
	class HistoryGridAdapter extends BaseAdapter implements ListAdapter {

		// 获取数据的数量
		public int getCount() {
			return hostoryList.size();
		}

		// 获取数据item
		public Object getItem(int position) {
			return null;
		}

		// 获取数据的ID
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The tag TextView is looked up, but the row is returned as inflated.
			View view = inflater.inflate(R.layout.activity_addtag_item, null);
			TextView view1 = (TextView) view.findViewById(R.id.tag);

			return view;
		}

	}

	/**
	 * Built like HistoryGridAdapter, counting hotList and returning inflated rows without text.
	 */
	class HotGridAdapter extends BaseAdapter implements ListAdapter {

		// 获取数据的数量
		public int getCount() {
			return hotList.size();
		}

		// 获取数据item
		public Object getItem(int position) {
			return null;
		}

		// 获取数据的ID
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.activity_addtag_item, null);
			TextView view1 = (TextView) view.findViewById(R.id.tag);
			return view;
		}

	}
}
