// Stand-in for the platform's FormConfig: one form's settings from forms.json (app, plug-ins, controls, fields, list columns).
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FormConfig {
    private final JSONObject conf;

    FormConfig(JSONObject conf) {
        this.conf = conf == null ? new JSONObject() : conf;
    }

    public String getAppId() {
        return conf.getString("appId");
    }

    public String getName() {
        return conf.getString("name");
    }

    public String getEntity() {
        return conf.getString("entity");
    }

    public List<String> getPlugins(boolean list) {
        List<String> plugins = conf.getJSONArray(list ? "listPlugins" : "plugins") == null ? null
                : conf.getJSONArray(list ? "listPlugins" : "plugins").toJavaList(String.class);
        return plugins == null ? Collections.emptyList() : plugins;
    }

    public Map<String, String> getControls() {
        return map("controls");
    }

    public Map<String, String> getFields() {
        return map("fields");
    }

    public Map<String, Map<String, String>> getEntries() {
        JSONObject entries = conf.getJSONObject("entries");
        return entries == null ? Collections.emptyMap() : (Map) entries;
    }

    public List<String> getColumns() {
        return conf.getJSONArray("columns") == null ? Collections.emptyList() : conf.getJSONArray("columns").toJavaList(String.class);
    }

    private Map<String, String> map(String key) {
        JSONObject obj = conf.getJSONObject(key);
        return obj == null ? Collections.emptyMap() : (Map) obj;
    }
}
