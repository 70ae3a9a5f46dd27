/*
 * Reports getting or setting the scene mode with codes 0 to 3: get failed, get success, set
 * failed, set success.
 */
package com.torrara.arma.bean.event;

import com.torrara.arma.Config;

public class SceneEvent {
    public static final int SCENE_CODE_GET_FAILED  =  0;
    public static final int SCENE_CODE_GET_SUCCESS =  1;
    public static final int SCENE_CODE_SET_FAILED  =  2;
    public static final int SCENE_CODE_SET_SUCCESS =  3;
    public Config.SCENE scene;
    public int code = 0;

    public SceneEvent(int code){
        this.code = code;
    }

    /**
     * A value-built event always means a successful get; set outcomes use the int constructor and
     * leave scene null.
     */
    public SceneEvent(Config.SCENE scene){
        this.code = SCENE_CODE_GET_SUCCESS;
        this.scene = scene;
    }
}
