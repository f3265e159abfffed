// Stand-in for the host's ShadowedObject interface: an object that carries per-instance data.
package org.robolectric.internal.bytecode;

public interface ShadowedObject {
    Object $$robo$getData();
}
