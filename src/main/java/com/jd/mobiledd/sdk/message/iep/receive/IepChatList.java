/*
 * A message type whose JSON body is a list of chat entries. Each entry keeps an id, counters,
 * status values, avatar, timestamp, text, names and a list of brands, with each field filled from
 * the JSON key named in its JsonFieldName annotation.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonFieldName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IepChatList extends IepBaseMessage {

	@JsonFieldName(name="body")
	public ArrayList<Body> body;
	
	public static class Body implements Serializable {
		
		@JsonFieldName(name = "id")
		public String id;
		
		@JsonFieldName(name = "type")
		public int type;
		
		@JsonFieldName(name = "unReadMsgNum")
		public int unReadMsgNum;
		
		@JsonFieldName(name = "msgStaus")
		public int msgStaus;
		
		@JsonFieldName(name = "avatar")
		public String avatar;
		
		@JsonFieldName(name = "ts")
		public long ts;
		
		@JsonFieldName(name = "text")
		public String text;
		
		/**
		 * Starts as null, unlike the other fields, which take their type's default.
		 */
		@JsonFieldName(name = "cs")
		public CharSequence cs = null;

		@JsonFieldName(name = "datetime")
		public String datetime;
		
		@JsonFieldName(name = "avatarLocal")
		public String avatarLocal;
		
		@JsonFieldName(name = "status")
		public int status;
		
		@JsonFieldName(name = "nickname")//昵称信息
		public String nickname;
		
		@JsonFieldName(name = "brandName")//品牌信息
		public String brandName;
		
		@JsonFieldName(name = "venderName")//供应商信息
		public String venderName;
		
		@JsonFieldName(name = "brands")//供应商品牌信息
		public ArrayList<Brands> brands;

        /**
         * Two entries are equal when their ids are equal, so ArrayList contains, indexOf and
         * remove on body find entries by id. The entry equals is called on must have a non-null
         * id, or a NullPointerException is thrown. A non-Body argument falls back to identity
         * comparison.
         */
        @Override
        public boolean equals(Object o) {
            if(o instanceof Body){
                return id.equals(((Body)o).id);
            }else{
                return super.equals(o);
            }
        }
    }
	
	/**
	 * Holds only the brand name string under the key "brandName".
	 */
	public static class Brands implements Serializable{

		@JsonFieldName(name ="brandName")
		public String brandName;
		
	}
}
