package nl.evvora.actiecode.activity.fragment;

import android.support.v4.app.Fragment;

/**
 * @desc Base class for application fragments
 */
public class BaseAppFragment extends Fragment {

    /**
     * Throws ClassCastException if the hosting activity does not implement IContainer.
     */
    public IContainer getContainerActivity() {
        return (IContainer) getActivity();
    }

}
