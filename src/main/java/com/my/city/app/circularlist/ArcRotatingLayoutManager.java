package com.my.city.app.circularlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Places items on a half circle, 30 degrees apart, and turns the arc with vertical scrolling.
 */
public class ArcRotatingLayoutManager extends RecyclerView.LayoutManager {

    private float radius;          // The radius of the arc
    private float totalRotation = 0f; // The total rotation applied to the items
    private float angleStep = 30f; // Angular spacing between items

    public ArcRotatingLayoutManager(float radius) {
        this.radius = radius;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass scraps all children and re-adds only those that lie on the visible arc. Views
        // not re-added stay in the scrap and are recycled.
        detachAndScrapAttachedViews(recycler);
        layoutArcChildren(recycler);
    }

    private void layoutArcChildren(RecyclerView.Recycler recycler) {
        if (getItemCount() == 0) return;

        int parentHeight = getHeight();
        int parentCenterY = parentHeight / 2; // Center of the layout vertically

        // The angle is totalRotation + i*30 - 90. At rotation 0, items 0 to 6 get -90 to 90 and
        // are shown; item 7 lands at 120 and is skipped.
        for (int i = 0; i < getItemCount(); i++) {
            // Calculate the current angle for this item
            float angle = totalRotation + (i * angleStep) - 90f; // Center it on the right side of the screen

            // Skip items that are fully off-screen
            if (angle < -90f || angle > 90f) {
                continue;
            }

            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);

            int childWidth = getDecoratedMeasuredWidth(child);
            int childHeight = getDecoratedMeasuredHeight(child);

            // Calculate the position along the arc
            double radians = Math.toRadians(angle);
            // Angle -90 puts the row at the top (center minus radius, x 0). Angle 0 puts it at the
            // vertical center with its left edge at radius. Angle 90 puts it at the bottom.
            float x = (float) (radius * Math.cos(radians));  // Positive X for right side
            float y = (float) (parentCenterY + radius * Math.sin(radians)); // Vertically centered

            // Layout the child without additional rotation
            layoutDecorated(child, (int) x, (int) (y - childHeight / 2f),
                    (int) (x + childWidth), (int) (y + childHeight / 2f));

            // Keep icons upright
            child.setRotation(0f);
        }

        // Shift the items at the edges of the visible arc
        adjustVisibleEdgeItems();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) return 0;

        // Adjust scrolling speed by introducing a scaling factor
        float scrollSpeedFactor = 0.3f; // Adjust this value as needed
        // This gives 0.3 degrees per pixel, so a 100 px drag turns the arc 30 degrees, one item
        // step.
        float adjustedDy = dy * scrollSpeedFactor;

        // Apply adjustedDy to the total rotation
        float newRotation = totalRotation - adjustedDy;

        // Get the total number of items and calculate the maximum total rotation
        int itemCount = getItemCount();
        // With 10 items maxRotation is -90, so totalRotation stays in [-90, 0] and the last item
        // can reach the bottom of the arc.
        float maxRotation = Math.min(0f, 180f - ((itemCount - 1) * angleStep)); // Modify for desired limits

        // Clamp the totalRotation between 0 and maxRotation
        if (newRotation > 0f) {
            newRotation = 0f; // Prevent scrolling beyond the start
        } else if (newRotation < maxRotation) {
            newRotation = maxRotation; // Prevent scrolling beyond the end
        }

        // Calculate the actual dy that was applied
        float appliedDy = newRotation - totalRotation;

        // Update totalRotation
        totalRotation = newRotation;

        // Re-layout children with updated rotation
        detachAndScrapAttachedViews(recycler);
        layoutArcChildren(recycler);

        // Convert appliedDy back to the integer dy expected by the method
        int scrolled = Math.round(-appliedDy / scrollSpeedFactor);

        // Equals dy unless the rotation was clamped; a smaller value tells RecyclerView the edge
        // was reached. The result is rounded to the nearest int.
        return scrolled;
    }

    // Shift the first and last visible items slightly up and down
    private void adjustVisibleEdgeItems() {
        if (getChildCount() == 0) return;

        // Identify the first and last items in the visible list
        View firstVisibleItem = getChildAt(0);
        // Children are added in ascending position order, so index 0 is the topmost row on the arc
        // and the last index the bottommost. With a single child, only the upward shift applies.
        View lastVisibleItem = getChildAt(getChildCount() - 1);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == firstVisibleItem) {
                child.setTranslationY(-child.getHeight() * 0.15f); // Adjust Y slightly
            } else if (child == lastVisibleItem) {
                child.setTranslationY(child.getHeight() * 0.15f); // Adjust Y slightly
            } else {
                // The reset is needed because recycled views keep their translation.
                child.setTranslationY(0f); // Keep middle items unchanged
            }
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true; // Enable vertical scrolling
    }
}
