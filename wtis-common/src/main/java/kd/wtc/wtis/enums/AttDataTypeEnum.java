/*
 * Enumerates six attendance data types, each pairing a one-letter code from "A" to "F" with a
 * multilingual label that MultiLangEnumBridge.loadKDString resolves on every getDesc call.
 */
package kd.wtc.wtis.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 考勤数据类型枚举
 *
 */
public enum AttDataTypeEnum {
	ATT_RECORD("A", new MultiLangEnumBridge("考勤记录日明细", "AttDataTypeEnum_0", "wtc-wtis-common")),
	ATT_RECORD_SUM("B", new MultiLangEnumBridge("考勤记录日明细汇总", "AttDataTypeEnum_1", "wtc-wtis-common")),
	QT_RECORD("C", new MultiLangEnumBridge("定额记录结转明细", "AttDataTypeEnum_2", "wtc-wtis-common")),
	QT_RECORD_SUM("D", new MultiLangEnumBridge("定额记录结转明细汇总", "AttDataTypeEnum_3", "wtc-wtis-common")),
	ATT_PERIOD_SUM("E", new MultiLangEnumBridge("考勤记录期间汇总", "AttDataTypeEnum_4", "wtc-wtis-common")),
	QT_PERIOD_SUM("F", new MultiLangEnumBridge("定额记录期间汇总", "AttDataTypeEnum_5", "wtc-wtis-common"));
	
	private String code;
	private MultiLangEnumBridge desc;

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc.loadKDString();
	}

	AttDataTypeEnum(String code, MultiLangEnumBridge desc) {
		this.code = code;
		this.desc = desc;
	}

	/**
	 * Finds a label by code with a linear scan of values() in declaration order. A null code
	 * returns null before the scan, and an unknown code such as "G" also returns null. Matching is
	 * case-sensitive, so "a" finds nothing.
	 */
	public static String getDesc(String code) {
		if(code == null) {
			return null;
		}
		for (AttDataTypeEnum attDataTypeEnum : values()) {
			if(attDataTypeEnum.getCode().equals(code)) {
				return attDataTypeEnum.getDesc();
			}
		}
		return null;
	}
}
