package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Stand-in for the platform's confirm callback: no confirm is answered here, so it keeps neither the callback id nor the plug-in. */
public class ConfirmCallBackListener {
    public ConfirmCallBackListener(String callBackId) {
    }

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
    }
}
