// Stand-in for the platform's ApiClient: sends the request for real with the JDK's HttpURLConnection.
package kd.bos.api.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ApiClient {

    private static final Log LOG = LogFactory.getLog(ApiClient.class);

    private final Option option;

    ApiClient(Option option) {
        this.option = option;
    }

    public ApiResult execute(ApiRequest request) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(option.connectTimeout);
            conn.setReadTimeout(option.readTimeout);
            conn.setRequestMethod(request.getMethod().name());
            if (request.getContentType() != null) {
                conn.setRequestProperty("Content-Type", request.getContentType().toString());
            }
            Object data = request.getPostData();
            if (data != null) {
                conn.setDoOutput(true);
                String body = data instanceof String ? (String) data : JSON.toJSONString(data);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            try (InputStream in = ok ? conn.getInputStream() : conn.getErrorStream()) {
                return new ApiResult(ok, in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            LOG.warn("ApiClient call to {} failed: {}", request.getUrl(), e.toString());
            return new ApiResult(false, e.getMessage());
        }
    }

    public static class Option {
        public int connectTimeout = 60000;
        public int readTimeout = 60000;
    }
}
