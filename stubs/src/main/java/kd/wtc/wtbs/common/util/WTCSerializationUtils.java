// Stand-in for the platform's WTCSerializationUtils: Base64 serialization handed on to SerializationUtils.
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.serialization.SerializationUtils;

public class WTCSerializationUtils {

    public static String serializeToBase64(Object obj) {
        return SerializationUtils.serializeToBase64(obj);
    }
}
