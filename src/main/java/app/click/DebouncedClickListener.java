/*
 * Click handler whose behaviour is chosen by kind. Kind 0 treats owner as an AlertDialog,
 * dismisses it and then runs the action. Any other kind treats owner as a View and debounces the
 * action through the static LocalStorage fields lastClickedViewHash and lastClickTime, which every
 * such listener shares.
 */
package app.click;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import storage.LocalStorage;

public final class DebouncedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Function0<Unit> action;

    public DebouncedClickListener(Object owner, Function0<Unit> action, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AlertDialog dialog = (AlertDialog) this.owner;
                dialog.dismiss();
                this.action.invoke();
                break;
            }
            default: {
                View clickedView = (View) this.owner;
                // a click on another view runs at once, a repeated one at most once per second
                if (clickedView.hashCode() != LocalStorage.lastClickedViewHash) {
                    LocalStorage.lastClickedViewHash = clickedView.hashCode();
                    LocalStorage.lastClickTime = System.currentTimeMillis();
                    this.action.invoke();
                } else if (System.currentTimeMillis() - LocalStorage.lastClickTime > 1000L) {
                    // Reached only when more than 1000 ms have passed since the last accepted
                    // click on the same view. Dropped repeats never update lastClickTime, so
                    // clicks at 0, 600 and 1100 ms run the first and the last.
                    LocalStorage.lastClickTime = System.currentTimeMillis();
                    this.action.invoke();
                }
            }
        }
    }
}
