// Stand-in for the old Support Library's ActionBar, named by jiaozivideoplayer 6.4.1.
package android.support.v7.app;

public abstract class ActionBar {
    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public abstract void show();

    public abstract void hide();
}
