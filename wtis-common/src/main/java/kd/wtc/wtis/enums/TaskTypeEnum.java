/*
 * Names three integration task types with the string codes "1" to "3" and has no labels.
 */
package kd.wtc.wtis.enums;

/**
 * 数据集成任务类型
 *
 */
public enum TaskTypeEnum {
	SYNC_ATTEND_PERSON("1"),//考勤人员同步任务
	NEW_ATT_FILE("2"),//生成考勤档案变更任务
	UPDATE_ATT_FILE("3");//更新考勤档案
	private String code;
	public String getCode() {
		return code;
	}
	TaskTypeEnum(String code) {
		this.code = code;
	}
	
}
