/*
 * Fills LegalUrlUtil's shared host list from the server's config reply. It falls back to the
 * built-in list at request start, on failure, on an unsuccessful API reply, on an empty legal_url
 * array and on any parsing error.
 */
package com.jd.smart.utils;

import com.jd.smart.JDApplication;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

final class LegalUrlResponseHandler extends TextResponseHandler {

  @Override
  public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
    LegalUrlUtil.resetLegalUrls();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Resetting before the request means isLegalUrl works from the built-in list while the reply
    // is pending.
    LegalUrlUtil.resetLegalUrls();
  }

  @Override
  public void onSuccess(int i, Header[] headers, String s) {
    JdLog.logAndPersist("LegalUrlUtil", s);
    if (ApiResponseHandler.isApiSuccess(JDApplication.getInstance(), s)) {
      try {
        // A reply without "result" makes the next line throw, which falls into the catch and
        // resets.
        JSONObject result = (new JSONObject(s)).optJSONObject("result");
        JSONArray legalUrls = result.optJSONArray("legal_url");

        if (legalUrls != null && legalUrls.length() > 0) {
          // The list is cleared only once a non-empty array has arrived, so a reply without
          // entries never leaves it empty.
          LegalUrlUtil.legalUrls.clear();

          for (int  index = 0; index < legalUrls.length(); ++index) {
            String url = legalUrls.optString(index);
            url = url.replaceAll("http://", "");
            LegalUrlUtil.legalUrls.add(url);
          }
        } else {
          LegalUrlUtil.resetLegalUrls();
        }
      } catch (Exception e) {
        JdLog.logThrowable(e);
        LegalUrlUtil.resetLegalUrls();
      }

    } else
      LegalUrlUtil.resetLegalUrls();
  }
}
