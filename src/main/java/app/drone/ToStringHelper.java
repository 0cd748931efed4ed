/*
 * Builds text of the form SimpleName{a=1, b=2} for a MapServiceParcelable: add records each
 * name=value pair in call order and returns this for chaining, and toString joins the pairs with
 * ", " inside braces, giving SimpleName{} when none were added.
 */
package app.drone;

import java.util.ArrayList;

public final class ToStringHelper {
    private final MapServiceParcelable element;
    private final ArrayList fields;

    private ToStringHelper(MapServiceParcelable parcelable) {
        if (parcelable == null) {
            throw new NullPointerException("null reference");
        }
        this.element = parcelable;
        this.fields = new ArrayList();
    }

    public ToStringHelper(MapServiceParcelable parcelable, ParcelHelper.MapUtils mapUtils) {
        this(parcelable);
    }

    public final String toString() {
        StringBuilder namedHelperBuilder = new StringBuilder(100).append(this.element.getClass().getSimpleName()).append('{');
        int size = this.fields.size();
        int i = 0;
        while (i < size) {
            namedHelperBuilder.append((String) this.fields.get(i));
            if (i < size - 1) {
                namedHelperBuilder.append(", ");
            }
            i++;
        }
        return namedHelperBuilder.append('}').toString();
    }

    public final ToStringHelper add(String name, Object value) {
        // String concatenation turns a null value into the text null rather than failing.
        this.fields.add(name + "=" + value);
        return this;
    }
}
