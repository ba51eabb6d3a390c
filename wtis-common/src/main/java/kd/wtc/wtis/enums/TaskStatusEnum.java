/*
 * Holds three integration task states, pending "0", succeeded "1" and failed "-1", and offers no
 * static lookup by code.
 */
package kd.wtc.wtis.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 数据集成任务状态
 *
 */
public enum TaskStatusEnum {
	TOBE_EXECUTED("0",new MultiLangEnumBridge("待执行","TaskStatusEnum_0", "wtc-wtis-common")),
	SUCCESS("1", new MultiLangEnumBridge("执行成功","TaskStatusEnum_1", "wtc-wtis-common")),
	FAIL("-1", new MultiLangEnumBridge("执行失败","TaskStatusEnum_2", "wtc-wtis-common"));
	private String code;
	private MultiLangEnumBridge desc;
	public String getCode() {
		return code;
	}
	/**
	 * Resolves the localized label again on every call through the bridge.
	 */
	public String getDesc() {
		return desc.loadKDString();
	}
	TaskStatusEnum(String code,MultiLangEnumBridge desc) {
		this.code = code;
		this.desc = desc;
	}
}
