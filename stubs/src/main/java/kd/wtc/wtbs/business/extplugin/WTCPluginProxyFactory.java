// Stand-in for the platform's WTCPluginProxyFactory: the proxy of an extension point; no extension is registered here.
package kd.wtc.wtbs.business.extplugin;

import java.util.Collections;

public class WTCPluginProxyFactory {

    public static <T> WTCPluginProxy<T> create(Class<T> pluginType, String extPointId) {
        return new WTCPluginProxy<>(Collections.emptyList());
    }
}
