// Stand-in for androidx's LiveData: its NOT_SET marker k.
package androidx.lifecycle;

public class A {
    public static final Object k = new Object();
}
