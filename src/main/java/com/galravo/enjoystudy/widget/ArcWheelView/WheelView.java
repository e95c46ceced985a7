package com.galravo.enjoystudy.widget.ArcWheelView;

import unnamed.Circle;

/**
 * Arc wheel. Only its per-item state is used: WheelItemEffect and WheelBoundsProvider
 * implementations read it to fade and size each item.
 */
public class WheelView {

    /** Where one item of the wheel is: its place relative to the selection and its circle. */
    public static class ItemState {
        private final float relativePosition;
        private final float angleFromSelection;
        private final Circle bounds;

        public ItemState(float relativePosition, float angleFromSelection, Circle bounds) {
            this.relativePosition = relativePosition;
            this.angleFromSelection = angleFromSelection;
            this.bounds = bounds;
        }

        /** 0 at the selection, 1 one item away (negative on the other side). */
        public float getRelativePosition() {
            return relativePosition;
        }

        /** Angle in degrees between this item and the selection. */
        public float getAngleFromSelection() {
            return angleFromSelection;
        }

        public Circle getBounds() {
            return bounds;
        }
    }
}
