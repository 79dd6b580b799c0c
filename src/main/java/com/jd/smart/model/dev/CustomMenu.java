package com.jd.smart.model.dev;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 设备页底部的自定义菜单项：show为显示文字，type为"view"时点开url页面；有sub_button时点开弹出子菜单。
 */
public class CustomMenu implements Serializable {
    public String show;
    public String type;
    public String url;
    public ArrayList<CustomMenu> sub_button;
}
