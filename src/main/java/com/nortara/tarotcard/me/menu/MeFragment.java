/*
 * Shows the stored profile, the gemstone balance and a set of menu rows, and routes each row click
 * to its screen or action. Views are bound once in onCreateView. onResume re-reads the avatar,
 * name, birthday and balance from AppUtils and GemstoneManager, so edits made in ProfileActivity
 * appear on return. The balance is also refreshed whenever the fragment is shown again after being
 * hidden. Removing ads spends gemstones when the balance covers the cost, and otherwise opens the
 * balance page.
 */
package com.nortara.tarotcard.me.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortara.tarotcard.MainActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ResourceIds;
import com.nortara.tarotcard.collect.CollectDetailActivity;
import com.nortara.tarotcard.collect.CollectManager;
import com.nortara.tarotcard.feedback.FeedbackHelper;
import com.nortara.tarotcard.gemstone.GemstoneDetailActivity;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.iap.SubscriptionActivity;
import com.nortara.tarotcard.me.AboutUsActivity;
import com.nortara.tarotcard.me.CustomWebActivity;
import com.nortara.tarotcard.me.ProfileActivity;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.FileUtils;
import com.nortara.tarotcard.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MeFragment extends Fragment implements View.OnClickListener {


    private TextView nicknameView;
    private TextView birthdayView;
    private TextView balanceView;
    /**
     * Kept as a field so removeAds can hide the row right after a successful purchase.
     */
    private View removeAdsView;
    private AppCompatImageView avatarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // update avatar
        if (AppUtils.isPutCustomAvatarFinish()) {
            avatarView.setImageDrawable(Drawable.createFromPath(FileUtils.getFacebookAvatarPath()));
        }

        // update name
        String profileName = AppUtils.getProfileName();
        // An empty stored name keeps whatever text the view already shows.
        if (!TextUtils.isEmpty(profileName)) {
            nicknameView.setText(profileName);
        }

        // update birthday
        long birthdayMillis = AppUtils.getProfileBirthday();
        // With a stored birthday, the text reads "<sign>  |  yyyy-MM-dd". The month and day give
        // an index from AppUtils.getZodiacIndex, and that index selects a string id from
        // ResourceIds.themeIconIds.
        if (birthdayMillis > 0) {
            Date birthday = new Date(birthdayMillis);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);
            int zodiacIndex = AppUtils.getZodiacIndex(getActivity(), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            String zodiac = getString(ResourceIds.themeIconIds[zodiacIndex]);
            String birthdayText = zodiac + "  |  " + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(birthday);
            birthdayView.setText(birthdayText);
        } else {
            // Without a birthday, only the sign from getCurrentZodiacIndex is shown. A negative
            // index leaves the text unchanged.
            int zodiacIndex = AppUtils.getCurrentZodiacIndex();
            if (zodiacIndex >= 0) {
                // setText with an int treats it as a string resource id, so the sign's name is
                // shown, not the number.
                birthdayView.setText(ResourceIds.themeIconIds[zodiacIndex]);
            }
        }

        // update balance
        balanceView.setText(AppUtils.formatNumber(GemstoneManager.getGemstoneCount()));
    }

    private void bindViews(View view) {
        avatarView = (AppCompatImageView) view.findViewById(R.id.s7);
        nicknameView = (TextView) view.findViewById(R.id.n8);
        birthdayView = (TextView) view.findViewById(R.id.n6);
        balanceView = (TextView) view.findViewById(R.id.wg);

        removeAdsView = view.findViewById(R.id.qk);
        View removeAdsTip = view.findViewById(R.id.ql);
        // Visibility is decided only when the views are bound. Once ads are removed the row is
        // hidden; otherwise its tip shows only while isLastPurchasePrediction is true.
        if (GemstoneManager.isAdsRemoved()) {
            removeAdsView.setVisibility(View.GONE);
        } else {
            removeAdsView.setVisibility(View.VISIBLE);
            if (AppUtils.isLastPurchasePrediction()) {
                removeAdsTip.setVisibility(View.VISIBLE);
            } else {
                removeAdsTip.setVisibility(View.GONE);
            }
        }
        removeAdsView.setOnClickListener(this);

        view.findViewById(R.id.bh).setOnClickListener(this);
        view.findViewById(R.id.n7).setOnClickListener(this);
        view.findViewById(R.id.n9).setOnClickListener(this);
        view.findViewById(R.id.n5).setOnClickListener(this);
        view.findViewById(R.id.na).setOnClickListener(this);
        view.findViewById(R.id.n3).setOnClickListener(this);
        view.findViewById(R.id.n4).setOnClickListener(this);
        view.findViewById(R.id.e0).setOnClickListener(this);
        view.findViewById(R.id.me_subscription).setOnClickListener(this);
        // The row is shown only when CollectManager's config enables it, but its listener is
        // attached either way.
        view.findViewById(R.id.e0).setVisibility(CollectManager.isCollectEnabledInConfig() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing a hidden fragment does not trigger onResume, so the balance is refreshed here as
        // well.
        if (!hidden) {
            balanceView.setText(AppUtils.formatNumber(GemstoneManager.getGemstoneCount()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.n7:
                ActivityLauncher.launch(getActivity(), new Intent(getActivity(), ProfileActivity.class));
                break;
            case R.id.bh:
                openBalancePage("me_balance");
                break;
            case R.id.n9:
                com.ihs.app.c.b_2.b();
                break;
            case R.id.n5:
                openHelpPage();
                break;
            case R.id.na:
                openPolicyPage();
                break;
            case R.id.n3:
                ActivityLauncher.launch(getActivity(), new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.n4:
                FeedbackHelper.openFeedback(this);
                break;
            case R.id.e0:
                ActivityLauncher.launch(getActivity(), new Intent(getActivity(), CollectDetailActivity.class));
                break;
            case R.id.me_subscription:
                ActivityLauncher.launch(getActivity(), new Intent(getActivity(), SubscriptionActivity.class).putExtra("start_source", 4));
                break;

            case R.id.qk:
                removeAds();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1100: feedback page
        if (requestCode == 1100 && resultCode == Activity.RESULT_OK) {
            com.ihs.app.a.a_2.a("feedback_complete", "position", "me");
        }
    }

    private void openHelpPage() {
        Intent intent = new Intent(getActivity(), CustomWebActivity.class);
        // web_type picks the page that CustomWebActivity shows: 1 here and 2 for the policy page.
        intent.putExtra("web_type", 1);
        ActivityLauncher.launch(getActivity(), intent);
    }

    private void openPolicyPage() {
        Intent intent = new Intent(getActivity(), CustomWebActivity.class);
        intent.putExtra("web_type", 2);
        ActivityLauncher.launch(getActivity(), intent);
    }

    private void openBalancePage(String from) {
        ActivityLauncher.launch(getActivity(), new Intent(getActivity(), GemstoneDetailActivity.class));
        com.ihs.app.a.a_2.a("pv_current_balance", "from", from);
    }

    private void removeAds() {
        // Any shortfall for 8 sends the user to the balance page instead of spending.
        if (GemstoneManager.getMissingGemstones(8) > 0) {
            openBalancePage("remove_ads");
        } else {
            // After spending, the row is hidden and the balance redrawn, and inside MainActivity
            // the banner is hidden too, so the screen reflects the purchase at once.
            GemstoneManager.tryUnlock(8);
            GemstoneManager.removeAds();
            ToastUtils.showToast(getString(R.string.hx));
            removeAdsView.setVisibility(View.GONE);
            balanceView.setText(AppUtils.formatNumber(GemstoneManager.getGemstoneCount()));
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setBannerVisible(false);
            }
            com.ihs.app.a.a_2.a("remove_ads_success");
        }
        com.ihs.app.a.a_2.a("remove_ads_click");
    }

}
