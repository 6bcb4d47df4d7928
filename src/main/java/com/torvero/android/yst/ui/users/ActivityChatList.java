package com.torvero.android.yst.ui.users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.libs.pullView.RefreshBase;
import com.torvero.android.yst.ui.chat.ActivityChat;
import com.torvero.android.yst.ui.users.adapter.ChatUserListAdapter;
import com.torvero.android.yst.ui.utils.NetCheck;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.app.RegServer;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.RoundProgressDialog;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.xmpp.ChatProtocol;

import java.util.ArrayList;
import java.util.List;

public class ActivityChatList extends Activity implements View.OnClickListener{
	ListViewEx mListView;
	ChatUserListAdapter mServiceChatListAdapter;
	private ChatUserListDao mChatUserListDao = new ChatUserListDao(this);
	private RegServer reg = new RegServer(this);
	/**
	 * The network callback is created during field initialization, before onCreate runs, so it
	 * must not touch views.
	 */
	private NetCheck netchk = new NetCheck(this,getNetCallback());
	List<ChatUserListBean> mList = new ArrayList<>();
	public ActivityChatList() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_serviceusers"));
		// The API is initialized before listeners are registered and before the bind message is
		// sent.
		if(!YoukeApi.getInstance(this).hasInit()){
			YoukeApi.getInstance(this).onAppStart("");
		}
		initViews();
		initListView();
		regListener();
		if (!reg.hasReg()) {
			checkReg();
		} else {
			loadData();
		}
		// This bind message is paired with the unbind message sent in onDestroy.
		String msg = "{\"type\":\"bind\",\"data\":{\"sendToUser\":\"\",\"kind\":\"android\"}}";
		YoukeApi.getInstance(this).sendHideMsg("onoffline_server", msg);
		MarketingListDao.storeOpTime(this);
	}
	
	
	@Override
	public void onDestroy(){
		if(mServiceChatListAdapter !=null){
			mServiceChatListAdapter.freeeBmp();
		}
		
		
		// Listeners are removed before super.onDestroy so no callback reaches this finished
		// activity.
		YoukeApi.getInstance(this).removeMessageListener(mMessageListener);
		ListenerManager.getInstance().removeListenerMsgChg(mListener_Noti);
		netchk.unregListener();
		
		String msg = "{\"type\":\"unbind\",\"data\":{\"sendToUser\":\"\",\"kind\":\"android\"}}";
		YoukeApi.getInstance(this).sendHideMsg("onoffline_server", msg);
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		YoukeApi.getInstance(this).onResume();
	}
	@Override
	public void onPause(){
		YoukeApi.getInstance(this).onPause();
		super.onPause();
	}
	

	private void initViews() {
		((TextView)findViewById(getId("yst_comm_title"))).setText(getTitle());
		
		findViewById(getId("yst_btn_back")).setOnClickListener(this);

		findViewById(getId("yst_page_error")).setOnClickListener(this);
		netchk.init();
	}

	private int getId(String id) {
		return ResUtils.getId(getApplicationContext(), id);
	}

	private void initListView() {
		mListView =(com.torvero.android.yst.libs.pullView.ListViewEx) findViewById(getId("yst_listView"));

		// mServiceChatListAdapter 定义
		mList = getData();

		ChatUserListAdapter.ICallback_chat callback_ada = new ChatUserListAdapter.ICallback_chat() {

			@Override
			public void exec(ChatUserListAdapter.AdaWrap vAdaWrap, View view, ChatUserListBean info,
					int index) {
				onClickLisItemEvent(view, info, index);
			}
		};

		// Adding items to listview
		mServiceChatListAdapter = new ChatUserListAdapter(this, mList, callback_ada);
		// The adapter holds this exact mList instance. Code that changes the list mutates it in
		// place (clear/addAll, add, remove) and then calls notiChg, rather than assigning a new
		// list.
		mListView.getRefreshableView().setAdapter(mServiceChatListAdapter);

		mListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes updateNewData replace the list instead of appending to
				// it.
				mChatUserListDao.pageIndex = 1;
				loadData();
			}
		});
		
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
					long arg3) {
					debug(">>>>>pos="+pos+",arg3="+arg3);
					return false;
			}
		});
		
			registerForContextMenu(mListView);
		
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		Object listItem = mListView.getRefreshableView().getItemAtPosition(info.position);
		if(listItem instanceof ChatUserListBean){
			ChatUserListBean bean = (ChatUserListBean)listItem;
			debug(">>>>>pos="+bean.opID+","+bean.name);
			// Only rows backed by a ChatUserListBean get a menu item. Other positions show no
			// entry.
			menu.setHeaderTitle("选择用户删除");  
			menu.add(0, 1, 0, bean.opID+","+bean.name);  
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  
		
		Object listItem = mListView.getRefreshableView().getItemAtPosition(info.position);
		if(listItem instanceof ChatUserListBean){
			ChatUserListBean bean = (ChatUserListBean)listItem;
			debug(">>>>>pos="+bean.opID+","+bean.name);
			
			YoukeApi.getInstance(this).deleteRegUser(bean.opID, new ChatUserListDao.IDeleteUserMessage(){

				@Override
				public void onSucess() {
					
				}

				@Override
				public void onFailed(String errMsg) {
					
				}});
		}
		
		
		// The selection is always reported as consumed.
		return true;
	}
	
	
	private List<ChatUserListBean> getData() {
		return mChatUserListDao.loadData(mChatUserListDao.pageIndex,mPageSize,null);
	}

	final int mPageSize = 100;

	private ListenerManager.IListener_Noti mListener_Noti;
	protected void onClickLisItemEvent(View view, ChatUserListBean info, int index) {

		Intent intent = new Intent(this,
				com.torvero.android.yst.ui.chat.ActivityChat.class);
		intent.putExtra("no", info.openfireId);
		intent.putExtra("name", info.name);
		intent.putExtra("img", info.userPhoto);
		intent.putExtra("tell", info.tell);
		intent.putExtra("online", info.online);
		intent.putExtra("1", "1");
		intent.putExtra("touid", info.opID);

		startActivity(intent);

	}

	private NetCheck.INetCallback getNetCallback() {
		return new NetCheck.INetCallback(){

			@Override
			public void onNetError() {
			}

			@Override
			public void onLoginSucess() {
			}
			
		};
	}
	private void regListener() {
		// The network status and message listeners already held by ListenerManager are cleared
		// first, so only this activity's listeners are active.
		ListenerManager.getInstance().removeListenerNetworkStatus();
		netchk.regListener();
		
		ListenerManager.getInstance().addListenerMsgChg(mListener_Noti = new ListenerManager.IListener_Noti(){

			@Override
			public void notiChg(String... params) {
				// Only four-element notifications are handled: receiver, target opID, message text
				// and count flag.
				if(params.length == 4){
					String recUser = params[0];
					String toMD5Uid = params[1];
					String msg = params[2];
					String num = params[3];
					updateMsg(recUser,toMD5Uid, msg,num);
				}else{
					error("error: params length must be: 3");
				}
			}});
		
		ListenerManager.getInstance().removeMessageListener();
		YoukeApi.getInstance(this).addMessageListener(mMessageListener = new BaseApi.MessageListener() {

			@Override
			public void onSingleChatMsg(String sendUser,String sendMD5Id,String msgId, String msgBody,
					String msgDate, String fullMsg) {

				// Hidden protocol messages are dropped before the list is touched.
				if (isHideProtocol(sendUser,msgId,msgBody))
					return;

				if (mChatUserListDao.exists(sendUser)) {
					ChatUserListBean bean = mChatUserListDao.getUserBeanByOpID(sendMD5Id);
					// Duplicates are detected by openfireId, so a known user is not added twice.
					if(!existsBean(mList,bean))
						mList.add(bean);
					
					setOnlineUser(sendUser, true);
				} else {
					downUserAndNoti(sendUser, msgBody);
				}
			}

			@Override
			public void onGroupChatMsg(String sendUser,String sendGroupID,String packageId, String msgBody,
					String msgDate, String fullMsg) {

			}

			@Override
			public void onFailed(String packageId, String content) {
			}

			@Override
			public void onOtherMsg(String type,String from,String packageId, String msgBody,
					String msgDate, String fullMsg) {
				
				if("[在线]".equals(msgBody)){
					setOnlineUser(from, true);
				}else if("[离线]".equals(msgBody)){
					setOnlineUser(from, false);
				}else if("online_server_user".equals(from)){
					// messages from the online service user are ignored here
				}else{
					if("normal".equals(type)||"error".equals(type)||"headline".equals(type)){
						debug(from + " 发来其他类型消息:"+msgBody);
					}else{
						if(msgBody!=null&&msgBody.length()>0){
							debug(from + " 发来广播:"+msgBody);
						}else{
							debug("未知的其他消息:"+fullMsg);
						}
					}
				}
			}});
	}

	protected boolean isHideProtocol(String sendUser,String msgId, String msgBody) {
		return ChatProtocol.isHideProtocol(msgBody);
	}
	protected void downUserAndNoti(String sendUser, String msgBody) {
		error("下载不存在的客服:" + sendUser);
	}

	protected boolean existsBean(List<ChatUserListBean> mList, ChatUserListBean newBean) {
		for(ChatUserListBean bean:mList){
			if(bean.openfireId.equals(newBean.openfireId)){
				return true;
			}
		}
		return false;
	}
	
	protected synchronized void setOnlineUser(String sendUser,boolean online) {
		
		// The loop changes mList while iterating it, so the break after the move is required.
		// Continuing the iteration after the remove/add would fail with a
		// ConcurrentModificationException.
		for(ChatUserListBean bean:mList){
			if(bean!=null && bean.openfireId !=null){
				if(bean.openfireId.equals(sendUser)){
					if(online){
						bean.online = "1";
						mChatUserListDao.updateOnline(sendUser,true);
						
						// Online users move to the head of the list. Offline users go just after
						// the leading online run, computed after the bean is removed.
						mList.remove(bean);
						mList.add(0, bean);//移到top
					}else{
						bean.online = "0";
						mChatUserListDao.updateOnline(sendUser,false);
						
						mList.remove(bean);
						mList.add(getOffLineFirstIndex(), bean);//移到底下
					}
					break;
				}
			}
		}
		
		notiChg();
	}
	/**
	 * Counts the leading run of beans whose online flag is "1". For flags [1,1,0,1] this returns
	 * 2. If every bean is online it returns the list size, which is still a valid insertion index.
	 * An empty list gives 0.
	 */
	private int getOffLineFirstIndex() {
		int res = 0;
		for(ChatUserListBean bean:mList){
			res++;
			if(!"1".equals(bean.online)){
				res--;
				break;
			}
		}
		return res;
	}
	/**
	 * Only the bean whose opID equals toMD5Uid is updated. An empty msg keeps the previous
	 * lastMsg.
	 */
	protected void updateMsg(String recUser, String toMD5Uid, String msg,String num) {
		if(recUser.equals("online_server_user")){
			
		}else{
			String oldOnline = "";
			curBean = null;
			for(ChatUserListBean bean:mList){
				if(!bean.opID.equals(toMD5Uid))
					continue;
				curBean = bean;
				if(msg!=null&&msg.length()>0){
					bean.lastMsg = msg;
				}

				oldOnline = bean.online;
				// A count flag of "1" marks the user online and increments msgCnt, so "4" becomes
				// "5". A non-numeric count becomes "0", and any other flag clears the count.
				if("1".equals(num)){
					bean.online="1";
					try{
						int cnt = Integer.valueOf(bean.msgCnt);
						bean.msgCnt=(cnt+1)+"";
					}catch(Exception e){
						bean.msgCnt="0";
					}
				}else{
					bean.msgCnt="0";
				}
				break;
			}
			// curBean is a field, not a local, so the posted Runnable reads whatever it holds when
			// it runs on the UI thread.
			if(curBean!=null){
				final String voldOnline = oldOnline;
				runOnUiThread(new  Runnable (){
					@Override
					public void run() {
						// The bean is reordered only when its online flag actually changed in this
						// update. Otherwise only the adapter is refreshed.
						if(curBean!=null
								&&voldOnline!=null
								&&!voldOnline.equals(curBean.online)){
							mList.remove(curBean);
							if("1".equals(curBean.online)){
								mList.add(0, curBean);//移到top
							}else{
								mList.add(getOffLineFirstIndex(), curBean);//移到底下
							}
						}
						debug("--end--更新消息列表!");
						notiChg();
					}
					
				});
			}
		}
	}
	ChatUserListBean curBean = null;
	private BaseApi.MessageListener mMessageListener;
	private RoundProgressDialog mRoundProgressDialog;
	
	@Override
	public void onClick(View v) {
		if (v.getId() == getId("yst_btn_back")) {
			finish();
		}else if(v.getId() == getId("yst_page_error")){
			netchk.connectAgain();
		}
	}

	// =================加载数据
	private void loadData() {
		mChatUserListDao.loadData(new Yst_BaseDao.IDaoCallback() {
			
			public void exec(boolean ok, Object obj) {
				// The loading dialog is hidden only once registration exists. The pull-to-refresh
				// indicator is always stopped.
				if(reg.hasReg()){
					hideDailogLoading();
				}
				if(mListView!=null)
					mListView.onRefreshComplete();
				updateNewData(ok);
				if(!ok){
					error(""+obj);
					System.out.println(""+obj);
				}
			}
		});
	}

	protected void updateNewData(boolean ok) {
		// On page 1 the list is replaced only when the load succeeded, returned rows and differs
		// from what is shown. A failed or empty load keeps the current rows.
		if(mChatUserListDao.pageIndex == 1){//是第一页,要清除已加载列表
			if(ok){
				List<ChatUserListBean> newDataList = mChatUserListDao.loadData(mChatUserListDao.pageIndex,mPageSize,null);
				if(newDataList !=null&&newDataList.size()>0){
					if(hasChg(newDataList,mList)){
						mList.clear();
						mList.addAll(newDataList);
						notiChg();
					}
				}
			}
		}else{
			// Later pages are appended with duplicates skipped, and the adapter is notified even
			// when nothing was added.
			List<ChatUserListBean> newDataList = mChatUserListDao.loadData(mChatUserListDao.pageIndex,mPageSize,null);
			if(newDataList !=null&&newDataList.size()>0){
				addToList(mList,newDataList);
				notiChg();
			}else{
				notiChg();
			}
		}
	}
	/**
	 * Appends each new bean whose openfireId is not already present, keeping the existing order.
	 */
	private void addToList(List<ChatUserListBean> mList, List<ChatUserListBean> newDataList) {
		boolean exists = false;
		for(ChatUserListBean bean1 : newDataList){
			exists = false;
			for(ChatUserListBean bean2 : mList){
				if(bean1.openfireId.equals(bean2.openfireId)){
					exists = true;
					break;
				}
			}
			if(!exists){
				mList.add(bean1);
			}
		}
		
	}

	private void notiChg() {
		mServiceChatListAdapter.notifyDataSetChanged();
	}

	// true if the lists differ in size, in the fields of beans with the same opID, or in their opIDs
	private boolean hasChg(List<ChatUserListBean> list1, List<ChatUserListBean> list2) {
		if(list1 ==null||list2==null||list1.size() != list2.size())
			return true;
		for(ChatUserListBean bean1:list1){
			for(ChatUserListBean bean2:list2){
				if(bean1.opID.equals(bean2.opID)){
					if(!bean1.openfireId.equals(bean2.openfireId)
							||!bean1.name.equals(bean2.name)
							||!bean1.online.equals(bean2.online)
							||!bean1.userPhoto.equals(bean2.userPhoto)){
						error("有变化:"+bean1.openfireId+","+bean1.name+","+bean1.userPhoto + "      :"+bean2.name+","+bean2.userPhoto);
						return true;//有变化,则修改了bean,则刷新列表
					}
				}
			}
		}
		
		for(ChatUserListBean bean1:list1){
			boolean exists = false;
			for(ChatUserListBean bean2:list2){
				if(bean1.opID.equals(bean2.opID)){
					exists = true;
					break;
				}
			}
			if(!exists){
				error("不存在:"+bean1.openfireId+","+bean1.name+","+bean1.userPhoto);
				return true;//有变化,则修改了bean,则刷新列表
			}
		}
		
		return false;
	}

	private void checkReg() {
		final ActivityChatList list = this;
		// The Handler is created on the UI thread, so handleMessage runs there. It rechecks hasReg
		// itself, so timeouts and exceptions end the same way as a plain result.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!reg.hasReg()) {
					hideDailogLoading();
					showMsg(getResources().getString(ResUtils.getStringId(list, "yst_regfailed")));
				} else {
					loadData();
				}
			}
		};

		// Polls registration once a second, for at most 30 tries, which is about 30 seconds.
		new Thread() {
			@Override
			public void run() {
				try {
					int cnt = 0;
					while (cnt++ < 30) {
						Thread.sleep(1000);
						if (reg.hasReg()) {
							break;
						}
					}

					handler.sendMessage(handler.obtainMessage(0, null));
				} catch (Exception e) {
					Lg.error(e);
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
			}
		}.start();
	}

	protected boolean isEmpty(String msg) {
		return StringUtils.isEmpty(msg);
	}

	protected boolean isNotEmpty(String msg) {
		return !isEmpty(msg);
	}

	public void showDailogLoading(Context context, String msg) {

		// A single dialog is reused, and only its message changes on later calls.
		if (mRoundProgressDialog == null) {
			mRoundProgressDialog = RoundProgressDialog.getInstance(context, msg, true, null);
		} else {
			mRoundProgressDialog.setMessage(msg);
		}

		if (!mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.show();
		}
	}

	public void hideDailogLoading() {
		if (mRoundProgressDialog != null && mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.cancel();
		}
	}

	protected void showMsg(String string) {
		ToastUtils.show(this, string);
	}
	protected void debug(String msg) {
		Lg.debug(getClass().getSimpleName()+">>  "+msg);
	}
	protected void error(String msg) {
		Lg.error(getClass().getSimpleName()+">>  "+msg);
	}
	
	protected void error(Exception e) {
		Lg.error(e);
	}
}
