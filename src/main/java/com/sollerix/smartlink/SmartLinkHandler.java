/*
 * Passes linker events to the listener on this handler's looper thread. what 1 hands message.obj
 * to onModuleFound. what 2 reports a timeout if linkedModules is empty and completion otherwise. A
 * null listener or any other code is ignored.
 */
package com.sollerix.smartlink;

import android.os.Handler;
import android.os.Message;

class SmartLinkHandler extends Handler
{
  final SmartLinkerCore core;

  SmartLinkHandler(SmartLinkerCore core)
  {
    this.core = core;
  }

  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    switch (message.what)
    {
    case 1:
        if(core.listener != null){
            core.listener.onModuleFound((SmartLinkedModule)message.obj);
        }
        break;
    case 2:
        if(core.listener != null)
	    {
	        if (core.linkedModules.isEmpty())
        	{
        		core.listener.onTimeout();  //回调超时
        	} else  // 回调完成
        	{
        		core.listener.onCompleted();
        	}
	    }
        break;
    default:
        break;
    }
  }
}
