// Stand-in for the platform's BosErrorCode: the error codes the project raises.
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode sQL = new ErrorCode("bos.sql", "{0}");
}
