/*
 * Stores a Serializable object as a Base64 string of its Java serialization in a named private
 * SharedPreferences file and reads it back by key. putObject serializes, encodes and commits;
 * getObject decodes and deserializes, returning null when nothing is stored or reading fails.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class SerializedPrefUtil {

  public static Object getObject(Context paramContext, String prefName, String key) {
    SharedPreferences sp = paramContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    // A missing key comes back as "", which skips decoding and returns null.
    String encoded = sp.getString(key, "");
    Object object = null;
    if (encoded != "") {
      byte[] arrayOfByte = Base64.decodeBase64(encoded.getBytes());
      ByteArrayInputStream bais = new ByteArrayInputStream(arrayOfByte);
      try {
        // IOException and ClassNotFoundException are printed and swallowed, leaving object null.
        ObjectInputStream ois = new ObjectInputStream(bais);
        try {
          object = ois.readObject();
        } catch (ClassNotFoundException classNotFoundException) {
          classNotFoundException.printStackTrace();
        }
      } catch (StreamCorruptedException e) {
        e.printStackTrace();
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    }

    return object;
  }

  /**
   * A null object writes nothing and keeps any earlier value under key; an object that is not
   * Serializable makes writeObject throw, which is caught here as an IOException.
   */
  public static void putObject(Context paramContext, Object paramObject, String prefName, String key) {
    if (paramObject != null) {
      SharedPreferences preferences = paramContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(paramObject);
        String str = new String(Base64.encodeBase64(baos.toByteArray()));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, str);
        editor.commit();
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
      }

    }
  }

  /**
   * Clears every key in prefName, not only those written by putObject.
   */
  public static void clearPrefs(Context paramContext, String prefName) {
    paramContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().clear()
            .commit();
  }
}
