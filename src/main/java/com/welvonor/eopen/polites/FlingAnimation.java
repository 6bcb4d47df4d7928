package com.welvonor.eopen.polites;

/**
 * Fling whose velocity decays by factor on every update call, not per elapsed time.
 */
public class FlingAnimation implements Animation {
    private float velocityX;
    private float velocityY;
    
    private float factor = 0.95f;
    private float threshold = 10f;
    
    private FlingAnimationListener listener;
    
    /**
     * The second argument is elapsed milliseconds; for example, 1000 px/s over 16 ms moves 16 px.
     */
    public boolean update(GestureImageView view, long deltaTime) {
        // dx and dy are how much we want to move the x/y this time
        float dx = velocityX * (deltaTime / 1000f);
        float dy = velocityY * (deltaTime / 1000f);
        
        // scale down the velocity
        velocityX *= factor;
        velocityY *= factor;
        
        // stop the animation if we're below the threshold
        boolean result = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
     
        if (listener != null) {
            listener.onMove(dx, dy);
            if (!result)
                listener.onComplete();
        }
        
        return result;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
    
}
