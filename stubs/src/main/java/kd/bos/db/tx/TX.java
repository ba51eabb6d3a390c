// Stand-in for the platform's TX: opens a (plain) transaction handle.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required(String name) {
        return new TXHandle();
    }
}
