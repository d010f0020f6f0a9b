package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * Stand-in for the platform's workflow flow node. The app only passes nodes between the workflow
 * query and drawing services of another app, so it has no members here.
 */
public class WFFlowNode {
}
