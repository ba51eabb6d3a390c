// Stand-in for the attendance base's upgrade service: the two steps an app's upgrade class fills in.
package kd.wtc.wtbs.business.upgrade;

import kd.bos.service.upgrade.UpgradeResult;

public abstract class WTCUpgradeService {

    public abstract void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
