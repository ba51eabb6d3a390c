// Stand-in for the platform's WTCCacheUtils: the shared distributed cache and its keys per app.
package kd.wtc.wtbs.common.util;

import kd.bos.cache.DistributeSessionlessCache;

public class WTCCacheUtils {
    private static final DistributeSessionlessCache CACHE = new DistributeSessionlessCache();

    public static DistributeSessionlessCache getCache() {
        return CACHE;
    }

    public static String getKey(String appId, String key) {
        return appId + ":" + key;
    }
}
