/*
 * Click listener that forwards any click to the owning task's map activity as a secondary click.
 */
package app.drone;

import android.view.View;

final class OnSecondaryClick implements View.OnClickListener {
    private MapViewPanelTask owner;

    OnSecondaryClick(final MapViewPanelTask host) {
        this.owner = host;
    }

    @Override
    public final void onClick(View unused) {
        this.owner.mapActivity.secondaryClick();
    }
}
