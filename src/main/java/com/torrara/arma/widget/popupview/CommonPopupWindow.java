/*
 * Builds a PopupWindow through a Builder that collects the layout, size and outside-touch setting.
 * create hands the builder to the private constructor, which inflates the layout and applies them.
 */
package com.torrara.arma.widget.popupview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

/**
 * 通用弹窗
 */
public class CommonPopupWindow extends PopupWindow {

    private CommonPopupWindow(Builder builder) {
        // Inflated without a parent, so the root's own layout size is not used; width and height
        // come from the builder and stay 0 if never set.
        super(LayoutInflater.from(builder.context).inflate(builder.layout_id, null), builder.width, builder.height);
        setOutsideTouchable(builder.outside_touchable);
        // A background is needed for outside touches to dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private final Context context;
        private int layout_id;
        private int width;
        private int height;
        private boolean outside_touchable;

        /**
         * The layout is inflated with this context, so its language applies to the window.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * create inflates this id, so it must be set first.
         */
        public Builder setView(int layout_id) {
            this.layout_id = layout_id;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setOutsideTouchable(boolean outside_touchable) {
            this.outside_touchable = outside_touchable;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
