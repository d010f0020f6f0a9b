package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Stand-in for the platform's close callback: no shown form is closed back to its plug-in here, so it keeps neither the plug-in nor the action id. */
public class CloseCallBack {
    public CloseCallBack(IFormPlugin plugin, String actionId) {
    }
}
