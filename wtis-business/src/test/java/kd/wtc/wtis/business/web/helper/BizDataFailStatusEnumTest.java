/*
 * Checks BizDataFailStatusEnum.getDesc. The two-argument form puts the period into the %s of codes
 * 9000 and 9001, and the one-argument form leaves %s as is. Other codes drop the period, and
 * unknown, empty or null codes give null.
 */
package kd.wtc.wtis.business.web.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class BizDataFailStatusEnumTest {

    @Test
    void periodPlaceholderIsFilledOnlyByTheTwoArgumentForm() {
        assertEquals("考勤期间P1存在未封存数据，请检查。", BizDataFailStatusEnum.getDesc("9000", "P1"));
        assertEquals("P1的人员考勤期间数据已被重新核算，请重新生成汇总数据。", BizDataFailStatusEnum.getDesc("9001", "P1"));
        assertEquals("考勤期间%s存在未封存数据，请检查。", BizDataFailStatusEnum.getDesc("9000"));
    }

    @Test
    void otherCodesIgnoreThePeriodAndUnknownCodesGiveNull() {
        assertEquals("识别号已存在", BizDataFailStatusEnum.getDesc("1010"));
        assertEquals("识别号已存在", BizDataFailStatusEnum.getDesc("1010", "P1"));
        assertNull(BizDataFailStatusEnum.getDesc("42"));
        assertNull(BizDataFailStatusEnum.getDesc("", "P1"));
        assertNull(BizDataFailStatusEnum.getDesc(null, "P1"));
    }
}
