/*
 * Static helpers that turn layout JSON style values into Android form. toGravity maps alignment
 * words to Gravity flags, and readLabelAttributes copies label style keys from a JSONObject into a
 * TextStyle.
 */
package com.jd.smart.dynamiclayout.util;

import android.text.TextUtils;
import android.view.Gravity;

import com.jd.smart.dynamiclayout.model.TextStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewStyleParser {
    public ViewStyleParser() {
        super();
    }

    public static int toGravity(String hAlign, String vAlign) {
        int gravity = 0;
        // Any non-empty horizontal value other than "left" or "center" gives RIGHT. An empty or
        // null value adds no horizontal flag.
        if ( !TextUtils.isEmpty(hAlign) ) {
            if ("left".equals(hAlign) )
                gravity |= Gravity.LEFT;
            else if ("center".equals(hAlign))
                gravity |= Gravity.CENTER_HORIZONTAL;
            else
                gravity |= Gravity.RIGHT;
        }
        // The vertical flag defaults to CENTER_VERTICAL when empty. For example, ("center", null)
        // yields CENTER_HORIZONTAL | CENTER_VERTICAL.
        if ( !TextUtils.isEmpty(vAlign) ) {
            if ("top".equals(vAlign) )
                gravity |= Gravity.TOP;
            else if ("center".equals(vAlign))
                gravity |= Gravity.CENTER_VERTICAL;
            else
                gravity |= Gravity.BOTTOM;
        } else {
            gravity |= Gravity.CENTER_VERTICAL;
        }
        return gravity;
    }

    public static void readLabelAttributes(TextStyle labelstyle, JSONObject jsonobject)
            throws JSONException {
        // Each opt call falls back to the field's current value, so keys missing from the JSON
        // leave the style unchanged. Note that "backgroundimage" is stored in fontUrl and the
        // vertical alignment in gravity.
        labelstyle.text = jsonobject.optString("labeltext", labelstyle.text);
        labelstyle.fontSize = jsonobject.optDouble("labeltextsize", labelstyle.fontSize);
        labelstyle.textColor = jsonobject.optString("labeltextcolor", labelstyle.textColor);
        labelstyle.align = jsonobject.optString("labelhorizontalalign", labelstyle.align);
        labelstyle.gravity = jsonobject.optString("labelverticalalign", labelstyle.gravity);
        labelstyle.borderWidth = jsonobject.optDouble("labelborderwidth", labelstyle.borderWidth);
        labelstyle.borderColor = jsonobject.optString("labelbordercolor", labelstyle.borderColor);
        labelstyle.cornerRadius = jsonobject.optDouble("cornerradius", labelstyle.cornerRadius);
        labelstyle.fontUrl = jsonobject.optString("backgroundimage", labelstyle.fontUrl);
        labelstyle.backgroundColor = jsonobject.optString("backgroundcolor", labelstyle.backgroundColor);
    }
}
