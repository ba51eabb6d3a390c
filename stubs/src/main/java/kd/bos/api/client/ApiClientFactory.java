// Stand-in for the platform's ApiClientFactory: gives an HTTP client with default or given timeouts.
package kd.bos.api.client;

public class ApiClientFactory {

    public static ApiClient getInternal() {
        return new ApiClient(new ApiClient.Option());
    }

    public static ApiClient getInternal(ApiClient.Option option) {
        return new ApiClient(option);
    }
}
