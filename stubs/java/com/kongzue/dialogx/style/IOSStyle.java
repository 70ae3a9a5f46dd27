/*
 * Stand-in for DialogX's iOS style (com.kongzue.dialogx.style.IOSStyle), which no registry
 * serves: it draws the dialogs in DialogX's own Material style.
 */
package com.kongzue.dialogx.style;

public class IOSStyle extends MaterialStyle {

    public static IOSStyle style() {
        return new IOSStyle();
    }
}
