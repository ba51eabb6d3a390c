/*
 * Page-level data provider: after the base provider loads up to limit rows from start, it fills
 * costtimestr from inconsumetime through SeeAttDataHelper with the flag true. An empty page is
 * returned as it is.
 */
package kd.wtc.wtis.fromplugin.web.integration;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtis.business.web.attdataintegrate.SeeAttDataHelper;

public class AttDataIntegrateListProvider  extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection collection = super.getData(start, limit);
        if (CollectionUtils.isEmpty(collection)) {
            return collection;
        }
        SeeAttDataHelper.getInstance().setTimeCostOfField(collection, "inconsumetime",
                "costtimestr",true);
        return collection;
    }
}
