/*
 * Plain holder of a time string and a step count, with accessors and no validation.
 */
package com.health.client.user.engine;

/**
 * 某一时刻的步数记录(StepDao 按 time 保存).
 */
public class WalkStepBean {
    private String time; // 记录时间
    private int step; // 步数

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
