/*
 * Stores and queries one-to-one chat messages in the ChatMsgList table, with every row scoped by
 * myUID to the signed-in user. Inserts compute the gap to the previous message between the same
 * pair and a running total that groups messages. They skip duplicate msgIds and also update the
 * last-message fields in the service-user or chat-user lists. Update methods set delivery, send
 * and read flags by msgId. Query methods find unread messages, pick messages to resend in batches
 * of 20, and page the history for display.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.db.Yst_Pager;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.xmpp.ChatProtocol;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*** 维护聊天记录 ***/
public class ChatMsgListDao extends Yst_BaseDao {
	public static final String TABLE_NAME="ChatMsgList"; //聊天记录表
	/**
	 * Column list handed to the base DAO; insertToDb writes its own list, which leaves out
	 * isGoods.
	 */
	public static final String FIELDS="myUID,msgId,sendUser,recUser,message, type, sendOK, hasRec, hasRead, diffTime,soundTime,imgSoundType, modifyDate, sumTime, isGoods, fromMD5User, toMD5User ";
	private ServiceUsersDao dao_serviceusers;
	private ChatUserListDao dao_chatuserlist;
	public ChatMsgListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
		dao_serviceusers = new ServiceUsersDao(context);
		dao_chatuserlist = new ChatUserListDao(context);
	}

	@Override
	public void exec() throws Exception {

	}
	/**
	 * 插入接收的信息...
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param msgId
	 * @return
	 */
	public boolean insertRecMsg(String sendUser,String recUser,String message,String msgId,String fromMD5User,String toMD5User){
		//计算和上一条消息的时间差(秒)
		int last_sumTime = getLastSumTime(sendUser, recUser);
		int diffTime = getDiffTime(sendUser,recUser);


		// The message type decides whether a duration is read: only audio (type 2) parses one, all
		// others store 0.
		int imgSoundType = getSoundTypeValue(message);
		int soundTime=0;
		if(imgSoundType==2){ //如果是语音文件...
			soundTime = getAudioPlayTime(message); //再获得语音的播放时间
		}
		// Grouping rule: a gap over 60 s or a total over 300 s restarts at 0. Example: previous
		// sumTime 250 plus gap 40 gives 290, which is kept; a next gap of 30 gives 320, which
		// resets to 0. With no earlier message the gap is 9999, so it resets too.
		int sumTime = last_sumTime+diffTime;//计算总的时间差
		
		if(diffTime>60)sumTime=0;
		if(sumTime>300)sumTime=0;//５分钟算是过去了...
		debug("  diff time:"+diffTime+"/"+sumTime);

		String modifyDate = DateUtils.formatDateTime(DateUtils.now(), "yyyy-MM-dd HH:mm:ss");
		int type = 2;//接收类型
		boolean res=false;
		// A message from a chat user already marked deleted is not stored and the method returns
		// false; the last-message update below still runs.
		if(!isEmpty(fromMD5User)&&dao_chatuserlist.hasDeleteUser(fromMD5User)){//如果用户已删除...
			res=false;
		}else{
			// Received messages are stored with sendOK true, except image files, which are stored
			// with sendOK false.
			res = insertToDb(sendUser, recUser, message, type, !ChatProtocol.isImgFile(message),modifyDate,0,msgId,diffTime,soundTime,imgSoundType,sumTime,fromMD5User,toMD5User );
		}
		// Messages without fromMD5User belong to service users; otherwise the chat-user entry is
		// updated only if the pair already exists, passing 1 here against 0 on the send path.
		if(isEmpty(fromMD5User)){
			dao_serviceusers.updateLastMsg(sendUser,message,1);  //同时把UserList表中的消息也更新一下...
		}else{//否则，就是城市/商户表
			if(dao_chatuserlist.existsOpID(fromMD5User, toMD5User)){//如果存在对象...
				dao_chatuserlist.updateLastMsg(fromMD5User,toMD5User,message,1);  
			}
		}
		
		return res;
	}
	/**
	 * 插入自己发送的信息...
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param msgId
	 */
	public void insertSendMsg(String sendUser,String recUser,String message,String msgId,boolean sendOK,String subject){

		//计算和上一条消息的时间差(秒)
		int last_sumTime = getLastSumTime(sendUser, recUser);
		int diffTime = getDiffTime(sendUser,recUser);


		int imgSoundType = getSoundTypeValue(message);
		int soundTime=0;
		if(imgSoundType==2){ //如果是语音文件...
			soundTime = getAudioPlayTime(message); //再获得语音的播放时间
		}
		int sumTime = last_sumTime+diffTime;//计算总的时间差
		
		if(diffTime>60)sumTime=0;
		if(sumTime>300)sumTime=0;//５分钟算是过去了...
		debug("  diff time:"+diffTime+"/"+sumTime);
		
		// subject must be non-null and shaped fromId_toId: "a1_b2" gives a1 and b2, while a
		// subject with no underscore, or one starting with it, yields two empty ids.
		String fromMD5User = getFromUID(subject);
		String toMD5User  = getToUID(subject);
		int type = 1;//发送类型
		String modifyDate = DateUtils.formatDateTime(DateUtils.now(), "yyyy-MM-dd HH:mm:ss");
		insertToDb(sendUser,recUser, message,type,sendOK,modifyDate,0,msgId,diffTime,soundTime,imgSoundType,sumTime,fromMD5User,toMD5User);
		dao_serviceusers.updateLastMsg(recUser,message,0);  //同时把UserList表中的消息也更新一下...
		// The peer id goes first, matching insertRecMsg where the peer is fromMD5User; unlike that
		// method, the insert result is ignored and both lists are updated without a check.
		dao_chatuserlist.updateLastMsg(toMD5User,fromMD5User,message,0);  //同时把ChatUserList表中的消息也更新一下...
		
		ListenerManager.getInstance().notiChg_MsgChg(recUser, toMD5User, message, "0");
	}
	
	private String getFromUID(String subject) {
		return subject.indexOf("_")>0?subject.substring(0,subject.indexOf("_")):"";
	}
	private String getToUID(String subject) {
		return subject.indexOf("_")>0?subject.substring(subject.indexOf("_")+1):"";
	}
	public boolean insertToDb(String sendUser,String recUser,String message,int type,boolean sendOK,String modifyDate,int hasRead,String msgId,int diffTime,int soundTime,int imgSoundType,int sumTime,String fromMD5ID,String toMD5User){  
		boolean res=false;
		// A msgId already stored for this user is logged and skipped, so a repeated message
		// returns false instead of adding a second row.
		if(!existsMsgId(msgId)){
			String fields = "myUID,msgId,sendUser, recUser, message , type, sendOK, hasRec, hasRead, diffTime, soundTime, imgSoundType, modifyDate, sumTime, fromMD5User, toMD5User";
			// hasRec starts at 0 and sendOK becomes 1 or 0; appending "" turns a null MD5 id into
			// the text null.
			Object[] objs = new Object[]{getUserNo(),msgId,sendUser,recUser,message,type,iif(sendOK,1,0),0,hasRead,diffTime,soundTime,imgSoundType,modifyDate,sumTime,fromMD5ID+"",toMD5User+""};
			res = insertFieldValue(fields, objs);
		}else{
			error("_______________>>>>>>>>出现相同id的信息:"+message+","+msgId);
		}
		return res;
	}
	

	/**
	 * 是否存在某人的聊天记录,有认为是用户有效地
	 * @param uid
	 * @return
	 */
	public boolean existsUsername(String uid){
		// Matches rows where uid is either party; getValue is only used to test whether anything
		// came back.
		String sql = "Select * from "+TABLE_NAME+" Where myUID='"+getUserNo()+"'  and (sendUser='"+sqlText(uid)+"' or recUser='"+sqlText(uid)+"') ";
		return !isEmpty( getValue(sql));
	}
	/**
	 * 是否存在指定的返回消息，有认为发送成功
	 * @param msgId
	 * @return
	 */
	public boolean existsMsgId(String msgId){
		String sql = "Select * from "+TABLE_NAME+" Where myUID='"+getUserNo()+"'  and msgId='"+sqlText(msgId)+"' limit 1";
		return !isEmpty( getValue(sql) );	
		
	}
	/**
	 * 更新用户的消息，为发送不成功
	 * @param msgId
	 * @return
	 */
	public boolean updateErrorMsg(String msgId){
		// Scoped to the current user, whereas the success, receipt and send-status updates below
		// match msgId in every user's rows.
		String sql = "Update "+TABLE_NAME+" set sendOK=0  Where myUID='"+getUserNo()+"' and msgId=? ";
		boolean res=true;
		try {
			execSQL(sql,new String[]{msgId});
		} catch (Exception e) {
			error(e);
			res=false;
		}
		return res;
	}
	/**
	 * 指定信息已经接收到
	 * @param msgId
	 */
	public void updateSucessMsgToDb(String msgId){
		String sql = "Update "+TABLE_NAME+" set hasRec=1,sendOK=1 Where msgId=? ";
		try {
			execSQL(sql,new String[]{msgId});
		} catch (Exception e) {
			error(e);
		}
	}
	public void updateSucessMsgToDb(String msgId,String message){
		String sql = "Update "+TABLE_NAME+" set hasRec=1,sendOK=1,message=? Where msgId=? ";
		try {
			execSQL(sql,new String[]{message,msgId});
		} catch (Exception e) {
			error(e);
		}
	}
	public boolean updateHasRec(String msgId){
		String sql = "Update "+TABLE_NAME+" set hasRec=1 Where msgId=? ";
		boolean res=true;
		try {
			execSQL(sql,new String[]{msgId});

		} catch (Exception e) {
			error(e);
			res=false;
		}
		return res;
	}
	/**
	 * 更新发送状态
	 * @param msgId
	 */
	public void updateSendStatus(String msgId){
		String sql = "Update "+TABLE_NAME+" set sendOK=1 Where msgId=? ";
		try {
			execSQL(sql,new String[]{msgId});
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * 更新当前用户指定msgId的数据为已读
	 * @param msgId:如果是0，则修改所有未读信息
	 */
	public void updateReadStatus( String msgId,int hasRead){
		String sql = "Update "+TABLE_NAME+" set hasRead=1 Where myUID='"+getUserNo()+"' and msgId='"+sqlText(msgId)+"' ";
		if("0".equals(msgId)){
			sql = "Update "+TABLE_NAME+" set hasRead=1 Where myUID='"+getUserNo()+"' and hasRead=0 ";
		}
		try {
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * 取得未读信息的ID,取一批修改
	 * @param chatToUserNo
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getNoReadMsg(String chatToUserNo){
		// Received (type 2) messages from the peer to this user that are still unread, with _id
		// and msgId for each.
		String sql = "Select _id,msgId from ChatMsgList Where myUID='"+getUserNo()+"'   and type=2 and hasRead=0 and sendUser='"+sqlText(chatToUserNo)+"' and recUser='"+getUserNo()+"' ";
		return findList(sql);
	}
	/**
	 * 看看是否需要重新发送后面的消息,如果没有就不需要.
	 * @return 如果存在，就返回最小的ID,只是查询工作
	 */
	public String chkNeedResendMsg(String chatToUserNo){
		// Earliest unread message this user sent to the peer; min() yields one row, so limit 20
		// has no effect here.
		String sql = "Select min(_id) from ChatMsgList Where myUID='"+getUserNo()+"' and type=1   and hasRead=0 and sendUser='"+getUserNo()+"'  and recUser='"+sqlText(chatToUserNo)+"' limit 20";
		String minId = getValue(sql);
		debug(minId);
		if(isEmpty(minId)){
			minId=null;
		}else{//找到指定的序号
			// The earliest unread id is returned only if something came after it: a later message
			// from the peer, or else a later message of ours the peer has read; with neither, null
			// is returned.
			sql = "Select * from ChatMsgList Where myUID='"+getUserNo()+"' and _id>"+minId+"  and sendUser='"+sqlText(chatToUserNo)+"' and recUser='"+getUserNo()+"' ";
			String res = getValue(sql);
			if(!isNotEmpty(res)){
				sql = "Select * from ChatMsgList Where myUID='"+getUserNo()+"' and _id>"+minId+" and sendUser='"+getUserNo()+"' and recUser='"+sqlText(chatToUserNo)+"' and hasRead=1 ";
				res = getValue(sql);
				if(!isNotEmpty(res)){
					minId = null;
				}
			}
		}
		return minId;
	}
	/**
	 * 取得需要重发的消息
	 * @param chatToUserNo
	 * @param minId
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getNeedResendMsg(String chatToUserNo,String minId){
		// minId is inserted unquoted, so it must be a numeric _id such as chkNeedResendMsg
		// returns; at most 20 rows come back.
		String sql = "Select * from ChatMsgList Where myUID='"+getUserNo()+"' and _id>="+minId+"   and type=1 and hasRead=0 and sendUser='"+getUserNo()+"'  and recUser='"+sqlText(chatToUserNo)+"' limit 20";
		return findList(sql);
	}
	/**
	 * 删除当前用户的所有聊天记录
	 */
	public void clearAllMsg(){
		String sql = "Delete from ChatMsgList  Where myUID='"+getUserNo()+"' ";
		try {
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}
	
	/**
	 * 取得没有接收到的信息，直接重发就可以了...
	 * @param chatToUserNo
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getNeedResendMsg(String chatToUserNo){
		// Uses hasRec rather than hasRead and treats NULL as 0, so rows never confirmed as
		// received count as pending.
		String sql = "Select min(_id) from ChatMsgList Where myUID='"+getUserNo()+"'  and sendUser='"+getUserNo()+"'   and recUser='"+sqlText(chatToUserNo)+"'  and ifnull(hasRec,0)=0 ";
		//执行获取最小的id
		String minId = getValue(sql);
		debug(minId);
		// Returns null, not an empty list, when nothing is pending.
		if(isEmpty(minId)){	return null;  }
		sql = "Select * from ChatMsgList  Where myUID='"+getUserNo()+"'  and _id>="+minId+" and sendUser='"+getUserNo()+"'   and recUser='"+sqlText(chatToUserNo)+"'  and ifnull(hasRec,0)=0  limit 20";
		return findList(sql);
	}

	/**
	 * 取得消息的有效类型
	 * @param message
	 * @return
	 */
	private int getSoundTypeValue(String message) {
		int imgSoundType;
		// Checks run in this order and the first match wins, so a message passing both the image
		// and audio tests is typed 1.
		if(ChatProtocol.isImgFile(message)){
			 imgSoundType = 1;
		}else if(ChatProtocol.isAudioFile(message)){
			imgSoundType = 2;
		}else if(ChatProtocol.isMapPos(message)){
			imgSoundType = 3;
		}else if(ChatProtocol.isVideoFile(message)){
			imgSoundType = 4;
		}else{
			imgSoundType = 0;
		}
		return imgSoundType;
	}
	/**
	 * 取得最后的时间差,如果没有，就是很大的一个数,9999
	 * @param sendUser
	 * @param recUser
	 * @return
	 */
	public int getDiffTime(String sendUser,String recUser){
		// 9999 stands for no previous message or an unparsable date; it exceeds 60, so the
		// caller's running total resets.
		int res = 9999;
		String sLastDate = getLastDate(sendUser, recUser);
		Date _lastDate;
		if(!isEmpty(sLastDate)){
			try {
				_lastDate = DateUtils.parseDateTime(sLastDate);
			} catch (ParseException e) {
				error(e);
				return res;
			}
			long diff = DateUtils.getDiffSecond(DateUtils.now(),_lastDate);
			res = (int)diff;
		}
		return  res;
	}
	/**
	 * 取得当前用户最后的聊天记录时间修改时间
	 * 
	 * @param sendUser
	 * @param recUser
	 * @return 最后聊天时间，没有则为空
	 */
	private String getLastDate(String sendUser,String recUser){
		// Newest row by _id in either direction between the two users, so both sides of a
		// conversation share one timeline.
		String sql = "Select modifyDate from "+TABLE_NAME+" Where myUID='"+getUserNo()+"'  and ( (sendUser='"+sqlText(sendUser)+"' and recUser='"+sqlText(recUser)+"') " +
		"    or (recUser='"+sqlText(sendUser)+"' and sendUser='"+sqlText(recUser)+"')  )   order by _id desc limit 1";
		return getValue(sql);
	}
	/**
	 * 取得最后累计的时间
	 * @param sendUser
	 * @param recUser
	 * @return
	 */
	public int getLastSumTime(String sendUser,String recUser){
		String sql = "Select sumTime from "+TABLE_NAME+" Where myUID='"+getUserNo()+"'  and ( (sendUser='"+sqlText(sendUser)+"' and recUser='"+sqlText(recUser)+"') " +
		"    or (recUser='"+sqlText(sendUser)+"' and sendUser='"+sqlText(recUser)+"')  )   order by _id desc limit 1";
		String value = getValue(sql);
		// 0 when the pair has no row; a non-numeric stored value makes Integer.valueOf throw.
		return (value!=null&&value.length()!=0 )? Integer.valueOf(value) :0 ;
	}
	/**
	 * 取得信息中的音频播放时间,数字串
	 * @param msg
	 * @return
	 */
	private int getAudioPlayTime(String msg) {
		String res = ChatProtocol.getAudioTimes(msg);
		// An empty or non-numeric duration yields 0 instead of failing the insert.
		if(isEmpty(res))return 0;
		int i = 0;
		try {
			i = Integer.valueOf(res);
		} catch (Exception e) {
			Lg.error(e);
		}
		return i;
	}
	/**
	 * 实现iif函数
	 * @param b
	 * @param v1
	 * @param v2
	 * @return
	 */
	private int iif(boolean b,int v1,int v2){
		if(!b){
			return v2;
		}
		return v1;
	}
	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String sqlText(String value){
		// Doubles single quotes so a value such as it's stays inside its SQL literal as it''s;
		// null is returned unchanged.
		return value==null?null:value.replace("'", "''");
	}
	Yst_Pager pager;
	/**
	 * Rows per page for getData.
	 */
	public int mPageSize = 20;
	public List<ChatMsgBean> getData(String toChatUserNo,String toMD5ID,int pageIndex) {
		List<ChatMsgBean> res = new ArrayList<ChatMsgBean>();
		String sqlWhere;
		// Without an MD5 id the peer is matched by user number in sendUser/recUser; with one, by
		// fromMD5User/toMD5User against this user's own MD5 id.
		if(isEmpty(toMD5ID)){ //用户长度为0
			 sqlWhere = "myUID='"+getUserNo()+"' and   ( ( sendUser='"+sqlText(toChatUserNo)+"' and recUser='"+getUserNo()+"' ) or    ( recUser='"+sqlText(toChatUserNo)+"'  and sendUser='"+getUserNo()+"') ) ";
		}else{
			 sqlWhere = "myUID='"+getUserNo()+"' and   ( ( fromMD5User='"+sqlText(toMD5ID)+"' and toMD5User='"+getMyMD5UID()+"' ) or    ( toMD5User='"+sqlText(toMD5ID)+"'  and fromMD5User='"+getMyMD5UID()+"') ) ";
		}
		// The pager is built on every call with the where clause of the current peer.
		pager  = new Yst_Pager(TABLE_NAME, "_id", sqlWhere, "_id desc", mPageSize);
		// The pager is given "_id desc" as its order, so each page is fetched newest first.
		String sql = pager.getSql(pageIndex);
		List<HashMap<String, String>> list = findList(sql);
		for (HashMap<String, String> maps : list) {
			String _id = db.getFieldValue(maps, "_id");
			String msgId = db.getFieldValue(maps, "msgId");
			String sendUser = db.getFieldValue(maps, "sendUser");
			String recUser = db.getFieldValue(maps, "recUser");
			String message = db.getFieldValue(maps, "message");
			String type = db.getFieldValue(maps, "type");
			String sendOK = db.getFieldValue(maps, "sendOK");
			String diffTime = db.getFieldValue(maps, "diffTime");
			String sumTime = db.getFieldValue(maps, "sumTime");
			String imgSoundType = db.getFieldValue(maps, "imgSoundType");
			String soundTime = db.getFieldValue(maps, "soundTime");
			String modifyDate = db.getFieldValue(maps, "modifyDate");
			String isGoods = db.getFieldValue(maps, "isGoods");
			String fromMD5User = db.getFieldValue(maps, "fromMD5User");
			String toMD5User = db.getFieldValue(maps, "toMD5User");
			int iSumTime=0;
			// sumTime goes through Integer.valueOf only when present; the other numeric columns
			// use strToInt.
			if(isNotEmpty(sumTime))iSumTime=Integer.valueOf(sumTime);
			ChatMsgBean bean = new ChatMsgBean(strToInt(_id), msgId, sendUser, recUser, message, strToInt(type), strToInt(sendOK), strToInt(diffTime), strToInt(imgSoundType), strToInt(soundTime), modifyDate, 0, iSumTime, strToInt(isGoods), fromMD5User, toMD5User);
			res.add(bean);
		}
		//排序
		Collections.sort(res, new Comparator<ChatMsgBean>() {
			@Override
			public int compare(ChatMsgBean first, ChatMsgBean second) {
				return first._id-second._id;
			}
		});

		return res;
	}
	/**
	 * 取得最后一个信息
	 * @param toChatUserNo
	 * @param toMD5ID
	 * @return
	 */
	public ChatMsgBean getLastBean(String toChatUserNo,String toMD5ID){
		ChatMsgBean res = null;
		String sqlWhere;
		if(isEmpty(toMD5ID)){ //用户长度为0
			 sqlWhere = "myUID='"+getUserNo()+"' and   ( ( sendUser='"+sqlText(toChatUserNo)+"' and recUser='"+getUserNo()+"' ) or    ( recUser='"+sqlText(toChatUserNo)+"'  and sendUser='"+getUserNo()+"') ) ";
		}else{
			 sqlWhere = "myUID='"+getUserNo()+"' and   ( ( fromMD5User='"+sqlText(toMD5ID)+"' and toMD5User='"+getMyMD5UID()+"' ) or    ( toMD5User='"+sqlText(toMD5ID)+"'  and fromMD5User='"+getMyMD5UID()+"') ) ";
		}
		// Same peer filter as getData; limit 1 on descending _id means the loop runs at most once,
		// and null means no history.
		String sql = "Select * from "+TABLE_NAME+" Where "+sqlWhere+" order by _id desc limit 1";
		List<HashMap<String, String>> list = findList(sql);
		for (HashMap<String, String> maps : list) {
			String _id = db.getFieldValue(maps, "_id");
			String msgId = db.getFieldValue(maps, "msgId");
			String sendUser = db.getFieldValue(maps, "sendUser");
			String recUser = db.getFieldValue(maps, "recUser");
			String message = db.getFieldValue(maps, "message");
			String type = db.getFieldValue(maps, "type");
			String sendOK = db.getFieldValue(maps, "sendOK");
			String diffTime = db.getFieldValue(maps, "diffTime");
			String sumTime = db.getFieldValue(maps, "sumTime");
			String imgSoundType = db.getFieldValue(maps, "imgSoundType");
			String soundTime = db.getFieldValue(maps, "soundTime");
			String modifyDate = db.getFieldValue(maps, "modifyDate");
			String isGoods = db.getFieldValue(maps, "isGoods");
			String fromMD5User = db.getFieldValue(maps, "fromMD5User");
			String toMD5User = db.getFieldValue(maps, "toMD5User");
			int iSumTime=0;
			if(isNotEmpty(sumTime))iSumTime=Integer.valueOf(sumTime);
			res = new ChatMsgBean(strToInt(_id), msgId, sendUser, recUser, message, strToInt(type), strToInt(sendOK), strToInt(diffTime), strToInt(imgSoundType), strToInt(soundTime), modifyDate, 0, iSumTime, strToInt(isGoods), fromMD5User, toMD5User);
		}
		return res;
	}


}
