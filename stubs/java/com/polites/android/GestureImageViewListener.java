// Replacement of GestureImageView's listener: told of touches, zoom and moves.
package com.polites.android;

public interface GestureImageViewListener {
	void onTouch(float x, float y);

	void onScale(float scale);

	void onPosition(float x, float y);
}
