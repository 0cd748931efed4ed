/*
 * Formats a component as its short class name, an opening brace and its identity hash in hex, and
 * finds child views by id inside the host's view, failing if the host has no view.
 */
package app.drone;

import android.content.ComponentCallbacks;
import android.view.View;

public final class FragmentHelper implements FragmentView {
    /**
     * The Fragment whose view is searched.
     */
    private ApiException host;

    public FragmentHelper() {
    }

    /**
     * A null component is written as the text null. Anonymous classes have an empty simple name,
     * so the full name is used instead, cut after its last dot.
     */
    public static void appendDescription(ComponentCallbacks componentCallbacks, StringBuilder stringBuilder) {
        if (componentCallbacks == null) {
            stringBuilder.append("null");
        } else {
            String simpleName = componentCallbacks.getClass().getSimpleName();
            if (simpleName == null || simpleName.length() <= 0) {
                simpleName = componentCallbacks.getClass().getName();
                int lastIndex = simpleName.lastIndexOf('.');
                if (lastIndex > 0) {
                    simpleName = simpleName.substring(lastIndex + 1);
                }
            }
            stringBuilder.append(simpleName);
            stringBuilder.append('{');
            // The identity hash tells apart instances of the same class even when they override
            // hashCode.
            stringBuilder.append(Integer.toHexString(System.identityHashCode(componentCallbacks)));
        }
    }

    /**
     * findView needs this constructor's host; the no-argument constructor leaves host unset.
     */
    FragmentHelper(ApiException fragment) {
        this.host = fragment;
    }

    @Override
    public View findView(int id) {
        // The host's view must exist before any lookup.
        if (this.host.view == null) {
            throw new IllegalStateException("Fragment does not have a view");
        }
        return this.host.view.findViewById(id);
    }
}
