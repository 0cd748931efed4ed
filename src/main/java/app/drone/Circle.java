/*
 * Wraps an IShape remote handle, rejecting null, so that equality and hashing are both answered by
 * the remote side.
 */
package app.drone;

import android.os.RemoteException;

public final class Circle {
    public final IShape remote;

    public Circle(IShape shape) {
        if (shape == null) {
            throw new NullPointerException("null reference");
        }
        this.remote = shape;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof Circle)) {
            return false;
        }
        try {
            // Two Circles are equal only when the remote side says their handles match; a
            // RemoteException becomes ApiException.ParcelOverreadException, which must be
            // unchecked because equals and hashCode declare nothing.
            return this.remote.remoteEquals(((Circle) o).remote);
        } catch (RemoteException e) {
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
