/*
 * Gives a list's last index; an empty list gives -1.
 */
package collections;

import java.util.List;

public final class ListIndices {

    public static int lastIndex(List list) {
        return list.size() - 1;
    }
}
