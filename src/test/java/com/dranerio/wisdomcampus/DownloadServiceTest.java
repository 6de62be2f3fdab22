/*
 * Robolectric test of DownloadService against a local CampusServer. A known file id must end with
 * an installer intent for the downloaded APK. An unknown id must stop the service and leave a
 * failure notification without starting any activity. start() drives the service through create
 * and onStartCommand, and idleUntil waits until the given condition holds.
 */
package com.dranerio.wisdomcampus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import campus.server.CampusServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DownloadService start(String fileId) {
        Intent intent = new Intent(app, DownloadService.class).putExtra("fileId", fileId);
        // Passes flags 0 and start id 1; the service later calls stopSelf with that id.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void downloadOpensInstaller_unknownFileLeavesFailureNotice() throws Exception {
        // Five known bytes let the test compare the saved file exactly.
        byte[] apk = {1, 2, 3, 4, 5};
        CampusServer server = TestSupport.startServer(new CampusServer.Release("1", 2, "2.0", "f2", "新", apk));
        start("f2");
        // The download runs on its own thread, so the test waits for the installer intent instead
        // of asserting right away.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        Uri uri = view.getData();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", uri.getScheme());
        // The APK is exposed through a content URI whose authority must equal
        // NotificationListener.getFileProviderName, not through a file path.
        assertEquals(NotificationListener.getFileProviderName(app), uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue(uri.getPath().endsWith("/f2.apk"));
        // The file lands under files/download with the id as its name, the same path the service
        // builds.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "download/f2.apk").toPath()));

        // The server has no file with this id, so the service's download returns null and taskEnd
        // receives null.
        DownloadService failing = start("nope");
        // isStoppedBySelf becomes true only after the posted end runnable has called taskEnd and
        // then stopSelf.
        TestSupport.idleUntil(() -> shadowOf(failing).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Looks up notification 1001, whose text must be the failure message.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("下载失败", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        server.stop();
    }
}
