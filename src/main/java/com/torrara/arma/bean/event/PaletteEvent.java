/*
 * Reports getting or setting the palette with codes 0 to 3: get failed, get success, set failed,
 * set success.
 */
package com.torrara.arma.bean.event;

import com.torrara.arma.Config;

public class PaletteEvent {
    public static final int PALETTE_CODE_GET_FAILED  =  0;
    public static final int PALETTE_CODE_GET_SUCCESS =  1;
    public static final int PALETTE_CODE_SET_FAILED  =  2;
    public static final int PALETTE_CODE_SET_SUCCESS =  3;
    public Config.PALETTE palette;
    public int code = 0;

    public PaletteEvent(int code){
        this.code = code;
    }

    /**
     * A value-built event always means a successful get; set outcomes use the int constructor and
     * leave palette null.
     */
    public PaletteEvent(Config.PALETTE palette){
        this.code = PALETTE_CODE_GET_SUCCESS;
        this.palette = palette;
    }
}
