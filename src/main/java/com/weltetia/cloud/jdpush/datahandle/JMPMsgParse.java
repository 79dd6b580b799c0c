/*
 * Parses messages from the push connection as JSON and acts on the opcode in their "o" field. SMSG
 * messages go to the ordinary-message handler. OK and ERR replies carry a "reqid" that is looked
 * up in PendingRequests. The stored request's command decides the follow-up: saving the
 * registration id after login or register, updating tag state, or telling the app about success or
 * failure. The request is then removed. Replies whose reqid has no pending entry are ignored.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.builder.CommandMsgBuilder;
import com.weltetia.cloud.jdpush.builder.PushMsgBuilder;
import com.weltetia.cloud.jdpush.builder.RegistMsgBuilder;
import com.weltetia.cloud.jdpush.connect.PendingRequests;
import com.weltetia.cloud.jdpush.log.PushLog;
import com.weltetia.cloud.jdpush.model.RequestInfo;
import com.weltetia.cloud.jdpush.util.PackageUtil;
import com.weltetia.cloud.jdpush.util.PushBroadcaster;
import com.weltetia.cloud.jdpush.util.PushPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析推送消息
 *
 */
public class JMPMsgParse {
    private static final String TAG = JMPMsgParse.class.getSimpleName();
    
    /**
     * Shared success path for LOGN (innerRegist false) and REGX (innerRegist true). A present
     * "rid" is stored as the registration id. A register reply sends a register message to this
     * app, while a login reply goes to the login handler. If a "push_sdk_pid" is stored, a
     * pid-binding message is also broadcast to the stored service host.
     */
    private static void loginOrRegistManager2(Context context,JSONObject jo,boolean innerRegist)throws JSONException{
		PushLog.info(TAG, "loginOrRegistManager() isRegister "+innerRegist);
		if (jo.has("rid")) {
			String rid = jo.getString("rid");
			PushLog.info(TAG, "loginOrRegistManager() rid:"+rid);
			if (rid != null) {
				PushPrefs.put(context, "jd_push_registId", rid.toString());
				
				if(innerRegist){// 注册成功，返回消息
					CommandMsgBuilder commandMsgBuilder = new CommandMsgBuilder();	
					String registerMsg = commandMsgBuilder.buildRegisterMsg(rid.toString());
					sendToApp(context, registerMsg);
				}else{
					// 登陆成功
					 LoginResponseHandler.handle(context,jo);
				}
				String pid = PushPrefs.get(context, "push_sdk_pid", "");
				if (!TextUtils.isEmpty(pid)) {//存在pid
					// 绑定pid
					PushBroadcaster.send(context, "com.weltetia.push.msg.sendtojmp.action",
							PushMsgBuilder.buildPidMsg(context), PushPrefs.get(context, "servic_packagename", ""));
				}
			}
		}
		//判断服务所在应用是否为当前应用
		String packageName = PushPrefs.get(context, "servic_packagename", "");
		// Runs whether or not "rid" was present. When this app is the stored service host, it
		// sends a registration message on the command action and then a heartbeat.
		if (PackageUtil.getPackageName(context).equals(packageName)){
			PushLog.info(TAG, "CommonUtil.getPackageName(context).equals(packageName) is true");
			RegistMsgBuilder registMsgBuilder = new RegistMsgBuilder();
			String registMsg = registMsgBuilder.buildRegistMsg(context);
			PushBroadcaster.send(context, "com.weltetia.push.msg.sendtosdkreceiver.action",
					registMsg, null);
			HeartbeatHandler.sendHeartbeat(context, true);
		}
    }
    
	/**
	 * Broadcasts msg on the app message action, passing this app's own package name.
	 */
	private static void sendToApp(Context context, String msg){
		PushBroadcaster.send(context, "com.weltetia.push.app.msg.receiver.action",
				msg, PackageUtil.getPackageName(context));
	}

	@SuppressWarnings("static-access")
	public final void parseMsg(Context context, String message) throws JSONException{
		PushLog.info(TAG, "parse jmpMsg, msg:"+message);
		
		if (!TextUtils.isEmpty(message)) {
			JSONObject jo = new JSONObject(message);
			String opCode = null;
			// A missing "o" leaves opCode null, which the isEmpty check below treats like an empty
			// opcode.
			if(jo.has("o")){
				opCode = jo.getString("o");
			}
			if (!TextUtils.isEmpty(opCode)) {
				if (opCode.equals("SMSG")) {// 普通消息
					PushLog.info(TAG, "JMP msg opcoede is SMSG");
					try{
						// Exceptions from SmsgHandler are caught here, so they do not reach the
						// caller.
						SmsgHandler handle=new SmsgHandler();
						handle.handle(context, message);
					}catch(Exception e){
						e.printStackTrace();
					}
				} else if (opCode.equals("OK")) {// 完成，根据reqid取出存有的请求
					PushLog.info(TAG, "JMP msg opcoede is OK");
					if (jo.has("reqid")) {
						String reqid = jo.getString("reqid");
						// An unknown or already removed reqid gives null. A late or duplicate
						// reply is therefore skipped, and nothing is removed.
						RequestInfo request = PendingRequests.get(reqid);
						if (request != null) {
							if ("LOGN".equals(request.getCommand())) {
								loginOrRegistManager2(context, jo, false);
							} else if ("REGX".equals(request.getCommand())) {
								loginOrRegistManager2(context, jo, true);
							} else if ("ATAG".equals(request.getCommand())) {
								PushLog.info(TAG, "addTagSuccess is OK");
								TagHandler.onAddTagSuccess();
								CommandMsgBuilder CommandMsgBuilder = new CommandMsgBuilder();
								String addTagMsg = CommandMsgBuilder.buildAddTagMsg();
								sendToApp(context, addTagMsg);
							} else if ("RTAG".equals(request.getCommand())) {
								PushLog.info(TAG, "removeTagSuccess is OK");
								TagHandler.onRemoveTagSuccess();
								CommandMsgBuilder CommandMsgBuilder = new CommandMsgBuilder();
								String removeTagMsg = CommandMsgBuilder.buildRemoveTagMsg();
								sendToApp(context, removeTagMsg);
							} else if ("BPID".equals(request.getCommand())) {
								PushLog.info(TAG, "bundlPidSuccess is OK");
								// A bad "pid" value is only logged, so the bind-pid message is
								// still sent to the app.
								if (jo.has("pid")) {
									try {
										PushPrefs.put(context, "pid", jo.getString("pid"));
									} catch (JSONException e) {
										PushLog.error(TAG, e.getMessage());
									}
								}
								CommandMsgBuilder CommandMsgBuilder = new CommandMsgBuilder();
								String bindPidMsg = CommandMsgBuilder.buildBindPidMsg();
								sendToApp(context, bindPidMsg);
							} else if ("STOP".equals(request.getCommand())) {
								PushLog.info(TAG, "stopPidPushSuccess is OK");
								// Clearing "push_sdk_pid" means later login or register replies no
								// longer broadcast a pid binding, because that step needs a
								// non-empty pid.
								PushPrefs.put(context, "push_sdk_pid", "");
								CommandMsgBuilder CommandMsgBuilder = new CommandMsgBuilder();
								String stopPidMsg = CommandMsgBuilder.buildStopPidMsg();
								sendToApp(context, stopPidMsg);
							} else if ("RTAP".equals(request.getCommand())
									|| "STAD".equals(request.getCommand())
									|| "RTAD".equals(request.getCommand())) {

							}

							// Removal happens for every command, including those with no
							// follow-up, so each reqid is acted on only once.
							PendingRequests.remove(reqid);// 删除request列表中已经成功的客户端请求
						}
					}
				} else if (opCode.equals("ERR")) {
					PushLog.info(TAG, "JMP msg opcoede is ERR");
					if (jo.has("reqid")) {
						String reqid = jo.getString("reqid");
						RequestInfo request = PendingRequests.get(reqid);
						if (request != null) {
							// errCode stays null when the reply has no "err" field, and it is
							// passed as null to the error message builders.
							String errCode = null;
							if (jo.has("err")) {
								errCode = jo.getString("err");
							}
							// login error
							if ("LOGN".equals(request.getCommand())) {
							} else if ("REGX".equals(request.getCommand())) {
							} else if ("ATAG".equals(request.getCommand())) {
								// addTag error
								CommandMsgBuilder CommandMsgBuilder = new CommandMsgBuilder();
								String errorAddTagMsg = CommandMsgBuilder.buildAddTagErrorMsg(errCode);
								sendToApp(context, errorAddTagMsg);
							} else if ("RTAG".equals(request.getCommand())) {
								// removeTag error
								CommandMsgBuilder CommandMsgBuilder = new CommandMsgBuilder();
								String errorRemoveTagMsg = CommandMsgBuilder.buildRemoveTagErrorMsg(errCode);
								sendToApp(context, errorRemoveTagMsg);
							}
							// As on success, the entry is removed whatever the command, so a later
							// reply with the same reqid is ignored.
							PendingRequests.remove(reqid);// 删除request列表中已经错误的客户端请求
						}
					}
				}
			}
		}
	}
}
