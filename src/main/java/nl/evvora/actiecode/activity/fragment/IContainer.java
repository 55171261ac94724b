package nl.evvora.actiecode.activity.fragment;

/**
 * The activity that hosts the app's fragments and keeps their back stack.
 */
public interface IContainer {

    public void showFragment(BaseAppFragment fragment);

    public void backPressed();
}
