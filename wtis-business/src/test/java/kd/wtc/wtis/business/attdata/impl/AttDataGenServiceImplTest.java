/*
 * Builds one January period with a sealed file, a per-person period, a total base and a first
 * total of 1.20, then checks three things. AttDataGenServiceImpl sums an item's totals for data
 * source B and rounds them by the item's precision tail. It fails with a message when the same
 * item also has quota lines. QTDataServiceImpl keeps only in-period quota sides of the requested
 * items.
 */
package kd.wtc.wtis.business.attdata.impl;

import static kd.wtc.wtis.business.Rows.day;
import static kd.wtc.wtis.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtis.business.Rows;
import kd.wtc.wtis.common.model.AttDetailsDto;
import kd.wtc.wtis.common.model.AttFileGroupDto;

/** Period-sum generation (data source B) of one sealed file with two total rows (1.20 and another) of one item, and its quota lines. */
class AttDataGenServiceImplTest {

    private static final long FILE = 901L;
    private static final long ITEM = 801L;
    private long entry;
    private long base;

    @BeforeEach
    void setUp() {
        // Clearing first keeps totals, rules and items of an earlier test out of this test's sums.
        EntityStore.clear();
        entry = save("wtp_attperiodentry", "name", "2024-01", "begindate", day(2024, 1, 1), "enddate", day(2024, 1, 31));
        save("wtp_attfilebase", "id", FILE, "boid", FILE, "usablestatus", "0");
        long perPeriod = save("wtp_perattperiod", "attfilebo", FILE, "attperiodentry", entry,
                "perattbegindate", day(2024, 1, 1), "perattenddate", day(2024, 1, 31));
        // These two rows give the per-person period a storage date and give the file a storageto
        // of 31 January, the period's last day.
        save("wtte_settleinfo", "perattperiod", perPeriod, "storagedate", day(2024, 2, 1));
        save("wtp_attstateinfo", "attfilebo", FILE, "storageto", day(2024, 1, 31));
        base = save("wtctd_atttotalbase", "perattperiodid", entry, "attfileid", FILE, "attfilevid", FILE,
                "attperattperiodpk", perPeriod, "perperiodbegindate", day(2024, 1, 1), "perperiodenddate", day(2024, 1, 31));
        save("wtctd_atttotaldetail", "attmain", base, "attitemid", ITEM, "perattperiodid", entry, "valuelong", new BigDecimal("1.20"));
    }

    private void total(String value) {
        save("wtctd_atttotaldetail", "attmain", base, "attitemid", ITEM, "perattperiodid", entry, "valuelong", new BigDecimal(value));
    }

    /**
     * Saves the item with accuracy 1 and the given tail, a rule of source B listing only that
     * item, and a V1 task for the period, then generates for FILE alone.
     */
    private List<AttFileGroupDto> generate(String tail, boolean sendQtData) {
        save("wtbd_attitem", "id", ITEM, "boid", ITEM, "name", "加班时长", "dataaccuracy", 1, "precisiontail", tail);
        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtis_integrationrule");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        rule.set("datasource", "B");
        rule.set("issendqtdata", sendQtData);
        rule.getDynamicObjectCollection("entryentity").addNew().set("attitemld", ITEM);
        rules.save(rule);
        long task = save("wtis_payatttask", "version", "V1", "attperiodentry", entry, "integrationrule", rule.getPkValue());
        return new AttDataGenServiceImpl(Rows.load("wtis_payatttask", task), List.of(FILE)).getAttDataList();
    }

    @ParameterizedTest
    @CsvSource({"1, 1.25, 2.5", "1, 1.21, 2.4", "2, 1.25, 2.4", "3, 1.21, 2.5", "9, 1.25, 2.5"})
    void totalsOfAnItemAreSummedThenRoundedByTheTail(String tail, String second, String expected) {
        total(second);
        AttFileGroupDto group = generate(tail, false).get(0);
        assertEquals(1, group.getStatus());
        // The two total rows of one item end up as a single detail.
        assertEquals(1, group.getAttDetails().size());
        assertEquals(new BigDecimal(expected), group.getAttDetails().get(0).getValue());
    }

    @Test
    void overlapMessageNamesTheItem() {
        total("1.25");
        // A quota detail of the same item, vested inside the period, is tied to a line of the
        // file. With issendqtdata true, the item now comes from both records and quota, so the
        // group gets status 2.
        long quota = save("wtte_quotadetail", "attitemvid", ITEM, "attitemvalue", BigDecimal.ONE, "vestday", day(2024, 1, 15));
        save("wtte_qtlinedetail", "attfilebo", FILE, "attfileid", FILE, "departvalueid", quota, "busstatus", "0");
        AttFileGroupDto group = generate("1", true).get(0);
        assertEquals(2, group.getStatus());
        assertEquals("2024-01内需要推送的考勤项目（加班时长）在考勤记录和定额记录中同时存在，需重新配置规则后再试。", group.getMsg());
    }

    @Test
    void quotaLinesGiveOnlyTheSidesOfRequestedItemsInThePeriod() {
        save("wtbd_attitem", "id", ITEM, "boid", ITEM, "dataaccuracy", 1);
        save("wtbd_attitem", "id", 802L, "boid", 802L, "dataaccuracy", 1);
        // Only inPeriod and alsoInPeriod are of ITEM and vest between 1 and 31 January;
        // alsoInPeriod shows that the last day counts. The other two use TEN, so picking either
        // one up would change the values.
        long inPeriod = save("wtte_quotadetail", "attitemvid", ITEM, "attitemvalue", BigDecimal.ONE, "vestday", day(2024, 1, 15));
        long alsoInPeriod = save("wtte_quotadetail", "attitemvid", ITEM, "attitemvalue", BigDecimal.ONE, "vestday", day(2024, 1, 31));
        long otherItem = save("wtte_quotadetail", "attitemvid", 802L, "attitemvalue", BigDecimal.TEN, "vestday", day(2024, 1, 15));
        long february = save("wtte_quotadetail", "attitemvid", ITEM, "attitemvalue", BigDecimal.TEN, "vestday", day(2024, 2, 15));
        // Each line points to two quota details, one as cdedvalueid and one as departvalueid, so
        // the two sides of one line are judged apart.
        save("wtte_qtlinedetail", "attfilebo", FILE, "attfileid", FILE, "cdedvalueid", inPeriod, "departvalueid", otherItem, "busstatus", "0");
        save("wtte_qtlinedetail", "attfilebo", FILE, "attfileid", FILE, "cdedvalueid", alsoInPeriod, "departvalueid", february, "busstatus", "0");
        List<AttDetailsDto> sides = new QTDataServiceImpl(Set.of(FILE), List.of(ITEM), day(2024, 1, 1), day(2024, 1, 31)).getQtDataInfo();
        assertEquals(List.of(BigDecimal.ONE, BigDecimal.ONE), sides.stream().map(AttDetailsDto::getValue).collect(Collectors.toList()));
    }
}
