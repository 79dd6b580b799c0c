/*
 * Callbacks for a linking session: a module found, then a timeout or completion.
 */
package com.sollerix.smartlink;

public interface SmartLinkListener
{
  /**发现新模组*/
  public abstract void onModuleFound(SmartLinkedModule module);
  
  /**超时*/
  public abstract void onTimeout();
  
  /**配置完成*/
  public abstract void onCompleted();
}
