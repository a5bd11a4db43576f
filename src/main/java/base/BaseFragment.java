/*
 * A template for fragments built from one layout: subclasses give the layout id and two hooks, and
 * rootView is set before either hook runs, so both can find views through it.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** The Fragment twin of BaseActivity: inflates getLayoutId(), then initViews() and onInitComplete(). */
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void onInitComplete();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the Fragment machinery, which adds the returned view
        // to the container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        onInitComplete();
        return rootView;
    }
}
