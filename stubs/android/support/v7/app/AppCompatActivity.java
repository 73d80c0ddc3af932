// Stand-in for the old Support Library's AppCompatActivity, which jiaozivideoplayer 6.4.1 still
// names. It cannot sit beside AndroidX, so nothing in this app is one of these and the player's
// instanceof checks take their plain-Activity path.
package android.support.v7.app;

public class AppCompatActivity extends android.app.Activity {
    public ActionBar getSupportActionBar() {
        return null;
    }
}
