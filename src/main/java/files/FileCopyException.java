package files;

import java.io.File;
import java.io.IOException;

/** A file copy that failed: source, target (may be null) and the reason. */
public final class FileCopyException extends IOException {
    public final File source;
    public final File target;
    public final String reason;

    public FileCopyException(File source, File target, String reason) {
        super(source + (target != null ? " -> " + target : "") + ": " + reason);
        this.source = source;
        this.target = target;
        this.reason = reason;
    }
}
