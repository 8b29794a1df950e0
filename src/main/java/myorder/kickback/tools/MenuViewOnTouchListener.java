/*
 * Turns touches on a menu image into clicks. The image is tinted while a press is down. It goes
 * back to gray on release or when the touch goes outside. A release inside the image calls the
 * subclass's onImageButtonClick with the image. Failing that, a release inside the optional parent
 * view calls it with the parent.
 */
package myorder.kickback.tools;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public abstract class MenuViewOnTouchListener implements View.OnTouchListener 
{
	private ImageView mMenuView;
	private View mParentView = null;
	private boolean mIsInvalid;
	private boolean mIsTinted;
	
	public MenuViewOnTouchListener(ImageView menuView)
	{
		this.mMenuView = menuView;
	}
	
	/**
	 * Clicks inside parentView are reported as well, with parentView as the clicked view.
	 * @param parentView view whose area also counts as a click
	 * @param menuView view that is tinted while pressed
	 */
	public MenuViewOnTouchListener(View parentView, ImageView menuView)
	{
		this.mParentView = parentView;
		this.mMenuView = menuView;
		// Starts the image in its gray resting tint; the one-argument constructor leaves the
		// image's tint as it is until the first touch.
		setDefaultColor();
	}
	
	public abstract void onImageButtonClick(View view);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A new press clears any earlier outside mark, so this gesture can tint and click
				// again.
				this.mIsInvalid = false;
				mIsTinted = true;
				mMenuView.setColorFilter(Color.parseColor("#2a98f4"), PorterDuff.Mode.MULTIPLY);
			break;
			case MotionEvent.ACTION_MOVE:
				if(mIsInvalid && mIsTinted)
				{
					mIsTinted = false;
					setDefaultColor();
				}
			break;
			case MotionEvent.ACTION_OUTSIDE:
				this.mIsInvalid = true;
				mIsTinted = false;
				setDefaultColor();
			break;
			case MotionEvent.ACTION_UP:
				setDefaultColor();
				
				// X and Y are compared against the image's own width and height (right minus left,
				// bottom minus top). For example, on a 48-wide image a release counts only for x
				// from 0 to 48.
				if(event.getX() >= 0 && event.getX() <= this.mMenuView.getRight()-this.mMenuView.getLeft() && 
						event.getY() >= 0 && event.getY() <= this.mMenuView.getBottom()-this.mMenuView.getTop())
				{
					onImageButtonClick(this.mMenuView);
				}
				else if(this.mParentView != null && event.getX() >= 0 && event.getX() <= this.mParentView.getRight()-this.mParentView.getLeft() && 
						event.getY() >= 0 && event.getY() <= this.mParentView.getBottom()-this.mParentView.getTop())
				{
					onImageButtonClick(this.mParentView);
				}
				
			break;
		}
		
		// Returning true consumes every event, so the listener keeps receiving the rest of the
		// gesture after ACTION_DOWN.
		return true;
	}
	
	private void setDefaultColor()
	{
		mMenuView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
	}

}
