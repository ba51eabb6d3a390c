/*
 * Defines seven push statuses with codes "0" through "6": waiting, pushing, success, failure,
 * ignored, withdrawn and not executed. Each label is loaded in the current language when getDesc
 * runs, not when the constant is created.
 */
package kd.wtc.wtis.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 推送状态枚举
 *
 */
public enum IntegrStatusEnum {
	WAIT("0", new MultiLangEnumBridge("待推送", "IntegrStatusEnum_0", "wtc-wtis-common")),
	PUSHING("1", new MultiLangEnumBridge("推送中", "IntegrStatusEnum_1", "wtc-wtis-common")),
	SUCCESS("2", new MultiLangEnumBridge("成功", "IntegrStatusEnum_2", "wtc-wtis-common")),
	FAIL("3", new MultiLangEnumBridge("失败", "IntegrStatusEnum_3", "wtc-wtis-common")),
	IGNORE("4", new MultiLangEnumBridge("忽略", "IntegrStatusEnum_4", "wtc-wtis-common")),
	BACK("5", new MultiLangEnumBridge("已撤回", "IntegrStatusEnum_5", "wtc-wtis-common")),
	NON("6", new MultiLangEnumBridge("未执行", "IntegrStatusEnum_6", "wtc-wtis-common"));
	
	private String code;
	private MultiLangEnumBridge desc;

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc.loadKDString();
	}

	IntegrStatusEnum(String code, MultiLangEnumBridge desc) {
		this.code = code;
		this.desc = desc;
	}

	/**
	 * Maps a stored code to its label by scanning values(). A null code returns null at once, and
	 * a code outside "0" to "6", for example "7", also yields null.
	 */
	public static String getDesc(String code) {
		if(code == null) {
			return null;
		}
		for (IntegrStatusEnum integrStatusEnum : values()) {
			if(integrStatusEnum.getCode().equals(code)) {
				return integrStatusEnum.getDesc();
			}
		}
		return null;
	}
}
