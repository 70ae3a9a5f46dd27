/*
 * Custom scene settings: an edge-detail switch plus detail and noise levels held as bytes, with a
 * copy constructor and a range check.
 */
package com.torrara.arma.bean;

public class SceneCustom {

    public boolean detail_edge_state;

    public byte detail_level;

    public byte noise_level;

    public SceneCustom() {

    }

    /**
     * Copies all three fields; other must not be null.
     */
    public SceneCustom(SceneCustom other) {
        this.detail_edge_state = other.detail_edge_state;
        this.detail_level = other.detail_level;
        this.noise_level = other.noise_level;
    }

    @Override
    public String toString() {
        return "SceneCustom{" +
                "detail_edge_state=" + detail_edge_state +
                ", detail_level=" + detail_level +
                ", noise_level=" + noise_level +
                '}';
    }

    /**
     * Valid means detail_level 0 to 10 and noise_level 0 to 15, both inclusive; bytes are signed,
     * so raw values from 0x80 up read negative and fail.
     */
    public boolean check_scene_custom() {
        if (detail_level < 0 || detail_level > 10) {
            return false;
        }
        if (noise_level < 0 || noise_level > 15) {
            return false;
        }
        return true;
    }
}
