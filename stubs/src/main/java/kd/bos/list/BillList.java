// Stand-in for the platform's BillList: a list control: reads its entity's rows through its data provider with the
// list's filters, keeps the selection and current row, and holds its listeners for the form runner to tell.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ClearSelectionListener;
import kd.bos.list.events.ListRowSelectAllListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private String entityId;
    private ListDataProvider provider = new ListDataProvider();
    private Supplier<List<QFilter>> baseFilters = ArrayList::new;
    private List<AbstractListPlugin> filterPlugins = new ArrayList<>();
    private FilterParameter clientFilter;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentRow;
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();
    private final List<ListRowSelectAllListener> selectAllListeners = new ArrayList<>();
    private final List<ClearSelectionListener> clearSelectionListeners = new ArrayList<>();

    public void bind(String entityId, ListDataProvider provider, Supplier<List<QFilter>> baseFilters,
            List<AbstractListPlugin> plugins) {
        this.entityId = entityId;
        this.provider = provider;
        this.baseFilters = baseFilters;
        this.filterPlugins = plugins;
    }

    public DynamicObjectCollection getData() {
        if (entityId == null) {
            return new DynamicObjectCollection();
        }
        SetFilterEvent event = new SetFilterEvent(this, new ArrayList<>(baseFilters.get()));
        for (AbstractListPlugin plugin : filterPlugins) {
            plugin.setFilter(event);
        }
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        String orderBy = event.getOrderBy();
        if (clientFilter != null) {
            filters.addAll(clientFilter.getQFilters());
            orderBy = clientFilter.getOrderBy() == null ? orderBy : clientFilter.getOrderBy();
        }
        provider.setQuery(entityId, filters.stream().filter(Objects::nonNull).collect(Collectors.toList()), orderBy);
        return provider.getData(0, Integer.MAX_VALUE);
    }

    public void setClientQueryFilterParameter(FilterParameter filterParameter) {
        this.clientFilter = filterParameter;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    public void select(Object... pks) {
        selectedRows.clear();
        List<String> wanted = Arrays.stream(pks).map(String::valueOf).collect(Collectors.toList());
        for (DynamicObject row : getData()) {
            if (wanted.contains(String.valueOf(row.getPkValue()))) {
                selectedRows.add(rowOf(row));
            }
        }
        currentRow = selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public ListSelectedRow rowOf(Object pk) {
        for (DynamicObject row : getData()) {
            if (String.valueOf(pk).equals(String.valueOf(row.getPkValue()))) {
                return rowOf(row);
            }
        }
        return new ListSelectedRow(pk);
    }

    private static ListSelectedRow rowOf(DynamicObject row) {
        ListSelectedRow selected = new ListSelectedRow(row.getPkValue());
        selected.setNumber(row.getString("number"));
        return selected;
    }

    public void setCurrentRow(ListSelectedRow currentRow) {
        this.currentRow = currentRow;
    }

    public void selectAllRows() {
        select(getData().stream().map(DynamicObject::getPkValue).toArray());
    }

    public void clearSelection() {
        selectedRows.clear();
        currentRow = null;
    }

    public void refreshData() {
        EventObject event = new EventObject(this);
        for (AfterBindDataListener listener : new ArrayList<>(afterBindDataListeners)) {
            listener.afterBindData(event);
        }
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperListeners;
    }

    public void addAfterBindDataListener(AfterBindDataListener listener) {
        afterBindDataListeners.add(listener);
    }

    public void addPackageDataListener(PackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    public void addListRowSelectAllListeners(ListRowSelectAllListener listener) {
        selectAllListeners.add(listener);
    }

    public void addClearSelectionListener(ClearSelectionListener listener) {
        clearSelectionListeners.add(listener);
    }
}
