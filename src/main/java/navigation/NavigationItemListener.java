package navigation;

import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.dialog.MailingDialogFragment;
import mx.com.elmemex.jal.misaldo.MainActivity;
import mx.com.elmemex.jal.misaldo.R;

/**
 * Items of the main screen's navigation drawer: the balance screen itself (item 0) and the
 * mailing list dialog. Either one closes the drawer.
 */
public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    private final MainActivity activity;
    private final DrawerLayout drawerLayout;

    public NavigationItemListener(MainActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_mailing) {
            // The dialog opens over the current screen, and the drawer still closes below it.
            new MailingDialogFragment().show(activity.getSupportFragmentManager(), MailingDialogFragment.TAG);
        }
        // Runs for every item, including ones neither branch handles.
        drawerLayout.closeDrawer(GravityCompat.START);
        // Only the balance screen becomes the checked item; the dialog opens over it.
        return item.getItemId() == R.id.nav_check_balance;
    }
}
