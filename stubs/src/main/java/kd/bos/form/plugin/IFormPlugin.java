package kd.bos.form.plugin;

/** Stand-in for the platform's form plug-in: what callbacks are addressed to. */
public interface IFormPlugin {
}
