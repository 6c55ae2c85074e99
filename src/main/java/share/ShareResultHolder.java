package share;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/** The pending Flutter result of a share, answered at most once. */
public final class ShareResultHolder implements Serializable {
    public final AtomicBoolean replied = new AtomicBoolean(false);
    public transient MethodChannel.Result result;

    public ShareResultHolder(MethodChannel.Result result) {
        this.result = result;
    }
}
