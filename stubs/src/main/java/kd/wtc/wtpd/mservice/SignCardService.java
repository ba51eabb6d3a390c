// Stand-in for the time-card app's sign-card service (wtc.wtpd.ISignCardService): stores the cards it accepts as
// wtpd_signcard rows and answers the refused ones (file locked on the sign day, or the same card already stored) by id.
package kd.wtc.wtpd.mservice;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class SignCardService {
    private static final HRBaseServiceHelper CARDS = new HRBaseServiceHelper("wtpd_signcard");

    public synchronized Map<Long, String> batchImportSignCards(List<SignCardDTO> cards) {
        Map<Long, String> refused = new HashMap<>();
        for (SignCardDTO card : cards) {
            String reason = refusal(card);
            if (reason != null) {
                refused.put(card.getId(), reason);
                continue;
            }
            DynamicObject row = CARDS.generateEmptyDynamicObject();
            row.set("punchdata", card.getId());
            row.set("attperson", card.getAttPersonId());
            row.set("attfile", card.getAttFileId());
            row.set("attfilebo", card.getAttFileBoId());
            row.set("org", card.getOrgId());
            row.set("device", card.getDeviceId());
            row.set("attcard", card.getAttCard());
            row.set("signtime", card.getSignDateTime());
            CARDS.saveOne(row);
        }
        return refused;
    }

    private static String refusal(SignCardDTO card) {
        DynamicObject state = new HRBaseServiceHelper("wtp_attstateinfo").queryOne("lockto",
                new QFilter("attfilebo", "=", card.getAttFileBoId()));
        Date lockTo = state == null ? null : state.getDate("lockto");
        if (lockTo != null && !WTCDateUtils.getZeroDate(card.getSignDateTime()).after(lockTo)) {
            return ResManager.loadKDString("考勤档案已锁定至{0}，不能导入打卡。", "SignCardService_0", "wtc-wtpd-mservice",
                    WTCDateUtils.date2Str(lockTo, "yyyy-MM-dd"));
        }
        QFilter same = new QFilter("attfilebo", "=", card.getAttFileBoId()).and("signtime", "=", card.getSignDateTime());
        if (CARDS.queryOne("id", same) != null) {
            return ResManager.loadKDString("已存在相同时间的打卡。", "SignCardService_1", "wtc-wtpd-mservice");
        }
        return null;
    }
}
