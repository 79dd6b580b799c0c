/*
 * Turns a JSON text message into a serializable object. The top-level keys "from" and "pin" go
 * onto the outer object. The "body" key is parsed as a second JSON object: eleven of its keys fill
 * an inner PopSellerEntity, and four more fill fields on the outer object. Every read from the
 * body is wrapped on its own, so a missing or bad key is logged and skipped without losing the
 * rest.
 */
package com.jd.mobiledd.sdk.foreground.entity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.Serializable;

public class IpcTransferObject implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Returns null only when the message is null or empty. Otherwise it returns an object even if
	 * parsing fails partway; fields set before the failure stay set, and the rest stay null.
	 */
	public static IpcTransferObject parse(String message) {
		IpcTransferObject jmessage = null;
		if(!TextUtils.isEmpty(message)){
			Logger.e("来自主战的json =  ", message);
			jmessage = new IpcTransferObject();
			try {
				JSONObjectProxy jsonObject = new JSONObjectProxy(message);
				jmessage.from = jsonObject.getStringOrNull("from");
				jmessage.pin = jsonObject.getStringOrNull("pin");
				// The body is fetched as text and parsed again as its own JSON object. When it is
				// absent, entity and the four body-level outer fields stay null.
				String body = jsonObject.getStringOrNull("body");
				if(body != null){
					JSONObjectProxy bodyObject = new JSONObjectProxy(body);
					// PopSellerEntity is an inner class, so it has to be created through an outer
					// instance. That ties each entity to its IpcTransferObject, and the outer
					// object is serialized along with it.
					jmessage.entity = jmessage.new PopSellerEntity();
					try{
						jmessage.entity.pid = bodyObject.getStringOrNull("pid");
					} catch (Exception e) {
						Logger.e("TAG", "pid,Exception:" + e.toString());
					}
					try{
						jmessage.entity.pname = bodyObject.getStringOrNull("pname");
					} catch (Exception e) {
						Logger.e("TAG", "pname,Exception:" + e.toString());
					}
					try{
						jmessage.entity.pprice = bodyObject.getStringOrNull("pprice");
					} catch (Exception e) {
						Logger.e("TAG", "pprice,Exception:" + e.toString());
					}
					try{
						jmessage.entity.purl = bodyObject.getStringOrNull("purl");
					} catch (Exception e) {
						Logger.e("TAG", "purl,Exception:" + e.toString());
					}
					try{
						jmessage.entity.orderId = bodyObject.getStringOrNull("orderId");
					} catch (Exception e) {
						Logger.e("TAG", "orderId,Exception:" + e.toString());
					}
					try{
						jmessage.entity.shopId = bodyObject.getStringOrNull("shopId");
					} catch (Exception e) {
						Logger.e("TAG", "shopId,Exception:" + e.toString());
					}
					try{
						jmessage.entity.venderId = bodyObject.getStringOrNull("venderId");
					} catch (Exception e) {
						Logger.e("TAG", "venderId,Exception:" + e.toString());
					}
					try{
						jmessage.entity.productUrl = bodyObject.getStringOrNull("productUrl");
					} catch (Exception e) {
						Logger.e("TAG", "productUrl,Exception:" + e.toString());
					}
					try{
						jmessage.entity.orderValue = bodyObject.getStringOrNull("orderValue");
					} catch (Exception e) {
						Logger.e("TAG", "orderValue,Exception:" + e.toString());
					}
					try{
						jmessage.entity.orderTime = bodyObject.getStringOrNull("orderTime");
					} catch (Exception e) {
						Logger.e("TAG", "productUrl,Exception:" + e.toString());
					}
					try{
						jmessage.entity.skillId = bodyObject.getStringOrNull("skillId");
					} catch (Exception e) {
						Logger.e("TAG", "skillId,Exception:" + e.toString());
					}
					
					// These four keys come from the same body but are stored on the outer object,
					// not on the entity.
					try{
						jmessage.pluginId = bodyObject.getStringOrNull("pluginId");
					} catch (Exception e) {
						Logger.e("TAG", "pluginId,Exception:" + e.toString());
					}
					try{
						jmessage.productId = bodyObject.getStringOrNull("productId");
					} catch (Exception e) {
						Logger.e("TAG", "productId,Exception:" + e.toString());
					}
					try{
						jmessage.feedId = bodyObject.getStringOrNull("feedId");
					} catch (Exception e) {
						Logger.e("TAG", "feedId,Exception:" + e.toString());
					}
					try{
						jmessage.scene = bodyObject.getStringOrNull("scene");
					} catch (Exception e) {
						Logger.e("TAG", "scene,Exception:" + e.toString());
					}
				}
			} catch (Exception e) {
				Logger.e("TAG", "PopSellerEntity,Exception:" + e.toString());
			}
		}
		return jmessage;
	}
	public String from;
	public String pin;
	public PopSellerEntity entity;
	
	/**
	 * Product, order and shop data from the body, kept as strings exactly as read from the JSON.
	 */
	public class PopSellerEntity implements Serializable{
		private static final long serialVersionUID = 1L;
		public String pid;
		public String pname;
		public String pprice;
		public String purl;
		public String orderId;
		public String shopId;
		public String venderId;
		public String productUrl;
		public String orderValue;
		public String orderTime;
		public String skillId;
		@Override
		public String toString() {
		    // Only the first seven fields are printed; productUrl, orderValue, orderTime and
		    // skillId do not appear.
		    return "PopSellerEntity [pid=" + pid + ", pname=" + pname + ", pprice=" + pprice + ", purl=" + purl + ", orderId=" + orderId + ", shopId="
		            + shopId + ", venderId=" + venderId + "]";
		}
	}
	
	public String pluginId;
	public String productId;
	public String scene;
	public String feedId;
	
	@Override
	public String toString() {
	    // pluginId, productId, scene and feedId are not included in this string.
	    return "IpcTransferObject [from=" + from + ", pin=" + pin + ", entity=" + entity + "]";
	}
	
}
