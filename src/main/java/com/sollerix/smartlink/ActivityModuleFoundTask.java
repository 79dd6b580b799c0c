/*
 * Runnable that announces one found module in a toast, passing the module's MAC and IP as the
 * format string's two arguments.
 */
package com.sollerix.smartlink;

import android.widget.Toast;

class ActivityModuleFoundTask
        implements Runnable
{
    final AbstractSmartLinkerActivity activity;

    private final SmartLinkedModule module;

    ActivityModuleFoundTask(AbstractSmartLinkerActivity activity, SmartLinkedModule module)
    {
        this.activity = activity;
        this.module = module;
    }

    public void run()
    {
        Toast.makeText(activity.getApplicationContext(), activity.getString(ResourceIds.getStringId("sollerix_smartlinker_new_module_found"), new Object[] { module.getMac(), module.getModuleIP() }), Toast.LENGTH_SHORT).show();
    }
}
