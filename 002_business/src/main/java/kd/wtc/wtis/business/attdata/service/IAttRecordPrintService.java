package kd.wtc.wtis.business.attdata.service;

import java.io.File;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeExportFileEvent;

public interface IAttRecordPrintService {

    /**
     * Reports whether this implementation handles the given file type.
     */
    boolean suppose(String fileType);

    /**
     * Writes the printed records for the given ids and templates into tmpFile.
     */
    void print(File tmpFile, List<String > templates, List<Long> primaryIds, IFormView view);

    void setFileName(BeforeExportFileEvent event, String filename);
}
