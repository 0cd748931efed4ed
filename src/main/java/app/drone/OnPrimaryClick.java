/*
 * Click listener that forwards any click to the owning task's map activity as a primary click.
 */
package app.drone;

import android.view.View;

final class OnPrimaryClick implements View.OnClickListener {
    private MapViewPanelTask owner;

    OnPrimaryClick(final MapViewPanelTask host) {
        this.owner = host;
    }

    @Override
    public final void onClick(View unused) {
        this.owner.mapActivity.primaryClick();
    }
}
