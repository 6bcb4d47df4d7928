/*
 * Binds ChatUserListBean rows into a recycled row layout and keeps the row's views in an AdaWrap
 * set as the view tag. Avatars are looked up in an in-memory map keyed by URL. A miss with an http
 * URL starts a download thread, which posts the result to the main thread; there the bitmap is
 * cached and shown only if the ImageView is still tagged with that URL. Row clicks go to
 * ICallback_chat, and freeeBmp recycles the cached bitmaps.
 */
package com.torvero.android.yst.ui.users.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天用户列表：头像、名称、在线、最后消息、时间和未读数，点击一行回调ICallback_chat
 */
public class ChatUserListAdapter extends BaseAdapter {

	public interface ICallback_chat {
		public void exec(AdaWrap vAdaWrap, View view, ChatUserListBean info, int index);
	}

	/** 一行的视图 */
	public static class AdaWrap {
		public ImageView photo;
		public TextView name;
		public TextView online;
		public TextView lastMsg;
		public TextView time;
		public TextView msgCnt;
	}

	private Context mContext;
	private List<ChatUserListBean> mList;
	private ICallback_chat mCallback;
	/**
	 * Read in getView and written by runnables posted to the main looper, so both touch it on the
	 * main thread.
	 */
	private final Map<String, Bitmap> mBmpCache = new HashMap<String, Bitmap>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ChatUserListAdapter(Context context, List<ChatUserListBean> list, ICallback_chat callback) {
		mContext = context;
		mList = list;
		mCallback = callback;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AdaWrap wrap;
		// A new row looks up its child views once and stores them in the tag; recycled rows read
		// them back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					ResUtils.getLayoutId(mContext, "yst_item_chatuser"), parent, false);
			wrap = new AdaWrap();
			wrap.photo = (ImageView) convertView.findViewById(ResUtils.getId(mContext, "yst_item_photo"));
			wrap.name = (TextView) convertView.findViewById(ResUtils.getId(mContext, "yst_item_name"));
			wrap.online = (TextView) convertView.findViewById(ResUtils.getId(mContext, "yst_item_online"));
			wrap.lastMsg = (TextView) convertView.findViewById(ResUtils.getId(mContext, "yst_item_lastmsg"));
			wrap.time = (TextView) convertView.findViewById(ResUtils.getId(mContext, "yst_item_time"));
			wrap.msgCnt = (TextView) convertView.findViewById(ResUtils.getId(mContext, "yst_item_msgcnt"));
			convertView.setTag(wrap);
		} else {
			wrap = (AdaWrap) convertView.getTag();
		}
		final ChatUserListBean bean = mList.get(position);
		wrap.name.setText(bean.name);
		wrap.online.setText("1".equals(bean.online) ? "在线" : "离线");
		wrap.lastMsg.setText(bean.lastMsg);
		wrap.time.setText(bean.lastMsgDate);
		// For example, "3" is shown, while "0", "" or null hide the badge.
		boolean hasNew = bean.msgCnt != null && !"0".equals(bean.msgCnt) && bean.msgCnt.length() > 0;
		wrap.msgCnt.setText(hasNew ? bean.msgCnt : "");
		wrap.msgCnt.setVisibility(hasNew ? View.VISIBLE : View.GONE);
		showPhoto(wrap.photo, bean.userPhoto);

		// A new listener on each bind captures the current bean and position, so a recycled row
		// reports the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.exec(wrap, v, bean, position);
				}
			}
		});
		// A long press still reaches the list's context menu.
		convertView.setLongClickable(true);
		return convertView;
	}

	private void showPhoto(final ImageView view, final String url) {
		// The URL is tagged first, so a download started for this view's previous row sees a
		// mismatch and is not shown here.
		view.setTag(url);
		// A cache miss sets a null bitmap, which clears the avatar left by the recycled row.
		Bitmap bmp = url == null ? null : mBmpCache.get(url);
		view.setImageBitmap(bmp);
		// Null and non-http URLs are never downloaded and stay blank. A cache hit needs no
		// download.
		if (bmp != null || url == null || !url.startsWith("http")) {
			return;
		}
		// Each cache miss starts a thread. Until the first download for a URL finishes, binding
		// that URL again starts another.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					if (loaded == null) {
						return;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mBmpCache.put(url, loaded);
							// For example, if the row is rebound to URL B while A downloads, A is
							// still cached but not shown.
							if (url.equals(view.getTag())) {
								view.setImageBitmap(loaded);
							}
						}
					});
				} catch (Exception e) {
					Lg.error(e);
				}
			}
		}.start();
	}

	/** 释放头像图片 */
	public void freeeBmp() {
		// Afterwards the cache is empty, so the next binds download the avatars again.
		for (Bitmap bmp : mBmpCache.values()) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		mBmpCache.clear();
	}
}
