/* Stand-in for SwitchButton (com.kyleduo.switchbutton), a small switch widget whose app copy had setNoTUse, which the served library lacks: only the members that the app calls. */
package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A switch that is not to be used keeps its state: it cannot be toggled. */
    public void setNoTUse(boolean noTUse) {
        setEnabled(!noTUse);
    }
}
