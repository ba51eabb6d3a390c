// Stand-in for the platform's part in running forms: opens forms from forms.json with their plug-ins and fires the
// events a user's actions cause (clicks, operations, links, rows, pickers, confirmations, closing, list export).
package kd.bos.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.enums.coordination.TaskCreateStatusEnum;

public final class FormRunner {
    private static final Map<String, FormView> VIEWS = new ConcurrentHashMap<>();
    private static final Map<FormView, Object[]> PICKERS = new IdentityHashMap<>();

    private FormRunner() {
    }

    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    /** Opens a form on a stored row, as a list opens the row a user picks: the row of primary key pkId is its data. */
    public static FormView open(String formId, Object pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("pkId", pkId);
        return open(parameter);
    }

    public static ListView openList(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        return (ListView) open(parameter);
    }

    public static FormView open(FormShowParameter parameter) {
        return show(null, parameter);
    }

    public static FormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    /** Opens a form as the platform does when a page shows it: view, controls, plug-ins, model, opening events. */
    public static FormView show(FormView parent, FormShowParameter parameter) {
        boolean list = parameter instanceof ListShowParameter;
        String key = keyOf(parameter);
        if (parameter.getFormId() == null) {
            parameter.setFormId(key);
        }
        parameter.getCustomParams().replaceAll((name, value) -> json(value));
        FormConfig config = FormMetadataCache.getFormConfig(key);
        FormView view = list ? new ListView(parameter, parent) : new FormView(parameter, parent);
        VIEWS.put(parameter.getPageId(), view);
        config.getControls().forEach((controlKey, type) -> view.getControls().put(controlKey, control(view, controlKey, type)));
        if (list && view.getControl("billlistap") == null) {
            view.getControls().put("billlistap", control(view, "billlistap", "BillList"));
        }
        for (String className : config.getPlugins(list)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getConstructor().newInstance();
                plugin.setView(view);
                view.getPlugins().add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className + " of form " + key, e);
            }
        }
        String entity = config.getEntity() == null ? key : config.getEntity();
        HRBaseServiceHelper rows = new HRBaseServiceHelper(entity);
        Object pkId = list ? null : parameter.getCustomParam("pkId");
        DynamicObject stored = pkId == null ? null : rows.loadSingle(pkId);
        DynamicObject data = stored == null ? rows.generateEmptyDynamicObject() : stored;
        view.setModel(new AbstractFormDataModel(data, config, args -> each(view, p -> p.propertyChanged(args))));
        each(view, p -> p.preOpenForm(new PreOpenFormEventArgs(view, parameter)));
        each(view, AbstractFormPlugin::initialize);
        each(view, p -> p.registerListener(new EventObject(view)));
        if (list) {
            ListView listView = (ListView) view;
            List<IListColumn> columns = config.getColumns().stream().map(ListColumn::new).collect(Collectors.toList());
            BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(view, columns);
            eachList(view, p -> p.beforeCreateListColumns(columnsArgs));
            listView.setListColumns(columnsArgs.getListColumns());
            BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(view);
            eachList(view, p -> p.beforeCreateListDataProvider(providerArgs));
            eachList(view, p -> p.setEnableCustomSum(new EnableCustomSumEvent(view)));
            ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                    : providerArgs.getListDataProvider();
            List<AbstractListPlugin> listPlugins = view.getPlugins().stream().filter(AbstractListPlugin.class::isInstance)
                    .map(AbstractListPlugin.class::cast).collect(Collectors.toList());
            listView.getBillList().bind(entity, provider,
                    () -> ((ListShowParameter) listView.getFormShowParameter()).getListFilterParameter().getQFilters(), listPlugins);
        } else if (stored == null) {
            each(view, p -> p.afterCreateNewData(new EventObject(view)));
        }
        each(view, p -> p.beforeBindData(new EventObject(view)));
        view.getControls().values().stream().filter(BillList.class::isInstance).forEach(c -> ((BillList) c).refreshData());
        return view;
    }

    /** A button or label clicked: its click listeners and the plug-ins listening to all clicks of the page. */
    public static void click(IFormView formView, String key) {
        FormView view = (FormView) formView;
        Control control = view.getControl(key);
        if (control == null) {
            control = new Control();
            control.setKey(key);
            control.setView(view);
        }
        Set<ClickListener> listeners = new LinkedHashSet<>(control.getClickListeners());
        listeners.addAll(view.getClickListeners());
        EventObject event = new EventObject(control);
        listeners.forEach(listener -> listener.click(event));
    }

    /** A toolbar item clicked: beforeItemClick, then (unless cancelled) its operation. */
    public static void itemClick(IFormView formView, String itemKey, String operationKey) {
        FormView view = (FormView) formView;
        BeforeItemClickEvent event = new BeforeItemClickEvent(view, itemKey, operationKey);
        each(view, p -> p.beforeItemClick(event));
        if (!event.isCancel() && operationKey != null && !operationKey.isEmpty()) {
            operate(view, operationKey);
        }
    }

    /**
     * An operation: beforeDoOperation (a list passes its selected rows), then, unless cancelled, the platform's own work
     * for save/submit (store the model's row, refused while a must-input field is empty), refresh, close, the business log list's rerun and the list exports (exportlist_expt, exportdetails), then
     * afterDoOperation with the result.
     */
    public static OperationResult operate(IFormView formView, String operateKey) {
        FormView view = (FormView) formView;
        FormOperate operate = new FormOperate(operateKey);
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        if (view instanceof ListView) {
            selected.addAll(((ListView) view).getSelectedRows());
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        each(view, p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return new OperationResult(false);
        }
        boolean success = true;
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            List<String> empty = view.getControls().values().stream().filter(c -> c instanceof FieldEdit && ((FieldEdit) c).isMustInput())
                    .map(Control::getKey).filter(key -> view.getModel().getValue(key) == null).collect(Collectors.toList());
            success = empty.isEmpty();
            if (success) {
                DynamicObject data = view.getModel().getDataEntity();
                String entity = data.getDataEntityType().getName();
                data.set("id", new HRBaseServiceHelper(entity).saveOne(data).getPkValue());
            } else {
                view.showErrorNotification("请填写“" + String.join("”、“", empty) + "”。");
            }
        } else if ("refresh".equals(operateKey) && view instanceof ListView) {
            ((ListView) view).refresh();
        } else if ("close".equals(operateKey)) {
            close(view);
        } else if ("rerun".equals(operateKey) && view instanceof ListView
                && "wtis_coordinationlog".equals(((ListShowParameter) view.getFormShowParameter()).getBillFormId())) {
            // the business log list's re-create: the coordination app creates each selected log's task again; the
            // operation fails when a log's task could not be created
            HRBaseServiceHelper logs = new HRBaseServiceHelper("wtis_coordinationlog");
            for (ListSelectedRow row : selected) {
                CoordinationHelper.getInstance().createExecute(logs.loadSingle(row.getPrimaryKeyValue()), true);
                success &= !TaskCreateStatusEnum.FAIL.getCode().equals(logs.loadSingle(row.getPrimaryKeyValue()).getString("taskcreatestatus"));
            }
        } else if (("exportlist_expt".equals(operateKey) || "exportdetails".equals(operateKey)) && view instanceof ListView) {
            export((ListView) view);
        }
        OperationResult result = new OperationResult(success);
        each(view, p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        return result;
    }

    /** A link cell clicked in the list control listKey: its link listeners, and list plug-ins for a list page. */
    public static void hyperLinkClick(IFormView formView, String listKey, String fieldName, Object pk) {
        FormView view = (FormView) formView;
        BillList billList = view.getControl(listKey);
        ListSelectedRow row = billList.rowOf(pk);
        billList.setCurrentRow(row);
        BillListHyperLinkClickEvent event = new BillListHyperLinkClickEvent(billList, fieldName, row);
        for (HyperLinkClickListener listener : new ArrayList<>(billList.getHyperClickListeners())) {
            listener.hyperLinkClick(event);
        }
        if (view instanceof ListView && "billlistap".equals(listKey)) {
            eachList(view, p -> p.billListHyperLinkClick(new HyperLinkClickArgs(event)));
        }
    }

    /** Selects rows of the list control listKey by primary key (the first becomes the current row). */
    public static void select(IFormView formView, String listKey, Object... pks) {
        ((BillList) formView.getControl(listKey)).select(pks);
    }

    /** A list row clicked: it joins the selection, becomes the current row, and list plug-ins get listRowClick. */
    public static void rowClick(IFormView formView, Object pk) {
        ListView view = (ListView) formView;
        BillList billList = view.getBillList();
        ListSelectedRow row = billList.rowOf(pk);
        if (billList.getSelectedRows().stream().noneMatch(r -> String.valueOf(pk).equals(String.valueOf(r.getPrimaryKeyValue())))) {
            billList.getSelectedRows().add(row);
        }
        billList.setCurrentRow(row);
        eachList(view, p -> p.listRowClick(new ListRowClickEvent(billList)));
    }

    /**
     * Opens the picker of a base-data field (row -1 for a header field): beforeF7Select, then, unless cancelled, a
     * list of the field's entity (forms.json) with the filters added; answer it with pick. Null when cancelled.
     */
    public static ListView f7(IFormView formView, String fieldKey, int row) {
        FormView view = (FormView) formView;
        BasedataEdit edit = view.getControl(fieldKey);
        FormConfig config = FormMetadataCache.getFormConfig(keyOf(view.getFormShowParameter()));
        String ref = config.getFields().get(fieldKey);
        for (Map<String, String> entry : config.getEntries().values()) {
            ref = ref == null ? entry.get(fieldKey) : ref;
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(ref == null ? null : ref.replace("[]", ""));
        parameter.setFormId("bos_listf7");
        parameter.setLookUp(true);
        parameter.setMultiSelect(edit instanceof MulBasedataEdit);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, new FieldProp(fieldKey), row, parameter);
        for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        parameter.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        ListView picker = (ListView) show(view, parameter);
        view.getShownForms().add(picker);
        PICKERS.put(picker, new Object[] {view, edit, row});
        return picker;
    }

    /** The user picks rows of a picker (or any list) by primary key and confirms: the list closes returning them. */
    public static void pick(ListView picker, Object... pks) {
        picker.getBillList().select(pks);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.addAll(picker.getSelectedRows());
        close(picker, rows);
    }

    /** Answers the latest confirmation of a page; its listener's plug-in gets confirmCallBack. */
    public static void confirm(IFormView formView, MessageBoxResult result) {
        FormView view = (FormView) formView;
        FormView.Confirm confirm = view.getConfirms().remove(view.getConfirms().size() - 1);
        if (confirm.getListener() != null) {
            confirm.getListener().getPlugin().confirmCallBack(new MessageBoxClosedEvent(view,
                    confirm.getListener().getCallBackId(), result, confirm.getCustomValue()));
        }
    }

    /** The page returns data to its parent and closes. */
    public static void close(IFormView formView, Object returnData) {
        formView.returnDataToParent(returnData);
        close(formView);
    }

    /**
     * Closes a page: beforeClosed, then its close callback's plug-in gets closedCallBack with the returned data; a
     * picker without callback sets its field to the returned rows and tells afterF7Select.
     */
    public static void close(IFormView formView) {
        FormView view = (FormView) formView;
        if (view.isClosed()) {
            return;
        }
        each(view, p -> p.beforeClosed(new BeforeClosedEvent(view)));
        view.setClosed(true);
        VIEWS.remove(view.getPageId(), view);
        Object[] picker = PICKERS.remove(view);
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        if (callBack != null) {
            closedCallBack(view, callBack, view.getReturnData());
        } else if (picker != null && view.getReturnData() instanceof ListSelectedRowCollection
                && !((ListSelectedRowCollection) view.getReturnData()).isEmpty()) {
            Object[] pks = ((ListSelectedRowCollection) view.getReturnData()).getPrimaryKeyValues();
            BasedataEdit edit = (BasedataEdit) picker[1];
            ((FormView) picker[0]).getModel().setValue(edit.getKey(), edit instanceof MulBasedataEdit ? pks : pks[0],
                    Math.max(0, (Integer) picker[2]));
            for (AfterF7SelectListener listener : new ArrayList<>(edit.getAfterF7SelectListeners())) {
                listener.afterF7Select(new AfterF7SelectEvent(edit));
            }
        }
    }

    /** Tells a close callback's plug-in that the form it showed closed with this data (also for task progress forms). */
    public static void closedCallBack(Object source, CloseCallBack callBack, Object returnData) {
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(source, callBack.getActionId(), returnData));
    }

    /**
     * The list export: beforeExportFile names the file, the selected rows (else all rows) are written under the list's
     * columns into an .xlsx file, then afterExportFile gets it.
     */
    public static File export(ListView view) {
        BeforeExportFileEvent before = new BeforeExportFileEvent(view, view.getFormShowParameter().getFormId() + ".xlsx");
        eachList(view, p -> p.beforeExportFile(before));
        List<String> columns = view.getListColumns().stream().map(IListColumn::getListFieldKey).collect(Collectors.toList());
        Set<String> selected = view.getSelectedRows().stream().map(r -> String.valueOf(r.getPrimaryKeyValue()))
                .collect(Collectors.toSet());
        List<List<String>> rows = new ArrayList<>();
        rows.add(columns);
        for (DynamicObject row : view.getData()) {
            if (selected.isEmpty() || selected.contains(String.valueOf(row.getPkValue()))) {
                rows.add(columns.stream().map(c -> row.getString(c) == null ? "" : row.getString(c)).collect(Collectors.toList()));
            }
        }
        try {
            String name = before.getFileName().replaceAll("[\\\\/:*?\"<>|]", "_");
            File dir = Files.createTempDirectory("export").toFile();
            dir.deleteOnExit();
            File file = new File(dir, name.endsWith(".xlsx") ? name : name + ".xlsx");
            file.deleteOnExit();
            writeXlsx(file, rows);
            view.setExportedFile(file);
            eachList(view, p -> p.afterExportFile(new ExportFileEvent(view, file)));
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeXlsx(File file, List<List<String>> rows) throws IOException {
        String rel = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String pkg = "http://schemas.openxmlformats.org/package/2006/";
        String ct = "application/vnd.openxmlformats-officedocument.spreadsheetml.";
        StringBuilder sheet = new StringBuilder("<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
        for (int r = 0; r < rows.size(); r++) {
            sheet.append("<row r=\"").append(r + 1).append("\">");
            for (int c = 0; c < rows.get(r).size(); c++) {
                String ref = (c >= 26 ? String.valueOf((char) ('A' + c / 26 - 1)) : "") + (char) ('A' + c % 26) + (r + 1);
                String text = rows.get(r).get(c).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                sheet.append("<c r=\"").append(ref).append("\" t=\"inlineStr\"><is><t>").append(text).append("</t></is></c>");
            }
            sheet.append("</row>");
        }
        sheet.append("</sheetData></worksheet>");
        String[][] parts = {
            {"[Content_Types].xml", "<Types xmlns=\"" + pkg + "content-types\"><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/><Override PartName=\"/xl/workbook.xml\" ContentType=\"" + ct + "sheet.main+xml\"/><Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"" + ct + "worksheet+xml\"/></Types>"},
            {"_rels/.rels", "<Relationships xmlns=\"" + pkg + "relationships\"><Relationship Id=\"rId1\" Type=\"" + rel + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>"},
            {"xl/workbook.xml", "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"" + rel + "\"><sheets><sheet name=\"Sheet1\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>"},
            {"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + pkg + "relationships\"><Relationship Id=\"rId1\" Type=\"" + rel + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>"},
            {"xl/worksheets/sheet1.xml", sheet.toString()}};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + part[1]).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    private static String keyOf(FormShowParameter parameter) {
        return parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null
                ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
    }

    private static Control control(FormView view, String key, String type) {
        String[] parts = type.split(":");
        String simple = parts[0];
        String pkg = simple.endsWith("Edit") ? "kd.bos.form.field." : "BillList".equals(simple) ? "kd.bos.list."
                : simple.startsWith("Tab") || "Container".equals(simple) ? "kd.bos.form.container." : "kd.bos.form.control.";
        try {
            Control control = (Control) Class.forName(pkg + simple).getConstructor().newInstance();
            control.setKey(key);
            control.setView(view);
            if (control instanceof BillList) {
                ((BillList) control).bind(parts.length > 1 ? parts[1] : null, new ListDataProvider(), ArrayList::new,
                        new ArrayList<>());
            }
            return control;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("control type " + type, e);
        }
    }

    private static Object json(Object value) {
        if (value instanceof Map && !(value instanceof JSONObject)) {
            JSONObject object = new JSONObject();
            ((Map<?, ?>) value).forEach((k, v) -> object.put(String.valueOf(k), json(v)));
            return object;
        }
        if (value instanceof Collection && !(value instanceof JSONArray)) {
            JSONArray array = new JSONArray();
            ((Collection<?>) value).forEach(v -> array.add(json(v)));
            return array;
        }
        return value;
    }

    private static void each(FormView view, Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(view.getPlugins()).forEach(event);
    }

    private static void eachList(FormView view, Consumer<AbstractListPlugin> event) {
        new ArrayList<>(view.getPlugins()).stream().filter(AbstractListPlugin.class::isInstance)
                .map(AbstractListPlugin.class::cast).forEach(event);
    }
}
