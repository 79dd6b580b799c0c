/*
 * Parses a downstream JSON reply to a service request into a TcpDownAskResult whose AskResultData
 * holds the routing outcome, an optional Waiter and a Group. parse applies the header from
 * BaseMessage.parse first, then reads the "data" object, which may be a nested object or a string
 * holding JSON. Each int or boolean field is read inside its own try, so one malformed value is
 * logged and left at its default without losing the others.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

/**
 * 下行消息，漏斗结果返回
 */
public class TcpDownAskResult extends BaseMessage {

	private static final long serialVersionUID = 1L;
	
	private static final String TAG = "TAG";

	/**
	 * These are the values chatCode can take, but chatCode itself is kept as text, so matching it
	 * needs its string or parsed form.
	 */
	public static final int ChatCode_Online = 1;// 在线
	public static final int ChatCode_OfflineMsg = 2; // 留言
	public static final int ChatCode_URL = 3; // url跳转
	public static final int ChatCode_Lineup = 4; // 展示排队
	public static final int ChatCode_NoService = 5;// 不提供服务

	@Override
	public BaseMessage parse(String json) {
		Log.d(TAG, "parse() ------>," + json);
		TcpDownAskResult ret = null;
		ret = new TcpDownAskResult();
		// The header is handed to copyBaseField before the body is read, so this step still
		// happens when the body parse below fails.
		ret.copyBaseField(ret, super.parse(json));
		try {
			JSONObjectProxy job = new JSONObjectProxy(json);
			JSONObjectProxy jobBody = null;
			// If neither form yields an object, jobBody stays null and the first read below fails.
			// The outer catch then logs it, and the result keeps only an empty AskResultData.
			try {
				jobBody = job.getJSONObject("data");
			} catch (Exception e) {
				String bodyJson = job.getStringOrNull("data");
				if (!TextUtils.isEmpty(bodyJson)) {
					jobBody = new JSONObjectProxy(bodyJson);
				}
			}
			ret.data = new AskResultData();
			ret.data.chatCode = jobBody.getStringOrNull("chatCode");
			ret.data.canChat = jobBody.getStringOrNull("canChat");
			ret.data.leaveMsg = jobBody.getStringOrNull("leaveMsg");
			ret.data.lineup = jobBody.getStringOrNull("lineup");
			ret.data.sid = jobBody.getStringOrNull("sid");
			ret.data.lineupType = jobBody.getStringOrNull("lineupType");
			ret.data.lineupNo = jobBody.getStringOrNull("lineupNo");
			ret.data.waitNo = jobBody.getStringOrNull("waitNo");
			ret.data.muid = jobBody.getStringOrNull("muid");
			ret.data.url = jobBody.getStringOrNull("url");

			// The waiter lookup tolerates a missing key; in that case data.waiter stays null,
			// which toString checks for.
			JSONObjectProxy waiterBody = jobBody.getJSONObjectOrNull("waiter");
			if (waiterBody != null) {
				ret.data.waiter = new Waiter();
				ret.data.waiter.userName = waiterBody
						.getStringOrNull("userName");
				ret.data.waiter.id = waiterBody.getStringOrNull("id");

				try {
					// A missing or non-numeric groupId is logged and leaves groupId at 0.
					ret.data.waiter.groupId = waiterBody.getIntOrNull("groupId");
				} catch (Exception e) {
					Log.e(TAG, "异常:", e);
				}
			}

			// Unlike the waiter lookup, this uses getJSONObject. If that call throws, the outer
			// catch ends the parse, leaving a default Group while the fields read earlier, waiter
			// included, stay set.
			ret.data.group = new Group();
			JSONObjectProxy jobGroup = jobBody.getJSONObject("group");
			try {
				ret.data.group.allocateModel = jobGroup.getIntOrNull("allocateModel");
			} catch (Exception e) {
				Log.e(TAG, "异常:", e);
			}
			ret.data.group.serverTip = jobGroup.getStringOrNull("serverTip");
			ret.data.group.offlineTip = jobGroup.getStringOrNull("offlineTip");
			ret.data.group.welcomes = jobGroup.getStringOrNull("welcomes");
			try {
				ret.data.group.id = jobGroup.getIntOrNull("id");
			} catch (Exception e) {
				Log.e(TAG, "异常:", e);
			}
			ret.data.group.name = jobGroup.getStringOrNull("name");
			ret.data.group.leaveMsg = jobGroup.getStringOrNull("leaveMsg");
			
			try {
				ret.data.group.secondOp = jobGroup.getIntOrNull("secondOp");
			} catch (Exception e) {
				Log.e(TAG, "异常:", e);
			}
			try {
				ret.data.group.seq = jobGroup.getIntOrNull("seq");
			} catch (Exception e) {
				Log.e(TAG, "异常:", e);
			}
			try {
				ret.data.group.shunt = jobGroup.getBooleanOrNull("shunt");
			} catch (Exception e) {
				Log.e(TAG, "异常:", e);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		return ret;
	}

	/**
	 * Set by parse, and stays null only when the failure comes before the holder is created, for
	 * example when JSONObjectProxy cannot be built from json.
	 */
	public AskResultData data;

	public static class AskResultData implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * 常量说明：可取参数及含义 常量 值 描述 1 在线 可转人工 2 留言 留言状态 3 URL URL跳转 4 Lineup 展示排队 5
		 * NoService 不提供服务
		 */
		public String chatCode;
		/**
		 * true 可以进入对话 false 不能进入对话
		 */
		public String canChat;
		/**
		 * 离线留言提示语
		 */
		public String leaveMsg;
		/**
		 * 是否在当前排队组 true 在排队组中 false 不在排队组中
		 */
		public String lineup;

		/**
		 * 会话id 唯一
		 */
		public String sid;

		/**
		 * 排队类型 队列名称
		 */

		public String lineupType;

		/**
		 * 排队顺序
		 */
		public String lineupNo;
		/**
		 * 等待时间
		 */
		public String waitNo;

		/**
		 * 用户编号
		 */
		public String muid;

		/**
		 * URL返回的地址
		 */
		public String url;
		/**
		 * 分配排队组
		 */
		public Group group;

		/**
		 * 接待客服
		 */

		public Waiter waiter;

		/**
		 * Group is not printed, and the three waiter fields are appended after the closing bracket
		 * only when waiter is set.
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Body [chatCode = " + chatCode + ", " + "canChat = "
					+ canChat + ", " + "leaveMsg = " + leaveMsg + ", "
					+ "lineup = " + lineup + ", " 
					+ "name = " + sid + ", "
					+ "lineupType = " + lineupType + ", " 
					+ "lineupNo = " + lineupNo + ", " 
					+ "waitNo = " + waitNo + ", " 
					+ "muid = " + muid + ", " 
					+ "url = " + url
					+ "]");
			if(waiter!=null){
				sb.append(	",waiter.userName"+waiter.userName + ",waiter.id"+waiter.id+",waiter.groupId"+
						waiter.groupId);
			}
			return sb.toString();
		}
	}
	/**
	 * Filled only when the reply contains a waiter object; groupId keeps 0 when it cannot be read.
	 */
	public static class Waiter implements Serializable {
		private static final long serialVersionUID = -2361985104127154805L;
		public  String userName;
		public String id;
		public int groupId;
	}

	/**
	 * 排队组信息
	 */
	public static class Group implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * 分配客服模式 1：依次排队 2：同时接待 0:不排队
		 */
		public int allocateModel;

		/**
		 * 服务时提示语
		 */
		public String serverTip;

		/**
		 * 离线时提示语
		 */
		public String offlineTip;

		/**欢迎语***/
		public String welcomes;
		/**
		 * 组id
		 */
		public int id;

		/**
		 * 组名
		 */
		public String name;
		/**
		 * 配置的离线留言提示语
		 */
		public String leaveMsg;

		/**
		 * 二次邀评参数: 0:关闭二次邀评 1：开启二次邀评
		 */
		public int secondOp;

		public int seq;

		/**
		 * shunt 是否分流: false关闭 true开启
		 */
		public boolean shunt;

		@Override
		public String toString() {
			return "Group [allocateModel = " + allocateModel + ", "
					+ "serverTip = " + serverTip + ", " + "offlineTip = "
					+ offlineTip + ", " + "id = " + id + ", " 
					+ "name = " + name + ", "
					+ "leaveMsg = " + leaveMsg + ", " + "secondOp = "
					+ secondOp + ", " + "seq = " + seq + ", " 
					+ "shunt = " + shunt +"]";
		}
	}

}
