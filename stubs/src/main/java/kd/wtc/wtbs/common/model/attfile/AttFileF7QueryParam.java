// Stand-in for the platform's AttFileF7QueryParam: the attendance-file query of a file picker, with its permission settings.
package kd.wtc.wtbs.common.model.attfile;

public class AttFileF7QueryParam extends AttFileQueryParam {

    public AttFileF7QueryParam() {
        super();
    }

    public AttFileF7QueryParam(boolean withDefaults) {
        super(withDefaults);
    }
}
