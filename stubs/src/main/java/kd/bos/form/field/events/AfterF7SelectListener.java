// Stand-in for the platform's AfterF7SelectListener: told after a base-data picker set its field.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent event);
}
