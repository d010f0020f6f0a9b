package kd.hr.hbp.common.mservice;

/** Stand-in for the result type of the platform's data-transfer service; callers only pass it on. */
public class HRMServiceResult {
}
