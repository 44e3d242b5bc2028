package utility;

import android.app.Activity;
import android.app.Fragment;

import net.zalnevia.live.itllive.R;

/** Moves between the fragments hosted in an activity's fragmentContainer; each step can be undone with Back. */
public class Fragments {

    /** Shows the fragment in place of the current one. */
    public static void loadFragment(Activity activity, Fragment fragment) {
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Hides {@code from}, which keeps its state, and shows {@code to} above it. */
    public static void switchFragments(Activity activity, Fragment from, Fragment to) {
        activity.getFragmentManager().beginTransaction()
                .hide(from)
                .add(R.id.fragmentContainer, to)
                .addToBackStack(null)
                .commit();
    }
}
