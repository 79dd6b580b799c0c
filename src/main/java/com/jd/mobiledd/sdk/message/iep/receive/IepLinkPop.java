/*
 * A message type whose body tells whether a chat can start, whether a message can be left, queue
 * details (lineup, waitNo, lineupType, lineupNo), a chatCode and sid, a muid and url, and the
 * group and waiter involved. Body, Waiter and Group are nested serializable holders, and every one
 * of their fields has an explicit JSON key through JsonFieldName. The toString methods chain, so
 * printing the message prints the body and, inside it, the waiter.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonFieldName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

public class IepLinkPop extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	/** TAG. */
	private static final String TAG = IepLinkPop.class.getSimpleName();
	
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
        
        @JsonFieldName(name = "url")
        public String url;
        
        @JsonFieldName(name = "waiter")
        public Waiter waiter;


		/**
		 * Prints the waiter through Waiter.toString. The group is not printed at all.
		 */
		@Override
		public String toString() {
			return "Body [chatCode=" + chatCode + ", canChat=" + canChat
					+ ", leaveMsg=" + leaveMsg + ", lineup=" + lineup
					+ ", sid=" + sid + ", lineupType=" + lineupType
					+ ", lineupNo=" + lineupNo + ", waitNo=" + waitNo
					+ ", muid=" + muid + ", url=" + url + ", waiter=" + waiter
					+ "]";
		}

        
	}
	public static class Waiter implements Serializable{
        private static final long serialVersionUID = -2361985104127154805L;
        @JsonFieldName(name = "userName")
	    public String userName;
        
        /**
         * id is a long here, while IepRequestService.Waiter keeps id as a String, so the two
         * waiter types cannot take each other's id values directly.
         */
        @JsonFieldName(name = "id")
        public long id;
        
        @JsonFieldName(name = "groupId")
        public int groupId;

        @Override
        public String toString() {
            return "Waiter [userName=" + userName + ", id=" + id + ", groupId="
                    + groupId + "]";
        }
	    
	    
	}
	
	public static class Group implements Serializable{
        private static final long serialVersionUID = 1L;
        @JsonFieldName(name = "id")
	    public int id;
        @JsonFieldName(name = "venderId")
	    public int venderId;
        @JsonFieldName(name = "name")
	    public String name;
        @JsonFieldName(name = "seq")
	    public int seq;
        @JsonFieldName(name = "serverTip")
	    public String serverTip;
        @JsonFieldName(name = "consultFree")
	    public boolean consultFree;
        @JsonFieldName(name = "leaveMsg")
	    public boolean leaveMsg;
        /**
         * welcomes, offlineTip, serveBeginTime and serveEndTime are kept as the raw strings from
         * the JSON; nothing here parses them.
         */
        @JsonFieldName(name = "welcomes")
	    public String welcomes;
        @JsonFieldName(name = "offlineTip")
	    public String offlineTip;
        @JsonFieldName(name = "serveBeginTime")
	    public String serveBeginTime;
        @JsonFieldName(name = "serveEndTime")
	    public String serveEndTime;
        @JsonFieldName(name = "waiterSeq")
        public String waiterSeq;

	    
	}
	

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label printed is "IepRequestService", so log lines from this type carry that name
		// rather than IepLinkPop.
		return "IepRequestService [body=" + body + ", code=" + code + ", msg="
				+ msg + ", type=" + type + "]";
	}
}
