/*
 * Decodes replies held in the shared receive buffer WJVariables.gble_rec_valid_data into matching
 * global structs of WJVariables, one static method per reply kind, each returning 0 on success and
 * -1 on failure. The buffer must be filled before a decoder runs, and callers read the decoded
 * fields from WJVariables afterwards. A call may overwrite some fields of its target struct even
 * when it then returns -1. Most card replies share one layout: byte 0 a command number, byte 1 a
 * response length, then that many bytes ending in a two-byte status word that must be 90 00 before
 * any field is taken, with hasData guarding the offset reads.
 */
package aldaria.etc.obu.service;

import java.util.List;

import aldaria.etc.obu.utility.ActionUtil;
import aldaria.etc.obu.utility.CommonFunct;

/**
 * Holds no state of its own; all input and output goes through WJVariables.
 */
public class WJDataAnalysis {

	/**
	 * True when the first end bytes can be read: end must be non-negative and no greater than both
	 * the declared Length and the real Content array size. For example, hasData(25) with Length 30
	 * and a 20-byte array is false. end is an exclusive bound, so callers pass the index of the
	 * last byte they read plus one.
	 */
	private static boolean hasData(int end) {
		return end >= 0 && end <= WJVariables.gble_rec_valid_data.Length
				&& end <= WJVariables.gble_rec_valid_data.Content.length;
	}

	/**
	 * Checks only the status word of the reply. With cmdLength 2 the status sits at Content[2] and
	 * Content[3], so Length must be at least 4. A cmdLength below 2, a short buffer or a status
	 * other than 90 00 yields -1, and cmdNum and cmdLength are stored even then.
	 */
	public static int Decode_PROG_Enter_Dir() {
		if (WJVariables.gble_rec_valid_data.Length >= 2) {
			WJVariables.gEnter_Dir.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			WJVariables.gEnter_Dir.cmdLength = WJVariables.gble_rec_valid_data.Content[1];
			if (WJVariables.gEnter_Dir.cmdLength >= 2 && hasData(2 + WJVariables.gEnter_Dir.cmdLength)) {
				// The status word is the last two bytes of the cmdLength-byte response that starts
				// at offset 2.
				WJVariables.gEnter_Dir.b_SW[0] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gEnter_Dir.cmdLength - 2];
				WJVariables.gEnter_Dir.b_SW[1] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gEnter_Dir.cmdLength - 1];
				if ((WJVariables.gEnter_Dir.b_SW[0] == (byte) 0x90) && (WJVariables.gEnter_Dir.b_SW[1] == (byte) 0x00)) {
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Decodes a reply carrying two card responses. The first holds the card data from offset 2;
	 * the second, whose length byte sits at the fixed offset 47, holds a four-byte balance. Both
	 * status words must be 90 00, otherwise -1 is returned, possibly after part of
	 * gCardInformation was filled.
	 */
	public static int Decode_PROG_GetCardInformation() {
		int i, j;
		if (WJVariables.gble_rec_valid_data.Length >= 2) {
			WJVariables.gCardInformation.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			// Only command number 0x02 is accepted here; the other decoders do not check cmdNum.
			if (WJVariables.gCardInformation.cmdNum != 0x02)
				return -1;
			WJVariables.gCardInformation.cmdLength1 = WJVariables.gble_rec_valid_data.Content[1];
			// hasData(48) covers every fixed offset read below, up to the second length byte at
			// Content[47], whatever cmdLength1 declares.
			if (WJVariables.gCardInformation.cmdLength1 >= 2 && hasData(2 + WJVariables.gCardInformation.cmdLength1) && hasData(48)) {
				WJVariables.gCardInformation.b_SW1[0] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCardInformation.cmdLength1 - 2];
				WJVariables.gCardInformation.b_SW1[1] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCardInformation.cmdLength1 - 1];
				if ((WJVariables.gCardInformation.b_SW1[0] == (byte) 0x90) && (WJVariables.gCardInformation.b_SW1[1] == (byte) 0x00)) {
					// Fields run back to back from offset 2: 8 issuer bytes, type at 10, version
					// at 11, card number 12 to 21, two 4-byte dates 22 to 29, plate 30 to 41, then
					// user type, plate color and vehicle mode at 42 to 44, leaving j at 45.
					j = 2;
					for (i = 0; i < 8; i++) {
						WJVariables.gCardInformation.b_cardIssuerID[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					WJVariables.gCardInformation.b_cardType = WJVariables.gble_rec_valid_data.Content[j++];
					WJVariables.gCardInformation.b_cardVersion = WJVariables.gble_rec_valid_data.Content[j++];
					for (i = 0; i < 10; i++) {
						WJVariables.gCardInformation.b_cardNo[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 4; i++) {
						WJVariables.gCardInformation.b_SignedDate[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 4; i++) {
						WJVariables.gCardInformation.b_ExpiredDate[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 12; i++) {
						WJVariables.gCardInformation.b_bindedPlate[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					WJVariables.gCardInformation.b_userType = WJVariables.gble_rec_valid_data.Content[j++];
					WJVariables.gCardInformation.b_PlateColor = WJVariables.gble_rec_valid_data.Content[j++];
					WJVariables.gCardInformation.b_VehicleMode = WJVariables.gble_rec_valid_data.Content[j++];

					// For card versions below 0x40 the byte at offset 44 becomes the plate color
					// and vehicle mode is set to 0, so the byte at offset 43 is dropped.
					if (WJVariables.gCardInformation.b_cardVersion < 0x40) {
						WJVariables.gCardInformation.b_PlateColor = WJVariables.gCardInformation.b_VehicleMode;
						WJVariables.gCardInformation.b_VehicleMode = 0;
					}

					// Skips offsets 45 and 46; with cmdLength1 of 45 these are exactly the first
					// status word checked above.
					j++;
					j++;
					// The second response's length is read at offset 47 and its data starts at 48,
					// so its status word lies at 48 + cmdLength2 - 2. For example, cmdLength2 6
					// puts it at 52 and 53 and needs Length of at least 54.
					WJVariables.gCardInformation.cmdLength2 = WJVariables.gble_rec_valid_data.Content[j++];
					if (WJVariables.gCardInformation.cmdLength2 >= 2 && hasData(j + WJVariables.gCardInformation.cmdLength2) && hasData(j + 4)) {
						WJVariables.gCardInformation.b_SW2[0] = WJVariables.gble_rec_valid_data.Content[j + WJVariables.gCardInformation.cmdLength2 - 2];
						WJVariables.gCardInformation.b_SW2[1] = WJVariables.gble_rec_valid_data.Content[j + WJVariables.gCardInformation.cmdLength2 - 1];
						if ((WJVariables.gCardInformation.b_SW2[0] == (byte) 0x90) && (WJVariables.gCardInformation.b_SW2[1] == (byte) 0x00)) {
							// The balance is the first four bytes of the second response, offsets
							// 48 to 51, which hasData(j + 4) checked.
							for (i = 0; i < 4; i++) {
								WJVariables.gCardInformation.b_Balance[i] = WJVariables.gble_rec_valid_data.Content[j++];
							}
							return 0;

						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Decodes a reply carrying four fixed fields into gCreditGetMac1 once its status word is 90
	 * 00.
	 */
	public static int Decode_PROG_LoadCreditGetMac1() {
		int i, j;

		if (WJVariables.gble_rec_valid_data.Length >= 2) {
			WJVariables.gCreditGetMac1.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			WJVariables.gCreditGetMac1.cmdLength = WJVariables.gble_rec_valid_data.Content[1];
			// A length under 2 returns -1 without reading or updating anything past cmdLength.
			if (WJVariables.gCreditGetMac1.cmdLength >= 2) {
				// Both the declared response and the 16 fixed bytes read below, through offset 17,
				// must be inside the buffer.
				if (!hasData(2 + WJVariables.gCreditGetMac1.cmdLength) || !hasData(18)) {
					return -1;
				}
				WJVariables.gCreditGetMac1.b_SW[0] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCreditGetMac1.cmdLength - 2];
				WJVariables.gCreditGetMac1.b_SW[1] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCreditGetMac1.cmdLength - 1];
				if ((WJVariables.gCreditGetMac1.b_SW[0] == (byte) 0x90) && (WJVariables.gCreditGetMac1.b_SW[1] == (byte) 0x00)) {
					// Layout from offset 2: four bytes into b_cbb (2 to 5), two into b_on (6 to
					// 7), two skipped (8 to 9), four into b_rnd (10 to 13) and four into b_m1 (14
					// to 17), matching the hasData(18) bound.
					j = 2;
					for (i = 0; i < 4; i++) {
						WJVariables.gCreditGetMac1.b_cbb[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					WJVariables.gCreditGetMac1.b_on[0] = WJVariables.gble_rec_valid_data.Content[j++];
					WJVariables.gCreditGetMac1.b_on[1] = WJVariables.gble_rec_valid_data.Content[j++];
					j++;
					j++;

					for (i = 0; i < 4; i++) {
						WJVariables.gCreditGetMac1.b_rnd[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 4; i++) {
						WJVariables.gCreditGetMac1.b_m1[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					return 0;
				}
			} else {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Decodes a reply whose first four data bytes, offsets 2 to 5, become b_tac once the status is
	 * 90 00. hasData(6) covers them even when cmdLength is smaller.
	 */
	public static int Decode_PROG_LoadCreditWriteCard() {
		int i, j;

		if (WJVariables.gble_rec_valid_data.Length >= 2) {
			WJVariables.gCreditWriteCard.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			WJVariables.gCreditWriteCard.cmdLength = WJVariables.gble_rec_valid_data.Content[1];
			if (WJVariables.gCreditWriteCard.cmdLength >= 2 && hasData(2 + WJVariables.gCreditWriteCard.cmdLength) && hasData(6)) {
				WJVariables.gCreditWriteCard.b_SW[0] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCreditWriteCard.cmdLength - 2];
				WJVariables.gCreditWriteCard.b_SW[1] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCreditWriteCard.cmdLength - 1];
				if ((WJVariables.gCreditWriteCard.b_SW[0] == (byte) 0x90) && (WJVariables.gCreditWriteCard.b_SW[1] == (byte) 0x00)) {
					j = 2;
					for (i = 0; i < 4; i++) {
						WJVariables.gCreditWriteCard.b_tac[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Like Decode_PROG_Enter_Dir, succeeds only on a 90 00 status word and stores no other data.
	 */
	public static int Decode_PROG_PIN() {
		if (WJVariables.gble_rec_valid_data.Length >= 2) {
			WJVariables.gPIN.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			WJVariables.gPIN.cmdLength = WJVariables.gble_rec_valid_data.Content[1];
			if (WJVariables.gPIN.cmdLength >= 2 && hasData(2 + WJVariables.gPIN.cmdLength)) {
				WJVariables.gPIN.b_SW[0] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gPIN.cmdLength - 2];
				WJVariables.gPIN.b_SW[1] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gPIN.cmdLength - 1];
				if ((WJVariables.gPIN.b_SW[0] == (byte) 0x90) && (WJVariables.gPIN.b_SW[1] == (byte) 0x00)) {
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Decodes one record of 23 fixed bytes at offsets 2 to 24 into gCardTransactionRecord: 2
	 * online sequence bytes, 3 overdraw limit, 4 amount, 1 type, 6 terminal, 4 date and 3 time.
	 * hasData(25) bounds the last of them.
	 */
	public static int Decode_PROG_ReadCardTransactionRecord() {
		int i, j;

		if (WJVariables.gble_rec_valid_data.Length >= 2) {
			WJVariables.gCardTransactionRecord.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			WJVariables.gCardTransactionRecord.cmdLength = WJVariables.gble_rec_valid_data.Content[1];
			if (WJVariables.gCardTransactionRecord.cmdLength >= 2 && hasData(2 + WJVariables.gCardTransactionRecord.cmdLength) && hasData(25)) {
				WJVariables.gCardTransactionRecord.b_SW[0] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCardTransactionRecord.cmdLength - 2];
				WJVariables.gCardTransactionRecord.b_SW[1] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCardTransactionRecord.cmdLength - 1];
				if ((WJVariables.gCardTransactionRecord.b_SW[0] == (byte) 0x90) && (WJVariables.gCardTransactionRecord.b_SW[1] == (byte) 0x00)) {
					j = 2;
					WJVariables.gCardTransactionRecord.b_onlineSn[0] = WJVariables.gble_rec_valid_data.Content[j++];
					WJVariables.gCardTransactionRecord.b_onlineSn[1] = WJVariables.gble_rec_valid_data.Content[j++];

					for (i = 0; i < 3; i++) {
						WJVariables.gCardTransactionRecord.b_overdrawLimit[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 4; i++) {
						WJVariables.gCardTransactionRecord.b_transAmount[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					WJVariables.gCardTransactionRecord.b_transType = WJVariables.gble_rec_valid_data.Content[j++];
					for (i = 0; i < 6; i++) {
						WJVariables.gCardTransactionRecord.b_terminalNo[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 4; i++) {
						WJVariables.gCardTransactionRecord.b_transDate[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 3; i++) {
						WJVariables.gCardTransactionRecord.b_transTime[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}

					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * 解析卡片充值记录
	 */
	public static int ReadCardTransactionRecord_list(List<WJStructs.CardTransactionRecord> pList) {
		// Reads a batch: Content[0] gives the record count, then each record is a length byte
		// followed by its response, whose last two bytes are its status word. Parsed records
		// become strings and are appended to pList, which is not cleared here. Records added
		// before an early return therefore remain in the list.
		int i, j;

		// At least four bytes are required up front, although each record's bounds are checked
		// again below.
		if (WJVariables.gble_rec_valid_data.Length >= 4) {
			WJVariables.gCardTransactionRecord.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			j = 1;
			// 获得记录条数
			for (i = 0; i < WJVariables.gCardTransactionRecord.cmdNum; i++) {
				// Each iteration first needs the length byte at Content[j] inside the buffer.
				if (!hasData(j + 1)) {
					return -1;
				}
				WJVariables.gCardTransactionRecord.cmdLength = WJVariables.gble_rec_valid_data.Content[j++];
				// A length under 2 cannot hold a status word and fails the whole batch with -1.
				if (WJVariables.gCardTransactionRecord.cmdLength >= 2) {
					if (!hasData(j + WJVariables.gCardTransactionRecord.cmdLength)) {
						return -1;
					}
					// The status word is located from the declared length, but the parsing below
					// advances j by a fixed 23 + 2 bytes. The next record's length byte is
					// therefore read at j + 25 whatever cmdLength said.
					WJVariables.gCardTransactionRecord.b_SW[0] = WJVariables.gble_rec_valid_data.Content[j + WJVariables.gCardTransactionRecord.cmdLength - 2];
					WJVariables.gCardTransactionRecord.b_SW[1] = WJVariables.gble_rec_valid_data.Content[j + WJVariables.gCardTransactionRecord.cmdLength - 1];
					if ((WJVariables.gCardTransactionRecord.b_SW[0] == (byte) 0x90) && (WJVariables.gCardTransactionRecord.b_SW[1] == (byte) 0x00)) {
						// hasData(j + 23) covers the 23 field bytes. For example, the first record
						// with j = 2 needs Length of at least 25.
						if (!hasData(j + 23)) {
							return -1;
						}
						WJVariables.gCardTransactionRecord.b_onlineSn[0] = WJVariables.gble_rec_valid_data.Content[j++];
						WJVariables.gCardTransactionRecord.b_onlineSn[1] = WJVariables.gble_rec_valid_data.Content[j++];

						for (int k = 0; k < 3; k++) {
							WJVariables.gCardTransactionRecord.b_overdrawLimit[k] = WJVariables.gble_rec_valid_data.Content[j++];
						}

						for (int m = 0; m < 4; m++) {
							WJVariables.gCardTransactionRecord.b_transAmount[m] = WJVariables.gble_rec_valid_data.Content[j++];
						}
						WJVariables.gCardTransactionRecord.b_transType = WJVariables.gble_rec_valid_data.Content[j++];
						for (int x = 0; x < 6; x++) {
							WJVariables.gCardTransactionRecord.b_terminalNo[x] = WJVariables.gble_rec_valid_data.Content[j++];
						}
						for (int y = 0; y < 4; y++) {
							WJVariables.gCardTransactionRecord.b_transDate[y] = WJVariables.gble_rec_valid_data.Content[j++];
						}
						for (int z = 0; z < 3; z++) {
							WJVariables.gCardTransactionRecord.b_transTime[z] = WJVariables.gble_rec_valid_data.Content[j++];
						}
						// Skips the record's two status bytes, putting j on the next record's
						// length byte when cmdLength is 25.
						j++;
						j++;
						WJStructs.CardTransactionRecord l_record = new WJStructs.CardTransactionRecord();

						// The online sequence is rendered as hex here only to test for blank
						// records before any field is converted.
						String str = CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_onlineSn[0])
								+ CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_onlineSn[1]);

						System.out.println("l_record.onlineSn:" + l_record.onlineSn);
						// 忽略空记录
						if (str.equals("ffff")) {
							// A blank record ends the batch with 0, so records after it are not
							// read even if the count says more.
							return 0;
						} else if (str.equals("0000")) {
							return 0;
						}
						l_record.onlineSn = CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_onlineSn[0])
								+ CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_onlineSn[1]);
						byte temp[] = new byte[3];
						System.arraycopy(WJVariables.gCardTransactionRecord.b_overdrawLimit, 0, temp, 0, 3);
						// Money fields go through GetObuSysInfo_Moneyfen and are stored as decimal
						// strings of its int result; the overdraw limit uses the 3-byte form.
						l_record.overdrawLimit = new StringBuilder().append(CommonFunct.GetObuSysInfo_Moneyfen(temp, 3)).toString();

						temp = new byte[4];
						System.arraycopy(WJVariables.gCardTransactionRecord.b_transAmount, 0, temp, 0, 4);
						int money = CommonFunct.GetObuSysInfo_Moneyfen(temp, 4);
						l_record.transAmount = new StringBuilder().append(money).toString();
						// Logs the amount split into units and hundredths, for example 1234 as
						// 12.34 and 5 as 0.05.
						ActionUtil.showLogI("交易金额： " + money / 100 + "." + String.format("%02d", money % 100));
						l_record.transType = CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_transType);
						temp = new byte[6];
						System.arraycopy(WJVariables.gCardTransactionRecord.b_terminalNo, 0, temp, 0, 6);
						// Terminal number, date and time are each stored as the concatenated hex
						// rendering of their raw bytes.
						l_record.terminalNo = CommonFunct.byte_to_hexstring(temp, temp.length, 0, temp.length, "");

						l_record.transDate = CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_transDate[0])
								+ CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_transDate[1])
								+ CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_transDate[2])
								+ CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_transDate[3]);
						l_record.transTime = CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_transTime[0])
								+ CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_transTime[1])
								+ CommonFunct.byte_to_hexstring(WJVariables.gCardTransactionRecord.b_transTime[2]);
						pList.add(l_record);

					} else {
						// A status other than 90 00 ends the batch with 0, keeping the records
						// already added.
						return 0;
					}

				} else {
					return -1;
				}

			}
			// All cmdNum records were parsed and added. A count of zero or less skips the loop and
			// also returns 0 with pList unchanged.
			return 0;
		}
		return -1;
	}

	/**
	 * Decodes a 43-byte fixed record at offsets 2 to 44 into gCardConsumeRecord after a 90 00
	 * status, hence hasData(45). For example, b_timeUnix takes 10 to 13, b_reserve1 16 to 24 and
	 * b_vehicleNumber 29 to 40, with b_reserve2 last at 41 to 44.
	 */
	public static int Decode_PROG_ReadCardConsumeRecord() {
		int i, j;

		if (WJVariables.gble_rec_valid_data.Length >= 2) {
			WJVariables.gCardConsumeRecord.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			WJVariables.gCardConsumeRecord.cmdLength = WJVariables.gble_rec_valid_data.Content[1];
			if (WJVariables.gCardConsumeRecord.cmdLength >= 2 && hasData(2 + WJVariables.gCardConsumeRecord.cmdLength) && hasData(45)) {
				WJVariables.gCardConsumeRecord.b_SW[0] = WJVariables.gble_rec_valid_data.Content[2
						+ WJVariables.gCardConsumeRecord.cmdLength - 2];
				WJVariables.gCardConsumeRecord.b_SW[1] = WJVariables.gble_rec_valid_data.Content[2
						+ WJVariables.gCardConsumeRecord.cmdLength - 1];
				if ((WJVariables.gCardConsumeRecord.b_SW[0] == (byte) 0x90)
						&& (WJVariables.gCardConsumeRecord.b_SW[1] == (byte) 0x00)) {
					j = 2;
					WJVariables.gCardConsumeRecord.b_applicationId = WJVariables.gble_rec_valid_data.Content[j++];

					WJVariables.gCardConsumeRecord.b_recordLength = WJVariables.gble_rec_valid_data.Content[j++];

					WJVariables.gCardConsumeRecord.b_applicationLockFlag = WJVariables.gble_rec_valid_data.Content[j++];

					for (i = 0; i < 2; i++) {
						WJVariables.gCardConsumeRecord.b_tollRoadNetworkId[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 2; i++) {
						WJVariables.gCardConsumeRecord.b_tollStationId[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					WJVariables.gCardConsumeRecord.b_tollLaneId = WJVariables.gble_rec_valid_data.Content[j++];

					for (i = 0; i < 4; i++) {
						WJVariables.gCardConsumeRecord.b_timeUnix[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}

					WJVariables.gCardConsumeRecord.b_vehicleModel = WJVariables.gble_rec_valid_data.Content[j++];

					WJVariables.gCardConsumeRecord.b_passStatus = WJVariables.gble_rec_valid_data.Content[j++];

					for (i = 0; i < 9; i++) {
						WJVariables.gCardConsumeRecord.b_reserve1[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 3; i++) {
						WJVariables.gCardConsumeRecord.b_staffNo[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					WJVariables.gCardConsumeRecord.b_mtcSequenceNo = WJVariables.gble_rec_valid_data.Content[j++];

					for (i = 0; i < 12; i++) {
						WJVariables.gCardConsumeRecord.b_vehicleNumber[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 4; i++) {
						WJVariables.gCardConsumeRecord.b_reserve2[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Decodes a 55-byte owner record at offsets 2 to 56: two single bytes, a 20-byte name at 4 to
	 * 23, a 32-byte license number at 24 to 55 and the license type byte at 56, hence hasData(57).
	 */
	public static int Decode_PROG_ReadCardOwnerRecord() {
		int i, j;

		if (WJVariables.gble_rec_valid_data.Length >= 2) {
			WJVariables.gCardOwnerRecord.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			WJVariables.gCardOwnerRecord.cmdLength = WJVariables.gble_rec_valid_data.Content[1];
			if (WJVariables.gCardOwnerRecord.cmdLength >= 2 && hasData(2 + WJVariables.gCardOwnerRecord.cmdLength) && hasData(57)) {
				WJVariables.gCardOwnerRecord.b_SW[0] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCardOwnerRecord.cmdLength - 2];
				WJVariables.gCardOwnerRecord.b_SW[1] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gCardOwnerRecord.cmdLength - 1];
				if ((WJVariables.gCardOwnerRecord.b_SW[0] == (byte) 0x90) && (WJVariables.gCardOwnerRecord.b_SW[1] == (byte) 0x00)) {
					j = 2;
					WJVariables.gCardOwnerRecord.b_ownerId = WJVariables.gble_rec_valid_data.Content[j++];

					WJVariables.gCardOwnerRecord.b_staffId = WJVariables.gble_rec_valid_data.Content[j++];

					for (i = 0; i < 20; i++) {
						WJVariables.gCardOwnerRecord.b_ownerName[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					for (i = 0; i < 32; i++) {
						WJVariables.gCardOwnerRecord.b_ownerLicenseNumber[i] = WJVariables.gble_rec_valid_data.Content[j++];
					}
					WJVariables.gCardOwnerRecord.b_ownerLicenseType = WJVariables.gble_rec_valid_data.Content[j++];

					return 0;
				}

			}

		}
		return -1;
	}

	/**
	 * Copies the whole received buffer, including its first byte, into gCOSCommand.b_data and
	 * records its size in cmdLength. An empty buffer, one longer than the Content array or one
	 * that does not fit b_data yields -1. Bytes of b_data past cmdLength keep whatever an earlier
	 * call left there.
	 */
	public static int Decode_PROG_COSCommand() {
		if (WJVariables.gble_rec_valid_data.Length > 0) {
			WJVariables.gCOSCommand.cmdLength = WJVariables.gble_rec_valid_data.Length;
			if (!hasData(WJVariables.gCOSCommand.cmdLength) || WJVariables.gCOSCommand.cmdLength > WJVariables.gCOSCommand.b_data.length) {
				return -1;
			}
			System.arraycopy(WJVariables.gble_rec_valid_data.Content, 0, WJVariables.gCOSCommand.b_data, 0, WJVariables.gCOSCommand.cmdLength);

			return 0;
		}
		return -1;
	}

	/**
	 * Same steps as Decode_PROG_COSCommand, but fills gTransCommand.
	 */
	public static int Decode_PROG_TransCommand() {
		if (WJVariables.gble_rec_valid_data.Length > 0) {
			WJVariables.gTransCommand.cmdLength = WJVariables.gble_rec_valid_data.Length;
			if (!hasData(WJVariables.gTransCommand.cmdLength) || WJVariables.gTransCommand.cmdLength > WJVariables.gTransCommand.b_data.length) {
				return -1;
			}
			System.arraycopy(WJVariables.gble_rec_valid_data.Content, 0, WJVariables.gTransCommand.b_data, 0, WJVariables.gTransCommand.cmdLength);

			return 0;
		}
		return -1;
	}

	/**
	 * Parses a list of APDUs: Content[0] is the count, then each APDU is a length byte and that
	 * many data bytes copied into b_apdudata[i]. A 64-byte block after the last APDU is optional,
	 * and b_singedflag tells whether it was present.
	 */
	public static int Decode_PROG_TransMingwenCommand() {
		int i, j;

		// Cleared before any check, so a failed or block-less call never leaves the flag true from
		// an earlier call.
		WJVariables.gTransMingwenCommand.b_singedflag = false;

		if (WJVariables.gble_rec_valid_data.Length > 0) {
			WJVariables.gTransMingwenCommand.cmdLength = WJVariables.gble_rec_valid_data.Length;
			j = 0;
			WJVariables.gTransMingwenCommand.b_apdulist = WJVariables.gble_rec_valid_data.Content[j++];
			// A count that is not positive returns -1.
			if (WJVariables.gTransMingwenCommand.b_apdulist > 0) {
				for (i = 0; i < WJVariables.gTransMingwenCommand.b_apdulist; i++) {
					// The count may not exceed the capacity of b_apdulen or b_apdudata, and the
					// length byte itself must be inside the buffer.
					if (i >= WJVariables.gTransMingwenCommand.b_apdulen.length || i >= WJVariables.gTransMingwenCommand.b_apdudata.length || !hasData(j + 1)) {
						return -1;
					}
					WJVariables.gTransMingwenCommand.b_apdulen[i] = WJVariables.gble_rec_valid_data.Content[j++];
					// Rejects a negative length, one larger than the slot b_apdudata[i], or data
					// running past the buffer. APDUs copied before such a failure stay in place.
					if (WJVariables.gTransMingwenCommand.b_apdulen[i] < 0
							|| WJVariables.gTransMingwenCommand.b_apdulen[i] > WJVariables.gTransMingwenCommand.b_apdudata[i].length
							|| !hasData(j + WJVariables.gTransMingwenCommand.b_apdulen[i])) {
						return -1;
					}
					System.arraycopy(WJVariables.gble_rec_valid_data.Content, j, WJVariables.gTransMingwenCommand.b_apdudata[i], 0, WJVariables.gTransMingwenCommand.b_apdulen[i]);
					// j moves past the data to the next length byte. For example, count 2 with
					// lengths 5 and 3 puts the first data at 2 to 6, the second length at 7 and
					// its data at 8 to 10, so j ends at 11.
					j += WJVariables.gTransMingwenCommand.b_apdulen[i];
				}
				// With j at 11 in that example the block needs Length of at least 75; a shorter
				// tail is ignored and the call still returns 0.
				if (hasData(j + 64)) {
					System.arraycopy(WJVariables.gble_rec_valid_data.Content, j, WJVariables.gTransMingwenCommand.b_singed, 0, 64);
					WJVariables.gTransMingwenCommand.b_singedflag = true;

				}
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Same APDU list layout as Decode_PROG_TransMingwenCommand, but the 64 bytes after the last
	 * APDU are required. Without them the call returns -1 even though the APDUs were already
	 * copied, and no flag is kept.
	 */
	public static int Decode_PROG_TransMiwenCommand() {
		int i, j;

		if (WJVariables.gble_rec_valid_data.Length > 0) {
			WJVariables.gTransMiwenCommand.cmdLength = WJVariables.gble_rec_valid_data.Length;
			j = 0;
			WJVariables.gTransMiwenCommand.b_apdulist = WJVariables.gble_rec_valid_data.Content[j++];
			if (WJVariables.gTransMiwenCommand.b_apdulist > 0) {
				for (i = 0; i < WJVariables.gTransMiwenCommand.b_apdulist; i++) {
					if (i >= WJVariables.gTransMiwenCommand.b_apdulen.length || i >= WJVariables.gTransMiwenCommand.b_apdudata.length || !hasData(j + 1)) {
						return -1;
					}
					WJVariables.gTransMiwenCommand.b_apdulen[i] = WJVariables.gble_rec_valid_data.Content[j++];
					if (WJVariables.gTransMiwenCommand.b_apdulen[i] < 0
							|| WJVariables.gTransMiwenCommand.b_apdulen[i] > WJVariables.gTransMiwenCommand.b_apdudata[i].length
							|| !hasData(j + WJVariables.gTransMiwenCommand.b_apdulen[i])) {
						return -1;
					}
					System.arraycopy(WJVariables.gble_rec_valid_data.Content, j, WJVariables.gTransMiwenCommand.b_apdudata[i], 0, WJVariables.gTransMiwenCommand.b_apdulen[i]);
					j = j + WJVariables.gTransMiwenCommand.b_apdulen[i];
				}
				if (!hasData(j + 64)) {
					return -1;
				}
				System.arraycopy(WJVariables.gble_rec_valid_data.Content, j, WJVariables.gTransMiwenCommand.b_singed, 0, 64);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Copies a device serial number. The buffer must be at least 17 bytes starting with tag 0xC0,
	 * and every byte after the tag, Length - 1 of them, goes into b_SN, which must have room.
	 * cmdLength is set to the whole buffer length before any check.
	 */
	public static int Decode_PROG_GetDeviceSN() {
		WJVariables.gDeviceSN.cmdLength = WJVariables.gble_rec_valid_data.Length;
		if (WJVariables.gDeviceSN.cmdLength >= 17 && hasData(WJVariables.gDeviceSN.cmdLength)
				&& WJVariables.gDeviceSN.cmdLength - 1 <= WJVariables.gDeviceSN.b_SN.length) {
			if (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xC0) {
				System.arraycopy(WJVariables.gble_rec_valid_data.Content, 1, WJVariables.gDeviceSN.b_SN, 0, WJVariables.gDeviceSN.cmdLength - 1);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * m selects which device attribute the buffer holds. Each case requires its own tag byte at
	 * Content[0] and a minimum Length, then copies the fixed-size value that follows: m 0 tag 0xC0
	 * and 16 serial bytes, m 1 tag 0xC1 and 2 version bytes, m 2 tag 0xC2 and 1 battery byte, m 3
	 * tag 0xC5 and 6 MAC bytes, m 4 tag 0xCC and 1 status byte. Any other m returns -1.
	 */
	public static int Decode_PROG_GetDeviceInformation(int m) {
		int i;
		i = WJVariables.gble_rec_valid_data.Length;
		switch (m) {
		case 0:
			// The minimum Length is the tag plus the value size, here 1 + 16 = 17; the same rule
			// gives 3, 2, 7 and 2 for the other cases.
			if (i >= 17) {
				if (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xC0) {
					System.arraycopy(WJVariables.gble_rec_valid_data.Content, 1, WJVariables.gDeviceInformation.b_SN, 0, 16);
				} else {
					return -1;
				}
			} else {
				return -1;
			}
			break;
		case 1:
			if (i >= 3) {
				if (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xC1) {
					System.arraycopy(WJVariables.gble_rec_valid_data.Content, 1, WJVariables.gDeviceInformation.b_Version, 0, 2);
				} else {
					return -1;
				}
			} else {
				return -1;
			}
			break;

		case 2:
			if (i >= 2) {
				if (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xC2) {
					WJVariables.gDeviceInformation.b_Battery = WJVariables.gble_rec_valid_data.Content[1];
				} else {
					return -1;
				}
			} else {
				return -1;
			}
			break;

		case 3:
			if (i >= 7) {
				if (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xC5) {
					System.arraycopy(WJVariables.gble_rec_valid_data.Content, 1, WJVariables.gDeviceInformation.b_BleMAC, 0, 6);
				} else {
					return -1;
				}
			} else {
				return -1;
			}
			break;

		case 4:
			if (i >= 2) {
				if (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xCC) {
					WJVariables.gDeviceInformation.b_ObuStatus = WJVariables.gble_rec_valid_data.Content[1];
				} else {
					return -1;
				}
			} else {
				return -1;
			}
			break;
		default:
			return -1;
		}
		return 0;
	}

	/**
	 * Decodes a 38-byte record at offsets 2 to 39 into gObuRecord after a 90 00 status, hence
	 * hasData(40). A length under 2 or a short buffer returns -1 before the status word is stored.
	 */
	public static int Decode_PROG_GetObuRecord() {
		int j, i;

		if (WJVariables.gble_rec_valid_data.Length >= 2) {
			WJVariables.gObuRecord.cmdNum = WJVariables.gble_rec_valid_data.Content[0];
			WJVariables.gObuRecord.cmdLength = WJVariables.gble_rec_valid_data.Content[1];
			if (WJVariables.gObuRecord.cmdLength < 2 || !hasData(2 + WJVariables.gObuRecord.cmdLength) || !hasData(40)) {
				return -1;
			}
			WJVariables.gObuRecord.b_SW[0] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gObuRecord.cmdLength - 2];
			WJVariables.gObuRecord.b_SW[1] = WJVariables.gble_rec_valid_data.Content[2 + WJVariables.gObuRecord.cmdLength - 1];
			if ((WJVariables.gObuRecord.b_SW[0] == (byte) 0x90) && (WJVariables.gObuRecord.b_SW[1] == (byte) 0x00)) {
				j = 2;
				// Fields from offset 2: time 2 to 5, road net 6 to 7, station 8 to 9, single bytes
				// at 10 and 11, card number 12 to 19, vehicle type 20, vehicle number 21 to 32,
				// spend 33 to 34, b_ObuMac 35 to 38 and b_Reserved at 39.
				for (i = 0; i < 4; i++) {
					WJVariables.gObuRecord.b_UnixTime[i] = WJVariables.gble_rec_valid_data.Content[j++];
				}
				for (i = 0; i < 2; i++) {
					WJVariables.gObuRecord.b_RoadNet[i] = WJVariables.gble_rec_valid_data.Content[j++];
				}
				for (i = 0; i < 2; i++) {
					WJVariables.gObuRecord.b_RoadStation[i] = WJVariables.gble_rec_valid_data.Content[j++];
				}
				WJVariables.gObuRecord.b_RoadVane = WJVariables.gble_rec_valid_data.Content[j++];
				WJVariables.gObuRecord.b_CardType = WJVariables.gble_rec_valid_data.Content[j++];

				for (i = 0; i < 8; i++) {
					WJVariables.gObuRecord.b_CardNum[i] = WJVariables.gble_rec_valid_data.Content[j++];
				}
				WJVariables.gObuRecord.b_VechType = WJVariables.gble_rec_valid_data.Content[j++];
				for (i = 0; i < 12; i++) {
					WJVariables.gObuRecord.b_VechNum[i] = WJVariables.gble_rec_valid_data.Content[j++];
				}

				for (i = 0; i < 2; i++) {
					WJVariables.gObuRecord.b_SpendMonney[i] = WJVariables.gble_rec_valid_data.Content[j++];
				}
				for (i = 0; i < 4; i++) {
					WJVariables.gObuRecord.b_ObuMac[i] = WJVariables.gble_rec_valid_data.Content[j++];
				}

				WJVariables.gObuRecord.b_Reserved = WJVariables.gble_rec_valid_data.Content[j++];

				return 0;
			}
		}
		return -1;
	}

}
