package android.media.tv;

import android.net.Uri;

/**
 * The session types that the SessionCallbackRecord runnables read: a caller makes a Session, its
 * SessionCallback and the record that joins the two.
 */
public class TvInputManager {

    /** Receives the events of a session; the caller implements it. */
    public interface SessionCallback {
        void onSessionReleased(Session session);

        void onChannelRetuned(Session session, Uri channelUri);
    }

    /** Handle of one session. */
    public static class Session {
    }

    /** A session together with the callback that its events are reported to. */
    public static class SessionCallbackRecord {
        final SessionCallback mSessionCallback;
        final Session mSession;

        /**
         * Stores both arguments as given. Neither is checked for null, and the final fields keep
         * them for the record's whole life.
         */
        public SessionCallbackRecord(SessionCallback sessionCallback, Session session) {
            mSessionCallback = sessionCallback;
            mSession = session;
        }
    }
}
