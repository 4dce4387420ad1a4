package aldaria.etc.obu.common;

/**
 * 服务调用结果：ServiceCode 为 0 表示成功，ServiceInfo 为返回数据或错误说明；
 * ObuCode/ObuInfo 保存 OBU 返回的结果。
 */
public class ServiceStatus {
	public int ServiceCode;
	public String ServiceInfo;
	public String Message;
	public int ObuCode;
	public String ObuInfo;
}
