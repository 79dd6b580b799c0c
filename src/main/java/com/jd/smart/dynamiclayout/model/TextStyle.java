package com.jd.smart.dynamiclayout.model;

public class TextStyle {
	public String text;
	public double fontSize = 28; // size of the text font
	public String textColor = "#000000"; // hex color value

	public String align = "left"; // horizontal text alignment
	public String gravity = "center";
	public double spacing = 0;
	public double lineSpacing;

	public String fontName; // font name
	public String fontUrl;

	public String backgroundColor="#000000";

	public double borderWidth;
	public String borderColor;
	public double cornerRadius;
}
