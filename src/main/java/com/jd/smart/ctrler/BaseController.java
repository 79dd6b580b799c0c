/*
 * Base for screen controllers: it keeps a Context and, when built from a root View, looks up child
 * views under that root. The Activity constructor leaves the root null, so findView then returns
 * null for every id.
 */
package com.jd.smart.ctrler;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class BaseController {
    public final String className;

    protected View view = null;
    public Context context;

    public BaseController(Activity activity) {
        this.context = activity;
        className = getClass().getSimpleName();
    }

    public BaseController(View view) {
        this.view = view;
        context = this.view.getContext();
        className = getClass().getSimpleName();
    }

    public void refresh() {
    }

    public View findView(int p_iViewID) {
        if (view == null) {
            return null;
        }
        else {
            return view.findViewById(p_iViewID);
        }
    }
}
