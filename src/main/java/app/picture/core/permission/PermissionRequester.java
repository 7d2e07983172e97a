/*
 * Wraps the runtime-permission flow in an RxJava Observable. Subscribing checks each permission.
 * If any is missing, it adds a RequestFragment that holds the emitter and asks the system, and the
 * fragment emits the combined answer once before removing itself. Each subscription repeats the
 * check and, if needed, the dialog.
 */
package app.picture.core.permission;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/** Asks for runtime permissions and answers whether all were granted. */
public class PermissionRequester {

    static final String TAG = "PermissionRequester";
    private final FragmentActivity activity;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    /** On subscription: true at once when all are granted, else after the system dialog. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Starts true so that an empty permission list counts as granted; any single
                // denied permission makes it false.
                boolean granted = true;
                for (String permission : permissions) {
                    granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                RequestFragment fragment = new RequestFragment();
                fragment.emitter = emitter;
                // commitNow attaches the fragment synchronously, because requestPermissions on the
                // next line needs the fragment already added to the activity.
                activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
                fragment.requestPermissions(permissions, 1);
            }
        });
    }

    /** Receives the answer of the system dialog, then removes itself. */
    public static class RequestFragment extends Fragment {
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty results array, which the system gives when the request was cancelled,
            // counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (emitter != null) {
                emitter.onNext(granted);
                emitter.onComplete();
            }
            // commitAllowingStateLoss keeps the removal from throwing when the activity has
            // already saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
