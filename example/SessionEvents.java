/*
 * Builds one session record whose callback prints, for each event, whether the session it receives
 * is the record's own, then runs the release runnable and the retune runnable on that record, in
 * that order.
 */
import android.media.tv.TvInputManager;
import android.media.tv.TvInputManager$SessionCallbackRecord$2;
import android.media.tv.TvInputManager$SessionCallbackRecord$3;
import android.net.Uri;

/** Makes one session record and runs both event runnables on it, printing what the callback receives. */
public class SessionEvents {
    public static void main(String[] args) {
        TvInputManager.Session session = new TvInputManager.Session();
        TvInputManager.SessionCallback callback = new TvInputManager.SessionCallback() {
            @Override
            public void onSessionReleased(TvInputManager.Session released) {
                // The == compares identity, so true shows that the runnable handed over the very
                // session stored in the record.
                System.out.println("onSessionReleased: the record's session " + (released == session));
            }

            @Override
            public void onChannelRetuned(TvInputManager.Session retuned, Uri channelUri) {
                System.out.println("onChannelRetuned: the record's session " + (retuned == session) + ", channel " + channelUri);
            }
        };
        TvInputManager.SessionCallbackRecord record = new TvInputManager.SessionCallbackRecord(callback, session);

        new TvInputManager$SessionCallbackRecord$2(record).run();
        new TvInputManager$SessionCallbackRecord$3(record, Uri.parse("content://tv/channel/7")).run();
    }
}
