// Stand-in for the platform's FormMetadataCache: reads the forms.json files on the classpath, merged by form id.
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

public class FormMetadataCache {
    private static JSONObject forms;

    public static synchronized FormConfig getFormConfig(String formId) {
        if (forms == null) {
            forms = new JSONObject();
            try {
                Enumeration<URL> urls = FormMetadataCache.class.getClassLoader().getResources("forms.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        forms.putAll(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new FormConfig(forms.getJSONObject(formId));
    }
}
