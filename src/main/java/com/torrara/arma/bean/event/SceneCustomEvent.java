/*
 * Reports getting or setting custom scene parameters with codes 0 to 3. The SceneCustom
 * constructor copies detail edge state, detail level and noise level into a fresh SceneCustom, so
 * later changes to the caller's object don't reach the event. A null argument leaves scene_custom
 * null with the get-failed code.
 */
package com.torrara.arma.bean.event;

import com.torrara.arma.bean.SceneCustom;

public class SceneCustomEvent {
    public static final int SCENE_CUSTOM_CODE_GET_FAILED  =  0;
    public static final int SCENE_CUSTOM_CODE_GET_SUCCESS =  1;
    public static final int SCENE_CUSTOM_CODE_SET_FAILED  =  2;
    public static final int SCENE_CUSTOM_CODE_SET_SUCCESS =  3;
    public SceneCustom scene_custom = null;
    public int code = 0;

    public SceneCustomEvent(int code){
        this.code = code;
    }

    public SceneCustomEvent(SceneCustom scene_custom){
        // Failure is set first so the null case needs no else branch.
        this.code = SCENE_CUSTOM_CODE_GET_FAILED;
        if(scene_custom != null){
            this.code = SCENE_CUSTOM_CODE_GET_SUCCESS;
            this.scene_custom = new SceneCustom();
            this.scene_custom.detail_edge_state = scene_custom.detail_edge_state;
            this.scene_custom.detail_level      = scene_custom.detail_level;
            this.scene_custom.noise_level       = scene_custom.noise_level;
        }
    }


    @Override
    public String toString() {
        return "SceneCustomEvent{" +
                "scene_custom=" + scene_custom +
                ", code=" + code +
                '}';
    }
}
