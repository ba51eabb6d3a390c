// Stand-in for the HR base's micro-service result: the successful answer the project returns.
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {

    public static HRMServiceResult success() {
        return new HRMServiceResult();
    }
}
