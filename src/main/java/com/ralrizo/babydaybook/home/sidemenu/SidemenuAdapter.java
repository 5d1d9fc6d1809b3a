/*
 * Feeds the home side menu list with one row per SidemenuBaby, then a single footer row of
 * app-wide actions. updateBabies replaces the row data and triggers a full rebind. getItemCount,
 * getItemViewType and getItemId all treat the last position as the footer, so every baby index is
 * below babies.size(). Binding a baby row picks its state from isPendingInvite and from how the
 * signed-in user relates to the baby, then wires the buttons and row taps to the Listener.
 * Caregiver clicks from each row's nested adapter come back through onCaregiversClicked and go on
 * to the same Listener.
 */
package com.ralrizo.babydaybook.home.sidemenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.MyApp;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.baby.BabyStatic;
import com.ralrizo.babydaybook.data.firebase.FirebaseAuthMgr;
import com.ralrizo.babydaybook.data.firebase.UserStatic;
import com.ralrizo.babydaybook.data.firebase.user.UserMgr;
import com.ralrizo.babydaybook.data.models.Baby;
import com.ralrizo.babydaybook.data.models.User;
import com.ralrizo.babydaybook.growth.Percentiles;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.MyUnits;

import java.util.ArrayList;

import org.joda.time.DateTime;

class SidemenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SidemenuCaregiversAdapter.CaregiversListener {

    /**
     * Used for the Glide requests; the inflater is built from it once in the constructor.
     */
    private final Context context;
    private LayoutInflater inflater;

    /**
     * Holds baby rows only. The footer has no entry here, which is why the item count adds one.
     */
    private ArrayList<SidemenuBaby> babies;
    private Listener listener;

    SidemenuAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        babies = new ArrayList<>();

        // Stable ids let RecyclerView match rows across notifyDataSetChanged by getItemId, which
        // is the hash of the baby uid, rather than by position.
        setHasStableIds(true);
    }

    /**
     * Keeps a new ArrayList built from the passed one, so later changes to the caller's list don't
     * reach the adapter until the next call.
     */
    void updateBabies(ArrayList<SidemenuBaby> sidemenuBabiesList) {
        babies.clear();
        if (sidemenuBabiesList != null) {
            babies = new ArrayList<>(sidemenuBabiesList);
            AppLog.d("sidemenuBabiesList.size(): " + sidemenuBabiesList.size());
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the footer as given by getItemViewType; any other type gets a baby row.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.sidemenu_bottom, parent, false);
            return new SidemenuBottomViewHolder(v);

        } else {
            View v = inflater.inflate(R.layout.list_item_sidemenu_baby, parent, false);
            return new SidemenuBabyViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int colorRes;
        if (getItemViewType(position) == 0) {
            SidemenuBottomViewHolder bottomViewHolder = (SidemenuBottomViewHolder) holder;

            bindBottomViewHolder(bottomViewHolder);

        } else {
            final SidemenuBabyViewHolder sidemenuBabyViewHolder = (SidemenuBabyViewHolder) holder;
            // Non-footer positions are always below babies.size(), so this index is in range.
            final SidemenuBaby sidemenuBaby = babies.get(position);
            final Baby baby = sidemenuBaby.getBaby();

            sidemenuBabyViewHolder.nameText.setText(baby.getName());

            // The age end point passed is the start of today, not the current instant.
            DateTime nowDateTime = DateTime.now();
            String age = BabyStatic.getBabyAge(baby.getBirthdayMillis(),
                    nowDateTime.withTimeAtStartOfDay().getMillis());
            sidemenuBabyViewHolder.ageText.setText(age);

            // A pending invite hides the age and growth values and shows the invite text instead.
            // The else branch restores them because a recycled holder may still carry the pending
            // state.
            if (sidemenuBaby.isPendingInvite()) {
                sidemenuBabyViewHolder.lastGrowthContainer.setVisibility(View.GONE);
                sidemenuBabyViewHolder.ageText.setVisibility(View.GONE);
                sidemenuBabyViewHolder.pendingInviteText.setVisibility(View.VISIBLE);

            } else {
                sidemenuBabyViewHolder.lastGrowthContainer.setVisibility(View.VISIBLE);
                sidemenuBabyViewHolder.ageText.setVisibility(View.VISIBLE);
                sidemenuBabyViewHolder.pendingInviteText.setVisibility(View.GONE);

                // Each growth value goes through the matching MyUnits conversion with the baby's
                // convert-units flag, then is formatted with its units.
                Double convertedSidemenuBabyWeight =
                        MyUnits.getConvertedGrowthWeight(sidemenuBaby.getWeight(),
                                baby.isConvertUnitsEnabled());
                sidemenuBabyViewHolder.weightText.setText(MyUnits.getFormattedGrowthValueWithUnits(
                        convertedSidemenuBabyWeight, Percentiles.ChartType.WEIGHT, true));

                Double convertedSidemenuBabyHeight =
                        MyUnits.getConvertedGrowthHeight(sidemenuBaby.getHeight(),
                                baby.isConvertUnitsEnabled());
                sidemenuBabyViewHolder.heightText.setText(MyUnits.getFormattedGrowthValueWithUnits(
                        convertedSidemenuBabyHeight, Percentiles.ChartType.HEIGHT, true));

                Double convertedSidemenuBabyHeadSize =
                        MyUnits.getConvertedGrowthHeadSize(sidemenuBaby.getHeadSize(),
                                baby.isConvertUnitsEnabled());
                sidemenuBabyViewHolder.headSizeText.setText(MyUnits.getFormattedGrowthValueWithUnits(
                        convertedSidemenuBabyHeadSize, Percentiles.ChartType.HEAD_SIZE, true));
            }

            // With photo bytes, the gradients and photo view appear only once Glide reports a
            // drawable. Without them, any load into the view is cleared and those views are
            // hidden, so a recycled row shows no earlier photo.
            byte[] photo = baby.getPhotoBytes();
            if (photo != null) {
                // The image is sized to 180 by 140 through Static.getPixels and center-cropped.
                // The cache signature joins uid, byte length and size: uid "b1" with 2048 bytes
                // gives "b1-2048180x140", so a new photo of a different length gets a fresh cache
                // entry.
                RequestOptions options = new RequestOptions()
                        .override(Static.getPixels(180), Static.getPixels(140))
                        .signature(new ObjectKey(baby.getUid() + "-" + String.valueOf(photo.length) + "180x140"))
                        .centerCrop();
                // The image is loaded into the view, so a rebind replaces any earlier request for
                // it. The gradients and photo view are shown only once a drawable is ready.
                Glide.with(context)
                        .load(photo)
                        .apply(options)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                // Glide passes an untyped resource, which is cast to Drawable for
                                // onPhotoReady.
                                return onPhotoReady((Drawable) resource, model, target, dataSource, isFirstResource);
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                AppLog.e("GlideException: " + e);
                                // Returning false leaves Glide to go on with its own failure
                                // handling for the target.
                                return false;
                            }

                            public boolean onPhotoReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                sidemenuBabyViewHolder.colorGradientShort.setVisibility(View.VISIBLE);
                                sidemenuBabyViewHolder.colorGradient.setVisibility(View.VISIBLE);
                                sidemenuBabyViewHolder.photoView.setVisibility(View.VISIBLE);
                                sidemenuBabyViewHolder.photoView.setImageDrawable(resource);
                                // Returning false also lets Glide set the resource on the target
                                // itself.
                                return false;
                            }
                        })
                        .into(sidemenuBabyViewHolder.photoView);

            } else {
                Glide.with(context).clear(sidemenuBabyViewHolder.photoView);
                sidemenuBabyViewHolder.colorGradientShort.setVisibility(View.GONE);
                sidemenuBabyViewHolder.colorGradient.setVisibility(View.GONE);
                sidemenuBabyViewHolder.photoView.setVisibility(View.GONE);
            }

            // The photo's parent is dimmed to half opacity for pending invites and reset to full
            // otherwise, since holders are reused.
            if (sidemenuBaby.isPendingInvite()) {
                ((View) sidemenuBabyViewHolder.photoView.getParent()).setAlpha(0.5f);
            } else {
                ((View) sidemenuBabyViewHolder.photoView.getParent()).setAlpha(1f);
            }

            // The returned int is used directly as a color for the container, both gradients and
            // both button tints.
            colorRes = BabyStatic.getBabyUiColor(baby);
            sidemenuBabyViewHolder.colorContainer.setBackgroundColor(colorRes);
            ViewCompat.setBackground(sidemenuBabyViewHolder.colorGradientShort,
                    createGradientDrawable(colorRes));
            ViewCompat.setBackground(sidemenuBabyViewHolder.colorGradient,
                    createGradientDrawable(colorRes));

            sidemenuBabyViewHolder.fab1.setBackgroundTintList(ColorStateList.valueOf(colorRes));
            sidemenuBabyViewHolder.fab2.setBackgroundTintList(ColorStateList.valueOf(colorRes));

            // The nested adapter gets the whole SidemenuBaby on every bind, so a recycled holder
            // shows the current baby's caregivers.
            sidemenuBabyViewHolder.caregiversAdapter.setSidemenuBaby(sidemenuBaby);
            // The caregivers adapter reports clicks back through onCaregiversClicked, which
            // forwards them to the listener.
            sidemenuBabyViewHolder.caregiversAdapter.setCaregiversListener(this);

            if (sidemenuBaby.isPendingInvite()) {
                // The inviter is looked up in the users cache by the baby's user uid, and the
                // invite text is set only when one is found.
                User inviter = MyApp.getInstance().uiDataCtrl.getUserFromUsersCacheMap(baby.getUserUid());
                if (inviter != null) {
                    String htmlInvitedToBecomeCaregiver = MyApp.getInstance().getString(R.string.invited_to_become_caregiver);
                    // The display name is HTML-escaped before it is bolded, so characters in it
                    // are not read as markup by Html.fromHtml.
                    htmlInvitedToBecomeCaregiver = Static.getFormattedString(htmlInvitedToBecomeCaregiver,
                            "<b>" + TextUtils.htmlEncode(String.valueOf(inviter.getDisplayName())) + "</b>");
                    sidemenuBabyViewHolder.pendingInviteText.setText(Html.fromHtml(htmlInvitedToBecomeCaregiver));
                }
            }

            // Taps on the color container reach onBabyClicked only for babies that are not pending
            // invites.
            sidemenuBabyViewHolder.colorContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!sidemenuBaby.isPendingInvite()) {
                        listener.onBabyClicked(baby);
                    }
                }
            });

            // For a pending invite, fab1 declines and fab2, made visible here, accepts. Both pass
            // only the baby uid.
            if (sidemenuBaby.isPendingInvite()) {
                sidemenuBabyViewHolder.fab1.setImageResource(R.drawable.ic_cancel_white);
                sidemenuBabyViewHolder.fab1Label.setText(R.string.decline);
                sidemenuBabyViewHolder.fab1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeclineInviteClicked(baby.getUid());
                    }
                });

                sidemenuBabyViewHolder.fab2.setVisibility(View.VISIBLE);
                sidemenuBabyViewHolder.fab2.setImageResource(R.drawable.ic_checkmark_white);
                sidemenuBabyViewHolder.fab2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAcceptInviteClicked(baby.getUid());
                    }
                });

            } else {
                // Show Edit if browsing guest baby or baby creator
                if (baby.getUserUid().equals("") ||
                        UserStatic.isSignedInUserBabyCreator(baby.getUid()) ||
                        (FirebaseAuthMgr.getInstance().isAuthenticated() &&
                        FirebaseAuthMgr.getInstance().getUserUid().equals(baby.getUserUid())) ||
                        !UserMgr.getInstance().isSignedIn() && !FirebaseAuthMgr.getInstance().isAuthenticated()) {
                    // Edit is chosen when the baby's user uid is empty, when the signed-in user is
                    // its creator, when the authenticated uid equals the baby's user uid, or when
                    // the user is neither signed in nor authenticated.
                    sidemenuBabyViewHolder.fab1.setImageResource(R.drawable.ic_edit_white);
                    sidemenuBabyViewHolder.fab1Label.setText(R.string.edit);
                    sidemenuBabyViewHolder.fab1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onEditFabClicked(baby.getUid());
                        }
                    });
                } else if (!baby.getUserUid().equals("") &&
                            UserStatic.isSignedInUserBabyCaregiver(baby.getUid())) {
                    // Otherwise a caregiver of a baby with a non-empty user uid gets Remove, which
                    // passes the whole Baby.
                    sidemenuBabyViewHolder.fab1.setImageResource(R.drawable.ic_unfriend_male_white);
                    sidemenuBabyViewHolder.fab1Label.setText(R.string.remove);
                    sidemenuBabyViewHolder.fab1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onRemoveFromCaregiversClicked(baby);
                        }
                    });
                } else {

                    // Every remaining case gets Delete.
                    sidemenuBabyViewHolder.fab1.setImageResource(R.drawable.ic_delete_white);
                    sidemenuBabyViewHolder.fab1Label.setText(R.string.delete);
                    sidemenuBabyViewHolder.fab1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDeleteBabyClicked(baby);
                        }
                    });
                }
                // Only pending invites use the second button, so it is hidden here to undo a
                // recycled pending state.
                sidemenuBabyViewHolder.fab2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reattaches every footer listener on each bind; each one only forwards to the Listener.
     */
    private void bindBottomViewHolder(SidemenuBottomViewHolder bottomViewHolder) {
        bottomViewHolder.createNewBabyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCreateNewBabyClicked();
            }
        });

        bottomViewHolder.backupRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackupRestoreClicked();
            }
        });

        bottomViewHolder.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettingsClicked();
            }
        });

        // Invite friends is shown only when AppConfig reports a Google Play build.
        bottomViewHolder.inviteFriendsButton.setVisibility(AppConfig.isGooglePlayBuild() ? View.VISIBLE : View.GONE);
        bottomViewHolder.inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInviteFriendsClicked();
            }
        });

        // The switch shows the stored night mode preference. The change callback posts
        // onDayNightModeClicked on the switch with a 350 ms delay, so the Listener runs later on
        // the main thread rather than inside the checked-change callback.
        bottomViewHolder.nightModeSwitch.setChecked(PrefsMgr.getInstance().isPrefNightModeEnabled());
        bottomViewHolder.nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                compoundButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDayNightModeClicked();
                    }
                }, 350);
            }
        });

        bindProTestButton(bottomViewHolder);
        bindDebugTestButton(bottomViewHolder);
    }

    /**
     * Builds a horizontal gradient from the given color to 0, which as an ARGB int is fully
     * transparent. The gradient runs right to left when Static.isRtl() is true, otherwise left to
     * right.
     */
    private GradientDrawable createGradientDrawable(int colorRes) {
        int[] colors = {colorRes, 0};
        return new GradientDrawable(Static.isRtl() ? GradientDrawable.Orientation.RIGHT_LEFT :
                                                     GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    /**
     * Runs only in the dev flavor. It shows the pro test button, which toggles the pro flag in
     * PrefsMgr, and its label reflects the flag as read at bind time.
     */
    private void bindProTestButton(SidemenuBottomViewHolder bottomViewHolder) {
        if (AppConfig.isFlavorDev()) {
            Button testButton = (Button) bottomViewHolder.itemView.findViewById(R.id.test_button_pro);
            testButton.setVisibility(View.VISIBLE);
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefsMgr.getInstance().isProOn()) {
                        PrefsMgr.getInstance().turnOffPro();
                    } else {
                        PrefsMgr.getInstance().turnOnPro();
                    }
                }
            });
            if (PrefsMgr.getInstance().isProOn()) {
                testButton.setText("Pro is ON");
            } else {
                testButton.setText("Pro is OFF");
            }
        }
    }

    /**
     * Follows the same pattern as bindProTestButton, but for the debug flag.
     */
    private void bindDebugTestButton(SidemenuBottomViewHolder bottomViewHolder) {
        if (AppConfig.isFlavorDev()) {
            Button testButton = (Button) bottomViewHolder.itemView.findViewById(R.id.test_button_debug);
            testButton.setVisibility(View.VISIBLE);
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefsMgr.getInstance().isDebugOn()) {
                        PrefsMgr.getInstance().turnOffDebug();
                    } else {
                        PrefsMgr.getInstance().turnOnDebug();
                    }
                }
            });
            if (PrefsMgr.getInstance().isDebugOn()) {
                testButton.setText("Debug is ON");
            } else {
                testButton.setText("Debug is OFF");
            }
        }
    }

    /**
     * Looks up each baby row view once. Each holder owns its own horizontal caregivers list and
     * adapter, which onBindViewHolder points at the current SidemenuBaby.
     */
    public static class SidemenuBabyViewHolder extends RecyclerView.ViewHolder {
        final View view;
        final View colorContainer;
        final TextView nameText, ageText;
        final TextView pendingInviteText;
        final ViewGroup lastGrowthContainer;
        final TextView weightText, heightText, headSizeText;
        final ImageView photoView;
        final View colorGradientShort, colorGradient;
        final FloatingActionButton fab1, fab2;
        final TextView fab1Label;
        final RecyclerView caregiversRecycler;
        final SidemenuCaregiversAdapter caregiversAdapter;

        SidemenuBabyViewHolder(View view) {
            super(view);
            this.view = view;
            colorContainer = view.findViewById(R.id.baby_color_container);
            nameText = (TextView) view.findViewById(R.id.baby_name);
            ageText = (TextView) view.findViewById(R.id.baby_age);
            pendingInviteText = (TextView) view.findViewById(R.id.pending_invite_text);
            lastGrowthContainer = (ViewGroup) view.findViewById(R.id.baby_last_growth);
            weightText = (TextView) view.findViewById(R.id.baby_weight);
            heightText = (TextView) view.findViewById(R.id.baby_height);
            headSizeText = (TextView) view.findViewById(R.id.baby_head_size);
            photoView = (ImageView) view.findViewById(R.id.baby_photo);
            colorGradientShort = view.findViewById(R.id.baby_color_gradient_short);
            colorGradient = view.findViewById(R.id.baby_color_gradient);
            fab1 = (FloatingActionButton) view.findViewById(R.id.baby_fab1);
            fab2 = (FloatingActionButton) view.findViewById(R.id.baby_fab2);
            fab1Label = (TextView) view.findViewById(R.id.baby_fab1_label);
            caregiversRecycler = (RecyclerView) view.findViewById(R.id.baby_caregivers_recycler);
            caregiversRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            caregiversAdapter = new SidemenuCaregiversAdapter(view.getContext());
            caregiversRecycler.setAdapter(caregiversAdapter);
        }
    }

    /**
     * The last position is the footer, with type 0, and all others are -1. With two babies the
     * count is 3, so position 2 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * The footer's id is 0. Baby rows use the hash of the baby uid, so a row keeps its id when the
     * babies are reordered.
     */
    @Override
    public long getItemId(int position) {
        if (position == getItemCount() - 1) {
            return 0;
        } else {
            return babies.get(position).getBaby().getUid().hashCode();
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the footer, so an empty baby list still shows it.
        return babies.size() + 1;
    }

    /**
     * Callbacks for each action the menu can trigger. Baby actions pass either the Baby or only
     * its uid.
     */
    interface Listener {
        void onBabyClicked(Baby baby);
        void onEditFabClicked(String babyUid);
        void onAcceptInviteClicked(String babyUid);
        void onDeclineInviteClicked(String babyUid);
        void onDeleteBabyClicked(Baby baby);
        void onRemoveFromCaregiversClicked(Baby baby);
        void onCaregiversClicked(String babyUid);
        void onCreateNewBabyClicked();
        void onBackupRestoreClicked();
        void onSettingsClicked();
        void onInviteFriendsClicked();
        void onDayNightModeClicked();
    }

    /**
     * Meets the caregivers adapter's listener contract by passing the baby uid straight to the
     * Listener.
     */
    @Override
    public void onCaregiversClicked(String babyUid) {
        listener.onCaregiversClicked(babyUid);
    }
}
