/*
 * Exposes the JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package cn.yn.app.stats.ui;

public final class Manifest { 
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.yn.app.stats.ui.permission.JPUSH_MESSAGE";
  }
}
