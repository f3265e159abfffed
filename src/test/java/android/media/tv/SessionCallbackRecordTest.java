/*
 * Checks that each session record runnable calls the matching callback method with the record's
 * session and, for the retune, the channel. It also checks that each keeps its per-instance data,
 * fails without a record, and has a Linkage helper that rejects bad bootstrap results and maps
 * reflective failures to linkage errors. JUnit Jupiter makes a new instance per test, so each test
 * starts with an empty list.
 */
package android.media.tv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import android.net.Uri;

import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SessionCallbackRecordTest {

    private final TvInputManager.Session session = new TvInputManager.Session();
    /**
     * Callbacks append a tag and then their arguments, so a release followed by a retune gives
     * released, session, retuned, session, uri.
     */
    private final List<Object> received = new ArrayList<>();
    private final TvInputManager.SessionCallbackRecord record = new TvInputManager.SessionCallbackRecord(
            new TvInputManager.SessionCallback() {
                @Override
                public void onSessionReleased(TvInputManager.Session released) {
                    received.add("released");
                    received.add(released);
                }

                @Override
                public void onChannelRetuned(TvInputManager.Session retuned, Uri channelUri) {
                    received.add("retuned");
                    received.add(retuned);
                    received.add(channelUri);
                }
            }, session);

    @Test
    void reportsReleasedSession() {
        new TvInputManager$SessionCallbackRecord$2(record).run();

        // Session does not override equals, so the list comparison also proves identity with the
        // record's session.
        assertEquals(List.of("released", session), received);
    }

    @Test
    void reportsRetunedChannel() {
        Uri channelUri = Uri.parse("content://tv/channel/7");

        new TvInputManager$SessionCallbackRecord$3(record, channelUri).run();

        assertEquals(List.of("retuned", session, channelUri), received);
    }

    @Test
    void eachInstanceKeepsItsOwnData() {
        TvInputManager$SessionCallbackRecord$2 released = new TvInputManager$SessionCallbackRecord$2(record);
        // The data must exist after construction, survive $$robo$init unchanged, and differ from
        // that of another instance.
        Object releasedData = released.$$robo$getData();
        assertNotNull(releasedData);
        released.$$robo$init();
        assertSame(releasedData, released.$$robo$getData());
        assertNotSame(releasedData, new TvInputManager$SessionCallbackRecord$2().$$robo$getData());

        // A null channel is accepted at construction; run is never called here.
        TvInputManager$SessionCallbackRecord$3 retuned = new TvInputManager$SessionCallbackRecord$3(record, null);
        Object retunedData = retuned.$$robo$getData();
        assertNotNull(retunedData);
        retuned.$$robo$init();
        assertSame(retunedData, retuned.$$robo$getData());
        assertNotSame(retunedData, new TvInputManager$SessionCallbackRecord$3().$$robo$getData());
    }

    @Test
    void runWithoutRecordThrowsItsOwnNullPointerException() {
        // The no-argument constructors leave the record unset, so run fails before reaching any
        // callback.
        assertThrows(NullPointerException.class, () -> new TvInputManager$SessionCallbackRecord$2().run());
        assertThrows(NullPointerException.class, () -> new TvInputManager$SessionCallbackRecord$3().run());

        Uri channelUri = Uri.parse("content://tv/channel/2");
        new TvInputManager$SessionCallbackRecord$2(record).run();
        new TvInputManager$SessionCallbackRecord$3(record, channelUri).run();
        // The failed runs left no entries, so only these two events appear.
        assertEquals(List.of("released", session, "retuned", session, channelUri), received);
    }

    @Test
    void linkageRejectsBadSitesAndMapsReflectiveFailures() throws Exception {
        MethodType siteType = MethodType.methodType(void.class, Object.class);
        // Ignores the three bootstrap arguments and returns a String rather than a CallSite, so
        // site must report a ClassCastException cause.
        MethodHandle notASite = MethodHandles.dropArguments(MethodHandles.constant(Object.class, "no site"),
                0, MethodHandles.Lookup.class, String.class, MethodType.class);
        // This handle returns a real call site, but its type is ()String, not (Object)void, so
        // site must report a WrongMethodTypeException cause.
        MethodHandle otherType = MethodHandles.dropArguments(MethodHandles.constant(Object.class,
                        new ConstantCallSite(MethodHandles.constant(String.class, "other"))),
                0, MethodHandles.Lookup.class, String.class, MethodType.class);
        // A LinkageError wrapped in a ReflectiveOperationException must come back from failure as
        // the same object.
        LinkageError cause = new NoClassDefFoundError("linked");

        for (String owner : List.of("TvInputManager$SessionCallbackRecord$2", "TvInputManager$SessionCallbackRecord$3")) {
            Class<?> linkage = Class.forName("android.media.tv." + owner + "$Linkage");
            Method site = linkage.getDeclaredMethod("site", MethodHandle.class, Object[].class);
            Method failure = linkage.getDeclaredMethod("failure", ReflectiveOperationException.class);
            site.setAccessible(true);
            failure.setAccessible(true);

            BootstrapMethodError noSite = assertInstanceOf(BootstrapMethodError.class,
                    thrownBy(site, notASite, new Object[]{ MethodHandles.lookup(), "run", siteType }));
            assertInstanceOf(ClassCastException.class, noSite.getCause());
            BootstrapMethodError wrongType = assertInstanceOf(BootstrapMethodError.class,
                    thrownBy(site, otherType, new Object[]{ MethodHandles.lookup(), "run", siteType }));
            assertInstanceOf(WrongMethodTypeException.class, wrongType.getCause());

            NoSuchMethodException noMethod = new NoSuchMethodException("run");
            // NoSuchMethodException maps to NoSuchMethodError and keeps the original as cause;
            // field and access failures map to their matching errors.
            LinkageError mapped = (LinkageError) failure.invoke(null, noMethod);
            assertInstanceOf(NoSuchMethodError.class, mapped);
            assertSame(noMethod, mapped.getCause());
            assertInstanceOf(NoSuchFieldError.class, failure.invoke(null, new NoSuchFieldException("data")));
            assertInstanceOf(IllegalAccessError.class, failure.invoke(null, new IllegalAccessException("private")));
            IllegalStateException wrapped = new IllegalStateException("lookup");
            // Any other reflective failure becomes exactly IncompatibleClassChangeError carrying
            // the inner cause.
            LinkageError other = (LinkageError) failure.invoke(null, new ReflectiveOperationException(wrapped));
            assertEquals(IncompatibleClassChangeError.class, other.getClass());
            assertSame(wrapped, other.getCause());
            assertSame(cause, failure.invoke(null, new ReflectiveOperationException(cause)));
        }
    }

    private static Throwable thrownBy(Method method, Object... args) {
        // Unwraps the InvocationTargetException so callers see what the static helper threw; the
        // test fails if the call returns normally.
        InvocationTargetException thrown = assertThrows(InvocationTargetException.class, () -> method.invoke(null, args));
        return thrown.getCause();
    }
}
