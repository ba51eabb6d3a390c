// Stand-in for the platform's HyperLinkClickListener: told of link clicks in a list control.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
