/*
 * Checks the storage and nativeCache bridge objects of a launched MainActivity. Storage writes go
 * through to shared preferences, where the auth entry is stored unreadable while other keys stay
 * as given. Writes to nativeCache run on background tasks, and reads answer either directly or
 * through a page callback.
 */
package com.dorrinia.samepage.jsobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class StorageObjectsTest {
    private final MainActivity activity = Device.launch().get();

    @Test
    public void storageEncryptsAuthAtRestAndReadsItBackPlain() {
        final JSStorageObject storage = Device.bridge(activity, "storage");
        assertTrue(storage.set("auth", "{\"refreshToken\":\"r1\"}"));
        assertTrue(storage.set("server", "https://example.test"));
        // Reading the preferences file directly, without the bridge, shows what is actually stored
        // at rest.
        final SharedPreferences raw = activity.getSharedPreferences("samepage_client", Context.MODE_PRIVATE);
        assertFalse(raw.getString("auth", "").contains("refreshToken"));
        assertEquals("https://example.test", raw.getString("server", ""));
        assertEquals("{\"refreshToken\":\"r1\"}", storage.get("auth"));

        storage.getAllAsync("all");
        // Inside the map sent to the page the stored JSON is a string value, so its inner quotes
        // appear escaped with backslashes.
        assertTrue(Device.sent(activity).contains("\"auth\":\"{\\\"refreshToken\\\":\\\"r1\\\"}\""));
        assertTrue(storage.remove("auth"));
        assertFalse(storage.contains("auth"));
        assertTrue(storage.clear());
        // After clear, reading a key that is gone returns an empty string.
        assertEquals("", storage.get("server"));
    }

    @Test
    public void nativeCacheSetsInBackgroundAndGetsWithOrWithoutCallback() throws InterruptedException {
        final JSNativeCacheObject cache = Device.bridge(activity, "nativeCache");
        cache.set("k", "v");
        cache.set("k2", "v2");
        // The background tasks run in turn, so the marker runs after both sets.
        final CountDownLatch setsDone = new CountDownLatch(1);
        AsyncTask.execute(setsDone::countDown);
        // Blocks the test thread until the marker task has run, which means both earlier set tasks
        // have finished too.
        setsDone.await();
        assertEquals("v", cache.get("k", ""));
        // With a callback name, get returns an empty string and sends the value to that callback
        // instead.
        assertEquals("", cache.get("k", "got"));
        assertTrue(Device.sent(activity).endsWith("got.apply({}, [\"v\"])"));
        cache.remove("k");
        // A null callback behaves like the direct form, and the value here is empty because "k"
        // was removed.
        assertEquals("", cache.get("k", null));
        cache.clear();
        assertEquals("", cache.get("k2", null));
    }
}
