// Plain stand-in (stubs/java) for the ads SDK's base of a custom dislike dialog (the ads service is
// not rebuilt): a plain Dialog that an ad can be given as its dislike dialog.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
