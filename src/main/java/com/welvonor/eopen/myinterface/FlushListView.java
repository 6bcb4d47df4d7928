/*
 * Callbacks an implementer supplies: flush takes no argument, SendtoReplyItem takes a ReplyBean,
 * and every other method receives the View that triggered it, so one implementer can serve all row
 * actions.
 */
package com.welvonor.eopen.myinterface;

import android.view.View;

import com.welvonor.eopen.bean.ReplyBean;

public interface FlushListView {
	public void flush();

	public void setFoucus(View v);

	public void toUserCenter(View v);
	public void deleteTopic(View v);

	public void dynamic(View v);

	public void moreLook(View v);

	public void toShare(View v);

	public void toParise(View v);

	public void showDiscussDialog(View v);

	public void Delcarry(View v);

	public void showBigImg(View v);

	public void ReplytoReplyItem(View v);

	public void DelReply(View v);

	public void SendtoReplyItem(ReplyBean replybean);

}
