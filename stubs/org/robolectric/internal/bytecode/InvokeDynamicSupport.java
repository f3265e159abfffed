// Stand-in for the host's call-site linker. It installs no replacement: a linked site runs the
// class's own body, and the init site hands each instance a new data object.
package org.robolectric.internal.bytecode;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public class InvokeDynamicSupport {

    /** A call site of the requested type whose target is the original body. */
    public static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, MethodHandle original) {
        return new ConstantCallSite(original.asType(type));
    }

    /** A call site of the requested type that returns a new data object on each call. */
    public static CallSite bootstrapInit(MethodHandles.Lookup lookup, String name, MethodType type)
            throws ReflectiveOperationException {
        MethodHandle newData = MethodHandles.publicLookup().findConstructor(Object.class, MethodType.methodType(void.class));
        return new ConstantCallSite(MethodHandles.dropArguments(newData, 0, type.parameterList()).asType(type));
    }
}
