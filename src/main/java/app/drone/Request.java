/*
 * Declares a request that can be reset and that reports a count, int values and an index.
 */
package app.drone;

public interface Request {
    void reset();

    int getCount();

    int[] getValues();

    int getIndex();
}
