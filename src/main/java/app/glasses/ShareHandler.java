/*
 * Packs five unrelated callback and helper roles onto five untyped fields, whose meaning depends
 * on the role a caller built the instance for. As a BLE scan listener, it collects glasses found
 * into a map and ends the scan through GlassesDevice.finishScan. As builders, it groups key
 * primitives by output prefix and checks AES-HMAC parameters. As a share helper, it copies files
 * into a cache directory, grants URI access and launches a chooser. As a download listener, it
 * turns a downloaded list of names into a queue of file downloads and retries a failed list
 * download once.
 */
package app.glasses;

import aead.AesHmacParams;
import aead.HashType;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.FileProvider;

import collections.ListIndices;
import collections.ListUtils;
import collections.MapUtils;

import com.google.android.gms.internal.auth.FrameBytes;
import com.google.android.gms.internal.auth.TransferIo;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import core.LazyValue;
import core.NamedValue;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import download.DownloadTask;

import fileio.TextFiles;

import files.FileCopyException;

import functions.ResultCallback;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import keyproto.KeyEntry;
import keyproto.KeyState;
import keyproto.PrefixType;

import primitives.ParsedKey;
import primitives.PrefixKey;
import primitives.PrimitiveEntry;

import refs.CountRef;
import refs.FlagRef;

import scan.BleScanListener;

import serialization.ProtoSerialization;
import serialization.SerializationRegistry;

import share.ShareResultHolder;

import strings.StringFunctions;

import util.Texts;

import wifi.TransferState;
import app.wifi.WifiP2pController;

public final class ShareHandler implements BleScanListener, DownloadListener {
    public Object owner;
    public Object host;
    public Object cache;
    public Object state;
    public Object provider;

    /**
     * Yields the type group as the text before the slash found by StringFunctions.lastIndexOf, so
     * image/png gives image. A null type, or one without a slash, gives "*".
     */
    public static String mimeTypeGroup(String mimeType) {
        return (mimeType == null || !StringFunctions.contains(mimeType, "/")) ? "*" : mimeType.substring(0, StringFunctions.lastIndexOf(mimeType, "/", 0, 6));
    }

    /**
     * In the scan role, owner is the flag, host the device, cache the results map and state the
     * callback. onScanFailed makes the same finishScan call, so both ways of ending a scan finish
     * the same way.
     */
    @Override
    public void reportDone() {
        GlassesDevice.finishScan((FlagRef) this.owner, (GlassesDevice) this.host, (LinkedHashMap) this.cache, (ResultCallback) this.state);
    }

    /**
     * Devices whose name can't be read are dropped. A SecurityException from getName counts as no
     * name. Glasses are keyed by MAC, so a repeat sighting replaces the earlier entry with the
     * latest rssi. Other devices are logged once per address, because HashSet.add returns false
     * for an address already seen.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        String name;
        try {
            name = device == null ? null : device.getName();
        } catch (SecurityException unused) {
            name = null;
        }
        if (device == null || name == null || name.length() == 0) {
            return;
        }
        if (GlassesDevice.isGlassesName(name)) {
            ((LinkedHashMap) this.cache).put(device.getAddress(), MapUtils.mapOf(new NamedValue[]{new NamedValue("name", name), new NamedValue("mac", device.getAddress()), new NamedValue("rssi", rssi)}));
        } else if (((HashSet) this.provider).add(device.getAddress())) {
            String address = device.getAddress();
            Log.i("GlassesLab", "scan filtered out: " + name + " " + address + " " + rssi + " dBm");
        }
    }

    /**
     * All five fields start null. The builder-style methods treat a null field as unset.
     */
    public ShareHandler() {
    }

    /**
     * The caller fixes the meaning of each field by the role it uses. For a download retry, for
     * example, the fields are the controller, the directory path, the file name, the retry counter
     * and the URL.
     */
    public ShareHandler(Object owner, Object host, Serializable cache, Object state, Serializable provider) {
        this.owner = owner;
        this.host = host;
        this.cache = cache;
        this.state = state;
        this.provider = provider;
    }

    /**
     * Builder role: host maps each output prefix to the entries sharing it, cache lists every
     * entry in insertion order, and state holds the one primary entry. A null map means the set
     * was already built. Only ENABLED keys are accepted, and at least one primitive form must be
     * given.
     */
    public void addPrimitive(Object fullPrimitive, Object primitive, KeyEntry key, boolean isPrimary) throws GeneralSecurityException {
        byte[] prefix;
        if (((ConcurrentHashMap) this.host) == null) {
            throw new IllegalStateException("addPrimitive cannot be called after build");
        }
        if (fullPrimitive == null && primitive == null) {
            throw new GeneralSecurityException("at least one of the `fullPrimitive` or `primitive` must be set");
        }
        if (key.status() != KeyState.ENABLED) {
            throw new GeneralSecurityException("only ENABLED key is allowed");
        }
        // RAW keys are parsed without an id requirement. Every other prefix type binds the parse
        // to the key id.
        Integer idRequirement = key.prefixType() != PrefixType.RAW ? Integer.valueOf(key.keyId()) : null;
        ParsedKey parsedKey = SerializationRegistry.INSTANCE.parseKey(ProtoSerialization.create(key.keyData().typeUrl(), key.keyData().value(), key.keyData().materialType(), key.prefixType(), idRequirement));
        // 5-byte prefix: marker byte followed by the key id
        int ordinal = key.prefixType().ordinal();
        // Ordinal 1 uses marker 1, ordinals 2 and 4 use marker 0, ordinal 3 uses the raw prefix,
        // and any other ordinal is rejected. For example, key id 7 under ordinal 1 gives the
        // big-endian bytes 01 00 00 00 07.
        if (ordinal == 1) {
            prefix = ByteBuffer.allocate(5).put((byte) 1).putInt(key.keyId()).array();
        } else if (ordinal == 2 || ordinal == 4) {
            prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(key.keyId()).array();
        } else if (ordinal == 3) {
            prefix = ParsedKey.RAW_PREFIX;
        } else {
            throw new GeneralSecurityException("unknown output prefix type");
        }
        PrimitiveEntry entry = new PrimitiveEntry(fullPrimitive, primitive, prefix, key.status(), key.prefixType(), key.keyId(), key.keyData().typeUrl(), parsedKey);
        ConcurrentHashMap primitivesByPrefix = (ConcurrentHashMap) this.host;
        ArrayList entries = (ArrayList) this.cache;
        byte[] identifier = entry.identifier;
        // PrefixKey gets its own copy of the identifier bytes rather than the entry's array.
        byte[] identifierCopy = identifier != null ? Arrays.copyOf(identifier, identifier.length) : null;
        ArrayList single = new ArrayList();
        single.add(entry);
        PrefixKey prefixKey = new PrefixKey(identifierCopy);
        // entries with the same prefix are grouped under one key
        List previous = (List) primitivesByPrefix.put(prefixKey, Collections.unmodifiableList(single));
        // put returns the list already stored for this prefix. If there was one, it is replaced by
        // the old entries followed by the new one, so each group keeps insertion order. The lists
        // are unmodifiable, so readers can't change what the map holds.
        if (previous != null) {
            ArrayList merged = new ArrayList();
            merged.addAll(previous);
            merged.add(entry);
            primitivesByPrefix.put(prefixKey, Collections.unmodifiableList(merged));
        }
        entries.add(entry);
        // The primary check runs after the entry is recorded, so a rejected second primary still
        // stays in both the map and the list.
        if (!isPrimary) {
            return;
        }
        if (((PrimitiveEntry) this.state) != null) {
            throw new IllegalStateException("you cannot set two primary primitives");
        }
        this.state = entry;
    }

    /**
     * Reports the platform error code as a device event, then ends the scan with whatever devices
     * were collected before the failure.
     */
    @Override
    public void onScanFailed(int code) {
        GlassesDevice glassesDevice = (GlassesDevice) this.host;
        Texts.sendEvent("hex", Texts.appendInt(code, "scanFailed code="), glassesDevice, "deviceEvent");
        GlassesDevice.finishScan((FlagRef) this.owner, glassesDevice, (LinkedHashMap) this.cache, (ResultCallback) this.state);
    }

    /**
     * Batched results are ignored. Only per-device callbacks fill the results map.
     */
    @Override
    public void onBatchResults(List list) {
    }

    /**
     * Parameter role: owner is the AES key size, host the HMAC key size, cache the tag size, state
     * the hash type and provider the variant. Each must be set. The tag may be at most the digest
     * length of the hash in bytes: 20, 28, 32, 48 or 64. So a 32-byte tag passes with SHA256 but
     * fails with SHA1. No lower bound is checked here.
     */
    public AesHmacParams buildParameters() throws GeneralSecurityException {
        if (((Integer) this.owner) == null) {
            throw new GeneralSecurityException("AES key size is not set");
        }
        if (((Integer) this.host) == null) {
            throw new GeneralSecurityException("HMAC key size is not set");
        }
        Integer tagSize = (Integer) this.cache;
        if (tagSize == null) {
            throw new GeneralSecurityException("tag size is not set");
        }
        if (((HashType) this.state) == null) {
            throw new GeneralSecurityException("hash type is not set");
        }
        if (((HashType) this.provider) == null) {
            throw new GeneralSecurityException("variant is not set");
        }
        int tagBytes = tagSize.intValue();
        if (((HashType) this.state) == HashType.SHA1) {
            if (tagBytes > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize));
            }
        } else if (((HashType) this.state) == HashType.SHA224) {
            if (tagBytes > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize));
            }
        } else if (((HashType) this.state) == HashType.SHA256) {
            if (tagBytes > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize));
            }
        } else if (((HashType) this.state) == HashType.SHA384) {
            if (tagBytes > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize));
            }
        } else if (((HashType) this.state) == HashType.SHA512) {
            if (tagBytes > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize));
            }
        } else {
            throw new GeneralSecurityException("unknown hash type; must be SHA1, SHA224, SHA256, SHA384 or SHA512");
        }
        // Arguments go as AES size, HMAC size, tag size, variant, hash type.
        return new AesHmacParams((Integer) this.owner, (Integer) this.host, (Integer) this.cache, (HashType) this.provider, (HashType) this.state);
    }

    /**
     * Prefers the activity as context and falls back to the owner context. The directory is
     * resolved on each call and is not created here.
     */
    public File getShareDir() {
        Context context = (Activity) this.host;
        if (context == null) {
            context = (Context) this.owner;
        }
        return new File(context.getCacheDir(), "share_plus");
    }

    /**
     * Share role: owner is the application context, host the optional activity, cache the pending
     * Flutter result holder, state the lazily computed FileProvider authority and provider the
     * lazily computed PendingIntent flags.
     */
    public void shareText(String text, String subject) {
        Context context = (Context) this.owner;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        if (subject != null) {
            intent.putExtra("android.intent.extra.SUBJECT", subject);
        }
        // FLAG_UPDATE_CURRENT is combined with the flags the provider supplies. The chooser
        // reports the picked target to SharePlusPendingIntent.
        Intent chooser = Intent.createChooser(intent, null, PendingIntent.getBroadcast(context, 0, new Intent(context, SharePlusPendingIntent.class), ((Number) ((LazyValue) this.provider).value()).intValue() | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        launchIntent(chooser);
    }

    /**
     * Removes the files left in the share directory by an earlier share before copying the new
     * ones. An existing but empty directory is kept.
     */
    public void shareFiles(List paths, List mimeTypes, String text, String subject) throws IOException {
        boolean insideShareDir;
        Context context = (Context) this.owner;
        File shareDir = getShareDir();
        File[] oldFiles = shareDir.listFiles();
        if (shareDir.exists() && oldFiles != null && oldFiles.length != 0) {
            for (File file : oldFiles) {
                file.delete();
            }
            shareDir.delete();
        }
        ArrayList uris = new ArrayList(paths.size());
        Iterator it = paths.iterator();
        while (it.hasNext()) {
            File source = new File((String) it.next());
            // Paths are compared in canonical form, so ".." and symlinks are resolved first. A
            // source already inside the share directory is rejected because that directory is the
            // copy target. A path that can't be canonicalised counts as outside.
            try {
                String canonicalPath = source.getCanonicalPath();
                String shareDirPath = getShareDir().getCanonicalPath();
                insideShareDir = StringFunctions.startsWith(canonicalPath, shareDirPath, false);
            } catch (IOException unused) {
                insideShareDir = false;
            }
            if (insideShareDir) {
                throw new IOException(Texts.concat3("Shared file can not be located in '", getShareDir().getCanonicalPath(), "'"));
            }
            // The directory is recreated on each pass if missing, because the clearing step above
            // may have deleted it.
            File targetDir = getShareDir();
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            // Copies keep only the source file name. If two sources share a name, the later one
            // replaces the earlier copy and both URIs point at the same file.
            File target = new File(targetDir, source.getName());
            if (source.exists()) {
                // An existing target must be deletable. A source directory yields only an empty
                // directory of the same name, because its contents are not copied.
                if (!target.exists() || target.delete()) {
                    if (!source.isDirectory()) {
                        File parentFile = target.getParentFile();
                        if (parentFile != null) {
                            parentFile.mkdirs();
                        }
                        // On a copy failure, each stream is closed through closeAfterFailure with
                        // the pending throwable, which is then rethrown. On success, output is
                        // closed before input.
                        FileInputStream input = new FileInputStream(source);
                        try {
                            FileOutputStream output = new FileOutputStream(target);
                            try {
                                TransferIo.copy(input, output);
                            } catch (Throwable th) {
                                FrameBytes.closeAfterFailure(output, th);
                                throw th;
                            }
                            output.close();
                        } catch (Throwable th) {
                            FrameBytes.closeAfterFailure(input, th);
                            throw th;
                        }
                        input.close();
                    } else if (!target.mkdirs()) {
                        throw new FileCopyException(source, target, "Failed to create target directory.");
                    }
                } else {
                    throw new FileCopyException(source, target, "Tried to overwrite the destination, but failed to delete it.");
                }
            } else {
                throw new FileCopyException(source, null, "The source file doesn't exist.");
            }
            Context activity = (Activity) this.host;
            Uri uriForFile = FileProvider.getUriForFile(activity == null ? context : activity, (String) ((LazyValue) this.state).value(), target);
            uris.add(uriForFile);
        }
        Intent intent = new Intent();
        // With no files and non-blank text, this falls back to a plain text share. With no files
        // and blank or null text, the multiple-send branch below runs with an empty list.
        if (uris.isEmpty() && text != null && !StringFunctions.isBlank(text)) {
            shareText(text, subject);
            return;
        }
        if (uris.size() != 1) {
            intent.setAction("android.intent.action.SEND_MULTIPLE");
            String type = "*/*";
            if (mimeTypes != null && !mimeTypes.isEmpty()) {
                if (mimeTypes.size() == 1) {
                    type = (String) ListUtils.first(mimeTypes);
                } else {
                    String commonType = (String) ListUtils.first(mimeTypes);
                    for (int i = 1; i <= ListIndices.lastIndex(mimeTypes); i++) {
                        if (!Objects.equals(commonType, mimeTypes.get(i))) {
                            if (!mimeTypeGroup(commonType).equals(mimeTypeGroup((String) mimeTypes.get(i)))) {
                                // no shared group: any type
                                commonType = "*/*";
                                break;
                            } else {
                                commonType = mimeTypeGroup((String) mimeTypes.get(i)).concat("/*");
                            }
                        }
                    }
                    type = commonType;
                }
            }
            intent.setType(type);
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        } else {
            String type = (mimeTypes == null || mimeTypes.isEmpty()) ? "*/*" : (String) ListUtils.first(mimeTypes);
            intent.setAction("android.intent.action.SEND");
            intent.setType(type);
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) ListUtils.first(uris));
        }
        if (text != null) {
            intent.putExtra("android.intent.extra.TEXT", text);
        }
        if (subject != null) {
            intent.putExtra("android.intent.extra.SUBJECT", subject);
        }
        // The read grant travels with the intent to whichever app the user picks.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null, PendingIntent.getBroadcast(context, 0, new Intent(context, SharePlusPendingIntent.class), ((Number) ((LazyValue) this.provider).value()).intValue() | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        Context queryContext = (Activity) this.host;
        // Grants go to every package that resolves the chooser intent itself under
        // MATCH_DEFAULT_ONLY, not the inner send intent.
        Iterator activityIterator = (queryContext == null ? context : queryContext).getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY).iterator();
        while (activityIterator.hasNext()) {
            String packageName = ((ResolveInfo) activityIterator.next()).activityInfo.packageName;
            Iterator uriIterator = uris.iterator();
            while (uriIterator.hasNext()) {
                Uri uri = (Uri) uriIterator.next();
                Context grantContext = (Activity) this.host;
                if (grantContext == null) {
                    grantContext = context;
                }
                // Read and write are granted on each URI to every package the query resolved.
                grantContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        launchIntent(chooser);
    }

    /**
     * With an activity, the chooser result comes back under request code 22643. Without one,
     * NEW_TASK is needed to start from a plain context, and no result will come back. So the
     * pending Flutter result is answered at once with the unavailable marker. compareAndSet
     * ensures it is answered at most once.
     */
    public void launchIntent(Intent intent) {
        Activity activity = (Activity) this.host;
        if (activity != null) {
            activity.startActivityForResult(intent, 22643);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShareResultHolder resultHolder = (ShareResultHolder) this.cache;
        if (resultHolder.replied.compareAndSet(false, true)) {
            MethodChannel.Result result = resultHolder.result;
            if (result != null) {
                result.success("dev.fluttercommunity.plus/share/unavailable");
                resultHolder.result = null;
            }
        }
        ((Context) this.owner).startActivity(intent);
    }

    /**
     * Download role: owner is the controller, host the download directory and cache the list file
     * name. Each line of the downloaded list is a file name, fetched from the device's /files/
     * path.
     */
    @Override
    public void onDownloadComplete() {
        Log.i("WifiP2pManager", "download photo text success");
        WifiP2pController wifiP2pController = (WifiP2pController) this.owner;
        wifiP2pController.downloadQueue.clear();
        File file = new File((String) this.host + "/" + ((String) this.cache));
        try {
            ArrayList<String> fileNames = TextFiles.readLines(file);
            Log.i("WifiP2pManager", "总文件数:" + fileNames.size());
            // The queue capacity is ten above the line count, so putLast has room for every listed
            // name without blocking on this fresh queue.
            wifiP2pController.downloadQueue = new LinkedBlockingDeque<>(fileNames.size() + 10);
            int queued = 0;
            for (String name : fileNames) {
                // Names that resolve outside the download directory, or to the directory itself,
                // are skipped. totalFiles counts only the queued names, not the lines read.
                if (!isInsideDir((String) this.host, name)) {
                    Log.i("WifiP2pManager", "skipping file outside download dir: " + name);
                    continue;
                }
                DownloadTask task = new DownloadTask("http://" + wifiP2pController.deviceIp + "/files/" + name, name);
                wifiP2pController.downloadQueue.putLast(task);
                queued++;
            }
            wifiP2pController.totalFiles = queued;
            WifiP2pController.changeState(TransferState.DOWNLOAD_FILES, wifiP2pController);
        } catch (Exception e) {
            e.printStackTrace();
            // A list that cannot be read ends the sync as a failed list download.
            GlassesAudioListener listener = wifiP2pController.syncListener;
            if (listener != null) {
                listener.onSyncError(1, 0);
            }
        }
    }

    /**
     * state is a retry counter shared with the retry handler, so the limit holds across attempts.
     * The first failure moves it from 0 to 1 and starts the download again. A second failure sees
     * 1 and reports sync error type 1 with the network error code.
     */
    @Override
    public void onError(ANError anError) {
        Log.i("WifiP2pManager", String.valueOf(anError.getErrorCode()));
        Log.i("WifiP2pManager", anError.getErrorDetail());
        CountRef retries = (CountRef) this.state;
        int attempts = retries.value;
        if (attempts >= 1) {
            GlassesAudioListener listener = ((WifiP2pController) this.owner).syncListener;
            if (listener != null) {
                listener.onSyncError(1, anError.getErrorCode());
            }
            return;
        }
        retries.value = attempts + 1;
        Log.i("WifiP2pManager", "Download failed, retrying (" + retries.value + "/1)");
        String url = (String) this.provider;
        String dirPath = (String) this.host;
        String fileName = (String) this.cache;
        WifiP2pController wifiP2pController = (WifiP2pController) this.owner;
        ShareHandler shareHandler = new ShareHandler(wifiP2pController, dirPath, fileName, retries, url);
        AndroidNetworking.download(url, dirPath, fileName).setTag("photo.txt").setPriority(Priority.MEDIUM).build().startDownload(shareHandler);
    }

    /**
     * Canonical forms resolve "..", so a name like ../x that escapes is rejected, as is an empty
     * name or "." that resolves to the base. Path.startsWith compares whole name components, so a
     * sibling such as /data/dl2 does not count as inside /data/dl.
     */
    private static boolean isInsideDir(String dirPath, String name) throws IOException {
        File base = new File(dirPath).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    /**
     * The download start callback needs no action.
     */
    @Override
    public void onStart() {
    }
}
