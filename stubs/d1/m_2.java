// Stand-in for Play services' ConnectionErrorMessages.
package d1;

import android.content.Context;

public final class m_2 {
    public static String b(Context context, int errorCode) {
        // The text is fixed English, whereas the library takes its messages from localized
        // resources.
        return errorCode == 18 ? "Play services is updating." : "Play services error " + errorCode + ".";
    }
}
