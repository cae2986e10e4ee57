// Stand-in for the LikeButton library (com.like, not served here): a plain toggle view with two solid-colour states.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
