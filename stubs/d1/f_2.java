// Stand-in for Play services' IAccountAccessor.
package d1;

import android.os.IInterface;

public interface f_2 extends IInterface {
}
