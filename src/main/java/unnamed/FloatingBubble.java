/*
 * Draws a floating copy of a view and moves it with a pointer, as in drag and drop. attachTo
 * snapshots the target view into a bitmap background, sizes the floating view to it and records
 * the target's center. It then either animates from that center toward the pointer or keeps a
 * fixed offset from it. moveTo and the property setters update center coordinates and call
 * applyPosition, which turns a center into the view's top-left position; animateToView glides the
 * bubble onto another view and reset hides it.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class FloatingBubble{
    /**
     * Hidden (GONE) from construction until show is called.
     */
    public View floatView;
    public View targetView;
    /**
     * Added to the current center in applyPosition.
     */
    public float startX;
    public float startY;
    public float currentX;
    public float currentY;
    /**
     * Distance kept between pointer and bubble center during a non-animated drag.
     */
    public float dragOffsetX;
    public float dragOffsetY;
    /**
     * Animated offsets of the center; attachTo animates them back to 0.
     */
    public float animX;
    public float animY;
    /**
     * Center of the target view in its parent's coordinates, set in attachTo.
     */
    public float targetX;
    public float targetY;
    /**
     * When a follow flag is false, moveTo pins that axis to the target center instead of the
     * pointer.
     */
    public boolean followX = true;
    public boolean followY = true;
    public boolean animated = true;

    public FloatingBubble(Context ctx){
        floatView = new View(ctx);
        reset();
    }

    public View getView(){
        return floatView;
    }

    /**
     * Hook called with the floating view once it has been sized in attachTo.
     */
    public void onAttach(View v){
    }

    public final void show(){
        floatView.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the floating view v's measured size as exact layout params and measure specs, so its
     * measured width and height match v afterwards.
     */
    public void matchSize(View v, View floatView){
        floatView.setLayoutParams(new FrameLayout.LayoutParams(v.getMeasuredWidth(), v.getMeasuredHeight()));
        floatView.measure(
                View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }

    /**
     * Copies v's view data into a background bitmap for floatView.
     */
    public void snapshotTo(View v, View floatView){
        // Uses v's laid-out width and height; Bitmap.createBitmap throws if either is 0, so v must
        // already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap); // binding bitmap to canvas
        v.draw(canvas);

        BitmapDrawable drawable = new BitmapDrawable(v.getResources(), bitmap);

        floatView.setBackground(drawable);
    }

    /**
     * Hook called with the floating view before animateToView computes its destination.
     */
    public void onPreLayout(View v){
    }

    /**
     * Shows a snapshot of v over it and starts following the position x, y.
     */
    public void attachTo(View v, float x, float y){
        // matchSize and onAttach run before the center is computed, because that math reads the
        // floating view's measured size.
        show();
        targetView = v;
        snapshotTo(v, floatView);
        matchSize(v, floatView);
        onAttach(floatView);

        // center of the floating view when placed over the target view
        targetX = v.getX() - (floatView.getMeasuredWidth() - v.getMeasuredWidth()) /2f;
        targetY = v.getY() - (floatView.getMeasuredHeight() - v.getMeasuredHeight()) /2f;
        // With sizes equal after matchSize, the first step keeps v's left edge and this one adds
        // half the width: v at x=100 with width 40 gives targetX = 100 - 0 + 20 = 120.
        targetX += floatView.getMeasuredWidth() / 2f;
        targetY += floatView.getMeasuredHeight() / 2f;

        if (isAnimated()){
            // The pointer is followed with no offset, while animX/animY start at the gap to the
            // target center, so the bubble first appears over the target and then the animator
            // shrinks the gap to 0 over 250 ms; targetX 120 and x 200 give animX -80, a starting
            // center of 120.
            dragOffsetX = dragOffsetY = 0f;

            moveTo(x, y);
            setAnimX(targetX - x);
            setAnimY(targetY - y);

            // ObjectAnimator drives the two named properties through this object's matching setter
            // methods, which call applyPosition on every frame.
            final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(StringDecoder.decode("",""),
                            animX, 0f),
                    PropertyValuesHolder.ofFloat(StringDecoder.decode("",""),
                            animY, 0f));

            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        } else {
            // The pointer-to-target offset is kept for the whole drag, so the bubble stays where
            // the target was relative to the finger; targetX 120 and x 200 give dragOffsetX -80
            // and currentX 120.
            dragOffsetX = targetX - x;
            dragOffsetY = targetY - y;

            moveTo(x, y);
        }
    }

    /**
     * Moves the floating view to the current position plus the start and animation offsets.
     */
    public final void applyPosition(){
        // Left edge is the center minus half the measured width: center 120 with width 40 puts the
        // view at x=100.
        if (isFollowX())
            floatView.setX(currentX + startX + animX - (floatView.getMeasuredWidth() / 2f));
        if (isFollowY())
            floatView.setY(currentY + startY + animY - (floatView.getMeasuredHeight() / 2f));
        floatView.invalidate(); // kick off a render pass.
    }

    public void moveTo(float x, float y){
        // A pinned axis sets the view position directly here, because applyPosition skips axes
        // that are not followed.
        if (followX) currentX = x + dragOffsetX;
        else {
            currentX = targetX;
            floatView.setX(currentX - (floatView.getMeasuredWidth() / 2f) );
        }
        if (followY) currentY = y + dragOffsetY;
        else {
            currentY = targetY;
            floatView.setY(currentY - (floatView.getMeasuredHeight() / 2f));
        }

        applyPosition();
    }

    public float getCurrentX(){
        return currentX;
    }
    public float getCurrentY(){
        return currentY;
    }

    public void setCurrentX(float x){
        currentX = x;
        applyPosition();
    }

    public void setCurrentY(float y){
        currentY = y;
        applyPosition();
    }

    public void setAnimX(float x){
        animX = x;
        applyPosition();
    }

    public void setAnimY(float y){
        animY = y;
        applyPosition();
    }

    /**
     * Pulls this bubble onto destView.
     */
    public void animateToView(View destView, AnimatorListenerAdapter listener){
        onPreLayout(floatView);
        // Same center math as in attachTo, applied to destView.
        float destX = destView.getX() - (floatView.getMeasuredWidth() - destView.getMeasuredWidth())/2f;
        float destY = destView.getY() - (floatView.getMeasuredHeight() - destView.getMeasuredHeight())/2f;
        destX += floatView.getMeasuredWidth() / 2f;
        destY += floatView.getMeasuredHeight() / 2f;
        // Animates from currentX/currentY to destView's center; the listener receives the
        // animator's events, such as its end.
        final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(StringDecoder.decode("",""), currentX, destX),
                PropertyValuesHolder.ofFloat(StringDecoder.decode("",""), currentY, destY)
        );
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(250);
        anim.addListener(listener);
        anim.start();
    }

    /**
     * Hides the floating view and forgets the target view.
     */
    public void reset(){
        // GONE also takes the view out of layout, not just out of drawing.
        floatView.setVisibility(View.GONE);
        targetView = null;
    }

    public boolean isFollowX() {
        return followX;
    }

    public void setFollowX(boolean followX) {
        this.followX = followX;
    }

    public boolean isFollowY() {
        return followY;
    }

    public void setFollowY(boolean followY) {
        this.followY = followY;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
