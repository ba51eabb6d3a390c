/*
 * Lists two attendance file states, in use with code "0" and abandoned with code "-1", each with a
 * localized label.
 */
package kd.wtc.wtis.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 考勤档案状态枚举
 *
 */
public enum AttFileBaseStatusEnum {
	NORMAL("0", new MultiLangEnumBridge("使用中", "AttFileBaseStatusEnum_0", "wtc-wtis-common")),
	ABANDON("-1", new MultiLangEnumBridge("已废弃", "AttFileBaseStatusEnum_1", "wtc-wtis-common")),
	;
	
	private String code;
	private MultiLangEnumBridge desc;

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc.loadKDString();
	}

	AttFileBaseStatusEnum(String code, MultiLangEnumBridge desc) {
		this.code = code;
		this.desc = desc;
	}

	/**
	 * Unlike the other code lookups, this one returns an empty string rather than null for a null
	 * code or an unmatched one such as "1".
	 */
	public static String getDesc(String code) {
		if(code == null) {
			return "";
		}
		for (AttFileBaseStatusEnum attFileBaseStatusEnum : values()) {
			if(attFileBaseStatusEnum.getCode().equals(code)) {
				return attFileBaseStatusEnum.getDesc();
			}
		}
		return "";
	}
	
}
