/*
 * Hosts a map view whose real work is done by a delegate created on demand, and forwards lifecycle
 * calls to it. The nested DelegateLoader holds the hosting activity and the pending load callback,
 * and builds the delegate only once both are present and no target exists yet. Lifecycle methods
 * that arrive before that point are queued through enqueue, and stop, pause and resume trim the
 * queue with cancelFrom instead. Once target is set, calls go straight to the delegate. Every
 * RemoteException from a delegate call is rethrown unchecked as
 * ApiException.ParcelOverreadException.
 */
package app.drone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseFragment extends ApiException {
    /**
     * One loader per fragment; it keeps a back reference to this fragment so the created
     * FragmentWrapper can be tied to it.
     */
    private final DelegateLoader delegate = new DelegateLoader(this);
    /**
     * Cached facade returned by getMap; it is rebuilt whenever the delegate's map binder changes.
     */
    private MapFacade map;

    @Override
    public void onLowMemory() {
        // Low-memory notices are only forwarded when a delegate exists; nothing is queued
        // otherwise.
        if (delegate.target != null) {
            try {
                delegate.target.delegate.onLowMemory();
            } catch (RemoteException e) {
                throw new ApiException.ParcelOverreadException(e);
            }
        }
        super.onLowMemory();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Queued with no saved state; the loader decides whether it runs now or after the delegate
        // is built.
        delegate.enqueue(null, new StartCallback(delegate));
    }

    @Override
    public ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The container is returned at once and stays empty until the queued InflateCallback fills
        // it once the delegate is ready.
        FrameLayout layout = new FrameLayout(inflater.getContext());
        delegate.enqueue(savedInstanceState,
                new InflateCallback(delegate, layout, inflater, container, savedInstanceState));

        // No delegate available yet: show a status message and, if offered, an action button
        if (delegate.target == null) {
            Context context = layout.getContext();
            int status = AvailabilityMessages.getStatus(context);
            String message = AvailabilityMessages.getMessage(context, status);
            String buttonText = AvailabilityMessages.getButtonText(context, status);

            LinearLayout content = new LinearLayout(layout.getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(content);

            TextView text = new TextView(layout.getContext());
            text.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setText(message);
            content.addView(text);

            // A null button text means the status offers no user action, so only the message is
            // shown.
            if (buttonText != null) {
                Button button = new Button(context);
                button.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                button.setText(buttonText);
                content.addView(button);
                // The listener receives the same status code that chose the message and button
                // text.
                button.setOnClickListener(new ResolveClickListener(context, status));
            }
        }

        return layout;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be stored before initialize, because initialize returns early while
        // activity is null.
        delegate.activity = activity;
        delegate.initialize();
    }

    @Override
    public final void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        delegate.activity = activity;
        delegate.initialize();
        // XML attributes are turned into options and stored under the "MapOptions" key for the
        // queued CreateCallback.
        ConfigPart options = ConfigPart.fromAttributes(activity, attrs);
        Bundle args = new Bundle();
        args.putParcelable("MapOptions", options);

        delegate.enqueue(savedInstanceState, new CreateCallback(delegate, activity,
                args, savedInstanceState));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.enqueue(savedInstanceState, new StateCallback(delegate, savedInstanceState));
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Setting this package's class loader lets parcelables in the restored bundle be
            // unmarshalled with this package's classes.
            savedInstanceState.setClassLoader(BaseFragment.class.getClassLoader());
        }

        super.onActivityCreated(savedInstanceState);
    }

    public final MapFacade getMap() {
        delegate.initialize();
        // The local variable shadows the loader field; it is the remote delegate, or null while
        // none exists.
        MapFragmentDelegate delegate = this.delegate.target == null
                ? null : this.delegate.target.delegate;

        if (delegate == null) return null;

        try {
            IMapDelegate map = delegate.getMapDelegate();

            // Binders are compared by identity, so repeated calls against the same map return the
            // same facade, and a new map binder gets a new facade.
            if (map == null) {
                return null;
            } else if (this.map == null
                    || this.map.delegate.asBinder() != map.asBinder()) {
                this.map = new MapFacade(map);
            }
        } catch (RemoteException e) {
            throw new ApiException.ParcelOverreadException(e);
        }

        return this.map;
    }

    @Override
    public final void onStop() {
        if (delegate.target != null) {
            try {
                delegate.target.delegate.onStop();
            } catch (RemoteException e) {
                throw new ApiException.ParcelOverreadException(e);
            }
        } else {
            // With no delegate yet, the queued start is cancelled through cancelFrom, so a later
            // load does not replay a start that has already been undone.
            delegate.cancelFrom(4);
        }

        super.onStop();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.setClassLoader(BaseFragment.class.getClassLoader());
        }

        super.onSaveInstanceState(outState);

        if (delegate.target != null) {
            try {
                delegate.target.delegate.onSaveInstanceState(outState);
            } catch (RemoteException e) {
                throw new ApiException.ParcelOverreadException(e);
            }
        } else if (delegate.savedState != null) {
            outState.putAll(delegate.savedState);
        }
    }

    @Override
    public final void onPause() {
        if (delegate.target != null) {
            try {
                delegate.target.delegate.onPause();
            } catch (RemoteException e) {
                throw new ApiException.ParcelOverreadException(e);
            }
        } else {
            delegate.cancelFrom(5);
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        if (delegate.target != null) {
            try {
                delegate.target.delegate.onResume();
            } catch (RemoteException e) {
                throw new ApiException.ParcelOverreadException(e);
            }
        } else {
            delegate.cancelFrom(2);
        }

        super.onResume();
    }

    /**
     * Builds the fragment delegate once and hands it to the callback supplied through load.
     */
    public static final class DelegateLoader extends LoadQueue<FragmentWrapper> {
        private final BaseFragment owner;

        /**
         * Set by onAttach and onInflate; initialize needs it before it can create anything.
         */
        Activity activity;

        /**
         * Stored by load; initialize does nothing until it is set.
         */
        private Delegate.Callback pendingCallback;

        DelegateLoader(BaseFragment fragment) {
            this.owner = fragment;
        }

        public final void initialize() {
            // Any of these checks stops creation, so repeated calls are harmless and at most one
            // delegate is built while target is set.
            if (activity == null
                    || pendingCallback == null
                    || target != null) return;

            try {
                ParcelHelper.MapUtils.initialize(activity);
                // If an ErrorCodeException is thrown here or in the initialize call above it, it
                // is swallowed, the callback is not invoked, and onCreateView shows the
                // availability message instead.
                MapFragmentDelegate delegate = DelegateCreator.getInstance(activity)
                        .createFragmentDelegate(ActivityWrapper.wrap(activity));
                pendingCallback.onReady(new FragmentWrapper(owner, delegate));
            } catch (RemoteException e) {
                throw new ApiException.ParcelOverreadException(e);
            } catch (ErrorCodeException ignored) {
            }
        }

        @Override
        public final void load(Delegate.Callback callback) {
            // Whichever arrives last, the callback here or the activity from onAttach or
            // onInflate, triggers creation.
            pendingCallback = callback;
            initialize();
        }
    }
}
