// Stand-in for the platform's sample task-click class that project classes extend.
package kd.bos.schedule.form.sample;

import kd.bos.schedule.form.AbstractTaskClick;

public class MyTaskClick extends AbstractTaskClick {
}
