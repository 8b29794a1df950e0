/*
 * Handles touches so an ImageView shows pressed feedback and reports a click when released.
 * ACTION_DOWN darkens the image with a semi-transparent black SRC_ATOP filter. ACTION_OUTSIDE, and
 * moves after it, mark the gesture invalid and remove the tint. ACTION_UP removes the tint and
 * calls onImageButtonClick with the image if the release point is within the image's size,
 * otherwise with the optional parent view if it is within the parent's size. It returns true for
 * every event, which keeps the rest of the gesture coming.
 */
package myorder.kickback.tools;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageViewOnTouchListener implements View.OnTouchListener {

    private ImageView mMenuView;
    private View mParentView = null;
    private boolean mIsTinted;
    private boolean mIsInvalid;

    public ImageViewOnTouchListener(ImageView pView)
    {
        mMenuView = pView;
    }

    public ImageViewOnTouchListener(View parentView, ImageView pView)
    {
        mParentView = parentView;
        mMenuView = pView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsInvalid = false;
                mIsTinted = true;
                // Alpha 100 of 255 is about 39% black over the image's own pixels.
                mMenuView.setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                break;

            case MotionEvent.ACTION_MOVE:
                // mIsInvalid is set only by ACTION_OUTSIDE, and mIsTinted stops the filter from
                // being reset on every later move.
                if (mIsInvalid) {
                    if (mIsTinted) {
                        mIsTinted = false;
                        mMenuView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mMenuView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                // The event coordinates are relative to the view that received the touch, compared
                // inclusively against the image's width. For example, a 120 px wide image accepts
                // x from 0 to 120, so a release at x=130 fails.
                if (event.getX() >= 0 && event.getX() <= mMenuView.getRight()-mMenuView.getLeft())
                {
                    if (event.getY() >= 0 && event.getY() <= mMenuView.getBottom()-mMenuView.getTop())
                    {
                        onImageButtonClick(mMenuView);
                        // The break stops a hit on the image from also firing the parent click.
                        break;
                    }
                }

                if (mParentView != null)
                {
                    // Reached only when the image test failed. It uses the same coordinates
                    // against the parent's width and height.
                    if (event.getX() >= 0 && event.getX() <= mParentView.getRight()-mParentView.getLeft())
                    {
                        if (event.getY() >= 0 && event.getY() <= mParentView.getBottom()-mParentView.getTop())
                        {
                            onImageButtonClick(mParentView);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_OUTSIDE:
                mIsInvalid = true;
                mIsTinted = false;
                mMenuView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                break;
        }
        return true;
    }

    /**
     * Receives either mMenuView or mParentView, whichever contained the release point.
     */
    abstract public void onImageButtonClick(View v);
}
