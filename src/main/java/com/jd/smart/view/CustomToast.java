package com.jd.smart.view;
/** Written for the first commit's callers: a plain system toast. */
public class CustomToast {
    public static android.widget.Toast makeText(android.content.Context c, CharSequence s, int d) { return android.widget.Toast.makeText(c, s, d); }
}
