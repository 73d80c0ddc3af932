// Stand-in for the old Support Library's ContextThemeWrapper, named by jiaozivideoplayer 6.4.1.
package android.support.v7.view;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
}
