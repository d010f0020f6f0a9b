package kd.sihc.soebs.common.constants.approvalform;

/**
 * 任免审批表常量
 */
public interface AppEdiFormConstants {
}
