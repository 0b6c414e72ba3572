package gif.dialog.base.ui;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the GIF dialog library's dialog-fragment base (not served): only the hooks that
 * GifLoadingDialog overrides. When the dialog starts they are applied to its window: cancelable,
 * dim amount and dim-behind, full screen or wrapped content, and padding.
 */
public abstract class BaseGifDialog extends DialogFragment {

    protected abstract float getDimAmount();

    protected abstract boolean isDialogCancelable();

    protected abstract boolean isFullScreen();

    protected abstract int getPadding();

    protected abstract boolean isDimBehind();

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(isDialogCancelable());
        Window window = getDialog().getWindow();
        window.setDimAmount(getDimAmount());
        if (isDimBehind()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        int size = isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(size, size);
        int padding = getPadding();
        window.getDecorView().setPadding(padding, padding, padding, padding);
    }
}
