/*
 * Runnable that, when run, tells the session callback of its enclosing
 * TvInputManager.SessionCallbackRecord that the record's session was released. Its constructor,
 * run and per-instance setup do not execute their bodies directly: each one goes through a
 * CallSite that a Robolectric InvokeDynamicSupport bootstrap method builds. Each route is linked
 * lazily on first use. A bootstrap handle and a private body handle are looked up and combined
 * into a site. The site, or the linkage error raised while building it, is cached in a static slot
 * table that every instance shares. Construction runs $$robo$init first to obtain __robo_data__,
 * then the constructor body that stores the enclosing record.
 */
package android.media.tv;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TvInputManager$SessionCallbackRecord$2 implements Runnable, ShadowedObject {

    /**
     * Returns the per-instance data set by $$robo$init; it is null until that step has run on this
     * instance.
     */
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Enclosing record that run reads its callback and session from; within this class only the
     * private constructor body assigns it.
     */
    TvInputManager.SessionCallbackRecord this$0;
    /**
     * Real constructor body; the public constructor reaches it only through the handle built in
     * constructorHandle and the call site in slot 0.
     */
    private void $$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_2$__constructor__(TvInputManager.SessionCallbackRecord sessionCallbackRecord) {
        this$0 = sessionCallbackRecord;
    }

    private void __constructor__(TvInputManager.SessionCallbackRecord sessionCallbackRecord) {
        $$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_2$__constructor__(sessionCallbackRecord);
    }

    public TvInputManager$SessionCallbackRecord$2(TvInputManager.SessionCallbackRecord sessionCallbackRecord) {
        // Runs before the constructor call site, so __robo_data__ is in place before the body that
        // stores this$0 executes.
        $$robo$init();
        // The first construction of any instance links slot 0, and later constructions reuse that
        // cached site.
        linkConstructor(this, sessionCallbackRecord);
    }

    @Override
    public void run() {
        // Dispatches through the call site in slot 3, which is linked to the private run body
        // below.
        linkRun(this);
    }

    private final void $$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_2$run() {
        // The callback and session are read from the record when run executes, not when this
        // Runnable was created, so later changes to the record are seen.
        this.this$0.mSessionCallback.onSessionReleased(this.this$0.mSession);
    }

    /** Caches each linked call site or method handle, or the error raised while linking it, by slot. */
    private static final class Linkage {
        /**
         * Slot layout: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3 run
         * site, 4 run body handle, 5 init site, 6 init bootstrap handle; the length 7 covers
         * exactly these.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

        Linkage(Object value, LinkageError linkageError) {
            this.value = value;
            error = linkageError;
        }

        final LinkageError error;

        /**
         * Only the first keep for a slot is stored. A racing thread's Linkage is dropped and that
         * thread gets the winner back, so all callers share one entry per slot even if linking ran
         * twice.
         */
        static Linkage keep(int cell, Object value, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return cells.get(cell);
        }

        /**
         * A slot that failed to link keeps its error and rethrows that same error instance on
         * every later use; linking is not retried.
         */
        Object get() {
            if(error != null) {
                throw error;
            }
            return value;
        }

        final Object value;

        /**
         * bootstrapArguments[2] must be the expected MethodType. A site whose target type differs is
         * rejected here, because invokeExact at the caller would fail on any mismatch.
         */
        static Object site(MethodHandle bootstrap, Object... bootstrapArguments) {
            try {
                Object result = bootstrap.invokeWithArguments(bootstrapArguments);
                if(!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if(!((CallSite) result).getTarget().type().equals(bootstrapArguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                // The ClassCastException and WrongMethodTypeException thrown above are not Errors,
                // so they, like any checked throwable from the bootstrap, end up wrapped in
                // BootstrapMethodError; Errors pass through unchanged.
                throw new BootstrapMethodError(thrown);
            }
        }

        // Rethrows any throwable without declaring it as checked.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // T is inferred as RuntimeException at each call, so checked exceptions escape
            // undeclared; callers write throw pass(...) only so the compiler sees that path end.
            throw (T) throwable;
        }

        /**
         * Rejects a bootstrap whose first parameter is not a Lookup or that takes fewer than two
         * parameters, then passes its result through an identity handle for the class in
         * bootstrapArguments[2], so a result of the wrong type fails there.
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
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * is. Otherwise, for example, a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError whose cause is that exception. Exception types not listed here fall
         * back to IncompatibleClassChangeError.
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
            // Sets the cause to the original cause if there is one, else to the reflective
            // exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null
                    ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }
    }

    protected void $$robo$init() {
        // The null check stops a second call on the same instance from relinking or replacing the
        // data already set.
        if (__robo_data__ == null) {
            __robo_data__ = linkInit(this);
        }
    }

    public Object __robo_data__;
    private static void linkConstructor(TvInputManager$SessionCallbackRecord$2 instance, TvInputManager.SessionCallbackRecord sessionCallbackRecord) {
        // Lazy lock-free link: concurrent first callers may each build a site, but keep publishes
        // only one of them.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Asks for a site named __constructor__ with constructorType, passing the body
                // handle as the fourth bootstrap parameter that bootstrapType declares.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle()),
                        null);
            } catch (LinkageError error) {
                // Caches the failure so every later construction fails with the same error.
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the arguments to match constructorType exactly, instance first and
        // then the record; site has already checked the target's type.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, sessionCallbackRecord);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Handle to InvokeDynamicSupport.bootstrap, used by both the constructor and run sites and
     * resolved once into slot 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Lookup failures are converted to LinkageError before caching, so get can rethrow
                // them without a checked declaration.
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
        return MethodType.methodType(Void.TYPE, new Class[]{ TvInputManager$SessionCallbackRecord$2.class, TvInputManager.SessionCallbackRecord.class });
    }

    /**
     * findSpecial prepends the receiver, so constructorImplType (SessionCallbackRecord)void
     * becomes (TvInputManager$SessionCallbackRecord$2, SessionCallbackRecord)void, the same shape
     * as constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup().findSpecial(TvInputManager$SessionCallbackRecord$2.class,
                                "$$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_2$__constructor__",
                                constructorImplType(), TvInputManager$SessionCallbackRecord$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorImplType() {
        return MethodType.methodType(Void.TYPE, new Class[]{ TvInputManager.SessionCallbackRecord.class });
    }

    /**
     * Same lazy link and cache pattern as linkConstructor, using slot 3 and passing only the
     * instance.
     */
    private static void linkRun(TvInputManager$SessionCallbackRecord$2 instance) {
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
        return MethodType.methodType(Void.TYPE, new Class[]{ TvInputManager$SessionCallbackRecord$2.class });
    }

    /**
     * With the receiver prepended, runImplType ()void becomes
     * (TvInputManager$SessionCallbackRecord$2)void, which matches runType.
     */
    private static MethodHandle runHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup().findSpecial(TvInputManager$SessionCallbackRecord$2.class,
                                "$$robo$$android_media_tv_TvInputManager_SessionCallbackRecord_2$run", runImplType(),
                                TvInputManager$SessionCallbackRecord$2.class), null);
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
     * Uses the three-parameter init bootstrap with no body handle, and returns whatever the site's
     * target yields for this instance.
     */
    private static Object linkInit(TvInputManager$SessionCallbackRecord$2 instance) {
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
            // The (Object) cast fixes the invokeExact return type to Object, matching initType;
            // without it the exact call would not match.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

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
        return MethodType.methodType(Object.class, new Class[]{ TvInputManager$SessionCallbackRecord$2.class });
    }

/**
 * Runs only the init step; this$0 is not assigned here.
 */
public TvInputManager$SessionCallbackRecord$2() {
    $$robo$init();
}
}
