package com.taltetro.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image button that sits in a frame with its word: the frame shows and hides with the image, so
 * the word is seen exactly when the button is.
 */
public class WordImageView extends ImageView {

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getParent() instanceof View) ((View) getParent()).setVisibility(visibility);
    }
}
