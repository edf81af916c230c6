/*
 * Two callbacks, one for each direction of a tap, each given the tapped button.
 */
package com.evvovik.statusaver.utils.like;

/**
 * Told when a tap on a {@link LikeButton} turns it on or off.
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
