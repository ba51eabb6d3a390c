// Stand-in for the platform's WTCPluginProxy: calls the extensions registered at an extension point, in order.
package kd.wtc.wtbs.business.extplugin;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class WTCPluginProxy<T> {
    private final List<T> plugins;

    WTCPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public void invokeReplace(Consumer<T> call) {
        plugins.forEach(call);
    }

    /** The result of the last extension called, or null when none is registered. */
    public <R> R invokeReplaceAndGetLast(Function<T, R> call) {
        R last = null;
        for (T plugin : plugins) {
            last = call.apply(plugin);
        }
        return last;
    }
}
