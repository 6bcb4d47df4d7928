/*
 * Central list of broadcast codes: one action string plus integer type codes that createIntent
 * packs into an Intent under the extra key "type". A sender broadcasts that Intent, and a receiver
 * filters on ACTION and then branches on the int, so codes are told apart only by their numeric
 * value. The class also holds four mutable static flags and a URL string that any code can read or
 * overwrite.
 */
package com.welvonor.eopen.broadcast;

import android.content.Intent;

public class BroadcastDefine {
	/**
	 * 广播的 Action
	 */
	public static final String ACTION = "com.welvonor.eopen.broadcast";
	
	/**
	 * Boxed and not final: they start true and are shared process-wide, so a change made in one
	 * place is seen by every reader until something sets it back.
	 */
	public static Boolean IS_ONCLICK = true;
	public static Boolean IS_ONLONGCLICK = true;
	public static Boolean IS_Detail_ONLONGCLICK = true;
	public static Boolean IS_Detail_ONCLICK = true;
	
	/**
	 * Not final, so any code can replace it at run time and every later reader sees the new value.
	 */
	public static String WX_INTRO = "http://www.shop-helper.example/shopwei.php?a=wxfind&c=helper";
	
	/**
	 * Leading zeros add nothing: 0x000000001 is 1 and 0x00000000A is 10. Values are grouped by
	 * feature rather than in numeric order, so a new code should take a value not already used
	 * anywhere in this class.
	 */
	public static final int TYPE_GOODS_ON = 0x000000001;
	public static final int TYPE_GOODS_OUT = 0x000000002;
	public static final int TYPE_GOODS_WAITE = 0x000000003;
	public static final int TYPE_QUICK = 0x000000004;
	public static final int TYPE_GRID = 0x000000005;
	public static final int TYPE_USER = 0x000000006;
	public static final int TYPE_QUICK_ADDRESS = 0x000000007;
	public static final int TYPE_DOWN_REFRESH = 0x000000008;
	public static final int TYPE_UP_REFRESH = 0x000000009;
	public static final int TYPE_GOODS_REFRESH = 0x00000000A;
	public static final int ADAPTER_REFRESH = 0x000000067;
	
	
	/**
	 * 0x00000002A is 42 and 0x00000002B is 43; receivers only ever see these decimal ints.
	 */
	public static final int TYPE_TAB_SHOW = 0x00000002A;
	public static final int TYPE_TAB_DISMISS = 0x00000002B;
	
	public static final int TYPE_TOPIC_REFRESH = 0x000000029;
	
	public static final int TYPE_GO_TOPIC = 0x000000028;
	
	public static final int TYPE_TOPIC_YES = 0x000000027;
	
	public static final int TYPE_CLASSIFY_YES = 0x000000026;
	
	public static final int TYPE_ATME_YES = 0x000000024;
	public static final int TYPE_ATME_NO = 0x000000025;
	
	public static final int TYPE_CLASSIFY_GOODS_REFRESH = 0x00000002C;
	
	public static final int TYPE_ORDER_REFRESH = 0x00000002D;
	
	public static final int TYPE_HANDPICK_REFRESH = 0x00000002E;
	
	public static final int TYPE_REFUND_REFRESH = 0x00000002F;
	
	public static final int TYPE_GROUPON_REFRESH = 0x000000047;
	
	//相册上传图片
	public static final int TYPE_IMG = 0x000000066;
	
	public static final int TYPE_HP_PIC = 0x000000011;
	public static final int TYPE_HP_BG = 0x000000012;
	public static final int TYPE_HP_NICKNAME = 0x000000013;
	public static final int TYPE_HP_SEX = 0x000000014;
	public static final int TYPE_HP_MOTTO = 0x000000015;
	
	public static final int TYPE_MY_USERNAME = 0x000000016;
	public static final int TYPE_MY_SAFE = 0x000000017;
	public static final int TYPE_MY_REALNAME = 0x000000018;
	public static final int TYPE_MY_EMAIL = 0x000000019;
	
	public static final int TYPE_WX_PAY = 0x00000001A;
	public static final int TYPE_WX_ERROR = 0x00000001C;
	
	public static final int TYPE_MSG_READ = 0x00000001D;
	
	public static final int TYPE_FINISH_QUICKBUY = 0x00000001E;
	public static final int TYPE_FINISH_QUICK = 0x00000001F;
	public static final int TYPE_FINISH_MAIN = 0x000000020;
	public static final int TYPE_FINISH_SPLASH = 0x000000021;
	public static final int TYPE_FINISH_SCREEN = 0x000000022;
	public static final int TYPE_FINISH_SELECT = 0x000000023;
	
	public static final int TYPE_SHOP_NAME = 0x00000000E;
	public static final int TYPE_SHOP_DES = 0x00000000F;
	public static final int TYPE_SHOP_CONTACT = 0x000000010;
	
	
	public static final int TYPE_NONE = 0x000000065;
	
	/**
	 * 0x42 is 66 and 0x43 is 67; the chat and contact codes that follow fill 0x3c to 0x46.
	 */
	public static final int IM_ORDER = 0x000000042;             //订单管理单个修改
	public static final int IM_PRODUCT = 0x000000043;           //商品管理修改
	public static final int CHAT_GROUP_NAME = 0x00000003c;      //群组名称修改广播
	public static final int CHAT_GROUP_MEMBER = 0x00000003d;    //群组成员变动广播
	public static final int TYPE_GROUP_CHAT_QUERY_REFRESH = 0x00000003e;    //更新群组广播
	public static final int TYPE_IM_CHAT_UPDATENICK = 0x00000003f;    //群组修改自己群昵称广播
	public static final int TYPE_IM_CONVERSATION = 0x000000040;
	public final static int TYPE_CONTACT_PARTER = 0x000000041;    //联系人新增好友广播
	public static final int CHAT_YES_NEWPATNER = 0x000000044;      //新增好友
	public static final int CHAT_NO_NEWPATNER = 0x000000045;      //新增好友
	
	public static final int NEWPATNER_REFRESH = 0x000000046;      //新增好友刷新数据
	
	public static final int TYPE_CLASS_GoodsManageFragment = 0x00000002F;
    public static final int TYPE_CLASS_ProductSearchActivity = 0x000000030;
    public static final int TYPE_CLASS_ClassifyProductSearchActivity = 0x000000031;
    public static final int TYPE_CLASS_ClassifyGoodsActivity = 0x000000032;
    public static final int TYPE_CLASS_ShopMainActivity = 0x000000033;
    public static final int TYPE_CLASS_CustomerManagerActivity = 0x000000034;
    public static final int TYPE_CLASS_REPAIT_ADDRESS = 0x000000035;
    public static final int TYPE_CLASS_REPAIT_ACCOUNT = 0x000000036;
	/**
	 * 创建 Action 为 com.welvonor.eopen.broadcast ， key 为 type 的 Intent
	 *
	 * @param type
	 * 		广播的 type
	 */
	public static Intent createIntent(int type) {
		// Each call builds a new Intent with only the action set, so delivery depends on receivers
		// registered for ACTION. For example, createIntent(TYPE_TAB_SHOW) carries the int 42 under
		// "type", and a receiver must read it back with that same key.
		Intent intent = new Intent(BroadcastDefine.ACTION);
		intent.putExtra("type", type);
		return intent;
	}
}
