/*
 * Checks two DTOs. AttDetailsDto.setIsAccount marks a detail stored when its own day is on or
 * before the cut-off day. AttFileGroupDto hides its message while it is successful.
 */
package kd.wtc.wtis.common.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class AttDtoRulesTest {

    @Test
    void storedWhenOwnDateIsOnOrBeforeCutOffDay() {
        AttDetailsDto dto = new AttDetailsDto();
        // Months are 0-based here: 23:00 and 01:00 on 31 January fall on the same day, so the
        // later hour still counts as stored.
        dto.setIsAccount(new GregorianCalendar(2024, 0, 31, 23, 0).getTime(),
                new GregorianCalendar(2024, 0, 31, 1, 0).getTime());
        assertTrue(dto.isStorage());
        dto.setIsAccount(new GregorianCalendar(2024, 1, 1).getTime(), new GregorianCalendar(2024, 0, 31).getTime());
        assertFalse(dto.isStorage());
        dto.setStorage(true);
        // A null cut-off gives false even after setStorage(true), so setIsAccount overwrites the
        // flag.
        dto.setIsAccount(new GregorianCalendar(2024, 0, 1).getTime(), null);
        assertFalse(dto.isStorage());
    }

    @Test
    void messageShowsOnlyForFailure() {
        AttFileGroupDto group = new AttFileGroupDto();
        group.setMsg("leftover");
        assertTrue(group.isSuccess());
        assertNull(group.getMsg());
        group.setMsgWithStatus("档案无数据", 0);
        assertFalse(group.isSuccess());
        assertEquals("档案无数据", group.getMsg());
    }
}
