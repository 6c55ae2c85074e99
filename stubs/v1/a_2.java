// Stand-in for Play services' OnCompleteListener.
package v1;

public interface a_2 {
    void f(e_2 task);
}
