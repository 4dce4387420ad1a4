/*
 * Plain mutable holders for data received over Bluetooth and for the reply to each OBU or card
 * command. None of the nested classes has methods, so other code fills the public fields and reads
 * them back. Most byte arrays are allocated at construction, zero-filled, at the exact width of
 * their field, and nothing may be written past that width. Single-byte counts and lengths are Java
 * bytes and so are signed: a stored 200 reads back as -56 unless it is masked with 0xFF.
 * CardTransactionRecord is the only nested class that holds Strings.
 */
package aldaria.etc.obu.service;

/**
 * 名称：WJStructs
 * 描述：蓝牙收发数据及各命令应答的数据结构
 */
public class WJStructs {

	/* 蓝牙接收的有效数据 */
	public static class BLE_REC_VALID_DATA {
		public byte FrameType;
		public byte ErrorCode;
		public byte DataType;
		/**
		 * Length is an int, but Content holds a fixed 1024 + 300 + 100 = 1424 bytes, so a Length
		 * above 1424 cannot fit in Content.
		 */
		public int Length;
		public byte[] Content = new byte[1024 + 300 + 100];
	}

	/* 进入目录 */
	public static class PROG_Enter_Dir {
		public byte cmdNum;
		public byte cmdLength;
		/**
		 * Two-byte status word of the command's reply. Every class below that has b_SW gives it
		 * the same width.
		 */
		public byte[] b_SW = new byte[2];
	}

	/* 获取卡片信息（0015文件及余额） */
	public static class PROG_GetCardInformation {
		public byte cmdNum;
		public byte cmdLength1;
		public byte cmdLength2;
		/**
		 * Two length bytes and two status words let one instance carry the results of both reads
		 * named above, with the card fields after them.
		 */
		public byte[] b_SW1 = new byte[2];
		public byte[] b_SW2 = new byte[2];
		public byte[] b_cardIssuerID = new byte[8];
		public byte b_cardType;
		public byte b_cardVersion;
		public byte[] b_cardNo = new byte[10];
		public byte[] b_SignedDate = new byte[4];
		public byte[] b_ExpiredDate = new byte[4];
		public byte[] b_bindedPlate = new byte[12];
		public byte b_userType;
		public byte b_PlateColor;
		public byte b_VehicleMode;
		public byte[] b_Balance = new byte[4];
	}

	/* 圈存初始化，取MAC1 */
	public static class PROG_LoadCreditGetMac1 {
		public byte cmdNum;
		public byte cmdLength;
		public byte[] b_SW = new byte[2];
		public byte[] b_cbb = new byte[4];
		public byte[] b_on = new byte[2];
		public byte[] b_rnd = new byte[4];
		public byte[] b_m1 = new byte[4];
		/**
		 * Unlike the other arrays here, b_cid and b_pt start as null and must be assigned before
		 * use.
		 */
		public byte[] b_cid;
		public byte[] b_pt;
	}

	/* 圈存写卡 */
	public static class PROG_LoadCreditWriteCard {
		public byte cmdNum;
		public byte cmdLength;
		public byte[] b_SW = new byte[2];
		public byte[] b_tac = new byte[4];
	}

	/* 校验密码 */
	public static class PROG_PIN {
		public byte cmdNum;
		public byte cmdLength;
		public byte[] b_SW = new byte[2];
	}

	/* 读交易记录 */
	public static class PROG_ReadCardTransactionRecord {
		public byte cmdNum;
		public byte cmdLength;
		public byte[] b_SW = new byte[2];
		public byte[] b_onlineSn = new byte[2];
		public byte[] b_overdrawLimit = new byte[3];
		public byte[] b_transAmount = new byte[4];
		public byte b_transType;
		public byte[] b_terminalNo = new byte[6];
		public byte[] b_transDate = new byte[4];
		public byte[] b_transTime = new byte[3];
	}

	/* 读消费记录（0019文件） */
	public static class PROG_ReadCardConsumeRecord {
		public byte cmdNum;
		public byte cmdLength;
		public byte[] b_SW = new byte[2];
		public byte b_applicationId;
		public byte b_recordLength;
		public byte b_applicationLockFlag;
		public byte[] b_tollRoadNetworkId = new byte[2];
		public byte[] b_tollStationId = new byte[2];
		public byte b_tollLaneId;
		public byte[] b_timeUnix = new byte[4];
		public byte b_vehicleModel;
		public byte b_passStatus;
		public byte[] b_reserve1 = new byte[9];
		public byte[] b_staffNo = new byte[3];
		public byte b_mtcSequenceNo;
		public byte[] b_vehicleNumber = new byte[12];
		public byte[] b_reserve2 = new byte[4];
	}

	/* 读持卡人信息（0016文件） */
	public static class PROG_ReadCardOwnerRecord {
		public byte cmdNum;
		public byte cmdLength;
		public byte[] b_SW = new byte[2];
		public byte b_ownerId;
		public byte b_staffId;
		public byte[] b_ownerName = new byte[20];
		public byte[] b_ownerLicenseNumber = new byte[32];
		public byte b_ownerLicenseType;
	}

	/* 执行COS命令 */
	public static class PROG_COSCommand {
		/**
		 * cmdLength is an int here, unlike the byte lengths of the card replies, and b_data holds
		 * at most 1424 bytes.
		 */
		public int cmdLength;
		public byte[] b_data = new byte[1024 + 300 + 100];
	}

	/* 透传命令 */
	public static class PROG_TransCommand {
		public int cmdLength;
		public byte[] b_data = new byte[1024 + 300 + 100];
	}

	/* 明文通道：APDU 列表及签名 */
	public static class PROG_TransMingwenCommand {
		public int cmdLength;
		/**
		 * b_apdulist is the entry count. The arrays below have room for 16 entries, so the count
		 * stays within 0 to 16.
		 */
		public byte b_apdulist;
		/**
		 * b_apdulen[i] gives the length of row i of b_apdudata, and each row holds at most 128
		 * bytes.
		 */
		public byte[] b_apdulen = new byte[16];
		public byte[][] b_apdudata = new byte[16][128];
		/**
		 * A 64-byte signature buffer. b_singedflag exists only in this class, not in
		 * PROG_TransMiwenCommand.
		 */
		public byte[] b_singed = new byte[64];
		public boolean b_singedflag;
	}

	/* 密文通道：APDU 列表及签名 */
	public static class PROG_TransMiwenCommand {
		public int cmdLength;
		public byte b_apdulist;
		public byte[] b_apdulen = new byte[16];
		public byte[][] b_apdudata = new byte[16][128];
		public byte[] b_singed = new byte[64];
	}

	/* 设备序列号 */
	public static class PROG_GetDeviceSN {
		public int cmdLength;
		/**
		 * Same 16-byte width as b_SN in PROG_GetDeviceInformation.
		 */
		public byte[] b_SN = new byte[16];
	}

	/* 设备信息 */
	public static class PROG_GetDeviceInformation {
		public byte[] b_SN = new byte[16];
		public byte[] b_Version = new byte[2];
		public byte b_Battery;
		/**
		 * Six bytes, the length of a Bluetooth MAC address.
		 */
		public byte[] b_BleMAC = new byte[6];
		public byte b_ObuStatus;
	}

	/* OBU 交易记录 */
	public static class PROG_GetObuRecord {
		public byte cmdNum;
		public byte cmdLength;
		public byte[] b_SW = new byte[2];
		public byte[] b_UnixTime = new byte[4];
		public byte[] b_RoadNet = new byte[2];
		public byte[] b_RoadStation = new byte[2];
		public byte b_RoadVane;
		public byte b_CardType;
		public byte[] b_CardNum = new byte[8];
		public byte b_VechType;
		public byte[] b_VechNum = new byte[12];
		public byte[] b_SpendMonney = new byte[2];
		public byte[] b_ObuMac = new byte[4];
		public byte b_Reserved;
	}

	/* 交易记录（供调用者使用） */
	public static class CardTransactionRecord {
		/**
		 * Each String matches the byte field of PROG_ReadCardTransactionRecord with the same name,
		 * seven for seven, such as onlineSn for b_onlineSn. Whoever fills the object decides how
		 * the bytes become text.
		 */
		public String onlineSn;
		public String overdrawLimit;
		public String transAmount;
		public String transType;
		public String terminalNo;
		public String transDate;
		public String transTime;
	}
}
