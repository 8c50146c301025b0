/*
 * Java side of the native component frame. Loading the class loads four native libraries.
 * InitializeFrame passes this object to the native frame, which delivers notifications through
 * executeCallback to the registered UICallbackListener. The other methods wrap one native call
 * each and log its result, and ExecuteCommand turns the native string reply into a code plus
 * output data.
 */
package com.norrovan.app.common;

import com.norrovan.core.utils.Log;

import java.io.File;

public class CspPlatform
{
	/**
	 * Assigned before the native init call, because executeCallback forwards every notification to
	 * it.
	 */
	private UICallbackListener uiListener;
	/**
	 * Set only when native init returns 0; UninitializeFrame calls into native code only when it
	 * is set, and nothing in this class clears it.
	 */
	private boolean bInit = false;
	/**
	 * Inner class, so each result is created through a CspPlatform instance.
	 */
	class ExecuteResult
	{
		public int rtnCode;
		public String strOutData;
		public int getRtnCode() {
			return rtnCode;
		}
		public void setRtnCode(int rtnCode) {
			this.rtnCode = rtnCode;
		}
		public String getStrOutData() {
			return strOutData;
		}
		public void setStrOutData(String strOutData) {
			this.strOutData = strOutData;
		}
	}
	
	/*
	 * java 反射对应方法
	 */
	private void executeCallback(String comId, int cmdId, String strData)
	{
		Log.v("CspPlatform--------->executeCallback", "comId=" + comId + " cmdId=" + cmdId + " strData=" + strData);
		// Runs on whatever thread the native side calls from.
		uiListener.OnMessageNotify(comId, cmdId, strData);
	}
	
	/*
	 * 初始化
	 */
	public int InitializeFrame(UICallbackListener uiListener) {
		this.uiListener= uiListener;
		// The native side receives this instance so that it can call back into executeCallback.
		int rtn = CpfInitializeFrame(this);
		Log.v("CspPlatform--------->InitializeFrame", "rtn=" + rtn);
		if(rtn==0){
			bInit = true;
		}
		return rtn;
	}
	
	/*
	 * 反初始化
	 */
	public int UninitializeFrame() {
		// Without a successful init, 0 is returned and the native frame is left untouched.
		int rtn=0;
		if(bInit){
			rtn = CpfUninitializeFrame();
		}
		Log.v("CspPlatform--------->UninitializeFrame", "rtn=" + rtn);
		return rtn;
	}
	
	public int LoadSharedCom(File file, String comName){
		// The library is looked up in a lib folder beside the given file. Example: file /a/b/c
		// with comName libCspGroupCom gives /a/b/lib/libCspGroupCom.so.
		String path =new File(file.getParent(),"lib/" + comName+".so").getAbsolutePath();
		int rtn=CpfLoadSharedCom(path);
		Log.v("CspPlatform--------->LoadSharedCom", "rtn=" + rtn);
		return rtn;
	}
	
	public int UnloadCom(String comId){
		int rtn=CpfUnloadCom(comId);
		Log.v("CspPlatform--------->UnloadCom", "rtn=" + rtn);
		return rtn;
	}
	
	public ExecuteResult ExecuteCommand(String comId, int cmdId, String strData){
		String strRtn = CpfExecuteCommand(comId, cmdId, strData);
		Log.v("CspPlatform--------->ExecuteCommand", "strRtn=" + strRtn);
		ExecuteResult result = new ExecuteResult();
		// The reply is decoded in three ways: "0" is success with no data, "-1" or an all-digit
		// value above 0x20000001 becomes an error code, and anything else is returned as data with
		// code 0. Example: "536870914" gives rtnCode 0x20000002, while "{...}" is returned as
		// data.
		if(strRtn.equals("0")){
			result.setRtnCode(0);
			result.setStrOutData("");
		}
		else if(strRtn.equals("-1") || (strRtn.matches("\\d+") && Integer.parseInt(strRtn) > 0x20000001))
		{
			result.setRtnCode(Integer.parseInt(strRtn));
			result.setStrOutData("");
		}else
		{
			result.setRtnCode(0);
			result.setStrOutData(strRtn);
		}
		
		return result;
	}
	
	public int BoardcastCommand(int cmdId, String strData){
		int rtn=CpfBoardcastCommand(cmdId, strData);
		Log.v("CspPlatform--------->BoardcastCommand", "rtn=" + rtn);
		return rtn;
	}
	
	public int SubNotify(String comId, int cmdId){
		int rtn=CpfSubNotify(comId, cmdId);
		Log.v("CspPlatform--------->SubNotify", "rtn=" + rtn);
		return rtn;
	}
	
	public int UnsubNotify(String comId, int cmdId){
		int rtn=CpfUnsubNotify(comId,cmdId);
		Log.v("CspPlatform--------->UnsubNotify", "rtn=" + rtn);
		return rtn;
	}
	
	// JNI方法
	public native static int CpfInitializeFrame(CspPlatform platform);
	public native static int CpfUninitializeFrame();
	public native static int CpfLoadSharedCom(String path);
	public native static int CpfUnloadCom(String comId);
	public native static String CpfExecuteCommand(String comId, int cmdId, String strData);
	public native static int CpfBoardcastCommand(int cmdId, String strData);
	public native static int CpfExpressNotify(String comId, int cmdId, String strData);
	public native static int CpfSubNotify(String comId, int cmdId);
	public native static int CpfUnsubNotify(String comId, int cmdId);

	// 载入暴露的native库

	static{
		// Loaded once, in this order, when the class is initialised and before any native method
		// can run; a missing library throws UnsatisfiedLinkError at that point.
		System.loadLibrary("CspCommLog"); 
		System.loadLibrary("gloox"); 
		System.loadLibrary("CspXMPPS");
		System.loadLibrary("CspPlatform");
	}
}
