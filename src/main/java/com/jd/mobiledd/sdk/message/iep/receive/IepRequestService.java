/*
 * A message type whose body carries the chat availability, queue, group, waiter and vender data
 * for a service request, plus four string fields (scene, feedId, pluginId, productId). Body fields
 * use JsonFieldName for their JSON keys. Waiter and Group fields have no such annotation, and
 * neither do those four Body strings. Printing the message prints the body, and the waiter's
 * fields are appended only when a waiter is present.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonFieldName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

public class IepRequestService extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	/** TAG. */
	private static final String TAG = IepRequestService.class.getSimpleName();
	
	@JsonFieldName(name = "body")
	public Body body;

	
	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;

        @JsonFieldName(name = "canChat")
		public boolean canChat;
		
        @JsonFieldName(name = "group")
		public Group group;

        @JsonFieldName(name = "leaveMsg")
		public boolean leaveMsg;
        
        @JsonFieldName(name = "lineup")
		public boolean lineup;
        
        @JsonFieldName(name = "waitNo")
		public int waitNo;
        
        @JsonFieldName(name = "chatCode")
		public int chatCode;
        
        @JsonFieldName(name = "sid")
		public String sid;
        
        @JsonFieldName(name = "lineupType")
		public String lineupType;
        
        @JsonFieldName(name = "lineupNo")
		public int lineupNo;
        
        @JsonFieldName(name = "muid")
        public String muid;
        
        @JsonFieldName(name = "venderId")
        public int venderId ;
        
        @JsonFieldName(name = "url")
        public String url;
        
        @JsonFieldName(name = "waiter")
        public Waiter waiter;
        
        /**
         * These four fields have no JsonFieldName annotation, unlike the Body fields above them.
         */
        public String scene;
        public String feedId;
        public String pluginId;
        public String productId;

		@Override
		public String toString() {
		    StringBuffer sb = new StringBuffer();
		    // The value printed after "name=" is sid, and group and venderId are not printed.
		    sb.append("Body [chatCode=" + chatCode + ", canChat=" + canChat
                    + ", leaveMsg=" + leaveMsg + ", lineup=" + lineup
                    + ", name=" + sid + ", lineupType=" + lineupType
                    + ", lineupNo=" + lineupNo + ", waitNo=" + waitNo
                    + ", muid=" + muid + ", url=" + url + "]");
		    if(waiter != null){
		        // The waiter part is added after the closing bracket, with no separator between
		        // label and value. For example, groupId 3 prints as ",waiter.groupId3".
		        sb.append(",waiter.userName"+waiter.userName+",waiter.id"+waiter.id+",waiter.groupId"+waiter.groupId);
		    }
		    return sb.toString();
		}

        
	}
	public static class Waiter implements Serializable{
        private static final long serialVersionUID = -2361985104127154805L;
	    public String userName;
        
        /**
         * id is a String here, unlike the long id in IepLinkPop.Waiter.
         */
        public String id;
        
        public int groupId;

	}
	
	public static class Group implements Serializable{
        private static final long serialVersionUID = 1L;
	    public int id;
	    public String name;
	    public boolean leaveMsg;
	    public String offlineTip;
	    public int seq;
        public String welcomes;
	    public String serverTip;
	    public int secondOp;

        /**
         * allocateModel and shunt appear in this Group's toString; welcomes is a field but is not
         * printed.
         */
        public int allocateModel;
        public boolean shunt;

        @Override
        public String toString() {
            return "Group [allocateModel=" + allocateModel + ", serverTip="
                    + serverTip + ", offlineTip=" + offlineTip + ", id=" + id
                    + ", name=" + name + ", leaveMsg=" + leaveMsg
                    + ", secondOp=" + secondOp + ", seq=" + seq + ", shunt="
                    + shunt + "]";
        }


	}
	

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "IepRequestService [body=" + body + ", code=" + code + ", msg="
				+ msg + ", type=" + type + "]";
	}
}
