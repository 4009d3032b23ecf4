// Stand-in for Google+'s +1 button (the service is gone and not available here): a plain view that does nothing.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, whereas the library's button took this URL and request code to set itself
     * up.
     */
    public void initialize(String url, int requestCode) {
    }
}
