/*
 * Pairs one Store with its distance, held as a float; both can be set, and the distance carries
 * whatever unit the reply uses.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.Store;

/**
 * One store of the nearby-stores reply, with its distance from the searched point.
 */
public class GetNearestStore {

    private Store store;
    /**
     * 0.0 when the reply omits it.
     */
    private float distance;

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
