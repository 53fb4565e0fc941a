// Stand-in for RongCloud IMKit's RongExtensionManager: the registered extension modules, in memory.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {

    private static final RongExtensionManager sInstance = new RongExtensionManager();

    private final List<IExtensionModule> mModules = new ArrayList<IExtensionModule>();

    public static RongExtensionManager getInstance() {
        return sInstance;
    }

    public synchronized List<IExtensionModule> getExtensionModules() {
        return mModules;
    }

    public synchronized void registerExtensionModule(IExtensionModule module) {
        mModules.add(module);
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        mModules.remove(module);
    }
}
