/*
 * Checks code-to-text lookups of three status enums. IntegrStatusEnum and AttDataTypeEnum give
 * null for unknown or null codes, and AttDataTypeEnum matches case exactly. AttFileBaseStatusEnum
 * gives an empty string instead.
 */
package kd.wtc.wtis.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class StatusEnumDescTest {

    @Test
    void integrStatusLooksUpCodeAndGivesNullOtherwise() {
        assertEquals("成功", IntegrStatusEnum.getDesc("2"));
        assertEquals("未执行", IntegrStatusEnum.getDesc("6"));
        assertNull(IntegrStatusEnum.getDesc("9"));
        assertNull(IntegrStatusEnum.getDesc(null));
    }

    @Test
    void attDataTypeMatchesExactCodeOnly() {
        assertEquals("考勤记录期间汇总", AttDataTypeEnum.getDesc("E"));
        assertNull(AttDataTypeEnum.getDesc("e"));
        assertNull(AttDataTypeEnum.getDesc(null));
    }

    @Test
    void attFileBaseStatusGivesEmptyTextForUnknownOrNull() {
        assertEquals("已废弃", AttFileBaseStatusEnum.getDesc("-1"));
        // Code "1" gets the empty text too, the same as null.
        assertEquals("", AttFileBaseStatusEnum.getDesc("1"));
        assertEquals("", AttFileBaseStatusEnum.getDesc(null));
    }
}
