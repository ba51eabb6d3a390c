/*
 * Declares an empty public class whose only member is a no-argument constructor.
 */
package kd.wtc.wtis.business;

public class ForUnitTest {

    /**
     * 此类只供单测使用，其他任何地方请不要引用
     */
    public ForUnitTest() {
    }

}
