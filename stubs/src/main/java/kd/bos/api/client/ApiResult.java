// Stand-in for the platform's ApiResult: whether the call answered 2xx, and its body.
package kd.bos.api.client;

public class ApiResult {

    private final boolean ok;
    private final String data;

    ApiResult(boolean ok, String data) {
        this.ok = ok;
        this.data = data;
    }

    public boolean isOk() {
        return ok;
    }

    public String getData() {
        return data;
    }
}
