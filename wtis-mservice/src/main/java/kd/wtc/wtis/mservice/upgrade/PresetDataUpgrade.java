/*
 * Runs as an upgrade step after SQL scripts execute; upgradeAction does nothing, so all work
 * happens in afterExecuteSqlWithResult, which upgrades the original status of base data for the
 * given database key.
 */
package kd.wtc.wtis.mservice.upgrade;

import java.util.Locale;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.service.basedata.BaseDataOriStatusUpgradeService;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;

/**
 * @Description：后置服务
 */
public class PresetDataUpgrade extends WTCUpgradeService {

    private static final Log logger = LogFactory.getLog(PresetDataUpgrade.class);

    @Override
    public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            // 处理基础资料的原始状态
            BaseDataOriStatusUpgradeService baseDataOriStatusUpgradeService = new BaseDataOriStatusUpgradeService();
            // The returned text is added to the result log on success.
            String baseDataOriStatusResult = baseDataOriStatusUpgradeService.upgrade(dbKey, 1771868142759336960L);
            result.setLog("wtis basedata oristatus upgrade success: \n" + baseDataOriStatusResult);
            result.setSuccess(true);
            result.setEl("warning");
            logger.info("wtis basedata oristatus upgrade success");
        } catch (Exception e) {
            // The result filled in here is not returned; the exception is rethrown as a
            // KDException with the SQL error code and the message "Error:" plus the cause's
            // message.
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            logger.info("wtis basedata oristatus upgrade error,{}", e);
            throw new KDException(e, BosErrorCode.sQL,String.format(Locale.ROOT, "Error:%s", e.getMessage()));

        }
        return result;
    }
}
