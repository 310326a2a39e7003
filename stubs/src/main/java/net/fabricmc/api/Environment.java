// Stand-in for Fabric Loader's marker of side-only classes; the stand-in game does not act on it.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
