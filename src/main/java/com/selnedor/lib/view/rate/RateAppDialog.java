/*
 * Shows a star-rating dialog and routes the answer. onCreate inflates the layout, wires the
 * buttons and sets the texts. The OK handler records the rating and then either opens
 * LowRatingDialog or calls AppOpener.openAppPage with this app's package name and switches off the
 * rate prompt preference. The view fields are assigned only in onCreate, so they stay null until
 * the dialog is first shown.
 */
package com.selnedor.lib.view.rate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.AppOpener;
import com.mikhaellopez.circularimageview.R;
import com.selnedor.lib.Logger;
import com.selnedor.lib.settings.AppPrefs;
import com.selnedor.lib.utils.EventTracker;

/**
 * Dialog asking for a star rating. Below 4 leads to a follow-up low-rating dialog; 4 or more opens
 * the app's own store page through AppOpener.
 */
public class RateAppDialog extends Dialog {
    Context context;
    TextView titleView;
    TextView detailView;
    RatingBar ratingBar;
    Button okButton;
    Button cancelButton;

    /**
     * Only wraps the constructor; the views are not built until show() triggers onCreate.
     */
    public static RateAppDialog create(Context context) {
        return new RateAppDialog(context);
    }

    public RateAppDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after content is
        // set throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_app);

        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The tracked value is the rating times ten, truncated to int: 3.5 stars is sent
                // as 35 and 4 stars as 40.
                EventTracker.trackEvent("Rate App", (int) (ratingBar.getRating()*10), "");
                // The threshold is strict: 3.5 goes to LowRatingDialog, while exactly 4.0 takes
                // the store-page branch.
                if (ratingBar.getRating() < 4) {
                    LowRatingDialog.create(getContext()).show();
                } else {
                    AppOpener.openAppPage(getContext(), getContext().getPackageName());
                    // Only this high-rating branch changes the rate prompt preference; a low
                    // rating or Cancel leaves it unchanged.
                    AppPrefs.getInstance(getContext()).setShowRateApp(false);
                }
            }
        });

        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Logger.debug("onRatingChanged:" + rating);
            }
        });

        titleView = findViewById(R.id.dialogTitle);
        detailView = findViewById(R.id.dialogDetail);
        titleView.setSelected(true);
        titleView.setText(R.string.header_rate_app);

        detailView.setText(R.string.rate_guide);

        // Applied after setContentView so the window spans the full width while its height follows
        // the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // The rating check runs as soon as a listener is registered rather than on dismissal, and
        // any exception from it is logged instead of thrown.
        super.setOnDismissListener(listener);
        try {
            if (ratingBar.getRating() < 4) {
                LowRatingDialog.create(getContext()).show();
            }
            else {
                AppOpener.openAppPage(getContext(), getContext().getPackageName());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
