// Stand-in for the platform's WTCBeanFactoryDefault: the shared bean of a class given by name.
package kd.wtc.wtbs.common.bean;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCBeanFactoryDefault {

    public Object getBean(String className) {
        try {
            return WTCAppContextHelper.getBean(Class.forName(className, true, Thread.currentThread().getContextClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No bean class " + className, e);
        }
    }
}
