// Stand-in for RongCloud IMKit's DefaultExtensionModule, registered by RongIM.init: its plugin list has the
// picture plugin.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

public class DefaultExtensionModule implements IExtensionModule {

    /** A new, changeable list each time. */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // Only the image plugin here; IMKit's own module also adds a file plugin.
        List<IPluginModule> plugins = new ArrayList<IPluginModule>();
        plugins.add(new ImagePlugin());
        return plugins;
    }
}
