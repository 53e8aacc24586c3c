/*
 * Checks that a BaseFragment hidden inside another fragment's child fragment manager is still
 * hidden after its activity is recreated. Inner is a minimal BaseFragment over a platform
 * list-item layout. Outer supplies a FrameLayout with a fixed id to hold it.
 */
package com.valdalix.truckelves.base;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    public static class Inner extends BaseFragment {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initViews(View view) {
        }

        @Override
        public void initData(Context context, Bundle savedInstanceState) {
        }
    }

    public static class Outer extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout box = new FrameLayout(inflater.getContext());
            // With a fixed id the child transaction can target this frame, and the restored child
            // can find its container again after recreation.
            box.setId(android.R.id.widget_frame);
            return box;
        }
    }

    @Test
    public void nestedFragmentComesBackHiddenAfterRecreation() {
        Phone.ready();
        ActivityController<FragmentActivity> ui = Robolectric.buildActivity(FragmentActivity.class).setup();
        Outer outer = new Outer();
        ui.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, outer, "outer").commitNow();
        Inner inner = new Inner();
        // Adding and hiding in one committed transaction gives the child its hidden state before
        // the recreation.
        outer.getChildFragmentManager().beginTransaction().add(android.R.id.widget_frame, inner, "inner").hide(inner).commitNow();

        // recreate builds a new activity from saved state, so both fragments have to be found
        // again by tag rather than through outer and inner.
        ui.recreate();
        Phone.idle(10);
        // After recreate, ui.get() returns the new activity, whose restored outer fragment owns
        // the restored child manager.
        FragmentManager children = ui.get().getSupportFragmentManager().findFragmentByTag("outer").getChildFragmentManager();
        assertTrue(children.findFragmentByTag("inner").isHidden());
    }
}
