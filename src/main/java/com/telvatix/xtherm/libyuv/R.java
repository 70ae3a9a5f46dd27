package com.telvatix.xtherm.libyuv;

public final class R {
    private R(){}
}
