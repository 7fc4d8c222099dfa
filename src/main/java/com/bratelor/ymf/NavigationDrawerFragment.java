/*
 * Builds the drawer's content as a list with one item, the first section title. On a tap it closes
 * the drawer and reports the tapped position to the host activity through
 * NavigationDrawerCallbacks. onAttach stores that callback, so it has to run before any tap.
 */
package com.bratelor.ymf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer of layout activity_main: lists the sections and hands the chosen position to the
 * activity.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView drawerList = new ListView(getActivity());
        drawerList.setBackgroundColor(Color.parseColor("#FFFFFF"));
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new String[] { getString(R.string.title_section1) }));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((DrawerLayout) getView().getParent()).closeDrawer(getView());
                // This runs after the drawer is told to close; that step needs this fragment's
                // view to be a direct child of a DrawerLayout. The adapter holds one item, so the
                // position is always 0.
                mCallbacks.onNavigationDrawerItemSelected(position);
            }
        });
        return drawerList;
    }
}
