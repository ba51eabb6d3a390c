// Stand-in for the platform's API client HTTP method.
package kd.bos.api.client;

public enum HttpMethod {
    POST
}
