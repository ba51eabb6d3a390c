// Stand-in for the platform's Container: a control holding controls inserted at run time.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public void insertControls(int index, List<Control> controls) {
        items.addAll(Math.min(index, items.size()), controls);
    }
}
