/*
 * Wraps a runtime permission request in one method. When the system reports that the user has
 * refused before, it shows a dialog with the given rationale and requests the permission only
 * after OK; otherwise it requests at once. Cancel closes the dialog without a request, so no
 * result arrives for that request code.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

/**
 * The home screen's base: an AppCompatActivity that asks for one runtime permission, explaining
 * first why it is needed when the system says an explanation is due. The answer arrives in
 * onRequestPermissionsResult under the given request code.
 */
public class ThemedActivity extends AppCompatActivity {

    public void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_title_rationale)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // permission and requestCode are final so that the dialog's listener
                            // can pass them on once OK is tapped.
                            ActivityCompat.requestPermissions(ThemedActivity.this,
                                    new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
