/*
 * Keeps a shared list of allowed host rules and decides whether a URL's host and path fall under
 * one of them. The list holds a built-in set that resetLegalUrls restores whenever the list is
 * empty or a refresh fails. refreshLegalUrls asks the server for a replacement, which
 * LegalUrlResponseHandler writes into the same list.
 */
package com.jd.smart.utils;

import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.http.ResponseCallback;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class LegalUrlUtil {

  /**
   * Entries are host rules that may also carry a scheme, a port or a leading path.
   */
  static final ArrayList<String> legalUrls;

  static {
    legalUrls = new ArrayList<String>();
  }

  public static void refreshLegalUrls() {
    HttpUtils.post("https://gw.iot.vendor.example/c/service/getConfigItems",
        (RequestParams2) null,
        (ResponseCallback) new LegalUrlResponseHandler()
    );
  }

  /**
   * Null or unparsable input, or a URL without a host such as a relative path, returns false;
   * query and fragment play no part because only host and raw path are compared.
   */
  public static boolean isLegalUrl(String paramString) {
    if (legalUrls.isEmpty()) {
      resetLegalUrls();
    }

    if (paramString == null) {
      return false;
    }
    String host;
    String path;
    try {
      URI uri = new URI(paramString.trim());
      host = uri.getHost();
      path = uri.getRawPath();
    } catch (Exception e) {
      return false;
    }
    if (host == null) {
      return false;
    }
    host = host.toLowerCase(Locale.ROOT);
    if (path == null) {
      path = "";
    }

    Iterator<String> localIterator = legalUrls.iterator();
    do {
      if (!localIterator.hasNext()) {
        return false;
      }
    } while (!matchesEntry(host, path, localIterator.next()));
    return true;
  }

  /**
   * Example: entry "m.vendor.example" matches host "shop.m.vendor.example" through the dot suffix
   * but not "evilm.vendor.example"; entry "picks.vendor.example/act" accepts path "/act/1" and
   * also "/activity", since the path check is a plain prefix test.
   */
  private static boolean matchesEntry(String host, String path, String entry) {
    if (entry == null) {
      return false;
    }
    String rule = entry.trim();
    int schemeEnd = rule.indexOf("://");
    if (schemeEnd >= 0) {
      rule = rule.substring(schemeEnd + 3);
    }
    String rulePath = "";
    int slash = rule.indexOf('/');
    if (slash >= 0) {
      rulePath = rule.substring(slash);
      rule = rule.substring(0, slash);
    }
    // The port is dropped from the rule only; URI.getHost never includes one.
    int colon = rule.indexOf(':');
    if (colon >= 0) {
      rule = rule.substring(0, colon);
    }
    rule = rule.toLowerCase(Locale.ROOT);
    if (rule.isEmpty()) {
      return false;
    }
    if (!host.equals(rule) && !host.endsWith("." + rule)) {
      return false;
    }
    return path.startsWith(rulePath);
  }

  // Restores the built-in host whitelist
  static void resetLegalUrls() {
    if (!legalUrls.isEmpty()) {
      legalUrls.clear();
    }

    legalUrls.add("m.z.vendor.example");
    legalUrls.add("sale.vendor.example");
    legalUrls.add("ok.vendor.example");
    legalUrls.add("m.vendor.example");
    legalUrls.add("iot.vendor.example");
    legalUrls.add("picks.vendor.example");
    legalUrls.add("m-link.vendor.example");
    legalUrls.add("mall.vendor.example");
  }
}
