package jp.brilavia.toycam.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

/**
 * The host's dialog routing as Android has it (set in robolectric.properties), where Robolectric's
 * drops the args: showDialog(id, args) makes a dialog not yet managed with onCreateDialog(id, args),
 * runs onPrepareDialog(id, dialog, args), keeps it managed for dismissDialog and removeDialog and
 * shows it.
 */
@Implements(Activity.class)
public class ActivityShadow extends ShadowActivity {

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        // The reflector calls the activity's own protected methods, so subclass overrides run.
        Routes routes = reflector(Routes.class, realActivity);
        // A dialog already managed for this id is reused, so onCreateDialog runs once per id until
        // removeDialog.
        Dialog dialog = getDialogById(id);
        if (dialog == null && (dialog = routes.onCreateDialog(id, args)) == null) {
            return false;
        }
        // Registered before calling super, so super.showDialog finds it and only shows it instead
        // of creating it again without the args.
        ReflectionHelpers.<java.util.Map<Integer, Dialog>>getField(this, "dialogForId").put(id, dialog);
        routes.onPrepareDialog(id, dialog, args);
        return super.showDialog(id, args);
    }

    @ForType(Activity.class)
    interface Routes {
        Dialog onCreateDialog(int id, Bundle args);

        void onPrepareDialog(int id, Dialog dialog, Bundle args);
    }
}
