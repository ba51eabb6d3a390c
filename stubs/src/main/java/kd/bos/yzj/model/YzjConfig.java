// Stand-in for the platform's clock-in cloud settings: private-cloud mode (2) with no url or eid of its own, so the task's are used.
package kd.bos.yzj.model;

public class YzjConfig {

    private final int deploymentMode = 2;
    private String url;
    private String eid;

    public int getDeploymentMode() {
        return deploymentMode;
    }

    public String getUrl() {
        return url;
    }

    public String getEid() {
        return eid;
    }
}
