/*
 * Sends in-game purchase requests from the native game layer to one of three carrier billing SDKs,
 * chosen by the SIM's subscriber ID prefix, and reports each outcome back. order stores the item
 * id in the shared curorder field and posts it to the main-thread handler built in onCreate. The
 * handler picks ordery, Worder or Egameorder from the IMSI prefix, and each of these maps the id
 * to that SDK's billing code. Each SDK result path ends in callBack, which moves to the GL thread
 * and passes curorder with a 1/0 status to either a named NDK message target or the native
 * callBackForBuy. onCreate must run before order or deleteFrame, because handler, context and imsi
 * are set there.
 */
package com.mitatix.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;

import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Cocos2dxActivity {

	/**
	 * Carrier variant kept in softVersion; only Soft_Aiyouxi is ever tested, when the handler
	 * answers message 101.
	 */
	public static final int Soft_Nomal = 0;//正常版本
	public static final int Soft_Jidi = 1;//移动
	public static final int Soft_Wow = 2;//沃
	public static final int Soft_Aiyouxi= 3;//爱游戏，电信
	
	/**
	 * Ids 10 to 12 share one switch with ids 1–9 and 15 in all three order methods; ids 13 and 14
	 * have no case, so they start no payment and get no callback.
	 */
	public static final int Pay_Roles1 = 10;//角色1
	public static final int Pay_Roles2 = 11;//角色2
	public static final int Pay_Roles3 = 12;//角色3
	
	/**
	 * Static so that deleteFrame can reach it; it stays null until onCreate runs, so posting
	 * through it before then throws NullPointerException.
	 */
	public static Handler handler;// 用于处理消息的Handler
	
	private static GameInterface.IPayCallback payCallback = null;
	/**
	 * Item id from the latest order call. Every SDK result reports this value rather than the
	 * SDK's own index, so if a second order comes before the first finishes, both results carry
	 * the newer id.
	 */
	public static int curorder = 0;
	private static PayResultListener mListener = null ;
	
	private Context context;
	
	public void callBackMusic(boolean gamesound){
		callBackForMusic(gamesound);
	}
	
	/**
	 * When non-null, results go as a JSON message to this NDK target instead of to the native
	 * callBackForBuy.
	 */
	protected String cCallBack = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	System.out.println("初始化 PayActivity");
        // context must be set before getIMSI, which reads the telephony service through it.
        context = this;
        imsi = getIMSI();
        // The prefixes are mobile country code 460 plus a network code. An IMSI that matches none
        // of them, including getIMSI's fallback string, leaves softVersion at its default
        // Soft_Jidi and skips Egame initialisation.
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
				|| imsi.startsWith("46007") || imsi.startsWith("46008") || imsi.startsWith("46009")) {
			softVersion = Soft_Jidi;//移动
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			softVersion = Soft_Wow;//联通
		}else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
			softVersion = Soft_Aiyouxi;//电信
			System.out.println("初始化 爱游戏");
			// The Egame SDK and CheckTool are initialised only for these prefixes, which are the
			// same ones that route orders to Egameorder.
			EgamePay.init(this);
	        CheckTool.init(this);
			System.out.println("爱游戏初始化完毕");
		}
        mListener = new PayResultListener(this);
        // The GameInterface SDK is initialised whatever the carrier, and its music setting is then
        // passed straight to the native layer.
        GameInterface.initializeApp(this);
        //回调音频
        callBackMusic(GameInterface.isMusicEnabled());
        
        // resultCode 1 becomes status 1; 2 and any other code both become status 0. A toast then
        // shows the billing index with the outcome.
        payCallback = new GameInterface.IPayCallback() {
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
				String result = null;
				// 1：成功，2：失败，其余为取消
				switch (resultCode) {
				case 1:
					System.out.println("购买成功");
					result = "购买金币：[" + billingIndex + "] 成功！";
					callBack(curorder, 1);
					break;
				case 2:
					System.out.println("购买失败:"+billingIndex+",,obj:"+obj);
					result = "购买金币：[" + billingIndex + "] 失败！";
					callBack(curorder, 0);
					break;
				default:
					System.out.println("购买取消:"+billingIndex);
					result = "购买金币：[" + billingIndex + "] 取消！";
					callBack(curorder, 0);
					break;
				}

				Toast.makeText(PayActivity.this, result, Toast.LENGTH_SHORT)
						.show();
			}
		};

		// Created in onCreate, so it runs on the UI thread; SDK calls and dialogs started from it
		// begin there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// what 0 only shows the exit dialog; the else-if below needs what > 0, so no
				// payment follows.
				case 0: 
					exitGame();
					break;
				}
				// 101 is answered at once with no billing: status 1 only on the telecom variant.
				// For example, an IMSI starting 46003 gives callBack(101, 1), while 46001 gives
				// callBack(101, 0).
				if(msg.what == 101){
					if(softVersion == Soft_Aiyouxi){
						callBack(101, 1);
					}else{
						callBack(101, 0);
					}
					
				}else if (msg.what > 0) {
					// Tests the IMSI again rather than softVersion; these prefix sets match the
					// ones in onCreate.
					if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
							|| imsi.startsWith("46007") || imsi.startsWith("46008") || imsi.startsWith("46009")) {
						ordery(context, payCallback, msg.what);//移动
					} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
						Worder(msg.what);//联通
					} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
						Egameorder(msg.what);//电信
					} else {
						// No known prefix means only a dialog is shown and callBack is never
						// invoked, so the game layer gets no result for this order.
						AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
						builder.setTitle("提示");
						builder.setMessage("请插入电话卡");
						builder.setPositiveButton("确定", null);
						builder.show();
					}
				} 
			}
		};

    }
    private static native void callBackForMusic(boolean gamesound);
    private static native void callBackForBuy(int order,int issuccess);
    
    /**
     * Runs on the GL thread so native code is entered on the renderer's thread. The JSON path
     * sends only the status and drops order.
     */
    public void callBack(final int order,final int issuccess){//调用游戏层购买成功方法
    	runOnGLThread(new Runnable(){
			@Override
			public void run() {
				System.out.println("角色支付:"+issuccess);
				if(cCallBack!=null){
					JSONObject json = new JSONObject();
					try {
						json.put("status", issuccess);
					} catch (JSONException e) {
					}
					AndroidNDKHelper.SendMessageWithParameters(cCallBack, json);
				}else{
					callBackForBuy(order,issuccess);
				}
			}
    	});
    }
    
    /**
     * Posts what 0, which the handler turns into the exit confirmation dialog.
     */
    public static void deleteFrame() { // 发出退出游戏消息
		Message msg = Message.obtain();
		msg.what = 0;
		handler.sendMessage(msg);

	}
	
	/**
	 * Chooses the GameInterface billing code for id and passes the callback built in onCreate.
	 * With issecond false as set here, id 5 bills "010" and Pay_Roles1 bills "011".
	 */
	public void ordery(Context context,GameInterface.IPayCallback billingCallback,int id){
		System.out.println("移动 tag:"+id);
		boolean issecond = false;
		// An id with no case makes no billing call, so no result ever reaches callBack for it.
		switch (id) {
		case 1:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "024", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "001", null, billingCallback);
				}
			break;
		case 2:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "025", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "002", null, billingCallback);
				}
			break;
		case 3:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "026", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "003", null, billingCallback);
				}
			break;
		case 4:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "027", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "004", null, billingCallback);
				}
			break;
		case 5:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "033", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "010", null, billingCallback);
				}
			break;
		case 6:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "030", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "007", null, billingCallback);
				}
			break;
		case 7:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "031", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "008", null, billingCallback);
				}
			break;
		case 8:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "032", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "009", null, billingCallback);
				}
			break;
		case 9:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "028", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "005", null, billingCallback);
				}
			break;
		case Pay_Roles1:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "034", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "011", null, billingCallback);
				}
			break;
		case Pay_Roles2:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "035", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "012", null, billingCallback);
				}
			break;
		case Pay_Roles3:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "036", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "013", null, billingCallback);
				}
			break;
		case 15:
				if (issecond) {
					GameInterface.doBilling(PayActivity.this, 2, 2, "029", null, billingCallback);
				}else{
					GameInterface.doBilling(PayActivity.this, 2, 2, "006", null, billingCallback);
				}
			break;
		}
	}
	
	/**
	 * Uses the same id-to-code table as ordery, sent through the Utils singleton with mListener as
	 * the result listener; with isSecond false, tag 9 pays "005".
	 */
	public void Worder(int tag){
		System.out.println("联通 tag:"+tag);
		System.out.println("Worder tag:"+tag);
		boolean isSecond = false;
		switch (tag) {
		case 1:
				if (isSecond) {
					Utils.getInstances().pay(context, "024", mListener);
				}else{
					Utils.getInstances().pay(context, "001", mListener);
				}
			break;
		case 2:
				if (isSecond) {
					Utils.getInstances().pay(context, "025", mListener);
				}else{
					Utils.getInstances().pay(context, "002", mListener);
				}
			break;
		case 3:
				if (isSecond) {
					Utils.getInstances().pay(context, "026", mListener);
				}else{
					Utils.getInstances().pay(context, "003", mListener);
				}
			break;
		case 4:
				if (isSecond) {
					Utils.getInstances().pay(context, "027", mListener);
				}else{
					Utils.getInstances().pay(context, "004", mListener);
				}
			break;
		case 5:
				if (isSecond) {
					Utils.getInstances().pay(context, "033", mListener);
				}else{
					Utils.getInstances().pay(context, "010", mListener);
				}
			break;
		case 6:
				if (isSecond) {
					Utils.getInstances().pay(context, "030", mListener);
				}else{
					Utils.getInstances().pay(context, "007", mListener);
				}
			break;
		case 7:
				if (isSecond) {
					Utils.getInstances().pay(context, "031", mListener);
				}else{
					Utils.getInstances().pay(context, "008", mListener);
				}
			break;
		case 8:
				if (isSecond) {
					Utils.getInstances().pay(context, "032", mListener);
				}else{
					Utils.getInstances().pay(context, "009", mListener);
				}
			break;
		case 9:
				if (isSecond) {
					Utils.getInstances().pay(context, "028", mListener);
				}else{
					Utils.getInstances().pay(context, "005", mListener);
				}
			break;
		case Pay_Roles1:
				if (isSecond) {
					Utils.getInstances().pay(context, "034", mListener);
				}else{
					Utils.getInstances().pay(context, "011", mListener);
				}
			break;
		case Pay_Roles2:
				if (isSecond) {
					Utils.getInstances().pay(context, "035", mListener);
				}else{
					Utils.getInstances().pay(context, "012", mListener);
				}
			break;
		case Pay_Roles3:
				if (isSecond) {
					Utils.getInstances().pay(context, "036", mListener);
				}else{
					Utils.getInstances().pay(context, "013", mListener);
				}
			break;
		case 15:
				if (isSecond) {
					Utils.getInstances().pay(context, "029", mListener);
				}else{
					Utils.getInstances().pay(context, "006", mListener);
				}
			break;
		}
	}
	
	public void Egameorder(int tag){
		System.out.println("电信 tag:"+tag);
		System.out.println("ordery tag:" + tag);
		// priority is always sms; toolsAlias is added only for a known tag, for example tag 15
		// gives TOOL29.
		HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("priority", "sms");
		switch (tag) {
		case 1:
			payParams.put("toolsAlias", "TOOL24");
			break;
		case 2:
			payParams.put("toolsAlias", "TOOL25");
			break;
		case 3:
			payParams.put("toolsAlias", "TOOL26");
			break;
		case 4:
			payParams.put("toolsAlias", "TOOL27");
			break;
		case 5:
			payParams.put("toolsAlias", "TOOL33");
			break;
		case 6:
			payParams.put("toolsAlias", "TOOL30");
			break;
		case 7:
			payParams.put("toolsAlias", "TOOL31");
			break;
		case 8:
			payParams.put("toolsAlias", "TOOL32");
			break;
		case 9:
			payParams.put("toolsAlias", "TOOL28");
			break;
		case Pay_Roles1:
			payParams.put("toolsAlias", "TOOL34");
			break;
		case Pay_Roles2:
			payParams.put("toolsAlias", "TOOL35");
			break;
		case Pay_Roles3:
			payParams.put("toolsAlias", "TOOL36");
			break;
		case 15:
			payParams.put("toolsAlias", "TOOL29");
			break;
		}
		System.out.println("start pay");
		// If the tag was unmatched, the method ends here without calling callBack, so the game
		// layer hears nothing.
		if (payParams.containsKey("toolsAlias")) {
			// 只有匹配到计费代码时才发起支付
			Pay(payParams);
		}
	}
	
	/**
	 * 触发支付调用
	 * 
	 * @param payParams
	 */
	private void Pay(HashMap<String, String> payParams) {
		System.out.println("电信开始支付");
		// Each of the three outcomes reports curorder. Failure and cancel both map to status 0,
		// and errorInt is only logged.
		EgamePay.pay(this, payParams, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				System.out.println("支付成功");
				callBack(curorder, 1);
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				System.out.println("支付失败errorInt:"+errorInt);
				callBack(curorder, 0);
			}

			@Override
			public void payCancel(Map<String, String> params) {
				System.out.println("支付失败");
				callBack(curorder, 0);
			}
		});
	}
	
	/**
	 * curorder is set before posting so that the result callbacks report this id. An id of 0 opens
	 * the exit dialog instead of a purchase.
	 */
	public void order(int id) {
			 curorder = id;
			// 发消息
			Message msg = Message.obtain();
			msg.what = id; // 通过这一来区别 发的是哪个 消息
			handler.sendMessage(msg);
	}
	
	/**
	 * The positive button, labelled cancel, only dismisses the dialog; the neutral confirm button
	 * finishes the activity and then ends the process with System.exit(0).
	 */
	private void exitGame() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认退出吗？");
		builder.setPositiveButton("取消", null);
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayActivity.this.finish();
						System.exit(0);
					}
				});
		builder.show();
	}
	
	private String imsi = null;
	/**
	 * Stays at this value when the IMSI matches none of the prefixes in onCreate.
	 */
	protected int softVersion = Soft_Jidi;
	/**
	 * Returns a fixed string that starts with no 460 prefix when no subscriber ID is available, so
	 * the later startsWith checks never see null.
	 */
	public String getIMSI(){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId()!=null?tm.getSubscriberId():"0000000000000";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle events go to both the Utils and Egame SDKs whatever the carrier, not only to
		// the one in use.
		Utils.getInstances().onResume(this);
		EgameAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		Utils.getInstances().onPause(this);
		EgameAgent.onPause(this);
	}

}
