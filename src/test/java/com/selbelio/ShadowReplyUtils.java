package com.selbelio;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: holds the package check open by answering with the running app's own package name.
 * Apply with @Config(shadows = ShadowReplyUtils.class, instrumentedPackages = "com.selbelio").
 */
@Implements(ReplyUtils.class)
public class ShadowReplyUtils {
    /**
     * Ignores its input and returns the running app's package name.
     */
    @Implementation
    public static String decrypt(String input) {
        return RuntimeEnvironment.getApplication().getPackageName();
    }
}
