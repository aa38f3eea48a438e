/*
 * Holds one animation description: a duration, a position box in two variants (position and
 * positionLand), and a color fade with its own fade-in, fade-out and duration. Values are stored
 * as double and every getter narrows them to float, so setters accept double while callers work in
 * float. For example, 0.1 comes back as the nearest float, and a value beyond float range comes
 * back as infinity. Fields that were never set read as 0, and the nested beans stay null until
 * assigned.
 */
package com.bralefen.virtualimage.info;

public class VirtualAnimateInfo {

    private double duration;
    private PositionBean position;
    private PositionBean positionLand;
    private ColorFadeBean colorFade;

    public float getDuration() {
        return (float) duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public PositionBean getPosition() {
        return position;
    }

    public void setPosition(PositionBean position) {
        this.position = position;
    }

    public PositionBean getPositionLand() {
        return positionLand;
    }

    public void setPositionLand(PositionBean positionLand) {
        this.positionLand = positionLand;
    }

    public ColorFadeBean getColorFade() {
        return colorFade;
    }

    public void setColorFade(ColorFadeBean colorFade) {
        this.colorFade = colorFade;
    }

    /**
     * Size and offset of the animated element, each kept as a double and returned as a float.
     */
    public static class PositionBean {

        private double width;
        private double height;
        private double x;
        private double y;

        public float getWidth() {
            return (float) width;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        public float getHeight() {
            return (float) height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public float getX() {
            return (float) x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public float getY() {
            return (float) y;
        }

        public void setY(double y) {
            this.y = y;
        }
    }

    /**
     * Fade timing, kept separate from the outer duration. Its getters also narrow to float.
     */
    public static class ColorFadeBean {

        private double fadeIn;
        private double fadeOut;
        private double duration;

        public float getFadeIn() {
            return (float) fadeIn;
        }

        public void setFadeIn(double fadeIn) {
            this.fadeIn = fadeIn;
        }

        public float getFadeOut() {
            return (float) fadeOut;
        }

        public void setFadeOut(double fadeOut) {
            this.fadeOut = fadeOut;
        }

        public float getDuration() {
            return (float) duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }
    }
}
