// Stand-in for the platform's MainTaskLifeCycleCallBack: told when a main task starts and ends; its end result is the
// task's custom data.
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public interface MainTaskLifeCycleCallBack {

    void onMainTaskBootSuccess(MainTask mainTask);

    Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingReportDataList);
}
