/*
 * Static helpers that read package facts from a Context and check whether BLE can run
 * (permissions, Bluetooth adapter, location providers). They also build ACTION_VIEW intents for
 * files on disk. Both file intents get their URI from getUri, which picks a FileProvider content
 * URI or a plain file URI by SDK level. Both add NEW_TASK, so they can be started from a
 * non-activity Context, and a read grant for the receiving app.
 */
package util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * App facts (id, name, version), permission and radio checks, and intents that open downloaded
 * files.
 */
public final class AppUtils {

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data, since only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isChinese(Context context) {
        // Only the language of the primary locale is compared, so zh-CN and zh-TW both count as
        // Chinese.
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }

    /**
     * The permissions a BLE scan and connection need: the nearby-devices pair from Android 12,
     * fine location before that.
     */
    public static boolean hasPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return isGranted(context, Manifest.permission.BLUETOOTH_SCAN)
                    && isGranted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service is treated as location being off.
        if (manager == null) {
            return false;
        }
        // Either provider is enough, so a phone with only network location on still passes.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager or adapter, as on a device without Bluetooth, gives false.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Opens a file with the app that handles its type (by extension, e.g. a pdf manual).
     */
    public static Intent getFileIntent(Context context, String path) {
        File file = new File(path);
        // taken from the name itself: getFileExtensionFromUrl gives "" for names with spaces
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), type == null ? "*/*" : type);
        // The read grant lets the receiving app open the content URI made by getUri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Opens the package installer on a downloaded apk.
     */
    public static Intent getInstallIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * From Android 7 files are shared through the app's FileProvider ("<package>.fileProvider").
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the file, otherwise getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        // Below Android 7 a file URI can still be handed to other apps.
        return Uri.fromFile(file);
    }
}
