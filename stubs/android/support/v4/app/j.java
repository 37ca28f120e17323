// Stand-in for the support library's Fragment (shrunken name j): hands the platform android.app.Fragment lifecycle on to the shrunken hooks.
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class j extends Fragment {

    // Platform lifecycle -> hooks.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        e(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        o();
    }

    @Override
    public void onPause() {
        super.onPause();
        q();
    }

    // Hooks for subclasses (no-ops here).

    /** onCreateView: makes the fragment's view; none by default. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
    }

    /** onActivityCreated. */
    public void d(Bundle savedInstanceState) {
    }

    /** setUserVisibleHint. */
    public void e(boolean isVisibleToUser) {
    }

    /** onResume. */
    public void o() {
    }

    /** onPause. */
    public void q() {
    }

    // Shrunken names of platform getters.

    /** getActivity(). */
    public final Activity g() {
        return getActivity();
    }

    /** getView(). */
    public final View n() {
        return getView();
    }

    /** getResources(). */
    public final Resources h() {
        return getResources();
    }

    /** getString(int). */
    public final String a(int resId) {
        return getString(resId);
    }
}
