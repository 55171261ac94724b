/*
 * Favorites tab that shows the header win badge and opens with the favorites list fragment, which
 * becomes the first entry on the fragment stack.
 */
package nl.evvora.actiecode.activity;

import android.os.Bundle;

import nl.evvora.actiecode.R;
import nl.evvora.actiecode.activity.fragment.FavoritesListFragment;

public class FavoritesTabActivity extends BaseTabActivity {

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_tab_screen);
        initHeaderButton();
        initViews();
    }

    /**
     * The list goes through showFragment, so it is pushed and back navigation can find it.
     */
    private final void initViews() {
        showFragment(FavoritesListFragment.newInstance());

    }

}
