/*
 * Issues increasing notification ids shared across the process. The first call returns 2001, and
 * numbering restarts when the process does.
 */
package com.lorledor.bizpopcorn.message;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIdGenerator {
    private static final AtomicInteger counter = new AtomicInteger(2000);

    public static int getID() {
        return counter.incrementAndGet();
    }
}
