// Stand-in for the SDK's PayAttDataInfoExtPlugin: the extension point on generated and pulled attendance data.
package kd.sdk.wtc.wtis.business.attdata;

import java.util.List;

public interface PayAttDataInfoExtPlugin {

    default void beforeSavePayAttDataInfo(BeforeSavePayAttDataInfoEvent event) {
    }

    default List<String> beforePayAttDataInfoAddExtField() {
        return null;
    }

    default void doSetExtFieldValue(DoSetExtFieldEvent event) {
    }
}
