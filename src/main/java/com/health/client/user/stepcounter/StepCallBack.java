/*
 * Callback through which a step counter reports a step total via Step.
 */
package com.health.client.user.stepcounter;

/**
 * 步数监听
 */
public interface StepCallBack {
    void Step(int stepSum);
}
