// Stand-in for the platform's ListView: a list page; its rows, selection and current row are those of its list
// control "billlistap".
package kd.bos.mvc.list;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private List<IListColumn> listColumns = new ArrayList<>();
    private File exportedFile;

    public ListView(FormShowParameter formShowParameter, FormView parentView) {
        super(formShowParameter, parentView);
    }

    public BillList getBillList() {
        return getControl("billlistap");
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public void setListColumns(List<IListColumn> listColumns) {
        this.listColumns = listColumns;
    }

    /** The file the list's last export wrote. */
    public File getExportedFile() {
        return exportedFile;
    }

    public void setExportedFile(File exportedFile) {
        this.exportedFile = exportedFile;
    }

    /** The rows the list shows. */
    public DynamicObjectCollection getData() {
        return getBillList().getData();
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return getBillList().getCurrentSelectedRowInfo();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return getBillList().getSelectedRows();
    }

    @Override
    public void refresh() {
        getBillList().refreshData();
    }
}
