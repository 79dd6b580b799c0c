/*
 * Runnable that announces one found module in a toast, passing the module's MAC and IP as the
 * format string's two arguments.
 */
package com.sollerix.smartlink;

import android.widget.Toast;

class FragmentModuleFoundTask
        implements Runnable
{
    final AbstractSmartLinkerFragment fragment;

    private final SmartLinkedModule module;

    FragmentModuleFoundTask(AbstractSmartLinkerFragment fragment, SmartLinkedModule module)
    {
        this.fragment = fragment;
        this.module = module;
    }

    public void run()
    {
        Toast.makeText(fragment.context, fragment.getString(ResourceIds.getStringId("sollerix_smartlinker_new_module_found"), new Object[] { module.getMac(), module.getModuleIP() }), Toast.LENGTH_SHORT).show();
    }
}
