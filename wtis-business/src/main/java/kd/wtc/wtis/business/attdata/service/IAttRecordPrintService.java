package kd.wtc.wtis.business.attdata.service;

import java.io.File;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeExportFileEvent;

public interface IAttRecordPrintService {

    /**
     * Reports whether this implementation handles the given print type.
     */
    boolean suppose(String printType);

    /**
     * Writes the printed records for the given item ids and column names into tmpFile.
     */
    void print(File tmpFile, List<String > nameList, List<Long> attItemIdList, IFormView view);

    void setFileName(BeforeExportFileEvent event, String taskNumber);
}
