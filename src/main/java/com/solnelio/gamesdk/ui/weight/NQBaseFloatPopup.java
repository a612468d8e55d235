/*
 * Abstract PopupWindow whose subclasses must implement show, hide, hideHalf and release.
 */
package com.solnelio.gamesdk.ui.weight;

import android.widget.PopupWindow;

public abstract class NQBaseFloatPopup extends PopupWindow {

    public abstract void show();

    public abstract void hide();

    public abstract void hideHalf();

    public abstract void release();

}
