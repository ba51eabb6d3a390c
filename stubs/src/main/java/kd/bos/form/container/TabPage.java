// Stand-in for the platform's TabPage: a tab page with its caption.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(LocaleString text) {
        this.text = text == null ? null : text.getLocaleValue();
    }
}
