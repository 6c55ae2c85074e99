/*
 * Runs ShareHandler's file and text sharing under Robolectric and inspects the chooser intent it
 * starts. Files written under the app's files directory are copied into a share_plus cache folder
 * and exposed as content URIs under the app.share authority; the MIME type and the single or
 * multiple send action follow from the given types and the file count. Results go to a holder that
 * appends to got, which shows when sharing reports unavailable and when it reports nothing.
 */
package app.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import core.LazyValue;
import files.FileCopyException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import share.ShareResultHolder;

@RunWith(RobolectricTestRunner.class)
public class ShareHandlerShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the handler copies shared files into; the tests read copies and file counts from
     * it.
     */
    private final File dir = new File(app.getCacheDir(), "share_plus");
    private final List<Object> got = new ArrayList<>();
    private final File src = app.getFilesDir();
    /**
     * Without an activity, the chooser is started from the application context.
     */
    private final ShareHandler h = handler(null);

    private ShareHandler handler(Activity a) {
        // The two lazy values supply the URI authority and the pending-intent flag.
        return new ShareHandler(app, a, new ShareResultHolder(got::add), new LazyValue(() -> "app.share"), new LazyValue(() -> PendingIntent.FLAG_IMMUTABLE));
    }

    private static List<String> files(File d, String... ns) throws IOException {
        List<String> p = new ArrayList<>();
        d.mkdirs();
        // Each file's content is its own name, so a copy can be matched to its source by reading
        // it.
        for (String n : ns) p.add(Files.writeString(new File(d, n).toPath(), n).toString());
        return p;
    }

    private Intent share(List<String> t, String... n) throws IOException {
        h.shareFiles(files(src, n), t, null, null);
        return chooser();
    }

    private Intent chooser() {
        // Each share must start a chooser whose wrapped extra is the actual send intent.
        Intent c = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        return c.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTwoImages() throws IOException {
        Intent i = share(List.of("image/png", "image/jpeg"), "a.png", "b.jpg");
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " image/*", i.getAction() + " " + i.getType());
        List<Uri> u = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URI path is the copy's absolute cache path, so it begins with the share_plus folder.
        assertEquals("content://app.share" + dir + "/b.jpg", u.get(1).toString());
        assertEquals("b.jpg", Files.readString(dir.toPath().resolve("b.jpg")));
        assertEquals(2, dir.list().length);
        // The file share put nothing in got; shareText on this handler then reports only the
        // unavailable code.
        h.shareText("x", null);
        assertEquals(List.of("dev.fluttercommunity.plus/share/unavailable"), got);
    }

    @Test
    public void choosesMimeType() throws IOException {
        assertEquals("image/png", share(List.of("image/png", "image/png"), "a", "b").getType());
        assertEquals("image/*", share(List.of("image/png", "image/png", "image/gif"), "a", "b").getType());
        assertEquals("*/*", share(List.of("image/png", "image/gif", "text/plain"), "a", "b").getType());
        Intent i = share(List.of("video/mp4"), "c");
        assertEquals(Intent.ACTION_SEND + " video/mp4", i.getAction() + " " + i.getType());
        assertEquals(dir + "/c", ((Uri) i.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // After four shares of a and b and one of c, only c is left, so the folder is emptied
        // before each copy rather than overwritten.
        assertEquals(1, dir.list().length);
        // With no files and some text, a plain text send is built instead.
        h.shareFiles(List.of(), List.of(), "hi", null);
        Intent t = chooser();
        assertEquals("text/plain hi", t.getType() + " " + t.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rejectsBadSources() throws IOException {
        // A source already inside the share folder is refused before any copy is made.
        var e = assertThrows(IOException.class, () -> h.shareFiles(files(dir, "x"), null, null, null));
        assertTrue(e.getMessage().startsWith("Shared file can not"));
        File gone = new File(src, "gone");
        // A missing source fails during the copy, and the exception names that source.
        var f = assertThrows(FileCopyException.class, () -> h.shareFiles(List.of(gone.getPath()), null, null, null));
        assertEquals(gone, f.source);
        // Neither failure starts a chooser or reports a result.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(List.of(), got);
    }

    @Test
    public void startsForResultWithActivity() throws IOException {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        handler(a).shareFiles(files(src, "a.png"), List.of("image/png"), null, null);
        var r = shadowOf(a).getNextStartedActivityForResult();
        // With an activity, the chooser is started for a result with request code 22643.
        assertEquals("22643 " + Intent.ACTION_CHOOSER, r.requestCode + " " + r.intent.getAction());
        assertEquals(List.of(), got);
    }
}
