/*
 * Registers the device with the server when no login id and password are stored yet, then logs in
 * and schedules a delayed load of marketing data. regToServer checks the stored credentials on the
 * calling thread and runs registration on a worker thread. The worker reports the outcome through
 * a Handler bound to the calling thread's Looper. The already-registered path restarts the
 * connection service if needed. Both paths load marketing data after a delay, and only the
 * fresh-registration path also sends a hidden unbind message.
 */
package com.torvero.yst.api.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvero.android.yst.YoukeApi;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.RegisterDeviceToServerDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.service.Yst_NetworkChangeService;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.xmpp.XmppLogin;

public class RegServer {
	/**
	 * Message codes the worker sends to the handler: 0 when credentials were already stored, 1
	 * after a registration attempt, including one that threw.
	 */
	private static final int HAS_REG = 0;
	private static final int NO_REG = 1;
	Context context;
	RegisterDeviceToServerDao daoRegDev;
	public RegServer(Context context){
		this.context=  context;
		daoRegDev = new RegisterDeviceToServerDao(context);
		if(Const.comId==null||Const.comId.length()==0){
			YoukeApi.getInstance(context).initKey(); //重新初始化...
		}
	}
	public void regToServer(){
		// Created on the calling thread, so handleMessage runs on that thread's Looper; calling
		// regToServer from a thread without a Looper makes this constructor throw.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==HAS_REG){ //如果已经注册了.
					// Starts the network-change service only when there is neither a login nor one
					// in progress, so it is not started while a connection exists or is being
					// made.
					if(!XmppLogin.getInstance(context).hasLogin()&&!XmppLogin.getInstance(context).isLogining()){  //如果连接失败，则重新连接
						try {
							System.out.println("RegServer/startConnServer...");
							context.startService(new Intent(context,Yst_NetworkChangeService.class));
						} catch (Exception e) {
							Lg.error(e);
						}
					}

					loadMarketingWait10Sec(1);



					String userName = XmppLogin.getInstance(context).getLoginId();
					if(Const.debug)daoRegDev.saveLog("login",userName);    //保存服务端记录
				}else if(msg.what==NO_REG){ //如果未注册...
					// Also reached when exec threw, because the catch sends NO_REG; empty
					// credentials are then reported as a registration failure.
					if(StringUtils.isEmpty(daoRegDev.ret_username)||StringUtils.isEmpty(daoRegDev.ret_password)){
						System.out.println("注册失败，请检查app_key是否正确!");
						Log.e("youke", "注册失败，请检查app_key是否正确!");
					}else{
						login(daoRegDev.ret_username,daoRegDev.ret_password);
						loadMarketingWait10Sec(0);
						if(Const.debug)daoRegDev.saveLog("reg",daoRegDev.ret_username);    //保存服务端记录
					}
				}
			}

		};
		// Read on the calling thread before the worker starts, so the worker only chooses between
		// registering and reporting.
		final boolean reg = hasReg();
		new Thread(){
			@Override
			public void run() {
				try {
					if(!reg){  //如果未注册...
						daoRegDev.exec();   //注册，保存UserID,密码...到本地。
						handler.sendEmptyMessage(NO_REG);   //是否建立连接，并开始加载营销数据
					}else{
						handler.sendEmptyMessage(HAS_REG);   //是否建立连接，并开始加载营销数据
					}
				} catch (Exception e) {
					Lg.error(e);
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(NO_REG,e.toString()));
				}
			}

		}.start();

	}
	/**
	 * 延迟等待后才加载营销数据
	 */
	protected void loadMarketingWait10Sec(final int type) {
		/*
		 * 1.如果连接成功：直接加载营销数据，2.不成功，则继续等待10秒数据，如果连接了，则加载数据。3.如果没有连接，则继续等待20S，再加载数据.
		 */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Tests stored login id and password, not the live connection; loadMarket thus
				// runs at 5 s if they exist, else at 16 s (5+11), else at 37 s (16+21) regardless.
				if(!hasReg()){

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!hasReg()){

								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										 loadMarket(type);
									}
								},21000);// 等待20秒后，在加载数据

							}else{
								loadMarket(type);
							}

						}
					},11000);  //等待10秒后，在加载数据

				}else{  //如果已经连接
					loadMarket(type);
				}

			}
		},5000);  //延迟等待5秒



	}
	/**
	 * 加载营销数据
	 */
	protected void loadMarket(int type) {
		//加载营销...
		MarketingListDao dao_mark = new MarketingListDao(context);
		dao_mark.loadData(new Yst_BaseDao.IDaoCallback() {
			@Override
			public void exec(boolean sucess, Object result) {
				if(Const.debug){
					daoRegDev.saveLog("url",String.format("action=marketingList&viIden=%s&comId=%s&guestId=%s,Result=%s",Const.vilden,Const.comId,Const.sta_userNo,""));    //保存日志
				}
			}
		});
		//发送隐藏消息...
		if(type==0)YoukeApi.getInstance(context).sendHideMsg("onoffline_server","{\"type\":\"unbind\",\"data\":{\"sendToUser\":\"\",\"kind\":\"android\"}}");
	}


	public boolean hasReg(){
		String userName = XmppLogin.getInstance(context).getLoginId();
		String userPassword = XmppLogin.getInstance(context).getLoginPwd();
		return  !StringUtils.isEmpty(userName) && !StringUtils.isEmpty(userPassword);  //有密码和ID就算是有注册了.
	}
	private void login(String username,String password){
		// Skipped without notice when BaseApi.instance is not set; both login outcomes are only
		// logged.
		if(BaseApi.instance!=null){
			BaseApi.instance.login(username, password, null, new BaseApi.LoginListener() {
				@Override
				public void onSucess() {
					Lg.debug("sucess login to server");
				}

				@Override
				public void onFailed(int status, String errMsg) {
					Lg.debug(errMsg);
				}
			});
		}
	}
}
