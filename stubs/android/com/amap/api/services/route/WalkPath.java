// Stand-in for AMap's WalkPath: one walking path made of steps, with its length in metres.
package com.amap.api.services.route;

import java.util.List;

public class WalkPath {
    private final List<WalkStep> steps;
    private final float distance;

    WalkPath(List<WalkStep> steps, float distance) {
        this.steps = steps;
        this.distance = distance;
    }

    public List<WalkStep> getSteps() { return steps; }

    public float getDistance() { return distance; }
}
