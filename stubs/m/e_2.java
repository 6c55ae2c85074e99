// Stand-in for androidx's MenuPopupHelper: popup a, anchor e.
package m;

import android.view.View;
import android.widget.PopupWindow;

public final class e_2 {
    public final PopupWindow a;
    public View e;

    public e_2(PopupWindow a, View e) { this.a = a; this.e = e; }

    public boolean b() { return a.isShowing(); }

    public void d(int x, int y, boolean useOffsets, boolean showTitle) { a.showAsDropDown(e, x, y); }
}
