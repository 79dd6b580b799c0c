/*
 * Decodes a Base64-wrapped JSON video request into three integers, remote_im, graphic_scale and
 * max_size, held in a Serializable bean. createFromJson returns null for empty input or for any
 * failure in decoding or parsing.
 */
package com.zalnolio.smartsdk.bean;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Video request message entity, parsed from a Base64-encoded JSON string.
 */
public class VideoRequestMsgBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int remote_im;
    private int graphic_scale;
    private int max_size;

    public static VideoRequestMsgBean createFromJson(String base64Str) {
        if (!TextUtils.isEmpty(base64Str)) {
            try {
                // Base64.DEFAULT tolerates line breaks in the input. The decoded bytes are turned
                // into text with the platform default charset before JSON parsing.
                String rs = new String(Base64.decode(base64Str, Base64.DEFAULT));
                JSONObject object = new JSONObject(rs);
                VideoRequestMsgBean bean = new VideoRequestMsgBean();
                // Each absent key becomes 0; for example {"max_size":640} yields remote_im 0,
                // graphic_scale 0 and max_size 640.
                bean.setRemote_im(object.optInt("remote_im"));
                bean.setGraphic_scale(object.optInt("graphic_scale"));
                bean.setMax_size(object.optInt("max_size"));
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getGraphic_scale() {
        return graphic_scale;
    }

    public int getMax_size() {
        return max_size;
    }

    public int getRemote_im() {
        return remote_im;
    }

    public void setGraphic_scale(int graphic_scale) {
        this.graphic_scale = graphic_scale;
    }

    public void setMax_size(int max_size) {
        this.max_size = max_size;
    }

    public void setRemote_im(int remote_im) {
        this.remote_im = remote_im;
    }

}
