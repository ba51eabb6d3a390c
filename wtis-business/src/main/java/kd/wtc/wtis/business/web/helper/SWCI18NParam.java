/*
 * Passes a text's default wording, resource id and system type straight to the MultiLangEnumBridge
 * constructor, adding no fields or behavior.
 */
package kd.wtc.wtis.business.web.helper;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 多语言文本参数，同 MultiLangEnumBridge
 */
public class SWCI18NParam extends MultiLangEnumBridge {

    public SWCI18NParam(String description, String resourceId, String systemType) {
        super(description, resourceId, systemType);
    }
}
