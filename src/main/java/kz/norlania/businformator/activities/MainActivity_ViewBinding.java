/*
 * Looks up six views of MainActivity's layout and stores them in the activity's fields, then
 * clears those fields when unbind is called. The one-argument constructor searches the activity's
 * whole window. The two-argument constructor searches any given root view.
 */
package kz.norlania.businformator.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Passes the window's decor view as the search root, so every view in the activity's content
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Fails when the id is missing or the view has another type, naming the quoted field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitle'", RobotoBoldTextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbat_subtitle, "field 'mSubTitle'", RobotoTextView.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
    target.mNavView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavView'", NavigationView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.schedule_type_spinner, "field 'mSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind call fails here, so unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later call hit the check above.
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mSubTitle = null;
    target.mDrawer = null;
    target.mNavView = null;
    target.mSpinner = null;
  }
}
