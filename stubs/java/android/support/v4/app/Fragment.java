// Stands in for android.support.v4.app.Fragment (support library); hosted by the platform's FragmentManager through Host.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final String CLASS = "android.support.v4.app.Fragment:class";
    static final String ARGS = "android.support.v4.app.Fragment:args";
    Host host;
    Bundle arguments;

    public Fragment() {
    }

    /** The platform fragment that carries this one; the platform calls its lifecycle and it forwards each call. */
    public static class Host extends android.app.Fragment {
        Fragment f;

        public Host() {
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (f == null) { // made again by the platform from saved state
                try {
                    f = (Fragment) Class.forName(getArguments().getString(CLASS)).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                f.arguments = getArguments().getBundle(ARGS);
                f.host = this;
            }
            f.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
            f.onCreate(b);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
            return f.onCreateView(inflater, container, b);
        }

        @Override
        public void onActivityCreated(Bundle b) {
            super.onActivityCreated(b);
            f.onActivityCreated(b);
        }

        @Override
        public void onStart() {
            super.onStart();
            f.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            f.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle b) {
            super.onSaveInstanceState(b);
            f.onSaveInstanceState(b);
        }

        @Override
        public void onPause() {
            super.onPause();
            f.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            f.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            f.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            f.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            f.onDetach();
        }
    }

    /** The platform fragment for this one, made on first use. */
    Host host() {
        if (host == null) {
            host = new Host();
            host.f = this;
            Bundle b = new Bundle();
            b.putString(CLASS, getClass().getName());
            b.putBundle(ARGS, arguments);
            host.setArguments(b);
        }
        return host;
    }

    // Lifecycle, called by the host.
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle b) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return null;
    }

    public void onActivityCreated(Bundle b) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle b) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public FragmentActivity getActivity() {
        return host == null ? null : (FragmentActivity) host.getActivity();
    }

    public Resources getResources() {
        // Before a platform host exists this throws NullPointerException, where the support
        // library throws IllegalStateException.
        return host.getResources();
    }

    public String getString(int resId) {
        return host.getString(resId);
    }

    public FragmentManager getFragmentManager() {
        return host == null ? null : new FragmentManager(host.getFragmentManager());
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public void startActivity(Intent intent) {
        // Without a host this throws NullPointerException, where the support library throws
        // IllegalStateException.
        host.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // The result goes to the platform Host, which does not forward onActivityResult. Unlike
        // the support library, this fragment never receives it, and this stub has no
        // onActivityResult at all.
        host.startActivityForResult(intent, requestCode);
    }
}
