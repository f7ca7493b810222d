package stubserver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydatix.lolvideo.ui.activity.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app on Robolectric (its host) against the stub server, from LauncherActivity
 * until HomePageActivity shows, and prints the texts that the home screen shows.
 * Run it with: mvn test -Dtest=HomeScreenStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStart {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        HomePageActivity homePage = Phone.startHome();
        Phone.idle(3000);
        System.out.println("== " + homePage.getTitle());
        print(homePage.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
            }
        }
    }
}
