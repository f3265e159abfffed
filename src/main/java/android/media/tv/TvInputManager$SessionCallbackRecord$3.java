/*
 * Runnable that, when run, tells the enclosing TvInputManager.SessionCallbackRecord's callback
 * that its session was retuned to the channel Uri captured at construction. Its constructor, run
 * and per-instance setup do not execute their bodies directly. Each goes through a CallSite
 * obtained from a Robolectric InvokeDynamicSupport bootstrap method. That site is linked on first
 * use and cached, together with any linkage error, in a static slot table that every instance
 * shares. The two-argument constructor first fills __robo_data__ through $$robo$init, then reaches
 * the private body that stores the record and the Uri.
 */
package android.media.tv;

import android.net.Uri;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TvInputManager$SessionCallbackRecord$3 implements Runnable, ShadowedObject {

    /**
     * Returns the data set by $$robo$init for this instance, or null before that step runs.
     */
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Enclosing record that supplies the callback and session at run time; only the private
     * constructor body assigns it here.
     */
    TvInputManager.SessionCallbackRecord this$0;
    /**
     * Uri passed to onChannelRetuned; the constructor body stores it alongside the record.
     */
    Uri val$channelUri;
    /**
     * Real constructor body, reached only through the handle in slot 2 via the call site in slot
     * 0.
     */
    private void $$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_3$__constructor__(TvInputManager.SessionCallbackRecord sessionCallbackRecord, Uri channelUri) {
        this$0 = sessionCallbackRecord;
        val$channelUri = channelUri;
    }

    private void __constructor__(TvInputManager.SessionCallbackRecord sessionCallbackRecord, Uri channelUri) {
        $$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_3$__constructor__(sessionCallbackRecord, channelUri);
    }

    public TvInputManager$SessionCallbackRecord$3(TvInputManager.SessionCallbackRecord sessionCallbackRecord, Uri channelUri) {
        // Sets up __robo_data__ before the constructor site runs the body that stores the record
        // and Uri.
        $$robo$init();
        // The record and Uri are forwarded in the order constructorType lists them, after the
        // instance.
        linkConstructor(this, sessionCallbackRecord, channelUri);
    }

    @Override
    public void run() {
        // Goes through the call site in slot 3 rather than calling the body below directly.
        linkRun(this);
    }

    private final void $$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_3$run() {
        // The record's callback and session are read when run executes, so they reflect the
        // record's state at that moment, while the Uri stays the one captured at construction.
        this.this$0.mSessionCallback.onChannelRetuned(this.this$0.mSession, this.val$channelUri);
    }

    public TvInputManager$SessionCallbackRecord$3() {
        // Only the init step runs; neither this$0 nor val$channelUri is assigned.
        $$robo$init();
    }

    /** Caches each linked call site or method handle, or the error raised while linking it, by slot. */
    private static final class Linkage {
        /**
         * Slots: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3 run site, 4
         * run body handle, 5 init site, 6 init bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

        Linkage(Object value, LinkageError linkageError) {
            this.value = value;
            error = linkageError;
        }

        final LinkageError error;

        /**
         * compareAndSet from null keeps only the first Linkage for a slot; a caller that loses the
         * race receives the stored one instead of its own.
         */
        static Linkage keep(int cell, Object value, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on each use, so a slot that failed once keeps failing with
         * the same error object.
         */
        Object get() {
            if(error != null) {
                throw error;
            }
            return value;
        }

        final Object value;

        static Object site(MethodHandle bootstrap, Object... bootstrapArguments) {
            try {
                Object result = bootstrap.invokeWithArguments(bootstrapArguments);
                if(!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // bootstrapArguments[2] is the requested MethodType; the site must target exactly that type,
                // or the exact invoke in the caller would fail.
                if(!((CallSite) result).getTarget().type().equals(bootstrapArguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                // Non-Error throwables, including the ClassCastException and
                // WrongMethodTypeException raised above, are wrapped in BootstrapMethodError;
                // Errors propagate as they are.
                throw new BootstrapMethodError(thrown);
            }
        }

        // Rethrows any throwable without declaring it as checked.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Because T becomes RuntimeException at each call, any throwable, checked or not,
            // leaves without a throws clause; the caller's throw keyword only ends the path for
            // the compiler.
            throw (T) throwable;
        }

        /**
         * Requires a bootstrap that takes a Lookup first and at least two parameters, then routes
         * its result through an identity handle typed by the class in bootstrapArguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... bootstrapArguments) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) bootstrapArguments[2]).invoke(bootstrap.invokeWithArguments(bootstrapArguments));
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective failure into a LinkageError: an IllegalAccessException without a
         * cause becomes an IllegalAccessError caused by that exception, and unlisted types become
         * IncompatibleClassChangeError. A LinkageError cause is returned directly.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // Uses the underlying cause when one exists, else the reflective exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null
                    ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }
    }

    protected void $$robo$init() {
        // Guarded by null so repeated calls on one instance link and store the data only once.
        if (__robo_data__ == null) {
            __robo_data__ = linkInit(this);
        }
    }

    public Object __robo_data__;
    private static void linkConstructor(TvInputManager$SessionCallbackRecord$3 instance, TvInputManager.SessionCallbackRecord sessionCallbackRecord, Uri channelUri) {
        // Unsynchronized lazy link: parallel first callers may each build a site, but keep stores
        // only one.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The site is named __constructor__ with constructorType, and the body handle is
                // passed as the extra bootstrap argument declared in bootstrapType.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle()),
                        null);
            } catch (LinkageError error) {
                // Storing the error makes each later construction fail the same way without
                // relinking.
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the instance, record and Uri in constructorType's exact order and
        // types; site has already checked that the target has that type.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, sessionCallbackRecord, channelUri);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Handle to InvokeDynamicSupport.bootstrap, shared by the constructor and run sites and stored
     * in slot 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup errors are turned into LinkageError so they can be cached and
                // rethrown unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{ MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class });
    }

    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, new Class[]{ TvInputManager$SessionCallbackRecord$3.class, TvInputManager.SessionCallbackRecord.class, Uri.class });
    }

    /**
     * findSpecial adds the receiver as the first parameter: (SessionCallbackRecord, Uri)void
     * becomes (TvInputManager$SessionCallbackRecord$3, SessionCallbackRecord, Uri)void, equal to
     * constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup().findSpecial(TvInputManager$SessionCallbackRecord$3.class,
                                "$$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_3$__constructor__",
                                constructorImplType(), TvInputManager$SessionCallbackRecord$3.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorImplType() {
        return MethodType.methodType(Void.TYPE, new Class[]{ TvInputManager.SessionCallbackRecord.class, Uri.class });
    }

    /**
     * Follows linkConstructor's pattern, using slot 3 with the instance as the only argument.
     */
    private static void linkRun(TvInputManager$SessionCallbackRecord$3 instance) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "run", runType(), runHandle()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType runType() {
        return MethodType.methodType(Void.TYPE, new Class[]{ TvInputManager$SessionCallbackRecord$3.class });
    }

    /**
     * runImplType ()void plus the prepended receiver gives
     * (TvInputManager$SessionCallbackRecord$3)void, the same as runType.
     */
    private static MethodHandle runHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup().findSpecial(TvInputManager$SessionCallbackRecord$3.class,
                                "$$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_3$run", runImplType(),
                                TvInputManager$SessionCallbackRecord$3.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType runImplType() {
        return MethodType.methodType(Void.TYPE, new Class[0]);
    }

    /**
     * Links through the three-parameter init bootstrap with no body handle and returns what the
     * site's target produces for this instance.
     */
    private static Object linkInit(TvInputManager$SessionCallbackRecord$3 instance) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // The (Object) cast sets the exact return type to Object as initType requires; a
            // different static type would not match invokeExact.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Handle to InvokeDynamicSupport.bootstrapInit, resolved once into slot 6 and used only by
     * linkInit.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{ MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType initType() {
        return MethodType.methodType(Object.class, new Class[]{ TvInputManager$SessionCallbackRecord$3.class });
    }
}
