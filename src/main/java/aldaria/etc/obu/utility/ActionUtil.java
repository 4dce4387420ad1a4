package aldaria.etc.obu.utility;

/**
 * 名称：ActionUtil
 * 描述：操作工具类
 */
public class ActionUtil {

	/**
	 * 描述：信息日志（当前不输出）
	 */
	public static void showLogI(String msg) {
	}

	/**
	 * 描述：警告日志（当前不输出）
	 */
	public static void showLogW(String msg) {
	}
}
