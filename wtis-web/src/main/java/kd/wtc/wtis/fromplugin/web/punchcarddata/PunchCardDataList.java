/*
 * Adds a list-page check to the manual synchronization operation on punch card records. It loads
 * the selected records by primary key. It cancels the operation with a tip if more than 10,000
 * records are loaded or if any record has status "2". Otherwise it processes the records right
 * away, shows a success message and refreshes the list. Other operations pass through untouched
 * after the parent handler runs.
 */
package kd.wtc.wtis.fromplugin.web.punchcarddata;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtis.business.punchcarddata.PunchCardDataHelper;
import kd.wtc.wtis.business.punchcarddata.PunchCardDataService;

/**
 * 打卡记录列表类
 */
public class PunchCardDataList extends HRDataBaseList {

    private static final String KEY_MANUALSYN = "manualsyn";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (operate == null) {
            return;
        }
        String operateKey = operate.getOperateKey();
        if (!operateKey.equals(KEY_MANUALSYN)) {// 手动同步
            return;
        }
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // Assumes every selected row's primary key is a Long.
        List<Long> idList = listSelectedData.stream().map(lr->(Long)lr.getPrimaryKeyValue()).collect(Collectors.toList());
        DynamicObject[] dataDyArr = PunchCardDataHelper.getDataByIdList(idList);
        // The limit applies to the records actually loaded, not to the number of rows selected.
        if (dataDyArr.length > 10000) {// 最大同步数据不能超过1万条
            getView().showTipNotification(ResManager.loadKDString("最大同步数据不能超过1万条。",
                    "PunchCardDataList_1", "wtc-wtis-fromplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        boolean anySynced = Arrays.stream(dataDyArr)
                .anyMatch(dy->dy.getString("status").equals("2"));
        if (anySynced) {// 同步成功的数据不可再同步
            getView().showTipNotification(ResManager.loadKDString("同步成功的数据不可再同步。",
                    "PunchCardDataList_0", "wtc-wtis-fromplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // Processing happens here, before the operation runs, and the event is not cancelled on
        // this path.
        PunchCardDataService.dealWithData(dataDyArr);// 同步处理
        getView().showSuccessNotification(ResManager.loadKDString("手动同步成功。",
                "PunchCardDataList_2", "wtc-wtis-fromplugin", new Object[0]));
        // Reloads the list so the rows show the status set by the synchronization.
        getView().invokeOperation("refresh");
    }
}
