// Stand-in for androidx's ArchTaskExecutor.
package n;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    public final c_2 d = new c_2();

    public static a_2 M() { return INSTANCE; }
}
