// Stand-in for Play services' location API client.
package q1;

public interface b_2 {
    void b(c1.j_2 key, int methodKey);
}
