/*
 * Reads and writes the JVM-wide http.proxyHost and http.proxyPort system properties, which Java's
 * HTTP connections consult when they open later. The fields start filled from the current
 * properties. Nothing is persisted, so the setting lasts only until the process ends.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evvovik.statusaver.R;

/** The HTTP proxy the app's connections go through, for this run; an empty host means none. */
public class ProxyPrefDialogFragment extends DialogFragment {
    private static final String HOST = "http.proxyHost";
    private static final String PORT = "http.proxyPort";

    public static ProxyPrefDialogFragment newInstance() {
        return new ProxyPrefDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout fields = new LinearLayout(requireContext());
        fields.setOrientation(LinearLayout.VERTICAL);
        EditText host = field(fields, R.string.proxy_host, HOST);
        EditText port = field(fields, R.string.proxy_port, PORT);
        port.setInputType(InputType.TYPE_CLASS_NUMBER);
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.proxy).setView(fields)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // A blank host clears both keys, so a leftover port never applies on its own.
                    if (host.getText().toString().trim().isEmpty()) {
                        System.clearProperty(HOST);
                        System.clearProperty(PORT);
                    } else {
                        System.setProperty(HOST, host.getText().toString().trim());
                        // An empty port falls back to 80. The host is trimmed, but the port is
                        // stored exactly as typed.
                        System.setProperty(PORT, port.getText().toString().isEmpty() ? "80" : port.getText().toString());
                    }
                })
                .setNegativeButton(R.string.close, null)
                .create();
    }

    private EditText field(LinearLayout fields, int hint, String property) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        // The field starts empty when the property is unset.
        field.setText(System.getProperty(property, ""));
        fields.addView(field);
        return field;
    }
}
