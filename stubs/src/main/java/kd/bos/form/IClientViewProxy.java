package kd.bos.form;

import java.util.Map;

/** Stand-in for the platform's client proxy of a view: takes actions meant for the browser. */
public interface IClientViewProxy {
    void addAction(String actionName, Map<String, Object> params);
}
