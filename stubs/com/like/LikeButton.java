// Stand-in for the LikeButton library (com.like, not served here): a plain toggle view with two solid-colour states.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A click toggles the state and tells the listener. Red when liked, grey when not. */
public class LikeButton extends View {
    private static final int LIKED_COLOR = 0xFFE53935;
    private static final int UNLIKED_COLOR = 0xFFBDBDBD;

    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundColor(UNLIKED_COLOR);
    }

    public boolean isLiked() {
        return liked;
    }

    // Takes a primitive boolean so the setter's type matches isLiked() and Kotlin's `isLiked = x` property works.
    public void setLiked(boolean liked) {
        this.liked = liked;
        setBackgroundColor(this.liked ? LIKED_COLOR : UNLIKED_COLOR);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
        super.performClick();
        return true;
    }
}
