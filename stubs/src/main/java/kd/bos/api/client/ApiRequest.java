// Stand-in for the platform's ApiRequest: method, address, content type and body of one HTTP call.
package kd.bos.api.client;

import org.apache.http.entity.ContentType;

public class ApiRequest {

    private final HttpMethod method;
    private final String url;
    private ContentType contentType;
    private Object postData;

    public ApiRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setPostData(Object postData) {
        this.postData = postData;
    }

    HttpMethod getMethod() {
        return method;
    }

    String getUrl() {
        return url;
    }

    ContentType getContentType() {
        return contentType;
    }

    Object getPostData() {
        return postData;
    }
}
