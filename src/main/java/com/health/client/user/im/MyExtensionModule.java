/*
 * Replaces the default RongCloud extension plugins with the first default plugin followed by the
 * health data and health archive plugins, reusing one instance of each across calls.
 */
package com.health.client.user.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class MyExtensionModule extends DefaultExtensionModule {
   private HealthDataPlugin healthDataPlugin = new HealthDataPlugin();
    private HealthArchivesPlugin mHealthArchivesPlugin = new HealthArchivesPlugin();

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {

        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        // keep only the first default plugin, then append the health plugins
        IPluginModule module = pluginModules.get(0);
        // The list from super is cleared and refilled in place. get(0) above requires that list to
        // hold at least one plugin.
        pluginModules.clear();
        pluginModules.add(module);
        pluginModules.add(healthDataPlugin);
        pluginModules.add(mHealthArchivesPlugin);
        return pluginModules;
    }
}
