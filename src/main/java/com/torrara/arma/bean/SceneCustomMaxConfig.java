/*
 * Holds minimum and maximum detail and noise bounds plus the supper_detail_state flag, with no
 * checks.
 */
package com.torrara.arma.bean;

public class SceneCustomMaxConfig {

    public int min_detail;

    public int max_detail;

    public int min_noise;

    public int max_noise;

    public boolean supper_detail_state;
}
