/*
 * Shows a round of member cards one at a time and turns each like or pass into a meet action
 * request. The list is copied at construction, and its head is the card on screen. It is stored
 * through LetsMeetGamesPreferences when built, after each removal and in inBackground. Button
 * taps, a long enough drag and outside calls to slide all go through like() or pass() into
 * answer(), which removes the head, sends the request and calls nextCard. Blocks and profile-page
 * likes remove a card by id instead. When the list empties, finishRound raises the stored round
 * count, clears the stored cards and posts LeetsmeetChooseMatchEvent.
 */
package com.norrovel.dating.spark.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.spark.LetsMeetGameBean;
import com.norrovel.dating.lib.bean.spark.MatchBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.LetsMeetMatchDialog;
import com.norrovel.dating.lib.event.LetsMeetMatchEvent;
import com.norrovel.dating.lib.event.LetsMeetOpenProfileEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.spark.R;
import com.norrovel.dating.spark.adapter.ItemHeaderAdapter;
import com.norrovel.dating.spark.cache.LetsMeetGamesPreferences;
import com.norrovel.dating.spark.cache.LetsMeetPreference;
import com.norrovel.dating.spark.event.LeetsmeetChooseMatchEvent;
import com.norrovel.dating.spark.event.LetsmeetIsfirstlikeEvent;
import com.norrovel.dating.spark.model.LetsMeetStatus;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The cards of a spark round, one at a time: like by swiping right or the like button, pass by
 * swiping left or the pass button. The cards left are kept, so an unfinished round is resumed;
 * when the last one is answered the round is counted and LeetsmeetChooseMatchEvent is posted.
 */
public class LetsMeetFrameLayoutView extends FrameLayout implements View.OnClickListener {

    /**
     * LeetsmeetSlideEvent action types.
     */
    public static final int SLIDE_PASS = 0;
    /**
     * slide ignores any value other than these two.
     */
    public static final int SLIDE_LIKE = 1;

    /**
     * Cards not yet answered, head first; a copy, so removals here leave the caller's list as it
     * was.
     */
    private List<LetsMeetGameBean> games;
    /**
     * When true, the next pass is confirmed by a dialog first; the first pass clears it and saves
     * the cleared flag in LetsMeetStatus.
     */
    private boolean isFirstDislike;

    private View card;
    private ViewPager vpCardPhotos;
    private SimpleDraweeView sdvCardAvatar;
    private TextView tvCardName;
    private TextView tvCardInfo;
    private View lnlActions;
    private View lnlEmpty;
    /**
     * Held so setOpenProfileOK can close the prompt that like() shows when a like is refused.
     */
    private CustomAlertDialog openProfileDialog;

    /**
     * Raw (screen) X of the last ACTION_DOWN; each move and release measures its distance from
     * here.
     */
    private float downX;
    /**
     * Set once the finger has moved past touchSlop; until then move events leave the card in
     * place.
     */
    private boolean dragging;
    private int touchSlop;

    public LetsMeetFrameLayoutView(Context context, List<LetsMeetGameBean> res, boolean isFirstDislike) {
        super(context);
        // A null list becomes an empty round, so showTopCard goes straight to the empty panel.
        this.games = res == null ? new ArrayList<LetsMeetGameBean>() : new ArrayList<>(res);
        this.isFirstDislike = isFirstDislike;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.view_letsmeet_cards, this, true);
        card = findViewById(R.id.flCard);
        vpCardPhotos = (ViewPager) findViewById(R.id.vpCardPhotos);
        sdvCardAvatar = (SimpleDraweeView) findViewById(R.id.sdvCardAvatar);
        tvCardName = (TextView) findViewById(R.id.tvCardName);
        tvCardInfo = (TextView) findViewById(R.id.tvCardInfo);
        lnlActions = findViewById(R.id.lnlActions);
        lnlEmpty = findViewById(R.id.lnlEmpty);
        findViewById(R.id.btnLike).setOnClickListener(this);
        findViewById(R.id.btnPass).setOnClickListener(this);
        findViewById(R.id.btnEmptyOk).setOnClickListener(this);
        findViewById(R.id.lnlCardInfo).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onCardTouch(event);
            }
        });
        // Stores the round at once, so cards left after an interruption can be resumed.
        LetsMeetGamesPreferences.store(getContext(), games);
        showTopCard();
    }

    /**
     * Plays a like (SLIDE_LIKE) or a pass (SLIDE_PASS) on the top card.
     */
    public void slide(int actionType) {
        // With no card left, button taps and outside calls do nothing.
        if (games.isEmpty()) {
            return;
        }
        if (actionType == SLIDE_LIKE) {
            like();
        } else if (actionType == SLIDE_PASS) {
            pass();
        }
    }

    /**
     * The member was blocked: the card goes without an answer.
     */
    public void blockNowOne(String userId) {
        // removeCard ignores a null or unknown id; removing the last card ends the round.
        removeCard(userId);
    }

    /**
     * The member was liked on the profile page, which sent the like: the card goes.
     */
    public void likeNowOne(String userId) {
        removeCard(userId);
    }

    /**
     * The profile is open again, so likes may be sent.
     */
    public void setOpenProfileOK() {
        // Closes the refused-like prompt if it is still open; the card it kept is still on top and
        // can be liked again.
        if (openProfileDialog != null) {
            openProfileDialog.dismiss();
            openProfileDialog = null;
        }
    }

    /**
     * The app went to the background: the cards left are kept.
     */
    public void inBackground() {
        LetsMeetGamesPreferences.store(getContext(), games);
    }

    private void showTopCard() {
        // Clears any drag offset and tilt left by the previous card before the next one is bound.
        card.setTranslationX(0);
        card.setRotation(0);
        // Empty round: card and buttons hide and the empty panel, whose OK button ends the round,
        // shows instead.
        if (games.isEmpty()) {
            card.setVisibility(GONE);
            lnlActions.setVisibility(GONE);
            lnlEmpty.setVisibility(VISIBLE);
            return;
        }
        lnlEmpty.setVisibility(GONE);
        card.setVisibility(VISIBLE);
        lnlActions.setVisibility(VISIBLE);
        LetsMeetGameBean top = games.get(0);
        PhotoLoader.setUserAvatar(sdvCardAvatar, top.getGender(), top.getPicture());
        vpCardPhotos.setAdapter(new ItemHeaderAdapter(getContext(), top));
        tvCardName.setText(top.getUsername());
        // Builds the info line from age and region, joined by a middle dot only when both exist.
        // For age 25 and region text R it reads "25 · R"; with no age it is just R, and with no
        // region just "25".
        String info = TextUtils.isEmpty(top.getAge()) ? "" : top.getAge();
        String region = StringUtils.getAddressString(top.getCountry(), top.getState(), top.getCity());
        if (!TextUtils.isEmpty(region)) {
            info += (info.isEmpty() ? "" : " \u00b7 ") + region;
        }
        tvCardInfo.setText(info);
    }

    // Dragging the card's info part moves the card; let go past a third of the width to answer.
    private boolean onCardTouch(MotionEvent event) {
        // Returning false leaves the touch unhandled once the round is empty.
        if (games.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on ACTION_DOWN is what makes the later move and up events of this
                // gesture arrive here.
                downX = event.getRawX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                // Once dragging has started, the card keeps following the finger even when it
                // comes back inside the slop.
                if (dragging || Math.abs(dx) > touchSlop) {
                    dragging = true;
                    card.setTranslationX(dx);
                    // Tilt is one degree per 40 px, so a 200 px drag turns the card 5 degrees.
                    card.setRotation(dx / 40f);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float distance = event.getRawX() - downX;
                // The threshold is a third of this view's width. On a 1080 px wide view, a release
                // more than 360 px to the right likes and more than 360 px to the left passes;
                // shorter drags spring back.
                if (dragging && Math.abs(distance) > getWidth() / 3f) {
                    if (distance > 0) {
                        like();
                    } else {
                        pass();
                    }
                } else {
                    card.setTranslationX(0);
                    card.setRotation(0);
                }
                dragging = false;
                return true;
            // The gesture was taken away, for example by a parent, so the card goes back without
            // an answer.
            case MotionEvent.ACTION_CANCEL:
                card.setTranslationX(0);
                card.setRotation(0);
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private void like() {
        // No stored status counts as allowed to like.
        LetsMeetStatus status = LetsMeetPreference.getLetsMeetStatus(getContext());
        if (status != null && status.isNeedOpenProfile) {
            // A hidden profile cannot like; the card stays until the profile is open.
            card.setTranslationX(0);
            card.setRotation(0);
            openProfileDialog = CustomAlertDialogUtil.getOpenProfileDialog(getContext(), new Runnable() {
                @Override
                public void run() {
                    // The dialog's action only posts LetsMeetOpenProfileEvent; whoever handles it
                    // is expected to call setOpenProfileOK once the profile is open.
                    EventUtils.post(new LetsMeetOpenProfileEvent(false));
                }
            });
            openProfileDialog.show();
            return;
        }
        answer(true);
    }

    private void pass() {
        if (isFirstDislike) {
            // The first pass is confirmed once, since a passed member does not come back.
            isFirstDislike = false;
            // The cleared flag is saved before the member chooses, so if the dialog is cancelled
            // the next pass goes through without it.
            LetsMeetStatus status = LetsMeetPreference.getLetsMeetStatus(getContext());
            if (status == null) {
                status = new LetsMeetStatus();
            }
            status.isFirstDislike = false;
            LetsMeetPreference.saveLetsMeetStatus(getContext(), status);
            EventUtils.post(new LetsmeetIsfirstlikeEvent(false));
            // The message names the top card's member; only the Pass button calls answer, and
            // Cancel just resets the card's position.
            new CustomAlertDialog(getContext()).builder()
                    .setMsg(getContext().getString(R.string.spark_first_pass_tips, games.get(0).getUsername()))
                    .setPositiveButton(R.string.spark_pass, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            answer(false);
                        }
                    })
                    .setNegativeButton(R.string.spark_cancel, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            card.setTranslationX(0);
                            card.setRotation(0);
                        }
                    }).show();
            return;
        }
        answer(false);
    }

    /**
     * Sends the like or pass of the top card and shows the next one.
     */
    private void answer(boolean like) {
        // A second answer arriving after the last card, such as a late dialog button, is dropped
        // here.
        if (games.isEmpty()) {
            return;
        }
        // The card is removed before the request is sent, so the next card shows at once whatever
        // the response.
        final LetsMeetGameBean top = games.remove(0);
        // A match needs a like and a like_me of exactly TRUE from the server; null or false means
        // no match.
        final boolean isMatch = like && Boolean.TRUE.equals(top.getLike_me());
        // The member's id goes in the first argument for a like and in the second for a pass, with
        // the other argument null.
        Call<MatchBean> call = like ? HttpApiClient.meetAction(top.getUsr_id(), null)
                : HttpApiClient.meetAction(null, top.getUsr_id());
        call.enqueue(new CustomCallBack<MatchBean>() {
            @Override
            public void onSuccess(Call<MatchBean> call, MatchBean response) {
                // A successful pass, or a like without a match, needs nothing more.
                if (isMatch) {
                    EventUtils.post(new LetsMeetMatchEvent(top.getUsr_id()));
                    // The last card ends the round and takes this view off the screen before
                    // the answer comes; the match is still shown while its page is open.
                    if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
                        new LetsMeetMatchDialog(getContext(), top, true).show();
                    }
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                // A failure shows the server's message if there is one; the removed card is not
                // put back.
                if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(errorBean.getErrmsg());
                }
            }
        });
        // Runs straight after enqueue, without waiting for the response.
        nextCard();
    }

    private void removeCard(String userId) {
        if (userId == null) {
            return;
        }
        // Removes only the first card with this id and stops there.
        for (int i = 0; i < games.size(); i++) {
            if (userId.equals(games.get(i).getUsr_id())) {
                games.remove(i);
                nextCard();
                return;
            }
        }
    }

    private void nextCard() {
        // The last card is gone: the round counts as played.
        if (games.isEmpty()) {
            finishRound(true);
        } else {
            // Stores the shorter list before the next card is shown, so a resume starts at that
            // card.
            LetsMeetGamesPreferences.store(getContext(), games);
            showTopCard();
        }
    }

    /**
     * Ends the round; a played round counts toward the cooling rules, an empty one was counted
     * when it loaded.
     */
    private void finishRound(boolean played) {
        // played is false only from the empty panel's OK button, so an empty round is not counted
        // a second time.
        if (played) {
            LetsMeetStatus status = LetsMeetPreference.getLetsMeetStatus(getContext());
            if (status == null) {
                status = new LetsMeetStatus();
            }
            // A played round raises the stored count by one, for example from 2 to 3; a missing
            // status starts from a new one.
            status.round += 1;
            LetsMeetPreference.saveLetsMeetStatus(getContext(), status);
        }
        // Clears the stored cards so the next visit does not resume a finished round.
        LetsMeetGamesPreferences.store(getContext(), null);
        EventUtils.post(new LeetsmeetChooseMatchEvent());
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the last one are dropped, so one card can't be answered
        // twice by a double tap.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnLike) {
            slide(SLIDE_LIKE);
        } else if (id == R.id.btnPass) {
            slide(SLIDE_PASS);
        } else if (id == R.id.btnEmptyOk) {
            // OK on the empty panel ends the round without counting it.
            finishRound(false);
        }
    }
}
