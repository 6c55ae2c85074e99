// Stand-in for Play services' Api.Client.
package b1;

import java.util.Set;

public interface c_2 {
    boolean l();

    void j(d1.f_2 accountAccessor, Set scopes);

    Set c();

    void d(String reason);
}
