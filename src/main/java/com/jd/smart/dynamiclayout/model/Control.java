/*
 * Data holder for one layout control: id, type, position and size, optional image URL, display
 * value, hint, label and unit, text and border styling, and the streams it is bound to. Geometry
 * and style are kept as strings, and toFloat turns them into numbers, falling back to 0 when a
 * value is empty or unparseable.
 */
package com.jd.smart.dynamiclayout.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class Control{

	private String controlId;  //控件ID
	private String typeId;//控件类型
	/**
	 * Geometry fields are public strings, so they can be set directly or through the setters;
	 * toFloat parses them.
	 */
	public String left;//左
	public String top;//上
	public String width;//宽
	public String height;//高

	private String imgUrl;//图片自定义URL，可为空

	private String value;// 显示数值，可为空
	private String hint;
	private String label;// 显示标签，可为空
	private String unit;//值单位

	public String streamId;// 流ID

	public String fontFamily;
	public String textSize;
	public String textColor;
	public String bgColor;
	public String borderColor;
	public String borderWidth;
	public String textAlign;
	public String gravity;

	public String text;

	/**
	 * Starts as an empty list, but it is public and can be reassigned by callers.
	 */
	public ArrayList<Stream2> streams = new ArrayList<Stream2>();

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getValue() {
		return value;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}



	public String getLabel() {
		return label;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	public String getUnit() {
		return unit;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getControlId() {
		return controlId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getLeft() {
		return left;
	}

	public void setBorderWidth(String borderWidth) {
		this.borderWidth = borderWidth;
	}

	public String getTop() {
		return top;
	}


	public void setControlId(String controlId) {
		this.controlId = controlId;
	}

	public String getWidth() {
		return width;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getHeight() {
		return height;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Returns 0 for null or empty input and for text Float.parseFloat rejects: "12.5" gives 12.5f,
	 * while "abc" prints a stack trace and gives 0f.
	 */
	public static float toFloat(String v){
		float resul=0f;
		if(!TextUtils.isEmpty(v)){
			try {
				resul=Float.parseFloat(v);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return resul;
	}

	@Override
	public String toString() {
		// Prints only identity, geometry, image URL and stream id; value, label, style and streams
		// are left out.
		return "Control{" +
				"controlid='" + controlId + '\'' +
				", typeid='" + typeId + '\'' +
				", left='" + left + '\'' +
				", top='" + top + '\'' +
				", width='" + width + '\'' +
				", height='" + height + '\'' +
				", imgurl='" + imgUrl + '\'' +
				", streamid='" + streamId + '\'' +
				'}';
	}
}
