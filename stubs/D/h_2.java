// Stand-in for a library's Consumer.
package D;

public interface h_2 {
    void accept(Object value);
}
