/*
 * Drives OtherActivity against the data server: the email and website links, the manual list and
 * the app update, which runs through AppUpdateService and its install notification. start gives
 * each test a fresh activity, with the FileProvider folder cache and the static toast cleared.
 * Files under SERVED are read both to compute expected MD5s and to put copies on the phone, so the
 * MD5 check can skip a download. until alternates real waits with main-looper idling, because the
 * downloads and DownloadUtils.checkFileMd5 read on other threads and answer on the main thread.
 */
package com.valdalix.truckelves;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.valdalix.truckelves.service.AppUpdateService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import testsupport.DataServer;
import testsupport.Phone;
import utils.DownloadUtils;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {
    /**
     * Folder holding the files the data server serves; tests read it to compare against or to copy
     * from.
     */
    static final String SERVED = "stubs/data/www.appserver.example/truckElves/";
    /**
     * MIME type the installer intent must carry.
     */
    static final String APK = "application/vnd.android.package-archive";
    Application app;
    OtherActivity screen;

    @Before
    public void start() throws Exception {
        app = Phone.ready();
        DataServer.start();
        // Maps pdf so the manual's viewing intent gets application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // FileProvider keeps the first test's folders in a static cache; each test has new ones
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is reached by reflection and emptied.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Cleared so toast() sees only a toast shown by this test.
        ToastUtils.toast = null;
        screen = Robolectric.buildActivity(OtherActivity.class).setup().get();
    }

    @Test
    public void aboutScreenOpensLinksManualAndDownloadsTheUpdate() throws Exception {
        assertEquals("1.0.0", screen.tv_version.getText().toString());
        screen.tv_email.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        screen.tv_website.performClick();
        assertEquals("http://www.vendor.example", shadowOf(app).getNextStartedActivity().getDataString());
        // the Euro manual is not on the phone yet: downloaded, then opened
        assertEquals("application/pdf", manual(0).getType());
        // 1.1.0 (code 2) is newer than this build (code 1): its notes, then the download service
        screen.rl_update.performClick();
        until(() -> popup(ConfirmPopupView.class) != null);
        // Title and release notes come from the server's app JSON, with the notes' lines joined by
        // the system line separator.
        assertEquals("New version available: 1.1.0", popup(ConfirmPopupView.class).title.toString());
        assertEquals("Faster connection to the truck module" + System.lineSeparator()
                + "Firmware upgrade screen reworked", popup(ConfirmPopupView.class).content.toString());
        popup(ConfirmPopupView.class).confirmButton.performClick();
        until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        // The service is built by hand from the started intent and given two starts; the second,
        // arriving while the first download runs, only toasts download_in_progress.
        AppUpdateService service = Robolectric.buildService(AppUpdateService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        service.onStartCommand(start, 0, 2);
        assertEquals(app.getString(R.string.download_in_progress), toast());
        // Waits until the service's downloading flag is cleared.
        until(() -> !service.downloading);
        service.onStartCommand(null, 0, 3); // restarted by the system after its process was killed
        Notification done = shadowOf(service).getLastForegroundNotification();
        // After the null-intent start, the last foreground notification still asks the user to tap
        // to install.
        assertEquals(app.getString(R.string.app_click_install), shadowOf(done).getContentText());
        // a tap on it (or the broadcast sent at once while the app is in front) reaches
        // InstallApkReceiver, which opens the installer
        done.contentIntent.send();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(APK, shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        String json = new String(Files.readAllBytes(new File(SERVED + "json/app").toPath()), "UTF-8");
        // The same JSON served with versionCode 1, equal to this build's, so the check ends with
        // the no-update toast.
        DataServer.answers.put("/www.appserver.example/truckElves/json/app", json.replace("\"versionCode\": 2", "\"versionCode\": 1"));
        screen.rl_update.performClick();
        until(() -> app.getString(R.string.toastCurrentNotUpdate).equals(toast()));
    }

    @Test
    public void filesWithTheServersMd5AreNotDownloadedAgain() throws Exception {
        // the APK on the phone has the server's MD5: straight to the installer
        Files.copy(new File(SERVED + "apk/TruckElves.apk").toPath(), new File(screen.manualDir, screen.apkName).toPath());
        screen.rl_update.performClick();
        until(() -> popup(ConfirmPopupView.class) != null);
        popup(ConfirmPopupView.class).confirmButton.performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(APK, shadowOf(app).getNextStartedActivity().getType());
        // No service was started: the APK's MD5 matched, so nothing was downloaded.
        assertNull(shadowOf(app).getNextStartedService());
        // manuals: a matching one opens as it is, another is downloaded over
        File euro = new File(screen.manualDir, screen.euroManualName);
        File american = new File(screen.manualDir, screen.americanManualName);
        Files.copy(new File(SERVED + "manual/manual_euro.pdf").toPath(), euro.toPath());
        // lastModified 0 marks the file; it is still 0 after opening, so it was not written again.
        euro.setLastModified(0);
        // Different bytes give a different MD5, so this manual is downloaded over and afterwards
        // hashes the same as the served copy.
        Files.write(american.toPath(), "an old manual".getBytes());
        manual(0);
        assertEquals(0, euro.lastModified());
        manual(1);
        assertEquals(DownloadUtils.fileMd5(SERVED + "manual/manual_american.pdf"), DownloadUtils.fileMd5(american.getPath()));
    }

    Intent manual(int row) throws Exception {
        // Opens the manual list, taps a row (0 is the Euro manual and 1 the American one, as used
        // in these tests) and returns the next activity started.
        screen.rl_manual.performClick();
        popup(BottomListPopupView.class).rows.getChildAt(row).performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    <T> T popup(Class<T> type) {
        // Looks only at direct children of the content view; returns null when none is of that
        // type.
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        return null;
    }

    static String toast() {
        // Text of the view held by the static ToastUtils.toast, or null when no toast was shown.
        return ToastUtils.toast == null ? null : ((TextView) ToastUtils.toast.getView()).getText().toString();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a real wait followed by an idle, then the assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Phone.settle(100);
            Phone.idle(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
