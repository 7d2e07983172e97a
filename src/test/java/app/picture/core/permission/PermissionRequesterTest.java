package app.picture.core.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    @Test
    public void asksTheSystemAndAnswersItsResult() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<Boolean> answers = new ArrayList<>();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        new PermissionRequester(activity).request(storage).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                answers.add(granted);
            }
        });
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        assertTrue(answers.isEmpty());

        activity.onRequestPermissionsResult(asked.requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers.size());
        assertEquals(false, answers.get(0));

        shadowOf(activity.getApplication()).grantPermissions(storage);
        new PermissionRequester(activity).request(storage).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                answers.add(granted);
            }
        });
        assertEquals(true, answers.get(1));
    }
}
