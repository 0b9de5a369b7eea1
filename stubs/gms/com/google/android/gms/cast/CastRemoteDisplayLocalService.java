/*
 * Stand-in, compile only: the parts of Play services' cast remote display service that zzy calls.
 * The real class is in play-services-cast, which is not served here. Nothing in the app runs it.
 */
package com.google.android.gms.cast;

public abstract class CastRemoteDisplayLocalService {

    public static final class NotificationSettings {
    }

    static void access$6900(CastRemoteDisplayLocalService service, NotificationSettings settings) {
    }
}
