package utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Folders that downloads are saved in, and the MD5 check that tells whether a file already
 * downloaded is the one the server offers.
 */
public class DownloadUtils {

    /** Folder of the manuals and the downloaded APK. */
    public static String getManualDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    }

    /** Folder of the downloaded firmware. */
    public static String getDownloadDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * Emits true when the file at path exists and its MD5 equals md5 (case ignored), else false.
     * The file is read on the I/O scheduler and the answer arrives on the main thread.
     */
    public static Observable<Boolean> checkFileMd5(final String path, final String md5) {
        return Observable.fromCallable(() -> {
            if (path == null || md5 == null || !new File(path).isFile()) {
                return false;
            }
            return md5.equalsIgnoreCase(fileMd5(path));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The MD5 of the file's bytes as 32 lower-case hex digits. */
    public static String fileMd5(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
