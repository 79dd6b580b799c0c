/*
 * Static helpers build outgoing chat-protocol messages and turn incoming JSON text back into typed
 * messages. Outgoing builders read aid and pin from the shared UserSession singleton, and most
 * stamp a fresh id from creatMsgId. Incoming text is read in two passes. The first pass parses it
 * as a plain envelope to learn its type. The type is then looked up in a MessageType class map,
 * and the text is parsed again into a new instance of that class, falling back to the envelope
 * when the second parse gives null. toJson picks one of two serializations by message class.
 */
package com.jd.mobiledd.sdk.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.json.JSONArrayPoxy;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpAuth;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.message.request.TcpUpConfirm;
import com.jd.mobiledd.sdk.message.request.TcpUpGetUserInfo;
import com.jd.mobiledd.sdk.message.request.TcpUpHeartbeat;
import com.jd.mobiledd.sdk.message.request.TcpUpOffine;
import com.jd.mobiledd.sdk.message.request.TcpUpStatus;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.utils.AppInfo;
import com.jd.mobiledd.sdk.utils.CipherUtil;
import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.mobiledd.sdk.utils.JDToolkit;
import com.jd.mobiledd.sdk.utils.StringHashUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers that build outgoing messages from UserSession and parse incoming JSON
 * into typed messages.
 */
public class MessageFactory {
    private static final String TAG = MessageFactory.class.getName();
    /**
     * A private constructor means the class is never instantiated; every member is static.
     */
    private MessageFactory(){

    }

    /**
     * 创建ACK
     */
    public static BaseMessage creatConfirmMsg(BaseMessage baseMessage){
        UserSession session = UserSession.getInstance();
        // The confirmation reuses the msg_id of the message being confirmed instead of creating a
        // new id, and it has no receiver. A null baseMessage throws a NullPointerException here.
        BaseMessage msg = new TcpUpConfirm(baseMessage.msg_id, session.aid, 
                                           session.pin, null, "confirm_msg", "1.0.0");
        
        return msg;
    }

    /**
     * 创建ID
     */
    public static String creatMsgId(){
        String s = null;
        // The random UUID without dashes (32 hex characters) is joined to the current time in
        // milliseconds and then hashed, so two ids created in the same millisecond still differ
        // through the UUID. The form of the result comes from StringHashUtil.hash.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        long curDate = new Date().getTime();
        s = uuid + curDate;
        s = StringHashUtil.hash(s);
        return s;
    }

    public static BaseMessage creatStatus(ArrayList<TcpUpStatus.Body> body){
        UserSession session = UserSession.getInstance();
        String aid = session.aid;
        String pin = session.pin;
        // The receiver is null. The action and version match creatWaiterStatus, but this message
        // carries a list of bodies rather than one status string.
        return new TcpUpStatus(creatMsgId(), aid, pin,null, "m_waiter_status", "1.0.0", body);
    }
    
    /*
     * 主动请求聊天
     */
  public static BaseMessage createTcpUpAsk(String receiver,int category,int input_method,String body){
	  UserSession session = UserSession.getInstance();
	  String aid = session.aid;
	  String sender = session.pin;
	  // session.nextIndex is only read here, never advanced, so calls made without anything else
	  // changing it put the same index in each body.
	  int index = Integer.valueOf(session.nextIndex).intValue();
	  TcpUpAsk.Body body_obj = new TcpUpAsk.Body(index,category,input_method,body);
	  return new TcpUpAsk(creatMsgId(), aid, sender, receiver, body_obj);
    }

    /*
     * 主动请求聊天，使用指定的消息ID
     */
  public static BaseMessage createTcpUpAsk(String receiver,int category,int input_method,String body,String msgId){
	  UserSession session = UserSession.getInstance();
	  String aid = session.aid;
	  String sender = session.pin;
	  int index = Integer.valueOf(session.nextIndex).intValue();
	  TcpUpAsk.Body body_obj = new TcpUpAsk.Body(index,category,input_method,body);
	  return new TcpUpAsk(msgId, aid, sender, receiver, body_obj);
    }
  
 /**
  * Built like createTcpDownAnswer, but linkPopMuId fills the third constructor argument, which
  * createTcpDownAnswer leaves null; the session pin goes in the fourth.
  */
 public static BaseMessage createTcpDownAnswerLinPop(int category,int input_method,String body,String linkPopMuId){
	  UserSession session = UserSession.getInstance();
	  int index = Integer.valueOf(session.nextIndex).intValue();
	  String aid = session.aid;
	  String sender = session.pin;
	  TcpUpAsk.Body bodyObj = new TcpUpAsk.Body(index,category,input_method,body);
	  return new TcpDownAnswer(creatMsgId(), aid,linkPopMuId, sender, bodyObj);
    }
 
 /**
  * 客服下行消息创建，应答
  */
 
 public static BaseMessage createTcpDownAnswer(int category,int input_method,String body){
	  UserSession session = UserSession.getInstance();
	  int index = Integer.valueOf(session.nextIndex).intValue();
	  String aid = session.aid;
	  String sender = session.pin;
	  TcpUpAsk.Body bodyObj = new TcpUpAsk.Body(index,category,input_method,body);
	  return new TcpDownAnswer(creatMsgId(), aid,null, sender, bodyObj);
   }
  
  

  /**
   * Any exception from getting the key or encrypting is logged and swallowed, so the result is
   * null on failure and callers must check for it.
   */
  public static String creatToken(String jsonString){
	  String token = null;
      try {
          String key = JDToolkit.getKey();  //获取临时Key，默认key
          token = CipherUtil.encrypt(jsonString, key);
      } catch (Exception e) {
    	  Log.e(TAG, "creatToken wrong");
      }
      return token;
  }
  
  
  public static BaseMessage creatWaiterStatus(String waiterStatus){
      UserSession session = UserSession.getInstance();
      String aid = session.aid;
      String sender = session.pin;
      String msgid = MessageFactory.creatMsgId();
      String action ="m_waiter_status";
      String ver = "1.0.0";
      
      return new TcpUpWaiterStatus(msgid,aid,sender,null,action,ver,waiterStatus);
  }
  
  public static BaseMessage createTcpUpAuthMsg(String pin)
  {
      TcpUpAuth msg = null;
      // A null or empty pin builds nothing and returns null. Otherwise the body carries app info
      // read through the SDK wrapper's context.
      if (!TextUtils.isEmpty(pin))
      {
          Context context = JdImSdkWrapper.getContext();
          TcpUpAuth.Body body = new TcpUpAuth.Body(AppInfo.getAppInfo(context));
          msg = new TcpUpAuth(pin, body);
      }
      return msg;
  }
  
  public static BaseMessage createTcpUpGetUserInfo(String token)
  {
      Context context = JdImSdkWrapper.getContext();
      TcpUpGetUserInfo.Body body = new TcpUpGetUserInfo.Body(token);
      // The same token is passed both to the message and to its body.
      return new TcpUpGetUserInfo(token, body);
  }
  
  public static BaseMessage createTcpUpHearbeat(String token, String sender)
  {
      // Returns null if either argument is empty. sender is only checked here; the heartbeat
      // itself is built from the token alone.
      if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sender))
      {
          return null;
      }
      return new TcpUpHeartbeat(token);
  }
  
    /**
     * The arguments come in the order (sender, token), the reverse of createTcpUpHearbeat.
     * Swapping them still passes the emptiness check.
     */
    public static BaseMessage createTcpUpOffine(String sender, String token)
    {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sender))
        {
            return null;
        }
        return new TcpUpOffine(creatMsgId(), token, sender);
  }
  
  public static Object toMessage(String message, boolean isTcp) throws Exception
  {
      if (isTcp)
      {
          // isTcp chooses the socket reader, which returns a BaseMessage; otherwise the HTTP
          // reader returns an IepBaseMessage. Exceptions from either one propagate to the caller.
          return toSocketMessage(message);
      }
      return toHttpMessage(message);
  }
  
  public static IepBaseMessage toHttpMessage(String message) throws Exception
  {
      // The text is parsed once as a plain IepBaseMessage to read its type, then again as the
      // class registered for that type in iepMsgTypeClsMap. That class needs a public no-argument
      // constructor for newInstance.
      IepBaseMessage msgObj = new IepBaseMessage().parse(message);
      IepBaseMessage result = null;
      Class<?> cls = MessageType.iepMsgTypeClsMap.get(msgObj.type);
      if (cls != null)
      {
          IepBaseMessage baseIepMsg = (IepBaseMessage) cls.newInstance();
          result = baseIepMsg.parse(message);
          if (result == null)
          {
              result = msgObj;
          }
          return result;
      }
      // An unregistered type gives null here, not the envelope. parse below returns the envelope
      // in the same case.
      return null;
  }
  
  public static String toJson(Object obj)
  {
      String result = null;
      if (obj != null)
      {
          BaseMessage msg = (BaseMessage) obj;
          // These three classes are written with toJsonNew and every other class with toJson. A
          // non-null obj that is not a BaseMessage throws ClassCastException on the cast above.
          if ((obj instanceof TcpUpHeartbeat) || (obj instanceof TcpUpAuth) || (obj instanceof TcpUpGetUserInfo))
          {
              result = msg.toJsonNew().toString();
          }
          else
          {
              result = msg.toJson().toString(); 
          }
      }
      return result;
  }
  
  public static BaseMessage toSocketMessage(String message) throws Exception
  {
      JSONObjectProxy jsonProxy = new JSONObjectProxy(message);
      // The presence of a "ver" field chooses the format. With no ver (missing or empty), both
      // passes use parse. With ver set, the envelope is read with parseCustomer and the typed pass
      // also uses parseCustomer, except for "m_auth", which is read with parse.
      if (TextUtils.isEmpty(jsonProxy.getStringOrNull("ver")))
      {
          BaseMessage msgObj = new BaseMessage().parse(message);
          Class<?> cls = MessageType.msgTypeClsMap.get(msgObj.type);
          if (cls != null)
          {
              BaseMessage businessMsg = (BaseMessage) cls.newInstance();
              BaseMessage result = businessMsg.parse(message);
              if (result == null)
              {
                  result = msgObj;
              }
              return result;
          }
      }
      else
      {
          BaseMessage msgObj = new BaseMessage().parseCustomer(message);
          Class<?> cls = MessageType.msgTypeClsMap.get(msgObj.type);
          if (cls != null)
          {
              BaseMessage result = null;
              if (msgObj.type.equals("m_auth"))
              {
                  BaseMessage businessMsg = (BaseMessage) cls.newInstance();
                  result = businessMsg.parse(message);
              }
              else
              {
                  BaseMessage businessMsg = (BaseMessage) cls.newInstance();
                  result = businessMsg.parseCustomer(message);
              }
              
              if (result == null)
              {
                  result = msgObj;
              }
              
              return result;
          }
      }
      // Reached when the type has no class in msgTypeClsMap, in either format.
      return null;
  }
    
    public static <T> List<T> toListMessage(String message, Class<T> cls) throws Exception
    {
        List<T> result = new ArrayList<T>();
        JSONArrayPoxy jSONArrayPoxy = new JSONArrayPoxy(message);
        for (int index = 0; index < jSONArrayPoxy.length(); index++)
        {
            // 新数据下发，字符串
            if (cls.newInstance() instanceof String)
            {
                result.add((T) jSONArrayPoxy.getString(index));
            }
            // 消息记录下发，对象
            else if (cls.newInstance() instanceof BaseMessage)
            {
                String strMessage = jSONArrayPoxy.getJSONObject(index).toString();
                result.add((T) MessageFactory.toSocketMessage(strMessage));
            }
        }
        return result;
    }

    /** A new message id. */
    public static String generateId() {
        return creatMsgId();
    }

    /**
     * Same as creatMsgId.
     */
    public static String newMessageId() {
        return creatMsgId();
    }

    /**
     * Reads a packet of the chat connection: its type first, then the class that type is read
     * into. Null for null or unreadable input; a type without a class gives the envelope.
     */
    public static BaseMessage parse(String packet) {
        if (TextUtils.isEmpty(packet)) {
            return null;
        }
        try {
            // JsonParser.init() is called before every read, so it runs even when the parser was
            // used before.
            JsonParser.init();
            BaseMessage msg = JsonParser.getInstance().fromJson(packet, BaseMessage.class);
            if (msg == null) {
                return null;
            }
            Class<?> cls = MessageType.msgTypeClsMap.get(msg.type);
            // When the registered class is BaseMessage itself, the second parse is skipped and the
            // envelope is returned. Unlike toSocketMessage, there is no "ver" check here, and any
            // exception is logged and turned into null.
            if (cls != null && cls != BaseMessage.class) {
                BaseMessage typed = (BaseMessage) JsonParser.getInstance().fromJson(packet, cls);
                if (typed != null) {
                    return typed;
                }
            }
            return msg;
        } catch (Exception e) {
            Log.e(TAG, "parse wrong: " + e);
            return null;
        }
    }

    /**
     * A chat message of the user to the waiter (or the vender when no waiter is known yet):
     * text content, or a url with its thumbnail, or a link card (title, image, desc).
     */
    public static BaseMessage createAsk(int duration, String type, String content, String url, String thumbnail,
                                        String groupId, String venderId, String pid, String orderId, String entry,
                                        String receiver, String title, String image, String desc) {
        UserSession session = UserSession.getInstance();
        TcpUpAsk.Body body = new TcpUpAsk.Body();
        body.type = type;
        body.content = content;
        body.url = url;
        body.thumbnail = thumbnail;
        body.duration = duration;
        body.title = title;
        body.image = image;
        body.desc = desc;
        // Every ask carries a new ChatInfo, even when all its fields are null.
        body.chatinfo = new TcpChatMessageBody.ChatInfo();
        body.chatinfo.groupId = groupId;
        body.chatinfo.venderId = venderId;
        body.chatinfo.pid = pid;
        body.chatinfo.orderId = orderId;
        body.chatinfo.entry = entry;
        TcpUpAsk ask = new TcpUpAsk(creatMsgId(), session.aid, session.pin,
                TextUtils.isEmpty(receiver) ? venderId : receiver, body);
        // Unlike the older builders above, this sets datetime on the message itself.
        ask.datetime = com.jd.mobiledd.sdk.utils.DateUtils2.now();
        return ask;
    }

    /**
     * A message shown in the chat as if it came down from the vender, such as the invitation to
     * rate the chat ("eva").
     */
    public static BaseMessage createMessage(String type, String content, String title, String desc, String venderId) {
        TcpChatMessageBody body = new TcpChatMessageBody();
        body.type = type;
        body.content = content;
        body.title = title;
        body.desc = desc;
        body.chatinfo = new TcpChatMessageBody.ChatInfo();
        body.chatinfo.venderId = venderId;
        UserSession session = UserSession.getInstance();
        // venderId fills the third constructor argument and the session pin the fourth, the same
        // order createTcpDownAnswerLinPop uses for linkPopMuId and pin.
        TcpDownAnswer answer = new TcpDownAnswer(creatMsgId(), session.aid, venderId, session.pin, body);
        answer.datetime = com.jd.mobiledd.sdk.utils.DateUtils2.now();
        return answer;
    }
}
