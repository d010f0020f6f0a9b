package kd.bos.entity.validate;

import java.util.ArrayList;

/** Stand-in for the platform's validation results of an operation: the failed checks. */
public class ValidateResultCollection extends ArrayList<kd.bos.entity.operate.result.IOperateInfo> {
}
