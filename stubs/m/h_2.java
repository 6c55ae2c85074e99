// Stand-in for androidx's ActionMenuPresenter.
package m;

import android.view.View;

public final class h_2 {
    public final View j;
    public e_2 u;
    public Object w;

    public h_2(View j) { this.j = j; }
}
