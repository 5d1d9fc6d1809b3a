/*
 * An onboarding slide fragment whose content comes from its arguments bundle: newInstance packs
 * the slide type, texts, drawable and colors, onCreate unpacks them into fields, and onCreateView
 * binds them to the inflated layout. The slide type decides what the card button does: the
 * add-baby slide opens an add/edit dialog, and the sync slide opens a profile dialog when Google
 * Play services is usable or otherwise offers the user a way to fix it. The permissions and
 * caregivers slides have no button action. Each dialog is shown in the child fragment manager
 * under a fixed tag and skipped if one with that tag already exists. The background color is
 * reported to the intro library and painted onto the root layout once the view exists.
 */
package com.ralrizo.babydaybook.intro;

import android.app.PendingIntent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyAddEditDialog;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;
import com.ralrizo.babydaybook.profile.ProfileDialog;
import com.ralrizo.babydaybook.utils.AppLog;
import com.ralrizo.babydaybook.utils.MyDevice;
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.google.android.gms.common.GoogleApiAvailability;

public class MySlide extends Fragment implements ISlideBackgroundColorHolder {
    /**
     * Filled only in onCreate from the arguments; with no arguments the ints stay 0 and the
     * strings stay null.
     */
    private int backgroundColor, buttonColor;
    private String title, description, buttonText;

    public static final int SLIDE_ADD_BABY = 0;
    public static final int SLIDE_SYNC = 1;
    public static final int SLIDE_CAREGIVERS = 2;
    public static final int SLIDE_PERMISSIONS = 3;

    /**
     * slideType holds one of the SLIDE_ constants above and is read again on every button click.
     */
    private int imageDrawableRes, slideType;
    /**
     * Null until onCreateView runs, which is why setBackgroundColor checks it before use.
     */
    private LinearLayout mainLayout;
    private View rootView;

//=============================================================================================> TO OVERRIDE METHODS
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_slide, container, false);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.description);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        CardView buttonCardView = (CardView) rootView.findViewById(R.id.button_cardview);
        TextView buttonTextView = (TextView) rootView.findViewById(R.id.button_text);

        titleTextView.setText(title);
        descriptionTextView.setText(description);
        imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), imageDrawableRes));
        buttonCardView.setCardBackgroundColor(buttonColor);
        buttonTextView.setText(buttonText);
        buttonCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatch is on the type stored at creation, so the same layout serves every
                // slide.
                switch (slideType) {
                    case SLIDE_ADD_BABY:
                        showBabyAddEditDialog();
                        break;
                    case SLIDE_SYNC:
                        // A quick device check first; only when it fails is Play services queried
                        // for the exact status code.
                        if (MyDevice.getInstance().isGooglePlayServicesAvailable()) {
                            showProfileDialog();
                        } else {
                            AppLog.d("googlePlayServices needs updating. Trying to update");
                            int resultCode = GoogleApiAvailability.getInstance()
                                    .isGooglePlayServicesAvailable(getContext());

                            // Only errors the user can fix, such as a missing or outdated service,
                            // get the update dialog; any other code just shows a toast.
                            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                                showGooglePlayServicesUpdateDialog(resultCode);
                            } else {
                                Static.showToast("Unable to find GooglePlayServices", Toast.LENGTH_LONG);
                            }
                        }
                        break;
                    // These two slide types have no button behavior.
                    case SLIDE_PERMISSIONS:
                        break;
                    case SLIDE_CAREGIVERS:
                        break;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, or with an empty bundle, the fields keep their defaults.
        if (getArguments() != null && getArguments().size() != 0) {
            slideType = getArguments().getInt("slide_type");
            imageDrawableRes = getArguments().getInt("drawable");
            title = getArguments().getString("title");
            description = getArguments().getString("desc");
            backgroundColor = getArguments().getInt("bg_color");
            buttonColor = getArguments().getInt("button_color");
            buttonText = getArguments().getString("button_text");
        }
    }

    //=============================================================================================> PUBLIC METHODS
    public static MySlide newInstance(int slideType, String title, String desc,
                                      int imageDrawable, int bgColor, int buttonColor,
                                      String buttonText) {
        // Values go through the arguments bundle so they survive fragment recreation; each key
        // here must match the key read back in onCreate.
        MySlide slide = new MySlide();

        Bundle args = new Bundle();
        args.putInt("slide_type", slideType);
        args.putString("title", title);
        args.putString("desc", desc);
        args.putInt("drawable", imageDrawable);
        args.putInt("bg_color", bgColor);
        args.putInt("button_color", buttonColor);
        args.putString("button_text", buttonText);
        slide.setArguments(args);

        return slide;
    }

    @Override
    public int getDefaultBackgroundColor() {
        // Holds the bg_color argument, or 0 if onCreate has not run yet.
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        // Before the view is created there is no layout to paint, so the call does nothing.
        if (mainLayout != null) {
            mainLayout.setBackgroundColor(backgroundColor);
        }
    }

    private void showBabyAddEditDialog() {
        final String TAG = "DIALOG_ADD_EDIT_BABY";

        // The tag lookup stops repeated taps from stacking several copies of the same dialog.
        Fragment frag = getChildFragmentManager().findFragmentByTag(TAG);
        if (frag == null) {
            BabyAddEditDialog dialog = BabyAddEditDialog.newInstance(null);
            dialog.show(getChildFragmentManager(), TAG);
        }
    }

    private void showProfileDialog() {
        final String TAG = "DIALOG_PROFILE";

        Fragment frag = getChildFragmentManager().findFragmentByTag(TAG);

        if (frag == null) {
            ProfileDialog dialog = new ProfileDialog();
            dialog.show(getChildFragmentManager(), TAG);
        }
    }

    private void showGooglePlayServicesUpdateDialog(int errorCode) {
        // A readable description of the status code, appended to the dialog message.
        String errorString = GoogleApiAvailability.getInstance().getErrorString(errorCode);

        final String TAG = "DIALOG_GOOGLE_PLAY_SERVICES_UPDATE";
        Fragment frag = getChildFragmentManager().findFragmentByTag(TAG);

        if (frag == null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setIcon(R.drawable.ic_warning_white_24dp);
            dialog.setTitle("Google Play Services");
            // The format string takes the service name as its single argument.
            String msg = String.format(getString(R.string.google_play_services_update), "Google Play Services");
            dialog.setMessage(msg + "\n\n" + getString(R.string.error) + ": " + errorString);

            dialog.show(getChildFragmentManager(), TAG);
            // The listener is attached after show; it only runs later, on the positive click,
            // using the code captured here.
            setErrorResolutionListener(dialog, errorCode);
        }
    }

    private void setErrorResolutionListener(ConfirmDialog dialog, int errorCode) {
        // When -1 is passed in, the current status is queried instead of relying on the caller's
        // code.
        if (errorCode == -1) {
            errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        }
        // Copied into a final local because the anonymous listener cannot capture the reassigned
        // parameter.
        final int finalErrorCode = errorCode;

        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                // Returns null when the code has no resolution; the third argument is the request
                // code.
                PendingIntent pendingIntent = GoogleApiAvailability.getInstance()
                        .getErrorResolutionPendingIntent(getContext(),
                                finalErrorCode, 8);
                if (pendingIntent != null) {
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // A cancelled intent is only logged, and the user is not prompted again.
                        e.printStackTrace();
                    }
                }//If PendingIntent is null we will not ask again
            }
        });
    }
}
