// Stand-in for the platform's FlexPanelAp: the metadata of a flex panel, which creates its container control.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class FlexPanelAp {
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public Control createControl() {
        Container container = new Container();
        container.setKey(key);
        return container;
    }
}
