// Stand-in for Play services' OnFailureListener.
package v1;

public interface b_2 {
    void b(Exception exception);
}
