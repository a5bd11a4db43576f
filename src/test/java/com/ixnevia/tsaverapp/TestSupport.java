package com.ixnevia.tsaverapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import resolver.ResolverStub;

/** The resolver stand-in (one per JVM, the app's resolver setting pointed at it) and waits on the app's threads. */
final class TestSupport {
    private static File folder;

    static synchronized File videos() throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("videos").toFile();
            System.setProperty("tiksave.api", new ResolverStub(folder).baseUrl());
        }
        return folder;
    }

    /** Writes the named files of a video for the stand-in (each file's bytes differ) and returns its share link. */
    static String video(String author, String id, String title, String... names) throws IOException {
        File dir = new File(videos(), id);
        dir.mkdirs();
        Files.write(new File(dir, "title.txt").toPath(), title.getBytes(StandardCharsets.UTF_8));
        for (String name : names) {
            byte[] bytes = new byte[150_000 + name.length() * 1000];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (i * 31 + name.hashCode());
            }
            Files.write(new File(dir, name).toPath(), bytes);
        }
        return "https://www.tiktok.com/@" + author + "/video/" + id;
    }

    static File file(String id, String name) throws IOException {
        return new File(new File(videos(), id), name);
    }

    /** Runs the main looper until done holds, or fails after 15 s. */
    static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears data, runs the request, and returns the value it posts. */
    static <T> T await(MutableLiveData<T> data, Runnable request) {
        data.setValue(null);
        request.run();
        settle(() -> data.getValue() != null);
        return data.getValue();
    }
}
