// Stand-in for android-gif-drawable, whose native library cannot run here.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
