// Stand-in for the platform's ksql StringUtil: the emptiness check the project calls.
package kd.bos.ksql.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
