// Stand-in for the platform's IFormPlugin: a page's plug-in as callbacks address it.
package kd.bos.form.plugin;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public interface IFormPlugin {
    void closedCallBack(ClosedCallBackEvent event);

    void confirmCallBack(MessageBoxClosedEvent event);
}
