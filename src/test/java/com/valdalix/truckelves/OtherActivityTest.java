package com.valdalix.truckelves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.valdalix.truckelves.service.AppUpdateService;
import com.zhouyou.http.EasyHttp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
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
    static final String SERVED = "stubs/data/www.appserver.example/truckElves/";
    static final String APK = "application/vnd.android.package-archive";
    Application app;
    OtherActivity screen;

    @Before
    public void start() throws Exception {
        app = Phone.ready();
        DataServer.start();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // FileProvider keeps the first test's folders in a static cache; each test has new ones
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        ToastUtils.toast = null;
        screen = Robolectric.buildActivity(OtherActivity.class).setup().get();
    }

    @Test
    public void aboutScreenOpensLinksManualAndDownloadsTheUpdate() throws Exception {
        assertEquals("1.0.0", screen.tv_version.getText().toString());
        screen.tv_email.performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        screen.tv_website.performClick();
        assertEquals("http://www.vendor.example", shadowOf(app).getNextStartedActivity().getDataString());
        // the Euro manual is not on the phone yet: downloaded, then opened
        assertEquals("application/pdf", manual(0).getType());
        assertEquals(md5("manual/manual_euro.pdf"), DownloadUtils.fileMd5(screen.manualDir + "/" + screen.euroManualName));
        // 1.1.0 (code 2) is newer than this build (code 1): its notes, then the download service
        screen.rl_update.performClick();
        until(() -> popup(ConfirmPopupView.class) != null);
        assertEquals("New version available: 1.1.0", popup(ConfirmPopupView.class).D.toString());
        assertEquals("Faster connection to the truck module" + System.lineSeparator()
                + "Firmware upgrade screen reworked", popup(ConfirmPopupView.class).E.toString());
        popup(ConfirmPopupView.class).confirmButton.performClick();
        until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        AppUpdateService service = Robolectric.buildService(AppUpdateService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        service.onStartCommand(start, 0, 2);
        assertEquals(app.getString(R.string.download_in_progress), toast());
        until(() -> !service.downloading);
        assertEquals(app.getString(R.string.app_click_install),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        // the app is in front: the install broadcast reaches InstallApkReceiver, which opens the installer
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(APK, shadowOf(app).getNextStartedActivity().getType());
        assertEquals(md5("apk/TruckElves.apk"), DownloadUtils.fileMd5(screen.manualDir + "/" + screen.apkName));
    }

    @Test
    public void versionAndMd5Branches() throws Exception {
        serve("app", "versionCode", 1);
        screen.rl_update.performClick();
        until(() -> app.getString(R.string.toastCurrentNotUpdate).equals(toast()));
        serve("app", "code", 3, "msg", "Server busy");
        screen.rl_update.performClick();
        until(() -> "Server busy".equals(toast()));
        assertNull(popup(ConfirmPopupView.class));
        // the APK on the phone has the server's MD5: straight to the installer
        serve("app");
        Files.copy(new File(SERVED + "apk/TruckElves.apk").toPath(), new File(screen.manualDir, screen.apkName).toPath());
        screen.rl_update.performClick();
        until(() -> popup(ConfirmPopupView.class) != null);
        popup(ConfirmPopupView.class).confirmButton.performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(APK, shadowOf(app).getNextStartedActivity().getType());
        assertNull(shadowOf(app).getNextStartedService());

        // manuals: a matching one opens as it is, another is downloaded over
        File euro = new File(screen.manualDir, screen.euroManualName);
        File american = new File(screen.manualDir, screen.americanManualName);
        Files.copy(new File(SERVED + "manual/manual_euro.pdf").toPath(), euro.toPath());
        euro.setLastModified(0);
        Files.write(american.toPath(), "an old manual".getBytes());
        manual(0);
        assertEquals(0, euro.lastModified());
        manual(1);
        assertEquals(md5("manual/manual_american.pdf"), DownloadUtils.fileMd5(american.getPath()));
        serve("EuroManual", "code", 2, "msg", "No manual");
        pick(0);
        until(() -> "No manual".equals(toast()));
        serve("AmericanManual", "manualMd5", "0", "downloadUrl", "http://www.appserver.example/truckElves/manual/none.pdf");
        pick(1);
        until(() -> app.getString(R.string.download_failed).equals(toast()));
    }

    Intent manual(int row) throws Exception {
        pick(row);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    void pick(int row) {
        screen.rl_manual.performClick();
        popup(BottomListPopupView.class).rows.getChildAt(row).performClick();
    }

    /** Serves the JSON of name with fields changed (field, value, ...) and drops the cached copies. */
    static void serve(String name, Object... changes) throws Exception {
        File[] cached = EasyHttp.getInstance().getCacheDirectory().listFiles();
        for (int i = 0; cached != null && i < cached.length; i++) {
            cached[i].delete();
        }
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(SERVED + "json/" + name).toPath()), "UTF-8"));
        for (int i = 0; i < changes.length; i += 2) {
            json.put((String) changes[i], changes[i + 1]);
        }
        DataServer.answers.put("/www.appserver.example/truckElves/json/" + name, json.toString());
    }

    static String md5(String served) throws Exception {
        return DownloadUtils.fileMd5(SERVED + served);
    }

    <T> T popup(Class<T> type) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    static String toast() {
        return ToastUtils.toast == null ? null : ((TextView) ToastUtils.toast.getView()).getText().toString();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Phone.settle(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
