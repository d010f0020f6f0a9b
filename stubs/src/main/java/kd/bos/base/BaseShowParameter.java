package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/** Stand-in for the platform's parameter of a base-data form to open: a bill show parameter. */
public class BaseShowParameter extends BillShowParameter {
}
