/*
 * Parcelable options for a tile layer: visibility, z-index, an enabled flag and a format version,
 * plus a remote tile source. The public constructor starts visible and enabled at version 1, the
 * package-private one rebuilds a layer from unpacked fields, and writeToParcel hands the whole
 * layer to LayerOptionsCreator.
 */
package app.drone;

import android.os.IBinder;
import android.os.Parcel;

public final class MapTileLayer implements MapServiceParcelable {
    public static final LayerOptionsCreator CREATOR = new LayerOptionsCreator();
    public BinderProxy remoteDelegate;
    public TileSource listener;
    boolean visible = true;
    float zIndex;
    boolean enabled = true;
    final int version;

    public final int describeContents() {
        return 0;
    }

    public MapTileLayer() {
        version = 1;
    }

    MapTileLayer(int version, IBinder listener, boolean visible, float zIndex, boolean enabled) {
        this.version = version;
        // asInterface turns the raw binder into the delegate, and the ListenerAdapter is made only
        // when that delegate exists, so listener is null whenever remoteDelegate is null.
        this.remoteDelegate = BinderProxy.TileRendererBase.asInterface(listener);
        this.listener = this.remoteDelegate == null ? null : new ListenerAdapter(this);
        this.visible = visible;
        this.zIndex = zIndex;
        this.enabled = enabled;
    }

    public final void writeToParcel(Parcel out, int flags) {
        LayerOptionsCreator.writeToParcel(this, out);
    }
}
