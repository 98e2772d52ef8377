/*
 * Shared mutable settings for the whole process: the server base address, the SID and UID strings,
 * and the kinds of phone information that can be read.
 */
package cn.yn.app.stats.common.constant;

/**
 * 系统配置
 * 
 */
public class SystemConfig {
	// 服务器地址（不带结尾的/），所有请求和页面都以它为基础
	public static String SERVER_URL = "http://203.0.113.10:9166";
	// 系统公匙登录后得到的SID
	public static String SID = "";
	// 用户登录后得到的用户ID
	public static String UID = "";

	// 手机信息种类
	public enum MobileInfo {
		MAC, DeviceId, BuildName
	}

	private SystemConfig() {

	}
}
