package app.drone;

import android.os.RemoteException;

public final class Circle {
    public final MarkerNative remote;

    /**
     * Rejects null so that equals and hashCode always have a remote to call.
     */
    public Circle(MarkerNative markerNative) {
        if (markerNative == null) {
            throw new NullPointerException("null reference");
        }
        this.remote = markerNative;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof Circle)) {
            return false;
        }
        try {
            return this.remote.remoteEquals(((Circle) o).remote);
        } catch (RemoteException e) {
            // equals cannot throw checked exceptions, so remote failures are wrapped in an
            // unchecked one.
            throw new ApiException.ParcelOverreadException(e);
        }
    }

    public final int hashCode() {
        try {
            return this.remote.remoteHashCode();
        } catch (RemoteException e) {
            throw new ApiException.ParcelOverreadException(e);
        }
    }
}
