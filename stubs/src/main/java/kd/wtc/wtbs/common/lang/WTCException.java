// Stand-in for the platform's WTCException: an unchecked error of the time-and-attendance cloud with its message and cause.
package kd.wtc.wtbs.common.lang;

public class WTCException extends RuntimeException {

    public WTCException(Throwable cause, String message) {
        super(message, cause);
    }
}
