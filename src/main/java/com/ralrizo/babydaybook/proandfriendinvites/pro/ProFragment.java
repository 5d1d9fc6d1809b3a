/*
 * Shows the Pro purchase screen: Pro status, the buy button with any discounted price, a button
 * that asks for a friend-invite discount, and the remaining ad-free trial date. updateUi
 * recomputes everything from PrefsMgr and PurchasesMgr, and runs on view creation, on resume and
 * on each discount, price or Pro status event received through EventBus between onStart and
 * onStop. The buy button's tag carries the chosen discount ("", "15%" or "25%") to
 * PurchasesMgr.startPurchaseFlow, which maps it to a product id. The fragment needs a parent
 * fragment implementing ProFragmentCallbacks. It starts a purchase restore when attached and
 * releases Google billing when detached.
 */
package com.ralrizo.babydaybook.proandfriendinvites.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.Static;
import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.events.ProDiscountStatusChangedEvent;
import com.ralrizo.babydaybook.events.ProPriceReceivedEvent;
import com.ralrizo.babydaybook.events.ProStatusChangedEvent;
import com.ralrizo.babydaybook.log.AppLog;
import com.ralrizo.babydaybook.prefs.PrefsMgr;
import com.ralrizo.babydaybook.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ProFragment extends Fragment {

    private TextView proStatusView;
    private TextView adFreeUntilView;
    private ViewGroup buyButton;
    private TextView promotionSubtext;
    private ViewGroup getDiscountButton;
    private AnimationDrawable rocketAnimation;
    private ProFragmentCallbacks callbacks;
    // Top padding for the root view; -1 means none was set. It is saved across recreation, as in
    // the invites screen.
    private int paddingTop = -1;

    public interface ProFragmentCallbacks {
        void onGetDiscountButtonClicked();
    }

    public static ProFragment newInstance() {
        return new ProFragment();
    }

    public ProFragment() {
        // Required empty public constructor
    }

    @SuppressLint("SetTextI18N")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            paddingTop = savedInstanceState.getInt("STATE_KEY_PADDING_TOP");
        }

        View rootView = inflater.inflate(R.layout.fragment_pro, container, false);
        if (paddingTop != -1) {
            rootView.setPadding(0, paddingTop, 0, 0);
        }

        proStatusView = (TextView) rootView.findViewById(R.id.pro_status);

        adFreeUntilView = (TextView) rootView.findViewById(R.id.ad_free_until);

        buyButton = (ViewGroup) rootView.findViewById(R.id.buy_button);

        promotionSubtext = (TextView) buyButton.findViewById(R.id.promotion_button_subtext);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsMgr.getInstance().logBuyProButtonClickedEvent("fragment_pro");
                // The tag was set by the most recent updateUi call, so the purchase uses whichever
                // discount is on screen at the time of the click.
                PurchasesMgr.getInstance().startPurchaseFlow(getActivity(), (String) buyButton.getTag());
            }
        });

        getDiscountButton = (ViewGroup) rootView.findViewById(R.id.get_discount_button);
        getDiscountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the click up to the parent fragment checked in onAttach; callbacks is null
                // once the fragment has been detached.
                callbacks.onGetDiscountButtonClicked();
            }
        });

        final ImageView rocketView = (ImageView) rootView.findViewById(R.id.rocket);
        // Assumes the rocket layout uses an AnimationDrawable; the drawable is started from a
        // posted runnable, after the view is in the hierarchy.
        rocketAnimation = (AnimationDrawable) rocketView.getDrawable();
        rocketView.post(new Runnable() {
            public void run() {
                rocketAnimation.start();
            }
        });

        updateUi();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLog.d("context: " + context);

        // Only the parent fragment is checked, not the hosting activity; without a parent that
        // implements ProFragmentCallbacks the attach throws.
        if (!(getParentFragment() instanceof ProFragmentCallbacks)) {
            throw new RuntimeException(context.toString()
                    + " must implement callbacks");
        }
        callbacks = (ProFragmentCallbacks)getParentFragment();

        // Starting the restore here means the Google billing manager exists before any purchase
        // click; startPurchaseFlow reads its bp field.
        PurchasesMgr.getInstance().restorePurchasesInBackground();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
        // Paired with the restore in onAttach; restorePurchasesInBackground sets billing up again
        // the next time the fragment is attached.
        PurchasesMgr.getInstance().releaseGoogleIapManager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_KEY_PADDING_TOP", paddingTop);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUi();
    }

    @SuppressLint("SetTextI18n")
    public void updateUi() {

        // Everything starts hidden so each call shows only what the current state allows; a view
        // left visible by an earlier state cannot remain on screen.
        proStatusView.setVisibility(View.GONE);
        adFreeUntilView.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        promotionSubtext.setVisibility(View.GONE);
        getDiscountButton.setVisibility(View.GONE);

        boolean proOn = PrefsMgr.getInstance().isProOn();
        if (proOn) {
            proStatusView.setVisibility(View.VISIBLE);
            proStatusView.setText(R.string.pro_thank_you);
        } else {

            if (PurchasesMgr.getInstance() != null &&
                    PurchasesMgr.getInstance().isInAppSupported()) {

                buyButton.setVisibility(View.VISIBLE);
                // An empty tag means no discount; the branches below may replace it with "15%" or
                // "25%".
                buyButton.setTag("");

                if (AppConfig.isGooglePlayBuild()) {
                    int numberOfFriendsInvited = PrefsMgr.getInstance().getNumberOfFriendInvitationsFromPref();
                    // The inviter discount wins over the invitee discount: a user with 3 or more
                    // invitations gets 25% off even if they were invited themselves.
                    if (numberOfFriendsInvited >= 3) {
                        promotionSubtext.setVisibility(View.VISIBLE);
                        // Gives "(-25%)" on its own until a discounted price has been stored in
                        // PurchasesMgr, and "(-25%): " followed by that price after it has.
                        promotionSubtext.setText("(-25%)"
                                + (StringUtils.isNotEmpty(PurchasesMgr.getInstance().getProPriceInviterDiscount()) ?
                                ": " + PurchasesMgr.getInstance().getProPriceInviterDiscount() : ""));
                        buyButton.setTag("25%");
                    } else {
                        // Below 3 invitations the button asking for a discount is shown, and the
                        // 15% invitee discount applies only to users who were invited.
                        getDiscountButton.setVisibility(View.VISIBLE);
                        AppLog.d("wasUserInvited(): " + PrefsMgr.getInstance().wasUserInvited());
                        if (PrefsMgr.getInstance().wasUserInvited()) {
                            promotionSubtext.setVisibility(View.VISIBLE);
                            promotionSubtext.setText("(-15%)"
                                    + (StringUtils.isNotEmpty(PurchasesMgr.getInstance().getProPriceInviteeDiscount()) ?
                                    ": " + PurchasesMgr.getInstance().getProPriceInviteeDiscount() : ""));
                            buyButton.setTag("15%");
                        }
                    }
                }

                // With no discount, the subtext shows the normal price once it is known, and stays
                // hidden while the price is still empty.
                if (buyButton.getTag().equals("")) {
                    AppLog.d("getProPrice(): " + PurchasesMgr.getInstance().getProPrice());
                    if (StringUtils.isNotEmpty(PurchasesMgr.getInstance().getProPrice())) {
                        promotionSubtext.setVisibility(View.VISIBLE);
                        promotionSubtext.setText(PurchasesMgr.getInstance().getProPrice());
                    }
                }
            } else {
                proStatusView.setVisibility(View.VISIBLE);
                proStatusView.setText(R.string.your_device_does_not_support_inapp);
            }

            String trialObj = PrefsMgr.getInstance().prefs.getString("trial", null);
            if (trialObj != null) {
                // The trial date is shown only when a "trial" preference exists and
                // Static.isAdFreeTrialPeriodExpired() returns false.
                if (!Static.isAdFreeTrialPeriodExpired()) { // Trial period!
                    String firstLaunchDateTimeString = PrefsMgr.getInstance().getPrefAppFirstLaunchDate();
                    DateTime firstLaunchDate = new DateTime(firstLaunchDateTimeString);
                    // The date shown is one day after the first-launch date stored in preferences.
                    DateTime expirationDate = firstLaunchDate.plusDays(1);

                    adFreeUntilView.setVisibility(View.VISIBLE);
                    adFreeUntilView.setText(getString(R.string.ad_free_until)
                            + ": " + TimeUtils.getFormattedDate(expirationDate, false, false));
                }
            }

            // Hides the container that holds both buttons when neither is visible, for example
            // when in-app purchases are not supported.
            if (buyButton.getVisibility() == View.GONE
                    && getDiscountButton.getVisibility() == View.GONE) {
                ((View) buyButton.getParent()).setVisibility(View.GONE);
            } else {
                ((View) buyButton.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    // These three subscribers run on the main thread, because updateUi changes views.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProDiscountStatusChangedEvent(ProDiscountStatusChangedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProPriceReceivedEvent(ProPriceReceivedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProStatusChangedEvent(ProStatusChangedEvent event) {
        updateUi();
    }
}
