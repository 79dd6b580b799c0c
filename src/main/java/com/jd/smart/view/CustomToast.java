package com.jd.smart.view;
// TEMPORARY (private test tree only)
public class CustomToast {
    public static android.widget.Toast makeText(android.content.Context c, CharSequence s, int d) { return android.widget.Toast.makeText(c, s, d); }
}
