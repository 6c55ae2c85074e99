// Stand-in for Play services' OnSuccessListener.
package v1;

public interface c_2 {
    void a(Object result);
}
