package kd.bos.log.api;

/** Stand-in for the platform's operation log service. */
public interface ILogService {
    void addLog(OpLogAppInfo logInfo);
}
