package cn.yn.app.stats.ui.custom.pugnotification;

/**
 * Empty class with no fields, constructors or methods.
 */
public class SamplePugNotification {
}
