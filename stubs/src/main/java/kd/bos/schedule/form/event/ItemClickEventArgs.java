// Stand-in for the platform's task-click menu item event.
package kd.bos.schedule.form.event;

public class ItemClickEventArgs {
}
