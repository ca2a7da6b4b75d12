// Stand-in: the obfuscated name of appcompat's AlertDialog.Builder, handing on to the real one.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class q extends AlertDialog.Builder {
    public q(Context context) {
        super(context);
    }

    public q a(int titleId) {
        setTitle(titleId);
        return this;
    }

    public q b(int messageId) {
        setMessage(messageId);
        return this;
    }

    public q a(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    public q c(int textId) {
        setNegativeButton(textId, null);
        return this;
    }

    public q a(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }

    public AlertDialog c() {
        return show();
    }
}
