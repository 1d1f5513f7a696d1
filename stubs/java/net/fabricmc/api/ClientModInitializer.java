// Stand-in for Fabric Loader's API; not the real library.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
