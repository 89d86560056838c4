package com.drasato.sq.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The self-update offers a new version only when compareVersion(installed, server) is -1. */
public class VersionUtilsTest {

    /** Parts compare as numbers; a missing part counts as zero. */
    @Test
    public void comparesPartsAsNumbers() {
        assertEquals(-1, VersionUtils.compareVersion("7.5.7", "7.5.10"));
        assertEquals(1, VersionUtils.compareVersion("7.10", "7.9.9"));
        assertEquals(0, VersionUtils.compareVersion("7.5", "7.5.0"));
        assertEquals(-1, VersionUtils.compareVersion("7.5", "7.5.1"));
    }
}
