// Stand-in for the platform's form view: one open page with its plug-ins, model, controls and page cache; it records
// what the platform would show (forms opened, notifications, messages, confirmations, returned data, closing).
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormRunner;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final FormView parentView;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, List<String>> shown = new LinkedHashMap<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private IDataModel model;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter formShowParameter, FormView parentView) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    /** What the page showed of one kind: "tip", "error", "success", "message" or "confirm". */
    public List<String> shown(String kind) {
        return shown.getOrDefault(kind, Collections.emptyList());
    }

    /** The forms opened from this page, in order. */
    public List<FormView> getShownForms() {
        return shownForms;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Notifications and messages are only recorded here, by kind, for later reading through shown;
     * the platform displays them to the user on the client.
     */
    private void show(String kind, String text) {
        shown.computeIfAbsent(kind, k -> new ArrayList<>()).add(text);
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return FormRunner.getView(pageId);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(FormRunner.show(this, parameter));
    }

    @Override
    public void showTipNotification(String message) {
        show("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        show("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        show("success", message);
    }

    @Override
    public void showMessage(String message) {
        show("message", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, null, options, ConfirmTypes.Default, null, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, type, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        // The confirmation is only recorded, and its listener is never called by this stub; on the
        // platform a dialog is shown and the user's answer is passed to the listener.
        show("confirm", message);
        confirms.add(new Confirm(listener, customValue));
    }

    /**
     * Both loading calls do nothing in this stub, whereas the platform shows and hides a loading
     * mask on the page.
     */
    @Override
    public void showLoading(LocaleString text) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /**
     * Both updateView calls do nothing in this stub, while the platform pushes the model's current
     * values to the client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void invokeOperation(String operateKey) {
        FormRunner.operate(this, operateKey);
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    @Override
    public void close() {
        FormRunner.close(this);
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    /** A confirmation shown and not yet answered. */
    public static class Confirm {
        private final ConfirmCallBackListener listener;
        private final String customValue;

        Confirm(ConfirmCallBackListener listener, String customValue) {
            this.listener = listener;
            this.customValue = customValue;
        }

        public ConfirmCallBackListener getListener() {
            return listener;
        }

        public String getCustomValue() {
            return customValue;
        }
    }
}
