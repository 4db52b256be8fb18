// Stand-in for Urban Airship 7.x com.urbanairship.util.NotificationIdGenerator (not served by any
// registry): hands out notification ids, counting up from 1000 in memory.
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIdGenerator {

    private static final AtomicInteger nextId = new AtomicInteger(1000);

    public static int nextID() {
        return nextId.getAndIncrement();
    }
}
