/*
 * Renders the replies under one story as single text lines with tappable parts. setData copies the
 * replies and records the story id, and setIsAll chooses between showing every reply and only the
 * first four. For each row, getView stamps the bean with its position, the owning story index and
 * a delete type. getContent then builds a SpannableString whose name spans open HomePageActivity
 * and whose comment span hands the bean to the FlushListView callback. A long press passes the
 * text view, tagged with the bean, to DelReply.
 */
package com.welvonor.eopen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvonor.eopen.R;
import com.welvonor.eopen.bean.ReplyBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.myinterface.FlushListView;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {
	private Context context;
	private List<ReplyBean> list = new ArrayList<ReplyBean>();
	private SpannableString msp;
	private ReplyBean reply;
	/**
	 * This is a Boolean object rather than a primitive, and getCount unboxes it, so counting
	 * throws NullPointerException until setIsAll has been called.
	 */
	private Boolean isAll;
	FlushListView flush;
	private String story_id;
	private String main_owner_id;
	private int index;

	public ReplyAdapter(Context context, String main_owner_id, int index,
			FlushListView flush) {
		this.context = context;
		this.flush = flush;
		this.main_owner_id = main_owner_id;
		this.index = index;
	}

	/**
	 * Element references are copied, so later changes to the caller's list do not reach the
	 * adapter until setData is called again.
	 */
	public void setData(List<ReplyBean> list, String story_id) {
		this.list.clear();
		this.list.addAll(list);
		this.story_id = story_id;
	}

	public void setIsAll(Boolean isAll) {
		this.isAll = isAll;
	}

	@Override
	public int getCount() {
		int i;
		if (isAll) {
			i = list.size();
		} else {
			i = list.size() <= 4 ? list.size() : 4;// 默认显示4个回复消息
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friend_reply_item, null);
			holder = getViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() != 0) {
			reply = list.get(position);
			reply.setPosition(position);// 记录当前位置
			reply.setIndex(index);// 记录当前属于哪个动态的评论回复
			if (reply != null) {
				// Delete type "1" marks a reply addressed to another user, one with an at-nick,
				// and "0" marks a plain comment; tapping the first name in a reply-to line sets it
				// back to "0".
				if (StringUtils.isNotEmpty(reply.getComment_at_nick())) {
					reply.setDel_type("1");
				} else {
					reply.setDel_type("0");
				}
				// The bean rides on the view as its tag, so DelReply, which receives only the
				// view, still gets a view that carries the pressed reply.
				holder.textview.setTag(reply);
				holder.textview.setText(getContent(holder.textview, reply,
						reply.getComment_nick(), reply.getComment_at_nick(),
						reply.getComment(), flush));
				// LinkMovementMethod routes taps to the ClickableSpan objects; without it the
				// names and comment are not clickable.
				holder.textview.setMovementMethod(LinkMovementMethod
						.getInstance());// 开始响应点击事件
				holder.textview
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								flush.DelReply(arg0);

								return true;// 假如没有设置这个方法就会继续向上传递响应事件
							}
						});
			}
		}

		return convertView;
	}

	private void bindData(ViewHolder holder) {
		if (reply == null) {
			return;
		}
	}

	private ViewHolder getViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.textview = (TextView) convertView.findViewById(R.id.textview);
		return holder;
	}

	private class ViewHolder {
		public TextView textview;
	}

	private boolean isEmpty(String str) {
		return null == str || "".equals(str) || "null".equals(str);
	}

	// SpannableString以文本来构造
	private SpannableString getContent(TextView view, final ReplyBean reply,
			final String firstName, final String secondName,
			final String comment, FlushListView flush) {

		// In the plain comment case, firstName "A" and comment "hi" give "A:hi". The name span
		// covers 0–1 and the comment span 2–4, so the colon belongs to neither.
		if (StringUtils.isEmpty(secondName)) {
			String temp = firstName + ":";
			String temp2 = firstName + ":" + comment;
			msp = new SpannableString(temp2);

			// 构造ClickableSpan对象的匿名类实例
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(
							R.color.reply_name_color));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, HomePageActivity.class);
					intent.putExtra("user_id", reply.getUser_id());// 回复朋友圈的用户
					// isOther is false only when the tapped user is the story owner passed to the
					// constructor.
					if (reply.getUser_id().equals(main_owner_id)) {// 是主人
						intent.putExtra("isOther", false);
					} else {
						intent.putExtra("isOther", true);
					}
					context.startActivity(intent);
				}
			};
			msp.setSpan(clickableSpan, 0, firstName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 这里设置ClickableSpan

			// The spans capture the final reply parameter, not the shared reply field, so each
			// line's taps act on its own bean even after later rows overwrite that field.
			ClickableSpan clickableSpan2 = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(
							R.color.deep_grey));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					BroadcastDefine.IS_ONCLICK = true;
					flush.SendtoReplyItem(reply);
				}
			};
			msp.setSpan(clickableSpan2, temp.length(), temp2.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 这里设置ClickableSpan

		} else {
			// In the reply-to case, firstName "A", secondName "B" and comment "hi" give "A回复B:hi".
			// "回复" at 1–3 is grey, "A" at 0–1 and "B" at 3–4 open their home pages, and 4–7, colon
			// included, replies to the comment.
			String temp = firstName + "回复";
			String wholetemp = temp + secondName;
			String final_temp = wholetemp + ":" + comment;

			msp = new SpannableString(final_temp);
			msp.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.deep_grey)), firstName.length(),
					temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ClickableSpan clickableSpan_firstName = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(
							R.color.reply_name_color));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, HomePageActivity.class);
					intent.putExtra("user_id", reply.getUser_id());// 回复朋友圈的用户
					if (reply.getUser_id().equals(main_owner_id)) {// 是主人
						intent.putExtra("isOther", false);
					} else {
						intent.putExtra("isOther", true);
					}
					reply.setDel_type("0");// 第一个名字删除
					context.startActivity(intent);
				}
			};
			msp.setSpan(clickableSpan_firstName, 0, firstName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 这里设置ClickableSpan

			ClickableSpan clickableSpan_commentName = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(
							R.color.reply_name_color));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, HomePageActivity.class);
					// The second name opens the home page of the user being replied to, with the
					// same owner check as the first name.
					intent.putExtra("user_id", reply.getComment_at_user_id());
					if (reply.getComment_at_user_id().equals(main_owner_id)) {// 是主人
						intent.putExtra("isOther", false);
					} else {
						intent.putExtra("isOther", true);
					}
					context.startActivity(intent);
				}
			};
			msp.setSpan(clickableSpan_commentName, temp.length(),
					wholetemp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 这里设置ClickableSpan

			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(
							R.color.deep_grey));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					BroadcastDefine.IS_ONCLICK = true;
					// 回复这条评论
					reply.setStory_id(story_id);
					flush.SendtoReplyItem(reply);
				}
			};
			msp.setSpan(clickableSpan, wholetemp.length(), final_temp.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 这里设置ClickableSpan

		}

		// msp is overwritten on every call, but getView hands the returned value straight to
		// setText, so earlier lines keep their own strings.
		return msp;
	}
}
