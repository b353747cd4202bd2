/*
 * Tests the finger template calls through ZKFingerService and ZKIDFprService on synthetic images:
 * extraction and verification, the template database with save, identify and delete, merging three
 * takes, image matching, and the capture-only switch. Each test starts from init and clear and
 * ends by resetting capture-only and calling free, so no template or setting carries over.
 */
package com.quanetia.zkfinger;

import static com.quanetia.android.biometric.module.fingerprintreader.ZKFingerService.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Random;

public class FingerServicesTest {
    /** A 360 x 256 grey image: a finger is random bytes from its seed, and take n greys its first n thousand bytes. */
    private static byte[] finger(long finger, int take) {
        byte[] image = new byte[360 * 256];
        new Random(finger).nextBytes(image);
        Arrays.fill(image, 0, take * 1000, (byte) 128);
        return image;
    }

    /**
     * Extracts into a 2048-byte buffer; the quality output is discarded.
     */
    private static byte[] template(long finger, int take) {
        byte[] template = new byte[2048];
        extract(finger(finger, take), 360, 256, template, new int[1]);
        return template;
    }

    @Before
    public void initAndClear() {
        init();
        clear();
    }

    @After
    public void leaveCaptureOnlyAndFree() {
        ZKFingerConfig.setOnlyCapture(false);
        free();
    }

    @Test
    public void initRunsOnceAndFreeUndoesIt() {
        save(template(1, 1), "a");
        assertEquals(0, init());
        assertEquals(1, count());
        assertEquals(0, free());
        assertEquals(-1, count());
    }

    @Test
    public void extractThenVerifyScoresTheSameFingerAboveAnother() {
        int same = verify(template(1, 1), template(1, 2));
        assertTrue(same > 80 && verify(template(1, 1), template(2, 2)) < same - 30);
        // A 10 x 10 image is rejected with -1.
        assertEquals(-1, extract(new byte[100], 10, 10, new byte[2048], new int[1]));
    }

    @Test
    public void theDatabaseFindsTheSameFingerOnly() {
        save(template(1, 1), "a");
        save(template(2, 1), "b");
        assertEquals(0, save(template(1, 3), "c"));
        byte[] idstr = new byte[64];
        // The template of finger 1 must score more than 30 higher against its own id than against
        // finger 2's.
        assertTrue(verifyId(template(1, 2), "a") > verifyId(template(1, 2), "b") + 30);
        // With threshold 70 and up to 10 results only a and c, both finger 1, are found, written
        // to idstr as id,score pairs split by a tab; a limit of 1 returns one.
        assertEquals(2, identify(template(1, 2), idstr, 70, 10));
        assertTrue(new String(idstr).trim().matches("[ac],\\d+\t[ac],\\d+"));
        assertEquals(1, identify(template(1, 2), idstr, 70, 1));
        assertEquals(0, del("a"));
        assertEquals(-1, verifyId(template(1, 2), "a"));
    }

    @Test
    public void mergeMakesOneTemplateOfThreeTakes() {
        byte[] merged = new byte[2048];
        assertEquals(512, merge(template(1, 1), template(1, 2), template(1, 3), merged));
        assertTrue(verify(merged, template(1, 4)) > 80);
    }

    @Test
    public void imageMatch2AndImageMatchScoreTheSameFingerAboveAnother() {
        // score starts at 42 so the check below proves a failed match returns 0 and writes 0.
        float[] same = new float[1], other = new float[1], score = {42};
        ZKIDFprService.imageMatch2(finger(1, 1), finger(1, 2), same);
        assertEquals(1, ZKIDFprService.imageMatch2(finger(1, 1), finger(2, 2), other));
        assertTrue(same[0] > 80 && other[0] < same[0] - 30);
        assertEquals(0, ZKIDFprService.imageMatch2(finger(1, 1), new byte[100], score));
        assertEquals(0, score[0], 0);
        // Matching an image to a template must score within 1 of matching the two images directly.
        assertEquals(1, ZKIDFprService.imageMatch(finger(1, 2), template(1, 1), score));
        assertEquals(same[0], score[0], 1);
    }

    @Test
    public void captureOnlyModeGatesEveryCallButVersion() {
        // A static setting, reset after each test; while on, matching and count return -1 but
        // version still returns 0.
        ZKFingerConfig.setOnlyCapture(true);
        assertEquals(-1, ZKIDFprService.imageMatch2(finger(1, 1), finger(1, 1), new float[1]));
        assertEquals(-1, count());
        assertEquals(0, version(new byte[64]));
    }
}
