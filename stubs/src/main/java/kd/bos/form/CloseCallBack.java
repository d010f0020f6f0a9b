package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Stand-in for the platform's close callback: holds the plug-in and the action id to report a closed form to. */
public class CloseCallBack {
    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
