// Stand-in for the platform's YzjConfigServiceHelper: answers the private-cloud settings.
package kd.bos.yzj.config;

import kd.bos.yzj.model.YzjConfig;

public class YzjConfigServiceHelper {

    public static YzjConfig getConfig() {
        return new YzjConfig();
    }
}
